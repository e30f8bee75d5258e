package customlist.view;

/** Search for stocks to add to a custom list. */
public class CustomListSearchView {
}
