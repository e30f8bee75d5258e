package com.drateto.function.kernal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drateto.function.R;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.certificate.CertificateCallback;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.LoginConfig;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.object.SessionInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.AccountRequest;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.IVariableFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DrawerController;
import com.drateto.widget.StyledDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import action.ActionHub;
import action.ActionRequest;
import action.ActionResult;
import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import app.customlist.CustomStockUtility;
import app.menu.AccountMenuHandler;
import app.menu.MenuActionHandler;
import app.menu.TradeFileBridge;
import app.otp.CustomListPicker;
import app.ui.Analytics;
import app.ui.MenuClickHandler;
import app.util.ConfigLoader;
import event.ActionEvent;
import message.MessageData;
import relogin.ReloginCallback;
import session.SessionUtil;

/**
 * The trading host activity: MainActivity with the screen table, the side menu and action bar, and the login,
 * order and event hooks that the concrete app fills in.
 */
public abstract class TradeMainActivity extends MainActivity implements IVariableFunction, CustomListPicker, ActivityCallbacks {

	/** The screen that turned the user's back key off (the OTP screen), or null: the key does nothing while it is shown. */
	private Fragment backKeyScreen;
	private View actionBarBackButton;

	/** The app's own screen for an event name, or null. */
	public abstract Fragment createFragment(String eventName);

	public abstract Fragment getEventFragment(EnumSet.EventType type);

	public abstract Fragment getMenuFragment();

	public abstract boolean isMenuCustomized();

	public abstract Intent getMainIntent();

	public abstract TradeMainActivity getMainActivity();

	public abstract boolean showUsagePermission();

	public abstract void setupSplashView(LinearLayout rootView, String copyRight);

	public abstract void setupMenuDialog(StyledDialog styledDialog, String title);

	public abstract boolean checkCaStatus(TPTelegramData data);

	public abstract TPLoginAction getLoginAction();

	public abstract int getLoginType(Activity activity);

	public abstract boolean isLoginCustomized();

	public abstract boolean isTradeCustomized();

	public abstract boolean isOrderCustomized();

	public abstract BaseTrade getTrade(EnumSet.EventType type);

	public abstract boolean updateUserStatus(UserInfo userInfo, int value);

	public abstract boolean checkFunction(String function);

	public abstract boolean onCertificateCheck(UserInfo userInfo, String value, ReloginCallback reloginCallback,
			CertificateCallback certificateCallback);

	public abstract boolean checkUser(UserInfo userInfo, String value);

	public abstract boolean handleAccountRequest(AccountRequest request);

	public abstract boolean handleAction(String action);

	public abstract AccountHelper getAccountHelper(Activity activity);

	public abstract boolean handleLink(String link);

	public abstract boolean onSessionEvent(Object event, SessionInfo sessionInfo);

	public abstract boolean onLoginState(UserInfo userInfo, LoginStateListener listener);

	public abstract Dialog getCustomDialog();

	public abstract boolean checkUserInfo(UserInfo userInfo);

	public abstract String getValue(String key);

	public abstract boolean onUserAction(UserInfo userInfo, String value);

	public abstract boolean onCommand(String command);

	public abstract Drawable getIcon(String name);

	public abstract void onInit();

	public abstract void onConfigEvent(String name, int value, String data);

	public abstract List<String> getFunctionList();

	public abstract Bundle getBundle(String name);

	public abstract void onUpdate(Object data);

	public abstract void onMessage(String message);

	public abstract boolean onStockItemAction(View view, String[] values, STKItem item, Object data, int position);

	public abstract void showActiveMessage(Activity activity, ActiveMessage activeMessage);

	public abstract void onActiveMessage(ActiveMessage activeMessage);

	public abstract ActionResult handleActionRequest(ActionRequest request);

	public abstract void onActionFinish();

	public abstract boolean onLoginConfig(LoginConfig config);

	public abstract boolean onLoginHelperEvent(ITPLoginHelper helper, String name, int value);

	public abstract boolean handleCallback(String name, String value, Object data);

	public abstract void onEvent(int event, Object data);

	public abstract ICAOrder.CAOrderRequest getCaOrderRequest();

	public abstract void onMessageData(MessageData data);

	public abstract void showMessage(String message);

	public abstract boolean onUserCheck(String title, UserInfo userInfo);

	public abstract boolean handleEvent(Context context, String name, int value, Bundle extras);

	public abstract String getExtraInfo();

	public abstract void onLoginSuccess(UserInfo userInfo);

	public abstract void onLogout(UserInfo userInfo);

