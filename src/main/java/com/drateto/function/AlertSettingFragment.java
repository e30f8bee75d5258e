/*
 * Runs a four-tab picker (text search, custom lists, categories, recent history) from which the
 * user chooses a stock item, then opens either an alert-notification event or a stock-detail event
 * for it. Each tab index i owns tabButtons[i], resultAdapters[i] and pageStacks[i], in the order
 * of pageIds. A PageStack holds the drill-down layers of its tab: name arrays or parsed item
 * lists. Queries go out through PublishTelegram, and their callbacks store the parsed items in the
 * shared searchResults and lastResults fields before posting to uiHandler or resultHandler, which
 * fill the adapters. onCreateView must create the adapters and stacks before showPage builds the
 * first page, and onDestroyView saves the state that restoreState reads back on the next creation.
 */
package com.drateto.function;

import config.ConfigManager;


import app.net.ByteCodec;
import app.util.ViewUtil;
import app.util.ThemeColor;
import app.util.ConfigUtil;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import request.RequestBuilder;
import app.customlist.CustomListUtil;
import network.QueryCallback;
import network.QueryResult;
import parse.ParseResult;
import storage.PreferenceStore;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.PrefUtil;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoEditText;

import java.util.ArrayList;

/**
 * A tab's page view is rebuilt on every tab switch, while its adapter and PageStack live for the
 * whole fragment view. Going back to a tab therefore shows the layer it was left on.
 */
public class AlertSettingFragment extends BaseFragment {
    private final String pageTag = "AlertSetting";
    private FrameLayout contentLayout;
    private final boolean showAllItems = false;
    /**
     * The page ids 101 to 104 are also the message "what" codes that uiHandler handles, one per
     * page. Their order in pageIds maps each one to array slot 0 to 3.
     */
    private final int PAGE_SEARCH = 101;
    private final int PAGE_CUSTOM = PAGE_SEARCH + 1;
    private final int PAGE_CATEGORY = PAGE_CUSTOM + 1;
    private final int PAGE_HISTORY = PAGE_CATEGORY + 1;
    /**
     * Messages 501 and 502 set the button carried in msg.obj to VISIBLE or INVISIBLE.
     */
    private final int MSG_SHOW_BUTTON = 501;
    private final int MSG_HIDE_BUTTON = MSG_SHOW_BUTTON + 1;
    /**
     * 201 and 202 are handled by resultHandler. 203 is handled by uiHandler and makes the ListView
     * in msg.obj visible.
     */
    private final int MSG_HISTORY_SELECT = 201;
    private final int MSG_SEARCH_RESULT = MSG_HISTORY_SELECT + 1;
    private final int MSG_SHOW_LIST = MSG_SEARCH_RESULT + 1;
    /**
     * The position of an id here is the index used for tabButtons, backButtons, resultAdapters and
     * pageStacks. For example, PAGE_CATEGORY sits at index 2.
     */
    private final int[] pageIds = { PAGE_SEARCH, PAGE_CUSTOM, PAGE_CATEGORY, PAGE_HISTORY };
    /**
     * restoreState may overwrite this before onCreateView calls showPage.
     */
    private int currentPage = pageIds[0];
    /**
     * The last text submitted on the search page. createPageView runs it again whenever the search
     * page is rebuilt, and onDestroyView saves it.
     */
    private String searchCommand = "";
    /**
     * The custom-list depth. A value of 1 shows the group list and 2 shows the items of one group.
     * ResultAdapter.getView and uiHandler both branch on it.
     */
    private int layerIndex= 1;
    /**
     * The one-based group id, as text, of the custom group last opened.
     */
    private String customGid = "";
    /**
     * Each time pageStacks[2] changes, this is set to its new size.
     */
    private int categoryDepth = 1;
    /**
     * -99 means no row has been chosen on that category layer. goBack and resetState put the
     * sentinel back.
     */
    private int layerOnePosition = -99;
    private int layerTwoPosition = -99;
    /**
     * cnNames and cnCodes are parallel arrays read from configuration. A code at position i is
     * used to build the "_Name" and "_Code" keys of the sub-category layer under that row.
     */
    private String[] cnNames;
    private String[] cnCodes;
    /**
     * The codes of the sub-category layer now shown. They are indexed by the tapped row when the
     * category query is sent.
     */
    private String[] subCodes;
    /**
     * The items from the most recent query of any page. uiHandler and ResultAdapter.getView read
     * it for every page, so the query that finished last decides what the item rows show.
     */
    private ArrayList<STKItem> searchResults;
    /**
     * The list handed to the stock-detail event as "ItemSet". It is set whenever a page shows a
     * queried list.
     */
    private ArrayList<STKItem> lastResults;
    private ArrayList<STKItem> subResults;
    /**
     * openStockDetail sets this to true, and onDestroyView saves it. On the next creation,
     * restoreState restores the saved page and search only when it is true.
     */
    private boolean normalExit = true;
    /**
     * The last tapped row index. resultHandler reads it after an asynchronous query to pass the
     * position on to openStockDetail.
     */
    private int selectedPosition = -99;
    private View actionBarView = null;
    /**
     * The size of the last text-search result. It is set together with searchResults in the search
     * callback.
     */
    private int resultCount = 0;
    private Button[] tabButtons = new Button[4];
    /**
     * Only slots 1 and 2 are ever assigned, by the custom and category pages, because only those
     * pages have more than one layer.
     */
    private Button[] backButtons = new Button[4];
    private ResultAdapter[] resultAdapters = new ResultAdapter[4];
    private PageStack[] pageStacks = new PageStack[4];
    private Button backButton;
    private Button rightButton;
    private TextView titleText;
    private View rootView = null;
    /**
     * Holds the market codes from AppConfig, appended with no separator. searchByText only looks
     * for a substring in it.
     */
    private StringBuffer marketCodes = new StringBuffer();
    /**
     * "NO" means the market configuration is not loaded yet. loadMarketConfig replaces it with
     * "CN" or "TW" once per fragment instance.
     */
    private String market = "NO";
    /**
     * Message 9 shows the progress indicator. Message 13 is handled as "fill an adapter from an
     * item list and show the current page".
     */
    private final int MSG_PROGRESS_SHOW = 9;
    private final int MSG_PROGRESS_HIDE = MSG_PROGRESS_SHOW + 4;

