/*
 * An abstract Android fragment that shows a two-level menu of function codes and names read from
 * comma-separated properties, plus a keyword search whose results come back from a server one page
 * at a time. Subclasses decide how each layer is built and how menu rows look through the abstract
 * hooks, which FunctionAdapter calls for every row. A row click either moves from layer 1 to layer
 * 2 by reloading the code and name arrays, or passes a Bundle to loadingIndicator.doFunctionEvent.
 * A search validates the keyword, resets paging and calls startSearch, whose successful result or
 * timeout is posted to handler, where the grid and page controls are updated. Layer state is saved
 * in onSaveInstanceState and read back in onCreate.
 */
package com.drateto.function;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.telegram.kotlin.subbrokerage.SubBrokerageManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.ui.InputValidator;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import com.drateto.variable.object.AppConfig;
import network.QueryResult;
import request.RequestBuilder;
import theme.ThemeColors2;
import charge.ChargeManager;

import java.util.ArrayList;

/**
 * Subclasses must assign titleView inside buildMainLayer and buildSubLayer, because onCreateView
 * casts and uses it right after calling one of them. The fields activity, properties, config,
 * language and loadingIndicator used throughout are not declared here and come from BaseFragment.
 */
public abstract class TypeQuoteFragment  extends BaseFragment {

    protected View titleView;
    /**
     * functionIds and functionNames are parallel arrays: the name at index i is shown in row i,
     * and the id at the same index decides what a click on that row does. Both are made by
     * splitting the "<id>_Code" and "<id>_Name" property values on commas, so the two values must
     * hold the same number of entries.
     */
    protected String[] functionIds;
    protected String[] functionNames;
    /**
     * Layer 1 is the main menu and layer 2 is the submenu of one code. onItemClick moves from 1 to
     * 2, and the back key in onKeyDown moves from 2 to 1.
     */
    protected int currentLayer = 1;
    /**
     * At layer 1 this is "CN", the prefix of the property keys for the main menu; at layer 2 it
     * holds the code that was clicked, which is also the prefix of the submenu's keys.
     */
    protected String currentFunctionId = "CN";
    protected String currentFunctionName = "";
    /**
     * container and inflater are kept from onCreateView so the handler can rebuild a layer later
     * with the same arguments.
     */
    private ViewGroup container;
    private LayoutInflater inflater;
    private FunctionAdapter functionAdapter;
    private ListView listView;
    private View rootView;
    /**
     * Size in dp applied to both width and height of the speech button.
     */
    private static int speakIconSize = 36;

    /**
     * buildSubLayer runs for layer 2, both on msgLoadFirst and when onCreateView starts at layer
     * 2; buildMainLayer runs for layer 1 and on msgLoadSecond.
     */
    protected abstract void buildSubLayer(LayoutInflater inflater, ViewGroup container);
    protected abstract void buildMainLayer(LayoutInflater inflater, ViewGroup container);
    /**
     * Called at the end of getView, after the row's label text and background are set and before
     * getItemLayoutParams is applied.
     */
    protected abstract void onBindItem(View view, int position);
    protected abstract int getArrowVisibility();
    protected abstract int getItemLayoutRes();
    protected abstract AbsListView.LayoutParams getItemLayoutParams();
    protected abstract int getItemBackgroundColor(int position);
    protected abstract int getItemTextColor();
    private final String tag = "BaseTypeQuoteCN";
    private final boolean debug = false;

    /**
     * Input validation error message
     */
    private TextView errorText;

    /**
     * Search keyword input box
     */
    private DratetoEditText searchEdit;

    /**
     * Perform a query button
     */
    private DratetoButton searchButton;

    /**
     * Shown when a search returns no rows, and reused to show the timeout message.
     */
    private RelativeLayout noMatchLayout;

    /**
     * Two-column grid of result names, filled by ResultAdapter.
     */
    private RecyclerView recyclerView;

    private ResultAdapter resultAdapter;

    /**
     * Number of records per page, from the ListCount config property
     */
    private int pageSize;