	/** Hands the region, the trade library's host (files, preferences, login state), its order menu and the trade menu to the screens before the start reads them. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The app's region code: the start's region branches compare it with unique_id's values (FE1, FEA, ...).
		AppConfig.regionCode = getString(R.string.unique_id);
		// The order screens' layout (1 to 4), from the broker's settings: each order kind has a screen of that layout.
		AppConfig.layoutType = Integer.parseInt(com.drateto.securities.object.ACCInfo.getProperty("LayoutType", "0"));
		TradeFileBridge bridge = new TradeFileBridge(this);
		ActionHub.dispatcher = bridge;
		ActionHub.stockService = bridge;
		ActionHub.orders = new AccountMenuHandler(this);
		ActionHub.eventRouter = new MenuActionHandler(this);
		super.onCreate(savedInstanceState);
	}

	/** The risk agreement not read yet: the app shows its usage-permission screen instead of the start pages. */
	@Override
	public boolean needsRiskAgreement() {
		return showUsagePermission();
	}

	/** The screen of an event: the app's own, the one of its event type, the main menu, or the trade menu's. */
	@Override
	public Fragment createFragment(String eventName, Bundle bundle) {
		Fragment fragment = createFragment(eventName);
		EnumSet.EventType type = getEventType(eventName);
		if (fragment == null && type != EnumSet.EventType.CUSTOM_FUNCTION) {
			fragment = getEventFragment(type);
		}
		if (fragment == null && type == EnumSet.EventType.MENU) {
			fragment = isMenuCustomized() ? createMenuFragment() : getMenuFragment();
		}
		if (fragment == null && type != EnumSet.EventType.CUSTOM_FUNCTION && ActionHub.eventRouter != null) {
			fragment = ActionHub.eventRouter.createFragment(this, type);
		}
		return fragment;
	}

