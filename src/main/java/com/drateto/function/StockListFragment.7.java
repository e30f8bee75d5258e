package com.drateto.function;
import app.ui.Analytics;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceListExpanableListView;
import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PrefUtil;
import app.util.SkinUtility;

import java.util.ArrayList;

/**
 * Stock list screen whose action bar layout and buttons depend on the Custom, Hot and
 * international arguments.
 */
public class StockListFragment extends BaseFragment implements callback.EventCallback
{
    private final int defaultIconRes;
    private int actionBarType;
    private boolean autoRefresh;
    /**
     * True while the header group is shown; it drives the title arrow, the colour and the touch
     * preview.
     */
    private boolean headerExpanded;
    private View headerView;
    private int customGroupIndex;
    private boolean crossExchangeEnabled;
    private boolean isCacheValid;
    private String groupId;
    private String[] customItemKeys;
    private String[] currentItemCodes;
    private final int deletedStockIds;
    private boolean internationalCustomEnabled;
    private boolean internationalShowEnabled;
    private View rootView;
    private TextView statusText;
    private boolean dataReady2;
    private Bundle itemIndexBundle;
    private FinanceListExpanableListView listView;
    private Bundle customItemData;
    private String accumulatedText;
    /**
     * Gates opening the edit manager so it fires once per set.
     */
    private boolean detached;
    private boolean pullDownEnabled;
    private boolean isOption;
    private Bundle groupNames;
    private ArrayList<STKItem> stockItems2;
    private String[] columnNames2;
    private String internationalGroupCode;
    private String[] customInternationalCodes;
    private String[] filterCodes;

