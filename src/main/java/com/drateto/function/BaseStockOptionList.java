/*
 * Shows a paged stock-option list as an expandable list whose rows have a fixed product-name
 * column and a block of data columns that scrolls sideways in step with a header row. loadData
 * sends a list query on the "S" channel and parses the reply into dataSet. It then computes column
 * widths, positions and scroll limits, builds rows and cells, and posts MSG_REFRESH_LIST so
 * uiHandler rebuilds the list, the header and any active sort. Header taps go through applySort
 * and sortHandler, which re-sort dataSet and rebuild the rows. Row taps open a
 * WarrantFeatureDialog whose buttons, wired in showStockActions, query one stock and open order or
 * analysis screens. Subclasses supply the content layout, the product-title layout params and a
 * hook that runs after the warrant type names load.
 */
package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.ScrollerCompat;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StockWarrantTextView;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.WarrantFeatureDialog;

import dialog.DialogUtil;
import app.customlist.CustomStockUtility;
import app.ui.Analytics;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import action.ActionHub;
import parser.StockOptionListParser;
import request.RequestBuilder;
import stockoption.ProductRow;
import stockoption.StockOptionColumns;
import stockoption.StockOptionDataSet;
import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import java.util.ArrayList;

public abstract class BaseStockOptionList extends BaseFragment {
    /**
     * Records which paging choices the function menu offered. buildMenuItems sets it from
     * pageIndex and pageCount, and resolveMenuAction then reads it to turn a chosen menu position
     * into an action code.
     */
    private enum FunctionState {
        FIRST,
        MIDDLE,
        LAST,
        DEFAULT
    }

    /**
     * Cached child views of one group row, stored as the row view's tag so a recycled view skips
     * the findViewById lookups and sizing in getGroupView.
     */
    private class RowHolder {
        TextView titleView;
        View lineView;
        StockWarrantTextView dataView;
    }

    /**
     * Feeds rows as groups with no children, so the expandable list behaves as a flat list; each
     * group is drawn by getGroupView from rows[i] and cells[i].
     */
    private class WarrantListAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return Integer.valueOf(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            return view;
        }

        /**
         * No group has children, so expanding a group shows nothing beneath it.
         */
        @Override
        public int getChildrenCount(int i) {
            return 0;
        }

        @Override
        public Object getGroup(int i) {
            return Integer.valueOf(i);
        }

