package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import callback.PageCallback;
import connection.ConnectionManager;
import storage.PreferenceStore;
import push.PushListener;
import app.net.NetworkManager;
import request.RequestBuilder;
import app.util.DisplayUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

public class StockListFragment extends BaseFragment implements PageCallback {
    private ArrayList<STKItem> stockItems;
    private ArrayList<STKItem> backupItems;
    private ArrayList<STKItem> itemsCopy;
    private ArrayList<STKItem> stockItems2;

    private int pageIndex;
    private int pageCount;
    private int totalPages;
    /**
     * Holds the sort state, not a page number; the page number is pageIndex.
     */
    private int currentPage;

    private View headerView;

    private boolean enableSwipe;
    private boolean firstLoad;
    private boolean hotTabActive;

    private int columnWidth;

    private int defaultTabColor;
    private String marketType;
    private final String pageTitle;

    private String[] currentItemCodes;
    private String[] customItemKeys;
    private boolean hasCustomGroup;

    private  String[] columnNames2;
    private boolean internationalCustomEnabled;
    private boolean dataReady2;
    private boolean dataLoaded;

    private final int evenRowColor;


    private FinanceDataLayout dataLayout;
    private FinanceListExpanableListView listView;
    private View rootView;
    private AlertExpandableAdapter listAdapter;
    private ExpandableListView customListView;

    private MultipleOrientationSlidingDrawer drawer;
    private TextView headerText;
    private int arrowSize;
    private double highPrice;

    private Bundle itemIndexBundle;
    private Bundle customItemData;

    private Handler uiHandler;
    private PushListener quoteListener;

    private DratetoButton actionButton;
    private DratetoButton nextPageButton;

    /**
     * This holder is stored as a row view's tag; updateNoteVisibility reads it back from the
     * list's children.
     */
    private class ItemViewHolder {
        TextView nameText;
        DratetoTextView codeText;
        LinearLayout rowLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView amountText;
        DratetoTextView changePercentText;
        TextView volumeText;
        TextView backgroundView;
        ImageView amountArrow;
        ImageView flagIcon;
        ImageView alertIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer detailDrawer;
        View detailView;
        ImageView flagFlatIcon;
        ImageView askIcon;
        ImageView noteIcon;
        ImageView diagramIcon;
        ImageView favoriteIcon;
        ImageView alertIcon2;
        ImageView alertIcon3;
        TextView delayBubble;
        TextView detailText;
    }

