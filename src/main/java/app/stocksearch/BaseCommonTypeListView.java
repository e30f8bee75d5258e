/*
 * Builds a category-driven product picker: one inflated layout holds a stock list, an expandable
 * option list and a progress overlay, and isOptionMode decides which list is visible.
 * selectType(index) picks a category from codes and then does one of three things: it fills the
 * list with sub-categories from the config properties, sends a stock list query, or sends an
 * option query. Response callbacks post Message objects to one Handler, which loads the adapters
 * and shows or hides the overlay; some toasts are raised straight from the callbacks. A push
 * listener can also build a result set item by item, matching each pushed item against
 * searchResult. Tapping a row either hands the item to the static SearchCallback, which is then
 * cleared, or asks the IFunction to run a stock detail event and dismisses the popups.
 */
package app.stocksearch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.OptionData2;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DrawerController;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;

import app.ui.AlertHelper;
import app.ui.StockPopup;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import observer.ObserverHub;
import parse.ParseResult;
import request.RequestBuilder;
import theme.ThemeColors2;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Nothing is drawn by this View itself; the layout inflated into rootView and returned by
 * getView() holds the lists and the overlay, so that is the view a caller must attach.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class BaseCommonTypeListView extends View {
    private final String tag = "BaseCommonTypeListView";
    private final boolean flag = false;
    // Size in dp of the square progress indicator, converted to pixels in initViews.
    private final int iconSize = 36;
    private final int rowHeight = 200;
    // Parsed with Color.parseColor and used as the background of the progress overlay.
    private final String overlayColor = "#77000000";

    // Shown and hidden only through the handler's msgShowProgress and msgHideProgress cases.
    private FrameLayout progressLayout;
    private LinearLayout stockContent;
    private LinearLayout optionContent;

    // Shared by two adapters: the stock adapter and the sub-category adapter; selectType and
    // setsubList swap both the adapter and the item click listener.
    private ListView stockList;
    private ExpandableListView optionList;

    private StockItemAdapter stockAdapter;
    private OptionExpandableAdapter optionAdapter;
    private SubListAdapter subListAdapter;
    // Keeps the stock click listener built in initViews, so selectType can put it back after
    // setsubList has replaced it.
    private AdapterView.OnItemClickListener stockClickListener;

    // Read by the push listener, which compares each pushed code against the items in this result.
    private ParseResult searchResult;
    // Collects pushed items that matched a searched code; its item list is posted as the final
    // result once enough items have arrived.
    private ParseResult pushResult;

    // Static, so every instance shares it; the listener passed to the most recently built instance
    // is the one used.
    private static SubListSelectListener subListListener;
    // Static and shared by all instances; after a selection is handed over it is set back to null,
    // so each setListener call gets at most one selection through the paths that clear it.
    private static SearchCallback listener;

    protected Bundle args;

    private boolean isOptionMode;

    private View rootView;

    protected Activity activity;
    protected IFunction function;
    protected Properties config;
    protected Properties labels;

    private String[] codes;
    private String[] optionNames;
    private String[] subNames;
    private String[] subCodes;

    // The push listener counts matched items in receivedCount and treats the batch as complete
    // when it reaches expectedCount; an expectedCount of zero or less makes it unregister at once.
    private int expectedCount = 0;
    private int receivedCount = 0;
    // Index into codes, and in option mode also into optionNames, so it must be within range for
    // both.
    private int selectedIndex = 0;

    // Each what value maps to one case in the handler callback; msgReserved3 has no case, so such
    // a message makes handleMessage return false.
    private final int msgShowProgress = 0;
    private final int msgHideProgress = 1;
    private final int msgReserved3 = 3;
    private final int msgStockResult = 4;
    private final int msgPushError = 5;
    private final int msgOptionResult = 6;
    private final int msgNoData = 7;

    private PushListener pushListener;
    private Handler handler;

    public BaseCommonTypeListView(
            Activity activity,
            IFunction function,
            Bundle args,
            String[] codes,
            String[] optionNames,
            int selectedIndex,
            boolean isOptionMode,
            SubListSelectListener subListListener) {
        super(activity);

        // Created before pushListener so the listener always has a list to add matched items to.
        pushResult = new ParseResult();

        // Handler(Callback) binds to the Looper of the constructing thread, so the view must be
        // built on the UI thread for these cases to touch views safely.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                switch (message.what)
                {
                    // 多筆查詢
                    case msgStockResult:
                    {
                        // Both senders, the query response and the push listener, put an ArrayList
                        // of STKItem into obj, so the cast holds for either source.
                        stockAdapter.setItems((ArrayList<STKItem>) message.obj);
                        stockAdapter.notifyDataSetChanged();
                        hideProgressNow();
                        return true;
                    }
                    // 選擇權查詢結果
                    case msgOptionResult:
                    {
                        Object obj = message.obj;

                        // A null result shows the no-data label and leaves the overlay as it is;
                        // the shown sender only posts non-null data that has at least one group.
                        if (obj == null) {
                            ToastUtil.show(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                            return true;
                        }

                        OptionData2 parsed = (OptionData2) obj;
                        optionAdapter.setData(parsed);
                        optionAdapter.notifyDataSetChanged();

                        // Expands every group after new data is bound, so all children show
                        // without the user opening each group.
                        int groupCount = optionAdapter.getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            optionList.expandGroup(i);
                        }
                        return true;
                    }
                    // 顯示搜尋進度.
                    case msgShowProgress:
                    {
                        progressLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                    // 隱藏搜尋進度
                    case msgHideProgress:
                    {
                        progressLayout.setVisibility(View.GONE);
                        return true;
                    }
                    // 查無資料
                    case msgNoData:
                    {
                        // Shows the no-data label and hides the overlay; the option request posts
                        // this for empty, unparsable, failed and closed responses.
                        ToastUtil.show(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                        hideProgressNow();
                        return true;
                    }
                    // 推播錯誤
                    case msgPushError:
                    {
                        // Uses fixed text rather than a label from the labels properties.
                        Toast.makeText(activity, "電文回傳錯誤", Toast.LENGTH_SHORT).show();
                        hideProgressNow();
                        return true;
                    }
                }
                // Unhandled codes return false so the Handler's own handleMessage runs.
                return false;
            }
        });

        pushListener = new PushListener() {
            @Override
            public void onPushMessage(String topic, String message) {
                function.showMessage(activity, message);
            }

            @Override
            public void onPushData(String topic, String key, byte[] data) {
                // Any progress dialog from IFunction is dismissed on the first push, matched or
                // not.
                function.dismissProgressDialog();

                // The push payload is unpacked first and then parsed with the PUSH parser type,
                // unlike the QUERY type used for direct responses.
                byte[] body = ConfigLoader.unpack(data);
                ParseResult parsed = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, body);

                // 接收訂閱商品資料.
                ArrayList<STKItem> pushedItems = parsed.items;
                // Only the first item of each push is matched against the search result.
                STKItem pushedItem = pushedItems.get(0);
                int index = 0;

                boolean failed;
                // Scans searchResult.items from index 0 for the pushed code. It fails once index
                // reaches expectedCount, or when the list is empty or either code is null; it
                // succeeds on an equal code with a non-empty name and marketType. Example:
                // expectedCount 3 and the pushed code equal to items[1].code with a name and
                // marketType set: index 0 misses, index 1 matches, receivedCount goes up by one.
                while (true) {
                    if (index >= expectedCount || searchResult.items.size() == 0 || searchResult.items.get(index).code == null || pushedItem.code == null) {
                        failed = true;
                        break;
                    }

                    if (searchResult.items.get(index).code.equals(pushedItem.code) && pushedItem.name != null && !pushedItem.name.equals("") && pushedItem.marketType != null && !pushedItem.marketType.equals("")) {
                        ++receivedCount;
                        pushResult.items.add(pushedItem);
                        failed = false;
                        break;
                    }

                    ++index;
                }

                // 檢查是否已收取所有訂閱商品的資料.
                if (expectedCount > 0 && receivedCount >= expectedCount) {
                    for (int i = 0; i < expectedCount; i++) {
                        if (pushResult == null || pushResult.items.size() == 0 || pushResult.items.get(i).code.equals("") || pushResult.items.get(i).name.equals("") || pushResult.items.get(i).marketType.equals("")) {
                            failed = true;
                        }
                    }

                    if (!failed) {
                        // 發送訊息結束進度.
                        Message resultMessage = Message.obtain();
                        resultMessage.what = msgStockResult;
                        resultMessage.obj = pushResult.items;
                        handler.sendMessage(resultMessage);
                    }
                    // 取消註冊推播
                    NetworkManager.getInstance().removePushListener(pushListener);
                } else if (expectedCount <= 0) {
                    NetworkManager.getInstance().removePushListener(pushListener);
                }

                // failed can come from the matching loop or from the completeness check, so a push
                // whose first item matches no searched code also posts msgPushError, which toasts
                // and hides the overlay.
                if (failed) {
                    // 發送訊息結束進度.
                    Message errorMessage = Message.obtain();
                    errorMessage.what = msgPushError;
                    // The error message carries the parsed push items, but the msgPushError case
                    // does not read obj.
                    errorMessage.obj = parsed.items;
                    handler.sendMessage(errorMessage);
                }

            }
        };

        // The fields are set after the handler and listener are built; those closures use the
        // constructor parameters or read fields only when they run, so this order is enough.
        this.activity = activity;
        this.function = function;
        this.args = args;
        this.optionNames = optionNames;
        this.codes = codes;
        this.selectedIndex = selectedIndex;
        this.isOptionMode = isOptionMode;
        // Stored in a static field, so constructing another instance replaces the listener used by
        // every instance.
        BaseCommonTypeListView.subListListener = subListListener;

        // 初始化.
        loadUserConfig();
        initViews();
    }

    // 取得多筆資料.
    private void requestStockList() {
        // 顯示搜尋進度.
        showProgress();

        PublishTelegram telegram = PublishTelegram.getInstance();
        // The server name is chosen from the selected category code rather than being fixed as in
        // requestOptions.
        String server = telegram.getServerName(codes[selectedIndex], true);
        RequestBuilder builder = RequestBuilder.getInstance();
        // Builds the list query for the selected category with fixed bounds 0 and 999.
        String query = builder.buildStockListQuery(codes[selectedIndex], 0, 999);

        int sendResult = telegram.send(server, query, new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                // Only when both response codes are zero is the body unpacked and parsed as a
                // QUERY result.
                if (response.gatewayCode == 0 && response.peterCode == 0) {
                    byte[] body = ConfigLoader.unpack(response.data);
                    ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, body);
                    // A parse with no items shows the no-data label here instead of posting an
                    // empty list to the adapter.
                    if (result.items.size() > 0) {
                        Message message = Message.obtain();
                        message.what = msgStockResult;
                        message.obj = result.items;
                        handler.sendMessage(message);
                    } else {
                        ToastUtil.show(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                        hideProgressNow();
                    }
                } else {
                    // A failed response shows both codes in the toast and hides the overlay.
                    ToastUtil.show(activity, "peterCode=" + response.peterCode + "\ngatewayCode=" + response.gatewayCode);
                    hideProgressNow();
                }
            }

            @Override
            public void onClosed() {
                // onClosed reports the server exchange timeout label and hides the overlay.
                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                hideProgressNow();
            }
        });

        // A negative return means the send itself failed; no response callback is expected, so the
        // overlay is hidden here with a message from AlertHelper.
        if (sendResult < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, sendResult));
            hideProgressNow();
        }
    }

    // 取得選擇權資料.
    private void requestOptions() {
        // 顯示搜尋進度.
        showProgress();

        // 取得傳送內容.
        String optionCode = codes[selectedIndex] + "OPT";
        RequestBuilder builder = RequestBuilder.getInstance();
        String query;

        // Every option query uses the same fixed arguments; only the code, the category plus the
        // OPT suffix, changes.
        query = builder.buildOptionQuery(optionCode, "00000000000000", "OPT", "");
        PublishTelegram telegram = PublishTelegram.getInstance();

        // Option queries always go to the fixed server name "S" rather than one looked up from the
        // code.
        int sendResult = telegram.send("S", query, new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {

                if (response.gatewayCode == 0 && response.peterCode == 0) {
                    OptionData2 optionData = null;

                    try {
                        // new String(byte[]) decodes with the platform default charset; unlike the
                        // stock query, the body is not unpacked.
                        String body = new String(response.data);
                        // Any exception from parsing leaves optionData null, which the check below
                        // turns into a msgNoData message.
                        optionData = ParserTelegram.parseOption(body, codes[selectedIndex], optionNames[selectedIndex]);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // Data counts as usable only if it has at least one group; otherwise the
                    // no-data path runs.
                    if (optionData != null && optionData.groups.size() > 0) {
                        Message msg = Message.obtain();
                        msg.what = msgOptionResult;
                        msg.obj = optionData;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = msgNoData;
                        handler.sendMessage(msg);
                    }
                    // The hide is delayed 200 ms and posted after the result message on the same
                    // handler, so the list is bound before the overlay disappears.
                    hideProgress(true);
                } else {
                    // On a failed response, msgNoData already toasts and hides the overlay; the
                    // response message is then toasted as well and the hide is posted again.
                    Message msg = Message.obtain();
                    msg.what = msgNoData;
                    handler.sendMessage(msg);
                    ToastUtil.show(activity, response.message);
                    hideProgressNow();
                }

            }

            @Override
            public void onClosed() {
                // A closed connection shows the timeout label and also posts msgNoData, so two
                // toasts appear.
                ToastUtil.show(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message msg = Message.obtain();
                msg.what = msgNoData;
                handler.sendMessage(msg);
                hideProgressNow();
            }
        });

        // A negative send result means no callback will arrive, so the overlay is hidden here.
        if (sendResult < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, sendResult));
            hideProgressNow();
        }
    }

    // 顯示搜尋進度.
    private void showProgress()
    {
        // Posted through the handler rather than set directly, so callers on any thread reach the
        // overlay on the handler's thread.
        handler.sendEmptyMessage(msgShowProgress);
    }

    // 設定清單監聽.
    public static void setListener(SearchCallback callback) {
        // Static setter: the callback applies to every instance until a selection clears it.
        listener = callback;
    }

    // 設定子清單.
    private void setsubList(String key) {
        // 取得子類型資料.
        subCodes = config.getProperty(key+"_Code","").split(",");
        // Reads two comma-separated values from config that must be parallel lists: with key_Code
        // "A,B" and key_Name "x,y", position 1 stands for code B named y.
        subNames = config.getProperty(key+"_Name","").split(",");

        // 顯示子類型.
        subListAdapter = new SubListAdapter(subNames, subCodes);
        // Replaces the stock adapter and its click listener on the shared list; selectType
        // restores both when a category without sub-categories is chosen.
        stockList.setAdapter(subListAdapter);
        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes both whole arrays and the tapped position to the static subListListener,
                // which decides what happens next.
                subListListener.onSelect(subNames, subCodes, position);
            }
        });
    }

    private void hideProgressNow() {
        hideProgress(false);
    }

    // true delays the hide by 200 ms; false posts it for immediate handling.
    private void hideProgress(boolean delayed) {
        if (delayed) {
            handler.sendEmptyMessageDelayed(msgHideProgress, 200L);
        } else {
            handler.sendEmptyMessage(msgHideProgress);
        }
    }

    private void loadUserConfig() {
        config = ConfigLoader.loadConfig(activity);
        labels = ConfigLoader.loadLabels(activity);
    }

    private void initViews() {
        // 初始化版面.
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the root gets no parent layout params until a caller
        // attaches it.
        rootView = inflater.inflate(LayoutIds.type_list_view_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.background));

        // 初始化進度.
        progressLayout = (FrameLayout) rootView.findViewById(IdRes.progress_bar_layout);
        progressLayout.setBackgroundColor(Color.parseColor(overlayColor));

        View progressBar = progressLayout.findViewById(IdRes.progress_bar);
        // Makes the indicator a square iconSize dp wide and high; both lookups return the same
        // progress_bar view.
        progressBar.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, iconSize);
        progressLayout.findViewById(IdRes.progress_bar).getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, iconSize);


        // 初始化商品清單.
        stockContent = (LinearLayout) rootView.findViewById(IdRes.stock_content);
        stockList = (ListView) rootView.findViewById(IdRes.listview);

        // 初始化.
        stockList.setCacheColorHint(0);
        // Starts with no items, so getCount returns 0 until a result message calls setItems.
        stockAdapter = new StockItemAdapter();
        stockList.setAdapter(stockAdapter);
        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search history is saved before branching, so both the callback path and the
                // detail path record the code.
                ConfigLoader.saveSearchHistory(activity, ((STKItem)stockAdapter.getItem(position)).code);
                // With a callback set, the item goes to onItemSelected with the value 2 and the
                // callback is cleared, so the next tap uses the detail path.
                if (listener != null) {
                    STKItem stockItem = (STKItem)stockAdapter.getItem(position);
                    listener.onItemSelected(stockItem, 2);
                    listener = null;
                    StockPopup.dismissAll();
                }else{
                    Bundle arguments;
                    Bundle stock;

                    // Otherwise a StockDetail event Bundle is built for IFunction; the Config
                    // bundle holds a one-item ItemSet, position 0 and the current back flag from
                    // ObserverHub.
                    arguments = new Bundle();
                    arguments.putString("FunctionType", "EventManager");
                    arguments.putString("FunctionEvent", "StockDetail");

                    stock = new Bundle();
                    ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                    itemSet.add(((STKItem)stockAdapter.getItem(position)));
                    stock.putParcelableArrayList("ItemSet", itemSet);
                    stock.putInt("ItemPosition", 0);
                    stock.putBoolean("Back", ObserverHub.backEnabled);
                    arguments.putBundle("Config", stock);
                    function.doFunctionEvent(arguments);
                    ((DrawerController)function.getDrawer()).close();
                    StockPopup.dismissAll();
                }
            }
        });
        // Captured after it is set, so selectType can put it back on the list after a sub-category
        // list has replaced it.
        stockClickListener = stockList.getOnItemClickListener();

        // 初始化選擇權清單.
        optionContent = (LinearLayout) rootView.findViewById(IdRes.option_content);
        optionList = (ExpandableListView) rootView.findViewById(IdRes.option_listview);

        // 初始化.
        optionAdapter = new OptionExpandableAdapter();
        // Null data makes the adapter report zero groups, so the option list starts empty.
        optionAdapter.setData((OptionData2) null);
        optionList.setAdapter(optionAdapter);
        // Clearing the group indicator removes the default expand arrow from group rows.
        optionList.setGroupIndicator(null);
        optionList.setCacheColorHint(0);

        // 根據類型顯示.
        if (isOptionMode) {
            // Only one of the two content areas is ever visible, fixed by isOptionMode for the
            // life of the view.
            optionContent.setVisibility(View.VISIBLE);
            stockContent.setVisibility(View.GONE);
        } else {
            optionContent.setVisibility(View.GONE);
            stockContent.setVisibility(View.VISIBLE);
        }
    }

    // 選擇項目.
    public void selectType( final int index) {
        // index must be valid in codes, and in option mode also in optionNames, since the request
        // methods read both through selectedIndex.
        selectedIndex = index;
        if (isOptionMode) {
            requestOptions();
        } else {
            // A config entry named code + "_Code" marks a category with sub-categories; only
            // categories without one send a stock query.
            if (config.containsKey(codes[index]+"_Code")) {
                setsubList(codes[index]);
            } else {
                // Restores the stock adapter and listener in case an earlier sub-category list
                // replaced them.
                stockList.setAdapter(stockAdapter);
                stockList.setOnItemClickListener(stockClickListener);
                requestStockList();
            }
        }
    }

    // 取得主要的 view.
    public View getView() {
        // The inflated layout is the displayable content; callers attach this rather than this
        // View.
        return rootView;
    }

    // 子類型選擇監聽.
    public static interface SubListSelectListener {
        /**
         * Receives the full parallel name and code arrays plus the tapped position from a
         * sub-category row.
         */
        public void onSelect(String[] names, String[] codes, int position);
    }

    // 建構用來顯示股票清單的 Adapter.
    private class StockItemAdapter extends BaseAdapter {
        private ArrayList<STKItem> items;
        private int codeWidth;
        private int nameWidth;
        private int iconSize;
        private int rowHeight;

        public StockItemAdapter() {
            // Width is the screen width less six 5 dp gaps; the code column gets a quarter and the
            // name gets the rest less the icon. Example: 1080 px screen at density 3 gives 1080 −
            // 90 = 990, so codeWidth 247, iconSize 90 and nameWidth 990 − 247 − 90 = 653.
            int contentWidth = (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 5) * 6.0F);
            rowHeight = (int) DisplayUtil.dpToPx(activity, 48);
            codeWidth = contentWidth / 4;
            iconSize = (int) DisplayUtil.dpToPx(activity, 30);
            nameWidth = contentWidth - codeWidth - iconSize;
        }

        // 更新商品清單.
        public void setItems(ArrayList<STKItem> newItems) {
            // Clears the previous list object before replacing the reference with the new one.
            if (items != null) {
                items.clear();
            }

            items = newItems;
        }

        // 取得清單長度.
        @Override
        public int getCount() {
            // A null list counts as empty, so the list view can be bound before any result
            // arrives.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final StockItemAdapter.StockViewHolder holder;
            View itemView;
            // Rows are inflated and sized once, then reused through the tag holder when
            // convertView is passed back.
            if (convertView == null) {
                holder = new StockItemAdapter.StockViewHolder();
                itemView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_v2, parent, false);
                itemView.getLayoutParams().height = rowHeight;
                holder.icon = (ImageView) itemView.findViewById(IdRes.add_custom);
                holder.icon.getLayoutParams().width = iconSize;
                holder.icon.getLayoutParams().height = iconSize;
                holder.codeText = (TextView) itemView.findViewById(IdRes.code);
                holder.codeText.getLayoutParams().width = codeWidth;
                holder.codeText.getLayoutParams().height = rowHeight;
                holder.codeText.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameText = (TextView) itemView.findViewById(IdRes.name);
                holder.nameText.getLayoutParams().width = nameWidth;
                holder.nameText.getLayoutParams().height = rowHeight;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                holder.interrelatedButton = (DratetoButton) itemView.findViewById(IdRes.interrelated);
                // Button height is 12 dp plus twice 10 dp, or 32 dp.
                holder.interrelatedButton.getLayoutParams().height = (int) (DisplayUtil.dpToPx(activity, 12) + DisplayUtil.dpToPx(activity, 10) * 2.0F);
                holder.interrelatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.textColor));
                holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
                holder.interrelatedButton.setBackgroundResource(DrawableIds.btn_common_search_view_v2_interrelated);
                holder.interrelatedButton.setText(labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));
                itemView.setTag(holder);
            } else {
                holder = (StockItemAdapter.StockViewHolder) convertView.getTag();
                itemView = convertView;
            }

            // Recycled rows can keep earlier state, so text, icon and button are reset before
            // binding; INVISIBLE keeps the icon's space in the layout.
            holder.icon.setBackgroundResource(0);
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.interrelatedButton.setVisibility(View.GONE);
            holder.icon.setBackgroundResource(DrawableIds.btn_add);
            holder.icon.setVisibility(View.INVISIBLE);
            // Code and name are fitted into their column widths with a 16 dp text size and the
            // skin text colour.
            DisplayUtil.setTextFit(holder.codeText, ((STKItem) this.getItem(position)).code, codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));
            DisplayUtil.setTextFit(holder.nameText, ((STKItem) this.getItem(position)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));
            // A listener on the row view itself; without a callback it forwards the tap to the
            // list, so the list's item click listener handles it on the detail path.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        stockList.performItemClick(view, position, position);
                        return;
                    }
                    // With a callback, the item is copied into a StockRow2 and passed to
                    // onItemAction; the callback is cleared and popups dismissed only if it
                    // returns true.
                    ConfigLoader.saveSearchHistory(activity, ((STKItem)getItem(position)).code);
                    if (listener != null) {
                        STKItem item = (STKItem)getItem(position);
                        StockRow2 row = new StockRow2();
                        row.marketType = item.marketType;
                        row.code = item.code;
                        row.name = item.name;
                        row.category = item.category;

                        if (listener.onItemAction(item, row, position)) {
                            listener = null;
                            StockPopup.dismissAll();
                        }
                    }
                }
            });
            return itemView;
        }

        /**
         * State for searchRunnable: retryState and searching decide whether it shows a no-match
         * toast or opens the menu popup.
         */
        private int retryState;
        private boolean searching;
        private Handler handler;
        private Runnable searchRunnable;

        {
            retryState = 0;
            searching = false;
            handler = new Handler();
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    // At retryState 4 with no search running, it resets the state and shows the
                    // no-match label; with no search running, or at state 4 while one is running,
                    // it opens the menu popup and marks searching.
                    if (retryState == 4 && !searching) {
                        retryState = 0;
                        ToastUtil.show(activity, labels.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
                    } else if (!searching || retryState == 4 && searching) {
                        StockPopup.showMenuPopup(activity, function, args, listener, null);
                        searching = true;
                        retryState = 0;
                    }
                }
            };
        }

        /**
         * 顯示股票清單的 ViewHolder 類別.
         */
        private class StockViewHolder {
            /**
             * Holds the row's child views so rebinding skips findViewById.
             */
            ImageView icon;
            TextView codeText;
            TextView nameText;
            DratetoButton interrelatedButton;
        }
    }

    // 顯示子商品類型的 Adapter.
    private class SubListAdapter extends BaseAdapter {
        /**
         * Parallel arrays: names[i] is shown and codes[i] is the matching code for the same
         * position.
         */
        private String[] codes;
        private String[] names;
        private int iconSize;
        private int nameWidth;
        private int rowHeight;

        public SubListAdapter(String[] names, String[] codes) {
            this.names = names;
            this.codes = codes;
            rowHeight = (int) DisplayUtil.dpToPx(activity, 48);
            iconSize = (int) DisplayUtil.dpToPx(activity, 16);
            // The name takes the screen width less the arrow icon and four 5 dp gaps.
            nameWidth = (int) (DisplayUtil.getScreenWidth(activity) - iconSize - DisplayUtil.dpToPx(activity, 5) * 4.0F);
        }

        @Override
        public int getCount() {
            // A null names array counts as an empty list.
            return (int) (names == null ? 0 : names.length);
        }

        @Override
        public Object getItem(int i) {
            return names[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseCommonTypeListView.SubListAdapter.ItemViewHolder holder;
            View itemView;
            // Same holder reuse as the stock adapter: size once, then rebind text only.
            if (convertView == null) {
                holder = new BaseCommonTypeListView.SubListAdapter.ItemViewHolder();
                itemView = activity.getLayoutInflater().inflate(LayoutIds.item_common_type_v2, parent, false);
                itemView.getLayoutParams().height = rowHeight;
                holder.nameText = (TextView) itemView.findViewById(IdRes.name);
                holder.nameText.getLayoutParams().width = nameWidth;
                holder.nameText.getLayoutParams().height = rowHeight;
                holder.arrow = (ImageView) itemView.findViewById(IdRes.arrow);
                holder.arrow.getLayoutParams().width = iconSize;
                holder.arrow.getLayoutParams().height = iconSize;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setTag(holder);
            } else {
                holder = (BaseCommonTypeListView.SubListAdapter.ItemViewHolder) convertView.getTag();
                itemView = convertView;
            }

            // Only the name is rebound; the arrow keeps the icon set in the layout.
            DisplayUtil.setTextFit(holder.nameText, (String) this.getItem(position), nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));
            return itemView;
        }

        /**
         * 在商品類型列表的項目中，用來顯示名稱和箭頭的元件的 ViewHolder 類別.
         */
        private class ItemViewHolder {
            TextView nameText;
            ImageView arrow;
        }
    }

    // 建構用來顯示選擇權清單的 Adapter.
    private class OptionExpandableAdapter extends BaseExpandableListAdapter {
        /**
         * Null until an option result arrives; every count method treats null as empty.
         */
        private OptionData2 data;
        private int childHeight;
        private int iconSize;
        private int nameWidth;

        public OptionExpandableAdapter() {
            childHeight = (int) DisplayUtil.dpToPx(activity, 48);
            iconSize = (int) DisplayUtil.dpToPx(activity, 30);
            // The label width is the full screen width less the icon size.
            nameWidth = (int) (DisplayUtil.getScreenWidth(activity) - iconSize);
        }

        private Object getChildText(int groupPosition, int childPosition) {
            // Looks up the child in data.codes under its group's key; with data, groups or codes
            // missing it falls back to the child index as text.
            return this.data == null ? Integer.toString(childPosition) : (this.data.groups != null && this.data.codes != null ? this.data.codes.getStringArrayList(this.data.groups.get(groupPosition)).get(childPosition) : Integer.toString(childPosition));
        }

        private Object getChildCode(int groupPosition, int childPosition) {
            // Same lookup as getChildText but reads data.names; the click handler uses the two
            // results as the code and name of the item.
            return this.data == null ? Integer.toString(childPosition) : (this.data.groups != null && this.data.codes != null ? this.data.names.getStringArrayList(this.data.groups.get(groupPosition)).get(childPosition) : Integer.toString(childPosition));
        }

        public void setData(OptionData2 newData) {
            data = newData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the display name from data.names; the Integer fallback is never cast to
            // String, because getChildrenCount returns 0 in the same cases, so no child views are
            // built.
            return data != null && data.names != null && data.groups != null ? data.names.getStringArrayList(data.groups.get(groupPosition)).get(childPosition) : childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final OptionExpandableAdapter.ChildViewHolder holder;
            View itemView;
            // Child rows are inflated and sized once and then reused through the tag holder.
            if (convertView == null) {
                holder = new OptionExpandableAdapter.ChildViewHolder();
                itemView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_interrelated_v2, parent, false);
                itemView.getLayoutParams().height = childHeight;
                holder.icon = (ImageView) itemView.findViewById(IdRes.add_custom);
                holder.icon.getLayoutParams().width = iconSize;
                holder.icon.getLayoutParams().height = iconSize;
                holder.label = (TextView) itemView.findViewById(IdRes.name);
                holder.label.getLayoutParams().width = nameWidth;
                holder.label.getLayoutParams().height = childHeight;
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setTag(holder);
            } else {
                holder = (OptionExpandableAdapter.ChildViewHolder)convertView.getTag();
                itemView = convertView;
            }

            // Resets a reused row before binding; the add icon is set but left invisible.
            holder.icon.setBackgroundResource(0);
            holder.label.setText("");
            holder.icon.setBackgroundResource(DrawableIds.btn_add);
            holder.icon.setVisibility(View.INVISIBLE);
            DisplayUtil.setTextFit(holder.label, ((String) this.getChild(groupPosition, childPosition)), nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.textColor));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // History is saved with the child's code before branching, as in the stock
                    // list.
                    ConfigLoader.saveSearchHistory(activity, (String)getChildText(groupPosition, childPosition));
                    if (listener != null) {
                        STKItem item = new STKItem();
                        item.code = (String)getChildText(groupPosition, childPosition);
                        item.name = (String)getChildCode(groupPosition, childPosition);
                        // marketType is set only in option mode, so otherwise the item reaches the
                        // callback with no market type.
                        if (isOptionMode) {
                            item.marketType = "04";
                        }

                        // Unlike the stock list's item click path, the callback path here also
                        // closes the drawer before dismissing popups.
                        listener.onItemSelected(item, 2);
                        listener = null;
                        ((DrawerController)function.getDrawer()).close();
                        StockPopup.dismissAll();
                    }else{
                        Bundle arguments;
                        Bundle stock;

                        arguments = new Bundle();
                        arguments.putString("FunctionType", "EventManager");
                        arguments.putString("FunctionEvent", "StockDetail");

                        stock = new Bundle();
                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                        // The detail item carries only the code; name and marketType stay unset.
                        STKItem stockItem = new STKItem();
                        stockItem.code = (String)getChildText(groupPosition, childPosition);
                        itemSet.add(stockItem);
                        stock.putParcelableArrayList("ItemSet", itemSet);
                        stock.putInt("ItemPosition", 0);
                        stock.putBoolean("Back", ObserverHub.backEnabled);
                        arguments.putBundle("Config", stock);
                        function.doFunctionEvent(arguments);
                        ((DrawerController)function.getDrawer()).close();
                        StockPopup.dismissAll();
                    }
                }
            });
            return itemView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The number of children is the size of the names list stored under the group key, or
            // 0 when data is incomplete.
            return data != null && data.names != null && data.groups != null ? data.names.getStringArrayList(data.groups.get(groupPosition)).size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Group keys are also the display text; without data the position itself is returned.
            return data != null && data.groups != null ? data.groups.get(groupPosition) : groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Drives both the list's group count and the expand-all loop in the result handler.
            return data != null && data.groups != null ? data.groups.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final OptionExpandableAdapter.GroupViewHolder holder;
            View groupView;
            if (convertView == null) {
                holder = new OptionExpandableAdapter.GroupViewHolder();
                groupView = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_interrelated_option_group, parent, false);
                // Group rows are half the child height, 24 dp.
                groupView.getLayoutParams().height = (int) (childHeight / 2);
                holder.label = (TextView) groupView.findViewById(IdRes.name);
                holder.label.getLayoutParams().height = (int) (childHeight / 2);
                holder.label.setGravity(Gravity.CENTER_VERTICAL);
                groupView.setTag(holder);
            } else {
                holder = (OptionExpandableAdapter.GroupViewHolder) convertView.getTag();
                groupView = convertView;
            }

            holder.label.setText("");
            // Clears any click listener a reused group view may carry.
            groupView.setOnClickListener(null);
            // The colour string is parsed again on every bind rather than cached.
            groupView.setBackgroundColor(Color.parseColor("#ff060909"));
            // Group labels use a 14 dp text size and the group text colour, unlike the 16 dp child
            // labels.
            DisplayUtil.setTextFit(holder.label, ((String) this.getGroup(groupPosition)), nameWidth, DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.groupTextColor));
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change whenever new data is set.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable through the list; taps are handled by the
            // OnClickListener set on each child row.
            return false;
        }

        /**
         * 用來顯示子項目清單中各元件的 ViewHolder 類別.
         */
        private class ChildViewHolder {
            /**
             * Holds the child row's icon and label for reuse.
             */
            ImageView icon;
            TextView label;
        }

        /**
         * 用來顯示群組清單中各元件的 ViewHolder 類別.
         */
        private class GroupViewHolder {
            /**
             * Holds the group row's label for reuse.
             */
            TextView label;
        }
    }
}
