/*
 * Shows one news article from a list passed in the fragment arguments, lets the user page through
 * neighbouring articles, change text size and share the body, and opens a stock action dialog when
 * a stock item is picked. Each page turn calls showNewsItem for the header and requestNewsDetail,
 * whose query callback posts the fetched body to handler, which renders it in the WebView. When
 * AppConfig.layoutType is 3, a local page is loaded and filled by calls to its execjs function;
 * otherwise the HTML is built here and the font size is set on the WebView. newsPosition, fontSize
 * and textSizeStage3 are shared by the listeners, the handler and the lifecycle methods.
 */
package com.drateto.function;

import app.color.ColorUtil;

import theme.ThemeColors;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ConfigUtil;


import app.util.SkinUtility;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import action.ActionHub;
import app.ui.AlertHelper;
import dialog.DialogUtil;
import network.PushManager;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import observer.ObserverHub;
import observer.StockChangeListener;
import request.RequestBuilder;
import storage.PreferenceStore;
import theme.ThemeAttr;
import app.util.PrefUtil;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.ParcelStringArray;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.NewsDetailWebView;
import com.drateto.widget.WarrantBottomDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selected stock items arrive through onStockItemSelected. In onCreateView this fragment is handed
 * to UrlWebViewClient as its message callback.
 */
public class StockNewsDetailFragment extends BaseFragment implements StockChangeListener, UrlWebViewClient.MessageCallback {
    private final boolean forceExternalUrl = false;
    private final String TAG = "StockNewsDetail";
    /**
     * Message codes for handler. Network callbacks and observer notifications post these instead
     * of touching views directly, so the view changes run on the handler's looper.
     */
    private final int MSG_SHOW_CONTENT = 0;
    private final int MSG_CLOSE = 1;
    private final int MSG_HIDE_PROGRESS = 2;
    private final int MSG_SHOW_PROGRESS = 3;
    private final int MSG_WINDOW_STATE = 4;
    private final int MSG_TOUCH = 5;
    private final int MSG_STOCK_ITEM = 6;
    /**
     * Stock item restored from arguments or saved state and written back in onSaveInstanceState.
     * MSG_STOCK_ITEM uses its own local of the same name instead.
     */
    private STKItem stockItem;
    private RelativeLayout progressBar;
    private View rootView;
    private View headerTitleView;
    /**
     * Each entry's values give the date at index 0, the article id at index 1 and the title at
     * index 4.
     */
    private ArrayList<ParcelStringArray> newsList;
    /**
     * Index into newsList of the shown article. Buttons and swipes move it by one. Buttons rely on
     * updatePageButtons disabling them at the ends, while swipes check the bounds themselves.
     */
    private int newsPosition;
    /**
     * Last window state reported by WINDOW_CHANGE. closeDetail compares it with restoreWindowState
     * and sends a window change when the two differ.
     */
    private int windowStatus;
    private int restoreWindowState;
    /**
     * Bounds for fontSize, read in onCreateView from NEWS_LIST_ZOOM_MIN and NEWS_LIST_ZOOM_MAX,
     * with defaults -10 and 10.
     */
    private int zoomMin;
    private int zoomMax;
    /**
     * fontSize is an offset saved as NEWS_FONT_SIZE, and webFontSize is the WebView's default font
     * size plus that offset. Both move by 2 per zoom step, so a default of 16 with an offset of 4
     * starts webFontSize at 20.
     */
    private int webFontSize = 0;
    private int fontSize = 0;

    private TextView dateText;
    private TextView pageText;
    private TextView titleText;

    private NewsDetailWebView newsWebView;
    UrlWebViewClient urlWebViewClient;

    private DratetoButton backButton;
    private DratetoButton zoomUpButton;
    private DratetoButton zoomDownButton;
    private DratetoButton pageUpButton;
    private DratetoButton pageDownButton;
    private ImageButton stage3LeftButton;
    private ImageButton stage3RightButton;
    private ImageButton stage3ZoomButton;
    private ImageButton stage3ShareButton;
    private GestureDetector gestureDetector;
    private ImageButton zoomImageButton;
    private ImageButton shareImageButton;
    private boolean isFirstLoad = true;
    private JSONObject newsBodyJson;
    private JSONObject fontSizeJson;
    /**
     * newsDetail and newsBody both get the last fetched body. newsDetail is kept in the saved
     * state; newsBody feeds the execjs init call and sharing.
     */
    private String newsDetail = "";
    private String newsTitle = "";
    private String newsTime = "";
    private String newsBody = "";
    /**
     * Text level used by the layout-3 page. It ranges from 1 to 5, defaults to 3 and is persisted
     * as NewsDetailStage3Textsize.
     */
    private int textSizeStage3 = 3;
    private boolean pageFinished = false;

