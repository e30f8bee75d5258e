package com.drateto.function;

import app.net.ByteCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import event.EventCallback;
import app.net.PacketListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import request.RequestBuilder;
import app.util.ConfigLoader;
import app.util.ToastUtil;

import java.util.ArrayList;

/**
 * Stock list screen that pages quotes into an expandable list and then refreshes finance data for
 * checked symbols in the rows on screen.
 */
public class StockListFragment extends BaseFragment implements EventCallback {

    /**
     * Row views carry one of these as their tag, and quote responses read it back to update a
     * visible row in place.
     */
    private class ItemViewHolder {
        TextView nameText;
        DratetoTextView codeText;
        LinearLayout rowLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView detailText;
        DratetoTextView changePercentText;
        TextView volumeText;
        TextView amountText;
        ImageView amountArrow;
        ImageView flagIcon;
        ImageView flagFlatIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer detailDrawer;
        View detailView;
        ImageView alertIcon;
        ImageView alertIcon2;
        ImageView alertIcon3;
        ImageView noteIcon;
        ImageView diagramIcon;
        ImageView favoriteIcon;
        ImageView askIcon;
        TextView backgroundView;
        TextView delayBubble;
    }

    private FinanceListExpanableListView listView;
    private boolean isDragging;
    private ImageView descriptionArrow;
    private Bundle customItemData;
    private String currentListKey;
    private Bundle itemIndexBundle;
    private String[] checkedCodes;
    private Bundle checkedStates;
    private String[] customItemKeys;
    private String[][] customGroupRows;
    private ArrayList<STKItem> stockItems2;
    private ExpandableListView customListView;
    private CustomGroupAdapter adapter2;
    private final int configuredSize;
    private boolean dataReady;
    private int pageSize;
    private int pageIndex;
    private boolean dataReady2;
    private boolean busy;
    private PacketListener queryCallback;
    private Handler uiHandler;

    /**
     * needRefresh must not be null, because comparing it with true unboxes it. A null symbols
     * array skips the request and marks data ready straight away.
     */
    private void requestQuotes(String[] symbols, Boolean needRefresh) {
        if (symbols != null) {
            PublishTelegram service = PublishTelegram.getInstance();
            // Each split row holds a query key at [0] and its symbols at [1]. A row with no
            // symbols sends nothing.
            customGroupRows = service.splitGroups(symbols);
            int resultCode = 0;
            for (int i = 0; i < customGroupRows.length; i++) {
                if (customGroupRows[i][1].length() > 0) {
                    // The fixed field-code list is requested only while dataReady2 is set.
                    // Otherwise null is passed for the fields.
                    resultCode = service.sendRequest(service.buildQuery(customGroupRows[i][0], true), RequestBuilder.getInstance().buildRequest(customGroupRows[i][1],
                            true == dataReady2 ? "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null), new PacketListener() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            loadingIndicator.dismissProgressDialog();
                            // The response is parsed only when both codes are zero. Loading is
                            // hidden and dataReady is set either way.
                            if (response.resultCode == 0 && response.subCode == 0) {
                                ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.payload));
                                if (result.count > 0) {
                                    for (STKItem stockItem : result.items) {
                                        // Bundle.getInt gives 0 for a missing key, so a symbol
                                        // absent from itemIndexBundle maps to the first group.
                                        int index = itemIndexBundle.getInt(stockItem.symbol);
                                        int quoteRowIndex = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));
                                        // Only rows currently on screen have a view holder to refresh
                                        StockListFragment.ItemViewHolder holder;
                                        // A visible row lies in the range from the first visible
                                        // position up to, but not including, that position plus
                                        // the child count. For example, with first 10 and 8
                                        // children, flat positions 10 to 17 have a holder.
                                        if (quoteRowIndex >= listView.getFirstVisiblePosition() && quoteRowIndex < (listView.getFirstVisiblePosition() + listView.getChildCount())) {
                                            int visibleQuotePosition = quoteRowIndex - listView.getFirstVisiblePosition();
                                            holder = (StockListFragment.ItemViewHolder) listView.getChildAt(visibleQuotePosition).getTag();
                                        } else {
                                            holder = null;
                                        }

                                        // Finance data is applied only to symbols still present in
                                        // checkedStates.
                                        if (checkedStates.containsKey(stockItem.symbol)) {
                                            // A response without finance data leaves the stored
                                            // data as it was.
                                            if (null != stockItem.financeData) {
                                                // The "Custom" preference decides whether the row's
                                                // item lives in customItemData, keyed by name, or in
                                                // stockItems2, by index.
                                                if (prefs.getBoolean("Custom", false)) {
                                                    ((STKItem) customItemData.getParcelable(customItemKeys[index])).financeData = stockItem.financeData;
                                                } else {
                                                    stockItems2.get(index).financeData = stockItem.financeData;
                                                }
                                            }
                                            if (null != holder) {
                                                STKItem item;
                                                if (prefs.getBoolean("Custom", false)) {
                                                    item = customItemData.getParcelable(customItemKeys[index]);
                                                } else {
                                                    item = stockItems2.get(index);
                                                }
                                                holder.financeText.setStkItem(item);
                                                // The holder is passed to uiHandler as message 12,
                                                // so the row is redrawn there.
                                                Message msg = Message.obtain();
                                                msg.what = 12;
                                                msg.obj = holder;
                                                uiHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                                // Checked symbols are cleared only after a successful response,
                                // even when it carries no items.
                                checkedStates.clear();
                            }
                            dataReady = true;
                        }

                        @Override
                        public void onClosed() {
                            ToastUtil.show(context, config.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            dataReady = true;
                            loadingIndicator.dismissProgressDialog();
                        }
                    });
                }
            }
            // A negative result means no callback will arrive, so loading must be hidden here.
            if (resultCode < 0) {
                ToastUtil.show(context, getErrorMessage(resultCode));
                loadingIndicator.dismissProgressDialog();
            }
        } else {
            dataReady = true;
        }
        if (true == needRefresh) {
            uiHandler.sendEmptyMessageDelayed(6, 500L);
        }
    }

    /**
     * Expands every custom group, then either posts message 11 for the custom list or requests one
     * page of currentListKey.
     */
    private void requestPage() {
        if (customListView != null) {
            for (int i = 0; i < adapter2.getGroupCount(); ++i) {
                customListView.expandGroup(i);
            }
        }
        if (prefs.getBoolean("Custom", false)) {
            uiHandler.sendEmptyMessageDelayed(11, 100L);
        } else {
            if (currentListKey != null) {
                loadingIndicator.showProgressDialog();
                int resultCode;
                PublishTelegram service = PublishTelegram.getInstance();
                if (dataReady2) {
                    // Page offset is pageIndex * pageSize; page 2 with size 20 starts at 40.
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
}