    /**
     * Builds the custom action bar view. Custom and Hot lists get a tappable title that expands
     * the header group; every other list gets a fixed title with buttons chosen by the cache and
     * international flags.
     */
    private void setupActionBar(LayoutInflater inflater, ViewGroup container)
    {
        getActionBar().show();
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        // The title comes from groupNames keyed by groupId, so groupId must already be set before
        // this runs.
        if(args.getBoolean("Custom", false)) {
            headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            headerView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.ACTIONBAR_BACKGROUND));
            statusText = (TextView) headerView.findViewById(IdRes.text);
            statusText.setText(groupNames.getString(groupId));
            Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
            statusText.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 5));
            statusText.setCompoundDrawables(null, null, drawable, null);
            statusText.setTextColor(Color.WHITE);
            headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
            headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            headerView.findViewById(IdRes.right_two).setEnabled(false);
            headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleListMode();
                }
            });
            ((Button) headerView.findViewById(IdRes.right)).setBackgroundResource(DrawableIds.btn_actionbar_setting);
            ((Button) headerView.findViewById(IdRes.right)).setVisibility(View.VISIBLE);
            ((Button) headerView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) headerView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // One-shot gate. The flag is cleared before dispatching, so further taps do
                    // nothing until detached is set true again.
                    if(detached) {
                        detached = false;
                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle financeListConfigBundle = new Bundle();
                        financeListConfigBundle.putString("Gid", groupId);
                        financeListConfigBundle.putString("GroupName", groupNames.getString(groupId));
                        financeListConfigBundle.putStringArray("GroupItemCode", customItemKeys);
                        financeListConfigBundle.putParcelable("GroupItemData", customItemData);
                        configBundle.putBundle("Config", financeListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                }
            });

            statusText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeDrawer();
                    // The arrow, title colour and header group visibility all follow
                    // headerExpanded, so they stay in step on each tap.
                    headerExpanded = !headerExpanded;

                    if(headerExpanded) {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(0xff00aeff);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(Color.WHITE);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On press the title shows the colour of the opposite state
            statusText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The pressed colour is the reverse of the current state, previewing the
                    // colour the title will have after the click.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(headerExpanded)
                            ((TextView) v).setTextColor(Color.WHITE);
                        else
                            ((TextView) v).setTextColor(0xff00aeff);
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // runs and toggles the state.
                    return false;
                }
            });
        }
        else if(args.getBoolean("Hot", false)) {
            // Same layout as the Custom header, but the title comes from FunctionName.
            headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            headerView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.ACTIONBAR_BACKGROUND));
            statusText = (TextView) headerView.findViewById(IdRes.text);
            statusText.setText(args.getString("FunctionName"));
            statusText.setTextColor(Color.WHITE);
            Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
            statusText.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 5));
            statusText.setCompoundDrawables(null, null, drawable, null);
            headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
            headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
            headerView.findViewById(IdRes.right_two).setEnabled(false);
            headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleListMode();
                }
            });
            ((Button) headerView.findViewById(IdRes.right)).setBackgroundResource(DrawableIds.btn_actionbar_setting);
            ((Button) headerView.findViewById(IdRes.right)).setVisibility(View.INVISIBLE);
            ((Button) headerView.findViewById(IdRes.right)).setEnabled(false);
            ((Button) headerView.findViewById(IdRes.right)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same one-shot gate as in the Custom header. This button is INVISIBLE, so it
                    // keeps its layout space.
                    if(detached) {
                        detached = false;
                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle financeListConfigBundle = new Bundle();
                        financeListConfigBundle.putString("Gid", groupId);
                        financeListConfigBundle.putString("GroupName", groupNames.getString(groupId));
                        financeListConfigBundle.putStringArray("GroupItemCode", customItemKeys);
                        financeListConfigBundle.putParcelable("GroupItemData", customItemData);
                        configBundle.putBundle("Config", financeListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                }
            });

            statusText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeDrawer();
                    headerExpanded = !headerExpanded;

                    if(headerExpanded) {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(0xff00aeff);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else {
                        Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, 16), (int)DisplayUtil.dpToPx(activity, 16));
                        statusText.setCompoundDrawables(null, null, drawable, null);
                        statusText.setTextColor(Color.WHITE);
                        rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On press the title shows the colour of the opposite state
            statusText.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(headerExpanded)
                            ((TextView) v).setTextColor(Color.WHITE);
                        else
                            ((TextView) v).setTextColor(0xff00aeff);
                    }
                    return false;
                }
            });
        }
        else {
            // The wider layout is used only when both the cache is valid and cross exchange is on;
            // the other two cases inflate the same layout.
            if(isCacheValid && crossExchangeEnabled)
                headerView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
            else if(internationalCustomEnabled || internationalShowEnabled)
                headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            else
                headerView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

            statusText = (TextView) headerView.findViewById(IdRes.text);

            // In the default header the header group is always shown and the title has no expand
            // arrow.
            rootView.findViewById(IdRes.finance_list_manager_header_group).setVisibility(View.VISIBLE);

            // International lists take their title from properties rather than from the arguments.
            if(args.getBoolean("Internation", false))
                statusText.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            else
                statusText.setText(args.getString("FunctionName"));

            // The settings button starts as IdRes.right. When the cache is valid it moves to
            // right_two, and right is hidden here, then re-shown below as the cross-exchange
            // button if that is enabled.
            View rightButton = (Button) headerView.findViewById(IdRes.right);

            if(isCacheValid) {
                rightButton.setVisibility(View.GONE);
                rightButton = (Button) headerView.findViewById(IdRes.right_two);
                rightButton.setVisibility(View.VISIBLE);
            }

            // With a valid cache up to three buttons are used: right for cross exchange, right_two
            // for settings and right_three for list mode.
            if(isCacheValid) {
                if(crossExchangeEnabled) {
                    Button buttonRight = (Button) headerView.findViewById(IdRes.right);
                    buttonRight.setVisibility(View.VISIBLE);
                    buttonRight.setEnabled(false);
                    buttonRight.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.BUTTON_BACKGROUND));
                    buttonRight.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    buttonRight.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Auto refresh is turned off before handing over to another screen.
                            autoRefresh = false;
                            Bundle configBundle = new Bundle();
                            configBundle.putString("FunctionType", "EventManager");
                            configBundle.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle crossExchangeConfigBundle = new Bundle();
                            crossExchangeConfigBundle.putParcelableArrayList("ItemSet", stockItems2);
                            crossExchangeConfigBundle.putString("MarketType", args.getString("MarketType"));
                            crossExchangeConfigBundle.putString("FunctionName", args.getString("FunctionName"));
                            crossExchangeConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                            configBundle.putBundle("Config", crossExchangeConfigBundle);

                            eventHandler.handleEvent(configBundle);
                        }
                    });
                }

                Button button = (Button)rightButton;
                button.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                // Every header button starts disabled; enableActionBarButtons turns them on later.
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Auto refresh is turned off before opening the edit screen.
                        autoRefresh = false;
                        // Preference lists are comma-separated; split drops trailing empties but
                        // keeps inner ones. Example: "A,,B," becomes {"A", "", "B"}. This branch
                        // reads the 0501 keys, the custom branch the unsuffixed keys, and the show
                        // branch the 0504 keys.
                        String customerInterNationalList0501 = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0501");
                        customInternationalCodes = customerInterNationalList0501.split(",");
                        String showInterNationalList0501 = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0501");
                        filterCodes = showInterNationalList0501.split(",");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle internationalListConfigBundle = new Bundle();
                        internationalListConfigBundle.putStringArray("OrignalInternationalName", customInternationalCodes);
                        internationalListConfigBundle.putStringArray("ShowInternationalName", filterCodes);
                        internationalListConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                        configBundle.putBundle("Config", internationalListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                });

                headerView.findViewById(IdRes.right_three).setBackgroundResource(DrawableIds.icon_mutiple_quote);
                headerView.findViewById(IdRes.right_three).setVisibility(View.VISIBLE);
                headerView.findViewById(IdRes.right_three).setEnabled(false);
                headerView.findViewById(IdRes.right_three).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleListMode();
                    }
                });
            }
            else if(internationalCustomEnabled) {
                Button button = (Button) rightButton;
                button.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        autoRefresh = false;
                        String customerInterNationalList = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST");
                        customInternationalCodes = customerInterNationalList.split(",");
                        String showInterNationalList = PrefUtil.getString(activity, "SHOWINTERNATIONLIST");
                        filterCodes = showInterNationalList.split(",");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle internationalListConfigBundle = new Bundle();
                        internationalListConfigBundle.putStringArray("OrignalInternationalName", customInternationalCodes);
                        internationalListConfigBundle.putStringArray("ShowInternationalName", filterCodes);
                        internationalListConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                        configBundle.putBundle("Config", internationalListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                });

                headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
                headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                headerView.findViewById(IdRes.right_two).setEnabled(false);
                headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleListMode();
                    }
                });
            }
            else if(internationalShowEnabled) {
                Button button = (Button)rightButton;
                button.setBackgroundResource(DrawableIds.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        autoRefresh = false;
                        String customerInterNationalList0504 = PrefUtil.getString(activity, "CUSTOMERINTERNATIONLIST0504");
                        customInternationalCodes = customerInterNationalList0504.split(",");
                        String showInterNationalList0504 = PrefUtil.getString(activity, "SHOWINTERNATIONLIST0504");
                        filterCodes = showInterNationalList0504.split(",");

                        Bundle configBundle = new Bundle();
                        configBundle.putString("FunctionType", "EventManager");
                        configBundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle internationalListConfigBundle = new Bundle();
                        internationalListConfigBundle.putStringArray("OrignalInternationalName", customInternationalCodes);
                        internationalListConfigBundle.putStringArray("ShowInternationalName", filterCodes);
                        internationalListConfigBundle.putString("InternationalGroupCode", internationalGroupCode);
                        configBundle.putBundle("Config", internationalListConfigBundle);

                        eventHandler.handleEvent(configBundle);
                    }
                });

                headerView.findViewById(IdRes.right_two).setBackgroundResource(DrawableIds.icon_mutiple_quote);
                headerView.findViewById(IdRes.right_two).setVisibility(View.VISIBLE);
                headerView.findViewById(IdRes.right_two).setEnabled(false);
                headerView.findViewById(IdRes.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleListMode();
                    }
                });
            }
            else {
                // With no valid cache and neither international mode, the only button is
                // IdRes.right, which toggles list mode.
                Button button = (Button)rightButton;
                button.setBackgroundResource(DrawableIds.icon_mutiple_quote);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        toggleListMode();
                    }
                });
            }
        }

        // The chosen header is installed only after all its buttons are set up.
        getActionBar().setCustomView(headerView);
    }

    /**
     * Reloads the current custom group from stored preferences. It rebuilds customItemData (code
     * to item) and itemIndexBundle (code to position). With no stored group data, both end up
     * empty.
     */
    private void loadGroupItems()
    {
        groupId = PrefUtil.getString(activity, "GID_" + AppConfig.appId + "_" + AppConfig.accountId);
        Analytics.getInstance().trackEvent("FinanceListManagerB", "grp_id", groupId);
        // The stored group id is parsed as a 1-based number: "1" gives index 0. A null or
        // non-numeric id throws NumberFormatException, after the id has already been tracked
        // above.
        customGroupIndex = Integer.parseInt(groupId) - 1;

        if(GroupStore.getData(activity) != null) {
            currentItemCodes = GroupStore.getGroupItems(activity).getStringArray(groupId);
            // Both fields refer to the same array, so changing the contents of one is seen through
            // the other.
            customItemKeys = currentItemCodes;
        }
        else {
            customItemKeys = null;
            currentItemCodes = null;
        }

        // The existing bundle is cleared in place only when there are no keys. In every other case
        // a new Bundle replaces it, so holders of the old instance keep stale items.
        if(customItemKeys == null && customItemData != null) {
            customItemData.clear();
        }
        else {
            customItemData = new Bundle();
        }

        // Unlike customItemData, this bundle is always reused and cleared, so holders of it see
        // the new index map.
        if(itemIndexBundle != null) {
            itemIndexBundle.clear();
        }
        else {
            itemIndexBundle = new Bundle();
        }

        if(customItemKeys != null) {
            String[] names = GroupItemStore.getNames(activity, groupId);
            String[] codes = GroupItemStore.getCodes(activity, groupId);

            for(int i = 0; i < customItemKeys.length; i++) {
                STKItem item = new STKItem();
                item.code = customItemKeys[i];

                // pullDownEnabled only ever goes from false to true here and is never reset, so it
                // stays on across later reloads even if no remaining item needs it.
                if(!pullDownEnabled && AppConfig.needsPullDown(item))
                    pullDownEnabled = true;

                // Pushed to the list view on every item, and only if the list view already exists;
                // if it does not, the flag is not applied here.
                if(listView != null)
                    listView.setPullDownEnable(pullDownEnabled);

                // Without stored names each item uses its own code as its name.
                if(names == null) {
                    item.name = customItemKeys[i];
                }
                else {
                    // If names (or codes) is shorter than customItemKeys, the lookup throws. Names
                    // are then dropped for the rest of the loop, so later items fall back to their
                    // code as name. Example: 5 keys and 3 names gives items 0 to 2 named from the
                    // store, item 3 no name assigned here and a null label, and items 4 onward
                    // named by their code.
                    try {
                        item.name = names[i];

                        if(codes != null)
                            item.label = ConfigLoader.buildLabel(item.name, codes[i], item);
                    }
                    catch(IndexOutOfBoundsException e) {
                        // Stored names do not match the item list; stop using them
                        item.label = null;
                        names = null;
                    }
                }

                // Items are keyed by code, so a duplicate code overwrites the earlier item, and
                // itemIndexBundle then holds the last position of that code.
                customItemData.putParcelable(customItemKeys[i], item);
                itemIndexBundle.putInt(customItemKeys[i], i);
            }
        }
    }

    /**
     * Enables every header button that may exist. Each lookup is null-checked, so it works
     * whichever header layout was inflated, and it needs headerView to be set already. Buttons
     * that are hidden are enabled as well.
     */
    private void enableActionBarButtons()
    {
        if(headerView.findViewWithTag("BtnRight") != null)
            headerView.findViewWithTag("BtnRight").setEnabled(true);

        if(headerView.findViewWithTag("ImgBtnRight") != null)
            headerView.findViewWithTag("ImgBtnRight").setEnabled(true);

        if(headerView.findViewById(IdRes.right) != null)
            headerView.findViewById(IdRes.right).setEnabled(true);

        if(headerView.findViewById(IdRes.right_two) != null)
            headerView.findViewById(IdRes.right_two).setEnabled(true);

        if(headerView.findViewById(IdRes.right_two) != null)
            headerView.findViewById(IdRes.right_two).setEnabled(true);

        if(headerView.findViewById(IdRes.right_three) != null)
            headerView.findViewById(IdRes.right_three).setEnabled(true);
    }
}
