package com.drateto.trade.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;

import java.util.ArrayList;
import java.util.Properties;

import app.util.ConfigLoader;

/** The trade menus' shared helpers: order choices, account function names, the trade preferences, alerts and the screens' bar. */
public class TradeUtility {
	/** Config keys of the order kinds, in the order the order menu lists them. */
	private static final String[] ORDER_KEYS = { "ORDER_VOICE", "ORDER_SALES", "SO_ORDER", "ODDLOT_ORDER",
			"FO_ORDER_FUTURE", "FO_ORDER_OPTION", "FO_ORDER_STOP", "FO_ORDER_TOUCH", "FO_ORDER_TOUCH_FUTURES",
			"FO_ORDER_TOUCH_OPTION", "GO_ORDER", "OVERSEAS_FUTURES_NAME", "OVERSEAS_OPTION_NAME" };
	private static boolean settingEnabled;

	/** The trade preferences, read and written at once. */
	public static class Preferences {
		private final SharedPreferences prefs;

		Preferences(Context context) {
			prefs = context.getSharedPreferences("TradeSetting", Context.MODE_PRIVATE);
		}

		public String getString(String key, String defaultValue) {
			return prefs.getString(key, defaultValue);
		}

		public void putString(String key, String value) {
			prefs.edit().putString(key, value).apply();
		}
	}

	public static Preferences getPreferences(Context context) {
		return new Preferences(context);
	}

	/** The names of the order kinds that the config names; an overseas market's is its name and "下單", as the order menus match it. */
	public static String[] getOrderItems(Context context) {
		Properties config = ConfigLoader.getProperties(context);
		ArrayList<String> items = new ArrayList<>();
		for (String key : ORDER_KEYS) {
			String name = config.getProperty(key);
			if (name != null && !name.isEmpty())
				items.add(key.startsWith("OVERSEAS_") ? name + "下單" : name);
		}
		// then the functions of the account query menu the sign-in gave (AccountMenuHandler.doMenuAction runs them)
		String[][] menu = UserGroup.getInstance().getAccountsObject().getMenu();
		if (menu != null)
			for (String[] row : menu)
				items.add(row[2]);
		return items.toArray(new String[0]);
	}

	/** The order menu's rows, which the order dialogs list and match by label: the order kinds. */
	public static String[] getFunctionNames(Context context) {
		return getOrderItems(context);
	}

	public static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(ACCInfo.getMessageOrDefault("OK", "確定"), null).show();
	}

	public static void showOrderUnavailable(Activity activity) {
		showAlert(activity, ACCInfo.getMessageOrDefault("ORDER_UNAVAILABLE", "目前不提供下單功能"));
	}

	/** Reads whether the trade settings screen is offered (ACCInfo's TradeSetting). */
	public static void loadSettings() {
		String value = ACCInfo.getProperty("TradeSetting", "N");
		settingEnabled = value.equalsIgnoreCase("Y");
	}

	public static boolean isSettingEnabled() {
		return settingEnabled;
	}

	/** Shows the screen's title on the app's simple bar, white on its dark background, as the app's screens show theirs. */
	public static void showTitle(Fragment screen, LayoutInflater inflater, ViewGroup container, String title) {
		View bar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		((TextView) bar.findViewById(IdRes.actionbar_title)).setText(title);
		ActionBar actionBar = ((AppCompatActivity) screen.requireActivity()).getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(bar);
	}
}
