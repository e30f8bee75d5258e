package quote;

/** A screen that serves quote rows to a stock list: which market it shows and how the list may behave. */
public interface StockDataSource {
	boolean isOverSeaMode();

	boolean isOptionMode();

	boolean isFuturesPage();

	boolean hasMarketSymbol();

	boolean canPullToRefresh();

	boolean isActiveView();
}
