/*
 * Shows one of two lists for a stock-type screen: a flat stock list, which can be swapped for a
 * sub-list of type names read from settings, or an expandable list of option groups, with
 * optionMode fixing at construction which pane is visible. selectType drives loading: it records
 * the index into keys, then either builds the sub-list from settings or sends a network request
 * whose callback posts a Message to the view's Handler. Only that Handler touches the adapters and
 * the progress overlay, so the network callbacks themselves only build Messages. A tap either
 * hands the chosen item to the static SearchCallback, which is then cleared so it fires only once,
 * or raises a StockDetail function event, closes the drawer and dismisses popups. Both static
 * listeners are shared by every instance, and each constructor call replaces selectListener.
 */
package customlist.view;


import app.net.ByteCodec;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.drateto.variable.object.OptionData2;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.widget.DrawerController;
import com.drateto.widget.DratetoButton;

import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.TelegramResponse;
import observer.ObserverHub;
import parse.ParseResult;
import request.RequestBuilder;
import theme.ThemeColors2;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A view that shows a list of stock types, the stocks of a type, or an
 * option list grouped in an expandable list.
 */
public class CommonTypeListView extends View {

    /**
     * Host activity, used for inflating rows, converting dp to pixels, showing toasts and saving
     * the last chosen stock code.
     */
    protected Activity activity;
    /**
     * Target of StockDetail events, push messages and the drawer lookup; getDrawer() must return a
     * DrawerController or the tap handlers fail on the cast.
     */
    protected IFunction function;
    /**
     * Passed on to StockPopup calls; the interrelated-search button writes actionbarTitleString
     * and itemCode into this same Bundle.
     */
    protected Bundle bundle;

    /**
     * selectType checks it for "<key>_Code" and setsubList reads "<key>_Code" and "<key>_Name" as
     * comma-separated lists.
     */
    protected Properties settings;
    /**
     * Looked up by key for every toast text and for the interrelated button caption.
     */
    protected Properties labels;

    private final String tag = "BaseCommonTypeListView";
    private final boolean enabled = false;
    private LinearLayout stockContent;

    /**
     * Bound to optionListView once; its data is replaced through setData when options arrive.
     */
    private OptionExpandableAdapter optionAdapter;
    private TypeAdapter typeAdapter;
    private View rootView;
    private FrameLayout progressBarLayout;
    private final int progressSize = 36;
    private ListView listView;
    private ExpandableListView optionListView;
    private LinearLayout optionContent;
    private final int rowHeight = 200;
    private StockItemAdapter itemAdapter;
    /**
     * Kept so selectType can reattach the stock click handler after setsubList has swapped in its
     * own listener.
     */
    private AdapterView.OnItemClickListener stockClickListener;
    private final String overlayColor = "#77000000";
    /**
     * names and codes are parallel arrays from settings; a sub-list row index picks the same slot
     * in both.
     */
    private String[] names;
    private String[] codes;
    /**
     * Indexed by position; extraCodes is read at the same index when options are parsed, so it
     * must be at least as long as keys.
     */
    private String[] keys;
    private String[] extraCodes;
    /**
     * Static, so a newer instance replaces the listener used by every instance's sub-list taps.
     */
    private static OnTypeSelectListener selectListener;
    /**
     * Static single-use callback: each tap handler that uses it sets it back to null, so the next
     * tap raises a StockDetail event instead.
     */
    private static SearchCallback listener;
    /**
     * expectedCount, receivedCount, resultData and collectedResult are read only by the push
     * callback when it matches pushed items against expected codes.
     */
    private int expectedCount = 0;
    private int receivedCount = 0;
    private ParseResult resultData;
    /**
     * Current index into keys and extraCodes; the query methods and their callbacks read it when
     * they run, not when they were sent.
     */
    private int position = 0;
    private ParseResult collectedResult = new ParseResult();
    private boolean optionMode;

    /**
     * Values of Message.what handled by the Handler's switch; each must stay distinct.
     */
    private final int msgProgressShow = 0;
    private final int msgProgressHide = 1;
    private final int msgSearchDone = 3;
    private final int msgListUpdate = 4;
    private final int msgError = 5;
    private final int msgOptionUpdate = 6;
    private final int msgNoData = 7;

    /**
     * Receives the whole sub-list arrays plus the tapped row index, so the receiver can read both
     * the name and the code of the row.
     */
    public interface OnTypeSelectListener {
        void onItemSelected(String[] names, String[] codes, int position);
    }

    /**
     * Only builds the views; no data is loaded until the caller runs selectType, and getView()
     * supplies the root to attach.
     */
    public CommonTypeListView(Activity act,
                        IFunction func,
                        Bundle bundle,
                        String[] keys,
                        String[] extraCodes,
                        int position,
                        boolean optionMode,
                        OnTypeSelectListener selectListener) {
        super(act);

        activity = act;
        function = func;
        this.bundle = bundle;
        this.keys = keys;
        this.extraCodes = extraCodes;
        this.position = position;
        this.optionMode = optionMode;
        // Assigned to a static field, so it overrides the listener set by any earlier instance.
        CommonTypeListView.selectListener = selectListener;

        // Settings and labels are loaded before the views so that every later lookup finds them.
        loadSettings();
        initViews();
    }

