/*
 * Shows, adds and deletes alert conditions for one stock item. The screen has a quote strip, a
 * list of the conditions stored on the server, and an add form. Condition definitions come from an
 * XML file chosen by the item's market type and type, and the stored conditions are fetched by
 * requestConditions. Every add or delete resends the complete condition set in one of two wire
 * formats, chosen by AppConfig.isNewProtocol. Network callbacks and observer notifications never
 * touch views directly; they post messages to uiHandler. A choice made on the separate condition
 * page comes back through onActivityResult into the static ConditionSelection fields, and
 * applyPendingCondition copies those into the form.
 */
package com.drateto.function;

import app.color.ColorUtil;

import util.StockItemUtil;

import theme.ThemeColors;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;




import app.util.SkinUtility;
import app.util.ByteUtil;
import app.net.ByteCodec;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.gridlayout.widget.GridLayout;

import auth.AuthorizeManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;
import app.net.PushListener;
import app.net.NetworkManager;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import dialog.DialogUtil;
import app.ui.AlertHelper;
import keys.BundleKeys;
import request.RequestBuilder;
import shared.ConditionSelection;
import observer.ObserverHub;
import observer.StockChangeListener;
import theme.ThemeAttr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host can push a new stock through onStockChanged, a reset through onReset, or a reload
 * through reloadConditions. When embedded, the fragment also reacts to frame state changes and
 * touches sent by the observer bus.
 */
public class AlertNotificationFragment2 extends BaseFragment implements StockChangeListener {
	private View rootView;
	private View actionBarView;
	private STKItem stkItem;
	private Bundle initialBundle;
	private Bundle checkedItems;
	private AlertConditionAdapter adapter;
	private QueryCallback resumeCallback;
	private QueryCallback refreshCallback;
	/**
	 * Holds either the restored instance state or a fresh empty Bundle; onCreateView prefills the
	 * value field from its "test" entry when that entry is present.
	 */
	private Bundle savedState;
	/**
	 * Replaced by a new single-choice dialog each time the count selector is clicked; the
	 * item-click handlers dismiss whichever dialog is current.
	 */
	private StyledDialog countDialog;
	private View progressView;
	private View addPanel;
	private View showPanel;
	/**
	 * Scratch holders for the panels' layout params; updateShowPanel reloads them from the views
	 * on every call, so they carry nothing between calls.
	 */
	private LinearLayout.LayoutParams showPanelParams;
	private LinearLayout.LayoutParams addPanelParams;
	private DratetoTextView priceView;
	private DratetoTextView updnPriceView;
	private DratetoTextView rangeView;
	private ListView listView;
	/**
	 * The last frame state read from ObserverHub.settingsStore; msgWindowChange compares it with
	 * the new value to choose a panel transition.
	 */
	private int frameState;
	/**
	 * True while the list of stored conditions (showPanel) is visible, and isOpenAdd is the same
	 * for the add form. updateAddPanel and updateShowPanel turn these two flags into visibility,
	 * backgrounds and margins.
	 */
	private boolean isOpen = false;
	private boolean isOpenAdd = false;
	/**
	 * Scratch bundle for the condition being added; joinClick fills it and a successful delete
	 * clears it.
	 */
	private Bundle conditionBundle;
	/**
	 * Encoded form of the condition being added. It is appended to every add and delete request,
	 * so the success callbacks reset it to empty once the server accepts a change.
	 */
	private String conditionString = "";
	/**
	 * Separates the fields of one condition in the older wire format; each record in that format
	 * also ends with '\3'.
	 */
	private final char fieldSeparator = '\2';
	/**
	 * Code of the condition picked on the selection page; joinClick uses it for the duplicate
	 * check and the encoded string, and msgResetInput empties it.
	 */
	private String conditionCode;
	/**
	 * Display names and wire codes of the repeat-count options, split from comma lists in
	 * configProperties; a single index selects from both lists.
	 */
	private String[] countNames;
	private String[] countCodes;
	/**
	 * Zero-based index into countNames and countCodes; it stays -1 until onCreateView reads the
	 * configured default.
	 */
	private int countIndex = -1;
	private TextView conditionSelectText;
	private TextView countSelectText;
	private View subTitleShowPanel;
	private View subTitleAddPanel;
	private View conditionValuePanel;
	private TextView conditionUnitText;
	private DratetoEditText conditionValueEdit;
	private Button joinButton;
	private Button closeButton;
	private Button conditionTimeButton;
	/**
	 * The last time chosen in the picker, as "HH:mm". The picker opens at this time, or at 00:00
	 * while it is empty.
	 */
	private String timeText = "";
	private Button deleteButton;
	private Button addButton;
	/**
	 * Result code of the last condition-selection request (1000), recorded by onActivityResult.
	 */
	private int lastResultCode;
	private Intent lastResultData;
	/**
	 * Static, so every instance shares one listener; msgAlertsLoaded tells it whether the server
	 * returned a condition list for the item.
	 */
	private static AlertStateListener stateListener;
	/**
	 * Conditions stored on the server for stkItem, one Bundle each with ConditionType,
	 * ConditionValue, ConditionCount and ConditionDate; it is null until the first load answers.
	 */
	private ArrayList<Bundle> alertList;
	/**
	 * Name of the app-private file that holds the condition definitions; null when it could not be
	 * resolved, which makes loadConditions show the no-file dialog.
	 */
	private String conditionFileName = "";
	/**
	 * Group names, each followed by a comma, for the groups that still have at least one item not
	 * in initialBundle; the entries line up with unsetGroupItems.
	 */
	private String groupNames = "";
	/**
	 * One array per GROUP element, each entry being "inputType,hint,editable,name,code,unit," for
	 * one GROUP_ITEM.
	 */
	private ArrayList<String[]> groupItems = new ArrayList<String[]>();
	private ArrayList<String[]> unsetGroupItems = new ArrayList<String[]>();
	/**
	 * Lookup tables keyed by the normalized condition code and filled by loadConditions; the
	 * adapter uses the names and units to render each stored condition.
	 */
	private Hashtable<String, String> conditionNames = new Hashtable<String, String>();
	private Hashtable<String, String> conditionUnits = new Hashtable<String, String>();
	private Hashtable<String, String> editableFlags = new Hashtable<String, String>();


	/**
	 * Message codes handled by uiHandler; background callbacks post one of these instead of
	 * touching views.
	 */
	private final int msgAlertsLoaded = 0;
	private final int msgHideProgress = 1;
	private final int msgShowProgress = 2;
	private final int msgWindowChange = 3;
	private final int msgShowDialog = 4;
	private final int msgQuote = 5;
	private final int msgResetInput = 6;
	private final int msgWindowTouch = 7;
	private final int msgPush = 8;
	private final int msgClearValue = 9;

	// quote fields that flash when they change
	private final String[] itemKeys = new String[]{"DEAL", "UPDN_PRICE", "RANGE"};

	/**
	 * Answers the plain condition query. The body is read from payload under the new protocol and
	 * from data otherwise, and the parsed Bundle is keyed by stock code. A missing entry therefore
	 * yields null, which msgAlertsLoaded shows as an empty list. The progress bar is hidden in
	 * every case; an error code only skips the list update.
	 */
	private QueryCallback loadCallback = new QueryCallback() {
		@Override
		public void onResponse(QueryResult result) {
			if (result.errorCode == 0 && result.subErrorCode == 0) {
				Message msg = new Message();
				msg.what = msgAlertsLoaded;

				if (AppConfig.isNewProtocol()) {
					msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(result.payload)).getSerializable(stkItem.code);
				} else {
					msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(result.data)).getSerializable(stkItem.code);
				}

				uiHandler.sendMessage(msg);
			}

