/*
 * Shows the user's prefecture alert subscriptions as an expandable list grouped by stock, with a
 * switch for the service as a whole, and keeps them in step with the server through the "S"
 * telegram channel. A query is sent once the view exists; its callback parses the reply into
 * alertData and posts MSG_LOAD, and the handler fills the list and sets the switch. Tapping a
 * child row marks that alert off and sends its group, and a successful reply posts MSG_DELETE,
 * which drops the row. Leaving through back or the back button first sends the switch state if it
 * changed since loading.
 */
package com.drateto.function;

import config.ConfigManager;

import app.ui.AlertHelper;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AlertContent;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.PrefectureAlertData;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;

import request.RequestBuilder;
import app.ui.NetworkLog;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;

/**
 * Subclasses must assign actionBarView, backButton and titleText in createContentView, because
 * onCreateView uses them right after that call. titleText must be a TextView when
 * AppConfig.displayMode is 3 and a DratetoTextView otherwise, or the cast fails.
 */
abstract public class SubscriptionPrefectureAlertFragment extends BaseFragment {

    /**
     * Logcat Tag
     */
    private final String logTag = "BaseSubscriptionPrefectureAlert";
    /**
     * Always true, so every telegram and reply is written to the debug log.
     */
    private final boolean showAlert = true;

    // views provided by the subclass in createContentView
    protected View actionBarView;
    protected View backButton;
    protected View rightButton;
    protected View titleText;

    protected View rootView;
    private TextView contentTitleView;
    /**
     * Holds "group_child_contentLayout" for the row last tapped, and MSG_DELETE reads the first
     * two parts of it.
     */
    private String selectedContentTag;
    private SwitchButton switchButton;
    private RelativeLayout titleLayout;
    private ExpandableListView expandableList;
    /**
     * initialSwitchChecked keeps the state loaded from the server, so leaving can tell whether the
     * user changed the switch.
     */
    private boolean switchChecked = false, initialSwitchChecked = false;

    // String Property KEY
    private Bundle functionNames;
    /**
     * One Bundle per group, added in group order, mapping each alert's functionId to whether it is
     * still checked.
     */
    private ArrayList<Bundle> checkStates;

    // String Property Value
    private Bundle stockNames;

    /**
     * Stays null until the first successful query; since it is a fragment field it outlives a
     * recreated view, and onActivityCreated uses it to skip a new query.
     */
    private PrefectureAlertData alertData;

    private AlertExpandableAdapter alertAdapter;

    // HANDLER MESSAGE
    private final int MSG_LOAD = 0;
    private final int MSG_DELETE = 1;

    // HANDLER
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD:
                    if (alertData != null) {
                        if (alertData.count > 0) {
                            titleLayout.setVisibility(View.VISIBLE);

                            // Every group is expanded because group clicks are consumed below, so
                            // a group the code left collapsed could never be opened.
                            for (int i = 0; i < alertData.alertGroups.size(); i++) {
                                expandableList.expandGroup(i);

                                Bundle itemCheckedStates = new Bundle();

                                for (int index = 0; index < alertData.alertGroups.get(i).size(); index++) {
                                    itemCheckedStates.putBoolean(
                                            alertData.alertGroups.get(i).get(index).functionId,
                                            true);
                                }
                                checkStates.add(itemCheckedStates);
                            }
                        }
                    }

                    // The server's serviceOn flag sets both the current and the initial switch
                    // state, so a fresh load never counts as a change.
                    if (alertData.serviceOn) {
                        // 開關開
                        switchChecked = true;
                        initialSwitchChecked = true;
                    } else {
                        // 開關關
                        switchChecked = false;
                        initialSwitchChecked = false;
                    }

                    if (switchChecked) {
                        switchButton.turnOn();
                    } else {
                        switchButton.turnOff();
                    }

                    alertAdapter.notifyDataSetChanged();

                    break;
                case MSG_DELETE:
                    // For a tag like "1_2_contentLayout", split("_") yields group 1 and child 2,
                    // and the third part is ignored.
                    int group = Integer.parseInt(selectedContentTag.split("_")[0]);
                    int child = Integer.parseInt(selectedContentTag.split("_")[1]);

                    // The child is removed before its group is checked; when the group becomes
                    // empty it is removed too, so later group indices move down by one.
                    alertData.alertGroups.get(group).remove(child);

                    if (alertData.alertGroups.get(group).size() == 0) {
                        alertData.alertGroups.remove(group);
                    }

