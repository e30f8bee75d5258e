/*
 * Shows one stock's balance-sheet figures in three tabs: a trend chart (tabIndex 0), a ratio view
 * (1) and a three-column table (2). requestData or requestSheetTelegram stores the requested
 * subject index in pendingIndex and sends it. The matching PacketListener parses the reply, caches
 * it in amountSheet or percentSheet and posts it to uiHandler with what 0. Handler case 0 then
 * rebuilds headers, the trend chart and the list adapter from tabIndex, functionIndex,
 * subjectPercentIndex and three quarter indexes, which the tab buttons, popups and chart listeners
 * also read and write. Tab and popup clicks redraw from a cached sheet when one exists and send a
 * request otherwise.
 */
package app.brokerage;

import app.ui.AlertHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.widget.DratetoButton;

import app.adapter.BalanceChartAdapter;
import app.view.chart.CustomListPicker;
import app.listener.IndexSelectListener;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

import java.util.ArrayList;

public class NativeBalanceSheetFragment extends BaseStockFragment {

	/**
	 * Prefix for this fragment's own preference keys and the tag for its debug logs. The season
	 * key commonFourSeasonTimeIndex is read and written without this prefix.
	 */
	private static String keyPrefix = "NativeBalanceSheetList";

	/**
	 * Static and false here, so the Log.d calls guarded by it in the response handlers and the
	 * chart touch listener are skipped.
	 */
	private static boolean debugMode = false;
	private View rootView;
	private DratetoButton tableTabButton, chartTabButton, ratioTabButton;
	private TextView selectFunctionText, subjectText, q1Text, q2Text, quarterListText, contentTitle1, contentTitle2, contentTitle3, contentTitle4, contentTitle5, contentTitle6, contentTitle7, seasonTitleText;
	private LinearLayout listItemLayout, quarterLayout, contentLayout, quarterListLayout, fourSeasonTitleLayout, contentTitleLayout, trendLayout;
	private RelativeLayout seasonTitleContainer, title7Layout;
	private ListView listView;
	private View arrowIcon, seasonArrowIcon, seasonEndArrowIcon;
	private ListPopupWindow functionPopup, subjectPopup, seasonPopup;
	private Drawable spinnerArrowOpen, spinnerArrowClose, subjectArrowOpen, subjectArrowClose;
	private CustomListPicker trendChartView;
	final int[] colors = new int[]{0xFF0C8BCF, 0xFFFFAF00, 0xFFE64D3E, 0xFF00C0BA, 0xFFA9C413};
	//gray
	private final int grayTextColor = 0xFFA3AEB2;
	private final int whiteTextColor = 0xFFE1E1E1;
	private final int dimTextColor = 0xFF777E81;
	/**
	 * Size in dp of the tab strip's height and of the square navigation and switch buttons.
	 * btnWidth in onCreateView divides the width left after one such square into four.
	 */
	private final int baseSize = 30;
	private RelativeLayout switchLayout;
	private ImageView switchIcon;

	/**
	 * Labels split on commas from configProperties. tabItemNames is replaced on each tab switch
	 * (PIC, RATE or LIST key), and BalanceSheetAdapter.getView indexes it by row position.
	 */
	private String[] tabItemNames, subjectNames, profitLossItemNames, seasonNames;
	
	/**
	 * Reply caches: amountSheet holds replies to request index 1 and percentSheet holds replies to
	 * index 2, as chosen through pendingIndex. setStockItem clears both, so the next display of a
	 * new stock requests data instead of showing the previous stock's figures.
	 */
	private NativeBalanceSheet amountSheet, percentSheet;

	private BalanceSheetAdapter listAdapter;
	private BalanceChartAdapter chartAdapter;

	private String stockId;

	/**
	 * functionIndex selects the *_unit_q lists (0) or the *_total lists (1) of a sheet.
	 * subjectPercentIndex selects amountSheet (0) or percentSheet (1), and the request index is
	 * subjectPercentIndex plus one. onCreate loads both with bounds 0 and 1.
	 */
	private int tabPosition, columnWidth, subjectPercentIndex, functionIndex;
	/**
	 * quarter1Index to quarter3Index are positions in the current item list, used for the table's
	 * three columns and passed to the quarter picker. pendingIndex records the index (1 or 2) of
	 * the last request sent, and the response handlers read it to choose which cache to fill.
	 */
	private int quarter1Index = 0, quarter2Index = 1, quarter3Index = 2, pendingIndex = 0;
	private boolean showChart = false, defaultShowChart = false;
	/**
	 * tabIndex 0 is the chart tab, 1 the ratio tab and 2 the table tab, with tabMin and tabMax as
	 * its load bounds. selectedLineIndex of -1 means no highlighted row or bar; each tab click and
	 * each season or function change resets it to -1.
	 */
	private int tabIndex = 0, tabMin = 0, tabMax = 2, functionMin = 0, functionMax = 1, subjectPercentMin = 0, subjectPercentMax = 1, selectedLineIndex = -1;
	private final int tabFirst = 0, tabSecond = 1, tabThird = 2;

	/**
	 * Shared by the three quarter-column popups. Whichever column was opened, it restores the idle
	 * arrow icon and the idle background and text colors on all three column headers.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
			q1Text.setBackgroundColor(0xFF182125);
			q2Text.setBackgroundColor(0xFF182125);
			quarterListLayout.setBackgroundColor(0xFF182125);
			quarterListText.setBackgroundColor(0xFF182125);
			q1Text.setTextColor(0xFFA3AEB2);
			q2Text.setTextColor(0xFFA3AEB2);
			quarterListText.setTextColor(0xFFA3AEB2);
		}
	};

	/**
	 * Called by the quarter picker with the three chosen indexes in column order. It stores them
	 * under the same keys that onCreate loads, resets the header look as dismissListener does,
	 * then redraws from the cache for the current subject or sends a request when that cache is
	 * empty.
	 */
	IndexSelectListener chartSelectionListener = new IndexSelectListener() {

		@Override
		public void onIndexSelected(int[] quarterIndexes) {

			quarter1Index = quarterIndexes[0];
			quarter2Index = quarterIndexes[1];
			quarter3Index = quarterIndexes[2];

			saveIntPreference(keyPrefix + "item1Index", quarter1Index);
			saveIntPreference(keyPrefix + "item2Index", quarter2Index);
			saveIntPreference(keyPrefix + "item3Index", quarter3Index);

			arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
			q1Text.setBackgroundColor(0xFF182125);
			q2Text.setBackgroundColor(0xFF182125);
			quarterListLayout.setBackgroundColor(0xFF182125);
			quarterListText.setBackgroundColor(0xFF182125);
			q1Text.setTextColor(0xFFA3AEB2);
			q2Text.setTextColor(0xFFA3AEB2);
			quarterListText.setTextColor(0xFFA3AEB2);

			// When a sheet is cached, the redraw runs through uiHandler with what 0. When no sheet
			// is cached, this message is not sent; the response handler posts its own message once
			// the reply arrives.
			Message msg = uiHandler.obtainMessage();

			if (subjectPercentIndex == 0 && amountSheet != null) {
				msg.obj = amountSheet;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			} else if (subjectPercentIndex == 1 && percentSheet != null) {
				msg.obj = percentSheet;
				msg.what = 0;
				uiHandler.sendMessage(msg);
			} else {
				// AppConfig.useDirectTelegram picks the transport. requestData replies go to
				// amountResponseHandler and requestSheetTelegram replies go to
				// percentResponseHandler. Both methods compute the same index and set pendingIndex
				// the same way.
				if (AppConfig.useDirectTelegram())
					requestData();
				else
					requestSheetTelegram();
			}
		}
	};