			uiHandler.sendEmptyMessage(msgHideProgress);
		}

		@Override
		public void onClosed() {
			ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	};

	/**
	 * Tapping a row flips its delete mark, and the delete button stays enabled while at least one
	 * row is marked.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			DratetoCheckBox checkBox = (DratetoCheckBox) view.findViewWithTag("ImageDelete");
			checkBox.setChecked(adapter.toggle(position));
			deleteButton.setEnabled(adapter.getCheckedCount() > 0);
		}
	};

	/**
	 * Quote fields that changed in the last push; msgQuote replays the flash for these same
	 * fields.
	 */
	ArrayList<String> flashKeys = new ArrayList<String>();

	/**
	 * Created together with the fragment, so each case below runs on the thread that built it and
	 * may change views. Network and observer callbacks reach the UI only through this handler.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case msgAlertsLoaded:
					// A null payload means the server had no entry for this item. It becomes an
					// empty list, and the state listener receives false.
					alertList = msg.obj == null ? new ArrayList<Bundle>() : (ArrayList<Bundle>) msg.obj;
					if (stateListener != null) {
						if (msg.obj == null)
							stateListener.onStateChanged(false);
						else
							stateListener.onStateChanged(true);
					}
					// Row marks are keyed by position and survive this reload; only a successful
					// delete clears them.
					deleteButton.setEnabled(checkedItems.size() > 0);
					adapter.notifyDataSetChanged();
					break;
				case msgHideProgress:
					progressView.setVisibility(View.INVISIBLE);
					break;
				case msgShowProgress:
					progressView.setVisibility(View.VISIBLE);
					break;
				// Compares the old frameState with the new one from settingsStore. From 0 to 2,
				// the list opens exactly when the add form is closed. From 1 or 2 to 0, an open
				// add form also gets the list opened. From 1 to 2, both-open becomes add-only and
				// both-closed becomes list-only. Every other transition only records the new
				// state.
				case msgWindowChange:
					if (frameState == 0) {
						frameState = ObserverHub.settingsStore.getInt(BundleKeys.FRAME_STATE);
						if (frameState == 2) {
							isOpen = !isOpenAdd;
							updateAddPanel();
							updateShowPanel();
						}
					} else if (frameState == 1) {
						frameState = ObserverHub.settingsStore.getInt(BundleKeys.FRAME_STATE);
						if (frameState == 0) {
							if (isOpenAdd) {
								if (!isOpen) {
									isOpen = true;
									updateAddPanel();
									updateShowPanel();
								}
							}
						} else if (frameState == 2) {
							if (isOpen && isOpenAdd) {
								isOpen = false;
								updateAddPanel();
								updateShowPanel();
							} else if (!isOpen && !isOpenAdd) {
								isOpen = true;
								updateAddPanel();
								updateShowPanel();
							}
						}
					} else if (frameState == 2) {
						frameState = ObserverHub.settingsStore.getInt(BundleKeys.FRAME_STATE);
						if (frameState == 0) {
							if (isOpenAdd) {
								if (!isOpen) {
									isOpen = true;
									updateAddPanel();
									updateShowPanel();
								}
							}
						}
					}
					break;
				case msgShowDialog:
					DialogUtil.createMessageDialog(activity, (String) msg.obj, null).show();
					break;
				// Replaces stkItem with a freshly queried quote and repaints the three quote
				// views. The flash replays for the fields left in flashKeys by the last push, not
				// for fields that differ in this quote.
				case msgQuote:
					stkItem = (STKItem) msg.obj;
					for (String flashKey : flashKeys) {
						if (flashKey.equals("DEAL"))
							AlertHelper.playHideAnimation(activity, rootView.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (flashKey.equals("UPDN_PRICE"))
							AlertHelper.playHideAnimation(activity, rootView.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (flashKey.equals("RANGE"))
							AlertHelper.playHideAnimation(activity, rootView.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}

					priceView.setSTKItem(stkItem);
					priceView.invalidate();
					updnPriceView.setSTKItem(stkItem);
					updnPriceView.invalidate();
					rangeView.setSTKItem(stkItem);
					rangeView.invalidate();
					break;
				// Returns the form to its start after a successful add: the value entry is shown,
				// the time button hidden, the selections cleared and the count reset. The default
				// is 1-based, so "1" selects countNames[0]. timeText is kept, so the picker
				// reopens at the last chosen time.
				case msgResetInput:
					rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
					conditionValuePanel.setVisibility(View.VISIBLE);
					conditionValueEdit.setVisibility(View.VISIBLE);
					conditionUnitText.setVisibility(View.INVISIBLE);
					conditionTimeButton.setVisibility(View.GONE);
					conditionSelectText.setText("");
					conditionTimeButton.setText("");
					conditionCode = "";
					countIndex = Integer.parseInt(configProps.getProperty("Alert_Setting_Count_Default", "1")) - 1;
					countSelectText.setText(countNames[countIndex]);
					uiHandler.sendEmptyMessage(msgHideProgress);
					break;
				case msgWindowTouch:    // hide the page while it is being dragged
					// Acts only when the PAGE argument differs from the frame height. The root
					// view hides while the touch data reads TOUCH_DOWN and shows again for any
					// other value.
					if (argumentBundle.getInt("PAGE ") != AlertHelper.getFrameHeight(argumentBundle))
						if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
							rootView.setVisibility(View.GONE);
						else
							rootView.setVisibility(View.VISIBLE);
					break;
				// Diffs the pushed item against the current one over itemKeys and flashes each
				// changed field before any copy, because the diff needs the old values.
				case msgPush: {
					STKItem newStkItem = (STKItem) msg.obj;

					if (flashKeys != null && flashKeys.size() > 0)
						flashKeys.clear();

					// flashKeys is rebound to the list of changed fields, for example ["DEAL",
					// "RANGE"] when only those two differ.
					flashKeys = AlertHelper.getChangedFields(stkItem, newStkItem, itemKeys);

					for (String flashKey : flashKeys) {
						if (flashKey.equals("DEAL"))
							AlertHelper.playHideAnimation(activity, rootView.findViewById(R.id.view_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (flashKey.equals("UPDN_PRICE"))
							AlertHelper.playHideAnimation(activity, rootView.findViewById(R.id.view_updn_price).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
						else if (flashKey.equals("RANGE"))
							AlertHelper.playHideAnimation(activity, rootView.findViewById(R.id.view_range).findViewById(R.id.text_bg), R.anim.push_fade_in_out);
					}

					// Outside window mode, the new values are copied into the existing stkItem, so
					// the views bound to it show them; in window mode the item keeps its old
					// values.
					if (!isWindowMode)
						StockItemUtil.copyFields(stkItem, newStkItem);

					// The quote views exist only when onCreateView built the item strip, hence the
					// null checks.
					if (stkItem != null && priceView != null) {
						priceView.setSTKItem(stkItem);
						priceView.invalidate();
					}
					if (stkItem != null && updnPriceView != null) {
						updnPriceView.setSTKItem(stkItem);
						updnPriceView.invalidate();
					}
					if (stkItem != null && rangeView != null) {
						rangeView.setSTKItem(stkItem);
						rangeView.invalidate();
					}
				}
				break;
				case msgClearValue:
					conditionValueEdit.setText("");
					break;
				// Returning false for an unknown code lets the Handler fall back to its own
				// handleMessage.
				default:
					return false;
			}

			return true;
		}
	});

	/**
	 * Opens a 24-hour time picker preset from timeText, which must be "HH:mm" when it is not
	 * empty.
	 */
	private View.OnClickListener timePickClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int hour = 0, minute = 0;

			if (!timeText.equals("")) {
				hour = Integer.parseInt(timeText.split(":")[0]);
				minute = Integer.parseInt(timeText.split(":")[1]);
			}

			TimePickerDialog alert = new TimePickerDialog(activity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							String h = null;
							String m = null;

							// Pads each part to two digits, so hour 9 and minute 5 become "09:05".
							// The same text goes to timeText and to the button that joinClick
							// reads.
							if (hourOfDay >= 10)
								h = String.valueOf(hourOfDay);
							else
								h = "0" + String.valueOf(hourOfDay);

							if (minute >= 10)
								m = String.valueOf(minute);
							else
								m = "0" + String.valueOf(minute);

							timeText = h + ":" + m;

							conditionTimeButton.setText(h + ":" + m);
						}
					}, hour, minute, true);
			// The dialog itself is the positive button's listener, so TimePickerDialog reports the
			// chosen time to onTimeSet; the negative button only closes the dialog.
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "設定", alert);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		}
	};

	private View.OnClickListener joinClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Adding needs a loaded stock whose market type is not null, 09, 11, 12 or 13; the add
			// button and the condition selector apply the same test.
			if (stkItem == null) {
				ToastUtil.show(activity, languageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			} else if (stkItem.marketType == null || stkItem.marketType.equals("09") || stkItem.marketType.equals("11") || stkItem.marketType.equals("12") || stkItem.marketType.equals("13")) {
				ToastUtil.show(activity, languageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));
				return;
			}

			AlertHelper.hideKeyboard(activity, view);
			// msgClearValue only clears the value field after this click handler returns, because it is
			// posted to the handler. The value read further down is still the one the user typed.
			uiHandler.sendEmptyMessage(msgClearValue);

			String conditionName = conditionSelectText.getText().toString();
			String conditionCount = countSelectText.getText().toString();

			// The checks run in this order: a condition is chosen, a count is chosen, no stored
			// condition has the same type, and a value is entered when the value field or the time
			// button is visible.
			if (conditionName.equals("")) {
				DialogUtil.createMessageDialog(activity, languageProps.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null).show();
			} else if (conditionCount.equals("")) {
				DialogUtil.createMessageDialog(activity, languageProps.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null).show();
			} else if (hasConditionType(conditionCode)) {
				DialogUtil.createMessageDialog(activity, languageProps.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
			} else if ((conditionValueEdit.getVisibility() == View.VISIBLE && conditionValueEdit.getText().toString().equals(""))
					|| (conditionTimeButton.getVisibility() == View.VISIBLE && conditionTimeButton.getText().toString().equals(""))) {
				DialogUtil.createMessageDialog(activity, languageProps.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
			} else {
				// The value comes from the text field or from the time button. It is fixed at "1"
				// when the chosen condition shows neither.
				if (conditionValueEdit.getVisibility() == View.VISIBLE) {
					String conditionValue = conditionValueEdit.getText().toString();
					conditionBundle.putString("ConditionValue", conditionValue);

					// The new format joins code, value and count as code_value__count, so code 5,
					// value 100 and count code 1 give "5_100__1". The old format puts
					// fieldSeparator before, between and after the same three fields.
					if (AppConfig.isNewProtocol())
						conditionString = conditionCode + "_" + conditionValue + "__" + countCodes[countIndex];
					else
						conditionString = fieldSeparator + conditionCode + fieldSeparator + conditionValue + fieldSeparator + countCodes[countIndex] + fieldSeparator;
				} else if (conditionTimeButton.getVisibility() == View.VISIBLE) {
					String conditionValue = conditionTimeButton.getText().toString();

					conditionBundle.putString("ConditionValue", conditionValue);

					if (AppConfig.isNewProtocol())
						conditionString = conditionCode + "_" + conditionValue + "__" + countCodes[countIndex];
					else
						conditionString = fieldSeparator + conditionCode + fieldSeparator + conditionValue + fieldSeparator + countCodes[countIndex] + fieldSeparator;
				} else {
					if (AppConfig.isNewProtocol())
						conditionString = conditionCode + "_" + "1" + "__" + countCodes[countIndex];
					else
						conditionString = fieldSeparator + conditionCode + fieldSeparator + "1" + fieldSeparator + countCodes[countIndex] + fieldSeparator;
				}

				// conditionBundle records the new condition's fields, with ConditionDate left
				// empty.
				conditionBundle.putString("ItemCode", stkItem.code);
				conditionBundle.putString("ConditionType", conditionCode);
				conditionBundle.putString("ConditionCount", countCodes[countIndex]);
				conditionBundle.putString("ConditionDate", "");

				// existing conditions are sent together with the new one
				StringBuilder sb = new StringBuilder();
				// In the new format, each stored entry is written as type_value__count plus a
				// comma. In the old format, type, value, count and date each follow a
				// fieldSeparator, and a final separator and '\3' close the record. The new
				// condition goes last, so one stored entry "3_50__1" gives "3_50__1,5_100__1".
				if (null != alertList && !alertList.isEmpty()) {
					Bundle listBundle;
					for (Iterator<Bundle> it = alertList.iterator(); it.hasNext(); ) {
						listBundle = it.next();
						if (AppConfig.isNewProtocol()) {
							sb.append(listBundle.getString("ConditionType")).
									append("_").
									append(listBundle.getString("ConditionValue")).
									append("__").
									append(listBundle.getString("ConditionCount")).
									append(",");
						} else {
							sb.append(fieldSeparator).
									append(listBundle.getString("ConditionType")).
									append(fieldSeparator).
									append(listBundle.getString("ConditionValue")).
									append(fieldSeparator).
									append(listBundle.getString("ConditionCount")).
									append(fieldSeparator).
									append(listBundle.getString("ConditionDate")).
									append(fieldSeparator).
									append('\3');
						}
					}
				}


				// Only the old format ends the new record with '\3'; in the new format the last
				// entry has no trailing comma.
				if (AppConfig.isNewProtocol())
					sb.append(conditionString);
				else {
					sb.append(conditionString);
					sb.append('\3');
				}

				uiHandler.sendEmptyMessage(msgShowProgress);

				int resultCode;

				// The new protocol sends the set with the auth token and is answered through
				// addResultCallback. The old protocol publishes it under "S" with the market code
				// and item name, and is answered through addCallback.
				if (AppConfig.isNewProtocol()) {
					resultCode = PublishTelegram.getInstance().send(ConfigManager.getInstance().setAlertConditions(stkItem.code, sb.toString(), AuthorizeManager.token), addResultCallback);
				} else {
					resultCode = PublishTelegram.getInstance().publish("S", ConfigManager.getInstance().buildAlertSetting(stkItem.code, AppConfig.marketCode, sb.toString(), stkItem.name), addCallback);
				}

				// A negative return means the request was never sent and no callback will hide the
				// progress bar, so it is hidden here and the mapped error text is shown.
				if (resultCode < 0) {
					ToastUtil.show(activity, getErrorText(resultCode));
					uiHandler.sendEmptyMessage(msgHideProgress);
				}
			}
		}
	};

	/**
	 * Scans the stored conditions for an equal ConditionType; returns false while nothing is
	 * loaded, so the first add always passes this check.
	 */
	private boolean hasConditionType(String code) {
		if (null != alertList && !alertList.isEmpty()) {
			for (Iterator<Bundle> it = alertList.iterator(); it.hasNext(); ) {
				if (it.next().getString("ConditionType").equals(code))
					return true;
			}
		}

		return false;
	}

	/**
	 * Old-protocol answer to an add. On success, unless LanguageManager reports the overseas
	 * version, the push item with key 02 is enabled and the push settings are saved. The list is
	 * then reloaded and the form reset; a failure shows the server's message.
	 */
	private QueryCallback addCallback = new QueryCallback() {
		@Override
		public void onResponse(QueryResult result) {
			if (result.errorCode == 0 && result.subErrorCode == 0) {
				if (!LanguageManager.isOverseasVersion()) {
					for (PushConfig.PushItem channel : PushConfig.getInstance().getItems())
						if (channel.key.equals("02")) {
							channel.enabled = true;
							break;
						}
					AlertHelper.savePushSettings(activity);
				}

				// The pending string is cleared before re-querying, so a later delete does not
				// resend it. msgResetInput then resets the input form.
				conditionString = "";
				requestConditions();
				uiHandler.sendEmptyMessage(msgResetInput);
			} else {
				ToastUtil.show(activity, result.errorMessage);
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	};

	/**
	 * New-protocol answer to an add. Besides the error codes, it needs the return code parsed from
	 * the payload to be "000"; the success path matches addCallback.
	 */
	private QueryCallback addResultCallback = new QueryCallback() {
		@Override
		public void onResponse(QueryResult result) {
			String statusCode = ParserTelegram.getReturnCode(result.payload);
			if (result.errorCode == 0 && result.subErrorCode == 0 && statusCode.equals("000")) {
				if (!LanguageManager.isOverseasVersion()) {
					for (PushConfig.PushItem channel : PushConfig.getInstance().getItems())
						if (channel.key.equals("02")) {
							channel.enabled = true;
							break;
						}
					AlertHelper.savePushSettings(activity);
				}
				conditionString = "";
				requestConditions();
				uiHandler.sendEmptyMessage(msgResetInput);
			} else {
				ToastUtil.show(activity, result.errorMessage);
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	};

	/**
	 * Deletes by resending the set without the marked rows: with alertList [A, B, C] and row 1
	 * marked, the request carries A and C only. alertList must be non-null here, meaning a load
	 * has already answered.
	 */
	private View.OnClickListener deleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			uiHandler.sendEmptyMessage(msgShowProgress);
			// resend every condition that is not checked for deletion
			StringBuilder sb = new StringBuilder();
			if (!alertList.isEmpty()) {
				for (int i = 0; i < alertList.size(); ++i)
					if (!adapter.isChecked(i)) {
						if (AppConfig.isNewProtocol()) {
							sb.append(alertList.get(i).getString("ConditionType")).
									append("_").
									append(alertList.get(i).getString("ConditionValue")).
									append("__").
									append(alertList.get(i).getString("ConditionCount")).
									append(",");
						} else {
							sb.append(fieldSeparator).
									append(alertList.get(i).getString("ConditionType")).
									append(fieldSeparator).
									append(alertList.get(i).getString("ConditionValue")).
									append(fieldSeparator).
									append(alertList.get(i).getString("ConditionCount")).
									append(fieldSeparator).
									append(alertList.get(i).getString("ConditionDate")).
									append(fieldSeparator).
									append('\3');
						}
					}
			}
			// conditionString is empty after a successful add, so this normally adds nothing in
			// the new format and a lone '\3' in the old one.
			if (AppConfig.isNewProtocol()) {
				sb.append(conditionString);
			} else {
				sb.append(conditionString);
				sb.append('\3');
			}
			int resultCode;

			// When the new-format set is empty, because every row was marked and nothing is
			// pending, a delete-all request for the item is sent instead of an empty set.
			if (AppConfig.isNewProtocol()) {
				if (sb.toString().length() > 0)
					resultCode = PublishTelegram.getInstance().send(ConfigManager.getInstance().setAlertConditions(stkItem.code, sb.toString(), AuthorizeManager.token), deleteResultCallback);
				else
					resultCode = PublishTelegram.getInstance().send(ConfigManager.getInstance().deleteAlerts(stkItem.code, AuthorizeManager.token), deleteResultCallback);
			} else {
				resultCode = PublishTelegram.getInstance().publish("S", ConfigManager.getInstance().buildAlertSetting(stkItem.code, AppConfig.marketCode, sb.toString(), stkItem.name), deleteCallback);
			}


			if (resultCode < 0) {
				ToastUtil.show(activity, getErrorText(resultCode));
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
		}
	};

	/**
	 * Old-protocol answer to a delete. On success, the row marks, the scratch bundle and the
	 * pending string are all cleared before the reload, since position-keyed marks would point at
	 * other rows afterwards.
	 */
	private QueryCallback deleteCallback = new QueryCallback() {
		@Override
		public void onResponse(QueryResult result) {
			if (result.errorCode == 0 && result.subErrorCode == 0) {
				if (!LanguageManager.isOverseasVersion()) {
					for (PushConfig.PushItem channel : PushConfig.getInstance().getItems())
						if (channel.key.equals("02")) {
							channel.enabled = true;
							break;
						}
					AlertHelper.savePushSettings(activity);
				}

				checkedItems.clear();
				conditionBundle.clear();
				conditionString = "";
				requestConditions();
			} else {
				ToastUtil.show(activity, result.errorMessage);
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	};

	/**
	 * New-protocol answer to a delete, also requiring return code "000"; otherwise it does what
	 * deleteCallback does.
	 */
	private QueryCallback deleteResultCallback = new QueryCallback() {
		@Override
		public void onResponse(QueryResult result) {
			String statusCode = ParserTelegram.getReturnCode(result.payload);
			if (result.errorCode == 0 && result.subErrorCode == 0 && statusCode.equals("000")) {
				if (!LanguageManager.isOverseasVersion()) {
					for (PushConfig.PushItem channel : PushConfig.getInstance().getItems())
						if (channel.key.equals("02")) {
							channel.enabled = true;
							break;
						}
					AlertHelper.savePushSettings(activity);
				}
				checkedItems.clear();
				conditionBundle.clear();
				conditionString = "";
				requestConditions();

			} else {
				ToastUtil.show(activity, result.errorMessage);
				uiHandler.sendEmptyMessage(msgHideProgress);
			}
		}

		@Override
		public void onClosed() {
			ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	};

	/**
	 * Registered only when the fragment is not embedded. Each push body is parsed and only its
	 * first item is used. Pushes for other codes are ignored, and a match goes to msgPush on the
	 * UI thread.
	 */
	private PushListener pushListener = new PushListener() {
		@Override
		public void onPushMessage(String instanceId, String status) {
		}

		@Override
		public void onPushData(String instanceId, String serverKey, byte data[]) {
			STKItem tmpItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteCodec.toText(data)).items.get(0);
			if (tmpItem.code.equals(stkItem.code)) {
				Message msg = new Message();
				msg.what = msgPush;
				msg.obj = tmpItem;
				uiHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Rebuilds every condition lookup table from the XML file in app-private storage. The tables
	 * are cleared first, so a missing or broken file leaves them empty. Outside embedded mode the
	 * user then sees the no-file dialog, whose button leaves the screen.
	 */
	private void loadConditions(String fileName) {
		groupNames = "";
		groupItems.clear();
		unsetGroupItems.clear();
		conditionNames.clear();
		conditionUnits.clear();
		editableFlags.clear();

		if (fileName == null) {
			if (!embedded) {
				DialogUtil.createMessageDialog(activity, properties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertNotificationFragment2.this.activity.onBackPressed();
					}
				}).show();
			}
			return;
		}

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The stream is closed in finally, so a parse failure still closes it, and the
			// exception still reaches the outer catch.
			InputStream fileStream = activity.openFileInput(fileName);
			Document document;
			try {
				document = builder.parse(fileStream);
			} finally {
				fileStream.close();
			}
			document.getDocumentElement().normalize();

			NodeList groupNodes = document.getElementsByTagName("GROUP");

			for (int i = 0; i < groupNodes.getLength(); ++i) {
				Element groupNode = (Element) groupNodes.item(i);
				NodeList itemNodes = groupNode.getElementsByTagName("GROUP_ITEM");
				String names = "";
				String unsetNames = "";

				for (int j = 0; j < itemNodes.getLength(); ++j) {
					Element itemElement = (Element) itemNodes.item(j);
					String type = itemElement.getAttribute("inputType");
					String hint = itemElement.getAttribute("hint");
					// editable="1" becomes Y; anything else, including a missing attribute,
					// becomes N.
					String editable = itemElement.getAttribute("editable").equals("1") ? "Y" : "N";
					// An ITEM_NAME, ITEM_CODE or ITEM_UNIT element that is missing or empty throws
					// here and ends the whole load in the catch block.
					String name = ((Element) itemElement.getElementsByTagName("ITEM_NAME").item(0)).getChildNodes().item(0).getNodeValue();
					String code = ((Element) itemElement.getElementsByTagName("ITEM_CODE").item(0)).getChildNodes().item(0).getNodeValue();
					// Codes below 10 lose their leading zeros, so "05" and "005" both become "5"
					// while "10" is left alone. A non-numeric code throws and aborts the load.
					if (Integer.parseInt(code) < 10 && code.length() > 1)
						code = String.valueOf(Integer.parseInt(code));
					String unit = ((Element) itemElement.getElementsByTagName("ITEM_UNIT").item(0)).getChildNodes().item(0).getNodeValue();
					// A unit written as the text null or nil, in any letter case, means no unit.
					if (unit == null || unit.equalsIgnoreCase("null") || unit.equalsIgnoreCase("nil"))
						unit = "";
					// Writes the item as "inputType,hint,editable,name,code,unit," followed by
					// ";", so the group string can later be split back into one entry per item.
					StringBuilder sb = new StringBuilder();
					sb.append(type);
					sb.append(",");
					sb.append(hint);
					sb.append(",");
					sb.append(editable);
					sb.append(",");
					sb.append(name);
					sb.append(",");
					sb.append(code);
					sb.append(",");
					sb.append(unit);
					sb.append(",");
					conditionNames.put(code, name);
					conditionUnits.put(code, unit);
					editableFlags.put(code, editable);
					sb.append(";");
					names += sb.toString();

					// Items whose code is already a key in initialBundle are left out of the unset
					// lists.
					if (!initialBundle.containsKey(code))
						unsetNames += sb.toString();
				}

				// split drops the empty piece after the last ";", so the array has one entry per
				// item; a group with no items yields one empty string.
				groupItems.add(names.split(";"));

				// A group enters groupNames only when it has an unset item, which keeps groupNames
				// and unsetGroupItems the same length.
				if (!unsetNames.equals("")) {
					groupNames += groupNode.getAttribute("name") + ",";
					unsetGroupItems.add(unsetNames.split(";"));
				}
			}
		} catch (Exception e) {
			if (!embedded) {
				DialogUtil.createMessageDialog(activity, properties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertNotificationFragment2.this.activity.onBackPressed();
					}
				}).show();
			}
		}
	}

	/**
	 * Fetches the stored conditions for stkItem. Market codes FEA, FET and FE1 use a dedicated
	 * query whose inline callback always reads result.data. Other markets use loadCallback with
	 * the new or the old query. Every answer lands in msgAlertsLoaded, and a send failure is
	 * reported at once.
	 */
	private void requestConditions() {
		int resultCode = 0;

		if (AppConfig.marketCode.equals("FEA") || AppConfig.marketCode.equals("FET") || AppConfig.marketCode.equals("FE1")) {
			resultCode = PublishTelegram.getInstance().publish("S", ConfigManager.getInstance().buildFeAlertQuery(stkItem.code), new QueryCallback() {
				@Override
				public void onResponse(QueryResult result) {
					if (result.errorCode == 0 && result.subErrorCode == 0) {
						Message msg = new Message();
						msg.what = msgAlertsLoaded;
						msg.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(result.data)).getSerializable(stkItem.code);

						uiHandler.sendMessage(msg);
					}

					uiHandler.sendEmptyMessage(msgHideProgress);
				}

				@Override
				public void onClosed() {
					ToastUtil.show(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					uiHandler.sendEmptyMessage(msgHideProgress);
				}
			});
		} else {
			if (AppConfig.isNewProtocol()) {
				resultCode = PublishTelegram.getInstance().send(ConfigManager.getInstance().buildAlertQueryWithAuth(stkItem.code, AuthorizeManager.getToken()), loadCallback);
			} else {
				resultCode = PublishTelegram.getInstance().publish("S", ConfigManager.getInstance().buildAlertQuery(stkItem.code), loadCallback);
			}
		}

		if (resultCode < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, resultCode));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	}

	/**
	 * Queries a fresh quote for stkItem. Whether it answers or the connection closes, the callback
	 * then subscribes to pushes for the code and loads its conditions, so the condition list is
	 * requested only after the quote exchange has finished.
	 */
	private void refreshItem() {
		final PublishTelegram publishTelegram = PublishTelegram.getInstance();
		int resultCode = publishTelegram.publish(publishTelegram.getServerName(stkItem.code, true), ConfigManager.getInstance().buildItemQueryRequest(stkItem.code), new QueryCallback() {
			@Override
			public void onResponse(QueryResult result) {
				if (result.errorCode == 0 && result.subErrorCode == 0) {
					// Only the first parsed item is used; msgQuote makes it the new stkItem.
					STKItem newStkItem = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.data)).items.get(0);

					Message msg = new Message();
					msg.what = msgQuote;
					msg.obj = newStkItem;
					uiHandler.sendMessage(msg);
				} else
					uiHandler.sendEmptyMessage(msgHideProgress);

				final PublishTelegram publishTelegram = PublishTelegram.getInstance();
				publishTelegram.subscribe(publishTelegram.getServerName(stkItem.code, false), stkItem.code);
				requestConditions();
			}

			@Override
			public void onClosed() {
				final PublishTelegram publishTelegram = PublishTelegram.getInstance();
				publishTelegram.subscribe(publishTelegram.getServerName(stkItem.code, false), stkItem.code);
				requestConditions();
			}
		});

		if (resultCode < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, resultCode));
			uiHandler.sendEmptyMessage(msgHideProgress);
		}
	}

	private void applyPendingCondition() {
		// applies the condition chosen on the condition selection page
		if (ConditionSelection.conditionCode != null && ConditionSelection.conditionName != null && ConditionSelection.conditionType != null && ConditionSelection.showConditionValue && ConditionSelection.conditionUnit != null) {
			// Reached only when all five selection fields are set and showConditionValue is true.
			conditionCode = ConditionSelection.conditionCode;
			conditionSelectText.setText(ConditionSelection.conditionName);
			// A TimePick condition swaps the text field for the time button and opens the picker
			// at once through performClick.
			if (ConditionSelection.conditionType.equals("TimePick")) {
				rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
				rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
				conditionValuePanel.setVisibility(View.VISIBLE);
				conditionValueEdit.setVisibility(View.GONE);
				conditionTimeButton.setVisibility(View.VISIBLE);
				conditionUnitText.setText(ConditionSelection.conditionUnit);
				conditionTimeButton.performClick();
			} else {
				conditionTimeButton.setVisibility(View.GONE);
				if (ConditionSelection.showConditionValue) {
					rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
					rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
					conditionValuePanel.setVisibility(View.VISIBLE);
					conditionValueEdit.setVisibility(View.VISIBLE);
					// Focus plus showSoftInput brings up the keyboard on the value field right
					// after the selection.
					conditionValueEdit.requestFocus();

					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(conditionValueEdit, 0);

					conditionUnitText.setVisibility(View.VISIBLE);
					conditionUnitText.setText(ConditionSelection.conditionUnit);
				} else {
					rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
					rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
					conditionValuePanel.setVisibility(View.GONE);
					conditionValueEdit.setVisibility(View.GONE);
					conditionUnitText.setVisibility(View.GONE);
				}
			}
			// An empty unit keeps its space in the layout but shows nothing.
			if (ConditionSelection.conditionUnit.length() == 0)
				conditionUnitText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Static setter, so the listener applies to all instances until it is replaced.
	 */
	public static void setStateListener(AlertStateListener listener) {
		stateListener = listener;
	}

	/**
	 * Shows or hides the add form from isOpenAdd. Unless appMode is 3, its background depends on
	 * whether the list panel is open as well.
	 */
	private void updateAddPanel() {
		if (isOpenAdd) {
			addPanel.setVisibility(View.VISIBLE);
			if (AppConfig.appMode != 3)
				addPanel.setBackgroundResource(isOpen ? R.drawable.panel_black_up_bg : R.drawable.panel_black_bg);
		} else
			addPanel.setVisibility(View.GONE);
	}

	/**
	 * Lays out the list panel from isOpen and isOpenAdd. With the list open, the add form shrinks
	 * to its content (weight 0); with the list closed, it takes the remaining height (weight 1)
	 * and gets a 5 dp bottom margin. Side margins are 10 dp unless embedded, and the add button
	 * hides while the form is open.
	 */
	private void updateShowPanel() {
		if (isOpen) {
			showPanel.setVisibility(View.VISIBLE);

			if (AppConfig.appMode != 3)
				showPanel.setBackgroundResource(isOpenAdd ? R.drawable.panel_black_down_bg : R.drawable.panel_black_bg);

			showPanelParams = (LinearLayout.LayoutParams) showPanel.getLayoutParams();
			// The 5 dp top gap appears only when the add form is closed.
			showPanelParams.topMargin = isOpenAdd ? 0 : (int) ViewUtil.dp(activity, 5);
			showPanelParams.leftMargin = embedded ? 0 : (int) DisplayUtil.dpToPx(activity, 10);
			showPanelParams.rightMargin = embedded ? 0 : (int) DisplayUtil.dpToPx(activity, 10);
			showPanel.setLayoutParams(showPanelParams);

			addPanelParams = (LinearLayout.LayoutParams) addPanel.getLayoutParams();
			addPanelParams.leftMargin = embedded ? 0 : (int) DisplayUtil.dpToPx(activity, 10);
			addPanelParams.rightMargin = embedded ? 0 : (int) DisplayUtil.dpToPx(activity, 10);
			addPanelParams.bottomMargin = 0;
			addPanelParams.weight = 0;
			addPanel.setLayoutParams(addPanelParams);

			if (AppConfig.appMode != 3)
				subTitleShowPanel.setBackgroundResource(isOpenAdd ? R.drawable.subtitle_black_bg : R.drawable.subtitle_black_up_bg);
		} else {
			showPanel.setVisibility(View.GONE);

			addPanelParams = (LinearLayout.LayoutParams) addPanel.getLayoutParams();
			addPanelParams.leftMargin = embedded ? 0 : (int) DisplayUtil.dpToPx(activity, 10);
			addPanelParams.rightMargin = embedded ? 0 : (int) DisplayUtil.dpToPx(activity, 10);
			addPanelParams.bottomMargin = (int) ViewUtil.dp(activity, 5);
			addPanelParams.weight = 1;
			addPanel.setLayoutParams(addPanelParams);
		}

		addButton.setVisibility(isOpenAdd ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Takes the new item from the host; only in stock mode are its quote and condition list
	 * fetched straight away.
	 */
	@Override
	public void onStockChanged(STKItem stkItem) {
		this.stkItem = stkItem;
		if (isStockMode())
			refreshItem();
	}

	/**
	 * Drops pending UI messages and forgets any selection from the condition page, so a later
	 * applyPendingCondition finds nothing to apply.
	 */
	@Override
	public void onReset() {
		refreshCallback = null;
		uiHandler.removeCallbacksAndMessages(null);

		ConditionSelection.conditionCode = null;
		ConditionSelection.conditionName = null;
		ConditionSelection.conditionType = null;
		ConditionSelection.showConditionValue = false;
		ConditionSelection.conditionUnit = null;
	}


	/**
	 * Observer path for quote updates, handled by the same msgPush case as the push listener.
	 */
	@Override
	public void onItemUpdated(STKItem prevItem, STKItem newItem) {

		Message msg = new Message();
		msg.what = msgPush;
		msg.obj = newItem;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Ignores failed events. A successful event for the server name that refreshItem queries
	 * triggers a fresh quote and condition load.
	 */
	@Override
	protected void onTelegramResult(TelegramEvent event) {
		super.onTelegramResult(event);

		if (event.resultCode != 0) return;

		if (event.key.equals(PublishTelegram.getInstance().getServerName(stkItem.code, true)))
			refreshItem();
	}

	/**
	 * Clears the pending selection, resolves the definition file again for the current item,
	 * reloads the definitions and then refetches the stored conditions. stkItem must be set,
	 * because its market type and type form the lookup key.
	 */
	@Override
	public void reloadConditions() {
		ConditionSelection.conditionCode = null;
		ConditionSelection.conditionName = null;
		ConditionSelection.conditionType = null;
		ConditionSelection.showConditionValue = false;
		ConditionSelection.conditionUnit = null;
		conditionFileName = AlertHelper.getAlertListValue(activity, stkItem.marketType + stkItem.type);
		loadConditions(conditionFileName);
		requestConditions();
	}

	/**
	 * The form is filled from ConditionSelection here, once the views exist. When embedded in
	 * appMode 3 with the Medium argument, the parent fragment also receives request 1 with
	 * RESULT_CANCELED and this function's FunctionCode.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		applyPendingCondition();
		lastResultCode = Activity.RESULT_CANCELED;
		lastResultData = null;
		if (embedded && AppConfig.appMode == 3) {
			if (arguments.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, Activity.RESULT_CANCELED, intent);
			}
		}
	}

	/**
	 * Request 1000 matches startFunctionForResult in the condition selector. The result goes into
	 * the static ConditionSelection fields, and a null intent clears them; applyPendingCondition
	 * and the embedded branch of onCreateView read them later.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000) {
			lastResultCode = resultCode;
			lastResultData = data;
			if (data == null) {
				ConditionSelection.conditionCode = null;
				ConditionSelection.conditionName = null;
				ConditionSelection.conditionType = null;
				ConditionSelection.showConditionValue = false;
				ConditionSelection.conditionUnit = null;
			} else {
				ConditionSelection.conditionCode = data.getStringExtra("ConditionCode");
				ConditionSelection.conditionName = lastResultData.getStringExtra("ConditionName");
				ConditionSelection.conditionType = lastResultData.getStringExtra("ConditionType");
				ConditionSelection.showConditionValue = lastResultData.getBooleanExtra("ShowConditionValue", false);
				ConditionSelection.conditionUnit = lastResultData.getStringExtra("ConditionUnit");
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both a first creation and a restore build the bundles and resolve the condition file.
		// A restore also brings back the panel flags and the item.
		if (savedInstanceState == null) {
			if (!embedded) {
				stkItem = new STKItem();
				stkItem = arguments.getParcelable("stkItem");
			} else
				stkItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STK_ITEM);
			savedState = new Bundle();
		} else {
			savedState = savedInstanceState;
			isOpen = savedInstanceState.getBoolean("IsOpen", false);
			isOpenAdd = savedInstanceState.getBoolean("IsOpenAdd", false);
			if (embedded)
				stkItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STK_ITEM);
			else
				stkItem = savedInstanceState.getParcelable("stkItem");
		}
		// Fresh bundles on every creation: initialBundle feeds the unset-item filter in
		// loadConditions, and conditionBundle collects the condition being added.
		initialBundle = new Bundle();
		conditionBundle = new Bundle();
		// Any failure while resolving the name, including a null stkItem, leaves it null, so
		// loadConditions shows the no-file dialog instead of failing here.
		try {
			conditionFileName = AlertHelper.getAlertListValue(activity, stkItem.marketType + stkItem.type);
		} catch (Exception e) {
			conditionFileName = null;
		}
	}

	/**
	 * Builds the screen. The condition definitions are loaded before any view exists. The count
	 * lists are parsed before countSelectText shows the default. The adapter, which creates
	 * checkedItems, is built before msgAlertsLoaded can use it. The panel flags are settled last
	 * and applied once through updateAddPanel and updateShowPanel.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!embedded) {
			hasCustomLayout = true;
			super.onCreateView(inflater, container, savedInstanceState);

			// The check keeps a re-created view from registering the same listener twice.
			if (!PushManager.getInstance().hasPushListener(pushListener))
				PushManager.getInstance().addPushListener(pushListener);
		}
		// Only embedded fragments in appMode 2 observe window changes and touches; onDestroyView
		// removes the observers for every embedded instance.
		if (embedded && AppConfig.appMode == 2) {
			frameState = ObserverHub.settingsStore.getInt(BundleKeys.FRAME_STATE);
			ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		loadConditions(conditionFileName);

		rootView = inflater.inflate(R.layout.fragment_alert_notification_stage3, container, false);
		progressView = rootView.findViewWithTag("ProgressBar");
		addPanel = rootView.findViewWithTag("ViewAddAlert");
		conditionValuePanel = rootView.findViewWithTag("ViewConditionValue");
		showPanel = rootView.findViewWithTag("ViewShowAlert");
		subTitleShowPanel = rootView.findViewWithTag("ViewSubTitleShowAlert");
		subTitleAddPanel = rootView.findViewWithTag("ViewSubTitleAddAlert");

		// The value panel sits in a GridLayout and is fixed at 150 by 40 dp.
		ViewGroup.MarginLayoutParams valuePanelParams = (GridLayout.LayoutParams) conditionValuePanel.getLayoutParams();
		valuePanelParams.width = (int) ViewUtil.dp(activity, 150);
		valuePanelParams.height = (int) ViewUtil.dp(activity, 40);
		conditionValuePanel.setLayoutParams(valuePanelParams);
		subTitleShowPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dp(activity, 40)));
		subTitleAddPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dp(activity, 40)));

		// When embedded in stock mode, both panels open; when embedded with a complete pending
		// selection, only the add form opens. Full screen always opens both and installs a custom
		// action bar with the item name and a back button.
		if (embedded) {
			if (isStockMode()) {
				isOpen = true;
				isOpenAdd = true;
			} else if (ConditionSelection.conditionCode != null && ConditionSelection.conditionName != null && ConditionSelection.conditionType != null && ConditionSelection.showConditionValue && ConditionSelection.conditionUnit != null) {
				isOpen = false;
				isOpenAdd = true;
			}
		} else {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setBackgroundDrawable(null);
			actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			((TextView) actionBarView.findViewById(R.id.text)).setText(stkItem.name);
			Button backButton = (Button) actionBarView.findViewById(R.id.left);
			backButton.setBackgroundResource(R.drawable.btn_back_2);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.onBackPressed();
					AlertHelper.hideKeyboard(activity, view);
				}
			});
			getSupportActionBar().setCustomView(actionBarView);
			isOpen = true;
			isOpenAdd = true;
		}

		String frame = "";
		// The quote strip is built in full screen and in embedded stock mode only, so only then do
		// priceView, updnPriceView and rangeView exist, bound to DEAL, UPDN_PRICE and RANGE.
		if (embedded && isStockMode() || !embedded) {
			rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
			rootView.findViewWithTag("ViewItem").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ViewUtil.dp(activity, 40)));
			LinearLayout.LayoutParams itemTextParams = (LinearLayout.LayoutParams) rootView.findViewWithTag("TextItem").getLayoutParams();
			itemTextParams.leftMargin = (int) ViewUtil.dp(activity, 10);
			rootView.findViewWithTag("TextItem").setLayoutParams(itemTextParams);
			// The item label is fitted into 1.5/9.5 of the screen width, about 170 px on a 1080 px
			// wide screen.
			DisplayUtil.fitText((TextView) rootView.findViewWithTag("TextItem"), properties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
					(int) (ViewUtil.getScreenWidth(activity) * 1.5 / 9.5), ViewUtil.dp(activity, 18));

			priceView = (DratetoTextView) rootView.findViewById(R.id.view_price).findViewById(R.id.text_data);
			updnPriceView = (DratetoTextView) rootView.findViewById(R.id.view_updn_price).findViewById(R.id.text_data);
			rangeView = (DratetoTextView) rootView.findViewById(R.id.view_range).findViewById(R.id.text_data);
			priceView.setStkItemKey("DEAL");
			priceView.setTextSize((int) ViewUtil.dp(activity, 18));
			priceView.setGravity(Gravity.CENTER);
			priceView.setSTKItem(stkItem);
			priceView.invalidate();
			updnPriceView.setStkItemKey("UPDN_PRICE");
			updnPriceView.setTextSize((int) ViewUtil.dp(activity, 18));
			updnPriceView.setGravity(Gravity.CENTER);
			updnPriceView.setSTKItem(stkItem);
			updnPriceView.invalidate();
			rangeView.setStkItemKey("RANGE");
			rangeView.setTextSize((int) ViewUtil.dp(activity, 18));
			rangeView.setGravity(Gravity.CENTER);
			rangeView.setSTKItem(stkItem);
			rangeView.invalidate();
		}

		// An absent property gives [""], a single empty option.
		countNames = configProperties.getProperty("Alert_Setting_Count_Name", "").split(",");
		countCodes = configProperties.getProperty("Alert_Setting_Count_Code", "").split(",");
		// Same 1-based default as in msgResetInput. countNames and countCodes are parallel lists, and
		// one index selects from both.
		countIndex = Integer.parseInt(configProperties.getProperty("Alert_Setting_Count_Default", "1")) - 1;

		Bundle countBundle = new Bundle();
		countBundle.putString("title", properties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
		countBundle.putString("positive", properties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
		countBundle.putStringArray("menu", countNames);
		// A list dialog is created here, but the count selector's click builds a single-choice
		// replacement before showing it.
		countDialog = DialogUtil.createListDialog(activity, countBundle, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				countDialog.dismiss();
				countIndex = position;
				countSelectText.setText(countNames[countIndex]);
			}
		});

		closeButton = (Button) rootView.findViewWithTag("BtnClose");
		RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		closeParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		closeParams.topMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		closeParams.leftMargin = (int) ViewUtil.dp(activity, 4);
		closeParams.width = (int) DisplayUtil.dpToPx(activity, embedded ? 40 : 50);
		closeParams.height = (int) DisplayUtil.dpToPx(activity, embedded ? 25 : 30);
		closeButton.setLayoutParams(closeParams);
		DisplayUtil.fitText(closeButton, properties.getProperty("ALERT_NOTIFICATION_CLOSE", ""), closeParams.width, DisplayUtil.dpToPx(activity, embedded ? 12 : 16));
		// Close hides the add form and keeps the list open.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isOpen = true;
				isOpenAdd = false;
				updateAddPanel();
				updateShowPanel();
			}
		});

		((TextView) rootView.findViewWithTag("TextTitleAdd")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 14 : 18));
		((TextView) rootView.findViewWithTag("TextTitleAdd")).setText(properties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));

		joinButton = (Button) rootView.findViewWithTag("BtnJoin");
		RelativeLayout.LayoutParams joinParams = (RelativeLayout.LayoutParams) joinButton.getLayoutParams();
		joinParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		joinParams.topMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		joinParams.rightMargin = (int) ViewUtil.dp(activity, 4);
		joinParams.width = (int) DisplayUtil.dpToPx(activity, embedded ? 40 : 50);
		joinParams.height = (int) DisplayUtil.dpToPx(activity, embedded ? 25 : 30);
		DisplayUtil.fitText(joinButton, properties.getProperty("ALERT_NOTIFICATION_JOIN", ""), joinParams.width, DisplayUtil.dpToPx(activity, embedded ? 12 : 16));
		joinButton.setOnClickListener(joinClick);

		deleteButton = (Button) rootView.findViewWithTag("BtnDelete");
		if (AppConfig.appMode == 3) {
			deleteButton.setBackgroundResource(R.drawable.btn_red_stage3);
		}
		RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
		deleteParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		deleteParams.topMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		deleteParams.leftMargin = (int) ViewUtil.dp(activity, 4);
		deleteParams.width = (int) DisplayUtil.dpToPx(activity, embedded ? 40 : 50);
		deleteParams.height = (int) DisplayUtil.dpToPx(activity, embedded ? 25 : 30);
		DisplayUtil.fitText(deleteButton, properties.getProperty("ALERT_NOTIFICATION_DELETE", ""), deleteParams.width, DisplayUtil.dpToPx(activity, embedded ? 12 : 16));
		deleteButton.setOnClickListener(deleteClick);

		((TextView) rootView.findViewWithTag("TextTitleNotification")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 14 : 18));
		((TextView) rootView.findViewWithTag("TextTitleNotification")).setText(properties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));

		addButton = (Button) rootView.findViewWithTag("BtnAdd");
		RelativeLayout.LayoutParams addParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
		addParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		addParams.topMargin = (int) DisplayUtil.dpToPx(activity, embedded ? 2 : 4);
		addParams.rightMargin = (int) ViewUtil.dp(activity, 4);
		addParams.width = (int) DisplayUtil.dpToPx(activity, embedded ? 40 : 50);
		addParams.height = (int) DisplayUtil.dpToPx(activity, embedded ? 25 : 30);
		DisplayUtil.fitText(addButton, properties.getProperty("ALERT_NOTIFICATION_ADD", ""), addParams.width, DisplayUtil.dpToPx(activity, embedded ? 12 : 16));
		// Opens the add form for supported items. In appMode 3 window mode, Simple shows the form
		// alone and Medium shows both panels. If neither flag is set, the flags stay as they are
		// and the panels are only redrawn.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (stkItem == null) {
					ToastUtil.show(activity, languageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));
				} else if (stkItem.marketType != null && !stkItem.marketType.equals("09") && !stkItem.marketType.equals("11")
						&& !stkItem.marketType.equals("12") && !stkItem.marketType.equals("13")) {
					if (AppConfig.appMode == 3) {
						if (isWindowMode) {
							if (argumentBundle.getBoolean("Simple")) {
								isOpen = false;
								isOpenAdd = true;
							} else if (argumentBundle.getBoolean("Medium")) {
								isOpen = true;
								isOpenAdd = true;
							}
						} else {
							isOpen = true;
							isOpenAdd = true;
						}
					} else {
						isOpen = true;
						isOpenAdd = true;
					}
					updateAddPanel();
					updateShowPanel();
				} else {
					ToastUtil.show(activity, languageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		((TextView) rootView.findViewWithTag("TextNotificationCondition")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 15 : 20));
		((TextView) rootView.findViewWithTag("TextNotificationValue")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 15 : 20));
		((TextView) rootView.findViewWithTag("TextNotificationCount")).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 15 : 20));
		((TextView) rootView.findViewWithTag("TextNotificationCondition")).setText(properties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
		((TextView) rootView.findViewWithTag("TextNotificationValue")).setText(properties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
		((TextView) rootView.findViewWithTag("TextNotificationCount")).setText(properties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));

		Drawable selectionDrawable = activity.getResources().getDrawable(R.drawable.ic_button_selection_v3);
		selectionDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, embedded ? 18 : 26), (int) DisplayUtil.dpToPx(activity, embedded ? 12 : 18));

		conditionSelectText = (TextView) rootView.findViewWithTag("TextConditionSelect");
		conditionSelectText.setCompoundDrawables(null, null, selectionDrawable, null);
		conditionSelectText.setCompoundDrawablePadding((int) ViewUtil.dp(activity, 5));
		conditionSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 16 : 20));
		conditionSelectText.setHint(properties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		// Opens the condition selection page with request code 1000, passing the stored conditions
		// and the item's market type and type; the answer returns through onActivityResult.
		conditionSelectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (stkItem == null) {
					ToastUtil.show(activity, languageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));
				} else if (stkItem.marketType != null && !stkItem.marketType.equals("09") && !stkItem.marketType.equals("11")
						&& !stkItem.marketType.equals("12") && !stkItem.marketType.equals("13")) {
					AlertHelper.hideKeyboard(activity, view);
					Bundle eventBundle = new Bundle();
					eventBundle.putString("FunctionType", "EventManager");
					eventBundle.putString("FunctionEvent", "AlertCondition");
					Bundle config = new Bundle();
					config.putSerializable("AlertConditionData", alertList);
					config.putString("MarketType", stkItem.marketType);
					config.putString("Type", stkItem.type);
					eventBundle.putBundle("Config", config);
					eventHost.startFunctionForResult(eventBundle, 1000, AlertNotificationFragment2.this);
				} else {
					ToastUtil.show(activity, languageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));
				}
			}
		});

		conditionValueEdit = (DratetoEditText) rootView.findViewWithTag("EditConditionValue");
		conditionValueEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 16 : 18));
		conditionValueEdit.setHint(properties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
		if (AppConfig.appMode == 3) {
			conditionValueEdit.setBackgroundColor(ColorUtil.getColor(ThemeColors.editTextBackground));
			conditionValueEdit.setTextColor(Color.WHITE);
		}
		if (savedState.containsKey("test")) {
			conditionValueEdit.setText(savedState.getString("test"));
		}

		conditionTimeButton = (Button) rootView.findViewWithTag("BtnConditionValue");
		conditionTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 16 : 20));
		conditionTimeButton.setHint(properties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
		conditionTimeButton.setOnClickListener(timePickClick);

		countSelectText = (TextView) rootView.findViewWithTag("TextConditionCountSelect");
		countSelectText.setCompoundDrawables(null, null, selectionDrawable, null);
		countSelectText.setCompoundDrawablePadding((int) ViewUtil.dp(activity, 5));
		countSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 16 : 20));
		countSelectText.setHint(properties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
		countSelectText.setText(countNames[countIndex]);
		// Each click builds a single-choice dialog with the current countIndex preselected;
		// picking an option updates the index and the label together.
		countSelectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertHelper.hideKeyboard(activity, view);
				Bundle dialogBundle = new Bundle();
				dialogBundle.putString("title", languageProps.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
				dialogBundle.putString("positive", languageProps.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
				dialogBundle.putStringArray("menu", countNames);
				dialogBundle.putString("back", languageProps.getProperty("CANCEL"));
				countDialog = DialogUtil.createSingleChoiceDialog(activity, dialogBundle, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
						countDialog.dismiss();
						countIndex = position;
						countSelectText.setText(countNames[countIndex]);
					}
				}, 0, countIndex);
				countDialog.show();
			}
		});

		conditionUnitText = (TextView) rootView.findViewWithTag("TextConditionUnit");
		conditionUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, embedded ? 16 : 20));

		listView = (ListView) rootView.findViewWithTag("Listview");
		adapter = new AlertConditionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// initial panel state in window mode depends on the frame position
		if (embedded && !isOpen && !isOpenAdd && !isStockMode()) {
			// In appMode 3 the list simply opens. Otherwise frame state 2 opens the list, and
			// frame state 0 with FRAME_UP or frame state 1 with FRAME_DOWN opens both panels; any
			// other combination leaves both closed.
			if (AppConfig.appMode == 3) {
				isOpen = true;
			} else {
				String frameArgument = arguments.getString("FRAME");
				if (frameArgument != null) {
					frame = frameArgument;
				}
				if (frameState == 2) {
					isOpen = true;
				} else if (frameState == 0 && frame.equalsIgnoreCase("FRAME_UP ")) {
					isOpen = true;
					isOpenAdd = true;
				} else if (frameState == 1 && frame.equalsIgnoreCase("FRAME_DOWN ")) {
					isOpen = true;
					isOpenAdd = true;
				}
			}
		}

		updateAddPanel();
		updateShowPanel();

		// Double taps on the root, the list or the add layout go to DoubleTapListener; this is
		// wired only for embedded fragments outside stock mode.
		if (embedded && !isStockMode()) {
			final GestureDetector gestureDetector = new GestureDetector(activity, new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			rootView.findViewById(R.id.layout_add).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		// Called last, once every view and listener above is in place.
		eventHost.notifyViewReady();
		return rootView;
	}

	/**
	 * Undoes the registrations made in onCreateView and drops queued messages, so no handler case
	 * runs against a destroyed view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (!embedded) {
			PushManager.getInstance().removePushListener(pushListener);
		}
		if (embedded) {
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}
		resumeCallback = null;
		refreshCallback = null;
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Full screen only: refreshes the quote and conditions when the quote server's socket is
	 * connected; otherwise onTelegramResult can trigger the load later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!embedded && NetworkManager.getInstance().isSocketConnected(PublishTelegram.getInstance().getServerName(stkItem.code, true))) {
			refreshItem();
		}
	}

	/**
	 * Saves the panel flags, and the item outside embedded mode, for onCreate to restore; embedded
	 * instances take the item from the last stock bundle instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("IsOpen", isOpen);
		outState.putBoolean("IsOpenAdd", isOpenAdd);
		if (!embedded) {
			outState.putParcelable("stkItem", stkItem);
		}
	}

	/**
	 * Moves observer notifications onto uiHandler; the touch notification carries its data Bundle
	 * along.
	 */
	@Override
	public void onNotification(EnumSet.ObserverType type, Bundle bundle, Bundle data) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			Message msg = new Message();
			msg.what = msgWindowChange;
			uiHandler.sendMessage(msg);
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			Message msg = new Message();
			msg.what = msgWindowTouch;
			msg.setData(data);
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Receives true when the server returned a condition list for the item, and false when it
	 * returned none.
	 */
	public interface AlertStateListener {
		void onStateChanged(boolean hasData);
	}

	/**
	 * Lists alertList and tracks delete marks in the outer checkedItems Bundle, keyed by row
	 * position as a string. The constructor replaces checkedItems, so building a new adapter drops
	 * all marks.
	 */
	public class AlertConditionAdapter extends BaseAdapter {
		private int itemWidth;

		public AlertConditionAdapter() {
			checkedItems = new Bundle();
			// Column text width is 4/13 of the screen width minus ViewUtil.dp(activity, 8); on a
			// 1300 px screen that is 400 px minus that amount. The value column uses three
			// quarters of it.
			itemWidth = (int) (ViewUtil.getScreenWidth(activity) * 4.0F / 13.0F - ViewUtil.dp(activity, 8));
		}

		public boolean isChecked(int position) {
			return checkedItems.containsKey(String.valueOf(position));
		}

		/**
		 * Returns false, the new state, so toggle can pass it straight back.
		 */
		public boolean uncheck(int position) {
			checkedItems.remove(String.valueOf(position));
			return false;
		}

		public int getCheckedCount() {
			return checkedItems.size();
		}

		public boolean check(int position) {
			checkedItems.putBoolean(String.valueOf(position), true);
			return true;
		}

		// returns the new checked state
		public boolean toggle(int position) {
			if (checkedItems.containsKey(String.valueOf(position))) {
				return uncheck(position);
			}
			return check(position);
		}

		@Override
		public int getCount() {
			return alertList == null ? 0 : alertList.size();
		}

		@Override
		public Object getItem(int position) {
			return alertList == null ? null : alertList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; every row reports 0.
			return 0L;
		}

		/**
		 * Reuses the row's holder when convertView is given. Otherwise it inflates the
		 * appMode-specific layout and sizes the mark box to 25 dp and the row to 48 dp.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View itemView;
			if (convertView == null) {
				holder = new ViewHolder();
				if (AppConfig.appMode == 3) {
					itemView = activity.getLayoutInflater().inflate(R.layout.list_alert_notification_stage3, parent, false);
				} else {
					itemView = activity.getLayoutInflater().inflate(R.layout.list_alert_notification, parent, false);
				}
				holder.deleteCheck = (DratetoCheckBox) itemView.findViewWithTag("ImageDelete");
				holder.nameText = (TextView) itemView.findViewWithTag("TextConditionName");
				holder.valueText = (TextView) itemView.findViewWithTag("TextConditionValue");
				holder.countText = (TextView) itemView.findViewWithTag("TextConditionCount");
				// The check box takes no taps or focus, so the list's item click handles the
				// toggle.
				holder.deleteCheck.setClickable(false);
				holder.deleteCheck.setFocusable(false);
				RelativeLayout.LayoutParams checkParams = (RelativeLayout.LayoutParams) holder.deleteCheck.getLayoutParams();
				checkParams.width = (int) ViewUtil.dp(activity, 25);
				checkParams.height = (int) ViewUtil.dp(activity, 25);
				holder.deleteCheck.setLayoutParams(checkParams);
				itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dp(activity, 48)));
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				itemView = convertView;
			}
			Bundle item = (Bundle) getItem(position);
			holder.deleteCheck.setChecked(checkedItems.containsKey(String.valueOf(position)));
			ViewUtil.setTextFit(holder.nameText, conditionNames.get(item.getString("ConditionType")), itemWidth,
					(int) ViewUtil.dp(activity, 16));
			// The unit follows the value directly, so value 100 with unit % shows as "100%"; types
			// missing from the definitions show the bare value.
			if (conditionUnits.containsKey(item.getString("ConditionType"))) {
				ViewUtil.setTextFit(holder.valueText,
						item.getString("ConditionValue") + conditionUnits.get(item.getString("ConditionType")),
						itemWidth * 3 / 4, (int) ViewUtil.dp(activity, 16));
			} else {
				ViewUtil.setTextFit(holder.valueText, item.getString("ConditionValue"), itemWidth * 3 / 4, (int) ViewUtil.dp(activity, 16));
			}
			// A count equal to the configured unlimited code shows the unlimited label; any other
			// count is formatted into the ALERT_NOTIFICATION_COUNT pattern.
			if (item.getString("ConditionCount").equals(configProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
				DisplayUtil.fitText(holder.countText, properties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"), itemWidth,
						(int) ViewUtil.dp(activity, 16));
			} else {
				ViewUtil.setTextFit(holder.countText,
						String.format(properties.getProperty("ALERT_NOTIFICATION_COUNT"), item.getString("ConditionCount")),
						itemWidth, (int) ViewUtil.dp(activity, 16));
			}
			// Outside appMode 3, a single row, the first row, the last row and a middle row each
			// get their own background.
			if (AppConfig.appMode == 3) {
				itemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_center_bg_stage3);
			} else if (position == 0 && position == getCount() - 1) {
				itemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_bg);
			} else if (position == 0) {
				itemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_start_bg);
			} else if (position == getCount() - 1) {
				itemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_end_bg);
			} else {
				itemView.findViewWithTag("ViewListItem").setBackgroundResource(R.drawable.listview_select_center_bg);
			}
			return itemView;
		}
	}

	/**
	 * Handles double taps on the embedded view. In appMode 3 it reports to the parent fragment:
	 * request 100 with the Area argument for Simple, otherwise request 101. Other modes broadcast
	 * NOTIFICATION_WINDOW_CHANGE with the FRAME argument, and do nothing when FRAME is missing.
	 */
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (AppConfig.appMode == 3) {
				if (arguments.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				String frame = arguments.getString("FRAME");
				if (frame == null) {
					return true;
				}
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}

		/**
		 * Returning true on down lets the detector see the rest of the gesture, which double-tap
		 * detection needs.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}
	}

	/**
	 * Caches a row's views, so getView skips the tag lookups when it reuses the row.
	 */
	public class ViewHolder {
		public DratetoCheckBox deleteCheck;
		public TextView nameText;
		public TextView valueText;
		public TextView countText;
	}
}