	/** The event type of an event name: "WebAuction" is WEB_AUCTION, "SO_Order" SO_ORDER; CUSTOM_FUNCTION when none. */
	@Override
	public EnumSet.EventType getEventType(String eventName) {
		String name = eventName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
		for (EnumSet.EventType type : EnumSet.EventType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return EnumSet.EventType.CUSTOM_FUNCTION;
	}

	@Override
	public void showActivityProgressBar() {
		super.showActivityProgressBar();
	}

	@Override
	public Intent createIntent() {
		return getMainIntent();
	}

	@Override
	public boolean handleMenuEvent(String menuKey, String title, Bundle config) {
		return false;
	}

	@Override
	public Object getDrawer() {
		return getOverlayView();
	}

	@Override
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.activity_toolbar);
	}

	/** Back to the plain action bar before a screen sets its own view: no home button. */
	@Override
	public void resetActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public void refreshActionBar() {
		invalidateOptionsMenu();
	}

	@Override
	public void setHomeEnabled(boolean enabled) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	@Override
	public void setActionBarVisible(boolean visible) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (visible) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		setHomeEnabled(visible);
		if (actionBarBackButton != null)
			actionBarBackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** The back button of a screen's own action bar (the Kotlin news screens): setBackVisible shows or hides it too. */
	@Override
	public void setActionBarBackButton(View button) {
		actionBarBackButton = button;
	}

	/** A news screen's back button (ActivityCallbacks): shown and hidden as the action bar's. */
	@Override
	public void setupBackButton(DratetoActionBarButton button) {
		setActionBarBackButton(button);
	}

	/** The host that the OTP screen refreshes after a certificate is registered: this activity. */
	@Override
	public IFunction getTradeManager() {
		return this;
	}

	@Override
	public void setBackKeyEnabled(boolean enabled) {
		backKeyScreen = enabled ? null : getCurrentFragment();
	}

	/**
	 * The user's back key leaves no screen while the screen that turned it off is shown, which still takes the key
	 * first (onKeyDown); the screen's own onBackPressed leaves it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyScreen != null && backKeyScreen == getCurrentFragment())
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void setPullDownEnabled(boolean enabled) {
	}

	@Override
	public void setMenuEnabled(boolean enabled) {
		getOverlayView().setEnabled(enabled);
	}

	/** A screen offers the side menu (true), which opens only on the user's tap, or takes it away (false). */
	@Override
	public void setMenuVisible(boolean visible) {
		if (!visible) {
			((DrawerController) getOverlayView()).close();
		}
	}

	@Override
	public void openMenu() {
		((DrawerController) getOverlayView()).open();
	}

	@Override
	public void toggleMenu() {
		DrawerController drawer = (DrawerController) getOverlayView();
		if (drawer.isOpen()) {
			drawer.close();
		} else {
			drawer.open();
		}
	}

	@Override
	public void resetMenu() {
		((DrawerController) getOverlayView()).refresh();
	}

	@Override
	public void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void releaseFocus() {
		hideKeyboard(this);
		View focus = getCurrentFocus();
		if (focus != null) {
			focus.clearFocus();
		}
	}

	@Override
	public View getAnchorView() {
		// the window's bottom edge: a menu anchored here (an article's 更多功能) opens upwards over the page
		return getBaselineView();
	}

	@Override
	public void refresh() {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof com.drateto.function.BaseFragment) {
			((com.drateto.function.BaseFragment) fragment).refresh();
		}
	}

	@Override
	public void showMessage(Activity activity, String message) {
		showMessage(message);
	}

	@Override
	public void onCancel() {
		dismissProgressDialog();
	}

	@Override
	public void onServerTimeout() {
		dismissProgressDialog();
	}

	@Override
	public void onPushDataReceived() {
		refresh();
	}

	@Override
	public void logFunction(String functionCode) {
		Analytics.getInstance().trackEvent(functionCode);
	}

	@Override
	public boolean isVoiceInputEnabled(Activity activity, String connectMode) {
		return false;
	}

	@Override
	public CustomStockManager getStockManager() {
		return getCustomStockManager();
	}

	@Override
	public CustomListStore getCustomListPicker() {
		return getCustomListStore();
	}

	/* The order menu and the trade login as the trade library asks for them (OrderMenuCallback). */

	/** An order kind chosen while the trade session is signed out opens the trade sign-in instead; the phone order lines need none. */
	public boolean onOrderItemSelected(Activity activity, String item, int position, Bundle bundle) {
		java.util.Properties labels = ConfigLoader.getUiProperties(activity);
		if (ActionHub.session.isLoggedIn() || item.equals(labels.getProperty("ORDER_VOICE", "語音下單"))
				|| item.equals(labels.getProperty("ORDER_SALES", "營業員電話下單")))
			return false;
		showLogin();
		return true;
	}

	public boolean hasCustomLogin() {
		return isLoginCustomized();
	}

	public boolean hasFunction(String function) {
		return checkFunction(function);
	}

	public Bundle getFunctionConfig(String function) {
		return getBundle(function);
	}

	/** The trade sign-in, as the trade login helper's startLogin asks for it, of this app's login type. */
	public void showLogin() {
		// the adapter, made once per process, signs in on this activity
		TPLibAdapter.getInstance(this).setActivity(this);
		TPLibAdapter.getInstance(this).startLogin(getLoginType(this), null);
	}

	public Dialog getLoginDialog() {
		return getCustomDialog();
	}

	public void showMenuMessage(String message) {
		showMessage(message);
	}

	public ICAOrder.CaOrderCallbackHolder getCaOrderCallbackHolder() {
		return null;
	}

	public void onEvent(ActionEvent event) {
	}
	@Override
	public void relogin() {
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", EnumSet.EventType.LOGIN_MANAGER.name());
		Bundle config = new Bundle();
		config.putBoolean("Back", false);
		request.putBundle("Config", config);
		doFunctionEvent(request);
	}

	@Override
	public boolean hasPendingFunction() {
		return AppConfig.pendingRedirect != null && !AppConfig.pendingRedirect.isEmpty();
	}

	/** Opens the screen that waited for the login. */
	@Override
	public void handlePendingRedirect() {
		if (hasPendingFunction()) {
			Bundle request = new Bundle();
			request.putString("FunctionType", "EventManager");
			request.putString("FunctionEvent", AppConfig.pendingRedirect);
			AppConfig.pendingRedirect = null;
			doFunctionEvent(request);
		}
	}

	@Override
	public void attachContext() {
		AppConfig.currentActivity = this;
	}

	/* The custom lists as the cloud sync sends them: the session's key, the stored groups, and their checksum. */

	@Override
	public String getUserKey(Activity activity) {
		return SessionUtil.getSessionValue(AppConfig.APP_KEY);
	}

	@Override
	public String getCodes(Activity activity, String userKey, String source) {
		return CustomStockUtility.getStockData(activity).stockGroupText;
	}

	@Override
	public String convertCodes(Activity activity, String codes, String source, boolean merge) {
		return codes == null ? "" : codes;
	}

	@Override
	public String convertFormat(Activity activity, String codes, String format) {
		return codes;
	}

	@Override
	public String getVerifyCode(Activity activity, String codes) {
		CRC32 crc = new CRC32();
		crc.update(codes.getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(crc.getValue());
	}

	/** Opens the menu item menuCode that the menu entry menuKey links to (requestCode names the caller). */
	public void openMenu(String menuKey, int requestCode, String menuCode) {
		MenuClickHandler.handleMenuClick(this, menuCode, null, this, null);
	}
}
