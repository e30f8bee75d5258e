/*
 * Shows one page of stocks drawn from a comma-separated id list and keeps the rows live from
 * pushes. Each row shows price, range and an optional cross-day reference column. Every load is a
 * MSG_INIT on uiHandler, which requests a page with 50 as its last argument. The request is a
 * change page for a single code when the page was entered from another page, and a stock page for
 * the listed codes otherwise. The reply sets pageCount, stockIds and positionBundle, fills
 * stockItems with code-only placeholders, then queues a label update, a placeholder redraw and a
 * quote reload; the reload's result reaches queryHandler and seeds rdxSession before pageListener
 * is registered. Pushes are filtered by positionBundle and merged through pushHandler and
 * updateItem, while paging controls and onResume resend MSG_INIT.
 */
package com.drateto.function.mtksmart;


import app.net.ByteCodec;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.AnimIds;
import com.drateto.function.BaseFragment;
import com.drateto.function.DimenIds2;
import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ChangePageResponse;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockExtraInfo;
import com.drateto.variable.object.StockPageResponse;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;
import com.drateto.widget.UpDownImage;

import dialog.DialogUtil;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;
import parse.ParseResult;
import app.parse.ResponseParser;
import request.RequestBuilder;
import request.StockIdTable;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

import java.util.ArrayList;

/**
 *@desc 跨日訊號Tab內頁
 */
public class CrossDayFragment extends BaseFragment {

    /**
     * With DEBUG false, the two Log.d calls (stock ids in the page reply, list size in
     * pageListener) are skipped.
     */
    private static String LOG_TAG = "c";
    private static boolean DEBUG = false;

    private View contentView, actionBarView;
    private DratetoActionBarButton actionBarBackButton, actionBarEditButton, actionBarAddButton;
    private DratetoTextView actionBarTitle;
    private RelativeLayout otherPriceLayout;
    private ImageView otherPriceIcon;
    private PercentRelativeLayout bottomLayout;
    private StyledDialog pageDialog;
    private FinanceRowLayout headerRow;// 表頭
    private ListView listView;

    /**
     * The adapter reads stockItems directly, so notifyDataSetChanged on it rebinds every visible
     * row from whatever the list holds at that moment.
     */
    private CrossDayAdapter itemAdapter;
    /**
     * Row data in display order: index i holds the item whose code is stockIds[i]. updateItem
     * replaces entries on query results and merges into them on pushes. The same list object is
     * handed to the detail screen on a row click.
     */
    private ArrayList<STKItem> stockItems;
    /**
     * Per-row value arrays from a change-page reply, index-aligned with stockIds, holding null for
     * items that came without values. Only requestChangePage fills it; getView shows element 0 of
     * the row's array.
     */
    private ArrayList<float[]> rangeValues;
    /**
     * Ids of the current page in row order, taken from the last page reply. requestStockIds builds
     * its quote query from them; while it is null no quote request is sent.
     */
    private String[] stockIds;// 股票id

    private TextView nameTitleView,// 選單列 - 商品
            otherPriceTitleView,// 選單列 - 跨日參考價
            priceTitleView,// 選單列 - 最新成交價
            selfChooseTitleView;// 選單列 - 自選股

    private Button prevPageButton,
            nextPageButton;

    private TextView pageCountView;// 頁數顯示

    /**
     * Maps each stock code on the current page to its row index. It filters pushes, routes query
     * and push results to rows, and is written to the saved state so it survives recreation. Page
     * changes clear it before reloading.
     */
    private Bundle positionBundle;

    /**
     * util
     */
    private String[][] stockIdTable;
    private int screenWidth,// 螢幕寬
            screenHeight,// 螢幕高
            itemHeight;// 內容高
    /**
     * Zero-based page index passed as the page argument of both page requests; the label shows
     * currentPage + 1.
     */
    private int currentPage = 0;// 目前頁面
    /**
     * Total pages from the last page reply; it bounds MSG_NEXT_PAGE, sizes the page dialog menu
     * and picks the button states.
     */
    private int pageCount = 1;// 跨日已汰除總頁數
    /**
     * Comma-separated ids from the arguments and the lookup key into StockCache.cache.
     * requestStockPage parses every entry as an int; requestChangePage parses the whole string as
     * one int with an optional trailing comma.
     */
    private String deletedStockIds = "";// 跨日已汰除的參考資料
    /**
     * hasOtherPrice is set only by updateOtherPriceState and gates the header toggle.
     * showingPercent decides whether rows show the range column or the reference-value column.
     */
    private boolean hasOtherPrice = false,// 是否有跨日參考價
            showingPercent = false;// 是否顯示跨日參考價的細節
    /**
     * Comma-separated ids unsubscribed in onDestroyView. It starts empty, and splitting an empty
     * string gives one empty entry, which the length check skips.
     */
    private String selfChooseIds = "";// 自選股的ids

    /**
     * Set by pageListener when it accepts a push; pushHandler discards messages until then.
     */
    private boolean pushReady = false;// 查詢回來後才處理推播
    /**
     * Selects the change-page request over the stock-page request in MSG_INIT, and lets
     * updateOtherPriceState enable the reference-price header.
     */
    private boolean otherPageEntered = false;// 是否為其他頁面進入

    /**
     * Background for even-indexed rows and for the bottom bar; getView gives odd rows a separate
     * fixed colour.
     */
    private int evenRowColor = 0xFF114116;
    /**
     * Seeded with each query result in requestStockIds so that change-set pushes can be applied
     * against the last full data. pageListener creates one if a push arrives before any query.
     */
    private RDXParser.RDXSession rdxSession; // 推播用的rdxSession