    /**
     * Display height in inches divided by MAX, computed in onCreateView and passed to
     * WarrantBottomDialog.
     */
    private float screenDensityScale;
    private final float MAX = 3f;
    /**
     * Only read in MSG_STOCK_ITEM. When false, the action dialog is told not to show its popup
     * menu.
     */
    private boolean showPopupMenu = true;
    /**
     * Built without an explicit looper, so it runs on the looper of the thread that constructs the
     * fragment. Handled codes return true; any other code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CONTENT:
                    // The body is stored before any load, so PageFinishedClient can read newsBody
                    // once the local page finishes.
                    newsDetail = (String) msg.obj;
                    newsBody = (String) msg.obj;
                    if (AppConfig.layoutType == 3) {
                        try {
                            String path = activity.getFilesDir().getPath();
                            // This local page carries no article. Its content arrives later
                            // through the execjs call in PageFinishedClient.
                            newsWebView.loadUrl("file://" + path + "/news_content.htm");
                        } catch (Exception e) {

                        }
                    } else {
                        newsWebView.setVisibility(View.VISIBLE);

                        // A missing stylesheet leaves css empty, and the article still renders
                        // without it.
                        byte[] cssData = LanguageManager.readAsset(activity, "news_content.css");
                        String css = "";
                        if (cssData != null) {
                            css = new String(cssData);
                        }
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<html>");
                        buffer.append(css);
                        buffer.append(newsDetail);
                        buffer.append("</body></html>");
                        String path = activity.getFilesDir().getPath();
                        // The base URL is the app files directory, so relative references inside
                        // the body resolve against files stored there.
                        newsWebView.loadDataWithBaseURL("file://" + path + "/", buffer
                                .toString(), "text/html", "UTF-8", null);
                    }
                    return true;
                case MSG_CLOSE:
                    closeDetail(false);
                    return true;
                case MSG_HIDE_PROGRESS:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;
                case MSG_SHOW_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MSG_TOUCH:
                    // Acts only when the PAGE argument differs from the frame height from
                    // AlertHelper. The TOUCH value in the extra bundle then decides: the down
                    // value hides the whole detail view and any other value shows it again.
                    if (arguments.getInt("PAGE ") != AlertHelper.getFrameHeight(arguments)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                case MSG_STOCK_ITEM:
                    final STKItem stockItem = (STKItem) msg.obj;
                    // An item that is null, carries an error, or lacks a market or type is
                    // rejected with a dialog. The dialog shows the item's own error text if there
                    // is one, or else the ERROR_ITEM string.
                    if (stockItem == null || stockItem.errorMessage != null
                            || stockItem.market == null
                            || stockItem.type == null) {
                        if (stockItem != null && stockItem.errorMessage != null) {
                            DialogUtil.createMessageDialog(activity, stockItem.errorMessage).show();
                        } else {
                            DialogUtil.createMessageDialog(activity,
                                    strings.getProperty("ERROR_ITEM")).show();
                        }
                        return true;
                    }
                    // skey, from ActionHub.orders.isTradable, chooses between setupTrade, which
                    // wires two order listeners, and plain setup. Either way the bottom dialog is
                    // shown last, after the action dialog has configured it.
                    final String[] s = {stockItem.code, stockItem.name, stockItem.market};
                    final boolean skey =
                            ActionHub.orders.isTradable(stockItem);
                    final WarrantBottomDialog warrantfRagment =
                            new WarrantBottomDialog(activity, s, skey);
                    warrantfRagment.setDensityScale(screenDensityScale);
                    StockActionDialog dialog =
                            new StockActionDialog(activity, pageNavigator, rootView);
                    if (!showPopupMenu) {
                        dialog.setShowPopupMenu(false);
                    }
                    if (skey) {
                        // Both listeners open an order for the item through ActionHub.orders and
                        // differ only in the value 2 or 3 passed. Each then shows the custom
                        // action bar again and dismisses the bottom dialog.
                        dialog.setupTrade(warrantfRagment, stockItem
                                .name, stockItem.code, stockItem.market,
                                new View.OnClickListener() {

                                    public void onClick(View v) {
                                        ActionHub.orders.open(
                                                activity, stockItem,
                                                2, stockItem.subType,
                                                false);
                                        getCustomActionBar().show();
                                        warrantfRagment.dismiss();
                                    }

                                }, new View.OnClickListener() {

                                    public void onClick(View v) {
                                        ActionHub.orders.open(
                                                activity, stockItem,
                                                3, stockItem.subType,
                                                false);
                                        getCustomActionBar().show();
                                        warrantfRagment.dismiss();
                                    }

                                });
                    } else {
                        dialog.setup(warrantfRagment, stockItem.name,
                                stockItem.code, stockItem.market);
                    }
                    warrantfRagment.display();
                    return true;
            }
            return false;
        }
    });

    /**
     * Installed only on the layout-3 path. Every time the local page finishes, it sends the
     * current title, time, body and text level to the page's execjs function.
     */
    private class PageFinishedClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;

