/*
 * Shows the stocks that a screening condition set matched on a chosen past day, one page of up to
 * 50 at a time, switches between the matched list and the deleted list, and keeps visible rows
 * current with quotes and pushes. A refresh is posted as msgUpdateCondition to uiHandler, which
 * calls requestDayPage or requestRangePage depending on otherPageMode. Their responses rebuild
 * stockItems, stockIds and the code-to-row map positionBundle, then post bind, count, resize and
 * load-quote messages in that order. requestStockQuotes sends a query whose reply goes through
 * responseCallback to quoteHandler and registers pushListener, whose data reaches pushHandler.
 * Both handlers find rows through positionBundle and update them with updateStockItem before
 * handing a fresh copy of stockItems to SmartDetailAdapter.
 */
package com.drateto.function.mtksmart;


import app.net.ByteCodec;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.AnimIds;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.RangePageResponse;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.StockExtraInfo;
import com.drateto.variable.object.StockPageResponse;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.hlistview.StickyScrollView;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

import parse.ParseResult;
import app.parse.ResponseParser;

import request.RequestBuilder;
import request.SmartRequestBuilder;
import request.StockIdTable;

import dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uses activity, properties, arguments and loadingIndicator without declaring them, so they come
 * from BaseFragment or its ancestors. StockCache is referenced without an import, so it resolves
 * in this package.
 */
public class SmartHistoryFragment extends BaseFragment {

    private static String TAG = "h";
    /**
     * Guards every Log call in this class; while it is false no debug output is produced.
     */
    private static boolean DEBUG = false;
    /**
     * Screen size in pixels, read once in onCreate; widths for fitted text are fractions of
     * screenWidth, such as a quarter for the price title columns.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of one list row: 40dp converted to pixels, for example 120px at a density of 3. It
     * sets each row's height, the title padding, the icon sizes and the total list height in
     * msgResizeList.
     */
    private int rowHeight;

    /**
     * Implemented by the host and set through setDateListener; when no listener is set the parsed
     * dates are dropped. The list is built in the reverse of the order the response gives its
     * dates.
     */
    public interface OnDatesLoadedListener {

        /**
         * Called when date data is received from both API paths.
         *
         * @param dates
         *         date strings formatted as "MM/DD"
         */
        void onDatesLoaded(ArrayList<String> dates);
    }

    /**
     * Page picker, created anew on each tap of the page counter and kept in a field so its own
     * item click can dismiss it.
     */
    private StyledDialog pageDialog;
    /**
     * Maps a stock code to its row index in stockItems. quoteHandler, pushHandler and onPushData
     * use it to route incoming data, so it is cleared before each page or mode change to keep
     * codes from the previous page from resolving to new rows.
     */
    private Bundle positionBundle;

    /**
     * Selected condition set; conditionIds is a comma-separated list of integer ids. It comes from
     * an activity result or from saved state.
     */
    private SmartFace smartFace;

    /**
     * Maps a stock code to the status char sent by the server. Rows whose status is 'A' are
     * ordered before the others and show statusIcon.
     */
    private Bundle smartStatusBundle;
    /**
     * Codes of the current page in display order after the status reordering; null when the page
     * is empty, in which case requestStockQuotes only dismisses the progress dialog.
     */
    private String[] stockIds;

    private View rootView;
    private TextView txtTotal;
    private TextView countOfStocks;
    private TextView txtStocks;
    private TextView deleteTotal, countOfDeleteStocks, txtDelete;
    private LinearLayout totalLayout;
    private LinearLayout deleteLayout;
    private LinearLayout countLayout;
    private RelativeLayout topConditionLayout;
    /**
     * Result of StockIdTable.group; requestStockQuotes concatenates column 1 of its first five
     * rows into one query key string.
     */
    private String[][] stockKeys;
    /**
     * Rows of the current page, rebuilt by each page response and updated in place by
     * updateStockItem. The adapter receives a copy, so changes reach the screen only after the
     * next setItems.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Text built from the condition names or descriptions by buildOtherPriceText; it survives
     * recreation through onSaveInstanceState.
     */
    private StringBuilder conditionText;
    private TextView titleColumnName;
    private TextView titleColumnNowPrice;
    private TextView titleColumnOtherPrice;
    private RelativeLayout otherPriceLayout;
    private ImageView haveOtherPriceBtn;
    private TextView titleColumnSelfChoose;
    private PercentRelativeLayout bottomLayout;
    private Button nextPageBtn;
    private Button prePageBtn;
    private TextView nowPageCountTxt;
    private ListView detailListView;
    private SmartDetailAdapter adapter;
    private StickyScrollView scrollView;

    /**
     * Receives the formatted list of available dates after each non-delete page response.
     */
    private OnDatesLoadedListener dateListener;

    private String ruleKey = "";
    /**
     * pushHandler drops every message while this is false; onPushData sets it before posting, so
     * it only stays false until the first accepted push.
     */
    private boolean dataReceived = false;
    /**
     * Zero-based page index; the counter shows it plus one, so page 0 of 3 reads "1/3".
     */
    private int currentPage = 0;
    /**
     * Starts at 1 so the counter reads "1/1" before the first response; each response overwrites
     * it.
     */
    private int totalPages = 1;
    /**
     * Date code from the last applied response, kept unformatted next to displayDate.
     */
    private String rawDate = "";
    private String displayDate = "";   // formatted MM/DD
    /**
     * Counts shown in the bottom summary. A deletedCount of 0 disables the delete tab in
     * msgUpdateCount.
     */
    private int matchCount = 0;
    private int deletedCount = 0;

    /**
     * True only when updateOtherPriceFlag finds a non-empty first extra-price name; the header tap
     * toggles the column only when this is true.
     */
    private boolean hasOtherPrice = false;
    /**
     * When true, rows show otherPriceText instead of the range text and icon, and the header shows
     * the first extra-price name.
     */
    private boolean showOtherPriceValue = false;

    /**
     * One float array per item of the last range response, or null for an item without values,
     * added in response item order. getView reads the first value at the adapter position.
     */
    private ArrayList<float[]> priceValues;

    /**
     * ARGB colours: row and band background, label text, and highlighted counts.
     */
    private int backgroundColor = 0xff111416;
    private int textColor = 0xffedeeee;
    private int highlightColor = 0xffffb600;

    /**
     * Given focus before each page change from the buttons or the page dialog.
     */
    private View focusLine;

    /**
     * Handles results for request code 10: it takes the new condition set and mode flags from the
     * extras, resets the extra-price title and reloads page data in the current delete mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();

            smartFace = bundle.getParcelable("SmartItem");
            // Checked with containsKey so otherPageMode keeps its current value when the extra is
            // absent; isOnChangeGroup below falls back to false instead.
            if (bundle.containsKey("SMART_OTHER_PAGE_ENTER")) {
                otherPageMode = bundle.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            }
            isOnChangeGroup = bundle.getBoolean("isOnChangeGroup", false);

            if (smartFace != null && StockCache.stockInfos != null) {
                // The cache is looked up with the whole conditionIds string, so an entry is found
                // only when that string equals a cache key; with several ids joined by commas the
                // default title is used.
                StockExtraInfo stockExtraInfo = StockCache.stockInfos.get(smartFace.conditionIds);
                if (stockExtraInfo != null) {
                    // Shows the first extra-price name while the column toggle is on, otherwise
                    // the configured default title.
                    if (showOtherPriceValue) {
                        DisplayUtil.setTextFit(titleColumnOtherPrice, stockExtraInfo.otherPriceNames[0], screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                    } else {
                        DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                    }
                } else {
                    DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                }
            } else {
                DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
            }

            // Clears the old code-to-row mapping before the refresh so responses for the previous
            // condition set cannot land on the new rows.
            positionBundle.clear();
            sendRefreshMessage(deleteMode);
        }
    }

    /**
     * Boxed flag passed through messages: false requests the matched list, true the deleted list.
     */
    private Boolean deleteMode = false;

