/*
 * Shows a list of dated volume bars. onCreateView loads configuration into inherited fields and
 * fills items with three fixed STKItem rows. It parses each volume string into prices and attaches
 * BargainingAdapter. For every row the adapter passes the row's item and the whole prices list to
 * a MarketOverview bar, and picks the up or down style from the sign of that row's volume. The
 * fragment and adapter share items and prices, so both must be filled before the list draws.
 */
package app.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.mtkeasy.MarketOverview;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class BargainingFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    /**
     * The adapter's data source; index order here is the on-screen row order.
     */
    private ArrayList<STKItem> items = new ArrayList<>();
    private final boolean isEnabled = false;
    private BargainingAdapter adapter;
    /**
     * Parsed volume of each entry in items, kept at the same index, so prices.get(i) belongs to
     * items.get(i).
     */
    ArrayList<Double> prices = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so items and prices are already filled when
        // this is called.
        loadData();
    }

    private void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are reassigned on every view creation, so they follow the current
        // configuration.
        properties = ConfigLoader.getProperties(activity);
        secondaryConfig = ConfigLoader.loadSecondaryConfig(activity);

        rootView = inflater.inflate(LayoutIds.bargaining_mainlayout, container, false);
        listView = (ListView) rootView.findViewById(IdRes.bargaining_listview);
        // A zero divider height makes rows sit flush against each other.
        listView.setDividerHeight(0);
        // Clearing first keeps a recreated view from adding the three rows again, which would give
        // six.
        items.clear();
        STKItem s1 = new STKItem();
        s1.date = "10/5";
        s1.volume = "70";
        STKItem s2 = new STKItem();
        s2.date = "10/4";
        s2.volume = "120";
        STKItem s3 = new STKItem();
        s3.date = "10/3";
        // The negative value makes this row take the down style in getView.
        s3.volume = "-20";
        this.items.add(s1);
        this.items.add(s2);
        this.items.add(s3);

        // prices is rebuilt after items so the indices line up. Double.valueOf turns "70" into
        // 70.0 and "-20" into -20.0, and throws NumberFormatException for a non-numeric volume.
        prices.clear();
        for (int i = 0; i < this.items.size(); ++i) {
            prices.add(Double.valueOf(items.get(i).volume));
        }
        adapter = new BargainingAdapter();
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private class BargainingViewHolder {
        private TextView dateText;
        private MarketOverview volumeBar;
        private DratetoTextView volumeText;
    }

    private class BargainingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            if (BargainingFragment.this.items != null)
                return items.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (BargainingFragment.this.items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not stay with items if the list is reordered.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View v;
            BargainingViewHolder holder;
            // With no recycled row, a new one is inflated and its holder is stored in the tag for
            // later reuse.
            if (convertView == null) {
                holder = new BargainingViewHolder();

                v = activity.getLayoutInflater().inflate(LayoutIds.bargaining_lsitview_adapter_layout, parent, false);
                // Each row is one sixteenth of the screen height, truncated: a 1920 px screen
                // gives 120 px.
                v.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) (DisplayUtil.getScreenHeight(activity) / 16.0f)));
                holder.dateText = (TextView) v.findViewById(IdRes.minute_dateText);
                holder.volumeBar = (MarketOverview) v.findViewById(IdRes.minute_price_volumebar);
                holder.volumeText = (DratetoTextView) v.findViewById(IdRes.minute_volumnText);
                v.setTag(holder);
            } else {
                v = convertView;
                // Recycled rows always carry the holder set at inflation, so the cast holds.
                holder = (BargainingViewHolder) v.getTag();
            }
            if (BargainingFragment.this.items != null) {
                if (items.size() > 0) {
                    // The bar gets every row's value through prices, not only its own item.
                    holder.volumeBar.setData(items.get(pos), prices);
                    // Both branches set the style, so a recycled row never keeps the previous
                    // row's direction. For example, -20 gives false, while 70 and 0 give true.
                    if (Double.valueOf(items.get(pos).volume) < 0) {
                        holder.volumeBar.setUpperOrDown(false);
                    }else{
                        holder.volumeBar.setUpperOrDown(true);
                    }
                    holder.dateText.setText(items.get(pos).date);
                    holder.volumeText.setText(items.get(pos).volume);
                }
            }
            return v;
        }
    }
}