	/**
	 * Handles replies to requestData. It hides the progress indicator first. On success it posts
	 * the parsed sheet with what 0. On failure it posts what 0 with no obj, so handler case 0
	 * shows the no-data text.
	 */
	private PacketListener amountResponseHandler = new PacketListener() {
		@Override
		public void onResponse(TelegramResponse telegramData) {
			progressHelper.hideProgress();
			// Success needs statusCode 0, resultCode 0, and "000" found at an index greater than 0
			// in content. If "000" is absent, or appears only at the very start, the failure
			// branch runs.
			if (telegramData.statusCode == 0 && telegramData.resultCode == 0 && telegramData.content.indexOf("000") > 0) {
				NativeBalanceSheet sheet = null;

				if (debugMode)
					Log.d(keyPrefix, "telegramData.content=" + telegramData.content);

				// Tab 0 always requests index "1" (see requestData), so its reply is parsed with
				// the flag true and cached as amountSheet whatever subjectPercentIndex is. Other
				// tabs cache into the sheet that matches the subject that was requested.
				if (pendingIndex == 1) {
					// The sheet that is posted and the sheet that is cached come from two parser
					// calls on the same content with the same flag. The flag is true for
					// pendingIndex 1 and false otherwise.
					sheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);

					amountSheet = ParserTelegram.parseBalanceSheet(telegramData.content, true);
				} else {
					sheet = ParserTelegram.parseBalanceSheet(telegramData.content, false);
					percentSheet = ParserTelegram.parseBalanceSheet(telegramData.content, false);
				}

				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				msg.obj = sheet;
				uiHandler.sendMessage(msg);
			} else {
				// The failure path leaves both caches as they were. It shows the reply's message
				// and posts a what-0 message without a sheet.
				ToastUtil.show(activity, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onClosed() {
			// The connection closed before a reply arrived: show the timeout text from
			// messageProperties, post an empty what-0 message so the no-data layout appears, and
			// hide the progress indicator.
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
			progressHelper.hideProgress();
		}

	};

	/**
	 * Handles replies to requestSheetTelegram. It decodes rawData with ByteUtil.bytesToString
	 * instead of reading content, and parses the result code from that text. Success needs
	 * statusCode 0, resultCode 0, and a parsed code that equals "000" exactly.
	 */
	private PacketListener percentResponseHandler = new PacketListener() {

		@Override
		public void onResponse(TelegramResponse telegramData) {
			String content = ByteUtil.bytesToString(telegramData.rawData);
			String errorCode = ParserTelegram.parseResultCode(content);
			if (telegramData.statusCode == 0 && (telegramData.resultCode == 0 && errorCode.equals("000"))) {
				NativeBalanceSheet sheet = null;
				if (debugMode) {
					Log.d(keyPrefix, "telegramData.content=" + telegramData.content);
				}

				if (pendingIndex == 1) {
					sheet = ParserTelegram.parseBalanceSheet(ByteUtil.bytesToString(telegramData.rawData), true);

					amountSheet = ParserTelegram.parseBalanceSheet(ByteUtil.bytesToString(telegramData.rawData), true);
				} else {
					sheet = ParserTelegram.parseBalanceSheet(ByteUtil.bytesToString(telegramData.rawData), false);
					percentSheet = ParserTelegram.parseBalanceSheet(ByteUtil.bytesToString(telegramData.rawData), false);
				}

				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				msg.obj = sheet;
				uiHandler.sendMessage(msg);
			} else {
				// On failure the cache for the requested index is set to null. The next tab click
				// or picker choice then finds it empty and requests again, instead of redrawing
				// from old data.
				if (pendingIndex == 1) {
					amountSheet = null;
				} else {
					percentSheet = null;
				}
				ToastUtil.show(activity, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onClosed() {
			// Shows the timeout text and posts an empty what-0 message, which leaves the no-data
			// layout visible until a later request succeeds.
			ToastUtil.show(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

	};

	/**
	 * Index of the selected season option. It is stored under commonFourSeasonTimeIndex and loaded
	 * with bounds 0 and 4. SeasonOptionAdapter highlights and changes it, and handler case 0
	 * passes it to chartAdapter on the chart and ratio tabs.
	 */
	protected int seasonIndex = 0;

	/**
	 * The last window returned by StockPopup, either the report popup or a quarter picker. The
	 * column click handlers attach dismissListener to it when it is non-null.
	 */
	private PopupWindow popupWindow;

	// what: 0 = show a sheet, 1 = chart toggled, 2 = chart item selected
	private Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// A null obj means there is no sheet to show. This happens after failed or
					// closed requests, and when the function or season popups post the current
					// subject's cache while it is still empty.
					if (msg.obj != null) {

						NativeBalanceSheet sh = (NativeBalanceSheet) msg.obj;
						// Header layout per tab. Tab 0 shows content titles 1 to 5, tab 1 hides
						// them and shows contentTitle6 and title7Layout, and tab 2 swaps the
						// season header for the quarter column row. onCreateView applies the same
						// rule at start.
						if (tabIndex == 0) {
							fourSeasonTitleLayout.setVisibility(View.VISIBLE);
							listItemLayout.setVisibility(View.GONE);
							contentTitleLayout.setBackgroundColor(0xFF090A0B);
							contentTitle1.setVisibility(View.VISIBLE);
							contentTitle2.setVisibility(View.VISIBLE);
							contentTitle3.setVisibility(View.VISIBLE);
							contentTitle4.setVisibility(View.VISIBLE);
							contentTitle5.setVisibility(View.VISIBLE);
							contentTitle6.setVisibility(View.GONE);
							title7Layout.setVisibility(View.GONE);
						} else if (tabIndex == 1) {
							fourSeasonTitleLayout.setVisibility(View.VISIBLE);
							listItemLayout.setVisibility(View.GONE);
							contentTitleLayout.setBackgroundColor(0xFF182125);
							contentTitle1.setVisibility(View.GONE);
							contentTitle2.setVisibility(View.GONE);
							contentTitle3.setVisibility(View.GONE);
							contentTitle4.setVisibility(View.GONE);
							contentTitle5.setVisibility(View.GONE);
							contentTitle6.setVisibility(View.VISIBLE);
							title7Layout.setVisibility(View.VISIBLE);
						} else {
							fourSeasonTitleLayout.setVisibility(View.GONE);
							listItemLayout.setVisibility(View.VISIBLE);
						}
						// No-data is shown only when both caches are empty. One cached sheet is
						// enough to show contentLayout, even when the other subject is selected.
						if (amountSheet == null && percentSheet == null) {
							contentLayout.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
						} else {
							contentLayout.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
						}
						// profitLossItemNames is indexed by functionIndex, so the
						// STOCK_PROFIT_LOSS_ITEM config needs at least functionIndex + 1
						// comma-separated names.
						selectFunctionText.setText(profitLossItemNames[functionIndex]);
						if (tabIndex == 0) {
							// On the chart tab, the trend chart reads amountSheet rather than
							// msg.obj, because tab 0 requests index 1, whose reply is cached in
							// amountSheet. Function 0 plots pic_unit_q and function 1 plots
							// pic_total, both with 0 as the third argument.
							if (functionIndex == 0) {

								trendChartView.setData(amountSheet.pic_unit_q, null, 0);
								trendChartView.postInvalidate();

								trendLayout.setVisibility(View.VISIBLE);

							} else {

								trendChartView.setData(amountSheet.pic_total, null, 0);
								trendChartView.postInvalidate();

								trendLayout.setVisibility(View.VISIBLE);
							}
							// The selected line is carried across the redraw. Tab clicks set it to
							// -1 before posting, so a fresh tab starts with no highlight.
							trendChartView.setSelectLineIndex(selectedLineIndex);

							chartAdapter.setSeasonIndex(seasonIndex);

							// On tab 0 the subject label is fixed to subjectNames[0] with no arrow
							// drawable. This matches subjectText's click handler, which returns
							// early on this tab.
							DisplayUtil.fitText(subjectText, subjectNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, 12));
							subjectText.setCompoundDrawables(null, null, null, null);

						} else if (tabIndex == 1) {

							if (functionIndex == 0) {
								// On the ratio tab, the per-quarter series passes
								// subjectPercentIndex + 1 (1 or 2) as the third argument and the
								// cumulative series passes 0. Both read from msg.obj rather than
								// from a cache.
								trendChartView.setData(sh.rate_unit_q, null, subjectPercentIndex + 1);
								trendChartView.postInvalidate();
								trendLayout.setVisibility(View.VISIBLE);
							} else {
								trendChartView.setData(sh.rate_total, null, 0);
								trendChartView.postInvalidate();
								trendLayout.setVisibility(View.VISIBLE);
							}

							chartAdapter.setSeasonIndex(seasonIndex);

							trendChartView.setSelectLineIndex(selectedLineIndex);

						} else {
							// Table tab: the trend chart is hidden, and the three column headers
							// take their text from the quarter field of the items at quarter1Index
							// to quarter3Index. validateQuarterIndexes first pulls any index past
							// the end back into the list; an empty list leaves the headers
							// unchanged.
							listItemLayout.setVisibility(View.VISIBLE);
							fourSeasonTitleLayout.setVisibility(View.GONE);
							if (functionIndex == 0) {

								trendLayout.setVisibility(View.GONE);
								if (validateQuarterIndexes(sh.list_unit_q)) {
									q1Text.setText(sh.list_unit_q.get(quarter1Index).quarter);
									q2Text.setText(sh.list_unit_q.get(quarter2Index).quarter);
									quarterListText.setText(sh.list_unit_q.get(quarter3Index).quarter);
								}
							} else {

								trendLayout.setVisibility(View.GONE);
								if (validateQuarterIndexes(sh.list_total)) {
									q1Text.setText(sh.list_total.get(quarter1Index).quarter);
									q2Text.setText(sh.list_total.get(quarter2Index).quarter);
									quarterListText.setText(sh.list_total.get(quarter3Index).quarter);
								}
							}

							// Here the subject label is fitted to a sixth of the screen width and
							// gets the open arrow with 5 dp padding, because subjectText opens
							// subjectPopup on this tab.
							DisplayUtil.fitText(subjectText, subjectNames[subjectPercentIndex], (int) (DisplayUtil.getScreenWidth(activity) / 6), DisplayUtil.dpToPx(activity, 12));
							subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
							subjectText.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5));

						}
						// The adapters are refilled from the caches, not from msg.obj.
						// getProfitLossItems copies the list chosen by tabIndex and functionIndex,
						// and notifyDataSetInvalidated makes the ListView rebuild its rows.
						if (tabIndex == 0 && amountSheet != null) {

							listView.setAdapter(chartAdapter);

							ArrayList<NativeProfitLossItem> list = null;
							if (amountSheet != null) {
								list = getProfitLossItems(amountSheet);

								chartAdapter.setItems(list);
							}
							chartAdapter.notifyDataSetInvalidated();
						} else if (tabIndex == 1) {
							listView.setAdapter(chartAdapter);
							ArrayList<NativeProfitLossItem> list = null;
							if (subjectPercentIndex == 0 && amountSheet != null) {
								list = getProfitLossItems(amountSheet);
								chartAdapter.setItems(list);
							} else if (subjectPercentIndex == 1 && percentSheet != null) {
								list = getProfitLossItems(percentSheet);
								// Percent items go through setPercentItems with true; the amount
								// path above uses setItems.
								chartAdapter.setPercentItems(list, true);
							}
							chartAdapter.notifyDataSetInvalidated();
						} else if (tabIndex == 2) {
							// setSheet picks the item list and unit. If the selected subject's
							// cache is null, setSheet is skipped and the adapter keeps its
							// previous sheet while still being invalidated.
							if (subjectPercentIndex == 0 && amountSheet != null) {
								listAdapter.setSheet(amountSheet);
							} else if (subjectPercentIndex == 1 && percentSheet != null) {
								listAdapter.setSheet(percentSheet);
							}
							listAdapter.notifyDataSetInvalidated();

						}
						// When showChart is true the trend chart stays hidden, overriding the
						// VISIBLE set above. switchLayout's click flips this flag.
						if (showChart) {
							trendLayout.setVisibility(View.GONE);
						}
					} else {
						contentLayout.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					}
					break;
				// Sent by the switch button after it flips showChart: hide or show trendLayout to
				// match the flag, then refresh the table adapter.
				case 1:
					if (showChart) {
						trendLayout.setVisibility(View.GONE);
					} else {
						trendLayout.setVisibility(View.VISIBLE);
					}
					listAdapter.notifyDataSetChanged();
					break;
				// A bar in trendChartView was touched. Highlight the same row in chartAdapter,
				// scroll the list to it, and mark the bar in the chart.
				case 2:
					chartAdapter.setSelectedIndex(selectedLineIndex);
					chartAdapter.notifyDataSetInvalidated();
					listView.setSelection(selectedLineIndex);
					trendChartView.setSelectBarItem(selectedLineIndex);
					trendChartView.invalidate();
					break;
				default:
					return false;
			}
			return true;
		}
	});