    /**
     * ACTION
     */
    private final int MSG_INIT = 0;
    /**
     * These codes are only meaningful to uiHandler. pushHandler reads what as a row index and
     * queryHandler does not read it, so the values never collide.
     */
    private final int MSG_UPDATE_PAGE_LABEL = 1;
    private final int MSG_RELOAD = 2;
    private final int MSG_NEXT_PAGE = 3;
    private final int MSG_PREV_PAGE = 4;
    private final int MSG_UPDATE_ITEMS = 5;
    private final int MSG_NOTIFY = 7;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation, the ids and the entry flag come from the fragment arguments and
        // positionBundle starts empty. After recreation, all three are read from the keys written
        // in onSaveInstanceState, where the entry flag is stored under a different key than the
        // argument.
        if (savedInstanceState == null) {
            // 取得資料
            deletedStockIds = arguments.getString("CrossDayDelUid", ""); // 拿跨日已汰除 uids
            otherPageEntered = arguments.getBoolean("SMART_OTHER_PAGE_ENTER", false);
            positionBundle = new Bundle();
        } else {
            deletedStockIds = savedInstanceState.getString("CrossDayDelUid");
            otherPageEntered = savedInstanceState.getBoolean("OtherPageClickBool");
            positionBundle = savedInstanceState.getBundle("Position");
        }

        screenWidth = (int) DisplayUtil.getScreenWidth(activity);// 螢幕寬
        screenHeight = (int) DisplayUtil.getScreenHeight(activity);// 螢幕高
        // Row height of 40dp. getView sizes rows with it, and several sizes are fractions of it,
        // e.g. the name header's left padding is itemHeight / 5 and the status icon is itemHeight
        // / 2.
        itemHeight = (int) DisplayUtil.dpToPx(activity, 40);// 內容高
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingIndicator.resetMenu();
        loadingIndicator.setMenuEnabled(false);
        properties = ConfigLoader.getProperties(activity);
        titleProps = ConfigLoader.loadTitles(activity);


