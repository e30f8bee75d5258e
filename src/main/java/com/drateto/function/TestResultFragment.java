/*
 * Shows two titled lists, basic data and risk figures, for a calculation result passed in as
 * string arrays. On first creation onCreate takes the arrays from the fragment arguments; after
 * recreation it takes them from saved state, which onSaveInstanceState writes under the same keys.
 * onCreateView installs a custom action bar and calls addStockSections, which inflates one section
 * per title and binds a ResultAdapter pairing labels with values. Each ListView is then sized to
 * its full content height.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class TestResultFragment extends BaseFragment {
    /**
     * In addStockSections, index 0 uses basicData with basicLabels, and any other index uses
     * calculateResults with calculateLabels.
     */
    private String[] sectionTitles = {"基本資料", "風險係數"};
    /**
     * onCreate replaces these sized arrays with the passed ones. Each passed array must be no
     * longer than its label array, because the adapter indexes labels by the value position.
     */
    private String[] basicData = new String[8];
    private String[] basicLabels = {"權證名稱", "類型", "標的", "履約價", "行使比", "最後交易日", "到期日", "剩餘日"};
    private String[] calculateResults = new String[11];
    private String[] calculateLabels = {"理論價", "價內外", "Delta", "Gamma", "Theta", "Vega", "Rho", "有效槓桿", "隱含波動率", "內含價值", "時間價值"};
    private View actionBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        properties = ConfigLoader.loadProperties(context);
        configProperties = ConfigLoader.getProperties(context);

        // On recreation the arguments are not read; the saved bundle holds the same two keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            basicData = arguments.getStringArray("BasicData");
            calculateResults = arguments.getStringArray("CalculateResult");
        } else {
            basicData = savedInstanceState.getStringArray("BasicData");
            calculateResults = savedInstanceState.getStringArray("CalculateResult");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appType 3 picks the layout with a left button and a plain title view; setupActionBar
        // branches the same way because the two layouts use different view ids.
        if (AppConfig.appType == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        }
        // actionBarView has to be inflated before this call, which installs and fills it.
        setupActionBar();

        View rootView = inflater.inflate(LayoutIds.fragment_hot_stock_rank, container, false);
        LinearLayout stockContentLayout = (LinearLayout) rootView.findViewById(IdRes.androidcht_ui_popular_stock_warrant_rank_content_list);
        addStockSections(inflater, stockContentLayout, sectionTitles);

        return rootView;
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
        if (AppConfig.appType == 3) {
            TextView title = (TextView) actionBarView.findViewById(IdRes.text);
            Button backButton = (Button) actionBarView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableIds.btn_back_2);
            title.setTextColor(Color.WHITE);
            title.setText("試算結果");
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            title.setTextSize(DisplayUtil.dpToPx(context, 20));
            title.setGravity(Gravity.CENTER);
            title.setText("試算結果");
            DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            backButton.setText(properties.getProperty("BACK", ""));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    // 依各列高度總和設定 ListView 高度，使其完整展開
    private void fitListHeight(ListView list) {
        // Measures every row and sums the heights, so the list is laid out at full height; with no
        // adapter the height is left unchanged.
        Adapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int index = 0; index < listAdapter.getCount(); index++) {
            View item = listAdapter.getView(index, null, list);
            // Width AT_MOST the list width lets text wrap, and height spec 0 is UNSPECIFIED, so
            // each row takes its natural height. Before layout, getWidth() can still be 0.
            item.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST), 0);
            int itemHeight = item.getMeasuredHeight();
            totalHeight += itemHeight;
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Adds one divider between each pair of rows; for example, three rows of 40px with a 2px
        // divider give 120 + 2 × 2 = 124px.
        params.height = totalHeight + list.getDividerHeight() * (listAdapter.getCount() - 1);
        list.setLayoutParams(params);
        list.requestLayout();
        list.invalidate();
    }

    private void addStockSections(LayoutInflater inflater, final ViewGroup viewGroup, String[] sectionTitles) {
        for (int i = 0; i < sectionTitles.length; i++) {
            // Each section inflates its own view tree, so the title and list are looked up inside
            // sectionView.
            View sectionView = inflater.inflate(LayoutIds.include_smart_choose_stock_item, null);
            TextView title = (TextView) sectionView.findViewById(IdRes.stock_item_title);
            int textSize = (int) DisplayUtil.dpToPx(context, 12);
            final ListView listView = (ListView) sectionView.findViewById(IdRes.stock_item_listview);

            title.setText(sectionTitles[i]);
            // Only at density 1 or lower is the title set to 12dp converted to pixels; denser
            // screens keep the size from the layout.
            if (context.getResources().getDisplayMetrics().density <= 1) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            ResultAdapter listViewAdapter;
            if (i == 0) {
                listViewAdapter = new ResultAdapter(context, basicData, basicLabels);
            } else {
                listViewAdapter = new ResultAdapter(context, calculateResults, calculateLabels);
            }

            listView.setAdapter(listViewAdapter);
            // Measured once right away so the section already has a height when it is added to
            // viewGroup.
            fitListHeight(listView);
            listView.setOnItemClickListener(null);
            listView.setDivider(null);
            viewGroup.addView(sectionView);

            // 版面配置完成後再重新計算一次高度
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // By now list.getWidth() is the laid-out width, so wrapped rows measure at
                    // their real height.
                    fitListHeight(listView);
                }
            }, 50);
        }
        viewGroup.invalidate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or a recreated fragment gets null
        // arrays.
        outState.putStringArray("BasicData", basicData);
        outState.putStringArray("CalculateResult", calculateResults);
    }

    /**
     * Binds each position to a "label：value" row; getCount follows values, so the value array
     * decides the row count.
     */
    class ResultAdapter extends BaseAdapter {
        private Context context;
        private String[] values, labels;

        public ResultAdapter(Context context, String[] datas, String[] labels) {
            this.context = context;
            this.values = datas;
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int i) {
            return values[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call regardless of convertView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(LayoutIds.list_cht_ui_item1, null);
            TextView listTitle = (TextView) view.findViewById(IdRes.androidcht_ui_listitem1_text);
            ImageView image = (ImageView) view.findViewById(IdRes.androidcht_ui_listitem1_image);
            image.setVisibility(View.GONE);
            listTitle.setText(labels[i] + "：" + values[i]);
            // The size is converted with the fragment's context, turning 14dp into pixels for each
            // row.
            listTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(TestResultFragment.this.context, 14));
            listTitle.setTextColor(Color.BLUE);
            return view;
        }
    }
}
