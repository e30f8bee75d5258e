package com.drateto.function;


import app.net.ByteCodec;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import observer.ObserverHub;
import dialog.DialogUtil;
import event.EventCallback;
import app.net.NetworkManager;
import app.net.PacketListener;
import net.PushListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import storage.PreferenceStore;
import app.ui.CustomStockChecker;
import app.ui.AlertHelper;
import app.ui.StockRowBinder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CloudSyncHost;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.StyledDialog;

import java.util.ArrayList;

public class StockListFragment extends BaseFragment implements EventCallback {

	// ---------- UI and data members -----------------
	private String[] childKeys;

	private Handler pushHandler;

	private FinanceListExpanableListView listView;

	private AlertExpandableAdapter listAdapter;

	private TextView headerText;

	private LinearLayout contentLayout;

	private boolean isRefreshing;

	private String customInternationalList;

	private RelativeLayout footerLayout;

	private Bundle groupNames;

	private Bundle customItemData;

	private String currentListKey;

	private Bundle itemIndexBundle;

	private ArrayList<STKItem> backupItems;

	private String marketType;

	private String[] checkedCodes;

	private Bundle checkedStates;

	private String[] customItemKeys;

	private String[][] customGroupRows;

	private String[] filterCodes;

	private String[] currentItemCodes;

	private String[] columnNames;

	private ArrayList<STKItem> listItems;

	private View rootView;

	private ArrayList<STKItem> stockItems;

	private View headerView;

	private ArrayList<STKItem> itemsCopy;

	private StyledDialog backButtonBar;

	private HorizontalScrollView scrollView;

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

	private int lastPosition = 0;

	private boolean isExpanded = false;

	private final int defaultTabIndex = 250;

	private boolean hasCustomGroup = false;

	private boolean pullDownEnabled = false;

	private int maxPullDownDistance = 0;

	private int lastTopPosition = 0;

	private final int pollIntervalMs = 60000;

	private int selectedPosition = 0;

	private int savedListPosition = 0;

	private int savedListTop = 0;

	private int extraColumnCount = 0;

	private boolean isCNQuote = false;

	private String groupNameResult = "";

	private boolean dataLoaded = false;

	private double highPrice = 0;

	private double changeScale = 2;

	private boolean autoRefresh = true;

	private int currentPage = 0;

	private boolean firstLoad = true;

	/**
	 * Holds one count label for each of the five numbered groups.
	 */
	private TextView[] groupCountViews = new TextView[5];

	private final int actionAdd = 101;

	private final int actionEdit = 102;

	private boolean customActive = false;

	private boolean detached = true;

	private boolean dataReceived = false;

	private boolean enableSwipe = true;

	private boolean dataReady = true;

	private boolean fadeEnabled = true;

	private boolean hotTabActive = false;

	private boolean headerExpanded = false;

	private int lastClickedRow = -1;

	private int lastDrawerViewId = -1;

	private int tabIndex = 0;

	private boolean isFavorite = false;

	private boolean isCacheValid = false;

	private boolean internationalCustomEnabled = false;

	private boolean internationalShowEnabled = false;

	private int columnCount = 0;

	private boolean isLandscape = true;

	private int totalCount = 0, pageCount = 0, totalPages = 0, pageSize = 0;

	private int pageOffset = 0;

	private boolean isRefreshRequested = false;

	String hotCodes[] = null, hotNames[] = null;

	// Topics already subscribed, comma separated
	private String accumulatedText = "";

	private boolean isFutures = false;

	private boolean isOption = false;

	private boolean busy = false;

	private boolean isDestroyed = false;

	private boolean dataReady2 = false;

	private boolean internationalGroupActive = false;

	private int scrollWidth = 0;

	private int currentColumn = 0;

	private String internationalGroupCode = null;

	private int customGroupIndex = 0;

	// ---------- Handler and listener callbacks -----------------
	private PacketListener quoteRequest;

	private PacketListener queryCallback;

	private PushListener quoteListener;

	private Handler uiHandler;

	private Handler handlerRefresh;

	private Handler itemUpdateHandler;

	private ExpandableListView.OnGroupClickListener groupClickListener;

	private ExpandableListView.OnChildClickListener childClickListener;

