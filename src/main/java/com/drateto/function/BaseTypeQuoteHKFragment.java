/*
 * Runs a market list and a keyword search screen for quotes. onCreate reads parallel market code
 * and name arrays and a page size from config, and onCreateView builds a search box, optional
 * voice input, a paging bar, a market ListView and a two-column RecyclerView for results. A search
 * click validates the keyword, resets paging and calls requestSearch, which publishes a request;
 * its listener parses the reply and posts it to messageHandler, which updates totalCount, the
 * paging bar and the result adapter. Page buttons move currentPage and search again. Subclasses
 * supply the title view and the market row look through the abstract hooks.
 */
package com.drateto.function;


import app.net.ByteCodec;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.drateto.variable.object.AppConfig;
import network.QueryResult;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

import charge.ChargeManager;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.ui.InputValidator;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;

import java.util.ArrayList;

public abstract class BaseTypeQuoteHKFragment extends BaseFragment {

    private DratetoEditText searchEditText;
    private String lastKeyword;
    private ListView listView;
    /**
     * Page size, read from the "ListCount" config entry with 200 as the default; used both to step
     * the request offset and as the divisor for the page count.
     */
    private int listCount;
    /**
     * Parallel to marketNames: the row at position i shows marketNames[i] and opens
     * marketCodes[i], so both arrays need the same length.
     */
    private String[] marketCodes;
    private String[] marketNames;
    private DratetoButton searchButton;
    private TextView pageInfoText;
    private LinearLayout pageLayout;
    private DratetoButton pageDownButton;
    /**
     * Total hit count of the latest search, taken from the reply's resultCode; it drives the
     * paging decisions.
     */
    private int totalCount;
    private DratetoButton pageUpButton;
    private boolean searchInvalid = false;
    private TextView errorText;
    protected View titleView;
    private RecyclerView recyclerView;
    /**
     * Latest parsed search reply; ResultViewHolder.onClick also reads its item list.
     */
    private QueryResult quoteResult;
    private RelativeLayout noMatchLayout;
    private QuoteAdapter recyclerAdapter;
    private int pageCount;
    private MarketListAdapter listAdapter;
    private View rootView;
    /**
     * Keyword of the current search, kept here because requestSearch clears the edit box; the page
     * buttons reuse it for later pages.
     */
    private String searchKeyword;
    private int pageOffset = 0;
    /**
     * One-based page number; resetPaging sets it back to 1 for each new search.
     */
    private int currentPage = 1;
    /**
     * Message codes for messageHandler; each must be distinct for the switch to route correctly.
     */
    protected final int quoteResultWhat = 2;
    protected final int timeoutWhat = 3;
    private final int promptWhat = 4;
    private final int speechResultWhat = 5;
    private static int micIconSize = 36;
    /**
     * Request code that ties the speech recognizer's result back to onActivityResult.
     */
    private final int speechRequestCode = 1;

    private final boolean debugMode = false;
    private final String logTag = "BaseTypeQuoteHK";

    /**
     * Shows the paging bar and works out pageCount by ceiling division, then prints
     * "current/total". With totalCount 450 and listCount 200 it gives ceil(2.25) = 3, shown as
     * "1/3" on the first page.
     */
    private void showPagingBar() {
        pageLayout.setVisibility(View.VISIBLE);
        String pageNumber = Integer.toString(currentPage);
        // The listCount check avoids division by zero; when everything fits on one page, pageCount
        // becomes 0 and the bar is hidden again.
        if (listCount != 0 && totalCount > listCount) {
            pageCount = (int) Math.ceil((double) totalCount / listCount);
        } else {
            pageCount = 0;
            hidePagingBar();
        }

        String pageCount = Integer.toString(this.pageCount);
        StringBuffer sb = new StringBuffer();
        String pageInfo = sb.append(pageNumber).append("/").append(pageCount).toString();
        DisplayUtil.setFittedText(
                pageInfoText,
                pageInfo,
                (int) (DisplayUtil.getScreenWidth(activity) / 5),
                DisplayUtil.getScaledDimen(activity, 16));
        // Writes the same page text again and sets which buttons are enabled for currentPage.
        updatePageButtons();
    }

