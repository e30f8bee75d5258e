/*
 * Declares what screens ask of their host activity: opening screens from request Bundles, the side
 * and bottom menus, the action bar, the progress dialog, messages, security checks and shared
 * stores. The abstract methods do the work, and the many default methods are one-line aliases that
 * forward to them. An implementer therefore supplies only the abstract set: navigate, launch and
 * dispatchEvent all end in doFunctionEvent, and each progress-hiding alias ends in
 * dismissProgressDialog. goBack, setPortraitMode and setTitleText cast this to Activity, so
 * calling them on an implementer that is not an Activity throws ClassCastException.
 */
package com.drateto.variable.object;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import function.FunctionConfig;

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

	/** Whether the side menu can be opened (by its button or a swipe). */
	void setMenuEnabled(boolean enabled);

	/** Opens or closes the side menu. */
	void setMenuVisible(boolean visible);

	void toggleMenu();

	/** Rebuilds the side menu's entries. */
	void resetMenu();

	void setBottomMenuVisible(boolean visible);

	void setActionBarVisible(boolean visible);

	void setBackVisible(boolean visible);

	void setBackKeyEnabled(boolean enabled);

	void setPullDownEnabled(boolean enabled);

	boolean isProgressDialogShowing();

	void hideKeyboard(Activity activity);

	View getAnchorView();

	boolean isVoiceInputEnabled(Activity activity, String connectMode);

	/** Hands a result to the current screen (see MenuBarInterface.forwardResultToFragment). */
	void forwardResultToFragment(int requestCode, Bundle data);

	default void sendResult(int requestCode, Bundle data) {
		forwardResultToFragment(requestCode, data);
	}

	default View getDrawerController() {
		// getDrawer returns Object, so this cast throws ClassCastException when the implementer's
		// drawer is not a View.
		return (View) getDrawer();
	}

	/**
	 * setEnabled, setMenuMode, setSlideEnabled, setSwipeEnabled and setEnabledSideMenu only change
	 * whether the side menu may open; none of them shows or hides it.
	 */
	default void setEnabled(boolean enabled) {
		setMenuEnabled(enabled);
	}

	default void setMenuMode(boolean enabled) {
		setMenuEnabled(enabled);
	}

	default void setSlideEnabled(boolean enabled) {
		setMenuEnabled(enabled);
	}

	default void setSwipeEnabled(boolean enabled) {
		setMenuEnabled(enabled);
	}

	default void setMenuHidden(boolean hidden) {
		// The flag is inverted: setMenuHidden(true) closes the menu and setMenuHidden(false) opens
		// it.
		setMenuVisible(!hidden);
	}

	default void hideMenu() {
		setMenuVisible(false);
	}

	/**
	 * reset, reload, updateMenu and reset(Activity) all rebuild only the side menu; reloadPage is
	 * the one that refreshes the page.
	 */
	default void reset() {
		resetMenu();
	}

	default void prepareLayout() {
		resetActionBar();
	}

	default void setBottomBarVisible(boolean visible) {
		setBottomMenuVisible(visible);
	}

	default void setBottomMenuEnabled(boolean enabled) {
		// The enabled flag is used as visibility, so disabling the bottom menu hides it; there is
		// no separate disabled state.
		setBottomMenuVisible(enabled);
	}

	default void setActionBarEnabled(boolean enabled) {
		setActionBarVisible(enabled);
	}

	default void setPullDownState(boolean enabled) {
		setPullDownEnabled(enabled);
	}

	/** Shows or hides the progress dialog. */
	default void setLoading(boolean loading) {
		// true shows the dialog and false dismisses it. setEnabledLoading, setProgressEnabled,
		// setProgressVisible, setShowIndicator and setTransparentProgress all pass their flag here
		// unchanged.
		if (loading) {
			showProgressDialog();
		} else {
			dismissProgressDialog();
		}
	}

	default void setEnabledLoading(boolean loading) {
		setLoading(loading);
	}

	default void setProgressEnabled(boolean loading) {
		setLoading(loading);
	}

	default void setProgressVisible(boolean loading) {
		setLoading(loading);
	}

	default void setShowIndicator(boolean loading) {
		setLoading(loading);
	}

	default void setTransparentProgress(boolean loading) {
		setLoading(loading);
	}

	default void close() {
		// close and dismiss end only the progress dialog; they do not close the screen or the
		// activity.
		dismissProgressDialog();
	}

	default void dismiss() {
		dismissProgressDialog();
	}

	default void onPush(Activity activity, String message) {
		// onPush, showError and handlePushMessage all hand the activity and text to showMessage
		// unchanged.
		showMessage(activity, message);
	}

	default void showError(Activity activity, String message) {
		showMessage(activity, message);
	}

	default void navigate(Bundle request) {
		// navigate, navigateTo, openPage, openFunction, sendEvent, dispatchEvent, handleEvent,
		// launch and dispatchFunction all pass the request unchanged to doFunctionEvent.
		doFunctionEvent(request);
	}

	default void navigateTo(Bundle request) {
		doFunctionEvent(request);
	}

	default void openPage(Bundle request) {
		doFunctionEvent(request);
	}

	default void openFunction(Bundle request) {
		doFunctionEvent(request);
	}

	default void sendEvent(Bundle request) {
		doFunctionEvent(request);
	}

	default void dispatchEvent(Bundle request) {
		doFunctionEvent(request);
	}

	/** Opens the screen a request names from a screen that waits for its result (see forwardResultToFragment). */
	default void openForResult(Bundle request, int requestCode, Fragment fromFragment) {
		// The request becomes showFragmentOnContent's args and the request code becomes its flag,
		// passed together with the screen that asked; doFunctionEvent is not involved.
		showFragmentOnContent(request, requestCode, fromFragment);
	}

	default void doFunctionEventForResult(Bundle request, int requestCode, Fragment fromFragment) {
		// doFunctionEventForResult and startFunctionForResult both go through openForResult, so
		// overriding openForResult changes all three.
		openForResult(request, requestCode, fromFragment);
	}

	default void startFunctionForResult(Bundle request, int requestCode, Fragment fromFragment) {
		openForResult(request, requestCode, fromFragment);
	}

	default void dismissProgress() {
		dismissProgressDialog();
	}

	default void hideLoading() {
		dismissProgressDialog();
	}

	default void hideProgress() {
		dismissProgressDialog();
	}

	default void hide() {
		dismissProgressDialog();
	}

	default void handlePushMessage(Activity activity, String message) {
		showMessage(activity, message);
	}

	default void updateMenu() {
		resetMenu();
	}

	default void openMenu() {
		setMenuVisible(true);
	}

	default void showSlideMenuLayout() {
		setMenuVisible(true);
	}

	default void setEnabledSideMenu(boolean enabled) {
		setMenuEnabled(enabled);
	}

	default void reload() {
		resetMenu();
	}

	default void reloadPage() {
		// Unlike reload, which rebuilds the menu, reloadPage asks the host to refresh.
		refresh();
	}

	default void cancelTimeout() {
		onCancel();
	}

	default void clearPage() {
		// clearPage only releases focus; it removes no content.
		releaseFocus();
	}

	/** Leaves the current screen, as the back key does. */
	default void goBack() {
		((Activity) this).onBackPressed();
	}

	/** Turns the host to portrait or to landscape. */
	default void setPortraitMode(boolean portrait) {
		((Activity) this).setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** The screen brings its own action bar view. */
	default void setCustomActionBar(boolean custom) {
		// Only true acts, by resetting the action bar; false leaves the action bar as it is.
		if (custom) {
			resetActionBar();
		}
	}

	/** The screen made its view: the host shows its action bar again. */
	default void notifyViewReady() {
		refreshActionBar();
	}

	default void setActive(boolean active) {
		// Only activation acts, by attaching the context; setActive(false) does nothing.
		if (active) {
			attachContext();
		}
	}

	default boolean isBusy() {
		// Busy means exactly that the progress dialog is showing.
		return isProgressDialogShowing();
	}

	default void showProgress() {
		showProgressDialog();
	}

	default void handleEvent(Bundle request) {
		doFunctionEvent(request);
	}

	default void launch(Bundle request) {
		doFunctionEvent(request);
	}

	default void dispatchFunction(Bundle request) {
		doFunctionEvent(request);
	}

	/** Shows the title in the host's action bar. */
	default void setTitleText(String title) {
		((Activity) this).setTitle(title);
	}

	default FunctionConfig getFunctionConfig() {
		// Each call returns a new FunctionConfig, so changes made to one are not seen by the next
		// caller.
		return new FunctionConfig();
	}

	default void reset(Activity activity) {
		// The activity argument is not used; this does what reset() does.
		resetMenu();
	}

	default void resetHeader() {
		// resetHeader matches prepareLayout: both only reset the action bar.
		resetActionBar();
	}

	default void showHeader() {
		setActionBarVisible(true);
	}

	default void clear() {
		dismissProgressDialog();
	}

	default void release() {
		dismissProgressDialog();
	}

	default void finishLoading() {
		dismissProgressDialog();
	}
}
