/*
 * Shows one article from a list of news entries in a WebView, with a title bar to step between
 * articles, a font and theme popup, a tappable line of related stock names and, when not embedded,
 * a share menu and a collapsible list of related stock quotes. The embedded flag picks between a
 * composite layout inside a parent fragment and a custom action bar view. Each article change runs
 * showCurrentNews, which reloads the page and requests the article's detail. That reply fills
 * relatedResponse, which both the related-stock line and the quote request read. Network listeners
 * hand most view updates to uiHandler as Messages, and the zoom step and light/dark choice persist
 * in the "NewChannel" preference store.
 */
package com.drateto.function.news;


import app.net.ByteCodec;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.drateto.function.BaseFragment;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StockActionDialog;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoScrollView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.WarrantBottomDialog;

import app.ui.Analytics;
import app.ui.AlertHelper;

import app.settings.SettingKeys;

import dialog.DialogUtil;

import observer.ObserverHub;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import model.TextNews;

import action.ActionHub;

import app.net.PacketListener;
import app.net.TelegramResponse;

import org.json.JSONException;
import org.json.JSONObject;

import parse.ParseResult;

import request.TextNewsRequest;

import common.AppLogger;
import storage.PreferenceStore;

import telegram.QuoteTelegram;

import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.ToastUtil;

public class NewsDetailFragment extends BaseFragment {
    /**
     * Index into newsList of the article on screen. The title-bar buttons and the fling handler
     * change it, and it is saved and restored with the instance state.
     */
    private int newsPosition;
    private ArrayList<GetNewsData> newsList;
    private DratetoActionBarButton backButton;
    private TextView titleText;
    private View fontButton;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private View previousButton;
    private View nextButton;
    private TextView relatedText;
    private WebView webView;
    private TextView moreButton;
    private TextView stockButton;
    private RecyclerView stockList;
    private NewsStockAdapter stockAdapter;
    private ListPopupWindow moreMenu;
    private GestureDetector gestureDetector;
    private View titleBar;
    private View contentView;
    private boolean firstLoad;
    private PreferenceStore preferences;
    private PopupWindow fontPopup;
    /**
     * Index into textZoomLevels, persisted under "WebViewSize". It is clamped to 0..4 on load and
     * by the font popup's minus and plus buttons.
     */
    private int textZoomIndex;
    /**
     * Percent values for WebSettings.setTextZoom. For example, index 2 gives 130% text.
     */
    private final int[] textZoomLevels = new int[]{100, 115, 130, 145, 160};
    /**
     * Highest reply sequence already applied to the stock rows. It starts at 0, so the first reply
     * with a positive sequence is accepted.
     */
    private int lastSequence;
    /**
     * Whether the related-stock panel is open. It decides whether a detail reply also triggers a
     * quote request.
     */
    private boolean stockExpanded;
    /**
     * First item of the last detail reply, parsed as TextNews. It is null before a reply arrives
     * or when parsing fails, and readers treat null as no related stocks.
     */
    private TextNews relatedResponse;
    /**
     * Row order matches the positions handled in the menu's click listener: 0 share, 1 open in
     * browser, 2 copy link, 3 cancel, which only dismisses.
     */
    private final String[] menuItems = new String[]{
            "分享", "使用瀏覽器開啟", "複製連結", "取消"
    };
    /**
     * Plain label text kept across recreation. Only the label is saved, not the built spannable,
     * which is rebuilt when onViewCreated requests the detail again.
     */
    private String relatedLabel;
    private int themeMode;
    /**
     * Themed URL of the article being loaded. NewsWebViewClient compares finished URLs against it
     * to know when to clear history.
     */
    private String pendingUrl;
    private final int msgLoadNews = 1;
    private final int msgLoadStocks = 2;
    /**
     * What-codes handled by uiHandler: 1 sets the related line, 2 replaces the stock rows, 3
     * resets the title bar height, 4 opens the action dialog for a tapped stock, and 5 shows an
     * error dialog.
     */
    private final int msgSetTitle = 1;
    private final int msgUpdateStocks = 2;
    private final int msgSetHeight = 3;
    private final int msgShowItem = 4;
    private final int msgShowError = 5;

    /**
     * Runs after newsPosition changes. It blanks the page so the old article does not linger,
     * collapses and empties the stock panel in standalone mode, reloads the page through
     * applyThemeColors, and requests the new article's detail.
     */
    private void showCurrentNews() {
        // Loading about:blank first adds a history entry, which onPageFinished later clears once
        // pendingUrl finishes.
        webView.loadUrl("about:blank");
        if (!embedded) {
            if (stockExpanded) {
                stockExpanded = false;
                stockList.setVisibility(View.GONE);
                stockButton.setTextColor(0xffe1e1e1);
                stockButton.setCompoundDrawables(arrowDownDrawable, null, null, null);
            }
            titleText.setText(URLDecoder.decode(newsList.get(newsPosition).title));
            // With null items, getItemCount returns 1, so only the header row remains until new
            // quotes arrive.
            stockAdapter.setItems(null);
            stockAdapter.notifyDataSetChanged();
        }
        if (newsList.size() > 0) {
            if (!embedded || AppConfig.frameMode == 0) {
                ToastUtil.show(activity, URLDecoder.decode(newsList.get(newsPosition).title));
            }
            applyThemeColors();
            // This is built the same way as the URL applyThemeColors just passed to loadUrl, so
            // the equality test in onPageFinished can match. Because loading is asynchronous, the
            // value is in place before the page finishes.
            pendingUrl = appendThemeParam(newsList.get(newsPosition).url);
            relatedLabel = "相關：";
            relatedText.setText("相關：");
            // The related line has just been reset to the bare label, and this request rebuilds
            // it.
            loadNewsDetail();
        }
    }

