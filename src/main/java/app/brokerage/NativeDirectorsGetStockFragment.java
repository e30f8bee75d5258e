/*
 * Shows a stock's holdings table: four summary totals above a list in which each row has a name
 * with a title and three value columns. A load is started through one of two request paths, chosen
 * by login state. Each callback parses the reply into spNewPHoldData and posts MSG_LOAD_DATA to
 * uiHandler, which fills the summary lines and hands the data to the list adapter. Two buttons and
 * a popup set selectedSubject, which picks the header labels from a configured label list and
 * which fields each row reads; the popup choice is saved as an int preference. onCreateView must
 * run before any message is handled, because the handler and adapters use views it finds.
 */
package app.brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.widget.DratetoButton;

import app.net.TelegramCallback;
import app.net.TelegramData;
import request.RequestBuilder;
import app.telegram.TelegramRequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;

public class NativeDirectorsGetStockFragment extends BaseStockFragment {
	/**
	 * Besides tagging log lines, LOG_TAG prefixes the preference key that stores the chosen label
	 * group.
	 */
	private static String LOG_TAG = "NativeDirectorsGetStock";
	/**
	 * Only gates logging of raw reply content in both callbacks.
	 */
	private static boolean debugEnabled = false;
	//資料類
	private NativeSpNewPHold spNewPHoldData;
	/**
	 * Sent with every request. It is restored in onCreate and written in onSaveInstanceState.
	 */
	private String stockId;

	private View rootView;
	private TextView summaryText1, summaryText2, summaryText3, summaryText4, subjectText;
	private TextView quarter1Text, quarter2Text, quarter3Text;
	//Spinner
	private String[] profitLossItems;
	private TextView spinnerText;
	private ListPopupWindow spinnerPopup;
	private int profitLossIndex = 0;
	private ListPopupWindow tabPopup;
	private LinearLayout quarterLayout;
	/**
	 * Semicolon-separated groups from STOCK_DIRECTOR_GET_STOCK. Each group is a comma-separated
	 * list of at least three header labels, and PopupTabAdapter also shows a fourth label when
	 * there is one.
	 */
	private String[] subjectTabs;
	//Button
	private DratetoButton incomeButton, yearButton;
	//Drawable
	private Drawable arrowDownDrawable;
	private Drawable arrowUpDrawable;
	private Drawable openDrawable;
	private Drawable closeDrawable;

	private ListView listView;
	private SpNewPHoldAdapter subjectAdapter;
	/**
	 * One fifth of the screen width, the same width getView passes for each value cell.
	 */
	private int columnWidth = 0;
	private LinearLayout contentLayout;
	/** 是否選到買超券商 */
	private boolean showQuarterValues = true;

	private final int colorText = 0xFFA3AEB2;
	private final int colorSelected = 0xFFE1E1E1;
	private final int colorHint = 0xFF777E81;

	private static final int MSG_LOAD_DATA = 0;
	private static final int MSG_REFRESH = 1;

	/** 目前選到的欄位組索引 */
	private int selectedSubject = 0;
	/**
	 * Passed with subjectDefault to readIntPref when the saved index is restored in onCreate.
	 */
	private int subjectFallback = 0;
	private int subjectDefault = 1;

	/**
	 * Both buttons reset selectedSubject to this value.
	 */
	private final int minIndex = 0;
	private final int maxIndex = 1;

	private final int colorLabel = 0xFFA3AEB2;

