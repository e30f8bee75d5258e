package customlist.view;

/** Search page of the search popup. */
public class SearchContentView {
}