    /**
     * Enables both buttons and then disables the one at the edge. With three entries, position 0
     * disables previous and position 2 disables next. With a single entry the first branch wins,
     * so only previous is disabled.
     */
    private void updateNavButtons() {
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
        if (newsPosition == 0) {
            previousButton.setEnabled(false);
        } else if (newsPosition == newsList.size() - 1) {
            nextButton.setEnabled(false);
        }
    }

    // News types 2 and 3 are themed web pages that take a light/dark query parameter.
    private String appendThemeParam(String url) {
        // For type 2 with the preference unset, the default true applies, and ".../a.html" becomes
        // ".../a.html?theme=light". Every other type returns the URL unchanged.
        if (newsList.get(newsPosition).type == 2 ||
                newsList.get(newsPosition).type == 3) {
            if (preferences.getBoolean(PrefKeys.NEWS_LIGHT_THEME, true)) {
                url = url + "?theme=light";
            } else {
                url += "?theme=dark";
            }
        }
        return url;
    }

    /**
     * Builds the label followed by comma-separated decoded stock names, each wrapped in a
     * RelatedStockSpan that carries its code, then posts the result to uiHandler. For names of 2
     * and 3 characters, the spans cover 3..5 and 6..9, with the comma at 5.
     */
    private void buildRelatedStocksText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder("相關：");
        // i is the start offset of the next name. It begins after the 3-character label.
        int i = spannable.length();
        if (relatedResponse != null && relatedResponse.stocks != null) {
            for (int j = 0; j < relatedResponse.stocks.length; j++) {
                String content = URLDecoder.decode(relatedResponse.stocks[j].name);
                spannable.append(content);
                // The span runs from the name's start to the current end, so it covers exactly the
                // name just appended.
                spannable.setSpan(new RelatedStockSpan(relatedResponse.stocks[j].code),
                        i, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Advancing by the name's length and by one per comma keeps i equal to the
                // builder's length at the start of each loop.
                i += content.length();
                if (j != relatedResponse.stocks.length - 1) {
                    spannable.append("，");
                    i++;
                }
            }
        }
        // The line is applied by uiHandler rather than set here, and the handler skips the update
        // when relatedText is null.
        Message message = new Message();
        message.what = msgSetTitle;
        message.obj = spannable;
        uiHandler.sendMessage(message);
    }