    /**
     * Record offset of the current page within the query result
     */
    private int offset;

    /**
     * Current page number, starting at 1
     */
    private int pageIndex = 1;

    /**
     * Paging total number of pages, initial value 0
     */
    private int pageCount;

    /**
     * the total number of records in this query result
     */
    private int totalCount;

    private String submittedText;

    private LinearLayout pageLayout;

    private TextView pageText;

    private DratetoButton upButton;

    private DratetoButton downButton;

    /**
     * Keywords submitted by the user to initiate a query
     */
    private String searchKeyword;

    private boolean pushReady = false;

    /**
     * Latest parsed search result. A result click passes searchResult.items to the detail screen,
     * so it must be the same object ResultAdapter is showing; the handler assigns both from the
     * same message.
     */
    private QueryResult searchResult;

    /**
     * Message codes handled by handler. msgLoadFirst rebuilds the sub layer and msgLoadSecond
     * rebuilds the main layer, the reverse of what the names suggest.
     */
    protected final int msgLoadFirst = 0;

    protected final int msgLoadSecond = 1;
    protected final int msgSearchResult = 2;
    protected final int msgSearchTimeout = 3;
    private final int msgEmptyKeyword = 4;
    private final int msgSpeechResult = 5;

    private final int msgSpeechFailed = 1;

    /**
     * Built when the fragment object is constructed, so its callback runs on the looper of the
     * constructing thread. Network callbacks and speech results are posted here so that view
     * changes happen on that thread. Each handled code returns true; unknown codes return false.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            View view = null;
            switch (message.what) {

                case msgLoadFirst:
                    // functionIds and functionNames were replaced before this message was posted,
                    // so the list adapter is told to redraw after the layer is rebuilt.
                    buildSubLayer(inflater, container);
                    functionAdapter.notifyDataSetChanged();
                    return true;
                case msgLoadSecond:
                    buildMainLayer(inflater, container);
                    functionAdapter.notifyDataSetChanged();
                    return true;
                // Hides the function list, then shows either the no-match panel or the result
                // grid.
                case msgSearchResult:
                    QueryResult res = (QueryResult) message.obj;

                    searchResult = res;
                    listView.setVisibility(View.GONE);

                    // A null result, for example one the parser could not produce, is treated the
                    // same as zero matches.
                    if (res == null || res.totalCount == 0) {

                        noMatchLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                    } else {

                        noMatchLayout.setVisibility(View.GONE);
                        totalCount = res.totalCount;
                        // Page controls appear only when there is more than one page; with
                        // pageSize 200, a totalCount of 450 shows them and a totalCount of 150
                        // hides them.
                        if (totalCount > pageSize) {
                            showPageControls();
                        } else {
                            hidePageControls();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        // The adapter is created once and kept. Later results reuse it with new
                        // items and a full refresh, and setAdapter re-attaches it to the grid.
                        if (resultAdapter == null) {
                            resultAdapter = new ResultAdapter();
                            resultAdapter.setItems(res);
                            recyclerView.setAdapter(resultAdapter);
                        } else {
                            recyclerView.setAdapter(resultAdapter);
                            resultAdapter.setItems(res);
                            resultAdapter.notifyDataSetChanged();
                        }

                    }

                    // The progress dialog shown in startSearch is closed here in both the empty
                    // and the non-empty branch.
                    loadingIndicator.dismissProgressDialog();


                    return true;

                case msgSearchTimeout:
                    // The timeout text is written into the no-match panel with the full screen
                    // width and 16dp as the size budget.
                    view = noMatchLayout.findViewById(IdRes.no_match_text);

                    TextView tv = (TextView) view;
                    DisplayUtil.setAutoTextWithColor(tv, language.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                            (int) DisplayUtil.getScreenWidth(activity),
                            DisplayUtil.dpToPx(activity, 16),
                            Color.WHITE);


                    noMatchLayout.setVisibility(View.VISIBLE);
                    loadingIndicator.dismissProgressDialog();

                    return true;

                // Posted both by the search button and by startSearch when the keyword is empty;
                // the dismiss pairs with no earlier show on the button path.
                case msgEmptyKeyword:

                    Toast.makeText(activity, language.getProperty("PROMPT_INPOUT_PRODUCT_INFO"), Toast.LENGTH_SHORT).show();
                    loadingIndicator.dismissProgressDialog();
                    return true;

                case msgSpeechResult:

                    // The recognizer's candidate list arrives from onActivityResult. Only the
                    // first candidate is placed in the search box, and no search starts until the
                    // user presses the button.
                    ArrayList<String> results = (ArrayList<String>) message.obj;

                    if (results != null) {
                        searchEdit.setText(results.get(0));
                    } else {
                        ToastUtil.showMessage(activity, language.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }

                    return true;

                default:
                    return false;

            }

        }
    });

    /**
     * pageCount is the ceiling of totalCount / pageSize: 450 records at 200 per page give 2.25,
     * which rounds up to 3, so page 1 shows "1/3". The pageSize check keeps the division from
     * running with a zero page size. The label is sized to one fifth of the screen width, and
     * refreshPageButtons then sets which arrows are enabled.
     */
    private void showPageControls() {

        pageLayout.setVisibility(View.VISIBLE);

        String strIndex = Integer.toString(pageIndex);

        if (pageSize != 0 && totalCount > pageSize) {
            pageCount = (int)Math.ceil((double)totalCount / pageSize);
        } else {
            pageCount = 0;
            hidePageControls();
        }

        String strCount = Integer.toString(pageCount);

        StringBuffer sb = new StringBuffer().append(strIndex).append("/").append(strCount);
        DisplayUtil.setAutoText(pageText, sb.toString(), (int)(DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, 16));
        refreshPageButtons();

    }