                    if (alertData.alertGroups.size() == 0) {
                        ToastUtil.show(activity, properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE_NO_DATA"));
                    }

                    alertAdapter.notifyDataSetChanged();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    // OnActivityCreated
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no data yet and a live "S" connection the alerts are queried now; with no data and
        // no connection, nothing is sent until onTelegramResult reports status 0.
        if (alertData == null && PushManager.getInstance().isConnected("S")) {
            sendQueryAlert();
        } else if (alertData != null) {
            // The recreated view shows the data and switch state kept by this fragment.
            if (alertData.count > 0) {
                titleLayout.setVisibility(View.VISIBLE);
                // The group count comes from the adapter, which matches the data kept from the
                // previous view.
                for (int i = 0; i < alertAdapter.getGroupCount(); i++) {
                    expandableList.expandGroup(i);
                }
            }
            if (switchChecked) {
                switchButton.turnOn();
            } else {
                switchButton.turnOff();
            }
        }
    }

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh start builds the maps from properties and arguments, while a restore takes back
        // the two Bundles saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            // functionNames
            String[] functionName = properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_FUNCTION_NAME").split(",");
            int FunctionlistSize = functionName.length;

            this.functionNames = new Bundle();

            for (int i = 0; i < FunctionlistSize; i++) {
                String[] tag = functionName[i].split("_");
                this.functionNames.putString(tag[0], tag[1]);
            }

            // stockNames
            if (this.stockNames == null) {
                this.stockNames = new Bundle();
            }

