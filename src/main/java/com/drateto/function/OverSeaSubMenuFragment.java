/*
 * Shows a list of names passed in as arguments, and a tap on a row opens an option page for that
 * entry. The "Name", "Value" and "Market" string arrays are parallel by index, and the adapter
 * reads names while the click handler reads all three. The tap passes the full market and name
 * arrays plus the tapped index, so the next page knows the whole list. The first visible row is
 * tracked during scrolling, saved under "Select", and read back when the fragment is recreated.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoTextView;

public class OverSeaSubMenuFragment extends BaseFragment {

    /**
     * Row i uses index i in every array, and the row count comes from names, so values and markets
     * must be at least as long.
     */
    private String[] names, values, markets;
    private ListView listView;
    private final String TAG = "OverSeaSubMenu";
    /**
     * Click logging below runs only when this is true.
     */
    private boolean debugEnabled = false;
    private MenuAdapter adapter;
    private int scrollPosition;
    private TextView titleView;
    private View contentView;
    private View actionBarView;
    private Button backButton;

    public OverSeaSubMenuFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        names = arguments.getStringArray("Name");
        values = arguments.getStringArray("Value");
        markets = arguments.getStringArray("Market");

        // A fresh creation starts at row 0; a recreation takes the saved "Select" value.
        if (savedInstanceState == null) {
            scrollPosition = 0;
        } else {
            scrollPosition = savedInstanceState.getInt("Select");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        loadingIndicator.setSlideEnabled(true);

        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.loadConfig(activity);

        // The plain bar is inflated first and is replaced by the v3 layout on device type 3.
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
        if (AppConfig.deviceType == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);
        }
        // Buttons and title are found by tag, which works with either layout.
        backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
        backButton.setText(properties.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        View btnRight = actionBarView.findViewWithTag("BtnRight");
        // INVISIBLE hides the right button but keeps its layout space.
        btnRight.setVisibility(View.INVISIBLE);
        titleView = (TextView) actionBarView.findViewWithTag("Text");
        titleView.setTextColor(Color.WHITE);
        titleView.setText(arguments.getString("TitleName"));
        titleView.setLines(2);

        // The home area is hidden and the background cleared, so only the custom bar shows.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);

        contentView = inflater.inflate(LayoutIds.fragment_over_sea_submenu, container, false);

        listView = (ListView) contentView.findViewById(IdRes.listview);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (debugEnabled) {
                    Log.d(TAG, "ID=" + values[position]);
                    Log.d(TAG, "Market=" + markets[position]);
                }

                Bundle cmBundle = new Bundle();
                cmBundle.putString("FunctionType", "EventManager");

                Bundle config = new Bundle();
                // Market codes, not values, are sent as function IDs. Tapping row 2 sends
                // markets[2] and names[2] with selected = 2.
                config.putStringArray("functionIDs", markets);
                config.putStringArray("functionNames", names);
                config.putString("functionID", markets[position]);
                config.putString("functionName", names[position]);
                config.putInt("selected", position);

                cmBundle.putString("FunctionEvent", "OverSeaOptionTFrame");
                cmBundle.putBundle("Config", config);

                pageNavigator.navigate(cmBundle);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // Updated on every scroll callback, so the saved value is the latest first visible
                // row.
                scrollPosition = firstVisibleItem;
            }
        });
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Select", scrollPosition);
    }

    /**
     * Reads the fragment's names array directly, so it reflects whatever onCreate loaded.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null names give an empty list instead of an exception.
            return (names == null) ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows skip inflation, but all styling is reapplied on every call so a reused
            // row looks the same as a new one.
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
            DratetoTextView tvName = (DratetoTextView) convertView.findViewById(IdRes.item);
            // Row height 36 and the list_font_size resource are both scaled for the screen.
            tvName.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 36);
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextSize(DisplayUtil.scaledSize(activity, getResources().getInteger(DimenIds2.list_font_size)));
            tvName.setTextColor(Color.BLACK);
            tvName.setBackgroundColor(Color.LTGRAY);
            tvName.setText(names[position]);
            tvName.invalidate();
            return convertView;
        }
    }
}
