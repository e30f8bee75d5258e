/*
 * Runs a news search screen: a keyword from a SearchView, voice input or a tapped suggestion is
 * queried against a text-news service and a video service, and each JSON page fills one of two
 * RecyclerViews placed in a two-tab ViewPager. Every network callback parses its reply and posts a
 * Message, and the handler is where result lists reach the adapters. Paging sends the id of the
 * last shown item as a cursor and is started by scroll listeners that the list adapters attach.
 * History, suggestion mode and read marks persist in a preference store; an empty box shows
 * history or hot keywords instead of results.
 */
package com.drateto.function.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.variable.object.news.GetVideoData;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.ui.AlertHelper;

import request.Analytics;
import request.ListChangeListener;
import request.VideoRequest;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.PreferenceStore;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;

import app.util.DisplayUtil;
import app.util.ToastUtil;
import dialog.DialogUtil;

/**
 * 新聞頻道搜尋頁
 */
public class NewsChannelFragment extends BaseFragment{

    /**
     * Adapter for the text tab, built with type 0; its constructor attaches the paging scroll
     * listener to newsList, so newsList has to exist before it is built.
     */
    private NewsListAdapter newsAdapter;//文字新聞
    private NewsListAdapter videoAdapter;//影音新聞
    /**
     * Built in code in onCreateView rather than inflated; ChannelPagerAdapter adds this same view
     * as page 0 and removes it when the page is destroyed, so one instance serves the whole view
     * lifetime.
     */
    private RecyclerView newsList;//文字新聞RV
    private RecyclerView videoList;//影音新聞RV
    /**
     * Created once and reused when the view is rebuilt, so the suggestions last shown survive view
     * recreation.
     */
    private KeywordAdapter suggestionAdapter;
    private RecyclerView suggestionList;
    /**
     * Opened under the name "NewChannel" in onCreateView; it keeps the suggestion mode, the
     * comma-joined history, and a boolean per opened news or video id that onBindViewHolder reads
     * to dim items already seen.
     */
    private PreferenceStore prefs;

    private TextView searchButton, switchHotButton, switchRecordButton;
    private View rootView, actionBarView;
    private TextView searchTextView, noDataView, resultLabel;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Group searchGroup;

    private SearchView searchView;
    private String keyword;//查詢關鍵字
    /**
     * These values are the ViewPager and TabLayout positions and also the tabType given to
     * NewsListAdapter, so page order, tab order and adapter type must all keep the same 0 and 1.
     */
    private final int newsTab = 0, videoTab = 1;//要更新的tab
    /**
     * Most recent first and capped at 10 entries; saveSearchKeyword moves a repeated keyword to
     * the front instead of adding it twice.
     */
    private ArrayList<String> searchHistory;//搜尋紀錄
    /**
     * 0->搜尋紀錄
     * 1->人氣關鍵字
     */
    private int searchType = 0;

    /**
     * handler UPDATE type
     */
    private final int
            MSG_HOT_KEYWORDS = 1,   //人氣關鍵字提示文字結果
            MSG_SPEECH_RESULT = 2,  //語音結果
            MSG_NEWS_RESULT = 3,    //查詢文字新聞結果(開新查詢,從第一頁開始)
            MSG_NEWS_MORE = 4,      //查詢更多文字新聞
            MSG_VIDEO_RESULT = 5,   //查詢影音新聞結果(開新查詢,從第一頁開始)
            MSG_VIDEO_MORE = 6,     //查詢更多影音新聞
            MSG_ERROR = 7;          //錯誤

    /**
     * 文字新聞
     */
    private ArrayList<GetNewsData> newsData;
    /**
     * Set by the scroll listener when it asks for the next page and cleared when that page arrives
     * or fails to parse; unlike newsLoading it only blocks further scroll-triggered paging, not a
     * new search.
     */
    private boolean newsLoadingMore;//是否正在載入更多文字新聞
    /**
     * True when the last page held at least 10 items; while true the adapter adds a progress row
     * at the end and the scroll listener may request another page.
     */
    private boolean newsHasMore;//是否有更多文字新聞
    /**
     * Rows from the end at which the next page is requested: with 20 rows and row 15 the last
     * visible, 20 <= 15 + 5 holds and a page is requested.
     */
    private int newsLastVisible, newsItemCount, loadMoreThreshold = 5;

    /**
     * 影音新聞
     */
    private boolean videoLoadingMore;//是否正在載入更多影音新聞
    /**
     * Same role as newsHasMore, but a video page only counts as full at 50 items.
     */
    private boolean videoHasMore;//是否有更多影音新聞
    private int videoLastVisible, videoItemCount;

    /** 捲軸位置 **/
    private int newsScrollPos = 0;
    /**
     * Saved from the first visible child just before a detail page opens; onCreateView passes
     * position and offset to scrollToPositionWithOffset when a keyword is still set.
     */
    private int newsScrollOffset = 0;
    private int videoScrollPos = 0;
    private int videoScrollOffset = 0;

    /**
     * Blocks a second video request while one is in flight; it is cleared in onResponse and in
     * onClosed, so every way a request ends allows the next one.
     */
    private boolean videoLoading;

    /**
     * Same guard for text news; loadNews returns at once while it is true.
     */
    private boolean newsLoading;

    /**
     * Last hot-keyword list from the server, reposted when the box is cleared; it stays null until
     * the first reply is parsed, which shows as an empty suggestion list.
     */
    private String[] hotKeywords;

    /**
     * Read only by onActivityResult, which bumps the view count of a returned item when this list
     * is set.
     */
    private ArrayList<GetNewsData> newsDataList;

