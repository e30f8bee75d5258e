/*
 * The trading main activity plugs its own behaviour into the base trade activity and login
 * framework through many callbacks. Many of these callbacks only return false, null or 0. The main
 * custom flow starts in checkCaStatus, which reads a login telegram's CACODE and posts codes to
 * messageHandler on the main looper. Those dialogs lead to requestOtpMediaList, which queries
 * receiving media and fires the OTPAuth event, or to the password-expiry dialog, whose buttons
 * either open a change-password login view or send a notice telegram. Dialog buttons read state
 * left by earlier calls: telegramData, caExpired and reloginOnBack. The activity field, set by
 * createLoginDialog, must be in place before any handler dialog is built.
 */
package com.dralavia;

import android.app.Activity;
import app.util.ByteTextUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import action.ActionHub;
import action.ActionRequest;
import action.ActionResult;

import analytics.Analytics;

import com.drateto.function.FragmentLauncher;
import com.drateto.function.FunctionSettings;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.securities.certificate.CertificateCallback;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.SessionInfo;
import com.drateto.securities.object.TelegramBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginConfig;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.LoginView;
import com.drateto.securities.phone.login.LoginScreen;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7014;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.trade.account.AccountRequest;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramDataParser;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.StyledDialog;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;

import dialog.DialogUtil;

import fingerprint.FingerTouchFragment;

import app.homepage.CustomMenuEditFragment;
import app.homepage.HomeEditMenu;
import app.homepage.ModeSwitchFragment;
import app.homepage.TwoBySixMenuFragment;

import app.menu.OrderMenuCallback;

import message.MessageData;

import app.net.PacketListener;
import app.net.TelegramResponse;

import order.SoOrderFragment;

import otp.OtpAuthCallback;
import app.otp.OtpAuthFragment;

import pin.PinConfig;

import relogin.ReloginCallback;

import router.ConfigRouter;
import router.MessageDialogs;
import router.ModuleRouter;

import security.CertUtil;
import session.SessionUtil;

import app.util.ByteUtil;
import util.StringEncoder;
import storage.FileStorage;
import storage.PreferenceStore;

import app.ui.AlertHelper;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import app.webdialog.WebViewDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Callbacks whose body only returns false, null or 0, or is empty, do no work of their own here.
 */
