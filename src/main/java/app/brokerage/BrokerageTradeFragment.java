/*
 * Shows a short broker list for one stock, with buy and sell sub-tabs, a frequency popup and a
 * column-header popup, using views and state inherited from ChipAnalysisFragment. onCreateView
 * reads the arguments, builds and styles every view, wires the listeners and registers with
 * ObserverHub for STOCK_AFTER_NOTIFY_OTHER; onDestroyView removes that registration. A tab click
 * stores subTabType in settings, asks for data and broadcasts the list-title index, frequency
 * index and sub-tab through updateMainTitle. onNotification applies such a broadcast to the
 * frequency label, the description and the tab buttons, so fragments on the same bus show the same
 * selection. refreshContent redraws the header, the column titles and the list from
 * cmPointTotalData, and onViewCreated makes the first request only when the "changetab" argument
 * asked for it.
 */
package app.brokerage;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import observer.ObserverHub;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.function.R;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.nativeafter.NativeCMPointTotalData;
import com.drateto.widget.DratetoButton;

/**
 * Nearly every field used here (views, option arrays, indices, cmPointTotalData, context,
 * arguments) is inherited, so onCreateView must assign the views before refreshContent or
 * onNotification can touch them.
 */
public class BrokerageTradeFragment extends ChipAnalysisFragment {

    /**
     * Static and non-final, so every instance shares it; joined with "subTabType" it forms the
     * settings key that the tab clicks write and updateTabButtons reads.
     */
    private static String keyPrefix = "e";
    /**
     * Taken from the "fun_id" argument and passed on unchanged in the see-more event's config.
     */
    private String functionId;
    /**
     * Set from the "changetab" argument; onViewCreated clears it once the grandparent fragment is
     * visible, whether or not the function turns out to be supported.
     */
    boolean pendingTabChange = false;

    @Override
    protected void refreshContent() {
        //update current data
        NativeCMPointTotalData cmPointTotalData = this.cmPointTotalData;
        // With no data the date and title are blanked rather than left showing a previous stock's
        // values.
        if (cmPointTotalData != null) {
            infoDate.setText(cmPointTotalData.date);
            // Colour is chosen by substring, and buy is tested first: a title with 買 is red
            // (0xffaf0000), otherwise one with 賣 is green, and anything else is amber, so a title
            // holding both characters is red.
            if (this.cmPointTotalData.title.contains("買"))
                infoTitle.setTextColor(0xffaf0000);
            else if (this.cmPointTotalData.title.contains("賣"))
                infoTitle.setTextColor(0xff008400);
            else
                infoTitle.setTextColor(0xffa87800);

            infoTitle.setText(this.cmPointTotalData.title);
        } else {
            infoDate.setText("");
            infoTitle.setText("");
        }
        // frequencyIndex must be a valid index into frequencyOptions; it can arrive from a
        // broadcast, which is not range-checked.
        frequencyText.setText(frequencyOptions[frequencyIndex]);

        {
            //update title list
            listTitleArrow.setVisibility(View.VISIBLE);

            // The selected option is a comma-separated list of up to four headers: "A,B" shows
            // subjects 1 and 2 and hides 3 and 4 with GONE, and any entries past the fourth are
            // ignored.
            String[] titles = listTitleOptions[listTitleIndex].split(",");
            for (int i = 0; i < listSubjects.length; i++) {
                listSubjects[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 12));
                listSubjects[i].setTextColor(0xffa3aeb2);
                // Only mainTabType 0 and 1 are styled; any other value leaves each header's
                // earlier background and gravity in place.
                if (mainTabType == 0) {
                    listSubjects[i].setBackgroundColor(0xff182125);
                    listSubjects[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else if (mainTabType == 1) {
                    listSubjects[i].setBackgroundColor(0xff090a0b);
                    listSubjects[i].setGravity(Gravity.CENTER);
                }
                if (i >= titles.length)
                    listSubjects[i].setVisibility(View.GONE);
                else {
                    listSubjects[i].setVisibility(View.VISIBLE);
                    listSubjects[i].setText(titles[i]);
                }
            }
        }
        // Only the broker tab rebinds the list; the adapter is attached again, then given the new
        // data, then notified so the capped rows redraw.
        if (mainTabType == 0) {
            //listview brokers
            listMainTitle.getLayoutParams().width = DisplayUtil.dpToPxInt(context, 75);
            listMainTitle.setText("券商分點");

            listView.setAdapter(agentListAdapter);
            agentListAdapter.setData(this.cmPointTotalData);
            agentListAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Deliberately empty, so permission changes do not alter this view.
     */
    @Override
    public void updatePermissionView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before anything is inflated, so the fragment must be created with
        // a non-null arguments bundle.
        functionId = arguments.getString("fun_id");
        pendingTabChange = arguments.getBoolean("changetab", false);
        properties = ConfigLoader.getMessageProperties(context);
        settings = ConfigLoader.getSettingProperties(context);

        // Creation always starts in the broker tab, so the header loop below takes the
        // right-aligned style.
        mainTabType = 0;
        rootView = inflater.inflate(R.layout.native_brokerage_buy_sell_paid_classical, container, false);
        rootView.setBackgroundColor(0xff111416);

        LinearLayout tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 30);

        // These descriptions run parallel to frequencyOptions: both are indexed by the same
        // frequencyIndex here and in onNotification.
        frequencyTexts = context.getResources().getStringArray(R.array.frequency_text);

        {
            frequencyText = (TextView) rootView.findViewById(R.id.spinner_item_text);
            frequencyText.setBackgroundColor(0xff2c3235);
            frequencyText.setTextColor(0xffe1e1e1);
            frequencyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
            frequencyText.getLayoutParams().width = DisplayUtil.dpToPxInt(context, 85);
            // Opening the popup switches the label to the close arrow and blue text; the dismiss
            // listener below restores the open arrow and grey, so the two stay paired.
            frequencyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frequencyPopup.show();
                    frequencyText.setCompoundDrawables(null, null, frequencyCloseDrawable, null);
                    frequencyText.setTextColor(0xff0c8bcf);
                }
            });

            frequencyOpenDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_open);
            // setCompoundDrawables uses each drawable's existing bounds, so the arrows are sized
            // here to 15x12 dp before use; without bounds they would not show.
            frequencyOpenDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(context, 15), (int) DisplayUtil.dpToPx(context, 12));
            frequencyCloseDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_close);
            frequencyCloseDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(context, 15), (int) DisplayUtil.dpToPx(context, 12));

            frequencyPopup = new ListPopupWindow(context);
            // The frequency popup is half the screen wide and sits 12 dp to the right of the label
            // it is anchored to.
            frequencyPopup.setWidth((int) DisplayUtil.getScreenWidth(context) / 2);
            frequencyPopup.setModal(true);
            frequencyPopup.setAnchorView(frequencyText);
            frequencyPopup.setHorizontalOffset((int) DisplayUtil.dpToPx(context, 12));
            frequencyText.setText(frequencyOptions[frequencyIndex]);
            frequencyText.setCompoundDrawables(null, null, frequencyOpenDrawable, null);
            frequencyPopup.setAdapter(new FrequencyAdapter(frequencyOptions, true));
            frequencyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    frequencyText.setCompoundDrawables(null, null, frequencyOpenDrawable, null);
                    frequencyText.setTextColor(0xffe1e1e1);
                }
            });
        }

        {
            infoLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);

            infoDate = (TextView) rootView.findViewById(R.id.info_date);
            infoDate.setTextColor(0xffffff00);
            infoDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 13));

            descriptionView = (TextView) rootView.findViewById(R.id.info_description);
            descriptionView.setText(frequencyTexts[frequencyIndex]);
            descriptionView.setTextColor(0xffe1e1e1);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 13));

            infoTitle = (TextView) rootView.findViewById(R.id.info_title);
            infoTitle.setTextColor(0xffffff00);
            infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 15));

        }

        {
            buyTab = (DratetoButton) rootView.findViewById(R.id.tab_buy);
            buyTab.setText("買超券商");
            buyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
            buyTab.setTextColor(0xffa3aeb2);
            // The order matters: updateTabButtons repaints from the stored value, then the colours
            // are overridden for buy, and the new value 0 is stored before requestData and the
            // broadcast, so any later updateTabButtons call rereads 0.
            buyTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTabButtons();
                    buyTab.setTextColor(0xffe1e1e1);
                    sellTab.setTextColor(0xffa3aeb2);
                    sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    subTabType = 0;
                    writeIntSetting(keyPrefix + "subTabType", subTabType);
                    requestData();
                    updateMainTitle(frequencyIndex);
                }
            });

            sellTab = (DratetoButton) rootView.findViewById(R.id.tab_sell);
            sellTab.setText("賣超券商");
            sellTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 13));
            sellTab.setTextColor(0xffa3aeb2);
            // Mirrors the buy handler with subTabType 1, which is stored before the request and
            // the broadcast for the same reason.
            sellTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTabButtons();
                    sellTab.setTextColor(0xffe1e1e1);
                    buyTab.setTextColor(0xffa3aeb2);
                    buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
                    subTabType = 1;
                    writeIntSetting(keyPrefix + "subTabType", subTabType);
                    requestData();
                    updateMainTitle(frequencyIndex);
                }
            });

            // The first paint of the tabs comes from the stored setting, so the last sub-tab
            // chosen survives a new view.
            updateTabButtons();
        }

        listTitleLayout = (LinearLayout) rootView.findViewById(R.id.list_title);
        listTitleLayout.getLayoutParams().height = (int) DisplayUtil.dpToPx(context, 18);
        listMainTitle = (TextView) rootView.findViewById(R.id.list_main_title);
        listMainTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 12));
        listMainTitle.setTextColor(0xffa3aeb2);
        listMainTitle.setBackgroundColor(0xff090a0b);
        listMainTitle.getLayoutParams().width = DisplayUtil.dpToPxInt(context, 75);
        listMainTitle.setText("券商分點");

        // The four header views are gathered into an array so this loop and the one in
        // refreshContent can style them by index.
        listSubjects = new TextView[4];
        listSubject1 = (TextView) rootView.findViewById(R.id.list_subject1);
        listSubject2 = (TextView) rootView.findViewById(R.id.list_subject2);
        listSubject3 = (TextView) rootView.findViewById(R.id.list_subject3);
        listSubject4 = (TextView) rootView.findViewById(R.id.list_subject4);

        listSubjects[0] = listSubject1;
        listSubjects[1] = listSubject2;
        listSubjects[2] = listSubject3;
        listSubjects[3] = listSubject4;

        // Same header styling as refreshContent, e.g. a three-entry option shows three headers and
        // hides the fourth.
        String[] titles = listTitleOptions[listTitleIndex].split(",");
        for (int i = 0; i < listSubjects.length; i++) {
            listSubjects[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 12));
            listSubjects[i].setTextColor(0xffa3aeb2);
            if (mainTabType == 0) {
                listSubjects[i].setBackgroundColor(0xff182125);
                listSubjects[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else if (mainTabType == 1) {
                listSubjects[i].setBackgroundColor(0xff090a0b);
                listSubjects[i].setGravity(Gravity.CENTER);
            }
            if (i >= titles.length)
                listSubjects[i].setVisibility(View.GONE);
            else {
                listSubjects[i].setVisibility(View.VISIBLE);
                listSubjects[i].setText(titles[i]);
            }
        }

        listTitleArrow = (ImageView) rootView.findViewById(R.id.listview_title_tab_arrow);
        listTitleArrow.setBackgroundColor(0xff182125);
        listTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The column-title popup opens only on the broker tab; in other tabs a tap on the
                // header does nothing.
                if (mainTabType == 0) {
                    titlePopup.show();
                    listTitleArrow.setImageDrawable(arrowCloseDrawable);
                }
            }
        });
    {
        arrowOpenDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        arrowOpenDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(context, 15), (int) DisplayUtil.dpToPx(context, 12));
        arrowCloseDrawable = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        arrowCloseDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(context, 15), (int) DisplayUtil.dpToPx(context, 12));
    }
    {
        titlePopup = new ListPopupWindow(context);
        // The popup's width is the screen minus the 75 dp header width set above, and it is
        // anchored on the first subject, so it covers only the area to the right of the main
        // header.
        titlePopup.setWidth((int) DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPxInt(context, 75));
        titlePopup.setModal(true);
        titlePopup.setAnchorView(listSubject1);
        titlePopup.setAdapter(new TitleTabAdapter(listTitleOptions, false));
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listTitleArrow.setImageDrawable(arrowOpenDrawable);
            }
        });
    }

        listView = (ListView) rootView.findViewById(R.id.basedata_listview);
        // This adapter caps the list at five rows and sizes each row to the list's height.
        agentListAdapter = new LimitedBrokerListAdapter();
        LayoutInflater inflat2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent, and its hint text is stretched to full width and
        // 32 dp tall; a tap on it runs moreClickListener.
        View homeFragmentFootView2 = inflat2.inflate(R.layout.diagram_footer, null, false);
        homeFragmentFootView2.setOnClickListener(moreClickListener);
        homeFragmentFootView2.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
        TextView hintView = (TextView) homeFragmentFootView2.findViewById(R.id.hint_message);
        ViewGroup.LayoutParams params = hintView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = (int) DisplayUtil.dpToPx(context, 32);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(0xff848f93);
        hintView.setText(ConfigLoader.getMessageProperties(context).getProperty("SEE_MORE"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPx(context, 12));
        // The footer is added before setAdapter, which older Android platforms require for a
        // ListView footer to show.
        listView.addFooterView(homeFragmentFootView2);
        listView.setAdapter(agentListAdapter);
        // The list does not take focus, so it does not grab focus from the surrounding views.
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 16));

        notSupportView = rootView.findViewById(R.id.view_not_support);
        notSupportView.setBackgroundColor(0xff000000);
        ((TextView) notSupportView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 16));
        ((TextView) notSupportView.findViewById(R.id.text)).setText(properties.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The registration is paired with the removal in onDestroyView; while registered,
        // onNotification may update these views.
        ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires this fragment to sit two levels below another fragment; a null
                // getParentFragment() at either level would throw here.
                getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
                // The event bundle names the see-more target and carries the stock id, the stock
                // item, the see-more and back flags and the function id in its Config bundle for
                // functionDispatcher.
                Bundle d = new Bundle();
                d.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
                d.putString("FunctionType", "EventManager");
                Bundle _config = new Bundle();
                _config.putString("stkID", stockId);
                _config.putParcelable("stkItem", stockItem);
                _config.putBoolean("isSeeMore", true);
                _config.putBoolean("NewStockDetail", false);
                _config.putBoolean("back", true);
                _config.putString("fun_id", functionId);
                d.putBundle("Config", _config);

                functionDispatcher.dispatchEvent(d);
            }
        };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (pendingTabChange) {
            // The first request is made only when the grandparent fragment reports itself visible;
            // otherwise the flag stays set and nothing is requested here.
            if (getParentFragment() != null
                    && getParentFragment().getParentFragment() != null
                    && getParentFragment().getParentFragment().getUserVisibleHint()) {
                //is currently active tab
                pendingTabChange = false;
                // Whether the stock supports this function decides which view shows; mainTabType
                // is reset and data requested only in the supported branch.
                if (AlertHelper.containsItemFunction(context, stockItem, "100054")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    notSupportView.setVisibility(View.GONE);
                    mainTabType = 0;
                    requestData();
                } else {
                    contentLayout.setVisibility(View.GONE);
                    notSupportView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateTabButtons() {
        // The stored setting wins over the in-memory value, which is used only as the default, so
        // callers must write the setting before relying on a new subTabType.
        subTabType = readIntSetting(keyPrefix + "subTabType", subTabType);

        // 0 marks buy as pressed; any other value marks sell.
        if (subTabType == 0) {
            buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            buyTab.setTextColor(0xffe1e1e1);
            sellTab.setTextColor(0xffa3aeb2);
            sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        } else {
            sellTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
            sellTab.setTextColor(0xffe1e1e1);
            buyTab.setTextColor(0xffa3aeb2);
            buyTab.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        }
    }

    @Override
    protected void updateMainTitle(int sel_index){
        // The bundle carries the title index, the given frequency index and the sub-tab, and is
        // sent to every observer of STOCK_AFTER_NOTIFY_OTHER, this fragment among them.
        Bundle d = new Bundle();
        d.putInt("listviewTitleIndex", listTitleIndex);
        d.putInt("sel_index", sel_index);
        // The "mainTabType" key carries subTabType; onNotification reads it back into
        // subTabType.
        d.putInt("mainTabType", subTabType);
        ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER, d, null);
    }

    @Override
    public void onNotification(EnumSet.ObserverType eventType, Bundle data, Bundle config) {
        // Missing keys read as 0, and the indices are used unchecked, so every sender must put
        // valid indices for these arrays.
        if(eventType == EnumSet.ObserverType.STOCK_AFTER_NOTIFY_OTHER) {
            listTitleIndex = data.getInt("listviewTitleIndex");
            frequencyIndex = data.getInt("sel_index");
            frequencyText.setText(frequencyOptions[frequencyIndex]);
            descriptionView.setText(frequencyTexts[frequencyIndex]);
            // updateTabButtons then rereads the stored setting, so the repainted tab follows the
            // setting; the two agree when the sender stored it before broadcasting.
            subTabType = data.getInt("mainTabType");
            updateTabButtons();
        }
    }

    /**
     * Set in onCreateView and rewritten on each frequency broadcast from the parallel
     * frequencyTexts array.
     */
    private TextView descriptionView;

    @Override
    protected void onItemClicked() {
        // After the base handling, a scroll notice is posted to observers with no data or config.
        super.onItemClicked();
        ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NEWSTOCKDETAIL_SCROLLY_NOTIFY, null, null);
    }
    private class LimitedBrokerListAdapter extends AgentListAdapter {
        @Override
        public int getCount() {
            // Shows at most five rows: with 12 brokers getCount returns 5, and with 3 it returns
            // 3.
            return Math.min(super.getCount(), 5);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Each row is one sixth of the list's height, e.g. 100 px for a 600 px list, so five
            // rows fill five sixths; before layout getHeight is 0.
            v.getLayoutParams().height = listView.getHeight() / 6;
            return v;
        }
    }
}
