/*
 * A single-stock screen listing trades tick by tick, one page at a time. Pages come from
 * PublishTelegram queries, are parsed into a TickData, and are shown in a list whose first column
 * stays fixed while the other columns scroll sideways together with a title row. Background
 * callbacks post message codes to one Handler, which does the view work. Paging state (firstIndex,
 * lastIndex, pageIndex, pageTotal, listCount) is shared by the bottom buttons, the page dialog and
 * requestTickData, and pushed ticks are merged at the head of the rows. onCreate reads arguments
 * or saved state, onCreateView loads the column order and builds the views, and handling
 * msgReloadColumns rebuilds the title row and sends the request.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ConfigUtil;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.classical.FinanceTickListView;
import com.drateto.function.classical.FinanceTickRowLayout;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;

import dialog.DialogUtil;
import keys.BundleKeys;
import request.RequestBuilder;
import navigation.ListActionListener;
import network.QueryCallback;
import network.QueryResult;
import observer.ObserverHub;
import observer.StockChangeListener;
import app.ui.AlertHelper;
import app.util.PrefUtil;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens for stock changes and pushed quotes through StockChangeListener. Its view tree is built
 * in onCreateView, and data is requested only when msgReloadColumns or msgRequestTicks is handled.
 */
public class TransactionDetailFragment2 extends BaseFragment implements StockChangeListener {
	/**
	 * Stocks the user can step through. The previous and next buttons are added to the header only
	 * in landscape when this holds more than one stock.
	 */
	private ArrayList<STKItem> itemSet;
	private int itemPosition;
	/**
	 * Both are reset to 0 on every page change and are saved and restored with the instance state.
	 */
	private int listPosition = 0;
	private int listOffsetY = 0;
	private FinanceTickListView tickList;
	private TickAdapter tickAdapter;
	private FinanceTickRowLayout titleRow;
	private View rootView;
	private ScrollerCompat scroller;
	private TickData tickData;
	/**
	 * Column keys in display order. Index 0 feeds the fixed first column and indexes 1 onward feed
	 * the scrolling section, so getView needs at least two keys. loadColumnOrder fills it.
	 */
	private String[] columnKeys;
	private LinearLayout.LayoutParams buttonParams;
	/**
	 * requestDone is false while a page request is in flight and blocks mergeTickList. isTwIndex
	 * selects the index column set and the time field used for merging.
	 */
	private boolean destroyed, flag = true, isTwIndex, requestDone, landscape;
	/**
	 * firstIndex is the start index sent with each query, lastIndex and pageTotal come from the
	 * last reply (pageTotal is a tick count, not a page count), and listCount is the number of
	 * rows per page.
	 */
	private int pageIndex = 0, pageTotal = 0, firstIndex, lastIndex, listCount;
	private TextView titleView;
	private View timeUnderline, dealUnderline, updnUnderline, pageView;
	private TextView pageCountView;
	private Button pageDownButton, pageUpButton;
	private RelativeLayout notSupportView, progressView;
	private DratetoTextView dealView, updnView, timeView;
	private LinearLayout firstViewLayout;
	private LinearLayout stockInfoLayout;
	/**
	 * Columns beyond those visible at once (4 in portrait, 6 in landscape). Multiplied by the
	 * column width, it gives the largest horizontal offset: 8 columns in portrait at 270 px allow
	 * 4 × 270 = 1080 px.
	 */
	private int maxScrollPages;
	private boolean isScrollTo = false;
	private int windowStatus;

	private StyledDialog pageDialog;

	/**
	 * Current horizontal offset of the scrolling section. getView applies it to rows that are
	 * rebound while scrolled.
	 */
	private int scrollXPos = 0;

	final private String tag = "FinanceListManagerV2";
	final private boolean debug = false;

	/**
	 * Message codes read by the handler's switch. The values must stay distinct. msgWindowChange
	 * is accepted with no action.
	 */
	final private int msgWindowChange = 0;
	final private int msgHideProgress = 1;
	final private int msgShowProgress = 2;
	final private int msgShowAlert = 3;
	final private int msgShowTicks = 4;
	final private int msgRequestTicks = 5;
	final private int msgUpdateQuote = 12;
	final private int msgUpdateTitle = 6;
	final private int msgReloadColumns = 7;
	final private int msgClearTicks = 8;
	final private int msgShowTimeout = 9;
	final private int msgTouchVisibility = 10;
	final private int msgRefreshTicks = 11;
	final private int msgCreateAdapter = 13;

	/**
	 * Height in pixels of the underline views placed below the time, price and change values.
	 */
	private int lineHeight = 5;
	final private int redColor = 0xFFFF23FF;

	final private int longDelayMs = 1500;
	final private int shortDelayMs = 250;
	final private int mediumDelayMs = 800;
	final private int onPageReady = 0;
	final private int oneStep = 1;

	/**
	 * Set to 1 when the paged layout is built, and onStockUpdate merges pushed ticks only while it
	 * is not 1.
	 */
	private int transactionState = 0;

	final private int defaultTextSize = 16;

	/**
	 * Taken from the "LimitCount" argument. A positive value gives a compact view: header and
	 * quote row hidden, rows one fifth of the list height, the row count capped, and three "--"
	 * rows when there is no data.
	 */
	private int limitCount = 0;
	/**
	 * From the "TODAY" argument. It enables the bottom page bar, the page dialog button and the
	 * page label updates.
	 */
	private boolean todayFlag = false;

	/**
	 * Values from the previous updateQuoteViews call, used to spot which quote fields changed and
	 * should flash their underline.
	 */
	private String lastTimeText = "";
	private STKItem lastStkItem;
	/**
	 * Static, so one listener set through setListener is shared by every instance; the landscape
	 * previous and next buttons call it.
	 */
	private static ListActionListener sListener;
	/**
	 * Written by getCount and read by getItem and getView, so it reflects the count last computed
	 * for the list.
	 */
	private boolean emptyState = false;

	private View bottomView;

	private int scrollYPos = 0, scrollYTop = 0;

	private boolean smallScreen = false;

	private String[] blankRow;

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the fragment.
	 * Callbacks from the network and push paths post codes here instead of touching views
	 * directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Once the fragment is released, messages are left unhandled so no view of a torn-down
			// screen is touched.
			if (released) {
				return false;
			}

