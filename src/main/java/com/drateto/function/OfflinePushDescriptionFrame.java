/*
 * Shows a static description screen with a titled action bar whose back button pops the fragment
 * back stack. Three text items are filled from localized properties. onCreate reads the text size
 * from a dimension resource before onCreateView lays the items out with it, and each item's text
 * is prefixed with two full-width spaces as an indent.
 */
package com.drateto.function;

import android.app.ActionBar;
import app.util.ViewUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class OfflinePushDescriptionFrame extends BaseFragment {
    private final String frameTag = "OfflinePushDescriptionFrame";
    private final boolean flag = false;

    private View contentLayout = null;
    private View actionBarLayout = null;
    private View actionBarView = null;

    private TextView item1View;
    private TextView item2View;
    private TextView item3View;

    private int textSize;

    /**
     * Takes the item size from a dimension resource, so onCreateView can scale it for each item.
     */
    private void loadTextSize() {
        textSize = AlertHelper.getIntegerValue(activity, DimenIds2.offline_push_description_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        properties = ConfigLoader.getProperties(activity);

        loadTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentLayout = inflater.inflate(LayoutIds.fragment_system_info_common, container, false);

        // Both branches leave the back button in actionBarView, so the single listener attached
        // below serves either layout.
        if(AppConfig.layoutStyle==3){
            actionBarLayout = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            actionBarView = actionBarLayout.findViewById(IdRes.left);
            actionBarView.setBackgroundResource(DrawableIds.btn_back_2);
            TextView titleTextView = (TextView) actionBarLayout.findViewById(IdRes.text);
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setText(properties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        }else{
            actionBarLayout = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            DratetoActionBarButton btn = (DratetoActionBarButton) actionBarLayout.findViewById(IdRes.actionbar_left);
            btn.setText(properties.getProperty("BACK", ""));
            actionBarView = btn;
            DratetoTextView title = (DratetoTextView)actionBarLayout.findViewById(IdRes.actionbar_title);
            title.setTextSize(ViewUtil.scaleTextSize(activity,20));
            title.setGravity(Gravity.CENTER);
            title.setText(properties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        }

        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        LinearLayout contentView = (LinearLayout) contentLayout.findViewById(IdRes.contentView);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM turns every other display option off, so
        // the inflated bar is shown alone.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarLayout);

        item1View = (TextView) contentView.findViewById(IdRes.system_info_item1);
        // The empty text passed here is replaced on the next line, so this call is kept only for
        // whatever width and size handling it applies to the view.
        ViewUtil.setText(
                item1View,
                "",
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.scaleTextSize(activity,textSize));
        // The two leading full-width spaces indent the first line of each item. A missing property
        // leaves only that indent.
        item1View.setText("　　" + properties.getProperty("OFFLINE_PUSH_ITEM1", ""));

        item2View = (TextView) contentView.findViewById(IdRes.system_info_item2);
        ViewUtil.setText(
                item2View,
                "",
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.scaleTextSize(activity,textSize));
        item2View.setText("　　" + properties.getProperty("OFFLINE_PUSH_ITEM2", ""));

        item3View = (TextView) contentView.findViewById(IdRes.system_info_item3);
        ViewUtil.setText(
                item3View,
                "",
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.scaleTextSize(activity, textSize));
        item3View.setText("　　" + properties.getProperty("OFFLINE_PUSH_ITEM3", ""));

        return contentLayout;
    }
}
