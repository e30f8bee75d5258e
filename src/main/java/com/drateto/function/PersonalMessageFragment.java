/*
 * Shows a paged list of messages for each message type in a tab strip over a ViewPager, with one
 * XListView and its own adapter per type code. Requests are built by RequestBuilder and sent
 * through PublishTelegram. Their PacketListener callbacks hand the reply text to uiHandler, which
 * parses it and fills the adapter of the current tab. The callbacks, handler and listeners share
 * currentTabIndex, currentTypeCode, pendingRequestId, loading, editMode and deleteAllPending.
 * onCreate must read the type lists and starting tab before onCreateView builds one list per code
 * and calls selectTab. Type "01" turns the edit button into a mark-all-read request; other types
 * toggle a checkbox edit mode for deleting rows.
 */
package com.drateto.function;


import app.ui.AlertHelper;
import app.net.ByteCodec;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import auth.AuthorizeManager;
import dialog.DialogUtil;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.net.ValueRecord;
import request.RequestBuilder;
import storage.PreferenceStore;
import theme.ThemeColors2;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.OnLoadMoreListener;
import com.drateto.widget.OnRefreshListener;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.XListView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 集中訊息
 */
public class PersonalMessageFragment extends BaseFragment {

    /**
     * 集中訊息的訊息種類
     */
    private String[] typeCodes;

    /**
     * 集中訊息的訊息種類的顯示名稱
     */
    private String[] typeNames;

    /**
     * tab
     */
    private ArrayList<String> tabTitles;

    /**
     * 目前選取的tab
     */
    private int currentTabIndex;

    /**
     * Id of the newest list or delete request; each send overwrites it, and reply callbacks drop
     * any reply whose requestId is lower. A negative value after a send is treated as a failed
     * send and turned into a toast through AlertHelper.getErrorMessage.
     */
    private int pendingRequestId;

    /**
     * 更新集中訊息的handler
     */
    private final int REFRESH_MESSAGE = 1;

    /**
     * 集中訊息下頁的handler
     */
    private final int LOAD_MORE_MESSAGE = 2;

    /**
     * 完成大量刪除集中訊息的handler
     */
    private final int FINISH_MESSAGE = 3;

    /**
     * 集中訊息主題
     */
    private Vector<String[]> messages = new Vector<String[]>();

    /**
     * 目前要開啟的頁數
     */
    private int pageIndex = 1;

    /**
     * 每頁顯示多少個
     */
    private int pageSize = 50;

    /**
     * 總頁數
     */
    private int totalPages = 0;

    /**
     * 總訊息數
     */
    private int totalCount = 0;

    /**
     * 是否為集中訊息編輯模式
     */
    private boolean editMode;

    /**
     * 是否要大量刪除集中訊息
     */
    private boolean deleteAllPending;

    /**
     * Title text in the custom action bar, set from the SHORT_CUT_MENU_I30 property.
     */
    private TextView titleText;

    /**
     * Right action-bar button; its label and behaviour depend on currentTypeCode and editMode, as
     * editClickListener shows.
     */
    private Button editButton;

    /**
     * context的根view
     */
    private View rootView;

    /**
     * 大量刪除訊息的工具列
     */
    private View editBar;

    /**
     * Buttons in editBar: the first deletes the checked rows, the second asks to delete every
     * message of the current type.
     */
    private Button deleteOkButton;
    private Button deleteAllButton;

    /**
     * 目前選取的類別
     */
    private String currentTypeCode;

    /**
     * 集中訊息列表
     */
    private ViewPager viewPager;

    /**
     * One XListView per type code, in the same order as typeCodes; index currentTabIndex is the
     * visible list.
     */
    protected ArrayList<View> listViews;
    /**
     * Adapters paired by index with listViews, so listAdapters.get(currentTabIndex) backs the
     * visible tab.
     */
    private ArrayList<MessageListAdapter> listAdapters;

    /**
     * Progress bar view looked up from the layout in onCreateView.
     */
    private View progressBar;

    /**
     * 是否正在等待集中訊息電文的回應
     */
    private boolean loading;

    /**
     * Builder for the list, query and update request strings, taken from
     * RequestBuilder.getInstance() in onCreate.
     */
    private RequestBuilder requestBuilder;

    /**
     * Sender for all requests; its send and sendTo calls return the request id stored in
     * pendingRequestId.
     */
    private PublishTelegram telegramPublisher;

    /**
     * Last parsed page, filled by RDXParser.parse or parseMessages, depending on
     * AppConfig.isRdx(), when uiHandler handles a list reply.
     */
    private RDXParser.PageResult parsedResult;

    /**
     * 開啟選單的dialog
     */
    private StyledDialog selectionDialog;
    /**
     * Pager adapter built from listViews and tabTitles once the lists exist.
     */
    private MessagePagerAdapter pagerAdapter;

