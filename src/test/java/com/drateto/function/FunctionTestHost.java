package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drateto.variable.object.IFunction;

import java.util.ArrayList;
import java.util.List;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;

/** A host activity for screen tests: the IFunction calls a screen makes, with the screen events it asks for kept in events. */
public class FunctionTestHost extends AppCompatActivity implements IFunction {
	public final List<Bundle> events = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void doFunctionEvent(Bundle request) {
		events.add(request);
	}

	@Override
	public boolean handleMenuEvent(String menuKey, String title, Bundle config) {
		return false;
	}

	@Override
	public boolean interceptEvent(String eventName, String functionType, Bundle bundle) {
		return false;
	}

	@Override
	public com.drateto.variable.object.EnumSet.EventType getEventType(String eventName) {
		return null;
	}

	@Override
	public Fragment createFragment(String eventName, Bundle bundle) {
		return null;
	}

	@Override
	public Fragment createMenuFragment() {
		return null;
	}

	@Override
	public Fragment getCurrentFragment() {
		return null;
	}

	@Override
	public void showFragmentOnContent(Bundle args, int flag, Fragment fromFragment) {
	}

	@Override
	public void showDefaultFragment(Bundle args) {
	}

	@Override
	public boolean checkSecurity(OnSecurityCheckListener listener) {
		return false;
	}

	@Override
	public boolean checkTradeSecurity(OnSecurityCheckListener listener) {
		return false;
	}

	@Override
	public Object getDrawer() {
		return null;
	}

	@Override
	public Toolbar getToolbar() {
		return null;
	}

	@Override
	public void resetActionBar() {
	}

	@Override
	public void refreshActionBar() {
	}

	@Override
	public void setHomeEnabled(boolean enabled) {
	}

	@Override
	public void showProgressDialog() {
	}

	@Override
	public void dismissProgressDialog() {
	}

	@Override
	public void showMessage(Activity activity, String message) {
	}

	@Override
	public void onPushDataReceived() {
	}

	@Override
	public void onServerTimeout() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void relogin() {
	}

	@Override
	public void releaseFocus() {
	}

	@Override
	public boolean hasPendingFunction() {
		return false;
	}

	@Override
	public void attachContext() {
	}

	@Override
	public CustomListStore getCustomListStore() {
		return null;
	}

	@Override
	public CustomStockManager getCustomStockManager() {
		return null;
	}

	@Override
	public void handlePendingRedirect() {
	}

	@Override
	public void logFunction(String functionCode) {
	}

	@Override
	public String getUserKey(Activity activity) {
		return null;
	}

	@Override
	public String getCodes(Activity activity, String userKey, String source) {
		return null;
	}

	@Override
	public String convertCodes(Activity activity, String codes, String source, boolean merge) {
		return null;
	}

	@Override
	public String convertFormat(Activity activity, String codes, String format) {
		return null;
	}

	@Override
	public String getVerifyCode(Activity activity, String codes) {
		return null;
	}

	@Override
	public void setMenuEnabled(boolean enabled) {
	}

	@Override
	public void setMenuVisible(boolean visible) {
	}

	@Override
	public void toggleMenu() {
	}

	@Override
	public void resetMenu() {
	}

	@Override
	public void setBottomMenuVisible(boolean visible) {
	}

	@Override
	public void setActionBarVisible(boolean visible) {
	}

	@Override
	public void setBackVisible(boolean visible) {
	}

	@Override
	public void setBackKeyEnabled(boolean enabled) {
	}

	@Override
	public void setPullDownEnabled(boolean enabled) {
	}

	@Override
	public boolean isProgressDialogShowing() {
		return false;
	}

	@Override
	public void hideKeyboard(Activity activity) {
	}

	@Override
	public View getAnchorView() {
		return null;
	}

	@Override
	public boolean isVoiceInputEnabled(Activity activity, String connectMode) {
		return false;
	}

	@Override
	public void forwardResultToFragment(int requestCode, Bundle data) {
	}
}
