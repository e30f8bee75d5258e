/*
 * Lays out a stock board with two sections, each holding a strong grid and a weak grid of three
 * columns plus a fund list. Each of the four grids has its own StockAdapter, but every one reads
 * the single marketStocks list, and both fund lists share fundItems. Each list holds one item
 * built in onCreateView, so the same entry shows in all four grids and the same fund row in both
 * lists. Row heights and column widths derive from the screen size, in onCreate for funds and in
 * onCreateView for grid rows. The adapters size each new row view from these fields.
 */
package app.quotes;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceRowLayout;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

import java.util.ArrayList;

public class TwStockFragment extends BaseFragment {

    private View mainView;
    private GridView marketStrongGrid, marketWeakGrid, cabinetStrongGrid, cabinetWeakGrid;
    private ListView marketFundsList, cabinetFundsList;
    private FundAdapter marketFundAdapter, cabinetFundAdapter;
    private StockAdapter marketStrongAdapter, marketWeakAdapter, cabinetStrongAdapter, cabinetWeakAdapter;
    /**
     * Pixel sizes: rowHeight for grid cells, fundRowHeight, columnWidth and progressWidth for fund
     * rows.
     */
    private int rowHeight, fundRowHeight, columnWidth, progressWidth;
    private boolean isReady  = false;

    /**
     * Text size for the fund columns; TextView.setTextSize(float) treats it as sp.
     */
    int textSizeSp = 8;
    /**
     * The lists are fields, so they outlive each view and are cleared before refilling in
     * onCreateView.
     */
    private ArrayList<STKItem> marketStocks = new ArrayList<STKItem>();
    private ArrayList<STKItem> fundItems = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: on a 1920-by-1080 px screen, fundRowHeight is 160 and columnWidth is 270; if
        // 6dp is 18 px, progressWidth is 270 - 36 = 234.
        fundRowHeight = (int)(DisplayUtil.getScreenHeight(activity) / 12.0f);
        columnWidth = (int)(DisplayUtil.getScreenWidth(activity) / 4.0f);
        progressWidth = (int)(DisplayUtil.getScreenWidth(activity) / 4.0f - (int)DisplayUtil.dpToPx(activity, 6) * 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Recomputed with each view: 1920 / 7 = 274.28, truncated to 274 px per grid row.
        rowHeight = (int)(DisplayUtil.getScreenHeight(activity) / 7.0f);

        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);

        mainView = inflater.inflate(LayoutIds.price_twstock_mainlayout, container, false);

        // All six section title rows are switched into the same mode through setIsStockV2.
        FinanceRowLayout control = (FinanceRowLayout) mainView.findViewById(IdRes.onmarket_strong_title);
        control.setIsStockV2(true);
        control = (FinanceRowLayout) mainView.findViewById(IdRes.onmarket_weak_title);
        control.setIsStockV2(true);
        control = (FinanceRowLayout) mainView.findViewById(IdRes.onmarket_funds_title);
        control.setIsStockV2(true);
        control = (FinanceRowLayout) mainView.findViewById(IdRes.oncabinet_strong_title);
        control.setIsStockV2(true);
        control = (FinanceRowLayout) mainView.findViewById(IdRes.oncabinet_weak_title);
        control.setIsStockV2(true);
        control = (FinanceRowLayout) mainView.findViewById(IdRes.oncabinet_funds_title);
        control.setIsStockV2(true);


        marketStrongGrid = (GridView)mainView.findViewById(IdRes.onmarket_strong_gridview);
        marketWeakGrid = (GridView)mainView.findViewById(IdRes.onmarket_weak_gridview);
        marketFundsList = (ListView)mainView.findViewById(IdRes.onmarket_funds_listview);

        // A cache color hint of 0 is transparent, so scrolling shows no solid fill behind cells;
        // each grid has three columns.
        marketStrongGrid.setCacheColorHint(0);
        marketStrongGrid.setNumColumns(3);
        marketWeakGrid.setCacheColorHint(0);
        marketWeakGrid.setNumColumns(3);

        cabinetStrongGrid = (GridView)mainView.findViewById(IdRes.oncabinet_strong_gridview);
        cabinetWeakGrid = (GridView)mainView.findViewById(IdRes.oncabinet_weak_gridview);
        cabinetFundsList = (ListView)mainView.findViewById(IdRes.oncabinet_funds_listview);

        cabinetStrongGrid.setCacheColorHint(0);
        cabinetStrongGrid.setNumColumns(3);
        cabinetWeakGrid.setCacheColorHint(0);
        cabinetWeakGrid.setNumColumns(3);

        // Clearing first keeps a recreated view from adding a second copy of the sample entry to
        // the persistent list.
        marketStocks.clear();
        STKItem sampleStock = new STKItem();
        sampleStock.name = "樣本";
        sampleStock.code = "Sample";
        sampleStock.type = "1";
        sampleStock.price = "100";
        sampleStock.referencePrice = "100";
        sampleStock.upDownPrice = "10";
        sampleStock.upDownPercent = "1";

        marketStocks.add(sampleStock);
        // Four adapters over one list: a change to marketStocks reaches all four grids.
        marketStrongAdapter = new StockAdapter(marketStocks);
        marketStrongGrid.setAdapter(marketStrongAdapter);
        marketWeakAdapter = new StockAdapter(marketStocks);
        marketWeakGrid.setAdapter(marketWeakAdapter);
        cabinetStrongAdapter = new StockAdapter(marketStocks);
        cabinetStrongGrid.setAdapter(cabinetStrongAdapter);
        cabinetWeakAdapter = new StockAdapter(marketStocks);
        cabinetWeakGrid.setAdapter(cabinetWeakAdapter);

