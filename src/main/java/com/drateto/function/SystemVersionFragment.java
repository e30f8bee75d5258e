/*
 * Builds a read-only screen of app, device and connection details inside a fragment. onCreate
 * loads the property table and an integer text size, and onCreateView uses both. It inflates a
 * custom action bar whose back button pops the fragment back stack, and labels nine fixed rows by
 * joining property captions with values from AppConfig and the OS. It then hides rows 10 to 18 and
 * fills row 19 with the multi-line block from buildSystemInfoText. Every caption comes from
 * properties, so onCreate has to run before onCreateView.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import app.net.NetworkManager;
import app.net.ServerConnection;
import observer.ObserverHub;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class SystemVersionFragment extends BaseFragment {
    private final String tag = "SystemVersionFrame";
    private final boolean debugEnabled = false;
    private View contentLayout = null;
    private View downView = null;
    private View actionBarLayout = null;
    /**
     * Integer read in onCreate; onCreateView converts it with dpToPx into the pixel text size
     * shared by every row.
     */
    private int textSize;
    private View backButton;
    private TextView subTitleView, subTitle2View, appNameView, companyView, itemThreeView, osInfoView, itemFiveView, osVersionView, itemSevenView, itemEightView, itemNineView, statusView;

    /**
     * Builds the status block one line at a time, each a property caption followed by a value and
     * a newline, so each PHONE_STATUS key captions one line. A missing key gives an empty caption
     * rather than null. Static DeviceInfo fields come first, then one line per server connection,
     * then the app version, the current time, the last error message and the last update.
     */
    private StringBuffer buildSystemInfoText() {
        StringBuffer sb = new StringBuffer();
        sb.append(properties.getProperty("PHONE_STATUS_ITEM1", ""));
        sb.append(DeviceInfo.model);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM2", ""));
        sb.append(DeviceInfo.brand);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM3", ""));
        sb.append(DeviceInfo.manufacturer);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM4", ""));
        sb.append(DeviceInfo.device);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM5", ""));
        sb.append(DeviceInfo.hardware);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM6", ""));
        sb.append(DeviceInfo.display);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM7", ""));
        sb.append(DeviceInfo.product);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM8", ""));
        // A core count of zero is shown as an empty value, leaving only the caption; a count of 8
        // appends "8".
        sb.append(DeviceInfo.cpuCores == 0 ? "" : DeviceInfo.cpuCores);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM9", ""));
        sb.append(DeviceInfo.memoryInfo);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM10", ""));
        sb.append(DeviceInfo.storageInfo);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM11", ""));
        sb.append(DeviceInfo.screenResolution);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM12", ""));
        sb.append(DeviceInfo.networkType);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM13", ""));
        sb.append(DeviceInfo.ipAddress);
        sb.append("\n");
        // Adds one line per connection in the form name=domain; a null array adds no lines at all.
        NetworkManager networkManager = NetworkManager.getInstance();
        ServerConnection[] serverConnections = networkManager.getConnections();
        if (serverConnections != null) {
            for (ServerConnection serverConnection : serverConnections) {
                sb.append(serverConnection.serverName);
                sb.append("=");
                String targetUrl = serverConnection.sessionKey;
                // A connection with no sessionKey falls back to currentServer, so extractDomain is
                // given that value instead.
                if (targetUrl == null) {
                    targetUrl = serverConnection.currentServer;
                }
                sb.append(networkManager.extractDomain(targetUrl));
                sb.append("\n");
            }
        }
        sb.append(properties.getProperty("PHONE_STATUS_ITEM15", ""));
        sb.append(AppConfig.appVersion);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM16", ""));
        // The timestamp is taken when the screen is built, formatted from year down to second, and
        // is not refreshed while the screen stays open.
        sb.append(ConfigLoader.getCurrentDate("yyyyMMddHHmmss"));
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM17", ""));
        // A null message becomes an empty value, since StringBuffer.append would otherwise write
        // the text "null".
        String f5Message = ObserverHub.errorMessage;
        sb.append(f5Message == null ? "" : f5Message);
        sb.append("\n");
        sb.append(properties.getProperty("PHONE_STATUS_ITEM19", ""));
        sb.append(DeviceInfo.lastUpdate);
        sb.append("\n");
        return sb;
    }

    /**
     * The resource value is treated as dp: onCreateView passes it through dpToPx before using it
     * as the row text size.
     */
    private void loadTextSize() {
        textSize = AlertHelper.getIntegerValue(context, DimenIds2.system_version_frame_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be loaded here because buildSystemInfoText and onCreateView read every caption
        // and title from it.
        properties = ConfigLoader.loadProperties(context);
        loadTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentLayout = inflater.inflate(LayoutIds.fragment_system_info_common, container, false);
        downView = contentLayout.findViewById(IdRes.down);
        // Row text size and screen-width bound shared by every fitText call below.
        float itemTextSize = DisplayUtil.dpToPx(context, textSize);
        int maxWidth = (int) DisplayUtil.getScreenWidth(context);

        // appType 3 uses a layout with a plain left button and a white title. Other types use the
        // simple style, with a BACK caption on the button and a centered 20dp title. The two
        // layouts use different view ids, so backButton is looked up inside each branch.
        if (AppConfig.appType == 3) {
            actionBarLayout = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backButton = actionBarLayout.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableIds.btn_back_2);
            TextView title = (TextView) actionBarLayout.findViewById(IdRes.text);
            title.setTextColor(Color.WHITE);
            title.setText(properties.getProperty("SYSTEM_VERSION_TITLE", ""));
        } else {
            actionBarLayout = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
            backButton = actionBarLayout.findViewById(IdRes.actionbar_left);
            ((DratetoActionBarButton) backButton).setText(properties.getProperty("BACK", ""));
            DratetoTextView actionTitle = (DratetoTextView) actionBarLayout.findViewById(IdRes.actionbar_title);
            actionTitle.setTextSize(DisplayUtil.dpToPx(context, 20));
            actionTitle.setGravity(Gravity.CENTER);
            actionTitle.setText(properties.getProperty("SYSTEM_INFO_TITLE", ""));
        }
        // Both action bar styles share this handler, which returns to the previous fragment by
        // popping the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Showing only the custom view replaces the standard title with actionBarLayout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarLayout);

        LinearLayout contentView = (LinearLayout) contentLayout.findViewById(IdRes.contentView);
        // 設定 subTitle
        contentView.findViewById(IdRes.subTitle_layout).setVisibility(View.VISIBLE);
        subTitleView = (TextView) contentView.findViewById(IdRes.subTitle);
        // Both subtitles get this 10dp left margin; the existing LayoutParams are changed in
        // place, so only leftMargin differs from the layout file.
        int leftMargin = (int) DisplayUtil.dpToPx(context, 10);
        String subTitleText = properties.getProperty("SYSTEM_VERSION_TITLE");
        DisplayUtil.fitText(subTitleView, subTitleText, maxWidth, DisplayUtil.dpToPx(context, 14));
        LinearLayout.LayoutParams subTitleParams = (LinearLayout.LayoutParams) subTitleView.getLayoutParams();
        subTitleParams.leftMargin = leftMargin;

        // 設定 subTitle2
        contentView.findViewById(IdRes.subTitle2_layout).setVisibility(View.VISIBLE);
        subTitle2View = (TextView) contentView.findViewById(IdRes.subTitle2);
        float subTitle2Size = DisplayUtil.dpToPx(context, 14);
        String subTitle2Text = properties.getProperty("PHONE_STATUS_SETTING_TITLE");
        DisplayUtil.fitText(subTitle2View, subTitle2Text, maxWidth, subTitle2Size);
        LinearLayout.LayoutParams subTitle2Params = (LinearLayout.LayoutParams) subTitle2View.getLayoutParams();
        subTitle2Params.leftMargin = leftMargin;

        appNameView = (TextView) contentView.findViewById(IdRes.system_info_item1);
        // fitText is given an empty string here, and the row's visible text comes from the setText
        // right after; rows 2 to 9 follow the same pattern.
        DisplayUtil.fitText(appNameView, "", maxWidth, itemTextSize);
        appNameView.setText(properties.getProperty("SYSTEM_VERSION_ITEM1", "") + context.getString(StringIds.app_name));

        companyView = (TextView) contentView.findViewById(IdRes.system_info_item2);
        DisplayUtil.fitText(companyView, "", maxWidth, itemTextSize);
        // Without SYSTEM_VERSION_ITEM2_CONTENT the company value falls back to the built-in
        // default text.
        companyView.setText(properties.getProperty("SYSTEM_VERSION_ITEM2", "") + properties.getProperty("SYSTEM_VERSION_ITEM2_CONTENT", "示範企業"));

        itemThreeView = (TextView) contentView.findViewById(IdRes.system_info_item3);
        DisplayUtil.fitText(itemThreeView, "", maxWidth, itemTextSize);
        itemThreeView.setText(properties.getProperty("SYSTEM_VERSION_ITEM3", "") + AppConfig.getDeviceId());

        osInfoView = (TextView) contentView.findViewById(IdRes.system_info_item4);
        DisplayUtil.fitText(osInfoView, "", maxWidth, itemTextSize);
        osInfoView.setText(properties.getProperty("SYSTEM_VERSION_ITEM4", "") + AppConfig.getOsName());

        itemFiveView = (TextView) contentView.findViewById(IdRes.system_info_item5);
        DisplayUtil.fitText(itemFiveView, "", maxWidth, itemTextSize);
        itemFiveView.setText(properties.getProperty("SYSTEM_VERSION_ITEM5", "") + AppConfig.getNetworkName());

        osVersionView = (TextView) contentView.findViewById(IdRes.system_info_item6);
        DisplayUtil.fitText(osVersionView, "", maxWidth, itemTextSize);
        // The OS release string comes straight from Build.VERSION.RELEASE, not from AppConfig like
        // the rows above.
        osVersionView.setText(properties.getProperty("SYSTEM_VERSION_ITEM6", "") + Build.VERSION.RELEASE);

        itemSevenView = (TextView) contentView.findViewById(IdRes.system_info_item7);
        DisplayUtil.fitText(itemSevenView, "", maxWidth, itemTextSize);
        // Rows 7 to 9 have no value part; two full-width spaces indent the caption instead.
        itemSevenView.setText("　　" + properties.getProperty("SYSTEM_VERSION_ITEM7", ""));

        itemEightView = (TextView) contentView.findViewById(IdRes.system_info_item8);
        DisplayUtil.fitText(itemEightView, "", maxWidth, itemTextSize);
        itemEightView.setText("　　" + properties.getProperty("SYSTEM_VERSION_ITEM8", ""));

        itemNineView = (TextView) contentView.findViewById(IdRes.system_info_item9);
        DisplayUtil.fitText(itemNineView, "", maxWidth, itemTextSize);
        itemNineView.setText("　　" + properties.getProperty("SYSTEM_VERSION_ITEM9", ""));

        // The shared layout defines rows up to 19; this screen hides 10 to 18, so only rows 1 to 9
        // and the status block remain.
        contentView.findViewById(IdRes.system_info_item10).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item11).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item12).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item13).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item14).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item15).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item16).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item17).setVisibility(View.GONE);
        contentView.findViewById(IdRes.system_info_item18).setVisibility(View.GONE);
        statusView = (TextView) contentView.findViewById(IdRes.system_info_item19);
        // Row 19 is made visible explicitly and receives the whole multi-line StringBuffer, which
        // setText accepts as a CharSequence.
        statusView.setVisibility(View.VISIBLE);
        DisplayUtil.fitText(statusView, "", maxWidth, itemTextSize);
        StringBuffer sb = buildSystemInfoText();
        statusView.setText(sb);
        return contentLayout;
    }
}