    // currentPage: 0 = unsorted, 1 = arrow down, 2 = arrow up
    private void setSortColumn(String column) {
        // Arrows are cleared from every header first, so at most one column shows an arrow. The
        // loop indexes columnNames2 by the layout's child count, so both must stay the same length
        // and in the same order.
        for (int i = 0; i < dataLayout.getChildCount(); i++) {
            ((TextView) dataLayout.findViewWithTag(columnNames2[i])).setCompoundDrawables(null, null, null, null);
        }
        // A null column resets sort state, as the page buttons do before loading another page.
        if (column == null) {
            currentPage = 0;
            marketType = null;
            return;
        }
        // Clicking the column already sorted cycles its state; the click handler has already
        // advanced currentPage, so 0 restores the original order, 1 sorts descending and 2 sorts
        // ascending.
        if (marketType != null && marketType.equals(column)) {
            if (currentPage == 0) {
                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                if (!config.getBoolean("Custom", false) && !internationalCustomEnabled) {
                    // Restoring the unsorted order copies itemsCopy into stockItems2 only outside
                    // Custom and international custom mode; those modes rebuild order elsewhere.
                    if (itemsCopy != null) {
                        stockItems2.clear();
                        for (int i = 0; i < itemsCopy.size(); ++i) {
                            stockItems2.add( itemsCopy.get(i));
                        }
                    }
                }
            } else if (currentPage == 1) {
                // "SMALL_NC" never shows an arrow or sorts; its state is pinned back to 0.
                if (column.equals("SMALL_NC")) {
                    ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                    currentPage = 0;
                } else {
                    Drawable drawableRight = activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_down);
                    int intrinsicWidth = arrowSize;
                    int intrinsicHeight = arrowSize;
                    drawableRight.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                    ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, drawableRight, null);
                    sortItems(column, false);
                }
            } else {
                Drawable drawableRight = activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_up);
                int intrinsicWidth = arrowSize;
                int intrinsicHeight = arrowSize;
                drawableRight.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, drawableRight, null);
                sortItems(column, true);
            }
        } else {
            // A newly chosen column always starts descending with currentPage forced to 1,
            // whatever the click handler set, so the next click on it gives ascending.
            if (column.equals("SMALL_NC")) {
                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                currentPage = 0;
            } else {
                sortItems(column, false);
                currentPage = 1;
                Drawable drawableRight = activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_down);
                int intrinsicWidth = arrowSize;
                int intrinsicHeight = arrowSize;
                drawableRight.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                ((TextView) dataLayout.findViewWithTag(column)).setCompoundDrawables(null, null, drawableRight, null);
            }
        }
        // The last sorted column is kept here and compared on the next click to tell a repeat
        // click from a new column.
        marketType = column;
    }

    /**
     * Only items with extraInfo change their detail text. Group index i is also used as the list
     * child index.
     */
    private void updateNoteVisibility() {
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            STKItem item = (STKItem) listAdapter.getGroup(i);
            if (item.extraInfo != null) {
                ItemViewHolder viewHolder = (ItemViewHolder) listView.getChildAt(i).getTag();
                if (hasCustomGroup) {
                    viewHolder.detailText.setVisibility(View.GONE);
                } else {
                    viewHolder.detailText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupZoomButtons() {
        headerView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

        actionButton = (DratetoButton) headerView.findViewWithTag("BtnZoomDown");
        // Each page button is a tenth of the screen width; on a 1080 px screen that is 108 px.
        actionButton.getLayoutParams().width = (int) (DisplayUtil.getScreenWidth(activity) / 10f);
        actionButton.setText(StringIds.BtnPageUp);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both page buttons are disabled until the next page arrives, which blocks
                // overlapping requests. Pending handler messages are removed so work queued for
                // the old page does not run.
                actionButton.setEnabled(false);
                nextPageButton.setEnabled(false);
                setSortColumn(null);
                firstLoad = true;
                currentItemCodes = null;
                pageIndex--;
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
        // The buttons start disabled; updatePageButtons enables them once the page count is known.
        actionButton.setEnabled(false);
        nextPageButton.setEnabled(false);
    }

    private void toggleListMode() {
        PreferenceStore tempStore = new PreferenceStore(activity);
        tempStore.open();
        int mode = tempStore.getInt("FinanceListMode", 0);
        // The mode cycles 0 → 1 → 2 → 0; any other stored value goes back to 0.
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
        // This writes Custom back with its own value, so the key is present as an explicit false
        // when it was absent.
        config.putBoolean("Custom", config.getBoolean("Custom", false));
        bundle.putBundle("Config", config);
        pageNavigator.sendEvent(bundle);
    }

    private void openColumnSettings() {
        PreferenceStore tempStore = new PreferenceStore(activity);
        tempStore.open();
        int mode = tempStore.getInt("FinanceListMode", 0);
        // Only mode 0 counts as multiple mode.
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
     * pageIndex is zero-based, so the last page is totalPages - 1. The first-page test is checked
     * first.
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

    private void rebuildColumnIndex() {
        if (itemIndexBundle != null)
            itemIndexBundle.clear();

        // In Custom mode the key array is sized once from customItemData and reused; otherwise it
        // is reallocated to stockItems' size on each rebuild.
        if (config.getBoolean("Custom", false)) {
            if (customItemKeys == null)
                customItemKeys = new String[customItemData.size()];
        } else {
            customItemKeys = new String[stockItems.size()];
        }
        // When unsorted, rows follow currentItemCodes, which must hold at least count codes. When
        // sorted, rows follow stockItems in its sorted order.
        if (currentPage == 0) {
            int count = config.getBoolean("Custom", false)
                    ? customItemData.size()
                    : stockItems2.size();
            for (int i = 0; i < count; i++) {
                itemIndexBundle.putInt(currentItemCodes[i], i);
                customItemKeys[i] = currentItemCodes[i];
            }

            // International custom mode refills stockItems2 from backupItems to bring back the
            // unsorted list.
            if (internationalCustomEnabled) {
                stockItems2.clear();
                for (int i = 0; i < backupItems.size(); ++i) {
                    stockItems2.add( backupItems.get(i));
                }
            }
        } else {
            for (int i = 0; i < stockItems.size(); i++) {
                itemIndexBundle.putInt(stockItems.get(i).code, i);
                customItemKeys[i] = stockItems.get(i).code;
            }
        }
    }

    /**
     * Returns true only when a drawer was open. The reference is cleared so a second call does
     * nothing.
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

    private int compareNumbers(String str1, String str2, boolean ascending) {
        return compareNumbersScaled(str1, str2, ascending, 0);
    }

    /**
     * Unparseable input counts as 0, including null, because parseDouble's exceptions are caught.
     * Scale 1 divides only the first value by 1000, scale 2 only the second, and scale 3 both. For
     * example, "2500" against "3" with scale 1 compares 2.5 with 3.0.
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
            if (scale == 1) {
                d1 = (double) (d1 / 1e3);
            }
            if (scale == 2) {
                d2 = (double) (d2 / 1e3);
            }
            if (scale == 3) {
                d1 = (double) (d1 / 1e3);
                d2 = (double) (d2 / 1e3);
            }
            // Descending order comes from swapping the operands, not from negating the result.
            // Double.compareTo puts NaN above every number.
            if (ascending) {
                return (d1.compareTo(d2));
            }
            return (d2.compareTo(d1));
        } catch (Exception e) {
        }
        return 0;
    }

    private void initTitleBar() {
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        headerParams.width = columnWidth;
        headerText.setLayoutParams(headerParams);

        DisplayUtil.fitText(headerText, properties.getProperty("STKITEM_PRODUCT", "商品"),
                columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)), defaultTabColor);

        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) rootView.findViewById(IdRes.title_column_description_layout).getLayoutParams();
        // The description column spans two column widths.
        localLayoutParams.width = columnWidth * 2;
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
        for (int i = 0; i < columnNames2.length; i++) {
            TextView localTextView = new TextView(activity);
            localTextView.setTextColor(defaultTabColor);
            localTextView.setGravity(Gravity.CENTER);

            DisplayUtil.fitText(localTextView, properties.getProperty(columnNames2[i], ""),
                    columnWidth, DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
            localTextView.setTag(columnNames2[i]);

            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(columnWidth, -1);
            localTextView.setLayoutParams(valueParams);
            localTextView.setTag(columnNames2[i]);
            localTextView.setCompoundDrawables(null, null, null, null);
            // Each header's tag is its column name; setSortColumn finds headers again by that tag.
            localTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawer();
                    // Clicks are ignored until data has loaded. In Custom mode pushes are dropped
                    // before the new request so old quotes don't arrive against the re-sorted
                    // keys.
                    if (!dataLoaded) return;
                    if (config.getBoolean("Custom", false)) {
                        unregisterTelegram();
                        NetworkManager.getInstance().removePushListener(quoteListener);
                    }

                    // The state wraps 2 → 0, giving down, up, then the original order.
                    currentPage++;
                    if (currentPage > 2) {
                        currentPage = 0;
                    }
                    setSortColumn(v.getTag().toString());
                    rebuildColumnIndex();
                    if (!config.getBoolean("Custom", false)) {
                        uiHandler.sendEmptyMessage(3);
                    } else {
                        requestData(true);
                    }
                }
            });

            localTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openColumnSettings();
                    return true;
                }
            });

            dataLayout.addView(localTextView);
        }
    }

    private void unregisterTelegram() {
        dataReady2 = false;
        // The flag is cleared before the push update, so repeated calls send the null update only
        // once. dataReady2 is cleared on every call.
        if (hotTabActive) {
            hotTabActive = false;
            PublishTelegram.getInstance().updatePush(RequestBuilder.getInstance().getPushTarget(), null);
        }
    }

    private String joinColumnKeys() {
        String result = "";
        // For example, keys {"A","B","C"} give "A,B,C" with no trailing comma; an empty array
        // gives "".
        for (int i = 0; i < customItemKeys.length; i++) {
            result = result + customItemKeys[i];
            if (i != customItemKeys.length - 1) {
                result = result + ",";
            }
        }
        return result;
    }

    private void goBack() {
        // With nothing on the back stack, the Menu page is opened with Back false instead of
        // popping.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle menuData = new Bundle();
            menuData.putBoolean("Back", false);
            openPage("Menu", menuData);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hideZoomButtons() {
        headerView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    private void setupLeftButton() {
        Button backBtn = (Button) headerView.findViewById(IdRes.left);

        // The back arrow appears only when neither Custom nor Internation is set. Otherwise the
        // button opens the menu.
        if (!(config.getBoolean("Custom", false)) && !config.getBoolean("Internation", false)) {
            backBtn.setBackgroundResource(DrawableIds.btn_back_2);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The connection is stopped and reset only when
                    // AppConfig.closeConnectionOnBack is set. Push is unregistered before leaving
                    // the page.
                    if (AppConfig.closeConnectionOnBack) {
                        ConnectionManager.getInstance().stop();
                        ConnectionManager.getInstance().reset();
                    }
                    unregisterTelegram();
                    goBack();
                    activity.onBackPressed();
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
}
