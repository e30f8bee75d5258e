/*
 * Shows a one-column grid of finance tools and opens the screen for the tool the user taps. The
 * tool names and their function codes come from two language property arrays read in onCreateView,
 * and both are indexed by grid position. The action bar has a back button that pops the fragment
 * back stack and a title read from the same properties. A tap looks up the code at that position:
 * each code it knows opens its function screen with a new Bundle holding that code, and any other
 * code is only logged.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.ui.NetworkLog;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class FinanceToolsMenuFragment extends BaseFragment {

    private String[] menuNames;     // 選單名稱
    private String[] menuCodes;     // 對應名稱的 function ID
    private int selectedIndex;      // 被選中的 menu
    // view
    private GridView menuGrid;
    private View contentView = null, actionBarView = null;
    private DratetoTextView actionBarTitle;
    private MenuGridAdapter menuAdapter;

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // properties must be loaded here, before onCreateView reads the BACK and title keys and
        // the menu arrays from it.
        properties = LanguageManager.load(activity);
    }

    // ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingIndicator.setEnabled(true);
        // The two arrays are read as parallel lists, so position i shows menuNames[i] and a tap on
        // it dispatches menuCodes[i].
        menuNames = getPropertyArray("MENU_I22_Name");    // 選單名稱，名稱有一一對應
        menuCodes = getPropertyArray("MENU_I22_Code");    // function ID
        contentView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);

        //initialize items of ActionBar
        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        DratetoActionBarButton leftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        leftButton.setText(properties.getProperty("BACK", ""));
        DratetoActionBarButton rightButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
        // INVISIBLE rather than GONE hides the right button but keeps its layout space in the
        // action bar.
        rightButton.setVisibility(View.INVISIBLE);
        actionBarTitle = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        actionBarTitle.setTextSize(ViewUtil.dpToPx(activity, 20));
        actionBarTitle.setGravity(Gravity.CENTER);
        actionBarTitle.setText(properties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back leaves the menu by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        // 16: ActionBar.DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(actionBarView);

        menuGrid = (GridView) contentView.findViewById(IdRes.content);
        menuGrid.setContentDescription("GridView");
        menuAdapter = new MenuGridAdapter();
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setCacheColorHint(0);
        // With one column the grid lays its items out as a vertical list.
        menuGrid.setNumColumns(1);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedIndex = position;   // 紀錄目前選擇的 menu

                String functionId = menuCodes[position];    // 取出被選到 menu 的 ID 值
                NetworkLog.log("FinanceInvestment", "functionID:" + functionId);

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");

                // Only TOOLS1 and TOOLS2 are recognised, and only TOOLS1 also changes the action
                // bar title before opening its screen (ExcludeDRCalculator); TOOLS2 opens
                // InvestCalculating.
                if (  functionId.equals("TOOLS1") )
                {
                    // 除權息計算機
                    actionBarTitle.setText(properties.getProperty("MANAGE_FINANCE_TOOLS", "除權息計算機"));
                    bundle = new Bundle();
                    bundle.putString("functionID", functionId);
                    openFunction("ExcludeDRCalculator", bundle );
                }
                else if ( functionId.equals("TOOLS2") )
                {
                    // 資金計算機
                    bundle = new Bundle();
                    bundle.putString("functionID", functionId);
                    openFunction("InvestCalculating", bundle );
                } else{
                    // Unknown codes do nothing on screen and are only written to the log.
                    NetworkLog.log("FinanceInvestment", "functionID:"+functionId+"Error!");
                }
            }
        });

        return contentView;

    }

    /**
     * 功能選單 Adapter
     */
    class MenuGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // menuNames is null until onCreateView runs, so the adapter then reports zero rows.
            return menuNames == null ? 0 : menuNames.length;    // 給與選單總數
        }

        @Override
        public Object getItem(int position) {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row is reused as is, and only a new row is inflated; every row is
            // restyled and given its text below.
            if (v == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                v = layoutInflater.inflate(LayoutIds.item_menu_common, parent, false);
            }

            DratetoTextView tv = (DratetoTextView) v.findViewById(IdRes.item);

            // 調整格線上的文字設定
            tv.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 36));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(ViewUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setText(menuNames[position]);    // 文字去設定的檔案抓資料
            tv.invalidate();

            return v;

        }

    }

}
