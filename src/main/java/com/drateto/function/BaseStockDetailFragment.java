package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import app.ui.AlertHelper;
import keys.BundleKeys;

/** Base of a stock-detail page: the stocks the detail pages through, the one shown, and the menu settings resolved for it. */
public class BaseStockDetailFragment extends BaseFragment {
	/** Shown as a page of the stock detail frame. */
	protected boolean isDetailFrame;
	/** The stocks of the detail and the index of the one shown, from the last-stock bundle. */
	protected ArrayList<STKItem> stockItems = new ArrayList<>();
	protected int stockIndex;
	/** A stock was shown before, kept in the last-stock bundle. */
	protected boolean hasLastStock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readLastStock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readLastStock();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** The detail moved to another stock: the page is built again for it. */
	@Override
	public void onRefresh() {
		readLastStock();
		if (!stockItems.isEmpty()) {
			reloadStockInfo(stockItems.get(stockIndex));
		}
	}

	/** Shows the page again for the given stock. */
	protected void reloadStockInfo(STKItem newItem) {
	}

	/** Whether the settings hold the key. */
	protected boolean hasKey(String key) {
		return properties.containsKey(key);
	}

	/** A comma-separated setting as an array; null when the setting is missing. */
	protected String[] getStringArray(String key) {
		return hasKey(key) ? getPropertyArray(key) : null;
	}

	private void readLastStock() {
		Bundle last = AlertHelper.getLastStockBundle();
		stockItems = new ArrayList<>();
		hasLastStock = last != null && last.getParcelable(BundleKeys.STOCK_ITEM) != null;
		if (last == null) {
			return;
		}
		ArrayList<STKItem> items = last.getParcelableArrayList(BundleKeys.ITEM_SET);
		if (items != null) {
			stockItems.addAll(items);
		} else if (hasLastStock) {
			stockItems.add(last.getParcelable(BundleKeys.STOCK_ITEM));
		}
		stockIndex = Math.max(0, Math.min(last.getInt(BundleKeys.ITEM_POSITION), stockItems.size() - 1));
	}
}
