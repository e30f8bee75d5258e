/*
 * Shows a one-column list of system setting items whose labels and codes come from the
 * comma-separated APP_SET_Name and APP_SET_Code properties, which are read when the fragment
 * attaches. Tapping a row looks up the code at the same index. Depending on the code, it opens a
 * dialog on the spot (a service number to dial, or a sales or order phone number to edit, all kept
 * in a PreferenceStore), opens the version update link, or names an event for the host to run.
 * After every tap, a Bundle holding the code, label and any event goes to
 * fragmentHost.dispatchFunction. The custom action bar carries a back button and the screen title.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.ui.AlertHelper;
import common.AppLogger;
import storage.PreferenceStore;
import app.util.DisplayUtil;
import app.util.ConfigLoader;
import app.util.PhoneDialer;
import app.util.ToastUtil;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class SystemSettingFragment2 extends BaseFragment {
	private View menuView = null;
	private View actionBarView = null;
	private Button leftButton = null;
	private Button rightButton = null;

	private TextView titleView = null;
	private GridView gridView = null;
	private MenuAdapter menuAdapter = null;

	/**
	 * Parallel arrays: entry i of menuNames is the label shown in row i, and entry i of menuCodes
	 * is the code acted on when that row is tapped. So menuCodes needs at least as many entries as
	 * menuNames.
	 */
	private String[] menuNames = null;
	private String[] menuCodes = null;
	private PreferenceStore settingsStore = null;
	/**
	 * Label of the last tapped row; dialog titles and completion toasts read it after the tap
	 * handler has returned.
	 */
	private String selectedName = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.getProperties(activity);

		// String.split on an empty property yields a one-element array holding an empty string, so
		// a missing APP_SET_Name still gives the list one blank row; getCount returns 0 only while
		// this field is null.
		menuNames = properties.getProperty("APP_SET_Name", "").split(",");
		menuCodes = properties.getProperty("APP_SET_Code", "").split(",");

		// A failure here is only logged, and only when debug logging is on; the phone-number
		// branches below rely on settingsStore.
		try {
			settingsStore = new PreferenceStore(activity);
			settingsStore.open();
		} catch (Exception e) {
			if (AppLogger.isDebugEnabled()) {
				Log.e("SystemSettingFrame",
						"SharedPreferences is null->" + e.toString());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		menuView = inflater.inflate(LayoutIds.fragment_menu_common, container,
				false);

		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container,
				false);

		// Layout mode 3 swaps in the alternative action bar; both layouts must tag their views
		// BtnLeft, BtnRight and Text for the lookups below.
		if (AppConfig.layoutMode == 3)
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3,
					container, false);

		leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		leftButton.setText(properties.getProperty("BACK", ""));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		// INVISIBLE hides the button while keeping its space in the bar.
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) actionBarView.findViewWithTag("Text");
		titleView.setTextColor(Color.WHITE);
		titleView.setText(properties.getProperty("SYSTEM_SETTING_TITLE", ""));

		// The inflated bar replaces the default action bar content, with the home icon hidden and
		// the bar background removed.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(actionBarView);

		gridView = (GridView) menuView.findViewById(IdRes.content);

		menuAdapter = new MenuAdapter();
		gridView.setAdapter(menuAdapter);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		// A single column makes the grid behave as a vertical list with one row per label from
		// MenuAdapter.
		gridView.setNumColumns(1);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String fid = menuCodes[position];

				selectedName = menuNames[position];

				// fConfig carries the chosen code and label; args wraps it under Config with the
				// EventManager function type, and some branches below add a FunctionEvent before
				// the dispatch at the end.
				Bundle fConfig = new Bundle();
				fConfig.putString("functionID", menuCodes[position]);
				fConfig.putString("functionName", menuNames[position]);

				Bundle args = new Bundle();
				args.putBundle("Config", fConfig);
				args.putString("FunctionType", "EventManager");

				// A switch on a String compares with equals. CSTel shares the default branch, so
				// any code without its own case lands there and opens the dialog only if it is
				// CSTel or contains SecuritiesTel:.
				switch (fid) {
				case "CSTel":
				default:
					// Service numbers: show the stored number and offer to dial it
					if (fid.equals("CSTel") || fid.indexOf("SecuritiesTel:") > -1) {
						// An empty stored number is replaced by a fixed default and then read
						// back, so the dialog and the dial button show the same stored value.
						String csTel = settingsStore.getString("SERVICE_TEL", "");
						if (csTel == null || csTel.length() == 0) {
							settingsStore.putString("SERVICE_TEL", "0200000000");
							csTel = settingsStore.getString("SERVICE_TEL", "");
						}

						AlertDialog.Builder adb2 = new AlertDialog.Builder(activity)
								.setIcon(DrawableIds.ic_alert_icon)
								.setTitle(
										lang.getProperty("MSG_NOTIFICATION", ""))
								.setMessage(
										lang.getProperty("CSTEL_MESSAGE", "")
												+ "\n" + csTel)
								.setPositiveButton(
										lang.getProperty("CONFIRM", ""),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The number is read again at click time rather than
												// captured, so the dial uses whatever is stored when
												// Confirm is pressed.
												String tel = settingsStore
														.getString("SERVICE_TEL",
																"");
												PhoneDialer.dial(activity, tel);
											}
										})
								.setNeutralButton(
										lang.getProperty("CANCEL"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

						adb2.show();
					}
					break;
				case "SaleTel":
					// Each tap inflates a fresh edit view, so the dialog never gets a view that
					// already has a parent from an earlier tap.
					View saleTelView = inflater.inflate(
							LayoutIds.include_system_setting_edit_text,
							container, false);
					saleTelView.setPadding(10, 5, 10, 5);

					final DratetoEditText editText = (DratetoEditText) saleTelView
							.findViewById(IdRes.system_setting_editText);

					editText.setInputType(InputType.TYPE_CLASS_PHONE);
					editText.setHint(lang
							.getProperty(
									"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
									""));

					final TextView summaryView = (TextView) saleTelView
							.findViewById(IdRes.system_setting_summary_textView1);

					summaryView.setTextColor(Color.WHITE);
					// Before input, the summary shows the currently saved sales number at the 14dp
					// scaled size.
					DisplayUtil
							.styleText(
									summaryView,
									settingsStore.getString("SALE_TEL", ""),
									(int) DisplayUtil.getScreenWidth(activity),
									DisplayUtil.scaleDp(activity, 14));

					AlertDialog.Builder adb = new AlertDialog.Builder(activity)
							.setTitle(menuNames[position])
							// 項目名稱
							.setMessage(
									lang.getProperty(
											"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
											"") + ":").setView(saleTelView)
							.setPositiveButton(lang.getProperty("CONFIRM", ""),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Accepted lengths are 10 to 20 characters inclusive:
											// a 10-character entry such as 0912345678 is saved,
											// while a 9-character one opens the
											// ORDER_SALE_TEL_ALERT notice and stores nothing. Only
											// the length is checked.
											if (editText.getText().toString().length() >= 10
													&& editText.getText()
															.toString()
															.length() <= 20) {
												settingsStore
														.putString(
																"SALE_TEL",
																editText.getText()
																		.toString());
												// After saving, the summary in the dialog view is
												// restyled with the new number at the 12dp size.
												DisplayUtil
														.styleText(
																summaryView,
																editText.getText()
																		.toString(),
																(int) DisplayUtil
																		.getScreenWidth(activity),
																DisplayUtil
																		.scaleDp(
																				activity,
																				12));
												// The toast joins the tapped label with the
												// SETTING_COMPLETE text.
												ToastUtil
														.createToast(
																activity,
																selectedName
																		+ lang.getProperty(
																				"SETTING_COMPLETE",
																				""))
														.show();

											} else {
												AlertDialog.Builder adb22 = new AlertDialog.Builder(
														activity)
														.setIcon(
																DrawableIds.ic_alert_icon)
														.setTitle(
																lang.getProperty(
																		"MSG_NOTIFICATION",
																		""))
														.setMessage(
																lang.getProperty("ORDER_SALE_TEL_ALERT", ""))
														.setPositiveButton(
																lang.getProperty("CONFIRM", ""),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});

												adb22.show();
											}
										}
									})
							.setNeutralButton(lang.getProperty("CANCEL", ""),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					adb.show();

					break;

				case "OrderTel":
					// Same flow as SaleTel, but reads and writes the ORDER_TEL key and titles the
					// dialog with selectedName.
					View orderTelView = inflater.inflate(
							LayoutIds.include_system_setting_edit_text,
							container, false);
					orderTelView.setPadding(10, 5, 10, 5);

					final DratetoEditText editText2 = (DratetoEditText) orderTelView
							.findViewById(IdRes.system_setting_editText);

					editText2.setInputType(InputType.TYPE_CLASS_PHONE);
					editText2.setHint(lang
							.getProperty(
									"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER",
									""));
					editText2.setPadding(10, 5, 5, 5);

					final TextView summaryView2 = (TextView) orderTelView
							.findViewById(IdRes.system_setting_summary_textView1);

					summaryView2.setTextColor(Color.WHITE);
					DisplayUtil
							.styleText(
									summaryView2,
									settingsStore.getString("ORDER_TEL", ""),
									(int) DisplayUtil.getScreenWidth(activity),
									DisplayUtil.scaleDp(activity, 14));

					AlertDialog.Builder adb3 = new AlertDialog.Builder(activity)
							.setTitle(selectedName)
							// 項目名稱
							.setMessage(
									lang.getProperty(
											"SYSTEM_SETTING_PLEASE_INPUT_PHONE_NUMBER")
											+ ":").setView(orderTelView)
							.setPositiveButton(lang.getProperty("CONFIRM"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Same 10 to 20 character rule as the sales number.
											if (editText2.getText().toString()
													.length() >= 10
													&& editText2.getText()
															.toString()
															.length() <= 20) {
												settingsStore
														.putString(
																"ORDER_TEL",
																editText2
																		.getText()
																		.toString());
												DisplayUtil
														.styleText(
																summaryView2,
																editText2
																		.getText()
																		.toString(),
																(int) DisplayUtil
																		.getScreenWidth(activity),
																DisplayUtil
																		.scaleDp(
																				activity,
																				12));
												ToastUtil
														.createToast(
																activity,
																selectedName
																		+ lang.getProperty(
																				"SETTING_COMPLETE",
																				""))
														.show();

											} else {
												AlertDialog.Builder adb22 = new AlertDialog.Builder(
														activity)
														.setIcon(
																DrawableIds.ic_alert_icon)
														.setTitle(
																lang.getProperty(
																		"MSG_NOTIFICATION",
																		""))
														.setMessage(
																lang.getProperty("ORDER_SALE_TEL_ALERT", ""))
														.setPositiveButton(
																lang.getProperty("CONFIRM", ""),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});

												adb22.show();
											}
										}
									})
							.setNeutralButton(lang.getProperty("CANCEL", ""),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					adb3.show();
					break;
				case "OfflinePushSetting":
					// These codes open nothing here; they only name the FunctionEvent that the
					// host acts on in the dispatch below.
					args.putString("FunctionEvent", "OfflinePushSetting");
					break;

				case "PushMessageSetting":
					args.putString("FunctionEvent", "PushMessageSetting");
					break;

				case "Version":
					// Opens the update link from AlertHelper in a viewer, then finishes the host
					// activity; the dispatch below still runs afterwards.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(AlertHelper.getVersionUpdateUrl(activity)));
					startActivity(intent);
					activity.finish();
					break;
				case "Phone":
					args.putString("FunctionEvent", "Phone");
					break;
				case "Screen":
					args.putString("FunctionEvent", "Screen");
					break;
				case "Charge":
					args.putString("FunctionEvent", "Charge");
					break;
				case "FinanceListColumn":
					args.putString("FunctionEvent", "FinanceListColumn");
					break;
				case "FinanceInOut":
					args.putString("FunctionEvent", "FinanceInOut");
					break;
				case "FinanceKBar":
					args.putString("FunctionEvent", "FinanceKBar");
					break;
				case "MobileAuthorize":
					args.putString("FunctionEvent", "MobileAuthorize");
					break;
				}

				// Runs after every branch, including the dialog ones whose args carry no
				// FunctionEvent, so the host receives Bundles both with and without that key.
				fragmentHost.dispatchFunction(args);
			}
		});

		return menuView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Binds menuNames to the grid rows; item ids are the positions, matching the index that the
	 * click handler uses for both arrays.
	 */
	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (menuNames == null ? 0 : menuNames.length);
		}

		@Override
		public Object getItem(int position) {
			return menuNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the grid has no view to recycle; the styling below runs
			// on every bind, so a recycled row gets this position's label.
			if (convertView == null) {
				int item_layout = LayoutIds.item_menu_common;

				convertView = activity.getLayoutInflater().inflate(item_layout,
						parent, false);
			}

			DratetoTextView tv = (DratetoTextView) convertView
					.findViewById(IdRes.item);
			// Fixes each row at 36dp, scaled through DisplayUtil, with the text centred, black on
			// light grey.
			tv.getLayoutParams().height = (int) DisplayUtil.scaleDp(activity,
					36);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.LTGRAY);
			tv.setTextSize(DisplayUtil.scaleDp(activity, 24));
			tv.setText(menuNames[position]);

			tv.invalidate();

			return convertView;
		}
	}
}
