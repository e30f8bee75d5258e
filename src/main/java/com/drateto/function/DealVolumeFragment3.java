/*
 * Shows a list of traded price levels with the volume dealt at each, drawn as one bar per row, and
 * keeps the list current from query replies and pushed ticks. loadStockDetail starts the work: it
 * either parses the held stock item and calls requestPriceData, or, when not embedded, shows
 * progress and runs queryStockInfo. The price reply (priceCallback or minutePriceCallback, chosen
 * by AppConfig.isRdx()) rebuilds dealRows through loadTickRows; requestDealTicks then fetches
 * recent ticks, and their reply folds them into dealRows through mergeTickData. Ticks that arrive
 * later come through onStockUpdate and are merged the same way, but only once initialLoaded is
 * true. Every visible change is posted to uiHandler as a message code, and each reply is checked
 * against the latest request id so older replies are dropped. Layout, colours and touch handling
 * differ between the classic case (AppConfig.mode 0 without newStockDetail or isOddLot) and all
 * other cases.
 */
package com.drateto.function;

import utility.CommonUtility;

import config.ConfigManager;



import app.net.ByteCodec;
import app.util.ViewUtil;
import app.util.ThemeColor;
import app.util.ConfigLoader;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DealRecord;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;

import app.ui.AlertHelper;
import keys.BundleKeys;
import dialog.DialogUtil;
import app.net.PacketListener;
import app.net.PushListener;
import network.PushManager;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import theme.ThemeAttr;
import util.PriceFormatUtil;
import app.util.ByteUtil;
import util.StockItemUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;

public class DealVolumeFragment3 extends BaseFragment implements StockChangeListener {

    /**
     * Passed to CommonUtility.applyTheme in onCreateView, and only on tablets.
     */
    protected final String viewTag = "BaseMinutePrice";
    protected final boolean defaultFlag = false;
    /**
     * Message codes for uiHandler.
     */
    protected final int msgSyncDone = 0;
    /**
     * Shows the progress panel and hides the list and error panels, except in newStockDetail,
     * where the message is ignored.
     */
    protected final int msgShowProgress = 1;
    /**
     * Makes the handler call loadStockDetail again.
     */
    protected final int msgReload = 4;
    /**
     * Re-reads the open, high, low, close, reference and limit prices from stockItem; in the
     * classic case it also animates the fields that changed.
     */
    protected final int msgUpdatePrice = 5;
    protected final int msgWindowTouch = 6;
    protected final int msgRefreshList = 7;
    /**
     * Carries an error code or text in msg.obj; showError turns it into the text that is shown.
     */
    protected final int msgShowError = 8;
    /**
     * Sent after the sort dialog sets sortOrder; the handler calls toggleSortType, which re-sorts
     * and redraws.
     */
    protected final int msgToggleSort = 9;
    /**
     * Empties dealRows and the adapter. mergeTickData and updateTickSummary drop a pending one
     * before they post a redraw.
     */
    protected final int msgClearList = 10;
    final int defaultTextSize = 16;
    /**
     * The four sort codes match positions 0 to 3 of sortOptions and are read by sortRows.
     */
    protected final int sortPriceDesc = 0;
    protected final int sortPriceAsc = 1;
    protected final int sortVolDesc = 2;
    protected final int sortVolAsc = 3;
    /**
     * Copied into savedSortOrder by toggleSortType, so it survives onSaveInstanceState under the
     * key "tmpSort".
     */
    protected int sortOrder;
    /**
     * requestType alternates between typeDay and typeDayLower in toggleSortType. In the Rdx path,
     * typeDayLower selects typePriceLower for the price request and any other value selects
     * typePrice.
     */
    protected final String typeDay = "D";
    protected final String typeDayLower = "d";
    protected final String typeVolume = "V";
    protected final String typeVolumeLower = "v";
    protected final String typePrice = "P";
    protected final String typePriceLower = "p";
    /**
     * Raw tick arrays with the newest first, since onStockUpdate inserts new ticks at index 0.
     * Column 3 is compared as a price. Column 4 is compared with totalVolume and subtracted
     * between neighbours, so it acts as a running total.
     */
    ArrayList<String[]> tickRows;
    /**
     * One DealRecord per price level. This is what the adapter shows, but only through the copy
     * made by setRows.
     */
    ArrayList<DealRecord> dealRows;
    /**
     * Result of the price query. loadTickRows turns its items into dealRows.
     */
    TickData tickSnapshot;
    /**
     * Tick rows from the deal query or from pushes, merged into dealRows by mergeTickData.
     */
    protected TickData dealTickData;
    String requestType;
    /**
     * Largest volume over dealRows. It is -1 until loaded and is used as the maximum of every
     * row's ProgressBar.
     */
    long maxVolume;
    /**
     * Running volume already folded into dealRows. A tick counts as new only when its column 4 is
     * above this value.
     */
    long totalVolume;
    long prevTotalVolume;
    /**
     * Shown as a whole number on the row whose price equals the bottom price in the adapter.
     */
    double priceChangeSum;
    String referencePriceText;
    STKItem stockItem;
    /**
     * The three request ids start at -999, and each callback ignores any reply whose requestId
     * differs from the stored id.
     */
    protected int priceRequestId;
    protected int dealRequestId;
    protected int detailRequestId;
    protected final int pageRowCount;
    /**
     * Offset into the adapter's rows in newStockDetail, so the capped list starts near the close
     * price (see findScrollOffset).
     */
    private int firstRowIndex;
    /**
     * A "market:session:seq" key. refreshChangedFields compares it to decide whether the time
     * underline animates.
     */
    protected String lastPriceKey;
    /**
     * Only closePrice and updnPrice are written here, and they hold the values from the previous
     * refreshChangedFields call.
     */
    protected STKItem lastStockItem;
    /**
     * Added to PushManager by queryStockInfo when not embedded, at most once, and removed in
     * onDestroyView.
     */
    protected PushListener pushListener;
    protected double openPrice;
    protected double highPrice;
    protected double lowPrice;
    protected double closePrice;
    protected double referencePrice;
    protected double limitUpPrice;
    protected double limitDownPrice;
    /**
     * Background colour of the three header underlines built in initViews.
     */
    private final int accentColor = -56321;
    /**
     * Cap on the rows the adapter reports in newStockDetail. findScrollOffset centres its window
     * with half of this value.
     */
    private int maxDisplayRows;
    /**
     * Set in onCreate to one twentieth of the screen height; for example, 1920 px gives 96 px
     * rows.
     */
    int rowHeight;
    /** The row height once the screen is measured; the header shows its sort marks only then. */
    Integer mItemHeight;
    protected View rootView;
    protected RelativeLayout mainLayout;
    protected LinearLayout headerLayout;
    protected LinearLayout firstViewLayout;
    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    /**
     * scrollPos and scrollTop are restored with setSelectionFromTop after the list is built, and
     * they are saved in onSaveInstanceState.
     */
    protected int scrollPos;
    protected int scrollTop;
    protected ListView listView;
    protected DealVolAdapter adapter;
    /**
     * Reply handler for the Rdx price query. On success it rebuilds dealRows and then either
     * reuses ticks already held by stockItem or asks for deal ticks.
     */
    private PacketListener priceCallback = new PacketListener() {
        @Override
        public void onResponse(QueryResult result) {
            if (result.requestId != DealVolumeFragment3.this.priceRequestId) {
                return;
            }
            String resultCode = ParserTelegram.getReturnCode(result.payload);
            // Success needs all three checks to pass: gatewayCode 0, peterCode 0 and return code
            // "000". Otherwise both codes are shown as the error text.
            if (result.gatewayCode != 0 || result.peterCode != 0 || !resultCode.equals("000")) {
                String info = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(result.gatewayCode), Integer.toString(result.peterCode));
                Message msg = new Message();
                msg.what = msgShowError;
                msg.obj = info;
                DealVolumeFragment3.this.uiHandler.sendMessage(msg);
                return;
            }
            TickData tickdata = ParserTelegram.parseRdxMinutePrice(result.payload, DealVolumeFragment3.this.stockItem);
            // A null result or a count of zero falls through to the QUERY_DEAL_NO_DATA error
            // below.
            if (tickdata != null && tickdata.count > 0) {
                DealVolumeFragment3.this.tickSnapshot = tickdata;
                DealVolumeFragment3.this.loadTickRows();
                // When the stock item already carries ticks, these become dealTickData.rows and
                // are merged at once, with no deal request.
                if (DealVolumeFragment3.this.stockItem != null && DealVolumeFragment3.this.stockItem.ticks != null) {
                    DealVolumeFragment3.this.dealTickData.rows = DealVolumeFragment3.this.stockItem.ticks;
                    DealVolumeFragment3.this.mergeTickData();
                    return;
                }
                // Progress is shown before the deal request, and dealCallback later takes over.
                Message msg2 = new Message();
                msg2.what = msgShowProgress;
                DealVolumeFragment3.this.uiHandler.sendMessage(msg2);
                DealVolumeFragment3.this.requestDealTicks();
                return;
            }
            // showError turns this code into a no-data message when CommonUtility.hasRight grants
            // "100054" for the stock, and into a not-supported message otherwise.
            Message msg3 = new Message();
            msg3.what = msgShowError;
            msg3.obj = "QUERY_DEAL_NO_DATA";
            DealVolumeFragment3.this.uiHandler.sendMessage(msg3);
        }