	private Handler delayHandler;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private class ItemViewHolder
	{
		TextView nameText;
		DratetoTextView codeText;
		LinearLayout rowLayout;
		KBar kBar;
		InOutBar inOutBar;
		TextView backgroundView;
		DratetoTextView changePercentText;
		TextView volumeText;
		TextView amountText;
		ImageView flagIcon;
		ImageView alertIcon;
		ImageView flagFlatIcon;
		FinanceTextView financeText;
		MultipleOrientationSlidingDrawer detailDrawer;
		View detailView;
		ImageView alertIcon2;
		ImageView alertIcon3;
		ImageView diagramIcon;
		ImageView favoriteIcon;
		ImageView askIcon;
		ImageView amountArrow;
		ImageView noteIcon;
		TextView delayBubble;
		TextView detailText;
	}

	/**
	 * All callbacks are built here; each Handler binds to the Looper of the thread that constructs
	 * the fragment.
	 */
	public StockListFragment()
	{

		this.quoteRequest = new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {

				loadingIndicator.dismissProgressDialog();

				String statusCode = ParserTelegram.getStatusCode(response.header);

				// A response counts as successful only when the transport status, the error code
				// and the header status "000" all agree; otherwise only the loading indicator is
				// hidden.
				if (response.status == 0 && response.errorCode == 0 && statusCode.equals("000")) {
					ParserTelegram.handleRawPayload(response.header);
				}
			}

			@Override
			public void onClosed() {

				ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				loadingIndicator.dismissProgressDialog();

			}

		};


		this.queryCallback = new PacketListener() {

			@Override
			public void onResponse(TelegramResponse response) {

				loadingIndicator.dismissProgressDialog();

				if (response.status == 0 && response.errorCode == 0) {

					// The plain list path runs only when none of the three international modes is
					// on; otherwise the else branch filters by internationalCode.
					if (!internationalCustomEnabled && !isCacheValid && !internationalShowEnabled) {
						ParseResult parseResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data));

						if (parseResult == null)
							return;

						totalCount = parseResult.totalCount;
						pageCount = parseResult.pageCount;
						// Rounds up, so 45 items with pageSize 20 give 3 pages. With pageSize 0
						// the double division gives infinity, and the cast yields
						// Integer.MAX_VALUE.
						totalPages = (int) Math.ceil((double) totalCount / pageSize);

						stockItems = parseResult.items;
						if (stockItems.size() > 0) {

							String[] itemCodes = new String[stockItems.size()];

							itemIndexBundle.clear();

							// Allocated only when still null, and filled only on the first load;
							// later loads keep the earlier array.
							if (currentItemCodes == null) {
								currentItemCodes = new String[stockItems.size()];
							}

							itemsCopy = new ArrayList<STKItem>();

							for (int i = 0; i < stockItems.size(); i++) {

								itemsCopy.add(stockItems.get(i));

								// The flag flips at most once per load, on the first
								// delayed-market item; ACTION_CUSTOM then passes it to the loading
								// indicator.
								if (!pullDownEnabled && AppConfig.isDelayedMarket(stockItems.get(i))) {

									pullDownEnabled = true;
									listView.setPullDownEnable(pullDownEnabled);
									uiHandler.sendEmptyMessage(ACTION_CUSTOM);
								}

								itemCodes[i] = stockItems.get(i).code;

								// Maps each code to its row index so a pushed quote can find its
								// row; if a code repeats, the later index wins.
								itemIndexBundle.putInt(stockItems.get(i).code, i);

								if (firstLoad) {
									currentItemCodes[i] = stockItems.get(i).code;
								}

							}

							firstLoad = false;

							// The check keeps the listener from being registered twice, which
							// would deliver each push twice.
							if (!NetworkManager.getInstance().hasPushListener(quoteListener)) {
								NetworkManager.getInstance().addPushListener(quoteListener);
							}

							PublishTelegram telegram = PublishTelegram.getInstance();
							telegram.publish(telegram.buildTopic(currentListKey, false), itemCodes);

							// accumulatedText is a comma-separated list of subscribed topics, and
							// indexOf matches substrings, so a key that appears inside an already
							// listed key counts as present.
							if (accumulatedText.indexOf(currentListKey) == -1) {
								accumulatedText += currentListKey + ",";
							}

							dataReceived = true;

						}

						// Sent even when no items came back, so the list is cleared to match.
						uiHandler.sendEmptyMessage(ACTION_UPDATELIST);

					} else {
						ArrayList<STKItem> stkItems = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data)).items;

						if (stockItems == null) {
							stockItems = new ArrayList<STKItem>();
						} else {
							stockItems.clear();
						}