	/**
	 * Reply handler for requestSpNewPHoldWithLogin. It counts as success only if both codes are
	 * zero and "000" occurs in content at an index above 0. For example, "X000…" passes (indexOf
	 * is 1), but content that begins with "000" gives 0 and takes the error branch. Every path
	 * dismisses the progress dialog and posts MSG_LOAD_DATA. Failures post no obj, so the handler
	 * shows the no-data view while spNewPHoldData keeps its earlier value.
	 */
	private TelegramCallback loginCallback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramData telegramData) {
			loadingIndicator.dismissProgressDialog();
			if (telegramData.statusCode == 0 && telegramData.errorCode == 0) {
				if (telegramData.content.indexOf("000") > 0) {
					if (debugEnabled) {
						Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);
					}
					spNewPHoldData = ParserTelegram.parseSpNewPHold(telegramData.content);
					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_LOAD_DATA;
					msg.obj = spNewPHoldData;
					uiHandler.sendMessage(msg);
				} else {
					DialogUtil.show(context, telegramData.message);
					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_LOAD_DATA;
					uiHandler.sendMessage(msg);
				}
			} else {
				DialogUtil.show(context, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_LOAD_DATA;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onClosed() {
			loadingIndicator.dismissProgressDialog();
			DialogUtil.show(context, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_LOAD_DATA;
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Reply handler for requestSpNewPHold. Unlike loginCallback, it reads the return code and the
	 * parsed data from rawBytes rather than content, and it needs an exact "000" code. A failure
	 * clears spNewPHoldData before posting, so the no-data view appears and a later yearButton
	 * click fetches again. This handler does not dismiss the progress dialog.
	 */
	private TelegramCallback callback = new TelegramCallback() {

		@Override
		public void onResponse(TelegramData telegramData) {
			String returnCode = ParserTelegram.getReturnCode(ByteUtil.bytesToString(telegramData.rawBytes));
			if (telegramData.statusCode == 0 && telegramData.errorCode == 0 && returnCode.equals("000")) {
				if (debugEnabled) {
					Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);
				}
				spNewPHoldData = ParserTelegram.parseSpNewPHold(ByteUtil.bytesToString(telegramData.rawBytes));
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_LOAD_DATA;
				msg.obj = spNewPHoldData;
				uiHandler.sendMessage(msg);
			} else {
				spNewPHoldData = null;
				DialogUtil.show(context, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_LOAD_DATA;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onClosed() {
			DialogUtil.show(context, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = MSG_LOAD_DATA;
			uiHandler.sendMessage(msg);
		}
	};
	/**
	 * Applies reply data to the views on the handler's looper thread. It returns false for any
	 * code other than the two below.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_LOAD_DATA :
					// A null obj marks a failed load. The content layout is hidden and the
					// no-data text is shown.
					if (msg.obj != null) {
						// Non-null obj only admits this branch. The field spNewPHoldData, not the
						// cast value, decides visibility and is what reaches the adapter.
						NativeSpNewPHold spNewPHold = (NativeSpNewPHold) msg.obj;
						if (spNewPHoldData == null) {
							contentLayout.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
							return true;
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
						}
						// Re-applies the spinner label, which can change through PopupItemAdapter
						// before the data is redrawn.
						spinnerText.setText(profitLossItems[profitLossIndex]);

						//設定上方股資訊
						if (spNewPHoldData != null) {
							// Each summary line is drawn in colorSelected, and a span recolours
							// only the label before ": " in colorLabel. For "佔總股本: 12.5%",
							// indexOf(": ") is 4, so characters 0–3 take the label colour and the
							// value keeps colorSelected.
							summaryText1.setTextColor(colorSelected);
							String withLab1 = "持股合計: " + spNewPHoldData.TotalGet + "(張)";
							SpannableString formattedText1 = new SpannableString(withLab1);
							formattedText1.setSpan(new ForegroundColorSpan(colorLabel), 0, withLab1.indexOf(": "), 0);
							summaryText1.setText(formattedText1, TextView.BufferType.SPANNABLE);

							summaryText2.setTextColor(colorSelected);
							String withLab2 = "佔總股本: " + spNewPHoldData.TotalRate + "%";
							SpannableString formattedText2 = new SpannableString(withLab2);
							formattedText2.setSpan(new ForegroundColorSpan(colorLabel), 0, withLab2.indexOf(": "), 0);
							summaryText2.setText(formattedText2, TextView.BufferType.SPANNABLE);

							summaryText3.setTextColor(colorSelected);
							String withLab3 = "設質合計: " + spNewPHoldData.TotalSet + "(張)";
							SpannableString formattedText3 = new SpannableString(withLab3);
							formattedText3.setSpan(new ForegroundColorSpan(colorLabel), 0, withLab3.indexOf(": "), 0);
							summaryText3.setText(formattedText3, TextView.BufferType.SPANNABLE);

							summaryText4.setTextColor(colorSelected);
							String withLab4 = "設質比例: " + spNewPHoldData.RateSet + "%";
							SpannableString formattedText4 = new SpannableString(withLab4);
							formattedText4.setSpan(new ForegroundColorSpan(colorLabel), 0, withLab4.indexOf(": "), 0);
							summaryText4.setText(formattedText4, TextView.BufferType.SPANNABLE);
						}

						if (showQuarterValues) {
							switch(profitLossIndex) {
								case 0:
									break;
								case 1:
									break;
							}
						} else {
							switch(profitLossIndex) {
								case 0:
									break;
								case 1:
									break;
							}
							// With showQuarterValues false, the header's third cell shows the open
							// arrow again with 5 dp padding.
							quarter3Text.setCompoundDrawables(null, null, openDrawable, null);
							quarter3Text.setCompoundDrawablePadding((int)ScreenUtil.dpToPx(context, 5));
						}
						// setData also fixes the row text size. Invalidating, rather than only
						// notifying a change, makes the list rebuild every visible row for the new
						// data.
						subjectAdapter.setData(spNewPHoldData);
						subjectAdapter.notifyDataSetInvalidated();
					} else {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					}
					return true;
				case MSG_REFRESH :
					// Redraws rows from the adapter's current data without touching the summary
					// lines or visibility.
					subjectAdapter.notifyDataSetChanged();
					return true;
			}
			return false;
		}
	});

	@Override
	public void setSTKItem(STKItem stkItem) {
		super.setSTKItem(stkItem);
		if (debugEnabled) {
			Log.d(LOG_TAG, "setSTKItem");
		}
		if (stkItem.code != null) {
			stockId = stkItem.code;
		} else {
			stockId = "";
		}
		spNewPHoldData = null;
	}

	@Override
	public void refreshData() {
		super.refreshData();

		if (AppConfig.isLoggedIn()) {
			requestSpNewPHoldWithLogin();
		} else {
			requestSpNewPHold();
		}
	}

	/**
	 * Sends on channel "S" with callback as the reply handler. A negative return from sendTelegram
	 * is mapped to a message by AlertHelper and shown at once.
	 */
	private void requestSpNewPHold() {
		String content = TelegramRequestBuilder.getInstance().createLoginRequest("SpNewPHold", stockId);
		int err = PublishTelegram.getInstance().sendTelegram("S", content, callback);
		if (err < 0) {
			DialogUtil.showMessage(context, AlertHelper.getErrorMessage(activity, err));
		}
	}

	/**
	 * Copies the first three labels of the current group into the header. A group with fewer than
	 * three labels throws here. For "A,B,C", the cells read A, B and C.
	 */
	private void showSubjectLabels() {
		String[] texts = subjectTabs[selectedSubject].split(",");
		quarter1Text.setText(texts[0]);
		quarter2Text.setText(texts[1]);
		quarter3Text.setText(texts[2]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			stockId = getArguments().getString("stkID", "");
		} else {
			stockId = savedInstanceState.getString("stkID");
		}
		selectedSubject = readIntPref(LOG_TAG + "change_subject_percent", subjectFallback, subjectDefault);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		properties = ConfigLoader.getProperties(context);
		properties = ConfigLoader.getProperties(context);
		columnWidth = (int)ScreenUtil.getScreenWidth(context) / 5;
		// The property must hold at least selectedSubject+1 groups, because sinceTabs below reads
		// three labels from that group. For example, "A,B,C;D,E,F,G" gives two groups, the second
		// with four labels.
		subjectTabs = properties.getProperty("STOCK_DIRECTOR_GET_STOCK", "").split(";");
		rootView = inflater.inflate(LayoutIds.native_directors_get_stock, container, false);
		rootView.setBackgroundColor(0xFF111416);

		// Width shared by the spinner and both buttons: the screen minus 30 dp and 10 px, split
		// three ways. On a 1080 px screen at density 3 this is (1080 − 90 − 10) / 3 = 326 px after
		// integer division.
		int defaultWidth = (int)(ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 30) - (2 * 5)) / 3;

		LinearLayout living = (LinearLayout)rootView.findViewById(IdRes.tab_layout);
		// The tab row is hidden, though its height is still set to 30 dp.
		living.setVisibility(View.GONE);
		living.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 30);

		spinnerText = (TextView)rootView.findViewById(IdRes.spinner_item_text);
		spinnerText.setBackgroundColor(0xFF2C3235);

		spinnerText.setTextColor(colorSelected);
		spinnerText.getLayoutParams().width = defaultWidth;

		// Opening the popup flips the arrow up and turns the text blue. The dismiss listener below
		// restores both.
		spinnerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerPopup.show();
				spinnerText.setCompoundDrawables(null, null, arrowUpDrawable, null);
				spinnerText.setTextColor(0xFF0C8BCF);
			}
		});

		// setCompoundDrawables draws with the drawable's own bounds, so each arrow gets a 15×12 dp
		// box before use.
		arrowDownDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
		arrowDownDrawable.setBounds(0, 0, (int)ScreenUtil.dpToPx(context, 15), (int)ScreenUtil.dpToPx(context, 12));
		arrowUpDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
		arrowUpDrawable.setBounds(0, 0, (int)ScreenUtil.dpToPx(context, 15), (int)ScreenUtil.dpToPx(context, 12));

		spinnerPopup = new ListPopupWindow(context);
		// Half the screen width, modal, and anchored under the spinner text.
		spinnerPopup.setWidth((int)ScreenUtil.getScreenWidth(context) * 1 / 2);
		spinnerPopup.setModal(true);
		spinnerPopup.setAnchorView(spinnerText);
		spinnerPopup.setHorizontalOffset((int)ScreenUtil.dpToPx(context, 12));

		// split always returns at least one element, so index 0 is valid even when the property is
		// missing.
		profitLossItems = properties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");
		spinnerText.setText(profitLossItems[profitLossIndex]);
		spinnerText.setCompoundDrawables(null, null, arrowDownDrawable, null);
		spinnerPopup.setAdapter(new PopupItemAdapter(profitLossItems, true));
		spinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				spinnerText.setCompoundDrawables(null, null, arrowDownDrawable, null);
				spinnerText.setTextColor(colorSelected);
			}
		});

		quarterLayout = (LinearLayout)rootView.findViewById(IdRes.quarter_item);
		incomeButton = (DratetoButton)rootView.findViewById(IdRes.the_income);
		yearButton = (DratetoButton)rootView.findViewById(IdRes.the_year);

		incomeButton.setText("買超券商");
		incomeButton.getLayoutParams().width = defaultWidth;
		incomeButton.setTextColor(colorSelected);
		incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
		// Selects the first label group without saving the preference and sets showQuarterValues
		// to true. With selectedSubject just set to minIndex, this redraws from the cached data,
		// and with nothing cached the handler shows the no-data view.
		incomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				incomeButton.setTextColor(colorSelected);
				yearButton.setTextColor(colorText);
				yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				//資料切換
				selectedSubject = minIndex;
				showSubjectLabels();
				//記錄狀態
				showQuarterValues = true;
				Message msg = uiHandler.obtainMessage();
				if (selectedSubject == minIndex) {
					msg.obj = spNewPHoldData;
					msg.what = MSG_LOAD_DATA;
					uiHandler.sendMessage(msg);
				} else {
					if (AppConfig.isLoggedIn()) {
						requestSpNewPHoldWithLogin();
					} else {
						requestSpNewPHold();
					}
				}
				// PopupTabAdapter copies selectedSubject when it is built, so a new adapter is
				// needed for its highlighted row to follow the reset.
				tabPopup.setAdapter(new PopupTabAdapter(subjectTabs, false));
			}
		});

		yearButton.setText("賣超券商");
		yearButton.setTextColor(colorText);
		yearButton.getLayoutParams().width = defaultWidth;
		yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// Mirrors incomeButton with showQuarterValues false, but when nothing is cached it
		// requests the data instead of showing the no-data view.
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				yearButton.setTextColor(colorSelected);
				incomeButton.setTextColor(colorText);
				incomeButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				//資料切換
				selectedSubject = minIndex;
				showSubjectLabels();
				//記錄狀態
				showQuarterValues = false;
				Message msg = uiHandler.obtainMessage();
				if (selectedSubject == minIndex && spNewPHoldData != null) {
					msg.obj = spNewPHoldData;
					msg.what = MSG_LOAD_DATA;
					uiHandler.sendMessage(msg);
				} else {
					if (AppConfig.isLoggedIn()) {
						requestSpNewPHoldWithLogin();
					} else {
						requestSpNewPHold();
					}
				}
				tabPopup.setAdapter(new PopupTabAdapter(subjectTabs, false));
			}
		});

		summaryText1 = (TextView)rootView.findViewById(IdRes.lab_item1);
		// Each summary line takes half the screen and is right-aligned.
		summaryText1.getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) / 2f);
		// Each as high as a line of its 12 dp text.
		summaryText1.getLayoutParams().height = (int) ScreenUtil.dpToPx(context, 18);
		summaryText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		summaryText1.setGravity(Gravity.RIGHT);

		summaryText2 = (TextView)rootView.findViewById(IdRes.lab_item2);
		summaryText2.getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) / 2f);
		summaryText2.getLayoutParams().height = (int) ScreenUtil.dpToPx(context, 18);
		summaryText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		summaryText2.setGravity(Gravity.RIGHT);

		summaryText3 = (TextView)rootView.findViewById(IdRes.lab_item3);
		summaryText3.getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) / 2f);
		summaryText3.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 18);
		summaryText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		summaryText3.setGravity(Gravity.RIGHT);

		summaryText4 = (TextView)rootView.findViewById(IdRes.lab_item4);
		summaryText4.getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) / 2f);
		summaryText4.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 18);
		summaryText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		summaryText4.setGravity(Gravity.RIGHT);

		LinearLayout head = (LinearLayout)rootView.findViewById(IdRes.list_item);
		head.setBackgroundColor(0xFF090A0B);

		subjectText = (TextView)rootView.findViewById(IdRes.item_subject);
		subjectText.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 18);
		subjectText.setTextColor(colorHint);

		// Header labels come from the group restored in onCreate, before any data arrives.
		String[] sinceTabs = subjectTabs[selectedSubject].split(",");

		quarter1Text = (TextView)rootView.findViewById(IdRes.item_q1);
		quarter1Text.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 18);
		quarter1Text.setText(sinceTabs[0]);
		quarter1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		quarter1Text.setTextColor(colorHint);
		quarter1Text.setBackgroundColor(0xFF182125);

		quarter2Text = (TextView)rootView.findViewById(IdRes.item_q2);
		quarter2Text.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 18);
		quarter2Text.setText(sinceTabs[1]);
		quarter2Text.setTextColor(colorHint);
		quarter2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		quarter2Text.setBackgroundColor(0xFF182125);

		quarter3Text = (TextView)rootView.findViewById(IdRes.item_q3);
		quarter3Text.getLayoutParams().height = (int)ScreenUtil.dpToPx(context, 18);
		quarter3Text.setText(sinceTabs[2]);
		quarter3Text.setTextColor(colorHint);
		quarter3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
		quarter3Text.setBackgroundColor(0xFF182125);

		// Tapping the header opens the label-group popup and shows the close arrow on the third
		// cell. The popup's dismiss listener puts the open arrow back.
		quarterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabPopup.show();
				quarter3Text.setCompoundDrawables(null, null, closeDrawable, null);
			}
		});
		openDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
		openDrawable.setBounds(0, 0, (int)ScreenUtil.dpToPx(context, 15), (int)ScreenUtil.dpToPx(context, 12));
		closeDrawable = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
		closeDrawable.setBounds(0, 0, (int)ScreenUtil.dpToPx(context, 15), (int)ScreenUtil.dpToPx(context, 12));
		subjectText.setText("姓名(職稱)");
		quarter3Text.setCompoundDrawables(null, null, openDrawable, null);
		quarter3Text.setCompoundDrawablePadding((int)ScreenUtil.dpToPx(context, 5));

		tabPopup = new ListPopupWindow(context);
		// On a 1080 px screen the popup is 756 px wide and shifted 314 px right of subjectText.
		tabPopup.setWidth((int)ScreenUtil.getScreenWidth(context) * 7 / 10);
		tabPopup.setModal(true);
		tabPopup.setAnchorView(subjectText);
		tabPopup.setHorizontalOffset((int)ScreenUtil.getScreenWidth(context) * 3 / 10 - 10);
		tabPopup.setAdapter(new PopupTabAdapter(subjectTabs, false));
		tabPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				quarter3Text.setCompoundDrawables(null, null, openDrawable, null);
			}
		});

		listView = (ListView)rootView.findViewById(IdRes.basedata_listview);
		// The adapter starts with no data, so getCount is 0 until the first MSG_LOAD_DATA.
		subjectAdapter = new SpNewPHoldAdapter();
		listView.setAdapter(subjectAdapter);

		contentLayout = (LinearLayout)rootView.findViewById(IdRes.content_layout);
		// noDataText is inherited and must be assigned here, since the handler toggles it on every
		// load.
		noDataText = (TextView)rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(context, 16));

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops queued messages so that none reach the handler after the views are gone.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the fragment is re-created.
		outState.putString("stkID", stockId);
	}

	@Override
	protected void requestSpNewPHoldWithLogin() {
		String content = RequestBuilder.getInstance().buildQuery("SpNewPHold", stockId);
		int errorCode = PublishTelegram.getInstance().sendWithLogin(content, loginCallback);
		if (errorCode < 0) {
			DialogUtil.showMessage(context, AlertHelper.getErrorMessage(activity, errorCode));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Supplies one row per entry in data.items. The field set each row reads follows the
	 * fragment's selectedSubject at the moment the row is drawn.
	 */
	private class SpNewPHoldAdapter extends BaseAdapter {
		private NativeSpNewPHold data;
		private int textSizePx;
		private final int textColor = 0xFFE1E1E1;
		private final int rowBackground = 0xFF111416;
		private final int highlightColor = 0xFF283337;

		private SpNewPHoldAdapter() {
		}

		/**
		 * Also fixes the text size used by getView. Before this call getCount is 0, so getView
		 * never runs with textSizePx unset.
		 */
		public void setData(NativeSpNewPHold data) {
			this.data = data;
			textSizePx = (int)ScreenUtil.dpToPx(context, 14);
		}

		@Override
		public int getCount() {
			if (data != null && data.items != null) {
				return data.items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return data.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ItemViewHolder();
				view = context.getLayoutInflater().inflate(LayoutIds.native_directors_get_stock_item, parent, false);
				holder.subjectView = (TextView)view.findViewById(IdRes.item_subject);
				holder.quarter1View = (TextView)view.findViewById(IdRes.item_q1);
				holder.quarter2View = (TextView)view.findViewById(IdRes.item_q2);
				holder.quarter3View = (TextView)view.findViewById(IdRes.item_q3);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder)convertView.getTag();
			}

			// The subject cell has two lines, the name in light text and the title in grey
			// parentheses. For name "A" and title "B", it shows "A" above "(B)".
			String item = "<font color=#E1E1E1>" + data.items.get(position).name + "</font><br>"
					+"<font color=#A3AEB2>" + "("+data.items.get(position).title+")" + "</font>";
			holder.subjectView.setText(Html.fromHtml(item));
			holder.subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
			// Group 0 shows nowGetNumber, setStockNumber and setStockRate. Other groups show the
			// three Relationship fields. A null item shows "--" in every value cell.
			if (selectedSubject == 0) {
				if (data == null || data.items == null || data.items.get(position) == null) {
					holder.quarter1View.setText("--");
					holder.quarter2View.setText("--");
					holder.quarter3View.setText("--");
				} else {
					ScreenUtil.setValueText(holder.quarter1View, data.items.get(position).nowGetNumber, (int)ScreenUtil.getScreenWidth(context) / 5, textSizePx, textColor);
					ScreenUtil.setValueText(holder.quarter2View, data.items.get(position).setStockNumber, (int)ScreenUtil.getScreenWidth(context) / 5, textSizePx, textColor);
					ScreenUtil.setValueText(holder.quarter3View, data.items.get(position).setStockRate, (int)ScreenUtil.getScreenWidth(context) / 5, textSizePx, textColor);
				}
			} else {
				if (data == null || data.items == null || data.items.get(position) == null) {
					holder.quarter1View.setText("--");
					holder.quarter2View.setText("--");
					holder.quarter3View.setText("--");
				} else {
					holder.quarter1View.setText(data.items.get(position).RelationshipGetNumber);
					holder.quarter2View.setText(data.items.get(position).RelationshipSetNumber);
					holder.quarter3View.setText(data.items.get(position).RelationshipSetRate);
					ScreenUtil.setValueText(holder.quarter1View, data.items.get(position).RelationshipGetNumber, (int)ScreenUtil.getScreenWidth(context) / 5, textSizePx, textColor);
					ScreenUtil.setValueText(holder.quarter2View, data.items.get(position).RelationshipSetNumber, (int)ScreenUtil.getScreenWidth(context) / 5, textSizePx, textColor);
					ScreenUtil.setValueText(holder.quarter3View, data.items.get(position).RelationshipSetRate, (int)ScreenUtil.getScreenWidth(context) / 5, textSizePx, textColor);
				}
			}

			holder.subjectView.invalidate();
			holder.quarter1View.invalidate();
			holder.quarter2View.invalidate();
			holder.quarter3View.invalidate();

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemViewHolder holder = (ItemViewHolder)v.getTag();
				}
			});

			return view;
		}
	}

	/**
	 * Lists the spinner choices. selectedIndex starts at 0, which matches profitLossIndex's start,
	 * so the first item is highlighted initially.
	 */
	private class PopupItemAdapter extends BaseAdapter {
		int selectedIndex;
		String prefix = "";
		String[] items;
		boolean isSpinnerMode;

		public PopupItemAdapter(String[] items, boolean isSpinnerMode) {
			this.items = items;
			this.isSpinnerMode = isSpinnerMode;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
			}
			TextView textView = (TextView)convertView.findViewById(IdRes.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
			textView.setText(prefix + items[position]);

			// Highlights the chosen row in blue and all others in dark grey.
			if (position == selectedIndex) {
				textView.setBackgroundColor(0xFF0C8BCE);
			} else {
				textView.setBackgroundColor(0xFF2D3236);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reselecting the current item does nothing. Otherwise the new index becomes
					// profitLossIndex and the cached data is redrawn without a new request.
					if (selectedIndex == position) {
						return;
					}
					selectedIndex = position;
					profitLossIndex = selectedIndex;
					Message msg = uiHandler.obtainMessage();
					msg.obj = spNewPHoldData;
					msg.what = MSG_LOAD_DATA;
					uiHandler.sendMessage(msg);
					spinnerText.setText(profitLossItems[selectedIndex]);
					spinnerPopup.dismiss();

				}
			});

			return convertView;
		}
	}

	/**
	 * Lists the label groups, one per row. selectedIndex is copied from selectedSubject at
	 * construction, which is why the buttons build a new instance after resetting it.
	 */
	private class PopupTabAdapter extends BaseAdapter {
		String[] items;
		boolean isTabMode;
		String prefix = "";
		int selectedIndex;

		public PopupTabAdapter(String[] items, boolean isTabMode) {
			this.items = items;
			this.isTabMode = isTabMode;
			selectedIndex = selectedSubject;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(LayoutIds.listpopup_itemtab, parent, false);
			}

			TextView textView = (TextView)convertView.findViewById(IdRes.lab_item1);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
			String[] texts = items[position].split(",");
			textView.setText(prefix + texts[0]);

			textView = (TextView)convertView.findViewById(IdRes.lab_item2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
			textView.setText(prefix + texts[1]);

			textView = (TextView)convertView.findViewById(IdRes.lab_item3);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
			textView.setText(prefix + texts[2]);
			textView = (TextView)convertView.findViewById(IdRes.lab_item4);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)ScreenUtil.dpToPx(context, 12));
			// With a fourth label, all four cells get 7/45 of the screen (168 px each on 1080 px).
			// With three labels, the widths are 7/35, 7/35 and 7/32 (216, 216 and 236 px), and the
			// fourth cell is hidden. Either way the row fits inside the 756 px popup.
			if (texts.length > 3) {
				textView.setText(prefix + texts[3]);
				((TextView)convertView.findViewById(IdRes.lab_item1)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 45f);
				((TextView)convertView.findViewById(IdRes.lab_item2)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 45f);
				((TextView)convertView.findViewById(IdRes.lab_item3)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 45f);
				((TextView)convertView.findViewById(IdRes.lab_item3)).setGravity(Gravity.CENTER);
				((TextView)convertView.findViewById(IdRes.lab_item4)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 45f);
				((TextView)convertView.findViewById(IdRes.lab_item4)).setVisibility(View.VISIBLE);
			} else {
				((TextView)convertView.findViewById(IdRes.lab_item1)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 35f);
				((TextView)convertView.findViewById(IdRes.lab_item2)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 35f);
				((TextView)convertView.findViewById(IdRes.lab_item3)).getLayoutParams().width = (int)(ScreenUtil.getScreenWidth(context) * 7f / 32f);
				((TextView)convertView.findViewById(IdRes.lab_item3)).setGravity(Gravity.RIGHT);
				((TextView)convertView.findViewById(IdRes.lab_item4)).setVisibility(View.GONE);
			}
			if (position == selectedIndex) {
				convertView.setBackgroundColor(0xFF0C8BCE);
			} else {
				convertView.setBackgroundColor(0xFF2D3236);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reselecting the current group does nothing. Otherwise the choice is stored
					// in selectedSubject and the preference, the header takes the group's first
					// three labels, and the data is requested again through the path matching
					// login state.
					if (selectedIndex == position) {
						return;
					}
					selectedIndex = position;
					String[] texts = items[selectedIndex].split(",");
					//切換看資料
					selectedSubject = position;
					//記錄狀態
					writeIntPref(LOG_TAG + "change_subject_percent", selectedSubject);
					quarter1Text.setText(texts[0]);
					quarter2Text.setText(texts[1]);
					quarter3Text.setText(texts[2]);

					if (AppConfig.isLoggedIn()) {
						requestSpNewPHoldWithLogin();
					} else {
						requestSpNewPHold();
					}
					tabPopup.dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * Row views cached as each row's tag, so getView finds them without searching the layout
	 * again.
	 */
	private class ItemViewHolder {
		TextView subjectView;
		TextView quarter1View;
		TextView quarter2View;
		TextView quarter3View;

	}
}
