/*
 * Lets the user pick manual or automatic widget refreshing and, for automatic mode, a refresh
 * period in seconds. These are stored through ConfigUtil under WidgetRefreshRate (in milliseconds)
 * and WidgetManualRefresh (Y or N). onCreate loads the saved values before onCreateView builds the
 * layout in code, so the spinner and the seconds field start from them. Edits set the changed
 * flag, and Save writes through saveSettings. Pressing Back with unsaved changes posts to
 * alertHandler, whose confirm dialog saves and leaves only if the save succeeded. progressHandler
 * can show a full-screen progress dialog on request by message.
 */
package com.drateto.function;

import android.app.Activity;
import app.util.ConfigUtil;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.AlertHelper;
import dialog.DialogUtil;
import app.util.PrefUtil;
import app.util.DisplayUtil;
import app.util.ConfigLoader;
import app.util.ToastUtil;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoEditText;

public class WidgetUpdateSettingFragment extends BaseFragment {
	private final String tag = "WidgetUpdateSetting";
	private final boolean enableFlag = false;
	private View actionBarView = null;
	private ProgressDialog progressDialog = null;
	private Button leftButton = null;
	private Button rightButton = null;

	private TextView titleView = null;

	/**
	 * Refresh period in seconds; stays 30 when nothing is stored.
	 */
	private int refreshSeconds = 30;
	private boolean manualRefresh = true;
	/**
	 * True once the user edits the seconds field or changes the mode; cleared only by a successful
	 * save.
	 */
	private boolean changed = false;
	/**
	 * Lets the spinner listener skip the callback caused by its initial selection.
	 */
	private boolean spinnerReady = false;
	/**
	 * Spinner position of the manual item in modeItems.
	 */
	private final int modeManual = 0;
	private final int modeAuto = 2;
	private DratetoEditText secondsEditText = null;
	private LinearLayout cycleContainer = null;

	private void loadSettings() {
		// The stored rate is in milliseconds and is turned into whole seconds by integer division:
		// 45000 becomes 45, and 45500 also becomes 45. The stored value must parse as an int.
		String seconds = ConfigUtil.getValue(activity, "WidgetRefreshRate");
		if (seconds == null) {
			refreshSeconds = 30;
		} else {
			refreshSeconds = (Integer.parseInt(seconds)) / 1000;
		}

		String mode = ConfigUtil.getValue(activity, "WidgetManualRefresh");
		if (mode == null) {
			manualRefresh = true;
		} else {
			// Any stored value other than Y means automatic refresh.
			manualRefresh = mode.equals("Y") ? true : false;
		}
	}