    /**
     * Index of the chosen day. Requests send 4 - dateIndex, so index 0 sends 4 and index 4 sends
     * 0.
     */
    private int dateIndex = 0;

    /**
     * Loads configuration, restores state or reads the date index from arguments, and caches the
     * screen metrics that the view code uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        properties = ConfigLoader.loadProperties(activity);
        // The reference returned by getProperties replaces the one from loadProperties, so
        // loadProperties is kept only for its effect.
        properties = ConfigLoader.getProperties(activity);

        // Fresh creation: the date index comes from the arguments and both bundles start empty. An
        // exception in this block is only printed.
        if (savedInstanceState == null) {
            // 第一次创建：从 arguments 读取 dateIndex
            try {
                dateIndex = getArguments().getInt("dateIndex", 0);
                positionBundle = new Bundle();
                smartStatusBundle = new Bundle();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Restores the values written in onSaveInstanceState under the same keys, so the two
            // methods must keep their key names in step.
            smartFace = savedInstanceState.getParcelable("SaveItem");
            positionBundle = savedInstanceState.getBundle("Position");
            smartStatusBundle = savedInstanceState.getBundle("SmartStatus");
            conditionText = new StringBuilder();
            conditionText.append(savedInstanceState.getString("allCondition"));

            otherPageMode = savedInstanceState.getBoolean("otherPageClickBool", false);
            isOnChangeGroup = savedInstanceState.getBoolean("isOnChangeGroup", false);

            dateIndex = savedInstanceState.getInt("dateIndex", 0);
        }

        // Cast to int once here; widths and heights derived from these values are not recomputed
        // on rotation inside this instance.
        screenWidth = (int) DisplayUtil.getScreenWidth(activity);
        screenHeight = (int) DisplayUtil.getScreenHeight(activity);
        rowHeight = (int) DisplayUtil.dpToPx(activity, 40);
    }

    /**
     * What codes handled by uiHandler; each case in its switch returns true, and any other code
     * returns false.
     */
    private final int msgNextPage = 1;
    private final int msgPrevPage = 2;
    private final int msgUpdateCondition = 3;
    private final int msgUpdateCount = 4;
    private final int msgLoadStocks = 5;
    private final int msgUpdateButtons = 6;
    private final int msgNotifyAdapter = 7;
    private final int msgResizeList = 8;
    private final int msgBindStocks = 10;
    private final int msgToggleDelete = 11;

    /**
     * When true, handling a refresh scrolls the list back to the top.
     */
    private boolean isOnChangeGroup;
    /**
     * Selects the range request over the day request, description-style condition text, and the
     * extra-price flag check.
     */
    private boolean otherPageMode = false;

    /**
     * The Handler(Callback) constructor binds it to the Looper of the thread that constructs the
     * fragment; network callbacks post here so that view changes run on that thread, one message
     * at a time in posting order.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                // Flags come from the bundle packed by sendRefreshMessage, while otherPageMode is
                // read when the message is handled, not when it was posted.
                case msgUpdateCondition:
                    Bundle bundle = message.getData();
                    boolean isChangeGroup = bundle.getBoolean("isChangeGroup", false);
                    boolean isD = bundle.getBoolean("isD", false);

                    if (isChangeGroup) {
                        scrollView.setScrollY(0);
                    }

                    if (otherPageMode) {
                        requestRangePage(isD);
                    } else {
                        requestDayPage(isD);
                    }
                    return true;

                case msgLoadStocks:
                    requestStockQuotes();
                    return true;

                // 上一頁
                case msgPrevPage:

                    // Converts to a one-based page, so the step back happens only from the second
                    // page on. With currentPage 0 the value is 1 and nothing happens.
                    int nowPrevPage = currentPage + 1;
                    if (nowPrevPage > 1) {
                        currentPage--;
                        // Clears the mapping before the request so quotes for the old page are
                        // ignored while the new page loads.
                        positionBundle.clear();

                        // 點選
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        sendRefreshMessage(deleteMode);
                    }

                    return true;

                // 下一頁
                case msgNextPage:

                    // One-based page compared with the page count: with totalPages 3 and
                    // currentPage 2 the value is 3, which is not below 3, so the last page stays
                    // put.
                    int nowPage = currentPage + 1;

                    if (nowPage < totalPages) {

                        currentPage++;
                        positionBundle.clear();

                        // 點選
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }
                        sendRefreshMessage(deleteMode);
                    }

                    return true;

                // The Boolean in obj decides which of the two summary layouts gets the drawable
                // and which gets the flat 0xff2c3235 colour.
                case msgToggleDelete:

                    Boolean hasDelete = (Boolean) message.obj;

                    if (hasDelete) {
                        totalLayout.setBackgroundResource(DrawableIds.shape_smart_level2);
                        deleteLayout.setBackgroundColor(0xff2c3235);
                    } else {
                        totalLayout.setBackgroundColor(0xff2c3235);
                        deleteLayout.setBackgroundResource(DrawableIds.shape_smart_level2);
                    }
                    return true;

                case msgUpdateCount:

                    // This local shadows the field and holds the one-based page for the counter
                    // text.
                    int currentPage = SmartHistoryFragment.this.currentPage + 1;

                    DisplayUtil.setTextFitColor(countOfStocks, Integer.toString(matchCount), screenWidth / 7, (int) DisplayUtil.dpToPx(activity, 14), highlightColor);
                    DisplayUtil.setTextFit(nowPageCountTxt, currentPage + "/" + totalPages, screenWidth / 5, DisplayUtil.dpToPx(activity, 12));
                    DisplayUtil.setTextFitColor(countOfDeleteStocks, Integer.toString(deletedCount), screenWidth / 7, (int) DisplayUtil.dpToPx(activity, 14), highlightColor);

                    // The delete tab can be tapped only when the last response reported deleted
                    // stocks.
                    if (deletedCount == 0) {
                        deleteLayout.setEnabled(false);
                    } else {
                        deleteLayout.setEnabled(true);
                    }

                    // Runs after the counter text so the buttons agree with the same currentPage
                    // and totalPages values.
                    updatePageButtons();

                    return true;

                // Rebuild the condition text of the smart face
                case msgUpdateButtons:
                    // Rebuilds conditionText; the trailing separator is stripped only from the
                    // local copy, so conditionText keeps its separator.
                    if(smartFace != null){
                        buildOtherPriceText();

                        String otherPriceString = "";
                        if (conditionText != null) {
                            otherPriceString = conditionText.toString();
                            // Remove trailing 、 if present
                            if (otherPriceString.endsWith("、")) {
                                otherPriceString = otherPriceString.substring(0, otherPriceString.length() - 1);
                            }
                        }
                    }
                    return true;

                // Notify adapter data changed (for visibility toggle)
                case msgNotifyAdapter:
                    // Used after the column toggle so every visible row rebinds with the new
                    // visibility of the range and extra-price views.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;

                case msgResizeList:
                    // Sizes the list to fit every row: rows times rowHeight plus 1dp for each gap
                    // between rows. For 3 rows at rowHeight 120px and 1dp = 3px that is 360 + 6 =
                    // 366px; an empty list gets height 0.
                    if (stockItems != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailListView.getLayoutParams();

                        if (stockItems.size() > 0) {
                            layoutParams.height = rowHeight * stockItems.size() + (int) DisplayUtil.dpToPx(activity, 1) * (stockItems.size() - 1);
                        }
                        else {
                            layoutParams.height = rowHeight * stockItems.size() ;
                        }
                        detailListView.setLayoutParams(layoutParams);
                    }
                    return true;

                case msgBindStocks:
                    // setItems copies stockItems but does not call notifyDataSetChanged; the later
                    // quote reply refreshes the adapter.
                    if (adapter != null) {
                        adapter.setItems(stockItems);
                    }

                    return true;
            }
            return false;
        }
    });

    //--------<updateStockItem >----------------

    private void updateStockItem(int pos, STKItem originItem, boolean isPush) {

        try {

            // A row is visible when pos lies in [first visible, first visible + child count). With
            // first visible 5 and 8 children, rows 5 to 12 are on screen and pos 7 is child 2.
            if (pos >= detailListView.getFirstVisiblePosition() && pos < (detailListView.getFirstVisiblePosition() + detailListView.getChildCount())) {
                int visiblePosition = pos - detailListView.getFirstVisiblePosition();
                View view = detailListView.getChildAt(visiblePosition);

                DetailViewHolder holder = (DetailViewHolder) view.getTag();

                STKItem item = stockItems.get(pos);

                ByteUtil.prepare(originItem);

                // Merging keeps the existing item object, so the holder views below bind the same
                // instance that is stored in the list.
                if (isPush) {
                    ByteUtil.merge(item, originItem);
                    stockItems.set(pos, item);
                } else {
                    stockItems.set(pos, originItem);
                }

                // Each view's tag holds the row it was last bound to in getView; a recycled view
                // showing another row fails the check and is left alone.
                if ((Integer) holder.nameText.getTag() == pos && (Integer) holder.nameSubText1.getTag() == pos && (Integer) holder.nameSubText2.getTag() == pos) {
                    holder.nameText.setSTKItem(item);
                    holder.nameText.invalidate();
                }

                if ((Integer) holder.nowPriceText.getTag() == pos) {
                    holder.nowPriceText.setSTKItem(item);
                    holder.nowPriceText.invalidate();
                }

                if ((Integer) holder.rangeText.getTag() == pos) {
                    holder.rangeText.setSTKItem(item);
                    holder.rangeText.invalidate();
                }

            } else {

                // Off-screen rows only update the stored data, which getView shows the next time
                // the row is bound after a fresh setItems.
                STKItem item = stockItems.get(pos);
                ByteUtil.prepare(originItem);

                if (isPush) {
                    ByteUtil.merge(item, originItem);
                    stockItems.set(pos, item);
                } else {
                    stockItems.set(pos, originItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the push listener when the view goes, so later pushes no longer reach handlers that
     * touch destroyed views, then asks PublishTelegram to cancel "P".
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (NetworkManager.getInstance().hasPushListener(pushListener)) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        sendPageExit();
    }

    /**
     * Created lazily by whichever callback runs first; every non-empty query result is fed into it
     * so that later pushes marked with "_C" are parsed against it.
     */
    private RDXParser.RDXSession rdxSession;

