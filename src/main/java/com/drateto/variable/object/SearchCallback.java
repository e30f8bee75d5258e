package com.drateto.variable.object;

/** Listener of a stock search or pick list: a row acted on (true when taken) and an item chosen. */
public interface SearchCallback {
	boolean onItemAction(STKItem item, StockRow2 row, int position);

	void onItemSelected(STKItem item, int type);
}
