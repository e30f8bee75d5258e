package customlist.view;

/** Type page of the search popup. */
public class TypeContentView {
}
