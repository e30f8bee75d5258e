package com.drateto.trade.account;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.drateto.function.BaseFragment;
import com.drateto.trade.setup.TradeUtility;

import java.util.Properties;

import app.util.ConfigLoader;

/** A trade screen: a BaseFragment with the trade preferences, the string table and config lists. */
public class BaseTradeFragment extends BaseFragment {
	protected TradeUtility.Preferences preferences;
	protected Properties strings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = TradeUtility.getPreferences(activity);
		strings = ConfigLoader.getStrings(activity);
	}

	/** A comma list of the config as an array; empty when the key is missing. */
	protected String[] getConfigArray(String key) {
		String value = properties.getProperty(key, "");
		return value.isEmpty() ? new String[0] : value.split(",");
	}

	public ActionBar getActionBar() {
		return getSupportActionBar();
	}
}
