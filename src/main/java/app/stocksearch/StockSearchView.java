package app.stocksearch;

/** Stock search box with results. */
public class StockSearchView {
}
