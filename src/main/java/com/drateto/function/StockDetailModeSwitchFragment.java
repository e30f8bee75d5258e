/*
 * Lets the user pick one of the display modes in AppConfig.showModes from a swipeable set of
 * preview images with tabs. Each tab's view id is its mode value, so selecting a tab writes that
 * mode to the ShowMode preference and to AppConfig.showMode at once. The Finish button stores it
 * again, logs the change and pops back. The back key and the left action bar button both go
 * through goBack, which logs the change from the mode captured at creation to the current one and
 * chooses where to return. Tab state is kept across re-creation through onSaveInstanceState and
 * the restore branch of onCreate.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayoutV2;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.Analytics;
import storage.PreferenceStore;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class StockDetailModeSwitchFragment extends BaseFragment {

    private final boolean enabled = false;
    private final String tag = "StockDetalModeSwitch";
    private String[] tabNames;
    private View contentView;
    private ArrayList<String> tabTitles;
    private DratetoViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private DratetoTabLayoutV2 tabLayout;
    private ArrayList<View> tabViews;
    private int[] defaultShowModes;
    /**
     * This is an index into tabViews and tabTitles, not a mode value. onCreate seeds it from the
     * stored mode, but onCreateView recomputes it from AppConfig.showMode.
     */
    private int currentTab;
    private boolean isFromSystemSetting;
    /**
     * The mode in effect when the screen was created, reported as the analytics "from" value.
     */
    private int fromMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configProperties = ConfigLoader.getProperties(activity);
        properties = ConfigLoader.getProperties(activity);

        PreferenceStore ss = new PreferenceStore(activity);
        ss.load();

        // A fresh start reads its values from config, preferences and arguments. A re-creation
        // restores the same keys that onSaveInstanceState wrote.
        if(savedInstanceState == null) {
            tabNames = configProperties.getProperty("SYSTEM_SETTING_CUSTOM").split(",");
            currentTab = ss.getInt("ShowMode", 0);

            defaultShowModes = new int[]{0, 1, 2, 3};
            isFromSystemSetting = arguments.getBoolean("isSystemSettingCome", false);
        } else {
            tabNames = savedInstanceState.getStringArray("tabNames");
            currentTab = savedInstanceState.getInt("tabIndex");
            tabTitles = savedInstanceState.getStringArrayList("tabTitles");
            defaultShowModes = savedInstanceState.getIntArray("defaultShowMultiMode");
            isFromSystemSetting = savedInstanceState.getBoolean("isSystemSettingCome");
        }

        // This is read on every create, so after a re-creation it holds whatever mode is in effect
        // then, which tab selections may already have changed.
        fromMode = AppConfig.showMode;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedState) {
        /** actionbar start **/
        View actionbarView = inflater.inflate(LayoutIds.actionbar_mode, container, false);

        // The left button shows the confirm label with a 25 dp back icon. It leaves through
        // goBack, just like the back key.
        TextView left = (actionbarView.findViewById(IdRes.actionbar_left));
        left.setVisibility(View.VISIBLE);
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(getContext(), 16));
        left.setTextColor(ThemeColor.getColor(ThemeAttr.actionbarTextColor));
        left.setText(properties.getProperty("CONFIRM", ""));
        Drawable drawable = activity.getResources().getDrawable(DrawableIds.stockinfo_back_btn);
        drawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25), (int) ViewUtil.dpToPx(activity, 25));
        left.setCompoundDrawables(drawable, null, null, null);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        DratetoActionBarButton right = (DratetoActionBarButton) actionbarView.findViewById(IdRes
                .actionbar_right);
        right.setText(properties.getProperty("FINISH", ""));
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finish stores the mode of the current tab, read from the tab view's id, which
                // holds its mode value.
                PreferenceStore ss = new PreferenceStore(activity);
                ss.load();

                ss.putInt("ShowMode", tabViews.get(currentTab).getId());
                AppConfig.showMode = tabViews.get(currentTab).getId();

                ToastUtil.show(activity, stringLabels.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE") +
                        stringLabels.getProperty("FINISH"));

                //analytics
                JSONObject args = new JSONObject();
                try {
                    args.put("from", fromMode);
                    args.put("to", AppConfig.showMode);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Analytics.getInstance().logEvent("changeShowMode", args);

                // Mode 3 leads to the custom settings screen. Coming from system settings, one pop
                // returns there; otherwise two back-stack entries are popped and the
                // SystemSettingCustom event opens it. Any other mode just pops this screen.
                if (AppConfig.showMode == 3) {
                    if (isFromSystemSetting) {
                        getFragmentManager().popBackStack();
                    } else {
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                        pageNavigator.doFunctionEvent(bundle);
                    }
                } else getFragmentManager().popBackStack();

            }
        });

        DratetoTextView title = (DratetoTextView) actionbarView.findViewById(IdRes.actionbar_title);
        title.setTextSize(ViewUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(properties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE"));

        // Replaces the action bar contents with the custom view built above.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionbarView);
        /** actionbar end **/

        loadingIndicator.setBottomMenuVisible(false);

        contentView = inflater.inflate(LayoutIds
                .fragment_stock_detail_mode_switch, container, false);
        contentView.setBackgroundColor(ThemeColor.getColor(ThemeAttr.backgroundColor));

        viewPager = (DratetoViewPager) contentView.findViewById(IdRes.viewpager);
        tabLayout = (DratetoTabLayoutV2) contentView.findViewById(IdRes.tabs);
        tabViews = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // Builds one full-size preview ImageView and one title per entry of AppConfig.showModes,
        // in the same order, so tab index i maps to showModes[i]. Modes 0 to 2 get their own
        // preview images, and any other mode shows the platform info icon.
        for (int i = 0; i < AppConfig.showModes.length; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (AppConfig.showModes[i] == Integer.parseInt("0")) {
                imageView.setImageResource(DrawableIds.ic_mode_switch_preview_0);
            } else if (AppConfig.showModes[i] == Integer.parseInt("1")) {
                imageView.setImageResource(DrawableIds.ic_mode_switch_preview_1);
            } else if (AppConfig.showModes[i] == Integer.parseInt("2")) {
                imageView.setImageResource(DrawableIds.ic_mode_switch_preview_2);
            } else if (AppConfig.showModes[i] == Integer.parseInt("3")) {
                imageView.setImageResource(android.R.drawable.ic_dialog_info);
            } else {
                imageView.setImageResource(android.R.drawable.ic_dialog_info);
            }
            // The mode value becomes the view id, and both the Finish button and the tab listener
            // read the chosen mode back from it.
            imageView.setId(AppConfig.showModes[i]);
            tabTitles.add(properties.getProperty("ShowMode_" + AppConfig.showModes[i]));
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            tabViews.add(imageView);
        }

        // With n modes, the strip gets n equal-weight spaces separated by n − 1 dividers of 1 × 40
        // dp. For example, three modes give space, divider, space, divider, space.
        if (AppConfig.showModes.length > 1) {
            LinearLayout linearLayout = (LinearLayout) contentView.findViewById(IdRes.space_layout);
            linearLayout.setVisibility(View.VISIBLE);
            LayoutParams spaceLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            LayoutParams dividerLayout = new LayoutParams((int) ViewUtil.dpToPx(activity, 1), (int)
                    ViewUtil.dpToPx(activity, 40));
            dividerLayout.gravity = Gravity.CENTER_VERTICAL;

            Space space = new Space(activity);
            linearLayout.addView(space, spaceLayout);

            for (int i = 1; i < AppConfig.showModes.length; i++) {
                View divider = new View(activity);
                divider.setBackgroundColor(0xff777e81);
                linearLayout.addView(divider, dividerLayout);

                Space space1 = new Space(activity);
                linearLayout.addView(space1, spaceLayout);
            }
        }

        // The same two lists back the pager, so the page count and page titles match the tabs.
        pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabTextSize(ViewUtil.dpToPx(activity, 14));
        ((LinearLayout.LayoutParams) contentView.findViewById(IdRes.tabsLayout).getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 56);
        tabLayout.setTabIconSize((int) ViewUtil.dpToPx(activity, 24), (int) ViewUtil.dpToPx(activity, 24));

        // Finds the tab whose mode equals AppConfig.showMode. When none matches, currentTab ends
        // at 0, because each mismatch resets it and the loop stops only on a match.
        for (int i = 0; i < AppConfig.showModes.length; i++) {
            if (AppConfig.showMode == AppConfig.showModes[i]) {
                currentTab = i;
                break;
            } else {
                currentTab = 0;
            }
        }

        // Opening the screen writes the tab's mode to ShowMode right away. A mode that is not
        // listed is therefore replaced by the first listed mode.
        PreferenceStore store = new PreferenceStore(activity);
        store.load();
        store.putInt("ShowMode", tabViews.get(currentTab).getId());
        tabLayout.setTabCheckIcon(currentTab, DrawableIds.ic_rect_check_normal,
                DrawableIds.ic_rect_check_pressed);
        viewPager.setCurrentItem(currentTab);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        return contentView;
    }

    /**
     * Because this is a field initializer, the listener exists before onCreateView registers it.
     * Each selection applies the mode at once to both the preference and AppConfig.showMode,
     * without waiting for Finish.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            PreferenceStore store = new PreferenceStore(activity);
            store.load();

            currentTab = tab.getPosition();

            tabLayout.setTabCheckIcon(currentTab, DrawableIds.ic_rect_check_normal,
                    DrawableIds.ic_rect_check_pressed);
            store.putInt("ShowMode", tabViews.get(currentTab).getId());
            AppConfig.showMode = tabViews.get(currentTab).getId();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that it goes through goBack's analytics and navigation
        // instead of the default handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in the restore branch of onCreate.
        outState.putStringArray("tabNames", tabNames);
        outState.putInt("tabIndex", currentTab);
        outState.putStringArrayList("tabTitles", tabTitles);
        outState.putIntArray("defaultShowMultiMode", defaultShowModes);
        outState.putBoolean("isSystemSettingCome", isFromSystemSetting);
    }

    /**
     * Logs the change from fromMode to the current mode, whichever way the user leaves. With
     * IsFromSetting set and mode 3, every back-stack entry up to and including
     * SYSTEM_SETTING_CUSTOM is popped and the custom settings screen is reopened by event.
     * Otherwise only this screen is popped, and the skin setting screen may follow when skin
     * settings are enabled and the screen was not opened from settings.
     */
    protected void goBack() {
        //analytics
        JSONObject args = new JSONObject();
        try {
            args.put("from", fromMode);
            args.put("to", AppConfig.showMode);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Analytics.getInstance().logEvent("changeShowMode", args);

        // The & evaluates both sides, and since both are plain booleans the result is the same as
        // with &&.
        if (arguments.getBoolean("IsFromSetting") & AppConfig.showMode == 3) {

            getFragmentManager().popBackStack(EventType.SYSTEM_SETTING_CUSTOM
                            .name(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SystemSettingCustom");

            loadingIndicator.doFunctionEvent(bundle);
        } else {
            getFragmentManager().popBackStack();

            if (AppConfig.skinSettingEnabled && !arguments.getBoolean("IsFromSetting")) {
                showSkinSetting();
            }
        }
    }

    /**
     * Skin settings are shown at most once: the flag defaults to true and is set to false after
     * every call, whether or not the screen was shown.
     */
    private void showSkinSetting() {
        PreferenceStore ss = new PreferenceStore(activity);
        ss.load();

        boolean isShow = ss.getBoolean(PrefKeys.SHOW_SKIN_SETTING, true);

        if (isShow) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SkinSetting");
            Bundle cfgBundle = new Bundle();
            cfgBundle.putBoolean("fromMode", false);
            bundle.putBundle("Config", cfgBundle);
            loadingIndicator.doFunctionEvent(bundle);
        }

        ss.putBoolean(PrefKeys.SHOW_SKIN_SETTING, false);
    }

    /**
     * The pages are the prebuilt tab views themselves. instantiateItem adds a view and returns
     * that view as the page key, so isViewFromObject compares by identity and destroyItem removes
     * the same view.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;
        private ArrayList<String> titles;

        public TabPagerAdapter(ArrayList<View> v, ArrayList<String> t) {
            views = v;
            titles = t;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {

            // This checks views but counts titles. onCreateView builds both lists with one entry
            // per mode, so their sizes agree.
            if (views == null) {
                return 0;
            } else {
                return titles.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
