/*
 * Shows monthly revenue as a list of rows, each with a name column and horizontally scrolling data
 * columns. The request "SpNewRev" for the current stock is built by the online or offline command
 * builder. Column titles and spinner entries come from comma-separated label and setting strings,
 * and they are set before the superclass builds the views from them. Choosing a menu entry swaps
 * the adapter's column keys and redraws the rows. The adapter serves one group per FinancialItem
 * with no children, and each row's data layout shares the fragment's scroller so all rows scroll
 * together.
 */
package com.drateto.function;

import config.ConfigManager;

import android.content.Context;
import app.util.ViewUtil;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import request.RequestBuilder;

public class MonthIncomeFragment extends FinancialDetailView
{
    public MonthIncomeFragment(Context context, String query)
    {
        super(context, query);
    }

    @Override
    protected void addColumnViews(FinancialItem[] items)
    {

        // Column names are set before super.addColumnViews so that call builds the columns from
        // them. The title cell's width is changed directly on its existing layout params.
        columnNames = this.stringLabels.getProperty("MONTH_INCOME_COLUMN").split(",");

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.titleNameView.getLayoutParams();
        this.titleNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        lp.width = this.columnWidth;
        this.titleNameView.setBackgroundColor(-15195867);
        ViewUtil.setTextView(this.titleNameView, "月別", this.columnWidth, ViewUtil.toPixels(this.activity, 12), -6050126);

        super.addColumnViews(items);
    }

    @Override
    protected void setupSpinner()
    {
        // menuItems is filled before super.setupSpinner, so the spinner is built from these
        // comma-separated setting entries.
        this.menuItems = this.appSettings.getProperty("STOCK_INCOME_STATEMENT", "").split(",");
        super.setupSpinner();
    }

    @Override
    protected FinancialDetailView.FinancialExpandableAdapter getAdapter()
    {
        return new MonthIncomeAdapter();
    }

    @Override
    protected String get_header()
    {
        return stringLabels.getProperty("MONTH_INCOME");
    }

    @Override
    protected String getcommend()
    {
        // The same "SpNewRev" request for stockCode goes to the online or the offline builder,
        // depending on AppConfig.isOnline().
        return AppConfig.isOnline() ? ConfigManager.getInstance().buildOnlineCommand("SpNewRev", this.stockCode)
                : ConfigManager.getInstance().buildOfflineCommand("SpNewRev", this.stockCode);
    }

    @Override
    protected void onMenuSelected(int item)
    {
        // Item 0 selects keys b,d,e,f, the adapter's starting set; any other index selects
        // c,d,g,f, so the second and fourth data columns stay the same across a switch.
        // notifyDataSetChanged makes getGroupView run again and hand the new keys to each row.
        if (item == 0)
        {
            adapter.setColumnKeys(new String[] { "b", "d", "e", "f" });
        }
        else
        {
            adapter.setColumnKeys(new String[] { "c", "d", "g", "f" });
        }

        adapter.notifyDataSetChanged();
    }

    public class MonthIncomeAdapter extends FinancialDetailView.FinancialExpandableAdapter
    {
        private FinancialItem[] items;
        /**
         * Field keys for the data columns, in display order; they start as the menu-item-0 set.
         */
        private String[] columnKeys = { "b", "d", "e", "f" };

        @Override
        public void setItems(FinancialItem[] items)
        {
            this.items = items;
        }

        @Override
        public void setColumnKeys(String[] columnKeys)
        {
            this.columnKeys = columnKeys;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // getChildrenCount returns 0 for every group, so these child methods only return fixed
            // placeholder values.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0L;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent)
        {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            FinancialItem[] array = this.items;
            // With no items set, getGroupCount reports 0, so no group is requested.
            return array == null ? null : array[groupPosition];
        }

        @Override
        public int getGroupCount()
        {
            FinancialItem[] array = this.items;
            return array == null ? 0 : array.length;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return 0L;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            FinancialItem groupItem = (FinancialItem) getGroup(groupPosition);
            ColumnViewHolder holder;

            // A row view is built only when no recycled view is offered; the holder stored in its
            // tag lets recycled rows skip the findViewById lookups.
            if (convertView == null)
            {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_finance, parent, false);
                convertView.setContentDescription("Column" + groupPosition);

                FinanceRowLayout container = (FinanceRowLayout) convertView
                        .findViewById(IdRes.finance_list_item_row_layout);

                // Row width covers the name column plus one column per key: columnWidth 100 with
                // four keys gives 100 × 5 = 500. This is set only at inflation, so a recycled row
                // keeps the width computed from the keys in use at that time.
                container.getLayoutParams().width = convertView.getLayoutParams().width = columnWidth
                        * (columnKeys.length + 1);
                container.getLayoutParams().height = convertView.getLayoutParams().height = (int) ViewUtil.toPixels(activity, 40);

                holder = new ColumnViewHolder();

                holder.label = (TextView) convertView.findViewById(IdRes.text_name);

                LinearLayout.LayoutParams lpLabel = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                lpLabel.width = columnWidth;
                // Label height is the list_data_height2 integer resource passed through
                // ViewUtil.toPixels, minus 3 converted the same way.
                lpLabel.height = (int) (ViewUtil.toPixels(activity, activity.getResources().getInteger(DimenIds2.list_data_height2))
                        - (int) ViewUtil.toPixels(activity, 3));

                holder.label.setLayoutParams(lpLabel);
                holder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.toPixels(activity, 14));

                FinanceDataLayout dataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);
                dataLayout.setContentDescription("RightColumn" + groupPosition);

                // Sharing the fragment's scroller is what keeps every row's data columns at the
                // same horizontal offset.
                dataLayout.setScroller(scroller);
                dataLayout.getLayoutParams().height = (int) ViewUtil.toPixels(activity, 40);

                holder.dataView = (FinanceTextView_V2) dataLayout.findViewById(IdRes.right_data_textview);
                holder.dataView.setColumnWidth(columnWidth);

                convertView.setTag(holder);
            }
            else holder = (ColumnViewHolder) convertView.getTag();

            // Odd and even positions get two different background colors on both the label and the
            // data view, giving striped rows.
            if (groupPosition % 2 > 0)
            {
                holder.label.setBackgroundColor(-15262946);
                holder.dataView.setBackgroundColor(-15262946);
            }
            else
            {
                holder.label.setBackgroundColor(-15657962);
                holder.dataView.setBackgroundColor(-15657962);
            }

            // Text, data, keys and position tags are set on every bind, because a recycled view
            // still carries the previous row's values.
            holder.label.setText(groupItem.name);
            holder.label.setTag(Integer.valueOf(groupPosition));
            holder.label.invalidate();

            holder.dataView.setTag(Integer.valueOf(groupPosition));
            holder.dataView.setData(groupItem);
            holder.dataView.setColumnKey(columnKeys);
            holder.dataView.invalidate();

            // Every branch scrolls to the scroller's current x, since the last branch is reached
            // only when scrollOffset equals it; a rebound row therefore lines up with the rows
            // already on screen.
            if (scrollOffset == 0)
            {
                convertView.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
            }
            else if (scrollOffset != scroller.getCurrX())
            {
                convertView.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
            }
            else
            {
                convertView.findViewById(IdRes.right_data).scrollTo(scrollOffset, 0);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            // Every group id is 0, so ids are reported as not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
    }

    /**
     * Per-row view cache, stored in the row view's tag by getGroupView.
     */
    private class ColumnViewHolder
    {
        TextView label;
        FinanceTextView_V2 dataView;
    }
}
