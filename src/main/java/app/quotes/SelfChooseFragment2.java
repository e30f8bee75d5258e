/*
 * Shows one list of stock entries two ways, as a ListView and as a two-column GridView. Both
 * adapters index directly into the shared items list, so that list alone sets the row count and
 * the row content. onCreateView attaches the adapters and then clears and refills items with three
 * identical sample entries. Each adapter inflates its own row layout and caches the looked-up
 * views in a StockItemHolder stored on the row.
 */
package app.quotes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.STKItem;

import app.util.ConfigLoader;

import java.util.ArrayList;

public class SelfChooseFragment2 extends BaseFragment {
    private View rootView;
    private ListView listView;
    private GridView gridView;

    /**
     * Two adapters over the same data, one for each display style.
     */
    private ListStockAdapter listAdapter;
    private GridStockAdapter gridAdapter;

    //for test
    private ArrayList<STKItem> items = new ArrayList<STKItem>();

    //for debug
    private final boolean enabled = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        properties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        rootView = inflater.inflate(LayoutIds.selfchoose_each_mainlayout, container, false);

        listView = (ListView) rootView.findViewById(IdRes.self_group_listview);
        gridView = (GridView) rootView.findViewById(IdRes.self_group_gridview);

        listAdapter = new ListStockAdapter(activity);
        gridAdapter = new GridStockAdapter(activity);

        // The grid places two items per row; the cache colour hint is the colour used behind items
        // while scrolling.
        gridView.setNumColumns(2);
        gridView.setCacheColorHint(0xFF1A2125);

        listView.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);

        // Clearing first means each view rebuild leaves exactly three entries rather than adding
        // three more each time.
        this.items.clear();

        for(int i = 0; i < 3; i++) {
            STKItem item = new STKItem();

            // All three sample entries get identical field values, and price equals
            // referencePrice.
            item.name = "樣本";
            item.code = "Sample";
            item.type = "1";
            item.price = "100";
            item.referencePrice = "100";
            item.change = "10";
            item.changePercent = "1";

            this.items.add(item);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds each entry's name, code, price, change and percent as plain text into a list row.
     */
    private class ListStockAdapter extends BaseAdapter {
        private Activity context;

        public ListStockAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the size live, so the count follows whatever items holds when the list asks.
            return SelfChooseFragment2.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return SelfChooseFragment2.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StockItemHolder holder;
            View rowView;

            // Views are looked up only on first inflation; recycled rows take their holder from
            // the view tag.
            if (convertView == null) {
                holder = new StockItemHolder();
                rowView = context.getLayoutInflater().inflate(
                        LayoutIds.easy_selfpage_adapter_layout, parent, false);

                holder.nameView = (TextView) rowView.findViewById(IdRes.easy_list_productname);
                holder.codeView = (TextView) rowView.findViewById(IdRes.easy_list_productcode);
                holder.priceView = (TextView) rowView.findViewById(IdRes.self_price_txt);
                holder.changeView = (TextView) rowView.findViewById(IdRes.self_updn_txt);
                holder.percentView  = (TextView) rowView.findViewById(IdRes.self_range_txt);
                holder.priceLine = (View) rowView.findViewById(IdRes.easy_price_line);
                holder.changeLine = (View) rowView.findViewById(IdRes.easy_updn_line);
                holder.percentLine = (View) rowView.findViewById(IdRes.easy_range_line);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (StockItemHolder) rowView.getTag();
            }

            // The strings are set exactly as stored, with no number formatting; type and
            // referencePrice are not displayed.
            holder.nameView.setText(items.get(position).name);
            holder.codeView.setText(items.get(position).code);
            holder.priceView.setText(items.get(position).price);
            holder.changeView.setText(items.get(position).change);
            holder.percentView.setText(items.get(position).changePercent);

            return rowView;
        }
    }

    /**
     * Same binding as the list adapter but with the grid cell layout and its own view ids.
     */
    private class GridStockAdapter extends BaseAdapter {
        private Activity context;

        public GridStockAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return SelfChooseFragment2.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return SelfChooseFragment2.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StockItemHolder holder;
            View rowView;

            if (convertView == null) {
                holder = new StockItemHolder();
                rowView = context.getLayoutInflater().inflate(
                        LayoutIds.easy_selfpage_gridadapter_layout, parent, false);

                holder.nameView = (TextView) rowView.findViewById(IdRes.gridproduct_name);
                holder.codeView = (TextView) rowView.findViewById(IdRes.gridproduct_code);
                // Grid rows fill arrowIcon and priceLine, and leave changeLine and percentLine
                // null in the shared holder.
                holder.arrowIcon = (ImageView) rowView.findViewById(IdRes.updn_img);
                holder.priceView = (TextView) rowView.findViewById(IdRes.easy_product_price);
                holder.changeView = (TextView) rowView.findViewById(IdRes.easy_gridupdn);
                holder.percentView = (TextView) rowView.findViewById(IdRes.easy_gridchangepercent);
                holder.priceLine = (View) rowView.findViewById(IdRes.price_refreshline);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (StockItemHolder) rowView.getTag();
            }

            holder.nameView.setText(items.get(position).name);
            holder.codeView.setText(items.get(position).code);
            holder.priceView.setText(items.get(position).price);
            holder.changeView.setText(items.get(position).change);
            holder.percentView.setText(items.get(position).changePercent);

            return rowView;
        }
    }

    /**
     * Holds the fields of both row layouts; each adapter fills only the ones its layout has.
     */
    private class StockItemHolder {
        TextView nameView;
        TextView codeView;
        ImageView arrowIcon;

        TextView priceView;
        TextView changeView;
        TextView percentView;

        View priceLine;
        View changeLine;
        View percentLine;
    }
}
