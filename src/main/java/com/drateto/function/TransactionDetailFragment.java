/*
 * Shows the trade ticks of one stock as a list with three tabs held in transactionState:
 * real-time, all (paged) and first page. requestTickData picks the query method and column keys,
 * then publishes either an indexed query answered by realTimeCallback or a method query answered
 * by dailyCallback. Both callbacks use requestId to drop replies to older requests. Parsed
 * TickData and most view changes reach the screen through the handler as msg* messages. Pushes
 * arrive through pushListener or onPushData and are merged by setTickList and mergeTicks, which
 * keep at most 101 rows, newest first, while firstIndex, lastIndex, pageIndex, totalCount and
 * pageSize form the paging state shared by the tab methods, page buttons, page dialog and pager.
 */
package com.drateto.function;

import config.ConfigManager;


import app.util.ByteUtil;
import app.util.ViewUtil;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.Analytics;
import app.ui.AlertHelper;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import dialog.DialogUtil;
import keys.BundleKeys;
import app.log.ErrorLogger;
import app.net.PushListener;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import storage.PreferenceStore;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import util.StockItemUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Keeps its own STKItem in stock: onStockChanged refills it through StockItemUtil.copy, onPushData
 * merges each push into it, and every query reads code, type and market from it.
 */
public class TransactionDetailFragment extends BaseFragment implements StockChangeListener {

	private STKItem stock;
	/**
	 * Set whenever columns are chosen; when true, mergeTicks reads the tick time from field 6
	 * instead of 4, and each row view receives it through setIsTWIndexPoint.
	 */
	private boolean isTwIndex;

	/**
	 * Start position sent with the next query. -1 marks a fresh start: indexed queries turn it
	 * into 0, method queries send it as is. The page buttons and the page dialog move it.
	 */
	private int firstIndex;
	/**
	 * Filled from TickData.lastIndex on each reply and read by the page-down button to compute the
	 * next firstIndex. mergeTicks declares a local of the same name, which hides this field inside
	 * that method.
	 */
	private int lastIndex;
	/**
	 * Rows per page and per query: 5 for newStockDetail in onCreate, otherwise the ListCount
	 * config value. updatePager, getCount and the paging formulas all divide or step by it.
	 */
	private int pageSize;
	/**
	 * Id returned by the last publish call; a negative value means the publish failed. Both
	 * callbacks ignore any reply whose requestId differs, so only the newest query fills the list.
	 */
	private int requestId;
	/**
	 * False from the moment requestTickData sends a query until a callback answers or reports the
	 * close. setTickList drops pushed ticks while it is false, unless newStockDetail is set.
	 */
	private boolean dataLoaded;

	/**
	 * Opened and loaded in onCreate; holds the odd-lot column set choice under
	 * PrefKeys.ODD_LOT_COLUMN_SET.
	 */
	private PreferenceStore preferences;

	private View rootView;
	private View bottomBar;
	private View pageBar;
	private RelativeLayout progressBar;
	private RelativeLayout notSupportView;
	private Button btnRealTime;
	private Button btnAll;
	private Button btnFirst;
	private Button btnPageUp;
	private Button btnPageDown;
	private TextView pageCountText;
	private LinearLayout titleLayout;
	/**
	 * One title view per entry of columnNames; msgRebuildTitles indexes it by column, so its
	 * length has to follow columnNames.
	 */
	private DratetoTextView[] titleViews;
	private ListView listView;
	private StyledDialog pageDialog;
	/**
	 * Created in onCreateView only for odd-lot views, anchored to the last title cell and filled
	 * by OddLotPopupAdapter.
	 */
	private ListPopupWindow oddLotPopup;

	private final String logTag = "TransactionDetail";

	/**
	 * Message codes for handler. They are final fields with constant values, which lets them serve
	 * as case labels in its switch.
	 */
	private final int msgWindowChange = 0;
	private final int msgHideProgress = 1;
	private final int msgShowProgress = 2;
	private final int msgShowMessage = 3;
	private final int msgShowTicks = 4;
	private final int msgSetTickList = 5;
	private final int msgShowList = 6;
	private final int msgNoAction = 7;
	private final int msgClearTicks = 8;
	private final int msgShowTimeout = 9;
	private final int msgTouchVisibility = 10;
	private final int msgRebuildTitles = 11;
	private final int msgNotSupported = 12;
	private final int msgInvalidateList = 13;
	private final int msgSetOddLotRow = 14;
	/**
	 * Values of transactionState. The starting value can come from the Transactionstate argument
	 * or from saved state, and those ints are read back as these values.
	 */
	private final int stateRealTime = 0;
	private final int stateAll = 1;
	private final int stateFirstPage = 2;

	/**
	 * Comes from the IsOddLotView argument or saved state. When set, queries use the code with
	 * .OD, titles come from columnNameSets, and the adapter can show an extra summary row from
	 * oddLotRow.
	 */
	private boolean isOddLot = false;
	private String[] columnNames;
	/**
	 * The two odd-lot column sets read from config in onCreateView; columnSetIndex chooses which
	 * one becomes columnNames.
	 */
	private String[][] columnNameSets;

	private TickAdapter adapter;
	private TickData tickData;

	/**
	 * Current tab. It also decides whether pushed ticks are taken (not on the all tab), how
	 * getItem orders rows, and which neighbour row feeds setLastVolume.
	 */
	private int transactionState = stateRealTime;
	/**
	 * Zero-based page shown in the pager; updatePager prints it plus one.
	 */
	private int pageIndex = 0;
	/**
	 * Total tick count from the last reply; 0 makes updatePager show --/-- and disable both page
	 * buttons.
	 */
	private int totalCount = 0;
	/**
	 * First visible row and its top offset. They are saved when scrolling stops and restored by
	 * msgShowList, onCreateView and saved state. Every tab switch and page move resets both to 0.
	 */
	private int scrollPosition = 0;
	private int scrollOffset = 0;
	private boolean restoreFlag = true;

	/**
	 * Cleared in onDestroyView; the row backgrounds come from TickAdapter's own drawables.
	 */
	private ColorDrawable darkBackground = new ColorDrawable(Color.parseColor("#0E0E0E"));
	private ColorDrawable lightBackground = new ColorDrawable(Color.parseColor("#161616"));
	private final int defaultTextSize = 16;
	/**
	 * Text color of the first-page button when it is selected; the other two tabs use
	 * normalTextColor when selected.
	 */
	private int selectedTextColor = 0xff006f92;
	private int normalTextColor = 0xffffffff;
	/**
	 * Row cap from the LimitCount argument or saved state; when above 0, getCount never returns
	 * more.
	 */
	private int limitCount = 0;