    //<-------- stockSocket variables -------->

    private PacketListener responseCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(response.data));

            if (result.count > 0) {

                Message message = new Message();
                message.what = 0;
                message.obj = result;
                quoteHandler.sendMessage(message);

                if (rdxSession == null) {
                    rdxSession = new RDXParser.RDXSession();
                }
                rdxSession.update(result);

                // Registers only while the view exists and only once, since onDestroyView removes
                // the listener and a second add would duplicate deliveries.
                if (getView() != null && !NetworkManager.getInstance().hasPushListener(pushListener)) {
                    NetworkManager.getInstance().addPushListener(pushListener);
                }

                String telegramType = response.telegramType;

                PublishTelegram.getInstance().send(StockIdTable.toPushKey(telegramType, null), null, null);
            }
        }

        @Override
        public void onClosed() {
        }
    };

    //<-------- pushSocket variables -------->

    private PushListener pushListener = new PushListener() {

        @Override
        public void onPushMessage(String stats, String description) {
            loadingIndicator.showMessage(activity, description);
        }

        @Override
        public void onPushData(String pushTelegramType, String telegramType, byte[] data) {

            ParseResult result;

            if (rdxSession == null) {
                rdxSession = new RDXParser.RDXSession();
            }

            // Types containing "_C" after the first character are parsed by rdxSession with the
            // part after the marker, for example "AB_CXY" gives "XY". A type that starts with "_C"
            // has indexOf 0 and takes the full-parse branch.
            if (pushTelegramType.indexOf("_C") > 0) {

                pushTelegramType = pushTelegramType.substring(pushTelegramType.indexOf("_C") + "_C".length());
                result = rdxSession.parsePush(pushTelegramType, telegramType, ConfigLoader.decode(data));

            } else {

                byte[] array = (byte[]) data;

                result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ConfigLoader.decode(array));

                // Only the first parsed item's code is checked; a push whose first code is not on
                // the current page is dropped.
                STKItem stkItem = result.items.get(0);
                if ( !positionBundle.containsKey(stkItem.code) ){
                    result = null;
                }
            }

            if (result == null) {
                return;
            }

            if (DEBUG) Log.d(TAG, "stks.list.size() " + result.items.size());

            dataReceived = true;

            Message message = new Message();
            // The row of the first item, or -1 when its code is unknown; pushHandler uses this
            // value only when the result has exactly one item.
            message.what = positionBundle.getInt(result.items.get(0).code, -1);
            message.obj = result;

            pushHandler.sendMessage(message);
        }
    };

    //<-------- quoteHandler -------->

    private Handler quoteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            ParseResult result = (ParseResult) message.obj;

            if (result != null) {

                for (STKItem item : result.items) {
                    int index = positionBundle.getInt(item.code, -1);

                    if (index >= 0) {
                        updateStockItem(index, item, false);
                    }

                }
            }

            if (adapter != null) {
                adapter.setItems(stockItems);
                adapter.notifyDataSetChanged();
            }

            return true;
        }
    });

    //<-------- pushHandler -------->

    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (!dataReceived) {
                return true;
            }

            int index = message.what;
            ParseResult result = (ParseResult) message.obj;

            if (result.items.size() == 1) {

                STKItem item = result.items.get(0);

                if (index >= 0) {
                    updateStockItem(index, item, true);
                }

            } else {

                for (STKItem item : result.items) {

                    int pos = positionBundle.getInt(item.code, -1);

                    if (pos >= 0) {
                        updateStockItem(pos, item, true);
                    }
                }

            }

            if (adapter != null) {
                adapter.setItems(stockItems);
                adapter.notifyDataSetChanged();
            }

            return true;
        }
    });


    /**
     * Applies a stock page response to the list state.
     */

    private void applyResult(StockPageResponse result, int page, Boolean isDelete) {

        StringBuilder builder;

        builder = new StringBuilder();

        if (!isDelete && result.items != null) {

            totalPages = result.totalPages;
            String apiDate = result.date;
            if (apiDate != null) {
                // The date code is stored as is, and an 8-or-more-char date such as "YYYYMMDD" is
                // shown as "MM/DD" from chars 4-6 and 6-8; a shorter date is shown unchanged.
                rawDate = result.dateCode;
                // ── Format to MM/dd ──
                displayDate = apiDate;

                if (apiDate.length() >= 8) {
                    displayDate = result.date.substring(4, 6) + "/" + result.date.substring(6, 8);
                }
            }
            matchCount = result.matchCount;
            deletedCount = result.deletedCount;

            // Collects the codes as a comma-joined string and records each code's status for the
            // ordering below and for the row status icon.
            for(StockPageResponse.StockPageItem item : result.items){

                builder.append(item.code);
                builder.append(",");

                if(smartStatusBundle != null){
                    smartStatusBundle.putChar(item.code,item.status);
                }

            }

            if (DEBUG) Log.d(TAG, " stockId " + builder.toString());


            if(DEBUG)Log.d(TAG, " matchCount = " + matchCount + " page = " + page + "  totalPage = " + totalPages);

            // An empty page goes to the else branch, which clears the rows and nulls stockIds so
            // no quote query is sent.
            if( ! builder.toString().isEmpty() ){

                //---accquire stockId
                if (builder.toString().endsWith(",")) {
                    // The trailing comma is cut before splitting, for example "A,B," becomes
                    // ["A","B"].
                    stockIds = builder.toString().substring(0, builder.toString().length() - 1).split(",");
                } else {
                    stockIds = builder.toString().split(",");
                }

                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<>();
                }

                if (stockIds != null) {
                    StringBuffer tempBuffer = new StringBuffer();

                    // Two passes keep the server order within each group but move 'A' rows first:
                    // codes X(B), Y(A), Z(A) become Y, Z, X. Bundle.getChar returns 0 for a
                    // missing code, so such codes fall into the second pass; if smartStatusBundle
                    // is null, neither pass adds a row.
                    for(int i = 0 ; i < stockIds.length ; i++){

                        if(smartStatusBundle != null && smartStatusBundle.getChar(stockIds[i]) == 'A' ){
                            STKItem item = new STKItem();
                            item.code = stockIds[i];

                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<>();
                            }

                            tempBuffer.append(stockIds[i]);
                            tempBuffer.append(",");
                        }

                    }

                    for(int i = 0 ; i < stockIds.length ; i++){

                        if(smartStatusBundle != null && smartStatusBundle.getChar(stockIds[i]) != 'A'){
                            STKItem item = new STKItem();
                            item.code = stockIds[i];

                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<>();
                            }

                            tempBuffer.append(stockIds[i]);
                            tempBuffer.append(",");
                        }

                    }

                    // Row indexes follow the new order. Entries are added without clearing, so
                    // callers clear positionBundle before a page change; a code listed twice keeps
                    // its later index.
                    for (int i = 0; i < stockItems.size(); i++) {
                        if (positionBundle != null) {
                            positionBundle.putInt(stockItems.get(i).code, i);
                        }
                    }

                    // Rebuilt in display order so the quote query and the rows line up;
                    // String.split drops the trailing empty entry left by the last comma.
                    stockIds = tempBuffer.toString().split(",");
                }
            } else {
                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<>();
                }
                stockIds = null;
            }
        } else if(isDelete && result.deletedIds != null){

            totalPages = result.totalPages;
            String apiDate = result.date;
            if (apiDate != null) {
                rawDate = result.dateCode;
                // ── Format to MM/dd ──
                displayDate = apiDate;

                if (apiDate.length() >= 8) {
                    displayDate = result.date.substring(4, 6) + "/" + result.date.substring(6, 8);
                }
            }

            for(String str : result.deletedIds){
                builder.append(str);
                builder.append(",");
            }

            if (DEBUG) Log.d(TAG, " stockId " + builder.toString());

            if(DEBUG)Log.d(TAG, " matchCount = " + matchCount + " page = " + page + "  totalPage = " + totalPages);

            // When deletedIds is empty, stockItems and stockIds keep their previous contents and
            // the same rows are bound again.
            if( ! builder.toString().isEmpty() ){

                //---accquire stockId
                if (builder.toString().endsWith(",")) {
                    stockIds = builder.toString().substring(0, builder.toString().length() - 1).split(",");
                } else {
                    stockIds = builder.toString().split(",");
                }

                if (stockItems != null) {
                    stockItems.clear();
                } else {
                    stockItems = new ArrayList<>();
                }

                if (stockIds != null) {
                    StringBuffer tempBuffer = new StringBuffer();

                    for(int i = 0 ; i < stockIds.length ; i++){

                        if(smartStatusBundle != null && smartStatusBundle.getChar(stockIds[i]) == 'A' ){
                            STKItem item = new STKItem();
                            item.code = stockIds[i];

                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<>();
                            }

                            tempBuffer.append(stockIds[i]);
                            tempBuffer.append(",");
                        }

                    }

                    for(int i = 0 ; i < stockIds.length ; i++){

                        if(smartStatusBundle != null && smartStatusBundle.getChar(stockIds[i]) != 'A'){
                            STKItem item = new STKItem();
                            item.code = stockIds[i];

                            if (stockItems != null) {
                                stockItems.add(item);
                            } else {
                                stockItems = new ArrayList<>();
                            }

                            tempBuffer.append(stockIds[i]);
                            tempBuffer.append(",");
                        }

                    }

                    for (int i = 0; i < stockItems.size(); i++) {
                        if (positionBundle != null) {
                            positionBundle.putInt(stockItems.get(i).code, i);
                        }
                    }

                    stockIds = tempBuffer.toString().split(",");
                }
            }
        }  else {

            // Reached when the expected list is absent: the page resets to the first one, counts
            // are taken from the response, and no rows or quote query remain.
            currentPage = 0;
            totalPages = result.totalPages;

            rawDate = result.dateCode;
            // ── Format to MM/dd ──
            String apiDate = result.date;
            displayDate = (apiDate.length() >= 8) ? result.date.substring(4, 6) + "/" + result.date.substring(6, 8) : result.date;

            deletedCount = result.deletedCount;
            matchCount = result.matchCount;

            if (stockItems != null) {
                stockItems.clear();
            } else {
                stockItems = new ArrayList<>();
            }

            stockIds = null;

        }

        // The handler runs these in posting order: bind the empty rows, update the counters and
        // buttons, size the list, then request quotes for stockIds.
        uiHandler.sendEmptyMessage(msgBindStocks);
        uiHandler.sendEmptyMessage(msgUpdateCount);
        uiHandler.sendEmptyMessage(msgResizeList);
        uiHandler.sendEmptyMessage(msgLoadStocks);
    }

    /**
     * Build the condition text for each condition id of the smart face
     */
    private void buildOtherPriceText() {

        if (smartFace != null && StockCache.stockInfos != null) {
            String[] stockCodeArray = smartFace.conditionIds.split(",");
            conditionText = new StringBuilder();

            int count = stockCodeArray.length;
            for (int i = 0; i < count; i++) {
                StockExtraInfo extraInfo = StockCache.stockInfos.get(stockCodeArray[i]);
                if (extraInfo != null) {
                    if(otherPageMode){
                        conditionText.append("● ").append(extraInfo.description.replaceAll("&&", "\n●"));
                    }else {
                        conditionText.append(extraInfo.name).append("、");
                    }
                }
            }
        }
    }



    /**
     * Requests the stock page of the smart face's conditions
     */

    private void requestDayPage(Boolean isDelete){

        if (smartFace == null || smartFace.conditionIds.equals("")) {
            return;
        }

        String[] idArray = smartFace.conditionIds.split(",");
        int[] stockArray = new int[idArray.length];

        for (int i = 0; i < idArray.length; i++) {
            stockArray[i] = Integer.parseInt(idArray[i]);
        }

        // Captured for the callback, where applyResult only logs it.
        final int page = currentPage;

        if(isDelete){

            // Delete requests send the same day offset and page; their responses do not report
            // dates to the listener.
            PublishTelegram.getInstance().request(SmartRequestBuilder.buildDeletePage(4-dateIndex, stockArray, page, 50), new PacketListener(){

                @Override
                public void onResponse(TelegramResponse response) {

                    StockPageResponse rs = ResponseParser.parseDeletePage(response.data);
                    applyResult(rs, page, isDelete);
                }

                @Override
                public void onClosed() {

                }
            });

        }else {

            PublishTelegram.getInstance().request(SmartRequestBuilder.buildDayPage(4-dateIndex, stockArray , page ,50), new PacketListener(){

                @Override
                public void onResponse(TelegramResponse response) {

                    StockPageResponse rs = ResponseParser.parseDayPage(response.data);

                    // Dates are reported in the reverse of the response order, each shortened to
                    // "MM/DD" when it has at least 8 chars, before the page itself is applied.
                    if (rs != null && rs.dates != null && dateListener != null) {
                        ArrayList<String> formatted = new ArrayList<>();

                        for (int i = rs.dates.size() - 1; i >= 0; i--) {
                            String d = rs.dates.get(i);
                            String date = (d.length() >= 8)
                                    ? d.substring(4, 6) + "/" + d.substring(6, 8)
                                    : d;
                            formatted.add(date);
                        }
                        dateListener.onDatesLoaded(formatted);
                    }
                    applyResult(rs, page, isDelete);
                }

                @Override
                public void onClosed() {

                }
            });
        }
    }

    /**
     * Builds one query from the grouped keys of the current codes and sends it with
     * responseCallback; StockIdTable.group must return at least five rows with a key in column 1.
     * With no codes, only the progress dialog is dismissed.
     */
    private void requestStockQuotes() {

        if (stockIds != null) {

            stockKeys = StockIdTable.group(stockIds);

            String keys = stockKeys[0][1] + stockKeys[1][1] + stockKeys[2][1] + stockKeys[3][1] + stockKeys[4][1];

            PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery(keys), responseCallback);

        } else {

            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Posts the refresh with both flags packed in a bundle; isOnChangeGroup is read here, but the
     * request mode is chosen only when the message is handled.
     */
    private void sendRefreshMessage(Boolean isDelete) {

        Message message = new Message();
        message.what = msgUpdateCondition;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChangeGroup", isOnChangeGroup);
        bundle.putBoolean("isD", isDelete);
        message.setData(bundle);

        uiHandler.sendMessage(message);
    }

    private void sendPageExit() {
        PublishTelegram.getInstance().cancel("P");
    }

    /**
     * Enables and styles the page buttons for four cases: only page, first page, last page and
     * middle page. With totalPages 0, page 0 takes the first-page branch and next stays enabled,
     * but msgNextPage then moves nowhere because 1 < 0 is false.
     */
    private void updatePageButtons() {

        if (nextPageBtn == null || prePageBtn == null)
            return;

        int page = currentPage;

        // 只有一頁
        if (page == 0 && totalPages == 1) {

            prePageBtn.setBackgroundResource(DrawableIds.b_stab_btn_up_mid_d);
            prePageBtn.setEnabled(false);

            nextPageBtn.setBackgroundResource(DrawableIds.b_stab_btn_down_mid_d);
            nextPageBtn.setEnabled(false);

        } // 第一頁
        else if (page == 0) {

            prePageBtn.setBackgroundResource(DrawableIds.b_stab_btn_up_mid_d);
            prePageBtn.setEnabled(false);

            nextPageBtn.setEnabled(true);
            nextPageBtn.setBackgroundResource(DrawableIds.smart_next_page_selector);

        } // 最後一頁
        else if (page == totalPages - 1) {

            prePageBtn.setBackgroundResource(DrawableIds.smart_pre_page_selector);
            prePageBtn.setEnabled(true);

            nextPageBtn.setEnabled(false);
            nextPageBtn
                    .setBackgroundResource(DrawableIds.b_stab_btn_down_mid_d);

        } // 中間頁
        else {

            prePageBtn.setEnabled(true);
            prePageBtn.setBackgroundResource(DrawableIds.smart_pre_page_selector);

            nextPageBtn.setEnabled(true);
            nextPageBtn.setBackgroundResource(DrawableIds.smart_next_page_selector);
        }
    }

    /**
     * Requests a range page of 50 items for a single condition id, with 'D' asking for deleted
     * stocks and a space for matched ones. Unlike requestDayPage, the reply is handled inline and
     * also fills priceValues, but sets no dates on the fragment.
     */
    private void requestRangePage(Boolean isDelete) {

        if (smartFace == null) {
            return;
        }

        String stock = smartFace.conditionIds;
        String stockCode = stock;

        // One trailing comma is cut so that "12," parses; conditionIds holding several ids makes
        // Integer.parseInt throw.
        if(stock.endsWith(",")){
            stockCode =  smartFace.conditionIds.substring(0, stock.length() - 1);
        }

        int stockId = Integer.parseInt(stockCode);

        final int page = currentPage;

        char x = isDelete ? 'D' : ' ';

        PublishTelegram.getInstance().request(SmartRequestBuilder.buildRangePage(4-dateIndex, stockId, x, page, 50), new PacketListener(){

            @Override
            public void onResponse(TelegramResponse response) {

                RangePageResponse rs = ResponseParser.parseRangePage(response.data);
                StringBuffer strBuf = new StringBuffer();

                // Replaced on every response, including delete responses, so extra prices always
                // belong to the last range reply.
                priceValues = new ArrayList<>();

                if (rs != null && rs.dates != null && dateListener != null) {
                    ArrayList<String> formatted = new ArrayList<>();
                    for (int i = rs.dates.size() - 1; i >= 0; i--) {
                        String d = rs.dates.get(i);
                        String date = (d.length() >= 8)
                                ? d.substring(4, 6) + "/" + d.substring(6, 8)
                                : d;
                        formatted.add(date);
                    }
                    dateListener.onDatesLoaded(formatted);
                }


                // Here the match count is kept while deleted stocks are shown, while the deleted
                // count always follows the response.
                if (rs.items != null) {

                    totalPages = rs.totalPages;

                    if (x != 'D') matchCount = rs.matchCount;
                    deletedCount = rs.deletedCount;

                    for (RangePageResponse.RangePageItem item : rs.items) {

                        strBuf.append(item.code);
                        strBuf.append(",");
                        if (smartStatusBundle != null) {
                            smartStatusBundle.putChar( item.code, item.status);
                        }

                        // A null placeholder keeps each entry at the same index as its item in the
                        // response order.
                        if (item.values != null && item.values.length > 0) {
                            priceValues.add(item.values);
                        } else {
                            priceValues.add(null);
                        }
                    }

                    //---accquire stockId
                    if (strBuf.toString().isEmpty()) {
                        stockIds = null;
                    } else if (strBuf.toString().endsWith(",")) {
                        stockIds = strBuf.toString().substring(0, strBuf.toString().length() - 1).split(",");
                    } else {
                        stockIds = strBuf.toString().split(",");
                    }

                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<>();
                    }

                    if (stockIds != null) {
                        StringBuffer tempBuffer = new StringBuffer();

                        // Same status ordering as in applyResult: 'A' rows first, then the rest,
                        // each group in server order.
                        for (int i = 0; i < stockIds.length; i++) {

                            if (smartStatusBundle != null && smartStatusBundle.getChar(stockIds[i]) == 'A') {
                                STKItem item = new STKItem();
                                item.code = stockIds[i];

                                if (stockItems != null) {
                                    stockItems.add(item);
                                } else {
                                    stockItems = new ArrayList<>();
                                }

                                tempBuffer.append(stockIds[i]);
                                tempBuffer.append(",");
                            }

                        }

                        for (int i = 0; i < stockIds.length; i++) {

                            if (smartStatusBundle != null && smartStatusBundle.getChar(stockIds[i]) != 'A') {
                                STKItem item = new STKItem();
                                item.code = stockIds[i];

                                if (stockItems != null) {
                                    stockItems.add(item);
                                } else {
                                    stockItems = new ArrayList<>();
                                }

                                tempBuffer.append(stockIds[i]);
                                tempBuffer.append(",");
                            }

                        }

                        for (int i = 0; i < stockItems.size(); i++) {
                            if (positionBundle != null) {
                                positionBundle.putInt(stockItems.get(i).code, i);
                            }
                        }

                        stockIds = tempBuffer.toString().split(",");

                    }
                } else{

                    // No item list: reset to an empty first page, still taking the counts from the
                    // response.
                    currentPage = 0;
                    totalPages = rs.totalPages;
                    deletedCount = rs.deletedCount;
                    if (x != 'D') matchCount = rs.matchCount;

                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<>();
                    }

                    stockIds = null;
                }

                // Same four UI messages, in the same order, as at the end of applyResult.
                uiHandler.sendEmptyMessage(msgBindStocks);
                uiHandler.sendEmptyMessage(msgUpdateCount);
                uiHandler.sendEmptyMessage(msgResizeList);
                uiHandler.sendEmptyMessage(msgLoadStocks);
            }

            @Override
            public void onClosed() {

            }
        });
    }

    public void setDateListener(OnDatesLoadedListener listener) {
        this.dateListener = listener;
    }

    /**
     * Returns -1 when the first value is larger, 1 when it is smaller, and 0 when they are equal
     * or the second is 0. With yesterday close 10 and deal 11 the result is 1, which getView shows
     * as up; a deal of 0 gives 0.
     */
    public int compareValues(double fValue, double sValue) {
        if (sValue == 0) {
            return 0;
        }

        if (fValue > sValue) {
            return -1;
        } else if (fValue < sValue) {
            return 1;
        }

        return 0;
    }

    /**
     * Parses both strings as doubles, counting a string that fails to parse as 0, so a deal of
     * "--" compares as 0 and the result is 0. A null on either side gives 0 at once.
     */
    public int compareStrings(String first, String second) {

        if (first == null || second == null) {
            return compareValues(0, 0);
        }

        double fValue = 0;
        double sValue = 0;

        try {
            fValue = Double.parseDouble(first);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        try {
            sValue = Double.parseDouble(second);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return compareValues(fValue, sValue);
    }

    /**
     * Writes the keys that onCreate reads back. Only these values are restored, so a recreated
     * fragment starts on page 0 of the matched list with the extra-price toggle off.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SaveItem", smartFace);
        outState.putBundle("Position",positionBundle);
        outState.putBundle("SmartStatus",smartStatusBundle);
        if(conditionText != null){
            outState.putString("allCondition",conditionText.toString());
        }

        outState.putBoolean("otherPageClickBool",otherPageMode);
        outState.putBoolean("isOnChangeGroup",isOnChangeGroup);

        outState.putInt("dateIndex", dateIndex);
    }

    /**
     * Inflates the layout, sizes and labels the summary, title and bottom bars, wires their
     * listeners and the list adapter, then posts the delete-tab styling and the first refresh,
     * which loads page data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(activity).inflate(LayoutIds.main_smart_group_history_layout, container, false);

        topConditionLayout = (RelativeLayout) rootView.findViewById(IdRes.top_conditition_layout);
        if(topConditionLayout != null){
            // Focus starts on the top condition area instead of a list row.
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        // Runs before any view is bound so conditionText reflects a face restored in onCreate.
        buildOtherPriceText();

        // ========== Bottom Quantity Summary ==========

        totalLayout = (LinearLayout) rootView.findViewById(IdRes.total_layout);
        deleteLayout = (LinearLayout) rootView.findViewById(IdRes.delete_layout);
        countLayout = (LinearLayout) rootView.findViewById(IdRes.calculute_howmany_stock_layout);
        countLayout.setBackgroundColor(backgroundColor);

        txtTotal = (TextView) rootView.findViewById(IdRes.txt_total);
        DisplayUtil.setTextFitColor(txtTotal, "共", screenWidth / 7, (int) DisplayUtil.dpToPx(activity, 14), textColor);

        countOfStocks = (TextView)rootView.findViewById(IdRes.count_of_stocks);
        DisplayUtil.setTextFitColor(countOfStocks, Integer.toString(matchCount), screenWidth / 7,(int) DisplayUtil.dpToPx(activity, 14), highlightColor);

        txtStocks = (TextView) rootView.findViewById(IdRes.txt_stocks);
        DisplayUtil.setTextFitColor(txtStocks, "檔", screenWidth / 7, (int) DisplayUtil.dpToPx(activity, 14), textColor);

        deleteTotal = (TextView)rootView.findViewById(IdRes.delete_total);
        DisplayUtil.setTextFitColor(deleteTotal, "汰除", screenWidth / 7, (int) DisplayUtil.dpToPx(activity, 14), textColor);

        countOfDeleteStocks = (TextView)rootView.findViewById(IdRes.count_of_delete_stocks);
        DisplayUtil.setTextFitColor(countOfDeleteStocks, Integer.toString(deletedCount), screenWidth / 7,(int) DisplayUtil.dpToPx(activity, 14), highlightColor);

        txtDelete = (TextView)rootView.findViewById(IdRes.txt_delete);
        DisplayUtil.setTextFitColor(txtDelete, "檔", screenWidth / 7, (int) DisplayUtil.dpToPx(activity, 14), textColor);

        // ========== Bottom Quantity Summary End ==========

        // ========== Top Title Column ==========

        focusLine = rootView.findViewById(IdRes.focusline_id);

        FinanceRowLayout stickyBar = (FinanceRowLayout) rootView.findViewById(IdRes.stick_bar_layout);
        stickyBar.setIsTitle(true);

        titleColumnName = (TextView) rootView.findViewById(IdRes.title_column_name);
        titleColumnName.setBackgroundColor(Color.BLACK);
        // Left padding is 3/10 of a row height, and the name title may take 3/10 of the screen
        // width.
        titleColumnName.setPadding(rowHeight * 3 / 10, 0, 0, 0);
        DisplayUtil.setTextFit(titleColumnName, properties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), screenWidth * 3 / 10, DisplayUtil.dpToPx(activity, 12));

        titleColumnNowPrice = (TextView) rootView.findViewById(IdRes.title_column_nowprice);
        titleColumnNowPrice.setBackgroundColor(Color.BLACK);
        DisplayUtil.setTextFit(titleColumnNowPrice, properties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));

        titleColumnOtherPrice = (TextView) rootView.findViewById(IdRes.title_column_other_price);
        titleColumnOtherPrice.setBackgroundColor(Color.BLACK);

        // Same title choice as in onActivityResult: the first extra-price name only when the cache
        // holds an entry for the whole conditionIds string and the toggle is on.
        if (smartFace != null) {
            if (smartFace != null && StockCache.stockInfos != null) {
                StockExtraInfo stockExtraInfo = StockCache.stockInfos.get(smartFace.conditionIds);
                if (stockExtraInfo != null) {
                    if (showOtherPriceValue) {
                        DisplayUtil.setTextFit(titleColumnOtherPrice, stockExtraInfo.otherPriceNames[0], screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                    } else {
                        DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                    }
                } else {
                    DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                }
            } else {
                DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
            }
        } else {
            DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
        }

        otherPriceLayout = (RelativeLayout) rootView.findViewById(IdRes.other_price_layout);
        haveOtherPriceBtn = (ImageView) rootView.findViewById(IdRes.have_other_price_btn);

        // The indicator is sized to 8dp on both sides in pixels, whatever size the layout file
        // gives it.
        RelativeLayout.LayoutParams haveOtherPriceBtnLayoutParams = (RelativeLayout.LayoutParams) haveOtherPriceBtn.getLayoutParams();
        haveOtherPriceBtnLayoutParams.height = (int) DisplayUtil.dpToPx(activity, 8);
        haveOtherPriceBtnLayoutParams.width = (int) DisplayUtil.dpToPx(activity, 8);
        haveOtherPriceBtn.setLayoutParams(haveOtherPriceBtnLayoutParams);

        // Must run after titleColumnOtherPrice and haveOtherPriceBtn are found, since it restyles
        // both.
        updateOtherPriceFlag();

        otherPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only when an extra-price name exists for the condition; it
                // flips the header text and then redraws every row through msgNotifyAdapter.
                if (hasOtherPrice && StockCache.stockInfos != null) {
                    String stockCode = smartFace.conditionIds;
                    StockExtraInfo stockExtraInfo = StockCache.stockInfos.get(stockCode);
                    if (stockExtraInfo != null) {
                        showOtherPriceValue = !showOtherPriceValue;

                        if (showOtherPriceValue) {
                            DisplayUtil.setTextFit(titleColumnOtherPrice, stockExtraInfo.otherPriceNames[0], screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                        } else {
                            DisplayUtil.setTextFit(titleColumnOtherPrice, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                        }
                        uiHandler.sendEmptyMessage(msgNotifyAdapter);
                    }
                }
            }
        });

        titleColumnSelfChoose = (TextView) rootView.findViewById(IdRes.title_column_selfchoose);
        titleColumnSelfChoose.setBackgroundColor(Color.BLACK);
        DisplayUtil.setTextFit(titleColumnSelfChoose, properties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), screenWidth / 5, DisplayUtil.dpToPx(activity, 12));

        // ========== Top Title Column End ==========

        // ========== Bottom Band ==========

        bottomLayout = (PercentRelativeLayout) rootView.findViewById(IdRes.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(backgroundColor);

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Eight percent of the screen height, for example 160px on a 2000px screen; the params
        // object is changed in place.
        bottomLayoutParams.height = (screenHeight * 8) / 100;

        // Stays disabled until msgUpdateCount sees a deleted count above 0.
        deleteLayout.setEnabled(false);

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when switching from the matched list: it starts the deleted list at
                // its first page with an empty code map and restyles the two tabs.
                if (!deleteMode) {
                    deleteMode = true;

                    currentPage = 0;
                    positionBundle.clear();

                    sendRefreshMessage(deleteMode);
                    Message message = new Message();
                    message.what = msgToggleDelete;
                    message.obj = deleteMode;
                    uiHandler.sendMessage(message);
                }
            }
        });

        totalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the delete tab: switches back to the matched list at its first page.
                if (deleteMode) {
                    deleteMode = false;

                    currentPage = 0;
                    positionBundle.clear();

                    sendRefreshMessage(deleteMode);
                    Message message = new Message();
                    message.what = msgToggleDelete;
                    message.obj = deleteMode;
                    uiHandler.sendMessage(message);
                }
            }
        });

        nextPageBtn = (Button) rootView.findViewById(IdRes.next_content_page);
        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(msgNextPage);
            }
        });

        prePageBtn = (Button) rootView.findViewById(IdRes.pre_content_page);
        prePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(msgPrevPage);
            }
        });

        nowPageCountTxt = (TextView) rootView.findViewById(IdRes.now_page_count_txt);
        nowPageCountTxt.setBackgroundColor(Color.BLACK);
        DisplayUtil.setTextFit(nowPageCountTxt, (currentPage + 1) + "/" + totalPages, screenWidth / 5, DisplayUtil.dpToPx(activity, 12));

        // Page picker dialog
        nowPageCountTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offers pages "1" to totalPages, for example ["1","2","3"] for 3 pages; the
                // picked position is zero-based and becomes currentPage directly.
                int s = totalPages;
                String[] sArray = new String[s];
                Bundle args = new Bundle();

                for (int i=0; i < s ; i++) {
                    sArray[i] = String.valueOf(i+1) ;
                }

                args.putString("title", properties.getProperty("PAGE_DOALOG_TITLE", ""));
                args.putString("back", properties.getProperty("CLOSE", ""));
                args.putStringArray("menu", sArray);

                pageDialog = DialogUtil.createListDialog(activity, args, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pageDialog.dismiss();

                        currentPage = position;
                        // Cleared before the refresh, as for the page buttons, so quotes for the
                        // old page find no row.
                        positionBundle.clear();

                        // 點選
                        if (focusLine != null) {
                            focusLine.setFocusable(true);
                            focusLine.setFocusableInTouchMode(true);
                            focusLine.requestFocus();
                        }

                        sendRefreshMessage(deleteMode);
                    }
                },currentPage);


                pageDialog.show();
            }
        });

        // ========== Bottom Band End ==========

        scrollView = (StickyScrollView) rootView.findViewById(IdRes.smart_content_scrollview);

        detailListView = (ListView) rootView.findViewById(IdRes.smart_detail_listview);

        adapter = new SmartDetailAdapter();

        detailListView.setAdapter(adapter);

        // Opens stock detail through loadingIndicator, passing all current rows and the tapped
        // index so the detail screen can move between them.
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");

                Bundle parameters = new Bundle();
                parameters.putParcelableArrayList("ItemSet", stockItems);
                parameters.putInt("ItemPosition", position);

                bundle.putBundle("Config", parameters);
                loadingIndicator.doFunctionEvent(bundle);
            }
        });

        // Both messages run after onCreateView returns: first the tab styling for the current
        // mode, then the request for the current page.
        Message msg = new Message();
        msg.what = msgToggleDelete;
        msg.obj = deleteMode;
        uiHandler.sendMessage(msg);
        sendRefreshMessage(deleteMode);

        return rootView;
    }

    // Update the flag for otherPrice availability
    private void updateOtherPriceFlag() {
        if (otherPageMode) {
            Hashtable<String, StockExtraInfo> stockInfos = StockCache.stockInfos;
            if (stockInfos != null) {
                StockExtraInfo stockInfo = stockInfos.get(smartFace.conditionIds);
                if (stockInfo != null) {
                    if (!stockInfo.otherPriceNames[0].equals("")) {
                        hasOtherPrice = true;
                        titleColumnOtherPrice.setBackgroundColor(0xff1a2125);
                        haveOtherPriceBtn.setVisibility(View.VISIBLE);
                    } else {
                        hasOtherPrice = false;
                        titleColumnOtherPrice.setBackgroundColor(Color.BLACK);
                        haveOtherPriceBtn.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Binds rows from its own copy of the item list; getCount is 0 until the first setItems. Each
     * bind also records the row index in the tags of the holder views for updateStockItem.
     */
    private class SmartDetailAdapter extends BaseAdapter {

        ArrayList<STKItem> items;

        /**
         * Sizes in pixels, computed once when the adapter is created in onCreateView.
         */
        float textSize = DisplayUtil.dpToPx(activity, 16);
        int iconSize = (int) DisplayUtil.dpToPx(activity, 25);
        int textMargin = (int) DisplayUtil.dpToPx(activity, 16);

        /**
         * Copies the list so later changes to stockItems do not reach the adapter until the next
         * call.
         */
        public void setItems(ArrayList<STKItem> items) {
            this.items = new ArrayList<STKItem>(items);
        }

        @Override
        public int getCount() {

            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {

            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @SuppressLint("RtlHardcoded")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            DetailViewHolder holder;

            // A new row view is inflated and configured once and keeps its holder in its tag;
            // recycled views reuse that holder and skip this setup.
            if (convertView == null) {

                holder = new DetailViewHolder();

                view = activity.getLayoutInflater().inflate(LayoutIds.smart_content_adapter_layout, parent, false);
                // The description records the position at inflation and is not updated when the
                // view is reused for another row.
                view.setContentDescription("smartposition" + position);

                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                holder.nameText = (DratetoTextView) view.findViewById(IdRes.text_name);
                holder.nameText.setStkItemKeyWithType("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(textSize);
                ViewGroup.MarginLayoutParams nameTextParams = (ViewGroup.MarginLayoutParams) holder.nameText.getLayoutParams();
                nameTextParams.leftMargin = rowHeight / 4;
                holder.nameText.setLayoutParams(nameTextParams);

                holder.nameSubText1 = (TextView) view.findViewById(IdRes.text_name_sub_1);

                holder.nameSubText2 = (TextView) view.findViewById(IdRes.text_name_sub_2);

                holder.nowPriceText = (DratetoTextView) view.findViewById(IdRes.adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(textSize);

                holder.rangeIcon = (UpDownImage) view.findViewById(IdRes.smart_range_status_icon);
                holder.rangeText = (DratetoTextView) view.findViewById(IdRes.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(textSize);

                holder.otherPriceText = (TextView) view.findViewById(IdRes.adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);

                holder.selfChooseIcon = (ImageView) view.findViewById(IdRes.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) holder.selfChooseIcon.getLayoutParams();
                lpp.width=lpp.height = iconSize;
                holder.selfChooseIcon.setLayoutParams(lpp);

                holder.statusIcon = (ImageView) view.findViewById(IdRes.product_status_img);
                RelativeLayout.LayoutParams statusIconLayoutParams = (RelativeLayout.LayoutParams) holder.statusIcon.getLayoutParams();
                statusIconLayoutParams.height = rowHeight / 2;
                statusIconLayoutParams.width = rowHeight / 2;
                holder.statusIcon.setLayoutParams(statusIconLayoutParams);

                RelativeLayout.LayoutParams rangeIconLayoutParams = (RelativeLayout.LayoutParams) holder.rangeIcon.getLayoutParams();
                rangeIconLayoutParams.height = (rowHeight * 5) / 12;
                rangeIconLayoutParams.width = (rowHeight * 5) / 12;
                holder.rangeIcon.setLayoutParams(rangeIconLayoutParams);

                holder.dealLight = view.findViewById(IdRes.light_deal);
                holder.updnLight = view.findViewById(IdRes.light_updn);

                view.setTag(holder);

            } else {

                view = convertView;
                holder = (DetailViewHolder) view.getTag();
            }

            STKItem item = (STKItem) getItem(position);

            // Positions outside the copied list return the view without binding any data.
            if (item == null) {
                return  view;
            }

            // Rows alternate between the base background and a slightly lighter colour.
            if (position % 2 == 0) {
                view.setBackgroundColor(backgroundColor);
            } else {
                view.setBackgroundColor(0xff171b1e);
            }

            // Switch visibility between rangeIcon/rangeText and otherPriceText based on showOtherPriceValue
            if (showOtherPriceValue) {
                holder.rangeText.setVisibility(View.GONE);
                holder.rangeIcon.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.rangeIcon.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            if (items != null && position < items.size()) {
                // US stocks show their code instead of the name
                if ( item.code != null && item.code.contains(".US") ) {
                    holder.nameText.setStkItemKey("CODE");
                }else{
                    holder.nameText.setStkItemKeyWithType("NAME","Portfolio");
                }
                holder.nameText.setSTKItem(item);
                holder.nameText.invalidate();

                holder.nowPriceText.setStkItemKey("DEAL");
                holder.nowPriceText.setSTKItem(item);
                holder.nowPriceText.invalidate();

                //UpDown
                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setSTKItem(item);
                holder.rangeText.invalidate();

                // Without a deal the icon is hidden: INVISIBLE keeps its space in the range
                // column, while GONE is used when the extra-price column replaces that column.
                if (item.deal == null) {

                    if (showOtherPriceValue) {
                        holder.rangeIcon.setVisibility(View.GONE);
                    } else {
                        holder.rangeIcon.setVisibility(View.INVISIBLE);
                    }

                } else {

                    if (showOtherPriceValue) {
                        holder.rangeIcon.setVisibility(View.GONE);
                    } else {
                        holder.rangeIcon.setVisibility(View.VISIBLE);
                    }

                    // Arguments are yesterday close then deal: a deal above the close gives 1 and
                    // the up icon, a deal below gives -1 and the down icon.
                    if ( compareStrings(item.yesterdayClose, item.deal) == 1 ) {
                        holder.rangeIcon.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if ( compareStrings(item.yesterdayClose, item.deal) == -1) {
                        holder.rangeIcon.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else {

                        // Equal values show the balance icon only for a real price; placeholder
                        // deals "--", "0" or "-" hide the icon instead.
                        if (!item.deal.equals("--") && !item.deal.equals("0") && !item.deal.equals("-")) {
                            holder.rangeIcon.setUpDownType(UpDownImage.UpDownType.BALANCE);
                        } else if (!showOtherPriceValue) {
                            holder.rangeIcon.setVisibility(View.INVISIBLE);
                        }
                    }

                    holder.rangeIcon.invalidate();
                }

                // Shows the first value of the entry at this position; rows whose entry is null
                // keep whatever text the view last had.
                if(priceValues != null && priceValues.size() > 0){
                    if(priceValues.get(position) != null){
                        DisplayUtil.setTextFitColor(holder.otherPriceText, String.valueOf(priceValues.get(position)[0]), screenWidth / 5, textMargin, 0xffffffff);
                    }

                }

                if(smartStatusBundle != null){
                    if (items != null && items.size() > 0) {
                        // Rows with status 'A' show the status icon; other rows and unknown codes
                        // hide it.
                        if(smartStatusBundle.getChar(item.code) == 'A'){
                            holder.statusIcon.setVisibility(View.VISIBLE);
                        }else{
                            holder.statusIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.statusIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }



            // Set on every bind so the click uses this row's position even in a reused view.
            holder.selfChooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (items != null && position < items.size() && items.get(position) != null) {
                        StockPopup.showDetailWindow(activity, loadingIndicator, arguments, items.get(position), true);
                    }
                }
            });


            // Both lights start hidden; they flash only when the item records a DEAL change, and
            // removing DEAL and RANGE makes each change flash once.
            holder.dealLight.setVisibility(View.INVISIBLE);
            holder.updnLight.setVisibility(View.INVISIBLE);

            boolean showDeal = false;
            boolean showRange = false;

            if ( items.get(position).changedFields != null && items.get(position).changedFields.containsKey("DEAL") ) {
                items.get(position).changedFields.remove("DEAL");
                items.get(position).changedFields.remove("RANGE");
                showDeal = true;
                showRange = true;
            }

            if ( showDeal ) {
                AlertHelper.playHideAnimation(getContext(), holder.dealLight, AnimIds.push_fade_in_out);
            }

            if ( showRange ) {
                AlertHelper.playHideAnimation(getContext(), holder.updnLight, AnimIds.push_fade_in_out);
            }

            // These tags are what updateStockItem compares with a row index before redrawing a
            // visible view.
            holder.nameText.setTag(position);
            holder.nameSubText1.setTag(position);
            holder.nameSubText2.setTag(position);
            holder.nowPriceText.setTag(position);
            holder.rangeText.setTag(position);
            holder.otherPriceText.setTag(position);
            holder.dealLight.setTag(position);
            holder.updnLight.setTag(position);

            return view;
        }
    }

    /**
     * Views of one list row, found once per inflated view and kept in its tag.
     */
    private class DetailViewHolder {

        DratetoTextView nameText;
        TextView nameSubText1;
        TextView nameSubText2;
        DratetoTextView nowPriceText;
        DratetoTextView rangeText;
        UpDownImage rangeIcon;
        TextView otherPriceText;
        ImageView selfChooseIcon;
        ImageView statusIcon;
        View dealLight;
        View updnLight;

    }

}
