/*
 * Shows a flat list of labels, hiding the layout's expandable list and showing its plain ListView.
 * onCreateView builds the item list with one LabelHolder whose code, description and key are set
 * in place. PriceAdapter renders each item's description and key into a two-text row. The list is
 * not changed after creation.
 */
package app.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;

import app.util.ConfigLoader;

import java.util.ArrayList;

public class PriceListFragment extends BaseFragment {

    private View mainView;
    private ArrayList<LabelHolder> priceItems;
    private final boolean isReady = false;
    private ListView priceListView;
    private PriceAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);
        mainView = inflater.inflate(LayoutIds.price_list_mainlayout, container, false);
        ExpandableListView expendList = (ExpandableListView) mainView.findViewById(IdRes.price_expandlist);
        // GONE removes the expandable list from layout entirely, so the plain list gets its space.
        expendList.setVisibility(View.GONE);

        priceListView = (ListView) mainView.findViewById(IdRes.price_listview);
        priceListView.setVisibility(View.VISIBLE);

        LabelHolder model = new LabelHolder();
        model.code = "123";
        model.description = " 你我他";
        model.key = "20160101";

        // A new list on each view creation, so a rebuilt view still shows a single row.
        priceItems = new ArrayList<LabelHolder>();
        priceItems.add(model);
        adapter = new PriceAdapter(priceItems);
        priceListView.setAdapter(adapter);

        return mainView;
    }

    /**
     * Every method reads the fragment's priceItems field; here that is the same list object passed
     * to the constructor.
     */
    private class PriceAdapter extends BaseAdapter {

        private ArrayList<LabelHolder> items = new ArrayList<LabelHolder>();

        public PriceAdapter(ArrayList<LabelHolder> items) {
            this.items = items;
        }

        @Override
        public int getCount() {

            return priceItems.size();
        }

        @Override
        public Object getItem(int position) {

            return priceItems.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            PriceViewHolder holder;
            View v;
            // A new row is inflated and its two text views cached in the tag; a recycled row
            // reuses them.
            if (convertView == null) {
                holder = new PriceViewHolder();
                v = LayoutInflater.from(activity).inflate(LayoutIds.easy_news_adapter_layout, parent, false);
                holder.nameView = (TextView)v.findViewById(IdRes.mail_title);
                holder.dateView = (TextView)v.findViewById(IdRes.mail_date);

                v.setTag(holder);
            } else {
                holder = (PriceViewHolder) convertView.getTag();
                v = convertView;
            }

            // The description goes in the title view and the key in the date view.
            holder.nameView.setText(priceItems.get(position).description);
            holder.dateView.setText(priceItems.get(position).key);

            return v;
        }

    }

    private class PriceViewHolder{
        TextView nameView, dateView;
    }
}