    /**
     * Stores and returns the record offset for the next request; it stays 0 whenever the last
     * total fits on one page.
     */
    private int calcPageOffset() {
        if (totalCount > listCount) {
            // The offset steps by listCount per page, e.g. page 3 with a listCount of 200 gives
            // (3 - 1) * 200 = 400. totalCount still holds the previous result's total here, because
            // the new reply has not arrived yet.
            pageOffset = (currentPage - 1) * listCount;
        } else {
            pageOffset = 0;
        }

        return pageOffset;
    }

    private void hidePagingBar() {
        pageLayout.setVisibility(View.GONE);
    }

    private void resetPaging() {
        pageOffset = 0;
        currentPage = 1;
    }

    /**
     * Enables both buttons first and then disables them at the edges. With pageCount 3, page 1
     * disables page-up and page 3 disables page-down. The page-button handlers call this before
     * the new reply arrives, so pageCount still comes from the previous result.
     */
    private void updatePageButtons() {
        // enable all buttons
        pageUpButton.setEnabled(true);
        pageDownButton.setEnabled(true);

        StringBuffer sb = new StringBuffer();
        String pageInfo =
                sb.append(Integer.toString(currentPage))
                        .append("/")
                        .append(Integer.toString(pageCount))
                        .toString();
        DisplayUtil.setFittedText(
                pageInfoText,
                pageInfo,
                (int) (DisplayUtil.getScreenWidth(activity) / 5),
                DisplayUtil.getScaledDimen(activity, 16));

        if (currentPage == 1) {
            // disable PageUp button
            pageUpButton.setEnabled(false);
        }

        if (currentPage == pageCount) {
            // disable PageDown button
            pageDownButton.setEnabled(false);
        }
    }