            // stockNames maps stock codes to display names and is read by getGroupView for each
            // group header.
            this.stockNames = arguments.getBundle("stkNames");

        } else {
            // 還原儲存狀態
            this.functionNames = savedInstanceState.getBundle("functionNames");
            this.stockNames = savedInstanceState.getBundle("stkNames");
        }

        // initial variable
        checkStates = new ArrayList<Bundle>();

        // initial switch checked false
        switchChecked = false;

    }

    // ON CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewReady = true;

        super.onCreateView(inflater, container, savedInstanceState);

        // Create Content View
        createContentView(inflater, container);


        if (AppConfig.displayMode == 3) {
            ((TextView) titleText).setTextColor(ThemeColor.getColor(ThemeAttr.TITLE_TEXT));
            ((TextView) titleText).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        } else {
            ((DratetoTextView) titleText).setTextColor(ThemeColor.getColor(ThemeAttr.TITLE_TEXT));
            ((DratetoTextView) titleText).setText(properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE"));
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // when switch changed, sent subscription status telegram
                if (switchChecked != initialSwitchChecked) {
                    sendSubscriptionStatus();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        // start to create fragment view

        rootView = inflater.inflate(LayoutIds.fragment_subscription_prefecture_alert, null);
        rootView.setBackgroundColor(ThemeColor.getColor(ThemeAttr.PAGE_BACKGROUND));
        titleLayout = (RelativeLayout) rootView.findViewById(IdRes.title_layout);

        contentTitleView = (TextView) rootView.findViewById(IdRes.title);
        ViewUtil.setColoredText(contentTitleView, properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_CONTENT_TITLE"), (int) ViewUtil.getScreenWidth(activity), ViewUtil.dpToPx(activity, 18), ThemeColor.getColor(ThemeAttr.TITLE_TEXT));

        switchButton = (SwitchButton) rootView.findViewById(IdRes.switch_btn);
        // 開關預設關閉
        switchButton.turnOff();

        // 開關事件
        switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {


            @Override
            public void onCheckedChanged(boolean checkedIsBoolean) {
                // Toggling only records the state; nothing is sent until the user leaves the
                // screen.
                switchChecked = checkedIsBoolean;
            }
        });

        expandableList = (ExpandableListView) rootView.findViewById(IdRes.expandable_listview);
        expandableList.setGroupIndicator(null);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes every group click, so groups stay as MSG_LOAD or
                // onActivityCreated expanded them.
                return true;
            }
        });

        alertAdapter = new AlertExpandableAdapter();
        expandableList.setAdapter(alertAdapter);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        loadingIndicator.dismissProgressDialog();
        // Drops queued MSG_LOAD or MSG_DELETE so the handler does not touch views that have been
        // torn down.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Back 鈕攔截
     *
     * @param keyCode 編號
     * @return true表示已處理此動作，false表示系統繼續處理。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rt = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // when switch changed, sent subscription status telegram
                if (switchChecked != initialSwitchChecked) {
                    sendSubscriptionStatus();
                } else {
                    getFragmentManager().popBackStack();
                }

                rt = true;
                break;
            default:
                rt = super.onKeyDown(keyCode, event);
        }
        return rt;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two name maps are saved; alertData, checkStates and the switch state are not
        // part of the saved state.
        outState.putBundle("functionNames", functionNames);
        outState.putBundle("stkNames", stockNames);
    }

    @Override
    protected void onTelegramResult(TelegramEvent e) {

        // Status 0 on a telegram event triggers the alert query; any other status only hides the
        // progress dialog.
        if (e.status == 0) {
            // connected: query the alerts
            sendQueryAlert();
        } else {
            loadingIndicator.dismissProgressDialog();
        }
    }

    abstract protected void createContentView(LayoutInflater inflater, ViewGroup container);

    private void sendQueryAlert() {
        loadingIndicator.showProgressDialog();

        PublishTelegram telegram = PublishTelegram.getInstance();


        if (showAlert)
            NetworkLog.debug(logTag + " sendTelegram prefecture alert=" + ConfigManager.getInstance().getPrefectureAlertQuery());

        // A negative return code means the request was not sent, so the error is shown and the
        // dialog closed here, because no callback will do it.
        int rc = telegram.send("S", ConfigManager.getInstance().getPrefectureAlertQuery(), queryCallback);

        if (rc < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, rc));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private void sendDeleteAlert(String alertType, ArrayList<AlertContent> deleteLists) {
        loadingIndicator.showProgressDialog();

        PublishTelegram telegram = PublishTelegram.getInstance();

        if (showAlert)
            NetworkLog.debug(logTag + " sendDeleteAlertTelegram=" + ConfigManager.getInstance().getAlertSettingQuery(alertType, deleteLists));

        int rc = telegram.send("S", ConfigManager.getInstance().getAlertSettingQuery(alertType, deleteLists), this.deleteCallback);

        if (rc < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, rc));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private void sendSubscriptionStatus() {
        loadingIndicator.showProgressDialog();

        ArrayList<AlertContent> deleteLists = new ArrayList<>();
        AlertContent ac = new AlertContent();


        // The service switch is sent as a single alert entry with functionId "34" and empty
        // content and condition; on sends status "2147483647", off sends "0".
        ac.functionId = "34";
        ac.content = "";
        ac.condition = "";

        if (switchChecked) {
            // alert status on
            ac.status = "2147483647";
        } else {
            // alert status off
            ac.status = "0";
        }

        deleteLists.add(ac);

        PublishTelegram telegram = PublishTelegram.getInstance();


        // The alert type is left empty for the switch request, unlike a delete, which passes the
        // stock code.
        int rc = telegram.send("S", ConfigManager.getInstance().getAlertSettingQuery("", deleteLists), statusCallback);

        if (rc < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, rc));
            loadingIndicator.dismissProgressDialog();
        }
    }

    private QueryCallback statusCallback = new QueryCallback() {

        @Override
        public void onResponse(QueryResult result) {
            loadingIndicator.dismissProgressDialog();

            // Either a non-zero status or a non-zero error code counts as failure and shows the
            // result message.
            if (!(result.statusCode == 0 && result.errorCode == 0)) {

                /** 無法查詢 **/
                ToastUtil.show(activity, result.message);
            } else {
                /** 解碼 **/

                if (showAlert)
                    NetworkLog.debug(logTag + " getNewProductStatus callback content=" + new String(result.content));

                String contentString = new String(result.content);
                String[] content = contentString.split(",");
                // The toast shows the text after "=" in the second comma field; for a reply like
                // "code=200,msg=Done" it shows "Done", and since the text contains "200" the
                // fragment then pops.
                ToastUtil.show(activity, content[1].split("=")[1]);

                if (contentString.contains("200")) {
                    getFragmentManager().popBackStack();
                }
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
            // On a closed connection the user is told of the timeout and the screen is left
            // without the switch state confirmed.
            getFragmentManager().popBackStack();
        }
    };

    private QueryCallback queryCallback = new QueryCallback() {

        @Override
        public void onResponse(QueryResult result) {
            loadingIndicator.dismissProgressDialog();

            if (!(result.statusCode == 0 && result.errorCode == 0)) {

                /** 無法查詢 **/
                ToastUtil.show(activity, result.message);
            } else {
                /** 解碼 **/

                if (showAlert)
                    NetworkLog.debug(logTag + " queryTW callback content = " + new String(result.content));

                if (alertData == null) {
                    alertData = new PrefectureAlertData();
                }

                alertData = ParserTelegram.parsePrefectureAlert(new String(result.content));

                // A "200" reply loads the list when alertGroups is null or not empty; an empty
                // list shows the no-data message, and any other code shows the server message.
                if (alertData.code.equals("200") && (alertData.alertGroups == null || alertData.alertGroups.size() != 0)) {
                    uiHandler.sendEmptyMessage(MSG_LOAD);
                } else if (alertData.alertGroups != null && alertData.alertGroups.size() == 0) {
                    ToastUtil.show(activity, properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_NO_DATA"));
                } else {
                    ToastUtil.show(activity, alertData.message);
                }
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
        }
    };

    private QueryCallback deleteCallback = new QueryCallback() {

        @Override
        public void onResponse(QueryResult result) {
            loadingIndicator.dismissProgressDialog();

            if (result.isSuccess()) {
                /** 解碼 **/

                if (showAlert)
                    NetworkLog.debug(logTag + " deleteAlert callback content = " + new String(result.content));

                String contentString = new String(result.content);

                // Rows are removed only when the reply contains "200", but the reply's message is
                // shown either way.
                if (contentString.contains("200")) {
                    uiHandler.sendEmptyMessage(MSG_DELETE);
                }

                ToastUtil.show(activity, contentString.split(",")[1].split("=")[1]);

            } else {
                /** 無法查詢 **/
                ToastUtil.show(activity, result.message);
            }
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            loadingIndicator.dismissProgressDialog();
            getFragmentManager().popBackStack();
        }
    };

    private class GroupViewHolder {

        TextView subTitleView;
        TextView nameView;

    }
    private class ChildViewHolder {

        LinearLayout headLayout;
        TextView titleOne;
        TextView deleteButton;
        TextView titleView;
        TextView contentView;
        ImageView alertIcon;
        LinearLayout contentLayout;

    }

    /**
     * Groups are indexed straight into alertData.alertGroups and children into each group's list,
     * so every view must be rebuilt through notifyDataSetChanged after the lists change.
     */
    private class AlertExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Items are identified by position only; the row data is read from alertData in
            // getChildView.
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViewHolder childViewHolder;
            View v = convertView;
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                v = layoutInflater.inflate(LayoutIds.item_subscription_prefecture_detail, parent, false);
                v.setBackgroundColor(ThemeColor.getColor(ThemeAttr.ITEM_BACKGROUND));

                childViewHolder.headLayout = (LinearLayout) v.findViewById(IdRes.head);
                childViewHolder.headLayout.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 30));
                childViewHolder.titleOne = (TextView) v.findViewById(IdRes.title_one);
                childViewHolder.deleteButton = (TextView) v.findViewById(IdRes.delete);//刪除

                childViewHolder.contentLayout = (LinearLayout) v.findViewById(IdRes.content_layout);
                childViewHolder.contentLayout.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 40));
                childViewHolder.titleView = (TextView) v.findViewById(IdRes.title);
                childViewHolder.contentView = (TextView) v.findViewById(IdRes.content);
                childViewHolder.alertIcon = (ImageView) v.findViewById(IdRes.alert);
                childViewHolder.alertIcon.getLayoutParams().width = (int) (ViewUtil.dpToPx(activity, 20));
                childViewHolder.alertIcon.getLayoutParams().height = (int) (ViewUtil.dpToPx(activity, 24));

                // Icon_alert setting
                childViewHolder.alertIcon.setImageResource(DrawableIds.func_del);
                v.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) v.getTag();
            }

            // The tag on the icon records the row's position, which the click handler reads back
            // to build selectedContentTag.
            childViewHolder.alertIcon.setTag(groupPosition + "_" + childPosition);
            childViewHolder.contentLayout.setTag(groupPosition + "_" + childPosition + "_contentLayout");
            childViewHolder.headLayout.setVisibility(View.GONE);
            childViewHolder.titleView.setText("");
            childViewHolder.contentView.setText("");

            // Only the first child of a group shows the header row with the column title and the
            // delete label.
            if (childPosition == 0) { // 第一筆顯示標頭

                childViewHolder.headLayout.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.headLayout.setVisibility(View.GONE);
            }
            ViewUtil.setColoredText(childViewHolder.titleOne, properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_TITLE_ONE"), (int) (ViewUtil.getScreenWidth(activity) / 2.0F), ViewUtil.dpToPx(activity, 14), ThemeColor.getColor(ThemeAttr.ITEM_TEXT));
            ViewUtil.setColoredText(childViewHolder.deleteButton, properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_DELETE"), (int) (ViewUtil.getScreenWidth(activity) / 2.0F), ViewUtil.dpToPx(activity, 14), ThemeColor.getColor(ThemeAttr.ITEM_TEXT));//刪除

            // The row title is the function name for the alert's functionId, taken from the map
            // built in onCreate.
            ViewUtil.setColoredText(childViewHolder.titleView, functionNames.getString(alertData.alertGroups.get(groupPosition).get(childPosition).functionId), (int) (ViewUtil.getScreenWidth(activity) / 2.0F), ViewUtil.dpToPx(activity, 16), ThemeColor.getColor(ThemeAttr.ITEM_TEXT));//功能名稱
            // Each "-" in the alert content is shown as "/".
            ViewUtil.setColoredText(childViewHolder.contentView, alertData.alertGroups.get(groupPosition).get(childPosition).content.replace("-", "/"), (int) (ViewUtil.getScreenWidth(activity) / 2.0F), ViewUtil.dpToPx(activity, 16), ThemeColor.getColor(ThemeAttr.TITLE_TEXT));//內容

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mark the adapter position to be deleted
                    selectedContentTag = v.findViewById(IdRes.alert).getTag().toString() + "_contentLayout";

                    // delete the alert
                    checkStates.get(groupPosition).putBoolean(alertData.alertGroups.get(groupPosition).get(childPosition).functionId, false);
                    // The tapped alert is marked status "0" and the whole group is then sent, so
                    // the server receives every alert of that stock with this one turned off.
                    alertData.alertGroups.get(groupPosition).get(childPosition).status = "0";

                    // The stock code of the tapped alert is passed as the alert type of the delete
                    // request.
                    sendDeleteAlert(alertData.alertGroups.get(groupPosition).get(childPosition).stockCode, alertData.alertGroups.get(groupPosition));
                }
            });
            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Returns zero children while no data is loaded.
            return (alertData != null && alertData.alertGroups != null ? alertData.alertGroups.get(groupPosition).size() : 0);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            if (alertData != null && alertData.alertGroups != null) {
                // A single group with no children is reported as no groups at all, so no empty
                // header is drawn.
                if (alertData.alertGroups.size() == 1 && alertData.alertGroups.get(0).size() == 0) {
                    return 0;
                } else {
                    return alertData.alertGroups.size();
                }
            } else {
                return 0;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            View v = convertView;


            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                v = layoutInflater.inflate(
                        LayoutIds.item_subscription_prefecture_detail_group_item,
                        parent, false);
                v.setBackgroundColor(ThemeColor.getColor(ThemeAttr.GROUP_BACKGROUND));
                groupViewHolder.subTitleView = (TextView) v.findViewById(IdRes.sub_title);
                groupViewHolder.subTitleView.setTextColor(ThemeColor.getColor(ThemeAttr.TITLE_TEXT));
                groupViewHolder.nameView = (TextView) v.findViewById(IdRes.name);
                groupViewHolder.nameView.setTextColor(ThemeColor.getColor(ThemeAttr.NAME_TEXT));
                v.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) v.getTag();
            }


            groupViewHolder.subTitleView.setText("");
            groupViewHolder.nameView.setText("");

            ViewUtil.setText(groupViewHolder.subTitleView, properties.getProperty("SUBSCRIPTION_PREFECTURE_ALERT_SUBTITLE"), (int) (ViewUtil.getScreenWidth(activity) / 2.0F), ViewUtil.dpToPx(activity, 16));
            // The group header names the stock of its first child, so it relies on MSG_DELETE
            // removing groups that have become empty.
            ViewUtil.setText(groupViewHolder.nameView, stockNames.getString(alertData.alertGroups.get(groupPosition).get(0).stockCode), (int) (ViewUtil.getScreenWidth(activity) / 2.0F), ViewUtil.dpToPx(activity, 16));

            return v;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which move when rows are deleted, so they cannot be stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report themselves as not selectable; taps reach the click listener set on
            // each row in getChildView.
            return false;
        }

    }
}
