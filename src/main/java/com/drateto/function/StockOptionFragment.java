/*
 * Builds one tab for each entry of the two menu property arrays, read side by side so that tab i
 * shows the screen codes[i] titled names[i]. Tabs are added unselected; onViewCreated then selects
 * the stored tab, falling back to the first tab when the stored index is out of range. That
 * selection fires the listener, which calls show. Each show replaces the child screen and then
 * rebuilds this screen's action bar. onResume rebuilds the bar again, so the bar is this screen's
 * even after a child has set its own.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.google.android.material.tabs.TabLayout;

import app.util.DisplayUtil;
import storage.PreferenceStore;

/**
 * The warrants screen (event StockOption, menu MENU_I18): a tab per function of MENU_I18_Name2 and MENU_I18_Code2 (the
 * underlyings, the issuers and the filter), shown below the tabs, the tab of STOCK_OPTION_TAB_INDEX first.
 */
public class StockOptionFragment extends BaseFragment {
    /**
     * Parallel arrays: the same index in each describes one tab, so they must be the same length.
     */
    private String[] names, codes;
    /**
     * Set in onCreateView and read in onViewCreated to make the first selection.
     */
    private TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        names = getPropertyArray("MENU_I18_Name2");
        codes = getPropertyArray("MENU_I18_Code2");
        View root = inflater.inflate(R.layout.fragment_stock_option, container, false);
        tabs = root.findViewById(R.id.stock_option_tabs);
        // Passing false leaves every tab unselected, so the first selection happens in
        // onViewCreated, after the listener is attached.
        for (String name : names) tabs.addTab(tabs.newTab().setText(name), false);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        // For example, a stored index of 5 with three names selects tab 0.
        int index = store.getInt("STOCK_OPTION_TAB_INDEX", 0);
        // Selecting the tab triggers onTabSelected, which shows that tab's screen.
        tabs.selectTab(tabs.getTabAt(index < names.length ? index : 0));
    }

    /** Shows the tab's function below the tabs, under this screen's title and back button. */
    private void show(int index) {
        // The screen comes from the tab's code, and its title is the tab's name.
        Fragment function = FragmentLauncher.createScreen(codes[index]);
        Bundle args = new Bundle();
        args.putString("title", names[index]);
        function.setArguments(args);
        // commitNow puts the child in place at once, so the bar set just after replaces whatever
        // bar the child set.
        getChildFragmentManager().beginTransaction().replace(R.id.stock_option_content, function).commitNow();
        setupActionBar();
    }

    /** After the first tab's screen has shown its own bar. */
    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
    }

    private void setupActionBar() {
        // A new bar view is inflated on every call and replaces the previous custom view.
        View actionBarView = LayoutInflater.from(activity).inflate(LayoutIds.actionbar_style_simple, null);
        DratetoActionBarButton back = actionBarView.findViewById(IdRes.actionbar_left);
        back.setText(properties.getProperty("BACK", ""));
        // Back pops the parent's back stack, leaving this whole screen, not just the current tab.
        back.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        DratetoTextView title = actionBarView.findViewById(IdRes.actionbar_title);
        title.setTextSize(DisplayUtil.dpToPx(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(properties.getProperty("WARRANT_TITLE_NAME", ""));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
    }
}