    /**
     * The offset is stored in the field as well as returned; startSearch ignores the return value
     * and reads the field when it builds the request.
     */
    private int computeOffset() {

        // Offset advances by pageSize records per page, so page 3 starts at record 2 * pageSize. It stays 0
        // while all records fit on one page, and startSearch sends it in the request.
        if (totalCount > pageSize) {
            // Pageable
            offset = (pageIndex - 1) * pageSize;
        } else {
            // No paging required
            offset = 0;
        }

        return offset;

    }

    private void hidePageControls() {
        pageLayout.setVisibility(View.GONE);
    }

    /**
     * Called before each new keyword search so results start at the first page. With pageIndex 1,
     * computeOffset gives 0 whatever totalCount is left over from the previous search.
     */
    private void resetPaging() {

        offset = 0;
        pageIndex = 1;

    }

    /**
     * Both arrows are enabled first and then disabled at the ends. With 3 pages, page 1 disables
     * Up, page 3 disables Down, and page 2 leaves both enabled. This keeps the arrow handlers from
     * moving pageIndex outside 1..pageCount.
     */
    private void refreshPageButtons(){

        upButton.setEnabled(true);
        downButton.setEnabled(true);

        StringBuffer sb = new StringBuffer().append(Integer.toString(pageIndex)).append("/").append(Integer.toString(pageCount));

        DisplayUtil.setAutoText(pageText, sb.toString(), (int)(DisplayUtil.getScreenWidth(activity) / 5), DisplayUtil.dpToPx(activity, 16));

        if(pageIndex == 1)
            upButton.setEnabled(false);

        if(pageIndex == pageCount)
            downButton.setEnabled(false);

    }