	/**
	 * Reads the seconds field, treating empty or non-numeric text as 0. Manual mode always saves;
	 * automatic mode saves only 10 to 120 seconds. An entry of 5 or 0 instead posts a what=0
	 * message to alertHandler with the WIDGET_UPDATE_DESCRIPTION text and leaves changed set.
	 */
	private void saveSettings() {
		int seconds = 0;
		if (secondsEditText != null) {
			int textlen = secondsEditText.getText().length();
			if (textlen > 0) {
				try {
					seconds = Integer.parseInt(secondsEditText.getText().toString());
				} catch (NumberFormatException e) {
					seconds = 0;
				}
			}
		}
		if (manualRefresh || (seconds >= 10 && seconds <= 120)) {
			changed = false;
			// Manual mode ignores the field and stores the 30-second default, written as 30000 ms.
			seconds = (true == manualRefresh) ? 30 : seconds;
			ConfigUtil.putValue(activity, "WidgetRefreshRate",
					Integer.toString(seconds * 1000));
			ConfigUtil.putValue(activity, "WidgetManualRefresh",
					(manualRefresh ? "Y" : "N"));
			ToastUtil.createToast(
					activity,
					properties.getProperty("WIDGET_UPDATE_CYCLE_COMPLETE",
							"")).show();
		} else {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = properties.getProperty("WIDGET_UPDATE_DESCRIPTION", "");
			alertHandler.sendMessage(msg);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.getProperties(activity);
	}

	/**
	 * Settings load here, before onCreateView, because the spinner selection and the field text
	 * are built from them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container,
				false);

		if (AppConfig.layoutMode == 3)
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3,
					container, false);

		leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		leftButton.setText(properties.getProperty("BACK", ""));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved edits, the Back button asks through alertHandler (what=2) instead
				// of leaving.
				if (changed) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = lang.getProperty(
							"CONFIRM_ADD_CUSTOMER", "");
					alertHandler.sendMessage(msg);
				} else {
					activity.onBackPressed();
				}
			}
		});

		rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		rightButton.setText(properties.getProperty("SAVE", ""));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});

		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);
		titleView.setText(properties
				.getProperty("WIDGET_UPDATE_SETTING_TITLE", ""));

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);

		LinearLayout rootLay = new LinearLayout(activity);
		rootLay.setOrientation(LinearLayout.VERTICAL);
		rootLay.setBackgroundColor(Color.BLACK);
		rootLay.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView modeTitle = new TextView(activity);
		modeTitle.setTextColor(Color.WHITE);
		DisplayUtil
				.styleText(
						modeTitle,
						properties.getProperty(
								"PLEASE_CHOICE_WIDGET_UPDATE_MODE", ""),
						(int) DisplayUtil.getScreenWidth(activity),
						DisplayUtil.scaleDp(activity, 18));
		rootLay.addView(modeTitle);

		final String[] modeItems = {
				properties.getProperty("WIDGET_MANUAL_UPDATE_MODE", ""),
				properties.getProperty("WIDGET_AUTO_UPDATE_MODE", "") };

		ArrayAdapter<String> adapter;
		// Large screens use the pad variants of the spinner row layouts.
		if (AlertHelper.isLargeScreen(activity)) {
			adapter = new ArrayAdapter<String>(activity,
					LayoutIds.spinner_textview_pad, modeItems);
			adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
		} else {
			adapter = new ArrayAdapter<String>(activity,
					LayoutIds.spinner_textview, modeItems);
			adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
		}
		Spinner sp = new Spinner(activity);
		sp.setAdapter(adapter);
		// The selection follows the loaded mode; index 0 is the manual item.
		if (true == manualRefresh) {
			sp.setSelection(0);
		} else {
			sp.setSelection(1);
		}
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The first callback comes from the initial selection, not the user
				if (true == spinnerReady) {
					changed = true;
					// Position 0 means manual and any other position means automatic; manual mode
					// hides the seconds row. cycleContainer is assigned further down in
					// onCreateView and is read here only on a later user change.
					manualRefresh = (position == modeManual) ? true : false;
					if (true == manualRefresh) {
						cycleContainer.setVisibility(LinearLayout.GONE);
					} else {
						cycleContainer.setVisibility(LinearLayout.VISIBLE);
					}
				} else {
					spinnerReady = true;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		rootLay.addView(sp);

		cycleContainer = new LinearLayout(activity);
		cycleContainer.setOrientation(LinearLayout.VERTICAL);
		// Initial visibility mirrors the loaded mode, as the listener does for later changes.
		if (true == manualRefresh) {
			cycleContainer.setVisibility(LinearLayout.GONE);
		} else {
			cycleContainer.setVisibility(LinearLayout.VISIBLE);
		}

		LinearLayout cycleLay = new LinearLayout(activity);
		cycleLay.setOrientation(LinearLayout.HORIZONTAL);

		TextView cycleLabel = new TextView(activity);
		cycleLabel.setTextColor(Color.WHITE);
		DisplayUtil.styleText(cycleLabel,
				properties.getProperty("WIDGET_UPDATE_SECOND", ""),
				(int) (DisplayUtil.getScreenWidth(activity) / 3.0F),
				DisplayUtil.scaleDp(activity, 18));

		TextView secondUnit = new TextView(activity);
		secondUnit.setTextColor(Color.WHITE);
		DisplayUtil.fitText(secondUnit, properties.getProperty("SECOND", ""),
				(int) (DisplayUtil.getScreenWidth(activity) / 3.0F),
				DisplayUtil.scaleDp(activity, 18));

		secondsEditText = new DratetoEditText(activity);
		secondsEditText.setSingleLine();
		// The field is prefilled before the watcher is added, so this initial text does not mark
		// the screen as changed.
		secondsEditText.setText(Integer.toString(refreshSeconds));
		secondsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		secondsEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit marks the screen as changed, even one that restores the old value.
				changed = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		secondsEditText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		cycleLay.addView(cycleLabel);
		cycleLay.addView(secondsEditText, params);
		cycleLay.addView(secondUnit);
		cycleContainer.addView(cycleLay);

		TextView cycleDescription = new TextView(activity);
		cycleDescription.setTextColor(Color.RED);
		DisplayUtil
				.styleText(
						cycleDescription,
						properties.getProperty(
								"WIDGET_UPDATE_CYCLE_DESCRIPTION", ""),
						(int) DisplayUtil.getScreenWidth(activity),
						DisplayUtil.scaleDp(activity, 18));

		cycleContainer.addView(cycleDescription);
		rootLay.addView(cycleContainer);

		TextView descriptionTitle = new TextView(activity);
		descriptionTitle.setTextColor(Color.WHITE);
		DisplayUtil.styleText(descriptionTitle,
				properties.getProperty("DESCRIPTION", "") + ":",
				(int) (DisplayUtil.getScreenWidth(activity) / 3.0F),
				DisplayUtil.scaleDp(activity, 18));

		TextView description = new TextView(activity);
		description.setTextColor(Color.WHITE);
		description.setTextSize(DisplayUtil.scaleDp(activity, 14));
		// Two full-width spaces indent the first line of the description.
		description.setText("　　" + properties.getProperty("WIDGET_UPDATE_DESCRIPTION", ""));
		description.setGravity(Gravity.TOP);

		LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the description take the height left under the other rows.
		descriptionParams.weight = 1;

		rootLay.addView(descriptionTitle);
		rootLay.addView(description, descriptionParams);

		return rootLay;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Does nothing when no progress dialog is open, and drops the reference so a repeated call
	 * does nothing.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 0: show a plain alert, 2: ask whether to save before leaving
	private Handler alertHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				String text = msg.obj != null ? msg.obj.toString() : "";
				DialogUtil.createAlertDialog(activity, text).show();
				return true;
			}
			// Confirm saves first, and leaving follows only when saveSettings cleared changed. An
			// out-of-range period therefore keeps the user on the screen with the what=0 alert
			// shown.
			case 2: {
				DialogUtil.createConfirmDialog(activity,
						android.R.drawable.ic_dialog_alert,
						lang.getProperty("MSG_NOTIFICATION", ""),
						msg.obj != null ? msg.obj.toString() : "",
						lang.getProperty("CONFIRM", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveSettings();
								if (!changed) {
									activity.onBackPressed();
								}
							}
						}, lang.getProperty("CANCEL", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			}
			}
			return false;
		}
	});

	/**
	 * Message 22 replaces any open progress dialog with a new one built from the custom progress
	 * layout; other message codes are ignored.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View view;

			switch (msg.what) {
			case 22:
				dismissProgress();

				// [0]: "Y" if cancelable, [1]: progress title
				String[] property = (String[]) msg.obj;

				LayoutInflater inflater = LayoutInflater.from(activity);
				view = inflater.inflate(LayoutIds.dialog_custom_progress, null);

				TextView tv = (TextView) view.findViewById(IdRes.progressTitle);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
				tv.setText(property[1]);

				progressDialog = new ProgressDialog(activity);
				Window progressWin = progressDialog.getWindow();

				synchronized (progressDialog) {
					// show() runs before the sizing below because the window's decor view only
					// carries window layout params once the dialog is shown. Any failure in these
					// steps dismisses the dialog.
					progressDialog.show();

					try {
						progressDialog.setCancelable(property[0] != null
								&& property[0].equals("Y") ? true : false);

						// Setting both dimensions to MATCH_PARENT and applying them through
						// updateViewLayout makes the dialog window fill the screen.
						progressWin.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						progressWin.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						progressWin.getWindowManager().updateViewLayout(
								progressWin.getDecorView(),
								progressWin.getDecorView().getLayoutParams());

						if (progressDialog != null) {
							progressDialog.setContentView(view,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
						}
					} catch (Exception e) {
						dismissProgress();
					}
				}

				break;
			}
		}
	};

}