            buildNewsBodyJson();
            String strJson = newsBodyJson.toString();
            newsWebView.evaluateJavascript("execjs(" + strJson + ")", null);
        }
    }

    ;

    /**
     * A double tap sends a window change through notifyWindowChange.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            notifyWindowChange();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        /**
         * Returns true because the mainLayout touch listener returns the detector's result. A
         * false on the down event would stop the rest of the gesture reaching it, so no double tap
         * could be seen.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

    /**
     * On layout 3 the level rises by one up to 5, is saved and is pushed to the page. Elsewhere
     * the offset and the WebView size both grow by 2, the offset is saved, and the buttons are
     * rechecked, so going from 8 to 10 with default bounds disables zoom up.
     */
    private OnClickListener increaseFontClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (AppConfig.layoutType == 3) {
                if (textSizeStage3 < 5) {
                    textSizeStage3 = textSizeStage3 + 1;
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();
                    preferenceStore.putInt("NewsDetailStage3Textsize", textSizeStage3);
                    buildFontSizeJson();
                    newsWebView.loadUrl("javascript: execjs('" +
                            fontSizeJson.toString() + "')");
                }
            } else {
                fontSize += 2;
                webFontSize += 2;
                ConfigUtil.save(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));
                updateZoomButtons();
                applyFontSize();
            }
        }
    };
    /**
     * Mirror of the increase listener. The layout-3 level stops at 1, and the offset falls by 2
     * until it equals zoomMin, which disables zoom down.
     */
    private OnClickListener decreaseFontClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (AppConfig.layoutType == 3) {
                if (textSizeStage3 > 1) {
                    textSizeStage3 = textSizeStage3 - 1;
                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                    preferenceStore.open();
                    preferenceStore.putInt("NewsDetailStage3Textsize", textSizeStage3);
                    buildFontSizeJson();
                    newsWebView.loadUrl("javascript: execjs('" +
                            fontSizeJson.toString() + "')");
                }
            } else {
                fontSize -= 2;
                webFontSize -= 2;
                ConfigUtil.save(activity, "NEWS_FONT_SIZE", String.valueOf(fontSize));
                updateZoomButtons();
                applyFontSize();
            }
        }
    };
    /**
     * Cycles the level upward and wraps from 5 back to 1, so repeated taps from the default go 3,
     * 4, 5, 1, 2. The level is saved each time.
     */
    private OnClickListener stage3ZoomClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (textSizeStage3 < 5) {
                textSizeStage3 = textSizeStage3 + 1;
            } else {
                textSizeStage3 = 1;
            }
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            preferenceStore.putInt("NewsDetailStage3Textsize", textSizeStage3);
            buildFontSizeJson();
            newsWebView.loadUrl("javascript: execjs('" +
                    fontSizeJson.toString() + "')");
        }
    };
    /**
     * Moves forward one article and refreshes the buttons and header before fetching. Off layout 3
     * the WebView is emptied first, so the previous article does not stay visible while the next
     * one loads.
     */
    private OnClickListener nextPageClickListener = new OnClickListener() {
        public void onClick(View v) {
            newsPosition++;
            updatePageButtons();
            showNewsItem();
            if (AppConfig.layoutType != 3) {
                newsWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }
            requestNewsDetail();
        }
    };
    /**
     * Same steps as the next-page listener, moving back one article.
     */
    private OnClickListener previousPageClickListener = new OnClickListener() {
        public void onClick(View v) {
            newsPosition--;
            updatePageButtons();
            showNewsItem();
            if (AppConfig.layoutType != 3) {
                newsWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }
            requestNewsDetail();
        }
    };

    /**
     * Shares newsBody as fetched, which is the body HTML, under the SHARE_DIALOG_TITLE string.
     */
    private OnClickListener shareClickListener = new OnClickListener() {
        public void onClick(View v) {
            AlertHelper.shareText(activity, strings.getProperty("SHARE_DIALOG_TITLE"), newsBody);
        }
    };

    /**
     * On a tablet with layout type 1, every back-stack entry is popped inclusively. On other
     * tablet layouts, the window change is undone first when asked, and the parent gets
     * onActivityResult(100, 100, null). In both tablet cases one more entry is popped afterwards;
     * phones pop only the top entry.
     */
    private void closeDetail(boolean shouldNotify) {
        if (isTablet) {
            if (AppConfig.layoutType == 1) {
                // popBackStack is asynchronous, so the count and the entries read here stay fixed
                // while the loop queues its pops.
                int len = getFragmentManager().getBackStackEntryCount();

                for (int i = 0; i < len; i++) {
                    int id = getFragmentManager().getBackStackEntryAt(i).getId();

                    getFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                new StockMainFragment();
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", arguments.getString("FRAME"));
                bundle.putParcelable("stkItem", stockItem);
            } else {
                // shouldNotify is false from MSG_CLOSE and true from the back button. Only the
                // back button restores a window state that changed while the detail was open.
                if (shouldNotify && restoreWindowState != windowStatus) {
                    notifyWindowChange();
                }
                getParentFragment().onActivityResult(100, 100, null);
            }
            getFragmentManager().popBackStack();
        } else {

            getFragmentManager().popBackStack();
        }
    }

    /**
     * Does nothing without a FRAME argument. Otherwise it broadcasts NOTIFICATION_WINDOW_CHANGE
     * naming that frame on the observer bus.
     */
    private void notifyWindowChange() {
        String frameString = arguments.getString("FRAME");

        if (frameString != null) {
            Bundle bundle = new Bundle();

            bundle.putString("FRAME", frameString);
            ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
        }
    }

    /**
     * Builds the newsbody.init command from the current title, time, body and text level. A
     * JSONException leaves a partly filled object, which is still sent.
     */
    private void buildNewsBodyJson() {
        newsBodyJson = new JSONObject();
        try {
            newsBodyJson.put("cmd", "newsbody.init");

            newsBodyJson.put("title", newsTitle);


            newsBodyJson.put("time", newsTime);

            newsBodyJson.put("body", newsBody);
            newsBodyJson.put("size", textSizeStage3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the newsbody.setfontsize command carrying only the current level.
     */
    private void buildFontSizeJson() {
        fontSizeJson = new JSONObject();
        try {
            fontSizeJson.put("cmd", "newsbody.setfontsize");
            fontSizeJson.put("size", textSizeStage3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress overlay, then queries server S for the article id at index 1 of the
     * current entry; the back button returns that same value as NEWS_ID. If resultCode and
     * errorCode are both 0, the callback posts the body as MSG_SHOW_CONTENT; otherwise it toasts
     * the server message. Progress is hidden in every outcome.
     */
    private void requestNewsDetail() {
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        int ret = -1;
        final String telegram;

        try {
            telegram = RequestBuilder.getInstance().buildQuery("STK",
                    newsList.get(newsPosition).getValues()[1]);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            return;
        }
        // A negative return from publishQuery is turned into a message by getTelegramErrorMessage,
        // and both the loading dialog and the overlay are cleared.
        if ((ret = PublishTelegram.getInstance().publishQuery("S",
                telegram, new QueryCallback() {

                    @Override
                    public void onResponse(QueryResult results) {
                        handler
                                .sendEmptyMessage(MSG_HIDE_PROGRESS);
                        if (results.resultCode == 0
                                && results.errorCode == 0) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_CONTENT;
                            msg.obj = AlertHelper.bytesToString(results.content);
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.show(activity,
                                    results.message);
                            handler
                                    .sendEmptyMessage(MSG_HIDE_PROGRESS);
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(activity, strings
                                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        handler
                                .sendEmptyMessage(MSG_HIDE_PROGRESS);
                    }

                })) < 0) {
            ToastUtil.show(activity, getTelegramErrorMessage(ret));
            loadingIndicator.dismissProgressDialog();
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
        return;
    }

    /**
     * Layout 3 only stores the date and title for buildNewsBodyJson. Other layouts write them into
     * the header with a 1-based counter, so position 2 of a 7-item list shows 3/7.
     */
    private void showNewsItem() {
        try {
            String[] infos = newsList.get(newsPosition).getValues();
            if (AppConfig.layoutType == 3) {
                newsTime = infos[0];
                newsTitle = infos[4];
            } else {
                dateText.setText(infos[0]);
                pageText.setText(String.format("%s/%s", String.valueOf(newsPosition + 1), newsList
                        .size()));
                titleText.setText(infos[4]);
            }
        } catch (Exception e) {
            // Any failure, such as a bad index, shows dashes in place of date, page and title.
            e.printStackTrace();
            dateText.setText("-");
            pageText.setText("-/-");
            titleText.setText("-");
        }
    }

    /**
     * Only the WebView follows the zoom level. The title is reset to a fixed 18 units converted by
     * ViewUtil.toPixels.
     */
    private void applyFontSize() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.toPixels(activity, 18));
        newsWebView.getSettings().setDefaultFontSize(webFontSize);
    }

    /**
     * Layout 3 disables and hides the left arrow on the first article and the right arrow on the
     * last. Other layouts disable pageDown (previous) and pageUp (next) at those ends. A one-item
     * list disables both.
     */
    private void updatePageButtons() {
        if (AppConfig.layoutType == 3) {
            stage3LeftButton.setEnabled(true);
            stage3LeftButton.setVisibility(View.VISIBLE);
            stage3RightButton.setEnabled(true);
            stage3RightButton.setVisibility(View.VISIBLE);
            if (newsPosition == 0) {
                stage3LeftButton.setEnabled(false);
                stage3LeftButton.setVisibility(View.INVISIBLE);
            }
            if (newsPosition == newsList.size() - 1) {
                stage3RightButton.setEnabled(false);
                stage3RightButton.setVisibility(View.INVISIBLE);
            }
        } else {
            pageUpButton.setEnabled(true);
            pageDownButton.setEnabled(true);
            if (newsPosition == 0) pageDownButton.setEnabled(false);
            if (newsPosition == newsList.size() - 1) pageUpButton.setEnabled(false);
        }
    }

    /**
     * Checks for equality with the bounds. Starting from 0 with the default bounds of -10 and 10,
     * steps of 2 land on them exactly.
     */
    private void updateZoomButtons() {
        if (AppConfig.layoutType != 3) {
            zoomUpButton.setEnabled(true);
            zoomDownButton.setEnabled(true);
            if (fontSize == zoomMin) zoomDownButton.setEnabled(false);
            if (fontSize == zoomMax) zoomUpButton.setEnabled(false);
        }
    }

    /**
     * String notifications go straight to dispatchNotification.
     */
    @Override
    public void onNotification(String notificationType, Bundle data) {

        dispatchNotification(notificationType, data);
    }

    /**
     * Fetches the current article again when an event for server S reports status 0. S is the same
     * server that publishQuery uses.
     */
    @Override
    protected void onTelegramEvent(TelegramEvent event) {
        super.onTelegramEvent(event);
        if (event.status == 0 && event.serverId.equals("S")) {
            requestNewsDetail();
        }
    }

    @Override
    public void onItemsChanged(String[] items, String searchString) {

    }

    /**
     * Posts the item so that validation and the dialogs in MSG_STOCK_ITEM run on the handler
     * rather than on the caller's thread.
     */
    @Override
    public void onStockItemSelected(STKItem item) {

        Message msg = handler.obtainMessage(MSG_STOCK_ITEM, item);
        handler.sendMessage(msg);
    }

    /**
     * Maps a result code to text through getTelegramErrorMessage.
     */
    @Override
    public String getErrorMessage(int resultCode) {
        return getTelegramErrorMessage(resultCode);
    }

    /**
     * Hides the action bar on phones and on layout type 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isTablet || AppConfig.layoutType == 0) {
            getSupportActionBar().hide();
        }
    }

    /**
     * On first creation, the list, position, stock item and both window states come from the
     * arguments. On re-creation they come from the bundle written by onSaveInstanceState, which
     * also restores the last body in NewsDetail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            stockItem = arguments.getParcelable("stkItem");
            newsList = arguments
                    .getParcelableArrayList("NewsData");
            newsPosition = arguments
                    .getInt("NewsDataPosition");
            windowStatus = arguments
                    .getInt("STATUS");
            restoreWindowState = arguments
                    .getInt("RestoreWindowState");
        } else {
            windowStatus = savedInstanceState
                    .getInt("STATUS");
            stockItem = savedInstanceState
                    .getParcelable("stkItem");
            newsDetail = savedInstanceState
                    .getString("NewsDetail");
            newsList = savedInstanceState
                    .getParcelableArrayList("NewsData");
            newsPosition = savedInstanceState
                    .getInt("NewsDataPosition");
            restoreWindowState = savedInstanceState
                    .getInt("RestoreWindowState");
        }
    }

    /**
     * Builds the action bar view and the detail layout, picks one of two WebViews by layout type,
     * and finishes by syncing the buttons and header to newsPosition. The body itself is requested
     * in onResume or on a telegram event.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Tablets subscribe to WINDOW_CHANGE and WINDOW_TOUCH here, and onDestroyView removes
        // them. Phones run the base view creation with skipBaseView set.
        if (isTablet) {
            ObserverHub.observerBus.addObserver(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.addObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
        } else {
            skipBaseView = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        properties =
                LanguageManager.loadMessages(activity);
        configProperties =
                LanguageManager.loadSettings(activity);

        View tempView = inflater.inflate(R.layout.actionbar_normal, container, false);

        headerTitleView = tempView.findViewWithTag("Text");
        headerTitleView.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // heightPixels divided by density times 160 gives the display height in inches, which is
        // then divided by MAX. For example, 1920 pixels at density 3 gives 1920 / 480 / 3, about
        // 1.33.
        screenDensityScale = dm.heightPixels
                / (dm.density * 160.0f)
                / MAX;
        //關閉鈕按鈕
        Button leftBtn = (Button) tempView.findViewWithTag("BtnLeft");
        // On layout 3 the left bar button is restyled and just pops the back stack, and the right
        // bar button is hidden.
        if ((AppConfig.layoutType == 3)) {
            leftBtn.setBackgroundResource(R.drawable.btn_back_2);
            ViewGroup.MarginLayoutParams newLayoutParam =
                    (ViewGroup.MarginLayoutParams) leftBtn.getLayoutParams();
            newLayoutParam.width = activity.getResources().
                    getDimensionPixelSize(R.dimen.actionbar_button_width);
            newLayoutParam.height = activity.getResources().
                    getDimensionPixelSize(R.dimen.actionbar_button_height);

            leftBtn.setLayoutParams(newLayoutParam);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            View rightBtn = tempView.findViewWithTag("BtnRight");
            rightBtn.setVisibility(View.GONE);
        }
        // Layout 3 shows the bar title from the TitleName argument, aligns it after the left
        // button, and loads the saved text level.
        if (AppConfig.layoutType == 3) {
            View zoomButtonStage3 =
                    tempView.findViewWithTag("ZoomBtnStage3Right");
            zoomButtonStage3.setVisibility(View.VISIBLE);
            headerTitleView.setVisibility(View.VISIBLE);
            ((TextView) headerTitleView).setGravity(Gravity.LEFT);
            ((TextView) headerTitleView).setTextColor(0xFFFFFFFF);
            String titleString = arguments
                    .getString("TitleName");

            ((TextView) headerTitleView).setText(titleString);

            RelativeLayout textLayout =
                    (RelativeLayout) tempView.findViewWithTag("TextLayout");
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) headerTitleView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            headerTitleView.setLayoutParams(params);
            RelativeLayout.LayoutParams textLayoutParams =
                    (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.BtnLeft);
            textLayout.setLayoutParams(textLayoutParams);
            //設定字體大小
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            textSizeStage3 = preferenceStore.getInt("NewsDetailStage3Textsize", 3);

            zoomImageButton =
                    (ImageButton) tempView.findViewById(R.id.stage3_zoom_button);
            zoomImageButton.setOnClickListener(stage3ZoomClickListener);

            shareImageButton =
                    (ImageButton) tempView.findViewById(R.id.stage3_share_button);
            shareImageButton.setOnClickListener(shareClickListener);

            // The inflated bar view becomes the custom action bar only on layout 3.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setBackgroundDrawable(null);
            getSupportActionBar().setCustomView(tempView);
        }

        if (AppConfig.layoutType == 0) {
            loadingIndicator.hideMenu();
            loadingIndicator.setMenuHidden(true);
        }
        // The detector only receives events from the mainLayout listener on layout type 2.
        gestureDetector =
                new GestureDetector(activity, new DoubleTapListener());
        rootView =
                inflater.inflate(
                        R.layout.fragment_stock_news_detail,
                        container, false);

        ((ScrollView) rootView.findViewById(R.id.scroll_view))
                .setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        ((ScrollView) rootView.findViewById(R.id.scroll_view)).setFocusable(true);
        ((ScrollView) rootView.findViewById(R.id.scroll_view)).setFocusableInTouchMode(true);
        ((ScrollView) rootView.findViewById(R.id.scroll_view))
                .setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Takes focus on touch and returns false, so the ScrollView still handles
                        // scrolling.
                        v.requestFocusFromTouch();
                        return false;
                    }
                });
        ((RelativeLayout) rootView.findViewById(R.id.mainLayout))
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Layout 2 feeds the double-tap detector. Other layouts consume every
                        // touch on the main layout without acting on it.
                        if (AppConfig.layoutType == 2) {
                            return gestureDetector.onTouchEvent(event);
                        }
                        return true;
                    }
                });
        progressBar =
                (RelativeLayout) rootView.findViewWithTag("ProgressBar");
        zoomMax =
                Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MAX", "10"));
        zoomMin =
                Integer.parseInt(configProperties.getProperty("NEWS_LIST_ZOOM_MIN", "-10"));

        String fontSizeConfig =
                ConfigUtil.load(activity, "NEWS_FONT_SIZE");
        // A missing or non-numeric saved value falls back to 0, so the WebView starts at its own
        // default size.
        try {
            fontSize = Integer.parseInt(fontSizeConfig);
        } catch (Exception e) {
            fontSize = 0;
        }

        backButton =
                (DratetoButton) rootView.findViewWithTag("BtnBack");

        backButton.setText(properties.getProperty("NEWS_DETAIL_BACK", ""));
        if (AppConfig.layoutType == 0) {
            backButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // a detail that the host shows on its own (a stock page's news row) has no parent to report to
                if (AppConfig.layoutType == 3 || AppConfig.layoutType == 0 || getParentFragment() == null) {
                    AlertHelper.hideKeyboard(activity, v);
                    // Reports the current article id to the target fragment, if one was set,
                    // before popping itself.
                    Fragment parentFragment = getTargetFragment();
                    if (parentFragment != null) {
                        Intent intent = new Intent();
                        intent.putExtra("NEWS_ID", newsList.get(newsPosition)
                                .getValues()[1]);
                        parentFragment.onActivityResult(100,
                                NewsListFragment.detailRequestCode, intent);
                    }
                    getFragmentManager().popBackStack();

                } else {
                    // Reports the id to the parent, then closes through closeDetail(true), which
                    // may restore the window state.
                    Intent intent = new Intent();
                    intent.putExtra("NEWS_ID", newsList.get(newsPosition)
                            .getValues()[1]);
                    getParentFragment().onActivityResult
                            (100,
                                    NewsListFragment.detailRequestCode, intent);

                    closeDetail(true);
                }
            }
        });

        RelativeLayout.LayoutParams backBtnParams =
                (RelativeLayout.LayoutParams) backButton.getLayoutParams();

        // Layout type 0 gets a smaller back button, 12 units of text and 50 wide, and keeps the
        // action bar hidden.
        if (AppConfig.layoutType == 0) {
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ViewUtil.toPixels(activity, 12));
            backBtnParams.width =
                    (int) ViewUtil.toPixels(activity, 50);
            headerTitleView.setVisibility(View.GONE);
            getSupportActionBar().hide();
        } else {
            backBtnParams.leftMargin =
                    (int) ViewUtil.toPixels(activity, 5);
        }
        backButton.setLayoutParams(backBtnParams);

        // Layout 3 uses arrow, zoom and share image buttons. Other layouts wire text buttons to
        // the zoom and page listeners instead.
        if (AppConfig.layoutType == 3) {
            stage3LeftButton = (ImageButton) rootView.findViewById(R.id.stage3_webview_left_button);
            stage3LeftButton.setOnClickListener(previousPageClickListener);
            stage3RightButton =
                    (ImageButton) rootView.findViewById(R.id.stage3_webview_right_button);
            stage3RightButton.setOnClickListener(nextPageClickListener);

            rootView.findViewById(R.id.zoom_button_stage3_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.zoom_change_button_layout).setVisibility(View.GONE);
            stage3ZoomButton = (ImageButton) rootView.findViewById(R.id.stage3_zoom_button);
            stage3ZoomButton.setOnClickListener(stage3ZoomClickListener);
            PreferenceStore preferenceStore = new PreferenceStore(activity);
            preferenceStore.open();
            textSizeStage3 = preferenceStore.getInt("NewsDetailStage3Textsize", 3);

            stage3ShareButton = (ImageButton) rootView.findViewById(R.id.stage3_share_button);
            stage3ShareButton.setOnClickListener(shareClickListener);

            // The in-layout title is hidden because the local page receives the title through
            // buildNewsBodyJson.
            rootView.findViewWithTag("ViewNewsTitle").setVisibility(View.GONE);
        } else {
            //放大鈕
            zoomUpButton =
                    (DratetoButton) rootView.findViewWithTag("BtnZoomUp");
            zoomUpButton.setContentDescription("btnZoomUp");
            zoomUpButton.setOnClickListener(increaseFontClickListener);
            //縮小鈕
            zoomDownButton =
                    (DratetoButton) rootView.findViewWithTag("BtnZoomDown");
            zoomDownButton.setOnClickListener(decreaseFontClickListener);
            zoomDownButton.setContentDescription("btnZoomDown");
            //上一頁鈕(變成下一頁)
            pageUpButton =
                    (DratetoButton) rootView.findViewWithTag("BtnPageUp");
            pageUpButton.setOnClickListener(nextPageClickListener);
            pageUpButton.setContentDescription("BtnPageUp");
            pageDownButton =
                    (DratetoButton) rootView.findViewWithTag("BtnPageDown");
            pageDownButton.setContentDescription("BtnPageDown");
            pageDownButton.setOnClickListener(previousPageClickListener);
        }

        dateText =
                (TextView) rootView.findViewWithTag("TextDate");

        RelativeLayout.LayoutParams dateTextParams =
                (RelativeLayout.LayoutParams) dateText.getLayoutParams();

        dateTextParams.leftMargin =
                (int) ViewUtil.toPixels(activity, 5);
        dateText.setLayoutParams(dateTextParams);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ViewUtil.toPixels(activity, 16));

        pageText =
                (TextView) rootView.findViewWithTag("TextPage");
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) ViewUtil.toPixels(activity, 16));

        titleText =
                (TextView) rootView.findViewWithTag("TextTitle");

        LinearLayout.LayoutParams titleTextParams =
                (LinearLayout.LayoutParams) titleText.getLayoutParams();

        titleTextParams.leftMargin =
                (int) ViewUtil.toPixels(activity, 5);
        titleTextParams.topMargin =
                (int) ViewUtil.toPixels(activity, 5);
        titleTextParams.rightMargin =
                (int) ViewUtil.toPixels(activity, 5);
        titleTextParams.bottomMargin =
                (int) ViewUtil.toPixels(activity, 5);
        titleText.setLayoutParams(titleTextParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtil.toPixels(activity, 18));
        // Each layout keeps its own WebView container and hides the other one.
        if (AppConfig.layoutType == 3) {
            rootView.findViewById(R.id.webview_layout).setVisibility(View.GONE);
            newsWebView = (NewsDetailWebView) rootView.findViewById(R.id.stage3_webview);
            newsWebView.setBackgroundColor(0xFF313131);
        } else {
            rootView.findViewById(R.id.webview_stage3_layout).setVisibility(View.GONE);
            newsWebView = (NewsDetailWebView) rootView.findViewWithTag("Webview");
        }
        // History and cache are cleared so no earlier article is served again from the WebView.
        newsWebView.clearHistory();
        newsWebView.clearCache(true);

        pageFinished = false;
        // JavaScript is enabled because the layout-3 page is filled only through execjs calls. Any
        // exception during this setup is swallowed.
        if (AppConfig.layoutType == 3 && !pageFinished) {
            try {
                rootView.findViewById(R.id.news_detail_layout).setBackgroundColor(
                        ColorUtil.toColor(ThemeColors.newsDetailBackground));
                rootView.findViewById(R.id.news_date_layout).setVisibility(View.GONE);
                rootView.findViewWithTag("TextTitle").setVisibility(View.GONE);
                newsWebView.getSettings().setJavaScriptEnabled(true);
                newsWebView.setWebViewClient(new PageFinishedClient());
                // Swipes move by one like the arrows but check the bounds themselves. A swipe past
                // either end undoes the change, so onPrevious at position 0 stays at 0 and sends
                // no request.
                newsWebView.setSwipeListener(
                        activity,
                        new NewsDetailWebView.SwipeListener() {

                            @Override
                            public void onPrevious() {
                                newsPosition--;
                                if (newsPosition < 0) {
                                    newsPosition++;
                                } else {
                                    updatePageButtons();
                                    showNewsItem();
                                    requestNewsDetail();
                                }
                            }

                            @Override
                            public void onNext() {
                                newsPosition++;
                                if (newsPosition > newsList.size() - 1) {
                                    newsPosition--;
                                } else {
                                    updatePageButtons();
                                    showNewsItem();
                                    requestNewsDetail();
                                }
                            }

                            @Override
                            public void onSwipeUp() {
                            }

                            @Override
                            public void onSwipeDown() {
                            }

                        }
                );
            } catch (Exception e) {
            }
        } else {
            newsWebView.setBackgroundColor(Color.TRANSPARENT);
            newsWebView.setUnlockTouch(false);
            newsWebView.setVerticalScrollBarEnabled(true);

            // The saved offset is applied on top of the WebView's current default size.
            webFontSize =
                    newsWebView.getSettings().getDefaultFontSize() + fontSize;

            newsWebView.getSettings().setDefaultFontSize(webFontSize);

            // UrlWebViewClient is given this fragment as its callback, and getErrorMessage
            // supplies its text.
            urlWebViewClient =
                    new UrlWebViewClient(activity, loadingIndicator, properties);
            urlWebViewClient.setMessageCallback(this);
            newsWebView.setWebViewClient(urlWebViewClient);
        }
        // Runs before any body arrives, so the header and button states match newsPosition from
        // the start.
        updateZoomButtons();
        updatePageButtons();
        showNewsItem();
        return rootView;
    }

    /**
     * Detaches the WebView from rootView, then clears and destroys it. Setting the field to null
     * makes a repeated call skip this block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (newsWebView != null) {
            if (rootView != null) {
                ((ViewGroup) rootView).removeView(newsWebView);
            }
            newsWebView.removeAllViews();
            newsWebView.clearCache(true);
            newsWebView.clearHistory();
            newsWebView.destroy();
            newsWebView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bar this item hides comes back for the screen shown after it.
        getSupportActionBar().show();
        if (isTablet) {
            ObserverHub.observerBus.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
        }
        // Drops pending messages, so a late network reply cannot update views that no longer
        // exist.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when the S socket is connected. Otherwise the fetch waits for an S telegram
        // event with status 0.
        if (PushManager.getInstance().isSocketConnected("S")) {
            requestNewsDetail();
        }
        if (AppConfig.layoutType == 0) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Writes the same keys that onCreate reads when the fragment is re-created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATUS", windowStatus);
        outState.putInt("RestoreWindowState", restoreWindowState);
        outState.putParcelable("stkItem", stockItem);
        outState.putParcelableArrayList("NewsData", newsList);
        outState.putInt("NewsDataPosition", newsPosition);
        outState.putString("NewsDetail", newsDetail);
    }

    /**
     * Embedded instances only record AFTER_STATUS. Others also post MSG_WINDOW_STATE with the
     * before and after states in arg1 and arg2. WINDOW_TOUCH forwards its extra bundle to
     * MSG_TOUCH for the visibility toggle.
     */
    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle data, Bundle extra) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (embedded) {
                windowStatus =
                        data.getInt("AFTER_STATUS");
            } else {
                Message msg = new Message();
                msg.what = MSG_WINDOW_STATE;
                msg.arg1 =
                        data.getInt("BEFORE_STATUS");
                msg.arg2 =
                        data.getInt("AFTER_STATUS");
                windowStatus = msg.arg2;
                handler.sendMessage(msg);
            }
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = MSG_TOUCH;
            msg.setData(extra);
            handler.sendMessage(msg);
        }
    }

}