    /**
     * Receives every reply, timeout, prompt and speech result as a Message, so all view changes
     * happen on the thread that built this handler. Codes it does not know return false and are
     * left unhandled.
     */
    protected Handler messageHandler = new Handler(
            new Handler.Callback() {
                @Override
                @SuppressWarnings("unchecked")
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        // A result code of 0 means no match and shows the no-match panel. Any
                        // other value is treated as the total hit count, which decides whether the
                        // paging bar is shown.
                        case quoteResultWhat:
                            quoteResult = (QueryResult) msg.obj;
                            listView.setVisibility(View.GONE);
                            if (quoteResult != null
                                    && quoteResult.resultCode == 0) {
                                noMatchLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noMatchLayout.setVisibility(View.GONE);
                                totalCount = quoteResult.resultCode;
                                if (totalCount > listCount) {
                                    showPagingBar();
                                } else {
                                    hidePagingBar();
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                // The first result creates the adapter. Later results reuse it,
                                // set the new data and notify it, so the grid redraws with the new
                                // page.
                                if (recyclerAdapter == null) {
                                    recyclerAdapter = new QuoteAdapter();
                                    recyclerAdapter.setResult(quoteResult);
                                    recyclerView.setAdapter(recyclerAdapter);
                                } else {
                                    recyclerView.setAdapter(recyclerAdapter);
                                    recyclerAdapter.setResult(quoteResult);
                                    recyclerAdapter.notifyDataSetChanged();
                                }
                            }

                            // Closes the progress dialog opened by requestSearch once the reply
                            // has been applied.
                            loadingIndicator.dismissProgressDialog();
                            break;
                        // Sent when the keyword is empty; tells the user to enter product
                        // information.
                        case promptWhat:
                            Toast.makeText(
                                            activity,
                                            languageProperties.getProperty(
                                                    "PROMPT_INPOUT_PRODUCT_INFO"),
                                            Toast.LENGTH_SHORT)
                                    .show();
                            loadingIndicator.dismissProgressDialog();
                            break;
                        // Sent when the connection closes before a reply; the timeout text is
                        // written into the no-match panel in white and the panel is shown.
                        case timeoutWhat:
                            DisplayUtil.setFittedTextWithColor(
                                    (TextView) (noMatchLayout.findViewById(IdRes.no_match_text)),
                                    languageProperties.getProperty(
                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                                    (int) (DisplayUtil.getScreenWidth(activity)),
                                    DisplayUtil.getScaledDimen(activity, 16),
                                    Color.WHITE);
                            noMatchLayout.setVisibility(View.VISIBLE);
                            loadingIndicator.dismissProgressDialog();
                            break;
                        // Puts the recognizer's first alternative into the search box without
                        // starting a search; a null list shows the speech error instead.
                        case speechResultWhat:
                            if (msg.obj != null) {
                                ArrayList<String> thingsYouSaid = (ArrayList<String>) msg.obj;
                                searchEditText.setText(thingsYouSaid.get(0));
                            } else {
                                ToastUtil.show(
                                        activity,
                                        languageProperties.getProperty("SPEECH_TO_TEXT_ERROR"));
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });

    /**
     * Sends the search for searchKeyword at the offset of currentPage. A null keyword does nothing
     * and an empty one posts the prompt message. The reply comes back through the listener and is
     * posted to messageHandler.
     */
    private void requestSearch() {
        if (searchKeyword != null) {
            if (searchKeyword.length() > 0) {
                loadingIndicator.showProgressDialog();
                // Clearing the box does not lose the search, because the keyword is kept in
                // searchKeyword for paging.
                searchEditText.setText("");
                // The offset must be computed before building the request, since it goes into the
                // request string.
                pageOffset = calcPageOffset();
                String request =
                        RequestBuilder.instance().build(searchKeyword, "0123", pageOffset, "09");
                int resultCode =
                        PublishTelegram.getInstance()
                                .publish(
                                        "DUSQ",
                                        request,
                                        new PacketListener() {
                                            @Override
                                            public void onResponse(TelegramResponse response) {
                                                // Success needs both returnCode and subCode equal to
                                                // 0; the data is then decoded, parsed into a
                                                // QueryResult and handed to the handler.
                                                if (response.returnCode == 0
                                                        && response.subCode == 0) {
                                                    String data =
                                                            ConfigLoader.decodeResponse(
                                                                    response.data);
                                                    QueryResult result =
                                                            ParserTelegram.parseSearchResult(data);
                                                    Message msg =
                                                            messageHandler.obtainMessage();
                                                    msg.obj = result;
                                                    msg.what = quoteResultWhat;
                                                    messageHandler.sendMessage(msg);
                                                } else {
                                                    ToastUtil.show(activity, response.message);
                                                    loadingIndicator.dismissProgressDialog();
                                                }
                                            }

                                            @Override
                                            public void onClosed() {
                                                messageHandler.sendEmptyMessage(timeoutWhat);
                                            }
                                        });
                // A negative return from publish is turned into an error message, and the progress
                // dialog is closed here.
                if (resultCode < 0) {
                    ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, resultCode));
                    loadingIndicator.dismissProgressDialog();
                }
            } else {
                messageHandler.sendEmptyMessage(promptWhat);
            }
        }
    }

    /**
     * Handles only the speech request code. An OK result with data forwards the recognized list to
     * the handler; a cancelled or empty result shows the speech error directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == speechRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This extra can be null, which the speechResultWhat case reports as an error.
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                Message msg = Message.obtain();
                msg.what = speechResultWhat;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            } else {
                ToastUtil.show(
                        activity,
                        properties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splits the comma-separated config strings, so "A,B,C" becomes three entries; the row
        // count comes from marketNames.
        marketCodes = configProperties.getProperty("09_Code").split(",");
        marketNames = configProperties.getProperty("09_Name").split(",");
        for (int i = 0; i < marketCodes.length; i++) {
        }
        // Integer.valueOf throws NumberFormatException if the configured value is not a whole
        // number.
        listCount = Integer.valueOf(configProperties.getProperty("ListCount", "200"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the shared loading indicator before any search can show it.
        loadingIndicator.setEnabled(true);

        inflateContent(inflater, container);

        // inflateContent must have set titleView before this point. With deviceType 3 it must be a
        // plain TextView, otherwise a DratetoTextView, or the cast fails.
        if (AppConfig.deviceType == 3) {
            TextView titleTextView = (TextView) titleView;
            titleTextView.setText(properties.getProperty("TYPE_QUOTE_HK_TITLE"));
        } else {
            DratetoTextView titleTextView = (DratetoTextView) titleView;
            titleTextView.setText(properties.getProperty("TYPE_QUOTE_HK_TITLE"));
        }

        // The fragment's own layout is inflated only after the subclass content and title are set
        // up.
        rootView = inflater.inflate(LayoutIds.fragment_type_quote_layout, container, false);

        errorText = (TextView) rootView.findViewById(IdRes.error_text);
        errorText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledDimen(activity, 12));

        searchEditText = (DratetoEditText) rootView.findViewById(IdRes.search_edittext);
        searchEditText.getLayoutParams().height =
                (int) DisplayUtil.getScaledDimen(activity, 36);
        searchEditText.setHint(properties.getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.defaultColorAttr));
        // Any edit hides a visible validation error and restores the normal text color set by a
        // failed search.
        searchEditText.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {}

                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (errorText.getVisibility() == View.VISIBLE) {
                            errorText.setVisibility(View.GONE);
                            searchEditText.setTextColor(
                                    SkinUtility.getSkinColor(ThemeAttr.defaultColorAttr));
                        }
                    }
                });

        // Voice search button, shown only where speech input is supported
        if (ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {
            ImageButton speakBtn = (ImageButton) rootView.findViewById(IdRes.speak_now);
            speakBtn.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.buttonBackgroundAttr));
            // The chained assignment gives the mic button the same scaled size for height and
            // width.
            speakBtn.getLayoutParams().height =
                    speakBtn.getLayoutParams().width =
                            (int)
                                    DisplayUtil.getScaledDimen(
                                            activity,
                                            micIconSize);
            speakBtn.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(
                                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                            // startActivityForResult throws ActivityNotFoundException when no
                            // recognizer is installed; in that case the box is not cleared and a
                            // toast explains it.
                            try {
                                startActivityForResult(intent, speechRequestCode);
                                searchEditText.setText("");
                            } catch (ActivityNotFoundException ex) {
                                ToastUtil.show(
                                        activity,
                                        languageProperties.getProperty(
                                                "DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                            }
                        }
                    });
            speakBtn.setVisibility(View.VISIBLE);

            // With the mic button shown, the search text is set to scaled 14 instead of 16.
            searchEditText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledDimen(activity, 14));
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScaledDimen(activity, 16));
        }
        ((LinearLayout) rootView.findViewById(IdRes.searchLayout)).setVisibility(View.VISIBLE);

        searchButton = (DratetoButton) rootView.findViewById(IdRes.search_btn);
        searchButton.getLayoutParams().height =
                (int) DisplayUtil.getScaledDimen(activity, 36);
        searchButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.buttonTextAttr));
        searchButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.buttonBackgroundAttr));
        DisplayUtil.setFittedText(
                searchButton,
                properties.getProperty("SEARCH", ""),
                (int) (DisplayUtil.getScreenWidth(activity) / 5),
                DisplayUtil.getScaledDimen(activity, 16));
        // Hides the keyboard, trims the input and checks it against the configured rule and hint.
        // A failure colors the text, shows the error and returns without a request. A pass resets
        // paging to page 1 and searches; an empty keyword gets the prompt.
        searchButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertHelper.hideKeyboard(activity, v);
                        searchKeyword = searchEditText.getText().toString().trim();
                        lastKeyword = searchKeyword;
                        if (searchKeyword.length() > 0) {
                            String rule =
                                    configProperties.getProperty("KEY_IN_RULE3");
                            String hint =
                                    configProperties.getProperty("INPUT_RULE3");
                            if (!InputValidator.matchesRule(
                                    searchKeyword,
                                    rule,
                                    hint)) {
                                searchEditText.setTextColor(
                                        SkinUtility.getSkinColor(ThemeAttr.errorColorAttr));
                                errorText.setVisibility(View.VISIBLE);
                                return;
                            }
                            resetPaging();
                            requestSearch();
                        } else {
                            messageHandler.sendEmptyMessage(promptWhat);
                        }
                    }
                });

        pageLayout = (LinearLayout) rootView.findViewById(IdRes.btnPageLayout);
        pageUpButton = (DratetoButton) pageLayout.findViewById(IdRes.btnUp);
        pageUpButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.buttonTextAttr));
        pageUpButton.setText(StringIds.BtnPageUp);
        // Moves back one page and searches again. Only the disabled state set at page 1 keeps
        // currentPage from dropping below 1.
        pageUpButton.setOnClickListener(
                new DratetoButton.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentPage -= 1;
                        updatePageButtons();
                        requestSearch();
                    }
                });

        pageDownButton = (DratetoButton) pageLayout.findViewById(IdRes.btnDown);
        pageDownButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.buttonTextAttr));
        pageDownButton.setText(StringIds.BtnPageDown);
        // Moves forward one page and searches again; updatePageButtons disables this button once
        // currentPage equals pageCount.
        pageDownButton.setOnClickListener(
                new DratetoButton.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentPage += 1;
                        updatePageButtons();
                        requestSearch();
                    }
                });

        pageInfoText = (TextView) pageLayout.findViewById(IdRes.upTxt);
        // Placeholder shown until the first result sets the real page numbers.
        DisplayUtil.setFittedTextWithColor(
                pageInfoText,
                "--/--",
                (int) DisplayUtil.getScreenWidth(activity) / 5,
                DisplayUtil.getScaledDimen(activity, 16),
                SkinUtility.getSkinColor(ThemeAttr.buttonTextAttr));

        noMatchLayout = (RelativeLayout) rootView.findViewById(IdRes.no_match_result);
        noMatchLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.defaultColorAttr));
        noMatchLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.Recyclerview);
        // Shows search results in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        listView = (ListView) rootView.findViewById(IdRes.listview);
        listAdapter = new MarketListAdapter();
        listView.setAdapter(listAdapter);
        // Opens the finance list for the tapped market, passing the code and name at the same
        // position plus the isHKQuote flag, through the shared function-event dispatcher.
        listView.setOnItemClickListener(
                new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        Bundle config = new Bundle();
                        config.putString("MarketType", marketCodes[position]);
                        config.putString("FunctionName", marketNames[position]);
                        config.putBoolean("isHKQuote", true);
                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", config);
                        loadingIndicator.doFunctionEvent(bundle);
                    }
                });

        // 香港即時報價效期到期
        BaseBundle subBrokerage = AppConfig.subBrokerageConfig;
        // Nothing is shown without a sub-brokerage config. The "" default means a missing HK entry
        // simply does not match "EXPIRING".
        if (subBrokerage != null) {
            if (subBrokerage
                    .getString(SubBrokerageManager.ServerType.HK.getServerName(), "")
                    .equals("EXPIRING")) {
                ((TextView) rootView.findViewById(IdRes.sub_brokerage_message))
                        .setText("您的即時港股報價效期即將到期，欲延期請洽券商。");
                ((TextView) rootView.findViewById(IdRes.sub_brokerage_message))
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                DisplayUtil.getScaledDimen(activity, 12));
                rootView.findViewById(IdRes.sub_brokerage_message).setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Must inflate the subclass's header and set titleView; onCreateView casts titleView right
     * after this call.
     */
    protected abstract void inflateContent(LayoutInflater inflater, ViewGroup container);

    /**
     * Visibility constant applied to each row's arrow icon when the row view is created.
     */
    protected abstract int getArrowVisibility();

    /**
     * Applied at the end of every getView, replacing the 48-unit height params set when the row
     * was created.
     */
    protected abstract AbsListView.LayoutParams getItemLayoutParams();

    protected abstract int getItemTextColor();

    /**
     * The layout must contain views with IdRes.item and IdRes.arrow, because getView looks both
     * up.
     */
    protected abstract int getItemLayoutRes();

    /**
     * Called on every bind, so the background can vary by row position.
     */
    protected abstract int getItemBackgroundColor(int pos);

    /**
     * Last subclass hook on each bind, run after the text and background are set.
     */
    protected abstract void onItemBound(View view, int pos);

    /**
     * Supplies one row per market name, caching the looked-up views in a holder stored in the
     * view's tag.
     */
    private class MarketListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows when the names were never loaded, so the list stays empty instead
            // of failing.
            return marketNames != null ? marketNames.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return marketNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemHolder holder;
            View view = convertView;
            // Setup runs only for new views. Text color, arrow size and arrow visibility are fixed
            // when a view is created, while text, background, onItemBound and layout params are
            // applied on every bind, including reused views.
            if (view == null) {
                holder = new ListItemHolder();
                int resId = getItemLayoutRes();
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(resId, parent, false);
                AbsListView.LayoutParams lParams =
                        new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                (int) DisplayUtil.getScaledDimen(activity, 48));
                view.setLayoutParams(lParams);
                holder.textView = (TextView) view.findViewById(IdRes.item);
                holder.textView.setTextColor(getItemTextColor());
                holder.arrowView = (ImageView) view.findViewById(IdRes.arrow);
                holder.arrowView.getLayoutParams().height =
                        (int) DisplayUtil.getScaledDimen(activity, 16);
                holder.arrowView.getLayoutParams().width =
                        (int) DisplayUtil.getScaledDimen(activity, 16);
                holder.arrowView.setVisibility(getArrowVisibility());
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }

            holder.textView.setText("");
            // The text is fitted to half the screen width minus a scaled 10; on a 1080-pixel-wide
            // screen that is 540 minus the scaled margin.
            DisplayUtil.setFittedText(
                    holder.textView,
                    (String) getItem(position),
                    (int) ((DisplayUtil.getScreenWidth(activity) / 2)
                            - DisplayUtil.getScaledDimen(activity, 10)),
                    DisplayUtil.getScaledDimen(
                            activity,
                            getResources()
                                    .getInteger(
                                            DimenIds2.list_font_size)));
            holder.textView.setBackgroundColor(getItemBackgroundColor(position));
            onItemBound(view, position);
            view.setLayoutParams(getItemLayoutParams());

            return view;
        }
    }

    private class ListItemHolder {
        TextView textView;
        ImageView arrowView;
    }

    /**
     * Backs the result grid with the QueryResult set through setResult; getItemCount returns 0
     * until a result is set.
     */
    private class QuoteAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        private QueryResult quoteResultData;

        @Override
        public int getItemCount() {
            // itemCount must not exceed the size of items, because onBindViewHolder indexes items
            // by position.
            return quoteResultData == null ? 0 : quoteResultData.itemCount;
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            holder.titleView.setText(quoteResultData.items.get(position).name);
            // Stores the position on the holder so its click handler knows which item was tapped.
            holder.position = position;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view =
                    inflater.inflate(LayoutIds.item_menu_common_v2, viewGroup, false);
            return new ResultViewHolder(view);
        }

        /**
         * Only replaces the data; the handler calls notifyDataSetChanged afterwards for an
         * existing adapter.
         */
        void setResult(QueryResult quoteResult) {
            this.quoteResultData = quoteResult;
        }
    }

    /**
     * Styles each result cell once, as black text on light gray at a scaled height of 36, and
     * handles its own clicks through the item view's tag.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DratetoTextView titleView;
        int position;

        public ResultViewHolder(View itemView) {
            super(itemView);
            titleView = (DratetoTextView) itemView.findViewById(IdRes.item);
            titleView.setTextColor(Color.BLACK);
            titleView.setBackgroundColor(Color.LTGRAY);
            titleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            lParams.height = (int) DisplayUtil.getScaledDimen(activity, 36);
            lParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The single-argument setTextSize takes sp units, unlike the pixel-unit sizes set
            // elsewhere in this screen.
            titleView.setTextSize(
                    DisplayUtil.getScaledDimen(
                            activity,
                            getResources()
                                    .getInteger(
                                            DimenIds2.list_font_size)));
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is this holder, so position is the one most recently bound to the tapped
            // view.
            ResultViewHolder holder = (ResultViewHolder) v.getTag();
            int position = holder.position;

            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "StockDetail");

            Bundle config = new Bundle();
            // Sends the full item list of the latest result together with the tapped index to the
            // stock detail event.
            config.putParcelableArrayList("ItemSet", quoteResult.items);
            config.putInt("ItemPosition", position);
            bundle.putBundle("Config", config);

            loadingIndicator.doFunctionEvent(bundle);
        }
    }
}