        // 跨日訊號內頁 actionBar
        actionBarView = LayoutInflater.from(activity).inflate(
                LayoutIds.smart_choose_actionbar_layout, null);
        actionBarBackButton = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_left);
        // Back pops the fragment back stack. The edit and add buttons of the shared action bar
        // layout are made invisible, leaving only back and the title.
        actionBarBackButton.setText(properties.getProperty("BACK", ""));
        actionBarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        actionBarTitle = (DratetoTextView) actionBarView
                .findViewById(IdRes.actionbar_title);
        actionBarTitle.setTextSize(DisplayUtil.dpToPx(activity, 20));
        actionBarTitle.setGravity(Gravity.CENTER);
        actionBarTitle.setText(titleProps.getProperty("SMART_CROSSDAY_TITLE", "跨日已汰除"));
        actionBarEditButton = (DratetoActionBarButton) actionBarView
                .findViewById(IdRes.actionbar_smart_edit);
        actionBarEditButton.setVisibility(View.INVISIBLE);
        actionBarAddButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_smart_addnewcondition);
        actionBarAddButton.setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        contentView = LayoutInflater.from(activity).inflate(LayoutIds.smart_crossday_already_delete_layout, container, false);

        // 表頭
        headerRow = (FinanceRowLayout) contentView
                .findViewById(IdRes.smart_crossday_bar_layout);
        // The header row is fixed at 16dp high. Each header text is fitted to a share of the
        // screen width: 3/10 for the name, 1/4 for price and reference, and 1/5 for self-choose.
        LinearLayout.LayoutParams headerRowParmas = (LinearLayout.LayoutParams) headerRow.getLayoutParams();
        headerRowParmas.height = (int) DisplayUtil.dpToPx(activity, 16);
        headerRow.setLayoutParams(headerRowParmas);

        // 選單列 - 商品
        nameTitleView = (TextView) contentView.findViewById(IdRes.title_column_name);
        nameTitleView.setBackgroundColor(Color.BLACK);
        nameTitleView.setPadding(itemHeight / 5, 0, 0, 0);
        DisplayUtil.fitText(nameTitleView, properties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), screenWidth * 3 / 10, DisplayUtil.dpToPx(activity, 12));

        // 選單列 - 最新成交價
        priceTitleView = (TextView) contentView.findViewById(IdRes.title_column_nowprice);
        priceTitleView.setBackgroundColor(Color.BLACK);
        DisplayUtil.fitText(priceTitleView, properties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));

        // 跨日參考價顯示細節
        otherPriceTitleView = (TextView) contentView.findViewById(IdRes.title_column_other_price);
        otherPriceTitleView.setBackgroundColor(Color.BLACK);
        DisplayUtil.fitText(otherPriceTitleView, properties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
        otherPriceLayout = (RelativeLayout) contentView.findViewById(IdRes.other_price_layout);
        otherPriceIcon = (ImageView) contentView.findViewById(IdRes.have_other_price_btn);
        RelativeLayout.LayoutParams otherPriceParmas = (RelativeLayout.LayoutParams) otherPriceIcon.getLayoutParams();
        otherPriceParmas.height = (int) DisplayUtil.dpToPx(activity, 8);
        otherPriceParmas.width = (int) DisplayUtil.dpToPx(activity, 8);
        otherPriceIcon.setLayoutParams(otherPriceParmas);
        // Must run after otherPriceTitleView and otherPriceIcon are bound, because it sets the
        // header background and the icon visibility.
        updateOtherPriceState();
        // Acts only when a reference price exists and StockCache.cache has an entry for
        // deletedStockIds. Each tap flips showingPercent and swaps the header text between
        // otherPrices[0] and the range label. MSG_NOTIFY then rebinds rows so getView swaps the
        // range and reference columns.
        otherPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasOtherPrice && StockCache.cache != null) {
                    StockExtraInfo stkInfo = StockCache.cache.get(deletedStockIds);
                    if (stkInfo != null) {
                        showingPercent = !showingPercent;
                        if (showingPercent) {
                            DisplayUtil.setTextFitWidth(otherPriceTitleView, stkInfo.otherPrices[0], screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                        } else {
                            DisplayUtil.setTextFitWidth(otherPriceTitleView, labelProps.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), screenWidth / 4, DisplayUtil.dpToPx(activity, 12));
                        }
                        uiHandler.sendEmptyMessage(MSG_NOTIFY);
                    }
                }
            }
        });

        // 選單列 - 自選股
        selfChooseTitleView = (TextView) contentView.findViewById(IdRes.title_column_selfchoose);
        selfChooseTitleView.setBackgroundColor(Color.BLACK);
        DisplayUtil.fitText(selfChooseTitleView, properties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), screenWidth / 5, DisplayUtil.dpToPx(activity, 12));

        // 底部layout
        bottomLayout = (PercentRelativeLayout) contentView.findViewById(IdRes.smart_crossday_bottom_layout);
        bottomLayout.setBackgroundColor(evenRowColor);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is 8% of the screen height with integer division, e.g. 1920 px gives
        // 15360 / 100 = 153 px.
        bottomLayoutParams.height = screenHeight * 8 / 100;

        // 下一页
        nextPageButton = (Button) contentView.findViewById(IdRes.next_content_page);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(MSG_NEXT_PAGE);
            }
        });
        // 上一页
        prevPageButton = (Button) contentView.findViewById(IdRes.pre_content_page);
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.sendEmptyMessage(MSG_PREV_PAGE);
            }
        });

        // 頁數
        pageCountView = (TextView) contentView.findViewById(IdRes.now_page_count_txt);
        pageCountView.setBackgroundColor(Color.BLACK);
        // Shows the raw zero-based value, "0/1", until the first MSG_UPDATE_PAGE_LABEL writes the
        // one-based form, e.g. "1/3".
        DisplayUtil.setTextFitWidth(pageCountView, currentPage + "/" + pageCount, screenWidth / 5, DisplayUtil.dpToPx(activity, 12));

        // Lists "1" through pageCount and preselects currentPage. The chosen zero-based position
        // becomes currentPage, so tapping "3" sets page 2. positionBundle is then cleared so old
        // codes stop matching, and MSG_INIT reloads.
        pageCountView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] number = new String[pageCount];
                for (int i = 0; i < number.length; i++)
                    number[i] = String.valueOf((i + 1));
                Bundle b2 = new Bundle();
                b2.putString("title", labelProps.getProperty("PAGE_DOALOG_TITLE", ""));
                b2.putString("back", labelProps.getProperty("CLOSE", ""));
                b2.putStringArray("menu", number);
                pageDialog = DialogUtil.createMenuDialog(activity, b2, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
                        pageDialog.dismiss();
                        currentPage = position;
                        positionBundle.clear();
                        uiHandler.sendEmptyMessage(MSG_INIT);
                        // Scrolls the list that is still showing to its top straight away; the new
                        // page's rows arrive later with the reply.
                        if (itemAdapter.getCount() > 0) listView.setSelection(0);
                    }
                }, currentPage);
                pageDialog.show();
            }
        });

        listView = (ListView) contentView.findViewById(IdRes.cross_day_listview);
        stockItems = new ArrayList<>();
        itemAdapter = new CrossDayAdapter();
        listView.setAdapter(itemAdapter);
        // Opens stock detail through the host's event dispatcher, passing the whole stockItems
        // list and the tapped index so the detail screen can move between items.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView, View view, int position, long id) {
                Bundle info = new Bundle();
                info.putString("FunctionType", "EventManager");
                info.putString("FunctionEvent", "StockDetail");

                Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", stockItems);
                config.putInt("ItemPosition", position);

                info.putBundle("Config", config);
                loadingIndicator.doFunctionEvent(info);
            }
        });

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pageListener first so pushes no longer reach the handlers, then sends
        // unsubscribe packets for selfChooseIds.
        NetworkManager.getInstance().removePushListener(pageListener);
        unsubscribeSelfChoose();// 取消訂閱 Publish telegram
    }

    /**
     * Builds an unsubscribe packet (false flag) for each id and sends it. Empty entries from
     * leading, doubled or lone commas are skipped, so a blank list sends nothing.
     */
    private void unsubscribeSelfChoose() {
        if (selfChooseIds != null) {
            String[] selfChooseID = selfChooseIds.split(",");
            for (int i = 0; i < selfChooseID.length; i++) {
                if (selfChooseID[i].length() > 0) {
                    PublishTelegram publishTelegram = PublishTelegram.getInstance();
                    String sendPacket = publishTelegram.buildSubscribePacket(selfChooseID[i], false);// 股票訂閱
                    publishTelegram.unsubscribe(sendPacket, selfChooseID[i]);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores the codec's user name and token in StockCache, then posts MSG_INIT, so every
        // return to this page requests the current page again without changing currentPage.
        PacketCodec codec = PacketCodec.getInstance();
        String token = codec.getToken();
        StockCache.save(codec.getUserName(), token);
        uiHandler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are the ones onCreate reads back when savedInstanceState is not null.
        outState.putString("CrossDayDelUid", deletedStockIds);// 跨日參考資料
        outState.putBoolean("OtherPageClickBool", otherPageEntered);
        outState.putBundle("Position", positionBundle);
    }

    /**
     * Messages are handled on the looper of the thread that constructs the fragment. Page loading,
     * paging and list redraws all pass through here.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                // 0
                case MSG_INIT:
                    // Both requests read currentPage and deletedStockIds; the choice depends only
                    // on how the page was entered.
                    if (otherPageEntered)
                        requestChangePage();//由其他內頁進入跨日訊號，則提出換頁
                    else
                        requestStockPage();// 跨日已汰除換頁
                    return true;

                // 1
                case MSG_UPDATE_PAGE_LABEL:
                    // Converts to one-based for display, e.g. currentPage 0 with pageCount 3 shows
                    // "1/3", then sets the paging buttons for that state.
                    int page = currentPage + 1;
                    DisplayUtil.setTextFitWidth(pageCountView, page + "/" + pageCount, screenWidth / 5, DisplayUtil.dpToPx(activity, 12));
                    updatePageButtons();
                    return true;

                // 2
                case MSG_RELOAD:
                    // Posted last after a page reply, so the placeholder rows are in place before
                    // quotes for stockIds are requested.
                    requestStockIds();
                    return true;

                // 3
                case MSG_NEXT_PAGE:
                    // Advances only while another page exists: with pageCount 3 it moves 0 to 1 to
                    // 2 and ignores taps on page 2. Clearing positionBundle makes pushes for the
                    // old page's codes fail the filter until the new reply refills it.
                    if (currentPage + 1 < pageCount) {
                        currentPage++;
                        positionBundle.clear();
                        uiHandler.sendEmptyMessage(MSG_INIT);
                        if (itemAdapter.getCount() > 0) listView.setSelection(0);
                    }
                    return true;

                // 4
                case MSG_PREV_PAGE:
                    // Same as currentPage > 0, so page 0 ignores the tap.
                    if (currentPage + 1 > 1) {
                        currentPage--;
                        positionBundle.clear();
                        uiHandler.sendEmptyMessage(MSG_INIT);
                        if (itemAdapter.getCount() > 0) listView.setSelection(0);
                    }
                    return true;

                // 7
                case MSG_NOTIFY:
                    if (itemAdapter != null)
                        itemAdapter.notifyDataSetChanged();
                    return true;
                case MSG_UPDATE_ITEMS:
                    // Pushes each placeholder into its row through updateItem without merging. A
                    // code missing from positionBundle reads as 0 and so targets the first row.
                    for (STKItem stk : stockItems) {
                        int pos = positionBundle.getInt(stk.code);
                        updateItem(pos, stk, false);
                    }
                    return true;

            }
            return false;
        }
    });

    /**
     * Returns 1 when a < b, -1 when a > b, and 0 when they are equal or b is 0. getView passes the
     * reference price as a and the latest price as b, so ref 10 and price 10.5 give 1, which draws
     * the UP arrow.
     */
    public int compareValue(double a, double b) {
        if (b == 0)
            return 0;
        if (a > b)
            return -1;
        else if (a < b)
            return 1;
        else
            return 0;
    }

    /**
     * Unparseable text counts as 0, and a null on either side returns 0. Because b equal to 0
     * returns 0, a price such as "--" falls through to the placeholder check in getView.
     */
    public int compareStrings(String aStr, String bStr) {
        if (aStr != null && bStr != null) {
            double a = 0, b = 0;
            try {
                a = Double.parseDouble(aStr);
            } catch (NumberFormatException e) {}
            try {
                b = Double.parseDouble(bStr);
            } catch (NumberFormatException e) {}

            return compareValue(a, b);
        }
        return compareValue(0.0, 0.0);
    }

    /**
     * Binds stockItems to rows. It reads the fragment's fields (showingPercent, rangeValues,
     * evenRowColor) on every bind, so changing them and notifying is enough to restyle the list.
     */
    private class CrossDayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (stockItems != null)
                return stockItems.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (stockItems != null)
                return stockItems.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A row inflated for the first time is sized to itemHeight and its child views are
            // sized once and stored in an ItemViewHolder tag. A recycled row reuses that holder
            // and is fully rebound below.
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = activity.getLayoutInflater().inflate(LayoutIds.smart_content_adapter_layout, parent, false);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
                convertView.setLayoutParams(params);

                // NAME
                holder.nameView = (DratetoTextView) convertView.findViewById(IdRes.text_name);
                holder.nameView.setStkItemKeyAndPage("NAME", "Portfolio");
                holder.nameView.setGravity(Gravity.LEFT);
                holder.nameView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_two_line_font_size)));
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.nameView.getLayoutParams();
                mp.leftMargin = itemHeight / 6;
                holder.nameView.setLayoutParams(mp);

                holder.subView1 = (TextView) convertView.findViewById(IdRes.text_name_sub_1);
                holder.subView2 = (TextView) convertView.findViewById(IdRes.text_name_sub_2);

                holder.priceView = (DratetoTextView) convertView.findViewById(IdRes.adapter_nowprice_textview);
                holder.priceView.setGravity(Gravity.RIGHT);
                holder.priceView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_two_line_font_size)));
                holder.upDownImage = (UpDownImage) convertView.findViewById(IdRes.smart_range_status_icon);

                holder.rangeView = (DratetoTextView) convertView.findViewById(IdRes.adapter_range_textview);
                holder.rangeView.setGravity(Gravity.RIGHT);
                holder.rangeView.setTextSize(DisplayUtil.dpToPx(activity, activity.getResources().getInteger(DimenIds2.list_two_line_font_size)));

                // 跨日參考價
                holder.otherPriceView = (TextView) convertView.findViewById(IdRes.adapter_otherprice_textview);
                holder.otherPriceView.setGravity(Gravity.CENTER);

                // 選股框設定
                holder.selfChooseImage = (ImageView) convertView.findViewById(IdRes.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams paramsQuick = (RelativeLayout.LayoutParams) holder.selfChooseImage.getLayoutParams();
                paramsQuick.height = (int) DisplayUtil.dpToPx(activity, 25);
                paramsQuick.width = (int) DisplayUtil.dpToPx(activity, 25);
                holder.selfChooseImage.setLayoutParams(paramsQuick);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.upDownImage.getLayoutParams();
                params2.height = itemHeight * 5 / 12;
                params2.width = itemHeight * 5 / 12;
                holder.upDownImage.setLayoutParams(params2);

                // 狀態圖示
                holder.statusImage = (ImageView) convertView.findViewById(IdRes.product_status_img);
                RelativeLayout.LayoutParams statusImgParams = (RelativeLayout.LayoutParams) holder.statusImage.getLayoutParams();
                statusImgParams.height = itemHeight / 2;
                statusImgParams.width = itemHeight / 2;
                holder.statusImage.setLayoutParams(statusImgParams);

                holder.dealLight = convertView.findViewById(IdRes.light_deal);
                holder.rangeLight = convertView.findViewById(IdRes.light_updn);

                convertView.setTag(holder);
            } else
                holder = (ItemViewHolder) convertView.getTag();

            // Alternating backgrounds by position, then the range and reference columns are
            // swapped according to showingPercent, so exactly one of them is visible.
            if (position % 2 == 0)
                convertView.setBackgroundColor(evenRowColor);
            else
                convertView.setBackgroundColor(0xFF171B1E);


            // 設定跨日參考价顯示方式
            if (showingPercent) {
                holder.rangeView.setVisibility(View.GONE);
                holder.otherPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.rangeView.setVisibility(View.VISIBLE);
                holder.otherPriceView.setVisibility(View.GONE);
            }

            if (stockItems != null) {


                // Codes containing ".US" display the code instead of the name; every other item is
                // rebound to NAME because the view may be recycled from a US row.
                if (stockItems.get(position) != null && stockItems.get(position).code != null && stockItems.get(position).code.contains(".US"))
                    holder.nameView.setStkItemKey("CODE");
                else
                    holder.nameView.setStkItemKeyAndPage("NAME", "Portfolio");// NAME

                // 商品名稱
                holder.nameView.setSTKItem(stockItems.get(position));
                holder.nameView.invalidate();

                // 最新成交價
                holder.priceView.setStkItemKey("DEAL");
                holder.priceView.setSTKItem(stockItems.get(position));
                holder.priceView.invalidate();

                // 漲跌幅
                holder.rangeView.setStkItemKey("RANGE");
                holder.rangeView.setSTKItem(stockItems.get(position));
                holder.rangeView.invalidate();

                // With no price, the arrow is INVISIBLE so its space is kept. It is GONE whenever
                // the reference column is shown.
                if (stockItems.get(position).price == null) {
                    if (showingPercent)
                        holder.upDownImage.setVisibility(View.GONE);
                    else
                        holder.upDownImage.setVisibility(View.INVISIBLE);
                } else {
                    if (showingPercent)
                        holder.upDownImage.setVisibility(View.GONE);
                    else
                        holder.upDownImage.setVisibility(View.VISIBLE);

                    // Traced: ref "10", price "9.5" gives -1, so DOWN. A price of "--", "0" or "-"
                    // parses or defaults to 0, gives 0, and hides the arrow. Equal non-zero prices
                    // draw BALANCE.
                    if (compareStrings(stockItems.get(position).refPrice, stockItems.get(position).price)
                            == 1) {
                        holder.upDownImage.setUpDownType(UpDownImage.UpDownType.UP);
                    } else if (compareStrings(stockItems.get(position).refPrice, stockItems.get(position).price)
                            == -1) {
                        holder.upDownImage.setUpDownType(UpDownImage.UpDownType.DOWN);
                    } else if (stockItems.get(position).price.equals("--")
                            || stockItems.get(position).price.equals("0")
                            || stockItems.get(position).price.equals("-")) {
                        if (!showingPercent)
                            holder.upDownImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.upDownImage.setUpDownType(UpDownImage.UpDownType.BALANCE);
                    }
                    holder.upDownImage.invalidate();
                }

                // Shows element 0 of this row's value array in white, fitted to a quarter of the
                // screen width. A null entry leaves the view's text unchanged.
                if (rangeValues != null) {
                    if (rangeValues.size() > 0 && rangeValues.get(position) != null) {
                        DisplayUtil.setColoredTextFitWidth(
                                holder.otherPriceView,
                                String.valueOf(rangeValues.get(position)[0]),
                                screenWidth / 4, (int) DisplayUtil.dpToPx(activity, 16), Color.WHITE);
                    }
                }

            }

            // The listener is set on every bind so it captures the position this row now shows. It
            // opens the stock popup for that item.
            holder.selfChooseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockItems != null && stockItems.get(position) != null) {
                        StockPopup.showDetailWindow(activity, loadingIndicator,
                                arguments,
                                stockItems.get(position), true);
                    }
                }
            });

            // 最新成交價閃燈設定
            holder.dealLight.setVisibility(View.INVISIBLE);
            // The DEAL flag is removed when consumed, so one price change plays the fade animation
            // once even if the row is rebound before the next push.
            boolean flashDeal = false;
            if (stockItems.get(position).changedFields != null && stockItems.get(position).changedFields.containsKey("DEAL")) {
                stockItems.get(position).changedFields.remove("DEAL");
                flashDeal = true;
            }
            if (flashDeal) {
                AlertHelper.playHideAnimation(getContext(), holder.dealLight, AnimIds.push_fade_in_out);
            }

            // The RANGE flag is cleared without any animation, and rangeLight stays invisible.
            holder.rangeLight.setVisibility(View.INVISIBLE);
            if (stockItems.get(position).changedFields != null && stockItems.get(position).changedFields.containsKey("RANGE")) {
                stockItems.get(position).changedFields.remove("RANGE");
            }

            // Each tag records the position its view was last bound to. updateItem compares these
            // tags before writing, so a recycled row now showing another item is left untouched.
            holder.nameView.setTag(position);
            holder.subView1.setTag(position);
            holder.subView2.setTag(position);
            holder.priceView.setTag(position);
            holder.rangeView.setTag(position);
            holder.otherPriceView.setTag(position);
            holder.dealLight.setTag(position);
            holder.rangeLight.setTag(position);
            return convertView;
        }
    }

    private class ItemViewHolder {
        DratetoTextView nameView;// name
        TextView subView1;
        TextView subView2;
        DratetoTextView priceView;// 成交價
        DratetoTextView rangeView;// 漲跌幅
        TextView otherPriceView;// 跨日參考價
        UpDownImage upDownImage;// 漲跌圖示
        ImageView selfChooseImage, statusImage;// 選股框，status
        View dealLight,// 最新成交價閃燈圖
                rangeLight;// 漲跌幅閃燈圖
    }

    /**
     * Normalizes stk, then merges it into the existing item on a push (keeping the same object in
     * the list) or replaces the item otherwise. If the row is on screen, views whose tags still
     * match the position get the item and are invalidated. Any exception, such as a position
     * outside stockItems, is printed, and the list is still notified.
     */
    private void updateItem(int position, STKItem stk, boolean isPush) {
        try {
            // Visible range check, e.g. first visible 10 with 8 children covers positions 10 to
            // 17, and position 12 maps to child 2.
            if (position >= listView.getFirstVisiblePosition() && position < listView.getFirstVisiblePosition() + listView.getChildCount()) {
                int posUnderList = position - listView.getFirstVisiblePosition();
                ItemViewHolder holder = (ItemViewHolder) listView.getChildAt(posUnderList).getTag();
                STKItem oriStk = stockItems.get(position);

                ByteUtil.normalize(stk);

                if (isPush) {
                    ByteUtil.merge(oriStk, stk);
                    stockItems.set(position, oriStk);
                } else {
                    stockItems.set(position, stk);
                }

                if ((Integer) holder.nameView.getTag() == position
                        && (Integer) holder.subView1.getTag() == position
                        && (Integer) holder.subView2.getTag() == position) {
                    // 主商品資訊
                    holder.nameView.setSTKItem(oriStk);// NAME
                    holder.nameView.invalidate();
                }

                // 成交價
                if ((Integer) holder.priceView.getTag() == position) {
                    holder.priceView.setSTKItem(oriStk);// 成交價
                    holder.priceView.invalidate();
                }

                // 漲跌幅
                if ((Integer) holder.rangeView.getTag() == position) {
                    holder.rangeView.setSTKItem(oriStk);
                    holder.rangeView.invalidate();
                }

            } else {
                // ListView 滑走了
                STKItem oriStk = stockItems.get(position);
                ByteUtil.normalize(stk);
                if (isPush) {
                    ByteUtil.merge(oriStk, stk);
                    stockItems.set(position, oriStk);
                } else {
                    stockItems.set(position, stk);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Rebinds every visible row from stockItems, including rows the tag checks skipped.
        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
    }

    /**
     * 取得跨日已汰除商品資訊
     */
    private void requestStockIds() {
        if (stockIds != null) {
            stockIdTable = StockIdTable.build(stockIds);
            // The query key joins column 1 of the first five rows of the table built from
            // stockIds. The request is sent under "S" and its reply is parsed as a QUERY.
            String key = stockIdTable[0][1] + stockIdTable[1][1] + stockIdTable[2][1] + stockIdTable[3][1] + stockIdTable[4][1];
            // 取得商品報價
            PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery(key), new PacketListener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    // An empty result (count 0) neither updates rows nor registers the push
                    // listener.
                    ParseResult result = RDXParser.parse(RDXParser.ParserType.QUERY, ByteCodec.toText(response.data));
                    if (result.count > 0) {
                        Message m = new Message();
                        m.what = MSG_INIT;
                        m.obj = result;
                        queryHandler.sendMessage(m);

                        // rdxSession gets the full result so later change-set pushes can be
                        // applied against it. The containment check keeps pageListener from being
                        // added twice across reloads.
                        if (rdxSession == null)
                            rdxSession = new RDXParser.RDXSession();

                        rdxSession.setData(result);
                        if (!NetworkManager.getInstance().containsPushListener(pageListener))
                            NetworkManager.getInstance().addPushListener(pageListener);
                    }
                }

                @Override
                public void onClosed() {
                }
            });

        } else {
            // With no page ids yet, it only dismisses the progress dialog.
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Accepts a push only when the first item's code is on the current page, marks pushReady, and
     * posts the result to pushHandler with that row index as what.
     */
    private PushListener pageListener = new PushListener() {
        @Override
        public void onPushData(String topic, String packet, byte[] data) {
            ParseResult result = null;
            if (rdxSession == null) {
                rdxSession = new RDXParser.RDXSession();
            }

            // Topics containing "_C" after their first character are change sets: the text after
            // "_C" is passed to rdxSession.applyChange. Any other topic is parsed as a full push.
            if (topic.indexOf("_C") > 0) {
                String sub = topic.substring(topic.indexOf("_C") + 2);
                result = rdxSession.applyChange(sub, packet, ByteCodec.toText(data));
                if (result != null && !positionBundle.containsKey(result.list.get(0).code)) {
                    result = null;
                }
            } else {
                result = RDXParser.parse(RDXParser.ParserType.PUSH, ByteCodec.toText(data));
                // Full pushes for codes outside the current page are dropped. Change-set results
                // are filtered the same way above.
                STKItem stk = result.list.get(0);
                if (!positionBundle.containsKey(stk.code)) {
                    result = null;
                }
            }

            if (result != null) {
                if (DEBUG) Log.d(LOG_TAG, "stks.list.size() " + result.list.size());

                pushReady = true;

                Message m = new Message();
                // The row index travels as what; pushHandler uses it directly when the result
                // holds one item.
                m.what = positionBundle.getInt(result.list.get(0).code);

                m.obj = result;
                pushHandler.sendMessage(m);
            }
        }

        @Override
        public void onPushMessage(String topic, String packet) {
            // Push messages are shown to the user through the error display.
            loadingIndicator.showError(activity, packet);
        }
    };

    private Handler queryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Places each quoted item in its row by code through updateItem without merging, then
            // redraws the list.
            ParseResult pr = (ParseResult) message.obj;

            for (STKItem stk : pr.list) {
                int pos = positionBundle.getInt(stk.code);
                updateItem(pos, stk, false);
            }
            if (itemAdapter != null)
                itemAdapter.notifyDataSetChanged();
            return true;
        }
    });

    /**
     * Parses a push with ParserTelegram, takes its first item, and when that code is on the
     * current page posts it to pushHandler with the row index as what.
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushMessage(String topic, String packet) {
            loadingIndicator.showError(activity, packet);
        }

        @Override
        public void onPushData(String topic, String packet, byte[] data) {
            STKItem stk = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteCodec.toText(data)).items.get(0);

            if (positionBundle.containsKey(stk.code)) {
                Message m = new Message();
                m.what = positionBundle.getInt(stk.code);
                m.obj = stk;
                pushHandler.sendMessage(m);
            }
        }
    };

    private Handler pushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // Discards messages until pageListener has accepted a push.
            if (pushReady) {
                int position = message.what;

                ParseResult pr = (ParseResult) message.obj;

                // A single item goes to the row in what. For larger results each code is looked up
                // again, and codes not on this page are skipped.
                if (pr.list.size() == 1) {
                    STKItem stk = pr.list.get(0);
                    updateItem(position, stk, true);
                } else {
                    for (STKItem stk : pr.list) {
                        if (!positionBundle.containsKey(stk.code))
                            continue;
                        int pos = positionBundle.getInt(stk.code);
                        updateItem(pos, stk, true);
                        updateItem(pos, stk, true);
                    }
                }


                if (itemAdapter != null)
                    itemAdapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * 取得跨日已汰除換頁資訊
     */
    private void requestStockPage() {
        // Trailing empty strings are dropped by split, so "101,102," gives two codes. An empty or
        // non-numeric entry throws NumberFormatException before any request is sent.
        String[] ids = deletedStockIds.split(",");
        int code[] = new int[ids.length];
        for (int i = 0; i < code.length; i++)
            code[i] = Integer.parseInt(ids[i]);

        // The zero-based page index and 50 are the last two request arguments.
        int syncTime = currentPage;

        PublishTelegram.getInstance().sendRequest(RequestBuilder.buildStockPage(code, syncTime, 50), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegram) {
                // pageCount, stockIds and the rows change only when the reply carries an id list.
                StockPageResponse response = ResponseParser.parseStockPage(telegram.data);

                StringBuffer stockIdBuffer = new StringBuffer();
                if (response.ids != null) {
                    // 跨日已汰除換頁
                    pageCount = response.pageCount;
                    for (String id : response.ids) {
                        // 依換頁事後取回的 QuotesId 重新提出 DEAL/RANGE 的換頁
                        stockIdBuffer.append(id);
                        stockIdBuffer.append(",");
                    }

                    if (DEBUG) {
                        Log.d(LOG_TAG, " stockId " + stockIdBuffer.toString());
                    }
                    // Each id is appended with a comma and the last comma is cut, e.g. ids 101 and
                    // 102 give "101,102," then "101,102", which is split into two ids.
                    if (stockIdBuffer.toString().endsWith(",")) {
                        stockIds = stockIdBuffer.toString()
                                .substring(0,
                                        stockIdBuffer.toString().length() - 1)
                                .split(",");// quotesId, 處理尾部有逗號的問題
                    } else {
                        stockIds = stockIdBuffer.toString().split(",");// quotesId, 換頁後商品的id
                    }

                    // 清空 StkItem 群組
                    if (stockItems != null)
                        stockItems.clear();
                    // Each id becomes a code-only placeholder and a bundle entry, e.g. 101 maps to
                    // 0 and 102 to 1. Entries from earlier pages stay unless paging cleared the
                    // bundle.
                    if (stockIds != null) {
                        for (int i = 0; i < stockIds.length; i++) {
                            if (positionBundle != null) {// 作為暫時唯一標示
                                positionBundle.putInt(stockIds[i], i);

                                STKItem stkItem = new STKItem();
                                stkItem.code = stockIds[i];// uid
                                if (stockItems != null)
                                    stockItems.add(stkItem);
                            }
                        }
                    }
                }

                // Order matters: the label uses the new pageCount, then placeholders are drawn,
                // then quotes are requested for the new stockIds. All three run even when the
                // reply has no ids, reusing the previous stockIds.
                uiHandler.sendEmptyMessage(MSG_UPDATE_PAGE_LABEL);
                uiHandler.sendEmptyMessage(MSG_UPDATE_ITEMS);
                uiHandler.sendEmptyMessage(MSG_RELOAD);
            }

            @Override
            public void onClosed() {
            }
        });

    }

    /**
     * 按鈕設定
     */
    private void updatePageButtons() {
        // Returns early if the buttons have not been bound yet.
        if (nextPageButton == null || prevPageButton == null)
            return;

        // With pageCount 3: page 0 has prev off and next on, page 1 has both on, and page 2 has
        // prev on and next off. With pageCount 1 both are off.
        if (currentPage != 0) {// 大於第1頁
            if (currentPage == pageCount - 1) {// 顯示{第n頁} 末頁
                prevPageButton
                        .setBackgroundResource(DrawableIds.smart_pre_page_selector);
                prevPageButton.setEnabled(true);
                nextPageButton.setEnabled(false);
                nextPageButton
                        .setBackgroundResource(DrawableIds.b_stab_btn_down_mid_d);
            } else {
                prevPageButton.setEnabled(true);
                prevPageButton.setBackgroundResource(DrawableIds.smart_pre_page_selector);
                nextPageButton.setEnabled(true);
                nextPageButton.setBackgroundResource(DrawableIds.smart_next_page_selector);
            }
        } else {
            if (pageCount == 1) {// 顯示{第1頁}
                prevPageButton
                        .setBackgroundResource(DrawableIds.b_stab_btn_up_mid_d);
                prevPageButton.setEnabled(false);
                nextPageButton
                        .setBackgroundResource(DrawableIds.b_stab_btn_down_mid_d);
                nextPageButton.setEnabled(false);
            } else {// 第1頁
                prevPageButton
                        .setBackgroundResource(DrawableIds.b_stab_btn_up_mid_d);
                prevPageButton.setEnabled(false);
                nextPageButton.setEnabled(true);
                nextPageButton
                        .setBackgroundResource(DrawableIds.smart_next_page_selector);
            }
        }
    }

    private void requestChangePage() {
        int code = 0;
        // deletedStockIds must be one integer with an optional trailing comma, e.g. "123," gives
        // 123. A second id or an empty string throws NumberFormatException.
        if (deletedStockIds.endsWith(",")) {
            code = Integer.parseInt(deletedStockIds.substring(0, deletedStockIds.length() - 1));
        } else {
            code = Integer.parseInt(deletedStockIds);
        }
        int syncTime = currentPage;

        // Requests a change page for this code with 'D', the zero-based page index, and 50.
        PublishTelegram.getInstance().sendRequest(RequestBuilder.buildChangePage(code, 'D', syncTime, 50), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse telegram) {
                ChangePageResponse response = ResponseParser.parseChangePage(telegram.data);

                StringBuffer stockIdBuffer = new StringBuffer();

                // Rebuilt for every reply so that index i always matches stockIds[i] and row i.
                rangeValues = new ArrayList<>();

                if (response.items != null) {
                    // 跨日已汰除換頁
                    pageCount = response.pageCount;


                    for (ChangePageResponse.ChangeItem changeItem : response.items) {
                        stockIdBuffer.append(changeItem.id);
                        stockIdBuffer.append(",");
                        // A missing or empty values array is stored as null to keep the index
                        // alignment.
                        if (changeItem.values != null && changeItem.values.length > 0)
                            rangeValues.add(changeItem.values);
                        else
                            rangeValues.add(null);

                    }

                    if (stockIdBuffer.toString().endsWith(",")) {
                        stockIds = stockIdBuffer.toString()
                                .substring(0,
                                        stockIdBuffer.toString().length() - 1)
                                .split(",");// quotesId, 處理尾部有逗號的問題
                    } else {
                        stockIds = stockIdBuffer.toString().split(",");// quotesId, 換頁後商品的id
                    }

                    // 清空 StkItem 群組
                    if (stockItems != null)
                        stockItems.clear();
                    if (stockIds != null) {
                        for (int i = 0; i < stockIds.length; i++) {
                            if (positionBundle != null) {// 作為暫時唯一標示
                                positionBundle.putInt(stockIds[i], i);

                                STKItem stkItem = new STKItem();
                                stkItem.code = stockIds[i];// uid
                                if (stockItems != null)
                                    stockItems.add(stkItem);
                            }
                        }
                    }
                }

                // Same three-step order as the stock-page reply: label, placeholders, then the
                // quote reload.
                uiHandler.sendEmptyMessage(MSG_UPDATE_PAGE_LABEL);
                uiHandler.sendEmptyMessage(MSG_UPDATE_ITEMS);
                uiHandler.sendEmptyMessage(MSG_RELOAD);
            }

            @Override
            public void onClosed() {

            }
        });
    }

    /**
     * 更新跨日參考價按鈕
     */
    private void updateOtherPriceState() {
        // Acts only when the page was entered from another page and StockCache.cache exists. A
        // non-empty otherPrices[0] for deletedStockIds sets hasOtherPrice, highlights the header
        // and shows the icon. An empty value clears them, and a missing entry leaves everything as
        // it was.
        if (otherPageEntered && StockCache.cache != null) {
            // 檢查跨日參考價欄位是否有值
            StockExtraInfo stkInfo = StockCache.cache.get(deletedStockIds);
            if (stkInfo != null) {
                if (!stkInfo.otherPrices[0].equals("")) {
                    hasOtherPrice = true;
                    otherPriceTitleView.setBackgroundColor(0xFF1A2125);
                    otherPriceIcon.setVisibility(View.VISIBLE);
                } else {
                    hasOtherPrice = false;
                    otherPriceTitleView.setBackgroundColor(Color.BLACK);
                    otherPriceIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}//end class