			switch (msg.what) {

			case msgWindowChange:
				break;

			case msgHideProgress:
				((BaseFragment) getParentFragment()).loadingIndicator.dismissProgressDialog();
				progressView.setVisibility(View.GONE);
				break;

			case msgShowProgress:
				progressView.setVisibility(View.VISIBLE);
				break;

			case msgShowAlert:
				String message = (String) msg.obj;
				DialogUtil.createAlert(activity, message, null).show();
				break;

			case msgShowTicks:
				// The label is updated first from pageIndex and pageTotal, which the reply
				// callback has already set before posting this message.
				if (todayFlag) {
					updatePageLabel();
				}

				// The adapter keeps its own reference, so the new data is handed to it as well as
				// stored in the field.
				tickData = (TickData) msg.obj;
				tickAdapter.setTickData(tickData);

				tickAdapter.notifyDataSetChanged();
				break;

			case msgRequestTicks:
				requestTickData();
				break;

			case msgUpdateTitle:
				if (AppConfig.deviceType == 0) {
					updateStockTitle();
					updateQuoteViews();
				}
				break;

			case msgReloadColumns:
				// Stocks of type "ZZ" in market "01" or "02" get the index column set.
				// buildTitleRow also re-runs initTickList, which queues msgCreateAdapter ahead of
				// any reply message from the request sent next.
				if (stkItem != null && stkItem.type != null && stkItem.marketType != null &&
						(stkItem.type.equals("ZZ") && (stkItem.marketType.equals("01") || stkItem.marketType.equals("02")))) {
					loadColumnOrder(true);
				} else {
					loadColumnOrder(false);
				}

				buildTitleRow();
				requestTickData();
				break;

			// Empties the rows in place and keeps the same TickData object, which the adapter and
			// mergeTickList go on using.
			case msgClearTicks:
				if (tickData != null && tickData.rows != null) {
					tickData.rows.clear();
					tickAdapter.setTickData(tickData);
					tickAdapter.notifyDataSetChanged();
				}
				break;

			case msgShowTimeout:
				// An embedded view writes the timeout text into the not-supported panel, while a
				// standalone view shows a dialog. The Chinese strings are defaults used when the
				// messages key is missing.
				if (isEmbedded) {
					((TextView) notSupportView.findViewWithTag("Text")).setText(messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
					notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
					notSupportView.findViewWithTag("Text").setVisibility(View.VISIBLE);

				} else {
					DialogUtil.createAlert(activity, messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"), null).show();
				}
				break;

			case msgTouchVisibility:
				// Acts only when this fragment's own "PAGE " argument differs from the current
				// page. A "TOUCH_DOWN " value hides the whole view and any other value shows it
				// again.
				if (args.getInt("PAGE ") != AlertHelper.getCurrentPage(args)) {
					String touch = msg.getData().getString("TOUCH ");
					if (touch.equals("TOUCH_DOWN ")) {
						rootView.setVisibility(View.GONE);
					} else {
						rootView.setVisibility(View.VISIBLE);
					}
				}
				break;

			// Rebinds the adapter to the field, which mergeTickList and the compact reply path
			// change directly.
			case msgRefreshTicks:
				if (tickAdapter != null) {
					tickAdapter.setTickData(tickData);
				}
				tickAdapter.notifyDataSetChanged();
				break;

			case msgUpdateQuote:
				updateQuoteViews();
				break;

			// The adapter shares the TickData object held in the field at this moment. Later
			// replacements reach it through setTickData.
			case msgCreateAdapter:
				tickAdapter = new TickAdapter(tickData);
				tickList.setAdapter(tickAdapter);
				break;

			default:
				return false;
			}
			return true;
		}
	});

	private STKItem stkItem;

	public TransactionDetailFragment2() {

	}

	/**
	 * Only stores the stock. Nothing is redrawn until refresh or a handler message runs.
	 */
	@Override
	public void onStockSet(STKItem stkItem) {
		this.stkItem = stkItem;
	}

	/**
	 * Pending handler messages are dropped first, so a queued request or reply cannot act on the
	 * state reset below.
	 */
	@Override
	public void resetData() {
		handler.removeCallbacksAndMessages(null);
		listPosition = 0;
		listOffsetY = 0;
		tickData = new TickData();
		firstIndex = -1;
		lastIndex = -1;

		// Reloads rows per page from the language configs. Integer.parseInt throws if "ListCount"
		// is missing or not a number.
		listCount = Integer.parseInt(LanguageManager.getConfigs(activity).getProperty("ListCount"));
		pageIndex = 0;
		pageTotal = 0;
	}

	/**
	 * Called with the stock's latest push. It updates the quote row, and while no page request is
	 * in progress it merges pushed ticks into the list.
	 */
	@Override
	public void onStockUpdate(STKItem stkItem, STKItem lastStkItem) {
		this.stkItem = stkItem;

		if (AppConfig.deviceType == 0) {
			if (limitCount == 0) {
				handler.sendEmptyMessage(msgUpdateQuote);
			}
		}

		// Merging needs rows to exist and is skipped in the paged layout (transactionState 1),
		// since a pushed tick belongs only at the head of the newest page.
		if (tickData.rows != null && transactionState != 1) {
			if (embedded && stkItem != null) {

				if (stkItem.pushTicks != null && stkItem.pushTicks.size() > 0) {

					final ArrayList<String[]> list = new ArrayList<String[]>();

					// Entries that are not String[] throw ClassCastException and are skipped, so
					// the copy holds only rows getView can read.
					for (int i = 0; i < stkItem.pushTicks.size(); i++) {
						try {
							list.add((String[]) stkItem.pushTicks.get(i));
						} catch (Exception e) {
						}
					}
					// The copy is taken here and the merge runs on the UI thread, because
					// mergeTickList changes the rows the adapter is reading.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mergeTickList(list);
						}
					});

				}
			}
		}
	}

	/**
	 * Re-lays out the screen for the current stock and orientation, then queues msgReloadColumns,
	 * which picks the columns, rebuilds the title row and requests the first page.
	 */
	@Override
	public void refresh() {
		if (AppConfig.deviceType == 0) {
			if (landscape) {
				loadingIndicator.setBottomMenuVisible(false);
			} else {
				loadingIndicator.setBottomMenuVisible(true);
			}
			if (stkItem != null) {
				if (limitCount == 0) {
					buildInfoHeader();
				}
			}
			if (limitCount > 0) {
				stockInfoLayout = (LinearLayout) rootView.findViewById(R.id.view_stock_info);
				stockInfoLayout.setVisibility(View.GONE);
				rootView.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
			} else {
				updateStockTitle();
				clearSelectedStock();
				updateQuoteViews();
			}
			if (stkItem != null) {
				try {
					initFirstView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Posted rather than called, so the column reload and request run after the header and
		// quote views built above.
		handler.sendEmptyMessage(msgReloadColumns);
	}

	/**
	 * Unbinds the stock from the three quote views. refresh binds them again through
	 * updateQuoteViews and initFirstView.
	 */
	private void clearSelectedStock() {
		timeView.setSTKItem(null);
		dealView.setSTKItem(null);
		updnView.setSTKItem(null);
	}

	/**
	 * Rebuilds the header row from scratch: the stock title, then the settings, page and rotate
	 * buttons when the stock has no error, then the previous and next buttons in landscape. The
	 * row is 60 dp / 2 = 30 dp high.
	 */
	private void buildInfoHeader() {
		if (0 != stockInfoLayout.getChildCount()) {
			stockInfoLayout.removeAllViews();
		}
		LinearLayout itemLayout = new LinearLayout(activity);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) ViewUtil.dpToPx(activity, 60) / 2));
		LinearLayout.LayoutParams symbolParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		symbolParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		symbolParam.weight = 1.0f;

		StringBuffer sb = new StringBuffer();
		sb.append(stkItem != null ? stkItem.name : "");
		// The code is shown in brackets after the name except for market "10". A stock named "A"
		// with code "1234" becomes "A(1234)".
		if (stkItem != null && stkItem.marketType != null && !stkItem.marketType.equals("10")) {
			sb.append("(");
			sb.append(stkItem.code);
			sb.append(")");
		}

		titleView = ViewUtil.createTextView(activity, sb.toString(),
				18, true, landscape ? 2 : 1,
						Color.WHITE, false, -999,
						3);

		titleView.setMovementMethod(new ScrollingMovementMethod());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

		itemLayout.addView(titleView, symbolParam);

		buttonParams = new LinearLayout.LayoutParams((int) ViewUtil.dpToPx(activity, 90) / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		// A stock with an error gets only the title, since requestTickData shows the not-supported
		// panel for it anyway.
		if (stkItem != null && stkItem.error == null) {
			Button priceConfigButton = new Button(activity);
			int phn_btn_selector_transparent = R.drawable.phn_btn_selector_transparent;
			priceConfigButton.setBackgroundResource(phn_btn_selector_transparent);
			priceConfigButton.setTextColor(Color.WHITE);
			priceConfigButton.setTextSize(14);
			priceConfigButton.setSingleLine(true);
			priceConfigButton.setText(properties.getProperty("SETTING", "設定"));
			applyButtonStyle(priceConfigButton);
			priceConfigButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Sends the column-setting event to the host with the current stock inside a
					// "Config" bundle.
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "ClassicTransactionDetailColumnSetting");

					Bundle configBundle = new Bundle();
					configBundle.putParcelable("stkItem", stkItem);
					bundle.putBundle("Config", configBundle);

					EnumSet.EventType type = EnumSet.EventType.CHARGE;
					host.doFunctionEvent(bundle);
				}
			});
			itemLayout.addView(priceConfigButton, buttonParams);

			if (todayFlag) {
				Button pageSelectButton = new Button(activity);
				pageSelectButton.setBackgroundResource(phn_btn_selector_transparent);
				pageSelectButton.setTextColor(Color.WHITE);
				pageSelectButton.setTextSize(14);
				pageSelectButton.setSingleLine(true);
				pageSelectButton.setText(properties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECTION", "分頁"));
				applyButtonStyle(pageSelectButton);

				pageSelectButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						StringBuilder sb = new StringBuilder();
						StringBuilder sbAction = new StringBuilder();
						// Zero-based index of the last page, a ceiling division minus one. With
						// pageTotal 250 and listCount 100 it is 2 + 1 − 1 = 2, so pages are 0 to
						// 2. listCount must be non-zero here.
						int pageCount = pageTotal / listCount + (((pageTotal % listCount == 0)) ? 0 : 1) - 1;
						sb.append(messages.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_FIRST", "第一頁"));
						sb.append(",");
						sbAction.append("First");
						sbAction.append(",");
						if (pageIndex != 0) {
							sb.append(messages.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_UP", "上一頁"));
							sb.append(",");
							sbAction.append("Previous");
							sbAction.append(",");
						}
						if (pageIndex != pageCount) {
							sb.append(messages.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_DOWN", "下一頁"));
							sb.append(",");
							sbAction.append("Next");
							sbAction.append(",");
						}
						sb.append(messages.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_LAST", "最後一頁"));
						sb.append(",");
						sbAction.append("Last");
						sbAction.append(",");

						sb.append(messages.getProperty("BACK", "返回"));
						sbAction.append("Back");

						// Labels and action keys are built in step, so the clicked position arg2
						// picks the matching action even when "Previous" or "Next" is left out.
						final String[] item = sb.toString().split(",");
						final String[] action = sbAction.toString().split(",");
						pageDialog = DialogUtil.createListDialog(activity, item, messages.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECT", "頁面選擇"), false, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

								if (action[arg2].equals("First")) {

									pageDialog.dismiss();
									listPosition = 0;
									listOffsetY = 0;
									progressView.setVisibility(View.VISIBLE);
									pageIndex = 0;
									// The first page starts at the last tick index. With pageTotal
									// 250 that is 249.
									firstIndex = pageTotal - listCount * pageIndex - 1;
									updatePageLabel();
									handler.sendEmptyMessage(msgRequestTicks);

								} else if (action[arg2].equals("Previous")) {
									pageDialog.dismiss();
									listPosition = 0;
									listOffsetY = 0;
									progressView.setVisibility(View.VISIBLE);
									--pageIndex;
									// Back on page 0 the start is recomputed from pageTotal.
									// Otherwise it moves up by one page: 49 becomes 149.
									if (pageIndex == 0) {
										firstIndex = pageTotal - listCount * pageIndex - 1;
									} else {
										firstIndex += listCount;
									}

									updatePageLabel();
									handler.sendEmptyMessage(msgRequestTicks);

								} else if (action[arg2].equals("Next")) {
									pageDialog.dismiss();
									listPosition = 0;
									listOffsetY = 0;
									progressView.setVisibility(View.VISIBLE);
									++pageIndex;
									// The next page starts where the reply said the current one
									// ended. A lastIndex of 0 falls back to listCount − 1.
									if (lastIndex == 0) {
										firstIndex = listCount - 1;
									} else {
										firstIndex = lastIndex;
									}

									updatePageLabel();
									handler.sendEmptyMessage(msgRequestTicks);

								} else if (action[arg2].equals("Last")) {
									pageDialog.dismiss();
									listPosition = 0;
									listOffsetY = 0;
									progressView.setVisibility(View.VISIBLE);
									// Same last-page formula as the dialog. The last page starts
									// like the others, at pageTotal − listCount × pageIndex − 1.
									pageIndex = pageTotal / listCount + (((pageTotal % listCount == 0)) ? 0 : 1) - 1;
									firstIndex = pageTotal - listCount * pageIndex - 1;
									updatePageLabel();
									handler.sendEmptyMessage(msgRequestTicks);

								} else {
									pageDialog.dismiss();
								}
							}
						});
						pageDialog.show();
					}
				});

				itemLayout.addView(pageSelectButton, buttonParams);
			}

			ImageView rotateView = new ImageView(activity);
			rotateView.setImageResource(R.drawable.ic_screen_rotate);
			rotateView.setBackgroundResource(phn_btn_selector_transparent);
			rotateView.setContentDescription("rotateView");
			// Switches the requested orientation and the host's bottom menu together, and keeps
			// landscape in step for the header and column widths.
			rotateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (landscape == false) {
						landscape = true;
						// The header rebuilds itself so the landscape page buttons are added or
						// removed.
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						host.setBottomMenuVisible(false);
						buildInfoHeader();
					} else {
						landscape = false;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						host.setBottomMenuVisible(true);
						buildInfoHeader();
					}
				}
			});
			// The rotate button is 78 dp / 2 = 39 dp wide and fills the row height.
			itemLayout.addView(rotateView, new ViewGroup.LayoutParams(
					(int) ViewUtil.dpToPx(getActivity(), 78) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Previous and next buttons are added only in landscape when there is more than one stock
		// to step to.
		if (true == landscape && itemSet != null && itemSet.size() > 1) {
			itemLayout.addView(createPageButtons());
		}
		stockInfoLayout.addView(itemLayout);
	}

	/**
	 * Builds the previous and next buttons, which forward to the static listener unless the host
	 * is busy. It uses buttonParams, so buildInfoHeader must set that field before calling this.
	 */
	private LinearLayout createPageButtons() {
		LinearLayout result = new LinearLayout(activity);
		result.setOrientation(LinearLayout.HORIZONTAL);

		Button pageUpButton = new Button(activity);
		applyButtonStyle(pageUpButton);
		pageUpButton.setTextColor(Color.WHITE);
		ViewUtil.setAutoFitButton(pageUpButton, getResources().getString(R.string.menu_header_pre),
				(int) ViewUtil.dpToPx(activity, 78),
				ViewUtil.dpToPx(activity, 14), Color.WHITE);

		pageUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!host.isBusy() && sListener != null) {
					sListener.showPrevious();
				}
			}
		});

		Button pageDownButton = new Button(activity);
		applyButtonStyle(pageDownButton);
		pageDownButton.setTextColor(Color.WHITE);
		ViewUtil.setAutoFitButton(pageDownButton, getResources().getString(R.string.menu_header_next),
				(int) ViewUtil.dpToPx(activity, 78),
				ViewUtil.dpToPx(activity, 14),
				Color.WHITE);

		pageDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!host.isBusy() && sListener != null) {
					sListener.showNext();
				}
			}
		});

		// The local buttons shadow the pageUpButton and pageDownButton fields, which stay bound to
		// the bottom bar.
		result.addView(pageUpButton, buttonParams);
		result.addView(pageDownButton, buttonParams);

		return result;
	}

	/**
	 * Picks columnKeys. With instrument true it uses the index column set; otherwise it uses the
	 * normal set, adapted for futures. A saved preference wins over the configured default, and
	 * both are comma lists.
	 */
	private void loadColumnOrder(boolean instrument) {
		boolean isFutures = false;

		if (instrument) {
			isTwIndex = true;
			String configColumnString = ConfigUtil.readPreference(activity, AppConfig.productName + "_TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");
			if (configColumnString != null && !configColumnString.equals("")) {
				String[] configColumnOrder = configColumnString.split(",");
				columnKeys = null;
				columnKeys = new String[configColumnOrder.length];
				for (int i = 0; i < configColumnOrder.length; i++) {
					columnKeys[i] = configColumnOrder[i];
				}
			} else {
				columnKeys = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(",");
			}
		} else {
			isTwIndex = false;
			if (stkItem != null && stkItem.marketType != null && stkItem.type != null &&
					(
							(stkItem.marketType.equals("05") && (stkItem.type.equals("02") || stkItem.type.equals("03"))) ||
									(stkItem.type.equals("ZZ") && (stkItem.marketType.equals("07") || stkItem.marketType.equals("08") || stkItem.marketType.equals("09")))
					)) {
				isFutures = true;
			}

			String configColumnString = ConfigUtil.readPreference(activity, AppConfig.productName + "_TRANSACTIONDETAIL_COLUMN_ORDER_OLD");
			if (configColumnString != null && !configColumnString.equals("")) {
				String[] configColumnOrder = configColumnString.split(",");
				// Futures drop "STARTDAY" and "ODD_STARTDAY", and "VOLUME" is swapped for one
				// other key, so the size counts every key except the two start-day keys.
				int columnSize = isFutures ? 0 : configColumnOrder.length;
				if (isFutures) {
					for (int i = 0; i < configColumnOrder.length; i++) {
						if (!(configColumnOrder[i].equals("STARTDAY") ||
								configColumnOrder[i].equals("ODD_STARTDAY"))) {
							columnSize++;
						}
					}
				}
				columnKeys = null;
				columnKeys = new String[columnSize];
				int j = 0;
				// For futures, "DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME" becomes
				// "DATE,BUY,SELL,DEAL,UPDN_PRICE,RANGE,SIMPLE_TOTAL_DEAL_MONEY", which matches the
				// futures default below.
				for (int i = 0; i < configColumnOrder.length; i++) {
					if (isFutures) {
						// volume is shown as total deal money, start-day columns are dropped
						if (configColumnOrder[i].equals("VOLUME")) {
							columnKeys[j] = "SIMPLE_TOTAL_DEAL_MONEY";
							j++;
						} else if (!(configColumnOrder[i].equals("STARTDAY") ||
								configColumnOrder[i].equals("ODD_STARTDAY"))) {

							columnKeys[j] = configColumnOrder[i];
							j++;
						}
					} else {
						columnKeys[i] = configColumnOrder[i];
					}
				}
			} else {
				// The properties are loaded here if they are not set yet, because the fallback
				// lists below read them.
				if (configProperties == null) {
					configProperties = ConfigLoader.getProperties(activity);
				}
				if (isFutures) {
					columnKeys = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD_TW","DATE,BUY,SELL,DEAL,UPDN_PRICE,RANGE,SIMPLE_TOTAL_DEAL_MONEY")
							.split(",");
				} else {
					columnKeys = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD","DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME")
							.split(",");
				}
			}

		}

	}

	/**
	 * Gives the list a new Scroller and queues creation of a new adapter, then wires the
	 * horizontal gestures so the title row and every visible row's right_data section move by the
	 * same amount.
	 */
	private void initTickList() {
		scroller = ScrollerCompat.create(activity);
		tickList = (FinanceTickListView) rootView.findViewById(R.id.listView1);
		// Posted rather than done inline, so the adapter is created after buildTitleRow finishes
		// laying out the title.
		handler.sendEmptyMessage(msgCreateAdapter);
		int mScrollWidth = 0;
		// Column width and visible column count follow the requested orientation, not the measured
		// one: a quarter of the screen width in portrait, a sixth otherwise.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mScrollWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
			maxScrollPages = columnKeys.length - 4;
		} else {
			mScrollWidth = (int) ViewUtil.getScreenWidth(activity) / 6;
			maxScrollPages = columnKeys.length - 6;
		}

		final int columnWidth = mScrollWidth;

		tickList.setOnTickScrollListener(activity, new FinanceTickListView.OnTickScrollListener() {

			// A touch during a fling stops the animation and snaps the title and rows to the
			// fling's current x, so they do not drift apart.
			@Override
			public void onTouchDown(float arg0, float arg1) {
				if (scroller.computeScrollOffset()) {
					scroller.abortAnimation();
					titleRow.scrollTo(scroller.getCurrX(), 0);
					titleRow.invalidate();
					for (int i = 0; i < tickList.getChildCount(); i++) {
						if (((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data) != null) {
							((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data)
							.scrollTo(scroller.getCurrX(), 0);
							((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data).invalidate();
						}
					}
				}
			}

			// arg0 is the drag delta, positive when moving right. At or left of 0 while moving
			// left, the rows clamp to 0. Beyond the maximum while moving right, they clamp to the
			// maximum. Otherwise everything scrolls by the delta.
			@Override
			public void onScrollX(int arg0) {
				if (titleRow.getScrollX() <= 0 && arg0 < 0) {
					for (int i = 0; i < tickList.getChildCount(); i++) {
						if (((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data) != null) {
							((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data)
							.scrollTo(0, 0);
						}
					}
					titleRow.scrollTo(0, 0);
					scrollXPos = 0;
					isScrollTo = true;
				} else {
					// Clamping happens once the title is already past the limit. With maximum
					// 1080, a title at 1090 dragged right by 20 snaps back to 1080.
					if (titleRow.getScrollX() > maxScrollPages * columnWidth && arg0 > 0) {
						for (int i = 0; i < tickList.getChildCount(); i++) {
							if (((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data)
								.scrollTo(maxScrollPages * columnWidth, 0);
							}
						}
						titleRow.scrollTo(maxScrollPages * columnWidth, 0);
						scrollXPos = maxScrollPages * columnWidth;
						isScrollTo = true;
					} else {
						for (int i = 0; i < tickList.getChildCount(); i++) {
							if (((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data) != null) {
								((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data)
								.scrollBy(arg0, 0);
							}
						}
						// The rows are moved before the title, and scrollXPos keeps the running
						// offset for rows bound later.
						titleRow.scrollBy(arg0, 0);
						scrollXPos += arg0;
						isScrollTo = false;
					}
				}
			}

			@Override
			public void onTouchUp(float arg0, float arg1) {
				if (scroller.computeScrollOffset()) {
					scroller.abortAnimation();
					titleRow.scrollTo(scroller.getCurrX(), 0);
					titleRow.invalidate();
					for (int i = 0; i < tickList.getChildCount(); i++) {
						if (((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data) != null) {
							((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data)
							.scrollTo(scroller.getCurrX(), 0);
							((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data).invalidate();
						}
					}
				}
			}

			// The fling starts at the title's current offset and is bounded by the largest offset
			// the columns allow. The other bounds and the velocity are passed on unchanged.
			@Override
			public void onFling(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
					int arg9) {
				scroller.fling(titleRow.getScrollX(), arg1, arg2, arg3, arg4, maxScrollPages * columnWidth,
						arg6, arg7, arg8, arg9);
				titleRow.invalidate();
				for (int i = 0; i < tickList.getChildCount(); i++) {
					if (((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data) != null) {
						((RelativeLayout) tickList.getChildAt(i)).findViewById(R.id.right_data).invalidate();
					}
				}

				// The end position is stored at once, before the animation runs, so rows bound
				// during the fling use where it will stop.
				scrollXPos = scroller.getFinalX();
			}
		});

		tickList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	/**
	 * Sets the static listener for previous and next actions; the latest call wins for all
	 * instances.
	 */
	public static void setListener(ListActionListener l) {
		sListener = l;
	}

	/**
	 * Rebuilds the title row for columnKeys. initTickList runs first so the scroller exists before
	 * the title row is given it.
	 */
	private void buildTitleRow() {
		initTickList();

		titleRow = (FinanceTickRowLayout) rootView.findViewById(R.id.title_column);
		if (0 != titleRow.getChildCount()) {
			titleRow.removeAllViews();
		}
		titleRow.setScroller(scroller);
		titleRow.setIsTitle(true);

		int mScrollWidth = 0;
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mScrollWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
		} else {
			mScrollWidth = (int) ViewUtil.getScreenWidth(activity) / 6;
		}
		// The first title cell is a fixed view in the layout and sits over the fixed first data
		// column, so it is filled apart from the loop.
		TextView emptyText = (TextView) rootView.findViewById(R.id.first_tick_title);
		emptyText.setTextColor(Color.WHITE);
		emptyText.setGravity(Gravity.CENTER);
		DisplayUtil.fitText(emptyText, properties.getProperty(columnKeys[0], ""), mScrollWidth, DisplayUtil.dpToPx(activity, 16));
		emptyText.setTag(columnKeys[0]);
		emptyText.setBackgroundResource(R.drawable.title_bar);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				mScrollWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		titleParams.setMargins(0, 0, 1, 0);
		emptyText.setLayoutParams(titleParams);

		// Starts at 1 because key 0 is the fixed title cell. Each cell is one column wide with a 1
		// px right margin as a divider.
		for (int i = 1; i < columnKeys.length; i++) {
			TextView textView = new TextView(activity);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			DisplayUtil.fitText(textView, properties.getProperty(columnKeys[i], ""), mScrollWidth, DisplayUtil.dpToPx(activity, 16));
			textView.setTag(columnKeys[i]);

			titleParams = new LinearLayout.LayoutParams(mScrollWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			titleParams.setMargins(0, 0, 1, 0);

			textView.setLayoutParams(titleParams);
			textView.setCompoundDrawables(null, null, null, null);
			textView.setBackgroundResource(R.drawable.title_bar);
			titleRow.addView(textView);
		}

		// The new title starts unscrolled, and scrollXPos follows so newly bound rows line up with
		// it.
		titleRow.scrollTo(0, 0);
		scrollXPos = 0;
	}

	/**
	 * Sends one page query for firstIndex and listCount. The reply parses the page, records
	 * lastIndex and pageTotal, and posts the display messages. A missing stock or a stock with an
	 * error shows the not-supported panel and sends nothing.
	 */
	private void requestTickData() {
		if (stkItem == null || stkItem.error != null) {
			handler.sendEmptyMessage(msgHideProgress);
			((TextView) notSupportView.findViewWithTag("Text"))
			.setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"),
					properties.getProperty("TRANSACTION_DETAIL")));
			notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
			notSupportView.setVisibility(View.VISIBLE);

			return;
		}

		// Cleared before sending so mergeTickList ignores pushes until this page has arrived.
		requestDone = false;

		notSupportView.setVisibility(View.GONE);

		String category2 = "";
		if (stkItem != null && stkItem.type != null) {
			category2 = stkItem.type;
		}
		String category3 = "";
		if (stkItem != null && stkItem.marketType != null) {
			category3 = stkItem.marketType;
		}
		boolean isTWIndustry = false;

		if (category2.equals("ZZ") &&
				(category3.equals("01") || category3.equals("02"))) {
			isTWIndustry = true;
		}

		// The index stocks ("ZZ" in "01" or "02") use the GETETICK query, whose reply is parsed
		// with parseETick below.
		String action = "GETTICK";
		if (isTWIndustry) {
			action = "GETETICK";
		}
		// The server name for the query comes from the stock code. A negative return means the
		// send failed at once, and it is handled after the call.
		int result = PublishTelegram.getInstance().send(
				PublishTelegram.getInstance().getServerName(stkItem.code, true),
				ConfigManager.getInstance().buildTickQuery(action, stkItem.marketType, stkItem.code, firstIndex, listCount),
				new QueryCallback() {

					@Override
					public void onResponse(QueryResult queryResult) {
						requestDone = true;
						handler.sendEmptyMessage(msgHideProgress);
						// Both status and code must be 0. Otherwise the reply's message is shown
						// as a toast, and as a dialog too for a standalone view.
						if (queryResult.status == 0 && queryResult.code == 0) {
							TickData data = null;
							if (queryResult.functionId.equals("GETTICK")) {
								data = ParserTelegram.parseTick(queryResult.content, false);
							} else if (queryResult.functionId.equals("GETETICK")) {
								data = ParserTelegram.parseETick(queryResult.content);
							}
							if (data != null) {
								// Paging follows the server: lastIndex is where the next page
								// starts, and pageTotal is the tick count used for the page label.
								lastIndex = data.lastIndex;
								pageTotal = data.total;

								if (!isEmbedded) {
									PublishTelegram.getInstance().subscribe(
											PublishTelegram.getInstance().getServerName(stkItem.code, false),
											stkItem.code);
								}

								// The data is shown when the fragment is visible, or at any time
								// on device type 0. The title update is delayed 500 ms, after the
								// ticks message.
								if (isFragmentVisible() || AppConfig.deviceType == 0) {
									if (limitCount == 0) {
										Message msg = new Message();
										msg.what = msgShowTicks;
										msg.obj = data;
										handler.sendMessage(msg);
										handler.sendEmptyMessageDelayed(msgUpdateTitle, 500);

									} else {
										// In compact mode the field is replaced straight from the
										// callback and a refresh is posted, without the page label
										// or title update.
										tickData = data;
										handler.sendEmptyMessage(msgRefreshTicks);
									}
								}
							}

						} else {
							if (!isEmbedded) {
								Message message = new Message();
								message.what = msgShowAlert;
								message.obj = queryResult.message;
								handler.sendMessage(message);
							}
							ToastUtil.show(activity, queryResult.message);
						}
					}

					// A closed connection is treated as a timeout: the request is marked done, the
					// progress is hidden and a standalone view shows the timeout message.
					@Override
					public void onClosed() {
						requestDone = true;
						handler.sendEmptyMessage(msgHideProgress);
						if (!isEmbedded) {
							Message message = new Message();
							message.what = msgShowAlert;
							message.obj =
									messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
							handler.sendMessage(message);
						}
					}
				});

		// The send failed, so no callback will hide the progress. It is hidden here and the error
		// is shown as a toast.
		if (result < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
			handler.sendEmptyMessage(msgHideProgress);
		}

		// The query above used the earlier listCount. From the next request on, compact mode asks
		// for limitCount rows.
		if (limitCount > 0) {
			listCount = limitCount;
		}
	}

	/**
	 * Binds TickData rows to list rows: a fixed first column, then a scrolling section with the
	 * remaining columns, which tracks the shared horizontal offset.
	 */
	public class TickAdapter extends BaseAdapter {
		TickData tickData;

		public TickAdapter(TickData tickData) {
			this.tickData = tickData;
		}

		public void setTickData(TickData tickData) {
			this.tickData = tickData;
		}

		/**
		 * Caps the count at limitCount in compact mode, otherwise at listCount. With listCount 100
		 * and 101 rows it returns 100; the extra row only feeds the last row's previous volume.
		 * Compact mode with no rows returns 3 placeholder rows.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (tickData != null && tickData.rows != null) {
				if (limitCount > 0 && tickData.rows.size() > limitCount) {
					count = limitCount;
					emptyState = false;
				} else {
					if (tickData.rows.size() > listCount) {
						count = listCount;
					} else {
						count = tickData.rows.size();
						if (limitCount > 0 && count == 0) {
							emptyState = true;
							count = 3;
						} else {
							emptyState = false;
						}
					}
				}

			} else {
				if (limitCount > 0) {
					emptyState = true;
				}
			}

			return count;
		}

		/**
		 * In the empty compact state each call returns a new row of "--", one per column, whatever
		 * the position.
		 */
		@Override
		public Object getItem(int position) {
			if (limitCount > 0 && emptyState) {
				TickData tmp = new TickData();
				blankRow = new String[columnKeys.length];
				for (int i = 0; i < blankRow.length; i++) {
					blankRow[i] = "--";
				}

				tmp.rows.add(0, blankRow);
				return tmp.rows.get(0);
			} else {
				return tickData.rows.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills the fixed column with key 0 and the scrolling column with the other keys, gives
		 * both the stock and the previous row's volume, sizes the scrolling section and scrolls it
		 * to the shared offset.
		 */
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Setup done once per inflated view: row height (30 dp, or a fifth of the list height
			// in compact mode) and the shared scroller for the scrolling section.
			if (v == null) {
				v = activity.getLayoutInflater().inflate(R.layout.item_transaction_detail_classic, parent, false);
				if (limitCount == 0) {
					v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							(int) ViewUtil.dpToPx(activity, 30)));
				} else {
					v.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							tickList.getHeight() / 5));
				}

				((FinanceTickRowLayout) v.findViewById(R.id.right_data))
				.setScroller(scroller);
				((FinanceTickRowLayout) v.findViewById(R.id.right_data))
				.setIsTitle(false);
			}
			// getCount must have run first, since emptyState decides whether this returns a
			// placeholder row.
			String[] tickArray = (String[]) getItem(position);

			FinanceTickView tickView = (FinanceTickView) v.findViewById(R.id.first_tick_column);
			tickView.setColumnKey(columnKeys[0]);
			tickView.setIsTWIndexPoint(isTwIndex);
			tickView.setTickData(tickArray);
			tickView.setSTKItem(stkItem);
			tickView.setTextSize(ViewUtil.dpToPx(activity, 16));
			tickView.setDateTextSize(ViewUtil.dpToPx(activity, 16));
			tickView.setGravity(Gravity.RIGHT);
			tickView.bringToFront();
			if (emptyState) {
				tickView.setLastVolume(0);
			} else {
				if (tickData.rows.size() <= listCount && position == tickData.rows.size() - 1) {
					tickView.setLastVolume(0);
				} else {
					// Field 4 of the following (next-index) row is the previous volume.
					// toPlainString turns exponent forms into plain digits, "1.5E3" to "1500". The
					// last row of a short page has no following row and gets 0.
					String lastVolume =
							new BigDecimal(tickData.rows.get(position + 1)[4])
							.toPlainString();
					try {
						tickView.setLastVolume(Long.parseLong(lastVolume));
					} catch (NumberFormatException e) {
						// A value with a fraction still fails parseLong, so the part before the
						// "." is used: "12.50" gives 12.
						e.printStackTrace();
						tickView.setLastVolume(Long.parseLong(lastVolume.substring(0, lastVolume.indexOf("."))));
					}
				}
			}

			int mScrollWidth = 0;
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mScrollWidth = (int) ViewUtil.getScreenWidth(activity) / 4;
			} else {
				mScrollWidth = (int) ViewUtil.getScreenWidth(activity) / 6;
			}
			RelativeLayout.LayoutParams fixed = new RelativeLayout.LayoutParams(
					mScrollWidth,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			tickView.setLayoutParams(fixed);

			tickView = (FinanceTickView) v.findViewById(R.id.tick_column);
			// Arrays.toString gives "[DATE, BUY, SELL]". Dropping the text before the first ", "
			// and from "]" on leaves "BUY, SELL", which splits into every key after the first.
			tickView.setColumnKey(Arrays.toString(columnKeys).split(", ", 2)[1].split("]")[0].split(", "));
			tickView.setIsTWIndexPoint(isTwIndex);
			tickView.setTickData(tickArray);
			tickView.setSTKItem(stkItem);
			tickView.setTextSize(ViewUtil.dpToPx(activity, 16));
			tickView.setDateTextSize(ViewUtil.dpToPx(activity, 16));
			tickView.setGravity(Gravity.RIGHT);
			if (emptyState) {
				tickView.setLastVolume(0);
			} else {
				if (tickData.rows.size() <= listCount && position == tickData.rows.size() - 1) {
					tickView.setLastVolume(0);
				} else {
					String lastVolume =
							new BigDecimal(tickData.rows.get(position + 1)[4])
							.toPlainString();
					try {
						tickView.setLastVolume(Long.parseLong(lastVolume));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						tickView.setLastVolume(Long.parseLong(lastVolume.substring(0, lastVolume.indexOf("."))));
					}
				}
			}

			fixed = (RelativeLayout.LayoutParams) ((FinanceTickRowLayout) v
					.findViewById(R.id.right_data))
					.getLayoutParams();
			// The scrolling section holds every column but the fixed one, so with 8 keys at 270 px
			// it is 7 × 270 = 1890 px wide.
			fixed.width = mScrollWidth * (columnKeys.length - 1);

			LinearLayout.LayoutParams otherTicksParams =
					(LinearLayout.LayoutParams) tickView.getLayoutParams();

			otherTicksParams.width = fixed.width;

			FinanceTickView financeTickView = (FinanceTickView) v.findViewById(R.id.first_tick_column);
			financeTickView.invalidate();
			financeTickView = (FinanceTickView) v.findViewById(R.id.tick_column);
			financeTickView.invalidate();

			// A recycled row takes the stored offset when it is non-zero, else the scroller's
			// current x, so it lines up with the title row.
			if (scrollXPos != 0) {
				((FinanceTickRowLayout) v.findViewById(R.id.right_data)).scrollTo(scrollXPos, 0);
			} else {
				((FinanceTickRowLayout) v.findViewById(R.id.right_data)).scrollTo(scroller.getCurrX(), 0);
			}
			v.setBackgroundColor(Color.BLACK);

			return v;
		}
	}

	/**
	 * Sets up the quote row: time, price and change views bound to the stock, each with a hidden
	 * red underline that updateQuoteViews flashes on change. It must run before updateQuoteViews,
	 * which reads lastStkItem.
	 */
	private void initFirstView() {
		firstViewLayout = (LinearLayout) rootView.findViewById(R.id.layout_firstview);
		firstViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) ViewUtil.dpToPx(activity, 25)));
		firstViewLayout.setBackgroundResource(R.drawable.shape_first_view_classic);

		firstViewLayout.invalidate();

		((TextView) rootView.findViewById(R.id.tv_time_title)).setText(
				properties.getProperty("OPTION_TIME", "時:"));
		((TextView) rootView.findViewById(R.id.tv_deal_title)).setText(
				properties.getProperty("OPTION_PRICE", "價:"));
		timeView = ((DratetoTextView) rootView.findViewById(R.id.tv_time));
		timeView.setGravity(Gravity.CENTER_VERTICAL);
		timeView.setTextSize(ViewUtil.dpToPx(activity, 16));
		timeView.setStkItemKey("DATE");
		timeView.setSTKItem(stkItem);
		timeView.setDefaultTextColor(Color.WHITE, true);
		dealView = ((DratetoTextView) rootView.findViewById(R.id.tv_deal));
		dealView.setGravity(Gravity.RIGHT);
		dealView.setTextSize(ViewUtil.dpToPx(activity, 16));
		dealView.setStkItemKey("DEAL");
		dealView.setSTKItem(stkItem);

		updnView = ((DratetoTextView) rootView.findViewById(R.id.tv_updn));
		updnView.setGravity(Gravity.RIGHT);
		updnView.setTextSize(ViewUtil.dpToPx(activity, 16));
		updnView.setStkItemKey("UPDN_PRICE");
		updnView.setSTKItem(stkItem);

		timeView.invalidate();
		dealView.invalidate();
		updnView.invalidate();

		// The time underline spans from the right of its label to the row's right edge and sits on
		// the bottom line.
		timeUnderline =
				firstViewLayout.findViewById(R.id.transaction_detail_title_time_val_under_line);
		timeUnderline.setVisibility(View.INVISIBLE);
		timeUnderline.setBackgroundColor(redColor);
		RelativeLayout.LayoutParams timeParam =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						lineHeight);
		timeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		timeParam.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
		timeUnderline.setLayoutParams(timeParam);
		timeUnderline.invalidate();

		dealUnderline =
				firstViewLayout.findViewById(R.id.transaction_detail_title_deal_val_under_line);
		dealUnderline.setVisibility(View.INVISIBLE);
		dealUnderline.setBackgroundColor(redColor);
		// The price and change underlines are a quarter of the screen wide and aligned to the
		// right edge of their values.
		timeParam =
				new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, lineHeight);
		timeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		timeParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
		dealUnderline.setLayoutParams(timeParam);
		dealUnderline.invalidate();

		updnUnderline =
				firstViewLayout.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
		updnUnderline.setVisibility(View.INVISIBLE);
		updnUnderline.setBackgroundColor(redColor);
		timeParam =
				new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(activity) / 4, lineHeight);
		timeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		timeParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);

		updnUnderline.setLayoutParams(timeParam);
		updnUnderline.invalidate();

		// A blank item means the next update shows no price or change flash, since those checks
		// need a known earlier value.
		lastStkItem = new STKItem();
	}

	/**
	 * Large screens get a smaller text size and the alternate transparent background; other
	 * screens keep the normal background.
	 */
	public void applyButtonStyle(Button button) {
		if (AlertHelper.isLargeScreen(activity)) {
			button.setTextSize(ViewUtil.dpToPx(activity, 12));
			button.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
		} else {
			button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
		}
	}

	/**
	 * Needs pageCountView and the bottom buttons, which onCreateView assigns only when todayFlag
	 * is set; callers check todayFlag first.
	 */
	private void updatePageLabel() {
		if (pageTotal > 0) {
			// Shows the one-based page and a ceiling of pages. With pageIndex 0, pageTotal 250 and
			// listCount 100 the label is "1/3".
			pageCountView.setText(String.format("%d/%d", (pageIndex + 1), pageTotal / listCount +
					(pageTotal % listCount == 0 ? 0 : 1)));
			// Page up is off on the first page, page down is off on the last page (index 2 in that
			// example), and both are on in between.
			if (pageIndex == 0) {
				pageUpButton.setEnabled(false);
				if (pageTotal > listCount) {
					pageDownButton.setEnabled(true);
				} else {
					pageDownButton.setEnabled(false);
				}
			} else if (pageIndex ==
					((pageTotal / listCount +
							(pageTotal % listCount == 0 ? 0 : 1)) - 1)) {
				pageUpButton.setEnabled(true);
				pageDownButton.setEnabled(false);
			} else {
				pageUpButton.setEnabled(true);
				pageDownButton.setEnabled(true);
			}
		} else {
			pageCountView.setText("--/--");
			pageUpButton.setEnabled(false);
			pageDownButton.setEnabled(false);
		}
	}

	/**
	 * Redraws a quote view and flashes its underline only when its value changed since the
	 * previous call, then records the values for the next comparison.
	 */
	private void updateQuoteViews() {
		if (stkItem != null) {
			// The time is joined as hour:minute:second from the stock fields. Any change in that
			// text flashes the time underline.
			String date = String.format("%s:%s:%s", stkItem.hour, stkItem.minute,
					stkItem.second);
			if (!lastTimeText.equals(date)) {
				AlertHelper.playHideAnimation(activity, timeUnderline,
						R.anim.push_fade_in_out);
				timeView.setSTKItem(stkItem);
				timeView.invalidate();
			}

			// The price flash needs an earlier known price, so the first update after
			// initFirstView does not flash.
			if (lastStkItem.deal != null &&
					!lastStkItem.deal.equals(stkItem.deal)) {
				AlertHelper.playHideAnimation(activity, dealUnderline,
						R.anim.push_fade_in_out);
				dealView.setSTKItem(stkItem);
				dealView.invalidate();
			}
			if (lastStkItem.updnPrice != null &&
					!lastStkItem.updnPrice.equals(stkItem.updnPrice)) {
				AlertHelper.playHideAnimation(activity, updnUnderline,
						R.anim.push_fade_in_out);
				updnView.setSTKItem(stkItem);
				updnView.invalidate();
			}

			lastTimeText = date;

			lastStkItem.deal = stkItem.deal;
			lastStkItem.updnPrice = stkItem.updnPrice;
		}
	}

	/**
	 * Adds pushed ticks to the head of the rows and keeps at most 101 rows, then posts a refresh.
	 */
	private void mergeTickList(ArrayList<String[]> newList) {
		// Pushes are dropped while a page request is in flight, so they cannot be mixed into rows
		// about to be replaced.
		if (!requestDone) {
			return;
		}

		if (newList != null) {
			// More than 101 pushed ticks replace the rows with the first 101 pushed, with no time
			// comparison.
			if (newList.size() > 101) {
				tickData.rows.clear();
				for (int i = 0; i < 101; i++) {
					tickData.rows.add(newList.get(i));
				}
			} else {
				// The time field compared numerically is at index 6 for the index layout and at
				// index 4 otherwise. The head of tickData.rows, index 0, is the newest row.
				int field = isTwIndex ?
						6 :
							4;
				long lastTime = 0;
				if (tickData.rows.size() > 0) {
					String[] lastTickData = tickData.rows.get(0);
					if (lastTickData != null) {
						try {
							lastTime = Long.parseLong(lastTickData[field]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				// newest pushed tick that is later than the current head of the list
				int index = -1;
				if (!newList.isEmpty()) {
					// Scans from the end and stops at the first tick later than the head. With
					// head 93000 and pushed times 93005, 93003, 92959, it stops at index 1. Ticks
					// whose time does not parse are skipped.
					for (int i = newList.size() - 1; i >= 0; i--) {
						try {
							if (Long.parseLong(newList.get(i)[field]) >
							lastTime) {
								index = i;
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// Inserts from index down to 0 at position 0, so pushed tick 0 ends up first. In
				// the example the rows become 93005, 93003, then the old rows.
				if (index >= 0) {
					for (int i = index; i >= 0; i--) {
						if (i < newList.size()) {
							tickData.rows.add(0, newList.get(i));
						}
					}
				}

				// The tail is trimmed from the end so the rows never exceed 101.
				if (tickData.rows.size() > 101) {
					for (int i = tickData.rows.size() - 1; i >= 101; i--) {
						tickData.rows.remove(i);
					}
				}
			}

		}
		// The refresh is posted even when the push was empty, so the adapter is rebound to the
		// current field.
		handler.sendEmptyMessage(msgRefreshTicks);
	}

	/**
	 * Always appends the code in brackets, unlike buildInfoHeader, which leaves it out for market
	 * "10".
	 */
	private void updateStockTitle() {
		if (titleView != null && stkItem != null) {
			titleView.setText(stkItem.name + "(" + stkItem.code + ")");
		}
	}

	/**
	 * Builds the view tree. The column order is loaded before inflating because buildTitleRow
	 * needs columnKeys, and no data request is made here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Embedded views on device type 2 subscribe to window changes, and to touch events unless
		// they fill the window. onDestroyView removes the subscriptions.
		if (embedded) {
			if (AppConfig.deviceType == 2) {
				windowStatus = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATUS);
				ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
				if (!isFullWindow) {
					ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
				}
			}
			stkItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM);
		}

		// The same "ZZ" with "01" or "02" test as in the handler picks the index column set.
		boolean isFuture = false;

		if (stkItem != null && stkItem.marketType != null && stkItem.type != null && stkItem.type.equals("ZZ") &&
				(stkItem.marketType.equals("01") || stkItem.marketType.equals("02"))) {
			isFuture = true;
			loadColumnOrder(isFuture);
		} else {
			loadColumnOrder(isFuture);
		}

		// True when the screen height is below 1334 pixels.
		smallScreen = ViewUtil.getScreenHeight(activity) < 1334;

		rootView = inflater.inflate(R.layout.fragment_transaction_detail_old,
				container, false);
		rootView.setBackgroundColor(Color.BLACK);

		progressView = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

		notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
		notSupportView.setBackgroundColor(Color.BLACK);
		((TextView) notSupportView.findViewWithTag("Text"))
		.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));
		notSupportView.findViewWithTag("Text").setBackgroundColor(Color.BLACK);

		// An embedded view that does not fill the window gets a small margin around its progress
		// overlay.
		if (embedded && !isFullWindow) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
			param.topMargin = (int) ViewUtil.dpToPx(activity, 5);
			param.bottomMargin = (int) ViewUtil.dpToPx(activity, 5);
			param.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
			param.rightMargin = (int) ViewUtil.dpToPx(activity, 10);
			progressView.setLayoutParams(param);
		}

		bottomView = rootView.findViewWithTag("ViewBottom");
		if (!todayFlag) {
			bottomView.setVisibility(View.GONE);
		}

		if (bottomView != null && todayFlag) {
			LinearLayout.LayoutParams fixedParams =
					(LinearLayout.LayoutParams) bottomView.getLayoutParams();
			fixedParams.height = (int) ViewUtil.dpToPx(activity, 35);
			bottomView.setLayoutParams(fixedParams);
			// The paged layout starts at page 0 with no known indexes. The first reply sets
			// lastIndex and pageTotal.
			pageIndex = 0;
			pageTotal = 0;
			firstIndex = -1;
			lastIndex = -1;
			listPosition = 0;
			listOffsetY = 0;

			if (AppConfig.deviceType != 0 || isActive) {
				progressView.setVisibility(View.VISIBLE);
			}

			// Marks the paged layout, which stops onStockUpdate from merging pushed ticks into a
			// page.
			transactionState = 1;

			pageView = rootView.findViewWithTag("ViewPage");
			pageView.setVisibility(View.VISIBLE);
			pageUpButton = (Button) bottomView.findViewWithTag("BtnPageUp");
			fixedParams = (LinearLayout.LayoutParams) pageUpButton.getLayoutParams();
			fixedParams.width = (int) ViewUtil.dpToPx(activity, 50);
			pageUpButton.setLayoutParams(fixedParams);

			pageUpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listPosition = 0;
					listOffsetY = 0;
					// Paging up moves toward newer ticks by adding one page to the start index.
					// Both buttons go through msgReloadColumns, so the columns are rebuilt before the
					// request.
					firstIndex += listCount;
					progressView.setVisibility(View.VISIBLE);
					--pageIndex;
					updatePageLabel();
					handler.sendEmptyMessage(msgReloadColumns);
				}
			});

			pageDownButton = (Button) bottomView.findViewWithTag("BtnPageDown");
			fixedParams = (LinearLayout.LayoutParams) pageDownButton.getLayoutParams();
			fixedParams.width = (int) ViewUtil.dpToPx(activity, 50);
			pageDownButton.setLayoutParams(fixedParams);

			pageDownButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listPosition = 0;
					listOffsetY = 0;
					// Same step as the dialog's Next: start from the reply's lastIndex, or from
					// listCount − 1 when that is 0.
					if (lastIndex == 0) {
						firstIndex = listCount - 1;
					} else {
						firstIndex = lastIndex;
					}
					progressView.setVisibility(View.VISIBLE);
					++pageIndex;
					updatePageLabel();
					handler.sendEmptyMessage(msgReloadColumns);
				}
			});

			pageCountView = (TextView) bottomView.findViewWithTag("TextPageCount");
			fixedParams = (LinearLayout.LayoutParams) pageCountView.getLayoutParams();
			fixedParams.width = (int) ViewUtil.dpToPx(activity, 50);
			pageCountView.setLayoutParams(fixedParams);
			pageCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, 16));

			pageView.setVisibility((transactionState == 1) ? View.VISIBLE : View.INVISIBLE);

			updatePageLabel();
		}

		// On device type 0 the header and quote row are built and the bottom page bar is hidden;
		// paging there goes through the header's page dialog.
		if (AppConfig.deviceType == 0) {
			if (limitCount == 0) {
				RelativeLayout.LayoutParams param =
						(RelativeLayout.LayoutParams) notSupportView.getLayoutParams();
				param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				notSupportView.setLayoutParams(param);
				notSupportView.bringToFront();
			}

			// Landscape follows the requested orientation, which the rotate button also sets.
			landscape = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? true : false;
			stockInfoLayout = (LinearLayout) rootView.findViewById(R.id.view_stock_info);
			stockInfoLayout.setVisibility(View.VISIBLE);
			if (bottomView != null && todayFlag) {
				pageView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}

			buildInfoHeader();
			initFirstView();
			updateStockTitle();
		}

		// Compact mode hides the header and quote row on every device type, after they may have
		// been built above.
		if (limitCount > 0) {
			stockInfoLayout = (LinearLayout) rootView.findViewById(R.id.view_stock_info);
			stockInfoLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
		}
		// Builds the title row, the list scroller and the adapter for the columns loaded above.
		buildTitleRow();
		if (todayFlag) {
			if (AppConfig.deviceType != 0) {
				bottomView.setVisibility(View.VISIBLE);
			}
		}

		return rootView;
	}

	/**
	 * Reads configuration, the compact limit, the paging flag and the stock, either fresh from
	 * arguments or from saved state, before any view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		isScrollTo = false;
		scrollYPos = 0;
		scrollYTop = 0;
		scrollXPos = 0;

		// limitCount keeps its default 0 unless the argument is positive.
		if (arguments.getInt("LimitCount") > 0) {
			limitCount = arguments.getInt("LimitCount");
		}

		todayFlag = arguments.getBoolean("TODAY");

		// With no saved state, paging starts empty and the stock comes from the last stock bundle
		// when embedded, or from the arguments otherwise.
		if (savedInstanceState == null) {
			tickData = new TickData();
			firstIndex = -1;
			lastIndex = -1;

			listCount = Integer.parseInt(configProperties.getProperty("ListCount"));
			pageIndex = 0;
			pageTotal = 0;

			if (embedded) {
				stkItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM);
				itemSet = AlertHelper.getLastStockBundle().getParcelableArrayList(BundleKeys.ITEM_SET);
				itemPosition = AlertHelper.getLastStockBundle().getInt(BundleKeys.ITEM_POSITION);
			} else {
				stkItem = (STKItem) arguments.getParcelable("stkItem");
				itemSet = arguments.getParcelableArrayList("ItemSet");
				itemPosition = arguments.getInt("ItemPosition");
			}

		} else {
			// Restore paths differ only in the stock source. An embedded view reads the last stock
			// bundle, and a standalone view parses the strings saved in onSaveInstanceState.
			if (embedded) {
				stkItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM);
				itemSet = AlertHelper.getLastStockBundle().getParcelableArrayList(BundleKeys.ITEM_SET);
				itemPosition = AlertHelper.getLastStockBundle().getInt(BundleKeys.ITEM_POSITION);
				listPosition = savedInstanceState.getInt("ListviewPosition", 0);
				listOffsetY = savedInstanceState.getInt("ListviewY", 0);
				transactionState = savedInstanceState.getInt("TransactionState", 0);
				// The "PageCount" key holds pageIndex and falls back to 1 when absent.
				pageIndex = savedInstanceState.getInt("PageCount", 1);
				pageTotal = savedInstanceState.getInt("PageTotal", 0);
				tickData = (TickData) savedInstanceState.getParcelable("TransactionData");
				// Embedded views set flag to true whatever was saved.
				flag = embedded ? true : savedInstanceState.getBoolean("Flag");
				firstIndex = savedInstanceState.getInt("FirstIndex");
				lastIndex = savedInstanceState.getInt("LastIndex");
				listCount = savedInstanceState.getInt("ListCount");
				if (AppConfig.deviceType == 0) {
					landscape = savedInstanceState.getBoolean("LandscapeMode");
					limitCount = savedInstanceState.getInt("LimitCount");
				}

			} else {
				stkItem = STKItem.parse(savedInstanceState.getString("stkItemString"));
				itemSet = STKItem.parseList(savedInstanceState.getString("ItemSetString"));
				itemPosition = savedInstanceState.getInt("ItemPosition");
				listPosition = savedInstanceState.getInt("ListviewPosition", 0);
				listOffsetY = savedInstanceState.getInt("ListviewY", 0);
				transactionState = savedInstanceState.getInt("TransactionState", 0);
				pageIndex = savedInstanceState.getInt("PageCount", 1);
				pageTotal = savedInstanceState.getInt("PageTotal", 0);
				tickData = (TickData) savedInstanceState.getParcelable("TransactionData");
				flag = embedded ? true : savedInstanceState.getBoolean("Flag");
				firstIndex = savedInstanceState.getInt("FirstIndex");
				lastIndex = savedInstanceState.getInt("LastIndex");
				listCount = savedInstanceState.getInt("ListCount");
				if (AppConfig.deviceType == 0) {
					landscape = savedInstanceState.getBoolean("LandscapeMode");
					limitCount = savedInstanceState.getInt("LimitCount");
				}
			}

			isScrollTo = savedInstanceState.getBoolean("isScrollTo");
			scrollYPos = savedInstanceState.getInt("scrollYPos");
			scrollYTop = savedInstanceState.getInt("scrollYTop");
			scrollXPos = savedInstanceState.getInt("scrollXPos");
		}
		destroyed = true;
	}

	/** Drops the push subscription of the shown stock, which each page's reply made. */
	private void unregisterPush() {
		if (stkItem != null) {
			PublishTelegram.getInstance().unsubscribe(PublishTelegram.getInstance().getServerName(stkItem.code, false), stkItem.code);
		}
	}

	/**
	 * Undoes the subscriptions made for this view, then detaches the list's listeners and adapter
	 * from the destroyed view tree.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (embedded && AppConfig.deviceType == 2) {
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
			ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.STOCK_PUSH);
			if (!isFullWindow) {
				ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
			}
		} else {
			// Not embedded on device type 2, so the push subscription made by the page reply is
			// dropped.
			unregisterPush();
		}

		rootView.setOnTouchListener(null);
		tickList.setOnTouchListener(null);
		tickList.setAdapter(null);
		tickList.setOnScrollListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getTitleBar().hide();
	}

	/**
	 * Saves the paging, scroll and data state under the keys onCreate restores.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("ListviewPosition", listPosition);
		outState.putInt("ListviewY", listOffsetY);
		outState.putInt("TransactionState", transactionState);
		outState.putInt("PageCount", pageIndex);
		outState.putInt("PageTotal", pageTotal);
		outState.putParcelable("TransactionData", tickData);
		outState.putBoolean("Flag", flag);
		outState.putInt("FirstIndex", firstIndex);
		outState.putInt("LastIndex", lastIndex);
		outState.putInt("ListCount", listCount);

		outState.putBoolean("isScrollTo", isScrollTo);
		outState.putInt("scrollYPos", scrollYPos);
		outState.putInt("scrollYTop", scrollYTop);
		outState.putInt("scrollXPos", scrollXPos);

		if (AppConfig.deviceType == 0) {
			outState.putBoolean("LandscapeMode", landscape);
			outState.putInt("LimitCount", limitCount);
		}

		// Only standalone views save the stock and list as strings; embedded views reread them
		// from the last stock bundle on restore.
		if (!embedded) {
			if (stkItem != null) {
				outState.putString("stkItemString", stkItem.serialize());
			}
			outState.putInt("ItemPosition", itemPosition);
			outState.putString("ItemSetString", STKItem.serialize(itemSet));
		}

	}

	/**
	 * On device type 0, an embedded fragment that is not active notifies its parent through
	 * onActivityResult with request code 105, result 0 and no data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.deviceType == 0) {
			if (embedded) {
				if (!isActive) {
					getParentFragment().onActivityResult(105, 0, null);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This tests the requested orientation. The header, quote row and title row are then
		// rebuilt for the new width.
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			loadingIndicator.setBottomMenuVisible(false);
			landscape = true;
		} else {
			loadingIndicator.setBottomMenuVisible(true);
			landscape = false;
		}

		if (AppConfig.deviceType == 0) {
			buildInfoHeader();

			initFirstView();
		}
		// Rebuilding the title row also creates a new scroller and adapter and resets the
		// horizontal offset to 0 for the new column width.
		buildTitleRow();
	}

	/**
	 * Moves observer events onto the handler. Window changes update windowStatus, and touch events
	 * carry their bundle to msgTouchVisibility.
	 */
	@Override
	public void onNotification(EnumSet.ObserverType type, Bundle b, Bundle data) {
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			// A full-window view only records the new status. Otherwise the change is posted as
			// msgWindowChange, which the handler accepts without action.
			if (isFullWindow) {
				windowStatus = b.getInt("AFTER_STATUS");

			} else {
				Message msg = new Message();
				msg.what = msgWindowChange;
				msg.arg1 = b.getInt("BEFORE_STATUS");
				msg.arg2 = b.getInt("AFTER_STATUS");
				windowStatus = msg.arg2;
				handler.sendMessage(msg);
			}
		} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
			// The event's data bundle is passed as is. The handler reads its "TOUCH " entry.
			Message msg = new Message();
			msg.what = msgTouchVisibility;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