	/**
	 * Prepends to tickData.rows the ticks of newTicks that are newer than the current first row,
	 * then trims the list to 101 rows. Both lists are newest first. Example: rows start at time
	 * 100 and newTicks times are 103, 102, 100, 99. The backward scan stops at 102, then 102 and
	 * then 103 are inserted at index 0, so rows begin 103, 102, 100.
	 */
	private void mergeTicks(ArrayList<String[]> newTicks) {
		long maxTimeStamp = 0;
		// Field index of the tick time: 4 by default, 6 when isTwIndex, and 1 for market ZZ with a
		// type other than 01 or 02. The ZZ check runs last, so it wins.
		int startIndex = 4;
		int lastIndex;

		if (isTwIndex)
			startIndex = 6;
		if (stock.market.equals("ZZ")) {
			if (!stock.type.equals("01") && !stock.type.equals("02")) {
				startIndex = 1;
			}
		}

		// The newest held row sets the bar. If that row's time field does not parse, the row is
		// logged with all its fields and the stock, and the bar stays 0.
		if (tickData.rows.size() > 0) {
			String[] oldData = tickData.rows.get(0);
			if (oldData != null) {
				try {
					maxTimeStamp = Long.parseLong(oldData[startIndex]);
				} catch (Exception e) {
					StringBuilder sb = new StringBuilder();
					for (String str : oldData)
						sb.append(str + ",");

					ErrorLogger.log(e, "Data :" +
							sb.toString() + "stk :" + stock.toLogString());
				}
			}
		} else if (arguments.getBoolean("NewStockDetail")) {
			// With no rows yet and NewStockDetail set, the bar is -1, so a first tick with time 0
			// is also taken; otherwise the bar stays 0.
			maxTimeStamp = -1;
		}

		// Scans from the oldest end of newTicks and stops at the first tick newer than the bar; a
		// tick whose time does not parse is skipped. If none is newer, the loop ends at -1 and
		// nothing is added.
		for (lastIndex = newTicks.size() - 1; lastIndex >= 0; lastIndex--) { // search for the first valid new data.
			try {
				if (Long.parseLong(newTicks.get(lastIndex)[startIndex]) > maxTimeStamp) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (lastIndex >= 0) {
			// Inserting each tick at index 0, from that position down to 0, keeps newTicks' own
			// order at the head of rows.
			for (; lastIndex >= 0; lastIndex--) {// add new data to old data from the last to the first.
				if(lastIndex < newTicks.size()){
					tickData.rows.add(0, newTicks.get(lastIndex));
				}
			}
		}
		// Removes rows from the tail, the oldest end, until 101 remain. Example: with 105 rows,
		// indexes 104 down to 101 are removed.
		if (tickData.rows.size() > 101) {
			for(lastIndex  = tickData.rows.size() - 1; lastIndex >= 101 ; lastIndex--){
				tickData.rows.remove(lastIndex);
			}
		}
	}

	/**
	 * Switches to the paged tab at page one. The list stays hidden until msgShowList shows it
	 * after the reply. totalCount 0 makes updatePager show --/-- with both page buttons disabled
	 * until msgShowTicks runs it again with the server total.
	 */
	private void showAllTab() {
		pageIndex = 0;
		totalCount = 0;
		firstIndex = -1;
		lastIndex = -1;
		scrollPosition = 0;
		scrollOffset = 0;
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		transactionState = stateAll;
		btnAll.setBackgroundResource(DrawableIds.btn_lgray);
		btnFirst.setBackgroundResource(DrawableIds.btn_dgray);
		btnRealTime.setBackgroundResource(DrawableIds.btn_dgray);
		btnRealTime.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
		btnFirst.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
		btnAll.setTextColor(normalTextColor);
		btnFirst.setVisibility(View.VISIBLE);
		pageBar.setVisibility(View.VISIBLE);
		updatePager();
		requestTickData();
		// A page click leaves both buttons unclickable until a reply; switching tabs gives them
		// back at once.
		btnPageUp.setClickable(true);
		btnPageDown.setClickable(true);
	}

	/**
	 * Switches to the first-page tab. Unlike the other two tabs, it keeps totalCount and leaves
	 * the list visible. It starts at firstIndex 1 for indexed queries or pageSize for method
	 * queries, and getItem shows this tab's rows in reverse order.
	 */
	private void showFirstTab() {
		lastIndex = 0;
		scrollPosition = 0;
		scrollOffset = 0;
		progressBar.setVisibility(View.VISIBLE);
		pageIndex = 0;

		if(AppConfig.useIndexedQuery()){
			firstIndex = 1;
		} else {
			firstIndex = pageSize;
		}

		transactionState = stateFirstPage;
		pageBar.setVisibility(View.INVISIBLE);
		btnRealTime.setBackgroundResource(DrawableIds.btn_dgray);
		btnFirst.setBackgroundResource(DrawableIds.btn_lgray);
		btnAll.setBackgroundResource(DrawableIds.btn_dgray);
		btnRealTime.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
		btnFirst.setTextColor(selectedTextColor);
		btnAll.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
		requestTickData();
	}

	/**
	 * Switches to the real-time tab with the same reset as showAllTab but with the pager hidden.
	 * Only on this tab does pushListener pass pushed ticks on.
	 */
	private void showRealTimeTab() {
		pageIndex = 0;
		totalCount = 0;
		firstIndex = -1;
		lastIndex = -1;
		scrollPosition = 0;
		scrollOffset = 0;
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		transactionState = stateRealTime;
		btnRealTime.setBackgroundResource(DrawableIds.btn_lgray);
		btnFirst.setBackgroundResource(DrawableIds.btn_dgray);
		btnAll.setBackgroundResource(DrawableIds.btn_dgray);
		btnRealTime.setTextColor(normalTextColor);
		btnFirst.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
		btnAll.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
		pageBar.setVisibility(View.INVISIBLE);
		requestTickData();
	}

	/**
	 * Chooses the query and column keys for the current stock and tab, asks handler to rebuild the
	 * titles, and publishes the query. The reply comes back through realTimeCallback or
	 * dailyCallback, both of which compare requestId.
	 */
	private void requestTickData() {
		// A missing or restricted stock shows the not-supported text and returns before dataLoaded
		// is cleared, so no query is sent.
		if (stock == null || stock.restriction != null) {
			((TextView) notSupportView.findViewWithTag("Text")).setText(String.format(properties
					.getProperty("FUNCTION_NOT_SUPPORT_1"), properties
					.getProperty("TRANSACTION_DETAIL")));
			notSupportView.setVisibility(View.VISIBLE);

			return;
		}

		// Cleared here and set again by the callback, so pushes wait for the reply.
		dataLoaded = false;
		// Compact views take the not-supported view out of the layout; other views keep its space.
		if (compact) {
			if (notSupportView != null)
				notSupportView.setVisibility(View.GONE);
		} else {
			if (notSupportView != null)
				notSupportView.setVisibility(View.INVISIBLE);
		}

		String method = "";
		String stkType = stock.type == null ? "" : stock.type;
		String market = stock != null ? stock.market : "";

		// Without a market, nothing is sent. The progress is hidden in rdxSession; otherwise
		// pageNavigator ends its loading state.
		if (market == null || stkType == null) {
			if (rdxSession)
				handler.sendEmptyMessage(msgHideProgress);
			else
				pageNavigator.finishLoading();
			return;
		}

		// Column titles follow the query method. msgRebuildTitles rebuilds the title row from
		// columnNames before the query is sent.
		if (isOddLot) {
			// Odd-lot views always use GETTICK and keep the column set picked in the popup.
			method = "GETTICK";
			columnNames = columnNameSets[columnSetIndex];
		} else {
			// newStockDetail uses fixed column keys; market ZZ with type 01 or 02 gets the index
			// columns and GETETICK.
			if (newStockDetail) {
				if (market.equals("ZZ") && (stkType.equals("01") || stkType.equals("02"))) {
					isTwIndex = true;
					method = "GETETICK";
					columnNames = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
				} else {
					isTwIndex = false;
					method = "GETTICK";
					columnNames = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
				}
			} else {
				if (market.equals("ZZ") && (stkType.equals("01") || stkType.equals("02"))) {
					isTwIndex = true;
					method = "GETETICK";
					columnNames = ConfigLoader.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ", "").split(",");
				} else {
					isTwIndex = false;
					method = "GETTICK";
					// Type 05 in markets 02 or 03, and types 07, 08 or 09 in market ZZ, share the
					// TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW columns. dailyCallback and
					// the push paths treat these same combinations specially.
					if (stock.type.equals("05") && (stock.market.equals("02") || stock.market.equals("03"))) {
						columnNames = ConfigLoader.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW")
								.split(",");
					} else if (stock.market.equals("ZZ") && ((stock.type.equals("07") || stock.type.equals("08") || stock.type
							.equals("09")))) {
						columnNames = ConfigLoader.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW")
								.split(",");
					} else {
						columnNames = ConfigLoader.getConfig(activity).getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME", "").split(",");
					}
				}
			}
		}

		handler.sendEmptyMessage(msgRebuildTitles);

		// Indexed queries send no method and no .OD suffix, and realTimeCallback answers them; a
		// negative firstIndex becomes 0 first. Example: after showAllTab, firstIndex -1 and
		// pageSize 20 send 0 and 20.
		if (AppConfig.useIndexedQuery()) {
			if (firstIndex < 0)
				firstIndex = 0;
			requestId = PublishTelegram.getInstance().publishQuery(
					ConfigManager.getInstance().buildIndexedTickQuery(stock.code, pageSize, firstIndex), realTimeCallback);
		} else {

			// Method queries add .OD to the code for odd lots, pick the server from
			// getServerKey(code, true), and dailyCallback answers them.
			String code = stock.code;
			if (isOddLot)
				code += ".OD";
			requestId = PublishTelegram.getInstance().publish(PublishTelegram.getInstance().getServerKey(code, true),
					ConfigManager.getInstance().buildTickQuery(method, stock.type, code, firstIndex, pageSize), dailyCallback);
		}

		// A negative id means the publish failed. The code shows the error text for that id, ends
		// the loading state and makes the page buttons clickable again, since a page click had
		// disabled them.
		if (requestId < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, requestId));
			pageNavigator.finishLoading();
			progressBar.setVisibility(View.INVISIBLE);
			if (btnPageUp != null)
				btnPageUp.setClickable(true);
			if (btnPageDown != null)
				btnPageDown.setClickable(true);
			return;
		}

		// In rdxSession the spinner is shown through handler, which skips it for isNewStockDetail.
		if (rdxSession)
			handler.sendEmptyMessage(msgShowProgress);
	}