    /**
     * Pops the top layer of the given page's stack. For the custom and category pages it also
     * redraws the layer beneath through uiHandler. For example, with a category stack of size 3
     * (names, sub-names, item list), one call removes index 2, sets the depth to 2, clears
     * layerTwoPosition and posts getStringArray(1). The layer beneath must be a String[], since
     * getStringArray casts it.
     */
    private void goBack(int pageId) {
        switch(pageId) {
            case PAGE_SEARCH: {
                if(pageStacks[0].size() != 0) {
                    int last = pageStacks[0].size() - 1;
                    // The search and history stacks are popped without any redraw.
                    pageStacks[0].removeAt(last);
                }
                break;
            }
            case PAGE_CUSTOM: {
                if(pageStacks[1].size() != 0) {
                    int last = pageStacks[1].size() - 1;
                    pageStacks[1].removeAt(last);
                    // layerIndex must be lowered before the message is handled. Otherwise getView
                    // and uiHandler would still treat the list as the item layer rather than the
                    // group layer.
                    layerIndex = pageStacks[1].size();
                    uiHandler.sendMessage(Message.obtain(uiHandler, MSG_HIDE_BUTTON, backButtons[1]));
                    // Stack sizes seen here are 2 (going back to the group names at index 0) or 1.
                    uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_CUSTOM, pageStacks[1].getStringArray(last - 1)));
                }
                break;
            }
            case PAGE_CATEGORY: {
                if(pageStacks[2].size() != 0) {
                    int last = pageStacks[2].size() - 1;
                    pageStacks[2].removeAt(last);
                    // Popping the detail layer (depth now 2) forgets only the sub-category choice.
                    // Popping to the top layer (depth now 1) forgets both choices.
                    categoryDepth = pageStacks[2].size();
                    if(categoryDepth == 2) {
                        layerTwoPosition = -99;
                    }
                    else if(categoryDepth == 1) {
                        layerOnePosition = -99;
                        layerTwoPosition = -99;
                    }
                    // The back button stays visible while a parent layer remains under the current
                    // one. Below two layers there is nothing to return to.
                    if(pageStacks[2].size() < 2) {
                        uiHandler.sendMessage(Message.obtain(uiHandler, MSG_HIDE_BUTTON, backButtons[2]));
                    }
                    uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_CATEGORY, pageStacks[2].getStringArray(last - 1)));
                }
                break;
            }
            case PAGE_HISTORY: {
                if(pageStacks[3].size() != 0) {
                    int last = pageStacks[3].size() - 1;
                    pageStacks[3].removeAt(last);
                }
                break;
            }
        }
    }
    /**
     * Wires one tab. A click marks the tab as current by disabling it, re-enables the other three,
     * then replaces the content area with a newly built page for that tab.
     */
    private void setTabListener(int tabPosition) {
        tabButtons[tabPosition].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //change color
                for(Button button: tabButtons) {
                    if(button == tabButtons[tabPosition]) {
                        // currentPage is saved by onDestroyView and drives onKeyDown and the
                        // MSG_PROGRESS_HIDE redraw.
                        currentPage = pageIds[tabPosition];
                        button.setEnabled(false);
                    }
                    else button.setEnabled(true);
                }
                //change page
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                // Old views are cleared first, so exactly one page view is in the frame after a
                // tab click.
                contentLayout.removeAllViews();
                contentLayout.addView(createPageView(pageIds[tabPosition]), params);
            }
        });
    }
    /**
     * Copies the code of the first typeCount items. typeCount must not exceed the list size, or
     * get(i) throws. Callers pass the list's own size.
     */
    private String[] extractCodes(int typeCount, ArrayList<STKItem> itemArrayList) {
        String[] codes = new String[typeCount];
        for(int i = 0; i < typeCount; i++) {
            codes[i] = itemArrayList.get(i).code;
        }
        return codes;
    }
    /**
     * Inflates and binds the view for one page. The adapter and stack for that page must already
     * exist. A page whose stack is empty gets its first layer here. Deeper layers are left as the
     * adapter already holds them. Unknown ids return null.
     */
    private View createPageView(int pageId) {
        View result = null;

        switch(pageId) {
            case PAGE_SEARCH: {//new add condition with search bar
                // This branch builds the search page.
                result = LayoutInflater.from(context).inflate(LayoutIds.layout_add_new_conditions_with_searchbar, null);
                ListView listview = (ListView) result.findViewById(IdRes.search_result_listview);
                listview.setTag("FUNCTION_SEARCH");
                listview.setOnItemClickListener(new ItemClickListener(PAGE_SEARCH));
                // The adapter keeps its data across rebuilds, so the previous results appear at
                // once.
                listview.setAdapter(resultAdapters[0]);//設定ListView
                //searching
                final DratetoEditText editText = (DratetoEditText) result.findViewById(IdRes.search_edittext);
                editText.setHint(properties.getProperty("SEARCH_HINT", ""));
                editText.setTextColor(Color.BLACK);
                // The edit field and the button share a 36dp height so they line up in the search
                // bar.
                editText.getLayoutParams().height = (int) ViewUtil.dpToPx(context, 36);
                ((Button) result.findViewById(IdRes.search_btn)).getLayoutParams().height = (int) ViewUtil.dpToPx(context, 36);
                ((Button) result.findViewById(IdRes.search_btn)).setBackgroundResource(ThemeColor.getSkinColor(ThemeAttr.searchButtonBackground));
                // The button label is fitted into a fifth of the screen width at 16dp.
                ViewUtil.setFitTextWithColor(
                        (Button) result.findViewById(IdRes.search_btn),
                        properties.getProperty("SEARCH", ""),
                        (int) (ViewUtil.getScreenWidth(context) / 5),
                        ViewUtil.dpToPx(context, 16),
                        ThemeColor.getSkinColor(ThemeAttr.searchButtonTextColor)
                );
                ((Button) result.findViewById(IdRes.search_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertHelper.hideKeyboard(context, v);
                        // The command is stored before searching. A rebuild or a restored session
                        // can then repeat the same search.
                        searchCommand = editText.getText().toString().trim();
                        searchByText(searchCommand);
                        // The field is cleared after each submit, but searchCommand keeps the
                        // text.
                        editText.setText(null);
                    }
                });
                // Re-issues the remembered search whenever the page is rebuilt with a non-empty
                // command, for example on returning to the tab.
                if(!"".equals(searchCommand)) {
                    searchByText(searchCommand);
                }
                break;
            }
            case PAGE_CUSTOM: {//custom list
                // This branch builds the custom-list page.
                result = LayoutInflater.from(context).inflate(LayoutIds.layout_add_new_conditions_search_content, null);
                ListView listView = (ListView) result.findViewById(IdRes.search_result_listview);
                DisplayUtil.fitText((TextView) result.findViewById(IdRes.search_function_header), properties.getProperty("CUSTOM_QUOTE_PRICE", "自選報價"), (int) DisplayUtil.getScreenWidth(context), DisplayUtil.dpToPx(context, getResources().getInteger(DimenIds2.list_font_size)));
                backButtons[1] = (Button)result.findViewById(IdRes.back_to_former_layer_button);
                backButtons[1].setOnClickListener(new View.OnClickListener() {//goBack
                    @Override
                    public void onClick(View v) {
                        goBack(PAGE_CUSTOM);
                    }
                });
                listView.setAdapter(resultAdapters[1]);
                listView.setOnItemClickListener(new ItemClickListener(PAGE_CUSTOM));
                // An empty stack gets the enabled list names as layer 0. Row position p then
                // stands for group id p + 1, as getView and the click listener both compute.
                if(pageStacks[1].size() == 0) {
                    // The name list is fetched again for every element, but the array length comes
                    // from the first fetch.
                    String[] data = new String[CustomListUtil.getEnabledListNames(context, EnumSet.CustomListType.ALL).size()];
                    for(int i = 0; i < data.length; i++) {
                        data[i] = (String) CustomListUtil.getEnabledListNames(context, EnumSet.CustomListType.ALL).get(i);
                    }
                    pageStacks[1].insertItem(0, data);
                    updateAdapter(pageStacks[1].getStringArray(0), null, PAGE_CUSTOM);
                }
                else if(pageStacks[1].size() == 1) {
                    //nothing, but awaiting stock data
                }
                else if(pageStacks[1].size() == 2) {
                    // At size 2 the items of a group are showing, so the back button must be
                    // visible again on the new view.
                    backButtons[1].setVisibility(View.VISIBLE);
                }
                break;
            }
            case PAGE_CATEGORY: {//type price
                // This branch builds the category page.
                result = LayoutInflater.from(context).inflate(LayoutIds.layout_add_new_conditions_search_content, null);
                ListView listView = (ListView) result.findViewById(IdRes.search_result_listview);
                DisplayUtil.fitText((TextView) result.findViewById(IdRes.search_function_header), properties.getProperty("ALERT_SETTING_TYPE_TITLE", "類股報價"), (int) DisplayUtil.getScreenWidth(context), DisplayUtil.dpToPx(context, getResources().getInteger(DimenIds2.list_font_size)));
                backButtons[2] = (Button)result.findViewById(IdRes.back_to_former_layer_button);
                backButtons[2].setOnClickListener(new View.OnClickListener() {//goBack
                    @Override
                    public void onClick(View v) {
                        goBack(PAGE_CATEGORY);
                    }
                });
                listView.setAdapter(resultAdapters[2]);
                listView.setOnItemClickListener(new ItemClickListener(PAGE_CATEGORY));
                // cnNames is set by loadMarketConfig, which onCreateView runs before the first
                // page is built.
                if(pageStacks[2].size() == 0) {//going to first layer
                    String[] data = cnNames;
                    pageStacks[2].insertItem(0, data);
                    updateAdapter(pageStacks[2].getStringArray(0), null, PAGE_CATEGORY);
                }
                else if(pageStacks[2].size() == 1) {//second layer
                    //nothing, but awaiting stock data
                }
                else if(pageStacks[2].size() == 2) {//third layer
                    // With two or three layers there is a parent to return to, so the back button
                    // is shown on the freshly inflated view.
                    backButtons[2].setVisibility(View.VISIBLE);
                }
                else if(pageStacks[2].size() == 3) {//detail layer
                    backButtons[2].setVisibility(View.VISIBLE);
                    //nothing, but awaiting stock data
                }
                break;
            }
            case PAGE_HISTORY: {//history
                // This branch builds the history page.
                result = LayoutInflater.from(context).inflate(LayoutIds.layout_add_new_conditions_search_content, null);
                ListView listView = (ListView) result.findViewById(IdRes.search_result_listview);
                listView.setAdapter(resultAdapters[3]);
                listView.setOnItemClickListener(new AlertSettingFragment.ItemClickListener(PAGE_HISTORY));
                DisplayUtil.fitText((TextView) result.findViewById(IdRes.search_function_header), properties.getProperty("RECENT_BROWSE", "最近瀏覽"), (int) DisplayUtil.getScreenWidth(context), DisplayUtil.dpToPx(context, getResources().getInteger(DimenIds2.list_font_size)));
                // A null history text means nothing has been recorded. A single "no history" row
                // is then posted instead of a query.
                if(pageStacks[3].getHistoryText() == null) {
                    String[] data = new String[1];
                    data[0] = properties.getProperty("NO_HISTORY", "");
                    uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_HISTORY, data));
                }
                else {
                    // Progress is shown before the query. Each response branch posts a message
                    // whose handler, or the error path, dismisses it.
                    uiHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
                    int code;
                    // History codes are stored oldest first, so reversing puts the newest first.
                    // For example, "A,B,C" becomes "C,B,A".
                    String codes = reverseCsv(pageStacks[3].getHistoryText());
                    code = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().getQueryByCodes(codes),
                            new QueryCallback() {
                                @Override
                                public void onResponse(QueryResult result) {
                                    // Success requires both a zero code and a zero status.
                                    // Anything else toasts the server message and drops the
                                    // progress indicator.
                                    if (result.code == 0 && result.status == 0) {
                                        ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.payload));
                                        searchResults = parsedResult.items;
                                        // lastResults is what a later stock-detail event receives
                                        // as its item set.
                                        lastResults = searchResults;

                                        String[] temp = new String[searchResults.size()];
                                        for (int i = 0; i < searchResults.size(); i++) {
                                            temp[i] = searchResults.get(i).name;
                                        }
                                        // Inserting at index 0 keeps the newest list at position
                                        // 0, where the history click handler reads it. Each
                                        // rebuild adds another layer below it.
                                        pageStacks[3].insertItem(0, searchResults);
                                        // The names in temp are only a fallback. uiHandler
                                        // rebuilds names and codes from searchResults, which is
                                        // non-null here.
                                        uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_HISTORY, temp));
                                    } else {
                                        ToastUtil.showMessage(context, result.message);
                                        activityCallback.dismissProgress();
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    String[] data = new String[1];
                                    data[0] = langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!");
                                    uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_HISTORY, data));
                                }
                            });
                    // A negative send result means the request was not sent. The error text for
                    // that code is toasted and the progress dialog dismissed.
                    if(code < 0) {
                        ToastUtil.show(context, AlertHelper.getErrorMessage(activity, code));
                        loadingIndicator.dismissProgressDialog();
                    }
                }
                break;
            }
        }
        return result;
    }
    /**
     * Copies the display name of the first typeCount items. The same size rule as extractCodes
     * applies.
     */
    private String[] extractNames(int typeCount, ArrayList<STKItem> itemArrayList) {
        String[]names = new String[typeCount];
        for(int i = 0; i < typeCount; i++) {
            names[i] = itemArrayList.get(i).name;
        }
        return names;
    }
    /**
     * A Handler bound to the looper of the thread that builds the fragment. Posting to it runs
     * adapter and view changes on that thread. Page-id messages carry a String[] of row labels, or
     * null, in obj.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                // A null obj toasts "no match" and leaves the one-row "not found" label. Any
                // non-empty searchResults still wins over obj: names and codes then come from
                // those items.
                case PAGE_SEARCH: {
                    String[] temp = new String[1];
                    temp[0] = langProps.getProperty("NO_FIND_MATCH_ITEM", "");
                    if(msg.obj == null) {
                        ToastUtil.makeText(context, langProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else {
                        temp = (String[])msg.obj;
                    }
                    // searchResults is shared, so after any successful query of another page this
                    // branch shows that page's items too.
                    if(searchResults == null || searchResults.size() == 0) {
                        updateAdapter(temp, null, PAGE_SEARCH);
                    }
                    else {
                        String[] codes = extractCodes(searchResults.size(), searchResults);
                        String[] names = extractNames(searchResults.size(), searchResults);
                        updateAdapter(names, codes, PAGE_SEARCH);
                    }
                    activityCallback.dismissProgress();
                    return true;
                }
                case PAGE_CUSTOM: {
                    String[] temp = new String[1];
                    temp[0] = langProps.getProperty("NO_FIND_MATCH_ITEM", "");
                    if(msg.obj == null) {
                        ToastUtil.makeText(context, langProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else {
                        temp = (String[])msg.obj;
                    }
                    // Only the group's item layer (layerIndex 2) takes its rows from
                    // searchResults. At layer 1 the group names in obj are shown without codes.
                    if(layerIndex == 2) {
                        if(searchResults == null || searchResults.size() == 0) {
                            updateAdapter(temp, null, PAGE_CUSTOM);
                        }
                        else {
                            String[] codes = extractCodes(searchResults.size(), searchResults);
                            String[] names = extractNames(searchResults.size(), searchResults);
                            updateAdapter(names, codes, PAGE_CUSTOM);
                        }
                    }
                    else {
                        updateAdapter(temp, null, PAGE_CUSTOM);
                    }
                    activityCallback.dismissProgress();
                    return true;
                }
                case PAGE_CATEGORY: {
                    String[] temp = new String[1];
                    temp[0] = langProps.getProperty("NO_FIND_MATCH_ITEM", "");
                    if(msg.obj == null) {
                        ToastUtil.makeText(context, langProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else {
                        temp = (String[])msg.obj;
                    }
                    // Only at stack size 3, the item layer, are rows taken from searchResults. The
                    // category and sub-category layers show the name array from obj.
                    int typeCount = pageStacks[2].size();
                    boolean displayDetail = (typeCount == 3);
                    if(displayDetail) {
                        if(searchResults == null || searchResults.size() == 0) {
                            updateAdapter(temp, null, PAGE_CATEGORY);
                        }
                        else {
                            String[] codes = extractCodes(searchResults.size(), searchResults);
                            String[] names = extractNames(searchResults.size(), searchResults);
                            updateAdapter(names, codes, PAGE_CATEGORY);
                        }
                    }
                    else {
                        updateAdapter(temp, null, PAGE_CATEGORY);
                    }
                    activityCallback.dismissProgress();
                    return true;
                }
                case PAGE_HISTORY: {
                    String[] temp = new String[1];
                    temp[0] = langProps.getProperty("NO_FIND_MATCH_ITEM", "");
                    if(msg.obj == null) {
                        ToastUtil.makeText(context, langProps.getProperty("NO_MATCH_PRODUCT")).show();
                    }
                    else {
                        temp = (String[])msg.obj;
                    }
                    // Unlike the other pages, any non-null searchResults is used here, even an
                    // empty one. An empty list gives the adapter zero-length arrays, so no rows
                    // are shown.
                    if(searchResults == null) {
                        updateAdapter(temp, null, PAGE_HISTORY);
                    }
                    else {
                        String[] codes = extractCodes(searchResults.size(), searchResults);
                        String[] names = extractNames(searchResults.size(), searchResults);
                        updateAdapter(names, codes, PAGE_HISTORY);
                    }
                    activityCallback.dismissProgress();
                    return true;
                }
                case MSG_PROGRESS_SHOW: {
                    activityCallback.showProgress();
                    return true;
                }
                // Expects obj to be an ArrayList of STKItem and arg1 a page id. It fills that
                // page's adapter, then adds a view for currentPage through showPage, which does
                // not clear the frame first.
                case MSG_PROGRESS_HIDE: {//show stock list
                    updateAdapter(extractNames(((ArrayList)msg.obj).size(), (ArrayList<STKItem>)msg.obj),extractCodes(((ArrayList)msg.obj).size(), (ArrayList<STKItem>)msg.obj), msg.arg1);
                    showPage(currentPage);
                    activityCallback.dismissProgress();
                    return true;
                }
                case MSG_SHOW_BUTTON: {
                    ((Button)msg.obj).setVisibility(View.VISIBLE);
                    return true;
                }
                case MSG_HIDE_BUTTON: {
                    ((Button)msg.obj).setVisibility(View.INVISIBLE);
                    return true;
                }
                case MSG_SHOW_LIST: {
                    ((ListView)msg.obj).setVisibility(View.VISIBLE);
                    return true;
                }
                // Returning false lets the Handler fall through to its own handleMessage for any
                // other code.
                default:
                    return false;
            }
        }
    });
    /**
     * Sends the names and codes to the adapter of the given page. codes may be null for label-only
     * rows. An unknown page id changes nothing.
     */
    public void updateAdapter(String[] names, String[] codes, int pageId) {
        switch(pageId) {
            case PAGE_SEARCH: {
                resultAdapters[0].setData(names, codes);
                break;
            }
            case PAGE_CUSTOM: {
                resultAdapters[1].setData(names, codes);
                break;
            }
            case PAGE_CATEGORY: {
                resultAdapters[2].setData(names, codes);
                break;
            }
            case PAGE_HISTORY: {
                resultAdapters[3].setData(names, codes);
                break;
            }
        }
    }
    /**
     * restoreState runs first, so a saved page and search are in place before the page views are
     * built. The market block runs once per fragment instance, while market is still "NO". When
     * AppConfig.productType equals 100002 the CN keys are read, otherwise the TW keys. Both keys
     * must exist, since split is called on the value they return.
     */
    private void loadMarketConfig() {
        restoreState();
        if(market.equals("NO")) {
            // Every market code is appended, to be searched later with indexOf.
            String[] requests = AppConfig.getMarkets();
            for (int i = 0; i < requests.length; i++) {
                marketCodes.append(requests[i]);
            }
            if(AppConfig.productType == 100002) {
                cnNames = configProperties.getProperty("CN_Name").split(",");
                cnCodes = configProperties.getProperty("CN_Code").split(",");
                market = "CN";
            }
            else {
                cnNames = configProperties.getProperty("TW_Name").split(",");
                cnCodes = configProperties.getProperty("TW_Code").split(",");
                market = "TW";
            }
        }
    }
    /**
     * Reverses the order of the entries in a comma-separated string. For example, "1,2,3" gives
     * "3,2,1", and a single entry comes back unchanged. The result has no trailing comma, because
     * the comma is skipped after the last element.
     */
    private String reverseCsv(String rawHistory) {
        String[] array = rawHistory.split(",");
        String[] revertedHistory = new String[array.length];
        StringBuffer sb = new StringBuffer();
        for(int i = array.length - 1, j = 0; i >= 0; i--, j++) {
            revertedHistory[j] = array[i];
        }
        for(int i = 0; i < array.length; i++) {
            if(i == array.length - 1) {
                sb.append(revertedHistory[i]);
            }
            else {
                sb.append(revertedHistory[i]);
                sb.append(",");
            }
        }
        return sb.toString();
    }
    /**
     * Marks the exit as normal, optionally records the code in history, and dispatches one of two
     * function events through loadingIndicator. History clicks pass record = false, so reopening a
     * history entry does not add it again.
     */
    private void openStockDetail(STKItem item, boolean record, int position) {
        // Set before leaving, so onDestroyView saves true and the next creation restores this page
        // and search.
        normalExit = true;
        if(record == true) {
            pageStacks[3].addHistory(item.code);
        }
        // With this preference set, the StockDetail event is sent with the whole lastResults list
        // and the tapped position, letting the detail view page through siblings. Otherwise only
        // the single item is sent to AlertNotification.
        if(prefs.getBoolean("ReplaceAlertSettingAsStockDetail", false) == true) {
            Bundle config = new Bundle();
            config.putString("FunctionType", "EventManager");
            config.putString("FunctionEvent", "StockDetail");
            Bundle _Config = new Bundle();
            ArrayList<STKItem> result = new ArrayList<>(1);
            result.add(item);
            _Config.putParcelableArrayList("ItemSet", lastResults);
            _Config.putInt("ItemPosition", position);
            config.putBundle("Config", _Config);
            loadingIndicator.doFunctionEvent(config);
        }
        else {
            Bundle config = new Bundle();
            config.putString("FunctionType", "EventManager");
            config.putString("FunctionEvent", "AlertNotification");
            Bundle _Config = new Bundle();
            _Config.putParcelable("stkItem", item);
            config.putBundle("Config", _Config);
            loadingIndicator.doFunctionEvent(config);
        }
    }
    /**
     * An adapter over parallel names and codes arrays that builds a fresh row view on each call,
     * ignoring convertView. Until setData is called it shows a single placeholder row with an
     * empty code.
     */
    private class ResultAdapter extends BaseAdapter {
        private int pageType;
        String[] names = new String[] { "沒有符合之項目!" };
        String[] codes = new String[] { "" };
        public ResultAdapter(int pageId) {
            pageType = pageId;
        }

        //畫分隔線
        private void addDividerToFrame(FrameLayout root) {
            View divider = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.BOTTOM;
            divider.setBackgroundColor(Color.BLACK);
            root.addView(divider, params);
        }
        private void addDividerToRelative(RelativeLayout root) {
            View divider = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.BOTTOM;
            divider.setBackgroundColor(Color.BLACK);
            root.addView(divider, params);
        }
        /**
         * Converts a zero-based row position into the one-based group id text. For example,
         * position 0 gives "1".
         */
        private String formatIndex(int position) {
            return String.valueOf(position + 1);
        }
        public String[] getCodes() {
            return codes;
        }

        public String[] getNames() {
            return names;
        }

        /**
         * Replaces both arrays by reference and asks the list to redraw. getCount follows names,
         * so codes may be shorter or null only for rows built by the label-only branches.
         */
        public void setData(String[] names, String[] codes) {
            this.names = names;
            this.codes = codes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count follows names alone.
            return getNames().length;
        }

        /**
         * Neither items nor ids are used. Click handling reads the page stacks by position
         * instead.
         */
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
            View result = null;
            // The custom page at layer 1 shows group rows.
            if(pageType == PAGE_CUSTOM && layerIndex == 1) {
                //prepare to display group information
                int horizontalSpace = (int)ViewUtil.dpToPx(context, 26);
                // The badge is indexSize * 8 / 6 wide and indexSize high. For example, at 64px for
                // 32dp the badge is 85 by 64 px.
                int indexSize = (int)ViewUtil.dpToPx(context, 32);
                RelativeLayout root = new RelativeLayout(context);//root
                TextView label = new TextView(context);
                label.setText(getNames()[position]);
                label.setTextColor(Color.DKGRAY);
                ViewUtil.setFitText(label, getNames()[position], (int) ViewUtil.getScreenWidth(context), ViewUtil.dpToPx(context, 20));//set label
                label.setPadding(12, 20, 12, 20);
                label.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = horizontalSpace;

                FrameLayout count = new FrameLayout(context);//count
                count.setBackgroundResource(DrawableIds.phone_alarm_n);//background
                TextView counter = new TextView(context);
                // The badge shows how many items the group with this one-based id holds, per
                // groupStore.
                ViewUtil.setFitTextWithColor(counter, String.valueOf(groupStore.countSecurities(formatIndex(position))), (int)ViewUtil.getScreenWidth(context), ViewUtil.dpToPx(context, 20), Color.WHITE);
                counter.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                countParams.gravity = Gravity.CENTER;
                count.addView(counter, countParams);//add counter

                RelativeLayout.LayoutParams countLayoutParams = new RelativeLayout.LayoutParams(indexSize * 8 / 6, indexSize);
                countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                countLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                countLayoutParams.rightMargin = horizontalSpace;//right
                root.addView(label, params);
                root.addView(count, countLayoutParams);//add counter to root
                // Group rows are fixed at 48dp high.
                root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(context, 48)));
                addDividerToRelative(root);
                result = root;
            }
            else if(pageType == PAGE_SEARCH || pageType == PAGE_HISTORY || (pageType == PAGE_CATEGORY && pageStacks[2].size() == 3) || (pageType == PAGE_CUSTOM && layerIndex == 2)) {
                LinearLayout root = new LinearLayout(context);//add label and values
                // The "no match" check looks at the shared searchResults, not this adapter's
                // arrays.
                if (searchResults == null || (searchResults != null && searchResults.size() == 0)) {
                    TextView label = new TextView(context);
                    DisplayUtil.fitText(label, properties.getProperty("NO_FIND_MATCH_ITEM", "沒有符合之項目!"), (int) DisplayUtil.getScreenWidth(context), DisplayUtil.dpToPx(context, 20), Color.DKGRAY);
                    label.setPadding(12, 12, 12, 12);
                    label.setGravity(Gravity.CENTER);
                    root.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                else {
                    // The code takes a third of the screen for fitting, and the name two thirds.
                    // Layout weights of 3 and 5 split the row. An exception here, such as a null
                    // codes array or an index past its end, is printed, and the row is returned
                    // with no text.
                    try {//add item names
                        TextView code = new TextView(context);
                        ViewUtil.setFitTextWithColor(code, getCodes()[position], (int) ViewUtil.getScreenWidth(context) / 3, ViewUtil.dpToPx(context, 20), Color.DKGRAY);
                        code.setPadding(12, 12, 12, 12);
                        code.setGravity(Gravity.LEFT);

                        TextView name = new TextView(context);
                        ViewUtil.setFitTextWithColor(name, getNames()[position], (int) ViewUtil.getScreenWidth(context) * 2 / 3, ViewUtil.dpToPx(context, 20), Color.DKGRAY);
                        name.setPadding(12, 12, 12, 12);
                        name.setGravity(Gravity.LEFT);
                        LinearLayout.LayoutParams codeParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
                        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
                        root.addView(code, codeParam);
                        root.addView(name, nameParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result = root;
            }
            else {
                // Every other case falls through to this branch: the custom page's lists or the
                // category name layers. Each row is a centred name in a 48dp row with a divider.
                FrameLayout root = new FrameLayout(context);
                root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));//fill area
                TextView label = new TextView(context);
                ViewUtil.setFitTextWithColor(label, getNames()[position], (int) ViewUtil.getScreenWidth(context) / 3, ViewUtil.dpToPx(context, 20), Color.DKGRAY);
                label.setPadding(12, 20, 12, 20);
                label.setGravity(Gravity.CENTER);
                root.addView(label);
                // This replaces the wrap-content params set a few lines above, fixing the row
                // height.
                root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(context, 48)));
                addDividerToFrame(root);
                result = root;
            }
            return result;
        }
    }
    /**
     * Handles a row tap for one page. It records the position, then moves the page one layer
     * deeper or opens the item, depending on how many layers its stack holds.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        int pageId;
        public ItemClickListener(int pageId) {
            this.pageId = pageId;
        }
        public void onItemClick(AdapterView<?> arg0, View arg1, int selectedIndex,long arg3) {
            AlertSettingFragment.this.selectedPosition = selectedIndex;
            switch(pageId) {
                case PAGE_SEARCH: {//from result to detail
                    // A search row is only acted on once results exist as layer 0. The tapped item
                    // is queried again by code, and resultHandler opens the detail with the first
                    // item returned.
                    if(pageStacks[0].size() == 1) {
                        uiHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
                        ArrayList<STKItem> data = (ArrayList<STKItem>) (pageStacks[0].getItem(0));
                        int code = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().getQueryByCodes(data.get(selectedIndex).code),
                                new QueryCallback() {
                                    @Override
                                    public void onResponse(QueryResult result) {
                                        if(result.code == 0 && result.status == 0) {
                                            ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.payload));
                                            searchResults = parsedResult.items;
                                            // Handing the item to resultHandler opens the detail
                                            // from that handler's thread, using selectedPosition
                                            // as set above.
                                            resultHandler.sendMessage(Message.obtain(resultHandler, MSG_HISTORY_SELECT,searchResults.get(0)));
                                        }
                                        else {
                                            ToastUtil.showMessage(context, result.message);
                                            activityCallback.dismissProgress();
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.showMessage(context, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        activityCallback.dismissProgress();
                                    }
                                });
                        if (code < 0) {
                            ToastUtil.show(context, AlertHelper.getErrorMessage(activity, code));
                            loadingIndicator.dismissProgressDialog();
                        }
                    }
                    else {
                        //nothing
                    }
                    break;
                }
                case PAGE_CUSTOM: {
                    // At the group layer the tapped row becomes group id index + 1. For example,
                    // the third row gives "3".
                    if(pageStacks[1].size() == 1) {//if first layer (group)
                        // Set before the check, so an empty group must put layerIndex back to the
                        // stack size, which is 1.
                        layerIndex = 2;
                        String gid = String.valueOf(selectedIndex + 1);
                        customGid = gid;
                        if(groupStore.countSecurities(gid) == 0) {
                            layerIndex = pageStacks[1].size();
                            ToastUtil.makeText(context, properties.getProperty("NO_ITEM_IN_THIS_GROUP")).show();
                        }
                        else {
                            uiHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
                            // Queries every code in the chosen group.
                            int code = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().buildStockQuery(groupStore.getGroupCodes(context, gid)),
                                    new QueryCallback() {
                                        @Override
                                        public void onResponse(QueryResult result) {
                                            if(result.code == 0 && result.status == 0) {
                                                ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.payload));
                                                searchResults = parsedResult.items;
                                                lastResults = searchResults;
                                                String[] temp = new String[searchResults.size()];
                                                for (int i = 0; i < searchResults.size(); i++) {
                                                    temp[i] = searchResults.get(i).name;
                                                }
                                                // uiHandler sees layerIndex 2 and builds the rows
                                                // from searchResults rather than temp.
                                                uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_CUSTOM, temp));
                                                // Layer 1 is replaced if it already exists,
                                                // otherwise appended, so the stack never grows past
                                                // two.
                                                if(pageStacks[1].size() == 2) {
                                                    pageStacks[1].setItem(1, searchResults);
                                                }
                                                else {
                                                    pageStacks[1].addItem(searchResults);
                                                }
                                                layerIndex = pageStacks[1].size();
                                                uiHandler.sendMessage(Message.obtain(uiHandler, MSG_SHOW_BUTTON, backButtons[1]));
                                                activityCallback.dismissProgress();
                                            }
                                            else {
                                                ToastUtil.showMessage(context, result.message);
                                                activityCallback.dismissProgress();
                                            }
                                        }

                                        @Override
                                        public void onClosed() {
                                            ToastUtil.showMessage(context, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            activityCallback.dismissProgress();
                                        }
                                    });
                            if(code < 0) {
                                ToastUtil.show(context, AlertHelper.getErrorMessage(activity, code));
                                loadingIndicator.dismissProgressDialog();
                            }
                        }
                    }
                    else if(pageStacks[1].size() == 2) {//if second layer (stock)
                        // getStkItem returns null when layer 1 is a name array. The tap is then
                        // ignored.
                        if(pageStacks[1].getStkItem(1, selectedIndex) == null) {//nothing
                        }
                        else {//open detail page
                            // The detail event receives the whole group list with the tapped
                            // position.
                            lastResults = (ArrayList<STKItem>) pageStacks[1].getItem(1);
                            openStockDetail(pageStacks[1].getStkItem(1, selectedIndex), true, selectedIndex);
                        }
                    }
                    break;
                }
                case PAGE_CATEGORY: {
                    // At the top category layer the tapped code builds two config keys. A code "X"
                    // gives "X_Name" for the sub-category labels and "X_Code" for their codes.
                    if(pageStacks[2].size() == 1) {//if first layer (group)
                        categoryDepth = pageStacks[2].size();
                        layerOnePosition = selectedIndex;
                        String cnCodeName = cnCodes[selectedIndex] + "_Name";
                        String cnCodeCode = cnCodes[selectedIndex] + "_Code";
                        if(configProperties.getProperty(cnCodeName) != null) {
                            String[] content = configProperties.getProperty(cnCodeName, "").split(",");
                            pageStacks[2].addItem(content);
                        }
                        else {
                            // When getProperty finds no string, the raw table value is pushed as
                            // is. It may be null or a String[].
                            pageStacks[2].addItem(configProperties.get(cnCodeName));
                        }
                        categoryDepth = pageStacks[2].size();
                        if(configProperties.getProperty(cnCodeCode) != null) {
                            subCodes = configProperties.getProperty(cnCodeCode).split(",");
                        }
                        else {
                            // The same fallback, cast to String[]. Its length must cover any row
                            // tapped later.
                            subCodes = (String[])configProperties.get(cnCodeCode);
                        }
                        uiHandler.sendMessage(Message.obtain(uiHandler, MSG_SHOW_BUTTON, backButtons[2]));
                        // Layer 1 is drawn as names only, with no codes.
                        uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_CATEGORY, pageStacks[2].getStringArray(1)));
                    }
                    else if(pageStacks[2].size() == 2) {//if second layer (subcate)
                        categoryDepth = pageStacks[2].size();
                        layerTwoPosition = selectedIndex;
                        uiHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
                        // The sub-category code of the tapped row is sent with the arguments 0 and
                        // 100.
                        int code = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().getCategoryQuery(subCodes[selectedIndex], 0, 100),
                                new QueryCallback() {
                                    @Override
                                    public void onResponse(QueryResult result) {
                                        if(result.code == 0 && result.status == 0) {
                                            ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.payload));
                                            searchResults = parsedResult.items;
                                            lastResults = searchResults;
                                            subResults = searchResults;
                                            // Two or more items push the list as layer 2. Zero or
                                            // one item pushes a single "no item" label instead,
                                            // because size - 1 is then not above zero.
                                            if(searchResults.size() - 1 > 0) {//down to a new layer
                                                pageStacks[2].addItem(subResults);
                                                categoryDepth = pageStacks[2].size();
                                                String[] temp = new String[subResults.size()];
                                                for (int i = 0; i < subResults.size(); i++) {
                                                    temp[i] = subResults.get(i).name;
                                                }
                                                uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_CATEGORY, temp));
                                                activityCallback.dismissProgress();
                                            }
                                            else {//nothing in this layer
                                                String[] temp = new String[1];
                                                temp[0] = langProps.getProperty("ALERT_SETTING_NO_ITEM","");
                                                // The placeholder is a String[], so a later tap at
                                                // size 3 finds no item through getStkItem and is
                                                // ignored.
                                                pageStacks[2].addItem(temp);
                                                categoryDepth = pageStacks[2].size();
                                                uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_CATEGORY, temp));
                                                activityCallback.dismissProgress();
                                            }
                                        }
                                        else {
                                            ToastUtil.showMessage(context, result.message);
                                            activityCallback.dismissProgress();
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.showMessage(context, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        activityCallback.dismissProgress();
                                    }
                                });
                        if(code < 0) {
                            ToastUtil.show(context, AlertHelper.getErrorMessage(activity, code));
                            loadingIndicator.dismissProgressDialog();
                        }
                    }
                    else if(pageStacks[2].size() == 3) {//if third layer (item)
                        // The last sub-category list replaces layer 2 before the lookup, so a
                        // tapped row maps to that list.
                        if(subResults == null || subResults.size() == 0) {
                            //nothing
                        }
                        else {
                            // The category's stock list replaces the entry at index 2, so
                            // getStkItem reads that list for the tapped position.
                            pageStacks[2].setItem(2, subResults);
                        }
                        if(pageStacks[2].getStkItem(2, selectedIndex) == null) {
                            //nothing
                        }
                        else {
                            lastResults = (ArrayList<STKItem>) pageStacks[2].getItem(2);
                            openStockDetail(pageStacks[2].getStkItem(2, selectedIndex), true, selectedIndex);
                        }
                    }
                    break;
                }
                case PAGE_HISTORY: {
                    if(pageStacks[3].size() > 0) {
                        // History keeps its newest item list at layer 0. The tap is not recorded
                        // again.
                        openStockDetail(pageStacks[3].getStkItem(0, selectedIndex), false, selectedIndex);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Restores the saved page, search text, group id and category positions only when the last
     * exit was marked normal. It writes false back straight away, so only the next creation after
     * a normal exit restores anything. Otherwise it resets to defaults. layerIndex always starts
     * at 1, because the stacks are rebuilt empty.
     */
    private void restoreState() {
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        normalExit = store.getBoolean("AlertSettingIsNormalExit", false);
        if(normalExit == true) {//restore last stored state
            normalExit = false;
            store.putBoolean("AlertSettingIsNormalExit", normalExit);
            currentPage = store.getInt("AlertSettingDefaultPage", PAGE_SEARCH);
            searchCommand = store.getString("AlertSettingSearchCommand", "");
            layerIndex = 1;
            customGid = store.getString("AlertSettingCustomGid", "");
            layerOnePosition = store.getInt("AlertSettingSubCategoryLayerOnePosition",-99);
            layerTwoPosition = store.getInt("AlertSettingSubCategoryLayerTwoPosition",-99);
        }
        else {//open default state
            resetState();
        }
    }
    /**
     * Sets the search, depth and selection fields back to their starting values. It leaves
     * currentPage, the stacks and the adapters as they are.
     */
    public void resetState() {
        searchCommand = "";
        layerIndex = 1;
        categoryDepth = 1;
        layerOnePosition = -99;
        layerTwoPosition = -99;
        customGid = "";
    }
    /**
     * A second Handler, for outcomes that open a detail or rebuild the search stack.
     */
    private Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                // obj is the item returned for a tapped search row. Progress is dismissed before
                // navigating.
                case MSG_HISTORY_SELECT: {//from search result to detail
                    activityCallback.dismissProgress();
                    openStockDetail((STKItem)msg.obj, true, selectedPosition);
                    break;
                }
                case MSG_SEARCH_RESULT: {//from search to result
                    // resultCount and searchResults were set together in the search callback, so
                    // get(i) stays within the list.
                    if(resultCount > 0) {
                        String[] temp = new String[resultCount];
                        for (int i = 0; i < resultCount; i++) {
                            temp[i] = searchResults.get(i).name;
                        }
                        // The search stack keeps only one layer. The old result list is removed
                        // before the new one goes in at index 0.
                        if(pageStacks[0].size() > 0) {
                            pageStacks[0].removeAt(0);
                        }
                        pageStacks[0].insertItem(0, searchResults);
                        uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_SEARCH, temp));
                        activityCallback.dismissProgress();
                    }
                    else {
                        // With no results, the stack is emptied, so search-row taps do nothing
                        // until results exist again.
                        if(pageStacks[0].size() > 0) {
                            pageStacks[0].removeAt(0);
                        }
                        activityCallback.dismissProgress();
                        requestSearchPage(PAGE_SEARCH);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Always posts PAGE_SEARCH with a null obj. uiHandler then toasts "no match" and shows the
     * fallback row unless searchResults still holds items.
     */
    private void requestSearchPage(int pageId) {
        uiHandler.sendMessage(Message.obtain(uiHandler, PAGE_SEARCH, null));
    }
    /**
     * Sends a text search for the loaded market. Empty text only shows an input prompt. The
     * attribute list depends on market, and ",06" is appended when marketCodes contains "06". For
     * example, market "TW" with "06" present sends "01,02,03,04,06".
     */
    private void searchByText(String searchText) {
        if(searchText.length() > 0) {
            uiHandler.sendEmptyMessage(MSG_PROGRESS_SHOW);
            String attr = null;
            String markets = null;
            String group = "0123";
            if(market.equals("CN")) {
                attr = "07,08";
            }
            else if(market.equals("09")) {
                attr = "09";
            }
            else {
                attr = "01,02,03,04";
            }
            if(marketCodes.indexOf("06") > -1) {
                markets = attr + ",06";
            }
            else {
                markets = attr;
            }
            int code;
            code = PublishTelegram.getInstance().send("S", ConfigManager.getInstance().getSearchQuery(searchText, group, 0, markets),
                    new QueryCallback() {
                        @Override
                        public void onResponse(QueryResult result) {
                            if(result.code == 0 && result.status == 0) {
                                ParseResult parsedResult = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(result.payload));
                                searchResults = parsedResult.items;
                                lastResults = searchResults;
                                // The count is stored for resultHandler, which sizes its label
                                // array from it.
                                resultCount = searchResults.size();
                                resultHandler.sendMessage(Message.obtain(resultHandler, MSG_SEARCH_RESULT,searchResults));
                            }
                            else {
                                ToastUtil.showMessage(context, result.message);
                                activityCallback.dismissProgress();
                            }
                        }

                        @Override
                        public void onClosed() {
                            ToastUtil.showMessage(context, langProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            activityCallback.dismissProgress();
                        }
                    });
            if(code < 0) {
                ToastUtil.show(context, AlertHelper.getErrorMessage(activity, code));
                loadingIndicator.dismissProgressDialog();
            }
        }
        else {
            ToastUtil.makeText(context, properties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }
    }

    /**
     * Disables the tab of the given page and adds that page's view to the content frame. Unlike a
     * tab click, it does not remove existing children, so it expects an empty frame, as in
     * onCreateView. An unknown id does nothing.
     */
    private void showPage(int pageId) {
        //change color
        switch (pageId) {
            case PAGE_SEARCH:
                tabButtons[0].setEnabled(false);
                contentLayout.addView(createPageView(PAGE_SEARCH),
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );
                break;
            case PAGE_CUSTOM:
                tabButtons[1].setEnabled(false);
                contentLayout.addView(createPageView(PAGE_CUSTOM),
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );
                break;
            case PAGE_CATEGORY:
                tabButtons[2].setEnabled(false);
                contentLayout.addView(createPageView(PAGE_CATEGORY),
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );
                break;
            case PAGE_HISTORY:
                tabButtons[3].setEnabled(false);
                contentLayout.addView(createPageView(PAGE_HISTORY),
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                );
                break;
        }
    }
    /**
     * A list of drill-down layers for one page. Each layer is either a String[] of labels or an
     * ArrayList of STKItem. Only the history page's stack also loads and saves the recent codes
     * under the ADDING_ALERT_HISTORY config key.
     */
    private class PageStack {
        ArrayList<Object> items = new ArrayList<Object>();
        ArrayList<String> history = new ArrayList<String>();
        /**
         * The cap on stored history codes.
         */
        int maxHistory = 30;
        int pageId;
        public PageStack(int pageId) {
            this.pageId = pageId;
            // The saved history is a comma-joined string, split back into codes in stored order,
            // oldest first.
            if(pageId == PAGE_HISTORY && ConfigUtil.read(context, "ADDING_ALERT_HISTORY") != null) {
                for(String id: ConfigUtil.read(context, "ADDING_ALERT_HISTORY").split(",")) {
                    history.add(id);
                }
            }
        }
        public void addHistory(String code) {
            if(getPageId() != PAGE_HISTORY) {
                return;
            }
            else {
                // The history keeps at most 30 codes. Below the cap a code is appended at the end.
                // At the cap, the oldest entries are dropped from the front until 29 remain, and
                // the new code is appended at the end. Duplicates are kept.
                if(history.size() < maxHistory) {
                    history.add(code);
                }
                else {
                    while(history.size() >= maxHistory) {
                        history.remove(0);
                    }
                    history.add(code);
                }
            }
            // The whole list is written back joined with commas and no trailing comma. For
            // example, ["A","B"] plus "C" stores "A,B,C".
            StringBuilder sb = new StringBuilder("");
            for(int i = 0; i < history.size(); i++) {
                if(i == history.size() - 1) {
                    sb.append(history.get(i));
                }
                else {
                    sb.append(history.get(i)).append(",");
                }
            }
            ConfigUtil.write(context, "ADDING_ALERT_HISTORY", sb.toString());
        }
        public void insertItem(int index, Object obj) {
            items.add(index, obj);
        }
        public void addItem(Object obj) {
            items.add(obj);
        }
        /**
         * Tests the type by attempting the cast. A null layer also passes, so getStkItem treats
         * null as "no item".
         */
        public boolean isStringArray(Object obj) {//is string[]
            boolean result = false;
            try
            {
                String[] arr = (String[])obj;
                result = true;
            }
            catch(ClassCastException e)
            {
                result = false;
            }
            return result;
        }
        public int getPageId() {
            return pageId;
        }
        /**
         * Reads the stored text straight from config, not the in-memory list. Non-history stacks
         * always get null.
         */
        public String getHistoryText() {
            if(getPageId() != PAGE_HISTORY) {
                return null;
            }
            else {
                return ConfigUtil.read(context, "ADDING_ALERT_HISTORY");
            }
        }
        /**
         * Throws ClassCastException if that layer is an item list.
         */
        public String[] getStringArray(int location) {
            return (String[])(items.get(location));
        }
        public int size() {
            return items.size();
        }
        public Object getItem(int location) {
            return items.get(location);
        }
        /**
         * Returns null for a label layer. For a list layer it returns the item at listLocation,
         * which must be inside the list.
         */
        public STKItem getStkItem(int stackLocation, int listLocation) {
            if(isStringArray(getItem(stackLocation))) {
                return null;
            }
            else {
                return ((ArrayList<STKItem>)getItem(stackLocation)).get(listLocation);
            }
        }
        /**
         * The index overload of ArrayList.remove is used, so later layers shift down by one.
         */
        public void removeAt(int location) {
            items.remove(location);
        }
        public void setItem(int location, Object obj) {
            items.set(location, obj);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        properties = ConfigLoader.getProperties(activity);
        configProperties = ConfigLoader.getProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A uiStyle of 3 selects the second action-bar layout, whose views are found by id. The
        // other layout is searched by tag and has its right button hidden.
        if (AppConfig.uiStyle == 3) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            backButton = (Button) actionBarView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableIds.btn_back_2);
            titleText = (TextView) actionBarView.findViewById(IdRes.text);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);
            backButton = (Button) actionBarView.findViewWithTag("BtnLeft");
            backButton.setText(properties.getProperty("BACK", ""));
            rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
            rightButton.setVisibility(View.GONE);
            titleText = (TextView) actionBarView.findViewWithTag("Text");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action-bar back resets the drill-down fields before popping the fragment.
                // normalExit is not changed, so it keeps its current value.
                resetState();
                getFragmentManager().popBackStack();
            }
        });
        titleText.setTextColor(Color.WHITE);
        // The same preference that makes row taps open stock detail also picks the title.
        if (prefs.getBoolean("ReplaceAlertSettingAsStockDetail", false) == true) {
            titleText.setText(properties.getProperty("ALERT_SETTING_SEARCH_TITLE", "搜尋"));
        } else {
            titleText.setText(properties.getProperty("ALERT_SETTING_NEW_ADD_TITLE", "新增商品條件"));
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setCustomView(actionBarView);
        // This must come before showPage. It sets cnNames for the category page and may replace
        // currentPage with the saved one.
        loadMarketConfig();
        rootView = inflater.inflate(LayoutIds.fragment_alert_add_new_condition_layout, container, false);
        contentLayout = (FrameLayout) rootView.findViewById(IdRes.search_result_linearlayout);

        // One params object is shared by all four tabs: a quarter of the screen wide, a tenth
        // high, with 2px right and 1px bottom margins.
        LinearLayout.MarginLayoutParams params = new LinearLayout.LayoutParams(
                (int) ViewUtil.getScreenWidth(context) / 4,
                (int) ViewUtil.getScreenWidth(context) / 10
        );
        params.setMargins(0, 0, 2, 1);
        tabButtons[0] = (Button) rootView.findViewById(IdRes.search_func_btn);
        tabButtons[0].setLayoutParams(params);
        ViewUtil.setFitText(
                tabButtons[0],
                properties.getProperty("SEARCH", ""),
                (int) (ViewUtil.getScreenWidth(context) / 4),
                ViewUtil.dpToPx(context, 18)
        );
        resultAdapters[0] = new ResultAdapter(PAGE_SEARCH);
        pageStacks[0] = new PageStack(PAGE_SEARCH);

        tabButtons[1] = (Button) rootView.findViewById(IdRes.custom_list_func_btn);
        tabButtons[1].setLayoutParams(params);
        ViewUtil.setFitText(
                tabButtons[1],
                properties.getProperty("ALERT_SETTING_CUSTOM_BTN", ""),
                (int) (ViewUtil.getScreenWidth(context) / 4),
                ViewUtil.dpToPx(context, 18)
        );
        resultAdapters[1] = new ResultAdapter(PAGE_CUSTOM);
        pageStacks[1] = new PageStack(PAGE_CUSTOM);

        tabButtons[2] = (Button) rootView.findViewById(IdRes.category_func_btn);
        tabButtons[2].setLayoutParams(params);
        ViewUtil.setFitText(
                tabButtons[2],
                properties.getProperty("ALERT_SETTING_TYPE_BTN", ""),
                (int) (ViewUtil.getScreenWidth(context) / 4),
                ViewUtil.dpToPx(context, 18)
        );
        resultAdapters[2] = new ResultAdapter(PAGE_CATEGORY);
        pageStacks[2] = new PageStack(PAGE_CATEGORY);

        tabButtons[3] = (Button) rootView.findViewById(IdRes.history_func_btn);
        tabButtons[3].setLayoutParams(params);
        ViewUtil.setFitText(
                tabButtons[3],
                properties.getProperty("ALERT_SETTING_HISTORY_BTN", ""),
                (int) (ViewUtil.getScreenWidth(context) / 4),
                ViewUtil.dpToPx(context, 18)
        );
        resultAdapters[3] = new ResultAdapter(PAGE_HISTORY);
        pageStacks[3] = new PageStack(PAGE_HISTORY);
        // Runs after all four adapters and stacks exist, since createPageView reads them.
        showPage(currentPage);
        for(int i = 0; i < pageIds.length; i++) {
            setTabListener(i);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        store.putInt("AlertSettingDefaultPage", currentPage);
        store.putString("AlertSettingSearchCommand", searchCommand);
        store.putInt("AlertSettingCustomLayer", layerIndex);
        store.putString("AlertSettingCustomGid", customGid);
        store.putInt("AlertSettingSubCategoryLayerOnePosition", layerOnePosition);
        store.putInt("AlertSettingSubCategoryLayerTwoPosition", layerTwoPosition);
        store.putBoolean("AlertSettingIsNormalExit", normalExit);
        loadingIndicator.dismissProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentPage) {
                case PAGE_SEARCH: {
                    if (pageStacks[0].size() != 0) {
                        resetState();
                        return super.onKeyDown(keyCode, event);
                    } else {
                        resetState();
                        return super.onKeyDown(keyCode, event);
                    }
                }
                case PAGE_CUSTOM: {
                    if (pageStacks[1].size() == 2) {
                        goBack(PAGE_CUSTOM);
                        return true;
                    } else {
                        resetState();
                        return super.onKeyDown(keyCode, event);
                    }
                }
                case PAGE_CATEGORY: {
                    int size = pageStacks[2].size();
                    if (size == 2) {
                        goBack(PAGE_CATEGORY);
                        return true;
                    } else if (size == 3) {
                        goBack(PAGE_CATEGORY);
                        return true;
                    } else {
                        resetState();
                        return super.onKeyDown(keyCode, event);
                    }
                }
                case PAGE_HISTORY: {
                    resetState();
                    return super.onKeyDown(keyCode, event);
                }
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
