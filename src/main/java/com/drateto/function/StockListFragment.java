/*
 * Shows a scrollable quote list in an expandable list, in one of four modes chosen from the
 * arguments: the user's custom groups ("Custom"), international market tabs ("Internation"), hot
 * sub-lists ("Hot"), or a paged market list keyed by "MarketType". Query responses fill
 * stockItems, listItems or customItemData and map each code to its row in itemIndexBundle. Pushed
 * quotes go through quoteListener and pushHandler, and custom-group queries go through
 * itemUpdateHandler; both merge the new values into the stored item and redraw only the rows on
 * screen. uiHandler carries UI work as ACTION_ codes, and handlerRefresh polls once a minute for
 * the codes that pushes marked. onCreate sets the paging and column state, onCreateView builds the
 * tabs, action bar and list, onResume requests data and starts polling, and onPause and
 * onDestroyView stop the handlers and push listeners.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.ScrollerCompat;

import action.ActionHub;
import app.net.ByteCodec;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import app.observer.ItemClickListener;
import app.popup.BaseCustomAddView;
import app.ui.AddCustomDialog;
import app.ui.AlertHelper;
import app.ui.Analytics;
import app.ui.CustomStockChecker;
import app.ui.MenuClickHandler;
import app.ui.StockPopup;
import app.ui.StockRowBinder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import callback.PageCallback;
import callback.PushCallback;
import network.QueryCallback;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.ListOptionView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.NoteEditPopup;
import com.drateto.widget.StyledDialog;
import connection.ConnectionManager;
import dialog.DialogUtil;
import event.EventCallback;
import finance.FinanceDataSource;
import helper.ListHelper;
import keys.BundleKeys;
import listener.AddCustomListener;
import app.net.ConnectionListener;
import app.net.PushListener;
import network.QueryCallback;
import network.QueryResult;
import note.NoteRequest;
import observer.ObserverHub;
import parse.ParseResult;
import push.PushController;
import quote.StockDataSource;
import request.RequestBuilder;
import storage.PreferenceStore;
import theme.ThemeAttr;
import theme.ThemeColors2;
import util.StockItemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StockListFragment extends BaseFragment implements PageCallback, EventCallback, StockDataSource {
    private DratetoButton leftButton;
    private String[] columnCodes;
    private DratetoButton rightButton;
    private Handler refreshHandler;
    private FinanceListExpanableListView dratetoExpListView;
    private ListHelper listHelper;
    private TextView titleText;
    private TextView descriptText;
    private FinanceDataLayout financeDataLayout;
    private String[] groupIds;
    private String customGroupText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private RelativeLayout titleContainer;
    private String[] fieldCodes;
    private Bundle nameTwBundle;
    private String selectedText;
    private String customGroupSpec;
    private String[] fieldLabels;
    private String[][] groupTextArray;
    private String[] internationalNames;
    private String[] groupCodes;
    private ArrayList<STKItem> itemSnapshot;
    private TextView counterView;
    private ListOptionView optionView;
    private Bundle extraBundle;
    private boolean groupManageChanged;
    private int savedListItemOffset;
    private String counterText;
    private double lowPrice;
    private TextView[] groupViews;
    private boolean secondDataReady;
    private boolean isOptOrFut;
    private int actionBarHeight;
    private String customGroupKey;
    private boolean hasInternationalList;
    private boolean isTaiwanData;
    private int currentSortedPrg;
    private int currentSortedRow;
    private String pendingGroupName;
    private QueryCallback quoteCallback;
    private QueryCallback listCallback;
    private PushCallback pushCallback;
    private Handler hotListHandler;
    private Handler autoRefreshHandler;
    private ExpandableListView.OnGroupClickListener onGroupClickListener;
    private ExpandableListView.OnChildClickListener onChildClickListener;
    private Handler manageHandler;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	// ---------- UI and data members -----------------
	private String[] childKeys;

	/**
	 * Created in PreloadThread.run on the main Looper. quoteListener.onPushData posts each pushed
	 * item here, with msg.what set to the row position.
	 */
	private Handler pushHandler;

	private FinanceListExpanableListView listView;

	/**
	 * Created only by ACTION_CREATEADAPTER. In non-custom mode its item list is the listItems
	 * instance set by ACTION_UPDATELIST.
	 */
	private AlertExpandableAdapter listAdapter;

	private TextView headerText;

	private LinearLayout contentLayout;

	private boolean isRefreshing;

	/**
	 * Comma-joined international codes read from preferences. While it is null, the next
	 * international query response rebuilds the stored lists from the codes that arrive.
	 */
	private String customInternationalList;

	private RelativeLayout footerLayout;

	/**
	 * Maps each custom group id to its display name, for tab labels, the title and the group
	 * chooser.
	 */
	private Bundle groupNames;

	/**
	 * In custom mode, maps an item code to its STKItem. Row i's item is
	 * customItemData.getParcelable(customItemKeys[i]).
	 */
	private Bundle customItemData;

	/**
	 * The MarketType argument. It is used as the paged query key and to build the push topic of
	 * the plain list.
	 */
	private String currentListKey;

	/**
	 * Maps an item code to its row position. Query, push and delete callbacks use it to find the
	 * row that a received code belongs to.
	 */
	private Bundle itemIndexBundle;

	/**
	 * The rows of the last plain page in server order, kept so that clearing a sort can restore
	 * that order into listItems.
	 */
	private ArrayList<STKItem> itemsCopy;

	/**
	 * Holds the column that setSortColumn last sorted by, or null when the list is unsorted.
	 */
	private String marketType;

	private String[] checkedCodes;

	/**
	 * Codes marked by pushHandler since the last poll. handlerRefresh turns them into a quote
	 * request, and a successful response clears them.
	 */
	private Bundle checkedStates;

	/**
	 * Row order by code. In custom mode row i reads customItemData with key customItemKeys[i], and
	 * rebuildColumnIndex rewrites it after each sort change.
	 */
	private String[] customItemKeys;

	/**
	 * Result of groupCodes in requestQuotes. Per row, column 0 goes to getServerName and column 1
	 * holds the code string that is sent.
	 */
	private String[][] customGroupRows;

	/**
	 * International codes to show, in display order. When set, the international query branch
	 * keeps only the matching items, in this array's order.
	 */
	private String[] filterCodes;

	/**
	 * Codes in their first-loaded order. rebuildColumnIndex uses them to restore the unsorted
	 * index, and each row's finance text receives them.
	 */
	private String[] currentItemCodes;

	private String[] columnNames;

	/**
	 * Rows shown outside custom mode. ACTION_UPDATELIST refills it from stockItems, and sortItems
	 * writes the sorted order back into it.
	 */
	private ArrayList<STKItem> listItems;

	private View rootView;

	/**
	 * The last parsed page. sortItems also clears it and uses it as its work list.
	 */
	private ArrayList<STKItem> stockItems;

	private View headerView;

	/**
	 * Dialog that holds customListView, the chooser used to pick a custom group.
	 */
	private StyledDialog backButtonBar;

	private HorizontalScrollView scrollView;

	/**
	 * Current custom group id. It is also stored under the "GID_" preference key, which
	 * loadGroupItems reads back.
	 */
	private String groupId;

	// ---------- Screen constants -----------------
	private final String pageTitle = "FinanceListManagerV3";

	private final boolean enableDebug = false;

	// ---------- uiHandler message codes -----------------
	private final int ACTION_UPDATELIST = 0;
	private final int ACTION_HIDELOADING = 1;
	private final int ACTION_EDIT = 2;
	private final int ACTION_DATALOADED = 3;
	private final int ACTION_NOTIFYCHANGED = 4;
	private final int ACTION_DELPUSHDATA = 5;
	private final int ACTION_JUMPTO1ST = 6;
	private final int ACTION_STOPREFRESH = 7;
	private final int ACTION_HIDEPULLDOWN = 8;
	private final int ACTION_PULLDOWNTAB = 9;
	private final int ACTION_CREATEADAPTER = 10;
	private final int ACTION_RELOADDATA = 11;
	private final int ACTION_INVALIDATEFINANCE = 12;
	private final int ACTION_PUSHDELDATA = 13;
	private final int ACTION_RESUMERECOVER = 14;
	private final int ACTION_READY = 15;
	private final int ACTION_CUSTOM = 16;
	private final int ACTION_NOINFO = 17;
	private final int ACTION_SHOWTOAST = 18;
	private final int ACTION_NOMATCHDATA = 19;
	private final int ACTION_SERVERROE = 20;
	private final int ACTION_MOVECOLUME = 21;

	private final int MAX_COLUMN_COUNT = 14;

	private final int DELAY_TEXT_DURATION = 3000;

	private final int PULL_DOWN_DELAY = 1500;

	private final int PULL_DOWN_TIMEOUT = 3000;

	private final int SCROLL_DELAY = 100;

	private final int REFRESH_DELAY = 1500;

	/**
	 * Delay in milliseconds for the next redraw message that pushHandler queues. The push loop
	 * steps it by 250.
	 */
	private int lastPosition = 0;

	/**
	 * Set by markChangedFields when any pushed column value differs from the stored one. It makes
	 * pushHandler queue repeated redraws, and the handler then clears it.
	 */
	private boolean isExpanded = false;

	private final int defaultTabIndex = 250;

	/**
	 * Restored from the saved "isTouchName" value. It decides whether rows start scrolled to 0 or
	 * to three quarters of the screen width, and whether descriptions are hidden.
	 */
	private boolean hasCustomGroup = false;

	/**
	 * Turns on when any loaded item is a delayed-market item, and stays on until a group change
	 * clears it. The list view and loadingIndicator both receive it.
	 */
	private boolean pullDownEnabled = false;

	private int maxPullDownDistance = 0;

	private int lastTopPosition = 0;

	private final int pollIntervalMs = 60000;

	private int selectedPosition = 0;

	private int savedListPosition = 0;

	private int savedListTop = 0;

	/**
	 * Number of columns beyond the three that fit on screen, never below 0. The horizontal scroll
	 * limit is extraColumnCount * columnWidth.
	 */
	private int extraColumnCount = 0;

	private boolean isCNQuote = false;

	private String groupNameResult = "";

	private boolean dataLoaded = false;

	private double highPrice = 0;

	private double changeScale = 2;

	/**
	 * A one-shot guard for opening the detail page from a row. It is cleared when a page opens and
	 * set again in onResume when no poll is pending.
	 */
	private boolean autoRefresh = true;

	/**
	 * Sort state of the current column: 0 unsorted, 1 descending (arrow down), 2 ascending (arrow
	 * up). A header tap advances it modulo 3.
	 */
	private int currentPage = 0;

	private boolean firstLoad = true;

	/**
	 * Five group count labels. actionAdd indexes them by group number minus one.
	 */
	private TextView[] groupCountViews = new TextView[5];

	/**
	 * The what codes of delayHandler: actionAdd after a stock is added, actionEdit after a group
	 * string is rewritten.
	 */
	private final int actionAdd = 101;

	private final int actionEdit = 102;

	private boolean customActive = false;

	/**
	 * Guards the custom settings button so that only one edit page opens. onDestroyView sets it
	 * back to true.
	 */
	private boolean detached = true;

	private boolean dataReceived = false;

	private boolean enableSwipe = true;

	/**
	 * False while a quote refresh is in flight. handlerRefresh skips its work until a response or
	 * a close sets it back to true.
	 */
	private boolean dataReady = true;

	private boolean fadeEnabled = true;

	/**
	 * True while a group query's push subscription is considered active. unregisterTelegram clears
	 * it and sends the null push update.
	 */
	private boolean hotTabActive = false;

	private boolean headerExpanded = false;

	/**
	 * View id (the group position) of the last touched row, or -1 before any touch. onRowSwipe
	 * uses it to find the drawer to open.
	 */
	private int lastClickedRow = -1;

	private int lastDrawerViewId = -1;

	private int tabIndex = 0;

	/**
	 * Set when a leftward horizontal drag starts at scroll offset 0. onRowSwipe opens a row drawer
	 * only while it is set, then clears it.
	 */
	private boolean isFavorite = false;

	/**
	 * Mode flag that selects the preference keys ending in "0501" and the long-button action bar
	 * when cross exchange is on.
	 */
	private boolean isCacheValid = false;

	private boolean internationalCustomEnabled = false;

	private boolean internationalShowEnabled = false;

	/**
	 * Number of tabs in the header strip. ACTION_MOVECOLUME divides the strip width by it.
	 */
	private int columnCount = 0;

	/**
	 * Read from the "StockDescriptionTagSetting" preference. Rows show their horn and state icons
	 * only while it is true.
	 */
	private boolean isLandscape = true;

	/**
	 * Paging counters: totalCount from the server, pageSize from "ListCount", and totalPages =
	 * ceil(totalCount / pageSize).
	 */
	private int totalCount = 0, pageCount = 0, totalPages = 0, pageSize = 0;

	private int pageOffset = 0;

	/**
	 * Gates each poll in handlerRefresh. While true, rows also show the item code instead of the
	 * name.
	 */
	private boolean isRefreshRequested = false;

	String hotCodes[] = null, hotNames[] = null;

	// Topics already subscribed, comma separated
	private String accumulatedText = "";

	private boolean isFutures = false;

	private boolean isOption = false;

	private boolean busy = false;

	private boolean isDestroyed = false;

	/**
	 * True when any configured column key is "SMALL_NC". It chooses the field list in
	 * requestQuotes, and unregisterTelegram clears it.
	 */
	private boolean hasSmallNcColumn = false;

	private boolean internationalGroupActive = false;

	private int scrollWidth = 0;

	/**
	 * Index of the selected tab. ACTION_MOVECOLUME scrolls the strip so that the tab before it
	 * starts at the left edge.
	 */
	private int currentColumn = 0;

	private String internationalGroupCode = null;

	/**
	 * Zero-based index of the current custom group, parsed from groupId minus one.
	 */
	private int customGroupIndex = 0;

	// ---------- Handler and listener callbacks -----------------
	private PacketListener quoteRequest;

	/**
	 * Listener for the paged list query sent by requestPage.
	 */
	private PacketListener queryCallback;

	/**
	 * Receives pushed quotes and messages for the subscribed codes.
	 */
	private PushListener quoteListener;

	/**
	 * Main UI dispatcher. Every ACTION_ code is handled here, so network callbacks change the
	 * views only through it.
	 */
	private Handler uiHandler;

	/**
	 * Once-a-minute poll that re-requests quotes for the codes marked in checkedStates.
	 */
	private Handler handlerRefresh;

	/**
	 * Applies the quotes from requestData's responses to customItemData and redraws the visible
	 * rows.
	 */
	private Handler itemUpdateHandler;

	private ExpandableListView.OnGroupClickListener groupClickListener;

	private ExpandableListView.OnChildClickListener childClickListener;

	/**
	 * Handles group edits after a delete or add, with actionEdit and actionAdd codes.
	 */
	private Handler delayHandler;

	/**
	 * Restores the tab strip's horizontal scroll from PreferenceStore after every layout pass.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Builds every callback and handler up front. They read fields that onCreate and onCreateView
	 * set, so their messages only make sense after those have run.
	 */
	public StockListFragment()
	{

		this.quoteRequest = new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {

				// The dialog is closed first, so it goes away whatever the response holds.
				loadingIndicator.dismissProgressDialog();

				String statusCode = ParserTelegram.getStatusCode(response.header);

				// The header is passed on only when the transport status, the error code and the
				// header status "000" all report success.
				if (response.status == 0 && response.errorCode == 0 && statusCode.equals("000")) {
					ParserTelegram.handleRawPayload(response.header);
				}
			}

			@Override
			public void onClosed() {

				// On a closed connection the timeout text is shown and the dialog is closed.
				ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				loadingIndicator.dismissProgressDialog();

			}

		};


		this.queryCallback = new PacketListener() {

			@Override
			public void onResponse(TelegramResponse response) {

				loadingIndicator.dismissProgressDialog();

				if (response.status == 0 && response.errorCode == 0) {

					// Plain market lists take this branch. When any international mode flag is
					// set, the else branch filters the items and stores the code lists.
					if (!internationalCustomEnabled && !isCacheValid && !internationalShowEnabled) {
						ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data));

						// A null parse ends here, before ACTION_UPDATELIST and ACTION_NOINFO, so
						// the rows and buttons keep their old state.
						if (parseResult == null)
							return;

						totalCount = parseResult.totalCount;
						pageCount = parseResult.pageCount;
						// Example: totalCount 45 and pageSize 20 give ceil(2.25) = 3 pages, so
						// pageIndex runs from 0 to 2.
						totalPages = (int) Math.ceil((double) totalCount / pageSize);

						stockItems = parseResult.items;
						if (stockItems.size() > 0) {

							String[] itemCodes = new String[stockItems.size()];

							// The index is rebuilt from scratch, so codes from the previous page
							// no longer map to any row.
							itemIndexBundle.clear();

							// Allocated only when null. The page buttons set it to null, so each
							// new page gets an array sized to its own items.
							if (currentItemCodes == null) {
								currentItemCodes = new String[stockItems.size()];
							}

							// A fresh copy in server order, so that clearing a sort later can
							// restore it.
							itemsCopy = new ArrayList<STKItem>();

							for (int i = 0; i < stockItems.size(); i++) {

								itemsCopy.add(stockItems.get(i));

								// The first delayed-market item enables pull-down once. Because of
								// the !pullDownEnabled check, later items skip this step.
								if (!pullDownEnabled && AppConfig.isDelayedMarket(stockItems.get(i))) {

									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler.sendEmptyMessage(ACTION_CUSTOM);
								}

								itemCodes[i] = stockItems.get(i).code;

								itemIndexBundle.putInt(stockItems.get(i).code, i);

								// Codes are recorded only on the first response after a reset, so
								// later refreshes keep the original order.
								if (firstLoad) {
									currentItemCodes[i] = stockItems.get(i).code;
								}

							}

							firstLoad = false;

							// The push listener is added only when it is missing, so repeated
							// responses do not register it twice.
							if (!NetworkManager.getInstance().hasPushListener(quoteListener)) {
								NetworkManager.getInstance().addPushListener(quoteListener);
							}

							PublishTelegram telegram = PublishTelegram.getInstance();
							// Subscribes this page's codes under the topic built from
							// currentListKey.
							telegram.publish(telegram.buildTopic(currentListKey, false), itemCodes);

							// Each list key is appended once with a trailing comma; key "K" turns
							// "" into "K,".
							if (accumulatedText.indexOf(currentListKey) == -1) {
								accumulatedText += currentListKey + ",";
							}

							dataReceived = true;

						}

						// Sent even when no items arrived, so ACTION_UPDATELIST clears the rows
						// shown.
						uiHandler.sendEmptyMessage(ACTION_UPDATELIST);

					} else {
						// International modes: the whole response is parsed again and then
						// filtered by filterCodes.
						ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data)).items;

						if (stockItems == null) {
							stockItems = new ArrayList<STKItem>();
						} else {
							stockItems.clear();
						}

						if (stkItems.size() > 0) {
							// The outer loop runs over filterCodes, so the output follows their
							// order. With filterCodes [B, A] and items [A, B, C] the result is [B,
							// A], and C is dropped.
							if (filterCodes != null) {
								for (int i = 0; i < filterCodes.length; i++) {
									for (int j = 0; j < stkItems.size(); j++) {
										if (stkItems.get(j).internationalCode.equals(filterCodes[i]))
											stockItems.add(stkItems.get(j));
									}
								}
							} else {
								// With no filter the parsed list itself becomes stockItems.
								stockItems = stkItems;
							}

							String[] itemCodes = new String[stockItems.size()];

							itemIndexBundle.clear();

							// Reallocated on every response in this branch, sized to the filtered
							// list.
							currentItemCodes = new String[stockItems.size()];

							// The stored international lists are rebuilt only when none is known yet
							Boolean isChangeInternationListData = Boolean.FALSE;
							if (customInternationalList == null) {
								isChangeInternationListData = Boolean.TRUE;
							}

							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < stockItems.size(); i++) {

								if (!pullDownEnabled && AppConfig.isDelayedMarket(stockItems.get(i))) {

									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler.sendEmptyMessage(ACTION_CUSTOM);
								}

								// Joins internationalCode values with commas and no trailing
								// comma: items with A, B and C give "A,B,C".
								if (isChangeInternationListData) {
									if (i == stockItems.size() - 1) {
										builder.append(stockItems.get(i).internationalCode);
									} else {
										builder.append(stockItems.get(i).internationalCode);
										builder.append(",");
									}
								}

								itemCodes[i] = stockItems.get(i).code;
								itemIndexBundle.putInt(stockItems.get(i).code, i);

								if (firstLoad) {
									currentItemCodes[i] = stockItems.get(i).code;
								}

							}

							// The first set mode flag decides which key set is written:
							// internationalCustomEnabled, then isCacheValid, then
							// internationalShowEnabled. All three keys of a set get the same
							// string, and customInternationalList is then non-null, so later
							// responses skip this step.
							if (isChangeInternationListData) {

								if (internationalCustomEnabled) {
									PrefUtil.putString(activity, "ORIGNALINTERNATIONLIST", builder.toString());
									PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST", builder.toString());
									PrefUtil.putString(activity, "SHOWINTERNATIONLIST", builder.toString());
									customInternationalList = builder.toString();
								} else if (isCacheValid) {
									PrefUtil.putString(activity, "ORIGNALINTERNATIONLIST0501", builder.toString());
									PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST0501", builder.toString());
									PrefUtil.putString(activity, "SHOWINTERNATIONLIST0501", builder.toString());
									customInternationalList = builder.toString();
								} else if (internationalShowEnabled) {
									PrefUtil.putString(activity, "ORIGNALINTERNATIONLIST0504", builder.toString());
									PrefUtil.putString(activity, "CUSTOMERINTERNATIONLIST0504", builder.toString());
									PrefUtil.putString(activity, "SHOWINTERNATIONLIST0504", builder.toString());
									customInternationalList = builder.toString();
								}

							}

							firstLoad = false;

							if (!NetworkManager.getInstance().hasPushListener(quoteListener)) {
								NetworkManager.getInstance().addPushListener(quoteListener);
							}

							// International lists subscribe under the fixed topic "P" rather than
							// one built from a list key.
							PublishTelegram.getInstance().publish("P", itemCodes);

							if (accumulatedText.indexOf("01") == -1) {
								accumulatedText += "01,";
							}

							dataReceived = true;

						}

						uiHandler.sendEmptyMessage(ACTION_UPDATELIST);
					}
					// After any successful response the action bar buttons are enabled, the page
					// controls are set, and the list returns to its top.
					uiHandler.sendEmptyMessage(ACTION_NOINFO);
				} else {
					// On failure the server's message is shown and the dialog is closed.
					ToastUtil.show(activity, response.message);
					loadingIndicator.dismissProgressDialog();
				}
			}

			@Override
			public void onClosed() {

				ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				loadingIndicator.dismissProgressDialog();
			}

		};

		this.quoteListener = new PushListener() {
			@Override
			public void onPushMessage(String topic, String message) {

				// The raw message is shown first. It is then parsed only to decide whether the
				// custom list needs a redraw.
				loadingIndicator.showMessage(activity, message);
				try
				{
					// The part after the first ";" is split on "@@" and field 6 is read as an item
					// code. A short message throws, and the catch below only prints it.
					String[] cellsData = message.split(";")[1].split("@@");

					// Only a custom list with that code among its rows is redrawn.
					if (settingsStore.getBoolean("Custom", false) && itemIndexBundle != null
							&& itemIndexBundle.containsKey(cellsData[6]))
					{
						uiHandler.sendEmptyMessage(ACTION_NOTIFYCHANGED);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			@Override
			public void onPushData(String topic, String header, byte[] content) {

				// Only the first parsed item is used. Its row position becomes msg.what, and
				// pushHandler merges and redraws it on the main thread.
				STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteCodec.toText(content)).items.get(0);
				// Pushes for codes not shown in this list are ignored.
				if (itemIndexBundle.containsKey(item.code)) {

					Message message = new Message();
					message.what = itemIndexBundle.getInt(item.code);
					message.obj = item;
					pushHandler.sendMessage(message);

				}
			}
		};

		this.uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Returns false for every code except ACTION_MOVECOLUME.
				switch (msg.what) {

					case ACTION_UPDATELIST: {
						// listItems is refilled element by element rather than replaced by
						// stockItems, because sortItems later clears stockItems and rebuilds it
						// from listItems.
						if (listItems != null) listItems.clear();
						if (stockItems != null) {
							for (int i = 0; i < stockItems.size(); i++) {
								listItems.add(stockItems.get(i));
							}
						}
						if (listAdapter != null) {
							listAdapter.setItems(listItems);
							listAdapter.notifyDataSetChanged();
						}
						dataLoaded = true;
					}
					break;

					case ACTION_HIDELOADING:
						loadingIndicator.dismissProgressDialog();
						break;

					case ACTION_DATALOADED:
						listAdapter.notifyDataSetChanged();
						dataLoaded = true;
						break;

					case ACTION_NOTIFYCHANGED:
						listAdapter.notifyDataSetChanged();
						break;

					// A tap on an alert's name removes child arg2 from the PUSH_DATA list of group
					// arg1, which is keyed by customItemKeys[arg1], and writes the bundle back.
					case ACTION_DELPUSHDATA: {
						Bundle bundle = ObserverHub.settingsStore.getBundle("PUSH_DATA");
						if (bundle != null) {
							ArrayList<Bundle> items = bundle.getParcelableArrayList(customItemKeys[msg.arg1]);
							if (items != null) {
								items.remove(msg.arg2);
								bundle.putSerializable(customItemKeys[msg.arg1], items);
								ObserverHub.settingsStore.putBundle("PUSH_DATA", bundle);
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

					// Both calls are made so the list ends at row 0 with no top offset.
					case ACTION_JUMPTO1ST:
						listView.setSelection(0);
						listView.setSelectionFromTop(0, 0);
						listAdapter.notifyDataSetChanged();
						break;

					// Removing every pending uiHandler message also drops any queued update or
					// redraw before the pull header collapses.
					case ACTION_STOPREFRESH: {
						isRefreshing = false;
						uiHandler.removeCallbacksAndMessages(null);
						contentLayout.setVisibility(View.GONE);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
						layoutParams.height = 0;
						layoutParams.bottomMargin = 0;
						listView.setRefreshingStatus(false);
					}
					break;

					case ACTION_HIDEPULLDOWN: {
						contentLayout.setVisibility(View.GONE);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
						layoutParams.height = 0;
						layoutParams.bottomMargin = 0;
					}
					break;

					case ACTION_PULLDOWNTAB:
						resetPullDown();
						break;

					// Every group is expanded so each row's push alert children are shown.
					case ACTION_CREATEADAPTER:
						listAdapter = new AlertExpandableAdapter();
						listView.setAdapter(listAdapter);
						if (listView != null && listAdapter != null) {
							for (int i = 0; i < listAdapter.getGroupCount(); i++) {
								listView.expandGroup(i);
							}
						}
						break;

					case ACTION_RELOADDATA:
						requestData(true);
						break;

					// The message carries the row's ItemViewHolder, which was filled earlier off
					// the redraw path.
					case ACTION_INVALIDATEFINANCE:
						((ItemViewHolder) msg.obj).financeText.invalidate();
						break;

					// SN and TYPE are read before the entry is removed, then passed on to the
					// personal message page.
					case ACTION_PUSHDELDATA: {
						Bundle bundle = ObserverHub.settingsStore.getBundle("PUSH_DATA");
						if (bundle != null) {
							ArrayList<Bundle> items = bundle.getParcelableArrayList(customItemKeys[msg.arg1]);
							if (items != null) {
								String sn = items.get(msg.arg2).getString("SN");
								String type = items.get(msg.arg2).getString("TYPE");
								items.remove(msg.arg2);
								bundle.putSerializable(customItemKeys[msg.arg1], items);
								ObserverHub.settingsStore.putBundle("PUSH_DATA", bundle);
								Bundle args = new Bundle();
								args.putString("Act", type);
								args.putString("Sn", sn);
								openPage("PersonalMessageDetail", args);
							}
						}
					}
					break;

					case ACTION_RESUMERECOVER:
						listView.setSelectionFromTop(savedListPosition, savedListTop);
						break;

					case ACTION_READY:
						loadGroupItems();
						requestData(false);
						listAdapter.notifyDataSetChanged();
						break;

					case ACTION_CUSTOM:
						loadingIndicator.setPullDownEnabled(pullDownEnabled);
						break;

					// Page buttons appear only when there are more items than one page holds; 45
					// items at 20 per page show them, 20 at 20 hide them.
					case ACTION_NOINFO:

						enableActionBarButtons();

						if (totalCount > pageSize) {
							setupZoomButtons();
							updatePageButtons();
						} else {
							hideZoomButtons();
						}

						// The saved position is reset to the top and applied right after through
						// ACTION_RESUMERECOVER.
						savedListPosition = 0;
						savedListTop = 0;
						uiHandler.sendEmptyMessage(ACTION_RESUMERECOVER);

						break;

					case ACTION_SHOWTOAST:
						loadingIndicator.dismissProgressDialog();
						Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
						break;

					case ACTION_NOMATCHDATA:

						loadingIndicator.dismissProgressDialog();

						DialogUtil.createAlertDialog(activity,
								android.R.drawable.ic_dialog_alert,
								properties.getProperty("MSG_NOTIFICATION", ""),
								properties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
								properties.getProperty("CLOSE", "關閉"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								},
								false
						).show();

						break;

					// After the dialog all pending uiHandler work is dropped, so no queued update
					// runs after the error.
					case ACTION_SERVERROE:

						loadingIndicator.dismissProgressDialog();
						DialogUtil.createMessageDialog(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
						uiHandler.removeCallbacksAndMessages(null);

						break;

					// Example: 5 tabs over a 1000 px strip give 200 px per tab; currentColumn 3
					// scrolls to (3 - 1) * 200 = 400 px.
					case ACTION_MOVECOLUME:

						// Scroll the header so the selected column stays in view
						if (columnCount != 0)
							scrollView.scrollTo((currentColumn == 0 ? currentColumn : currentColumn - 1)
									* (scrollWidth / columnCount), 0);

						return true;

					default:
						break;
				}
				return false;
			}
		});

		// Each path reschedules itself after pollIntervalMs, so one message keeps the loop alive
		// until onPause or onDestroyView removes it.
		this.handlerRefresh = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// Wait until the previous request has been handled
				if (!dataReady) {
					handlerRefresh.sendEmptyMessageDelayed(0, pollIntervalMs);
					return true;
				}

				if (!isRefreshRequested) {
					handlerRefresh.sendEmptyMessageDelayed(0, pollIntervalMs);
					return true;
				}

				if ((checkedStates != null) && (checkedStates.size() != 0)) {

					// Held false until requestQuotes' response or close callback, so a slow reply
					// is not overlapped by the next poll.
					dataReady = false;

					// Sized by the number of marked codes and filled in row order, so the request
					// lists codes as the rows show them.
					checkedCodes = new String[checkedStates.size()];
					// Custom lists read their rows from customItemData through customItemKeys;
					// other lists read listItems.
					if (settingsStore.getBoolean("Custom", false)) {

						int idx = 0;
						for (int i = 0; i < customItemKeys.length; i++) {

							STKItem item = (STKItem) customItemData.getParcelable(customItemKeys[i]);

							if (checkedStates.getBoolean(item.code)) {
								checkedCodes[idx] = item.code;
								idx++;
							}
						}

					} else {

						int idx = 0;
						for (int i = 0; i < listItems.size(); i++) {

							STKItem item = listItems.get(i);

							if (checkedStates.getBoolean(item.code)) {
								checkedCodes[idx] = item.code;
								idx++;
							}
						}
					}

					if (checkedCodes != null) {
						requestQuotes(checkedCodes, Boolean.FALSE);
					}
					handlerRefresh.sendEmptyMessageDelayed(0, pollIntervalMs);
					return true;
				}

				handlerRefresh.sendEmptyMessageDelayed(0, pollIntervalMs);
				return true;
			}
		});

		// msg.what is the group position from itemIndexBundle and msg.obj the freshly parsed item.
		this.itemUpdateHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				int position = msg.what;

				// The group position is converted to a flat position because expanded child rows
				// also take flat list slots.
				int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));

				try {

					STKItem stkItem = (STKItem) msg.obj;
					if (AppConfig.markCustomStocks)
					{
						if (CustomStockChecker.isChecked(activity, groupId, stkItem.code))
							stkItem.customFlag = true;
					}
					// The new values are merged into the stored item, so later redraws and the
					// pages opened from this list see them.
					ByteUtil.merge((STKItem) customItemData.getParcelable(customItemKeys[position]), stkItem);

					// Only rows currently on screen are redrawn
					if ((flatPosition >= listView.getFirstVisiblePosition()) && (flatPosition < listView.getFirstVisiblePosition() + listView.getChildCount())) {

						// Offset of the row among the views currently attached to the list.
						int index = flatPosition - listView.getFirstVisiblePosition();
						ItemViewHolder holder = (ItemViewHolder) listView.getChildAt(index).getTag();
						STKItem item = (STKItem) customItemData.getParcelable(customItemKeys[position]);

						// Each part is redrawn only when its tag still equals this position, which
						// guards against views recycled for another row.
						if ((Integer) holder.description.getTag() == position && item.extraInfo != null) {
							holder.description.setText(AlertHelper.getStatusSpannable(item, properties));
							holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, getResources().getInteger(DimenIds2.list_two_line_font_size)));
							holder.description.invalidate();
						}

						if (((Integer) holder.name.getTag()) == position && ((Integer) holder.nameSub1.getTag()) == position && ((Integer) holder.nameSub2.getTag()) == position) {
							holder.name.setSTKItem(item);
							holder.name.invalidate();
						}

						if (((Integer) holder.inOutBar.getTag()) == position) {
							StockRowBinder.bindInOutBar(activity, holder.inOutBar, item);
						}

						if (AppConfig.fullKBarMode) {

							if (((Integer) holder.kBar.getTag()) == position) {
								StockRowBinder.bindKBar(activity, item, holder.kBar, holder.beforeMatch, holder.name, holder.nameSub1, holder.nameSub1, holder.productState2);
							}

						} else {

							if (((Integer) holder.kBar.getTag()) == position) {
								StockRowBinder.bindKBar(activity, item, holder.kBar, holder.beforeMatch);
							}

							StockRowBinder.bindStates(activity, item, holder.name, holder.nameSub1, holder.nameSub1, holder.productState1, holder.productState2, fadeEnabled);
						}

						if (((Integer) holder.financeText.getTag()) == position) {
							holder.financeText.setStkItem((STKItem) customItemData.getParcelable(customItemKeys[position]));
							holder.financeText.invalidate();
						}

						// In custom mode a delayed-market item that is not yet marked delayed gets
						// a 3000 ms bubble, unless one is already animating. Other items hide the
						// bubble.
						if (((Integer) holder.delayBubble.getTag()) == position) {

							if (AppConfig.isDelayedMarket(item) && settingsStore.getBoolean("Custom", false))
							{
								if (!item.delayed && holder.delayBubble.getAnimation() == null)
								{
									StockRowBinder.showDelayBubble(item, holder.delayBubble, properties.getProperty("DELAY_TEXT", "延遲15分"), 3000);
								}
							}
							else
							{
								holder.delayBubble.setVisibility(View.GONE);
							}

						}

					}

				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				listAdapter.notifyDataSetChanged();
				return true;
			}
		});


		// Consumes every group click, so the chooser's single group never collapses.
		this.groupClickListener = new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				return true;
			}
		};

		this.childClickListener = new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

				dataReceived = false;
				// The child position indexes childKeys, the same order the tabs use.
				groupId = childKeys[childPosition];
				// The selected group is stored per appId and accountId pair.
				PrefUtil.putString(activity, "GID_" + AppConfig.appId + "_" + AppConfig.accountId, groupId);
				((TextView) headerView.findViewById(IdRes.text)).setText(groupNames.getString(groupId));

				customItemKeys = loadingIndicator.getCustomStockManager().getBundle(activity).getStringArray(groupId);

				currentItemCodes = customItemKeys;
				// Pull-down is reset for the new group; loadGroupItems turns it on again if any of
				// its items need it.
				pullDownEnabled = false;
				listView.setPullDownEnable(pullDownEnabled);

				// Rows and the code index are rebuilt before the query, so the responses map onto
				// the new group's positions.
				loadGroupItems();

				requestData(true);

				if (backButtonBar.isShowing()) {
					backButtonBar.dismiss();
				}

				// Passing null clears every arrow and the sort state for the new group.
				setSortColumn(null);
				return true;
			}
		};


		this.delayHandler = new Handler() {

			// Resets the custom group rows and refreshes the current group's count label
			private void refreshCustomGroup() {

				// Runs only in custom mode. It resets the row flags, reloads the group through
				// ACTION_READY, and relabels the current group's tab.
				if (settingsStore.getBoolean("Custom", false)) {

					if (customGroupRows != null) {
						for (int i = 0; i < customGroupRows.length; i++) {
							customGroupRows[i][2] = "NO";
						}
					}

					uiHandler.sendEmptyMessage(ACTION_READY);

					// The tab text reads "name(a/b)", where a comes from countSecurities and b
					// from getGroupCount.
					if (settingsStore.getBoolean("Custom", false) && groupId.equals(childKeys[customGroupIndex])) {
						int count = customListStore.getGroupCount(groupId);
						ArrayList<String> customGroupIds = customListStore.listGroups(activity, EnumSet.CustomListType.ALL);
						TextView txv = (TextView) rootView.findViewWithTag("Custom" + customGroupIndex);
						txv.setText(groupNames.getString(childKeys[customGroupIndex]) + "(" + String.valueOf(loadingIndicator.getCustomStockManager().countSecurities(customGroupIds.get(customGroupIndex))) + "/" + count + ")");
					}
				}
			}

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// supports holds [stock number, group string, group number]; DeleteResultCallback
				// builds it for actionEdit.
				String[] supports = (String[]) msg.obj;

				switch (msg.what) {

					// 0x66, sent by DeleteResultCallback, is 102, so a completed delete lands
					// here.
					case actionEdit:

						customListStore.saveGroup(activity, msg.getData().getString("GSN"), supports[1], null);

						AlertHelper.syncStockListToDatabase(activity, msg.getData().getString("GSN"), supports[1]);

						// With the name cache on, the cached names for this account are dropped so
						// they are rebuilt from the new group.
						if (true == AppConfig.listStockNameCache)
						{
							PrefUtil.remove(activity, "LIST_STK_NAME_" + AppConfig.groupPart1 + "_" + AppConfig.groupPart2);
							loadingIndicator.getCustomStockManager().clear(activity);
						}

						if (activity instanceof CloudSyncHost) {
							((CloudSyncHost) activity).requestSync(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
						}

						// Reloads the current group and refreshes its tab count after the edit.
						refreshCustomGroup();

						break;

					case actionAdd:

						customListStore.saveGroup(activity, msg.getData().getString("GSN"), supports[1], null);

						customListStore.saveEntry(activity, AppConfig.groupPart1, AppConfig.groupPart2, supports[1], supports[2]);

						loadingIndicator.getCustomStockManager().save(activity);

						// supports[2] is a 1-based group number: "3" updates groupCountViews[2].
						groupCountViews[Integer.valueOf(supports[2]).intValue() - 1].setText(String.valueOf(loadingIndicator.getCustomStockManager().countSecurities(supports[2])));

						Toast.makeText(activity, String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), supports[0], customListStore.findGroup(activity, supports[2])), Toast.LENGTH_SHORT).show();

						// At exactly 30 securities the group's count label gets the full-group
						// background.
						if (loadingIndicator.getCustomStockManager().countSecurities(supports[2]) == 30) {
							((FrameLayout) groupCountViews[Integer.valueOf(supports[2]).intValue() - 1].getParent()).setBackgroundResource(DrawableIds.phone_alarm_d);
						}

						if (true == AppConfig.listStockNameCache)
						{
							PrefUtil.remove(activity, "LIST_STK_NAME_" + AppConfig.groupPart1 + "_" + AppConfig.groupPart2);
							loadingIndicator.getCustomStockManager().clear(activity);
						}

						if (activity instanceof CloudSyncHost) {
							((CloudSyncHost) activity).requestSync(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
						}

						break;
				}
			}
		};

		this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				PreferenceStore store = new PreferenceStore(activity);
				store.open();
				// Reads the saved position on every layout pass, so the strip returns to it after
				// each relayout.
				scrollView.scrollTo(store.getInt(PrefKeys.scrollPosition, 0), 0);

			}
		};
	}

    private int pageIndex;

    private int columnWidth;

    private int defaultTabColor;

    private  String[] columnKeys;


    private FinanceDataLayout dataLayout;
    private ExpandableListView customListView;

    private MultipleOrientationSlidingDrawer drawer;
    private int arrowSize;

    private DratetoButton actionButton;
    private DratetoButton nextPageButton;

    // currentPage: 0 = unsorted, 1 = arrow down, 2 = arrow up
    private void setSortColumn(String column) {
        // Arrows are cleared from every header first, so at most one column shows an arrow. The
        // loop indexes columnKeys by the layout's child count, so both must stay the same length
        // and in the same order.
        for (int i = 0; i < dataLayout.getChildCount(); i++) {
            ((TextView) dataLayout.findViewWithTag(columnKeys[i])).setCompoundDrawables(null, null, null, null);
        }
        // null resets the state to unsorted without touching listItems; callers use it when the
        // rows are replaced.
        if (column == null) {
            currentPage = 0;
            marketType = null;
            return;
        }
        // Same column again: the header tap has already advanced currentPage. Taps on "DEAL" go 1
        // descending, 2 ascending, 0 restore, then 1 again.
        if (marketType != null && marketType.equals(column)) {
            if (currentPage == 0) {
                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                if (!config.getBoolean("Custom", false) && !internationalCustomEnabled) {
                    // Restoring the unsorted order copies itemsCopy into listItems only outside
                    // Custom and international custom mode; those modes rebuild order elsewhere.
                    if (itemsCopy != null) {
                        listItems.clear();
                        for (int i = 0; i < itemsCopy.size(); ++i) {
                            listItems.add( itemsCopy.get(i));
                        }
                    }
                }
            } else if (currentPage == 1) {
                // "SMALL_NC" is never sorted; its arrow is cleared and the state drops back to 0.
                if (column.equals("SMALL_NC")) {
                    ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                    currentPage = 0;
                } else {
                    Drawable drawableRight = activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_down);
                    drawableRight.setBounds(0, 0, arrowSize, arrowSize);

                    ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, drawableRight, null);
                    sortItems(column, false);
                }
            } else {
                Drawable drawableRight = activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_up);
                drawableRight.setBounds(0, 0, arrowSize, arrowSize);

                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, drawableRight, null);
                sortItems(column, true);
            }
        } else {
            // A new column always starts descending and forces currentPage to 1, whatever the
            // advanced value was.
            if (column.equals("SMALL_NC")) {
                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                currentPage = 0;
            } else {
                sortItems(column, false);
                currentPage = 1;
                Drawable drawableRight = activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_down);
                drawableRight.setBounds(0, 0, arrowSize, arrowSize);
                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, drawableRight, null);
            }
        }
        // Remembered so the next tap can tell whether the same column was pressed.
        marketType = column;
    }

    /**
     * Rows with extraInfo hide their description while hasCustomGroup is set and show it
     * otherwise. Rows without extraInfo are left as they are.
     */
    private void updateNoteVisibility() {
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            STKItem item = (STKItem) listAdapter.getGroup(i);
            if (item.extraInfo != null) {
                ItemViewHolder viewHolder = (ItemViewHolder) listView.getChildAt(i).getTag();
                if (hasCustomGroup) {
                    viewHolder.description.setVisibility(View.GONE);
                } else {
                    viewHolder.description.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Both page buttons start disabled; ACTION_NOINFO's updatePageButtons enables them by
     * pageIndex once a response arrives.
     */
    private void setupZoomButtons() {
        headerView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

        actionButton = (DratetoButton) headerView.findViewWithTag("BtnZoomDown");
        actionButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
        actionButton.setText(StringIds.BtnPageUp);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled at once, so a second tap cannot send another request
                // before this page returns.
                actionButton.setEnabled(false);
                nextPageButton.setEnabled(false);
                setSortColumn(null);
                // firstLoad and a null currentItemCodes make the next response record this page's
                // codes as the unsorted order.
                firstLoad = true;
                currentItemCodes = null;
                pageIndex--;
                // Pending UI work for the old page is dropped before the new request.
                uiHandler.removeCallbacksAndMessages(null);
                requestPage();
            }
        });

        nextPageButton = (DratetoButton) headerView.findViewWithTag("BtnZoomUp");
        nextPageButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
        nextPageButton.setText(StringIds.BtnPageDown);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButton.setEnabled(false);
                nextPageButton.setEnabled(false);
                setSortColumn(null);
                firstLoad = true;
                currentItemCodes = null;
                pageIndex++;
                uiHandler.removeCallbacksAndMessages(null);
                requestPage();
            }
        });
        actionButton.setEnabled(false);
        nextPageButton.setEnabled(false);
    }

    /**
     * Cycles "FinanceListMode" 0 to 1 to 2 and back to 0, and any other stored value becomes 0. It
     * then reopens the list with the same Custom flag and Back false.
     */
    private void toggleListMode() {
        PreferenceStore tempStore = new PreferenceStore(activity);
        tempStore.open();
        int mode = tempStore.getInt("FinanceListMode", 0);
        if (mode == 0) {
            tempStore.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            tempStore.putInt("FinanceListMode", 2);
        } else {
            tempStore.putInt("FinanceListMode", 0);
        }

        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListManager");
        if (config == null) {
            config = new Bundle();
        }
        config.putBoolean("Back", false);
        config.putBoolean("Custom", config.getBoolean("Custom", false));
        bundle.putBundle("Config", config);
        pageNavigator.sendEvent(bundle);
    }

    private void openColumnSettings() {
        PreferenceStore tempStore = new PreferenceStore(activity);
        tempStore.open();
        int mode = tempStore.getInt("FinanceListMode", 0);
        // The column settings page gets multiple mode only when the stored list mode is 0.
        boolean isMultiple = mode == 0;

        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListColumn");
        Bundle settingsData = new Bundle();
        settingsData.putString("functionName", properties.getProperty("FinanceListColumn"));
        settingsData.putString("functionID", "FinanceListColumn");
        settingsData.putBoolean("MutipleMode", isMultiple);
        bundle.putBundle("Config", settingsData);
        pageNavigator.sendEvent(bundle);
    }

    /**
     * With 3 pages: index 0 gives [previous off, next on], index 1 both on, index 2 [on, off].
     */
    private void updatePageButtons() {
        if (pageIndex == 0) {
            actionButton.setEnabled(false);
            nextPageButton.setEnabled(true);
        } else if (pageIndex == totalPages - 1) {
            actionButton.setEnabled(true);
            nextPageButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
            nextPageButton.setEnabled(true);
        }
    }

    /**
     * Makes itemIndexBundle and customItemKeys match the order now shown, so pushes and queries
     * update the right rows after a sort change.
     */
    private void rebuildColumnIndex() {
        if (itemIndexBundle != null)
            itemIndexBundle.clear();

        // Custom mode keeps an existing key array; other modes allocate one sized to stockItems.
        if (config.getBoolean("Custom", false)) {
            if (customItemKeys == null)
                customItemKeys = new String[customItemData.size()];
        } else {
            customItemKeys = new String[stockItems.size()];
        }
        // Unsorted: positions come from currentItemCodes in first-loaded order, over
        // customItemData's size or listItems' size.
        if (currentPage == 0) {
            int count = config.getBoolean("Custom", false)
                    ? customItemData.size()
                    : listItems.size();
            for (int i = 0; i < count; i++) {
                itemIndexBundle.putInt(currentItemCodes[i], i);
                customItemKeys[i] = currentItemCodes[i];
            }

            // International custom mode refills listItems from itemsCopy to bring back the
            // unsorted list.
            if (internationalCustomEnabled) {
                listItems.clear();
                for (int i = 0; i < itemsCopy.size(); ++i) {
                    listItems.add( itemsCopy.get(i));
                }
            }
        } else {
            // Sorted: positions follow stockItems, which sortItems has just ordered.
            for (int i = 0; i < stockItems.size(); i++) {
                itemIndexBundle.putInt(stockItems.get(i).code, i);
                customItemKeys[i] = stockItems.get(i).code;
            }
        }
    }

    /**
     * Returns true only when a drawer was open and is now closed; a row tap uses this to swallow
     * the tap.
     */
    private Boolean closeDrawer() {
        Boolean result = false;
        if (drawer != null) {
            drawer.close();
            drawer = null;
            result = true;
            listView.setUnlockTouch(false);
        }
        return result;
    }

    /**
     * Plain numeric comparison with no scaling.
     */
    private int compareNumbers(String str1, String str2, boolean ascending) {
        return compareNumbersScaled(str1, str2, ascending, 0);
    }

    /**
     * Text that does not parse, such as "--" or null, counts as 0.0, so such values sort together
     * with zero.
     */
    private int compareNumbersScaled(String str1, String str2, boolean ascending, int scale) {
        Double d1 = 0.0;
        try {
            d1 = Double.parseDouble(str1);
        } catch (Exception e) {
            d1 = 0.0;
        }
        try {
            Double d2 = 0.0;
            try {
                d2 = Double.parseDouble(str2);
            } catch (Exception e) {
                d2 = 0.0;
            }
            // Scale 1 divides the left value by 1000, 2 the right, 3 both. "1500" against "2" at
            // scale 1 compares 1.5 with 2.0.
            if (scale == 1) {
                d1 = d1 / 1e3;
            }
            if (scale == 2) {
                d2 = d2 / 1e3;
            }
            if (scale == 3) {
                d1 = d1 / 1e3;
                d2 = d2 / 1e3;
            }
            // Ascending compares d1 to d2; otherwise the operands are swapped, giving descending
            // order.
            if (ascending) {
                return (d1.compareTo(d2));
            }
            return (d2.compareTo(d1));
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The name column is one columnWidth wide and the description two; both title texts are sized
     * from list_font_size.
     */
    private void initTitleBar() {
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        headerParams.width = columnWidth;
        headerText.setLayoutParams(headerParams);

        DisplayUtil.fitText(headerText, properties.getProperty("STKITEM_PRODUCT", "商品"),
                columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)), defaultTabColor);

        LinearLayout.LayoutParams descriptionParams = (LinearLayout.LayoutParams) rootView.findViewById(IdRes.title_column_description_layout).getLayoutParams();
        descriptionParams.width = columnWidth * 2;
        ((TextView) rootView.findViewById(IdRes.title_column_description)).setText(properties.getProperty("DESCRIPTION", "說明"));
        ((TextView) rootView.findViewById(IdRes.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
        ((TextView) rootView.findViewById(IdRes.title_column_description)).setPadding(5, 0, 0, 0);

        RelativeLayout.LayoutParams descArrowParams = (RelativeLayout.LayoutParams) rootView.findViewById(IdRes.title_column_description_arrow).getLayoutParams();
        rootView.findViewById(IdRes.title_column_description_arrow).setBackgroundResource(DrawableIds.btn_more_left);
        descArrowParams.leftMargin = 15;
        descArrowParams.height = (int) DisplayUtil.dpToPx(activity, 18);
        descArrowParams.width = (int) DisplayUtil.dpToPx(activity, 12);

        RelativeLayout.LayoutParams nameArrowParams = (RelativeLayout.LayoutParams) rootView.findViewById(IdRes.title_column_name_arrow).getLayoutParams();
        rootView.findViewById(IdRes.title_column_name_arrow).setBackgroundResource(DrawableIds.btn_more_right);
        nameArrowParams.leftMargin = 15;
        nameArrowParams.height = (int) DisplayUtil.dpToPx(activity, 18);
        nameArrowParams.width = (int) DisplayUtil.dpToPx(activity, 12);

        ((LinearLayout.LayoutParams) rootView.findViewById(IdRes.title_column_code).getLayoutParams()).width = columnWidth;

        ((TextView) rootView.findViewById(IdRes.title_column_code)).setText(properties.getProperty("STKITEM_CODE", ""));
        ((TextView) rootView.findViewById(IdRes.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
        rootView.findViewById(IdRes.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openColumnSettings();
                return true;
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(columnWidth, (int) DisplayUtil.dpToPx(activity, 18));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // One header cell per column key, tagged with the key, so setSortColumn and the row code
        // find them by that tag.
        for (int i = 0; i < columnKeys.length; i++) {
            TextView columnTitle = new TextView(activity);
            columnTitle.setTextColor(defaultTabColor);
            columnTitle.setGravity(Gravity.CENTER);

            DisplayUtil.fitText(columnTitle, properties.getProperty(columnKeys[i], ""),
                    columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
            columnTitle.setTag(columnKeys[i]);

            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            columnTitle.setLayoutParams(valueParams);
            columnTitle.setTag(columnKeys[i]);
            columnTitle.setCompoundDrawables(null, null, null, null);
            columnTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                    // Taps before the first load are ignored, so sorting never runs on an empty
                    // index.
                    if (!dataLoaded) return;
                    // In custom mode the push subscription is dropped before positions are
                    // rebuilt; requestData below sets it up again.
                    if (config.getBoolean("Custom", false)) {
                        unregisterTelegram();
                        NetworkManager.getInstance().removePushListener(quoteListener);
                    }

                    // Wraps after 2: states 0, 1, 2, 0.
                    currentPage++;
                    if (currentPage > 2) {
                        currentPage = 0;
                    }
                    setSortColumn(v.getTag().toString());
                    rebuildColumnIndex();
                    // Plain lists only redraw the sorted listItems; custom lists query again so
                    // responses fill the reordered rows.
                    if (!config.getBoolean("Custom", false)) {
                        uiHandler.sendEmptyMessage(ACTION_DATALOADED);
                    } else {
                        requestData(true);
                    }
                }
            });

            columnTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openColumnSettings();
                    return true;
                }
            });

            dataLayout.addView(columnTitle);
        }
    }

    /**
     * Called before each new query subscription and whenever the page is left.
     */
    private void unregisterTelegram() {
        hasSmallNcColumn = false;
        // The flag is cleared before the push update, so repeated calls send the null update only
        // once. hasSmallNcColumn is cleared on every call.
        if (hotTabActive) {
            hotTabActive = false;
            PublishTelegram.getInstance().updatePush(RequestBuilder.getInstance().getPushTarget(), null);
        }
    }

    /**
     * Joins customItemKeys with commas: ["A","B","C"] gives "A,B,C", and an empty array gives "".
     */
    private String joinColumnKeys() {
        String result = "";
        for (int i = 0; i < customItemKeys.length; i++) {
            result = result + customItemKeys[i];
            if (i != customItemKeys.length - 1) {
                result = result + ",";
            }
        }
        return result;
    }

    private void goBack() {
        // With nothing on the back stack the menu page opens instead, with Back false.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle menuData = new Bundle();
            menuData.putBoolean("Back", false);
            openPage("Menu", menuData);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /** Closes the pull-down header. */
    private void resetPullDown() {
        uiHandler.sendEmptyMessage(ACTION_HIDEPULLDOWN);
    }

    /** Shows the custom list's push alerts again from the stored PUSH_DATA. */
    private void refreshPushData() {
        uiHandler.sendEmptyMessage(ACTION_NOTIFYCHANGED);
    }

    private void hideZoomButtons() {
        headerView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    private void setupLeftButton() {
        Button backBtn = (Button) headerView.findViewById(IdRes.left);

        // Plain lists get a back button; Custom and Internation lists get a 30 dp menu button that
        // opens the side menu.
        if (!(config.getBoolean("Custom", false)) && !config.getBoolean("Internation", false)) {
            backBtn.setBackgroundResource(DrawableIds.btn_back_2);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The shared connection is stopped and reset on back only when the
                    // configuration asks for it.
                    if (AppConfig.closeConnectionOnBack) {
                        ConnectionManager.getInstance().stop();
                        ConnectionManager.getInstance().reset();
                    }
                    unregisterTelegram();
                    goBack();
                }
            });
        } else {
            backBtn.setBackgroundResource(DrawableIds.btn_menu);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).width = (int) DisplayUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).height = (int) DisplayUtil.dpToPx(activity, 30);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageNavigator.openMenu();
                }
            });
        }
    }
    private LinearLayout bottomLayout;

    private int lastSortColumn;


    /**
     * The tab count depends on the mode. Lists that are not Custom, Internation or Hot hide the
     * strip and build no tabs.
     */
    private void setupTabs(){
        columnCount = 0;
        ArrayList list = customListStore.listGroups(activity, EnumSet.CustomListType.ALL);
        scrollView = (HorizontalScrollView) rootView.findViewById(IdRes.finance_list_manager_header_group);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (args.getBoolean("Custom", false)) {
            columnCount = childKeys.length;
        } else if (args.getBoolean("Internation", false)) {
            columnCount = columnNames.length;
        } else if (args.getBoolean("Hot", false)) {
            hotCodes = properties.getProperty("HOT_SUB_Code").split(",");
            hotNames = properties.getProperty("HOT_SUB_Name").split(",");
            columnCount = hotCodes.length;
        } else {
            scrollView.setVisibility(View.GONE);
        }

        // International tabs are each a third of the screen wide. The text is tagged "tabindex1"+i
        // and the underline "tabindex2"+i, which selectTab uses to recolour them.
        if (args.getBoolean("Internation", false)) {
            for (int i = 0; i < columnCount; i++) {
                LinearLayout bottomlayout2 = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);
                bottomlayout2.setPadding(0, 5, 0, 0);

                footerLayout = new RelativeLayout(activity);
                footerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));



                RelativeLayout.LayoutParams kindTextParams = new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 48));
                // Keeps the text on the same bottom edge as the underline.
                kindTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                TextView kindText = new TextView(activity);
                kindText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 18));
                kindText.setGravity(Gravity.CENTER);
                kindText.setHeight((int) DisplayUtil.dpToPx(activity, 18));
                kindText.setWidth((int) (DisplayUtil.getScreenWidth(activity) / 3f));
                // The view id is the tab index, which the click handler passes to selectTab.
                kindText.setId(i);
                kindText.setTag("tabindex1" + i);
                kindText.setTextColor(defaultTabColor);
                kindText.setBackgroundColor(-14867931);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 48));
                if (args.getBoolean("Custom", false)) {
                    kindText.setText(groupNames.getString(childKeys[i]) + "(" + customListStore.getGroupCount((String) list.get(i)) + "/30)");
                } else {
                    kindText.setText(columnNames[i]);
                }

                // Highlights while pressed and restores on up, cancel or outside. Returning false
                // lets the click still fire.
                kindText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundColor(0x6633B5E5);

                        } else {
                            if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                view.setBackgroundColor(-14867931);

                            }
                        }
                        return false;
                    }
                });
                kindText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeDrawer();
                        selectTab(view.getId());
                    }

                });

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (DisplayUtil.getScreenWidth(activity) / 3f), (int) DisplayUtil.dpToPx(activity, 3));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View buttomline = new View(activity);
                buttomline.setBackgroundColor(-16667653);
                buttomline.setTag("tabindex2" + i);
                // Only the tab at tabIndex shows its underline and the accent text colour.
                if (tabIndex == i) {
                    buttomline.setVisibility(View.VISIBLE);
                    kindText.setTextColor(-16667653);
                } else {
                    buttomline.setVisibility(View.INVISIBLE);
                    kindText.setTextColor(defaultTabColor);
                }
                footerLayout.addView(kindText, kindTextParams);
                footerLayout.addView(buttomline, layoutParams);
                bottomlayout2.addView(footerLayout, params);
            }
        } else {
            for (int i = 0; i < columnCount; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(activity, 36));
                params.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
                bottomLayout = (LinearLayout) rootView.findViewById(IdRes.finance_list_manager_header_group2);
                TextView categoryName = new TextView(activity);
                categoryName.setSingleLine(true);
                categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(activity, 14));
                categoryName.setGravity(Gravity.CENTER);
                categoryName.setId(i);
                // The "Custom"+i tag lets delayHandler and onCustomAdded find this label to
                // rewrite its count.
                categoryName.setTag("Custom" + i);
                categoryName.setTextColor(SkinUtility.getSkinColor(ThemeAttr.tabText));
                categoryName.setClickable(true);
                if (args.getBoolean("Custom", false)) {
                    // The current group's tab gets the selected colour, and currentColumn records
                    // it for ACTION_MOVECOLUME.
                    if (groupId.equals(childKeys[i])) {
                        categoryName.setTextColor(SkinUtility.getSkinColor(ThemeAttr.tabTextSelected));
                        currentColumn = i;
                    }
                }
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtil.dpToPx(activity, 48));

                if (args.getBoolean("Custom", false)) {
                    categoryName.setText(groupNames.getString(childKeys[i]) + "(" + customListStore.getGroupCount((String) list.get(i)) + "/30)");
                    // Adds an estimated width: the label's character count times 14 dp.
                    lastSortColumn += categoryName.getText().length() * (int) DisplayUtil.dpToPx(activity, 14);
                } else if (args.getBoolean("Hot", false)) {
                    categoryName.setText(hotNames[i]);
                } else {
                    categoryName.setText(columnNames[i]);
                }

                categoryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDrawer();
                        //reset all color
                        for (int i = 0; i < columnCount; i++) {
                            ((TextView) bottomLayout.findViewById(i)).setTextColor(SkinUtility.getSkinColor((ThemeAttr.tabText)));
                        }
                        //set seleted one
                        ((TextView) v).setTextColor(SkinUtility.getSkinColor((ThemeAttr.tabTextSelected)));
                        selectTab(v.getId());
                    }
                });


                // Only the last tab gets a 10 dp right margin, closing the strip's end.
                if (i == columnCount - 1) {
                    params.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);
                    bottomLayout.addView(categoryName, params);

                } else {
                    bottomLayout.addView(categoryName, params);

                }
            }
        }

    }
    private FinanceDataSource customListEditor;
    private ScrollerCompat headerScroller, bodyScroller;
    private int firstVisibleIndex;
    private boolean isDragging;
    private ImageView descriptionArrow;
    private ImageView arrowImage;
    private String[] autoColumnNames2;

    private boolean dataChanged;
    private int itemCount;
    private boolean fullColumns;
    /**
     * Rows from groupCodes. Column 1 of rows 0 to 4 holds code strings, and [0][2] is a "NO"/"YES"
     * flag for whether the first load has been collected.
     */
    private String[][] stkItemGroup;
    private ArrayList<STKItem> customItems;


    /**
     * headerScroller drives the data columns of the title and of every row; bodyScroller slides
     * rows between the name and description views. Both are created once and reused.
     */
    private void initViews() {
        if (null == headerScroller) {
            headerScroller = ScrollerCompat.create(activity);
        }
        ((FinanceDataLayout) rootView.findViewById(IdRes.title_column_data)).setScroller(headerScroller);

        if (null == bodyScroller) {
            bodyScroller = ScrollerCompat.create(activity);
        }
        FinanceRowLayout financeRowLayout = (FinanceRowLayout) rootView.findViewById(IdRes.finance_list_manager_main_title);
        financeRowLayout.setScroller(bodyScroller);
        financeRowLayout.setIsV3Version(true);
        financeRowLayout.setIsTitle(true);
        financeRowLayout.initLayout();

        // 设置名称栏栏位大小
        LinearLayout.LayoutParams nameLayoutParams = (LinearLayout.LayoutParams) rootView
                .findViewById(IdRes.title_column_name_layout).getLayoutParams();
        nameLayoutParams.width = columnWidth;

        descriptionArrow = (ImageView) rootView.findViewById(IdRes.title_column_description_arrow);
        descriptionArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_title_height)) / 3;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_title_height)) / 3;

        titleDescriptionView = (TextView) rootView.findViewById(IdRes.title_column_description);
        titleDescriptionView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openColumnSettings();
                return true;
            }
        });
        titleDescriptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // True scrolls from three quarters of the screen width back to 0, showing the
                // description; false scrolls from 0 to three quarters. Each takes 1500 ms; a 1080
                // px screen moves 810 px.
                isTouchName = !isTouchName;
                if (true == isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    bodyScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                    bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                }

                // Newer SDKs redraw every row at once; older ones invalidate each attached row
                // layout in a loop.
                if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    listView.invalidateViews();
                } else {

                    for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++) {
                        RelativeLayout itemLayout2 = (RelativeLayout) listView.getChildAt(i);
                        itemLayout2.findViewById(IdRes.finance_list_item_row_layout).invalidate();
                    }

                }
            }
        });

        // 名称栏箭头;
        arrowImage = (ImageView) rootView.findViewById(IdRes.title_column_name_arrow);
        headerText = (TextView) rootView.findViewById(IdRes.title_column_name);
        arrowImage.setVisibility(View.VISIBLE);
        layoutParams = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_title_height)) / 3;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_title_height)) / 3;

        headerText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                openColumnSettings();
                return true;
            }
        });
        headerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTouchName = !isTouchName;
                if (true == isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    bodyScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                    bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                }

                if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    listView.invalidateViews();
                } else {

                    for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++) {
                        RelativeLayout itemLayout2 = (RelativeLayout) listView.getChildAt(i);
                        itemLayout2.findViewById(IdRes.finance_list_item_row_layout).invalidate();
                    }

                }
            }
        });

        // The arrows are set to match an isTouchName restored from an earlier state.
        if (true == isTouchName) {
            descriptionArrow.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.GONE);
        } else {
            descriptionArrow.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
        }

        dataLayout = (FinanceDataLayout) rootView.findViewById(IdRes.title_column_data);
        // The title's data area is three columns wide; the rest is reached by horizontal
        // scrolling.
        dataLayout.getLayoutParams().width = (int) (columnWidth * 3);
        dataLayout.setIsTitle(true);
        dataLayout.update();

        listView = (FinanceListExpanableListView) rootView.findViewById(IdRes.expanablelistview);

        // The list shares the pull header's layout params, so both sizes stay in step.
        listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) contentLayout.getLayoutParams());
        listView.setColumnNameWidth(columnWidth);
        listView.initialize(activity, new FinanceListExpanableListView.PullDownListener() {

            @Override
            public void onTouchDown(float x, float y) {
                isDragging = false;
                // Any running fling stops, so the title and rows stop at the same offset.
                headerScroller.abortAnimation();
                dataLayout.invalidate();

                listView.setIsTouchName(isTouchName);
                for (int i = 0; i < listView.getChildCount(); i++) {
                    if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2))
                        ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2).invalidate();
                }

            }

            // Keeps the data columns of every row scrolled in step with the title row
            @Override
            public void onHorizontalScroll(int disX) {

                // Dragging left of offset 0 pins every row to 0, dragging right of the limit pins
                // to the limit, and anything else scrolls by disX. With 6 columns of 270 px the
                // limit is 3 * 270 = 810 px.
                if (dataLayout.getScrollX() <= 0 && disX < 0) {
                    // A leftward drag that begins at offset 0 arms the row drawer for onRowSwipe.
                    if (itemCount == 0) {
                        isFavorite = true;
                    }

                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2))
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2).scrollTo(0, 0);
                    }
                    dataLayout.scrollTo(0, 0);
                    itemCount = 0;
                    dataChanged = true;

                } else if (dataLayout.getScrollX() > extraColumnCount * columnWidth && disX > 0) {
                    for (int i = 0; i < listView.getChildCount(); i++) {

                        if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2))
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2)
                                    .scrollTo(extraColumnCount * columnWidth, 0);
                    }
                    dataLayout.scrollTo(extraColumnCount * columnWidth, 0);
                    // itemCount tracks the offset so rows built later in getGroupView start at the
                    // same X.
                    itemCount = extraColumnCount * columnWidth;
                    dataChanged = true;

                } else {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (null != ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2))
                            ((RelativeLayout) listView.getChildAt(i)).findViewById(IdRes.right_data2).scrollBy(disX, 0);
                    }
                    dataLayout.scrollBy(disX, 0);
                    itemCount += disX;
                    dataChanged = false;

                }
            }

            @Override
            public void onToggleColumns() {
                isTouchName = !isTouchName;

                if (true == isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.GONE);
                    bodyScroller.startScroll((int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, -(int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.VISIBLE);
                    bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                }

                if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    listView.invalidateViews();
                } else {

                    for (int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++) {
                        RelativeLayout itemLayout2 = (RelativeLayout) listView.getChildAt(i);
                        itemLayout2.findViewById(IdRes.finance_list_item_row_layout).invalidate();
                    }

                }
            }

            @Override
            public void onRowSwipe(float x, float y) {

                if (lastClickedRow < 0) {
                    return;
                }

                if (true == isFavorite) {

                    if (listView != null) {
                        // Rows are found by id because getGroupView sets each row's id to its
                        // group position.
                        if (((RelativeLayout) listView.findViewById(lastClickedRow)).findViewById(IdRes.finance_drawer) != null) {
                            // Only items without extra get a drawer.
                            if (((STKItem) listAdapter.getGroup(lastClickedRow)).extra == null) {

                                drawer = (MultipleOrientationSlidingDrawer) ((RelativeLayout) listView
                                        .findViewById(lastClickedRow)).findViewById(IdRes.finance_drawer);

                                // Recorded so touches on this same row do not close its drawer.
                                lastDrawerViewId = lastClickedRow;

                                if (!drawer.isOpened()) {
                                    drawer.open();
                                }
                                listView.setUnlockTouch(true);
                            }
                        }
                    }
                    isFavorite = false;
                }

            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
                                int maxY, int overX, int overY) {

                // The fling is clamped to the same right limit as dragging, and itemCount takes
                // its end point so new rows line up.
                headerScroller.fling(dataLayout.getScrollX(), startY, velocityX, velocityY, minX,
                        extraColumnCount * columnWidth, minY, maxY, overX, overY);

                dataLayout.invalidate();

                for (int Index = 0; Index < listView.getChildCount(); Index++) {
                    if (null != ((RelativeLayout) listView.getChildAt(Index)).findViewById(IdRes.right_data2))
                        ((RelativeLayout) listView.getChildAt(Index)).findViewById(IdRes.right_data2).invalidate();
                }
                itemCount = headerScroller.getFinalX();
            }

            @Override
            public void onResetColumns() {
                // Whatever isTouchName becomes, the rows animate to the name view and the name
                // arrow is shown.
                isTouchName = !isTouchName;

                descriptionArrow.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
                bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);

                if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    listView.invalidateViews();
                }
            }

            @Override
            public void onPullDown(int changeY, String textMessage) {
                // While a refresh is running the header is not resized by further movement.
                if (isDragging) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                int bottomMargin = layoutParams.bottomMargin;
                // The header grows by -changeY: with bottomMargin 20 and changeY -10 it becomes
                // 30.
                layoutParams.height = bottomMargin + -changeY;
                layoutParams.bottomMargin = bottomMargin + -changeY;

                if (layoutParams.bottomMargin > lastTopPosition) {
                    contentLayout.setVisibility(View.VISIBLE);
                    ((ProgressBar) contentLayout.findViewById(IdRes.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(IdRes.finance_list_maamger_header_text))
                            .setText(textMessage);

                } else if (layoutParams.bottomMargin <= 0) {

                    contentLayout.setVisibility(View.GONE);
                    ((ProgressBar) contentLayout.findViewById(IdRes.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(IdRes.finance_list_maamger_header_text))
                            .setText("");

                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    ((ProgressBar) contentLayout.findViewById(IdRes.finance_list_maamger_header_progressbar))
                            .setVisibility(View.GONE);
                    ((TextView) contentLayout.findViewById(IdRes.finance_list_maamger_header_text))
                            .setText(textMessage);

                }

                // The size is clamped to [0, maxPullDownDistance].
                if (layoutParams.bottomMargin > maxPullDownDistance) {
                    layoutParams.height = maxPullDownDistance;
                    layoutParams.bottomMargin = maxPullDownDistance;
                } else if (layoutParams.bottomMargin <= 0) {
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                }
            }

            @Override
            public void onRefreshStart(int changeY, String defaultText) {
                isDragging = true;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.height = changeY;
                layoutParams.bottomMargin = changeY;
                ((ProgressBar) contentLayout.findViewById(IdRes.finance_list_maamger_header_progressbar))
                        .setVisibility(View.VISIBLE);
                ((TextView) contentLayout.findViewById(IdRes.finance_list_maamger_header_text)).setText(defaultText);

                // The refresh state ends after 3000 ms through ACTION_STOPREFRESH, whether or not
                // any data arrives.
                uiHandler.sendEmptyMessageDelayed(ACTION_STOPREFRESH, 3000L);
            }

            @Override
            public void onRelease() {
                uiHandler.sendEmptyMessage(ACTION_HIDEPULLDOWN);
            }

        });
        listView.setMaxPullDownDistance(maxPullDownDistance);
        listView.setPullDownEnable(pullDownEnabled);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The first visible row is recorded only when scrolling settles.
                    firstVisibleIndex = listView.getFirstVisiblePosition();
                }
                if (listView != null) {
                    View topView = listView.getChildAt(0);
                    // The top offset is saved so ACTION_RESUMERECOVER can restore the scroll.
                    savedListTop = topView != null ? topView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

        });
        listView.setGroupIndicator(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnGroupExpandListener(null);

        // Posted rather than run inline, so the adapter is built after the current setup finishes.
        uiHandler.sendEmptyMessage(ACTION_CREATEADAPTER);
    }

    /**
     * Opens the alert notification page for one item through pageNavigator.
     */
    private void sendAlertNotification(STKItem stkItem) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AlertNotification");
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stkItem);
        bundle.putBundle("Config", config);
        pageNavigator.dispatchEvent(bundle);
    }

    private boolean isTouchName;

    private TextView titleDescriptionView;

    /**
     * With no customItemKeys nothing is queried and only the progress dialog is closed. The first-time
     * delayed message is sent in both cases.
     */
    private void requestData(boolean isFirstTime) {
        // Only custom groups reach here with keys; groupCodes splits them into the rows joined
        // below.
        if (customItemKeys != null) {
            stkItemGroup = PublishTelegram.getInstance().groupCodes(customItemKeys);

            // groupCodes returns five rows, and their code strings are joined into
            // one query.
            String symbolCodes = stkItemGroup[0][1] + stkItemGroup[1][1]
                    + stkItemGroup[2][1] + stkItemGroup[3][1]
                    + stkItemGroup[4][1];

            // Any previous subscription is dropped before this group's is marked active.
            unregisterTelegram();

            enableSwipe = true;
            hotTabActive = true;
            // The buttons are enabled before the reply arrives.
            uiHandler.sendEmptyMessage(ACTION_NOINFO);

            // fullColumns sends the long fixed field list; otherwise null leaves the field choice
            // to RequestBuilder.
            PublishTelegram.getInstance().send(
                    RequestBuilder.getInstance().buildQuery(
                            symbolCodes,
                            fullColumns
                                    ? "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536"
                                    : null),
                    new QueryCallback() {

                        @Override
                        public void onClosed() {
                            ToastUtil.show(activity,
                                    properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            pageNavigator.dismissProgress();
                        }

                        @Override
                        public void onResponse(QueryResult result) {
                            pageNavigator.dismissProgress();
                            if (result.code == 0 && result.subCode == 0) {

                                ParseResult parsedResult = ParserTelegram.parse(
                                        ParserTelegram.ParserType.QUERY, ByteCodec.toText(ConfigLoader.unpack(result.payload)));
                                if (parsedResult.count > 0) {
                                    for (STKItem stkItem : parsedResult.items) {
                                        Message msg = new Message();
                                        // Each item goes to its row through itemIndexBundle and
                                        // itemUpdateHandler.
                                        msg.what = itemIndexBundle.getInt(stkItem.code);
                                        msg.obj = stkItem;
                                        itemUpdateHandler.sendMessage(msg);

                                        if (true == stkItemGroup[0][2]
                                                .equalsIgnoreCase("NO")) {
                                            // Items are collected for the customListEditor only on the
                                            // first load, and only when the "Custom" preference is
                                            // on.
                                            if (preferences.getBoolean("Custom", false) == true) {
                                                customItems.add(stkItem);
                                            }
                                        }
                                    }

                                    // The stored copy of the group is replaced with this
                                    // response's items.
                                    customListStore.replaceItems(activity, groupId, parsedResult.items);

                                    // Flipping the flag to "YES" means later responses update rows
                                    // through itemUpdateHandler but do not replace the customListEditor items
                                    // again.
                                    if (true == stkItemGroup[0][2]
                                            .equalsIgnoreCase("NO")) {

                                        stkItemGroup[0][2] = "YES";
                                        customListEditor.setItems(customItems);
                                    }
                                    dataLoaded = true;

                                    // The push listener is added only when missing.
                                    if (false == NetworkManager.getInstance().hasPushListener(quoteListener)) {
                                        NetworkManager.getInstance().addPushListener(
                                                quoteListener);
                                    }
                                    hotTabActive = true;
                                    uiHandler.sendEmptyMessage(ACTION_NOINFO);
                                }
                            }
                        }

                    });
        } else {
            pageNavigator.dismissProgress();
        }

        if (true == isFirstTime) {
            // The list jumps to its top half a second after the request is sent.
            uiHandler.sendEmptyMessageDelayed(ACTION_JUMPTO1ST, 500L);
        }

    }
    private CustomGroupAdapter mCustomGroupAdapter;

    /**
     * One request is sent per server row with codes. Responses copy financeData to rows whose
     * codes are in checkedStates, and resultCode keeps the value of the last send.
     */
    private void requestQuotes(String[] symbols, Boolean needRefresh) {
        if (symbols != null) {
            PublishTelegram service = PublishTelegram.getInstance();
            customGroupRows = service.groupCodes(symbols);
            int resultCode = 0;
            for (int i = 0; i < customGroupRows.length; i++) {
                // Rows with an empty code string are skipped.
                if (customGroupRows[i][1].length() > 0) {
                    // The fixed field-code list is requested only while hasSmallNcColumn is set.
                    // Otherwise null is passed for the fields.
                    resultCode = service.send(service.getServerName(customGroupRows[i][0], true), RequestBuilder.getInstance().buildRequest(customGroupRows[i][1],
                            true == hasSmallNcColumn ? "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null), new PacketListener() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            loadingIndicator.dismissProgressDialog();
                            if (response.resultCode == 0 && response.subCode == 0) {
                                ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.payload));
                                if (result.count > 0) {
                                    for (STKItem stockItem : result.items) {
                                        // Responses are matched by symbol, through the same code
                                        // index the pushes use.
                                        int index = itemIndexBundle.getInt(stockItem.symbol);
                                        int quoteRowIndex = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));
                                        // Only rows currently on screen have a view holder to refresh
                                        StockListFragment.ItemViewHolder holder;
                                        if (quoteRowIndex >= listView.getFirstVisiblePosition() && quoteRowIndex < (listView.getFirstVisiblePosition() + listView.getChildCount())) {
                                            int visibleQuotePosition = quoteRowIndex - listView.getFirstVisiblePosition();
                                            holder = (StockListFragment.ItemViewHolder) listView.getChildAt(visibleQuotePosition).getTag();
                                        } else {
                                            holder = null;
                                        }

                                        // Only codes that a push marked since the last poll take
                                        // the new financeData.
                                        if (checkedStates.containsKey(stockItem.symbol)) {
                                            if (null != stockItem.financeData) {
                                                // The "Custom" preference decides whether the row's
                                                // item lives in customItemData, keyed by name, or in
                                                // listItems, by index.
                                                if (prefs.getBoolean("Custom", false)) {
                                                    ((STKItem) customItemData.getParcelable(customItemKeys[index])).financeData = stockItem.financeData;
                                                } else {
                                                    listItems.get(index).financeData = stockItem.financeData;
                                                }
                                            }
                                            if (null != holder) {
                                                STKItem item;
                                                if (prefs.getBoolean("Custom", false)) {
                                                    item = customItemData.getParcelable(customItemKeys[index]);
                                                } else {
                                                    item = listItems.get(index);
                                                }
                                                holder.financeText.setStkItem(item);
                                                // The holder is passed to uiHandler as
                                                // ACTION_INVALIDATEFINANCE, so the row is redrawn there.
                                                Message msg = Message.obtain();
                                                msg.what = ACTION_INVALIDATEFINANCE;
                                                msg.obj = holder;
                                                uiHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                                // Cleared after a successful response, so the next poll asks only
                                // for newly pushed codes.
                                checkedStates.clear();
                            }
                            // Set on every response and on close, so the poll loop carries on.
                            dataReady = true;
                        }

                        @Override
                        public void onClosed() {
                            ToastUtil.show(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            dataReady = true;
                            loadingIndicator.dismissProgressDialog();
                        }
                    });
                }
            }
            // A negative result from the sends shows its error text and closes the dialog.
            if (resultCode < 0) {
                ToastUtil.show(context, getErrorMessage(resultCode));
                loadingIndicator.dismissProgressDialog();
            }
        } else {
            dataReady = true;
        }
        // needRefresh moves the list to its top half a second later.
        if (true == needRefresh) {
            uiHandler.sendEmptyMessageDelayed(ACTION_JUMPTO1ST, 500L);
        }
    }

    /**
     * Custom lists reload their group through ACTION_RELOADDATA after 100 ms. Other lists request
     * a page starting at pageIndex * pageSize; page 2 at 20 per page starts at 40.
     */
    private void requestPage() {
        if (customListView != null) {
            for (int i = 0; i < mCustomGroupAdapter.getGroupCount(); ++i) {
                customListView.expandGroup(i);
            }
        }
        // The chooser's groups are expanded first so its children show when it opens.
        if (prefs.getBoolean("Custom", false)) {
            uiHandler.sendEmptyMessageDelayed(ACTION_RELOADDATA, 100L);
        } else {
            if (currentListKey != null) {
                loadingIndicator.showProgressDialog();
                int resultCode;
                PublishTelegram service = PublishTelegram.getInstance();
                if (hasSmallNcColumn) {
                    resultCode = service.sendPage(RequestBuilder.getInstance().buildPage(currentListKey, pageIndex * pageSize, pageSize), queryCallback);
                } else if (busy) {
                    resultCode = service.sendPage(RequestBuilder.getInstance().buildPage(currentListKey, pageIndex * pageSize, pageSize), queryCallback);
                } else {
                    resultCode = service.sendPage(RequestBuilder.getInstance().buildPage(currentListKey, pageIndex * pageSize, pageSize), queryCallback);
                }
                if (resultCode < 0) {
                    ToastUtil.show(context, getErrorMessage(resultCode));
                    loadingIndicator.dismissProgressDialog();
                }
            }
        }
    }
    private int actionBarType;
    private boolean crossExchangeEnabled;
    private TextView statusText;
    private String[] customInternationalCodes;

    /**
     * Builds one of three action bars (Custom, Hot, other). Every right-side button starts
     * disabled until enableActionBarButtons runs after data arrives.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container)
    {
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        if(args.getBoolean("Custom", false)) {
            headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            headerView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.ACTIONBAR_BACKGROUND));
            statusText = (TextView) headerView.findViewById(IdRes.text);
            statusText.setText(groupNames.getString(groupId));
            Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
            statusText.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 5));
            statusText.setCompoundDrawables(null, null, drawable, null);
            statusText.setTextColor(Color.WHITE);
            headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
            headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            headerView.findViewById(IdRes.right_two).setEnabled(false);
            headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleListMode();
                }
            });
            ((Button) headerView.findViewById(IdRes.right)).setBackgroundResource(DrawableIds.btn_actionbar_setting);
            ((Button) headerView.findViewById(IdRes.right)).setVisibility(View.VISIBLE);
            ((Button) headerView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) headerView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cleared on the first tap, so only one edit page opens until onDestroyView
                    // sets it again.
                    if(detached) {
                        detached = false;
                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle financeListConfigBundle = new Bundle();
                        financeListConfigBundle.putString("Gid", groupId);
                        financeListConfigBundle.putString("GroupName", groupNames.getString(groupId));
                        financeListConfigBundle.putStringArray("GroupItemCode", customItemKeys);
                        financeListConfigBundle.putParcelable("GroupItemData", customItemData);
                        configBundle.putBundle("Config", financeListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                }
            });

            statusText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeDrawer();
                    // Toggles the tab strip and swaps the arrow and colour to match.
                    headerExpanded = !headerExpanded;

                    if(headerExpanded) {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(0xff00aeff);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(Color.WHITE);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On press the title shows the colour of the opposite state
            statusText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(headerExpanded)
                            ((TextView) v).setTextColor(Color.WHITE);
                        else
                            ((TextView) v).setTextColor(0xff00aeff);
                    }
                    return false;
                }
            });
        }
        else if(args.getBoolean("Hot", false)) {
            headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            headerView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.ACTIONBAR_BACKGROUND));
            statusText = (TextView) headerView.findViewById(IdRes.text);
            statusText.setText(args.getString("FunctionName"));
            statusText.setTextColor(Color.WHITE);
            Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
            statusText.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 5));
            statusText.setCompoundDrawables(null, null, drawable, null);
            headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
            headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            headerView.findViewById(IdRes.right_two).setEnabled(false);
            headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleListMode();
                }
            });
            ((Button) headerView.findViewById(IdRes.right)).setBackgroundResource(DrawableIds.btn_actionbar_setting);
            ((Button) headerView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
            ((Button) headerView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) headerView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(detached) {
                        detached = false;
                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle financeListConfigBundle = new Bundle();
                        financeListConfigBundle.putString("Gid", groupId);
                        financeListConfigBundle.putString("GroupName", groupNames.getString(groupId));
                        financeListConfigBundle.putStringArray("GroupItemCode", customItemKeys);
                        financeListConfigBundle.putParcelable("GroupItemData", customItemData);
                        configBundle.putBundle("Config", financeListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                }
            });

            statusText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeDrawer();
                    headerExpanded = !headerExpanded;

                    if(headerExpanded) {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(0xff00aeff);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(Color.WHITE);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On press the title shows the colour of the opposite state
            statusText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(headerExpanded)
                            ((TextView) v).setTextColor(Color.WHITE);
                        else
                            ((TextView) v).setTextColor(0xff00aeff);
                    }
                    return false;
                }
            });
        }
        else {
            // The long-button layout is used only for the "0501" mode with cross exchange on.
            if(isCacheValid && crossExchangeEnabled)
                headerView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
            else if(internationalCustomEnabled || internationalShowEnabled)
                headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            else
                headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            statusText = (TextView) headerView.findViewById(IdRes.text);

            rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);

            if(args.getBoolean("Internation", false))
                statusText.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            else
                statusText.setText(args.getString("FunctionName"));

            View rightButton = (Button) headerView.findViewById(IdRes.right);

            // In the "0501" mode the settings action moves to right_two and the right button is
            // hidden or reused.
            if(isCacheValid) {
                rightButton.setVisibility(View.GONE);
                rightButton = (Button) headerView.findViewById(IdRes.right_two);
                rightButton.setVisibility(View.VISIBLE);
            }

            if(isCacheValid) {
                // With cross exchange on, the right button opens the cross-exchange page with the
                // current rows.
                if(crossExchangeEnabled) {
                    Button buttonRight = (Button) headerView.findViewById(IdRes.right);
                    buttonRight.setVisibility(View.VISIBLE);
                    buttonRight.setEnabled(false);
                    buttonRight.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.BUTTON_BACKGROUND));
                    buttonRight.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    buttonRight.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            autoRefresh = false;
                            Bundle configBundle = new Bundle();
                            configBundle.putString("FunctionType", "EventManager");
                            configBundle.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle crossExchangeConfigBundle = new Bundle();
                            crossExchangeConfigBundle.putParcelableArrayList("ItemSet", listItems);
                            crossExchangeConfigBundle.putString("MarketType", args.getString("MarketType"));
                            crossExchangeConfigBundle.putString("FunctionName", args.getString("FunctionName"));
                            crossExchangeConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                            configBundle.putBundle("Config", crossExchangeConfigBundle);

                            eventHandler.handleEvent(configBundle);
                        }
                    });
                }

                Button button = (Button)rightButton;
                button.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        autoRefresh = false;
                        // The edit page receives the stored lists, and filterCodes is refreshed
                        // from preferences at the same time.
                        String customerInterNationalList0501 = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                        customInternationalCodes = customerInterNationalList0501.split(",");
                        String showInterNationalList0501 = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0501");
                        filterCodes = showInterNationalList0501.split(",");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle internationalListConfigBundle = new Bundle();
                        internationalListConfigBundle.putStringArray("OrignalInternationalName", customInternationalCodes);
                        internationalListConfigBundle.putStringArray("ShowInternationalName", filterCodes);
                        internationalListConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                        configBundle.putBundle("Config", internationalListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                });

                headerView.findViewById(IdRes.right_three).setBackgroundResource(DrawableIds.icon_mutiple_quote);
                headerView.findViewById(IdRes.right_three).setVisibility(View.VISIBLE);
                headerView.findViewById(IdRes.right_three).setEnabled(false);
                headerView.findViewById(IdRes.right_three).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleListMode();
                    }
                });
            }
            else if(internationalCustomEnabled) {
                Button button = (Button) rightButton;
                button.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        autoRefresh = false;
                        String customerInterNationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                        customInternationalCodes = customerInterNationalList.split(",");
                        String showInterNationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST");
                        filterCodes = showInterNationalList.split(",");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle internationalListConfigBundle = new Bundle();
                        internationalListConfigBundle.putStringArray("OrignalInternationalName", customInternationalCodes);
                        internationalListConfigBundle.putStringArray("ShowInternationalName", filterCodes);
                        internationalListConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                        configBundle.putBundle("Config", internationalListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                });

                headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
                headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                headerView.findViewById(IdRes.right_two).setEnabled(false);
                headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleListMode();
                    }
                });
            }
            else if(internationalShowEnabled) {
                Button button = (Button)rightButton;
                button.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        autoRefresh = false;
                        String customerInterNationalList0504 = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                        customInternationalCodes = customerInterNationalList0504.split(",");
                        String showInterNationalList0504 = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0504");
                        filterCodes = showInterNationalList0504.split(",");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle internationalListConfigBundle = new Bundle();
                        internationalListConfigBundle.putStringArray("OrignalInternationalName", customInternationalCodes);
                        internationalListConfigBundle.putStringArray("ShowInternationalName", filterCodes);
                        internationalListConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                        configBundle.putBundle("Config", internationalListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                });

                headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
                headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                headerView.findViewById(IdRes.right_two).setEnabled(false);
                headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleListMode();
                    }
                });
            }
            else {
                Button button = (Button)rightButton;
                button.setBackgroundResource(DrawableIds.icon_mutiple_quote);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        toggleListMode();
                    }
                });
            }
        }

        getActionBar().setCustomView(headerView);
    }

    private void loadGroupItems()
    {
        // groupId is read back from preferences, so callers must write the "GID_" key first.
        groupId = PrefUtil.getString(activity, "GID_" + AppConfig.appId + "_" + AppConfig.accountId);
        Analytics.getInstance().trackEvent("FinanceListManagerB", "grp_id", groupId);
        // Example: group "3" gives index 2. An id that is not a number throws here.
        customGroupIndex = Integer.parseInt(groupId) - 1;

        if(customListStore.getCodesByGroup(activity, groupId) != null) {
            currentItemCodes = customListStore.getCodesByGroup(activity, groupId);
            customItemKeys = currentItemCodes;
        }
        else {
            customItemKeys = null;
            currentItemCodes = null;
        }

        // With no codes an existing bundle is cleared; otherwise a new bundle replaces it.
        if(customItemKeys == null && customItemData != null) {
            customItemData.clear();
        }
        else {
            customItemData = new Bundle();
        }

        if(itemIndexBundle != null) {
            itemIndexBundle.clear();
        }
        else {
            itemIndexBundle = new Bundle();
        }

        if(customItemKeys != null) {
            String[] names = customListStore.getNamesByGroup(activity, groupId);
            String[] codes = customListStore.getCodesByGroup(activity, groupId);

            // Each code gets a placeholder item named after its stored name, or after the code
            // itself when no names exist, and its index position.
            for(int i = 0; i < customItemKeys.length; i++) {
                STKItem item = new STKItem();
                item.code = customItemKeys[i];

                if(!pullDownEnabled && AppConfig.needsPullDown(item))
                    pullDownEnabled = true;

                if(listView != null)
                    listView.setPullDownEnable(pullDownEnabled);

                if(names == null) {
                    item.name = customItemKeys[i];
                }
                else {
                    try {
                        item.name = names[i];

                        if(codes != null)
                            item.label = ConfigLoader.buildLabel(item.name, codes[i], item);
                    }
                    catch(IndexOutOfBoundsException e) {
                        // Stored names do not match the item list; stop using them
                        item.label = null;
                        // After a mismatch the remaining items fall back to their codes as names.
                        names = null;
                    }
                }

                customItemData.putParcelable(customItemKeys[i], item);
                itemIndexBundle.putInt(customItemKeys[i], i);
            }
        }
    }

    /**
     * Enables each right-side button that exists, by tag or id.
     */
    private void enableActionBarButtons()
    {
        if(headerView.findViewWithTag("BtnRight") != null)
            headerView.findViewWithTag("BtnRight").setEnabled(true);

        if(headerView.findViewWithTag("ImgBtnRight") != null)
            headerView.findViewWithTag("ImgBtnRight").setEnabled(true);

        if(headerView.findViewById(IdRes.right) != null)
            headerView.findViewById(IdRes.right).setEnabled(true);

        if(headerView.findViewById(IdRes.right_two) != null)
            headerView.findViewById(IdRes.right_two).setEnabled(true);

        if(headerView.findViewById(IdRes.right_two) != null)
            headerView.findViewById(IdRes.right_two).setEnabled(true);

        if(headerView.findViewById(IdRes.right_three) != null)
            headerView.findViewById(IdRes.right_three).setEnabled(true);
    }
    private ScrollerCompat rowScroller;
    private ScrollerCompat dataScroller;
    private boolean isPulling;
    private boolean isScrolling;
    private String[] internationalCodes;
    private String showInternationalList;
    private Bundle positionTwBundle;
    private int pullDownThreshold;
    private int scrollXPos;
    private boolean isScrollTo;
    private boolean isMarket0501;
    private boolean isMarket0502;
    private boolean isMarket0504;
    private boolean isOverSea;
    private boolean isUSQuote;
    private boolean isHKQuote;

    /**
     * Rebuilds stockItems from the active source, sorts it by the given column and, for non-custom
     * lists only, copies the sorted order back into listItems.
     */
    public void sortItems(final String column, final boolean ascending)
    {
        if (stockItems == null) {
            stockItems = new ArrayList<>();
        } else {
            stockItems.clear();
        }

        // Custom lists sort a copy taken from customItemData in key order; others sort a copy of
        // listItems.
        if (arguments.getBoolean("Custom", false)) {
            for (int i = 0; i < customItemData.size(); ++i) {
                stockItems.add((STKItem) customItemData.getParcelable(customItemKeys[i]));
            }
        } else {
            for (int i = 0; i < listItems.size(); ++i) {
                stockItems.add(listItems.get(i));
            }
        }
        //排序
        Collections.sort(this.stockItems, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem left, STKItem right) {
                // "--" is the default, which compares as 0.
                String av = "--", bv = "--";

                if (column.equals("DEAL")) {
                    return compareNumbers(left.deal, right.deal, ascending);
                } else if (column.equals("UPDN_PRICE")) {
                    // Flags "/" or "-" prefix a minus, "*" or "+" keep the value, and any other
                    // flag leaves "--". "1.5" with flag "-" becomes "-1.5".
                    if (left.upDnPrice != null && !left.upDnPrice.equals("--")) {
                        if (!left.upDnFlag.equals("*") && !left.upDnFlag.equals("+")) {
                            if (left.upDnFlag.equals("/") || left.upDnFlag.equals("-")) {
                                av = "-" + left.upDnPrice;
                            }
                        } else {
                            av = left.upDnPrice;
                        }
                    } else if (left.upDnPrice != null) {
                        av = left.upDnPrice;
                    } else {
                        av = "--";
                    }

                    if (right.upDnPrice != null && !right.upDnPrice.equals("--")) {
                        if (!right.upDnFlag.equals("*") && !right.upDnFlag.equals("+")) {
                            if (right.upDnFlag.equals("/") || right.upDnFlag.equals("-")) {
                                bv = "-" + right.upDnPrice;
                            }
                        } else {
                            bv = right.upDnPrice;
                        }
                    } else if (right.upDnPrice != null) {
                        bv = right.upDnPrice;
                    } else {
                        bv = "--";
                    }
                    return compareNumbers(av, bv, ascending);
                } else if (column.equals("RANGE")) {
                    String compValue1;

                    // The "%" suffix is stripped and the same flag rule applied: "2.3%" with flag
                    // "-" becomes "-2.3".
                    if (left.range.indexOf("%") > -1) {
                        compValue1 = left.range.substring(0, left.range.indexOf("%"));
                    } else {
                        compValue1 = left.range;
                    }

                    if (compValue1 == null || compValue1.equals("--")) {
                        if (compValue1 == null) {
                            compValue1 = "--";
                        }
                    } else if (!left.upDnFlag.equals("*") && !left.upDnFlag.equals("+")) {
                        if (left.upDnFlag.equals("/") || left.upDnFlag.equals("-")) {
                            compValue1 = "-" + compValue1;
                        }
                    }

                    String compValue2;
                    if (right.range.indexOf("%") > -1) {
                        compValue2 = right.range.substring(0, right.range.indexOf("%"));
                    } else {
                        compValue2 = right.range;
                    }

                    if (compValue2 == null || compValue2.equals("--")) {
                        if (compValue2 == null) {
                            compValue2 = "--";
                        }
                    } else if (!right.upDnFlag.equals("*") && !right.upDnFlag.equals("+")
                            && (right.upDnFlag.equals("/") || right.upDnFlag.equals("-"))) {
                        compValue2 = "-" + compValue2;
                    }

                    return compareNumbers(compValue1, compValue2, ascending);
                } else if (column.equals("BUY")) {
                    return compareNumbers(left.buy, right.buy, ascending);
                } else if (column.equals("SELL")) {
                    return compareNumbers(left.sell, right.sell, ascending);
                } else if (column.equals("STARTDAY")) {
                    // the scale depends on which of the two items are of market type 06
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    // Example: a "06" left startDay "5000" against a right "4" uses scale 1,
                    // comparing 5.0 with 4.0.
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(left.startDay, right.startDay, ascending, scale);
                } else if (column.equals("VOLUME")) {
                    String compValue1;
                    // Items in category "ZZ" sort by buy instead of volume.
                    if (left.category == null || !left.category.equals("ZZ")) {
                        compValue1 = left.volume;
                    } else {
                        compValue1 = left.buy;
                    }

                    String compValue2;
                    if (right.category == null || !right.category.equals("ZZ")) {
                        compValue2 = right.volume;
                    } else {
                        compValue2 = right.buy;
                    }

                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(compValue1, compValue2, ascending, scale);
                } else if (column.equals("CB_VOLUME")) {
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(left.cbVolume, right.cbVolume, ascending, scale);
                } else if (column.equals("CS_VOLUME")) {
                    int scale = left.marketType.equals("06") ? 1 : 0;
                    if (right.marketType.equals("06")) {
                        scale = 2;
                    }
                    if (left.marketType.equals("06") && right.marketType.equals("06")) {
                        scale = 3;
                    }
                    return compareNumbersScaled(left.csVolume, right.csVolume, ascending, scale);
                } else if (column.equals("HI")) {
                    return compareNumbers(left.hi, right.hi, ascending);
                } else if (column.equals("LOW")) {
                    return compareNumbers(left.low, right.low, ascending);
                } else if (column.equals("OPEN")) {
                    return compareNumbers(left.open, right.open, ascending);
                } else if (column.equals("FLAP")) {
                    String compValue1;
                    // The "%" suffix is stripped before comparing.
                    if (left.flap.indexOf("%") > -1) {
                        compValue1 = left.flap.substring(0, left.flap.indexOf("%"));
                    } else {
                        compValue1 = left.flap;
                    }
                    String compValue2;
                    if (right.flap.indexOf("%") > -1) {
                        compValue2 = right.flap.substring(0, right.flap.indexOf("%"));
                    } else {
                        compValue2 = right.flap;
                    }
                    return compareNumbers(compValue1, compValue2, ascending);
                } else if (column.equals("YCLOSE")) {
                    return compareNumbers(left.yClose, right.yClose, ascending);
                } else if (column.equals("DATE")) {
                    // Dates compare as plain strings, lexically.
                    if (ascending) {
                        return left.date.compareTo(right.date);
                    } else {
                        return right.date.compareTo(left.date);
                    }
                } else {
                    return -79979;
                }
            }
        });

        // For non-custom lists the sorted order is written back so later readers of listItems
        // see it. The custom bundle keeps its own order.
        if (!arguments.getBoolean("Custom", false)) {
            listItems.clear();
            for (int i = 0; i < this.stockItems.size(); ++i) {
                listItems.add(this.stockItems.get(i));
            }
        }
    }

    @Override
    protected void setupTendyButton()
    {
        // The button opens ActionHub with the row codes joined by commas.
        tendyButton.setImageResource(DrawableIds.tendy_info);
        tendyButton.setAlpha(120);
        tendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String joinedSymbols = StockListFragment.this.joinColumnKeys();
                ActionHub.dispatcher.open(StockListFragment.this.activity, 0, joinedSymbols);
            }
        });
        // Anchors the button at the top-right corner.
        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowParams.y = 960;
    }

    @Override
    public boolean isOverSeaMode()
    {
        return this.isOverSea;
    }

    @Override
    public boolean canPullToRefresh()
    {
        return true;
    }

    @Override
    protected void handleEvent(ValueRecord result) {
        // A result with count 0 requests the page again; any other count only closes the dialog.
        if (result.count == 0) {
            requestPage();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    @Override
    public boolean isOptionMode() {
        return isOption;
    }

    @Override
    public boolean hasMarketSymbol() {
        // True only when groupId is exactly one uppercase letter, because matches tests the whole
        // string: "A" is true, "AB" and "3" are false.
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        String reg = "[A-Z]";
        return groupId.matches(reg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedState) {
        super.onActivityCreated(savedState);
        // Scrolls the tab strip to the selected tab once the activity exists.
        uiHandler.sendEmptyMessage(ACTION_MOVECOLUME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This applies to non-custom lists with request 101. If listItems has not been built
        // yet, the user is only told to wait.
        if (!arguments.getBoolean("Custom") && requestCode == 101) {
            if (listItems == null) {
                ToastUtil.show(activity, languageProps.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            MenuClickHandler.putFragmentFlags(config, this);
            config.putParcelableArrayList("ItemSet", listItems);
            event.putBundle("Config", config);
            loadingIndicator.doFunctionEvent(event);
        } else if (requestCode == 100) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            // Any other request opens the add dialog; its result is sent on as an AddCustomList
            // event.
            AddCustomDialog.show(activity, new AddCustomDialog.ResultCallback() {
                @Override
                public void onResult(ArrayList<STKItem> itemSet) {
                    Bundle event = new Bundle();
                    event.putString("FunctionType", "EventManager");
                    event.putString("FunctionEvent", "AddCustomList");
                    Bundle config = new Bundle();
                    config.putParcelableArrayList("ItemSet", itemSet);
                    event.putBundle("Config", config);
                    StockListFragment.this.loadingIndicator.doFunctionEvent(event);
                }

                @Override
                public void onFinish() {
                    StockListFragment.this.loadingIndicator.dismissProgressDialog();
                }

                @Override
                public void onSubmit() {
                    StockListFragment.this.loadingIndicator.showProgressDialog();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        // config is the same Bundle as arguments, so writes to one show in the other.
        config = arguments;

        float screenWidth = DisplayUtil.getScreenWidth(activity);
        float screenHeight = DisplayUtil.getScreenHeight(activity);

        FinanceRowLayout.setScreenSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.setScreenSize(activity, screenWidth, screenHeight);
        this.languageProps = ConfigLoader.getProperties(activity);
        this.configProps = ConfigLoader.getProperties(activity);

        // Creates pushHandler on the main Looper from a background thread.
        new PreloadThread().start();
        if (arguments != null && arguments.getInt("tabIndex") >= 0) {
            tabIndex = arguments.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }

        // A fresh start reads its settings from arguments and configuration; a restore reads the
        // keys written by onSaveInstanceState.
        if (savedState == null) {
            positionTwBundle = new Bundle();
            itemIndexBundle = new Bundle();
            this.customItemData = new Bundle();
            this.columnKeys = StockItemUtil.getColumnNames(activity, 0);
            if (this.arguments.getBoolean("Custom", false)) {
                this.customItems = new ArrayList<>();
                this.customListEditor = new FinanceDataSource(activity);
            }

            isScrollTo = false;
            savedListTop = 0;
            lastTopPosition = 0;
            scrollXPos = 0;
            hasCustomGroup = false;
            pullDownEnabled = false;
            totalCount = 0;
            pageCount = 0;
            totalPages = 0;

            String listCount;
            try {
                listCount = this.configProps.getProperty("ListCount");
            } catch (Exception e) {
                listCount = (String) this.configProps.get("ListCount");
            }

            // pageSize comes from "ListCount"; a value that is not a number throws.
            pageSize = Integer.parseInt(listCount);
            pageIndex = 0;
            isUSQuote = this.arguments.getBoolean("isUSQuote");
            isFutures = this.arguments.getBoolean("isFutures");
            this.isOption = this.arguments.getBoolean("isOption");
            isHKQuote = this.arguments.getBoolean("isHKQuote");
            isCNQuote = this.arguments.getBoolean("isCNQuote");
        } else {
            if (this.arguments.getBoolean("Custom", false) && this.customListEditor == null) {
                this.customListEditor = new FinanceDataSource(activity);
            }

            this.customItems = savedState.getParcelableArrayList("SoundData");
            this.columnKeys = savedState.getStringArray("ColumnName");
            this.positionTwBundle = savedState.getBundle("PositionTW");
            this.itemIndexBundle = savedState.getBundle("Position");
            this.customItemData = savedState.getBundle("mCustomItemData");
            isScrollTo = savedState.getBoolean("isScrollTo");
            savedListTop = savedState.getInt("scrollYPos");
            lastTopPosition = savedState.getInt("scrollYTop");
            scrollXPos = savedState.getInt("scrollXPos");
            // The saved "isTouchName" value is restored into hasCustomGroup.
            hasCustomGroup = savedState.getBoolean("isTouchName");
            pullDownEnabled = savedState.getBoolean("enablePullDown");
            totalCount = savedState.getInt("total");
            pageCount = savedState.getInt("count");
            pageSize = savedState.getInt("len");
            pageIndex = savedState.getInt("startIndex");
            totalPages = savedState.getInt("totalPage");
            isUSQuote = savedState.getBoolean("isUSQuote");
            isFutures = savedState.getBoolean("isFutures");
            isOption = savedState.getBoolean("isOption");
            isCNQuote = savedState.getBoolean("isCNQuote");
            isHKQuote = savedState.getBoolean("isHKQuote");
        }

        isPulling = false;
        isScrolling = false;
        isDragging = false;
        // Example: a 1920 px screen allows 128 px of pull-down, with an 80 px threshold.
        this.maxPullDownDistance = (int) (DisplayUtil.getScreenHeight(activity) / 15.0F);
        pullDownThreshold = (int) (DisplayUtil.getScreenHeight(activity) / 24.0F);
        hasSmallNcColumn = false;
        // hasSmallNcColumn is true when any column is "SMALL_NC".
        for (String name : columnKeys) {
            if (name.equals("SMALL_NC")) {
                hasSmallNcColumn = true;
            }
        }

        // Example: 5 column keys leave 2 to scroll to; fewer than 3 leave 0.
        extraColumnCount = columnKeys.length - 3;

        if (extraColumnCount < 0) {
            extraColumnCount = 0;
        }

        // The sort arrow is a third of 48 dp, that is 16 dp.
        arrowSize = (int) DisplayUtil.dpToPx(activity, 48) / 3;
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        preferenceStore.open();
        isLandscape = preferenceStore.getBoolean("StockDescriptionTagSetting", false);
        defaultTabColor = SkinUtility.getSkinColor(ThemeColors2.tabDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState)
    {
        isViewCreated = true;
        super.onCreateView(inflater, group, savedState);
        this.isMarket0502 = false;
        this.isMarket0504 = false;
        // The column set is read again here, so it replaces any restored one along with
        // hasSmallNcColumn.
        String[] names = StockItemUtil.getColumnNames(activity, 0);
        this.columnKeys = names;
        this.hasSmallNcColumn = false;
        for (String name : names) {
            if (name.equals("SMALL_NC")) {
                this.hasSmallNcColumn = true;
            }
        }

        this.extraColumnCount = this.columnKeys.length - 3;
        if (this.extraColumnCount < 0) {
            this.extraColumnCount = 0;
        }

        loadingIndicator.resetMenu();
        loadingIndicator.setMenuVisible(true);
        // International mode writes the selected tab's market and name into arguments, and sets
        // the flag and group code for "0502", "0504" or "0501".
        if (arguments.getBoolean("Internation", false)) {
            internationalCodes = configProps.getProperty("INTERNATIONAL_Code").split(",");
            columnNames = configProps.getProperty("INTERNATIONAL_Name").split(",");
            arguments.putString("MarketType", internationalCodes[tabIndex]);
            arguments.putString("FunctionName", columnNames[tabIndex]);
            if (internationalCodes[tabIndex].equals("0502")) {
                this.isMarket0502 = true;
                this.internationalGroupCode = "0502";
            } else {
                this.isMarket0502 = false;
            }

            if (internationalCodes[tabIndex].equals("0504")) {
                this.isMarket0504 = true;
                this.internationalGroupCode = "0504";
            } else {
                this.isMarket0504 = false;
            }

            if (internationalCodes[tabIndex].equals("0501")) {
                this.isMarket0501 = true;
                this.internationalGroupCode = "0501";
            }
        }

        // A column is a quarter of the screen width; the name column plus three data columns fill
        // the screen.
        this.columnWidth = (int) (DisplayUtil.getScreenWidth(activity) / 4.0F);
        this.rootView = inflater.inflate(LayoutIds.fragment_finance_list_manager_v3, group, false);
        this.rootView.findViewById(IdRes.finance_list_manager_main_layout).getLayoutParams().width = (int) DisplayUtil.getScreenWidth(activity);
        this.rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.pageBackground));
        this.contentLayout = (LinearLayout) this.rootView.findViewById(IdRes.finance_list_manager_header);
        // The pull header is an eighth of the screen high and four columns wide.
        this.contentLayout.getLayoutParams().height = (int) (DisplayUtil.getScreenHeight(activity) / 8.0F);
        this.contentLayout.getLayoutParams().width = this.columnWidth * 4;
        View progressBar = (ProgressBar) this.contentLayout.findViewById(IdRes.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.width = this.columnWidth / 4;
        layoutParams.height = this.columnWidth / 4;
        progressBar.setLayoutParams(layoutParams);
        DisplayUtil.fitText((TextView) this.contentLayout.findViewById(IdRes.finance_list_maamger_header_text),
                this.languageProps.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), this.columnWidth * 2,
                DisplayUtil.dpToPx(activity, 14));
        // Custom mode marks the shared flag, loads the group's rows, and starts the editor.
        if (arguments.getBoolean("Custom", false)) {
            ObserverHub.settingsStore.putBoolean("IS_CUSTOM", true);

            this.loadGroupItems();

            this.groupNames = customListStore.getBundle(activity, EnumSet.CustomListType.ALL);

            ArrayList groups = customListStore.listGroups(activity, EnumSet.CustomListType.ALL);
            this.childKeys = (String[]) groups.toArray(new String[groups.size()]);

            if (customListEditor != null) {
                customListEditor.start();
            }
        } else {
            loadingIndicator.showProgressDialog();
            // Each international market reads its own stored lists. Missing values leave
            // customInternationalCodes and filterCodes unset.
            if (isMarket0502) {
                customInternationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                showInternationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST");

                if (customInternationalList != null) {
                    customInternationalCodes = customInternationalList.split(",");
                }

                if (showInternationalList != null) {
                    filterCodes = showInternationalList.split(",");
                }
            } else if (isMarket0501) {
                customInternationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                showInternationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0501");

                if (customInternationalList != null) {
                    customInternationalCodes = customInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    filterCodes = showInternationalList.split(",");
                }
            } else if (this.isMarket0504) {
                customInternationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                showInternationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0504");

                if (customInternationalList != null) {
                    customInternationalCodes = customInternationalList.split(",");
                }

                if (showInternationalList != null) {
                    filterCodes = showInternationalList.split(",");
                }
            }

            if (listItems == null) {
                listItems = new ArrayList<>();
            }

            if (listItems.size() > 0) {
                listItems.clear();
            }

            // currentListKey stays null when no MarketType was given, and then requestPage sends
            // nothing.
            if (this.arguments.containsKey("MarketType")) {
                try {
                    currentListKey = this.arguments.getString("MarketType");
                } catch (Exception e) {
                    currentListKey = (String) this.arguments.get("MarketType");
                }
            }

            if (this.arguments.containsKey("isOverSea")) {
                this.isOverSea = this.arguments.getBoolean("isOverSea");
            }

            String crossExchange;
            try {
                crossExchange = (String) configProps.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchange = this.configProps.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            // A missing value turns cross exchange off; parseBoolean treats anything other than
            // "true", ignoring case, as false.
            if (crossExchange == null) {
                crossExchangeEnabled = false;
            } else {
                crossExchangeEnabled = Boolean.parseBoolean(crossExchange);
            }

            loadingIndicator.showProgressDialog();
        }

        String flashingSetting = PrefUtil.getString(activity, "FlashingItemNameSetting");
        try {
            // parseBoolean gives false for null or any other text, so the flashing effect stays
            // off unless set to "true".
            fadeEnabled = Boolean.parseBoolean(flashingSetting);
        } catch (Exception e) {
            fadeEnabled = false;
        }

        // The order matters: initViews creates dataLayout and listView, which initTitleBar and the
        // scroll calls below use.
        this.setupTabs();
        this.setupActionBar(inflater, group);
        this.setupLeftButton();
        this.initViews();
        this.initTitleBar();

        // The group chooser dialog is built once per fragment.
        if (this.arguments.getBoolean("Custom", false) && this.customListView == null) {
            this.customListView = new ExpandableListView(activity);
            this.mCustomGroupAdapter = new CustomGroupAdapter();
            customListView.setGroupIndicator(null);
            customListView.setOnGroupClickListener(groupClickListener);
            customListView.setCacheColorHint(Color.TRANSPARENT);
            customListView.setOnGroupExpandListener(null);
            customListView.setOnChildClickListener(childClickListener);
            customListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
            customListView.setAdapter(mCustomGroupAdapter);
            customListView.setBackgroundColor(Color.WHITE);

            if (backButtonBar == null) {
                this.backButtonBar = (StyledDialog) DialogUtil.create(activity).setView(customListView)
                        .setButton(languageProps.getProperty("BACK", ""), null).build();
            }
        }

        // For one configured app name, custom lists with sync enabled initialise
        // ConnectionManager.
        if (AppConfig.appName.equalsIgnoreCase("MTK") && arguments.getBoolean("Custom")
                && AppConfig.customSyncEnabled) {
            ConnectionManager.getInstance().init(activity);
        }

        ((FinanceRowLayout) this.rootView.findViewById(IdRes.finance_list_manager_main_title))
                .scrollTo(this.hasCustomGroup ? 0 : (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0);
        // A saved offset is applied by scrollBy or scrollTo depending on isScrollTo.
        if (!isScrollTo) {
            dataLayout.scrollBy(scrollXPos, 0);
        } else {
            dataLayout.scrollTo(scrollXPos, 0);
        }

        uiHandler.sendEmptyMessage(ACTION_RESUMERECOVER);

        // Starts unsorted with no arrows.
        setSortColumn(null);

        return rootView;
    }
	private RelativeLayout foot;
	private String titleTag;
	private String hotTab;
	private double columnScale;
	private int titleTapCount;
	/**
	 * pushHandler drops messages while this is false. onResume sets it; onPause and onDestroyView
	 * clear it.
	 */
	private boolean keepPushActive;
	private boolean viewClosed;
	private ConnectionListener networkListener;
	/** The screen's arguments, handed on to the screens it opens. */
	private Bundle config;

	/**
	 * Holds the three text views of an alert child row.
	 */
	private class AlertViewHolder {
		DratetoTextView name;
		DratetoTextView status;
		DratetoTextView date;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Disables the menu and stops push, the poll and every handler, so no callback touches
		// this view afterwards.
		pageNavigator.setMenuEnabled(false);
		keepPushActive = false;
		// Only the custom list owns the voice alerts. Clearing their items stops them from speaking
		// for this destroyed view.
		if (arguments.getBoolean("Custom")) {
			UserInfo.isCustomList = false;
			if (customListEditor != null) {
				customListEditor.stop();
				customListEditor.setItems(null);
			}
			if (customItems != null) {
				customItems.clear();
			}
		}
		ObserverHub.settingsStore.putBoolean("IS_CUSTOM", false);
		unregisterTelegram();
		NetworkManager.getInstance().removePushListener(quoteListener);
		NetworkManager.getInstance().removeListener(networkListener);
		// The poll message and every other pending message are removed.
		if (handlerRefresh.hasMessages(0)) {
			handlerRefresh.removeMessages(0);
		}
		handlerRefresh.removeCallbacksAndMessages(null);
		if (checkedStates != null) checkedStates.clear();
		delayHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		pushHandler.removeCallbacksAndMessages(null);
		itemUpdateHandler.removeCallbacksAndMessages(null);
		isDestroyed = true;
		detached = true;
		scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		// mark every tab as no longer subscribed
		if (stkItemGroup != null) {
			for (int i = 0; i < stkItemGroup.length; i++) {
				stkItemGroup[i][2] = "NO";
			}
		}
		// Last, the navigator's page state is cleared.
		viewClosed = true;
		pageNavigator.clearPage();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resets the collected flags so a new view collects items again.
		if (stkItemGroup != null) {
			for (int i = 0; i < stkItemGroup.length; i++) {
				stkItemGroup[i][2] = "NO";
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// the name column is expanded: collapse it instead of leaving the page
		if (isTouchName) {
			isTouchName = false;
			descriptionArrow.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
			if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				listView.invalidateViews();
			}
			return true;
		}
		// Leaving drops the subscription and pending UI work before going back.
		unregisterTelegram();
		uiHandler.removeCallbacksAndMessages(null);
		pushHandler.removeCallbacksAndMessages(null);
		itemUpdateHandler.removeCallbacksAndMessages(null);
		goBack();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handlerRefresh.hasMessages(0)) {
			handlerRefresh.removeMessages(0);
		}
		handlerRefresh.removeCallbacksAndMessages(null);
		if (checkedStates != null) checkedStates.clear();
		// Pushes are ignored from here until the next resume, and push is switched off while
		// paused. onDestroyView always clears that flag.
		keepPushActive = false;
		if (!keepPushActive) {
			PushController.getInstance().setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling starts only when no poll is pending, so repeated resumes do not stack loops.
		if (!handlerRefresh.hasMessages(0)) {
			autoRefresh = true;
			handlerRefresh.sendEmptyMessageDelayed(0, 60000L);
		}
		PushController.getInstance().setEnabled(true);
		keepPushActive = true;
		// Custom lists always reload; other lists reload only when the socket they need is
		// connected, "E" for overseas and otherwise the server for currentListKey.
		if (arguments.getBoolean("Custom", false)) {
			requestPage();
		} else if (currentListKey != null) {
			if (isOverSea && NetworkManager.getInstance().isSocketConnected("E")) {
				requestPage();
			} else if (NetworkManager.getInstance().isSocketConnected(PublishTelegram.getInstance().getServerName(currentListKey, true))) {
				requestPage();
			}
		}
		// Custom lists redraw their push alerts when push alerts are enabled.
		if (AppConfig.INSTANCE.hasPushAlert() && arguments.getBoolean("Custom", false)) {
			refreshPushData();
		}
		// The guide points at the left button and the tab strip.
		guideViews = new ArrayList<>();
		guideViews.add(0, headerView.findViewById(IdRes.left));
		guideViews.add(1, rootView.findViewById(IdRes.finance_list_manager_header_group));
		showGuide("FinanceListManagerV3");
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The keys mirror those that onCreate restores; isTouchName is saved here and restored
		// into hasCustomGroup.
		bundle.putStringArray("ColumnName", columnKeys);
		bundle.putBundle("PositionTW", positionTwBundle);
		bundle.putBundle("mCustomItemData", customItemData);
		bundle.putBundle("Position", itemIndexBundle);
		bundle.putSerializable("SoundData", customItems);
		bundle.putBoolean("isScrollTo", isScrollTo);
		bundle.putInt("scrollYPos", savedListTop);
		bundle.putInt("scrollYTop", lastTopPosition);
		bundle.putInt("scrollXPos", scrollXPos);
		bundle.putBoolean("isTouchName", isTouchName);
		bundle.putBoolean("enablePullDown", pullDownEnabled);
		bundle.putInt("titleTapCount", titleTapCount);
		bundle.putString("titleTag", titleTag);
		bundle.putInt("total", totalCount);
		bundle.putInt("count", pageCount);
		bundle.putInt("len", pageSize);
		bundle.putInt("startIndex", pageIndex);
		bundle.putInt("totalPage", totalPages);
		bundle.putBoolean("isUSQuote", isUSQuote);
		bundle.putBoolean("isCNQuote", isCNQuote);
		bundle.putBoolean("isHKQuote", isHKQuote);
		bundle.putBoolean("isFutures", isFutures);
		bundle.putBoolean("isOption", isOption);
	}

	public boolean selectTab(int position) {
		// Marks from the old tab are dropped.
		if(checkedStates != null) checkedStates.clear();
		if(arguments.getBoolean ("Custom", false)){
	    	hotTabActive = false;
	    	unregisterTelegram();
	    	
			// The tab position indexes childKeys, the same as the chooser.
			groupId = childKeys[position];
			
			PrefUtil.putString(activity, "GID_" + AppConfig.appId + "_" + AppConfig.accountId, groupId);
			((TextView) headerView.findViewById(IdRes.text)).setText(groupNames.getString(groupId));

			PreferenceStore prefs = new PreferenceStore(activity);
			prefs.open();
			if(position==0) {
				prefs.putInt(PrefKeys.SCROLL_POSITION_X, 0);
			} else {
				// Example: a 4-character name at position 3 with 14 dp of 42 px stores 4 * 2 * 42
				// = 336.
				prefs.putInt(PrefKeys.SCROLL_POSITION_X, (int) (groupNames.getString(groupId).length() * (position - 1) * DisplayUtil.dpToPx(activity, 14)));
			}
			// The adapter reads the group's keys from customItemKeys.
			customItemKeys = customListStore.getCodesByGroup(activity, groupId);
			// Pull-down is reset and loadGroupItems sets it again for this group.
			pullDownEnabled = false;
			
			listView.setPullDownEnable(false);

			loadGroupItems();
					
			requestData(true);
			if(backButtonBar != null && backButtonBar.isShowing())
				backButtonBar.dismiss();			
			setSortColumn(null);

		} else if(arguments.getBoolean("Hot", false)){
	    	// Hot tabs reopen the list with market type "HT" + HotTab + the tab's code.
	    	hotTab = arguments.getString("HotTab");
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			hotCodes= properties.getProperty("HOT_SUB_Code").split(",");
			hotNames= properties.getProperty("HOT_SUB_Name").split(",");
	    	Bundle config = new Bundle();
	    	config.putString("MarketType", "HT"+hotTab+hotCodes[position]);
	    	config.putString("FunctionName", hotNames[position]);
	    	config.putString("HotTab", hotTab);
	    	config.putBoolean("Hot", true);
			data.putString("FunctionEvent", "FinanceListManager");
			data.putBundle("Config", config);
			config.putBoolean("Back", false);
			pageNavigator.doFunctionEvent(data);
	    } else {
			// International tabs store the index, recolour the tabs and reopen the list for that
			// market; "0502" also sets Global.
			tabIndex = position;
			PreferenceStore prefs = new PreferenceStore(activity);
			prefs.open();
			prefs.putInt("INTERNATION_TAB_INDEX", tabIndex);
			// highlight the selected tab and its underline
			for(int i=0; i<columnNames.length; i++){
				if(i == position){
					((TextView)rootView.findViewWithTag("tabindex1"+i)).setTextColor(0xFF01ABFB);
					rootView.findViewWithTag("tabindex2"+i).setVisibility(View.VISIBLE);
				}
				else{
					((TextView)rootView.findViewWithTag("tabindex1"+i)).setTextColor(defaultTabColor);
					rootView.findViewWithTag("tabindex2"+i).setVisibility(View.INVISIBLE);		
				}
			}	
			pageNavigator.cancelTimeout();
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			Bundle config = new Bundle();
			config.putString("MarketType", internationalCodes[position]);
			config.putString("FunctionName", columnNames[position]);
			config.putBoolean("Internation", true);
			config.putInt("tabIndex", tabIndex);
	    	if(internationalCodes[position].equals("0502") )
	    		config.putBoolean("Global", true);	
			
			data.putString("FunctionEvent", "FinanceListManager");
			config.putBoolean("Back", false);
			data.putBundle("Config", config);	
			pageNavigator.doFunctionEvent(data);
		}		
	    // Always reports the tab as handled.
	    return true;
	}

    @Override
    public boolean isActiveView() {
        return isResumed();
    }

    @Override
    public boolean isFuturesPage() {
        return this.isFutures;
    }

    @Override
    public boolean isFutures() {
        return isFuturesPage();
    }

    @Override
    public boolean isOption() {
        return isOptionMode();
    }

    @Override
    public boolean isOverseas() {
        return isOverSeaMode();
    }

    /** Futures are traded on margin. */
    @Override
    public boolean isMargin() {
        return isFuturesPage();
    }

    @Override
    public boolean isCustomized() {
        return arguments.getBoolean("Custom", false);
    }

	/**
	 * In custom mode, groups come from customItemData keyed by customItemKeys, and children come
	 * from the PUSH_DATA bundle. Otherwise groups are the items list and there are no children.
	 */
	private class AlertExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        
        public void setItems(ArrayList<STKItem> items){
        	this.items = items;
        }
        
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// Reached only for children counted by getChildrenCount, which is 0 unless PUSH_DATA
			// holds a list for this group.
			Bundle b = ObserverHub.settingsStore.getBundle("PUSH_DATA");
			ArrayList<Parcelable> data = b.getParcelableArrayList(customItemKeys[groupPosition]);	
			
			return data.get(childPosition);
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			// Ids are constant, which fits hasStableIds returning false.
			return 0;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			
			if (arguments.getBoolean("Custom", false)) {
			Bundle b = ObserverHub.settingsStore.getBundle("PUSH_DATA");
			if (b != null) {
				ArrayList<Parcelable> data = b.getParcelableArrayList(customItemKeys[groupPosition]);
				if (data != null) {
					count = data.size();
				}
			}
			}
			return count;
		}
	
		@Override
		public Object getGroup(int groupPosition) {
	
			if (arguments.getBoolean("Custom", false)) {
				if ( customItemData == null) {
					// Unreachable with a null bundle in practice, because getGroupCount is then 0.
					return new Bundle();
				} else {
					return customItemData.getParcelable(customItemKeys[groupPosition]);
				}
			} else {
				if (items == null) {
					return new STKItem();
				} else {
					return items.get(groupPosition);
				}
			}
		}
	
		@Override
		public int getGroupCount() {
			int count = 0;
			
			if (arguments.getBoolean("Custom", false)) {
				// In custom mode the group count comes from customItemData, but lookups index
				// customItemKeys by position. The two must be the same length, or getGroup and
				// getChild go out of range.
				if (customItemData != null) count = customItemData.size();
			} else {
				if (items != null) count = items.size();
			}				
			return count;
		}
	
		@Override
		public long getGroupId(int groupPosition) {
	
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			AlertViewHolder holder;
			Bundle child  = (Bundle)getChild(groupPosition, childPosition);
			
			
			if (convertView == null) {
				convertView = activity
						.getLayoutInflater()
						.inflate(LayoutIds.list_item_alert_v2, parent, false);				
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				
				holder = new AlertViewHolder();
				holder.name = (DratetoTextView)convertView.findViewById(IdRes.text_alert_name);
				holder.name.setGravity(Gravity.CENTER);
				holder.name.setTextSize(DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_font_size)));
				
				holder.name.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TEXT_COLOR));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.name
						.getLayoutParams();
				// The name takes 1.25 columns minus the delete icon; status and date take 2.75
				// columns.
				layoutParams.width = (int) (columnWidth * 1.25 - DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_Alert_Pic_size)));
				layoutParams.height = (int) DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height));
				holder.name.setLayoutParams(layoutParams);
				
				RelativeLayout.LayoutParams deleteLayoutParams = (RelativeLayout.LayoutParams) ((ImageView)convertView.findViewById(IdRes.ic_alert_delete))
						.getLayoutParams();
				deleteLayoutParams.width = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_Alert_Pic_size));
				deleteLayoutParams.height = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_Alert_Pic_size));
				((ImageView)convertView.findViewById(IdRes.ic_alert_delete)).setLayoutParams(deleteLayoutParams);
				
				holder.status = (DratetoTextView)convertView.findViewById(IdRes.text_alert_status);
				holder.status.setGravity(Gravity.LEFT);
				holder.status.setTextSize(DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_font_size)));
				holder.status.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TEXT_COLOR));
				LinearLayout.LayoutParams alertStatusLayoutParams = (LinearLayout.LayoutParams) holder.status
						.getLayoutParams();
				
				alertStatusLayoutParams.width = (int) (columnWidth * 2.75);
				alertStatusLayoutParams.height = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height));
				holder.status.setLayoutParams(alertStatusLayoutParams);
		
				holder.date = (DratetoTextView)convertView.findViewById(IdRes.text_alert_date);
				holder.date.setGravity(Gravity.LEFT);
				holder.date.setTextSize(DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_font_size)));
				
				holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TEXT_COLOR));
				alertStatusLayoutParams = (LinearLayout.LayoutParams) holder.status
						.getLayoutParams();
				alertStatusLayoutParams.width = (int) (columnWidth * 2.75);
				alertStatusLayoutParams.height = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height));
				holder.date.setLayoutParams(alertStatusLayoutParams);

				convertView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity),
						(int) DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height))));
				convertView.setTag(holder);

			} else {
				holder = (AlertViewHolder)convertView.getTag();
			}
			
	        // Tags use "group_child", such as "2_0".
	        holder.name.setTag(groupPosition+"_"+childPosition);
			holder.status.setTag(groupPosition+"_"+childPosition);
			
            holder.name.setText("");
            holder.name.invalidate();
            holder.status.setText("");
            holder.status.invalidate();

            holder.name.setText(AlertHelper.getMailCenterName(activity, child.getString("TYPE")));
            holder.name.invalidate();
			convertView.findViewById(IdRes.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
			convertView.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
			        // ACTION_DELPUSHDATA is a tap on the name and ACTION_PUSHDELDATA a tap on the
			        // alert text. arg1 and arg2 carry the group and child position.
			        msg.what = ACTION_DELPUSHDATA;
			        msg.arg1 = groupPosition;
			        msg.arg2 = childPosition;
			        uiHandler.sendMessage(msg);
				}
			});
		
            convertView.findViewById(IdRes.text_alert).setBackgroundResource(
            android.R.drawable.list_selector_background);
            holder.status.setText(String.format("%s", child.getString("MESSAGE")));             		
            // Month/day hour:minute:second, with no padding added to the parts.
            holder.date.setText(String.format("%s/%s %s:%s:%s", child.getString("MONTH"), child.getString("DAY"), child.getString("HOUR"), child.getString("MINUTE"), child.getString("SECOND")));
            convertView.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
			        msg.what = ACTION_PUSHDELDATA;
			        msg.arg1 = groupPosition;
			        msg.arg2 = childPosition;
			        uiHandler.sendMessage(msg);
				}
			});
            holder.status.invalidate();
			
			return convertView;
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v;
			final ItemViewHolder holder;
			final STKItem cStkItem = (STKItem) getGroup(groupPosition);

			// Sizes and wiring are set once per new view; recycled views keep them and only get
			// rebound below.
			if (convertView == null) {
				v = activity.getLayoutInflater().inflate(LayoutIds.list_item_v3, parent,
						false);
				FinanceRowLayout row = (FinanceRowLayout) v
						.findViewById(IdRes.finance_list_item_row_layout);
				// Rows share bodyScroller and headerScroller with the title, so they move in step
				// with it.
				row.setScroller(bodyScroller);
				row.setIsTitle(false);
				row.setIsV3Version(true);
				row.refreshLayout();
				holder = new ItemViewHolder();

				holder.description = (TextView) v.findViewById(IdRes.finance_list_item_description);
				holder.description.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						DisplayUtil.dpToPx(activity,
								getResources().getInteger(DimenIds2.list_two_line_font_size)));
				holder.description.setGravity(Gravity.LEFT);
				holder.description.setPadding((int) DisplayUtil.dpToPx(activity, 5), 0, (int) DisplayUtil.dpToPx(activity, 5), 0);

				holder.code = (DratetoTextView) v
						.findViewById(IdRes.finance_list_item_code);
				holder.code.setTextColor(Color.WHITE);
				holder.code.setGravity(Gravity.CENTER);
				holder.code.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
				holder.code.setTextMargin((int) DisplayUtil.dpToPx(activity, 10));

				holder.beforeMatch = (LinearLayout) v.findViewById(IdRes.view_before_match);
				holder.kBar = (KBar) v.findViewById(IdRes.view_kbar);
				holder.inOutBar = (InOutBar) v.findViewById(IdRes.view_inoutbar);
				holder.textBg = (TextView) v.findViewById(IdRes.text_bg);

				holder.name = (DratetoTextView) v.findViewById(IdRes.text_name);
				holder.name.setStkItemKey("NAME");
				holder.name.setGravity(Gravity.CENTER);
				holder.name.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));

				holder.nameSub1 = (TextView) v.findViewById(IdRes.text_name_sub_1);
				holder.nameSub2 = (TextView) v.findViewById(IdRes.text_name_sub_2);
				holder.horn = (ImageView) v.findViewById(IdRes.image_horn);
				holder.productState1 = (ImageView) v.findViewById(IdRes.image_product_states_1);
				holder.productState2 = (ImageView) v.findViewById(IdRes.image_product_states_2);
				
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.description
						.getLayoutParams();
				params2.width = columnWidth * 2;
				holder.description.setLayoutParams(params2);

				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.code
						.getLayoutParams();
				params1.width = columnWidth;
				holder.code.setLayoutParams(params1);

				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.horn
						.getLayoutParams();
				params3.width = (int) DisplayUtil.dpToPx(activity, 12);
				params3.height = (int) DisplayUtil.dpToPx(activity, 12);
				holder.horn.setLayoutParams(params3);
				
				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) holder.productState1
						.getLayoutParams();
				params4.width = (int) DisplayUtil.dpToPx(activity, 12);
				params4.height = (int) DisplayUtil.dpToPx(activity, 12);
				holder.productState1.setLayoutParams(params4);
				
				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) holder.productState2
						.getLayoutParams();
				params5.width = (int) DisplayUtil.dpToPx(activity, 12);
				params5.height = (int) DisplayUtil.dpToPx(activity, 12);
				holder.productState2.setLayoutParams(params5);
				if(isLandscape){
					holder.horn.setVisibility(ImageView.VISIBLE);
					holder.productState1.setVisibility(ImageView.VISIBLE);
					holder.productState2.setVisibility(ImageView.VISIBLE);
				}else{
					holder.horn.setVisibility(ImageView.INVISIBLE);
					holder.productState1.setVisibility(ImageView.INVISIBLE);
					holder.productState2.setVisibility(ImageView.INVISIBLE);
				}

				RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) holder.name
						.getLayoutParams();
				params6.width = columnWidth
						- (int) DisplayUtil.dpToPx(activity, 12);
				params6.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
						.dpToPx(activity, 3));
				holder.name.setLayoutParams(params6);

				RelativeLayout.LayoutParams paramsForOne = (RelativeLayout.LayoutParams) v.findViewById(IdRes.view_name)
					.getLayoutParams();
					paramsForOne.width = columnWidth
							- (int) DisplayUtil.dpToPx(activity, 12);
					paramsForOne.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
							.dpToPx(activity, 3));
				v.findViewById(IdRes.view_name).setLayoutParams(paramsForOne);

				paramsForOne = (RelativeLayout.LayoutParams) v.findViewById(IdRes.text_name_sub_layout)
						.getLayoutParams();
						paramsForOne.width = columnWidth
								- (int) DisplayUtil.dpToPx(activity, 12);
						paramsForOne.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
								.dpToPx(activity, 3));
					v.findViewById(IdRes.text_name_sub_layout).setLayoutParams(paramsForOne);
					
				
				RelativeLayout.LayoutParams params13 = (RelativeLayout.LayoutParams) holder.inOutBar
						.getLayoutParams();
				params13.width = columnWidth - (int) DisplayUtil.dpToPx(activity, 12);
				holder.inOutBar.setLayoutParams(params13);
				FinanceDataLayout dataLayout = (FinanceDataLayout) v
						.findViewById(IdRes.right_data2);
				dataLayout.setScroller(headerScroller);
				dataLayout.initLayout();
				holder.financeText = (FinanceTextView) dataLayout
						.findViewById(IdRes.right_data_textview);
				holder.financeText.setStkItem(cStkItem);
				holder.financeText.setColumnWidth(columnWidth);
				holder.financeText.setStkCode(currentItemCodes);
				holder.financeText.setColumnKey(columnKeys);
				holder.financeText.setTotalAnimationTime(1500);
				
				View rightData = (RelativeLayout) v
						.findViewById(IdRes.right_data_relativy);
				LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) rightData
						.getLayoutParams();
				// The data area is columnKeys.length columns wide, with a minimum of three; 2 keys
				// still get 3 widths.
				if(columnKeys.length < 3) {
					params7.width = columnWidth*3;
				} else {
					params7.width = columnWidth*columnKeys.length;
				}
				
				rightData.setLayoutParams(params7);

				RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) dataLayout
						.getLayoutParams();
				if(columnKeys.length < 3) {
					params8.width = columnWidth*3;
				} else {
					params8.width = columnWidth*columnKeys.length;
				}
				dataLayout.setLayoutParams(params8);

				LinearLayout.LayoutParams params9 = (LinearLayout.LayoutParams) v
						.findViewById(IdRes.left_name).getLayoutParams();
				params9.width = columnWidth;
				v.findViewById(IdRes.left_name).setLayoutParams(params9);

				holder.drawer = (MultipleOrientationSlidingDrawer) v.findViewById(IdRes.finance_drawer);
				
				RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) holder.drawer
						.getLayoutParams();
				// The drawer covers the row except the name column.
				params10.width = (int) DisplayUtil.getScreenWidth(activity) - columnWidth;
				params10.height = (int) (DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_data_height)) - (int) DisplayUtil
						.dpToPx(activity, 3));
				holder.drawer.setLayoutParams(params10);
				holder.drawer.setVisibility(View.VISIBLE);
				
				holder.drawer.setContentSize(1);
				holder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
				holder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				holder.drawer.initDrawer();
				holder.handle = v.findViewById(IdRes.finance_handle);
				holder.handle.setVisibility(View.GONE);
				holder.closeButton = (ImageView) v.findViewById(IdRes.finance_content_0);
				ViewGroup.LayoutParams lp = holder.closeButton.getLayoutParams();
				lp.width = columnWidth / 5;
				holder.closeButton.setVisibility(View.INVISIBLE);
				holder.voiceButton = (ImageView) v.findViewById(IdRes.finance_content_1);
				holder.relatedButton = (ImageView) v.findViewById(IdRes.finance_content_2);
				// Custom rows show the voice button; others hide it and widen the related button.
				if (args.getBoolean("Custom", false)) {
					holder.voiceButton.setVisibility(View.VISIBLE);
					holder.voiceButton.getLayoutParams().width = columnWidth
							- columnWidth / 5;
					holder.relatedButton.getLayoutParams().width = columnWidth;
				} else {
					holder.voiceButton.setVisibility(View.GONE);
					holder.voiceButton.getLayoutParams().width = columnWidth;
					holder.relatedButton.getLayoutParams().width = columnWidth
							- columnWidth / 5;
				}
				holder.content3 = (ImageView) v.findViewById(IdRes.finance_content_3);
				holder.content3.getLayoutParams().width = columnWidth;
				holder.content3.setVisibility(View.GONE);
				holder.noteButton = (ImageView) v.findViewById(IdRes.finance_content_4);
				holder.noteButton.getLayoutParams().width = columnWidth;
				holder.noteButton.setVisibility(View.GONE);
				holder.diagramButton = (ImageView) v.findViewById(IdRes.finance_content_5);
				holder.diagramButton.getLayoutParams().width = columnWidth;
				holder.detailButton = (ImageView) v.findViewById(IdRes.finance_content_6);
				holder.detailButton.getLayoutParams().width = columnWidth;
				holder.detailButton.setVisibility(View.GONE);
				holder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
					}
				});
				holder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
					}
				});

				RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) (holder.delayBubble = (TextView) v
						.findViewById(IdRes.text_delay_bubble))
				.getLayoutParams();
				// The delay bubble is three quarters of a column wide and three quarters of a row
				// high.
				params11.width = (columnWidth * 3) / 4;
				params11.height = ((int) DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height))) * 3 / 4;
				holder.delayBubble.setLayoutParams(params11);

				holder.errorText = (TextView) v.findViewById(IdRes.text_error);
				holder.errorText.getLayoutParams().width = columnWidth * 3;

				v.setTag(holder);

			} else {
				v = convertView;
				holder = (ItemViewHolder) v.getTag();
			}
			// alternate row background
			((FinanceRowLayout) v.findViewById(IdRes.finance_list_item_row_layout)).setBackgroundColor(
							SkinUtility.getSkinColor(groupPosition % 2 == 0 ? ThemeAttr.listRowEven
									  : ThemeAttr.listRowOdd));
			String notes = null;
			// The related button shows only when the item's link code resolves to a note and
			// appType is not 100003.
			if (((STKItem) listAdapter.getGroup(groupPosition)).linkCode != null) {
				notes = AlertHelper.getRelatedCode(activity, ((STKItem) listAdapter
						.getGroup(groupPosition)).linkCode);
			}
			if (notes != null && AppConfig.appType!=100003)
				holder.relatedButton.setVisibility(View.VISIBLE);
			else
				holder.relatedButton.setVisibility(View.GONE);

			// Custom rows show whether voice alerts are checked for this item.
			if(args.getBoolean("Custom", false)) {
			if (CustomStockChecker.isChecked(
					activity, groupId, ((STKItem) listAdapter.getGroup(groupPosition)).code)) {
				holder.voiceButton
						.setImageResource(DrawableIds.btn_slide_vol_press);
			} else {
				holder.voiceButton.setImageResource(DrawableIds.btn_slide_vol_normal);
			}
			}
			holder.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDrawer();
				}
			});

			holder.voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// Uses this holder's horn when groupPosition lies within the visible range;
					// otherwise a detached ImageView absorbs the change.
					ImageView imageView = null;
					if (groupPosition >= listView.getFirstVisiblePosition()
							&& groupPosition < listView.getFirstVisiblePosition()
							+ listView.getChildCount()) {
						imageView = holder.horn;
					} else {
						imageView = new ImageView(activity);
					}
					if (CustomStockChecker.isChecked(activity, groupId,
							((STKItem) listAdapter.getGroup(groupPosition)).code)) {
						imageView.setVisibility(View.INVISIBLE);
						((ImageView) vv).setImageResource(DrawableIds.btn_slide_vol_normal);
						CustomStockChecker.setChecked(activity, groupId,
								((STKItem) listAdapter.getGroup(groupPosition)).code,
								false);
					} else {
						// A new voice alert is added only below the TTS_Max_Limit count; otherwise
						// a dialog reports the limit.
						if (CustomStockChecker.getCheckedCount(activity, groupId) 
							    < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))) {
							((ImageView) vv)
									.setImageResource(DrawableIds.btn_slide_vol_press);
							if(AppConfig.voiceOn)
								imageView.setImageResource(DrawableIds.ic_voice_on);
							else
								imageView.setImageResource(DrawableIds.ic_voice_off);
						    imageView.setVisibility(View.VISIBLE);
							CustomStockChecker.setChecked(activity, groupId,
									cStkItem.code, true);
						} else {
							DialogUtil.createMessageDialog(activity,
								    String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")),null).show();
						}
					}

				}
			});

			holder.relatedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendAlertNotification((STKItem) listAdapter.getGroup(groupPosition));
				}
			});

			holder.noteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final NoteEditPopup note = new NoteEditPopup(activity);
					NoteRequest data = new NoteRequest();
					data.setCode(
							((STKItem) listAdapter.getGroup(groupPosition)).code);
					data.setUserId(
							AppConfig.userId);
					data.setUserKey(
							AppConfig.userKey);
					note.showEditor(data,
							new NoteEditPopup.NoteSaveCallback() {

								@Override
								public void onResult(Boolean result) {
									if (!result) {
										Toast.makeText(
												activity,
												messageProperties.getProperty("ERROR_ADD_NOTE"),
												Toast.LENGTH_SHORT).show();
									}
								}
							}, true);
					note.showAtLocation(v);
				}
			});

			holder.diagramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ObserverHub.settingsStore.putBoolean(
							BundleKeys.TECHNIQUE_DIAGRAM_FLAG, true);
					Bundle content = new Bundle();
					content.putString("FunctionType",
							"EventManager");
					content.putString("FunctionEvent",
							"TechniqueDiagram");

					Bundle eventBundle = new Bundle();
					// A custom list rebuilds ItemSet in customItemKeys order from customItemData;
					// other lists pass listItems as it stands.
					if (args.getBoolean(
							"Custom", false)) {
						ArrayList<STKItem> list = new ArrayList<STKItem>();
						for (String key : customItemKeys) {
							list.add((STKItem) customItemData.getParcelable(key));
						}
						eventBundle.putParcelableArrayList(
								"ItemSet", list);
						eventBundle.putBoolean("Custom", true);
					} else {
						eventBundle.putParcelableArrayList(
								"ItemSet", listItems);
					}
					eventBundle.putParcelable("stkItem",
							(STKItem) listAdapter.getGroup(groupPosition));
					eventBundle.putInt("ItemPosition", groupPosition);

					eventBundle.putBoolean(
							"IsStockDetailFrame", true);
					// The event bundle is pushed through AlertHelper before it is attached
					// and dispatched.
					AlertHelper
							.pushStockItemBundle(eventBundle);

					content.putBundle("Config", eventBundle);
					eventHandler.doFunctionEvent(content);
				}
			});

			holder.detailButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle content = new Bundle();
							content.putString("FunctionType",
									"EventManager");
							content.putString("FunctionEvent",
									"StockDetail");

							Bundle eventBundle = new Bundle();
							if (args
									.getBoolean(
											"Custom", false)) {
								ArrayList<STKItem> list = new ArrayList<STKItem>();
								for (String key : customItemKeys) {
									list.add((STKItem) customItemData
											.getParcelable(key));
								}
								eventBundle
										.putParcelableArrayList(
												"ItemSet", list);
								eventBundle
										.putBoolean(
												"Custom", true);
							} else {
								eventBundle.putParcelableArrayList(
										"ItemSet", listItems);
							}
							eventBundle.putInt("ItemPosition",
									groupPosition);
							content.putBundle("Config", eventBundle);
							eventHandler.doFunctionEvent(content);
						}
					});

			// The id equals the group position, which onRowSwipe and the touch listener rely on.
			v.setId(groupPosition);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that closes an open drawer does nothing else.
					if (closeDrawer()) {
						return;
					}
					// autoRefresh makes the open one-shot; rows with an error message give the
					// guard back.
					if(autoRefresh) {
						autoRefresh = false;
						// items with an error message do not open the detail page
						if(((STKItem) listAdapter.getGroup(groupPosition)).errorMessage != null)
						{
							autoRefresh = true;
							return;	
						}
						Bundle content = new Bundle();
						content.putString("FunctionType", "EventManager");
						content.putString("FunctionEvent", "StockDetail");
						
						Bundle eventBundle = new Bundle();
						if(args.getBoolean("Custom",false)) {
							ArrayList<STKItem> list = new ArrayList<STKItem>(); 
							for(String key : customItemKeys) {
								list.add((STKItem)customItemData.getParcelable(key));
							}
							eventBundle.putParcelableArrayList("ItemSet", list);
							eventBundle.putBoolean("Custom", true);
						} else {
							eventBundle.putParcelableArrayList("ItemSet", listItems);
						}
						eventBundle.putInt("ItemPosition", groupPosition);
						content.putBundle("Config", eventBundle);
						eventHandler.doFunctionEvent(content);
					}
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long press opens the menu only when no scroll, pull or row slide is running.
					if (!isScrolling && !isPulling
							&& bodyScroller.isFinished()) {
						ImageView qq = null;
						if (groupPosition >= listView.getFirstVisiblePosition()
								&& groupPosition < listView.
								getFirstVisiblePosition()
								+ listView.getChildCount()) {
							qq = ((ItemViewHolder) v.getTag()).horn;
						} else {
							qq = new ImageView(activity);
						}
						new ItemLongClickListener((STKItem) listAdapter.getGroup
								(groupPosition),
								qq, groupPosition).onLongClick(v);
						return true;
					} else {
						return false;
					}
				}
			});
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					lastClickedRow = view.getId();
					// Touching another row closes the open drawer and consumes the touch.
					if (drawer != null && lastDrawerViewId != lastClickedRow) {
						closeDrawer();
						return true;
					}
					return false;
				}
			});
			((FinanceRowLayout) v.findViewById(IdRes.finance_list_item_row_layout))
				.scrollTo(
					hasCustomGroup ? 0 : (int) (DisplayUtil.getScreenWidth(activity) * 3 / 4), 0);
			
			// Tags are reset to this position so update handlers can check that a view still shows
			// this row.
			holder.beforeMatch.setTag(groupPosition);
			holder.description.setTag(groupPosition);
			holder.code.setTag(groupPosition);
			holder.kBar.setTag(groupPosition);
			holder.inOutBar.setTag(groupPosition);
			holder.textBg.setTag(groupPosition);
			holder.name.setTag(groupPosition);
			holder.nameSub1.setTag(groupPosition);
			holder.nameSub2.setTag(groupPosition);
			holder.productState1.setTag(groupPosition);
			holder.productState2.setTag(groupPosition);
			holder.delayBubble.setTag(groupPosition);
			holder.errorText.setTag(groupPosition);
			holder.financeText.setTag(groupPosition);
			v.findViewById(IdRes.right_data_textview).setVisibility(View.VISIBLE);
			holder.errorText.setText("");
			holder.errorText.setVisibility(View.GONE);
			holder.description.setText("");
			holder.description.invalidate();
			holder.code.setText("");
			holder.code.invalidate();
			holder.delayBubble.setVisibility(View.GONE);
			if (holder.textBg.getAnimation() != null)
				holder.textBg.clearAnimation();
			holder.textBg.setVisibility(View.INVISIBLE);
			// Items whose code contains ".US" show their code instead of the name.
			if(isRefreshRequested || cStkItem.code.contains(".US")) {
				holder.name.setStkItemKey("CODE");
			} else {
				holder.name.setStkItemKey("NAME");
			}
			holder.name.setSTKItem(cStkItem);
			holder.name.invalidate();
			if(AppConfig.useStyledRow) {
				StockRowBinder.bindKBar(activity, cStkItem, holder.kBar, holder.beforeMatch,
						holder.name, holder.nameSub1, holder.nameSub1, holder.productState2);
			} else {
				StockRowBinder.bindKBar(activity, cStkItem, holder.kBar, holder.beforeMatch);
				StockRowBinder.bindStates(
						activity, cStkItem, holder.name, holder.nameSub1, holder.nameSub1,
						holder.productState1, holder.productState2, isLandscape);
			}
			StockRowBinder.bindInOutBar(activity, holder.inOutBar, cStkItem);
			if(AppConfig.ttsEnabled) {
				if (args.getBoolean("Custom")) {
					if (CustomStockChecker.isChecked(
							activity,
							groupId, cStkItem.code)) {
						holder.horn.setVisibility(View.VISIBLE);
						if (AppConfig.voiceOn)
							holder.horn.setImageResource(DrawableIds.ic_voice_on);
						else
							holder.horn.setImageResource(DrawableIds.ic_voice_off);
					} else {
						holder.horn.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.horn.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.horn.setVisibility(View.INVISIBLE);
			}
			holder.code.setTextColor(Color.WHITE);
			holder.code.setText(cStkItem.code);
			holder.code.setTextSize(DisplayUtil.dpToPx(
					activity, getResources().getInteger(DimenIds2.list_font_size)));
			holder.code.invalidate();
			if(cStkItem.descriptionData!=null){
				holder.description.setText(AlertHelper.getStatusSpannable(cStkItem,messageProperties));
				holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtil.dpToPx(
						activity, getResources().getInteger(DimenIds2.list_two_line_font_size)));
				holder.description.invalidate();
			}
			// Rows with an error hide the data text and show the error across three quarters of
			// the screen.
			if (cStkItem.errorMessage == null) {
				holder.financeText.setStkItem(cStkItem);
				holder.financeText.invalidate();
				if (holder.delayBubble != null
						&& !AppConfig.isDelayItem(cStkItem)
						&& holder.delayBubble
						.getAnimation() != null)
					holder.delayBubble.clearAnimation();
				if (AppConfig.isDelayItem(cStkItem) && args.getBoolean("Custom", false)) {
					if(!cStkItem.hasShown && holder.delayBubble.getAnimation() ==null) {
					StockRowBinder.showDelayBubble(
							cStkItem,
							holder.delayBubble, messageProperties.getProperty("DELAY_TEXT",""), 3000);
					}
				} else {
					holder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				v.findViewById(IdRes.right_data_textview).setVisibility(View.GONE);
				holder.delayBubble.setVisibility(View.GONE);
				DisplayUtil.fitText(holder.errorText, cStkItem.errorMessage,
						(int) DisplayUtil.getScreenWidth(activity) * 3 / 4,
						DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
				holder.errorText.setVisibility(View.VISIBLE);
			}
			// Marked shown so the delay bubble appears only once per item.
			cStkItem.hasShown = true;
			// New rows are scrolled to the current column offset, so they match the title.
			if(itemCount!=0){
				((FinanceDataLayout) v.findViewById(IdRes.right_data2))
				.scrollTo(itemCount, 0);
			}else{
				((FinanceDataLayout) v.findViewById(IdRes.right_data2))
				.scrollTo(headerScroller.getCurrX(), 0);
			}
			return v;
		}


		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	/**
	 * Caches the views of one quote row; update handlers read it from the row view's tag.
	 */
	private class ItemViewHolder {
		TextView description;
		DratetoTextView code;
		LinearLayout beforeMatch;
		KBar kBar;
		InOutBar inOutBar;
		TextView textBg;
		DratetoTextView name;
		TextView nameSub1;
		TextView nameSub2;
		ImageView horn;
		ImageView productState1;
		ImageView productState2;
		FinanceTextView financeText;
		MultipleOrientationSlidingDrawer drawer;
		View handle;
		ImageView closeButton;
		ImageView voiceButton;
		ImageView relatedButton;
		ImageView content3;
		ImageView noteButton;
		ImageView diagramButton;
		ImageView detailButton;
		TextView delayBubble;
		TextView errorText;
	}
	private String[] groupNames2;

		/**
		 * run only creates pushHandler bound to the main Looper; the thread ends right after.
		 */
		private class PreloadThread extends Thread
		{
			// Marks the fields of a row whose value differs between the pushed item and the stored one.
			private void markChangedFields(ItemViewHolder holder, STKItem received, STKItem stored) {
				// itemCount / columnWidth is integer division: offset 540 px with 270 px columns
				// gives 2.
				final float ratio = itemCount / columnWidth;
				int flag;
				if (ratio == (int) ratio) {
					flag = 0;
				} else {
					double value = ratio;
					if (0.0 < value) {
						int sign = value < 1.0 ? -1 : value == 1.0 ? 0 : 1;
					}
					flag = 1;
				}

				// Only columns from highPrice to changeScale are marked: offset 2 marks columns 2
				// through 4.
				if (flag == 0) {
					highPrice = itemCount / columnWidth;
					changeScale = highPrice + 2;
				} else {
					highPrice = itemCount / columnWidth;
					changeScale = highPrice + 3;
				}
				for (int i = 0; i < columnKeys.length; i++) {
					if (ByteUtil.getFieldValue(received, columnKeys[i]) != null
							&& !ByteUtil.getFieldValue(received, columnKeys[i]).equals(ByteUtil.getFieldValue(stored, columnKeys[i]))) {
						// Set for any changed column, even one off screen, so pushHandler queues
						// redraws.
						isExpanded = true;
						if (i >= highPrice && i <= changeScale) {
							// For type "ZZ", BUY and SELL changes are not marked.
							if (stored.type != null && stored.type.equals("ZZ")) {
								if (!columnKeys[i].equals("BUY") && !columnKeys[i].equals("SELL"))
									holder.financeText.markChanged(received.code, columnKeys[i]);
							} else {
								holder.financeText.markChanged(received.code, columnKeys[i]);
							}
						}
					}
				}
			}

			@Override
			public void run()
			{
				// The handler is bound to the main Looper, so pushed items are merged and drawn on
				// the UI thread.
				pushHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
				{

					@Override
					public boolean handleMessage(Message msg)
					{
						// Pushes are dropped while paused or destroyed.
						if (!keepPushActive)
							return true;

						if (checkedStates == null)
						{
							checkedStates = new Bundle();
						}

						boolean deleteStatus = false;
						int position = msg.what;
						STKItem stock = (STKItem) msg.obj;
						// Marks the code so the next poll requests its full quote.
						checkedStates.putBoolean(stock.code, true);

						if (args.getBoolean("Custom", false))
						{
							if (AppConfig.customEnabled)
							{
								// In custom mode, a checked item whose state code changed is
								// flagged and passed to the editor.
								if (CustomStockChecker
										.isChecked(activity, groupId, ((STKItem) customItemData
												.getParcelable(customItemKeys[position])).code)
										&& !stock.stateCode.equals(((STKItem) customItemData
												.getParcelable(customItemKeys[position])).stateCode))
								{
									deleteStatus = true;
									((STKItem) customItemData
											.getParcelable(customItemKeys[position])).flagged = true;
								}
							}

							if (deleteStatus)
							{
								customListEditor.updateItem(position,((STKItem) customItemData
								.getParcelable(customItemKeys[position])));
							}
						}

						ItemViewHolder holder;
						STKItem oldItem;
						long packedPosition;
						int flatPosition;

						packedPosition = ExpandableListView.getPackedPositionForGroup(position);
						flatPosition = listView.getFlatListPosition(packedPosition);

						try
						{
							// Rows off screen have no holder; they only get their stored item
							// merged.
							if (flatPosition < listView.getFirstVisiblePosition()
									|| flatPosition >= listView.getFirstVisiblePosition()
											+ listView.getChildCount())
							{
								holder = null;
							}
							else
							{
								holder = (ItemViewHolder) listView.getChildAt(
										flatPosition - listView.getFirstVisiblePosition()).getTag();
								oldItem = args.getBoolean("Custom", false)
										? (STKItem) customItemData
												.getParcelable(customItemKeys[position])
										: listItems.get(position);

								if (fadeEnabled)
									AlertHelper.playHideAnimation(activity, holder.textBg, AnimIds.push_fade_in_out);

								if ((Integer) holder.inOutBar.getTag() == position)
								{
									StockRowBinder.bindInOutBar(activity, holder.inOutBar, oldItem);
								}

								if (AppConfig.kBarCombined)
								{
									if ((Integer) holder.kBar.getTag() == position
											&& (Integer) holder.name.getTag() == position
											&& (Integer) holder.nameSub1.getTag() == position
											&& (Integer) holder.nameSub1.getTag() == position
											&& (Integer) holder.productState1.getTag() == position
											&& (Integer) holder.productState2.getTag() == position)
									{
										StockRowBinder
												.bindKBar(activity, oldItem, holder.kBar, holder.beforeMatch, holder.name, holder.nameSub1, holder.nameSub1, holder.productState2);
									}
								}
								else
								{
									if ((Integer) holder.kBar.getTag() == position)
									{
										StockRowBinder.bindKBar(activity, oldItem, holder.kBar, holder.beforeMatch);
									}

									if ((Integer) holder.name.getTag() == position
											&& (Integer) holder.nameSub1.getTag() == position
											&& (Integer) holder.nameSub1.getTag() == position
											&& (Integer) holder.productState1.getTag() == position
											&& (Integer) holder.productState2.getTag() == position)
									{
										StockRowBinder
												.bindStates(activity, oldItem, holder.name, holder.nameSub1, holder.nameSub1, holder.productState1, holder.productState2, isLandscape);
									}
								}

								// The pushed item is normalised before comparing, so
								// markChangedFields compares like with like.
								ByteUtil.normalize(stock);
								markChangedFields(holder,stock,oldItem);
							}

							// Merges into customItemData or listItems according to the mode.
							if (args.getBoolean("Custom", false))
							{
								ByteUtil.merge(
                                    (STKItem)customItemData.getParcelable(customItemKeys[position])
                                        , stock);
							}
							else
							{
                                ByteUtil.merge(listItems.get(position), stock);
							}

							if (holder != null)
							{
								Message message = null;
								lastPosition = 0;
								// While changes were found, six redraws are queued at 0, 250, up
								// to 1250 ms, and isExpanded is then cleared.
								while (isExpanded == true && lastPosition < 1500)
								{
									holder.financeText
											.setStkItem(args.getBoolean("Custom", false)
													? (STKItem) customItemData
															.getParcelable(customItemKeys[position])
													: listItems.get(position));
									message = Message.obtain();
									message.what = ACTION_INVALIDATEFINANCE;
									message.obj = holder;
									uiHandler.sendMessageDelayed(message, lastPosition);
									lastPosition += 250;
								}
								isExpanded = false;
							}

						}
						catch (Exception e)
						{

						}
						return true;
					}
				});
			}
		}

	/**
	 * A single group titled with a fixed label, holding five children whose names come from
	 * childKeys by position.
	 */
	private class CustomGroupAdapter extends BaseExpandableListAdapter
	{

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return groupNames.getString(childKeys[childPosition]);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.list_finance_list_manager_group, parent, false);
				((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
				((TextView) convertView.findViewWithTag("Text")).setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 20f);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(
								activity, 48)));
			}
			((TextView) convertView.findViewWithTag("Text")).setText((String) getChild(
					groupPosition, childPosition));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// A fixed five, so childKeys needs at least five entries.
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		@Override
		public int getGroupCount()
		{
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.list_finance_list_manager_group, parent, false);

				((TextView) convertView.findViewWithTag("Text"))
						.setBackgroundResource(android.R.drawable.title_bar);
				((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
				((TextView) convertView.findViewWithTag("Text")).setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 24f);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(
								activity, 48)));
			}
			((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");
			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

    /**
     * On a successful delete, clears the stored item's flag, removes its mark, and sends 0x66
     * (actionEdit) to delayHandler.
     */
    public class DeleteResultCallback implements PacketListener {
        private String newName;
        private String gsn;
        private STKItem stockItem;

		public DeleteResultCallback(String newName, String gsn, STKItem stockItem) {
            this.newName = newName;
            this.gsn = gsn;
            this.stockItem = stockItem;
		}

		@Override
		public void onResponse(TelegramResponse result)
		{
            if ((result.resultCode) == 0 && (result.statusCode) == 0)
            {
            	// Only custom lists hold flagged items to clear.
            	if(arguments.getBoolean("Custom"))
            	{
					STKItem stockItem = (STKItem)customItemData
							.getParcelable(customItemKeys[itemIndexBundle.getInt(this.stockItem.code)]);
				
            		stockItem.flagged = false;
					if(customListEditor != null) {
						customListEditor.updateItem(itemIndexBundle
								.getInt(this.stockItem.code), stockItem);
					}
            	}

				if(checkedStates != null) {
					checkedStates.remove(((STKItem)customItemData
							.getParcelable(customItemKeys[itemIndexBundle
									.getInt(this.stockItem.code)])).code);
				}

                // Built as [stock number, newName, groupId], matching supports in delayHandler's
                // actionEdit.
                String[] stockNoWithGroupGsn = new String[3];
                stockNoWithGroupGsn[0] = stockItem.stockNo;
                stockNoWithGroupGsn[1] = newName;
                stockNoWithGroupGsn[2] = groupId;

                Message decodeMessage = new Message();
                decodeMessage.what = 0x66;
                decodeMessage.obj = stockNoWithGroupGsn;

                Bundle b = new Bundle();
                // delayHandler reads "GSN" to save and sync the group.
                b.putString("GSN", gsn);
                decodeMessage.setData(b);

                delayHandler.sendMessage(decodeMessage);
            }
		}

		@Override
		public void onClosed()
		{
			// On close the dialog is closed and the timeout text shown.
			loadingIndicator.dismissProgressDialog();
			DialogUtil.createMessageDialog(activity,
				props.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
		}

    }

	/**
	 * Long-press menu for one row: deletion from the custom group, or any other menu action
	 * through AlertHelper.
	 */
	class ItemLongClickListener implements View.OnLongClickListener
	{
		private String updateTime = "";
		STKItem stock;
		ImageView iconView;
		private int index;

		public ItemLongClickListener(STKItem stock, ImageView iconView, int index)
		{
			this.stock = stock;
			this.iconView = iconView;
			this.index = index;
		}

		@Override
		public boolean onLongClick(View v)
		{
			// "N" disables the menu, but the press is still consumed.
			if (uiProps.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
			{
				return true;
			}

			StockPopup.show(activity, stock, loadingIndicator, arguments);

			StockPopup.setItemClickListener(new ItemClickListener()
			{
				@Override
				public void onItemSelected(String idToSearch, int pos)
				{
					if (idToSearch.equals("CUSTOM_DELETE"))
					{
						/*
						 * 刪除自選股的處理
						 */
						String[] stocks = loadingIndicator.getCustomStockManager().getGroupCodes(activity, groupId);
						// Keeps every code except the deleted one, each followed by a comma:
						// deleting "B" from ["A","B","C"] gives "A,C,".
						StringBuilder sb = new StringBuilder("");
						for (String temp : stocks)
						{
							if (!temp.equals(stock.code))
							{
								sb.append(temp);
								sb.append(",");
							}
						}

						String gsn = loadingIndicator.getCustomStockManager().buildGroupString(activity, groupId, sb.toString());
						pageNavigator.reloadPage();
						updateTime = AlertHelper.formatTimeOffset(NetworkManager.getInstance().timeDiff);

						// 以"@"串接所有群組名稱
						StringBuilder groupsName = new StringBuilder("");
						if (!loadingIndicator.getCustomStockManager().listGroupNames(activity).isEmpty())
						{
							groupNames2 = loadingIndicator.getCustomStockManager().getStockData(activity).getGroupNames(false).split("@");
							for (String groupName : groupNames2)
							{
								groupsName.append(groupName);
								groupsName.append("@");
							}
						}
						else
						{
							groupsName.append("");
						}
						groupNameResult = AlertHelper.appendSuffix(activity
								.getResources().getBoolean(BoolRes.IsOpenEditGroupName)
								& !AppConfig.isEditGroupName, gsn, groupsName.toString());

						final String groupNameInCustomData = groupNameResult;
						// A mapped name replaces both the group string and gsn.
						String mappedName = ActionHub.dispatcher
								.resolveGroupData(groupNameInCustomData);
						if (mappedName != null)
						{
							groupNameResult = mappedName;
							gsn = mappedName;
						}

						// DeleteResultCallback receives gsn as newName and updateTime as gsn.
						PublishTelegram.getInstance().sendTelegram("S",
								RequestBuilder.create().buildRequest(
										activity,
										AppConfig.userId,
										updateTime,
										groupNameResult, loadingIndicator.getCustomStockManager().formatEntries(
														activity, groupId, stock.code)),
								new DeleteResultCallback(gsn, updateTime, stock));
					}
					else
					{
						// Every other menu id is handled by AlertHelper with the current rows.
						AlertHelper.handleItemMenuAction(
								activity, groupId, idToSearch, index, 
								args, customItemKeys, customItemData,
								listItems , pageNavigator, stock, iconView);
					}
				}
			});
			
			BaseCustomAddView.setOnAddCustomListener(new AddCustomListener() {
				@Override
				public void onCustomAdded(String stkNo, int groupId, STKItem stkItem,
						String stockNum, String groupNum) {
					
					// In custom mode the added group's label shows the new counts.
					if(args.getBoolean("Custom", false))
					{
						((TextView)contentLayout.findViewWithTag("Custom" + groupId)).setText
								(groupNames.getString(childKeys[groupId]) + "(" + stockNum + "/" + groupNum + ")");
					}
				}
			});
			return true;
		}
		
	}
}