	/**
	 * Prints page/pages and enables the page buttons from pageIndex and totalCount. The page count
	 * is totalCount / pageSize rounded up: 45 ticks at 20 per page give 2 + 1 = 3. So page 0 shows
	 * 001/003 with only page down enabled, and page 2 shows 003/003 with only page up enabled.
	 */
	private void updatePager() {
		if (totalCount > 0) {
			pageCountText.setText(String.format("%03d/%03d", pageIndex + 1, totalCount / pageSize
					+ (totalCount % pageSize == 0 ? 0 : 1)));
			if (pageIndex == 0) {
				btnPageUp.setEnabled(false);
				// On page one, page down needs more than one page; 20 ticks at 20 per page leave
				// both buttons disabled.
				if (totalCount > pageSize)
					btnPageDown.setEnabled(true);
				else
					btnPageDown.setEnabled(false);
			} else {
				if (pageIndex == totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1) - 1) {
					btnPageUp.setEnabled(true);
					btnPageDown.setEnabled(false);
				} else {
					btnPageUp.setEnabled(true);
					btnPageDown.setEnabled(true);
				}
			}
		} else {
			pageCountText.setText("--/--");
			btnPageUp.setEnabled(false);
			btnPageDown.setEnabled(false);
		}
	}

	/**
	 * Answers indexed queries. dataLoaded is set and progress hidden before the requestId check,
	 * so even an outdated reply lets pushes through again.
	 */
	private final QueryCallback realTimeCallback = new QueryCallback() {

		@Override
		public void onResponse(QueryResult result) {
			dataLoaded = true;

			if (rdxSession)
				handler.sendEmptyMessage(msgHideProgress);

			if (result.status == 0 && result.code == 0) {
				// An outdated reply returns here before the page buttons are made clickable; the
				// reply to the current request does that.
				if (result.requestId != requestId)
					return;

				TickData data = null;
				// Parsing needs both type and market; if either is missing, nothing is shown.
				if (stock.type != null && stock.market != null)
					data = ParserTelegram.parseTickWithStock(result.rawContent, stock);

				if (data != null) {
					lastIndex = data.lastIndex;
					totalCount = data.total;

					// Outside rdxSession, each good reply registers the stock's push key.
					// pushListener is added only if hasPushListener says it is absent, so repeated
					// queries do not add it twice.
					if (!rdxSession) {
						PublishTelegram pt = PublishTelegram.getInstance();
						String publicKey = pt.getServerKey(stock.code, false);
						pt.register(publicKey, stock.code);
						if (!PushManager.getInstance().hasPushListener(pushListener)) {
							PushManager.getInstance().addPushListener(pushListener);
						}

					}

					Message m = new Message();
					m.what = msgShowTicks;
					m.obj = data;
					handler.sendMessage(m);
					// msgShowTicks installs the data first. msgShowList, 500 ms later, shows the list and
					// restores the saved scroll position.
					handler.sendEmptyMessageDelayed(msgShowList, 500);
				}
			} else {
				// On an error, the server message is shown as a dialog outside rdxSession and
				// always as a toast.
				if (!rdxSession) {
					Message m = new Message();
					m.what = msgShowMessage;
					m.obj = result.message;
					handler.sendMessage(m);
				}

				ToastUtil.show(activity, result.message);
			}
			btnPageUp.setClickable(true);
			btnPageDown.setClickable(true);
		}

		@Override
		public void onClosed() {
			// On close, dataLoaded is set so pushes are taken again. Outside rdxSession the
			// WITH_SERVER_EXCHANGE_DATA_TIMEOUT text is shown, and the page buttons are released.
			dataLoaded = true;

			if (rdxSession)
				handler.sendEmptyMessage(msgHideProgress);
			else {
				Message m = new Message();
				m.what = msgShowMessage;
				m.obj = languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
				handler.sendMessage(m);
			}
			btnPageUp.setClickable(true);
			btnPageDown.setClickable(true);
		}
	};

	/**
	 * Answers method queries. The reply's command picks the parser, so a reply with any other
	 * command leaves data null and shows nothing.
	 */
	private final QueryCallback dailyCallback = new QueryCallback() {

		@Override
		public void onResponse(QueryResult result) {
			dataLoaded = true;

			if (rdxSession)
				handler.sendEmptyMessage(msgHideProgress);

			if (result.status == 0 && result.code == 0) {
				if (result.requestId != requestId)
					return;

				TickData data = null;

				if (result.command.equals("GETTICK")) {
					// parseTick is told whether this is an odd-lot list.
					data = ParserTelegram.parseTick(result.content, isOddLot);

					if (stock.type != null && stock.market != null) {
						// For the same type and market combinations that use the ZZ_NOT_TW
						// columns, field 4 gets six zeros appended unless it is 0. Example: 12
						// becomes 12000000, while 0 stays 0.
						if (stock.market.equals("ZZ") && (stock.type.equals("07") || stock.type.equals("08") || stock.type.equals("09")) || (stock.type.equals("05") && (stock.market.equals("02") || stock.market.equals("03")))) {
							for (int i = 0; i < data.rows.size(); i++) {
								String[] s = data.rows.get(i);
								if (!s[4].equals("0"))
									s[4] = s[4] + "000000";
								data.rows.set(i, s);
							}
						}
					}
				} else if (result.command.equals("GETETICK")) {
					data = ParserTelegram.parseETick(result.content);
				}

				if (data != null) {
					lastIndex = data.lastIndex;
					totalCount = data.total;

					if (!rdxSession) {
						PublishTelegram pt = PublishTelegram.getInstance();
						// Unlike realTimeCallback, this callback registers the push key for the
						// .OD code in odd-lot views.
						String code = stock.code;
						if (isOddLot)
							code += ".OD";
						String publicKey = pt.getServerKey(code, false);
						pt.register(publicKey, code);
						if (!PushManager.getInstance().hasPushListener(pushListener))
							PushManager.getInstance().addPushListener(pushListener);
					}

					Message m = new Message();
					m.what = msgShowTicks;
					m.obj = data;
					handler.sendMessage(m);
					handler.sendEmptyMessageDelayed(msgShowList, 500);
				}
			} else {
				if (!rdxSession) {
					Message m = new Message();
					m.what = msgShowMessage;
					m.obj = result.message;
					handler.sendMessage(m);
				}

				ToastUtil.show(activity, result.message);
			}

			// The page buttons are null when the layout has no ViewBottom, so each use is checked.
			if (btnPageUp != null)
				btnPageUp.setClickable(true);
			if (btnPageDown != null)
				btnPageDown.setClickable(true);

			if (btnPageUp != null && btnPageDown != null) {
				btnPageUp.setClickable(true);
				btnPageDown.setClickable(true);
			}
		}

		@Override
		public void onClosed() {
			dataLoaded = true;

			if (rdxSession)
				handler.sendEmptyMessage(msgHideProgress);
			else {
				Message m = new Message();
				m.what = msgShowMessage;
				m.obj = languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
				handler.sendMessage(m);
			}

			if (btnPageUp != null)
				btnPageUp.setClickable(true);
			if (btnPageDown != null)
				btnPageDown.setClickable(true);
		}

	};

	/**
	 * Applies a pushed tick list. Until the first reply (dataLoaded false) it does nothing unless
	 * newStockDetail is set. A null list only refreshes the list view.
	 */
	private void setTickList(ArrayList<String[]> list) {
		if (!newStockDetail && !dataLoaded)
			return;
		if (list != null) {

			// On the first-page tab, pushes are ignored once 101 rows are held; below that they
			// are merged.
			if (transactionState == stateFirstPage) {
				if (tickData.rows.size() >= 101) {
					return;
				} else {
					mergeTicks(list);
				}
			} else if (list.size() > 101) {
				// A list longer than 101 replaces the rows with its first 101 entries. Example:
				// 150 pushed ticks leave entries 0 to 100 of that list.
				tickData.rows.clear();
				for (int i = 0; i < 101; i++) {
					tickData.rows.add(list.get(i));
				}
			} else {
				mergeTicks(list);
			}
		}
		adapter.notifyDataSetChanged(); // 是用來刷新layout
	}

	/**
	 * Push hook added by the callbacks outside rdxSession and removed in onDestroyView.
	 */
	private final PushListener pushListener = new PushListener() {
		@Override
		public void onPushMessage(String socketId, String table) {
		}

		// Only the real-time tab takes pushed ticks. Both the plain code and the ".OD" code match;
		// isOddLot picks which tick list is used. The work goes to handler as msgSetTickList and
		// msgSetOddLotRow.
		@Override
		public void onPushData(String socketId, String cmd, byte[] data) {
			// Only the first parsed item is used.
			STKItem changed = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);

			if (transactionState == stateRealTime) {
				if (stock != null &&
						(changed.code.equals(stock.code) || changed.code.equals(stock.code + ".OD"))) {
					ArrayList<String[]> tickList = isOddLot ? changed.oddLotTicks : changed.ticks;

					if (tickList != null) {
						Message m = new Message();
						m.what = msgSetTickList;
						m.obj = tickList;
						handler.sendMessage(m);
					}

					// The odd-lot summary row is taken from every matching push. msgSetOddLotRow
					// stores it only in odd-lot views but refreshes the list either way.
					String[] oddLotRow = StockItemUtil.getOddLotRow(activity, changed);

					if (oddLotRow != null) {
						Message oddm = new Message();
						oddm.what = msgSetOddLotRow;
						oddm.obj = oddLotRow;
						handler.sendMessage(oddm);
					}
				}
			}
		}
	};

	/**
	 * Runs every msg* code on the looper of the thread that created the fragment. Callbacks,
	 * pushes and observers post here instead of touching views. Unknown codes return false.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			boolean ok = false;
			switch (message.what) {
				// arg1 and arg2 are the before and after window states from onNotification, and
				// nothing happens unless they differ. State 2 hides the bar and reloads: type 05
				// with a code other than POW00 goes to the all tab, anything else to real-time.
				// Any other new state only shows the bar again.
				case msgWindowChange:
					if (message.arg1 != message.arg2) {
						if (message.arg2 == 2) {
							bottomBar.setVisibility(View.GONE);
							if (stock != null && stock.type != null && stock.type.equals("05")) {
								if (stock.code != null && !stock.code.equals("POW00")) {
									btnAll.setBackgroundResource(DrawableIds.btn_lgray);
									showAllTab();

								} else {
									btnRealTime.setBackgroundResource(DrawableIds.btn_lgray);
									showRealTimeTab();

								}
							} else {
								btnRealTime.setBackgroundResource(DrawableIds.btn_lgray);
								showRealTimeTab();
							}
						} else {
							bottomBar.setVisibility(View.VISIBLE);
						}
					}
					ok = true;
					break;
				case msgHideProgress:
					progressBar.setVisibility(View.INVISIBLE);
					ok = true;
					break;
				case msgShowProgress:
					// isNewStockDetail never gets the spinner here.
					if (!isNewStockDetail)
						progressBar.setVisibility(View.VISIBLE);
					ok = true;
					break;
				case msgShowMessage:
					DialogUtil.createMessageDialog(activity, (String) message.obj, null)
							.show();
					ok = true;
					break;
				case msgShowTicks:
					// The pager is refreshed except in compact views and in appType 3 Simple
					// views, which inflate the simple layout.
					if (!compact && ((AppConfig.appType != 3 || !arguments.getBoolean("Simple"))))
						updatePager();
					// The reply replaces tickData outright; only pushes are merged.
					tickData = (TickData) message.obj;
					if (isOddLot) {
						adapter.setOddLotRow(StockItemUtil.getOddLotRow(activity, stock));
					}
					adapter.notifyDataSetChanged();
					ok = true;
					break;
				case msgSetTickList:
					setTickList((ArrayList<String[]>) message.obj);
					ok = true;
					break;
				case msgShowList:
					listView.setVisibility(View.VISIBLE);
					listView.setSelectionFromTop(scrollPosition, scrollOffset);
					ok = true;
					break;
				case msgNoAction:
					ok = true;
					break;
				case msgClearTicks:
					if (tickData != null && tickData.rows != null) {
						tickData.rows.clear();
						adapter.notifyDataSetChanged();
					}
					ok = true;
					break;
				case msgShowTimeout:

					// rdxSession shows the timeout in the not-supported view's text, other
					// sessions in a dialog; both fall back to a built-in text when the key is
					// missing.
					if (rdxSession) {
						((TextView) notSupportView.findViewWithTag("Text")).setText(languageProps
								.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
						notSupportView.findViewWithTag("Text").setVisibility(View.VISIBLE);
					} else {
						DialogUtil.createMessageDialog(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
										"與伺服器交換資料逾時!"), null).show();
					}
					ok = true;
					break;
				case msgTouchVisibility:
					// This acts only when the fragment's PAGE argument differs from the current
					// page given by AlertHelper. Then TOUCH_DOWN hides the whole view, and any
					// other value shows it again. The argument and data keys include a trailing
					// space.
					if (arguments.getInt("PAGE ") != AlertHelper.getPage(arguments)) {
						if (message.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
							rootView.setVisibility(View.GONE);
						} else {
							rootView.setVisibility(View.VISIBLE);
						}
					}

					ok = true;
					break;
				case msgRebuildTitles:

					// Odd-lot titles keep their views, built once in onCreateView with the last
					// one inside the popup anchor, and only get new text.
					if (isOddLot) {
						for (int i = 0; i < columnNames.length; i++) {
							titleViews[i].setText(languageProps.getProperty(columnNames[i]));
						}
					} else if (columnNames.length != titleLayout.getChildCount()) {
						// Other views rebuild the title row only when the column count has
						// changed, with one equal-weight view per column. The loop below then
						// styles every title.
						titleLayout.removeAllViews();
						titleViews = new DratetoTextView[columnNames.length];

						LinearLayout.LayoutParams params;
						for (int i = 0; i < columnNames.length; i++) {
							params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
							DratetoTextView title = new DratetoTextView(activity);
							titleViews[i] = title;
							titleLayout.addView(title, params);
						}
					}
					for (int i = 0; !isOddLot && i < columnNames.length; i++) {
						DratetoTextView title = titleViews[i];
						title.setText(languageProps.getProperty(columnNames[i]));
						title.setGravity(Gravity.CENTER);

						// Set color.
						if (AppConfig.appType == 3) {
							title.setTextColor(Color.parseColor("#ff777E81"));
						} else {
							title.setTextColor(0xffffffff);
						}

						// Set text size.
						if (AppConfig.appType == 1 && rdxSession && getParentFragment() instanceof ParentFragment) {
							title.setTextSize((int) ViewUtil.scaleSize(activity, 14));
						} else {
							title.setTextSize((int) ViewUtil.scaleSize(activity, 16));
						}
						title.invalidate();
					}
					ok = true;
					break;
				case msgNotSupported:
					if (notSupportView != null) {
						// obj is a Boolean: true shows the not-supported text, false hides the
						// view.
						if ((Boolean) message.obj) {
							((TextView) notSupportView.findViewWithTag("Text")).setText(
									String.format(languageProps.getProperty("FUNCTION_NOT_SUPPORT_1"),
											languageProps.getProperty("TRANSACTION_DETAIL")));
							notSupportView.setVisibility(View.VISIBLE);
						} else {
							notSupportView.setVisibility(View.INVISIBLE);
						}
					}
					ok = true;
					break;
				case msgInvalidateList:
					// Sent after a column set change, so every row is rebuilt with the new keys
					// rather than just refreshed.
					adapter.notifyDataSetInvalidated();
					ok = true;
					break;
				case msgSetOddLotRow:
					// setOddLotRow also ignores the row outside odd-lot views; the list is
					// refreshed in both cases.
					if (isOddLot) {
						adapter.setOddLotRow((String[]) message.obj);
					}
					adapter.notifyDataSetChanged();
					ok = true;
					break;
				default:
					ok = false;
					break;
			}

			return ok;
		}// handleMessage
	});// Handler

	/**
	 * Attached to the root and the list in rdxSession only. appType 3 reports to the parent
	 * fragment through onActivityResult: request 100 with the Area argument in Simple views, or
	 * 101 otherwise. Other apps broadcast NOTIFICATION_WINDOW_CHANGE with the FRAME argument.
	 */
	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (AppConfig.appType == 3) {
				if (arguments.getBoolean("Simple")) {
					getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
				} else {
					getParentFragment().onActivityResult(101, 0, null);
				}
			} else {
				String frame = arguments.getString("FRAME");
				// Without a FRAME argument, the tap is consumed and nothing is sent.
				if (frame == null)
					return true;

				Bundle native2java = new Bundle();
				native2java.putString("FRAME", frame);
				ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, native2java, null);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Returning true consumes the events of the double tap.
			return true;
		}
	}

	// an adapter used to put data to transaction detail item.
	private class TickAdapter extends BaseAdapter {

		/**
		 * Built on the first getView and reused. appType 3 gives both the same color, so only
		 * other apps get striped rows.
		 */
		private ColorDrawable evenBackground;
		private ColorDrawable oddBackground;
		/**
		 * Summary row shown with the ticks in odd-lot views. setOddLotRow ignores values when
		 * isOddLot is false.
		 */
		private String[] oddLotRow;

		public String[] getOddLotRow() {
			return oddLotRow;
		}

		public void setOddLotRow(String[] oddData) {
			if (isOddLot) {
				oddLotRow = oddData;
			}
		}

		@Override
		public int getCount() {
			// Shows at most pageSize ticks, plus one for the summary row on the real-time and all
			// tabs, then at most limitCount when that is above 0. Example: 101 rows, pageSize 20
			// and a summary row on the real-time tab give 21; with limitCount 10 the result is 10.
			// No data gives 0.
			if (tickData != null && tickData.rows != null) {
				int count = 0;

				if (oddLotRow != null && (transactionState == stateRealTime || transactionState == stateAll)) {
					count = (tickData.rows.size() > pageSize ? pageSize : tickData.rows.size()) + 1;
				} else
					count = tickData.rows.size() > pageSize ? pageSize : tickData.rows.size();

				if ((limitCount > 0) && (count > limitCount)) count = limitCount;

				return count;
			} else
				return 0;
		}

		@Override
		public Object getItem(int arg0) {
			// On the first-page tab, positions count from the end of rows, so position 0 is the
			// last row. On the other tabs a summary row takes position 0 and shifts ticks down by
			// one, so position 3 reads rows[2].
			if (transactionState == stateFirstPage)
				return oddLotRow != null ? tickData.rows.get(tickData.rows.size() - 1 - arg0) :
						tickData.rows.get(tickData.rows.size() - 1 - arg0);
			else
				return oddLotRow != null ? tickData.rows.get(arg0 - 1) :
						tickData.rows.get(arg0);

		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row height is set only for newly inflated rows: 28 for odd-lot, 24 for compact
			// appType 2, 24 for appType 1 inside ParentFragment in rdxSession, 28 for
			// newStockDetail, and 32 otherwise, each scaled.
			if (convertView == null) {
				convertView = activity.getLayoutInflater()
						.inflate(LayoutIds.list_transaction_detail_row, parent, false);

				if (isOddLot) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) ViewUtil.scaleSize(activity, 28)));
				} else if (AppConfig.appType == 2 && compact) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) ViewUtil.scaleSize(activity, 24)));
				} else {
					if (AppConfig.appType == 1 && rdxSession && getParentFragment() instanceof ParentFragment) {
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								(int) ViewUtil.scaleSize(activity, 24)));
					} else if (newStockDetail) {
						convertView.setLayoutParams(new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								(int) ViewUtil.scaleSize(activity, 28)));
					} else {
						convertView.setLayoutParams(
								new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										(int) ViewUtil.scaleSize(activity, 32)));
					}
				}
			}

			FinanceTickView row = (FinanceTickView) convertView.findViewById(IdRes.view_root);
			row.setGravity(Gravity.RIGHT);
			String[] detailData;
			// The summary row sits at position 0 outside the first-page tab. On that tab it is the
			// position just past the last tick when fewer than pageSize ticks are held, for
			// example position 7 with 7 ticks and pageSize 20.
			if ((isOddLot
					&& ((transactionState != stateFirstPage && position == 0) ||
					(tickData.rows.size() < pageSize && transactionState == stateFirstPage && position == tickData.rows.size()))
					&& oddLotRow != null)) {
				detailData = getOddLotRow();
				row.setBackgroundResource(DrawableIds.oddlot_bg);
			} else {
				detailData = (String[]) getItem(position);
			}

			if (isOddLot &&
					((transactionState != stateFirstPage && position == 0)
							|| (tickData.rows.size() < pageSize &&
							transactionState == stateFirstPage && position == tickData.rows.size())) && oddLotRow != null) {
				// The summary row uses a clone of columnNames with ODD_STARTDAY replaced by
				// ODD_STARTDAY_AFTER, so the shared array keeps its keys for the other rows.
				String[] display = columnNames.clone();
				for (int i = 0; i < display.length; i++) {
					if (display[i].equals("ODD_STARTDAY")) {
						display[i] = "ODD_STARTDAY_AFTER";
					}
				}
				row.setColumnKey(display);
			} else {
				row.setColumnKey(columnNames);
			}
			row.setIsTWIndexPoint(isTwIndex);
			row.setTickData(detailData);
			row.setSTKItem(stock);
			row.setIsNewStockDetail(newStockDetail);
			if (AppConfig.appType == 2 && compact) {
				row.setTextSize(ViewUtil.scaleSize(activity, 14));
				row.setDateTextSize(ViewUtil.scaleSize(activity, 13));
			} else {
				if (newStockDetail) {
					row.setTextSize(ViewUtil.scaleSize(activity, 16));
				} else {
					row.setTextSize(ViewUtil.scaleSize(activity, 16));
				}
				row.setDateTextSize(ViewUtil.scaleSize(activity, 13));
			}
			// Each row also gets the field-4 value of a neighbour row: the one above (position -
			// 1) on the first-page tab and the one below (position + 1) elsewhere. The first row
			// of the first page gets 0.
			if (transactionState == stateFirstPage) {
				if (position == 0)
					row.setLastVolume(0);
				else {
					// toPlainString removes exponent notation, so 1.5E3 gives 1500. A value with a
					// fraction such as 12.50 fails parseLong and falls back to its integer part,
					// 12.
					String lastVol = new BigDecimal(((String[]) getItem(position - 1))[4]).toPlainString();
					try {
						row.setLastVolume(Long.parseLong(lastVol));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						row.setLastVolume(Long.parseLong(lastVol.substring(0, lastVol.indexOf("."))));
					}
				}
			} else {
				// dataRaws also counts the summary row. The summary row, and the last row of a
				// list no longer than pageSize, get 0. Example: an odd-lot view with 5 ticks and
				// pageSize 20 gives dataRaws 6, so position 5 gets 0.
				int dataRaws = tickData.rows.size() + (isOddLot && oddLotRow != null ? 1 : 0);
				if (isOddLot && oddLotRow != null && position == 0) {
					row.setLastVolume(0);
				} else if (dataRaws <= pageSize && position == dataRaws - 1) {
					row.setLastVolume(0);
				} else {
					String lastVol = "0";
					try {
						lastVol = new BigDecimal(((String[]) getItem(position + 1))[4]).toPlainString();
						row.setLastVolume(Long.parseLong(lastVol));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						// On a parse failure the integer part before the dot is used, or 0 if
						// there is no dot; reading past the end of rows also gives 0.
						row.setLastVolume(lastVol.indexOf(".") < 0 ? 0 : Long.parseLong
								(lastVol.substring(0, lastVol.indexOf("."))));
					} catch (IndexOutOfBoundsException e1) {
						e1.printStackTrace();
						row.setLastVolume(0);
					}
				}
			}

			if (evenBackground == null) {
				if (AppConfig.appType == 3) {
					evenBackground = new ColorDrawable(Color.parseColor("#111416"));
				} else {
					evenBackground = new ColorDrawable(Color.parseColor("#0E0E0E"));
				}
			}

			if (oddBackground == null) {
				if (AppConfig.appType == 3) {
					oddBackground = new ColorDrawable(Color.parseColor("#111416"));
				} else {
					oddBackground = new ColorDrawable(Color.parseColor("#161616"));
				}
			}

			// Summary rows keep the oddlot_bg drawable; other rows alternate even and odd
			// backgrounds by position.
			if (isOddLot &&
					((transactionState != stateFirstPage && position == 0)
							|| (tickData.rows.size() < pageSize && transactionState == stateFirstPage && position == tickData.rows.size()))
					&& oddLotRow != null) {
				row.setBackgroundResource(DrawableIds.oddlot_bg);
			} else if (position % 2 == 0) {
				row.setBackground(evenBackground);
			} else {
				row.setBackground(oddBackground);
			}

			row.invalidate();

			return convertView;
		}// getView
	}// TickAdapter

	/**
	 * Index into columnNameSets; read from preferences in onCreate with default 0 and changed from
	 * the odd-lot popup.
	 */
	private int columnSetIndex;

	/***********************
	 * ODDLOT
	 ***********************/
	private class OddLotPopupAdapter extends BaseAdapter {
		/**
		 * Takes columnSetIndex when the adapter is built, so the popup first highlights the saved
		 * set.
		 */
		int selectedIndex = columnSetIndex;
		String label = "";
		String[] items;

		public OddLotPopupAdapter(String[] arrays) {
			items = arrays;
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
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.listpopup_item, parent, false);
			TextView textView = (TextView) convertView.findViewById(IdRes.textview_item);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ViewUtil.scaleSize(activity, 12));
			textView.setText(items[position]);
			// The selected entry gets the highlight color and the others the plain one; a recycled
			// view is repainted every time.
			if (position == selectedIndex) {
				convertView.setBackgroundColor(0xff0c8bce);
			} else {
				convertView.setBackgroundColor(0xff2d3236);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new choice is saved to preferences and becomes columnNames. msgRebuildTitles
					// retitles the header first, then msgInvalidateList invalidates the list so rows
					// redraw with the new columns. Choosing the current item only closes the
					// popup.
					if (selectedIndex != position) {
						selectedIndex = position;
						columnSetIndex = position;
						preferences.putInt(PrefKeys.ODD_LOT_COLUMN_SET, columnSetIndex);
						columnNames = columnNameSets[columnSetIndex];

						handler.sendEmptyMessage(msgRebuildTitles);
						handler.sendEmptyMessage(msgInvalidateList);
					}
					oddLotPopup.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * on page menu item click
	 */

	private final AdapterView.OnItemClickListener dialogCallback = new AdapterView.OnItemClickListener() {

		// Jumps to the page picked in the page dialog. firstIndex counts down from totalCount by
		// pageSize per page, one lower for method queries. Example: totalCount 45, pageSize 20 and
		// position 1 give 25 indexed or 24 otherwise; position 0 gives 45 or 44.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			pageDialog.dismiss();
			scrollPosition = 0;
			scrollOffset = 0;
			progressBar.setVisibility(View.VISIBLE);
			pageIndex = position;

			if(AppConfig.useIndexedQuery()){
				firstIndex = totalCount - pageSize * position;
			} else {
				firstIndex = totalCount - pageSize * position - 1;
			}

			// updatePager runs before the request, so the new page number shows while loading.
			updatePager();
			requestTickData();
		}
	};

	/**
	 * Loads a new stock: fills a fresh STKItem from stockItem through StockItemUtil.copy and
	 * resets paging and scroll. For newStockDetail it also decides support, picks columns, clears
	 * rows and, in rdxSession, seeds rows from the stock's own ticks.
	 */
	@Override
	public void onStockChanged(STKItem stockItem) {
		stock = new STKItem();
		StockItemUtil.copy(stock, stockItem);
		pageIndex = 0;
		totalCount = 0;
		firstIndex = -1;
		lastIndex = -1;
		scrollPosition = 0;
		scrollOffset = 0;

		int supported = 0;
		// Support needs function key 100028 among the stock's functions and no restriction.
		// Otherwise the not-supported message is posted and the method returns, skipping the
		// odd-lot row reset at its end.
		if (newStockDetail) {
			String[] keys = ConfigLoader.getStockFunctions(activity, stock.type, stock.market, stock.code);
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					if (keys[i].equals("100028")) {
						supported = 1;
					}
				}
			}

			Message isNotSupported = new Message();
			isNotSupported.what = msgNotSupported;
			if (supported == 1 && stock.restriction == null) {
				isNotSupported.obj = false;
				handler.sendMessage(isNotSupported);
			} else {
				isNotSupported.obj = true;
				handler.sendMessage(isNotSupported);
				return;
			}

			if (stock != null && stock.type != null) {
				String market = stock != null ? stock.market : "";
				if (market != null) {
					// Here any type in market ZZ gets the index columns, while requestTickData
					// also requires type 01 or 02.
					if (market.equals("ZZ")) {
						isTwIndex = true;
						columnNames = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
					} else {
						isTwIndex = false;
						columnNames = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
					}
				} else {
					isTwIndex = false;
					columnNames = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
				}
			} else {
				isTwIndex = false;
				columnNames = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
			}

			// Rows are cleared in place; a TickData without a list gets an empty one.
			if (tickData != null) {
				if (tickData.rows == null)
					tickData.rows = new ArrayList<String[]>();
				else
					tickData.rows.clear();
			}

			// Seeding happens only in rdxSession, outside the all tab, and when the item carries
			// ticks.
			if (tickData != null && tickData.rows != null &&
					transactionState != stateAll && rdxSession && stockItem != null) {
				if (stockItem.ticks != null && stockItem.ticks.size() > 0) {
					ArrayList<String[]> arrayList = new ArrayList<String[]>();

					for (int i = 0; i < stockItem.ticks.size(); i++) {
						try {
							String[] tickBlock = stockItem.ticks.get(i);
							if (stock.type != null && stock != null) {
								// For the same type and market combinations as elsewhere, fields 1
								// and 4 are swapped. The swap edits the arrays taken from
								// stockItem.ticks in place.
								if (stock.market != null && (stock.market.equals("ZZ") && ((stock.type.equals("07") || stock.type.equals("08") || stock.type.equals("09")))
										|| (stock.type.equals("05") && (stock.market.equals("02") || stock.market.equals("03"))))) {
									String temp = tickBlock[1];
									tickBlock[1] = tickBlock[4];
									tickBlock[4] = temp;
								}
							}
							// Reached only when the swap did not throw, so a tick with fewer than
							// five fields in a swapped combination is dropped.
							arrayList.add(tickBlock);
						} catch (Exception e) {
						}
					}

					// setTickList accepts this list before any reply because newStockDetail is
					// set.
					setTickList(arrayList);
				}
			}
		}

		// Clears the summary row so the old stock's odd-lot values are not shown.
		if (adapter != null && adapter.getOddLotRow() != null)
			adapter.setOddLotRow(null);
	}

	/**
	 * Resets to an empty TickData and drops every pending handler message, including a delayed
	 * msgShowList. pageSize is read again from the "ListCount" config value.
	 */
	@Override
	public void onClear() {
		scrollPosition = 0;
		scrollOffset = 0;
		tickData = new TickData();
		firstIndex = -1;
		lastIndex = -1;
		// pageSize is taken from ListCount here even when onCreate had set 5 for newStockDetail.
		pageSize = Integer.parseInt(ConfigLoader.getConfig(activity).getProperty(
				"ListCount"));
		pageIndex = 0;
		totalCount = 0;
		if (adapter != null) {
			if (isOddLot) {
				adapter.setOddLotRow(StockItemUtil.getOddLotRow(activity, stock));
			}
			adapter.notifyDataSetChanged();
		}
		handler.removeCallbacksAndMessages(null);
	}// onClear

	/**
	 * Merges a pushed change into stock, then feeds pushed ticks to setTickList and the odd-lot
	 * row to handler.
	 */
	@Override
	public void onPushData(STKItem rawStock, STKItem changedStock) {
		StockItemUtil.merge(stock, changedStock, true);
		// newStockDetail takes pushes only when function key 100027 is listed for the stock, a
		// different key from the 100028 checked in onStockChanged.
		if (newStockDetail) {
			String[] keys = ConfigLoader.getStockFunctions(activity, stock.type, stock.market, stock.code);
			int supported = 0;
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					if (keys[i].equals("100027")) {
						supported = 1;
					}
				}
			}

			if (supported == 0) {
				return;
			}
		}

		// Pushed ticks are ignored on the all tab. In rdxSession only, rawStock's odd-lot ticks
		// feed odd-lot views and its plain ticks feed the others.
		if (tickData != null && tickData.rows != null && transactionState != stateAll) {
			ArrayList<String[]> arrayList = new ArrayList<String[]>();

			if (isOddLot) {
				if (rdxSession && rawStock != null) {
					if (rawStock.oddLotTicks != null && rawStock.oddLotTicks.size() > 0) {
						for (int i = 0; i < rawStock.oddLotTicks.size(); i++) {
							try {
								String[] tickBlock = rawStock.oddLotTicks.get(i);

								if (stock.type != null && stock != null) {
									if (stock.market != null && (stock.market.equals("ZZ") && ((stock.type.equals("07") || stock.type.equals("08") || stock.type.equals("09")))
											|| (stock.type.equals("05") && (stock.market.equals("02") || stock.market.equals("03"))))) {
										// Same swap of fields 1 and 4 as in onStockChanged, made
										// in place on rawStock's arrays.
										String temp = tickBlock[1];
										tickBlock[1] = tickBlock[4];
										tickBlock[4] = temp;
									}
								}

								arrayList.add(tickBlock);
							} catch (Exception e) {
							}

						}

						setTickList(arrayList);
					}
				}
			} else {
				if (rdxSession && rawStock != null) {
					if (rawStock.ticks != null && rawStock.ticks.size() > 0) {
						for (int i = 0; i < rawStock.ticks.size(); i++) {
							try {
								String[] tickBlock = rawStock.ticks.get(i);

								if (stock.type != null && stock != null) {
									if (stock.market != null && (stock.market.equals("ZZ") && ((stock.type.equals("07") || stock.type.equals("08") || stock.type.equals("09")))
											|| (stock.type.equals("05") && (stock.market.equals("02") || stock.market.equals("03"))))) {
										String temp = tickBlock[1];
										tickBlock[1] = tickBlock[4];
										tickBlock[4] = temp;
									}
								}

								arrayList.add(tickBlock);
							} catch (Exception e) {
							}

						}

						setTickList(arrayList);
					}
				}
			}
		}

		// The summary row is posted for every push that yields one, including on the all tab.
		String[] oddLotRow = StockItemUtil.getOddLotRow(activity, rawStock);
		if (oddLotRow != null) {
			Message oddm = new Message();
			oddm.what = msgSetOddLotRow;
			oddm.obj = oddLotRow;
			handler.sendMessage(oddm);
		}
	}

	/**
	 * On success, a result for the stock's getServerKey(code, true) key reloads the view when
	 * WINDOW_STATE is 2. A result for the getServerKey(code, false) key registers that key again
	 * outside rdxSession. Any failure hides the progress.
	 */
	@Override
	protected void onTelegramResult(TelegramEvent event) {
		if (event.status == 0) {
			PublishTelegram pt = PublishTelegram.getInstance();
			if (event.key.equals(pt.getServerKey(stock.code, true))) {
				if (ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE) == 2) {
					onRefreshView();
				}
			} else if (event.key.equals(pt.getServerKey(stock.code, false)) && !rdxSession) {
				String publicKey = pt.getServerKey(stock.code, false);
				pt.register(publicKey, stock.code);
			}
		} else {
			handler.sendEmptyMessage(msgHideProgress);
		}
	}

	/**
	 * Reloads the current tab. Type 05 with a code other than POW00 is forced to the all tab, with
	 * the three tab buttons removed and only the pager shown, and requests data unless
	 * newStockDetail is set. Other stocks replay their tab method, which resets and requests.
	 */
	@Override
	public void onRefreshView() {
		if (bottomBar != null) {
			if (stock != null && stock.type != null && stock.type.equals("05")) {
				if (stock.code != null && !stock.code.equals("POW00")) {
					transactionState = stateAll;
					pageIndex = 0;
					totalCount = 0;
					firstIndex = -1;
					lastIndex = -1;
					scrollPosition = 0;
					scrollOffset = 0;
					progressBar.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
					transactionState = stateAll;
					pageBar.setVisibility(View.VISIBLE);
					btnRealTime.setVisibility(View.GONE);
					btnAll.setVisibility(View.GONE);
					btnFirst.setVisibility(View.GONE);
					if (!newStockDetail)
						requestTickData();
				} else {
					switch (transactionState) {
						case stateAll:
							showAllTab();
							break;
						case stateFirstPage:
							showFirstTab();
							break;
						case stateRealTime:
							showRealTimeTab();
							break;
					}
				}
			} else {
				switch (transactionState) {
					case stateAll:
						showAllTab();
						break;
					case stateFirstPage:
						showFirstTab();
						break;
					case stateRealTime:
						showRealTimeTab();
						break;
				}
			}
		} else {
			// Without the bottom bar there are no tabs, so only a request is made, and not for
			// newStockDetail or while activity is null.
			if (!newStockDetail && activity != null)
				requestTickData();
		}

		// appType 2 records the all tab for the same type 05 case; in non-compact views it returns
		// right after.
		if (AppConfig.appType == 2) {
			if (compact) {
				if (stock != null && stock.type != null && stock.type.equals("05")) {
					if (stock.code != null && !stock.code.equals("POW00")) {
						transactionState = stateAll;
					}
				}
			} else {
				if (stock != null && stock.type != null && stock.type.equals("05")) {
					if (stock.code != null && !stock.code.equals("POW00")) {
						transactionState = stateAll;
						return;
					}
				}

				ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// appType 0 hides the action bar. An appType 3 Medium view in rdxSession passes its
		// FunctionCode argument to the parent with request code 1.
		if (AppConfig.appType == 0) {
			getSupportActionBar().hide();
		}

		if (rdxSession && AppConfig.appType == 3 && arguments.getBoolean("Medium")) {
			Intent quoteData = new Intent();
			quoteData.putExtra("FunctionCode",
					arguments.getString("FunctionCode"));
			getParentFragment().onActivityResult(1, 0, quoteData);
		}
	}// onActivityCreated

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two Analytics request codes are tracked, under logTag.
		if (requestCode == Analytics.FIRST_REQUEST_CODE || requestCode == Analytics.SECOND_REQUEST_CODE) {
			Analytics.getInstance().track(activity, logTag, requestCode);
		}

	}// onActivityResult

	/**
	 * Restores or builds the state before the view exists: stock, tickData, paging, tab, odd-lot
	 * flag and limit, then the saved odd-lot column set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		stock = new STKItem();

		if (savedInstanceState == null) {
			tickData = new TickData();
			firstIndex = -1;
			lastIndex = -1;

			if (newStockDetail)
				pageSize = 5;
			else {
				pageSize = Integer.parseInt(configProperties.getProperty("ListCount"));
			}

			pageIndex = 0;
			totalCount = 0;

			// rdxSession takes the stock from AlertHelper's last stock bundle, if any; otherwise
			// it comes from the stkItem argument.
			if (rdxSession) {
				if (AlertHelper.getLastStockBundle() != null) {
					STKItem item = AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM);
					StockItemUtil.copy(stock, item);
				}
			} else
				StockItemUtil.copy(stock, (STKItem) arguments.getParcelable("stkItem"));

			// A missing Transactionstate argument reads as 0, the real-time tab; a negative value
			// keeps the default.
			int state = arguments.getInt("Transactionstate");
			if (state >= 0)
				transactionState = state;

			isOddLot = arguments.getBoolean("IsOddLotView", false);
			if (arguments.getInt("LimitCount", 0) > 0)
				limitCount = arguments.getInt("LimitCount");
		} else {
			// When restoring from saved state, rdxSession reads the stock again from AlertHelper,
			// while other sessions take the saved stkItem, replacing the STKItem made above. The
			// remaining fields are read the same way in both branches, with keys matching
			// onSaveInstanceState, and restoreFlag is always true in rdxSession.
			if (rdxSession) {
				if (AlertHelper.getLastStockBundle() != null) {
					STKItem item = AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM);
					StockItemUtil.copy(stock, item);
				}

				scrollPosition = savedInstanceState.getInt("ListviewPosition", 0);
				scrollOffset = savedInstanceState.getInt("ListviewY", 0);
				transactionState = savedInstanceState.getInt("TransactionState", 0);
				pageIndex = savedInstanceState.getInt("PageCount", 1);
				totalCount = savedInstanceState.getInt("PageTotal", 0);
				tickData = savedInstanceState.getParcelable("TransactionData");
				restoreFlag = rdxSession || savedInstanceState.getBoolean("Flag");
				firstIndex = savedInstanceState.getInt("FirstIndex");
				lastIndex = savedInstanceState.getInt("LastIndex");
				pageSize = savedInstanceState.getInt("ListCount");
				isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
				if (savedInstanceState.getInt("LimitCount", 0) > 0)
					limitCount = savedInstanceState.getInt("LimitCount");
			} else {
				stock = savedInstanceState.getParcelable("stkItem");
				scrollPosition = savedInstanceState.getInt("ListviewPosition", 0);
				scrollOffset = savedInstanceState.getInt("ListviewY", 0);
				transactionState = savedInstanceState.getInt("TransactionState", 0);
				pageIndex = savedInstanceState.getInt("PageCount", 1);
				totalCount = savedInstanceState.getInt("PageTotal", 0);
				tickData = savedInstanceState.getParcelable("TransactionData");
				restoreFlag = rdxSession || savedInstanceState.getBoolean("Flag");
				firstIndex = savedInstanceState.getInt("FirstIndex");
				lastIndex = savedInstanceState.getInt("LastIndex");
				pageSize = savedInstanceState.getInt("ListCount");
				isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
				if (savedInstanceState.getInt("LimitCount", 0) > 0)
					limitCount = savedInstanceState.getInt("LimitCount");
			}
		}

		preferences = new PreferenceStore(activity);
		preferences.load();
		// Index 0 is used until a set is picked in the popup.
		columnSetIndex = preferences.getInt(PrefKeys.ODD_LOT_COLUMN_SET, 0);
	}// onCreate

	/**
	 * Builds the view. It chooses column keys as requestTickData does, inflates the simple or full
	 * layout, and wires the tab and page buttons when the layout has a bottom bar. It then builds
	 * the title row and attaches the list to the adapter. In rdxSession it also observes window
	 * changes and double taps.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		// newStockDetail is read again from arguments each time the view is built.
		newStockDetail = arguments.getBoolean("NewStockDetail");

		if (!rdxSession) {
			creatingView = true;

			super.onCreateView(inflater, container, savedInstanceState);
		}

		if (rdxSession) {
			// Window touch is observed only outside compact views; onDestroyView removes the same
			// observers.
			ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			if (!compact)
				ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
		}

		// Odd-lot views load both column sets here, and the columnSetIndex from onCreate picks the
		// one shown.
		if (isOddLot) {
			columnNameSets = new String[2][];
			columnNameSets[0] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_1").split(",");
			columnNameSets[1] = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ODD_LOT_2").split(",");
			columnNames = columnNameSets[columnSetIndex];
		} else if (newStockDetail) {
			// newStockDetail uses fixed keys: any ZZ market gets the index columns, and a stock
			// with no market gets DATE, DEAL, VOLUME, UPDN_PRICE.
			if (stock != null && stock.type != null) {
				String market = stock != null ? stock.market : "";
				if (market != null) {
					if (market.equals("ZZ")) {
						isTwIndex = true;
						columnNames = new String[]{"DATE", "INDEX_PRICE", "UPDN_PRICE", "SIMPLE_TOTAL_DEAL_MONEY"};
					} else {
						isTwIndex = false;
						columnNames = new String[]{"DATE", "DEAL", "STARTDAY", "UPDN_PRICE"};
					}
				} else {
					isTwIndex = false;
					columnNames = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
				}
			} else {
				isTwIndex = false;
				columnNames = new String[]{"DATE", "DEAL", "VOLUME", "UPDN_PRICE"};
			}
		} else {
			if (stock != null && stock.type != null) {
				String market = stock != null ? stock.market : "";
				if (market != null) {
					if (market.equals("ZZ") && (stock.type.equals("01") || stock.type.equals("02"))) {
						isTwIndex = true;
						columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ").split(",");
					} else {
						isTwIndex = false;
						if (stock.type.equals("05") && (stock.market.equals("02") || stock.market.equals("03"))) {
							columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW")
									.split(",");
						} else if (stock.market.equals("ZZ") && ((stock.type.equals("07") || stock.type.equals("08") || stock.type
								.equals("09")))) {
							columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_NOT_TW")
									.split(",");
						} else {
							columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
						}
					}
				} else {
					isTwIndex = false;
					columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
				}
			} else {
				isTwIndex = false;
				columnNames = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME").split(",");
			}
		}

		if (compact || ((AppConfig.appType == 3 && arguments.getBoolean("Simple")))) {
			rootView = inflater.inflate(LayoutIds.fragment_transaction_detail_simple, container, false);
		} else {
			rootView = inflater.inflate(LayoutIds.fragment_transaction_detail, container, false);
		}
		if (ConfigLoader.isTraceEnabled(activity))
			ConfigLoader.traceView("TransactionDetail", rootView);

		// appType 3 keeps the plain color; other apps replace it with the shape_black drawable.
		rootView.setBackgroundColor(rdxSession ? 0 : 0xff000000);
		if (AppConfig.appType != 3)
			rootView.setBackgroundResource(DrawableIds.shape_black);
		progressBar = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

		notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
		((TextView) notSupportView.findViewWithTag("Text"))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scaleSize(activity,
						defaultTextSize));

		// setLayoutParams
		if (AppConfig.appType != 3 && rdxSession && !compact) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
			params.topMargin = (int) ViewUtil.scaleSize(activity, 5);
			params.bottomMargin = (int) ViewUtil.scaleSize(activity, 5);
			params.leftMargin = (int) ViewUtil.scaleSize(activity, 10);
			params.rightMargin = (int) ViewUtil.scaleSize(activity, 10);
			progressBar.setLayoutParams(params);
		}

		// Without a ViewBottom in the layout, the tab buttons, page buttons, pager text and
		// pageBar are never looked up and stay null.
		bottomBar = rootView.findViewWithTag("ViewBottom");
		if (bottomBar != null) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) bottomBar.getLayoutParams();
			params.height = (int) ViewUtil.scaleSize(activity, 35);
			bottomBar.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) (btnRealTime = (Button) bottomBar.findViewWithTag("BtnRealTime")).getLayoutParams();
			params.width = (int) ViewUtil.scaleSize(activity, 50);
			btnRealTime.setLayoutParams(params);
			btnRealTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtil.scaleSize(activity, defaultTextSize));
			btnRealTime.setText(properties.getProperty("TRANSACTION_DETAIL_REALTIME",
					""));
			btnRealTime.setContentDescription(properties.getProperty("TRANSACTION_DETAIL_REALTIME"
					, ""));
			btnRealTime.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
			btnRealTime.setBackgroundResource(DrawableIds.btn_lgray);
			btnRealTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showRealTimeTab();
				}
			});
			params = (LinearLayout.LayoutParams) (btnAll = (Button) bottomBar.findViewWithTag("BtnAll")).getLayoutParams();
			params.width = (int) ViewUtil.scaleSize(activity, 50);
			btnAll.setLayoutParams(params);
			btnAll.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtil.scaleSize(activity, defaultTextSize));
			btnAll.setText(properties.getProperty("TRANSACTION_DETAIL_ALL",
					""));
			btnAll.setContentDescription(properties.getProperty("TRANSACTION_DETAIL_ALL"
					, ""));
			btnAll.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
			btnAll.setBackgroundResource(DrawableIds.btn_lgray);
			btnAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the all tab again does nothing, unlike the other two tabs, which
					// reload.
					if (transactionState != stateAll) {
						showAllTab();
					}
				}
			});
			params = (LinearLayout.LayoutParams) (btnFirst = (Button) bottomBar.findViewById(IdRes.btn_first)).getLayoutParams();
			params.width = (int) ViewUtil.scaleSize(activity, 50);
			btnFirst.setLayoutParams(params);
			btnFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtil.scaleSize(activity, defaultTextSize));
			btnFirst.setText(properties.getProperty("TRANSACTION_DETAIL_FIRST",
					""));
			btnFirst.setContentDescription(properties.getProperty("TRANSACTION_DETAIL_FIRST"
					, ""));
			btnFirst.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
			btnFirst.setBackgroundResource(DrawableIds.btn_lgray);
			btnFirst.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showFirstTab();
				}
			});

			pageBar = rootView.findViewWithTag("ViewPage");
			// Marks the button of the tab restored from arguments or saved state.
			if (transactionState == stateRealTime) {
				btnRealTime.setTextColor(normalTextColor);
				btnRealTime.setBackgroundResource(DrawableIds.btn_dgray);
			} else if (transactionState == stateFirstPage) {
				btnFirst.setTextColor(selectedTextColor);
				btnFirst.setBackgroundResource(DrawableIds.btn_dgray);
			} else {
				btnAll.setTextColor(normalTextColor);
				btnAll.setBackgroundResource(DrawableIds.btn_dgray);
			}

			btnPageUp = (Button) bottomBar.findViewWithTag("BtnPageUp");
			btnPageUp.setBackgroundResource(DrawableIds.btn_previous_page);
			params = (LinearLayout.LayoutParams) btnPageUp.getLayoutParams();
			params.width = (int) ViewUtil.scaleSize(activity, 30);
			params.height = (int) ViewUtil.scaleSize(activity, 30);
			btnPageUp.setLayoutParams(params);
			btnPageUp.setContentDescription("TranPrePageBtn");
			btnPageUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Page up raises firstIndex by pageSize and lowers pageIndex by one. Both
					// buttons stay unclickable until a reply or a failed publish releases them.
					// Example: firstIndex 24 with pageSize 20 becomes 44.
					scrollPosition = 0;
					scrollOffset = 0;
					firstIndex += pageSize;
					progressBar.setVisibility(View.VISIBLE);
					pageIndex--;
					updatePager();
					btnPageUp.setClickable(false);
					btnPageDown.setClickable(false);
					requestTickData();
				}
			});
			btnPageDown = (Button) bottomBar.findViewWithTag("BtnPageDown");
			btnPageDown.setBackgroundResource(DrawableIds.btn_next_page);
			btnPageDown.setEnabled(false);
			params = (LinearLayout.LayoutParams) btnPageDown.getLayoutParams();
			params.width = (int) ViewUtil.scaleSize(activity, 30);
			params.height = (int) ViewUtil.scaleSize(activity, 30);
			btnPageDown.setLayoutParams(params);
			btnPageDown.setContentDescription("NextPageBtn");
			btnPageDown.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View arg0) {
					scrollPosition = 0;
					scrollOffset = 0;

					// Page down starts from the lastIndex of the last reply. For indexed queries,
					// 1 stays 1 and anything else drops by one, so 21 gives 20. For method
					// queries, 0 gives pageSize - 1 and anything else is used as is.
					if(AppConfig.useIndexedQuery()){
						if (lastIndex == 1) {
							firstIndex = lastIndex;
						} else {
							firstIndex = lastIndex - 1;
						}
					} else {
						if(lastIndex == 0)
							firstIndex = pageSize - 1;
						else
							firstIndex = lastIndex ;
					}

					progressBar.setVisibility(View.VISIBLE);
					pageIndex++;
					updatePager();
					btnPageUp.setClickable(false);
					btnPageDown.setClickable(false);
					requestTickData();
				}
			});
			params = (LinearLayout.LayoutParams) (pageCountText = (TextView) bottomBar.findViewWithTag("TextPageCount")).getLayoutParams();
			params.width = (int) ViewUtil.scaleSize(activity, 84);
			pageCountText.setLayoutParams(params);
			pageCountText.setContentDescription("PageCountBtn");
			pageCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ViewUtil.scaleSize(activity, defaultTextSize));
			pageCountText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_TEXT));
			pageCountText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Builds a menu of page numbers 1 to n, where n is totalCount / pageSize
					// rounded up, and opens it at the current page; dialogCallback handles the
					// pick. With totalCount 0 the menu is empty.
					int pageAmount = totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1);
					String[] pageArray = new String[pageAmount];
					for (int i = 0; i < pageArray.length; i++)
						pageArray[i] = String.valueOf(i + 1);
					Bundle b = new Bundle();
					b.putString("title", languageProps
							.getProperty("PAGE_DOALOG_TITLE", ""));
					b.putString("back", languageProps
							.getProperty("CLOSE", ""));
					b.putStringArray("menu", pageArray);
					pageDialog = DialogUtil.createMenuDialog(activity, b, dialogCallback, pageIndex);
					pageDialog.show();
				}
			});

			// The pager is visible only on the all tab.
			pageBar.setVisibility(transactionState == stateAll ? View.VISIBLE : View.INVISIBLE);
			updatePager();
		}

		titleLayout = (LinearLayout) rootView.findViewById(IdRes.view_transaction_detail_title);
		LinearLayout.LayoutParams params;

		// Title row height: 20 in compact views under ParentFragment on appType 1, 24 in other
		// compact views, and 30 otherwise.
		if (compact || (AppConfig.appType == 3 && arguments.getBoolean("Simple"))) {
			if (compact) {
				if (AppConfig.appType == 1 && getParentFragment() instanceof ParentFragment) {
					titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) ViewUtil.scaleSize(activity, 20)));
				} else {
					titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) ViewUtil.scaleSize(activity, 24)));
				}
			} else {
				titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) ViewUtil.scaleSize(activity, 30)));
			}
		} else {
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) ViewUtil.scaleSize(activity, 30)));
		}

		if (AppConfig.appType == 3) {
			titleLayout.setBackgroundColor(Color.parseColor("#ff090A0B"));
		}

		titleViews = new DratetoTextView[columnNames.length];
		// One weight-1 params object is shared by every title, giving each column the same width.
		params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < columnNames.length; i++) {
			// In odd-lot views the last column is a tappable cell holding the title and a small
			// arrow, and it opens the column-set popup. The popup's entries at 0 and 1 are the
			// indexes its click handler uses in columnNameSets.
			if (isOddLot && i == columnNames.length - 1) {
				LinearLayout linearLayout = new LinearLayout(activity);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setBackgroundColor(0xff2c3235);
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						oddLotPopup.show();
					}
				});

				oddLotPopup = new ListPopupWindow(activity);
				oddLotPopup.setWidth((int) ViewUtil.getScreenWidth(activity) / 5);
				oddLotPopup.setModal(true);
				oddLotPopup.setAnchorView(linearLayout);
				oddLotPopup.setAdapter(new OddLotPopupAdapter(new String[]{
						properties.getProperty("ODD_STARTDAY"),
						properties.getProperty("SPREAD")}));
				oddLotPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});

				DratetoTextView title = new DratetoTextView(activity);

				titleViews[i] = title;
				linearLayout.addView(title, params);

				ImageView imageView = new ImageView(activity);
				imageView.setImageResource(DrawableIds.b_btn_more_small_n);
				LinearLayout.LayoutParams imgViewParams = new LinearLayout.LayoutParams(
						ViewUtil.scaleSizeInt(activity, 7), ViewUtil.scaleSizeInt(activity, 7));
				imgViewParams.gravity = Gravity.BOTTOM;
				linearLayout.addView(imageView, imgViewParams);

				titleLayout.addView(linearLayout, params);
			} else {
				DratetoTextView title = new DratetoTextView(activity);
				titleViews[i] = title;
				titleLayout.addView(title, params);
			}
		}
		for (int i = 0; i < columnNames.length; i++) {
			DratetoTextView title = titleViews[i];
			title.setText(properties.getProperty(columnNames[i]));

			// Odd-lot titles: the first is left-aligned and the others right-aligned; the last has
			// its own background and the tag oddTitleLast.
			if (isOddLot) {
				if (i == columnNames.length - 1) {
					title.setBackgroundColor(0xff2c3235);
					title.setTag("oddTitleLast");
				} else {
					title.setBackgroundColor(0xff1a2125);
				}
				if (i == 0)
					title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				else
					title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				title.setGravity(Gravity.CENTER);
			}

			// Set color.
			if (AppConfig.appType == 3) {
				title.setTextColor(Color.parseColor("#ff777E81"));
			} else {
				if (isOddLot) {
					title.setTextColor(0xffa3aeb2);
				} else {
					title.setTextColor(0xffffffff);
				}
			}

			// Set text size.
			if (AppConfig.appType == 2 && compact) {
				title.setTextSize((int) ViewUtil.scaleSize(activity, 14));
			} else {
				if (AppConfig.appType == 1 && rdxSession && getParentFragment() instanceof ParentFragment) {
					title.setTextSize((int) ViewUtil.scaleSize(activity, 14));
				} else {
					title.setTextSize((int) ViewUtil.scaleSize(activity, 16));
				}
			}

			title.invalidate();
		}

		// The adapter outlives view recreation; an existing one is only refreshed.
		if (adapter == null)
			adapter = new TickAdapter();
		else
			adapter.notifyDataSetChanged();

		listView = (ListView) rootView.findViewWithTag("ListView");
		listView.setAdapter(adapter);
		// Restores the scroll position kept in the fields or read from saved state.
		listView.setSelectionFromTop(scrollPosition, scrollOffset);
		if (AppConfig.appType == 3)
			listView.setDivider(activity.getApplication().getResources().getDrawable(DrawableIds.bg_sepa_hori));

		if ((AppConfig.appType == 3 && arguments
				.getBoolean("Simple")) || isOddLot) {
			listView.setFocusable(false);
			listView.setFocusableInTouchMode(false);
		}

		// Saves the scroll position when scrolling stops, so msgShowList and a recreated view can
		// restore it. NewStockDetail gets a fixed, non-interactive list.
		if (!newStockDetail)
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scrollPosition = listView.getFirstVisiblePosition();

						scrollOffset = listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		else {
			listView.setFocusable(false);
			listView.setFocusableInTouchMode(false);
			listView.setEnabled(false);
		}

		// In rdxSession on apps other than 3, non-compact views drop the ViewMain side margins and
		// background.
		if (AppConfig.appType != 3 && rdxSession && !compact) {
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rootView.findViewWithTag("ViewMain").getLayoutParams();
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			rootView.findViewWithTag("ViewMain").setLayoutParams(params1);
			rootView.findViewWithTag("ViewMain").setBackgroundDrawable(null);
		}

		if (rdxSession) {
			// appType 2 hides the bottom bar while WINDOW_STATE is 2, matching msgWindowChange.
			if (AppConfig.appType == 2 && bottomBar != null) {
				if (ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE) == 2) {
					bottomBar.setVisibility(View.GONE);
				} else {
					bottomBar.setVisibility(View.VISIBLE);
				}
			}

			// One detector handles touches on both the root and the list, so a double tap on
			// either reaches DoubleTapListener; its result is returned as the touch result.
			final GestureDetector tapGesture = new GestureDetector(activity, new DoubleTapListener());
			rootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return tapGesture.onTouchEvent(event);
				}
			});

			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return tapGesture.onTouchEvent(event);
				}
			});
		} else if (bottomBar != null) {
			bottomBar.setVisibility(View.VISIBLE);
		}

		// newStockDetail shows rows without a title row.
		if (newStockDetail)
			titleLayout.setVisibility(View.GONE);
		return rootView;
	}// onCreateView

	/**
	 * Unregisters the observers, or the push listener and pending requests. Handler messages are
	 * removed so a delayed msgShowList cannot reach the detached list. The parent gets the current tab
	 * through request code 1010.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (rdxSession) {
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.STOCK_PUSH);
			if (!compact)
				ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

		} else {
			PushManager.getInstance().removePushListener(pushListener);
			clearRequests();
		}

		rootView.setOnTouchListener(null);
		listView.setOnTouchListener(null);
		listView.setAdapter(null);
		listView.setOnScrollListener(null);

		darkBackground = null;
		lightBackground = null;

		handler.removeCallbacksAndMessages(null);

		Intent currentState = new Intent();
		currentState.putExtra("TransactionState", transactionState);
		getParentFragment().onActivityResult(1010, 0, currentState);
	} // onDestroyView

	@Override
	public void onResume() {
		super.onResume();

		// Reloads when the fragment is active or the Reload argument is set, and clears Reload so
		// it applies once. The query is sent only while the push socket for the stock's
		// getServerKey(code, true) key is connected, and never for newStockDetail.
		if (isActive() || arguments.getBoolean("Reload")) {
			if (arguments.containsKey("Reload"))
				arguments.putBoolean("Reload", false);

			PublishTelegram pt = PublishTelegram.getInstance();
			String publicKey = pt.getServerKey(stock.code, true);

			if (PushManager.getInstance().isSocketConnected(publicKey)) {
				if (!newStockDetail) {
					requestTickData();
				}
			}
		}

		// Odd-lot views report to the parent with request code 105 on each resume.
		if (isOddLot)
			getParentFragment().onActivityResult(105, 0, null);
	}// onResume

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys match those read in onCreate. The stock is saved only outside rdxSession, since
		// rdxSession reads it from AlertHelper on restore.
		outState.putInt("ListviewPosition", scrollPosition);
		outState.putInt("ListviewY", scrollOffset);
		outState.putInt("TransactionState", transactionState);
		outState.putInt("PageCount", pageIndex);
		outState.putInt("PageTotal", totalCount);
		outState.putParcelable("TransactionData", tickData);
		outState.putBoolean("Flag", restoreFlag);
		outState.putInt("FirstIndex", firstIndex);
		outState.putInt("LastIndex", lastIndex);
		outState.putInt("ListCount", pageSize);
		outState.putBoolean("IsOddLotView", isOddLot);
		outState.putInt("LimitCount", limitCount);

		if (!rdxSession)
			outState.putParcelable("stkItem", stock);
	}

	@Override
	public void onNotification(EnumSet.ObserverType event, Bundle native2java, Bundle java2native) {
		// Window changes are ignored in compact views; the before and after states travel to
		// msgWindowChange in arg1 and arg2.
		if (event == EnumSet.ObserverType.WINDOW_CHANGE) {
			if (!compact) {
				Message changeXML = new Message();
				changeXML.what = msgWindowChange;
				changeXML.arg1 = native2java.getInt("BEFORE_STATUS");
				changeXML.arg2 = native2java.getInt("AFTER_STATUS");
				handler.sendMessage(changeXML);
			}
		} else if (event == EnumSet.ObserverType.WINDOW_TOUCH) {
			// Touch events pass the java2native bundle as message data for msgTouchVisibility.
			Message m = new Message();
			m.what = msgTouchVisibility;
			m.setData(java2native);
			handler.sendMessage(m);
		}
	}
}// class
