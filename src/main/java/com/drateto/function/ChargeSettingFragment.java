/*
 * Shows a screen for choosing one of three connection charge modes before login, or skips the
 * screen when no choice is needed. onAttach reads the saved "charge" value (default "0") and pixel
 * sizes, which onCreateView needs. onCreateView either applies the saved mode and requests login
 * at once, or builds the action bar, a spinner and two buttons. Spinner changes update
 * selectedCharge and the description texts. The OK button pushes the mode into ChargeManager,
 * AppConfig and NetworkManager, saves it, and requests login. The Exit button and the Back key
 * both confirm and then end the process.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ConfigUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import charge.ChargeManager;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.SpinnerAdapter2;
import dialog.DialogUtil;
import login.LoginLongClickListener;
import network.PushManager;
import app.util.PrefUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.net.NetworkManager;

public class ChargeSettingFragment extends BaseFragment {
	/**
	 * Stays null until onCreateView inflates the charge layout; updateChargeDescription looks its
	 * children up through it.
	 */
	protected View contentView = null;
	protected TextView descriptionView;
	protected TextView methodView;
	protected TextView offlinePushView;
	protected TextView hintView;
	protected Spinner chargeSpinner;
	/**
	 * Spinner position kept as a string, such as "0", "1" or "2"; the OK button parses it back to
	 * an int.
	 */
	protected String selectedCharge;
	protected int textSize;
	protected int paddingPx;
	private TextView titleView;
	private View actionBarView = null;

	/**
	 * Hands a LoginManager "GetServer" event to the loading indicator, with a Config bundle
	 * carrying Back=false. Both the skip path in onCreateView and the OK button end here.
	 */
	protected void requestServerLogin() {
		Bundle bParam = new Bundle();
		Bundle bConfig = new Bundle();
		bConfig.putBoolean("Back", false);
		bParam.putBundle("Config", bConfig);
		bParam.putString("FunctionType", "LoginManager");
		bParam.putString("FunctionEvent", "GetServer");
		loadingIndicator.doFunctionEvent(bParam);
	}

	/**
	 * Finds and styles the three text views again on every call, then fills them for the given
	 * mode string. Any mode other than "0", "1" or "2" leaves their text as it was.
	 */
	protected void updateChargeDescription(String mode) {
		descriptionView = (TextView) contentView.findViewById(IdRes.textView2);
		descriptionView.setTextColor(Color.WHITE);
		descriptionView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		methodView = (TextView) contentView.findViewById(IdRes.textView3);
		methodView.setTextColor(Color.WHITE);
		methodView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		methodView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		offlinePushView = (TextView) contentView.findViewById(IdRes.textView4);
		offlinePushView.setTextColor(Color.WHITE);
		offlinePushView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		offlinePushView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// The mode string is the spinner position, so "0", "1" and "2" match the adapter entries
		// INTERNET, CHT_INTERNET and FET_INTERNET. Mode "0" hides the method text; the other two
		// show it.
		if (mode.equals("0")) {
			descriptionView.setText(properties
					.getProperty("INTERNET_DESCRIPTION"));
			methodView.setVisibility(View.GONE);
			offlinePushView.setText(properties
					.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (mode.equals("1")) {
			descriptionView.setText(properties
					.getProperty("CHT_DESCRIPTION"));
			methodView.setVisibility(View.VISIBLE);
			methodView.setText(properties.getProperty("CHT_METHOD"));
			offlinePushView.setText(properties
					.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		} else if (mode.equals("2")) {
			descriptionView.setText(properties
					.getProperty("FET_DESCRIPTION"));
			methodView.setVisibility(View.VISIBLE);
			methodView.setText(properties.getProperty("FET_METHOD"));
			offlinePushView.setText(properties
					.getProperty("OFFLINE_PUSH_SERVICE_DESCRIPTION"));
		}
		// postInvalidate only queues a redraw, so it can be called from any thread.
		methodView.postInvalidate();
		descriptionView.postInvalidate();
		offlinePushView.postInvalidate();
	}

	/**
	 * Runs before onCreateView, so selectedCharge, properties, paddingPx and textSize are already
	 * set when the views are built.
	 */
	public void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);

		// Reads the value the OK button saves under "charge". It is null before the first save,
		// and then mode "0" is used.
		selectedCharge = ConfigUtil.loadValue(paramActivity, "charge");
		if (selectedCharge == null) {
			selectedCharge = "0";
		}
		properties = LanguageManager.getMessageProperties(paramActivity);
		properties = ConfigLoader.getProperties(paramActivity);
		// Converts dp to pixels so sizes follow screen density; textSize is later applied with
		// COMPLEX_UNIT_PX, so it must stay in pixels.
		paddingPx = (int) ViewUtil.dpToPx(paramActivity, 5);
		textSize = (int) ViewUtil.dpToPx(paramActivity, 18);
	}

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, 
			Bundle paramBundle) {
		// When no selection is needed, the saved mode is applied without any UI. For example, a
		// saved "2" gives setCharge(2), telecomCharge fromIndex(2), then a login request;
		// returning null shows no view.
		if (!ChargeManager.needChargeSelection(activity)) {
			ChargeManager.setCharge(Integer.parseInt(selectedCharge));
			AppConfig.telecomCharge = TelecomCharge.fromIndex(ChargeManager.getCharge());
			requestServerLogin();
			return null;
		}
		
		// Inflates the normal action bar first and replaces it with the v3 layout when
		// phoneMapping is 3.
		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
		if (AppConfig.phoneMapping == 3) {
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_normal_v3, container, false);
		}
		actionBarView.setBackgroundResource(DrawableIds.bg_title_charge);
		// The views are found by the tags "Text", "BtnLeft" and "BtnRight", so both layouts must
		// carry these tags.
		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);
		titleView.setText(properties.getProperty("CHARGE_TITLE", ""));
		
		// The long-press listener goes on the title only when PushManager is not set to always
		// connect to the test IP.
		if (!PushManager.getInstance().isAlwaysConnectTestIp()) {
			titleView.setOnLongClickListener(new LoginLongClickListener(activity));
		}

		Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		// INVISIBLE keeps the buttons' layout space, so the title keeps its position while nothing
		// can be tapped.
		leftButton.setVisibility(View.INVISIBLE);
		Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		rightButton.setVisibility(View.INVISIBLE);
		
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);

		
		contentView = inflater.inflate(LayoutIds.fragment_charge, container,
				false);
		contentView.setBackgroundColor(Color.BLACK);

		chargeSpinner = ((Spinner) contentView.findViewById(IdRes.spinner1));
		SpinnerAdapter2 spinnerAdapter = new SpinnerAdapter2(activity,
				new String[] { properties.getProperty("INTERNET"),
						properties.getProperty("CHT_INTERNET"),
						properties.getProperty("FET_INTERNET") });
		spinnerAdapter.setTextSize(textSize);
		spinnerAdapter.setTextColor(Color.WHITE);
		spinnerAdapter.setGravity(Gravity.CENTER);
		chargeSpinner.setAdapter(spinnerAdapter);
		// Keeps selectedCharge in step with the spinner, so the OK button always reads the latest
		// choice.
		chargeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						selectedCharge = Integer.toString(position);
						ChargeSettingFragment.this
								.updateChargeDescription(Integer
										.toString(position));
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Restores the saved choice; for example, "1" selects the second entry.
		chargeSpinner.setSelection(Integer.valueOf(selectedCharge)
				.intValue());

		hintView = ((TextView) contentView.findViewById(IdRes.textView1));
		hintView.setTextColor(Color.WHITE);
		hintView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		int maxFontSize = (int) ViewUtil.getMaxTextSize(activity);
		// Fits the hint text into its view, with sizes bounded by maxFontSize and textSize.
		ViewUtil.setAutoFitText(hintView,
				properties.getProperty("PLEASE_CHOICE_CHARGE"), maxFontSize,
				textSize);

		// Fills the descriptions right away instead of waiting for the spinner callback.
		updateChargeDescription(selectedCharge);

		LinearLayout buttons = (LinearLayout) contentView
				.findViewById(IdRes.buttonGroup);
		buttons.setVisibility(View.VISIBLE);
		
		Button okBtn = (Button) contentView.findViewById(IdRes.ok);
		okBtn.setText(properties.getProperty("CHARGE_CONNECT", "Connect"));
		okBtn.setContentDescription("確定連線");
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						NetworkManager pushManager = NetworkManager.getInstance();
						// If selectedCharge is not numeric, the catch block falls back to mode 0
						// for ChargeManager, AppConfig and the connect mode alike.
						try {
							int mode = Integer
									.parseInt(selectedCharge);
							ChargeManager.setCharge(mode);
							AppConfig.telecomCharge = TelecomCharge
									.fromIndex(mode);
							pushManager.setConnectMode(mode);
						} catch (NumberFormatException e) {
							ChargeManager.setCharge(0);
							AppConfig.telecomCharge = TelecomCharge
									.fromIndex(0);
							pushManager.setConnectMode(0);
						}

						// Saves the value read back from ChargeManager, so the stored string is
						// the mode that was applied, such as "1".
						ConfigUtil.saveValue(activity, "charge",
								Integer.toString(ChargeManager
										.getCharge()));

						requestServerLogin();
					}
				});

		Button cancelBtn = (Button) contentView.findViewById(IdRes.cancel);
		cancelBtn.setText(properties.getProperty("EXIT_PROGRAM", "Exit"));
		cancelBtn.setContentDescription("離開系統");
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								// Finishing the activity is followed by System.exit(0), which ends
								// the whole process.
								activity.finish();
								System.exit(0);
							}
						};

						Dialog dialog = DialogUtil.createAlertDialog(activity,
								-999, 
								properties.getProperty("MSG_NOTIFICATION"), 
								properties.getProperty("THANK_USE_SYSTEM"), 
								properties.getProperty("EXIT_PROGRAM"), 
								listener, false);
						dialog.show();
					}
				});
		return contentView;
	}

	/**
	 * Back shows the same exit confirmation as the Exit button. The method returns true for every
	 * key code, so each key event is reported as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					System.exit(0);
				}
			};

			Dialog dialog = DialogUtil.createAlertDialog(activity,
					-999, properties
							.getProperty("MSG_NOTIFICATION"), properties
							.getProperty("THANK_USE_SYSTEM"), properties
							.getProperty("EXIT_PROGRAM"), listener, false);
			dialog.show();
		}
		return true;
	}
}