						if (stkItems.size() > 0) {
							// The outer loop runs over filterCodes, so rows follow filterCodes
							// order, and an item matching two filter entries is added twice.
							if (filterCodes != null) {
								for (int i = 0; i < filterCodes.length; i++) {
									for (int j = 0; j < stkItems.size(); j++) {
										if (stkItems.get(j).internationalCode.equals(filterCodes[i]))
											stockItems.add(stkItems.get(j));
									}
								}
							} else {
								// Without a filter, stockItems becomes the parsed list itself
								// rather than the cleared old list.
								stockItems = stkItems;
							}

							String[] itemCodes = new String[stockItems.size()];

							itemIndexBundle.clear();

							// Unlike the plain path, this branch rebuilds currentItemCodes on
							// every response.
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
								// comma, so three items give "A,B,C".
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

							// The mode precedence is internationalCustomEnabled, then
							// isCacheValid, then internationalShowEnabled; each mode writes the
							// same string under its own three keys.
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

							// International quotes are published under topic "P" but recorded as
							// "01" in accumulatedText.
							PublishTelegram.getInstance().publish("P", itemCodes);

							if (accumulatedText.indexOf("01") == -1) {
								accumulatedText += "01,";
							}

							dataReceived = true;

						}

						uiHandler.sendEmptyMessage(ACTION_UPDATELIST);
					}
					// Queued after ACTION_UPDATELIST, so the list is refilled before the page
					// buttons and scroll position are reset.
					uiHandler.sendEmptyMessage(ACTION_NOINFO);
				} else {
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
			public void onMessage(String topic, String message) {

				loadingIndicator.showMessage(activity, message);
				try
				{
					// The second ';' field is split on "@@", and the seventh cell is the item
					// code; a message with fewer fields throws and is only printed.
					String[] cellsData = message.split(";")[1].split("@@");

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
			public void onData(String topic, String header, byte[] content) {

				// Only the first parsed item is used, and codes not in itemIndexBundle are
				// dropped.
				STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteCodec.toText(content)).items.get(0);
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
				switch (msg.what) {

					case ACTION_UPDATELIST: {
						// listItems gets a copy of stockItems, so later parser results do not
						// change the adapter's list until the next update.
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

					case ACTION_DELPUSHDATA: {
						Bundle bundle = ObserverHub.settingsStore.getBundle("PUSH_DATA");
						if (bundle != null) {
							// msg.arg1 indexes customItemKeys, and msg.arg2 is the position
							// removed from that key's list.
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

					case ACTION_JUMPTO1ST:
						listView.setSelection(0);
						listView.setSelectionFromTop(0, 0);
						listAdapter.notifyDataSetChanged();
						break;

					case ACTION_STOPREFRESH: {
						isRefreshing = false;
						// Drops every pending uiHandler message, including queued list updates,
						// not only refresh ones.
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

					case ACTION_CREATEADAPTER:
						// Every group is expanded after the adapter is replaced;
						// groupClickListener consumes clicks, so groups stay expanded.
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

					case ACTION_INVALIDATEFINANCE:
						((ItemViewHolder) msg.obj).financeText.invalidate();
						break;

					case ACTION_PUSHDELDATA: {
						Bundle bundle = ObserverHub.settingsStore.getBundle("PUSH_DATA");
						if (bundle != null) {
							ArrayList<Bundle> items = bundle.getParcelableArrayList(customItemKeys[msg.arg1]);
							if (items != null) {
								// SN and TYPE are read before the removal, because arg2 no longer
								// points at this entry afterwards.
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

					case ACTION_NOINFO:

						enableActionBarButtons();

						if (totalCount > pageSize) {
							setupZoomButtons();
							updatePageButtons();
						} else {
							hideZoomButtons();
						}

						savedListPosition = 0;
						savedListTop = 0;
						// Zeroing the saved position makes ACTION_RESUMERECOVER scroll back to the
						// top after each load.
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

					case ACTION_SERVERROE:

						loadingIndicator.dismissProgressDialog();
						DialogUtil.createMessageDialog(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
						// Pending UI messages are discarded after the timeout dialog, so no queued
						// update runs behind it.
						uiHandler.removeCallbacksAndMessages(null);

						break;

					case ACTION_MOVECOLUME:

						// Scroll the header so the selected column stays in view
						if (columnCount != 0)
							scrollView.scrollTo((currentColumn == 0 ? currentColumn : currentColumn - 1)
									* (scrollWidth / columnCount), 0);

						// This is the only case that reports the message as handled; all others
						// return false.
						return true;

					default:
						break;
				}
				return false;
			}
		});

		this.handlerRefresh = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// Wait until the previous request has been handled
				if (!dataReady) {
					// Every path reschedules the poll, so once started it repeats every
					// pollIntervalMs until its messages are removed.
					handlerRefresh.sendEmptyMessageDelayed(0, pollIntervalMs);
					return true;
				}

				if (!isRefreshRequested) {
					handlerRefresh.sendEmptyMessageDelayed(0, pollIntervalMs);
					return true;
				}

				if ((checkedStates != null) && (checkedStates.size() != 0)) {

					// Blocks further polls until dataReady is set true again.
					dataReady = false;

					// Sized by checkedStates.size() but filled only for true states, so trailing
					// entries stay null when some stored states are false.
					checkedCodes = new String[checkedStates.size()];
					if (settingsStore.getBoolean("Custom", false)) {

						int idx = 0;
						for (int i = 0; i < customItemKeys.length; i++) {

							// customItemData is keyed by the same keys as customItemKeys.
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

		this.itemUpdateHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				int position = msg.what;

				// msg.what holds the group position taken from itemIndexBundle; it is turned into
				// a flat list position before it is compared with the visible range.
				int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));

				try {

					STKItem stkItem = (STKItem) msg.obj;
					if (AppConfig.markCustomStocks)
					{
						if (CustomStockChecker.isChecked(activity, groupId, stkItem.code))
							stkItem.customFlag = true;
					}
					ByteUtil.merge((STKItem) customItemData.getParcelable(customItemKeys[position]), stkItem);

					// Only rows currently on screen are redrawn
					if ((flatPosition >= listView.getFirstVisiblePosition()) && (flatPosition < listView.getFirstVisiblePosition() + listView.getChildCount())) {

						int index = flatPosition - listView.getFirstVisiblePosition();
						ItemViewHolder holder = (ItemViewHolder) listView.getChildAt(index).getTag();
						STKItem item = (STKItem) customItemData.getParcelable(customItemKeys[position]);

						// Each view carries its row position as a tag, so a recycled view now
						// showing another row is left untouched.
						if ((Integer) holder.nameText.getTag() == position && item.extraInfo != null) {
							holder.nameText.setText(AlertHelper.getStatusSpannable(item, properties));
							holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledSize(activity, getResources().getInteger(DimenIds2.list_two_line_font_size)));
							holder.nameText.invalidate();
						}

						if (((Integer) holder.changePercentText.getTag()) == position && ((Integer) holder.volumeText.getTag()) == position && ((Integer) holder.amountText.getTag()) == position) {
							holder.changePercentText.setSTKItem(item);
							holder.changePercentText.invalidate();
						}

						if (((Integer) holder.inOutBar.getTag()) == position) {
							StockRowBinder.bindInOutBar(activity, holder.inOutBar, item);
						}

						if (AppConfig.fullKBarMode) {

							if (((Integer) holder.kBar.getTag()) == position) {
								StockRowBinder.bindKBar(activity, item, holder.kBar, holder.rowLayout, holder.changePercentText, holder.volumeText, holder.volumeText, holder.flagFlatIcon);
							}

						} else {

							if (((Integer) holder.kBar.getTag()) == position) {
								StockRowBinder.bindKBar(activity, item, holder.kBar, holder.rowLayout);
							}

							StockRowBinder.bindStates(activity, item, holder.changePercentText, holder.volumeText, holder.volumeText, holder.alertIcon, holder.flagFlatIcon, fadeEnabled);
						}

						if (((Integer) holder.financeText.getTag()) == position) {
							holder.financeText.setStkItem((STKItem) customItemData.getParcelable(customItemKeys[position]));
							holder.financeText.invalidate();
						}

						if (((Integer) holder.delayBubble.getTag()) == position) {

							if (AppConfig.isDelayedMarket(item) && settingsStore.getBoolean("Custom", false))
							{
								// The bubble starts only when the item is not flagged delayed and
								// no animation is running, so repeated pushes do not restart it.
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

				// Runs even when the row is off screen or the update threw.
				listAdapter.notifyDataSetChanged();
				return true;
			}
		});


		this.groupClickListener = new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Consuming the click stops the list from collapsing or expanding the group.
				return true;
			}
		};

		this.childClickListener = new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

				dataReceived = false;
				groupId = childKeys[childPosition];
				// The selected group is stored per groupPart1 and groupPart2 pair.
				PrefUtil.putString(activity, "GID_" + AppConfig.groupPart1 + "_" + AppConfig.groupPart2, groupId);
				((TextView) headerView.findViewById(IdRes.text)).setText(groupNames.getString(groupId));

				customItemKeys = groupManager.getGroupPrefs(activity).getStringArray(groupId);

				// Both fields refer to the same array after this.
				currentItemCodes = customItemKeys;
				// Pull-down is reset for the new group and turned back on by the next load if it
				// contains a delayed-market item.
				pullDownEnabled = false;
				listView.setPullDownEnable(pullDownEnabled);

				loadGroupItems();

				requestData(true);

				if (backButtonBar.isShowing()) {
					backButtonBar.dismiss();
				}

				setSortColumn(null);
				return true;
			}
		};


		this.delayHandler = new Handler() {

			// Resets the custom group rows and refreshes the current group's count label
			private void refreshCustomGroup() {

				if (settingsStore.getBoolean("Custom", false)) {

					if (customGroupRows != null) {
						for (int i = 0; i < customGroupRows.length; i++) {
							customGroupRows[i][2] = "NO";
						}
					}

					uiHandler.sendEmptyMessage(ACTION_READY);

					if (settingsStore.getBoolean("Custom", false) && groupId.equals(childKeys[customGroupIndex])) {
						int count = stockManager.countItems(groupId);
						ArrayList<String> customGroupIds = stockManager.getStocks(activity, EnumSet$CustomListType.ALL);
						TextView txv = (TextView) rootView.findViewWithTag("Custom" + customGroupIndex);
						// The label reads as name(n/count), for example "Group(5/30)", and is
						// updated only when the current group is the one at customGroupIndex.
						txv.setText(groupNames.getString(childKeys[customGroupIndex]) + "(" + String.valueOf(groupManager.countForGroup(customGroupIds.get(customGroupIndex))) + "/" + count + ")");
					}
				}
			}

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// msg.obj must be a String array; actionAdd reads indexes 0 to 2.
				String[] supports = (String[]) msg.obj;

				switch (msg.what) {

					case actionEdit:

						groupManager.saveGroup(activity, msg.getData().getString("GSN"), supports[1], null);

						AlertHelper.syncStockListToDatabase(activity, msg.getData().getString("GSN"), supports[1]);

						if (true == AppConfig.listStockNameCache)
						{
							// The cached stock names are removed so that refreshGroup reloads
							// them.
							PrefUtil.remove(activity, "LIST_STK_NAME_" + AppConfig.groupPart1 + "_" + AppConfig.groupPart2);
							stockManager.refreshGroup(activity, groupId);
						}

						if (activity instanceof CloudSyncHost) {
							((CloudSyncHost) activity).syncCloud(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
						}

						refreshCustomGroup();

						break;

					case actionAdd:

						groupManager.saveGroup(activity, msg.getData().getString("GSN"), supports[1], null);

						stockManager.updateStock(activity, AppConfig.groupPart1, AppConfig.groupPart2, supports[1], supports[2]);

						stockManager.notifyChanged(activity);

						// supports[2] is a 1-based group number, so "3" updates
						// groupCountViews[2]; only numbers 1 to 5 fit the array.
						groupCountViews[Integer.valueOf(supports[2]).intValue() - 1].setText(String.valueOf(groupManager.countForGroup(supports[2])));

						Toast.makeText(activity, String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), supports[0], stockManager.getGroupName(activity, supports[2])), Toast.LENGTH_SHORT).show();

						// The background changes only when the count is exactly 30.
						if (groupManager.countForGroup(supports[2]) == 30) {
							((FrameLayout) groupCountViews[Integer.valueOf(supports[2]).intValue() - 1].getParent()).setBackgroundResource(DrawableRes2.phone_alarm_d);
						}

						if (true == AppConfig.listStockNameCache)
						{
							PrefUtil.remove(activity, "LIST_STK_NAME_" + AppConfig.groupPart1 + "_" + AppConfig.groupPart2);
							stockManager.refreshGroup(activity, groupId);
						}

						if (activity instanceof CloudSyncHost) {
							((CloudSyncHost) activity).syncCloud(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {});
						}

						break;
				}
			}
		};

		this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Preferences are reloaded on every layout pass, and the header is scrolled back
				// to the stored offset each time.
				PreferenceStore store = new PreferenceStore(activity);
				store.open();
				scrollView.scrollTo(store.getInt(PrefKeys.scrollPosition, 0), 0);

			}
		};
	}
}
