package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

/** A page of the stock detail or market screens: shows one item or market and refreshes on demand. */
public interface MarketFragment {
	Fragment getFragment();

	void setStockItem(STKItem item);

	void onRefresh();

	/** A quote of the shown item changed from the old to the new value. */
	void onStockChanged(STKItem oldItem, STKItem newItem);

	void selectMarket(String marketType);
}