        @Override
        public int getGroupCount() {
            // rows stays null until the first successful loadData reply, so the list is empty
            // until then.
            return BaseStockOptionList.this.rows == null ? 0 : BaseStockOptionList.this.rows.length;
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        /**
         * Inflates and sizes a row only when no recycled view is passed in, so its widths come
         * from titleWidth, columnWidths, columnPositions and totalWidth as they stood at that
         * moment. Content, tags, listeners and the horizontal offset are applied again on every
         * call. The group position is stored as the view's id so the touch listener can report it
         * through touchedRow.
         */
        @Override
        public View getGroupView(final int i, boolean z, View view, ViewGroup viewGroup) {
            RowHolder rowHolder;
            if (view == null) {
                rowHolder = new RowHolder();
                view = BaseStockOptionList.this.activity.getLayoutInflater().inflate(LayoutIds.list_item_stock_warrant_list, viewGroup, false);
                view.setBackgroundResource(DrawableIds.item_list_cross_exchange);
                FinanceRowLayout financeRowLayout = (FinanceRowLayout) view.findViewById(IdRes.list_item_stock_warrant_list_main_title);
                financeRowLayout.setIsTitle(false);
                financeRowLayout.initLayout();
                FinanceDataLayout financeDataLayout = (FinanceDataLayout) view.findViewById(IdRes.list_item_stock_warrant_list_column_data);
                // Every row's data layout shares the one scroller with the header, so a fling
                // started in onFling is picked up by the header and the rows alike.
                financeDataLayout.setScroller(BaseStockOptionList.this.scroller);
                financeDataLayout.initScroller();
                rowHolder.titleView = (TextView) view.findViewById(IdRes.list_item_stock_warrant_list_column_name);
                rowHolder.titleView.setGravity(Gravity.CENTER);
                rowHolder.titleView.getLayoutParams().height = (int) DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 48);
                rowHolder.titleView.getLayoutParams().width = BaseStockOptionList.this.titleWidth;
                rowHolder.titleView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                rowHolder.lineView = view.findViewById(IdRes.list_item_stock_warrant_list_column_name_line);
                rowHolder.lineView.getLayoutParams().height = (int) DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 3);
                rowHolder.lineView.getLayoutParams().width = BaseStockOptionList.this.titleWidth - 10;
                rowHolder.lineView.setBackgroundColor(Color.parseColor("#ff23ff"));
                // GONE, so the marker line takes no space.
                rowHolder.lineView.setVisibility(View.GONE);
                rowHolder.dataView = (StockWarrantTextView) view.findViewById(IdRes.list_item_stock_warrant_list_right_data_textview);
                // Column widths and left-edge positions are the arrays built in loadData, so they
                // must be filled before the first row is inflated.
                rowHolder.dataView.setColumnWidth(BaseStockOptionList.this.columnWidths);
                rowHolder.dataView.setColumnPosition(BaseStockOptionList.this.columnPositions);
                rowHolder.dataView.setColumnHeight((int) DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 48));
                rowHolder.dataView.setGravity(Gravity.RIGHT);
                rowHolder.dataView.setContentValues(BaseStockOptionList.this.cells[i]);
                rowHolder.dataView.setProductRow(BaseStockOptionList.this.rows[i]);
                rowHolder.dataView.setProductCount(BaseStockOptionList.this.columnCount);
                FinanceDataLayout dataLayout = (FinanceDataLayout) view.findViewById(IdRes.list_item_stock_warrant_list_column_data);
                // The data layout is widened to totalWidth, the sum of all column widths, so it
                // can run past the screen edge and be scrolled sideways. The same params object is
                // also set on the data text view.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dataLayout.getLayoutParams();
                layoutParams.width = BaseStockOptionList.this.totalWidth;
                dataLayout.setLayoutParams(layoutParams);
                rowHolder.dataView.setLayoutParams(layoutParams);
                // Each row is the full screen width and 48dp high, which matches the 48dp column
                // height given to the data view.
                view.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(BaseStockOptionList.this.activity), (int) DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 48)));
                view.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) view.getTag();
            }
            // The id is the group position. The touch listener below copies it into touchedRow,
            // and onTouchUp uses that value to find the tapped row.
            view.setId(i);
            view.setContentDescription("Column" + i);
            rowHolder.titleView.setTag(Integer.valueOf(i));
            rowHolder.lineView.setTag("line_" + i + "_");
            rowHolder.dataView.setTag("expandableListView" + i);
            // A new listener is attached on each bind so that it captures the current position i
            // rather than the position a recycled view was first built for.
            rowHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag lives on the row object and is cleared again by resetRowFlags when
                    // a sort is applied.
                    BaseStockOptionList.this.rows[i].titleClicked = true;
                    String nameValue = BaseStockOptionList.this.rows[i].underlyingName;
                    String codeValue = BaseStockOptionList.this.rows[i].underlyingCode;
                    boolean showFeature;
                    // The diagnosis option is turned on only when the first configured value is
                    // exactly "Y"; a null array turns it off.
                    String[] features = BaseStockOptionList.this.getConfigValues("WARRANT_DIAGNOSE_FEATURE");
                    if (features == null || !features[0].equals("Y")) {
                        showFeature = false;
                    } else {
                        showFeature = true;
                    }
                    // bindWarrant receives the warrant code and name, followed by the underlying
                    // code and name.
                    String[] warrantInfo = {BaseStockOptionList.this.rows[i].code,
                            BaseStockOptionList.this.rows[i].name, codeValue, nameValue};
                    BaseStockOptionList.this.logWarrantClick(codeValue);
                    WarrantFeatureDialog warrantFeatureDialog = new WarrantFeatureDialog(BaseStockOptionList.this.activity);
                    // Mode 0 binds the dialog to the warrant itself. A title tap always targets
                    // the warrant, unlike a data tap in onTouchUp, which can target the underlying
                    // stock.
                    warrantFeatureDialog.bindWarrant(0, warrantInfo, showFeature);
                    BaseStockOptionList.this.showStockActions(warrantFeatureDialog, BaseStockOptionList.this.rows[i], BaseStockOptionList.this.rows[i].name, BaseStockOptionList.this.rows[i].code);
                    DialogUtil.showDialog(warrantFeatureDialog, new ColorDrawable(-530817956));
                    // The redraw lets the titleClicked state set above take effect.
                    BaseStockOptionList.this.uiHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                }
            });
            // Returning false lets the event continue to the row's normal handling after the row's
            // position has been recorded.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    BaseStockOptionList.this.touchedRow = view.getId();
                    return false;
                }
            });
            z = BaseStockOptionList.this.rows[i].titleClicked;
            // displayName is used when present and name otherwise. The text is passed to
            // fitTextWithColor with titleWidth and an 18dp size.
            if (BaseStockOptionList.this.rows[i].displayName != null) {
                DisplayUtil.fitTextWithColor(rowHolder.titleView, BaseStockOptionList.this.rows[i].displayName, BaseStockOptionList.this.titleWidth, DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 18), Color.WHITE);
            } else {
                DisplayUtil.fitTextWithColor(rowHolder.titleView, BaseStockOptionList.this.rows[i].name, BaseStockOptionList.this.titleWidth, DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 18), Color.WHITE);
            }
            if (!(rowHolder.lineView == null || rowHolder.lineView.getAnimation() == null)) {
                rowHolder.lineView.clearAnimation();
            }
            // Content and row are set again on every bind because a recycled view may still hold
            // another position's data.
            rowHolder.dataView.setContentValues(BaseStockOptionList.this.cells[i]);
            rowHolder.dataView.setProductRow(BaseStockOptionList.this.rows[i]);
            rowHolder.dataView.invalidate();
            // A non-zero scrollOffset is the last position set by a drag or fling, so a newly
            // bound row lines up with the header. Otherwise the shared scroller's current x is
            // used.
            if (BaseStockOptionList.this.scrollOffset != 0) {
                ((FinanceDataLayout) view.findViewById(IdRes.list_item_stock_warrant_list_column_data)).scrollTo(BaseStockOptionList.this.scrollOffset, 0);
            } else {
                ((FinanceDataLayout) view.findViewById(IdRes.list_item_stock_warrant_list_column_data)).scrollTo(BaseStockOptionList.this.scroller.getCurrX(), 0);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and sorting reorders rows, so an id does not stay with the same
            // item.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Maps a column type and cell text to a text colour. GREEN and YELLOW here are darker custom
     * shades.
     */
    private static class ColumnColors {
        /**
         * GREEN marks negative parsed values and the second group of labels in colorForBuyLabel.
         * YELLOW marks zero in the sign rules, except colorForChange and colorForPriceChange,
         * which use Color.YELLOW.
         */
        private static final int GREEN = Color.rgb(0, 102, 0);
        private static final int YELLOW = Color.rgb(238, 201, 0);
        /**
         * Shared by every call. colorForColumnWithVersion overwrites it, and colorForColumn passes
         * it to types 1, 3, 4 and 7, so those types reuse whatever value the previous WithVersion
         * call left.
         */
        private static String version = "1.0";

        /**
         * Unknown types fall back to white. Types 0 and 11 call methods on value, so value
         * must be non-null for them.
         */
        public static int colorForColumn(int columnType, String value) {
            // For example, type 2 with "-1.5" goes to colorForSigned and gives GREEN, while type
            // 9, 10, 12, 13, 14 or 15 gives white for any value.
            switch (columnType) {
                case 0:
                    return colorForBuyLabel(value);
                case 1:
                    return colorForChange(value, version);
                case 2:
                    return colorForSigned(value);
                case 3:
                    return colorForDelta(value, version);
                case 4:
                    return colorForSignedValue(value, version);
                case 5:
                    return yellowColor(value);
                case 6:
                    return colorForLabel(value);
                case 7:
                    return colorForPriceChange(value, version);
                case 8:
                    return colorForSignedText(value);
                case 9:
                    return colorForFlat(value);
                case 10:
                    return colorForDefault(value);
                case 11:
                    return colorForInOut(value);
                case 12:
                    return colorForPlain(value);
                case 13:
                    return colorForPlainValue(value);
                case 14:
                    return colorForPlainText(value);
                case 15:
                    return colorForBlank(value);
                case 16:
                    return orangeColor(value);
                case 17:
                    return colorForLabel(value);
                default:
                    return Color.WHITE;
            }
        }

        /**
         * Sets the shared version first, so the rule chosen for types 1, 3, 4 and 7 reads
         * versionValue rather than value.
         */
        public static int colorForColumnWithVersion(int columnType, String value, String versionValue) {
            version = versionValue;
            return colorForColumn(columnType, value);
        }

        /**
         * Exact matches only: three labels give red, three others give GREEN, and any other text,
         * including one with extra spaces, gives white.
         */
        public static int colorForBuyLabel(String value) {
            if (value.equals("認購") || value.equals("上限") || value.equals("牛證")) {
                return Color.RED;
            }
            if (value.equals("認售") || value.equals("下限") || value.equals("熊證")) {
                return GREEN;
            }
            return Color.WHITE;
        }

        /**
         * The sign comes from versionValue, and value is ignored. A null or unparsable
         * versionValue leaves 0 and gives the darker YELLOW; for example "0.35" gives red and
         * "-0.2" gives GREEN.
         */
        public static int colorForDelta(String value, String versionValue) {
            float fd = 0.0f;
            try {
                fd = Float.valueOf(versionValue).floatValue();
            } catch (Exception e) {
            }
            if (fd > 0.0f) {
                return Color.RED;
            }
            if (fd < 0.0f) {
                return GREEN;
            }
            return YELLOW;
        }

        public static int colorForPlain(String value) {
            return Color.WHITE;
        }

        public static int colorForPlainText(String value) {
            return Color.WHITE;
        }

        public static int colorForPlainValue(String value) {
            return Color.WHITE;
        }

        /**
         * The two characters are checked with contains in this order, so a value holding both gets
         * the first colour.
         */
        public static int colorForInOut(String value) {
            if (value.contains("內")) {
                return Color.rgb(255, 100, 255);
            }
            if (value.contains("外")) {
                return Color.rgb(100, 100, 255);
            }
            return Color.WHITE;
        }

        public static int colorForBlank(String value) {
            return Color.WHITE;
        }

        /**
         * Always returns Color.YELLOW, whatever the value.
         */
        public static int orangeColor(String value) {
            return Color.YELLOW;
        }

        /**
         * Same sign rule as colorForDelta, except that zero gives Color.YELLOW instead of
         * the darker custom yellow.
         */
        public static int colorForChange(String value, String versionValue) {
            float fd = 0.0f;
            try {
                fd = Float.valueOf(versionValue).floatValue();
            } catch (Exception e) {
            }
            if (fd > 0.0f) {
                return Color.RED;
            }
            if (fd < 0.0f) {
                return GREEN;
            }
            return Color.YELLOW;
        }

        public static int colorForFlat(String value) {
            return Color.WHITE;
        }

        public static int colorForLabel(String value) {
            return Color.WHITE;
        }

        /**
         * Same rule as colorForChange: the sign of versionValue decides, and zero or unparsable
         * text gives Color.YELLOW.
         */
        public static int colorForPriceChange(String value, String versionValue) {
            float fd = 0.0f;
            try {
                fd = Float.valueOf(versionValue).floatValue();
            } catch (Exception e) {
            }
            if (fd > 0.0f) {
                return Color.RED;
            }
            if (fd < 0.0f) {
                return GREEN;
            }
            return Color.YELLOW;
        }

        /**
         * Parses value itself. For example "2.1" gives red, "-3" gives GREEN, and "0" or "--"
         * gives the darker YELLOW, because a parse failure leaves 0.
         */
        public static int colorForSignedText(String value) {
            float fd = 0.0f;
            try {
                fd = Float.valueOf(value).floatValue();
            } catch (Exception e) {
            }
            if (fd <= 0.0f) {
                return fd < 0.0f ? GREEN : YELLOW;
            } else {
                return Color.RED;
            }
        }

        /**
         * Same as colorForSigned, except that it reads the sign from versionValue and ignores
         * value.
         */
        public static int colorForSignedValue(String value, String versionValue) {
            float fd = 0.0f;
            try {
                fd = Float.valueOf(versionValue).floatValue();
            } catch (Exception e) {
            }
            if (fd <= 0.0f) {
                return fd < 0.0f ? GREEN : YELLOW;
            } else {
                return Color.RED;
            }
        }

        /**
         * Same rule as colorForSignedText: a positive value gives red, a negative one GREEN, and
         * zero or unparsable text the darker YELLOW.
         */
        public static int colorForSigned(String value) {
            float fd = 0.0f;
            try {
                fd = Float.valueOf(value).floatValue();
            } catch (Exception e) {
            }
            if (fd <= 0.0f) {
                return fd < 0.0f ? GREEN : YELLOW;
            } else {
                return Color.RED;
            }
        }

        public static int colorForDefault(String value) {
            return Color.WHITE;
        }

        public static int yellowColor(String value) {
            return YELLOW;
        }
    }

    /**
     * The text size is set in pixels, so 18dp is converted first to keep the size
     * density-independent.
     */
    public class TextArrayAdapter<T> extends ArrayAdapter<T> {
        private T[] items;
        private Context context;

        public TextArrayAdapter(Context context, int resource, T[] objects) {
            super(context, resource, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates or reuses the row and only the text size of text1 is
            // changed, so the resource passed in must contain android.R.id.text1 as a TextView.
            View itemView = super.getView(position, convertView, parent);
            ((TextView) itemView.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 18));
            return itemView;
        }
    }

    /**
     * Split from the comma-separated WF_TYPE_Name config by loadWarrantTypes; subclasses read it
     * in onWarrantTypesLoaded.
     */
    protected String[] warrantTypeNames;
    /**
     * Request parameters for loadData, including page index and page size. onCreateView takes it
     * from the StockOptionParam argument, and the paging menu changes its page index in place.
     */
    protected WarrantParameter warrantParameter;
    private String title;
    private String warrantTitleName;
    private String responseData;
    private View actionBarView;
    /**
     * Number of pages, ceil(totalCount / pageSize), computed in loadData and read by
     * buildMenuItems.
     */
    private int pageCount;
    /**
     * Parsed reply of the latest loadData. sortHandler sorts it in place and buildRowData copies
     * it into rows.
     */
    private StockOptionDataSet dataSet;
    private int itemWidth;
    protected Spinner sortSpinner;
    protected TextView countText;
    TextView productTitle;
    protected View rootView;
    /**
     * Created once in setupListView and shared by the header layout and every row's data layout.
     */
    private ScrollerCompat scroller;
    private FinanceListExpanableListView listView;
    private WarrantListAdapter warrantListAdapter;
    private ArrayList<STKItem> itemSet;
    private Bundle positionBundle;
    private Bundle nameBundle;
    private FinanceDataLayout titleColumnLayout;
    /**
     * Header texts, copied from StockOptionColumns.TITLES on each load.
     */
    private String[] titles;
    /**
     * One ProductRow per dataSet item, rebuilt by buildRowData after every load or sort. The
     * adapter and the touch handlers index it by group position.
     */
    private ProductRow[] rows;
    /**
     * A table of rowCount by columnCount + 1 display strings copied from rows[i].values and handed
     * to each row's data view.
     */
    private String[][] cells;
    /**
     * Touch-down position kept so onTouchUp can tell a tap from a drag.
     */
    private float touchDownX;
    private float touchDownY;
    private StyledDialog popupWindow;
    /**
     * Set by buildMenuItems just before the menu is shown, and read when an item is picked.
     */
    private FunctionState pageState = FunctionState.DEFAULT;
    /**
     * Flipped once in sortHandler and once more on refresh. Together with sortType and sortView,
     * it lets MSG_REFRESH_LIST apply the last sort again to new data.
     */
    private boolean sortDescending = true;
    /**
     * 0 means no sort has been chosen, 16 is the product-title sort and 17 is a data-column sort.
     */
    private int sortType = 0;
    /**
     * The header view last tapped for sorting. Its tag finds the header cell that gets the arrow,
     * and its id is the column index.
     */
    private View sortView = null;
    /**
     * Resized in onCreate to the number of custom stock groups.
     */
    private TextView[] groupViews = new TextView[5];
    protected int selectedIndex = 0;
    /**
     * Number of header columns, StockOptionColumns.TITLES.length after a load; onCreate also
     * restores it from saved state.
     */
    private int columnCount = 0;
    private int rowCount = 0;
    /**
     * Horizontal offset last applied to the header and the rows. getGroupView uses it for newly
     * bound rows, and onTouchUp uses it to map a tap to a column.
     */
    private int scrollOffset = 0;
    /**
     * Largest scroll offset allowed: totalWidth minus the screen width plus titleWidth, computed
     * in loadData.
     */
    private int maxScrollX = 0;
    /**
     * Sum of columnWidths. It is the width of the header and of each row's data layout.
     */
    private int totalWidth = 0;
    /**
     * Pixel width of the fixed product-name column: 18dp times the header text length plus one.
     */
    private int titleWidth = 0;
    /**
     * Pixel width of each column: 18dp times the title length plus two.
     */
    private int[] columnWidths = null;
    /**
     * Left edge of each column, measured from the start of the data area, as a running sum of the
     * widths before it.
     */
    private int[] columnPositions = null;
    /**
     * The group position of the last touched row; -1 before any touch and after rows are rebuilt.
     */
    private int touchedRow = -1;
    private String extraText = "";
    /**
     * Codes handled by uiHandler's callback: refresh rebuilds list, header and sort; hide
     * dismisses progress; set-adapter attaches the adapter; notify redraws the rows.
     */
    private final int MSG_REFRESH_LIST = 0;
    private final int MSG_HIDE_PROGRESS = 2;
    private final int MSG_SET_ADAPTER = 3;
    private final int MSG_NOTIFY_DATA = 4;
    private final int MSG_RESERVED = 5;
    /**
     * Bound to the looper of the thread that constructs the fragment. Network callbacks and click
     * handlers post rebuilds and redraws through it.
     */
    private Handler uiHandler;
    private View.OnClickListener titleClickListener;
    /**
     * Performs the actual dataSet sort for applySort. msg.obj must be an Integer column index.
     */
    private Handler sortHandler;

    /**
     * Builds the three callbacks the rest of the class depends on. Both handlers use the looper of
     * the constructing thread, so their messages run in the order they are sent.
     */
    public BaseStockOptionList() {
        Handler.Callback uiCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Once the base fragment reports released, each message is dropped, including the
                // progress dismissal.
                if (BaseStockOptionList.this.released) {
                    return false;
                }
                switch (message.what) {
                    case MSG_REFRESH_LIST:
                        BaseStockOptionList.this.setupListView();
                        BaseStockOptionList.this.setupTitleRow();
                        BaseStockOptionList.this.loadWarrantTypes();
                        // Applies the last header sort again to freshly loaded rows. The flip here
                        // is undone by the flip in sortHandler, so the direction is unchanged. For
                        // example, after a sort leaves sortDescending false, this sets it true,
                        // applySort shows the down arrow, and sortHandler sets it false and sorts
                        // with direction 1, as before.
                        if (BaseStockOptionList.this.sortView != null) {
                            BaseStockOptionList.this.sortDescending = !BaseStockOptionList.this.sortDescending;
                            BaseStockOptionList.this.applySort(BaseStockOptionList.this.sortType, BaseStockOptionList.this.sortView.getId());
                            break;
                        }
                        break;
                    case MSG_HIDE_PROGRESS:
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                        break;
                    case MSG_SET_ADAPTER:
                        BaseStockOptionList.this.listView.setAdapter(BaseStockOptionList.this.warrantListAdapter);
                        break;
                    case MSG_NOTIFY_DATA:
                        BaseStockOptionList.this.warrantListAdapter.notifyDataSetChanged();
                        break;
                }
                // Every handled message other than MSG_HIDE_PROGRESS also hides progress; that one
                // hides it in its own case.
                if (message.what != MSG_HIDE_PROGRESS) {
                    BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                }
                return false;
            }
        };
        this.uiHandler = new Handler(uiCallback);
        this.titleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buildMenuItems also sets pageState, which the item listener reads to map the
                // chosen position to an action.
                String[] selections = BaseStockOptionList.this.buildMenuItems();
                String menuTitle = BaseStockOptionList.this.properties.getProperty("FUNCTION_ITEMS", "功能選項");
                BaseStockOptionList.this.popupWindow = DialogUtil.createListDialog(BaseStockOptionList.this.activity, selections, menuTitle, true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                        BaseStockOptionList.this.popupWindow.dismiss();
                        // Action 0 goes back a page, 1 goes forward a page and 2 reloads the
                        // current page; any other value does nothing.
                        int action = BaseStockOptionList.this.resolveMenuAction(BaseStockOptionList.this.pageState, i);
                        switch (action) {
                            case 0:
                                // pageIndex is changed before loadData so the request asks for the
                                // new page. The menu offers a step only when buildMenuItems saw a
                                // page in that direction.
                                BaseStockOptionList.this.warrantParameter.setPageIndex(BaseStockOptionList.this.warrantParameter.getPageIndex() - 1);
                                BaseStockOptionList.this.loadData();
                                return;
                            case 1:
                                BaseStockOptionList.this.warrantParameter.setPageIndex(BaseStockOptionList.this.warrantParameter.getPageIndex() + 1);
                                BaseStockOptionList.this.loadData();
                                return;
                            case 2:
                                BaseStockOptionList.this.loadData();
                                return;
                            default:
                                return;
                        }
                    }
                });
                BaseStockOptionList.this.popupWindow.show();
            }
        };
        this.sortHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The cast happens before the switch, so every message sent here needs an Integer
                // obj.
                int position = ((Integer) message.obj).intValue();
                switch (message.what) {
                    // Product-title sort on dataset column 0. The flag flips first, so the
                    // direction is 1 when sortDescending was true before this message and 0
                    // otherwise.
                    case 16:
                        BaseStockOptionList.this.sortDescending = !BaseStockOptionList.this.sortDescending;
                        BaseStockOptionList.this.dataSet.sort(0, !BaseStockOptionList.this.sortDescending ? 1 : 0);
                        break;
                    case 17:
                        BaseStockOptionList.this.sortDescending = !BaseStockOptionList.this.sortDescending;
                        // Header column i sorts dataset column i + 1, which leaves 0 for the
                        // product-title sort.
                        BaseStockOptionList.this.dataSet.sort(position + 1, !BaseStockOptionList.this.sortDescending ? 1 : 0);
                        break;
                }
                // Rows are rebuilt for each message, including codes other than 16 and 17.
                BaseStockOptionList.this.buildRowData();
            }
        };
    }

    /**
     * The action bar shows only the custom view. The ids looked up depend on which layout
     * onCreateView inflated under the same layoutStyle test, so both branches must stay in step
     * with it.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(this.actionBarView);
        View left;
        View right;
        if (AppConfig.layoutStyle == 3) {
            TextView title = (TextView) this.actionBarView.findViewById(IdRes.text);
            left = (Button) this.actionBarView.findViewById(IdRes.left);
            left.setBackgroundResource(DrawableIds.btn_back_2);
            right = this.actionBarView.findViewById(IdRes.right);
            ((Button) right).setText(this.properties.getProperty("FUNCTION", "功能"));
            title.setTextColor(Color.WHITE);
            title.setText(this.title);
        } else {
            DratetoTextView title = (DratetoTextView) this.actionBarView.findViewById(IdRes.actionbar_title);
            title.setTextSize(DisplayUtil.dpToPx(this.activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(this.title);
            left = this.actionBarView.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) left).setText(this.properties.getProperty("BACK", ""));
            right = this.actionBarView.findViewById(IdRes.actionbar_right);
            right.setVisibility(View.VISIBLE);
            ((DratetoActionBarButton) right).setText(this.properties.getProperty("FUNCTION", "功能"));
        }
        // The right button opens the paging and refresh menu; the left button pops this fragment
        // off the back stack.
        right.setOnClickListener(this.titleClickListener);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseStockOptionList.this.getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Draws the direction arrow on the tapped header, then posts the sort to sortHandler and a
     * redraw to uiHandler. Nothing happens when no sort type is set, the column index is negative,
     * no header has been tapped or there are no rows. The arrow shows sortDescending as it was
     * before sortHandler flips it, so true shows the down arrow.
     */
    private void applySort(int sortType, int columnIndex) {
        if (sortType != 0) {
            if (columnIndex < 0) {
                return;
            }
            if (this.sortView != null && this.rows != null && this.rows.length != 0) {
                // All row flags and header arrows are cleared first, so only the newly sorted
                // header carries an arrow.
                resetRowFlags();
                resetTitleColumns();
                // The arrow edge is a third of the 48dp row height; at density 3 that is 144 / 3 =
                // 48px.
                int arrowSize = ((int) DisplayUtil.dpToPx(this.activity, 48)) / 3;
                Drawable arrowDrawable;
                if (sortType == 16) {
                    if (this.sortDescending) {
                        arrowDrawable = this.activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_down);
                        arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
                        this.productTitle.setCompoundDrawables(null, null, arrowDrawable, null);
                    } else {
                        arrowDrawable = this.activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_up);
                        arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
                        this.productTitle.setCompoundDrawables(null, null, arrowDrawable, null);
                    }
                    this.dataSet.clone();
                    this.sortHandler.sendMessage(this.sortHandler.obtainMessage(16, Integer.valueOf(columnIndex)));
                } else {
                    // The header cell is found again by sortView's tag, which setupTitleRow sets
                    // to topTitle_ plus the column index.
                    if (this.sortDescending) {
                        arrowDrawable = this.activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_down);
                        arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) this.titleColumnLayout.findViewWithTag(this.sortView.getTag())).setCompoundDrawables(null, null, arrowDrawable, null);
                    } else {
                        arrowDrawable = this.activity.getResources().getDrawable(DrawableIds.ic_arrow_toward_up);
                        arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
                        ((TextView) this.titleColumnLayout.findViewWithTag(this.sortView.getTag())).setCompoundDrawables(null, null, arrowDrawable, null);
                    }
                    this.dataSet.clone();
                    // The column index travels as msg.obj, and sortHandler turns it into dataset
                    // column index + 1.
                    this.sortHandler.sendMessage(this.sortHandler.obtainMessage(17, Integer.valueOf(columnIndex)));
                }
                // Queued after the sort message on the same looper, so the rows are rebuilt before
                // the adapter is told to redraw.
                this.uiHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
            }
        }
    }

    /**
     * Rebuilds the header: the fixed product title first, then one tappable cell per entry in
     * titles, each sized to its columnWidths entry. It reads titles, columnWidths and titleWidth
     * from the last load, so it can run only after a successful loadData.
     */
    private void setupTitleRow() {
        FinanceRowLayout financeRowLayout = (FinanceRowLayout) this.rootView.findViewById(IdRes.warrant_list_main_title);
        financeRowLayout.setIsV3Version(true);
        financeRowLayout.setIsTitle(true);
        financeRowLayout.initLayout();
        financeRowLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TITLE_BG));
        this.productTitle = (TextView) this.rootView.findViewById(IdRes.warrant_list_title_column_name);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.productTitle.getLayoutParams();
        layoutParams.width = this.titleWidth;
        layoutParams.gravity = Gravity.CENTER;
        // The subclass hook may adjust the product title's params after width and gravity are set
        // and before the params are applied.
        applyTitleLayoutParams(layoutParams);
        this.productTitle.setLayoutParams(layoutParams);
        try {
            DisplayUtil.fitText(this.productTitle, this.properties.getProperty("STKOPLIST_PRODUCT", ""), this.titleWidth, DisplayUtil.dpToPx(this.activity, 18), SkinUtility.getSkinColor(ThemeColors2.textColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.productTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a different header, or the same view under another sort type, starts
                // again from sortDescending true. Tapping the same header again keeps the flag, so
                // the sort flips direction.
                if (view != BaseStockOptionList.this.sortView || BaseStockOptionList.this.sortType != 16) {
                    BaseStockOptionList.this.sortDescending = true;
                }
                BaseStockOptionList.this.sortView = view;
                BaseStockOptionList.this.sortType = 16;
                BaseStockOptionList.this.applySort(BaseStockOptionList.this.sortType, 0);
            }
        });
        new RelativeLayout.LayoutParams(this.titleWidth, (int) DisplayUtil.dpToPx(this.activity, 32));
        // Old header cells are removed first, so repeated refreshes do not stack duplicates.
        this.titleColumnLayout.removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this.activity);
            TextView columnText = new TextView(this.activity);
            columnText.setGravity(Gravity.CENTER);
            DisplayUtil.fitTextWithColor(columnText, this.titles[i], this.columnWidths[i], DisplayUtil.dpToPx(this.activity, 18), SkinUtility.getSkinColor(ThemeColors2.textColor));
            // Tag and id both carry the column index. resetTitleColumns and applySort look cells
            // up by tag, and the click passes the id to applySort as the column.
            columnText.setTag("topTitle_" + i);
            columnText.setId(i);
            columnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != BaseStockOptionList.this.sortView || BaseStockOptionList.this.sortType != 17) {
                        BaseStockOptionList.this.sortDescending = true;
                    }
                    BaseStockOptionList.this.sortView = view;
                    BaseStockOptionList.this.sortType = 17;
                    BaseStockOptionList.this.applySort(BaseStockOptionList.this.sortType, view.getId());
                }
            });
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(this.columnWidths[i], (int) DisplayUtil.dpToPx(this.activity, 32));
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(columnText, rlp);
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(this.columnWidths[i] - 10, (int) DisplayUtil.dpToPx(this.activity, 3));
            rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Each cell is wrapped in a RelativeLayout so the text is centred in a 32dp-high slot
            // as wide as the column.
            this.titleColumnLayout.addView(relativeLayout, new LinearLayout.LayoutParams(this.columnWidths[i], (int) DisplayUtil.dpToPx(this.activity, 32)));
        }
    }

    /**
     * Copies the current dataSet order into a fresh rows array and cells table and gives each cell
     * a colour. touchedRow is reset because an index from before the rebuild may point at a
     * different item afterwards. It needs rowCount and columnCount from loadData, and
     * rows[i].values must hold at least columnCount + 1 entries for the cells copy.
     */
    private void buildRowData() {
        this.touchedRow = -1;
        this.rows = new ProductRow[this.rowCount];
        for (int i = 0; i < this.rowCount; i++) {
            this.rows[i] = new ProductRow();
            this.rows[i].code = this.dataSet.getItem(i).getCode();
            this.rows[i].name = this.dataSet.getName(i);
            this.rows[i].displayName = this.dataSet.getDisplayName(i);
            this.rows[i].warrantType = this.dataSet.getWarrantType(i);
            this.rows[i].column2 = this.dataSet.getItem(i).getColumn2();
            this.rows[i].column3 = this.dataSet.getItem(i).getColumn3();
            this.rows[i].column4 = this.dataSet.getItem(i).getColumn4();
            this.rows[i].column5 = this.dataSet.getItem(i).getColumn5();
            this.rows[i].column6 = this.dataSet.getItem(i).getColumn6();
            this.rows[i].underlyingName = this.dataSet.getItem(i).getUnderlyingName();
            this.rows[i].underlyingCode = this.dataSet.getItem(i).getUnderlyingCode();
            this.rows[i].column8 = this.dataSet.getItem(i).getColumn8();
            this.rows[i].column9 = this.dataSet.getItem(i).getColumn9();
            this.rows[i].column10 = this.dataSet.getItem(i).getColumn10();
            this.rows[i].column11 = this.dataSet.getItem(i).getColumn11();
            this.rows[i].column12 = this.dataSet.getItem(i).getColumn12();
            this.rows[i].column13 = this.dataSet.getItem(i).getColumn13();
            this.rows[i].column14 = this.dataSet.getItem(i).getColumn14();
            this.rows[i].column15 = this.dataSet.getItem(i).getColumn15();
            this.rows[i].column16 = this.dataSet.getItem(i).getColumn16();
            this.rows[i].column17 = this.dataSet.getItem(i).getColumn17();
            this.rows[i].values[0] = this.dataSet.getName(i);
            this.rows[i].values[1] = this.dataSet.getWarrantType(i);
            this.rows[i].values[2] = this.dataSet.getItem(i).getColumn2();
            this.rows[i].values[3] = this.dataSet.getItem(i).getColumn3();
            this.rows[i].values[4] = this.dataSet.getItem(i).getColumn4();
            this.rows[i].values[5] = this.dataSet.getItem(i).getColumn5();
            this.rows[i].values[6] = this.dataSet.getItem(i).getColumn6();
            this.rows[i].values[7] = this.dataSet.getItem(i).getUnderlyingName();
            this.rows[i].values[8] = this.dataSet.getItem(i).getColumn8();
            this.rows[i].values[9] = this.dataSet.getItem(i).getColumn9();
            this.rows[i].values[10] = this.dataSet.getItem(i).getColumn10();
            this.rows[i].values[11] = this.dataSet.getItem(i).getColumn11();
            this.rows[i].values[12] = this.dataSet.getItem(i).getColumn12();
            this.rows[i].values[13] = this.dataSet.getItem(i).getColumn13();
            this.rows[i].values[14] = this.dataSet.getItem(i).getColumn14();
            this.rows[i].values[15] = this.dataSet.getItem(i).getColumn15();
            this.rows[i].values[16] = this.dataSet.getItem(i).getColumn16();
            this.rows[i].values[17] = this.dataSet.getItem(i).getColumn17();
            // Several columns take their colour from the sign of a neighbouring value. For
            // example, with column3 "-0.5", colours 2 to 5 are all GREEN; with column3 "0",
            // colors[2] is Color.YELLOW and colours 3 to 5 are the darker YELLOW. Types 0 and 11
            // call methods on their value, so warrantType and column12 must be non-null.
            this.rows[i].colors[0] = ColumnColors.colorForColumn(17, this.dataSet.getName(i));
            this.rows[i].colors[1] = ColumnColors.colorForColumn(0, this.dataSet.getWarrantType(i));
            this.rows[i].colors[2] = ColumnColors.colorForColumnWithVersion(1, this.dataSet.getItem(i).getColumn2(), this.dataSet.getItem(i).getColumn3());
            this.rows[i].colors[3] = ColumnColors.colorForColumn(2, this.dataSet.getItem(i).getColumn3());
            this.rows[i].colors[4] = ColumnColors.colorForColumnWithVersion(3, this.dataSet.getItem(i).getColumn4(), this.dataSet.getItem(i).getColumn3());
            this.rows[i].colors[5] = ColumnColors.colorForColumnWithVersion(4, this.dataSet.getItem(i).getColumn5(), this.dataSet.getItem(i).getColumn3());
            this.rows[i].colors[6] = ColumnColors.colorForColumn(5, this.dataSet.getItem(i).getColumn6());
            this.rows[i].colors[7] = ColumnColors.colorForColumn(6, this.dataSet.getItem(i).getUnderlyingName());
            // Column 8's colour follows the sign of column9, and colour 9 below uses column9's own
            // sign, so both show the same red or green.
            this.rows[i].colors[8] = ColumnColors.colorForColumnWithVersion(7, this.dataSet.getItem(i).getColumn8(), this.dataSet.getItem(i).getColumn9());
            this.rows[i].colors[9] = ColumnColors.colorForColumn(8, this.dataSet.getItem(i).getColumn9());
            this.rows[i].colors[10] = ColumnColors.colorForColumn(9, this.dataSet.getItem(i).getColumn10());
            this.rows[i].colors[11] = ColumnColors.colorForColumn(10, this.dataSet.getItem(i).getColumn11());
            this.rows[i].colors[12] = ColumnColors.colorForColumn(11, this.dataSet.getItem(i).getColumn12());
            this.rows[i].colors[13] = ColumnColors.colorForColumn(12, this.dataSet.getItem(i).getColumn13());
            this.rows[i].colors[14] = ColumnColors.colorForColumn(13, this.dataSet.getItem(i).getColumn14());
            this.rows[i].colors[15] = ColumnColors.colorForColumn(14, this.dataSet.getItem(i).getColumn15());
            this.rows[i].colors[16] = ColumnColors.colorForColumn(15, this.dataSet.getItem(i).getColumn16());
            this.rows[i].colors[17] = ColumnColors.colorForColumn(16, this.dataSet.getItem(i).getColumn17());
        }
        // The table has one column more than the header count, and its first column holds
        // values[0], the name.
        this.cells = new String[this.rowCount][this.columnCount + 1];
        for (int i = 0; i < this.rowCount; i++) {
            for (int column = 0; column <= this.columnCount; column++) {
                this.cells[i][column] = this.rows[i].values[column];
            }
        }
    }

    /**
     * Maps a menu position to an action code using the lists buildMenuItems builds. FIRST shows
     * next and refresh, LAST shows previous and refresh, and MIDDLE shows previous, next and
     * refresh in that order, so for MIDDLE the position already is the action code.
     */
    private int resolveMenuAction(FunctionState pageState, int selectedIndex) {
        switch (pageState) {
            case FIRST:
                if (selectedIndex == 0) {
                    return 1;
                }
                return 2;
            case MIDDLE:
                return selectedIndex;
            case LAST:
                if (selectedIndex == 0) {
                    return 0;
                }
                return 2;
            default:
                return 2;
        }
    }

    /**
     * Chooses the menu by page. With pageCount 3, pageIndex 0 gives FIRST, 2 gives LAST and 1
     * gives MIDDLE; with pageCount 2 only FIRST and LAST occur. A pageCount of 0 or 1 gives a
     * single refresh item and DEFAULT.
     */
    private String[] buildMenuItems() {
        if (this.pageCount > 1) {
            if (this.warrantParameter.getPageIndex() == 0) {
                this.pageState = FunctionState.FIRST;
                return new String[]{this.properties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", ""), this.properties.getProperty("STOCK_OPTION_LIST_REFRESH", "")};
            } else if (this.warrantParameter.getPageIndex() == this.pageCount - 1) {
                this.pageState = FunctionState.LAST;
                return new String[]{this.properties.getProperty("STOCK_OPTION_LIST_UP_PAGE", ""), this.properties.getProperty("STOCK_OPTION_LIST_REFRESH", "")};
            } else {
                this.pageState = FunctionState.MIDDLE;
                return new String[]{this.properties.getProperty("STOCK_OPTION_LIST_UP_PAGE", ""), this.properties.getProperty("STOCK_OPTION_LIST_DOWN_PAGE", ""), this.properties.getProperty("STOCK_OPTION_LIST_REFRESH", "")};
            }
        }
        this.pageState = FunctionState.DEFAULT;
        return new String[]{this.properties.getProperty("STOCK_OPTION_LIST_REFRESH", "")};
    }

    /**
     * Wires the shared scroller into the header, creates a new adapter and registers the gesture
     * callbacks that keep the header and each visible row scrolled together. It runs from
     * MSG_REFRESH_LIST after every load, so each load gets a fresh adapter but keeps the same
     * scroller.
     */
    private void setupListView() {
        if (this.scroller == null) {
            this.scroller = ScrollerCompat.create(this.activity);
        }
        this.titleColumnLayout.setScroller(this.scroller);
        this.titleColumnLayout.initScroller();
        // The header is as wide as totalWidth, so it scrolls over the same range as the row data.
        this.titleColumnLayout.getLayoutParams().width = this.totalWidth;
        this.warrantListAdapter = new WarrantListAdapter();
        this.listView.init(this.activity, new FinanceListExpanableListView.OnTouchEventListener() {
            @Override
            public void onScrollHorizontal(int i) {
                int j;
                int j2;
                // At the left edge and still dragging left: the header and rows all snap to 0.
                if (BaseStockOptionList.this.titleColumnLayout.getScrollX() <= 0 && i < 0) {
                    for (j = 0; j < BaseStockOptionList.this.listView.getChildCount(); j++) {
                        // Children are cast to RelativeLayout, so group views must keep a
                        // RelativeLayout root; a child without the data layout is skipped.
                        if (((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j)).findViewById(IdRes.list_item_stock_warrant_list_column_data) != null) {
                            ((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j)).findViewById(IdRes.list_item_stock_warrant_list_column_data).scrollTo(0, 0);
                        }
                    }
                    BaseStockOptionList.this.titleColumnLayout.scrollTo(0, 0);
                    BaseStockOptionList.this.scrollOffset = 0;
                } else if (BaseStockOptionList.this.titleColumnLayout.getScrollX() <= BaseStockOptionList.this.maxScrollX || i <= 0) {
                    int target = Math.max(0, Math.min(BaseStockOptionList.this.maxScrollX, BaseStockOptionList.this.titleColumnLayout.getScrollX() + i));
                    for (j2 = 0; j2 < BaseStockOptionList.this.listView.getChildCount(); j2++) {
                        if (((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j2)).findViewById(IdRes.list_item_stock_warrant_list_column_data) != null) {
                            ((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j2)).findViewById(IdRes.list_item_stock_warrant_list_column_data).scrollTo(target, 0);
                        }
                    }
                    BaseStockOptionList.this.titleColumnLayout.scrollTo(target, 0);
                    BaseStockOptionList.this.scrollOffset = target;
                } else {
                    for (j2 = 0; j2 < BaseStockOptionList.this.listView.getChildCount(); j2++) {
                        if (((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j2)).findViewById(IdRes.list_item_stock_warrant_list_column_data) != null) {
                            ((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j2)).findViewById(IdRes.list_item_stock_warrant_list_column_data).scrollTo(BaseStockOptionList.this.maxScrollX, 0);
                        }
                    }
                    BaseStockOptionList.this.titleColumnLayout.scrollTo(BaseStockOptionList.this.maxScrollX, 0);
                    BaseStockOptionList.this.scrollOffset = BaseStockOptionList.this.maxScrollX;
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                BaseStockOptionList.this.touchDownX = x;
                BaseStockOptionList.this.touchDownY = y;
                // Stops a running fling, so a new touch takes over from its current position.
                BaseStockOptionList.this.scroller.abortAnimation();
                BaseStockOptionList.this.titleColumnLayout.invalidate();
                for (int j = 0; j < BaseStockOptionList.this.listView.getChildCount(); j++) {
                    if (((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j)).findViewById(IdRes.list_item_stock_warrant_list_column_data) != null) {
                        ((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j)).findViewById(IdRes.list_item_stock_warrant_list_column_data).invalidate();
                    }
                }
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // The fling starts from the header's current x, and its upper bound is maxScrollX
                // in place of the maxX the list passes in.
                BaseStockOptionList.this.scroller.fling(BaseStockOptionList.this.titleColumnLayout.getScrollX(), startY, velocityX, velocityY, minX, BaseStockOptionList.this.maxScrollX, minY, maxY, overX, overY);
                BaseStockOptionList.this.titleColumnLayout.invalidate();
                for (int j = 0; j < BaseStockOptionList.this.listView.getChildCount(); j++) {
                    if (((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j)).findViewById(IdRes.list_item_stock_warrant_list_column_data) != null) {
                        ((RelativeLayout) BaseStockOptionList.this.listView.getChildAt(j)).findViewById(IdRes.list_item_stock_warrant_list_column_data).invalidate();
                    }
                }
                // Recorded as the fling's end point, so rows bound during or after the fling are
                // scrolled there by getGroupView.
                BaseStockOptionList.this.scrollOffset = BaseStockOptionList.this.scroller.getFinalX();
            }

            // The pull, long-press and item-click callbacks are empty; taps are handled in
            // onTouchUp.
            @Override
            public void onPullUpLoad() {
            }

            @Override
            public void onLongPress() {
            }

            @Override
            public void onPullDownRefresh() {
            }

            @Override
            public void onItemClick(int i, String str) {
            }

            @Override
            public void onItemLongClick(int i, String str) {
            }

            @Override
            public void onTouchUp(float x, float y) {
                // Only a tap (no movement beyond 5dp) opens the dialog for the touched row
                if (BaseStockOptionList.this.rows != null && BaseStockOptionList.this.rows.length != 0
                        && !(Math.abs(BaseStockOptionList.this.touchDownX - x) > DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 5))
                        && !(Math.abs(BaseStockOptionList.this.touchDownY - y) > DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 5))) {
                    if (BaseStockOptionList.this.touchedRow < 0) {
                        return;
                    }
                    // touchedRow was set by the row's touch listener. It indexes rows, and
                    // buildRowData resets it to -1 on every rebuild.
                    ProductRow row = BaseStockOptionList.this.rows[BaseStockOptionList.this.touchedRow];
                    row.dataClicked = true;
                    // Converts the screen x into a position along the data columns by adding the
                    // scroll offset and subtracting the fixed title column. For example, x 600,
                    // offset 300 and titleWidth 270 give 630, which is then compared with
                    // columnPositions.
                    row.touchX = x + BaseStockOptionList.this.scrollOffset - BaseStockOptionList.this.titleWidth;
                    String nameValue = row.underlyingName;
                    String codeValue = row.underlyingCode;
                    String[] isOpen = BaseStockOptionList.this.getConfigValues("WARRANT_DIAGNOSE_FEATURE");
                    boolean diagnosable = isOpen != null && isOpen[0].equals("Y");
                    String[] warrantInfo = {row.code, row.name, codeValue, nameValue};
                    BaseStockOptionList.this.logWarrantClick(codeValue);
                    WarrantFeatureDialog warrantFeatureDialog = new WarrantFeatureDialog(BaseStockOptionList.this.activity);
                    // A tap between column 6 and column 7 targets the underlying stock
                    if (row.touchX > BaseStockOptionList.this.columnPositions[6] && row.touchX < BaseStockOptionList.this.columnPositions[7]) {
                        warrantFeatureDialog.bindWarrant(1, warrantInfo, diagnosable);
                        BaseStockOptionList.this.showStockActions(warrantFeatureDialog, row, nameValue, codeValue);
                    } else {
                        warrantFeatureDialog.bindWarrant(0, warrantInfo, diagnosable);
                        BaseStockOptionList.this.showStockActions(warrantFeatureDialog, row, row.name, row.code);
                    }
                    DialogUtil.showDialog(warrantFeatureDialog, new ColorDrawable(-530817956));
                    BaseStockOptionList.this.uiHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
                }
            }
        });
        // No expand arrow is drawn, since groups have no children.
        this.listView.setGroupIndicator(null);
        this.listView.setCacheColorHint(Color.BLACK);
        this.listView.setOnGroupExpandListener(null);
        // The adapter is attached through MSG_SET_ADAPTER on the UI looper, after the list has
        // been initialised.
        this.uiHandler.sendEmptyMessage(MSG_SET_ADAPTER);
    }

    /**
     * Reads the comma-separated WF_TYPE_Name config into warrantTypeNames, then calls the subclass
     * hook. An exception skips the hook and keeps the previous names.
     */
    private void loadWarrantTypes() {
        try {
            this.warrantTypeNames = this.config.getProperty("WF_TYPE_Name", "").split(",");
            onWarrantTypesLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subclass inflateContent must set rootView, which onCreateView reads right after this
     * call.
     */
    private void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        inflateContent(inflater, container);
    }

    /**
     * Clears the tap and highlight flags on every row. rows must be non-null, which applySort
     * checks before calling this.
     */
    private void resetRowFlags() {
        for (int j = 0; j < this.rows.length; j++) {
            this.rows[j].titleClicked = false;
            this.rows[j].highlighted = false;
            this.rows[j].dataClicked = false;
        }
    }

    /**
     * Restores every header text without an arrow, using StockOptionColumns.TITLES and each cell's
     * topTitle_ tag.
     */
    private void resetTitleColumns() {
        for (int j = 0; j < this.columnCount; j++) {
            DisplayUtil.fitText((TextView) this.titleColumnLayout.findViewWithTag("topTitle_" + j), StockOptionColumns.TITLES[j], this.columnWidths[j], DisplayUtil.dpToPx(this.activity, 18));
            ((TextView) this.titleColumnLayout.findViewWithTag("topTitle_" + j)).setCompoundDrawables(null, null, null, null);
        }
        DisplayUtil.fitText(this.productTitle, this.properties.getProperty("STKOPLIST_PRODUCT", "商品名稱"), this.titleWidth, DisplayUtil.dpToPx(this.activity, 18));
        this.productTitle.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Records the tapped code under the WarrantClick event. Both tap paths pass the underlying
     * code, even when the dialog targets the warrant.
     */
    private void logWarrantClick(String stockNo) {
        Analytics.getInstance().logEvent("WarrantClick", "stk_id", stockNo);
    }

    /**
     * Wires six dialog buttons for one stock number. Each network button sends a single-stock
     * query on the "S" channel and acts on the first parsed item. A failed reply shows its
     * message, an empty result shows GetStockOptionInfoError, a closed connection shows the
     * timeout text, and a negative send id shows getErrorMessage. The dialog closes right after
     * sending, without waiting for the reply.
     */
    private void showStockActions(WarrantFeatureDialog dialog, ProductRow row, String nameParam, String stockNo) {
        dialog.setBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trading is refused when it is disabled, or for product type 100003 without
                // authorisation; the dialog still closes.
                if (!AppConfig.tradeEnabled || (AppConfig.productType == 100003 && !AppConfig.tradeAuthorized)) {
                    AlertHelper.showTradeUnavailable(BaseStockOptionList.this.activity);
                } else {
                    int sentId = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(stockNo), new PacketListener() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                            if (response.resultCode == 0 && response.errorCode == 0) {
                                ArrayList<STKItem> stkSet = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                                if (stkSet == null || stkSet.isEmpty() || stkSet.get(0) == null) {
                                    ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("GetStockOptionInfoError"));
                                    return;
                                }
                                STKItem stkItem = stkSet.get(0);
                                ArrayList<STKItem> tmpSet = new ArrayList<>();
                                tmpSet.add(stkItem);
                                // The stock manager's list is replaced by this single item before
                                // the order screen opens with 2; the sell path does not do this.
                                BaseStockOptionList.this.stockManager.setStockList(tmpSet);
                                ActionHub.orders.open(BaseStockOptionList.this.activity, stkItem, 2, stkItem.marketType, false);
                                return;
                            }
                            ToastUtil.show(BaseStockOptionList.this.activity, response.message);
                        }

                        @Override
                        public void onClosed() {
                            ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                        }
                    });
                    if (sentId < 0) {
                        ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.getErrorMessage(sentId));
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setSellListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppConfig.tradeEnabled || (AppConfig.productType == 100003 && !AppConfig.tradeAuthorized)) {
                    AlertHelper.showTradeUnavailable(BaseStockOptionList.this.activity);
                } else {
                    int sentId = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(stockNo), new PacketListener() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                            if (response.resultCode == 0 && response.errorCode == 0) {
                                ArrayList<STKItem> stkSet = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                                if (stkSet == null || stkSet.isEmpty() || stkSet.get(0) == null) {
                                    ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("GetStockOptionInfoError"));
                                    return;
                                } else {
                                    STKItem stkItem = stkSet.get(0);
                                    // Opens the order screen with 3 and leaves the stock manager's
                                    // list unchanged.
                                    ActionHub.orders.open(BaseStockOptionList.this.activity, stkItem, 3, stkItem.marketType, false);
                                    return;
                                }
                            }
                            ToastUtil.show(BaseStockOptionList.this.activity, response.message);
                        }

                        @Override
                        public void onClosed() {
                            ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                        }
                    });
                    if (sentId < 0) {
                        ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.getErrorMessage(sentId));
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setButton01Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No query is made here: an STKItem carrying only the code goes straight to the
                // order popup.
                STKItem stkItem = new STKItem();
                stkItem.code = stockNo;
                StockPopup.showOrderPopup(BaseStockOptionList.this.activity, BaseStockOptionList.this.loadingIndicator, BaseStockOptionList.this.arguments, stkItem, false);
                dialog.dismiss();
            }
        });
        dialog.setButton02Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sentId = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(stockNo), new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                        if (response.resultCode != 0 || response.errorCode != 0) {
                            ToastUtil.show(BaseStockOptionList.this.activity, response.message);
                            return;
                        }
                        ArrayList<STKItem> stkSet = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                        if (stkSet != null && !stkSet.isEmpty() && stkSet.get(0) != null) {
                            // Stock detail gets the whole parsed list with position 0, while the
                            // trend and finance buttons below pass only the first item, under
                            // stkItem.
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "StockDetail");
                            Bundle config = new Bundle();
                            config.putParcelableArrayList("ItemSet", stkSet);
                            config.putInt("ItemPosition", 0);
                            bundle.putBundle("Config", config);
                            BaseStockOptionList.this.loadingIndicator.doFunctionEvent(bundle);
                        } else {
                            ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("GetStockOptionInfoError"));
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                    }
                });
                if (sentId < 0) {
                    ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.getErrorMessage(sentId));
                    BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                }
                dialog.dismiss();
            }
        });
        dialog.setButton03Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sentId = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(stockNo), new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                        if (response.resultCode != 0 || response.errorCode != 0) {
                            ToastUtil.show(BaseStockOptionList.this.activity, response.message);
                            return;
                        }
                        ArrayList<STKItem> stkSet = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                        if (stkSet != null && !stkSet.isEmpty() && stkSet.get(0) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "TrendAnalysis");
                            Bundle config = new Bundle();
                            config.putParcelable("stkItem", stkSet.get(0));
                            bundle.putBundle("Config", config);
                            BaseStockOptionList.this.loadingIndicator.doFunctionEvent(bundle);
                        } else {
                            ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("GetStockOptionInfoError"));
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                    }
                });
                if (sentId < 0) {
                    ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.getErrorMessage(sentId));
                    BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                }
                dialog.dismiss();
            }
        });
        dialog.setButton04Listener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sentId = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(stockNo), new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                        if (response.resultCode != 0 || response.errorCode != 0) {
                            ToastUtil.show(BaseStockOptionList.this.activity, response.message);
                            return;
                        }
                        ArrayList<STKItem> stkSet = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content).items;
                        if (stkSet != null && !stkSet.isEmpty() && stkSet.get(0) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "FinanceAnalysis");
                            Bundle config = new Bundle();
                            config.putParcelable("stkItem", stkSet.get(0));
                            bundle.putBundle("Config", config);
                            BaseStockOptionList.this.loadingIndicator.doFunctionEvent(bundle);
                        } else {
                            ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("GetStockOptionInfoError"));
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                    }
                });
                if (sentId < 0) {
                    ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.getErrorMessage(sentId));
                    BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onNetworkStatusChanged(ValueRecord record) {
        // Reloads only when the "S" record reports count 0; "S" is the channel every request here
        // is sent on.
        if (record.count == 0 && record.label.equals("S")) {
            loadData();
        }
    }

    /**
     * Screen size is handed to both layout classes before any view is built. Saved state restores
     * the fields that onSaveInstanceState writes under the same keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float screenWidth = DisplayUtil.getScreenWidth(this.activity);
        float screenHeight = DisplayUtil.getScreenHeight(this.activity);
        FinanceRowLayout.setScreenSize(this.activity, screenWidth, screenHeight);
        FinanceDataLayout.setScreenSize(this.activity, screenWidth, screenHeight);
        this.properties = ConfigLoader.loadProperties(this.activity);
        this.config = ConfigLoader.loadConfig(this.activity);
        this.title = this.arguments.getString("StockOptionListTitle");
        if (savedInstanceState != null) {
            this.itemSet = STKItem.parseList(savedInstanceState.getString("ItemSetString"));
            this.positionBundle = savedInstanceState.getBundle("mPosition");
            this.nameBundle = savedInstanceState.getBundle("mName");
            this.columnCount = savedInstanceState.getInt("count");
            this.warrantParameter = (WarrantParameter) savedInstanceState.getSerializable("parameter");
        }
        // groupViews is sized by the number of custom stock groups, replacing the five-slot
        // default.
        this.groupViews = new TextView[CustomStockUtility.getStockData(this.activity).groups.size()];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the action bar view must be inflated before setupActionBar, and
        // inflateLayout must set rootView before the header and list views are looked up.
        this.viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        this.itemWidth = (int) (DisplayUtil.getScreenWidth(this.activity) / 6.0f);
        this.warrantTitleName = this.properties.getProperty("WARRANT_TITLE_NAME", "");
        // Read from the arguments on every view creation, replacing any value restored in
        // onCreate.
        this.warrantParameter = (WarrantParameter) this.arguments.getSerializable("StockOptionParam");
        if (AppConfig.layoutStyle == 3) {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        } else {
            this.actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }
        setupActionBar();
        inflateLayout(inflater, container);
        this.titleColumnLayout = (FinanceDataLayout) this.rootView.findViewById(IdRes.warrant_list_title_column_data);
        this.listView = (FinanceListExpanableListView) this.rootView.findViewById(IdRes.warrant_list_expanablelistview);
        this.loadingIndicator.setMenuEnabled(true);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending uiHandler messages are dropped, so no rebuild touches views that no longer
        // exist.
        PublishTelegram.getInstance().cancel("P");
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back is routed to the activity's own back handling and reported as consumed.
        this.activity.onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a connected "S" socket no request is made here; onNetworkStatusChanged starts
        // the load later when its condition is met.
        if (this.warrantParameter != null && NetworkManager.getInstance().isSocketConnected("S")) {
            loadData();
        }
    }

    /**
     * Writes the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ItemSetString", STKItem.serialize(this.itemSet));
        outState.putBundle("mPosition", this.positionBundle);
        outState.putBundle("mName", this.nameBundle);
        outState.putInt("count", this.columnCount);
        outState.putSerializable("parameter", this.warrantParameter);
    }

    /**
     * Shows progress and sends the list query for warrantParameter. On success it replaces dataSet
     * and recomputes every size the table uses, then builds rows and posts MSG_REFRESH_LIST. A
     * failed reply or a closed connection shows a toast, and each outcome handled here dismisses
     * the progress dialog.
     */
    protected void loadData() {
        this.loadingIndicator.showProgressDialog();
        int ret = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStockOptionList(this.warrantParameter), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.resultCode != 0 || response.errorCode != 0) {
                    ToastUtil.show(BaseStockOptionList.this.activity, response.message);
                    BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                } else {
                    BaseStockOptionList.this.responseData = AlertHelper.bytesToString(response.content);
                    if (BaseStockOptionList.this.responseData != null) {
                        StockOptionListParser dt = new StockOptionListParser(BaseStockOptionList.this.responseData);
                        BaseStockOptionList.this.dataSet = dt.getDataSet();
                        // The division is done in double before ceil: 45 items with page size 20
                        // give 3 pages, and 0 items give 0, which leaves only refresh in the menu.
                        BaseStockOptionList.this.pageCount = (int) Math.ceil(((double) dt.getTotalCount()) / BaseStockOptionList.this.warrantParameter.getPageSize());
                        BaseStockOptionList.this.titles = new String[StockOptionColumns.TITLES.length];
                        BaseStockOptionList.this.columnWidths = new int[StockOptionColumns.TITLES.length];
                        BaseStockOptionList.this.columnPositions = new int[StockOptionColumns.TITLES.length];
                        BaseStockOptionList.this.columnCount = StockOptionColumns.TITLES.length;
                        BaseStockOptionList.this.rowCount = BaseStockOptionList.this.dataSet.getCount();
                        BaseStockOptionList.this.totalWidth = 0;
                        // Each column starts where the previous one ended. At 18dp = 54px, titles
                        // of length 4 and 2 give widths 324 and 216 and positions 0 and 324.
                        for (int column = 0; column < BaseStockOptionList.this.columnCount; column++) {
                            BaseStockOptionList.this.columnPositions[column] = BaseStockOptionList.this.totalWidth;
                            BaseStockOptionList.this.titles[column] = StockOptionColumns.TITLES[column];
                            BaseStockOptionList.this.columnWidths[column] = ((int) DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 18)) * (BaseStockOptionList.this.titles[column].length() + 2);
                            BaseStockOptionList.this.totalWidth = BaseStockOptionList.this.totalWidth + BaseStockOptionList.this.columnWidths[column];
                        }
                        String productHeaderText = BaseStockOptionList.this.properties.getProperty("STKOPLIST_PRODUCT", "");
                        // Product column width is 18dp times the text length plus one, for example
                        // 54 * 5 = 270px for a 4-character header.
                        BaseStockOptionList.this.titleWidth = ((int) DisplayUtil.dpToPx(BaseStockOptionList.this.activity, 18)) * (productHeaderText.length() + 1);
                        // Scroll limit example: totalWidth 3000, screen 1080 and titleWidth 270
                        // give 2190, the offset at which the last column's right edge meets the
                        // screen's right edge.
                        BaseStockOptionList.this.maxScrollX = (int) (((float) BaseStockOptionList.this.totalWidth) - DisplayUtil.getScreenWidth(BaseStockOptionList.this.activity));
                        BaseStockOptionList.this.maxScrollX = BaseStockOptionList.this.maxScrollX + BaseStockOptionList.this.titleWidth;
                        // Rows are built in the callback before the table rebuild is posted as
                        // MSG_REFRESH_LIST.
                        BaseStockOptionList.this.buildRowData();
                        BaseStockOptionList.this.uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    }
                    BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.show(BaseStockOptionList.this.activity, BaseStockOptionList.this.properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                BaseStockOptionList.this.loadingIndicator.dismissProgressDialog();
            }
        });
        // A negative id means the request was not sent, so the error toast and dismissal happen
        // here.
        if (ret < 0) {
            ToastUtil.show(this.activity, AlertHelper.getErrorMessage(activity, ret));
            this.loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Must inflate the content layout and assign rootView, which has to contain the title row,
     * header, list and column views looked up by id.
     */
    protected abstract void inflateContent(LayoutInflater layoutInflater, ViewGroup viewGroup);

    /**
     * Called by setupTitleRow on the product title's params after width and gravity are set and
     * before the params are applied.
     */
    protected abstract void applyTitleLayoutParams(LinearLayout.LayoutParams layoutParams);

    /**
     * Called after warrantTypeNames has been refreshed from config.
     */
    protected abstract void onWarrantTypesLoaded();
}