    private void loadSettings() {
        settings = ConfigLoader.loadProperties(activity);
        labels = ConfigLoader.loadLabels(activity);
    }

    private void initViews() {
        // Inflated with no parent; the caller attaches the root returned by getView().
        rootView = activity.getLayoutInflater().inflate(LayoutIds.type_list_view_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.listBackground));

        progressBarLayout = (FrameLayout)rootView.findViewById(IdRes.progress_bar_layout);
        // Semi-transparent overlay over the lists while a request is running.
        progressBarLayout.setBackgroundColor(Color.parseColor(overlayColor));
        // Progress spinner sized to a 36 dp square, e.g. 108 px at a density of 3.
        progressBarLayout.findViewById(IdRes.progress_bar).getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, progressSize);
        progressBarLayout.findViewById(IdRes.progress_bar).getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, progressSize);

        stockContent = (LinearLayout)rootView.findViewById(IdRes.stock_content);

        listView = (ListView)rootView.findViewById(IdRes.listview);
        // A transparent cache colour hint keeps the skin background visible while the list
        // scrolls.
        listView.setCacheColorHint(0);
        itemAdapter = new StockItemAdapter();
        listView.setAdapter(itemAdapter);
        // Assigned inline so the same listener object can be restored later by selectType.
        listView.setOnItemClickListener(stockClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is saved before branching, so both the callback path and the
                // StockDetail path record it.
                ConfigLoader.saveLastStockCode(activity, ((STKItem) itemAdapter.getItem(position)).code);

                // A pending search callback receives the raw item with 2 as its second argument
                // and is then cleared.
                if (listener != null) {
                    STKItem item = (STKItem) itemAdapter.getItem(position);
                    listener.onItemSelected(item, 2);
                    listener = null;
                    StockPopup.dismissAll();
                } else {
                    // The StockDetail event carries a Config bundle whose ItemSet holds only the
                    // tapped item, so ItemPosition is always 0.
                    Bundle mParam = new Bundle();
                    mParam.putString("FunctionType", "EventManager");
                    mParam.putString("FunctionEvent", "StockDetail");
                    Bundle mConfig = new Bundle();
                    ArrayList<STKItem> cbcode = new ArrayList<STKItem>();
                    cbcode.add((STKItem) itemAdapter.getItem(position));
                    mConfig.putParcelableArrayList("ItemSet", cbcode);
                    mConfig.putInt("ItemPosition", 0);
                    mConfig.putBoolean("Back", ObserverHub.backEnabled);
                    mParam.putBundle("Config", mConfig);
                    function.doFunctionEvent(mParam);
                    DrawerController drawerController = (DrawerController) function.getDrawer();
                    drawerController.close();
                    StockPopup.dismissAll();
                }
            }
        });

        optionContent = (LinearLayout)rootView.findViewById(IdRes.option_content);
        optionListView = (ExpandableListView)rootView.findViewById(IdRes.option_listview);
        optionAdapter = new OptionExpandableAdapter();
        // With null data both counts return 0, so the expandable list starts empty.
        optionAdapter.setData(null);
        optionListView.setAdapter(optionAdapter);
        // No group indicator is drawn; the Handler expands every group when data arrives.
        optionListView.setGroupIndicator(null);
        optionListView.setCacheColorHint(0);

        // Pane visibility is fixed here, and selectType never changes it.
        if (optionMode) {
            optionContent.setVisibility(View.VISIBLE);
            stockContent.setVisibility(View.GONE);
        } else {
            optionContent.setVisibility(View.GONE);
            stockContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both overlay helpers only post messages, so they can be called from network callbacks; the
     * Handler changes the visibility.
     */
    private void showProgress() {
        handler.sendEmptyMessage(msgProgressShow);
    }

    private void hideProgress() {
        hideProgressMaybeDelayed(false);
    }

    /**
     * With delay set, the hide message runs 200 ms after posting rather than on the next loop
     * pass.
     */
    private void hideProgressMaybeDelayed(boolean delay) {
        if (delay)
            handler.sendEmptyMessageDelayed(msgProgressHide, 200);
        else
            handler.sendEmptyMessage(msgProgressHide);
    }

    public View getView() {
        return rootView;
    }

    /**
     * position is stored first because queryStocks, queryOptions and their callbacks all read
     * keys[position]. For example, if keys[1] is "X" and settings hold X_Code=1,2 and X_Name=a,b,
     * then selectType(1) shows rows a and b without any request.
     */
    public void selectType(int typeIndex) {
        position = typeIndex;

        if (optionMode) {
            queryOptions();
        } else {
            if (settings.containsKey(keys[typeIndex] + "_Code")) {
                setsubList(keys[typeIndex]);
            } else {
                // The stock adapter and its click listener are put back in case an earlier
                // sub-list replaced both.
                listView.setAdapter(itemAdapter);
                listView.setOnItemClickListener(stockClickListener);
                queryStocks();
            }
        }
    }

    /**
     * A missing or empty property splits into a one-element array holding "", so one blank row
     * appears; the row count follows names.length.
     */
    private void setsubList(String key) {
        codes = settings.getProperty(key + "_Code", "").split(",");
        names = settings.getProperty(key + "_Name", "").split(",");

        typeAdapter = new TypeAdapter(names, codes);
        listView.setAdapter(typeAdapter);
        // A tap hands the arrays and the index to the static selectListener, which must be
        // non-null by then.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectListener.onItemSelected(names, codes, position);
            }
        });
    }

    /**
     * Sets the static single-use callback shared by every instance; the next item tap consumes it
     * and resets it to null.
     */
    public static void setListener(SearchCallback title) {
        listener = title;
    }

    /**
     * Requests entries 0 to 999 of the current type. A non-empty result is handed to the handler,
     * which fills the list and hides the overlay. An empty result, an error code, a closed
     * connection or a failed send shows a toast and hides the overlay directly.
     */
    private void queryStocks() {
        showProgress();

        PublishTelegram telegram = PublishTelegram.getInstance();
        // getServerType(key, true) chooses the destination; send returns a packet id that is
        // checked after the call.
        int packetId = telegram.send(telegram.getServerType(keys[position], true), RequestBuilder.getInstance().buildStockQuery(keys[position], 0, 999), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                // A reply counts as successful only when both gatewayCode and peterCode are 0.
                if (response.gatewayCode == 0 && response.peterCode == 0) {
                    String xmlResponse = ConfigLoader.bytesToString(response.data);
                    ParseResult result = ParserTelegram.parseStockList(ParserTelegram.ParserType.QUERY, xmlResponse);
                    if (result.items.size() > 0) {
                        Message message = Message.obtain();
                        message.what = msgListUpdate;
                        // The parsed list travels as message.obj; the msgListUpdate case installs
                        // it and hides the overlay.
                        message.obj = result.items;

                        handler.sendMessage(message);
                    } else {
                        ToastUtil.showToast(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                        hideProgress();
                    }
                } else {
                    // On failure the toast shows both codes, one per line.
                    ToastUtil.showToast(activity, "peterCode=" + response.peterCode + "\ngatewayCode=" + response.gatewayCode);
                    hideProgress();
                }
            }

            @Override
            public void onClosed() {
                ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                hideProgress();
            }
        });
        // A negative packet id is turned into a message by AlertHelper, and the overlay is hidden
        // here because no callback result is awaited.
        if (packetId < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, packetId));
            hideProgress();
        }
    }

    private void queryOptions() {
        showProgress();

        // The option id is the current key with "OPT" appended, sent with a fixed all-zero time
        // value.
        String optionId = keys[position] + "OPT";
        String timeDate = "00000000000000";

        String request =
                RequestBuilder.getInstance().buildOptionQuery(optionId, timeDate, "OPT", "");
        // Sent to server type "S"; the result is read in the listener below and the packet id is
        // checked after the call.
        final int packetId = PublishTelegram.getInstance().send("S", request, new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.gatewayCode == 0 && response.peterCode == 0) {
                    OptionData2 data = null;
                    try {
                        // Decoded with the platform default charset, unlike queryStocks. A parse
                        // exception is swallowed and leaves data null, which leads to msgNoData.
                        data = ParserTelegram.parseOptionList(new String(response.data), keys[position], extraCodes[position]);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // At least one group is needed; a null result or zero groups is reported as no
                    // data.
                    if (data != null && data.groups.size() > 0) {
                        Message message = Message.obtain();
                        message.what = msgOptionUpdate;
                        message.obj = data;

                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = msgNoData;
                        handler.sendMessage(message);
                    }

                    // hide the progress after a short delay
                    hideProgressMaybeDelayed(true);
                } else {
                    Message message = Message.obtain();
                    message.what = msgNoData;
                    handler.sendMessage(message);
                    // Error replies send msgNoData and also toast response.message, so two toasts
                    // can appear.
                    ToastUtil.showToast(activity, response.message);
                    hideProgress();
                }
            }

            @Override
            public void onClosed() {
                // A closed connection shows the timeout text and the no-data toast, then hides the
                // overlay.
                ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));

                Message message = Message.obtain();
                message.what = msgNoData;
                handler.sendMessage(message);

                hideProgress();
            }
        });
        // Negative packet id: report the error and drop the overlay straight away.
        if (packetId < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, packetId));
            hideProgress();
        }
    }

    /**
     * Built as a field initializer while the view is constructed, so it runs on that thread's
     * Looper. Handled codes return true; any other what value returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgressShow:
                    progressBarLayout.setVisibility(View.VISIBLE);
                    return true;
                case msgProgressHide:
                    progressBarLayout.setVisibility(View.GONE);
                    return true;
                case msgListUpdate:
                    // The list arrives as message.obj; setItems keeps that reference, and
                    // notifyDataSetChanged redraws the rows.
                    itemAdapter.setItems((ArrayList<STKItem>)msg.obj);
                    itemAdapter.notifyDataSetChanged();
                    hideProgress();
                    return true;
                case msgOptionUpdate:
                    // queryOptions only sends msgOptionUpdate with non-null data, so the null
                    // branch is reached only by other senders.
                    if (msg.obj == null) {
                        ToastUtil.showToast(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                    } else {
                        OptionData2 data = (OptionData2)msg.obj;
                        optionAdapter.setData(data);
                        optionAdapter.notifyDataSetChanged();
                        // Every group is expanded because the group indicator is hidden. This case
                        // does not hide the overlay; the delayed hide from queryOptions does that.
                        for (int i = 0, len = optionAdapter.getGroupCount(); i < len; i++) {
                            optionListView.expandGroup(i);
                        }
                    }
                    return true;
                case msgNoData:
                    ToastUtil.showToast(activity, labels.getProperty("LISTVIEW_NO_DATA"));
                    hideProgress();
                    return true;
                case msgError:
                    // Shows a fixed short error toast and hides the overlay.
                    Toast.makeText(activity, "電文回傳錯誤", Toast.LENGTH_SHORT).show();
                    hideProgress();
                    return true;
            }
            return false;
        }
    });

    /**
     * Push listener that adds its entry to collectedResult only when the pushed item's code
     * matches one of the first expectedCount expected codes and its name and marketType are
     * non-empty.
     */
    private PushListener telegramCallback = new PushListener() {
        @Override
        public void onPushMessage(String function, String term) {
            // Text pushes are forwarded to the function for display.
            CommonTypeListView.this.function.showMessage(activity, term);
        }

        @Override
        public void onPushData(String id, String term, byte[] data) {
            CommonTypeListView.this.function.onPushDataReceived();

            String xmlInput = ConfigLoader.bytesToString(data);
            // Only the first parsed item is used; an empty parse result makes get(0) throw.
            ParseResult result = ParserTelegram.parseStockList(ParserTelegram.ParserType.PUSH, xmlInput);
            STKItem recvItem = result.items.get(0);

            boolean wrong = true;
            // With expectedCount at 0 the loop body never runs, so resultData is not read. The
            // loop stops early if there are no expected items or if either code is null.
            for (int i = 0; i < expectedCount; i++) {
                if ((resultData.items.size() == 0) || (resultData.items.get(i).code == null) || (recvItem.code == null))
                    break;

                String code = resultData.items.get(i).code;
                if (code.equals(recvItem.code)) {
                    if ((recvItem.name != null) && (recvItem.name.equals("") == false)) {
                        if ((recvItem.marketType != null) && (recvItem.marketType.equals("") == false)) {
                            wrong = false;

                            receivedCount++;
                            collectedResult.items.add(recvItem);
                            break;
                        }
                    }
                }
            }

            // Example with expectedCount 2: the first matching push leaves receivedCount at 1 and
            // only waits; the second makes it 2, every collected entry is checked, the list is
            // posted and the listener removes itself.
            if ((expectedCount > 0) && (receivedCount >= expectedCount)) {
                for (int i = 0; i < expectedCount; i++) {
                    // receivedCount counts the adds to collectedResult, so it holds at least
                    // expectedCount items here; any blank code, name or marketType marks the batch
                    // as wrong.
                    if (collectedResult == null || (collectedResult.items.size() == 0) || (collectedResult.items.get(i).code.equals("")) || (collectedResult.items.get(i).name.equals("")) || (collectedResult.items.get(i).marketType.equals(""))) {
                        wrong = true;
                    }
                }

                if (wrong == false) {
                    Message message = Message.obtain();
                    message.what = msgListUpdate;
                    message.obj = collectedResult.items;

                    handler.sendMessage(message);
                }

                NetworkManager.getInstance().removePushListener(telegramCallback);
            } else if (expectedCount <= 0) {
                NetworkManager.getInstance().removePushListener(telegramCallback);
            }

            // A push that did not match, or a completed batch with a blank field, posts msgError
            // with the pushed items.
            if (wrong) {
                Message message = Message.obtain();
                message.what = msgError;
                message.obj = result.items;

                handler.sendMessage(message);
            }
        }
    };

    /**
     * Rows for a configured sub-list of names; a tap on a row is handled by the listener that
     * setsubList sets on the ListView.
     */
    private class TypeAdapter extends BaseAdapter {
        private String[] names;
        private String[] codes;
        private int rowHeight;
        private int arrowWidth;
        private int nameWidth;

        public TypeAdapter(String[] labels, String[] codes) {
            this.names = labels;
            this.codes = codes;

            rowHeight = (int)DisplayUtil.dpToPx(activity, 48);
            arrowWidth = (int)DisplayUtil.dpToPx(activity, 16);
            // Name width is the screen width minus the arrow and four 5 dp gaps. For example, 1080
            // px at density 3 gives 1080 − 48 − 60 = 972 px.
            nameWidth = (int)(DisplayUtil.getScreenWidth(activity) - arrowWidth - (DisplayUtil.dpToPx(activity, 5) * 4));
        }

        @Override
        public int getCount() {
            return names == null ? 0 : names.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the display name; the matching code is read from the outer codes array by
            // the tap listener.
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sizes are applied only when a row is inflated; a recycled row keeps its holder and only
         * gets new styled text.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TypeViewHolder ret;
            View v = view;

            if (v == null) {
                ret = new TypeViewHolder();

                v = activity.getLayoutInflater().inflate(LayoutIds.item_common_type_v2, parent, false);
                v.getLayoutParams().height = rowHeight;

                ret.label = (TextView)v.findViewById(IdRes.name);
                ret.label.getLayoutParams().width = nameWidth;
                ret.label.getLayoutParams().height = rowHeight;

                ret.arrow = (ImageView)v.findViewById(IdRes.arrow);
                ret.arrow.getLayoutParams().width = arrowWidth;
                ret.arrow.getLayoutParams().height = arrowWidth;
                ret.label.setGravity(Gravity.CENTER_VERTICAL);

                v.setTag(ret);
            } else {
                ret = (TypeViewHolder)v.getTag();
            }

            DisplayUtil.setStyledText(ret.label, (String)getItem(position), nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.itemTextColor));

            return v;
        }
    }

    /**
     * Adapter showing stock items in a common search list. The items are
     * replaced by calling {@link #setItems(ArrayList)}.
     */
    private class StockItemAdapter extends BaseAdapter {
        /**
         * Replaced by reference in setItems; getItem throws if this is still null, but getCount
         * returns 0 then, so the list never asks.
         */
        private ArrayList<STKItem> items;
        private int rowHeight;
        private int codeWidth;
        private int nameWidth;
        private int iconSize;
        /**
         * finishedRequests and hasResult track the four interrelated searches; they are changed
         * only through this adapter's handler.
         */
        private int finishedRequests = 0;
        private boolean hasResult = false;
        /**
         * Bound to the Looper of the thread that builds the adapter, so the counters are updated
         * on one thread.
         */
        private Handler handler = new Handler();
        private Runnable checkResult = new Runnable() {
            @Override
            public void run() {
                // Four finished replies with no rows give the no-match toast. Otherwise the action
                // popup opens when no earlier reply had rows, or when the fourth reply has them;
                // hasResult is set and the count restarts.
                if (finishedRequests == 4 && !hasResult) {
                    finishedRequests = 0;
                    ToastUtil.showToast(activity, labels.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
                } else if (!hasResult || ((finishedRequests == 4) && hasResult)) {
                    StockPopup.showActionPopup(activity, function, bundle, listener);
                    hasResult = true;
                    finishedRequests = 0;
                }
            }
        };

        public StockItemAdapter() {
            // The usable width is the screen minus six 5 dp gaps. For example, at 1080 px and
            // density 3: 990 px total, code 247 px, icon 90 px, name 653 px.
            int maxWidth = (int)(DisplayUtil.getScreenWidth(activity) - (DisplayUtil.dpToPx(activity, 5) * 6));
            rowHeight = (int)DisplayUtil.dpToPx(activity, 48);
            codeWidth = maxWidth / 4;
            iconSize = (int)DisplayUtil.dpToPx(activity, 30);
            nameWidth = maxWidth - codeWidth - iconSize;

        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the raw STKItem; every caller casts it.
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so icon, texts and button visibility are reset before each bind and
         * every listener is set again for the current position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ItemViewHolder ret;
            View v = view;

            if (v == null) {
                ret = new ItemViewHolder();
                v = activity.getLayoutInflater().inflate(LayoutIds.item_common_search_v2, viewGroup, false);
                v.getLayoutParams().height = rowHeight;

                ret.icon = (ImageView)v.findViewById(IdRes.add_custom);
                ret.icon.getLayoutParams().width = iconSize;
                ret.icon.getLayoutParams().height = iconSize;

                ret.code = (TextView)v.findViewById(IdRes.code);
                ret.code.getLayoutParams().width = codeWidth;
                ret.code.getLayoutParams().height = rowHeight;
                ret.code.setGravity(Gravity.CENTER_VERTICAL);

                ret.name = (TextView)v.findViewById(IdRes.name);
                ret.name.getLayoutParams().width = nameWidth;
                ret.name.getLayoutParams().height = rowHeight;
                ret.name.setGravity(Gravity.CENTER_VERTICAL);

                ret.interrelatedButton = (DratetoButton)v.findViewById(IdRes.interrelated);
                // Button height is the 12 dp text plus 10 dp padding above and below, 32 dp in
                // all.
                ret.interrelatedButton.getLayoutParams().height = (int)(DisplayUtil.dpToPx(activity, 12) + (DisplayUtil.dpToPx(activity, 10) * 2));
                ret.interrelatedButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.itemTextColor));
                ret.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                ret.interrelatedButton.setBackgroundResource(DrawableIds.btn_common_search_view_v2_interrelated);
                ret.interrelatedButton.setText(labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

                v.setTag(ret);
            } else {
                ret = (ItemViewHolder)v.getTag();
            }

            ret.icon.setBackgroundResource(0);
            ret.code.setText("");
            ret.name.setText("");
            ret.interrelatedButton.setVisibility(View.GONE);

            // The interrelated button is shown only for marketType "01", "02" or "ZZ"; a null
            // marketType keeps it hidden.
            if ((((STKItem) getItem(position)).marketType != null) && ((((STKItem) getItem(position)).marketType.equals("01")) || (((STKItem) getItem(position)).marketType.equals("02")) || (((STKItem) getItem(position)).marketType.equals("ZZ")))){
                ret.interrelatedButton.setVisibility(View.VISIBLE);
            }

            ret.icon.setBackgroundResource(DrawableIds.btn_add);
            ret.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem item = (STKItem) getItem(position);
                    // The add icon opens the order popup for the row's item with false as the last
                    // argument.
                    StockPopup.showOrderPopup(activity, function, bundle, item, false);
                }
            });

            DisplayUtil.setStyledText(ret.code, ((STKItem) getItem(position)).code, codeWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.itemTextColor));
            DisplayUtil.setStyledText(ret.name, ((STKItem) getItem(position)).name, nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.itemTextColor));

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same two branches as the ListView click listener, but StockDetail
                    // receives a new STKItem copying only code, name and marketType.
                    ConfigLoader.saveLastStockCode(activity, ((STKItem) getItem(position)).code);
                    if (listener != null) {
                        STKItem item = (STKItem) getItem(position);
                        listener.onItemSelected(item, 2);
                        listener = null;
                        StockPopup.dismissAll();
                    } else {
                        Bundle mParam = new Bundle();
                        mParam.putString("FunctionType", "EventManager");
                        mParam.putString("FunctionEvent", "StockDetail");
                        Bundle mConfig = new Bundle();
                        ArrayList<STKItem> cbcode = new ArrayList<STKItem>();
                        STKItem cb = new STKItem();
                        cb.code = ((STKItem) getItem(position)).code;
                        cb.name = ((STKItem) getItem(position)).name;
                        cb.marketType = ((STKItem) getItem(position)).marketType;
                        cbcode.add(cb);
                        mConfig.putParcelableArrayList("ItemSet", cbcode);
                        mConfig.putInt("ItemPosition", 0);
                        mConfig.putBoolean("Back", ObserverHub.backEnabled);
                        mParam.putBundle("Config", mConfig);
                        function.doFunctionEvent(mParam);
                        DrawerController drawerController = (DrawerController) function.getDrawer();
                        drawerController.close();
                        StockPopup.dismissAll();
                    }
                }
            });

            ret.interrelatedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String stockName = ((STKItem) getItem(position)).name;
                    // bundle and getOuter().bundle are the same field, so both keys land in one
                    // shared Bundle that the action popup later receives.
                    bundle.putString("actionbarTitleString", stockName);
                    getOuter().bundle.putString("itemCode", ((STKItem) getItem(position)).code);
                    // The counters are reset before the four searches "A" to "D" start; their
                    // replies are tallied in countResponse.
                    finishedRequests = 0;
                    hasResult = false;
                    requestSearch(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "A");
                    requestSearch(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "B");
                    requestSearch(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "C");
                    requestSearch(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "D");
                }
            });

            return v;
        }

        /**
         * The previously held list is cleared and the new one is kept by reference, not copied; a
         * list the caller shares with the adapter is emptied when it gets replaced.
         */
        public void setItems(ArrayList<STKItem> items) {
            if (this.items != null) {
                this.items.clear();
            }
            this.items = items;
        }

        /**
         * Runs a search for one interrelated type with fixed arguments "A", "1" and "100"; type
         * "B" replies use their own parser.
         */
        private void requestSearch(String code, String name, final String interrelatedTelegram){
            String request =
                    RequestBuilder.getInstance().buildSearchQuery("A", code, interrelatedTelegram, "1" , "100");
            final int packetId = PublishTelegram.getInstance().send("S", request, new PacketListener() {
                @Override
                public void onResponse(TelegramResponse response) {
                    boolean found = false;
                    if (response.gatewayCode == 0 && response.peterCode == 0) {
                        OptionData2 data = null;
                        try {
                            if (interrelatedTelegram.equals("B")) {
                                data = ParserTelegram.parseSearchResultTypeB(new String(response.data));
                            } else {
                                data = ParserTelegram.parseSearchResult(new String(response.data), true);
                            }

                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                        // A reply counts as found only when it parses with at least one stock row;
                        // a parse exception is swallowed and counts as not found.
                        found = data != null && data.stockRows != null  && data.stockRows.size() > 0;
                    } else {
                        ToastUtil.showToast(activity, response.message);
                    }
                    countResponse(found);
                }

                @Override
                public void onClosed() {
                    // A closed connection is counted as a reply without rows.
                    countResponse(false);
                    ToastUtil.showToast(activity, labels.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            });

            // A negative packet id only shows a message; it does not call countResponse.
            if (packetId < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, packetId));
            }

        }

        /**
         * Posts to the adapter's handler so counting and the check happen in arrival order on one
         * thread. For example, if the second reply has rows, checkResult opens the popup, sets
         * hasResult and resets the count; later replies without rows do not run it.
         */
        private void countResponse(final boolean found) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishedRequests++;
                    // The fourth response with rows sets hasResult first, so checkResult
                    // takes its popup branch and not the no-match branch.
                    if (found && finishedRequests == 4) {
                        hasResult = true;
                    }
                    // Without rows, the check runs only when no response had search result.
                    if (found || (!hasResult && finishedRequests == 4)) {
                        checkResult.run();
                    }
                }
            });
        }

        /**
         * Explicit outer reference, used where the enclosing instance's bundle is meant.
         */
        final CommonTypeListView getOuter() {
            return CommonTypeListView.this;
        }
    }

    /**
     * A {@link BaseExpandableListAdapter} that shows the groups and children
     * of an {@link OptionData2} in an {@link ExpandableListView}.
     */
    private class OptionExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Null until the first option result arrives; the counts and lookups below treat null as
         * empty.
         */
        private OptionData2 data;
        private int rowHeight;
        private int iconSize;
        private int nameWidth;

        public OptionExpandableAdapter() {
            rowHeight = (int)DisplayUtil.dpToPx(activity, 48);
            iconSize = (int)DisplayUtil.dpToPx(activity, 30);
            // Child label width is the screen width minus the 30 dp icon, e.g. 1080 − 90 = 990 px
            // at density 3.
            nameWidth = (int)(DisplayUtil.getScreenWidth(activity) - iconSize);
        }

        public void setData(OptionData2 data) {
            this.data = data;
        }

        /**
         * Returns the display text for a child from childBundle, keyed by the group name at
         * groupPosition. The Integer fallback is reached only when getChildrenCount returns 0, so
         * the String casts never meet it.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (data == null) {
                return childPosition;
            } else if (data.childBundle != null && data.groups != null) {
                return data.childBundle.getStringArrayList(data.groups.get(groupPosition)).get(childPosition);
            }
            return childPosition;
        }

        /**
         * Returns the code from altChildBundle at the same group and index, so each group's lists
         * in both bundles must be parallel and equally long.
         */
        private Object getChildKey(int groupPosition, int childPosition) {
            if (data == null) {
                return Integer.toString(childPosition);
            } else if (data.groups != null && data.altChildBundle != null) {
                return data.altChildBundle.getStringArrayList(data.groups.get(groupPosition)).get(childPosition);
            }
            return Integer.toString(childPosition);
        }

        /**
         * Guarded by the altChildBundle check but reads childBundle, so it returns the same text
         * as getChild when both bundles are present.
         */
        private Object getChildValue(int groupPosition, int childPosition) {
            if (data == null) {
                return Integer.toString(childPosition);
            } else if (data.groups != null && data.altChildBundle != null) {
                return data.childBundle.getStringArrayList(data.groups.get(groupPosition)).get(childPosition);
            }
            return Integer.toString(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Recycled rows keep their sizes; label, icon and listeners are rebound on every call.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ChildViewHolder ret;
            View childView;

            if (convertView == null) {
                ret = new ChildViewHolder();
                childView = activity.getLayoutInflater().inflate(
                        LayoutIds.item_common_search_interrelated_v2, parent, false);
                childView.getLayoutParams().height = rowHeight;

                ret.icon = (ImageView)childView.findViewById(IdRes.add_custom);
                ret.icon.getLayoutParams().width = iconSize;
                ret.icon.getLayoutParams().height = iconSize;

                ret.label = (TextView)childView.findViewById(IdRes.name);
                ret.label.getLayoutParams().width = nameWidth;
                ret.label.getLayoutParams().height = rowHeight;
                ret.label.setGravity(Gravity.CENTER_VERTICAL);

                childView.setTag(ret);
            } else {
                childView = convertView;
                ret = (ChildViewHolder)childView.getTag();
            }

            ret.icon.setBackgroundResource(0);
            ret.label.setText("");
            ret.icon.setBackgroundResource(DrawableIds.btn_add);
            // The add icon builds an item from the child's code and display text and opens the
            // order popup.
            ret.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem item = new STKItem();
                    item.code = (String)getChildKey(groupPosition, childPosition);
                    item.name = (String)getChild(groupPosition, childPosition);
                    StockPopup.showOrderPopup(activity, function, bundle, item, false);
                }
            });
            DisplayUtil.setStyledText(ret.label, (String)getChild(groupPosition, childPosition), nameWidth, DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.itemTextColor));
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the child's code, then either fills the pending callback or raises
                    // StockDetail; both branches close the drawer and dismiss popups.
                    ConfigLoader.saveLastStockCode(getOuter().activity, (String)getChildKey(groupPosition, childPosition));
                    if (listener != null) {
                        STKItem item = new STKItem();
                        item.code = (String)getChildKey(groupPosition, childPosition);
                        item.name = (String)getChildValue(groupPosition, childPosition);
                        // In option mode the item handed to the callback is marked with marketType
                        // "04".
                        if (optionMode) {
                            item.marketType = "04";
                        }

                        listener.onItemSelected(item, 2);
                        listener = null;
                        DrawerController drawerController = (DrawerController) function.getDrawer();
                        drawerController.close();
                        StockPopup.dismissAll();
                    } else {
                        Bundle mParam = new Bundle();
                        mParam.putString("FunctionType", "EventManager");
                        mParam.putString("FunctionEvent", "StockDetail");
                        Bundle mConfig = new Bundle();
                        ArrayList<STKItem> cbcode = new ArrayList<STKItem>();
                        STKItem cb = new STKItem();
                        // The StockDetail item carries only the code; name and marketType stay
                        // unset.
                        cb.code = (String)getChildKey(groupPosition, childPosition);
                        cbcode.add(cb);
                        mConfig.putParcelableArrayList("ItemSet", cbcode);
                        mConfig.putInt("ItemPosition", 0);
                        mConfig.putBoolean("Back", ObserverHub.backEnabled);
                        mParam.putBundle("Config", mConfig);
                        function.doFunctionEvent(mParam);
                        DrawerController drawerController = (DrawerController) function.getDrawer();
                        drawerController.close();
                        StockPopup.dismissAll();
                    }
                }
            });

            return childView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (data == null || data.childBundle == null || data.groups == null) {
                return 0;
            }
            // The count is the size of the childBundle list for the group name; a group name
            // missing from the bundle makes this throw.
            return data.childBundle.getStringArrayList(data.groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (data == null) {
                return groupPosition;
            } else if (data.groups != null) {
                return data.groups.get(groupPosition);
            }
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            if (data == null || data.groups == null) {
                return 0;
            }
            return data.groups.size();
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        /**
         * Group headers are half a row high and are drawn with a fixed dark background.
         */
        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            GroupViewHolder ret;
            View v = view;

            if (view == null) {
                ret = new GroupViewHolder();
                v = activity.getLayoutInflater().inflate(
                        LayoutIds.item_common_search_interrelated_option_group, viewGroup, false);
                v.getLayoutParams().height = rowHeight / 2;

                ret.label = (TextView)v.findViewById(IdRes.name);
                ret.label.getLayoutParams().height = rowHeight / 2;
                ret.label.setGravity(Gravity.CENTER_VERTICAL);

                v.setTag(ret);
            } else {
                ret = (GroupViewHolder)view.getTag();
            }

            ret.label.setText("");
            // Clears any click listener left on a recycled group row.
            v.setOnClickListener(null);
            v.setBackgroundColor(Color.parseColor("#ff060909"));

            DisplayUtil.setStyledText(ret.label,
                    (String)getGroup(i),
                    nameWidth,
                    DisplayUtil.dpToPx(activity, 14),
                    SkinUtility.getSkinColor(ThemeColors2.groupTextColor));

            return v;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        /**
         * Child selection through the list is off; taps reach each child row through its own click
         * listener.
         */
        @Override
        public boolean isChildSelectable(int i, int i2) {
            return false;
        }

        /**
         * Explicit outer reference, used to reach the enclosing view's activity.
         */
        final CommonTypeListView getOuter() {
            return CommonTypeListView.this;
        }
    }

    /**
     * Holder cached in each stock row's tag so binding avoids repeated findViewById calls.
     */
    private class ItemViewHolder {
        ImageView icon;
        TextView code;
        TextView name;
        DratetoButton interrelatedButton;
    }

    /**
     * Holder for sub-list rows; the arrow is only sized, never rebound.
     */
    private class TypeViewHolder {
        TextView label;
        ImageView arrow;
    }

    /**
     * Holder for option group headers.
     */
    private class GroupViewHolder {
        TextView label;
    }

    /**
     * Holder for option child rows.
     */
    private class ChildViewHolder {
        TextView label;
        ImageView icon;
    }

}