	/**
	 * Returns false for an empty list so callers leave the headers alone. Otherwise, any index at
	 * or past the size is reset and stored. Example: size 2 with indexes 0, 1, 2 → only the third
	 * is out of range and becomes min(2, 1) = 1. With size 1, all three become 0.
	 */
	private boolean validateQuarterIndexes(ArrayList<NativeProfitLossItem> list) {
		if (list.size() == 0) return false;
		if (list.size() <= quarter1Index) { quarter1Index = Math.min(0, list.size() - 1); saveInt(keyPrefix + "item1Index", quarter1Index); }
		if (list.size() <= quarter2Index) { quarter2Index = Math.min(1, list.size() - 1); saveInt(keyPrefix + "item2Index", quarter2Index); }
		if (list.size() <= quarter3Index) { quarter3Index = Math.min(2, list.size() - 1); saveInt(keyPrefix + "item3Index", quarter3Index); }
		return true;
	}

	/**
	 * Sends the SpNewAsset command for stockId with index subjectPercentIndex + 1, forced to "1"
	 * on tab 0. pendingIndex must be set before sending, because percentResponseHandler reads it
	 * to choose the cache. A negative send result shows an error toast from AlertHelper.
	 */
	private void requestSheetTelegram() {
		String index = String.valueOf(subjectPercentIndex + 1);
		if (tabIndex == 0) {
			index = "1";
		}
		// Example: tab 2 with subjectPercentIndex 1 gives index "2" and pendingIndex 2, so the
		// reply is cached in percentSheet. On tab 0 the same subject gives "1", and the reply
		// fills amountSheet.
		pendingIndex = Integer.parseInt(index);

		String telString = RequestBuilder.getInstance().buildCommandRequest("SpNewAsset", stockId, index);
		int requestResult = PublishTelegram.getInstance().sendCommand("S", telString, percentResponseHandler);
		if (requestResult < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestResult));
		}

	}

	@Override
	public void setStockItem(STKItem newItem) {
		super.setStockItem(newItem);

		if (debugMode)
			Log.d(keyPrefix, "setSTKItem");
		amountSheet = null;
		percentSheet = null;

		if (newItem.code != null) {
			stockId = newItem.code;
		} else {
			stockId = "";
		}
	}

	/**
	 * For tabIndex 0 to 2 and functionIndex 0 to 1, tab 0 maps to pic_*, tab 1 to rate_* and tab 2
	 * to list_*; functionIndex 0 maps to *_unit_q and 1 to *_total. Any other pair falls to
	 * list_total. ArrayList.clone gives a shallow copy: the adapters get their own list but share
	 * the item objects.
	 */
	public ArrayList<NativeProfitLossItem> getProfitLossItems(NativeBalanceSheet sheet) {
		if (tabIndex == 0 && functionIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) sheet.pic_unit_q.clone();
		} else if (tabIndex == 0 && functionIndex == 1) {
			return (ArrayList<NativeProfitLossItem>) sheet.pic_total.clone();
		} else if (tabIndex == 1 && functionIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) sheet.rate_unit_q.clone();
		} else if (tabIndex == 1 && functionIndex == 1) {
			return (ArrayList<NativeProfitLossItem>) sheet.rate_total.clone();
		} else if (tabIndex == 2 && functionIndex == 0) {
			return (ArrayList<NativeProfitLossItem>) sheet.list_unit_q.clone();
		} else {
			return (ArrayList<NativeProfitLossItem>) sheet.list_total.clone();
		}
	}

	@Override
	public void restoreSelection() {
		super.restoreSelection();
		seasonIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);
		if (tabIndex == 0) {
			chartTabButton.performClick();
		} else if (tabIndex == 1) {
			ratioTabButton.performClick();
		} else if (tabIndex == 2) {
			tableTabButton.performClick();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			stockId = getArguments().getString("stkID", "");
		} else {
			stockId = savedInstanceState.getString("stkID");
		}

		showChart = loadBoolean(keyPrefix + "isShowChart", defaultShowChart);
		tabIndex = loadInt(keyPrefix + "upTabIndex", tabMin, tabMax);
		functionIndex = loadInt(keyPrefix + "selectFunctionItemIndex", functionMin, functionMax);
		subjectPercentIndex = loadInt(keyPrefix + "changeSubjectPercent", subjectPercentMin, subjectPercentMax);
		seasonIndex = loadInt("commonFourSeasonTimeIndex", 0, 4);

		// The quarter indexes are loaded with defaults but no bounds. validateQuarterIndexes pulls
		// them back when the current list is shorter.
		quarter1Index = loadInt(keyPrefix + "item1Index", 0);
		quarter2Index = loadInt(keyPrefix + "item2Index", 1);
		quarter3Index = loadInt(keyPrefix + "item3Index", 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Many listeners created below use fields assigned further down, such as switchLayout,
		// listView and subjectPopup. This works because the listeners run on later clicks; code
		// that invoked them during this method would find those fields null.
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getConfigProperties(activity);
		columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 5);

		subjectNames = configProperties.getProperty("STOCK_PERCENT_SUBJECT", "").split(",");
		tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");
		rootView = inflater.inflate(LayoutIds.native_balance_sheet_layout, container, false);
		rootView.setBackgroundColor(0xFF111416);

		// Example: a 1080 px wide screen at density 3 gives (1080 − 90 − 10) / 4 = 245 px for the
		// function label and for each of the three tab buttons.
		int btnWidth = (int) ((DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, baseSize) - 10) / 4);
		LinearLayout tabLayout = (LinearLayout)rootView.findViewById(IdRes.tab_layout);
		tabLayout.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, baseSize));
		selectFunctionText = (TextView)rootView.findViewById(IdRes.spinner_item_text);
		selectFunctionText.getLayoutParams().width = btnWidth;
		selectFunctionText.setTextColor(whiteTextColor);
		selectFunctionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));

		selectFunctionText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		spinnerArrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
		spinnerArrowOpen.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));
		spinnerArrowClose = getResources().getDrawable(DrawableIds.stockinfo_btn_close);

		spinnerArrowClose.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));
		// A modal popup half the screen wide, anchored under selectFunctionText. It lists
		// profitLossItemNames through an OptionAdapter in function mode (true).
		functionPopup = new ListPopupWindow(activity);
		functionPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 2);
		functionPopup.setModal(true);
		functionPopup.setAnchorView(selectFunctionText);
		functionPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity, 12));

		profitLossItemNames = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "").split(",");

		selectFunctionText.setText(profitLossItemNames[functionIndex]);
		selectFunctionText.setCompoundDrawables(null, null, null, null);
		functionPopup.setAdapter(new OptionAdapter(profitLossItemNames, true));
		// On dismiss the label gets the open arrow drawable, which the setup just above had
		// cleared.
		functionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				selectFunctionText.setCompoundDrawables(null, null, spinnerArrowOpen, null);
			}
		});

		quarterLayout = (LinearLayout)rootView.findViewById(IdRes.quarter_item);
		chartTabButton = (DratetoButton)rootView.findViewById(IdRes.the_income);
		tableTabButton = (DratetoButton)rootView.findViewById(IdRes.the_year);
		chartTabButton.setText("走勢圖");
		chartTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		chartTabButton.getLayoutParams().width = btnWidth;
		chartTabButton.setTextColor(whiteTextColor);
		chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
		// Chart tab click: style this button as pressed and the others as idle, show the switch,
		// store tabIndex 0, and clear the selection. The cache is reused only when
		// subjectPercentIndex is 0; with subject 1 it requests again, and the reply still fills
		// amountSheet because tab 0 forces index 1.
		chartTabButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				chartTabButton.setTextColor(whiteTextColor);
				tableTabButton.setTextColor(grayTextColor);
				tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				ratioTabButton.setTextColor(grayTextColor);
				ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

				switchLayout.setVisibility(View.VISIBLE);

				tabPosition = 0;
				tabIndex = 0;

				saveIntPreference(keyPrefix + "upTabIndex", tabIndex);
				selectedLineIndex = -1;
				subjectText.setBackgroundColor(0xFF090A0B);
				tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_PIC", "").split(",");
				listView.setAdapter(chartAdapter);

				Message msg = uiHandler.obtainMessage();
				if (subjectPercentIndex == 0 && amountSheet != null) {
					msg.obj = amountSheet;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				} else {
					if (AppConfig.useDirectTelegram())
						requestData();
					else
						requestSheetTelegram();
				}
			}
		});
		tableTabButton.setText("資料表");
		tableTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		tableTabButton.setTextColor(grayTextColor);
		tableTabButton.getLayoutParams().width = btnWidth;
		tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// Table tab click: the switch is hidden with INVISIBLE, so it keeps its place in the row.
		// The LIST labels are loaded and listAdapter is attached before redrawing from the current
		// subject's cache or requesting it.
		tableTabButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);

				tableTabButton.setTextColor(whiteTextColor);
				chartTabButton.setTextColor(grayTextColor);
				chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				ratioTabButton.setTextColor(grayTextColor);
				ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

				switchLayout.setVisibility(View.INVISIBLE);

				tabPosition = 0;
				tabIndex = 2;
				saveIntPreference(keyPrefix + "upTabIndex", tabIndex);
				selectedLineIndex = -1;
				subjectText.setBackgroundColor(0xFF182125);

				tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_LIST", "").split(",");

				listView.setAdapter(listAdapter);
				Message msg = uiHandler.obtainMessage();

				if (subjectPercentIndex == 0 && amountSheet != null) {
					msg.obj = amountSheet;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				} else if (subjectPercentIndex == 1 && percentSheet != null) {
					msg.obj = percentSheet;
					msg.what = 0;
					uiHandler.sendMessage(msg);
				} else {
					if (AppConfig.useDirectTelegram())
						requestData();
					else
						requestSheetTelegram();
				}
			}
		});

		ratioTabButton = (DratetoButton)rootView.findViewById(IdRes.the_cash);
		ratioTabButton.setText("變現比");
		ratioTabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		ratioTabButton.setTextColor(grayTextColor);
		ratioTabButton.getLayoutParams().width = btnWidth;
		ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		// Ratio tab click: same pattern with tabIndex 1 and the RATE labels. It does not swap the
		// list adapter itself; handler case 0 attaches chartAdapter for this tab.
		ratioTabButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				ratioTabButton.setTextColor(whiteTextColor);
				chartTabButton.setTextColor(grayTextColor);
				chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				tableTabButton.setTextColor(grayTextColor);
				tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

				switchLayout.setVisibility(View.VISIBLE);

				tabPosition = 0;
				tabIndex = 1;
				saveIntPreference(keyPrefix + "upTabIndex", tabIndex);
				selectedLineIndex = -1;

				subjectText.setBackgroundColor(0xFF182125);
				tabItemNames = configProperties.getProperty("STOCK_BALANCE_SHEET_RATE", "").split(",");

				Message msg = uiHandler.obtainMessage();
				if (subjectPercentIndex == 0 && amountSheet != null) {
					msg.obj = amountSheet;
					msg.what = 0;
					uiHandler.sendMessage(msg);

				} else if (subjectPercentIndex == 1 && percentSheet != null) {
					msg.obj = percentSheet;
					msg.what = 0;
					uiHandler.sendMessage(msg);

				} else {
					if (AppConfig.useDirectTelegram())
						requestData();
					else
						requestSheetTelegram();
				}

			}
		});

		DratetoButton navigationButton = (DratetoButton)rootView.findViewById(IdRes.the_all);
		navigationButton.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, baseSize);
		navigationButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, baseSize);
		navigationButton.setText(loadMessageProperties(activity).getProperty("BTN_ALL"));
		navigationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 13));
		navigationButton.setTextColor(grayTextColor);

		// Opens the full financial report popup for stockId. The returned window replaces
		// popupWindow.
		navigationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow = StockPopup.showFinancialReportSimple(activity, stockId, "Stockinfo_financial_balance_sheet");
			}
		});

		switchLayout = (RelativeLayout)rootView.findViewById(IdRes.icon_background);
		switchLayout.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, baseSize);
		switchLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, baseSize);
		switchLayout.setBackgroundColor(0xFF2C3235);

		switchIcon = (ImageView)rootView.findViewById(IdRes.icon_diagram_list_switch);
		switchIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 16);
		switchIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 12);
		if (showChart) {
			switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
		} else {
			switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
		}
		// Flips showChart, stores it, updates the icon and posts what 1 so the handler shows or
		// hides trendLayout. Click callbacks already run on the UI thread, where runOnUiThread
		// runs the block at once.
		switchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				showChart = !showChart;
				saveBooleanPreference(keyPrefix + "isShowChart", showChart);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (showChart) {
							switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
						} else {
							switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
						}
						uiHandler.sendEmptyMessage(1);
					}
				});
			}
		});

		// The initial tab styling matches the click handlers, so the saved tab looks selected
		// before any data arrives.
		if (tabIndex == 0) {
			chartTabButton.setTextColor(whiteTextColor);
			chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);

			ratioTabButton.setTextColor(grayTextColor);
			ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

			tableTabButton.setTextColor(grayTextColor);
			tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

			switchLayout.setVisibility(View.VISIBLE);

		} else if (tabIndex == 1) {

			chartTabButton.setTextColor(grayTextColor);
			chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

			ratioTabButton.setTextColor(whiteTextColor);
			ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);

			tableTabButton.setTextColor(grayTextColor);
			tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

			switchLayout.setVisibility(View.VISIBLE);
		} else if (tabIndex == 2) {

			chartTabButton.setTextColor(grayTextColor);
			chartTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

			ratioTabButton.setTextColor(grayTextColor);
			ratioTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);

			tableTabButton.setTextColor(whiteTextColor);
			tableTabButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);

			switchLayout.setVisibility(View.INVISIBLE);
		}

		listItemLayout = (LinearLayout)rootView.findViewById(IdRes.list_item);
		arrowIcon = rootView.findViewById(IdRes.icon_arrow);
		arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
		// Half of 18 dp on each side, truncated to whole pixels, so the arrow stays smaller than
		// the 18 dp header text rows.
		arrowIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18) / 2;
		arrowIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 18) / 2;

		subjectText = (TextView)rootView.findViewById(IdRes.item_subject);
		subjectText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
		subjectText.setTextColor(dimTextColor);

		q1Text = (TextView)rootView.findViewById(IdRes.item_q1);
		q1Text.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
		q1Text.setText("--");
		q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
		q1Text.setTextColor(dimTextColor);

		q2Text = (TextView)rootView.findViewById(IdRes.item_q2);
		q2Text.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
		q2Text.setText("--");
		q2Text.setTextColor(dimTextColor);
		q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));

		quarterListLayout = (LinearLayout)rootView.findViewById(IdRes.item_q_list_layout);
		quarterListText = (TextView)rootView.findViewById(IdRes.item_q_list);
		quarterListText.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);
		quarterListText.setText("--");
		quarterListText.setTextColor(dimTextColor);
		quarterListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
		quarterListText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last popup argument names the column being edited: 0 for q1Text, 1 for
				// q2Text, 2 for quarterListText. The list is chosen by the same six-way rule as
				// getProfitLossItems, and nothing opens until the sheet for the current subject
				// has loaded.
				if ((subjectPercentIndex == 0 ? amountSheet : percentSheet) == null) return;
				int[] quarterIndexes = new int[]{quarter1Index, quarter2Index, quarter3Index};
				if (subjectPercentIndex == 0) {
					if (tabIndex == 0 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.pic_unit_q, quarterIndexes, 2, chartSelectionListener);

					} else if (tabIndex == 0 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.pic_total, quarterIndexes, 2, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.rate_unit_q, quarterIndexes, 2, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.rate_total, quarterIndexes, 2, chartSelectionListener);
					} else if (tabIndex == 2 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.list_unit_q, quarterIndexes, 2, chartSelectionListener);
					} else {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.list_total, quarterIndexes, 2, chartSelectionListener);
					}
				} else {
					if (tabIndex == 0 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.pic_unit_q, quarterIndexes, 2, chartSelectionListener);

					} else if (tabIndex == 0 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.pic_total, quarterIndexes, 2, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.rate_unit_q, quarterIndexes, 2, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.rate_total, quarterIndexes, 2, chartSelectionListener);
					} else if (tabIndex == 2 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.list_unit_q, quarterIndexes, 2, chartSelectionListener);
					} else {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.list_total, quarterIndexes, 2, chartSelectionListener);
					}
				}

				// While its picker is open, the third column and the arrow are highlighted.
				// dismissListener or chartSelectionListener puts the idle colors back.
				if (popupWindow != null) {
					popupWindow.setOnDismissListener(dismissListener);

					quarterListLayout.setBackgroundColor(0xFF0C8BCF);
					quarterListText.setBackgroundColor(0xFF0C8BCF);
					quarterListText.setTextColor(0xFFE1E1E1);
					arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
				}
			}
		});

		// Opens the same picker as the third column, but with column argument 0, and highlights
		// only q1Text.
		q1Text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a sheet for the current subject there is nothing to pick from, so the
				// click is ignored.
				if ((subjectPercentIndex == 0 ? amountSheet : percentSheet) == null) return;
				int[] quarterIndexes = new int[]{quarter1Index, quarter2Index, quarter3Index};
				if (subjectPercentIndex == 0) {

					if (tabIndex == 0 && functionIndex == 0) {

						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.pic_unit_q, quarterIndexes, 0, chartSelectionListener);

					} else if (tabIndex == 0 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.pic_total, quarterIndexes, 0, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.rate_unit_q, quarterIndexes, 0, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.rate_total, quarterIndexes, 0, chartSelectionListener);
					} else if (tabIndex == 2 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.list_unit_q, quarterIndexes, 0, chartSelectionListener);
					} else {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.list_total, quarterIndexes, 0, chartSelectionListener);
					}

				} else {
					if (tabIndex == 0 && functionIndex == 0) {

						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.pic_unit_q, quarterIndexes, 0, chartSelectionListener);

					} else if (tabIndex == 0 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.pic_total, quarterIndexes, 0, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.rate_unit_q, quarterIndexes, 0, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.rate_total, quarterIndexes, 0, chartSelectionListener);
					} else if (tabIndex == 2 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.list_unit_q, quarterIndexes, 0, chartSelectionListener);
					} else {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.list_total, quarterIndexes, 0, chartSelectionListener);
					}
				}

				if (popupWindow != null) {
					popupWindow.setOnDismissListener(dismissListener);
					q1Text.setBackgroundColor(0xFF0C8BCF);
					q1Text.setTextColor(0xFFE1E1E1);
					arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
				}
			}
		});

		// Column argument 1 tells the picker that the second index is being edited; only q2Text is
		// highlighted.
		q2Text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((subjectPercentIndex == 0 ? amountSheet : percentSheet) == null) return;
				int[] quarterIndexes = new int[]{quarter1Index, quarter2Index, quarter3Index};
				if (subjectPercentIndex == 0) {

					if (tabIndex == 0 && functionIndex == 0) {

						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.pic_unit_q, quarterIndexes, 1, chartSelectionListener);

					} else if (tabIndex == 0 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.pic_total, quarterIndexes, 1, chartSelectionListener);

					} else if (tabIndex == 1 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.rate_unit_q, quarterIndexes, 1, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.rate_total, quarterIndexes, 1, chartSelectionListener);
					} else if (tabIndex == 2 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.list_unit_q, quarterIndexes, 1, chartSelectionListener);
					} else {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, amountSheet.list_total, quarterIndexes, 1, chartSelectionListener);

					}
				} else {
					if (tabIndex == 0 && functionIndex == 0) {

						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.pic_unit_q, quarterIndexes, 1, chartSelectionListener);

					} else if (tabIndex == 0 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.pic_total, quarterIndexes, 1, chartSelectionListener);

					} else if (tabIndex == 1 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.rate_unit_q, quarterIndexes, 1, chartSelectionListener);
					} else if (tabIndex == 1 && functionIndex == 1) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.rate_total, quarterIndexes, 1, chartSelectionListener);
					} else if (tabIndex == 2 && functionIndex == 0) {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.list_unit_q, quarterIndexes, 1, chartSelectionListener);
					} else {
						popupWindow = StockPopup.showProfitLossPopup(activity, progressHelper, host, percentSheet.list_total, quarterIndexes, 1, chartSelectionListener);

					}
				}
				if (popupWindow != null) {
					popupWindow.setOnDismissListener(dismissListener);
					q2Text.setBackgroundColor(0xFF0C8BCF);
					q2Text.setTextColor(0xFFE1E1E1);
					arrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
				}
			}
		});

		// Idle header colors at start, the same values that dismissListener and
		// chartSelectionListener restore.
		q1Text.setBackgroundColor(0xFF182125);
		q2Text.setBackgroundColor(0xFF182125);
		quarterListLayout.setBackgroundColor(0xFF182125);
		quarterListText.setBackgroundColor(0xFF182125);

		fourSeasonTitleLayout = (LinearLayout)rootView.findViewById(IdRes.four_season_title_layout);
		fourSeasonTitleLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 18);

		seasonTitleContainer = (RelativeLayout)rootView.findViewById(IdRes.season_title_layout);

		seasonTitleText = (TextView)rootView.findViewById(IdRes.season_title);
		seasonArrowIcon = rootView.findViewById(IdRes.four_season_time_arrow_icon);
		seasonArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
		seasonArrowIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 8);
		seasonArrowIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 8);

		// Opens the season list anchored to seasonTitleText. Its dismiss listener, set below,
		// restores the small arrow.
		seasonTitleContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				seasonPopup.show();
				seasonArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
			}
		});

		contentTitleLayout = (LinearLayout)rootView.findViewById(IdRes.season_content_title_layout);

		// Title colors in content-title order. Inside this method this local array hides the
		// five-color field of the same name.
		int[] colors = new int[]{0xFF0C8BCF, 0xFFA9C413, 0xFFFFAF00, 0xFF7A50A4, 0xFFE74C3B, 0xFFFFAF00, 0xFF0C8BCF};

		contentTitle1 = (TextView)rootView.findViewById(IdRes.season_content_title1);
		DisplayUtil.fitColoredText(contentTitle1, "股東權益", contentTitle1.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[0]);
		contentTitle2 = (TextView)rootView.findViewById(IdRes.season_content_title2);
		DisplayUtil.fitColoredText(contentTitle2, "負債", contentTitle2.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[1]);
		contentTitle3 = (TextView)rootView.findViewById(IdRes.season_content_title3);
		DisplayUtil.fitColoredText(contentTitle3, "資產", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[2]);
		contentTitle4 = (TextView)rootView.findViewById(IdRes.season_content_title4);
		DisplayUtil.fitColoredText(contentTitle4, "流動資產", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[3]);

		contentTitle5 = (TextView)rootView.findViewById(IdRes.season_content_title5);
		DisplayUtil.fitColoredText(contentTitle5, "流動負債", contentTitle3.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[4]);

		contentTitle6 = (TextView)rootView.findViewById(IdRes.season_content_title6);
		DisplayUtil.fitColoredText(contentTitle6, "現金佔流動資產比", contentTitle6.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[5]);

		title7Layout = (RelativeLayout)rootView.findViewById(IdRes.season_content_title7_layout);

		contentTitle7 = (TextView)rootView.findViewById(IdRes.season_content_title7);
		DisplayUtil.fitColoredText(contentTitle7, "應收票據及帳款佔比", contentTitle7.getWidth(), DisplayUtil.dpToPx(activity, 12), colors[6]);

		seasonEndArrowIcon = rootView.findViewById(IdRes.four_season_end_arrow_icon);
		seasonEndArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
		seasonEndArrowIcon.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 8);
		seasonEndArrowIcon.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 8);

		// Same per-tab header visibility rule as handler case 0, applied once so the layout
		// matches the saved tab before the first sheet arrives.
		if (tabIndex == 0) {
			fourSeasonTitleLayout.setVisibility(View.VISIBLE);
			listItemLayout.setVisibility(View.GONE);
			contentTitleLayout.setBackgroundColor(0xFF090A0B);
			contentTitle1.setVisibility(View.VISIBLE);
			contentTitle2.setVisibility(View.VISIBLE);
			contentTitle3.setVisibility(View.VISIBLE);
			contentTitle4.setVisibility(View.VISIBLE);
			contentTitle5.setVisibility(View.VISIBLE);
			contentTitle6.setVisibility(View.GONE);
			title7Layout.setVisibility(View.GONE);
		} else if (tabIndex == 1) {
			fourSeasonTitleLayout.setVisibility(View.VISIBLE);
			listItemLayout.setVisibility(View.GONE);
			contentTitleLayout.setBackgroundColor(0xFF182125);
			contentTitle1.setVisibility(View.GONE);
			contentTitle2.setVisibility(View.GONE);
			contentTitle3.setVisibility(View.GONE);
			contentTitle4.setVisibility(View.GONE);
			contentTitle5.setVisibility(View.GONE);
			contentTitle6.setVisibility(View.VISIBLE);
			title7Layout.setVisibility(View.VISIBLE);
		} else {
			fourSeasonTitleLayout.setVisibility(View.GONE);
			listItemLayout.setVisibility(View.VISIBLE);
		}
		// On the ratio tab, subjectPopup is reused: it is anchored to the season title and moved
		// right by 60% of the screen width. subjectText's click moves it back, so each opener sets
		// the anchor and offset itself before show.
		contentTitleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tabIndex == 1) {
					subjectPopup.setAnchorView(seasonTitleText);
					subjectPopup.setHorizontalOffset((int) (DisplayUtil.getScreenWidth(activity) * 0.6));
					subjectPopup.show();
					seasonEndArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_p);
				}
			}
		});

		// A modal season list a quarter of the screen wide. SeasonOptionAdapter highlights
		// seasonIndex and changes it on click.
		seasonNames = configProperties.getProperty("FOUR_SEASON_TIME_SELECT_CONTENT", "").split(",");

		seasonPopup = new ListPopupWindow(activity);
		seasonPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 4);
		seasonPopup.setModal(true);
		seasonPopup.setAnchorView(seasonTitleText);
		seasonPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity, 12));

		seasonPopup.setAdapter(new SeasonOptionAdapter(seasonNames, false));
		seasonPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				seasonArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
			}
		});

		subjectArrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
		subjectArrowOpen.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));
		subjectArrowClose = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
		subjectArrowClose.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 15), (int) DisplayUtil.dpToPx(activity, 12));

		// Initial subject label: subjectNames[0] on tab 0, otherwise the saved subject, fitted to
		// a sixth of the screen width with no arrow until a redraw or dismissal adds one.
		if (tabIndex == 0) {
			DisplayUtil.fitText(subjectText, subjectNames[0], (int) (DisplayUtil.getScreenWidth(activity) / 6), DisplayUtil.dpToPx(activity, 12));
		} else {
			DisplayUtil.fitText(subjectText, subjectNames[subjectPercentIndex], (int) (DisplayUtil.getScreenWidth(activity) / 6), DisplayUtil.dpToPx(activity, 12));
		}
		subjectText.setCompoundDrawables(null, null, null, null);
		subjectText.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 5));

		// Ignored on tab 0, where the chart reads amountSheet. On other tabs it opens subjectPopup
		// under the label and shows the close arrow until dismissal.
		subjectText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tabIndex == 0) {
					return;
				} else {
					subjectPopup.setAnchorView(subjectText);
					subjectPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity, 12));
					subjectPopup.show();
					subjectText.setCompoundDrawables(null, null, subjectArrowClose, null);
				}
			}
		});

		// A modal popup a third of the screen wide, listing subjectNames through OptionAdapter in
		// subject mode (false). Choosing a new entry triggers a request.
		subjectPopup = new ListPopupWindow(activity);
		subjectPopup.setWidth((int) DisplayUtil.getScreenWidth(activity) * 1 / 3);
		subjectPopup.setModal(true);
		subjectPopup.setAnchorView(subjectText);
		subjectPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(activity, 12));
		subjectPopup.setAdapter(new OptionAdapter(subjectNames, false));
		subjectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				subjectText.setCompoundDrawables(null, null, subjectArrowOpen, null);
				seasonEndArrowIcon.setBackgroundResource(DrawableIds.b_btn_more_small_n);
			}
		});

		trendLayout = (LinearLayout)rootView.findViewById(IdRes.trend_layout);
		// A third of the screen height minus 28 dp. Example: 1920 px tall at density 3 gives 640 −
		// 84 = 556 px.
		trendLayout.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 3) - (int) DisplayUtil.dpToPx(activity, 14) * 2;
		trendChartView = new CustomListPicker(activity);
		// The listener compares getTouchedItem to -1 to tell whether an item was hit. A hit stores
		// the index and posts what 2 so the list and chart highlight it. In either case the event
		// is passed on to the chart's own onTouchEvent.
		trendChartView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (debugMode)
					Log.d(keyPrefix, "layout onTouch");

				int selectedIndex = trendChartView.getTouchedItem(event);
				if (selectedIndex != -1) {
					selectedLineIndex = selectedIndex;
					Message msg = uiHandler.obtainMessage();
					msg.what = 2;
					uiHandler.sendMessage(msg);
				}
				return trendChartView.onTouchEvent(event);
			}
		});

		trendLayout.addView(trendChartView);

		// The chart starts visible only when showChart is false and the saved tab is not the
		// table.
		if (!showChart && tabIndex != 2) {
			trendLayout.setVisibility(View.VISIBLE);
		} else {
			trendLayout.setVisibility(View.GONE);
		}
		listView = (ListView)rootView.findViewById(IdRes.basedata_listview);
		// listAdapter serves the table tab, and chartAdapter serves the chart and ratio tabs.
		// listAdapter is attached first, and handler case 0 or the tab clicks swap adapters as
		// needed.
		listAdapter = new BalanceSheetAdapter();

		chartAdapter = new BalanceChartAdapter(activity, trendChartView);
		// A bar tapped inside a chart row marks the same bar in trendChartView and records it as
		// the selected row.
		chartAdapter.setBarSelectListener(new BalanceChartAdapter.BarSelectListener() {

			@Override
			public void onBarSelected(int selectedIndex) {
				trendChartView.setSelectBarItem(selectedIndex);
				trendChartView.invalidate();
				selectedLineIndex = selectedIndex;
				chartAdapter.notifyDataSetChanged();
			}

		});
		listView.setAdapter(listAdapter);

		contentLayout = (LinearLayout)rootView.findViewById(IdRes.content_layout);

		noDataText = (TextView)rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending handler messages, so handler case 0 does not update views of a layout that
		// has been torn down.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Pairs with onCreate, which reads stkID back from the saved state when the fragment is
		// recreated.
		outState.putString("stkID", stockId);
	}

	@Override
	protected void requestData() {
		String index = String.valueOf(subjectPercentIndex + 1);
		if (tabIndex == 0) {
			index = "1";
		}
		pendingIndex = Integer.parseInt(index);
		String telString = RequestBuilder.getInstance().buildQuery("SpNewAsset", stockId, index);

		int requestResult = PublishTelegram.getInstance().send(telString, amountResponseHandler);
		if (requestResult < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestResult));
			progressHelper.hideProgress();
		}
	}

	/**
	 * Rows of the table tab. There is one row per value in the data array of the item at
	 * quarter1Index, and three columns from the items at quarter1Index to quarter3Index. Labels
	 * and colors depend on tabIndex at the time each row is drawn.
	 */
	private class BalanceSheetAdapter extends BaseAdapter {

		private ArrayList<NativeProfitLossItem> items;
		private NativeBalanceSheet sheet;
		private int columnWidth, textSize, titleTextSize;
		private String unit;
		private int[] colors = new int[]{0xFF0C8BCF, 0xFFA9C413, 0xFFFFAF00, 0xFF7A50A4, 0xFFE74C3B};

		private int[] tabColors = new int[]{0xFFFFAF00, 0xFF0C8BCF};
		private final int textColor = 0xFFE1E1E1;
		private final int bgColor = 0xFF111416;
		private final int selectedBgColor = 0xFF283337;

		/**
		 * Copies the list chosen by the same rule as getProfitLossItems and sets unit to "%" for
		 * the percent subject. The text sizes and column width are also computed here, before rows
		 * are drawn; getView later resets unit per tab.
		 */
		public void setSheet(NativeBalanceSheet sheet_) {
			sheet = sheet_;

			titleTextSize = (int) DisplayUtil.dpToPx(activity, 14);
			textSize = (int) DisplayUtil.dpToPx(activity, 10);
			columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4f);

			if (tabIndex == 0 && functionIndex == 0) {
				items = (ArrayList<NativeProfitLossItem>) sheet_.pic_unit_q.clone();
			} else if (tabIndex == 0 && functionIndex == 1) {
				items = (ArrayList<NativeProfitLossItem>) sheet_.pic_total.clone();
			} else if (tabIndex == 1 && functionIndex == 0) {
				items = (ArrayList<NativeProfitLossItem>) sheet_.rate_unit_q.clone();
			} else if (tabIndex == 1 && functionIndex == 1) {
				items = (ArrayList<NativeProfitLossItem>) sheet_.rate_total.clone();
			} else if (tabIndex == 2 && functionIndex == 0) {
				items = (ArrayList<NativeProfitLossItem>) sheet_.list_unit_q.clone();
			} else {
				items = (ArrayList<NativeProfitLossItem>) sheet_.list_total.clone();
			}

			if (subjectPercentIndex == 0) {
				unit = "";
			} else {
				unit = "%";
			}
		}

		@Override
		public int getCount() {
			// The row count is the length of the data array of the first column's item. A null or
			// empty list, or a null item, gives 0, so no rows appear before setSheet.
			if (items != null && items.size() != 0 && items.get(quarter1Index) != null) {
				return items.get(quarter1Index).data.length;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw value at position in the first column's item, matching the rows that
			// getCount counts.
			return items.get(quarter1Index).data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through an ItemViewHolder stored as the row's tag. The height is set again
		 * on reuse because tabIndex may have changed since the row was inflated: 32 dp on tab 0,
		 * 48 dp otherwise.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder;
			if (convertView == null) {
				itemViewHolder = new ItemViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutIds.native_balance_sheet_item, parent, false);
				RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(IdRes.layout_item);

				itemViewHolder.subjectText = (TextView) convertView.findViewById(IdRes.item_subject);
				itemViewHolder.circleText = (TextView) convertView.findViewById(IdRes.text_item_circle);
				itemViewHolder.secondSubjectText = (TextView) convertView.findViewById(IdRes.item_second_subject);
				itemViewHolder.q1Text = (TextView) convertView.findViewById(IdRes.item_q1);
				itemViewHolder.q2Text = (TextView) convertView.findViewById(IdRes.item_q2);
				itemViewHolder.q3Text = (TextView) convertView.findViewById(IdRes.item_q3);

				if (tabIndex == 0) {
					convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 32);
				} else {
					convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);
				}

				convertView.setTag(itemViewHolder);

			} else {
				itemViewHolder = (ItemViewHolder) convertView.getTag();

				if (tabIndex == 0) {
					convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 32);
				} else {
					convertView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);
				}
			}

			// The selected row gets the selectedBgColor value and the other rows get the bgColor
			// value, so a redraw moves the highlight.
			if (selectedLineIndex != -1 && position == selectedLineIndex) {
				convertView.setBackgroundColor(0xFF283337);
			} else {
				convertView.setBackgroundColor(0xFF111416);
			}
			// Tab 2 shows the plain label with no unit. Tab 1 splits each label at its first "("
			// into a main line and a second line. Any other tab prefixes a square glyph and colors
			// the label by position.
			if (tabIndex == 2) {
				if (tabItemNames.length > position)
					itemViewHolder.subjectText.setText(tabItemNames[position]);

				itemViewHolder.subjectText.setTextColor(textColor);
				itemViewHolder.secondSubjectText.setVisibility(View.GONE);
				itemViewHolder.circleText.setVisibility(View.GONE);
				unit = "";

			} else if (tabIndex == 1) {

				String circleSpace = activity.getResources().getString(StringIds.Circle) + " ";
				itemViewHolder.circleText.setText(circleSpace);

				if (tabItemNames.length > position) {
					// Example: a label "A(B)" shows "A" in subjectText and "(B)" in
					// secondSubjectText, both in the tabColors entry for that row.
					itemViewHolder.subjectText.setText(tabItemNames[position].substring(0, tabItemNames[position].indexOf("(")));
					itemViewHolder.secondSubjectText.setText(tabItemNames[position].substring(tabItemNames[position].indexOf("(")));
				}
				itemViewHolder.circleText.setTextColor(tabColors[position]);
				itemViewHolder.subjectText.setTextColor(tabColors[position]);
				itemViewHolder.secondSubjectText.setTextColor(tabColors[position]);
				itemViewHolder.secondSubjectText.setVisibility(View.VISIBLE);
				itemViewHolder.circleText.setVisibility(View.VISIBLE);

				if (subjectPercentIndex == 0) {
					unit = "";
				} else {
					unit = "%";
				}
			} else {
				String squareSpace = activity.getResources().getString(StringIds.Square) + " ";

				if (tabItemNames.length > position)
					itemViewHolder.subjectText.setText(squareSpace + tabItemNames[position]);
				itemViewHolder.subjectText.setTextColor(colors[position]);

				itemViewHolder.secondSubjectText.setVisibility(View.GONE);
				itemViewHolder.circleText.setVisibility(View.GONE);
				unit = "";
			}
			itemViewHolder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			itemViewHolder.circleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			itemViewHolder.secondSubjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			// Each column prints data[position] of its item followed by unit, or "--" when that
			// item is null.
			if (items != null && items.get(quarter1Index) != null) {
				itemViewHolder.q1Text.setText(items.get(quarter1Index).data[position] + unit);
			} else {
				itemViewHolder.q1Text.setText("--");
			}
			itemViewHolder.q1Text.setTextColor(0xFFE1E1E1);
			itemViewHolder.q1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

			if (items != null && items.get(quarter2Index) != null) {
				itemViewHolder.q2Text.setText(items.get(quarter2Index).data[position] + unit);
			} else {
				itemViewHolder.q2Text.setText("--");
			}
			itemViewHolder.q2Text.setTextColor(0xFFE1E1E1);
			itemViewHolder.q2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

			if (items != null && items.get(quarter3Index) != null) {
				itemViewHolder.q3Text.setText(items.get(quarter3Index).data[position] + unit);
			} else {
				itemViewHolder.q3Text.setText("--");
			}
			itemViewHolder.q3Text.setTextColor(0xFFE1E1E1);
			itemViewHolder.q3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

			itemViewHolder.subjectText.invalidate();
			itemViewHolder.q1Text.invalidate();
			itemViewHolder.q2Text.invalidate();
			itemViewHolder.q3Text.invalidate();

			// Marks this row in the trend chart and the list. notifyDataSetChanged redraws all
			// rows, so the old highlight is cleared by the selectedLineIndex check.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					ItemViewHolder selectedItem = (ItemViewHolder) view.getTag();
					trendChartView.setSelectLineIndex(position);
					trendChartView.invalidate();

					selectedLineIndex = position;

					view.setBackgroundColor(0xFF283337);
					listAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	/**
	 * Child views of one table row, cached as the row's tag so getView can skip findViewById on
	 * reuse.
	 */
	private class ItemViewHolder {
		TextView subjectText ,circleText ,secondSubjectText, q1Text, q2Text, q3Text;
	}

	/**
	 * One adapter for two popups: layout true edits functionIndex and layout false edits
	 * subjectPercentIndex. getView reads selectedIndex again from that field, so the highlight
	 * follows changes made elsewhere.
	 */
	private class OptionAdapter extends BaseAdapter {

		boolean layout;
		String prefix = "";
		String[] array;
		int selectedIndex;

		public OptionAdapter(String[] s_array, boolean isLayout) {
			array = s_array;
			layout = isLayout;
			if (layout) {
				selectedIndex = functionIndex;
			} else {
				selectedIndex = subjectPercentIndex;
			}
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
			}
			TextView item = (TextView) convertView.findViewById(IdRes.textview_item);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 10));
			item.setText(prefix + array[position]);

			if (layout) {
				selectedIndex = functionIndex;
			} else {
				selectedIndex = subjectPercentIndex;
			}
			if (position == selectedIndex) {
				item.setBackgroundColor(0xFF0C8BCE);
			} else {
				item.setBackgroundColor(0xFF2D3236);
			}
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clickView) {
					// Choosing the entry that is already selected does nothing and leaves the
					// popup open.
					if (selectedIndex != position) {
						selectedIndex = position;
						if (layout) {
							functionIndex = position;
							saveIntPreference(keyPrefix + "selectFunctionItemIndex", functionIndex);
							// A function change redraws from the current subject's cache without
							// sending a request. If that cache is null, handler case 0 shows the
							// no-data text.
							Message msg = uiHandler.obtainMessage();
							if (subjectPercentIndex == 0) {
								msg.obj = amountSheet;
							} else {
								msg.obj = percentSheet;
							}
							msg.what = 0;
							uiHandler.sendMessage(msg);
							tabPosition = 0;
							selectedLineIndex = -1;
							trendChartView.setSelectLineIndex(selectedLineIndex);
							selectFunctionText.setText(profitLossItemNames[selectedIndex]);

							functionPopup.dismiss();
						} else {
							// A subject change stores the new index, fits the label to a fifth of
							// the screen width, and requests the new subject without checking
							// either cache.
							subjectPercentIndex = position;
							saveIntPreference(keyPrefix + "changeSubjectPercent", subjectPercentIndex);
							DisplayUtil.fitText(subjectText, prefix + array[position], (int) DisplayUtil.getScreenWidth(activity) / 5, DisplayUtil.dpToPx(activity, 12));

							if (AppConfig.useDirectTelegram())
								requestData();
							else
								requestSheetTelegram();

							subjectPopup.dismiss();
						}
					}
				}
			});
			return convertView;

		}
	}

	/**
	 * Fills the season popup with seasonNames and highlights the entry at seasonIndex.
	 */
	private class SeasonOptionAdapter extends BaseAdapter {

		private String[] array;

		public SeasonOptionAdapter(String[] s_array, boolean isLayout) {
			array = s_array;

		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);
			}
			TextView item = (TextView) convertView.findViewById(IdRes.textview_item);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 12));
			item.setText(array[position]);

			if (position == seasonIndex) {
				item.setBackgroundColor(0xFF0C8BCE);
			} else {
				item.setBackgroundColor(0xFF2D3236);
			}
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clickView) {

					// A new choice is stored under the shared season key, clears the row
					// selection, and redraws from the current subject's cache. The popup closes
					// whether or not the choice changed.
					if (seasonIndex != position) {
						seasonIndex = position;
						saveIntPreference("commonFourSeasonTimeIndex", seasonIndex);

						selectedLineIndex = -1;

						Message msg = uiHandler.obtainMessage();
						if (subjectPercentIndex == 0) {
							msg.obj = amountSheet;
						} else {
							msg.obj = percentSheet;
						}
						msg.what = 0;
						uiHandler.sendMessage(msg);
					}
					seasonPopup.dismiss();
				}
			});
			return convertView;

		}
	}
}
