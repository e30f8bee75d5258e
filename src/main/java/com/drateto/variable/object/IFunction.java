package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;

/** The host activity as the screens see it: opens screens from request Bundles and serves shared UI and stores. */
public interface IFunction {
	/** Listener of a security (login or trade) check before a screen opens. */
	interface OnSecurityCheckListener {
	}

	/** Opens the screen a request names: "FunctionType", "FunctionEvent" and the fragment arguments under "Config". */
	void doFunctionEvent(Bundle request);

	boolean handleMenuEvent(String menuKey, String title, Bundle config);

	boolean interceptEvent(String eventName, String functionType, Bundle bundle);

	EnumSet.EventType getEventType(String eventName);

	Fragment createFragment(String eventName, Bundle bundle);

	Fragment createMenuFragment();

	Fragment getCurrentFragment();

	void showFragmentOnContent(Bundle args, int flag, Fragment fromFragment);

	void showDefaultFragment(Bundle args);

	boolean checkSecurity(OnSecurityCheckListener listener);

	boolean checkTradeSecurity(OnSecurityCheckListener listener);

	Object getDrawer();

	Toolbar getToolbar();

	void resetActionBar();

	void refreshActionBar();

	void setHomeEnabled(boolean enabled);

	void showProgressDialog();

	void dismissProgressDialog();

	void showMessage(Activity activity, String message);

	void onPushDataReceived();

	void onServerTimeout();

	void refresh();

	void onCancel();

	void relogin();

	void releaseFocus();

	boolean hasPendingFunction();

	void attachContext();

	CustomListStore getCustomListStore();

	CustomStockManager getCustomStockManager();

	void handlePendingRedirect();

	void logFunction(String functionCode);

	String getUserKey(Activity activity);

	String getCodes(Activity activity, String userKey, String source);

	String convertCodes(Activity activity, String codes, String source, boolean merge);

	String convertFormat(Activity activity, String codes, String format);

	String getVerifyCode(Activity activity, String codes);
}