public class MyDrateto extends TradeMainActivity implements OrderMenuCallback, Analytics, TPLoginAction,
		OtpAuthCallback, ICAOrder.CaOrderCallback, CloudSyncHost {

	/**
	 * Captured in onCreate; supplies the broker id, the server check code and configured message
	 * texts.
	 */
	private ACCInfo accInfo;
	/**
	 * Set only in createLoginDialog from the login helper, and used as the context of the
	 * handler's dialogs.
	 */
	private Activity activity;
	/**
	 * Created on first request by getCustomStockManager and reused afterwards.
	 */
	private CustomStockManager functionHelper;
	/**
	 * Created on first request by getCustomListStore and reused afterwards.
	 */
	private CustomListStore tradeFunctionHelper;
	/**
	 * Last telegram passed to checkCaStatus; the apply, update and retry dialogs pass its CACODE
	 * on to requestOtpMediaList, so each OTP retry reuses the code from that check.
	 */
	private TPTelegramData telegramData;
	private IFunction function;
	/**
	 * Reset and set by the once-a-day certificate check; when true, declining the update dialog
	 * restarts the app instead of showing the cancel notice.
	 */
	private boolean caExpired;
	/**
	 * These codes select the branch of messageHandler; each sender posts one of them so the dialog
	 * is built on the main looper.
	 */
	private final int MSG_CA_APPLY = 1;
	private final int MSG_SHOW_ERROR = 2;
	private final int MSG_RETRY_DIALOG = 3;
	private final int MSG_CA_UPDATE = 4;
	private final int MSG_CA_CHECK = 5;
	private final int MSG_PWD_EXPIRED = 6;
	/**
	 * Stored by requestOtpMediaList; when true, closing the retry dialog restarts the app, and
	 * pressing retry passes the same flag again.
	 */
	private boolean reloginOnBack = false;

	/**
	 * Routers, PIN config and the menu edit flags are set before super.onCreate runs, so they are
	 * already in place while the base class creates itself.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ModuleRouter.init(this);
		PinConfig.init(this);

		FunctionSettings.menuEditEnabled = true;
		FunctionSettings.menuEditMode = "both";

		super.onCreate(savedInstanceState);
		// The first-run warning is shown before the account singleton and the function reference
		// are taken.
		showVirusWarning();

		accInfo = ACCInfo.getInstance();
		function = this;

		// 檢查SN長度
		checkAppSnLength();

		// With this platform flag, the decor view drops touches that arrive while another visible
		// window covers it.
		getWindow().getDecorView().setFilterTouchesWhenObscured(true);
	}

	/**
	 * Compares the length of the app_sn string resource with 14. A 15-character value shows a
	 * dialog that cannot be cancelled and names the value and its length, and its only button
	 * closes the activity. A value of 14 characters or fewer shows nothing.
	 */
	private void checkAppSnLength() {
		if (getString(R.string.app_sn).length() > 14) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("提醒訊息")
					.setMessage(
							getString(R.string.app_sn) + "長度有誤:長度為"
									+ getString(R.string.app_sn).length())
					.setCancelable(false)
					.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).show();
		}
	}

	/**
	 * Runs on a new thread. It sends the intent for the permissions activity in a new task first,
	 * and then kills this process, which ends every thread and activity in it.
	 */
	private void restartApp() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MyDrateto.this,
						PermissionsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		thread.start();
	}

	@Override
	public TPLoginAction getLoginAction() {
		return null;
	}

	@Override
	public boolean updateUserStatus(UserInfo userInfo, int value) {
		return false;
	}

	/**
	 * Points back at this same activity class.
	 */
	@Override
	public Intent getMainIntent() {
		Intent intent = new Intent(MyDrateto.this, MyDrateto.class);
		return intent;
	}

	@Override
	public boolean isMenuCustomized() {
		return false;
	}

	@Override
	public Fragment getMenuFragment() {
		// With IS_2X6MENU_MODE unset or false, the editable home menu is used.
		PreferenceStore preferences = new PreferenceStore(this);
		// The preference is loaded again on every call, so a change to the 2x6 mode takes effect
		// the next time a menu fragment is requested.
		preferences.load();
		boolean isOpen = preferences.getBoolean(
				"IS_2X6MENU_MODE", false);
		if (isOpen) {
			return new TwoBySixMenuFragment();
		}else{
			return  new HomeEditMenu();
		}
		
	}

	@Override
	public boolean checkFunction(String function) {
		return false;
	}

	@Override
	public boolean onCertificateCheck(UserInfo userInfo, String value,
			ReloginCallback reloginCallback, CertificateCallback certificateCallback) {

		return false;
	}

	@Override
	public boolean checkUser(UserInfo userInfo, String value) {
		return false;
	}

	@Override
	public void setupMenuDialog(final StyledDialog styledDialog, String string) {
		// A null dialog is skipped; otherwise each call makes a new sync object and binds its menu
		// button to the dialog.
		if (styledDialog != null) {
			SecuritiesListSync securitiesListSync = new SecuritiesListSync(this);
			securitiesListSync.bindMenuButton(styledDialog);
		}
	}

	/**
	 * A watch group edited while the user is signed in to trade goes to the cloud: the group menu's upload sends the
	 * user's groups, the edited one with them, and the listener gets the answer. Nothing else is synced here.
	 */
	@Override
	public boolean requestSync(String groupId, ICloudSyncListener.ActionType action, ICloudSyncListener listener) {
		// The caller gets false, and nothing is uploaded, for any non-Edit action, an empty group
		// id or a signed-out session.
		if (action != ICloudSyncListener.ActionType.Edit || TextUtils.isEmpty(groupId) || !ActionHub.session.isLoggedIn()) {
			return false;
		}
		// the sync's handler takes the UI thread's looper, and an edit may be saved on the network's thread
		runOnUiThread(() -> new SecuritiesListSync(this).upload(getCodes(this, getFunctionConfig().getUserData(this).userKey, "Cloud"), listener));
		return true;
	}

	/** Every group may take the item: the add popup itself marks the full groups and refuses a stock a group holds. */
	@Override
	public ArrayList<String> filterGroups(ArrayList<String> groupNames, STKItem item) {
		return groupNames;
	}

	@Override
	public boolean handleAccountRequest(AccountRequest accountRequest) {
		return false;
	}

	@Override
	public int getLoginType(Activity activity) {
		return 0;
	}

	@Override
	public boolean handleAction(String string) {
		return false;
	}

	@Override
	public AccountHelper getAccountHelper(Activity activity) {
		return null;
	}

	/**
	 * Posts the message instead of building the dialog, so any thread may call this. The handler
	 * shows the dialog only when expiry checks are enabled, and at most once per activity
	 * instance.
	 */
	public void showPwdExpiredDialog() {
		messageHandler.sendEmptyMessage(MSG_PWD_EXPIRED);
	}

	/**
	 * Stores the telegram for later dialog buttons, then branches on CACODE. For "100", the apply
	 * dialog is posted unless the current user is the configured special id, and true is returned.
	 * For "102", the once-a-day expiry check runs and true is returned. For "101", only the main
	 * user (user 0) gets the password dialog, and false is returned. Any other code returns false
	 * without posting anything.
	 */
	@Override
	public boolean checkCaStatus(TPTelegramData data) {
		telegramData = data;
		if (telegramData.CACODE.equals("100")) {// 無證書
			// Both sides are trimmed. If the AUTH_SPECIAL_ID message is absent, the comparison is
			// made against the default text.
			if (!UserGroup.getInstance().getCurrentUser().getId().trim()
					.equals(ACCInfo.getMessageOrDefault("AUTH_SPECIAL_ID", "default").trim())) {
				messageHandler.sendEmptyMessage(MSG_CA_APPLY);
			}
			return true;
		} else // 自動更新證書
		if (telegramData.CACODE.equals("102")) {
			// The stored check date is keyed by broker id, then user id, then "_CADATE".
			String CACode = accInfo.getBrokerId();
			String userId = UserGroup.getInstance().getCurrentUser().getId();
			// 取出憑證check日期
			byte[] dates = FileStorage.read(activity, CACode + userId + "_CADATE");

			// 取得系統日期
			Date date = Calendar.getInstance().getTime();
			// Year, month and day are joined with no zero padding, so month 3 and day 5 put "35"
			// after the year; the stored text must use the same form to match.
			int getYear = date.getYear() + 1900;
			int getMonth = date.getMonth() + 1;
			int getDate = date.getDate();
			String currentDate = String.valueOf(getYear) + getMonth + getDate;

			// 前次日期 != 目前日期，進行憑證check
			String message = "";

			// A forced check drops the stored date, so the comparison below treats today as
			// unchecked.
			if (ACCInfo.getInstance().isCaCheckForced()) {
				dates = null;
			}

			// The expiry is checked only when no date is stored or the stored text differs from
			// today's.
			if (dates == null
					|| !ByteTextUtils.toText(dates).equals(
							currentDate)) {
				String certExpire = CertUtil.getCertInfo(this, CACode,
						userId).expireDate;
				// Days left run from the configured current date to the certificate's expire date.
				long exp = CertUtil.getDaysLeft(ConfigLoader.getCurrentDate(),
						certExpire);

				// Cleared on each check so an earlier expired result does not carry over.
				caExpired = false;
				// With a range of 30, exp = -1 gives the expired message and exp = 10 gives the
				// expiring message. Above the range the message stays empty, and the update
				// message is still posted with it. A range text that is not numeric makes parseInt
				// throw NumberFormatException.
				if (exp < 0) {
					caExpired = true;
					message = ACCInfo
							.getMessageOrDefault("CA_EXPIRINGED_UPDATE_MSG",
									"於此裝置的憑證已過期！為保障您的電子交易安全，請立即進行【憑證OTP申請】，若無有效憑證將無法完成登入作業。");
				} else {
					if (exp <= Integer.parseInt(ACCInfo
							.getMessage("CA_CHECK_DATE_RANGE"))) {
						message = ACCInfo
								.getMessageOrDefault("CA_EXPIRING_UPDATE_MSG",
										"於此裝置的憑證即將到期！！為保障您的電子交易安全，請立即進行【憑證OTP申請】，若無有效憑證將無法完成登入作業。");
					}
				}
				// The chosen text rides in obj; the handler puts the current user id in front of
				// it.
				Message msg = Message.obtain();
				msg.what = MSG_CA_UPDATE;
				msg.obj = message;
				messageHandler.sendMessage(msg);
			}
			return true;
		} else // 密碼到期
		if (telegramData.CACODE.equals("101")) {
			// For this code only the main user, at index 0 of the group, gets the password-expiry
			// dialog.
			UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
			String userId = userInfo.getId();
			UserInfo mainUserInfo = UserGroup.getInstance()
					.getUser(0);
			String mainUserId = mainUserInfo.getId();
			if (userId.equals(mainUserId)) {
				showPwdExpiredDialog();
			}
		}
		return false;
	}

	@Override
	public boolean handleLink(String link) {
		return false;
	}

	@Override
	public void onLoginStatus(int result, TPLoginAction.Status status, Object data) {
	}

	@Override
	public void setupSplashView(LinearLayout rootView, String copyRight) {

		// APP背景Logo設定
		rootView.setBackgroundResource(R.drawable.logo);

		TextView blank = new TextView(MyDrateto.this);
		blank.setText("\n\n\n\n\n\n\n\n\n\n\n\n");
		rootView.addView(blank);

		final TextView txt_title = new TextView(MyDrateto.this);
		txt_title.setTextColor(Color.BLACK);
		// Gives the title a fixed view id.
		txt_title.setId(1100);
		// Sizes are scaled from 18 and 12 and then applied in pixels, so the scaling is the only
		// step that adjusts them to the screen.
		float fontSize = DisplayUtil.getScaledSize(MyDrateto.this, 18);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) fontSize);
		txt_title.setText(copyRight);
		rootView.addView(txt_title);

		final TextView txt_version = new TextView(MyDrateto.this);
		float versionSize = DisplayUtil.getScaledSize(MyDrateto.this, 12);
		txt_version.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) versionSize);

		// TextView靠右下對齊
		txt_version.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		// 設定App版本資訊
		txt_version.setText(AppConfig.getVersionName() + "/" + AppConfig.getVersionCode());
		// MATCH_PARENT makes the version view fill what is left, so its bottom-right gravity pins
		// the "name/code" text to the corner of the screen.
		rootView.addView(txt_version, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public TPLoginDialog createLoginDialog(
			ITPLoginHelper itpLoginHelper,
			LoginScreen serverConnection,
			ITPNotification notification,
			TPLoginInfo loginInfo, SessionInfo sessionInfo) {
		// The helper's activity becomes the context that every handler dialog is built on.
		activity = itpLoginHelper.getActivity();
		return new TBB_TPLoginDialog(itpLoginHelper, serverConnection,
				notification, loginInfo, sessionInfo);

	}

	@Override
	public CustomStockManager getCustomStockManager() {
		// One panel per activity instance; this activity is passed in both roles.
		if (functionHelper == null) {
			functionHelper = new FunctionListPanel(MyDrateto.this,
					MyDrateto.this);
		}
		return functionHelper;
	}

	@Override
	public MyDrateto getMainActivity() {
		return this;
	}

	@Override
	public LoginView createLoginView(ITPLoginHelper itpLoginHelper, TPLoginInfo loginInfo,
			UserInfo userInfo, SessionInfo sessionInfo) {
		// Login views made through the framework are the expired-password variant, which the
		// password dialog also builds directly.
		return new ExpiredPwdLoginView(itpLoginHelper, loginInfo, userInfo,
				sessionInfo);
	}

	@Override
	public boolean isLoginCustomized() {
		return false;
	}

	@Override
	public boolean onSessionEvent(Object event, SessionInfo sessionInfo) {
		return false;
	}

	@Override
	public boolean onLoginState(UserInfo userInfo, LoginStateListener listener) {
		return false;
	}

	@Override
	public Dialog getCustomDialog() {
		return null;
	}

	@Override
	public boolean checkUserInfo(UserInfo userInfo) {
		return false;
	}

	@Override
	public CustomListStore getCustomListStore() {
		if (tradeFunctionHelper == null) {
			// One panel per activity instance, built lazily like the custom stock manager.
			tradeFunctionHelper = new FunctionPanel(MyDrateto.this, MyDrateto.this);
		}
		return tradeFunctionHelper;
	}

	@Override
	public String getValue(String key) {
		return null;
	}

	@Override
	public boolean onUserAction(UserInfo userInfo, String value) {
		return false;
	}

	@Override
	public boolean onCommand(String command) {
		return false;
	}

	@Override
	public Drawable getIcon(String name) {
		return null;
	}
	
	@Override
	public void onUserUpdated(UserInfo userInfo) {
	}
	
	@Override
	public void onInit() {}

	@Override
	public BaseTrade getTrade(EnumSet.EventType value) {
		return null;
	}

	@Override
	public void onConfigEvent(String name, int value, String data) {
		// Config events go to the router singleton unchanged.
		ConfigRouter.getInstance(MyDrateto.this).dispatch(name, value, data);
	}

	@Override
	public void onPushMessage(String serverName, String message) {
	}

	@Override
	public List<String> getFunctionList() {
		return null;
	}

	@Override
	public Bundle getBundle(String name) {
		return null;
	}

	/**
	 * Keys are matched by substring, in order: odd-lot, then SO_Order, then stock savings. Only
	 * the odd-lot branch returns true; the others run and then fall through to false. Both order
	 * branches need at least one account of type 0 and show the NO_ACCOUNT_ERROR_MESSAGE text when
	 * there is none.
	 */
	@Override
	public boolean handleMenuEvent(String menuKey, String title, Bundle config) {

		if (menuKey.contains("ODDLOT_ORDER")) {
			if (ActionHub.session.getAccountCount(0) > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "ODDLOT_Order");
				// Odd-lot sends the fixed event name "ODDLOT_Order", while the SO branch below
				// sends the menu key itself.
				function.doFunctionEvent(bundle);
			} else {
				String message = ActionHub.session
						.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
				AlertHelper.showMessageDialog(this, message);
			}
			return true;
		} else if (menuKey.contains("SO_Order")) {
			if (ActionHub.session.getAccountCount(0) > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", menuKey);
				function.doFunctionEvent(bundle);
			} else {
				String message = ActionHub.session
						.getMessage("NO_ACCOUNT_ERROR_MESSAGE");
				AlertHelper.showMessageDialog(this, message);
			}
		} else if (menuKey.contains("MENU_STOCKSAVINGS")) {
			// A new 2x6 fragment is made here only to read its menu map. A missing
			// MENU_STOCKSAVINGS entry makes get return null and toString throw.
			TwoBySixMenuFragment twoBySixMenuFragment = new TwoBySixMenuFragment();
			HashMap menuItemMap = twoBySixMenuFragment
					.buildMenuMap();
			Dialog webDialog = new WebViewDialog(this,
					"stockSavings", menuItemMap.get("MENU_STOCKSAVINGS")
							.toString());
			webDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					// Back closes the web dialog and the key is consumed.
					if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});
			webDialog.show();
		}

		return false;
	}

	@Override
	public Fragment getEventFragment(EnumSet.EventType value) {
		return null;
	}

	@Override
	public void onUpdate(Object data) {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public boolean onTelegram(TPTelegramData data) {
		return false;
	}

	@Override
	public boolean isTradeCustomized() {
		return false;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	public boolean onStockItemAction(View view, String[] values,
			STKItem item, Object data, int position) {
		return false;
	}

	@Override
	public void showActiveMessage(Activity activity, ActiveMessage activeMessage) {
		// Shows the active message as a view inside the activity's root layout.
		MessageDialogs.showActiveMessageView(activity, findViewById(R.id.activity_root), activeMessage);
	}

	@Override
	public void onActiveMessage(ActiveMessage activeMessage){
		MessageDialogs.showActiveMessage(this, activeMessage);
	}

	@Override
	public ActionResult handleActionRequest(ActionRequest actionRequest) {
		// Every action request is answered by the module router.
		return ModuleRouter.route(this, actionRequest);
	}

	@Override
	public boolean onCaEvent(ICAOrder.Status status, Object obj, Bundle bundle) {
		
		// Only the CA telegram callback closes the progress dialog; every status returns false.
		if (status == ICAOrder.Status.onCaTelegramCallback) {
			function.dismissProgressDialog();
		}
		return false;
	}

	@Override
	public Fragment createFragment(String eventName) {
		// Event names must match exactly. "OTPAuth" is the name that sendOtpAuthEvent puts in its
		// bundle, and any unknown name gives null.
		if (eventName.equals("OTPAuth")) {
			return new OtpAuthFragment();
		} else if (eventName.equals("PersonalInfo")) {
			return new SyncResultFragment();
		} else if (eventName.equals("FingerTouch")) {
			return new FingerTouchFragment();
		} else if (eventName.equals("2X6MenuSort")) {
			return new CustomMenuEditFragment();
		} else if (eventName.equals("2X6MenuHint")) {
			return new ModeSwitchFragment();
		} else if (eventName.equals("SO_Order")) {
			return new SoOrderFragment() ;
		}
		return null;
	}

	@Override
	public void onActionFinish() {
	}

	@Override
	public boolean showUsagePermission() {
		// With Back set to false, the risk agreement fragment goes into content_frame, and the
		// method reports it handled by returning true.
		Bundle bundle=new Bundle();
		bundle.putBoolean("Back", false);
		FragmentLauncher.show(MyDrateto.this,
				getSupportFragmentManager(),
				EnumSet.EventType.USAGE_PERMISSION_DESCRIPTION,
				new TradeRiskAgreementFragment(), bundle, null, 0,
				R.id.content_frame);
		return true;
	}

	@Override
	public boolean isOrderCustomized() {
		return false;
	}

    @Override
    public boolean onLoginConfig(LoginConfig config) {
        return false;
    }

	@Override
	public boolean onLoginHelperEvent(ITPLoginHelper value, String v, int i) {
		return false;
	}

	@Override
	public boolean handleCallback(String name, String value, Object data) {
		return false;
	}

	/**
	 * Wraps the OTPAuth event for the function dispatcher. The CA status and the relogin flag
	 * travel in a nested Config bundle; phone and email are not put in either bundle.
	 */
	private void sendOtpAuthEvent(String phone, String email, String caStatus, boolean backBtnReLogin) {
		Bundle bundle = new Bundle();

		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "OTPAuth");
		Bundle config = new Bundle();
		config.putString("CaStatus", caStatus);
		config.putBoolean("backBtnReLogin", backBtnReLogin);

		bundle.putBundle("Config", config);
		function.doFunctionEvent(bundle);
	}

	/**
	 * Stores reLogin for the retry dialog, then builds a media query telegram. Its session id is
	 * "G:", then the broker id, then the device's unique id. The PIN is empty, and the branch and
	 * account come from the user's stock detail, which must not be null here. A progress dialog
	 * stays up until either listener callback closes it.
	 */
	public void requestOtpMediaList(final String caCode, final boolean reLogin) {

		reloginOnBack = reLogin;
		final UserInfo userInfo = UserGroup.getInstance().getCurrentUser();
		String session = "G:" + accInfo.getBrokerId() + AppConfig.getUniqueId();
		String IMEI = DeviceInfo.imei;
		String pin = "";

		String branch = userInfo.getStkDetail().getBranch();
		String sub = userInfo.getStkDetail().getAccount();
		String byNear = "";
		String detail = "";
		String telegram = TelegramBuilder.buildOtpMediaQuery(userInfo, session, IMEI, AppConfig.timeMargin, pin,
				branch, sub, byNear, detail);

		// show progress bar
		function.showProgressDialog();

		// 傳送電文
		PacketListener packetListener = new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				function.dismissProgressDialog();
				if (response.isSuccess()) {
					// 解析電文
					TelegramDataParser parser = new TelegramDataParser();
					TPTelegramData telegramData = parser
							.parse(MyDrateto.this,
									response);

					W7014.Data w7014 = (W7014.Data) telegramData.tp;

					// A check-code mismatch counts only when the reply code and the stored server
					// code are both non-empty. It clears the stored code, hands over to the
					// session error flow, and skips the OTP event.
					if (!TextUtils.isEmpty(w7014.code)
							&& !TextUtils.isEmpty(accInfo.ServerCHKCODE)
							&& !telegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
						accInfo.ServerCHKCODE = "";
						SessionUtil.handleSessionError(MyDrateto.this);
						return;
					}

					ArrayList<W7014.OtpMediaInfo> OtpMediaInfoArray = w7014.mediaList;
					String phone = "";
					String email = "";
					// Only the first media entry is read, and from it the first phone and the
					// first email. An entry with one phone and no email sends that phone with
					// email "".
					if (OtpMediaInfoArray != null && !OtpMediaInfoArray.isEmpty()) {
						if (OtpMediaInfoArray.get(0).phoneNumber.size() > 0
								&& OtpMediaInfoArray.get(0).email.size() > 0) {
							phone = OtpMediaInfoArray.get(0).phoneNumber.get(0);
							email = OtpMediaInfoArray.get(0).email.get(0);
						} else if (OtpMediaInfoArray.get(0).phoneNumber.size() > 0) {
							phone = OtpMediaInfoArray.get(0).phoneNumber.get(0);
						} else if (OtpMediaInfoArray.get(0).email.size() > 0) {
							email = OtpMediaInfoArray.get(0).email.get(0);
						}
					}
					sendOtpAuthEvent(phone, email, caCode, reLogin);
				} else {
					String error = response.message;
					// A failed reply with no message falls back to the configured
					// OTP_GET_LIST_FAIL text.
					if (error == null) {
						error = ACCInfo.getInstance()
								.getMessageOrDefault("OTP_GET_LIST_FAIL",
										"取得 接收方式資訊 失敗");

					}
					// The retry dialog goes through messageHandler, so it is built on the main
					// looper, with the error text as its body.
					messageHandler.sendMessage(messageHandler.obtainMessage(
							MSG_RETRY_DIALOG, error));
				}
			}

			@Override
			public void onClosed() {
				function.dismissProgressDialog();
				// A closed connection offers the same retry dialog with a fixed timeout text.
				messageHandler.sendMessage(messageHandler.obtainMessage(
						MSG_RETRY_DIALOG, "查詢基本資料逾時"));
			}
		};
		// Sent to TP_SERVER under the current broker id; both outcomes arrive through the listener
		// above.
		PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getBrokerId(), telegram, packetListener);
	}

	/**
	 * Bound to the main looper, so every dialog here is built on the UI thread whatever thread
	 * posted the code. The callback returns false for every code.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {

				@Override
				public boolean handleMessage(@NonNull Message msg) {
					switch (msg.what) {
					// The CA_APPLY_MSG text is split on ">", and the user id goes between the
					// first two parts, so "A>B" becomes A, id, B. A text with no ">" makes index 1
					// throw. Neither the dialog nor the button choice can be avoided, since cancel
					// is off.
					case MSG_CA_APPLY:// 無證書
						UserInfo userInfo = UserGroup
								.getInstance().getCurrentUser();
						String userID = userInfo.getId();
						new AlertDialog.Builder(activity)
								.setTitle(
										accInfo.getMessage("MSG_NOTIFICATION"))
								.setMessage(
										ACCInfo
												.getMessageOrDefault("CA_APPLY_MSG",
														"此裝置無>有效之行動憑證！為保障您的電子交易安全，請立即進行【憑證OTP申請】，若無有效憑證將無法完成登入作業。")
												.split(">")[0]
												+ userID
												+ ACCInfo
														.getMessageOrDefault(
																"CA_APPLY_MSG",
																"此裝置無>有效之行動憑證！為保障您的電子交易安全，請立即進行【憑證OTP申請】，若無有效憑證將無法完成登入作業。")
														.split(">")[1])
								.setPositiveButton(
										accInfo
												.getMessage("TWCA_ORDER_OK"),
										new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Applying starts the OTP query with relogin on, so
												// closing a later retry dialog restarts the app.
												requestOtpMediaList(telegramData.CACODE, true);
											}
										})
								.setNegativeButton(
										accInfo
												.getMessage("TWCA_ORDER_CANCEL"),
										new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int arg1) {
												restartApp();
											}
										}).setCancelable(false).show();

						break;
					case MSG_SHOW_ERROR:
						Dialog dialog = DialogUtil.createMessageDialog(
								MyDrateto.this, msg.obj + "", null, false);
						dialog.show();
						break;
					case MSG_CA_UPDATE:
						// The current user id is put before the chosen expiry text; when the text
						// is empty, only the id shows.
						new AlertDialog.Builder(activity)
								.setTitle(
										accInfo.getMessage("MSG_NOTIFICATION"))
								.setMessage(
										UserGroup.getInstance()
												.getCurrentUser().getId()
												+ (String) msg.obj)
								.setPositiveButton(
										accInfo
												.getMessage("TWCA_UPDATE_OK"),
										new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Updating starts the same OTP query as applying,
												// also with relogin on.
												requestOtpMediaList(telegramData.CACODE, true);
											}
										})
								.setNegativeButton(
										accInfo
												.getMessage("TWCA_UPDATE_CANCEL"),
										new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int arg1) {
												// An expired certificate restarts the app. An
												// expiring one shows a cancel notice whose OK then
												// posts the password-expiry dialog, so the password
												// check follows a declined update.
												if (caExpired) {
													restartApp();
												} else {
													Dialog cancelDialog = DialogUtil.createAlertDialog(
															activity,
															ConfigLoader.getProperties(activity)
																	.getProperty(
																			"MSG_NOTIFICATION",
																			""),
															ACCInfo
																	.getMessage("TWCA_UPDATE_CANCEL_MSG"),
															ConfigLoader.getProperties(activity)
																	.getProperty("OK",
																			""),
															new OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog,	int which) {
																	showPwdExpiredDialog();
																}
															}, false);
													cancelDialog.setCanceledOnTouchOutside(false);
													cancelDialog.show();
												}

											}
										}).setCancelable(false).show();

						break;
					case MSG_CA_CHECK:
						// A failed password notice reply ends here, in the session error flow.
						SessionUtil.handleSessionError(activity);
						break;
					case MSG_RETRY_DIALOG:
						DialogUtil.createConfirmDialog(MyDrateto.this,
										msg.obj.toString(),
										"關閉",
										new OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// Close restarts only when the last OTP request
												// asked for relogin; otherwise the dialog just goes
												// away.
												if (reloginOnBack) {
													restartApp();
												}
											}
										},
										"重試",
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Retry repeats the query with the stored CACODE and
												// the same relogin flag.
												requestOtpMediaList(telegramData.CACODE, reloginOnBack);
											}
										}, false, false).show();
						break;
					case MSG_PWD_EXPIRED:
						// 密碼到期通知只顯示一次
						if (ACCInfo.getInstance().isPasswordExpiryEnabled()
								&& pwdExpiredShown == false) {
							pwdExpiredShown = true;

							PwdExpiredDialog.DialogBuilder dialogBuilder = new PwdExpiredDialog.DialogBuilder(
									activity);
							dialogBuilder.setTitle(ACCInfo.getMessageOrDefault("PWD_EXPIRED_TITLE",
									"密碼到期訊息通知"));
							dialogBuilder
									.setMessage(
											ACCInfo.getMessageOrDefault(
													"PWD_EXPIRED_MSG",
													"您已超過180天未變更密碼，為保障您交易權益，建議您變更電子交易登入密碼，謝謝！")
													.replace("\\n", "\n"));
							dialogBuilder
									.setAlertMsg(
											ACCInfo.getMessageOrDefault(
													"PWD_EXPIRED_ALERT_MSG",
													"1.請定期更新電子交易登入密碼，以不超過90天為宜。\n2.避免使用身分證號、生日…等相關個資資料設定為密碼。\n3.為避免資料外洩，請不要將您的個人相關資料與密碼交付任何人或其他網站。")
													.replace("\\n", "\n"));
							dialogBuilder.setConfirmText(ACCInfo.getMessageOrDefault(
									"PWD_EXPIRED_LEFT_BTN", "變更密碼"));
							dialogBuilder
									.setConfirmListener(new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											UserInfo userInfo = UserGroup
													.getInstance().getCurrentUser();

											// Change password puts the current user id into the
											// shared adapter's login helper as session data. It
											// then builds login info with the same "G:" serial
											// form as the telegrams and opens an expired-password
											// login view with request code 100103 and the
											// password-changed flag set.
											TPLibAdapter loginAdapter = TPLibAdapter
													.getInstance(MyDrateto.this);
											loginAdapter.loginHelper
													.setSessionData(userInfo
															.getId());

											TPLoginInfo tpLoginInfo = new TPLoginInfo();
											tpLoginInfo.SN = "G:" + accInfo.getBrokerId() + AppConfig.getUniqueId();
											tpLoginInfo.TimeMargin = AppConfig.timeMargin;
											tpLoginInfo.PhoneModel = DeviceInfo.phoneModel;
											tpLoginInfo.PhoneIMEI = DeviceInfo.imei;

											ExpiredPwdLoginView loginView = new ExpiredPwdLoginView(
													loginAdapter.loginHelper,
													tpLoginInfo, userInfo,
													loginAdapter.fingerprintHelper);
											loginView.setRequestCode(100103);
											loginView.setPwdChanged(true);
											loginView.getView();
										}
									});
							dialogBuilder.setCancelText(ACCInfo.getMessageOrDefault(
									"PWD_EXPIRED_RIGHT_BTN", "繼續使用"));
							dialogBuilder
									.setCancelListener(new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
                                            UserInfo userInfo = UserGroup
                                                    .getInstance().getCurrentUser();
											// Keep using sends the notice telegram for the current
											// user.
											sendPwdExpiredNotice(userInfo);
										}
									});
							dialogBuilder.build().show();
						}
						break;
					default:
						break;
					}

					return false;
				}
			});

	/**
	 * Per activity instance and false at start; only the MSG_PWD_EXPIRED branch sets it.
	 */
	private boolean pwdExpiredShown;

	/**
	 * Shows progress, then sends the password notice telegram. Branch, account and status stay
	 * empty strings when the user has no stock detail. A reply parsed as success shows its message
	 * only when non-empty, and a parsed failure posts MSG_CA_CHECK. A failed transport shows the
	 * response message, and a closed connection shows a fixed error text.
	 */
	private void sendPwdExpiredNotice(UserInfo userInfo) {

		showProgressDialog();

		String branch = "";
		String sub = "";
		String astStatus = "";
		if (userInfo.getStkDetail() != null) {
			branch = userInfo.getStkDetail().getBranch();
			sub = userInfo.getStkDetail().getAccount();
			astStatus = userInfo.getStkDetail().getAstStatus();
		}
		final String SN = "G:" + ACCInfo.getInstance().getBrokerId()
				+ AppConfig.getUniqueId();
		final String IMEI = DeviceInfo.imei;
		String pin = userInfo.getKey();

		// The user's key and stored password fields go into the telegram with the user id, its
		// type and the trailing "Y" flag.
		final String pw = userInfo.getMp();

		final String telegram = TelegramBuilder.buildPasswordNotice(userInfo.getId(),
				branch, sub, astStatus, pin, pw, "", SN, IMEI,
				AppConfig.timeMargin, ACCInfo.getInstance().getBrokerId(), "", "",
				userInfo.getId(), userInfo.getMpType(), "", "Y");

		PublishTelegram telegramSender = PublishTelegram.getInstance();
		telegramSender.send("p", "TP_SERVER",
				ACCInfo.getInstance().getBrokerId(), telegram,
				new PacketListener() {
					@Override
					public void onResponse(TelegramResponse response) {
						dismissProgressDialog();
						if (response.isSuccess()) {
							TPTelegramData telegramData = TelegramDataParser
									.parse(MyDrateto.this,
											response);
							if (telegramData.isSuccess()) {
								if (!TextUtils
										.isEmpty(((AccountsObject) telegramData.tp)
												.getMessage())) {
									sendMessageToHandler(((AccountsObject) telegramData.tp)
											.getMessage());
								}
							} else {
								messageHandler.sendEmptyMessage(MSG_CA_CHECK);
							}
						} else {
							sendMessageToHandler(response.message);
						}
					}

					@Override
					public void onClosed() {
						dismissProgressDialog();
						sendMessageToHandler("不再提醒變更密碼發生問題，請洽客服人員");
					}
				});
	}

	/**
	 * Every result goes through the error dialog; a null result is shown as "null" because of the
	 * appended "".
	 */
	private void sendMessageToHandler(final String result) {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_ERROR;
		msg.obj = result + "";
		messageHandler.sendMessage(msg);
	}

	/**
	 * The warning appears while FirstEnterApp is true, which is also the value when the key is
	 * unset. Cancel is off, so the button is the only way to close the dialog, and only pressing
	 * it stores false.
	 */
	private void showVirusWarning() {
		final PreferenceStore profile = new PreferenceStore(this);
		profile.load();
		boolean firstEnterApp = profile.getBoolean(
				"FirstEnterApp", true);

		if (firstEnterApp) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("提醒訊息")
					.setMessage(
							"為避免手機遭惡意程式入侵，保障您交易安全，建議您需安裝防毒軟體。")
					.setCancelable(false)
					.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									profile.putBoolean(
											"FirstEnterApp", false);
								}
							}).show();
		}
	}

	@Override
	public void onEvent(int i, Object o){}

	@Override
	public ICAOrder.CAOrderRequest getCaOrderRequest() {
		return null;
	}

	@Override
	public ICAOrder.CaOrderCallback getCaOrderCallback() {
		return null;
	}

	@Override
	public boolean onCaStatus(ICAOrder.Status status, Object o) {
		return false;
	}

	@Override
	public void onMessageData(MessageData data){

	}

	@Override
	public void showMessage(String s){
        // Shows the text as a view inside the activity's root layout.
        MessageDialogs.showMessageView(this, findViewById(R.id.activity_root), s);
    }

	@Override
	public boolean onLoginMessage(Message m, Object o){
		// Progress is shown first and then closed for any message code except 1, so only code 1
		// leaves it up; code 2 shows it and closes it at once.
		function.showProgressDialog();
		if(m.what != 1)
			function.dismissProgressDialog();
		return false;
	}

	@Override
	public boolean onUserCheck(String title, UserInfo userInfo){
		return false;
	}

	@Override
	public boolean handleEvent(Context context, String name, int value, Bundle extras){
		return false;
	}

	@Override
	public String getExtraInfo(){
		return null;
	}

	@Override
	public void onLoginSuccess(UserInfo userInfo){}

	@Override
	public void onLogout(UserInfo userInfo){}

}
