package callback;

/** Marks a page (screen or activity) that hosts stock-list pages. */
public interface PageCallback {
}