    /**
     * Marks the article as read, sends a TextNewsRequest for its id, and on success parses the
     * related stocks, reports the id to the parent or target fragment and refreshes the related
     * line. A failure code posts msgShowError with the server message, and a closed connection
     * shows the timeout label as a toast.
     */
    private void loadNewsDetail() {
        String id = newsList.get(newsPosition).id;
        // Records the article id as a true flag in the "NewChannel" store.
        preferences.putBoolean(id, true);
        TextNewsRequest request = new TextNewsRequest(activity);
        request.request(id,
                Analytics.getInstance().getRequestKey(), new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // Replies that arrive after the fragment has detached are dropped before
                        // any view or parent fragment is touched.
                        if (detached) {
                            return;
                        }
                        if (response.errorCode == 0 && response.processCode == 0) {
                            Gson gson = new Gson();
                            try {
                                JSONObject jsonObject = new JSONObject(response.content);
                                // Only the first element of root.item is read. A JSONException
                                // or a missing root or item leaves relatedResponse null, and the
                                // related line then shows just the "相關：" label.
                                relatedResponse = gson.fromJson(jsonObject.optJSONObject("root").optJSONArray("item")
                                                .optJSONObject(0).toString(),
                                        TextNews.class);
                            } catch (JSONException | NullPointerException e) {
                                relatedResponse = null;
                            }
                            // Embedded, the parent always gets request code 10000 with the
                            // "NewsID" extra. Standalone, only a target fragment registered with
                            // code 10000 is told.
                            if (embedded) {
                                Intent intent = new Intent();
                                intent.putExtra("NewsID", id);
                                getParentFragment().onActivityResult(10000, 0, intent);
                            } else {
                                if (getTargetFragment() != null &&
                                        getTargetRequestCode() == 10000) {
                                    Intent intent = new Intent();
                                    intent.putExtra("NewsID", id);
                                    getTargetFragment().onActivityResult(10000, 0, intent);
                                }
                            }
                            // This runs even when relatedResponse is null, which leaves just the
                            // label.
                            buildRelatedStocksText();
                            if (!embedded) {
                                // Quotes are fetched here only if the panel is already open.
                                // Otherwise the first toggle of stockButton fetches them.
                                if (stockExpanded) {
                                    loadRelatedStockQuotes();
                                }
                            }
                        } else {
                            Message message = new Message();
                            message.what = msgShowError;
                            message.obj = response.message;
                            uiHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(activity, getLabels(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    }
                });
    }

    /**
     * Moves the header time to now, then sends a single quote query on channel "S" with every
     * related code joined by commas. For codes X and Y the query text is "X,Y". A newer successful
     * reply is parsed and posted as msgUpdateStocks.
     */
    private void loadRelatedStockQuotes() {
        // The timestamp advances even when the method returns early, but the header shows it only
        // after the adapter rebinds.
        if (stockAdapter != null) {
            stockAdapter.refreshTimestamp();
        }
        // With no related stocks, the rows already shown stay as they are.
        if (relatedResponse == null || relatedResponse.stocks == null || relatedResponse.stocks.length == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < relatedResponse.stocks.length; i++) {
            stringBuilder.append(relatedResponse.stocks[i].code);
            if (i != relatedResponse.stocks.length - 1) {
                stringBuilder.append(",");
            }
        }
        PublishTelegram.getInstance().send("S", QuoteTelegram.getInstance().buildQuery(String.valueOf(stringBuilder), null),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (detached) {
                            return;
                        }
                        // Ignore replies older than the latest one already shown.
                        if (response.errorCode == 0 && response.processCode == 0 &&
                                response.sequence > lastSequence) {
                            lastSequence = response.sequence;
                            // The decoded reply data is parsed as a QUERY result. Its items list
                            // goes to the adapter, which copies each item.
                            ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                    ConfigLoader.decode(response.data));
                            Message message = new Message();
                            message.what = msgUpdateStocks;
                            message.obj = result.items;
                            uiHandler.sendMessage(message);
                        }
                    }

                    // A closed connection gives no feedback for quote requests, and the old rows
                    // stay.
                    @Override
                    public void onClosed() {

                    }
                });
    }

    /**
     * Colors the related-text row, the WebView and the root view from the light/dark preference,
     * then reloads the article with its theme parameter. Themed types 2 and 3 follow the
     * preference for all three. Other types darken only the text row in dark mode, while the
     * WebView and root stay white.
     */
    private void applyThemeColors() {
        TextView view = contentView.findViewById(IdRes.text);
        if (newsList.get(newsPosition).type == 2 ||
                newsList.get(newsPosition).type == 3) {
            if (preferences.getBoolean(PrefKeys.NEWS_LIGHT_THEME, true)) {
                view.setBackgroundColor(0xfff2f2f2);
                view.setTextColor(0xff1a2125);
                webView.setBackgroundColor(0xffffffff);
                contentView.setBackgroundColor(0xffffffff);
            } else {
                view.setBackgroundColor(0xff131719);
                view.setTextColor(0xffc8c8c8);
                webView.setBackgroundColor(0xff131719);
                contentView.setBackgroundColor(0xff131719);
            }
        } else {
            if (preferences.getBoolean(PrefKeys.NEWS_LIGHT_THEME, true)) {
                view.setBackgroundColor(0xfff2f2f2);
                view.setTextColor(0xff1a2125);
                webView.setBackgroundColor(0xffffffff);
                contentView.setBackgroundColor(0xffffffff);
            } else {
                view.setBackgroundColor(0xff131719);
                view.setTextColor(0xffc8c8c8);
                webView.setBackgroundColor(0xffffffff);
                contentView.setBackgroundColor(0xffffffff);
            }
        }
        // This load shows the article. onCreateView, showCurrentNews and the theme switch all rely
        // on it.
        webView.loadUrl(appendThemeParam(newsList.get(newsPosition).url));
    }

    /**
     * Embedded in frame mode 0, the host action bar is hidden. Standalone, it is shown with the
     * custom view installed in onCreateView, and the loadingIndicator menu is hidden.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (embedded) {
            if (AppConfig.frameMode == 0) {
                getSupportActionBar().hide();
            }
        } else {
            getSupportActionBar().show();
            loadingIndicator.setMenuVisible(false);
        }
    }

    /**
     * firstLoad is set only on a fresh start, so the title toast in onViewCreated appears once and
     * not after recreation. The restore keys match those written in onSaveInstanceState.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            firstLoad = true;
            // The arguments must carry "NewsData" and "NewsPosition", and the position must be a
            // valid index, because many methods call newsList.get(newsPosition) directly.
            newsList = this.arguments.getParcelableArrayList("NewsData");
            newsPosition = this.arguments.getInt("NewsPosition");
            relatedLabel = "相關：";
        } else {
            newsList = savedInstanceState.getParcelableArrayList("NewsData");
            newsPosition = savedInstanceState.getInt("NewsPosition");
            relatedLabel = savedInstanceState.getString("RelativeText");
        }
    }

    /**
     * Reads the stored zoom step, prepares the arrow icons, inflates one of two layouts, wires the
     * title-bar buttons, configures the WebView and starts the first page load. It also attaches
     * the swipe detector and, in standalone mode, builds the share menu and the related-stock
     * panel.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        preferences = new PreferenceStore(activity);
        // The store must be opened on "NewChannel" before any read. The article-read flags, the
        // zoom step and the theme preference all live there.
        preferences.open("NewChannel");
        textZoomIndex = preferences.getInt("WebViewSize", 0);
        arrowDownDrawable = activity.getResources().getDrawable(DrawableIds.bk_icon_tab_relatedprice_normal);
        // setCompoundDrawables uses the drawable's own bounds, so each icon is given an explicit
        // 36dp square before use.
        arrowDownDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 36),
                (int) DisplayUtil.dpToPx(activity, 36));
        arrowUpDrawable = activity.getResources().getDrawable(DrawableIds.bk_icon_tab_relatedprice_pressed);
        arrowUpDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 36),
                (int) DisplayUtil.dpToPx(activity, 36));
        // A stored step beyond the table, for example 7, is reset to 0 and written back, so
        // textZoomLevels[textZoomIndex] stays in range later.
        if (textZoomIndex >= textZoomLevels.length) {
            textZoomIndex = 0;
            preferences.putInt("WebViewSize", 0);
        }
        // Embedded, the title bar is part of the composite layout and is forced to 36dp and black.
        // Standalone, it is inflated separately and installed as the action bar's custom view.
        if (embedded) {
            contentView = inflater.inflate(LayoutIds.fragment_news_channel_detail_composite, container, false);
            titleBar = contentView.findViewById(IdRes.root_title);
            themeMode = ObserverHub.settingsStore.getInt(SettingKeys.THEME_MODE);
            titleBar.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 36);
            titleBar.setBackgroundColor(0xff000000);
        } else {
            titleBar = inflater.inflate(LayoutIds.actionbar_news_channel_detail, container, false);
            getSupportActionBar().setCustomView(titleBar);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            contentView = inflater.inflate(LayoutIds.fragment_news_channel_detail, container, false);
            AlertHelper.setDefaultBackground(titleBar);
        }
        backButton = titleBar.findViewById(IdRes.back);
        titleText = titleBar.findViewById(IdRes.title);
        fontButton = titleBar.findViewById(IdRes.font);
        previousButton = titleBar.findViewById(IdRes.previous);
        nextButton = titleBar.findViewById(IdRes.next);
        if (embedded) {
            // INVISIBLE hides the title but keeps its space in the bar's layout.
            titleText.setVisibility(View.INVISIBLE);
        }
        backButton.setText(properties.getProperty("BACK", "返回"));
        ((ActivityCallbacks) activity).setupBackButton(backButton);
        // Embedded, the parent receives request code 100 before the back stack pops.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (embedded) {
                    getParentFragment().onActivityResult(100, 0, null);
                }
                getFragmentManager().popBackStack();
            }
        });
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        titleText.setText(URLDecoder.decode(newsList.get(newsPosition).title));
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) fontButton).setImageResource(DrawableIds.bk_navibar_font_pressed);
                GetNewsData data = newsList.get(newsPosition);
                // The popup is built once and reused. Its rows, switch and button listeners are
                // refreshed on each open because the article type can differ between opens.
                if (fontPopup == null) {
                    fontPopup = new PopupWindow();
                    View view = LayoutInflater.from(activity).inflate(LayoutIds.popupwindow_news_channel_font, null);
                    fontPopup.setContentView(view);
                    fontPopup.setOutsideTouchable(true);
                    fontPopup.setFocusable(true);
                    fontPopup.setBackgroundDrawable(new BitmapDrawable());
                    // The popup is half the screen width.
                    fontPopup.setWidth((int) (DisplayUtil.getScreenWidth(activity) * 1f / 2));
                    fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ((ImageView) fontButton).setImageResource(DrawableIds.bk_navibar_font_normal);
                        }
                    });
                }
                // Themed news types show a second row with the light/dark switch.
                if (data.type == 2 ||
                        data.type == 3) {
                    // Themed types get two 40dp rows split by the guideline at 50%. Other types
                    // get one 40dp row, with the guideline moved to the bottom so the theme
                    // group's space collapses.
                    fontPopup.setHeight((int) DisplayUtil.dpToPx(activity, 80));
                    Guideline guideline = fontPopup.getContentView().findViewById(IdRes.guideline_h1);
                    guideline.setGuidelinePercent(0.5f);
                } else {
                    fontPopup.setHeight((int) DisplayUtil.dpToPx(activity, 40));
                    Guideline guideline = fontPopup.getContentView().findViewById(IdRes.guideline_h1);
                    guideline.setGuidelinePercent(1f);
                }
                Group group1 = fontPopup.getContentView().findViewById(IdRes.group1);
                if (data.type == 2 ||
                        data.type == 3) {
                    group1.setVisibility(View.VISIBLE);
                } else {
                    group1.setVisibility(View.GONE);
                }
                preferences.open("NewChannel");
                boolean isLight = preferences.getBoolean(PrefKeys.NEWS_LIGHT_THEME, true);
                SwitchButton switchButton = fontPopup.getContentView().findViewById(IdRes.switch_btn);
                // The listener is removed before the switch is synced to the stored value.
                // Otherwise turnOn/turnOff would fire it, write the same preference back and
                // reload the page each time the popup opens.
                switchButton.setOnCheckedChangeListener(null);
                if (isLight) {
                    switchButton.turnOn();
                } else {
                    switchButton.turnOff();
                }
                switchButton.setOnCheckedChangeListener(new SwitchButton.CheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        preferences.open("NewChannel");
                        preferences.putBoolean(PrefKeys.NEWS_LIGHT_THEME, isChecked);
                        // Reapplying the colors also reloads the page with the new theme
                        // parameter.
                        applyThemeColors();
                    }
                });
                fontPopup.getContentView().findViewById(IdRes.font_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps down one zoom level, stopping at 0 (100%). Each step is persisted
                        // and applied to the WebView at once.
                        textZoomIndex--;
                        if (textZoomIndex < 0) {
                            textZoomIndex = 0;
                        }
                        preferences.putInt("WebViewSize", textZoomIndex);
                        webView.getSettings().setTextZoom(textZoomLevels[textZoomIndex]);
                    }
                });
                fontPopup.getContentView().findViewById(IdRes.font_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps up one zoom level, stopping at index 4. At 160%, pressing plus
                        // keeps 160%.
                        textZoomIndex++;
                        if (textZoomIndex >= textZoomLevels.length) {
                            textZoomIndex = textZoomLevels.length - 1;
                        }
                        preferences.putInt("WebViewSize", textZoomIndex);
                        webView.getSettings().setTextZoom(textZoomLevels[textZoomIndex]);
                    }
                });
                // The drop-down is shifted 70dp left of the font button.
                fontPopup.showAsDropDown(fontButton, (int) -DisplayUtil.dpToPx(activity, 70), 0);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the first entry, previous jumps to the last one. Next does the reverse at
                // the end of the list.
                if (newsPosition == 0) {
                    newsPosition = newsList.size() - 1;
                } else {
                    newsPosition--;
                }
                // The button states are updated before the new article is shown, so they match the
                // new position.
                updateNavButtons();
                showCurrentNews();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsPosition == newsList.size() - 1) {
                    newsPosition = 0;
                } else {
                    newsPosition++;
                }
                updateNavButtons();
                showCurrentNews();
            }
        });
        updateNavButtons();
        relatedText = contentView.findViewById(IdRes.text);
        // Replaces the default link handling so that RelatedStockSpan taps fire on touch release.
        relatedText.setMovementMethod(new ClickableLinkMovementMethod());
        relatedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        relatedText.setText(relatedLabel);
        webView = contentView.findViewById(IdRes.webview);
        // JavaScript, DOM storage and the database are enabled for the article pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(textZoomLevels[textZoomIndex]);
        webView.setWebViewClient(new NewsWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        activity.getCacheDir().getAbsolutePath();
        // pendingUrl is not set on this path, so the first article's page load leaves the WebView
        // history alone.
        applyThemeColors();
        // The WebView is not focusable, and the enclosing scroll view takes the gestures.
        webView.setFocusable(false);
        gestureDetector = new GestureDetector(activity, new SwipeGestureListener());
        // The scroll view passes touches to the detector, so horizontal flings over the article
        // switch between articles.
        DratetoScrollView scrollView = contentView.findViewById(IdRes.scroll_view);
        scrollView.setGestureDetector(gestureDetector);
        if (!embedded) {
            moreButton = contentView.findViewById(IdRes.more);
            moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            moreButton.setTextColor(0xffe1e1e1);
            moreButton.setText("更多功能");
            Drawable moreDrawable =
                    activity.getResources().getDrawable(DrawableIds.bk_icon_tab_more_normal);
            moreDrawable.setBounds(0, 0, (int) DisplayUtil.dpToPx(activity, 36),
                    (int) DisplayUtil.dpToPx(activity, 36));
            moreButton.setCompoundDrawables(moreDrawable, null, null, null);
            moreButton.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 16));
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is built lazily once and anchored to loadingIndicator's anchor
                    // view.
                    if (moreMenu == null) {
                        moreMenu = new ListPopupWindow(activity);
                        moreMenu.setAdapter(new ShareMenuAdapter());
                        moreMenu.setAnchorView(loadingIndicator.getAnchorView());
                        moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Every action uses the same themed URL that was loaded into the
                                // WebView.
                                String content = appendThemeParam(newsList.get(newsPosition).url);
                                if (position == 0) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, content);
                                    intent.setType("text/plain");
                                    startActivity(Intent.createChooser(intent, null));
                                } else if (position == 1) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                                    startActivity(Intent.createChooser(intent, null));
                                } else if (position == 2) {
                                    ClipboardManager manager = (ClipboardManager) activity
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("URL", content);
                                    // Without a clipboard service, a failure toast is shown
                                    // instead of copying.
                                    if (manager == null) {
                                        ToastUtil.show(activity, "複製連結失敗");
                                    } else {
                                        manager.setPrimaryClip(clipData);
                                        ToastUtil.show(activity, "已複製連結");
                                    }
                                }
                                // Every row, including cancel, closes the menu after its action.
                                moreMenu.dismiss();
                            }
                        });
                    }
                    moreMenu.show();
                    // The list view exists only after show, so the styling is applied afterwards.
                    // The height is set to wrap the four rows.
                    if (moreMenu.getListView() != null) {
                        moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        moreMenu.getListView().setVerticalFadingEdgeEnabled(false);
                        moreMenu.getListView().setFadingEdgeLength(0);
                        moreMenu.getListView().setDivider(new ColorDrawable(0xffc1c1c1));
                        moreMenu.getListView().setDividerHeight((int) DisplayUtil.dpToPx(activity, 1));
                    }
                }
            });
            contentView.findViewById(IdRes.line2).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 1);
            stockButton = contentView.findViewById(IdRes.stock);
            stockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            stockButton.setText("相關個股");
            stockButton.setTextColor(0xffe1e1e1);
            stockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the panel and restyles the button. A quote request is sent on both
                    // opening and closing.
                    stockExpanded = !stockExpanded;
                    if (stockExpanded) {
                        stockList.setVisibility(View.VISIBLE);
                        stockButton.setTextColor(0xff0c8bcf);
                        stockButton.setCompoundDrawables(arrowUpDrawable, null, null, null);
                    } else {
                        stockList.setVisibility(View.GONE);
                        stockButton.setTextColor(0xffe1e1e1);
                        stockButton.setCompoundDrawables(arrowDownDrawable, null, null, null);
                    }
                    loadRelatedStockQuotes();
                }
            });
            stockButton.setCompoundDrawablePadding((int) DisplayUtil.dpToPx(activity, 16));
            stockList = contentView.findViewById(IdRes.recycler_view);
            // An existing adapter is kept when the view is recreated, so its rows and timestamp
            // carry over.
            if (stockAdapter == null) {
                stockAdapter = new NewsStockAdapter();
            }
            stockList.setLayoutManager(new LinearLayoutManager(activity));
            stockList.setAdapter(stockAdapter);
            // Re-applies the panel's open or closed look to the freshly inflated views.
            if (stockExpanded) {
                stockList.setVisibility(View.VISIBLE);
                stockButton.setTextColor(0xff0c8bcf);
                stockButton.setCompoundDrawables(arrowUpDrawable, null, null, null);
            } else {
                stockList.setVisibility(View.GONE);
                stockButton.setTextColor(0xffe1e1e1);
                stockButton.setCompoundDrawables(arrowDownDrawable, null, null, null);
            }
        }
        return contentView;
    }

    /**
     * Standalone, the back key first closes the share menu and then steps back through WebView
     * history. Otherwise, and always when embedded, the base class handles the key. History is
     * cleared when an article finishes loading, so this walks back only through links followed
     * within the article.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!embedded) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (moreMenu != null && moreMenu.isShowing()) {
                    moreMenu.dismiss();
                    return true;
                } else if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These keys must match those read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("NewsData", newsList);
        outState.putInt("NewsPosition", newsPosition);
        outState.putString("RelativeText", relatedLabel);
    }

    /**
     * Embedded in frame mode 0, the title bar gets a horizontal weight of 0.1. The title toast
     * shows only on a fresh start. The detail request runs every time, including after recreation,
     * so relatedResponse and the related line are rebuilt.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (AppConfig.frameMode == 0 && embedded) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                    titleBar.getLayoutParams();
            lp.horizontalWeight = 0.1f;
        }
        if (firstLoad) {
            firstLoad = false;
            if (!embedded || AppConfig.frameMode == 0) {
                ToastUtil.show(activity, URLDecoder.decode(newsList.get(newsPosition).title));
            }
        }
        loadNewsDetail();
    }

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Once the article itself has loaded, drop the about:blank entry from history.
            if (pendingUrl != null && pendingUrl.equals(url)) {
                pendingUrl = null;
                view.clearHistory();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base WebViewClient cancels the load on an SSL error. The error is logged after
            // that.
            super.onReceivedSslError(view, handler, error);
            AppLogger.log(error.toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the base class, so links open inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Supplies a header row (type 1) showing the update time and up to five stock rows (type 2),
     * each showing name, price, change and range, or an error text in their place. It holds copies
     * of the quote items.
     */
    private class NewsStockAdapter extends RecyclerView.Adapter<NewsStockAdapter.StockViewHolder> {
        private ArrayList<STKItem> items;
        /**
         * The calendar and the formatter both use GMT+08:00, so the header shows times such as
         * "03/07 09:30:05" in that zone whatever the device zone is.
         */
        private TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        private Calendar calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.TAIWAN);
        private Date updateTime;

        public NewsStockAdapter() {
            dateFormat.setTimeZone(timeZone);
            updateTime = calendar.getTime();
        }

        // One header row plus at most five stocks.
        @Override
        public int getItemCount() {
            // With eight items the count is 6, so only the first five stocks appear.
            if (items == null || items.isEmpty()) {
                return 1;
            }
            if (items.size() > 5) {
                return 6;
            } else {
                return items.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        public ArrayList<STKItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(StockViewHolder holder, int position) {
            if (position == 0) {
                holder.itemView.setBackgroundColor(0xff000000);
            } else {
                // Stock rows alternate shades: even positions use 0xff191919 and odd positions use
                // 0xff131313.
                holder.itemView.setBackgroundColor(position % 2 == 0 ? 0xff191919 : 0xff131313);
            }
            if (getItemViewType(position) == 1) {
                holder.timeView.setText(dateFormat.format(updateTime));
            } else {
                // Stock rows start at adapter position 1, so position 1 shows items[0].
                STKItem item = items.get(position - 1);
                holder.nameView.setSTKItem(item);
                // Rows without an error show the quote views. Rows with an error show only the
                // name and the red error text.
                if (item.error == null) {
                    holder.errorView.setVisibility(View.INVISIBLE);
                    holder.priceView.setVisibility(View.VISIBLE);
                    holder.changeView.setVisibility(View.VISIBLE);
                    holder.rangeView.setVisibility(View.VISIBLE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    holder.priceView.setSTKItem(item);
                    holder.changeView.setSTKItem(item);
                    holder.rangeView.setSTKItem(item);
                } else {
                    holder.errorView.setText(item.error);
                    holder.errorView.setVisibility(View.VISIBLE);
                    holder.priceView.setVisibility(View.INVISIBLE);
                    holder.changeView.setVisibility(View.INVISIBLE);
                    holder.rangeView.setVisibility(View.INVISIBLE);
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
                holder.nameView.invalidate();
                holder.priceView.invalidate();
                holder.changeView.invalidate();
                holder.rangeView.invalidate();
            }
        }

        @Override
        public NewsStockAdapter.StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = LayoutInflater.from(activity).inflate(LayoutIds
                        .item_news_channel_detail_title, parent, false);
                view.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 28);
            } else {
                view = LayoutInflater.from(activity).inflate(LayoutIds
                        .item_news_channel_detail_stock, parent, false);
                view.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 32);
            }
            return new StockViewHolder(view, viewType);
        }

        /**
         * Takes a new current instant. The header shows it on its next bind.
         */
        public void refreshTimestamp() {
            calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);
            updateTime = calendar.getTime();
        }

        /**
         * Null clears the rows. Otherwise each item is copied with ByteUtil.copy into a fresh
         * STKItem, and the copies are also what the row click handler passes on to the stock
         * detail screen.
         */
        public void setItems(ArrayList<STKItem> data) {
            if (data == null) {
                items = null;
            } else {
                items = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    STKItem item = new STKItem();
                    ByteUtil.copy(item, data.get(i));
                    items.add(item);
                }
            }
        }

        /**
         * Only the fields for the holder's type are set: header holders hold the title, refresh
         * and time views, and stock holders hold the rest.
         */
        public class StockViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView refreshButton;
            private TextView timeView;
            private DratetoTextView nameView;
            private DratetoTextView priceView;
            private DratetoTextView changeView;
            private DratetoTextView rangeView;
            private ImageView arrowView;
            private TextView errorView;

            public StockViewHolder(View itemView, int type) {
                super(itemView);
                if (type == 1) {
                    titleView = itemView.findViewById(IdRes.title);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                    refreshButton = itemView.findViewById(IdRes.refresh);
                    refreshButton.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 16);
                    refreshButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 16);
                    refreshButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The refresh icon re-sends the quote query for the current related
                            // stocks.
                            loadRelatedStockQuotes();
                        }
                    });
                    timeView = itemView.findViewById(IdRes.time);
                    timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                    // The header row has no click action.
                    itemView.setOnClickListener(null);
                } else {
                    nameView = itemView.findViewById(IdRes.name);
                    priceView = itemView.findViewById(IdRes.price);
                    changeView = itemView.findViewById(IdRes.up_down_value);
                    rangeView = itemView.findViewById(IdRes.range);
                    arrowView = itemView.findViewById(IdRes.arrow);
                    errorView = itemView.findViewById(IdRes.error);
                    // Each key chooses which STKItem field that view draws.
                    nameView.setStkItemKey("NAME");
                    nameView.setGravity(Gravity.LEFT);
                    nameView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                    priceView.setStkItemKey("DEAL");
                    priceView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                    changeView.setStkItemKey("UPDN_PRICE");
                    changeView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                    rangeView.setStkItemKey("RANGE");
                    rangeView.setTextSize(DisplayUtil.dpToPx(activity, 14));
                    arrowView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 16);
                    arrowView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 16);
                    errorView.setVisibility(View.INVISIBLE);
                    errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
                    errorView.setTextColor(0xffff0000);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Row 0 is the header, so stock rows are offset by one.
                            int position = getAdapterPosition() - 1;
                            // The adapter's copied list and this index open the stock detail
                            // screen through loadingIndicator. Rows that carry an error do nothing
                            // when tapped.
                            STKItem item = stockAdapter.getItems().get(position);
                            if (item.error == null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FunctionType", "EventManager");
                                bundle.putString("FunctionEvent", "StockDetail");
                                Bundle config = new Bundle();
                                config.putParcelableArrayList("ItemSet", stockAdapter.getItems());
                                config.putInt("ItemPosition", position);
                                bundle.putBundle("Config", config);
                                loadingIndicator.doFunctionEvent(bundle);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns horizontal flings into article changes. The thresholds are a quarter of the screen
     * width horizontally, at most a sixth of it vertically, and 5dp per second of horizontal
     * velocity. On a 1080px-wide screen that means at least 270px across and at most 180px of
     * drift.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private float swipeMinDistance;
        private float maxVerticalDrift;
        private float minFlingVelocity;

        public SwipeGestureListener() {
            swipeMinDistance = DisplayUtil.getScreenWidth(activity) / 4.0F;
            maxVerticalDrift = DisplayUtil.getScreenWidth(activity) / 6.0F;
            minFlingVelocity = DisplayUtil.dpToPx(activity, 5);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A leftward fling moves to the next article and a rightward one to the previous, but
            // only when not already at that end. At the ends, or for any other motion, the method
            // returns false.
            if ((e1.getX() - e2.getX() > swipeMinDistance) &&
                    (!(Math.abs((e1.getY() - e2.getY())) > maxVerticalDrift)) &&
                    (Math.abs((velocityX)) > minFlingVelocity)) {
                if (newsPosition < newsList.size() - 1) {
                    nextButton.performClick();
                    return true;
                }
            } else if ((e2.getX() - e1.getX() > swipeMinDistance) &&
                    (!(Math.abs((e1.getY() - e2.getY())) > maxVerticalDrift)) &&
                    (Math.abs((velocityX)) > minFlingVelocity)) {
                if (newsPosition > 0) {
                    previousButton.performClick();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tapping a related name sends a quote query for its single code and posts the first parsed
     * item as msgShowItem. A failure code or a closed connection shows a toast and dismisses the
     * progress dialog.
     */
    private class RelatedStockSpan extends ClickableSpan {
        private String code;

        public RelatedStockSpan(String code) {
            this.code = code;
        }

        @Override
        public void onClick(View widget) {
            PublishTelegram.getInstance().send("S",
                    QuoteTelegram.getInstance().buildQuery(code, null), new PacketListener() {
                        @Override
                        public void onResponse(TelegramResponse response) {
                            if (response.errorCode == 0 && response.processCode == 0) {
                                ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                        ConfigLoader.decode(response.data));
                                // A null item list posts a null item, and the handler answers that
                                // with the ERROR_ITEM dialog.
                                STKItem item = result.items == null ? null : result.items.get(0);
                                Message message = uiHandler.obtainMessage(msgShowItem, item);
                                message.sendToTarget();
                            } else {
                                ToastUtil.show(activity, response.message);
                                loadingIndicator.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onClosed() {
                            ToastUtil.show(activity, getLabels(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            loadingIndicator.dismissProgressDialog();
                        }
                    });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Related names are drawn in blue without an underline.
            ds.setColor(0xff24adf6);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Gives one centered grey row per menuItems entry. The click listener works from the position,
     * so getItem and getItemId are not consulted by it.
     */
    private class ShareMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // New rows are built with a fixed 48dp height. Recycled rows are reused and only their
            // text and color are reset.
            if (convertView == null) {
                textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(0xffd5d6d7);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (int) DisplayUtil.dpToPx(activity, 16));
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) DisplayUtil.dpToPx(activity, 48)));
            } else {
                textView = (TextView) convertView;
            }
            // The last entry is "cancel" and gets the accent color, dark enough to read on the rows' grey.
            if (position == getCount() - 1) {
                textView.setTextColor(0xff075e8e);
            } else {
                textView.setTextColor(0xff1a2125);
            }
            textView.setText(menuItems[position]);
            return textView;
        }
    }

    // Fires span clicks on ACTION_UP only; any other action just clears the selection.
    private class ClickableLinkMovementMethod extends LinkMovementMethod {
        /**
         * Converts the touch to layout coordinates by removing padding and adding scroll, then
         * finds the character under it and any ClickableSpan covering that character. For a tap at
         * x=50 with 10px left padding and no scroll, the lookup uses x=40. It always returns true,
         * so the TextView itself never handles these touches.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // Querying offset to offset+1 returns spans that cover that single character.
                ClickableSpan[] link = buffer.getSpans(offset, offset + 1, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                }
                return true;
            }
            Selection.removeSelection(buffer);
            return true;
        }
    }

    /**
     * Created during field initialization, so it runs messages on the looper of the thread that
     * constructs the fragment. Network callbacks reach the views through it.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetTitle:
                    if (relatedText != null) {
                        relatedText.setText((SpannableStringBuilder) msg.obj);
                    }
                    return true;
                case msgUpdateStocks:
                    // Replaces the rows with copies of the parsed items and redraws, which also
                    // rebinds the header with the latest timestamp.
                    stockAdapter.setItems((ArrayList<STKItem>) msg.obj);
                    stockAdapter.notifyDataSetChanged();
                    return true;
                case msgSetHeight:
                    ((ConstraintLayout.LayoutParams) titleBar.getLayoutParams())
                            .height = (int) DisplayUtil.dpToPx(activity, 36);
                    return true;
                case msgShowItem:
                    STKItem item = (STKItem) msg.obj;
                    // A missing item, an item carrying an error, or one without a market or
                    // product type gets a message dialog instead. The dialog shows the item's own
                    // error when present, otherwise the ERROR_ITEM label.
                    if (item == null || item.error != null || item.marketType == null ||
                            item.productType == null) {
                        if (item == null || item.error == null) {
                            DialogUtil.createMessageDialog(activity, labels.getProperty("ERROR_ITEM")).show();
                        } else {
                            DialogUtil.createMessageDialog(activity, item.error).show();
                        }
                        return true;
                    }
                    String[] symbolItem = {item.code, item.name, item.marketType};
                    // Tradability decides whether the bottom dialog is set up with two trade
                    // buttons or without them.
                    final boolean isTradeOpen = ActionHub.orders.isTradableItem(item);
                    final WarrantBottomDialog dialog = new WarrantBottomDialog(activity,
                            symbolItem, isTradeOpen);
                    final StockActionDialog actionDialog = new StockActionDialog(activity,
                            loadingIndicator, contentView);
                    if (isTradeOpen) {
                        // The two trade handlers differ only in the mode, 2 or 3, passed to
                        // matchTradeLabelStyled. Each then shows the action bar and dismisses the
                        // dialog.
                        actionDialog.setupWithTrade(dialog, item.name,
                                item.code, item.marketType, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActionHub.orders.matchTradeLabelStyled(activity,
                                                item, 2, item.tradeInfo, false);
                                        getActionBar().show();
                                        dialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActionHub.orders.matchTradeLabelStyled(activity,
                                                item, 3, item.tradeInfo, false);
                                        getActionBar().show();
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        actionDialog.setup(dialog,
                                item.name, item.code, item.marketType);
                    }
                    dialog.showAtBottom();
                    return true;
                case msgShowError:
                    // Shows the server message from a failed detail request.
                    DialogUtil.createMessageDialog(activity, (String) msg.obj).show();
                    return true;
            }
            // Unknown codes are reported as not handled.
            return false;
        }
    });
}
