/*
 * Shows a one-column grid of system information entries read from config and turns a tap into a
 * function event for loadingIndicator. INFO_Code and INFO_Name are split into parallel arrays in
 * onCreateView; the adapter shows the names, and the click handler looks up the code at the same
 * position. The action bar depends on AppConfig.uiStyle: style 3 gets a menu button that dismisses
 * the progress dialog, and other styles get a back button that pops the fragment.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SystemInfoFragment extends BaseFragment {

    private GridView contentGrid;
    private MenuAdapter menuAdapter;
    private String[] itemNames;
    private String[] itemCodes;
    private final String frameName = "SystemInfoFrame";
    private final boolean enabled = false;
    private View contentView = null;
    private View actionBarView = null;

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows itemNames, so the grid is empty until onCreateView fills it.
            // itemCodes needs at least as many entries, because clicks index it by the same
            // position.
            return itemNames == null ? 0 : itemNames.length;
        }

        @Override
        public Object getItem(int position) {
            return itemNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but every style and the text are set again on each call,
            // so a reused row never keeps another row's text.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        LayoutIds.item_menu_common, parent, false);
            }
            DratetoTextView item = (DratetoTextView) convertView
                    .findViewById(IdRes.item);
            item.getLayoutParams().height = (int) DisplayUtil.toPixel(activity, 36);

            item.setGravity(Gravity.CENTER);
            // The font size is the list_font_size integer resource passed through
            // DisplayUtil.dpToPx.
            item.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setText(itemNames[position]);
            item.invalidate();
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.languageProps = ConfigLoader.loadLanguage(activity);
        this.configProps = ConfigLoader.loadConfig(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingIndicator.setEnabledLoading(true);
        itemCodes = configProperties.getProperty("INFO_Code").split(",");
        itemNames = configProperties.getProperty("INFO_Name").split(",");

        contentView = inflater.inflate(
                LayoutIds.fragment_menu_common, container, false);

        if (AppConfig.uiStyle == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            Button btnLeft = (Button) actionBarView.findViewById(IdRes.left);
            btnLeft.setBackgroundResource(DrawableIds.btn_menu);
            ((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).leftMargin = (int)DisplayUtil.toPixel(activity,5);
            ((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).width = (int)DisplayUtil.toPixel(activity,30);
            ((ViewGroup.MarginLayoutParams)btnLeft.getLayoutParams()).height = (int)DisplayUtil.toPixel(activity,30);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In style 3 the left button only dismisses the progress dialog; it does not
                    // leave the fragment.
                    loadingIndicator.dismissProgressDialog();
                }
            });
            TextView text = (TextView) actionBarView.findViewById(IdRes.text);
            text.setTextColor(Color.WHITE);
            text.setText(properties.getProperty("SYSTEM_INFO_TITLE", ""));
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

            final DratetoActionBarButton button = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            button.setText(properties.getProperty("BACK", ""));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            DratetoTextView titleTextView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            titleTextView.setTextSize(DisplayUtil.toPixel(activity, 20));
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText(properties.getProperty("SYSTEM_INFO_TITLE", ""));
        }
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        contentGrid = (GridView) contentView.findViewById(IdRes.content);
        menuAdapter = new MenuAdapter();
        contentGrid.setAdapter(menuAdapter);
        contentGrid.setCacheColorHint(Color.TRANSPARENT);
        // A single column makes the grid behave as a vertical list.
        contentGrid.setNumColumns(1);
        contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Each event bundle carries FunctionType EventManager plus a FunctionEvent chosen
                // from the code; codes that match none of the branches are ignored.
                String itemCode = itemCodes[position];
                Bundle data = new Bundle();
                data.putString("FunctionType", "EventManager");
                if (itemCode.equals("PATENT")) {
                    data.putString("FunctionEvent", "PATENT");
                    loadingIndicator.doFunctionEvent(data);
                } else if (itemCode.startsWith("L_MB_")) {
                    data.putString("FunctionEvent", itemCode);

                    Bundle config = new Bundle();
                    config.putString("functionName", itemNames[position]);
                    config.putString("functionID", itemCodes[position]);
                    data.putBundle("Config", config);

                    loadingIndicator.doFunctionEvent(data);
                } else if (itemCode.equals("VERISION")) {
                    data.putString("FunctionEvent", "SYSTEM_VERSION");
                    loadingIndicator.doFunctionEvent(data);
                } else if (itemCode.equals("OfflinePushDescription")) {
                    data.putString("FunctionEvent", "OfflinePushDescription");
                    loadingIndicator.doFunctionEvent(data);
                }
            }
        });
        return contentView;
    }


}