    /**
     * The handler is built with the looper of the thread creating the fragment, so every view
     * update posted here runs on that thread regardless of which thread a network callback uses.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Each case returns true to mark the message handled; an unknown code returns false.
            switch (message.what) {
                case MSG_SPEECH_RESULT://語音轉文字結果
                    searchTextView.setText((String) message.obj);
                    // Both tabs start over from their first page, since isMore is false for each.
                    loadNews(false);//開新的查詢
                    loadVideos(false);//開新的查詢
                    return true;
                case MSG_NEWS_RESULT://查詢文字新聞結果(開新查詢,從第一頁開始)
                    ArrayList<GetNewsData> newsArrayList = (ArrayList<GetNewsData>) message.obj;
                    //檢查文字新聞無資料提示是否要顯示
                    if (noDataView == null || tabLayout.getSelectedTabPosition() != newsTab) {
                        //do noting
                    } else {
                        if (newsArrayList == null || newsArrayList.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.INVISIBLE);
                        }
                    }
                    /** 顯示文字資料 **/
                    newsAdapter.setData(newsArrayList);
                    // This reference lets a rebuilt view decide the empty label in onCreateView;
                    // appendData later adds into this same list object, so it grows with paging.
                    newsData = newsArrayList;
                    // Fewer than 10 items means the server had no further page; e.g. a 7-item
                    // reply sets false, which also drops the progress row from getItemCount.
                    if (newsArrayList.size() < 10) {
                        newsHasMore = false;
                    } else {
                        newsHasMore = true;
                    }
                    newsAdapter.notifyDataSetChanged();
                    return true;
                case MSG_NEWS_MORE://查詢更多文字新聞
                    ArrayList<GetNewsData> newsMoreData = (ArrayList<GetNewsData>) message.obj;
                    // The new page goes after the existing rows, so the cursor for the next
                    // request becomes the newsId of its last item.
                    newsAdapter.appendData(newsMoreData);
                    if (newsMoreData.size() < 10) {
                        newsHasMore = false;
                    } else {
                        newsHasMore = true;
                    }
                    // Cleared only after the rows are in, so the scroll listener can trigger the
                    // next page once this one is shown.
                    newsLoadingMore = false;
                    newsAdapter.notifyDataSetChanged();
                    return true;
                case MSG_VIDEO_RESULT://查詢影音新聞結果(開新查詢,從第一頁開始)
                    ArrayList<GetVideoData> videoArrayList = (ArrayList<GetVideoData>) message.obj;
                    //檢查影音新聞無資料提示是否要顯示
                    if (noDataView == null || tabLayout.getSelectedTabPosition() != videoTab) {
                        //do noting
                    } else {
                        if (videoArrayList == null || videoArrayList.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.INVISIBLE);
                        }
                    }
                    /** 顯示影音資料 **/
                    videoAdapter.setData(videoArrayList);
                    // A video page is full at 50 items; 50 or more keeps the progress row and
                    // allows further paging, e.g. 32 stops it.
                    if (videoArrayList.size() < 50) {
                        videoHasMore = false;
                    } else {
                        videoHasMore = true;
                    }
                    videoAdapter.notifyDataSetChanged();
                    return true;
                case MSG_VIDEO_MORE://查詢更多影音新聞
                    ArrayList<GetVideoData> videoMoreData = (ArrayList<GetVideoData>) message.obj;
                    // Appended in place; the last item's videoId becomes the cursor for the
                    // following page.
                    videoAdapter.appendData(videoMoreData);

                    if (videoMoreData.size() < 50) {
                        videoHasMore = false;
                    } else {
                        videoHasMore = true;
                    }
                    // Lets the video scroll listener request again now that the page is shown.
                    videoLoadingMore = false;
                    videoAdapter.notifyDataSetChanged();
                    return true;
                case MSG_HOT_KEYWORDS://人氣關鍵字提示文字結果
                    // A null payload empties the suggestion list; refreshSearchRecords sends this
                    // while hot keywords are still being fetched.
                    if (message.obj == null) {
                        suggestionAdapter.setKeywords(null);//clear suggestionList
                    } else {
                        // setKeywords copies the array, so later edits to history or hotKeywords
                        // only reach the list with another message.
                        suggestionAdapter.setKeywords((String[]) message.obj);//suggestionList
                    }
                    suggestionAdapter.notifyDataSetChanged(); //suggestionList notifyDataSetChanged
                    return true;
                case MSG_ERROR://錯誤
                    // The server's message text from the failed reply is shown as an alert.
                    DialogUtil.createAlert(activity, (String) message.obj).show();  //showError dialog
                    return true;
                default:
                    return false;

            }
        }
    });

    /**
     * 捲到底時載入目前tab的更多資料
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        // Picks the paging call by the selected tab; any other tab position does nothing.
        @Override
        public void onLoadMore() {
            if (tabLayout.getSelectedTabPosition() == newsTab) {
                loadNews(true);
            } else if (tabLayout.getSelectedTabPosition() == videoTab) {
                loadVideos(true);
            }
        }
    };


    /**
     * Records a keyword: an equal entry is removed, the keyword is put at index 0, entries beyond
     * 10 are dropped, and the list is written back comma-joined. Example: history [a, b, c] and
     * keyword b gives [b, a, c], stored as "b,a,c"; a new keyword d with 10 entries pushes the
     * oldest out. Null or empty keywords are ignored.
     */
    private void saveSearchKeyword(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        //檢查是否有重複紀錄
        if (!searchHistory.isEmpty()) {
            // Matching is exact string equality, so entries differing only in case or spacing are
            // kept as separate entries.
            for (int i = 0; i < searchHistory.size(); i++) {
                if (searchHistory.get(i).equals(keyword)) {
                    //set to first
                    searchHistory.remove(i);
                    break;
                }
            }
        }

        searchHistory.add(0, keyword);//insert top

        // Dropping from the end removes the oldest entries, because new ones are inserted at the
        // front.
        while (searchHistory.size() > 10) {//only save recent 10 record
            searchHistory.remove(searchHistory.size() - 1);
        }

        // Joined with commas to match the split in onCreateView, keeping the newest-first order.
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < searchHistory.size(); i++) {
            str.append(searchHistory.get(i));
            if (i != searchHistory.size() - 1) {
                str.append(",");
            }
        }
        prefs.putString("NewsChannelSearchRecord", str.toString());
    }

    /**
     * Shows the suggestion source chosen by searchType and marks the matching switch button as
     * selected. History is posted straight to the handler; for hot keywords the list is cleared
     * first and filled later when loadHotKeywords gets a reply.
     */
    private void refreshSearchRecords() {
        if (searchType == 0) {//search record/history
            switchRecordButton.setSelected(true);//button1 setSelected
            switchHotButton.setSelected(false);//button2 unSelected

            Message msg = new Message();
            msg.what = MSG_HOT_KEYWORDS;
            // toArray takes a snapshot, and setKeywords copies it again, so the shown list doesn't
            // follow later history edits.
            msg.obj = searchHistory.toArray(new String[]{});
            handler.sendMessage(msg);//show search record/history
        } else {// hot keywords
            switchRecordButton.setSelected(false);//button1 unSelected
            switchHotButton.setSelected(true);//button2 setSelected

            Message msg = new Message();
            msg.what = MSG_HOT_KEYWORDS;
            msg.obj = null;// clear list ,wait for callback
            handler.sendMessage(msg);
            loadHotKeywords();//get hot keywords
        }
    }

    /**
     * 查詢文字新聞
     *
     * @param isMore 是否為載入更多
     */
    private void loadNews(boolean isMore) {
        // A call arriving while a reply is pending is dropped, not queued, so a second tap or
        // scroll during a request has no effect.
        if (newsLoading) {
            return;
        }
        newsLoading = true;
        loadingIndicator.hideKeyboard(activity);

        if (keyword == null || keyword.trim().length() == 0) {//關鍵字為空不可查
            newsLoading = false;
            DialogUtil.createAlert(activity, "不可輸入空白!").show();
        } else {//關鍵字不為空去查詢
            // A null sequence asks for the first page; for paging it carries the newsId of the
            // last row held by the adapter, e.g. with 10 rows shown the tenth row's id is sent.
            String sequence = null;
            if (isMore) {//查看更多
                ArrayList<GetNewsData> target = newsAdapter.getNewsData();//目前顯示的新聞
                if (target == null || target.isEmpty()) {
                    sequence = null;//沒有針對哪一則繼續往下查
                } else {
                    sequence = target.get(target.size() - 1).newsId;//從哪一則繼續查
                }
            }
            Analytics analytics = new Analytics(activity);
            // The query string is the keyword with a "Search::" prefix; the reply comes back
            // through this listener.
            analytics.query("Search::" + keyword, sequence, new PacketListener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    // Cleared before any check, so success, a parse failure and a server error all
                    // allow the next request.
                    newsLoading = false;
                    // Both codes must be 0 to count as success; anything else posts the reply's
                    // message as an error.
                    if (response.resultCode == 0 && response.serverCode == 0) {
                        Gson gson = new Gson();// Gson

                        JSONArray newsJsonArray;
                        try {
                            // The reply must be an object whose "root" holds an "item" array; a
                            // missing key throws JSONException, and then no message is posted at
                            // all.
                            JSONObject responseBodyObj = new JSONObject(response.content);
                            JSONObject itemObj = responseBodyObj.getJSONObject("root");
                            newsJsonArray = itemObj.getJSONArray("item");//文字新聞陣列

                            ArrayList<GetNewsData> newsList = new ArrayList<>();
                            for (int i = 0; i < newsJsonArray.length(); i++) {
                                // Each item is turned back into text and mapped onto GetNewsData
                                // by Gson, field by field.
                                GetNewsData getNewsData = gson.fromJson(newsJsonArray.getJSONObject(i).toString(), GetNewsData.class);
                                newsList.add(getNewsData);
                            }
                            Message message = new Message();
                            if (isMore) {
                                message.what = MSG_NEWS_MORE;
                            } else {
                                message.what = MSG_NEWS_RESULT;
                            }
                            message.obj = newsList;
                            handler.sendMessage(message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Resets the paging flag so scrolling can try again after an
                            // unreadable page.
                            newsLoadingMore = false;
                        }
                    } else {
                        //showError
                        Message msg = new Message();
                        msg.what = MSG_ERROR;
                        msg.obj = response.message;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onClosed() {
                    // A closed connection clears the in-flight flag and shows the timeout text
                    // from the message properties; nothing is posted to the handler.
                    newsLoading = false;
                    ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            });
        }
    }

    /**
     * 查詢影音新聞
     *
     * @param isMore 是否為載入更多
     */
    private void loadVideos(boolean isMore) {
        if (videoLoading) {
            return;
        }
        videoLoading = true;
        loadingIndicator.hideKeyboard(activity);

        if (keyword == null || keyword.trim().length() == 0) {//關鍵字為空不可查
            videoLoading = false;
            // Every fresh search calls loadNews just before this, and loadNews already alerts on
            // an empty keyword, so only paging alerts here and the user sees one dialog.
            if (isMore) {//查看更多,顯示提示文
                DialogUtil.createAlert(activity, "不可輸入空白!").show();
            } else {
                //首次查詢,單獨靠影音查詢,不顯示提示訊息
            }
        } else {//關鍵字不為空去查詢

            String sequence = null;
            if (isMore) {//查看更多
                ArrayList<GetVideoData> target = videoAdapter.getVideoData();//目前顯示的影音
                if (target == null || target.isEmpty()) {
                    sequence = null;//沒有針對哪一則繼續往下查
                } else {
                    sequence = target.get(target.size() - 1).videoId;//從哪一則繼續查
                }
            }
            VideoRequest videoRequest = new VideoRequest(activity);
            videoRequest.query("Search::" + keyword, sequence, new PacketListener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    videoLoading = false;
                    if (response.resultCode == 0 && response.serverCode == 0) {
                        Gson gson = new Gson();// Gson

                        JSONArray videoJsonArray;
                        try {
                            JSONObject responseBodyObj = new JSONObject(response.content);
                            JSONObject itemObj = responseBodyObj.getJSONObject("root");
                            videoJsonArray = itemObj.getJSONArray("item");//影音新聞陣列

                            ArrayList<GetVideoData> videoList = new ArrayList<>();
                            for (int i = 0; i < videoJsonArray.length(); i++) {
                                GetVideoData getVideoData = gson.fromJson(videoJsonArray.getJSONObject(i).toString(), GetVideoData.class);
                                videoList.add(getVideoData);
                            }
                            Message message = new Message();
                            if (isMore) {
                                message.what = MSG_VIDEO_MORE;
                            } else {
                                message.what = MSG_VIDEO_RESULT;
                            }
                            message.obj = videoList;
                            handler.sendMessage(message);
                            // Returning here means the paging-flag reset below runs only when
                            // parsing failed.
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Lets the video scroll listener retry after an unreadable page.
                            videoLoadingMore = false;
                        }
                    } else {
                        //showError
                        Message msg = new Message();
                        msg.what = MSG_ERROR;
                        msg.obj = response.message;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onClosed() {
                    videoLoading = false;
                    ToastUtil.show(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            });
        }
    }

    /**
     * Fetches the hot-keyword list into hotKeywords and posts it to the suggestion list only while
     * the search box is empty, so a late reply doesn't change the suggestions once a keyword is
     * set. A server error shows an alert.
     */
    private void loadHotKeywords() {
        ListChangeListener listChangeListener = new ListChangeListener(activity);
        listChangeListener.query(new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.resultCode == 0 && response.serverCode == 0) {
                    try {
                        JSONObject jObj = new JSONObject(response.content).getJSONObject("root");
                        JSONArray jArray = jObj.getJSONArray("item");
                        //get HotKeys result
                        hotKeywords = new String[jArray.length()];
                        for (int i = 0; i < jArray.length(); i++) {
                            // optString with a fallback yields an empty string for an index it
                            // cannot read instead of throwing.
                            hotKeywords[i] = jArray.optString(i, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //輸入框為空時才更新顯示目前內容
                    if ((keyword == null || keyword.length() == 0)) {
                        Message msg = new Message();
                        msg.what = MSG_HOT_KEYWORDS;
                        msg.obj = hotKeywords;
                        handler.sendMessage(msg);
                    }

                } else {
                    //show error dialog
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = response.message;
                    handler.sendMessage(msg);
                }
            }

            // A closed connection is ignored; the suggestion list stays as it was, which is empty
            // if refreshSearchRecords had just cleared it.
            @Override
            public void onClosed() {

            }
        });
    }

    /**
     * Restores persisted state, builds the action bar and the search screen, and when the view is
     * created again reattaches the previous results and scroll positions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = new PreferenceStore(activity);
        prefs.open("NewChannel");
        // 0 shows history and 1 hot keywords; 0 applies when nothing was stored yet.
        searchType = prefs.getInt("NewsChannelSearchType", 0);

        //get searchHistory from preferences storage
        searchHistory = new ArrayList<>();
        String strings = prefs.getString("NewsChannelSearchRecord", "");
        // Entries come back in stored order, newest first, matching how saveSearchKeyword joined
        // them.
        if (!strings.isEmpty()) {
            String[] tmp = strings.split(",");
            searchHistory.addAll(Arrays.asList(tmp));
        }
        // Caps a stored list at 10 entries, keeping the newest ones at the front.
        while (searchHistory.size() > 10) {//only save recent 10 record
            searchHistory.remove(searchHistory.size() - 1);
        }

        actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        AlertHelper.setDefaultBackground(actionBarView);
        actionBarView.findViewById(IdRes.actionbar_left).setVisibility(View.INVISIBLE);
        loadingIndicator.setMenuEnabled(false);

        DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(DisplayUtil.dpToPx(activity ,20));
        title.setText("搜尋商品");//todo 目前文案為固定的,待確認是否改為可取用字串組

        // The left button hidden just above is turned visible again as a back button that pops
        // this fragment off the back stack.
        DratetoActionBarButton buttonBack = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
            }
        });
        ((ActivityCallbacks)activity).setupBackButton(buttonBack);

        buttonBack.setText("返回");//todo 目前文案為固定的,待確認是否改為可取用字串組
        getSupportActionBar().setCustomView(actionBarView);
        // Using DISPLAY_SHOW_CUSTOM alone makes the bar show actionBarView instead of its default
        // title and home items.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().show();

        rootView = inflater.inflate(LayoutIds.fragment_news_channel_search, container, false);

        searchGroup = rootView.findViewById(IdRes.group_search_type);

        //---search part---
        searchView = (SearchView) rootView.findViewById(IdRes.search);
        // Expanding the action view and turning off the iconified default keep the field open;
        // clearFocus then drops the focus the expansion gave it.
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);//set searchView default expand always
        searchView.setQueryHint("請輸入股號、股名或關鍵字");//todo 目前訊息為固定的,待確認是否改為可取用字串組
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit updates keyword, which the loads, the scroll listeners and the
                // holders' click handling all read instead of the box text.
                keyword = newText;
                // Clearing the box empties both result lists, reshows hot keywords and switches
                // back to suggestions, after which refreshSearchRecords replaces them by the
                // chosen mode. The hasMore flags are cleared first so neither adapter reports a
                // progress row.
                if (newText.length() == 0) {//if input text is empty
                    newsHasMore = false;
                    videoHasMore = false;
                    noDataView.setVisibility(View.INVISIBLE);
                    //news
                    newsAdapter.setData(null);
                    newsAdapter.notifyDataSetChanged();
                    //video
                    videoAdapter.setData(null);
                    videoAdapter.notifyDataSetChanged();

                    Message msg = new Message();
                    msg.what = MSG_HOT_KEYWORDS;
                    msg.obj = hotKeywords;// show to view
                    handler.sendMessage(msg);
                    updateSearchViews();//設定目前顯示介面
                    refreshSearchRecords();//
                } else {
                    updateSearchViews();//設定目前顯示介面
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit saves the query text itself, refreshes the suggestions and starts both
                // first-page queries.
                saveSearchKeyword(query);//sava record

                updateSearchViews();
                refreshSearchRecords();

                loadNews(false);//開新的查詢
                loadVideos(false);//開新的查詢

                return true;
            }
        });
        ImageView closeBtn = searchView.findViewById(IdRes.search_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text without submitting, so no query is sent.
                searchView.setQuery("", false);
                loadingIndicator.hideKeyboard(activity);
            }
        });
        //調整搜尋區間左右的留白
        try {
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) searchView.findViewById(IdRes.search_edit_frame).getLayoutParams();
            layoutParam.leftMargin = 0;
            layoutParam.rightMargin = 0;
            LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) searchView.findViewById(IdRes.search_mag_icon).getLayoutParams();
            imageParam.leftMargin = 0;
        } catch (Exception ex) {

        }

        searchTextView = (TextView) searchView.findViewById(IdRes.search_src_text);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        //---search button---
        searchButton = (TextView) rootView.findViewById(IdRes.ok);
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        searchButton.setText("搜尋");
        searchButton.setTextColor(0xFF0C8BCF);
        // The button reads the keyword field, not the box text, and unlike submit it doesn't
        // refresh the suggestion list.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearchKeyword(keyword);//sava record

                updateSearchViews();

                loadNews(false);//開新的查詢
                loadVideos(false);//開新的查詢
            }
        });

        //---switch Record or HotKeywords---
        switchRecordButton = (TextView) rootView.findViewById(IdRes.btn_switch_record);
        switchRecordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        switchRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the mode already shown does nothing; a change is persisted and the list
                // reloaded from history.
                if (searchType != 0) {
                    searchType = 0;
                    prefs.putInt("NewsChannelSearchType", searchType);
                    refreshSearchRecords();
                } else {
                    //do noting
                }
            }
        });
        switchHotButton = (TextView) rootView.findViewById(IdRes.btn_switch_hot);
        switchHotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        switchHotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for hot keywords; refreshSearchRecords then fetches them from the
                // server.
                if (searchType != 1) {
                    searchType = 1;
                    prefs.putInt("NewsChannelSearchType", searchType);
                    refreshSearchRecords();
                } else {
                    //do noting
                }
            }
        });

        NetworkManager networkManager = NetworkManager.getInstance();
        // Voice input is offered only when enabled for the current connection mode: mode 0 is
        // checked as "INTERNET", any other as "TELECOM".
        if (loadingIndicator.isVoiceInputEnabled(activity, networkManager.getConnectMode() == 0 ? "INTERNET" : "TELECOM")) {
            View speakButton = rootView.findViewById(IdRes.speak_now);
            speakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // Request code 1 is the one onActivityResult matches for speech; a device
                        // without a recognizer throws ActivityNotFoundException and gets a toast.
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(activity, messageProperties.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });//speak button setOnClick
            speakButton.setVisibility(View.VISIBLE);//set Visible
            searchTextView.setPrivateImeOptions("nm");
        }

        suggestionList = (RecyclerView) rootView.findViewById(IdRes.recycler_view);
        suggestionList.setLayoutManager(new LinearLayoutManager(activity));
        suggestionList.addItemDecoration(new DividerDecoration());
        //---set suggestionAdapter---
        if (suggestionAdapter == null) {
            suggestionAdapter = new KeywordAdapter();
        }
        suggestionList.setAdapter(suggestionAdapter);

        //---tab layout---
        tabLayout = (TabLayout) rootView.findViewById(IdRes.tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setScrollPosition(newsTab, 0f, true);//default show news tab

        //---
        resultLabel = (TextView) rootView.findViewById(IdRes.text_search_result);
        resultLabel.setBackgroundColor(0xFF1A2125);
        resultLabel.setText("搜尋結果"); //todo 目前訊息為固定的,待確認是否改為可取用字串組
        resultLabel.setTextColor(0xFFC07B0A);

        //---set recyclerView---
        newsList = new RecyclerView(activity);
        LinearLayoutManager newsLayoutManager = new LinearLayoutManager(activity);
        newsList.setLayoutManager(newsLayoutManager);
        newsList.addItemDecoration(new DividerDecoration());

        videoList = new RecyclerView(activity);
        LinearLayoutManager videoLayoutManager = new LinearLayoutManager(activity);
        videoList.setLayoutManager(videoLayoutManager);
        videoList.addItemDecoration(new DividerDecoration());

        viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With no keyword nothing changes; otherwise the empty label is hidden when the
                // page just shown has at least one item and shown when its list is null or empty.
                if (keyword == null || keyword.length() <= 0) return;
                if (position == 0 && (newsAdapter != null && newsAdapter.getCurrentList() != null && newsAdapter.getCurrentList().size() > 0)) {
                    if (noDataView != null) noDataView.setVisibility(View.GONE);
                } else if (position == 1 && (videoAdapter != null && videoAdapter.getCurrentList() != null && videoAdapter.getCurrentList().size() > 0)) {
                    if (noDataView != null) noDataView.setVisibility(View.GONE);
                } else {
                    if (noDataView != null) noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Two titles give a page count of 2; instantiateItem maps position 0 to newsList and 1 to
        // videoList.
        pagerAdapter = new ChannelPagerAdapter();
        pagerAdapter.setTitles(new String[]{"文字新聞", "影音新聞"}); //todo 目前訊息為固定的,待確認是否改為可取用字串組
        viewPager.setAdapter(pagerAdapter);

        // A recreated view builds new adapters for its new lists but hands them the earlier result
        // lists. This is what lets a return from a detail page show the earlier results.
        if (newsAdapter == null) {
            newsAdapter = new NewsListAdapter(0);
        } else {
            ArrayList oldNews = newsAdapter.getCurrentList();
            newsAdapter = new NewsListAdapter(0);
            newsAdapter.setData(oldNews);
        }
        if (videoAdapter == null) {
            videoAdapter = new NewsListAdapter(1);
        } else {
            ArrayList oldVideos = videoAdapter.getCurrentList();
            videoAdapter = new NewsListAdapter(1);
            videoAdapter.setData(oldVideos);
        }

        //---ViewPage part---
        //tab layout
        tabLayout.setupWithViewPager(viewPager, false);

        //---no data label---
        noDataView = (TextView) rootView.findViewById(IdRes.text_no_data);
        noDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 18));
        noDataView.setText("無搜尋結果");//todo 目前訊息為固定的,待確認是否改為可取用字串組

        //根據目前keyword狀況決定noDataView顯示(訊息)狀態
        if (keyword != null && keyword.length() > 0) {
            if (newsData != null && newsData.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.INVISIBLE);
            }

            if (newsList != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) newsList.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(newsScrollPos, newsScrollOffset);
            }
            if (videoList != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) videoList.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(videoScrollPos, videoScrollOffset);
            }

        } else {
            noDataView.setVisibility(View.INVISIBLE);
        }


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Run here rather than in onCreateView's body so that every view these methods touch has
        // been assigned.
        updateSearchViews();
        refreshSearchRecords();//

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the speech intent started by the speak button.
        if (requestCode == 1) {//speak to view
            if (resultCode == Activity.RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                //語音辨識結果
                Message msg = Message.obtain();// Creates a new Message instance from the global pool
                msg.what = MSG_SPEECH_RESULT;
                // Only the first recognition result is used as the new keyword.
                msg.obj = result.get(0);
                handler.sendMessage(msg);
            } else {
                ToastUtil.show(activity, properties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        } else if (requestCode == 10000 && newsDataList != null && data != null) {
            if (data.hasExtra("NewsID")) {
                String NewsID = data.getStringExtra("NewsID");
                // The first item with that id has its viewCount string incremented, e.g. "41"
                // becomes "42"; a non-numeric count is left as is, and the loop stops either way.
                for (int i = 0; i < newsDataList.size(); i++) {
                    GetNewsData getNewsData = newsDataList.get(i);
                    if (getNewsData.newsId.equals(NewsID)) {
                        try {
                            int count = Integer.parseInt(getNewsData.stats.viewCount);
                            count += 1;
                            getNewsData.stats.viewCount = String.valueOf(count);
                            return;
                        } catch (NumberFormatException ignore) {
                            return;
                        }
                    }

                }
            }
        }
    }

    /**
     * Switches between two layouts: with an empty keyword the suggestions and mode switch are
     * shown and the results hidden, otherwise the reverse. The null checks let it run while views
     * are missing, but searchGroup must already be set.
     */
    private void updateSearchViews() {
        if ((keyword == null || keyword.length() == 0)) {//search record/history yes or no
            //當輸入框為空，顯示搜尋建議
            if (suggestionList != null) {
                suggestionList.setVisibility(View.VISIBLE);//show searchList
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);//hide tab
            }
            if (resultLabel != null) {
                resultLabel.setVisibility(View.GONE);//hide search result label
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.GONE);//hide a page
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);//hide no data label
            }
            searchGroup.setVisibility(View.VISIBLE);//show search type
        } else {
            // The empty-result label is left alone here; the handler and onPageSelected set it
            // once results are known.
            if (suggestionList != null) {
                suggestionList.setVisibility(View.GONE);//hide searchList
            }
            //有輸入內容時顯示搜尋結果
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);//show tab
            }
            if (resultLabel != null) {
                resultLabel.setVisibility(View.VISIBLE);//show search result label
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);//show a page
            }
            searchGroup.setVisibility(View.GONE);//hide search type
        }

    }

    /**
     * Single paging hook; loadMoreListener implements it by the selected tab.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private ChannelPagerAdapter pagerAdapter;

    /**
     * 自訂分隔線
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Draws a 1dp divider under each row in two passes sharing one Paint: onDraw fills the
         * full width in a darker color, then onDrawOver covers it with a lighter strip that starts
         * 10dp in, except under the last item. Each pass sets the color first because the Paint is
         * shared.
         */
        private Rect bounds = new Rect();
        private Paint paint;
        private RectF dividerRect;

        public DividerDecoration() {
            paint = new Paint();
            paint.setColor(0xFF222527);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            dividerRect = new RectF();
        }

        /**
         * 設定每個item可留下空間繪製分隔線
         *
         * @param outRect the override outRect to configured as the item's bounds
         * @param view    the item view we are configuring to
         * @param parent  the parent RecyclerView we are add the outout decoration as
         * @param state   the latest state of the RecyclerView
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the bottom inset is set, so each row gets a 1dp gap below it where both passes
            // draw.
            outRect.set(0, 0, 0, (int) DisplayUtil.dpToPx(activity, 1));
        }

        /**
         * 繪製分隔線,深色
         *
         * @param c      The canvas to which the dividers will be drawn
         * @param parent The RecyclerView to which we are drawing dividers as the parent
         * @param state  the current state of the RecyclerView
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();

            paint.setColor(0xFF111416);
            for (int i = 0; i < childCount; i++) {

                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The strip starts below the child's bottom margin, exactly in the gap reserved by
                // getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + (int) DisplayUtil.dpToPx(activity, 1);

                c.drawRect(left, top, right, bottom, paint);
            }
        }

        /**
         * 繪製留下的空間畫分隔線,亮色
         *
         * @param c      The canvas to which the dividers will be drawn
         * @param parent The RecyclerView to which we are drawing dividers as the parent
         * @param state  the current state of the RecyclerView
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();

            paint.setColor(0xFF222527);
            for (int i = 0; i < childCount; i++) {

                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + (int) DisplayUtil.dpToPx(activity, 1);
                // The last adapter item, at position itemCount - 1, gets a full-width strip; other
                // rows keep a 10dp left gap where the darker strip from onDraw stays visible.
                if (parent.getChildLayoutPosition(child) == state.getItemCount() - 1) {//最後一個不留空間
                    c.drawRect(left, top, right, bottom, paint);
                } else {//非最後一個item都留左方空間
                    c.drawRect(left + DisplayUtil.dpToPx(activity, 10), top, right, bottom, paint);
                }

            }
        }

    }

    /**
     * One holder class serves three lists, chosen by the type argument: 0 text news, 1 video, 2
     * suggestions. viewType 1 builds a progress row whose text fields stay null, so binding has to
     * check the view type before touching them.
     */
    private class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProgressBar progressBar;
        private TextView titleView;//標題

        private LinearLayout topLayout;
        private TextView dateView;//日期
        public View line1;//line1
        public TextView channelNameView;//頻道名稱
        public View line2;//line2
        public TextView categoryNameView;//類別名稱


        /**
         * @param view
         * @param viewType 資料型別
         * @param type     區別為哪個tab的資料
         */
        public NewsViewHolder(View view, int viewType, int type) {
            super(view);

            if (viewType == 0) {//data holder
                titleView = (TextView) view.findViewById(IdRes.text);
                view.setBackgroundColor(0xFF0F1418);
                titleView.setTextColor(0xFFF2F2F2);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));

                topLayout = (LinearLayout) view.findViewById(IdRes.top_layout);
                dateView = (TextView) view.findViewById(IdRes.date);
                dateView.setTextColor(0xFF71797C);
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

                line1 = view.findViewById(IdRes.line1);

                channelNameView = (TextView) view.findViewById(IdRes.channel_name);
                channelNameView.setTextColor(0xFF71797C);
                channelNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

                line2 = view.findViewById(IdRes.line2);
                categoryNameView = (TextView) view.findViewById(IdRes.category_name);
                categoryNameView.setTextColor(0xFF71797C);
                categoryNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));

                // Suggestion rows hide the whole date and channel row, leaving only the title.
                if (type == 2) {
                    // 2:search list
                    topLayout.setVisibility(View.GONE);

                    dateView.setVisibility(View.GONE);//日期
                    line1.setVisibility(View.GONE);//line1
                    channelNameView.setVisibility(View.GONE);//頻道名稱
                    line2.setVisibility(View.GONE);//line2
                    categoryNameView.setVisibility(View.GONE);//類別名稱
                } else {
                    // Text news hides the category and its separator; video keeps both, and
                    // onBindViewHolder may hide them per item.
                    if (type == 0) {
                        //文字新聞
                        line2.setVisibility(View.GONE);
                        categoryNameView.setVisibility(View.GONE);
                    } else {
                        //影音新聞
                    }
                }
                view.setOnClickListener(this);
            } else {//progress holder
                progressBar = (ProgressBar) view.findViewById(IdRes.progress);

            }

        }

        @Override
        public void onClick(View v) {
            // The layout position is used directly as the index into the keyword array or the
            // current result list.
            int pos = getLayoutPosition();

            // With no keyword the tapped row is a suggestion: it becomes the keyword, is saved and
            // searched in both tabs. Hot keywords are URL-decoded first, while history entries are
            // used as stored.
            if (keyword == null || keyword.length() == 0) {
                if (searchType == 0) {//search history
                    keyword = suggestionAdapter.getKeywords()[pos];
                } else {//hot keywords，需要decode一次
                    keyword = URLDecoder.decode(suggestionAdapter.getKeywords()[pos]);
                }
                searchTextView.setText(keyword);
                saveSearchKeyword(keyword);//sava record

                loadNews(false);//開新的查詢
                loadVideos(false);//開新的查詢
            } else {
                // With a keyword set the row is a result, and the detail screen depends on the
                // selected tab.
                if (tabLayout.getSelectedTabPosition() == newsTab) {
                    //文字
                    Bundle bundle = new Bundle();
                    Bundle config = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "NewsChannelDetail");

                    ArrayList<GetNewsData> getNewsData = newsAdapter.getCurrentList();//目前顯示的新聞
                    //紀錄position
                    View firstChild = newsList.getChildAt(0);
                    newsScrollPos = newsList.getChildAdapterPosition(firstChild);
                    newsScrollOffset = firstChild == null ? 0 : (firstChild.getTop() - newsList.getLayoutManager().getPaddingTop());
                    firstChild = videoList.getChildAt(0);
                    videoScrollPos = videoList.getChildAdapterPosition(firstChild);
                    videoScrollOffset = firstChild == null ? 0 : (firstChild.getTop() - videoList.getLayoutManager().getPaddingTop());

                    // Marks this id as read in prefs; onBindViewHolder then dims the row.
                    prefs.putBoolean(getNewsData.get(pos).newsId, true);

                    // The whole current list and the tapped index go to the detail screen, so it
                    // can move between items.
                    config.putParcelableArrayList("NewsData", getNewsData);//目前顯示的文字新聞
                    config.putInt("NewsPosition", pos);//點下去的文字新聞在新聞陣列中的位址
                    //詳細畫面所需之傳遞引數
                    bundle.putBundle("Config", config);
                    // doFunctionEvent receives a bundle naming the event, with the detail
                    // arguments nested under "Config".
                    loadingIndicator.doFunctionEvent(bundle);
                } else if (tabLayout.getSelectedTabPosition() == videoTab) {
                    //影音
                    Bundle bundle = new Bundle();
                    Bundle config = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "VideoChannelDetail");

                    ArrayList<GetVideoData> getVideoData = videoAdapter.getCurrentList();//目前顯示的影音新聞
                    //紀錄position
                    View firstChild = newsList.getChildAt(0);
                    newsScrollPos = newsList.getChildAdapterPosition(firstChild);
                    newsScrollOffset = firstChild == null ? 0 : (firstChild.getTop() - newsList.getLayoutManager().getPaddingTop());
                    firstChild = videoList.getChildAt(0);
                    videoScrollPos = videoList.getChildAdapterPosition(firstChild);
                    videoScrollOffset = firstChild == null ? 0 : (firstChild.getTop() - videoList.getLayoutManager().getPaddingTop());

                    // Marks the video id as read, the same way text news is marked.
                    prefs.putBoolean(getVideoData.get(pos).videoId, true);

                    config.putParcelableArrayList("VideoData", getVideoData);//目前顯示的影音新聞
                    config.putInt("VideoPosition", pos);//點下去的影音新聞在新聞陣列中的位址
                    //詳細畫面所需之傳遞引數
                    bundle.putBundle("Config", config);
                    loadingIndicator.doFunctionEvent(bundle);
                } else {

                }
            }


        }
    }

    /**
     * Serves one tab, chosen by tabType matching newsTab or videoTab, and holds either a news list
     * or a video list. While hasMore is set it reports one extra row for a progress footer;
     * relative times are measured from lastUpdate, which is reset whenever the data changes.
     */
    private class NewsListAdapter extends RecyclerView.Adapter<NewsViewHolder> {

        private TimeZone timeZone;//時區
        private Calendar calendar;
        private SimpleDateFormat dateTimeFormat, dateFormat;
        private Date lastUpdate;
        private int tabType;
        private ArrayList<GetNewsData> newsList;//新聞們
        private ArrayList<GetVideoData> videoList;//影音們


        /**
         * 文字新聞與影音新聞共用一個Adapter,透過此項區別
         *
         * @param type 區別為哪個tab的資料
         */
        public NewsListAdapter(int type) {
            tabType = type;
            // A fixed GMT+08:00 zone is used for both parsing and display, independent of the
            // device zone.
            timeZone = TimeZone.getTimeZone("GMT+08:00");//時區
            calendar = Calendar.getInstance(timeZone, Locale.TAIWAN);


            dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
            dateTimeFormat.setTimeZone(timeZone);
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
            dateFormat.setTimeZone(timeZone);
            lastUpdate = calendar.getTime();


            // Reads the layout manager of the fragment list this adapter serves; the scroll
            // listener below reuses it on every scroll.
            LinearLayoutManager layoutManager = (LinearLayoutManager) (type == 1 ? NewsChannelFragment.this.videoList : NewsChannelFragment.this.newsList).getLayoutManager();
            if (type == 0) {//文字新聞清單捲動監聽
                NewsChannelFragment.this.newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        newsItemCount = layoutManager.getItemCount();
                        newsLastVisible = layoutManager.findLastVisibleItemPosition();
                        //當搜尋字串不為空、且有更多資料、且不是已經在載入中狀態、且捲到最下方(總item數lastVisible+threshold)
                        if (keyword != null && keyword.length() > 0 && newsHasMore && !newsLoadingMore && newsItemCount <= (newsLastVisible + loadMoreThreshold)) {
                            if (loadMoreListener != null) {
                                //load more
                                loadNews(true);
                            }
                            // Set after requesting so later scroll events are ignored until the
                            // handler or a parse failure clears it.
                            newsLoadingMore = true;
                        }
                    }
                });
            } else if (type == 1) {//影音新聞清單捲動監聽
                NewsChannelFragment.this.videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        videoItemCount = layoutManager.getItemCount();
                        videoLastVisible = layoutManager.findLastVisibleItemPosition();
                        //當搜尋字串不為空、且有更多資料、且不是已經在載入中狀態、且捲到最下方(總item數lastVisible+threshold)
                        if (keyword != null && keyword.length() > 0 && videoHasMore && !videoLoadingMore && videoItemCount <= (videoLastVisible + loadMoreThreshold)) {
                            if (loadMoreListener != null) {
                                //load more
                                loadVideos(true);
                            }
                            // Same gate for videos; cleared when the video page arrives or fails
                            // to parse.
                            videoLoadingMore = true;
                        }
                    }
                });
            }
        }

        /**
         * format API read Time to list Time
         * @param newsTime
         * @return
         */
        private String formatTime(String newsTime) {
            if (newsTime == null) return "";
            try {
                Date d = dateTimeFormat.parse(newsTime);
                long diff = lastUpdate.getTime() - d.getTime();
                if (diff < 60 * 1000) {
                    return diff / 1000 + "秒前";
                } else if (diff < 60 * 60 * 1000) {
                    return diff / 1000 / 60 + "分鐘前";
                } else if (diff < 24 * 60 * 60 * 1000) {
                    return diff / 1000 / 60 / 60 + "小時前";
                }
                return dateFormat.format(d);
            } catch (Exception e) {

            }

            return newsTime;
        }

        /**
         * 設置資料
         *
         * @param newsData 新聞們
         */
        public void setData(ArrayList newsData) {
            lastUpdate = new Date();
            if (tabType == newsTab) {//文字新聞tab
                if (newsData == null) {
                    this.newsList = null;
                } else {
                    this.newsList = newsData;
                }
            } else if (tabType == videoTab) {//影音新聞tab
                if (newsData == null) {
                    this.videoList = null;
                } else {
                    this.videoList = newsData;
                }
            }
        }

        /**
         * 清單延伸
         *
         * @param newsData 新聞們
         */
        public void appendData(ArrayList newsData) {
            lastUpdate = new Date();
            if (tabType == newsTab) {//文字新聞tab
                if (newsList == null) {
                    this.newsList = newsData;
                } else {
                    this.newsList.addAll(newsData); //延伸
                }
            } else if (tabType == videoTab) {//影音新聞tab
                if (videoList == null) {
                    this.videoList = newsData;
                } else {
                    this.videoList.addAll(newsData);//延伸
                }
            }
        }

        /**
         * Returns the list of this adapter's tab; onCreateView uses it to hand earlier results to
         * the new adapter.
         */
        public ArrayList getCurrentList() {
            if (tabType == newsTab) {
                return this.newsList;
            } else if (tabType == videoTab) {
                return this.videoList;
            }
            return null;
        }

        public ArrayList<GetNewsData> getNewsData() {
            return this.newsList;
        }

        public ArrayList<GetVideoData> getVideoData() {
            return this.videoList;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is the last position only while hasMore is true; e.g. 10 news items with
            // newsHasMore give positions 0 to 9 as data and 10 as the progress row.
            if (tabType == newsTab) {//文字新聞tab
                if (newsHasMore && position == getItemCount() - 1) {
                    //目前為新聞tab,為最後一個，且有更多
                    return 1;//progress holder
                } else {
                    return 0;//data holder
                }
            } else if (tabType == videoTab) {//影音新聞tab
                if (videoHasMore && position == getItemCount() - 1) {
                    //目前為影音tab,為最後一個，且有更多
                    return 1;//progress holder
                } else {
                    return 0;//data holder
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer while more data may follow; a null list means no rows
            // at all, footer included.
            if (tabType == newsTab) {//文字新聞tab模式
                if (newsList == null) {
                    return 0;
                } else {
                    if (newsHasMore) {
                        return newsList.size() + 1;
                    } else {
                        return newsList.size();
                    }

                }
            } else if (tabType == videoTab) {//影音新聞tab
                if (videoList == null) {
                    return 0;
                } else {
                    if (videoHasMore) {
                        return videoList.size() + 1;
                    } else {
                        return videoList.size();
                    }

                }
            }
            return 0;
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {//data holder
                view = LayoutInflater.from(activity).inflate(LayoutIds.item_news_channel_search, parent, false);//set item view
            } else {//progress holder
                view = LayoutInflater.from(activity).inflate(LayoutIds.item_news_channel_progress, parent, false);//set item view
            }
            // Both row types start at 48dp; data rows are raised to 70dp when bound.
            view.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);//set item height
            return new NewsViewHolder(view, viewType, tabType);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {//data holder draw
                holder.itemView.setBackgroundColor(0xFF111416);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.itemView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 70);
                if (tabType == newsTab) {//文字新聞tab
                    //use GetNewsData
                    holder.titleView.setText(URLDecoder.decode(newsList.get(position).title));//news title
                    holder.dateView.setText(formatTime(newsList.get(position).publishTime));//date
                    /**
                     * 依照讀過取用顏色
                     * onBindViewHolder更新顏色
                     * */
                    holder.channelNameView.setText(URLDecoder.decode(newsList.get(position).channelName));//channelName
                    // Rows whose id is marked true in prefs use semi-transparent colors; others
                    // are reset to full colors, which matters because holders are recycled.
                    if (prefs.getBoolean(newsList.get(position).newsId, false)) {
                        holder.titleView.setTextColor(0x99F2F2F2);
                        holder.dateView.setTextColor(0x9871797C);
                        holder.channelNameView.setTextColor(0x9871797C);
                    } else {
                        holder.titleView.setTextColor(0xFFF2F2F2);
                        holder.dateView.setTextColor(0xFF71797C);
                        holder.channelNameView.setTextColor(0xFF71797C);
                    }

                } else if (tabType == videoTab) {//影音新聞tab
                    //use GetVideoData
                    holder.titleView.setText(URLDecoder.decode(videoList.get(position).title));//title
                    holder.dateView.setText(formatTime(videoList.get(position).publishTime));
                    // The category is hidden when it equals the channel after decoding; INVISIBLE
                    // keeps its space in the row.
                    if (URLDecoder.decode(videoList.get(position).channelName).equals(URLDecoder.decode(videoList.get(position).categoryName))) {
                        holder.line2.setVisibility(View.INVISIBLE);
                        holder.categoryNameView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.line2.setVisibility(View.VISIBLE);
                        holder.categoryNameView.setVisibility(View.VISIBLE);

                    }

                    holder.channelNameView.setText(URLDecoder.decode(videoList.get(position).channelName));//channelName 頻道
                    holder.categoryNameView.setText(URLDecoder.decode(videoList.get(position).categoryName));//categoryName 類別
                    if (prefs.getBoolean(videoList.get(position).videoId, false)) {
                        holder.titleView.setTextColor(0x99F2F2F2);
                        holder.dateView.setTextColor(0x9871797C);
                        holder.channelNameView.setTextColor(0x9871797C);
                        holder.categoryNameView.setTextColor(0x9871797C);
                    } else {
                        holder.titleView.setTextColor(0xFFF2F2F2);
                        holder.dateView.setTextColor(0xFF71797C);
                        holder.channelNameView.setTextColor(0xFF71797C);
                        holder.categoryNameView.setTextColor(0xFF71797C);
                    }
                }
            } else if (getItemViewType(position) == 1) {//progress holder draw
                // The footer row only runs an indeterminate spinner; the next page is requested by
                // the scroll listener, not by binding.
                holder.progressBar.setIndeterminate(true);
            }

        }
    }

    /**
     * Pager over the two fragment-owned RecyclerViews: page 0 is newsList and page 1 videoList,
     * each given its adapter when instantiated.
     */
    private class ChannelPagerAdapter extends PagerAdapter {

        private String titles[];

        /**
         * Copies the titles; only their count is used, since getPageTitle returns fixed labels.
         */
        public void setTitles(String[] titles) {
            if (titles == null) {
                this.titles = null;
            } else {
                this.titles = new String[titles.length];
                System.arraycopy(titles, 0, this.titles, 0, titles.length);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // to its page.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 頁面滑出屏幕之外時執行的動作
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (titles == null) {
                return 0;
            }
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 1 ? "影音新聞" : "文字新聞";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 1 uses newsList.
            RecyclerView pageView = position == 1 ? videoList : newsList;
            pageView.setBackgroundColor(0xFF111416);
            NewsListAdapter adapter = null;
            // A missing adapter is created here, so a page never receives a null adapter.
            if (position == 0) {
                if (newsAdapter == null) {
                    newsAdapter = new NewsListAdapter(0);
                }
                adapter = newsAdapter;
            } else if (position == 1) {
                if (videoAdapter == null) {
                    videoAdapter = new NewsListAdapter(1);
                }
                adapter = videoAdapter;
            } else {
                adapter = newsAdapter;//default news
            }
            pageView.setAdapter(adapter);
            container.addView(pageView);
            // The tag records which position the page was created for.
            pageView.setTag("position" + position);
            return pageView;
        }

    }

    //************************************* recycler view Adapter
    private class KeywordAdapter extends RecyclerView.Adapter<NewsViewHolder> {
        /**
         * 儲存關鍵字清單
         */
        private String[] keywords;

        @Override
        public int getItemCount() {
            // Null keywords mean an empty list.
            if (keywords == null) return 0;
            return keywords.length;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public String[] getKeywords() {
            return keywords;
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {//data holder draw
                holder.itemView.setBackgroundColor(0xFF0F1418);
                // Keywords are decoded only for display; the array keeps the stored form that
                // onClick reads.
                holder.titleView.setText(URLDecoder.decode(keywords[position]));
                holder.itemView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);
            }
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutIds.item_news_channel_search, parent, false);//set item view
            view.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 48);//set item height
            // Type 2 makes the holder hide the date and channel row, leaving only the title.
            return new NewsViewHolder(view, viewType, 2);
        }

        /**
         * Copies the array, so later edits to the caller's array don't show until the next call.
         */
        public void setKeywords(String[] list) {
            if (list == null) {
                keywords = null;
            } else {
                keywords = new String[list.length];
                System.arraycopy(list, 0, keywords, 0, list.length);
            }
        }


    }
}