    /**
     * Runs a search for searchKeyword at the current page. A null keyword, which only happens
     * before any search has been submitted, returns silently. The search box is cleared here, so
     * the page arrows depend on searchKeyword still holding the last submitted keyword.
     */
    private void startSearch() {

        if (searchKeyword == null) {
            return;
        }

        if (!(searchKeyword.length() > 0)) {

            handler.sendEmptyMessage(msgEmptyKeyword);

            return;

        }

        loadingIndicator.showProgressDialog();

        searchEdit.setText("");

        // The market argument lists whichever of the two codes appear in the configured market
        // codes, joined by a comma: both give "07,08", only the second gives "08", and neither
        // gives an empty string.
        String mktCode = AppConfig.getMarketCodes();

        String market = "";

        if (mktCode.indexOf("07") > -1) {
            market += "07";
        }

        if (mktCode.indexOf("08") > -1) {
            market += market.length() > 0 ? ",08" : "08";
        }

        // Must run before the request is built, because buildSearch reads the offset field.
        computeOffset();


        // The listener's onPacket and onTimeout may be called later; both touch views through
        // handler, except the error branch, which shows a toast and closes the dialog directly.
        int resultCode = PublishTelegram.getInstance().send("DSSQ",
                RequestBuilder.getInstance().buildSearch(searchKeyword, "0123", offset, market), new PacketListener() {
            @Override
            public void onPacket(TelegramResponse response) {
                if (response.status == 0 && response.errorCode == 0) {
                    // Zero status and error code mean success

                    // Extract search results from response packets
                    QueryResult res = ParserTelegram.parseQueryResult(ConfigLoader.decode(response.content));

                    // Send a message to the UI thread and let the UI get updated
                    Message msg = handler.obtainMessage();
                    msg.obj = res;
                    msg.what = msgSearchResult;
                    handler.sendMessage(msg);
                } else {
                    // On a non-zero status or error code, the server's message is shown and the
                    // grid is left as it was.
                    ToastUtil.showMessage(activity, response.message);
                    loadingIndicator.dismissProgressDialog();
                }
            }

            @Override
            public void onTimeout() {

                handler.sendEmptyMessage(msgSearchTimeout);

            }
        });

        // A negative code means send did not accept the request, so no callback is expected and
        // the dialog is closed here.
        if (resultCode < 0) {

            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, resultCode));
            loadingIndicator.dismissProgressDialog();

        }

    }

    /**
     * Request code 1 matches the startActivityForResult call in the speech button. The recognized
     * list is passed through handler rather than written to the box directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the speech request. Other result codes or missing data show the
        // speech error toast.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                ArrayList<String> textMatchList
                        = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                Message msg = Message.obtain();
                msg.what = msgSpeechResult;
                msg.obj = textMatchList;

                handler.sendMessage(msg);

            } else {

                ToastUtil.show(activity, properties.getProperty("SPEECH_TO_TEXT_ERROR"));

            }

        }

    }

    /**
     * On first creation the main menu is read from the "CN_Code" and "CN_Name" properties. On
     * recreation the same fields are read from the keys written by onSaveInstanceState. pageSize
     * falls back to 200 when ListCount is missing; a value that is not an integer makes
     * Integer.valueOf throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

            // 若是null，先設定第一次進來的資訊
        if (null == savedInstanceState) {
            currentLayer = 1;
            currentFunctionId = "CN";
            currentFunctionName = properties.getProperty("TYPE_QUOTE_CN_TITLE");
            functionIds = properties.getProperty(currentFunctionId + "_Code").split(",");
            functionNames = properties.getProperty(currentFunctionId + "_Name").split(",");
        } else {
            // 若不是null，則回復bundle裡頭的資訊
            currentLayer = savedInstanceState.getInt("currentLayer");
            currentFunctionId = savedInstanceState.getString("currentFunctionId");
            currentFunctionName = savedInstanceState.getString("currentFunctionName");
            functionIds = savedInstanceState.getStringArray("functionId");
            functionNames = savedInstanceState.getStringArray("functionName");
        }

        // Records per page, from the ListCount config property
        pageSize = Integer.valueOf(properties.getProperty("ListCount", "200"));
    }

    /**
     * Keeps inflater and container for later layer rebuilds, builds the current layer, then
     * inflates the root layout and wires the search box, optional speech button, search button,
     * page arrows, result grid and function list. The root is inflated without attaching, and it
     * is returned to the framework.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        loadingIndicator.setMenuVisible(true);
        this.inflater = inflater;
        this.container = container;

        // The layer must be built before the title is set, because the cast below expects
        // titleView to be assigned by then. Layout type 3 uses a plain TextView title and other
        // layouts use a DratetoTextView.
        if (currentLayer == 1) {
            buildMainLayer(inflater, container);
        } else {
            buildSubLayer(inflater, container);
        }

        if (AppConfig.layoutType == 3) {
            ((TextView) titleView).setText(currentFunctionName);
        } else {
            ((DratetoTextView) titleView).setText(currentFunctionName);
        }

        rootView = inflater.inflate(LayoutIds.fragment_type_quote_layout, container, false);

        errorText = (TextView)rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
        searchEdit = (DratetoEditText)rootView.findViewById(IdRes.search_edittext);
        ViewGroup.LayoutParams p = searchEdit.getLayoutParams();
        p.height = (int)DisplayUtil.dpToPx(activity, 36);
        searchEdit.setHint(properties.getProperty("SEARCH_HINT", ""));
        searchEdit.setText("");
        searchEdit.setSingleLine();
        searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.mainColor));
        // Any edit, including the setText("") calls in startSearch and the speech button, clears
        // the error state left by a failed validation and restores the normal text color.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.mainColor));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The speech button is shown only when speech is supported for this activity and the
        // current charge code. In that case the box text drops to 14dp to make room; otherwise it
        // stays at 16dp.
        if (ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {

            ImageButton imgBtn = (ImageButton)rootView.findViewById(IdRes.speak_now);
            imgBtn.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.buttonBackground));
            imgBtn.getLayoutParams().height = imgBtn.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, speakIconSize);
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Free-form recognition; the result arrives in onActivityResult under request
                    // code 1. ActivityNotFoundException is thrown when no app on the device
                    // handles the recognizer intent.
                    Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    try {
                        startActivityForResult(it, 1);
                        searchEdit.setText("");
                    } catch (ActivityNotFoundException exception) {
                        ToastUtil.showMessage(activity, language.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }

                }
            });
            imgBtn.setVisibility(View.VISIBLE);
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
            searchEdit.setPrivateImeOptions("nm");

        } else {

            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

        }

        LinearLayout searchLayout = (LinearLayout)rootView.findViewById(IdRes.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);

        searchButton = (DratetoButton)rootView.findViewById(IdRes.search_btn);
        p = searchButton.getLayoutParams();
        p.height = (int)DisplayUtil.dpToPx(activity, 36);
        searchButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));
        searchButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.buttonBackground));
        DisplayUtil.setAutoText(searchButton,
                properties.getProperty("SEARCH", ""),
                (int)(DisplayUtil.getScreenWidth(activity) / 5),
                DisplayUtil.dpToPx(activity,16));
        // The trimmed keyword must be non-empty and must pass InputValidator with the KEY_IN_RULE3
        // and INPUT_RULE3 config values. A failure colors the text and shows errorText without
        // sending anything. Only a valid keyword resets paging and starts the search.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 隱藏鍵盤
                AlertHelper.hideKeyboard(activity, view);

                searchKeyword = searchEdit.getText().toString().trim();

                submittedText = searchKeyword;

                if (!(searchKeyword.length() > 0)) {

                    handler.sendEmptyMessage(msgEmptyKeyword);

                    return;

                }

                // 驗證是否符合規格

                String rule = config.getProperty("KEY_IN_RULE3");
                String ruleValue = config.getProperty("INPUT_RULE3");

                if (!InputValidator.validate(searchKeyword, rule, ruleValue)) {

                    searchEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors2.errorColor));

                    // 錯誤訊息
                    errorText.setVisibility(View.VISIBLE);

                    return;

                }

                resetPaging();
                startSearch();
            }
        });

        pageLayout = (LinearLayout)rootView.findViewById(IdRes.btnPageLayout);

        upButton = (DratetoButton)pageLayout.findViewById(IdRes.btnUp);
        upButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));
        upButton.setText(StringIds.BtnPageUp);
        // Moves back one page and searches again with the stored keyword. refreshPageButtons
        // disables this button at page 1, so pageIndex does not drop below 1.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex--;
                refreshPageButtons();
                startSearch();
            }
        });

        downButton = (DratetoButton)pageLayout.findViewById(IdRes.btnDown);
        downButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));
        downButton.setText(StringIds.BtnPageDown);
        // Moves forward one page. refreshPageButtons disables this button when pageIndex equals
        // pageCount.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex++;
                refreshPageButtons();
                startSearch();
            }
        });

        pageText = (TextView)pageLayout.findViewById(IdRes.upTxt);
        // Placeholder label shown until a result with more than one page sets the real
        // "index/count".
        DisplayUtil.setAutoTextWithColor(pageText, "--/--", (int)DisplayUtil.getScreenWidth(activity) / 5,
                DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors2.buttonTextColor));

        noMatchLayout = (RelativeLayout)rootView.findViewById(IdRes.no_match_result);
        noMatchLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.mainColor));
        noMatchLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.Recyclerview);
        // Results are laid out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        listView = (ListView) rootView.findViewById(IdRes.listview);
        functionAdapter = new FunctionAdapter();
        listView.setAdapter(functionAdapter);
        // The codes 07, 08, 46, 47 and 48 open a submenu when clicked at layer 1. For example,
        // clicking 08 sets layer 2 and id "08", takes the row's name, loads 08_Code and 08_Name
        // from config, and posts msgLoadFirst to rebuild the sub layer. At layer 2 these codes,
        // like every other code at any layer, send a FinanceListManager event with the row's code
        // as MarketType, its name and the isCNQuote flag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(functionIds[position].equals("07")) {

                    if(currentLayer==1) {
                        currentLayer = 2;
                        currentFunctionId = "07";
                        // The name must be read before functionIds and functionNames are replaced
                        // in the next two lines, because position refers to the old arrays.
                        currentFunctionName = functionNames[position];
                        functionIds = config.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = config.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(msgLoadFirst);
                    } else {
                        Bundle transactionBundle = new Bundle();
                        transactionBundle.putString("FunctionType", "EventManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("MarketType", functionIds[position]);
                        configBundle.putString("FunctionName", functionNames[position]);
                        configBundle.putBoolean("isCNQuote", true);
                        transactionBundle.putString("FunctionEvent", "FinanceListManager");
                        transactionBundle.putBundle("Config", configBundle);
                        loadingIndicator.doFunctionEvent(transactionBundle);
                    }
                }else if(functionIds[position].equals("08")) {
                    if(currentLayer==1) {
                        currentLayer = 2;
                        currentFunctionId = "08";
                        currentFunctionName = functionNames[position];
                        functionIds = config.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = config.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(msgLoadFirst);
                    } else {
                        Bundle transactionBundle = new Bundle();
                        transactionBundle.putString("FunctionType", "EventManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("MarketType", functionIds[position]);
                        configBundle.putString("FunctionName", functionNames[position]);
                        configBundle.putBoolean("isCNQuote", true);
                        transactionBundle.putString("FunctionEvent", "FinanceListManager");
                        transactionBundle.putBundle("Config", configBundle);
                        loadingIndicator.doFunctionEvent(transactionBundle);
                    }
                }else if(functionIds[position].equals("46")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "46";
                        currentFunctionName = functionNames[position];
                        functionIds = config.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = config.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(msgLoadFirst);
                    } else {
                        Bundle transactionBundle = new Bundle();
                        transactionBundle.putString("FunctionType", "EventManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("MarketType", functionIds[position]);
                        configBundle.putString("FunctionName", functionNames[position]);
                        configBundle.putBoolean("isCNQuote", true);
                        transactionBundle.putString("FunctionEvent", "FinanceListManager");
                        transactionBundle.putBundle("Config", configBundle);
                        loadingIndicator.doFunctionEvent(transactionBundle);
                    }
                }else if(functionIds[position].equals("47")) {
                    if(currentLayer==1) {
                        currentLayer = 2;
                        currentFunctionId = "47";
                        currentFunctionName = functionNames[position];
                        functionIds = config.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = config.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(msgLoadFirst);
                    } else {
                        Bundle transactionBundle = new Bundle();
                        transactionBundle.putString("FunctionType", "EventManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("MarketType", functionIds[position]);
                        configBundle.putString("FunctionName", functionNames[position]);
                        configBundle.putBoolean("isCNQuote", true);
                        transactionBundle.putString("FunctionEvent", "FinanceListManager");
                        transactionBundle.putBundle("Config", configBundle);
                        loadingIndicator.doFunctionEvent(transactionBundle);
                    }
                }else if(functionIds[position].equals("48")) {
                    if (currentLayer == 1) {
                        currentLayer = 2;
                        currentFunctionId = "48";
                        currentFunctionName = functionNames[position];
                        functionIds = config.getProperty(currentFunctionId + "_Code").split(",");
                        functionNames = config.getProperty(currentFunctionId + "_Name").split(",");
                        handler.sendEmptyMessage(msgLoadFirst);
                    } else {
                        Bundle transactionBundle = new Bundle();
                        transactionBundle.putString("FunctionType", "EventManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("MarketType", functionIds[position]);
                        configBundle.putString("FunctionName", functionNames[position]);
                        configBundle.putBoolean("isCNQuote", true);
                        transactionBundle.putString("FunctionEvent", "FinanceListManager");
                        transactionBundle.putBundle("Config", configBundle);
                        loadingIndicator.doFunctionEvent(transactionBundle);
                    }
                }else {
                    // For other codes the arrays are not replaced, so functionIds[position] and
                    // functionNames[position] below still refer to the row that was clicked.
                    if (currentLayer == 2) {
                        // 此為第2階層，不會回到主畫面，因此不設定currentLayer
                    } else {
                        currentLayer = 1;
                        currentFunctionId = "CN";
                        currentFunctionName = language.getProperty("TYPE_QUOTE_CN_TITLE");
                    }
                    Bundle transactionBundle = new Bundle();
                    transactionBundle.putString("FunctionType", "EventManager");
                    Bundle configBundle = new Bundle();
                    configBundle.putString("MarketType", functionIds[position]);
                    configBundle.putString("FunctionName", functionNames[position]);
                    configBundle.putBoolean("isCNQuote", true);
                    transactionBundle.putString("FunctionEvent", "FinanceListManager");
                    transactionBundle.putBundle("Config", configBundle);
                    loadingIndicator.doFunctionEvent(transactionBundle);
                }
            }
        });

        // When the sub-brokerage status for the CN server type is "EXPIRING", a fixed expiry
        // notice is shown at 12dp. A null status map or a missing key, which defaults to an empty
        // string, shows nothing.
        if(AppConfig.subBrokerageStatus != null){
            String status = AppConfig.subBrokerageStatus.getString(SubBrokerageManager.ServerType.CN.getServerName(), "");
            if (status.equals( "EXPIRING" ) ){
                ((TextView) rootView.findViewById(IdRes.sub_brokerage_message)).setText("您的即時陸股報價效期即將到期，欲延期請洽券商。");
                ((TextView) rootView.findViewById(IdRes.sub_brokerage_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
                rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The back key is always consumed. At layer 2 the main menu arrays are reloaded from
     * properties and msgLoadSecond rebuilds the main layer; at layer 1 the fragment back stack is
     * popped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下返回鍵時，若是第2階層按下後返回第1階層
            if (currentLayer == 2) {
                currentLayer = 1;
                currentFunctionId = "CN";
                currentFunctionName = properties.getProperty("TYPE_QUOTE_CN_TITLE");
                functionIds = properties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = properties.getProperty(currentFunctionId + "_Name").split(",");
                handler.sendEmptyMessage(msgLoadSecond);
            } else {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The keys must match the reads in onCreate. The arrays are stored under "functionId" and
     * "functionName", without the plural s of the field names.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentLayer", currentLayer);
        outState.putString("currentFunctionId", currentFunctionId);
        outState.putString("currentFunctionName", currentFunctionName);
        outState.putStringArray("functionId", functionIds);
        outState.putStringArray("functionName", functionNames);
    }

    /**
     * The number of cells comes from data.count, while binding reads data.items by position, so
     * count must not exceed the size of items. Each holder records its position so a click can
     * report which item it was.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        private QueryResult data;

        /**
         * Only swaps the reference. The handler calls notifyDataSetChanged itself when the adapter
         * already exists.
         */
        void setItems(QueryResult inItems) {

            data = inItems;

        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v2, parent, false);

            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {

            holder.label.setText(data.items.get(position).name);
            holder.position = position;

        }

        @Override
        public int getItemCount() {
            // Before the first result arrives, the grid shows no cells.
            return (data == null) ? 0 : data.count;
        }

    }

    /**
     * The cast to LinearLayout.LayoutParams requires the label's parent in item_menu_common_v2 to
     * be a LinearLayout. The holder stores itself as the view's tag so onClick can get it back
     * from the clicked view.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        DratetoTextView label;

        int position;

        public ResultViewHolder(View view) {

            super(view);

            label = (DratetoTextView)view.findViewById(IdRes.item);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.LTGRAY);
            label.setGravity(Gravity.CENTER);

            ViewGroup.LayoutParams layoutParams = label.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).height = (int) DisplayUtil.dpToPx(activity, 36);
            ((LinearLayout.LayoutParams) layoutParams).width = ViewGroup.LayoutParams.MATCH_PARENT;
            label.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
            view.setTag(this);
            view.setOnClickListener(this);

        }

        /**
         * Opens the StockDetail event with the whole item list of the current result and the
         * clicked index.
         */
        @Override
        public void onClick(View view) {

            ResultViewHolder holder = (ResultViewHolder)view.getTag();

            int index = holder.position;

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail");
            Bundle configBundle = new Bundle();
            configBundle.putParcelableArrayList("ItemSet", searchResult.items);
            configBundle.putInt("ItemPosition", index);
            bundle.putBundle("Config", configBundle);
            loadingIndicator.doFunctionEvent(bundle);

        }

    }

    /**
     * Rows come from functionNames, so after the arrays are replaced the adapter must be notified,
     * which the handler does. New rows are inflated from the subclass layout with a 48dp height
     * and a 16dp arrow. Recycled rows get their holder back from the view tag.
     */
    class FunctionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return functionNames != null ? functionNames.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return functionNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            FunctionItemHolder holder = null;

            if(convertView == null) {
                holder = new FunctionItemHolder();
                int resId = getItemLayoutRes();
                view = activity.getLayoutInflater().inflate(resId, parent, false);

                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(activity, 48)));

                holder.label = (TextView) view.findViewById(IdRes.item);
                holder.label.setTextColor(getItemTextColor());
                holder.arrow = (ImageView) view.findViewById(IdRes.arrow);

                holder.arrow.getLayoutParams().height = (int)DisplayUtil.dpToPx(activity, 16) ;
                holder.arrow.getLayoutParams().width = (int)DisplayUtil.dpToPx(activity, 16) ;
                holder.arrow.setVisibility(getArrowVisibility());
                view.setTag(holder);

            }else {

                holder = (FunctionItemHolder)convertView.getTag();
                view = convertView;

            }

            holder.label.setText("");


            // Text is fitted to the screen width minus 10dp, with the size taken from the
            // list_font_size resource and converted from dp.
            DisplayUtil.setAutoText(holder.label, (String)getItem(position),
                    (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 10)),
                    DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));

            holder.label.setBackgroundColor(getItemBackgroundColor(position));

            onBindItem(view, position);

            // The subclass's layout params replace the 48dp params set when the row was inflated,
            // on both new and recycled rows.
            view.setLayoutParams(getItemLayoutParams());

            return view;
        }
    }

    /**
     * Caches the row's label and arrow so recycled rows skip the findViewById lookups.
     */
    private class FunctionItemHolder {
        TextView label;
        ImageView arrow;
    }

}