    /**
     * 點選選單
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        // Opens a menu of typeNames; picking an entry runs the same steps as selectTab, except
        // that currentTabIndex and the ViewPager page stay as they are, so the chosen type loads
        // into the current tab's list.
        public void onClick(View v) {
            Bundle options = new Bundle();
            options.putString("title", languageProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
            options.putStringArray("menu", typeNames);

            // The listener reads selectionDialog, so the field must be assigned before a menu item
            // can be clicked; show() below comes after the assignment.
            selectionDialog = DialogUtil.createMenuDialog(activity, options, true, new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectionDialog.dismiss();

                    // Stores the chosen menu position under PERSONAL_MESSAGE_TAB_INDEX, which
                    // onCreate reads back to pick the starting tab.
                    PreferenceStore preferences
                            = new PreferenceStore(activity);
                    preferences.load();
                    preferences.putInt("PERSONAL_MESSAGE_TAB_INDEX", position);

                    currentTypeCode = typeCodes[position];

                    // Old rows and checks are cleared before the request goes out, so the list is
                    // empty until the new reply arrives.
                    if (null != listAdapters.get(currentTabIndex)) {
                        listAdapters.get(currentTabIndex).clearChecked();
                        listAdapters.get(currentTabIndex).replaceItems(null);
                    }

                    // Type "01" shows the mark-all-read label and leaves edit mode; other types
                    // show the EDIT label, and the edit bar is hidden in both cases.
                    if (typeCodes[position].equals("01")) {
                        editButton.setText(languageProperties.getProperty("SET_ALL_MSG_READ"));
                        editButton.setEnabled(true);
                        editMode = false;
                        editBar.setVisibility(View.GONE);
                    } else {
                        editButton.setText(languageProperties.getProperty("EDIT"));
                        editBar.setVisibility(View.GONE);
                    }

                    // loading blocks a pull-to-refresh until refreshCallback resets it; page "1"
                    // is asked for in the RDX query and "0" in the other request.
                    loading = true;
                    host.showProgressDialog();
                    // 傳送集中訊息
                    if (AppConfig.isRdx()) {
                        String message = requestBuilder.buildMessageListQuery(
                                currentTypeCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                        pendingRequestId = telegramPublisher.sendTo(
                                message, refreshCallback);
                    } else {
                        String message = requestBuilder.buildMessageListRequest(AppConfig.accountId,
                                currentTypeCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
                        pendingRequestId = telegramPublisher.send(
                                "S", message, refreshCallback);
                    }
                }
            });
            selectionDialog.show();
        }
    };
    /**
     * Does nothing when the current tab has no adapter or no rows; otherwise a confirm dialog runs
     * deleteAllMessages for currentTypeCode.
     */
    private OnClickListener deleteAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listAdapters.get(currentTabIndex) == null || listAdapters.get(currentTabIndex).getCount() <= 0) {
                return;
            }
            Bundle options = new Bundle();
            options.putString("message", languageProperties.getProperty("CONFIRM_DELETE_ALL"));
            options.putString("negative", "取消");
            // Both buttons dismiss the dialog; only the positive one sends the delete request.
            DialogUtil.createConfirmDialog(activity, options,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 刪除集中訊息
                            deleteAllMessages(currentTypeCode);
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * 下頁的監聽
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        // Asks for the page after the loaded one; the reply goes to loadMoreCallback, which
        // appends rows rather than replacing them.
        @Override
        public void onLoadMore() {
            // The RDX query sends pageIndex + 1, while the other request sends pageIndex as it
            // stands; pageIndex is the page number parsed from the last reply.
            if (AppConfig.isRdx()) {
                String message = requestBuilder.buildMessageListQuery(
                        currentTypeCode, String.valueOf(pageIndex + 1), String.valueOf(pageSize), DeviceInfo.deviceId);
                pendingRequestId = telegramPublisher.sendTo(
                        message, loadMoreCallback);
            } else {
                String message = requestBuilder.buildMessageListRequest(
                        AppConfig.accountId, currentTypeCode, String.valueOf(pageIndex), String.valueOf(pageSize), DeviceInfo.deviceId);
                pendingRequestId = telegramPublisher.sendTo(
                        "S", message, loadMoreCallback);
            }
        }
    };

    /**
     * Pull-to-refresh reloads the first page of currentTypeCode into the current tab through
     * refreshCallback.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        public void onRefresh() {
            // Skips the request while another list request is waiting, so repeated pulls cannot
            // stack requests.
            if (loading) {
                return;
            }
            loading = true;
            // 傳送集中訊息
            if (AppConfig.isRdx()) {
                String message = requestBuilder.buildMessageListQuery(
                        currentTypeCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                pendingRequestId = telegramPublisher.send(
                        message, refreshCallback);
            } else {
                String message = requestBuilder.buildMessageListRequest(AppConfig.accountId,
                        currentTypeCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
                pendingRequestId = telegramPublisher.send(
                        "S", message, refreshCallback);
            }
        }

    };

    /**
     * Runs on the thread of uiHandler, created with this fragment; the network callbacks post
     * parsed-reply work here through obtainMessage, with the reply text in msg.obj.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returns true for the three known codes; other codes return false so the Handler's
            // own handleMessage can take them.
            switch (msg.what) {
                case REFRESH_MESSAGE:
                    // A refresh discards the previous rows before parsing, so a reply with no rows
                    // leaves an empty list.
                    messages.clear();

                    if (AppConfig.isRdx()) {
                        parsedResult = RDXParser.parse((String) msg.obj);
                    } else {
                        parsedResult = parseMessages((String) msg.obj);
                    }
                    // Header numbers are read only when at least one row came back; a reply with
                    // no rows keeps the previous page counters.
                    if (parsedResult != null && !parsedResult.rows.isEmpty()) {
                        // The four header values must be decimal strings, or Integer.parseInt
                        // throws NumberFormatException.
                        pageIndex = Integer.parseInt(parsedResult.page);
                        pageSize = Integer.parseInt(parsedResult.pageSize);
                        totalPages = Integer.parseInt(parsedResult.totalPages);
                        totalCount = Integer.parseInt(parsedResult.totalCount);
                        messages = parsedResult.rows;

                        // A full first page suggests more pages: with pageSize 50, 50 rows enable
                        // pull-load and 49 rows hide it.
                        if (parsedResult.rows.size() >= pageSize) {
                            ((XListView) listViews.get(currentTabIndex)).setPullLoadEnable(loadMoreListener);
                        } else {
                            ((XListView) listViews.get(currentTabIndex)).hidePullLoad();
                        }
                    } else {
                        ((XListView) listViews.get(currentTabIndex)).hidePullLoad();
                    }
                    // In non-RDX mode an empty reply string parses to zero rows, so this clears
                    // the visible list; deleteAllMessages relies on this by posting "".
                    listAdapters.get(currentTabIndex).replaceItems(parsedResult.rows);

                    break;
                // Appends the next page instead of replacing; messages grows, and the adapter
                // builds its own items from the new rows only.
                case LOAD_MORE_MESSAGE:

                    if (AppConfig.isRdx()) {
                        parsedResult = RDXParser.parse((String) msg.obj);
                    } else {
                        parsedResult = parseMessages((String) msg.obj);
                    }
                    if (parsedResult != null && !parsedResult.rows.isEmpty()) {
                        pageIndex = Integer.parseInt(parsedResult.page);
                        pageSize = Integer.parseInt(parsedResult.pageSize);
                        totalPages = Integer.parseInt(parsedResult.totalPages);
                        totalCount = Integer.parseInt(parsedResult.totalCount);
                        // messages grows by the new rows, while the adapter below is given only
                        // those new rows to append.
                        messages.addAll(parsedResult.rows);

                        // Pull-load stays on while the parsed page is below the total: page 2 of 3
                        // keeps it, page 3 of 3 hides it.
                        if (Integer.parseInt(parsedResult.page) < Integer.parseInt(parsedResult.totalPages)) {
                            ((XListView) listViews.get(currentTabIndex)).setPullLoadEnable(loadMoreListener);
                        } else {
                            ((XListView) listViews.get(currentTabIndex)).hidePullLoad();
                        }

                    } else {
                        ((XListView) listViews.get(currentTabIndex)).hidePullLoad();
                    }
                    // appendItems builds MessageItem rows from the new rows and adds them after
                    // the existing ones.
                    listAdapters.get(currentTabIndex).appendItems(parsedResult.rows);

                    break;
                // Leaves edit mode on screen: hides the edit bar, clears checks and restores the
                // EDIT label; callers set editMode and deleteAllPending around it.
                case FINISH_MESSAGE:
                    editButton.setEnabled(true);
                    editBar.setVisibility(View.GONE);
                    listAdapters.get(currentTabIndex).clearChecked();
                    listAdapters.get(currentTabIndex).notifyDataSetChanged();
                    editButton.setText(languageProperties.getProperty("EDIT", ""));
                    break;
                default:
                    return false;
            }

            return true;
        }
    };
    /**
     * Handler bound to the thread that creates the fragment; network callbacks reach the list
     * views only through it or runOnUiThread.
     */
    private Handler uiHandler = new Handler(handlerCallback);

    /**
     * 更新集中訊息的handler
     */
    private PacketListener refreshCallback = new PacketListener() {
        // Handles replies to first-page list requests and to the type "01" update; the loading
        // flag and refresh spinner are reset before the stale-reply check, so a dropped reply
        // still ends the spinner.
        public void onResponse(TelegramResponse response) {
            loading = false;
            host.dismissProgressDialog();
            // The list view is touched only inside runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTabIndex)).stopRefresh("");
                }
            });
            // A reply to an older request is dropped so it cannot overwrite the list built for a
            // newer tab or type.
            if (response.requestId < pendingRequestId) {
                host.dismissProgressDialog();
                return;
            }

            // Result code "000" with status 0 and errorCode 0 is the only path that posts rows;
            // "005" closes the dialog silently and anything else shows response.message.
            String resultCode = ParserTelegram.parseResultCode(response.content);
            if (response.status == 0 && response.errorCode == 0 && resultCode.equals("000")) {
                String result;
                // RDX replies are parsed from response.content; other replies are decoded from the
                // unpacked response.data bytes.
                if (AppConfig.isRdx()) {
                    result = response.content;
                } else {
                    result = ConfigLoader.decode(ConfigLoader.unpack(response.data));
                }

                // Parsing and list updates happen in handlerCallback, not in this callback.
                uiHandler.obtainMessage(REFRESH_MESSAGE, result).sendToTarget();

                host.dismissProgressDialog();
            } else if (resultCode.equals("005")) {
                host.dismissProgressDialog();
            } else {
                ToastUtil.show(activity,
                        response.message);
                host.dismissProgressDialog();
            }
        }

        // Called when the connection closes before a reply: shows the timeout text, resets loading
        // and stops the refresh spinner.
        public void onClosed() {
            loading = false;
            ToastUtil.show(
                    activity,
                    languageProperties
                            .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTabIndex)).stopRefresh("");
                }
            });
        }

    };

    /**
     * 下頁的handler
     */
    private PacketListener loadMoreCallback = new PacketListener() {
        // Handles replies to next-page requests; like refreshCallback it resets loading and stops
        // the load-more footer before any check.
        public void onResponse(TelegramResponse response) {
            loading = false;
            host.dismissProgressDialog();
            // stopLoadMore is posted with runOnUiThread so the list view is touched only on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTabIndex)).stopLoadMore();
                }
            });
            // Replies older than pendingRequestId are dropped, as in refreshCallback. The result
            // code is not checked, so any other reply with status 0 and errorCode 0 is appended.
            if (response.requestId < pendingRequestId) {
                return;
            }
            // The decoded text goes to LOAD_MORE_MESSAGE, which appends rows and recomputes
            // whether more pages remain.
            if (response.status == 0 && response.errorCode == 0) {
                String result;
                if (AppConfig.isRdx()) {
                    result = response.content;
                } else {
                    result = ConfigLoader.decode(ConfigLoader.unpack(response.data));
                }

                uiHandler.obtainMessage(LOAD_MORE_MESSAGE, result).sendToTarget();

                host.dismissProgressDialog();
            } else {
                ToastUtil.show(activity,
                        response.message);
                host.dismissProgressDialog();
            }

        }

        // Timeout path for next-page requests: resets loading, shows the timeout text and stops
        // the load-more footer.
        public void onClosed() {
            loading = false;
            ToastUtil.show(
                    activity,
                    languageProperties
                            .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((XListView) listViews.get(currentTabIndex)).stopLoadMore();
                }
            });
        }

    };

    /**
     * 編輯按鈕
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        // The first branch that matches is the one taken: type "01" wins over edit mode.
        @Override
        public void onClick(View v) {
            // Ignored while a list or update request is waiting, so the button cannot send a
            // second request meanwhile.
            if (loading) {
                return;
            }
            // For type "01" the update is built with a null id list and the current type code; its
            // reply goes through refreshCallback like a list reply.
            if (currentTypeCode.equals("01")) {
                // 類別01的按鈕為將全部訊息設為已讀
                loading = true;
                host.showProgressDialog();
                String message = requestBuilder.buildMessageUpdateRequest(currentTypeCode, null, AuthorizeManager.userId);
                pendingRequestId = telegramPublisher.send(
                        message, refreshCallback);
            } else if (editMode) {
                // A second press while editing leaves edit mode and deletes the checked rows;
                // deleteAllPending makes deleteChecked and its reply post FINISH_MESSAGE to close
                // the edit bar.
                editMode = false;
                deleteAllPending = true;
                deleteChecked();
            } else {
                // Entering edit mode redraws the list so getView shows checkboxes in place of the
                // row icons.
                editMode = true;
                editButton.setEnabled(true);
                editBar.setVisibility(View.VISIBLE);
                editButton.setText(languageProperties.getProperty("FINISH", ""));
                listAdapters.get(currentTabIndex).notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens the detail page for a tapped row, passing its type as "Act" and its serial number as
     * "Sn".
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle options = new Bundle();
            // The adapter item is read at position - 1, one less than the position the list
            // reports.
            MessageItem message
                    = (MessageItem) listAdapters.get(currentTabIndex).getItem(position - 1);
            options.putString("Act", message.type);
            options.putString("Sn", message.serialNo);

            openPage("PersonalMessageDetail", options);
        }
    };

    /**
     * Makes a tab current: saves its index, resets edit mode, empties its list and requests page
     * one of its type through refreshCallback. Called from onCreateView and on each page change of
     * the tab strip.
     */
    private void selectTab(int position) {
        currentTabIndex = position;
        Bundle options = new Bundle();
        options.putString("title", properties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
        options.putStringArray("menu", typeNames);

        // The saved index is what onCreate reads on the next start to reopen this tab.
        PreferenceStore preferences
                = new PreferenceStore(activity);
        preferences.load();
        preferences.putInt("PERSONAL_MESSAGE_TAB_INDEX", position);

        currentTypeCode = typeCodes[position];

        // The rows and checks of the newly selected tab are cleared, so it shows nothing until its
        // reply arrives.
        if (null != listAdapters.get(currentTabIndex)) {
            listAdapters.get(currentTabIndex).clearChecked();
            listAdapters.get(currentTabIndex).replaceItems(null);
        }

        // Both branches leave edit mode and hide the edit bar; they differ only in the button
        // label.
        if (typeCodes[position].equals("01")) {
            editButton.setText(properties.getProperty("SET_ALL_MSG_READ"));
            editButton.setEnabled(true);
            editMode = false;
            editBar.setVisibility(View.GONE);
        } else {
            // editMode is reset here as well, so switching tabs never keeps checkboxes from
            // another type.
            editMode = false;
            editButton.setText(properties.getProperty("EDIT"));
            editBar.setVisibility(View.GONE);
        }

        // loading and the progress dialog stay on until refreshCallback runs, or are undone just
        // below if the send fails.
        loading = true;
        loadingIndicator.showProgressDialog();
        // 傳送集中訊息
        if (AppConfig.isRdx()) {
            String message = requestBuilder.buildMessageListQuery(
                    currentTypeCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = telegramPublisher.sendTo(
                    message, refreshCallback);
        } else {
            String message = requestBuilder.buildMessageListRequest(AppConfig.accountId,
                    currentTypeCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = telegramPublisher.sendTo(
                    "S", message, refreshCallback);
        }
        // A negative request id means the send did not go out; loading is reset so a refresh can
        // be tried again.
        if (pendingRequestId < 0) {
            loading = false;
            ToastUtil.show(activity,
                    AlertHelper.getErrorMessage(activity, pendingRequestId));
            loadingIndicator.dismissProgressDialog();
        }
        // Moves the pager to the tab; when called from onPageSelected the pager is already there.
        viewPager.setCurrentItem(position);
        listAdapters.get(position).notifyDataSetChanged();
    }

    /**
     * 刪除集中訊息(刪除全部)
     *
     * @param msgType 訊息種類
     */
    private void deleteAllMessages(String msgType) {
        // Sends an update for a whole message type with a null id list; confirmDeleteChecked sends
        // the same request with selected ids and an empty type.
        String message = requestBuilder.buildMessageUpdateRequest(msgType, null, AuthorizeManager.userId);
        loadingIndicator.showProgressDialog();
        // The reply listener is built here rather than reusing refreshCallback, because a success
        // posts an empty REFRESH_MESSAGE instead of parsing the reply.
        pendingRequestId = telegramPublisher.send(
                message, new PacketListener() {
                    public void onResponse(TelegramResponse response) {
                        host.dismissProgressDialog();
                        // 如果不是現在最新的request，直接return
                        if (response.requestId < pendingRequestId) {
                            host.dismissProgressDialog();
                            return;
                        }

                        // Same result-code rules as refreshCallback: only "000" with zero status
                        // and errorCode counts as success, and "005" closes the dialog without a
                        // message.
                        String resultCode
                                = ParserTelegram.parseResultCode(response.content);
                        if (response.errorCode == 0 && response.status == 0
                                && resultCode.equals("000")) {
                            ToastUtil.show(activity, "所有訊息已刪除。");
                            // Posting an empty string makes the handler clear the list and hide
                            // pull-load without another request.
                            uiHandler.obtainMessage(REFRESH_MESSAGE, "").sendToTarget();

                            host.dismissProgressDialog();
                        } else if (resultCode.equals("005")) {
                            host.dismissProgressDialog();
                        } else {
                            ToastUtil.show(activity,
                                    response.message);
                            host.dismissProgressDialog();
                        }
                    }

                    // Timeout path: shows the timeout text and closes the dialog; loading is not
                    // touched here.
                    public void onClosed() {
                        ToastUtil.show(activity,
                                languageProperties
                                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();
                    }
                });

        // A negative id means the send failed; the error text comes from AlertHelper and the
        // dialog is closed at once.
        if (pendingRequestId < 0) {
            ToastUtil.show(activity,
                    AlertHelper.getErrorMessage(activity, pendingRequestId));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * 刪除集中訊息(刪除勾選)
     */
    private void deleteChecked() {
        // On a missing or empty list it only completes a pending finish from the edit button
        // through FINISH_MESSAGE. With at least one row checked, the delete
        // request goes out directly. With none checked, a pending finish from the edit button is
        // completed through FINISH_MESSAGE; otherwise the PERSONAL_MESSAGE_DELETE_ALERT message is
        // shown.
        if (null == listAdapters.get(currentTabIndex) || listAdapters.get(currentTabIndex).getCount() <= 0) {
            // With no rows there is nothing to delete, but a press on FINISH still has to close
            // the edit bar.
            if (deleteAllPending) {
                uiHandler.sendEmptyMessage(FINISH_MESSAGE);
            }
            return;
        }

        // One or more checked rows send the delete request at once through confirmDeleteChecked.
        if (listAdapters.get(currentTabIndex).getCheckedCount() >= 1) {
            confirmDeleteChecked();
        } else if (listAdapters.get(currentTabIndex).getCheckedCount() > 1) {
            DialogUtil.createChoiceDialog(
                    activity,
                    properties
                            .getProperty("PERSONAL_MESSAGE_DELETE_CHECK"),
                    properties
                            .getProperty("CONFIRM"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDeleteChecked();
                        }

                    },
                    properties
                            .getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (deleteAllPending) {
                                uiHandler.sendEmptyMessage(FINISH_MESSAGE);
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // No row checked: a FINISH press just closes edit mode, while a press on the delete
            // button shows the alert.
            if (deleteAllPending) {
                uiHandler.sendEmptyMessage(FINISH_MESSAGE);
            } else {
                DialogUtil.createMessageDialog(
                        getActivity(),
                        properties
                                .getProperty("PERSONAL_MESSAGE_DELETE_ALERT"))
                        .show();
            }
        }
    }

    /**
     * 由訊息類別代號取得顯示名稱
     */
    private String getTypeName(String typeCode) {
        // Returns "" when the code is not in typeCodes; names are matched by index, so typeNames
        // must be at least as long as typeCodes.
        String typeName = "";

        // Linear search over the configured codes; stops at the first match.
        for (int i = 0; i < typeCodes.length; i++) {
            if (typeCode.equals(typeCodes[i])) {
                typeName = typeNames[i];
                break;
            }
        }

        return typeName;
    }

    /**
     * 讀取訊息種類設定與上次選取的tab
     */
    @Override
    public void onCreate(Bundle icicle) {
        // Reads the type lists and picks the starting tab; views are built later in onCreateView,
        // which depends on these fields.
        super.onCreate(icicle);

        requestBuilder = RequestBuilder.getInstance();
        telegramPublisher = PublishTelegram.getInstance();

        // Both properties are comma lists paired by position, so the nth name labels the nth code,
        // as in "01,02" with "All,News".
        String menuCodes = configProperties.getProperty("Mail_Center_Code");
        String menuNames = configProperties.getProperty("Mail_Center_Name");
        typeCodes = menuCodes.split(",");
        typeNames = menuNames.split(",");

        PreferenceStore preferences
                = new PreferenceStore(activity);
        preferences.load();
        // -1 is the default when no tab index was stored, meaning first start.
        currentTabIndex = preferences.getInt("PERSONAL_MESSAGE_TAB_INDEX", -1);
        // On first start the tab is 0 unless the MAIL_CENTER_KEY property names a code: its first
        // comma item is matched case-insensitively against typeCodes.
        if(-1 == currentTabIndex) {
            currentTabIndex = 0;
            if(true == configProperties.containsKey(PrefKeys.MAIL_CENTER_KEY)) {
                String mailCfg = configProperties.getProperty(PrefKeys.MAIL_CENTER_KEY);
                String[] cfgItems = mailCfg.split(",");
                for(int i = 0; i < typeCodes.length; ++i) {
                    // With codes "01,02,03" and a config value "02,x", the loop stops at i = 1, so
                    // the second tab opens first.
                    if(typeCodes[i].equalsIgnoreCase(cfgItems[0])) {
                        currentTabIndex = i;
                        break;
                    }
                }
            }
        }

        // currentTypeCode always follows currentTabIndex; a stored index beyond typeCodes would
        // throw ArrayIndexOutOfBoundsException here.
        currentTypeCode = typeCodes[currentTabIndex];

        // 儲存屏幕旋轉後的資料
        if (icicle != null) {
            // Restores edit mode after a configuration change; onSaveInstanceState writes the same
            // key.
            editMode = icicle.getBoolean("IsEditMode");
        }
        // Placeholder list so listAdapters is never null before onCreateView refills it with one
        // adapter per type.
        listAdapters = new ArrayList<MessageListAdapter>();
    }

    /**
     * 顯示集中訊息的列表和標題
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle icicle) {
        // viewCreated is set before super.onCreateView runs.
        viewCreated = true;

        super.onCreateView(inflater, container, icicle);
        // Turns on the host's menu before building the custom action bar.
        loadingIndicator.setMenuEnabled(true);

        // 設置actionbar
        View actionBarLayout = inflater.inflate(
                LayoutIds.actionbar_normal_v2_long_button, container, false);

        // Left action-bar button toggles the host menu; its margin and size are scaled through
        // DisplayUtil.scale.
        Button menu = (Button) actionBarLayout.findViewById(IdRes.left);
        menu.setBackgroundResource(DrawableIds.btn_menu);
        ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).leftMargin = (int) DisplayUtil.scale(activity, 5);
        ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).width = (int) DisplayUtil.scale(activity, 30);
        ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).height = (int) DisplayUtil.scale(activity, 30);
        menu.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                host.toggleMenu();
            }

        });

        // Title and right button are found in the inflated action-bar layout before it is set as
        // the custom view.
        titleText = (TextView) actionBarLayout.findViewById(IdRes.text);
        titleText.setText(properties.getProperty("SHORT_CUT_MENU_I30", ""));

        // editButton receives editClickListener below; its label is chosen from currentTypeCode.
        editButton = (Button) actionBarLayout.findViewById(IdRes.right);

        // Hides the home icon and background so the inflated layout fills the action bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarLayout);

        editButton.setText(properties
                .getProperty("EDIT", ""));

        // Type "01" shows the mark-all-read label; any other type shows EDIT, replacing the EDIT
        // label set just above.
        if (currentTypeCode.equals("01")) {
            editButton.setText(properties
                    .getProperty("SET_ALL_MSG_READ"));
        } else {
            editButton.setText(properties
                    .getProperty("EDIT"));
        }
        editButton.setOnClickListener(editClickListener);
        editButton.setEnabled(true);

        // 設置主要的集中訊息列表
        rootView = inflater.inflate(
                LayoutIds.fragment_personal_message_list_v3, container, false);
        // The pager holds one list view per type; the tab strip found later drives it.
        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);

        // progressbar
        progressBar = rootView.findViewById(IdRes.progress_bar);
        // 砍除集中訊息的按鈕
        editBar = rootView.findViewById(IdRes.personal_message_edit_bar);
        // Edit bar height and button margins are set in scaled units so they follow screen
        // density.
        editBar.getLayoutParams().height = (int) DisplayUtil.scale(activity, 48);
        deleteOkButton = (Button) editBar.findViewById(IdRes.personal_message_delete_ok);
        ViewGroup.MarginLayoutParams okParam = (ViewGroup.MarginLayoutParams) deleteOkButton.getLayoutParams();
        okParam.leftMargin = (int) DisplayUtil.scale(activity, 5);
        okParam.topMargin = (int) DisplayUtil.scale(activity, 5);
        okParam.bottomMargin = (int) DisplayUtil.scale(activity, 5);
        deleteOkButton.setLayoutParams(okParam);
        // Empty listener; the setOnClickListener call further down replaces it, as a View keeps
        // one click listener.
        deleteOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        deleteAllButton = (Button) editBar.findViewById(IdRes.personal_message_delete_all);
        ViewGroup.MarginLayoutParams allParam = (ViewGroup.MarginLayoutParams) deleteAllButton.getLayoutParams();
        allParam.leftMargin = (int) DisplayUtil.scale(activity, 5);
        allParam.rightMargin = (int) DisplayUtil.scale(activity, 5);
        allParam.topMargin = (int) DisplayUtil.scale(activity, 5);
        allParam.bottomMargin = (int) DisplayUtil.scale(activity, 5);
        deleteAllButton.setLayoutParams(allParam);
        deleteOkButton.setText(properties
                .getProperty("PERSONAL_MESSAGE_DELETE_OK", ""));
        deleteOkButton.setTextColor(Color.WHITE);
        deleteOkButton.setGravity(Gravity.CENTER);
        deleteOkButton.setBackgroundResource(SkinUtility.getDrawableResource(ThemeColors2.DELETE_OK_BUTTON));
        deleteOkButton.invalidate();
        // Deletes checked rows without closing edit mode: deleteAllPending is false, so
        // FINISH_MESSAGE is not sent.
        deleteOkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                deleteAllPending = false;
                deleteChecked();
            }
        });

        deleteAllButton.setText(properties
                .getProperty("PERSONAL_MESSAGE_DELETE_ALL", ""));
        deleteAllButton.setTextColor(Color.WHITE);
        deleteAllButton.setGravity(Gravity.CENTER);
        deleteAllButton.invalidate();
        deleteAllButton.setOnClickListener(deleteAllClickListener);
        deleteAllButton.setBackgroundResource(SkinUtility.getDrawableResource(ThemeColors2.DELETE_ALL_BUTTON));

        // The edit bar shows only when edit mode was restored for a type other than "01".
        if (false == editMode || true == currentTypeCode.equals("01")) {
            editBar.setVisibility(View.GONE);
        } else {
            editBar.setVisibility(View.VISIBLE);
        }

        // Lists and adapters are rebuilt each time the view is created; every adapter starts from
        // the shared messages vector, cleared just before, so all start empty.
        listViews = new ArrayList<View>();
        messages.clear();
        listAdapters = new ArrayList<MessageListAdapter>();
        // One list per entry of typeCodes; index i of listViews and listAdapters matches
        // typeCodes[i].
        for (int i = 0; i < typeCodes.length; i++) {
            XListView listView = new XListView(activity);
            // A transparent cache colour hint keeps the list background visible while scrolling.
            listView.setCacheColorHint(0x000000);
            listView.setPullRefreshEnable(refreshListener);
            // The adapter copies rows into its own MessageItem list, so later changes to messages
            // do not reach it.
            MessageListAdapter adapter = new MessageListAdapter(messages);
            listAdapters.add(adapter);
            listView.setAdapter(adapter);
            // Tapping a row opens the detail page with its type and serial number, using position
            // - 1 as the adapter index.
            listView.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle options = new Bundle();
                    MessageItem message
                            = (MessageItem) listAdapters.get(currentTabIndex).getItem(position - 1);
                    options.putString("Act", message.type);
                    options.putString("Sn", message.serialNo);

                    openPage("PersonalMessageDetail", options);
                }
            });
            listViews.add(listView);
        }

        // Tab titles come from typeNames, so the tab count follows the names list while the views
        // follow typeCodes.
        tabTitles = new ArrayList<String>();
        for (int i = 0; i < typeNames.length; i++) {
            tabTitles.add(typeNames[i]);
        }

        // The pager adapter keeps these lists, so views added later to listViews would be shown
        // without a new adapter.
        pagerAdapter = new MessagePagerAdapter(listViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
        tabs.setViewPager(viewPager);
        // Only onPageSelected acts: each tab change loads page one of that tab's type through
        // selectTab.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Loads the starting tab once the pager and adapters exist; selectTab would fail on empty
        // adapter lists before this point.
        selectTab(currentTabIndex);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sends another first-page request for the current type; it overwrites pendingRequestId,
        // so a reply to the request sent by selectTab with a lower id is dropped.
        super.onActivityCreated(savedInstanceState);
        // 傳送集中訊息
        loadingIndicator.showProgressDialog();
        loading = true;
        // Non-RDX requests carry the account id and page "0"; RDX queries carry page "1".
        if (AppConfig.isRdx()) {
            String message = requestBuilder.buildMessageListQuery(
                    currentTypeCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = telegramPublisher.send(
                    message, refreshCallback);
        } else {
            String message = requestBuilder.buildMessageListRequest(AppConfig.accountId,
                    currentTypeCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
            pendingRequestId = telegramPublisher.send(
                    "S", message, refreshCallback);
        }
    }

    /**
     * backkey
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 儲存是否為編輯模式
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only edit mode is saved; rows are fetched again after recreation.
        outState.putBoolean("IsEditMode", editMode);
    }

    /**
     * 按返回或backkey的處理
     */
    private void handleBack() {
        // With an empty back stack there is no page to return to, so the Menu page opens with Back
        // set to false.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle options = new Bundle();
            options.putBoolean("Back", false);
            openPage("Menu", options);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * 解析集中訊息電文
     */
    private RDXParser.PageResult parseMessages(String response) {
        // Parses a non-RDX reply: line one is "page,pageSize,totalPages,totalCount" and every
        // later line is one row with fields joined by "@@".
        RDXParser.PageResult result
                = new RDXParser.PageResult();
        // Lines are split on CRLF; for "1,50,3,120\r\nA@@B" the header gives page "1", pageSize
        // "50", totalPages "3", totalCount "120", and one row ["A","B"].
        String[] arr = response.split("\r\n");

        // A header of three characters or fewer is skipped, leaving the four header fields unset;
        // an empty reply gives only an empty first line and no rows.
        if (arr[0].length() > 3) {
            result.page = arr[0].split(",")[0];
            result.pageSize = arr[0].split(",")[1];
            result.totalPages = arr[0].split(",")[2];
            result.totalCount = arr[0].split(",")[3];
        }

        for (int i = 1; i < arr.length; i++) {
            result.rows.add(arr[i].split("@@"));
        }

        return result;
    }

    /**
     * Sends a delete for the checked rows of the current tab; on success it requests page one
     * again so the list shows what is left, and with deleteAllPending it also closes edit mode.
     */
    private void confirmDeleteChecked() {
        // The id list ends with a comma: two checked rows with serial numbers 7 and 9 give "7,9,".
        String selectedIds = listAdapters.get(currentTabIndex).getCheckedIds();
        // The type is "" here, since the update targets the listed ids rather than a whole type.
        String message = requestBuilder.buildMessageUpdateRequest("", selectedIds, AuthorizeManager.userId);
        loadingIndicator.showProgressDialog();
        // The returned id is kept locally and not stored in pendingRequestId, so this reply is not
        // checked against newer requests.
        int requestId = telegramPublisher.send(
                message, new PacketListener() {
                    public void onResponse(TelegramResponse response) {
                        // Success needs errorCode 0, status 0 and result code "000"; "005" only
                        // closes the dialog, other codes toast response.message.
                        String resultCode
                                = ParserTelegram.parseResultCode(response.content);
                        if (response.errorCode == 0 && response.status == 0
                                && resultCode.equals("000")) {

                            // The reload reuses refreshCallback, which replaces the tab's rows
                            // with the new first page and closes the dialog.
                            if (AppConfig.isRdx()) {
                                String message = requestBuilder.buildMessageListQuery(
                                        currentTypeCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                                pendingRequestId = telegramPublisher.sendTo(
                                        message, refreshCallback);
                            } else {
                                String message = requestBuilder.buildMessageListRequest(AppConfig.accountId,
                                        currentTypeCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
                                pendingRequestId = telegramPublisher.send(
                                        "S", message, refreshCallback);
                            }
                        } else if (resultCode.equals("005")) {
                            host.dismissProgressDialog();
                        } else {

                            ToastUtil.show(activity,
                                    response.message);
                            host.dismissProgressDialog();
                        }

                        // Runs after every reply, successful or not: a FINISH press always ends
                        // edit mode and closes the bar.
                        if (deleteAllPending) {
                            editMode = false;
                            uiHandler.sendEmptyMessage(FINISH_MESSAGE);
                            host.dismissProgressDialog();
                        }
                    }

                    // On timeout a FINISH press still leaves edit mode, so the edit bar does not
                    // stay open.
                    public void onClosed() {
                        ToastUtil.show(activity,
                                languageProperties
                                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        host.dismissProgressDialog();

                        if (deleteAllPending) {
                            editMode = false;
                            uiHandler.sendEmptyMessage(FINISH_MESSAGE);
                        }
                    }

                });
        // A negative id means the send failed; the dialog opened above is closed with an error
        // toast.
        if (requestId < 0) {
            ToastUtil.show(activity,
                    AlertHelper.getErrorMessage(activity, requestId));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Runs after a telegram event: with count 0 and label "S", page one of the current type is
     * requested again; any other event closes the progress dialog.
     */
    @Override
    protected void onTelegramEvent(ValueRecord vr) {
        // 沒有錯誤，進行下一步動作
        if (vr.count == 0) {
            // Only events labelled "S" trigger a reload.
            if (vr.label.equals("S")) {
                // 傳送集中訊息
                if (AppConfig.isRdx()) {
                    String message = requestBuilder.buildMessageListQuery(
                            currentTypeCode, "1", String.valueOf(pageSize), DeviceInfo.deviceId);
                    pendingRequestId = telegramPublisher.sendTo(
                            message, refreshCallback);
                } else {
                    String message = requestBuilder.buildMessageListRequest(AppConfig.accountId,
                            currentTypeCode, "0", String.valueOf(pageSize), DeviceInfo.deviceId);
                    pendingRequestId = telegramPublisher.send(
                            "S", message, refreshCallback);
                }
            }
        } else {
            // A nonzero count closes the progress dialog without sending anything.
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * 集中訊息列表
     */
    private class MessageListAdapter extends BaseAdapter {

        /**
         * Rows shown by this adapter, owned by it: replaceItems and appendItems change it in place
         * and then notify the list.
         */
        private ArrayList<MessageItem> items;

        /**
         * Builds the starting items from raw rows; a null or empty vector gives an empty list.
         */
        public MessageListAdapter(Vector<String[]> response) {
            items = buildItems(response);
        }

        /**
         * 重新組成集中訊息資料
         */
        private ArrayList<MessageItem> buildItems(Vector<String[]> response) {
            // Converts raw rows into MessageItem objects; a null or empty vector returns an empty
            // list rather than null.
            ArrayList<MessageItem> list = new ArrayList<MessageItem>();
            if (response != null && !response.isEmpty()) {
                int count = response.size();
                for (int i = 0; i < count; i++) {
                    MessageItem item = new MessageItem();
                    // Fields by index: 0 type, 1 serial number, 2 date, 3 title, 4 attachment
                    // flag, 5 read flag, 6 extra; a shorter row throws
                    // ArrayIndexOutOfBoundsException.
                    item.type = response.get(i)[0];
                    item.serialNo = response.get(i)[1];
                    item.date = response.get(i)[2];
                    item.title = response.get(i)[3];
                    // Only "0" means false for both flags; any other value, such as "1" or "Y",
                    // means true.
                    if (response.get(i)[4].equals("0")) {
                        item.hasAttachment = false;
                    } else {
                        item.hasAttachment = true;
                    }
                    if (response.get(i)[5].equals("0")) {
                        item.isRead = false;
                    } else {
                        item.isRead = true;
                    }
                    // Every new item starts unchecked, whatever the previous list held.
                    item.extra = response.get(i)[6];
                    item.checked = false;
                    list.add(item);
                }
            }

            return list;
        }

        /**
         * Adds the next page after the current rows and redraws; a null or empty vector only
         * redraws.
         */
        public void appendItems(Vector<String[]> response) {
            ArrayList<MessageItem> temp = buildItems(response);
            items.addAll(temp);
            notifyDataSetChanged();
        }

        /**
         * Counts checked items by scanning every item, so the cost grows with the list length.
         */
        public int getCheckedCount() {
            int ret = 0;
            for (MessageItem message : items) {
                if (message.checked) {
                    ret++;
                }
            }
            return ret;
        }

        /**
         * Serial numbers of checked items in list order, each followed by a comma, including the
         * last; "" when none are checked.
         */
        public String getCheckedIds() {
            StringBuffer sb = new StringBuffer();
            for (MessageItem message : items) {
                if (message.checked) {
                    sb.append(message.serialNo);
                    sb.append(",");
                }
            }

            return sb.toString();
        }

        /**
         * Clears checks in place without notifying the list; callers redraw afterwards or replace
         * the rows.
         */
        public void clearChecked() {
            if (null != items && !items.isEmpty()) {
                for (MessageItem message : items) {
                    if (message.checked) {
                        message.checked = false;
                    }
                }
            }
        }

        /**
         * Empties the list first, so passing null clears it; then the rows are rebuilt and the
         * list redrawn.
         */
        public void replaceItems(Vector<String[]> response) {
            items.clear();
            if (null != response) {
                items.addAll(buildItems(response));
            }
            notifyDataSetChanged();
        }

        /**
         * The count includes only adapter items; deleteChecked and deleteAllClickListener treat 0
         * as nothing to act on.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The serial number must be a decimal number that fits in a long, or Long.parseLong
            // throws NumberFormatException.
            return Long.parseLong(items.get(position).serialNo);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Reuses row views: a new row is inflated and its child views cached in a ViewHolder
            // tag, and a recycled row reads them back.
            final ViewHolder holder;

            final MessageItem message = items.get(position);
            // A null convertView means no recycled row is available, so a fresh one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        LayoutIds.ui_mail_center_item, parent, false);

                holder = new ViewHolder();
                holder.dateView = (TextView) convertView
                        .findViewById(IdRes.mail_date);
                holder.typeView = (TextView) convertView
                        .findViewById(IdRes.mail_type);
                holder.titleView = (TextView) convertView
                        .findViewById(IdRes.mail_title);
                holder.checkBox = (DratetoCheckBox) convertView
                        .findViewById(IdRes.checkbox01);
                holder.imageView = (ImageView) convertView
                        .findViewById(IdRes.image01);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The date field needs at least 14 digits: "12345678901234" is shown as "1234/56/78
            // 90:12:34"; a shorter value throws StringIndexOutOfBoundsException.
            String date = message.date.substring(0, 4) + "/" + message.date.substring(4, 6) + "/" + message.date.substring(6, 8);
            String time = message.date.substring(8, 10) + ":" + message.date.substring(10, 12) + ":" + message.date.substring(12, 14);

            holder.dateView.setText(date + "  " + time);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 14));
            // The type label appears only on the "01" tab, where rows of several types are mixed;
            // getTypeName turns the code into its name.
            if (currentTypeCode.equals("01")) {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(getTypeName(message.type));
                holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 14));
            } else {
                holder.typeView.setVisibility(View.GONE);
            }

            // Unread titles are white and read ones dark grey, from the flag at row index 5.
            if (!message.isRead) {
                holder.titleView.setTextColor(Color.WHITE);
            } else {
                holder.titleView.setTextColor(Color.DKGRAY);
            }
            holder.titleView.setText(message.title);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scale(activity, 14));
            // In edit mode the checkbox replaces the row icon and shows the item's checked state;
            // outside it the icon returns.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.checkBox.setChecked(message.checked);
                holder.checkBox.setOnClickListener(new CheckItemClickListener(
                        message));
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            // A new click listener is attached on every bind, so it always refers to this
            // position's item even for recycled views.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        // Flips the checkbox view and then the item's checked flag, keeping the
                        // view and the model in step.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        CheckItemClickListener listener = new CheckItemClickListener(message);
                        listener.onClick(v);
                    } else {
                        Bundle options = new Bundle();
                        // Outside edit mode the tap opens the detail page for the item at this
                        // adapter position, with no offset.
                        MessageItem message = (MessageItem) getItem(position);
                        options.putString("Act", message.type);
                        options.putString("Sn", message.serialNo);

                        openPage("PersonalMessageDetail", options);
                    }
                }
            });

            // Resets the background on every bind so recycled rows keep the standard selector.
            convertView.setBackgroundResource(android.R.drawable.list_selector_background);
            return convertView;
        }
    }

    /**
     * 集中訊息列表viewpager
     */
    private class MessagePagerAdapter extends PagerAdapter {

        /**
         * Views and titles are kept as given, not copied.
         */
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public MessagePagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            pageViews = views;
            pageTitles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the container; the view stays in pageViews and can be
            // added again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // The page count comes from the titles list whenever the view list is present.
            if (pageViews == null) {
                return 0;
            } else {
                return pageTitles.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which isViewFromObject compares by
            // identity.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, as instantiateItem returns the view object itself.
            return arg0 == arg1;
        }
    }

    /**
     * 點選勾選集中訊息的邏輯
     */
    private class CheckItemClickListener implements OnClickListener {
        /**
         * The item whose checked flag this listener flips; it edits the item directly, not a copy.
         */
        MessageItem item;

        public CheckItemClickListener(MessageItem message) {
            item = message;
        }

        @Override
        public void onClick(View v) {
            // Flips the flag each time it is called; getView calls it once per row tap in edit
            // mode.
            item.checked = !item.checked;
        }

    }

    /**
     * 集中訊息的view holder
     */
    private class ViewHolder {
        /**
         * Child views of one row, found once at inflate and then reused through the row's tag.
         */
        TextView dateView;
        TextView typeView;
        TextView titleView;
        DratetoCheckBox checkBox;
        ImageView imageView;
    }

    /**
     * 集中訊息
     */
    private class MessageItem {
        /**
         * One row from buildItems: type and serial number go to the detail page, date holds at
         * least 14 digits shown in getView, and the two flags come from index 4 and index 5.
         */
        String type;
        String serialNo;
        String date;
        String title;
        boolean hasAttachment;
        boolean isRead;
        String extra;

        /**
         * Set by CheckItemClickListener and cleared by clearChecked; getCheckedIds collects the
         * serial numbers of checked items.
         */
        boolean checked;
    }

}