        // The connection closed before a reply arrived, so the timeout text is shown.
        @Override
        public void onClosed() {
            Message msg = new Message();
            msg.what = msgShowError;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            DealVolumeFragment3.this.uiHandler.sendMessage(msg);
        }
    };
    /**
     * Reply handler for the standard (non-Rdx) price query. It always goes on to requestDealTicks
     * after a matching, error-free reply.
     */
    private PacketListener minutePriceCallback = new PacketListener() {
        @Override
        public void onResponse(QueryResult result) {
            if (result.requestId != DealVolumeFragment3.this.priceRequestId) {
                // In the classic layout a stale reply still sends msgSyncDone so the parent's
                // loading indicator is hidden.
                if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                    Message msgHandler = new Message();
                    msgHandler.what = msgSyncDone;
                    DealVolumeFragment3.this.uiHandler.sendMessage(msgHandler);
                    return;
                }
                return;
            }
            // Unlike priceCallback, no return code is read here; only the gateway and peter codes
            // are checked.
            if (result.gatewayCode != 0 || result.peterCode != 0) {
                String info = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(result.gatewayCode), Integer.toString(result.peterCode));
                Message msg = new Message();
                msg.what = msgShowError;
                msg.obj = info;
                DealVolumeFragment3.this.uiHandler.sendMessage(msg);
                return;
            }
            // The raw bytes are decoded first, and the result replaces tickSnapshot even when it
            // holds no items.
            TickData tickData = ParserTelegram.parseMinutePrice(CommonUtility.decodeBytes(result.rawBytes));
            DealVolumeFragment3.this.tickSnapshot = tickData;
            DealVolumeFragment3.this.loadTickRows();
            // findScrollOffset scans dealRows for closePrice, so it must run after loadTickRows
            // has rebuilt them.
            if (DealVolumeFragment3.this.args.getBoolean("NewStockDetail")) {
                DealVolumeFragment3.this.firstRowIndex = DealVolumeFragment3.this.findScrollOffset();
            }
            // The progress panel is used outside the classic case; in the classic case the
            // parent's loading indicator stays up until msgSyncDone.
            if (AppConfig.mode != 0 || DealVolumeFragment3.this.newStockDetail || DealVolumeFragment3.this.isOddLot) {
                Message msg2 = new Message();
                msg2.what = msgShowProgress;
                DealVolumeFragment3.this.uiHandler.sendMessage(msg2);
            }
            DealVolumeFragment3.this.requestDealTicks();
        }

        @Override
        public void onClosed() {
            Message msg = new Message();
            msg.what = msgShowError;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            DealVolumeFragment3.this.uiHandler.sendMessage(msg);
        }
    };
    /**
     * Reply handler for the Rdx deal query. A parsed result replaces dealTickData and is merged; a
     * null parse leaves everything as it was.
     */
    private PacketListener dealCallback = new PacketListener() {
        @Override
        public void onResponse(QueryResult result) {
            if (result.requestId != DealVolumeFragment3.this.dealRequestId) {
                return;
            }
            if (result.peterCode != 0 || result.gatewayCode != 0) {
                String info = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(result.gatewayCode), Integer.toString(result.peterCode));
                Message msg = new Message();
                msg.what = msgShowError;
                msg.obj = info;
                DealVolumeFragment3.this.uiHandler.sendMessage(msg);
                return;
            }
            TickData tickData = ParserTelegram.parseRdxTicks(result.payload, DealVolumeFragment3.this.stockItem);
            if (tickData != null) {
                DealVolumeFragment3.this.dealTickData = tickData;
                DealVolumeFragment3.this.mergeTickData();
            }
        }

        @Override
        public void onClosed() {
            Message msg = new Message();
            msg.what = msgShowError;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            DealVolumeFragment3.this.uiHandler.sendMessage(msg);
        }
    };
    /**
     * Reply handler for the standard deal query. It also seeds tickRows and sets initialLoaded,
     * which lets onStockUpdate start merging pushed ticks.
     */
    private PacketListener dealVolCallback = new PacketListener() {
        @Override
        public void onResponse(QueryResult result) {
            if (result.requestId != DealVolumeFragment3.this.dealRequestId) {
                if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                    Message msgHandler = new Message();
                    msgHandler.what = msgSyncDone;
                    DealVolumeFragment3.this.uiHandler.sendMessage(msgHandler);
                    return;
                }
                return;
            }
            if (result.peterCode != 0 || result.gatewayCode != 0) {
                String info = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(result.gatewayCode), Integer.toString(result.peterCode));
                Message msg = new Message();
                msg.what = msgShowError;
                msg.obj = info;
                DealVolumeFragment3.this.uiHandler.sendMessage(msg);
                return;
            }
            TickData tickData = ParserTelegram.parseTicks(CommonUtility.decodeBytes(result.rawBytes), DealVolumeFragment3.this.isOddLot);
            if (tickData != null) {
                DealVolumeFragment3.this.dealTickData = tickData;
                // tickRows gets its own copy of the rows, because updateTickSummary may later trim
                // and replace it.
                DealVolumeFragment3.this.tickRows = new ArrayList<>(DealVolumeFragment3.this.dealTickData.rows);
                DealVolumeFragment3.this.mergeTickData();
                // Runs after mergeTickData so that priceChangeSum reflects the newest ticks before
                // the list is drawn.
                DealVolumeFragment3.this.updateTickSummary();
                DealVolumeFragment3.this.initialLoaded = true;
                // In the classic case this ends the load by hiding the parent's loading indicator.
                if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                    Message msg2 = new Message();
                    msg2.what = msgSyncDone;
                    DealVolumeFragment3.this.uiHandler.sendMessage(msg2);
                }
            }
        }

        @Override
        public void onClosed() {
            Message msg = new Message();
            msg.what = msgShowError;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            DealVolumeFragment3.this.uiHandler.sendMessage(msg);
        }
    };
    protected int savedSortOrder;
    protected boolean pushReceived;
    protected final int visibleRowCount;
    protected int[] columnWidths;
    private boolean initialLoaded;
    protected boolean errorShown;
    protected boolean isOddLot;
    protected String sortType;
    protected Handler uiHandler;
    String[] sortOptions;
    protected StyledDialog sortDialog;
    private int underlineHeight;
    protected View timeUnderline;
    protected View dealUnderline;
    protected View updnUnderline;
    protected DratetoTextView timeTextView;
    protected DratetoTextView dealTextView;
    protected DratetoTextView updnTextView;
    protected View stockInfoView;
    protected TextView stockNameView;
    protected String[] headerTexts;

    /**
     * Draws the rows of dealRows: a price cell, a status cell, a volume bar with text over it, and
     * a volume cell. Column widths are fixed when the adapter is built.
     */
    private class DealVolAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity activity;
        protected STKItem stockItem;
        private ArrayList<DealRecord> rows;
        private int dealWidth;
        private int volumeWidth;
        private int statusWidth;
        private GestureDetector gestureDetector = null;

        public DealVolAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            // The usable width is the screen width minus 25 dp, split in ninths: price 2/9, status
            // 1/9, bar 4/9. For example, 1080 px minus 75 px gives 1005, so the widths are 223,
            // 111 and 446.
            this.dealWidth = (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dp(activity, 25)) * 2.0f / 9.0f);
            this.statusWidth = (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dp(activity, 25)) / 9.0f);
            this.volumeWidth = (int) ((ViewUtil.getScreenWidth(activity) - ViewUtil.dp(activity, 25)) * 4.0f / 9.0f);
            // The classic case uses the full screen width and records the widths in columnWidths,
            // which onCreateView must allocate before the adapter is built. Columns 0 and 3 share
            // the price width.
            if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                this.dealWidth = (int) (ViewUtil.getScreenWidth(activity) / 9.0f * 2.0f);
                this.statusWidth = (int) (ViewUtil.getScreenWidth(activity) / 9.0f);
                this.volumeWidth = (int) (ViewUtil.getScreenWidth(activity) / 9.0f * 4.0f);
                int[] widths = DealVolumeFragment3.this.columnWidths;
                widths[0] = this.dealWidth;
                widths[1] = this.statusWidth;
                widths[2] = this.volumeWidth;
                widths[3] = this.dealWidth;
            }
        }

        public void setStockItem(STKItem item) {
            this.stockItem = item;
        }

        public void setRows(ArrayList<DealRecord> ary) {
            // ArrayList.clone copies the list but not the DealRecord objects. Later adds or clears
            // on dealRows are not seen until setRows runs again, but field changes made by
            // swapRows are seen at once.
            this.rows = (ArrayList) ary.clone();
        }

        @Override
        public int getCount() {
            // Reports no rows until both a stock item and a row list have been set.
            if (this.stockItem == null) {
                return 0;
            }
            if (this.rows == null) {
                return 0;
            }
            // newStockDetail caps the count at maxDisplayRows; for example, 250 rows report 100.
            if (DealVolumeFragment3.this.args.getBoolean("NewStockDetail")) {
                if (this.rows.size() > DealVolumeFragment3.this.maxDisplayRows) {
                    return DealVolumeFragment3.this.maxDisplayRows;
                }
                return this.rows.size();
            }
            return this.rows.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DealRecord; getView reads the records directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // In newStockDetail the shown row is shifted by firstRowIndex; for example, position 0
            // with an offset of 69 shows row 69.
            int rowIndex = DealVolumeFragment3.this.args.getBoolean("NewStockDetail") ? position + DealVolumeFragment3.this.firstRowIndex : position;
            ViewHolder holder = null;
            // Sizes, fonts and column keys are set only when a row view is first inflated. A
            // recycled view keeps them, and its holder is read back from the tag.
            if (convertView == null) {
                // Mode 3 has its own row layout, other non-classic cases share one, and the
                // classic case uses the classic layout.
                if (AppConfig.mode == 3) {
                    convertView = this.inflater.inflate(LayoutIds.minute_price_list_item_v3, parent, false);
                } else if (AppConfig.mode != 0 || DealVolumeFragment3.this.newStockDetail || DealVolumeFragment3.this.isOddLot) {
                    convertView = this.inflater.inflate(LayoutIds.minute_price_list_item, parent, false);
                } else {
                    convertView = this.inflater.inflate(LayoutIds.minute_price_list_item_classic, parent, false);
                }
                holder = new ViewHolder();
                holder.priceLayout = (LinearLayout) convertView.findViewById(IdRes.minute_price_main);
                holder.priceLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DealVolumeFragment3.this.rowHeight));
                holder.dealText = (DratetoTextView) convertView.findViewById(IdRes.minute_price_dealText);
                holder.dealText.setStkItemKey("DEAL_MINUTE");
                holder.dealText.setLayoutParams(new LinearLayout.LayoutParams(this.dealWidth, DealVolumeFragment3.this.rowHeight));
                holder.dealText.setTextMargin(0);
                holder.dealText.setGravity(Gravity.RIGHT);
                holder.dealText.setTextSize(ViewUtil.dp(this.activity, 16));
                holder.statusText = (DratetoTextView) convertView.findViewById(IdRes.minute_price_statusText);
                holder.statusText.setLayoutParams(new LinearLayout.LayoutParams(this.statusWidth, DealVolumeFragment3.this.rowHeight));
                holder.statusText.setTextMargin(0);
                holder.statusText.setGravity(Gravity.CENTER);
                holder.statusText.setTextSize(ViewUtil.dp(this.activity, 16));
                holder.progressLayout = (FrameLayout) convertView.findViewById(IdRes.progressBarLayout);
                // The bar area is 2 px shorter than the row height, so the bar does not touch the
                // next row.
                holder.progressLayout.setLayoutParams(new LinearLayout.LayoutParams(this.volumeWidth, DealVolumeFragment3.this.rowHeight - 2));
                holder.volumeBar = (ProgressBar) convertView.findViewById(IdRes.volumeProgressBar);
                holder.volumeBar.setLayoutParams(new FrameLayout.LayoutParams(this.volumeWidth, DealVolumeFragment3.this.rowHeight - 2));
                holder.singleVolumeLayout = (LinearLayout) convertView.findViewById(IdRes.singleVolumeLayout);
                holder.singleVolumeLayout.setLayoutParams(new FrameLayout.LayoutParams(this.volumeWidth, DealVolumeFragment3.this.rowHeight - 2));
                holder.combineVolumeText = (FinanceTickView) convertView.findViewById(IdRes.minute_price_combine_volumeText);
                // The over-bar text reads the odd-lot combined volume in the odd-lot view and the
                // regular combined volume otherwise.
                holder.combineVolumeText.setColumnKey(DealVolumeFragment3.this.isOddLot ? "COMBINE_ODD_VOLUME" : "COMBINE_VOLUME");
                holder.combineVolumeText.setIsNewStockDetail(DealVolumeFragment3.this.newStockDetail);
                holder.combineVolumeText.setIsOddLotView(DealVolumeFragment3.this.isOddLot);
                holder.combineVolumeText.setGravity(Gravity.LEFT);
                holder.combineVolumeText.setTextSize(ViewUtil.dp(this.activity, 16));
                holder.volumeText = (FinanceTickView) convertView.findViewById(IdRes.minute_price_volumeText);
                if (AppConfig.mode != 0 || DealVolumeFragment3.this.newStockDetail || DealVolumeFragment3.this.isOddLot) {
                    holder.volumeText.setLayoutParams(new LinearLayout.LayoutParams(this.dealWidth, DealVolumeFragment3.this.rowHeight));
                } else {
                    // In the classic case the volume cell is 5 dp narrower than the price column
                    // width.
                    holder.volumeText.setLayoutParams(new LinearLayout.LayoutParams(this.dealWidth - (int) ViewUtil.dp(this.activity, 5), DealVolumeFragment3.this.rowHeight));
                }
                holder.volumeText.setColumnKey("SIMPLE_VOLUME");
                holder.volumeText.setGravity(Gravity.RIGHT);
                holder.volumeText.setTextSize(ViewUtil.dp(this.activity, 16));
                DealVolumeFragment3.this.setVolumeTextStyle(holder.volumeText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The stock item is set again on every bind, because a recycled view may still hold
            // another stock's item.
            holder.volumeText.setSTKItem(this.stockItem);
            holder.combineVolumeText.setSTKItem(this.stockItem);
            holder.dealText.setSTKItem(this.stockItem);
            boolean paint = false;
            DealRecord mdr = null;
            // A position past the end of rows leaves mdr null, which gives "--" as the price, a
            // zero bar and "0" as the volume.
            if (rowIndex < this.rows.size()) {
                mdr = this.rows.get(rowIndex);
            }
            try {
                holder.dealText.setText(mdr != null ? mdr.priceText : "--");
            } catch (Exception e) {
            }
            DealVolumeFragment3.this.colorizeDealPrice(this.stockItem, mdr, holder.dealText);
            holder.dealText.invalidate();
            if (mdr != null) {
                DealVolumeFragment3.this.updateStatusText(mdr, holder.statusText, this.statusWidth);
            }
            // maxVolume is -1 until rows are loaded, and each bar is scaled against the largest
            // level volume.
            holder.volumeBar.setMax((int) DealVolumeFragment3.this.maxVolume);
            if (mdr != null) {
                // The long volume goes through its decimal text into Integer.parseInt, which
                // throws NumberFormatException for values above 2147483647.
                holder.volumeBar.setProgress(Integer.parseInt(Long.toString(mdr.volume)));
            } else {
                holder.volumeBar.setProgress(0);
            }
            if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                holder.volumeBar.setPadding(0, 5, 0, 5);
            }
            if (mdr != null) {
                // The row index passed on, not the list position, is the index into rows,
                // including the newStockDetail offset.
                DealVolumeFragment3.this.updateVolumeBar(rowIndex, holder.volumeBar);
            }
            // bottomPrice is the price the row is compared with. It is the close price for regular
            // lots. For odd lots it is column 3 of the newest odd-lot tick when bit 0x100 of flags
            // is set, and the odd-lot close price otherwise. Any parse failure leaves it at 0.
            double bottomPrice = 0.0d;
            try {
                if (!DealVolumeFragment3.this.isOddLot) {
                    bottomPrice = Double.parseDouble(this.stockItem.closePrice);
                } else if ((Long.valueOf(DealVolumeFragment3.this.stockItem.flags) & 0x100L) > 0L) {
                    // odd-lot price is taken from the latest odd-lot tick
                    if (DealVolumeFragment3.this.stockItem.oddLotTicks != null && DealVolumeFragment3.this.stockItem.oddLotTicks.size() > 0
                            && DealVolumeFragment3.this.stockItem.oddLotTicks.get(0).length > 0) {
                        bottomPrice = Double.parseDouble(DealVolumeFragment3.this.stockItem.oddLotTicks.get(0)[3]);
                    }
                } else {
                    bottomPrice = Double.parseDouble(this.stockItem.oddClosePrice);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                bottomPrice = 0.0d;
            }
            double price = 0.0d;
            if (mdr != null) {
                // When CommonUtility.isPriceAdjusted holds, the row price goes through
                // StockItemUtil.adjustValue with the item's priceAdjust before the comparison.
                price = CommonUtility.isPriceAdjusted(this.activity, DealVolumeFragment3.this.stockItem) ? Double.parseDouble(StockItemUtil.adjustValue(DealVolumeFragment3.this.stockItem.priceAdjust, String.valueOf(mdr.price))) : mdr.price;
            }
            // The comparison is exact, so only a row whose price equals bottomPrice gets the
            // combined volume and the status label; every other row's combined text is cleared.
            if (price - bottomPrice == 0.0d) {
                holder.combineVolumeText.setText(String.valueOf((long) DealVolumeFragment3.this.priceChangeSum));
                if (DealVolumeFragment3.this.isOddLot && DealVolumeFragment3.this.tickRows != null && DealVolumeFragment3.this.tickRows.size() > 0) {
                    // For odd lots the tick data is the newest tick's column 4 when only one tick
                    // exists. Otherwise it is the difference of the first two running totals; for
                    // example, 1500 and 1200 give "300.0".
                    String[] tickData = {DealVolumeFragment3.this.tickRows.size() == 1 ? DealVolumeFragment3.this.tickRows.get(0)[4] : String.valueOf(Double.parseDouble(DealVolumeFragment3.this.tickRows.get(0)[4]) - Double.parseDouble(DealVolumeFragment3.this.tickRows.get(1)[4]))};
                    holder.combineVolumeText.setTickData(tickData);
                } else if (DealVolumeFragment3.this.isOddLot) {
                    holder.combineVolumeText.setTickData(null);
                }
                // The label text comes from langProps and falls back to the built-in default when
                // the key is missing.
                holder.statusText.setText(DealVolumeFragment3.this.langProps.getProperty("DEAL_VOL_DEAL_NAME", "現"));
                if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                    holder.statusText.setTextColor(Color.WHITE);
                } else {
                    holder.statusText.setTextColor(Color.YELLOW);
                }
                holder.statusText.invalidate();
            } else {
                holder.combineVolumeText.setText(null);
            }
            holder.volumeText.setText(mdr != null ? mdr.volumeText : "0");
            if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                holder.volumeText.setTextColor(Color.WHITE);
            } else {
                holder.volumeText.setTextColor(ThemeColor.getSkinColor(ThemeAttr.VOLUME_TEXT));
            }
            holder.volumeText.invalidate();
            holder.combineVolumeText.invalidate();
            // Gestures are attached to each row only outside the classic case. One detector per
            // adapter is shared, but a new touch listener is set on every bind.
            if (AppConfig.mode != 0 || DealVolumeFragment3.this.newStockDetail || DealVolumeFragment3.this.isOddLot) {
                paint = true;
            }
            if (paint) {
                if (this.gestureDetector == null) {
                    this.gestureDetector = new GestureDetector(this.activity, new DealVolGestureListener());
                }
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return DealVolAdapter.this.gestureDetector.onTouchEvent(event);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            private LinearLayout priceLayout;
            private FrameLayout progressLayout;
            private ProgressBar volumeBar;
            private LinearLayout singleVolumeLayout;
            private DratetoTextView dealText;
            private DratetoTextView statusText;
            private FinanceTickView volumeText;
            private FinanceTickView combineVolumeText;
        }
    }

    /**
     * Turns gestures on the list or its rows into actions. A confirmed single tap opens the sort
     * dialog, and a double tap asks the host to switch window or layout.
     */
    protected class DealVolGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                // Dialog positions 0 to 3 map straight to sortOrder, in the order of sortOptions;
                // msgToggleSort then re-sorts the list.
                DealVolumeFragment3.this.sortDialog = DialogUtil.createListDialog(DealVolumeFragment3.this.activity, DealVolumeFragment3.this.sortOptions, DealVolumeFragment3.this.langProps.getProperty("DEAL_VOL_PLEASE_SELECT_SORT_TYPE", ""), true, DealVolumeFragment3.this.langProps.getProperty("CANCEL", ""), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        DealVolumeFragment3.this.sortDialog.dismiss();
                        switch (pos) {
                            case 0:
                                DealVolumeFragment3.this.sortOrder = sortPriceDesc;
                                DealVolumeFragment3.this.uiHandler.sendEmptyMessage(msgToggleSort);
                                return;
                            case 1:
                                DealVolumeFragment3.this.sortOrder = sortPriceAsc;
                                DealVolumeFragment3.this.uiHandler.sendEmptyMessage(msgToggleSort);
                                return;
                            case 2:
                                DealVolumeFragment3.this.sortOrder = sortVolDesc;
                                DealVolumeFragment3.this.uiHandler.sendEmptyMessage(msgToggleSort);
                                return;
                            case 3:
                                DealVolumeFragment3.this.sortOrder = sortVolAsc;
                                DealVolumeFragment3.this.uiHandler.sendEmptyMessage(msgToggleSort);
                                return;
                            default:
                                return;
                        }
                    }
                });
                DealVolumeFragment3.this.sortDialog.show();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In mode 3, a "Simple" fragment reports request code 100 with its "Area" argument,
            // and any other fragment reports 101 to the parent.
            if (AppConfig.mode == 3) {
                if (DealVolumeFragment3.this.args.getBoolean("Simple")) {
                    DealVolumeFragment3.this.getParentFragment().onActivityResult(100, DealVolumeFragment3.this.args.getInt("Area"), null);
                } else {
                    DealVolumeFragment3.this.getParentFragment().onActivityResult(101, 0, null);
                }
            } else if (AppConfig.mode == 2 || DealVolumeFragment3.this.newStockDetail) {
                // In mode 2 or newStockDetail, the "FRAME" argument is broadcast as a window
                // change. Without it the tap is consumed and nothing else happens.
                String frame = DealVolumeFragment3.this.args.getString("FRAME");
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
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    /**
     * Sets defaults before any arguments are read: price high-to-low sort, type "D", request ids
     * of -999 and a 100-row cap. onCreate then overrides most of these from the arguments or saved
     * state.
     */
    public DealVolumeFragment3() {
        this.sortOrder = sortPriceDesc;
        this.tickRows = new ArrayList<>();
        this.dealRows = new ArrayList<>();
        this.maxVolume = -1;
        this.prevTotalVolume = 0;
        this.requestType = typeDay;
        this.pushReceived = false;
        this.priceRequestId = -999;
        this.dealRequestId = -999;
        this.detailRequestId = -999;
        this.pageRowCount = 16;
        this.errorShown = false;
        this.initialLoaded = false;
        this.visibleRowCount = 16;
        this.lastPriceKey = "";
        this.underlineHeight = 5;
        this.maxDisplayRows = 100;
        this.isOddLot = false;
        this.pushListener = new PushListener() {
            @Override
            public void onPushMessage(String label, String content) {
            }

            @Override
            public void onPushData(String label, String key, byte[] data) {
            }
        };
        // Handler(Callback) takes the Looper of the thread that builds the fragment, so every
        // message code below runs on that thread.
        this.uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // a reply that comes after the view is gone (onDestroyView dropped the queue) has nothing to show
                if (DealVolumeFragment3.this.getView() == null) {
                    return true;
                }
                switch (message.what) {
                    // Ends a load. newStockDetail shows the not-supported error panel; every other
                    // case shows the list. Either way the progress panel is hidden.
                    case msgSyncDone:
                        if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                            ((BaseFragment) DealVolumeFragment3.this.getParentFragment()).loadingIndicator.dismissProgressDialog();
                        }
                        if (DealVolumeFragment3.this.newStockDetail) {
                            DealVolumeFragment3.this.showError(null);
                            DealVolumeFragment3.this.mainLayout.setVisibility(View.GONE);
                            DealVolumeFragment3.this.errorLayout.setVisibility(View.VISIBLE);
                        } else {
                            DealVolumeFragment3.this.mainLayout.setVisibility(View.VISIBLE);
                            DealVolumeFragment3.this.errorLayout.setVisibility(View.GONE);
                        }
                        DealVolumeFragment3.this.progressLayout.setVisibility(View.GONE);
                        return true;
                    case msgShowProgress:
                        if (DealVolumeFragment3.this.newStockDetail) {
                            return true;
                        }
                        DealVolumeFragment3.this.mainLayout.setVisibility(View.GONE);
                        DealVolumeFragment3.this.progressLayout.setVisibility(View.VISIBLE);
                        DealVolumeFragment3.this.errorLayout.setVisibility(View.GONE);
                        return true;
                    case msgReload:
                        DealVolumeFragment3.this.loadStockDetail();
                        return true;
                    // Prices are taken from the odd-lot fields for odd lots and from the regular
                    // fields otherwise, and are skipped entirely while stockItem has an errorCode.
                    case msgUpdatePrice:
                        if (DealVolumeFragment3.this.stockItem.errorCode == null) {
                            if (DealVolumeFragment3.this.isOddLot) {
                                DealVolumeFragment3.this.openPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.oddOpenPrice));
                                DealVolumeFragment3.this.highPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.oddHighPrice));
                                DealVolumeFragment3.this.lowPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.oddLowPrice));
                                DealVolumeFragment3.this.closePrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.oddClosePrice));
                                DealVolumeFragment3.this.referencePrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.referencePrice));
                                DealVolumeFragment3.this.limitUpPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.limitUpPrice));
                                DealVolumeFragment3.this.limitDownPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.limitDownPrice));
                            } else {
                                DealVolumeFragment3.this.openPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.openPrice));
                                DealVolumeFragment3.this.highPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.highPrice));
                                DealVolumeFragment3.this.lowPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.lowPrice));
                                DealVolumeFragment3.this.closePrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.closePrice));
                                DealVolumeFragment3.this.referencePrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.referencePrice));
                                DealVolumeFragment3.this.limitUpPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.limitUpPrice));
                                DealVolumeFragment3.this.limitDownPrice = Double.parseDouble(CommonUtility.toNumberString(DealVolumeFragment3.this.stockItem.limitDownPrice));
                            }
                        }
                        if (AppConfig.mode != 0 || DealVolumeFragment3.this.newStockDetail || DealVolumeFragment3.this.isOddLot) {
                            return true;
                        }
                        DealVolumeFragment3.this.refreshChangedFields();
                        return true;
                    case msgWindowTouch:
                        return true;
                    // refreshList sorts and redraws. Afterwards the list panel is made visible
                    // even if an error panel was showing before.
                    case msgRefreshList:
                        DealVolumeFragment3.this.refreshList();
                        if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                            DealVolumeFragment3.this.refreshChangedFields();
                        }
                        DealVolumeFragment3.this.mainLayout.setVisibility(View.VISIBLE);
                        DealVolumeFragment3.this.progressLayout.setVisibility(View.GONE);
                        DealVolumeFragment3.this.errorLayout.setVisibility(View.GONE);
                        return true;
                    case msgShowError:
                        if (AppConfig.mode == 0 && !DealVolumeFragment3.this.newStockDetail && !DealVolumeFragment3.this.isOddLot) {
                            ((BaseFragment) DealVolumeFragment3.this.getParentFragment()).loadingIndicator.dismissProgressDialog();
                        }
                        DealVolumeFragment3.this.showError(message.obj != null ? message.obj.toString() : "");
                        DealVolumeFragment3.this.progressLayout.setVisibility(View.GONE);
                        DealVolumeFragment3.this.mainLayout.setVisibility(View.GONE);
                        DealVolumeFragment3.this.errorLayout.setVisibility(View.VISIBLE);
                        return true;
                    case msgToggleSort:
                        DealVolumeFragment3.this.toggleSortType();
                        return true;
                    // Clears dealRows in place and hands the empty list to the adapter, which
                    // copies it, before the redraw.
                    case msgClearList:
                        if (DealVolumeFragment3.this.dealRows != null) {
                            DealVolumeFragment3.this.dealRows.clear();
                        }
                        DealVolumeFragment3.this.adapter.setRows(DealVolumeFragment3.this.dealRows);
                        DealVolumeFragment3.this.adapter.notifyDataSetChanged();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Marks the view as created and runs the base class's view setup. onCreateView calls it only
     * when the fragment is not embedded.
     */
    protected void createBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the fragment's own STKItem from the last stock bundle when embedded, or from the
     * "stkItem" argument otherwise; on restore it uses the saved parcel. Sort order, request type,
     * row height and sort labels are then derived from that state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stockItem = new STKItem();
        if (savedInstanceState == null) {
            if (this.isEmbedded) {
                if (AlertHelper.getLastStockBundle() != null) {
                    ByteUtil.copy(this.stockItem, (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
                }
            } else {
                StockItemUtil.copyInto(this.stockItem, (STKItem) this.args.getParcelable("stkItem"));
            }
            this.savedSortOrder = 0;
            this.sortType = typeDay;
            this.scrollPos = 0;
            this.scrollTop = 0;
            this.newStockDetail = this.args.getBoolean("NewStockDetail");
            this.isOddLot = this.args.getBoolean("IsOddLotView", false);
        } else {
            // A restore replaces the freshly built item with the saved parcel, so later copyInto
            // calls write into this restored object.
            this.stockItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            this.savedSortOrder = savedInstanceState.getInt("tmpSort");
            this.sortType = savedInstanceState.getString("tmpSortType");
            this.scrollPos = savedInstanceState.getInt("scrollPos");
            this.scrollTop = savedInstanceState.getInt("scrollTop");
            this.isOddLot = savedInstanceState.getBoolean("IsOddLotView", false);
        }
        // newStockDetail is always taken from the arguments, whether or not state was restored.
        this.newStockDetail = this.args.getBoolean("NewStockDetail");
        this.sortOrder = this.savedSortOrder;
        this.requestType = this.sortType;
        this.tickSnapshot = new TickData();
        this.dealTickData = new TickData();
        this.langProps = CommonUtility.loadStrings(this.activity);
        this.configProps = CommonUtility.loadConfig(this.activity);
        // The label order must match the positions handled in
        // DealVolGestureListener.onSingleTapConfirmed.
        this.sortOptions = new String[]{this.langProps.getProperty("DEAL_VOL_PRICE_H_L", "價 大->小"), this.langProps.getProperty("DEAL_VOL_PRICE_L_H", "價 小->大"), this.langProps.getProperty("DEAL_VOL_VOL_H_L", "量 大->小"), this.langProps.getProperty("DEAL_VOL_VOL_L_H", "量 小->大")};
        // For example, a 2400 px tall screen gives 120 px rows, and mItemHeight starts at the same
        // value.
        this.rowHeight = (int) (ViewUtil.getScreenHeight(this.activity) / 20.0f);
        this.mItemHeight = this.rowHeight;
    }

    /**
     * Inflates the layout and finds the panels. In the classic case it allocates columnWidths
     * before the adapter is built, because the adapter's constructor writes into it. It then wires
     * the list, adapter, scroll saving and gestures.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.langProps = CommonUtility.loadStrings(this.activity);
        this.configProps = CommonUtility.loadConfig(this.activity);
        if (!this.isEmbedded) {
            createBaseView(inflater, container, savedInstanceState);
        }
        // Window observers are added only when embedded outside mode 3. onDestroyView removes them
        // whenever the fragment is embedded.
        if (this.isEmbedded && AppConfig.mode != 3) {
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        this.rootView = inflater.inflate(LayoutIds.fragment_deal_vol, container, false);
        if (CommonUtility.isTablet(this.activity)) {
            CommonUtility.applyTheme(viewTag, this.rootView);
        }
        this.mainLayout = (RelativeLayout) this.rootView.findViewById(IdRes.minute_price_main);
        // The hook runs after mainLayout is found but before the progress and error panels are, so
        // an override cannot use those two panels yet.
        onInitLayout();
        this.progressLayout = (RelativeLayout) this.rootView.findViewById(IdRes.minute_price_progress);
        this.errorLayout = (RelativeLayout) this.rootView.findViewById(IdRes.minute_price_error);
        if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
            this.headerTexts = new String[]{this.langProps.getProperty("CLASSIC_DEAL_VOL_PRICE", "成價"), " ", " ", this.langProps.getProperty("CLASSIC_DEAL_VOL_VOL", "成量")};
            this.columnWidths = new int[this.headerTexts.length];
        }
        this.listView = (ListView) this.rootView.findViewById(IdRes.minute_price_listview);
        this.listView.setContentDescription("分價量表圖表");
        this.listView.requestFocus();
        this.listView.setClipChildren(false);
        this.listView.setDividerHeight(0);
        // The adapter starts with the current stock item and a copy of dealRows, which is usually
        // empty at this point.
        this.adapter = new DealVolAdapter(this.activity);
        this.adapter.setStockItem(this.stockItem);
        this.adapter.setRows(this.dealRows);
        this.listView.setAdapter(this.adapter);
        // Restores the saved first row and its top offset.
        this.listView.setSelectionFromTop(this.scrollPos, this.scrollTop);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible row is saved only when scrolling
                // stops, while the top offset is saved on every state change.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    DealVolumeFragment3.this.scrollPos = DealVolumeFragment3.this.listView.getFirstVisiblePosition();
                }
                if (DealVolumeFragment3.this.dealRows != null) {
                    View currentChildView = DealVolumeFragment3.this.listView.getChildAt(0);
                    DealVolumeFragment3.this.scrollTop = currentChildView != null ? currentChildView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int scrollState, int scrollSize, int count) {
            }
        });
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setSelector(DrawableIds.null_list_selector);
        final GestureDetector listGestureDetector = new GestureDetector(this.activity, new DealVolGestureListener());
        // Outside the classic case the whole list also feeds the gesture detector, so taps between
        // rows still open the sort dialog.
        if (AppConfig.mode != 0 || this.newStockDetail || this.isOddLot) {
            this.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return listGestureDetector.onTouchEvent(event);
                }
            });
        }
        this.listView.setSelectionFromTop(this.scrollPos, this.scrollTop);
        // Only the classic case has the stock name header and the time, price and change fields
        // with underlines.
        if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
            setupHeaderColumns();
            initViews();
            updateStockName();
        }
        // newStockDetail keeps the list from taking focus, presumably so the host keeps it.
        if (this.newStockDetail) {
            this.listView.setFocusable(false);
            this.listView.setFocusableInTouchMode(false);
        }
        return this.rootView;
    }

    /**
     * Empty hook that subclasses may override to adjust the layout; see onCreateView for when it
     * runs.
     */
    void onInitLayout() {
    }

    /**
     * Finds and styles the classic header fields, binds them to stockItem and builds the three
     * underlines. onResume calls it again, which also resets lastStockItem.
     */
    private void initViews() {
        this.stockInfoView = this.rootView.findViewById(IdRes.view_stock_info);
        this.stockInfoView.setVisibility(View.VISIBLE);
        this.stockNameView = (TextView) this.stockInfoView.findViewWithTag("TextStockID");
        this.stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dp(this.activity, 16));
        this.firstViewLayout = (LinearLayout) this.rootView.findViewById(IdRes.layout_firstview);
        this.firstViewLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dp(this.activity, 25)));
        this.firstViewLayout.setBackgroundResource(DrawableIds.shape_first_view_classic);
        this.firstViewLayout.setVisibility(View.VISIBLE);
        this.firstViewLayout.invalidate();
        ((TextView) this.rootView.findViewById(IdRes.tv_time_title)).setText(this.langProps.getProperty("OPTION_TIME", "時:"));
        ((TextView) this.rootView.findViewById(IdRes.tv_deal_title)).setText(this.langProps.getProperty("OPTION_PRICE", "價:"));
        this.timeTextView = (DratetoTextView) this.rootView.findViewById(IdRes.tv_time);
        this.timeTextView.setGravity(Gravity.CENTER_VERTICAL);
        this.timeTextView.setTextSize(ViewUtil.dp(this.activity, 16));
        this.timeTextView.setStkItemKey("DATE");
        this.timeTextView.setSTKItem(this.stockItem);
        this.timeTextView.setTextColor(Color.WHITE);
        this.dealTextView = (DratetoTextView) this.rootView.findViewById(IdRes.tv_deal);
        this.dealTextView.setGravity(Gravity.RIGHT);
        this.dealTextView.setTextSize(ViewUtil.dp(this.activity, 16));
        this.dealTextView.setStkItemKey("DEAL");
        this.dealTextView.setSTKItem(this.stockItem);
        this.updnTextView = (DratetoTextView) this.rootView.findViewById(IdRes.tv_updn);
        this.updnTextView.setGravity(Gravity.RIGHT);
        this.updnTextView.setTextSize(ViewUtil.dp(this.activity, 16));
        this.updnTextView.setStkItemKey("UPDN_PRICE");
        this.updnTextView.setSTKItem(this.stockItem);
        this.timeTextView.invalidate();
        this.dealTextView.invalidate();
        this.updnTextView.invalidate();
        this.timeUnderline = this.firstViewLayout.findViewById(IdRes.transaction_detail_title_time_val_under_line);
        // The underlines start INVISIBLE; refreshChangedFields passes them to
        // AlertHelper.startAnimation when a value changes.
        this.timeUnderline.setVisibility(View.INVISIBLE);
        this.timeUnderline.setBackgroundColor(accentColor);
        // Each underline is a quarter of the screen wide and underlineHeight pixels tall, pinned
        // to the parent bottom; the time underline sits right of the time title, and the others
        // align their right edge with the value.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(this.activity) / 4, this.underlineHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.RIGHT_OF, IdRes.tv_time_title);
        this.timeUnderline.setLayoutParams(params);
        this.timeUnderline.invalidate();
        this.dealUnderline = this.firstViewLayout.findViewById(IdRes.transaction_detail_title_deal_val_under_line);
        this.dealUnderline.setVisibility(View.INVISIBLE);
        this.dealUnderline.setBackgroundColor(accentColor);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(this.activity) / 4, this.underlineHeight);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.ALIGN_RIGHT, IdRes.tv_deal);
        this.dealUnderline.setLayoutParams(params2);
        this.dealUnderline.invalidate();
        this.updnUnderline = this.firstViewLayout.findViewById(IdRes.transaction_detail_title_updnl_val_under_line);
        this.updnUnderline.setVisibility(View.INVISIBLE);
        this.updnUnderline.setBackgroundColor(accentColor);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) ViewUtil.getScreenWidth(this.activity) / 4, this.underlineHeight);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params3.addRule(RelativeLayout.ALIGN_RIGHT, IdRes.tv_updn);
        this.updnUnderline.setLayoutParams(params3);
        this.updnUnderline.invalidate();
        // A fresh lastStockItem has null closePrice and updnPrice, so refreshChangedFields skips
        // those two animations until it has stored values once.
        this.lastStockItem = new STKItem();
    }

    /**
     * Empty hook called in the classic case before initViews.
     */
    void setupHeaderColumns() {
    }

    /**
     * Default style for the volume cell, applied once per inflated row; subclasses may override
     * it.
     */
    void setVolumeTextStyle(FinanceTickView volView) {
        volView.setTextColor(Color.WHITE);
    }

    /**
     * Hides the action bar in mode 0 or newStockDetail. An embedded "Medium" fragment in mode 3
     * also sends its "FunctionCode" to the parent with request code 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((AppConfig.mode == 0 || this.newStockDetail) && getActionBarView() != null) {
            getActionBarView().hide();
        }
        if (this.isEmbedded && AppConfig.mode == 3 && this.args.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", this.args.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    /**
     * Receives a new stock. In mode 0, a different stock id, or an unknown id on either side,
     * drops all queued messages and queues msgClearList. The item is then copied, and each price
     * field is parsed only when present.
     */
    @Override
    public void onStockChanged(STKItem stkItem) {
        if (AppConfig.mode == 0) {
            if (this.stockItem != null) {
                if (this.stockItem.stockId != null) {
                    if (stkItem.stockId != null && !this.stockItem.stockId.equals(stkItem.stockId)) {
                        // removeCallbacksAndMessages(null) also removes a pending msgRefreshList,
                        // so the old stock's rows are not redrawn after the clear.
                        this.uiHandler.removeCallbacksAndMessages(null);
                        this.uiHandler.sendEmptyMessage(msgClearList);
                    }
                } else {
                    this.uiHandler.removeCallbacksAndMessages(null);
                    this.uiHandler.sendEmptyMessage(msgClearList);
                }
            } else {
                this.uiHandler.removeCallbacksAndMessages(null);
                this.uiHandler.sendEmptyMessage(msgClearList);
            }
        }
        this.stockItem = new STKItem();
        StockItemUtil.copyInto(this.stockItem, stkItem);
        if (this.stockItem != null && this.stockItem.errorCode == null) {
            // A null field keeps the previous value of its price, because each parse is guarded
            // separately.
            if (this.isOddLot) {
                if (this.stockItem.oddOpenPrice != null) {
                    this.openPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.oddOpenPrice));
                }
                if (this.stockItem.oddHighPrice != null) {
                    this.highPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.oddHighPrice));
                }
                if (this.stockItem.oddLowPrice != null) {
                    this.lowPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.oddLowPrice));
                }
                if (this.stockItem.oddClosePrice != null) {
                    this.closePrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.oddClosePrice));
                }
                if (this.stockItem.referencePrice != null) {
                    this.referencePrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.referencePrice));
                }
                if (this.stockItem.limitUpPrice != null) {
                    this.limitUpPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.limitUpPrice));
                }
                if (this.stockItem.limitDownPrice != null) {
                    this.limitDownPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.limitDownPrice));
                    return;
                }
                return;
            }
            if (this.stockItem.openPrice != null) {
                this.openPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.openPrice));
            }
            if (this.stockItem.highPrice != null) {
                this.highPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.highPrice));
            }
            if (this.stockItem.lowPrice != null) {
                this.lowPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.lowPrice));
            }
            if (this.stockItem.closePrice != null) {
                this.closePrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.closePrice));
            }
            if (this.stockItem.referencePrice != null) {
                this.referencePrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.referencePrice));
            }
            if (this.stockItem.limitUpPrice != null) {
                this.limitUpPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.limitUpPrice));
            }
            if (this.stockItem.limitDownPrice != null) {
                this.limitDownPrice = Double.parseDouble(CommonUtility.toNumberString(this.stockItem.limitDownPrice));
            }
        }
    }

    /**
     * The checks run in order: a stock errorCode shows "ERROR"; exchange "ZZ" or product type "05"
     * shows the "05" message; an embedded fragment requests prices, and otherwise a stock query is
     * sent. A null stockItem does nothing.
     */
    protected void loadStockDetail() {
        if (this.stockItem != null) {
            if (this.stockItem.errorCode != null) {
                showError("ERROR");
                if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
                    ((BaseFragment) getParentFragment()).loadingIndicator.dismissProgressDialog();
                }
                return;
            }
            if (this.stockItem.exchange != null && this.stockItem.exchange.equals("ZZ")) {
                if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
                    ((BaseFragment) getParentFragment()).loadingIndicator.dismissProgressDialog();
                }
                showError("05");
            } else if (this.stockItem.productType != null && this.stockItem.productType.equals("05")) {
                if (this.stockItem.productType.equals("05")) {
                    // Here the parent's indicator is dismissed whenever mode is 0, without the
                    // newStockDetail and odd-lot checks used by the other branches.
                    if (AppConfig.mode == 0) {
                        ((BaseFragment) getParentFragment()).loadingIndicator.dismissProgressDialog();
                    }
                    showError("05");
                }
            } else if (this.isEmbedded) {
                // In newStockDetail the stock needs function "100030" (see hasTradeRight); without
                // it the null-code message is shown.
                if (this.newStockDetail && !hasTradeRight()) {
                    showError(null);
                } else {
                    // Prices and volumes are parsed before the request, so mergeTickData compares
                    // replies against the current totalVolume.
                    parseStockFields();
                    requestPriceData();
                }
            } else {
                Message msgShow = new Message();
                msgShow.what = msgShowProgress;
                this.uiHandler.sendMessage(msgShow);
                queryStockInfo();
            }
        }
    }

    /**
     * Sends the price query for stockItem. The Rdx builder gets a price type that follows
     * requestType; the standard path gets the product type and requestType. The reply goes to
     * priceCallback or minutePriceCallback.
     */
    protected void requestPriceData() {
        if (AppConfig.mode != 0 || this.newStockDetail || this.isOddLot) {
            Message msgShow = new Message();
            msgShow.what = msgShowProgress;
            this.uiHandler.sendMessage(msgShow);
        }
        if (this.stockItem != null) {
            // Without a stock id or product type nothing is sent, and msgSyncDone ends the load.
            if (this.stockItem.stockId == null || this.stockItem.productType == null) {
                Message message = new Message();
                message.what = msgSyncDone;
                this.uiHandler.sendMessage(message);
                return;
            }
            if (AppConfig.isRdx()) {
                this.priceRequestId = PublishTelegram.getInstance().publishRdx(ConfigManager.getInstance().buildPriceRequest(this.stockItem.stockId, typeDayLower.equals(this.requestType) ? typePriceLower : typePrice), this.priceCallback);
            } else {
                PublishTelegram telegram = PublishTelegram.getInstance();
                String stockId = this.stockItem.stockId;
                if (this.isOddLot) {
                    // Odd-lot queries append ".OD" to the id; for example, "X" becomes "X.OD", and
                    // the server name is chosen from that suffixed id.
                    stockId = stockId + ".OD";
                }
                this.priceRequestId = telegram.publish(telegram.getServerName(stockId, true), ConfigManager.getInstance().buildMinutePriceRequest(stockId, this.stockItem.productType, this.requestType), this.minutePriceCallback);
            }
            // A negative id means publishing failed. The error text from AlertHelper is toasted
            // and msgSyncDone ends the load.
            if (this.priceRequestId < 0) {
                ToastUtil.show(this.activity, AlertHelper.getErrorMessage(activity, this.priceRequestId));
                Message msgShow2 = new Message();
                msgShow2.what = msgSyncDone;
                this.uiHandler.sendMessage(msgShow2);
                return;
            }
            return;
        }
        // Reached only when stockItem is null.
        showError(null);
        if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
            ((BaseFragment) getParentFragment()).loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Sends the tick query for stockItem with the same odd-lot suffix rule as requestPriceData.
     * Both builders receive the numbers 100 and 0, in opposite argument order, and the reply goes
     * to dealCallback or dealVolCallback.
     */
    private void requestDealTicks() {
        if (AppConfig.isRdx()) {
            this.dealRequestId = PublishTelegram.getInstance().publishRdx(ConfigManager.getInstance().buildRdxDealRequest(this.stockItem.stockId, 100, 0), this.dealCallback);
        } else {
            PublishTelegram telegram = PublishTelegram.getInstance();
            String stockId = this.stockItem.stockId;
            if (this.isOddLot) {
                stockId = stockId + ".OD";
            }
            this.dealRequestId = telegram.publish(telegram.getServerName(stockId, true), ConfigManager.getInstance().buildTickRequest("GETTICK", this.stockItem.productType, stockId, 0, 100), this.dealVolCallback);
        }
        if (this.dealRequestId < 0) {
            ToastUtil.show(this.activity, AlertHelper.getErrorMessage(activity, this.dealRequestId));
            Message msgShow2 = new Message();
            msgShow2.what = msgSyncDone;
            this.uiHandler.sendMessage(msgShow2);
        }
    }

    /**
     * Standalone path: queries the stock information and replaces stockItem with the first parsed
     * stock. When not embedded, it subscribes the stock for pushes on the non-query server name.
     */
    protected void queryStockInfo() {
        PublishTelegram telegram = PublishTelegram.getInstance();
        this.detailRequestId = telegram.publish(telegram.getServerName(this.stockItem.stockId, true), ConfigManager.getInstance().buildStockInfoRequest(this.stockItem.stockId), new PacketListener() {
            @Override
            public void onResponse(QueryResult result) {
                if (result.requestId != DealVolumeFragment3.this.detailRequestId) {
                    return;
                }
                if (result.peterCode != 0 || result.gatewayCode != 0) {
                    String info = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(result.gatewayCode), Integer.toString(result.peterCode));
                    Message msg = new Message();
                    msg.what = msgShowError;
                    msg.obj = info;
                    DealVolumeFragment3.this.uiHandler.sendMessage(msg);
                } else {
                    STKItem item = ParserTelegram.parseStock(ParserTelegram.ParserType.QUERY, CommonUtility.decodeBytes(result.rawBytes)).stockList.get(0);
                    if (item != null) {
                        // totalVolume is captured before parseStockFields runs, because that
                        // method may overwrite it; the captured value then becomes
                        // prevTotalVolume.
                        long oldTotalVolume = DealVolumeFragment3.this.totalVolume;
                        DealVolumeFragment3.this.stockItem = item;
                        DealVolumeFragment3.this.parseStockFields();
                        if (!DealVolumeFragment3.this.isEmbedded) {
                            PublishTelegram telegram = PublishTelegram.getInstance();
                            telegram.subscribe(telegram.getServerName(DealVolumeFragment3.this.stockItem.stockId, false), DealVolumeFragment3.this.stockItem.stockId);
                            // The hasPushListener check keeps the listener from being added twice
                            // when the query is repeated.
                            if (!PushManager.getInstance().hasPushListener(DealVolumeFragment3.this.pushListener)) {
                                PushManager.getInstance().addPushListener(DealVolumeFragment3.this.pushListener);
                            }
                        }
                        DealVolumeFragment3.this.prevTotalVolume = oldTotalVolume;
                        // Product type "06" keeps the totalVolume set by parseStockFields, which
                        // is scaled by 1000 there, instead of parsing the raw text.
                        if (DealVolumeFragment3.this.stockItem.totalVolume != null && !"06".equals(DealVolumeFragment3.this.stockItem.productType)) {
                            DealVolumeFragment3.this.totalVolume = Long.parseLong(DealVolumeFragment3.this.stockItem.totalVolume);
                        }
                    }
                }
                // msgSyncDone is sent after both branches, including after an error message has
                // been queued above.
                Message msgHandler = new Message();
                msgHandler.what = msgSyncDone;
                DealVolumeFragment3.this.uiHandler.sendMessage(msgHandler);
            }

            @Override
            public void onClosed() {
                Message msg = new Message();
                msg.what = msgShowError;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                DealVolumeFragment3.this.uiHandler.sendMessage(msg);
            }
        });
        if (this.detailRequestId < 0) {
            ToastUtil.show(this.activity, AlertHelper.getErrorMessage(activity, this.detailRequestId));
            Message msgShow2 = new Message();
            msgShow2.what = msgSyncDone;
            this.uiHandler.sendMessage(msgShow2);
        }
    }

    /**
     * Returns sort and scroll state to the defaults: price high-to-low, type "D", and the top of
     * the list.
     */
    protected void resetSortState() {
        this.savedSortOrder = 0;
        this.sortOrder = sortPriceDesc;
        this.sortType = typeDay;
        this.requestType = typeDay;
        this.scrollPos = 0;
        this.scrollTop = 0;
    }

    /**
     * Saves the current sortOrder for onSaveInstanceState and flips requestType: "D" becomes "d",
     * and any other value becomes "D". It then re-sorts and hands the rows to the adapter on the
     * UI thread.
     */
    protected void toggleSortType() {
        this.savedSortOrder = this.sortOrder;
        String nextType = typeDay;
        if (nextType.equals(this.requestType)) {
            nextType = typeDayLower;
        }
        this.requestType = nextType;
        this.sortType = this.requestType;
        sortRows();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DealVolumeFragment3.this.adapter.setStockItem(DealVolumeFragment3.this.stockItem);
                DealVolumeFragment3.this.adapter.setRows(DealVolumeFragment3.this.dealRows);
                DealVolumeFragment3.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Index, futures and option items show the name only; other items show the name with the id in
     * parentheses, for example "Name(X)".
     */
    private void updateStockName() {
        if (this.stockNameView != null && this.stockItem != null) {
            if (STKItem.isIndex(this.stockItem) || STKItem.isFutures(this.stockItem) || STKItem.isOption(this.stockItem)) {
                this.stockNameView.setText(this.stockItem.stockName);
            } else {
                this.stockNameView.setText(this.stockItem.stockName + "(" + this.stockItem.stockId + ")");
            }
        }
    }

    /**
     * Animates the underline of each header field whose value changed since the last call, rebinds
     * that field, and then stores the new key, close price and change.
     */
    private void refreshChangedFields() {
        if (this.stockItem != null) {
            String priceKey = String.format("%s:%s:%s", this.stockItem.marketCode, this.stockItem.sessionCode, this.stockItem.seqCode);
            // lastPriceKey starts as "", so the first call always animates the time field.
            if (!this.lastPriceKey.equals(priceKey)) {
                AlertHelper.playHideAnimation(this.activity, this.timeUnderline, AnimIds.push_fade_in_out);
                this.timeTextView.setSTKItem(this.stockItem);
                this.timeTextView.invalidate();
            }
            // The close and change checks need a value stored by an earlier call; with a null
            // stored value they do not animate.
            if (this.lastStockItem.closePrice != null && !this.lastStockItem.closePrice.equals(this.stockItem.closePrice)) {
                AlertHelper.playHideAnimation(this.activity, this.dealUnderline, AnimIds.push_fade_in_out);
                this.dealTextView.setSTKItem(this.stockItem);
                this.dealTextView.invalidate();
            }
            if (this.lastStockItem.updnPrice != null && !this.lastStockItem.updnPrice.equals(this.stockItem.updnPrice)) {
                AlertHelper.playHideAnimation(this.activity, this.updnUnderline, AnimIds.push_fade_in_out);
                this.updnTextView.setSTKItem(this.stockItem);
                this.updnTextView.invalidate();
            }
            this.lastPriceKey = priceKey;
            this.lastStockItem.closePrice = this.stockItem.closePrice;
            this.lastStockItem.updnPrice = this.stockItem.updnPrice;
        }
    }

    /**
     * Rebinds the three classic header fields to the current stockItem and redraws them.
     */
    private void refreshPriceViews() {
        this.timeTextView.setSTKItem(this.stockItem);
        this.dealTextView.setSTKItem(this.stockItem);
        this.updnTextView.setSTKItem(this.stockItem);
        this.timeTextView.invalidate();
        this.dealTextView.invalidate();
        this.updnTextView.invalidate();
    }

    /**
     * Shows the error panel with text chosen from errorCode, and sets errorShown, which makes
     * onStockUpdate and onNotification ignore pushes until onStockReset clears it. In
     * newStockDetail it also reports request code 102 with -1 to the parent.
     */
    private void showError(String errorCode) {
        this.errorShown = true;
        this.mainLayout.setVisibility(View.GONE);
        this.progressLayout.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        try {
            TextView textView = (TextView) this.errorLayout.getChildAt(0);
            // A null code gives the not-supported text in newStockDetail, and otherwise a null
            // code joined with the extra title.
            if (errorCode == null) {
                if (this.newStockDetail) {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("STOCK_DETAIL_NOT_SUPPORT"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                } else {
                    ViewUtil.setTextStyle(textView, errorCode + this.langProps.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                }
            } else if (errorCode.equals("ERROR")) {
                ViewUtil.setTextStyle(textView, this.stockItem.errorCode + this.langProps.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
            } else if (errorCode.equals("05")) {
                if (this.newStockDetail) {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("FUNCTION_NOT_SUPPORT_2"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                } else {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                }
            } else if (errorCode.equals("11") || errorCode.equals("12") || errorCode.equals("13")) {
                if (this.newStockDetail) {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("FUNCTION_NOT_SUPPORT_2"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                } else {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                }
            } else if (errorCode.equals("HANDLER_CALLBACK_TIMEOUT")) {
                ViewUtil.setTextStyle(textView, this.langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
            } else if (errorCode.equals("QUERY_DEAL_NO_DATA")) {
                // Right "100054" decides between the no-data text and the not-supported text.
                if (CommonUtility.hasRight(this.activity, this.stockItem.exchange, this.stockItem.productType, "100054")) {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("DEAL_VOL_NO_DATA", ""), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                } else if (this.newStockDetail) {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("FUNCTION_NOT_SUPPORT_2"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                } else {
                    ViewUtil.setTextStyle(textView, this.langProps.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
                }
            } else if (errorCode.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
                ViewUtil.setTextStyle(textView, errorCode + "\n" + this.langProps.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
            } else if (this.newStockDetail) {
                ViewUtil.setTextStyle(textView, errorCode, (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
            } else {
                ViewUtil.setTextStyle(textView, errorCode + this.langProps.getProperty("DEAL_VOL_EXTRA_TITLE"), (int) ViewUtil.getScreenWidth(this.activity), ViewUtil.dp(this.activity, 16), Color.WHITE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // refreshList sends the same request code 102 with the list height in pixels; here the
        // value is -1.
        if (this.newStockDetail) {
            this.errorLayout.setBackgroundColor(Color.BLACK);
            BaseFragment fg = (BaseFragment) getParentFragment();
            if (fg != null) {
                fg.onActivityResult(102, -1, null);
            }
        }
    }

    /**
     * Returns the first row of the display window in newStockDetail, so the row at the close price
     * lands near the middle of the capped list.
     */
    private int findScrollOffset() {
        int index;
        int tmp;
        // The search runs only when dealRows holds more rows than the adapter reports and the
        // adapter reports at least one. It looks for the first row whose price equals closePrice
        // exactly.
        int sz = this.dealRows.size();
        if (sz <= this.adapter.getCount() || this.adapter.getCount() <= 0) {
            index = -1;
        } else {
            int i = 0;
            while (true) {
                if (i >= this.dealRows.size()) {
                    index = -1;
                    break;
                } else if (this.dealRows.get(i).price == this.closePrice) {
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
        }
        if (index >= 0) {
            // With maxDisplayRows 100: index below 50 gives 0. With 300 rows and index 120, the
            // start is 120 - 50 - 1 = 69. Past sz - 50 the start becomes sz - 100, e.g. 200 for
            // 300 rows. A negative result is clamped to 0, and 0 is also returned when no row
            // matches.
            if (index >= this.maxDisplayRows / 2) {
                if (index > sz - (this.maxDisplayRows / 2)) {
                    tmp = sz - this.maxDisplayRows;
                } else {
                    tmp = (index - (this.maxDisplayRows / 2)) - 1;
                }
            } else {
                tmp = 0;
            }
            if (tmp >= 0) {
                return tmp;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Parses the open, high, low, reference and limit prices from stockItem; each one falls back
     * to 0 on its own parse failure, and the close price is not parsed here. It also sets
     * totalVolume, seeds prevTotalVolume when it is 0, and reads the change sum.
     */
    protected void parseStockFields() {
        if (this.stockItem != null) {
            try {
                if (this.isOddLot) {
                    this.openPrice = Double.parseDouble(this.stockItem.oddOpenPrice);
                } else {
                    this.openPrice = Double.parseDouble(this.stockItem.openPrice);
                }
            } catch (Exception e) {
                this.openPrice = 0.0d;
            }
            try {
                if (this.isOddLot) {
                    this.highPrice = Double.parseDouble(this.stockItem.oddHighPrice);
                } else {
                    this.highPrice = Double.parseDouble(this.stockItem.highPrice);
                }
            } catch (Exception e2) {
                this.highPrice = 0.0d;
            }
            try {
                if (this.isOddLot) {
                    this.lowPrice = Double.parseDouble(this.stockItem.oddLowPrice);
                } else {
                    this.lowPrice = Double.parseDouble(this.stockItem.lowPrice);
                }
            } catch (Exception e3) {
                this.lowPrice = 0.0d;
            }
            try {
                this.referencePrice = Double.parseDouble(this.stockItem.referencePrice);
            } catch (Exception e4) {
                this.referencePrice = 0.0d;
            }
            try {
                this.limitUpPrice = Double.parseDouble(this.stockItem.limitUpPrice);
            } catch (Exception e5) {
                this.limitUpPrice = 0.0d;
            }
            try {
                this.limitDownPrice = Double.parseDouble(this.stockItem.limitDownPrice);
            } catch (Exception e6) {
                this.limitDownPrice = 0.0d;
            }
            if (this.isOddLot) {
                if (!(this.stockItem == null || this.stockItem.oddTotalVolume == null)) {
                    // Integer.parseInt throws on a decimal or out-of-range odd-lot volume, and
                    // nothing here catches it.
                    this.totalVolume = Integer.parseInt(this.stockItem.oddTotalVolume);
                }
                if (this.prevTotalVolume == 0) {
                    this.prevTotalVolume = this.totalVolume;
                }
                if (!(this.stockItem == null || this.stockItem.oddChangeSum == null)) {
                    this.referencePriceText = this.stockItem.oddChangeSum;
                    this.priceChangeSum = Double.parseDouble(this.referencePriceText);
                    return;
                }
                return;
            }
            if (!(this.stockItem == null || this.stockItem.totalVolume == null)) {
                // Product type "06" volumes are decimals scaled by 1000; for example, "1.5"
                // becomes 1500.
                if (this.stockItem.productType.equals("06")) {
                    this.totalVolume = (int) (Double.parseDouble(this.stockItem.totalVolume) * 1000.0d);
                } else {
                    this.totalVolume = Integer.parseInt(this.stockItem.totalVolume);
                }
            }
            if (this.prevTotalVolume == 0) {
                this.prevTotalVolume = this.totalVolume;
            }
            if (!(this.stockItem == null || this.stockItem.changeSum == null)) {
                this.referencePriceText = this.stockItem.changeSum;
                this.priceChangeSum = Double.parseDouble(this.referencePriceText);
            }
        }
    }

    /**
     * Rebuilds dealRows from tickSnapshot's items, one DealRecord per item, and takes maxVolume
     * from the snapshot. An empty snapshot leaves dealRows unchanged and maxVolume at -1.
     */
    protected void loadTickRows() {
        if (this.tickSnapshot != null) {
            this.maxVolume = -1;
            if (this.tickSnapshot.items.size() > 0) {
                if (this.dealRows == null) {
                    this.dealRows = new ArrayList<>();
                } else {
                    // dealRows is cleared in place. The adapter keeps its own copy and sees the
                    // new rows only after setRows.
                    this.dealRows.clear();
                }
                int sz = this.tickSnapshot.items.size();
                for (int i = 0; i < sz; i++) {
                    DealRecord dr = new DealRecord();
                    TickItem ti = this.tickSnapshot.items.get(i);
                    dr.priceText = ti.priceText;
                    dr.volumeText = ti.volumeText;
                    dr.price = Double.parseDouble(ti.priceValue);
                    // The volume is parsed as a double and truncated: "12.7" becomes 12.
                    dr.volume = (long) Double.parseDouble(ti.volumeValue);
                    this.dealRows.add(dr);
                }
                this.maxVolume = this.tickSnapshot.maxVolume;
            }
        }
    }

    /**
     * Folds new ticks from dealTickData into dealRows, adding each tick's volume to the row at the
     * same price or appending a new row. It refreshes totalVolume from stockItem and raises
     * maxVolume. It then posts a redraw, even when no tick was new.
     */
    protected void mergeTickData() {
        if (this.dealTickData != null && this.dealTickData.rows != null) {
            // For example, with totalVolume 5000 and column-4 values 5300, 5100 and 4900, the
            // first two rows are counted and the count stops at the third. A row of four or fewer
            // columns is counted without a check.
            int tickCount = 0;
            // count the ticks newer than the last known total volume
            for (int rowcount = 0; rowcount < this.dealTickData.rows.size() && (rowcount >= this.dealTickData.rows.size() || this.dealTickData.rows.get(rowcount).length <= 4 || Long.parseLong(this.dealTickData.rows.get(rowcount)[4]) > this.totalVolume); rowcount++) {
                tickCount++;
            }
            if (tickCount > 0) {
                PriceFormatUtil.formatPrice(this.stockItem.productType, this.isOddLot ? this.stockItem.oddClosePrice : this.stockItem.closePrice);
                String[][] str = new String[tickCount][2];
                for (int j = 0; j < tickCount; j++) {
                    if (j <= this.dealTickData.rows.size() - 1) {
                        // Each new tick becomes a formatted price (column 3) and a volume (column
                        // 6). A volume of "NO" stops the merge before any row changes and before
                        // the redraw is posted.
                        str[j][0] = PriceFormatUtil.formatPrice(this.stockItem.productType, this.dealTickData.rows.get(j)[3]);
                        str[j][1] = this.dealTickData.rows.get(j)[6];
                        if (str[j][1].equals("NO")) {
                            return;
                        }
                        // Parsing here throws on a non-numeric volume before any row is touched;
                        // the parsed value itself is not kept.
                        Double.parseDouble(str[j][1]);
                    }
                }
                // totalVolume moves up to the stock item's total, so the next merge or push counts
                // only later ticks. Product type "06" multiplies by priceScale, or by 1000 when
                // priceScale is null.
                try {
                    if (this.stockItem != null) {
                        if (this.isOddLot) {
                            if (this.stockItem.oddTotalVolume != null) {
                                if (this.stockItem.productType.equals("06")) {
                                    this.totalVolume = (int) (Double.parseDouble(this.stockItem.oddTotalVolume) * (this.stockItem.priceScale == null ? 1000 : Integer.parseInt(this.stockItem.priceScale)));
                                } else {
                                    this.totalVolume = Integer.parseInt(this.stockItem.oddTotalVolume);
                                }
                            }
                            this.referencePriceText = this.stockItem.oddChangeSum;
                        } else if (this.stockItem.totalVolume != null) {
                            if (this.stockItem.productType.equals("06")) {
                                this.totalVolume = (int) (Double.parseDouble(this.stockItem.totalVolume) * (this.stockItem.priceScale == null ? 1000 : Integer.parseInt(this.stockItem.priceScale)));
                            } else {
                                this.totalVolume = Integer.parseInt(this.stockItem.totalVolume);
                            }
                            this.referencePriceText = this.stockItem.changeSum;
                        }
                    }
                } catch (Exception e) {
                }
                // With no list at all, the first tick seeds it. Each later tick is matched by
                // parsing each row's priceText, and a matched tick is marked "NO" so addDealRow
                // skips it.
                if (this.dealRows == null) {
                    this.dealRows = new ArrayList<>();
                    DealRecord dr0 = new DealRecord();
                    dr0.priceText = PriceFormatUtil.formatPrice(this.stockItem.productType, str[0][0]);
                    dr0.volumeText = str[0][1];
                    dr0.price = Double.parseDouble(str[0][0]);
                    dr0.volume = Long.parseLong(str[0][1]);
                    this.dealRows.add(dr0);
                    int totalSize = str.length;
                    for (int x = 1; x < totalSize; x++) {
                        int rowCount = this.dealRows.size();
                        for (int j = 0; j < rowCount; j++) {
                            if (str[x][0] != null && Double.parseDouble(str[x][0]) == Double.parseDouble(this.dealRows.get(j).priceText)) {
                                long volumeDiff = this.stockItem.productType.equals("06") ? (int) (Double.parseDouble(str[x][1]) * (this.stockItem.priceScale == null ? 1000 : Integer.parseInt(this.stockItem.priceScale))) : Integer.parseInt(str[x][1]);
                                this.dealRows.get(j).volume += volumeDiff;
                                this.dealRows.get(j).volumeText = Long.toString(this.dealRows.get(j).volume);
                                str[x][0] = "NO";
                                break;
                            }
                        }
                        addDealRow(str, x);
                    }
                } else {
                    int totalSize = str.length;
                    for (int x = 0; x < totalSize; x++) {
                        int rowCount = this.dealRows.size();
                        for (int j = 0; j < rowCount; j++) {
                            // For example, a tick at "52.3" with volume "200" and a row at 52.3
                            // holding 1000 gives 1200, and volumeText becomes "1200".
                            if (Double.parseDouble(str[x][0]) == this.dealRows.get(j).price) {
                                long volumeDiff = this.stockItem.productType.equals("06") ? (int) (Double.parseDouble(str[x][1]) * (this.stockItem.priceScale == null ? 1000 : Integer.parseInt(this.stockItem.priceScale))) : Integer.parseInt(str[x][1]);
                                if (j <= this.dealRows.size() - 1) {
                                    this.dealRows.get(j).volume += volumeDiff;
                                    this.dealRows.get(j).volumeText = Long.toString(this.dealRows.get(j).volume);
                                } else {
                                    DealRecord dr2 = new DealRecord();
                                    dr2.volume = this.dealRows.get(j).volume + volumeDiff;
                                    dr2.volumeText = Long.toString(dr2.volume);
                                    this.dealRows.add(dr2);
                                }
                                str[x][0] = "NO";
                                break;
                            }
                        }
                        addDealRow(str, x);
                    }
                }
                // maxVolume is only raised here, never lowered, so a bar's scale stays at the
                // largest level seen since the last loadTickRows.
                for (int x = 0; x < this.dealRows.size(); x++) {
                    if (this.maxVolume < this.dealRows.get(x).volume) {
                        this.maxVolume = this.dealRows.get(x).volume;
                    }
                }
            }
            // A clear (msgClearList) still queued by onStockChanged would wipe the rows just merged,
            // so it is dropped before the redraw (msgRefreshList) is posted.
            if (this.uiHandler.hasMessages(msgClearList)) {
                this.uiHandler.removeMessages(msgClearList);
            }
            this.uiHandler.sendEmptyMessage(msgRefreshList);
        }
    }

    /**
     * Appends the tick at index i as a new price level, unless its price is null or marked "NO" by
     * a match. Product type "06" volumes are multiplied by a fixed 1000; for example, "2.5" gives
     * 2500.
     */
    protected void addDealRow(String[][] str, int i) {
        String volume;
        if (str[i][0] != null && !str[i][0].equals("NO")) {
            if (this.stockItem.productType.equals("06")) {
                volume = String.valueOf((int) (Double.parseDouble(str[i][1]) * 1000.0d));
            } else {
                volume = String.valueOf(Long.parseLong(str[i][1]));
            }
            DealRecord dr = new DealRecord();
            dr.priceText = PriceFormatUtil.formatPrice(this.stockItem.productType, str[i][0]);
            dr.volumeText = PriceFormatUtil.formatVolume(this.activity, this.stockItem.productType, volume);
            dr.price = Double.parseDouble(str[i][0]);
            dr.volume = Long.parseLong(volume);
            this.dealRows.add(dr);
        }
    }

    /**
     * Swaps the field values of rows i and i+1, not the objects themselves, so the adapter's
     * copied list sees the change. An i with no next row is ignored; for example, size 3 and i 2.
     */
    protected void swapRows(int i) {
        if (this.dealRows.size() > 0 && this.dealRows.size() - 1 >= i + 1) {
            DealRecord dr1 = this.dealRows.get(i);
            DealRecord dr2 = this.dealRows.get(i + 1);
            String tmp = dr2.priceText;
            dr2.priceText = dr1.priceText;
            dr1.priceText = tmp;
            String tmp2 = dr2.volumeText;
            dr2.volumeText = dr1.volumeText;
            dr1.volumeText = tmp2;
            double tmpd = dr2.price;
            dr2.price = dr1.price;
            dr1.price = tmpd;
            long tmpi = dr2.volume;
            dr2.volume = dr1.volume;
            dr1.volume = tmpi;
        }
    }

    /**
     * Sets the price cell's font colour. A price at or above the limit-up price, or at or below
     * the limit-down price, gets the highlight colour, but only when the item's limit text is
     * present and not "0". Any other price is coloured against the reference price.
     */
    protected void colorizeDealPrice(STKItem stockitem, DealRecord dealrecord, DratetoTextView dealText) {
        if (stockitem == null) {
            return;
        }
        int fontColor;
        int bgColor;
        if (dealrecord != null) {
            try {
                if (dealrecord.price >= this.limitUpPrice && stockitem.limitUpPrice != null && !stockitem.limitUpPrice.equals("0")) {
                    fontColor = ThemeColor.getSkinColor(ThemeAttr.PRICE_HIGHLIGHT);
                    bgColor = -6750208;
                } else if (dealrecord.price <= this.limitDownPrice && stockitem.limitDownPrice != null && !stockitem.limitDownPrice.equals("0")) {
                    fontColor = ThemeColor.getSkinColor(ThemeAttr.PRICE_HIGHLIGHT);
                    bgColor = -16738048;
                } else {
                    // Colouring against the reference uses the row's priceText, not its parsed
                    // price.
                    fontColor = PriceFormatUtil.getColorByPrice(stockitem.referencePrice, dealrecord.priceText);
                    bgColor = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                fontColor = 0;
                bgColor = 0;
            }
        } else {
            // A missing row, or an exception while choosing the colour, gives font colour 0.
            fontColor = 0;
            bgColor = 0;
        }
        dealText.setTextColor(fontColor);
        if (bgColor != -999) {
            dealText.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Empty hook called for each row that has a record, with that row's index into the adapter's
     * rows.
     */
    void updateVolumeBar(int index, ProgressBar volumeProgress) {
    }

    /**
     * Sets priceChangeSum to the volume traded at the newest price, trims tickRows when it has
     * grown past 100, and posts a redraw. An empty or null tickRows falls back to the stock item's
     * changeSum.
     */
    private void updateTickSummary() {
        if (this.tickRows == null || this.tickRows.isEmpty()) {
            this.priceChangeSum = Double.parseDouble(this.stockItem.changeSum);
        } else {
            String s = this.tickRows.get(0)[3];
            int sz = this.tickRows.size();
            // For example, prices 52.3, 52.3 and 52.2 with totals 3000, 2800 and 2500 add 200 and
            // then 300, giving 500, and stop ends at 3. The last row adds nothing because it has
            // no next row.
            double sum = 0.0d;
            int stop = 0;
            // sum the volume of the leading ticks that share the latest price
            for (int i = 0; i < sz && s.equals(this.tickRows.get(i)[3]); i++) {
                if (i != sz - 1) {
                    sum += Double.parseDouble(this.tickRows.get(i)[4]) - Double.parseDouble(this.tickRows.get(i + 1)[4]);
                    stop = i + 2;
                }
            }
            this.priceChangeSum = sum;
            // Past 100 rows only the leading same-price ticks plus the one after them are kept;
            // their totals are all the next summary needs.
            if (this.tickRows.size() > 100 && this.tickRows.size() > stop) {
                ArrayList<String[]> tmpTicks = new ArrayList<>(this.tickRows.subList(0, stop));
                this.tickRows.clear();
                this.tickRows = new ArrayList<>(tmpTicks);
                tmpTicks.clear();
            }
        }
        if (this.uiHandler.hasMessages(msgClearList)) {
            this.uiHandler.removeMessages(msgClearList);
        }
        this.uiHandler.sendEmptyMessage(msgRefreshList);
    }

    /**
     * Empty hook called for rows that have a record, with the status cell and its width.
     */
    void updateStatusText(DealRecord dr, DratetoTextView statusText, int width) {
    }

    /**
     * Sorts dealRows on the calling thread, then hands them to the adapter on the UI thread. In
     * newStockDetail it reports the list height to the parent: for example, 100 rows of 96 px give
     * 9610.
     */
    protected void refreshList() {
        if (this.listView == null || this.adapter == null) {
            return;
        }
        sortRows();
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DealVolumeFragment3.this.adapter.setStockItem(DealVolumeFragment3.this.stockItem);
                DealVolumeFragment3.this.adapter.setRows(DealVolumeFragment3.this.dealRows);
                DealVolumeFragment3.this.adapter.notifyDataSetChanged();
                if (DealVolumeFragment3.this.newStockDetail) {
                    int pxHeight = (DealVolumeFragment3.this.adapter.getCount() * DealVolumeFragment3.this.rowHeight) + 10;
                    BaseFragment fg = (BaseFragment) DealVolumeFragment3.this.getParentFragment();
                    if (fg != null) {
                        fg.onActivityResult(102, pxHeight, null);
                    }
                }
            }
        });
    }

    /**
     * Bubble-sorts dealRows in place by price or volume, following sortOrder, and moves values
     * through swapRows. The sort holds the list's lock while it runs.
     */
    protected void sortRows() {
        boolean swap = false;
        if (this.dealRows.size() != 0) {
            synchronized (this.dealRows) {
                ArrayList<DealRecord> tmp = new ArrayList<>();
                // Collections.copy needs the target to be at least as long as the source, so the
                // copy is first filled with nulls.
                Collections.addAll(tmp, new DealRecord[this.dealRows.size()]);
                Collections.copy(tmp, this.dealRows);
                try {
                    int i = 0;
                    // For example, a high-to-low price sort turns 10, 12, 11 into 12, 10, 11 and
                    // then into 12, 11, 10 in the first pass.
                    if (this.sortOrder == sortPriceDesc || this.sortOrder == sortPriceAsc) {
                        while (i < this.dealRows.size() - 1) {
                            int j = 0;
                            while (j < (this.dealRows.size() - i) - 1) {
                                DealRecord dr1 = this.dealRows.get(j);
                                DealRecord dr2 = this.dealRows.get(j + 1);
                                if (this.sortOrder == sortPriceDesc) {
                                    swap = dr2.price > dr1.price;
                                } else if (this.sortOrder == sortPriceAsc) {
                                    swap = dr2.price < dr1.price;
                                }
                                if (swap) {
                                    swapRows(j);
                                }
                                j++;
                            }
                            i++;
                        }
                    } else {
                        while (i < this.dealRows.size() - 1) {
                            int j = 0;
                            while (j < (this.dealRows.size() - i) - 1) {
                                DealRecord dr1 = this.dealRows.get(j);
                                DealRecord dr2 = this.dealRows.get(j + 1);
                                if (this.sortOrder == sortVolDesc) {
                                    swap = dr2.volume > dr1.volume;
                                } else if (this.sortOrder == sortVolAsc) {
                                    swap = dr2.volume < dr1.volume;
                                }
                                if (swap) {
                                    swapRows(j);
                                }
                                j++;
                            }
                            i++;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On any failure the user may confirm a reload, which resets the rows and both
                    // tick holders and calls loadStockDetail again; cancelling leaves the list as
                    // it is.
                    DialogUtil.createConfirmDialog(this.activity, "資料處理異常，是否重新整理畫面資料?", "確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            DealVolumeFragment3.this.dealRows = new ArrayList<>();
                            DealVolumeFragment3.this.tickSnapshot = new TickData();
                            DealVolumeFragment3.this.dealTickData = new TickData();
                            DealVolumeFragment3.this.loadStockDetail();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }, false, false).show();
                }
            }
        }
    }

    /**
     * Forgets all in-flight requests by setting their ids back to -999, so late replies are
     * dropped. It also re-enables pushes, resets sorting and scrolling, and drops every queued
     * message.
     */
    @Override
    public void onStockReset() {
        this.priceRequestId = -999;
        this.dealRequestId = -999;
        this.detailRequestId = -999;
        this.errorShown = false;
        resetSortState();
        this.prevTotalVolume = 0;
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * True only when ConfigLoader lists function "100030" for this stock. A null list or any
     * exception gives false.
     */
    private boolean hasTradeRight() {
        try {
            String[] rights = ConfigLoader.getStockFunctions(this.activity, this.stockItem.productType, this.stockItem.exchange, this.stockItem.stockId);
            if (rights != null) {
                for (int x = 0; x < rights.length; x++) {
                    if (rights[x].equals("100030")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Unbinds the classic header fields, so onRefresh redraws them empty before rebinding.
     */
    private void clearPriceViews() {
        this.timeTextView.setSTKItem(null);
        this.dealTextView.setSTKItem(null);
        this.updnTextView.setSTKItem(null);
    }

    /**
     * A count of 0 on the query server name triggers onRefresh. On the push server name, a
     * fragment that is not embedded subscribes again. Any other count only ends the load with
     * msgSyncDone.
     */
    @Override
    protected void onTelegramResult(TelegramEvent event) {
        if (event.count == 0) {
            PublishTelegram telegram = PublishTelegram.getInstance();
            if (event.label.equals(telegram.getServerName(this.stockItem.stockId, true))) {
                onRefresh();
            } else if (event.label.equals(telegram.getServerName(this.stockItem.stockId, false)) && !this.isEmbedded) {
                telegram.subscribe(telegram.getServerName(this.stockItem.stockId, false), this.stockItem.stockId);
            }
        } else {
            Message msgHandler = new Message();
            msgHandler.what = msgSyncDone;
            this.uiHandler.sendMessage(msgHandler);
        }
    }

    /**
     * initialLoaded is cleared first, so pushes are not merged until the deal-tick reply sets it
     * again.
     */
    @Override
    public void onRefresh() {
        this.initialLoaded = false;
        if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
            updateStockName();
            clearPriceViews();
            refreshChangedFields();
            refreshPriceViews();
        }
        loadStockDetail();
    }

    /**
     * Keeps the pushed ticks whose column 4 is above totalVolume and copies the item. Once the
     * initial load is done, it adds them to tickRows, merges them and refreshes prices and the
     * summary. Pushes are ignored while an error is shown.
     */
    @Override
    public void onStockUpdate(STKItem stkItem, STKItem oldItem) {
        if (!this.errorShown && (this.isOddLot ? stkItem.oddLotTicks : stkItem.ticks) != null) {
            this.pushReceived = true;
            ArrayList<String[]> tmpRows = new ArrayList<>();
            if (!(this.isOddLot ? stkItem.oddLotTicks : stkItem.ticks).isEmpty()) {
                for (int i = 0; i < (this.isOddLot ? stkItem.oddLotTicks : stkItem.ticks).size(); i++) {
                    try {
                        // A tick whose column 4 cannot be parsed is skipped.
                        String[] arr = (this.isOddLot ? stkItem.oddLotTicks : stkItem.ticks).get(i);
                        if (Long.parseLong(arr[4]) > this.totalVolume) {
                            tmpRows.add(arr);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (this.dealTickData != null && this.dealTickData.rows != null) {
                this.dealTickData.rows = tmpRows;
            }
            // The copy must come before mergeTickData, which reads the new totals from stockItem
            // to advance totalVolume.
            StockItemUtil.copyInto(this.stockItem, stkItem);
            if (this.initialLoaded) {
                // The new ticks go in front, keeping tickRows newest first for updateTickSummary.
                this.tickRows.addAll(0, tmpRows);
                mergeTickData();
                this.uiHandler.sendEmptyMessage(msgUpdatePrice);
                updateTickSummary();
            }
        }
    }

    /**
     * STOCK_PUSH replaces stockItem from the shared settings store, moves the totals forward and
     * refreshes prices; it does not merge ticks. WINDOW_TOUCH is passed on as msgWindowTouch,
     * which the handler consumes. WINDOW_CHANGE is ignored.
     */
    @Override
    public void onNotification(EnumSet.ObserverType message, Bundle extra, Bundle response) {
        if (message != EnumSet.ObserverType.WINDOW_CHANGE) {
            if (message == EnumSet.ObserverType.STOCK_PUSH) {
                if (!this.errorShown) {
                    this.pushReceived = true;
                    this.stockItem = new STKItem();
                    ByteUtil.copy(this.stockItem, (STKItem) ObserverHub.settingsStore.getParcelable(BundleKeys.STOCK_ITEM));
                    this.dealTickData.rows = this.stockItem.ticks;
                    this.prevTotalVolume = this.totalVolume;
                    // Long.parseLong throws when the pushed item has no totalVolume.
                    this.totalVolume = Long.parseLong(this.stockItem.totalVolume);
                    this.uiHandler.sendEmptyMessage(msgUpdatePrice);
                }
            } else if (message == EnumSet.ObserverType.WINDOW_TOUCH) {
                Message msg = new Message();
                msg.what = msgWindowTouch;
                msg.setData(response);
                this.uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs for a fragment that is not embedded, in mode 0, or with "Reload" set, and only
        // outside newStockDetail and the odd-lot view. "Reload" is cleared so the reload happens
        // once.
        if ((!this.isEmbedded || AppConfig.mode == 0 || this.args.getBoolean("Reload")) && !this.newStockDetail && !this.isOddLot) {
            if (this.args.containsKey("Reload")) {
                this.args.putBoolean("Reload", false);
            }
            if (this.stockItem != null) {
                try {
                    if (AppConfig.mode == 0 && !this.newStockDetail && !this.isOddLot) {
                        initViews();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A reload happens here only when the query socket is connected and mode is not 0.
            if (PushManager.getInstance().isSocketConnected(PublishTelegram.getInstance().getServerName(this.stockItem.stockId, true)) && AppConfig.mode != 0) {
                loadStockDetail();
            }
        }
        // && binds tighter than ||, so this reads (mode 0, embedded and not newStockDetail) or
        // isOddLot; either case sends request code 105 to the parent.
        if (AppConfig.mode == 0 && this.isEmbedded && !this.newStockDetail || this.isOddLot) {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    /**
     * The keys match those read back in onCreate; stockItem is saved as a parcel.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tmpSort", this.savedSortOrder);
        outState.putString("tmpSortType", this.sortType);
        outState.putInt("scrollPos", this.scrollPos);
        outState.putInt("scrollTop", this.scrollTop);
        outState.putParcelable("stkItem", this.stockItem);
        outState.putBoolean("IsOddLotView", this.isOddLot);
    }

    /**
     * Observers are removed only when embedded, as onCreateView added them, and the push listener
     * and queued messages are dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.isEmbedded) {
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        PushManager.getInstance().removePushListener(this.pushListener);
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