        fundItems.clear();
        STKItem sampleFund = new STKItem();
        sampleFund.volume = "580";
        sampleFund.name = "讀取中";
        sampleFund.deal = "100億";
        sampleFund.upDownPercent = "58%";
        fundItems.add(sampleFund);

        // Both fund lists share fundItems through separate adapters.
        marketFundAdapter = new FundAdapter(fundItems);
        marketFundsList.setAdapter(marketFundAdapter);
        cabinetFundAdapter = new FundAdapter(fundItems);
        cabinetFundsList.setAdapter(cabinetFundAdapter);

        return mainView;
    }

    public class StockViewHolder{

        TextView nameView, priceView, changeView, percentView;
    }

    /**
     * Every method reads marketStocks directly, so all four grids show the same entries.
     */
    public class StockAdapter extends BaseAdapter{

        private ArrayList<STKItem> items;

        public StockAdapter(ArrayList<STKItem> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list gives no cells.
            if(marketStocks != null)
                return marketStocks.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if(marketStocks != null)
                return marketStocks.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StockViewHolder holder;
            View v;
            if(convertView == null){
                holder = new StockViewHolder();
                v = activity.getLayoutInflater().inflate(LayoutIds.strong_weak_adapter_layout, parent, false);

                //Adapter內容
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                holder.nameView = (TextView)v.findViewById(IdRes.strongroweak_name_txt);
                holder.priceView = (TextView)v.findViewById(IdRes.strongroweak_price_txt);
                holder.changeView = (TextView)v.findViewById(IdRes.updn_price_txt);
                holder.percentView = (TextView)v.findViewById(IdRes.updn_percent_txt);

                v.setTag(holder);
            }else{

                holder = (StockViewHolder)convertView.getTag();
                v = convertView;
            }

            // Binds name, price, change and percent straight from the strings stored on the item.
            if(marketStocks != null){

                holder.nameView.setText(marketStocks.get(position).name);
                holder.priceView.setText(marketStocks.get(position).price);
                holder.changeView.setText(marketStocks.get(position).upDownPrice);
                holder.percentView.setText(marketStocks.get(position).upDownPercent);
            }

            return v;
        }
    }

    public class FundViewHolder{

        TextView nameView, dealView, rangeView;
        ProgressBar volumeBar;
    }

    /**
     * Unlike StockAdapter, reads the list passed to its constructor.
     */
    public class FundAdapter extends BaseAdapter{

        private ArrayList<STKItem> items;

        public FundAdapter(ArrayList<STKItem> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            if(items == null)
                return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if(items != null)
                return items.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            FundViewHolder holder;
            View v;
            if(convertView == null){
                holder = new FundViewHolder();
                v = activity.getLayoutInflater().inflate(LayoutIds.fundeasy_adapter_layout, parent, false);

                //Adapter內容
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, fundRowHeight));

                holder.nameView = (TextView)v.findViewById(IdRes.fundeasy_productname);
                holder.dealView = (TextView)v.findViewById(IdRes.fundeasy_productdeal);
                holder.rangeView = (TextView)v.findViewById(IdRes.fundeasy_productrange);
                holder.volumeBar = (ProgressBar)v.findViewById(IdRes.easyfund_volumeProgressBar);

                // Each of the three text columns gets its own columnWidth by fundRowHeight params
                // and a centered 8sp text; together they span three quarters of the width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, fundRowHeight);
                holder.nameView.setLayoutParams(lp);
                holder.nameView.setGravity(Gravity.CENTER);
                holder.nameView.setTextSize(textSizeSp);

                lp = new LinearLayout.LayoutParams(columnWidth, fundRowHeight);
                holder.dealView.setLayoutParams(lp);
                holder.dealView.setGravity(Gravity.CENTER);
                holder.dealView.setTextSize(textSizeSp);

                lp = new LinearLayout.LayoutParams(columnWidth, fundRowHeight);
                holder.rangeView.setLayoutParams(lp);
                holder.rangeView.setGravity(Gravity.CENTER);
                holder.rangeView.setTextSize(textSizeSp);

                ViewGroup.LayoutParams params = holder.volumeBar.getLayoutParams();
                params.width = progressWidth;
                // The bar is 16dp shorter than the row: 160 - 48 = 112 px if 8dp is 24 px.
                params.height = fundRowHeight - (int)DisplayUtil.dpToPx(activity, 8) * 2;
                holder.volumeBar.setLayoutParams(params);

                v.setTag(holder);
            }else{
                holder = (FundViewHolder)convertView.getTag();
                v = convertView;
            }

            // With a max of 1000, "580" fills 58% of the bar; parseInt throws
            // NumberFormatException for a null or non-integer volume such as "100億".
            holder.volumeBar.setMax(1000);
            holder.volumeBar.setProgress(Integer.parseInt(items.get(position).volume));
            holder.volumeBar.setPadding(0, 5, 0, 5);
            holder.nameView.setText(items.get(position).name);
            holder.dealView.setText(items.get(position).deal);
            holder.rangeView.setText(items.get(position).upDownPercent);

            return v;
        }
    }
}
