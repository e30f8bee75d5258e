package app.stocksearch;

/** Page of stock search results. */
public class StockSearchPageView {
}
