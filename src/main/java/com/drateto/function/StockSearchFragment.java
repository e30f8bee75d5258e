/*
 * Searches items by keyword within one market type and shows the matching names in a two-column
 * grid. Tapping a name opens the detail view for that item. onCreate reads the keyword and market
 * type from the arguments, and onCreateView ends by searching at once with that keyword. doSearch
 * sends an "S" telegram, the reply is parsed into searchResult, and a msgResults message makes the
 * handler refresh the grid adapter, which reads searchResult directly. Voice input starts the
 * system speech recogniser, and onActivityResult passes its results back through the handler.
 * Those results only fill the search box and do not start a search.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;


import app.net.ByteCodec;
import android.app.ActionBar;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import charge.ChargeManager;
import request.RequestBuilder;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.ItemListResult;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import app.ui.AlertHelper;
import app.ui.InputValidator;
import network.QueryCallback;
import network.QueryResult;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;

public class StockSearchFragment extends BaseFragment {
    /**
     * Size in dp of both the width and the height of the speak button.
     */
    private static int speakIconSize = 36;
    /**
     * Request code that onActivityResult matches to recognise the speech recogniser's reply.
     */
    private final int speechRequestCode = 1001; 
    private final int msgPrompt = 6;
    private final int msgResults = 7;
    private final int msgSpeech = 12;
    private String keyword;
    private LinearLayout bottomLayout = null;
    private SearchResultAdapter resultAdapter;
    private ItemListResult searchResult;
    private DratetoEditText searchEditText;
    private String marketType;
    private int itemHeight;
    private boolean searchPending = false;
    /**
     * One handler serialises every UI update after a search or speech result. The what codes are
     * msgSpeech, msgPrompt and msgResults. Every branch dismisses the progress dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Only the first recognised phrase is put into the search box. A null list means
                // the recogniser returned no results and gives an error toast.
                case msgSpeech:
                    if (msg.obj != null) {
                        ArrayList<String> res = (ArrayList<String>) msg.obj;
                        searchEditText.setText(res.get(0));
                    } else {
                        ToastUtil.showToast(activity,strings.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    pageNavigator.dismissProgressDialog();
                    return false;
                // The empty-input prompt is sent from the search button through the handler, so it
                // runs the same refresh as a normal reply.
                case msgPrompt:
                    Toast.makeText(activity, strings.getProperty("PROMPT_INPOUT_PRODUCT_INFO"),Toast.LENGTH_SHORT).show();
                    pageNavigator.dismissProgressDialog();
                    // falls through to refresh the result list
                case msgResults:
                    // The adapter reads searchResult directly, so a refresh is all that is needed
                    // here, once an earlier search's message is taken down.
                    if (searchResult != null && searchResult.items!= null) {
                        if (bottomLayout.getChildCount() > 1) bottomLayout.removeViewAt(1);
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        showMessage(strings.getProperty(
                                "TYPE_QUOTE_FRAME_NO_SEARCH_ITEM", "無搜尋結果"));
                    }
                    pageNavigator.dismissProgressDialog();
                    break;
                // Unknown codes still dismiss the progress dialog, so a stray message cannot leave
                // it showing.
                default:
                    pageNavigator.dismissProgressDialog();
                    return false;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        properties = ConfigLoader.getProperties(activity);
        rules = LanguageManager.getConfigProperties(activity);

        // doSearch calls keyword.length() and onCreateView calls marketType.equals, so both "in"
        // and "MarketType" are expected in the arguments.
        keyword = arguments.getString("in");
        marketType = arguments.getString("MarketType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Each grid cell is a tenth of the screen height. A 1920 px tall screen gives 192 px
        // cells.
        itemHeight = (int) (ViewUtil.getScreenHeight(activity) / 10f);
        View ret = inflater.inflate(R.layout.fragment_menu_common, container,
                false);
        AlertHelper.hideKeyboard(activity, ret);

        // normal actionbar
        View actionbarView = null;
        View leftButton;
        // Style 3 uses the v2 bar with a back-style button and white title. Other styles use the
        // simple bar with a BACK label and a centred 20 dp title.
        if (AppConfig.layoutStyle == 3) {
            actionbarView = inflater.inflate(
                    R.layout.actionbar_normal_v2, container, false);
            leftButton = actionbarView.findViewById(R.id.left);
            leftButton.setBackgroundResource(R.drawable.btn_back_2);
            View title = actionbarView.findViewById(R.id.text);
            ((TextView) title).setTextColor(Color.WHITE);
        } else {
            actionbarView = inflater.inflate(R.layout.actionbar_style_simple,
                    container, false);
            leftButton = actionbarView.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) leftButton).setText(properties
                    .getProperty("BACK", ""));
            View title = actionbarView.findViewById(R.id.actionbar_title);
            ((DratetoTextView) title).setTextSize(ViewUtil.dpToPixel(
                    activity, 20));
            ((DratetoTextView) title).setGravity(Gravity.CENTER);
        }
        // The same back action is used for both layouts.
        leftButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StockSearchFragment.this.getFragmentManager()
                                .popBackStack();
                    }
                });
        // Market type "03" titles the page with FUTURE_TITLE. Any other value, including an empty
        // one, uses OPTION_TITLE.
        if (marketType.equals("03")) {
            if (AppConfig.layoutStyle == 3) {
                ((TextView) actionbarView.findViewById(R.id.text)).setText(properties.getProperty("FUTURE_TITLE", ""));
            } else {
                ((DratetoTextView) actionbarView.findViewById(R.id.actionbar_title)).setText(properties.getProperty("FUTURE_TITLE", ""));
            }
        } else {
            if (AppConfig.layoutStyle == 3) {
                ((TextView) actionbarView.findViewById(R.id.text)).setText(properties.getProperty("OPTION_TITLE", ""));
            } else {
                ((DratetoTextView) actionbarView.findViewById(R.id.actionbar_title)).setText(properties.getProperty("OPTION_TITLE", ""));
            }
        }
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionbarView);

        // showMessage adds its message frame to this layout, and a refresh with results removes
        // the child at index 1.
        bottomLayout = (LinearLayout) ret.findViewById(R.id.down);

        // setting search
        ret.findViewById(R.id.upper_search_layout).setVisibility(
                View.VISIBLE);
        searchEditText = (DratetoEditText) ret
                .findViewById(R.id.search_edittext);
        searchEditText.setHint(properties.getProperty("SEARCH_HINT", ""));
        searchEditText.setText("");
        searchEditText.setSingleLine();
        searchEditText.getLayoutParams().height = (int) ViewUtil.dpToPixel(
                activity, 36);

        final TextView errorText = (TextView) ret.findViewById(R.id.error_text);
        // Any edit hides a shown validation error and restores the normal colour.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (errorText.getVisibility() == View.VISIBLE) {
                    errorText.setVisibility(View.GONE);
                    searchEditText.setTextColor(ThemeColor.getAttrValue(ThemeAttr.normalTextColor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((Button) ret.findViewById(R.id.search_btn)).getLayoutParams().height = (int) ViewUtil
                .dpToPixel(activity, 36);

        ((Button) ret.findViewById(R.id.search_btn))
                .setBackgroundResource(ThemeColor
                        .getAttrValue(ThemeAttr.buttonBackground));

        ViewUtil.setTextFitWidth(
                (Button) ret.findViewById(R.id.search_btn),
                properties.getProperty("SEARCH", ""),
                (int) (ViewUtil.getScreenWidth(activity) / 5),
                ViewUtil.dpToPixel(activity, 16), ThemeColor.getAttrValue(ThemeAttr.buttonTextColor));
        ((Button) ret.findViewById(R.id.search_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertHelper.hideKeyboard(activity, v);
                        // The typed text replaces keyword, so doSearch uses what the user entered,
                        // not the argument.
                        keyword = searchEditText.getText().toString().trim();
                        if (keyword.length() > 0) {
                            // The keyword must pass the KEY_IN_RULE3 / INPUT_RULE3 pair from the
                            // rules properties. On failure the field turns to the error colour,
                            // the error label is shown, and no search is sent.
                            if(!InputValidator.isValid(keyword,rules.getProperty("KEY_IN_RULE3"),rules.getProperty("INPUT_RULE3"))){
                                searchEditText.setTextColor(ThemeColor.getAttrValue(ThemeAttr.errorTextColor));
                                errorText.setVisibility(View.VISIBLE);
                                return;
                            }
                            doSearch();
                        } else {
                            // Blank input shows a prompt through the handler. Because msgPrompt
                            // falls through, the grid is also refreshed with whatever searchResult
                            // already holds.
                            handler.sendEmptyMessage(msgPrompt);
                        }
                    }
                });

        // speaker's icon
        if (ConfigLoader.isSpeechSupported(activity, ChargeManager.getChargeCode())) {
            // The speak button is only set up and made visible when speech is supported for the
            // current charge code.
            ImageButton speakBtn = (ImageButton) ret.findViewById(R.id.speak_now);
            speakBtn.setBackgroundResource(ThemeColor
                    .getAttrValue(ThemeAttr.buttonBackground));
            speakBtn.getLayoutParams().width = speakBtn
                    .getLayoutParams().height = (int) ViewUtil
                    .dpToPixel(activity, speakIconSize);
            speakBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks any installed recogniser for free-form text. The reply comes back in
                    // onActivityResult under speechRequestCode.
                    Intent voiceIntent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    voiceIntent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // A device with no activity for this intent raises ActivityNotFoundException.
                    // That is reported as not supported, and the search box is then left as it
                    // was.
                    try {
                        startActivityForResult(voiceIntent,
                                speechRequestCode);
                        // Cleared only once the recogniser has started, so the spoken result fills
                        // an empty box.
                        searchEditText.setText("");
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(activity,strings.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            speakBtn.setVisibility(View.VISIBLE);
            // The text is 14 dp when the speak button is shown and 16 dp otherwise.
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            searchEditText.setPrivateImeOptions("nm");
        } else {
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        GridView sl = (GridView) ret.findViewById(R.id.content);
        resultAdapter = new SearchResultAdapter();
        sl.setAdapter(resultAdapter);
        sl.setCacheColorHint(Color.TRANSPARENT);
        // Two columns, with each cell height set to itemHeight by the adapter.
        sl.setNumColumns(2);
        sl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The detail event receives the whole current result list plus the tapped
                // position, so the detail view can page through all the results.
                Bundle arg = new Bundle();
                arg.putString("FunctionType", "EventManager");
                arg.putString("FunctionEvent", "StockDetail");
                Bundle b = new Bundle();
                b.putParcelableArrayList("ItemSet",
                        searchResult.items);
                b.putInt("ItemPosition", position);
                arg.putBundle("Config", b);
                pageNavigator.doFunctionEvent(arg);
            }
        });
        // 直接查詢
        doSearch();

        return ret;
    }

    /**
     * Adds a black full-size frame with centred white text to bottomLayout. Null messages are
     * ignored. The message already shown at index 1 is removed first.
     */
    private void showMessage(String msg) {
        if (msg == null) {
            return;
        }

        if (bottomLayout != null && bottomLayout.getChildCount() > 1) {
            bottomLayout.removeViewAt(1);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLACK);
        frame.setLayoutParams(params);

        TextView t = new TextView(activity);
        t.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        t.setGravity(Gravity.CENTER);
        ViewUtil.setTextFitWidth(t, msg,
                (int) ViewUtil.getScreenWidth(activity),
                ViewUtil.dpToPixel(activity, 16), Color.WHITE);

        frame.addView(t, params);

        // The message container is stretched to fill its parent so the black frame covers the
        // whole result area.
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomLayout.addView(frame);
    }

    /**
     * Clears the previous results, shows progress and sends the item search for keyword in
     * marketType. The reply replaces searchResult and posts msgResults. A failure toasts the
     * server message or the timeout text instead.
     */
    private void doSearch() {
        // This check only covers the initial call with the argument keyword. The button handler
        // already rejects blank input itself.
        if (keyword.length() > 0) {
            // The box is emptied once a search is sent, so the keyword is not left in the field
            // afterwards.
            searchEditText.setText("");
            if (searchResult == null) {
                searchResult = new ItemListResult();
            }
            // Emptying the old list and notifying at once stops the grid showing stale names while
            // the request is in flight.
            if (searchResult.items != null) {
                searchResult.items.clear();
                resultAdapter.notifyDataSetChanged();
            }
            loadingIndicator.showProgressDialog();

            // The fixed arguments "0123" and 0 go to the request builder unchanged, together with
            // the keyword and market type.
            int sendResult = PublishTelegram.getInstance()
                    .send("S",
                            RequestBuilder
                            .getInstance().getItemSearchCommand(
                                    keyword,
                                    "0123", 0, marketType),
                                    new QueryCallback() {
                @Override
                                public void onResponse(QueryResult result) {
                    // Both the server code and the transport result must be 0 for the reply to be
                    // parsed.
                    if (result.serverCode == 0
                            && result.resultCode == 0) {
                        if (searchResult == null) {
                            searchResult = new ItemListResult();
                        }

                        // searchResult is replaced by a new parse result rather than filled in.
                        // The adapter always reads the field, so the new object is picked up on
                        // the next refresh.
                        searchResult = ParserTelegram
                                .parseItemList(LanguageManager.readString(result.content));
                        // The grid is refreshed through the handler and not from the callback. The
                        // handler also removes any earlier message or shows the no-result text.
                        handler.sendEmptyMessage(msgResults);
                    } else {
                        ToastUtil.showToast(activity,result.message);
                        pageNavigator.dismissProgressDialog();
                    }
                }

                @Override
                                public void onClosed() {
                    ToastUtil.showToast(activity,strings.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    pageNavigator.dismissProgressDialog();
                }
            });
            // A negative send result means no request went out and no callback will dismiss the
            // progress dialog, so it is dismissed here.
            if (sendResult < 0) {
                ToastUtil.show(activity,AlertHelper.getErrorMessage(activity, sendResult));
                loadingIndicator.dismissProgressDialog();
            }
        } else {
            // Reached when the argument keyword is empty. The grid keeps its previous state.
            ToastUtil.makeText(activity, properties.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the speech request are handled. Other request codes only reach the
        // superclass.
        if (requestCode == speechRequestCode) {
            // A cancelled recogniser or missing data gives an error toast directly, without going
            // through the handler.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> thingsYouSaid = data
                 .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The recognised phrases are posted as msgSpeech, so the handler fills the box
                // with the first phrase.
                Message msg = Message.obtain();
                msg.what = msgSpeech;
                msg.obj = thingsYouSaid;
                handler.sendMessage(msg);
            } else {
                ToastUtil.show(activity,properties.getProperty("SPEECH_TO_TEXT_ERROR"));
            }

        }
    }

    /**
     * Reads searchResult on every call and holds no copy. Each cell shows one item's name.
     */
    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero while no search has been parsed or when the parsed result has no item list, so
            // the grid can be shown before any reply.
            return (searchResult != null && searchResult.items != null) ? searchResult.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the item's name rather than the item itself.
            return searchResult.items.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are inflated with a fixed height of itemHeight. Recycled cells keep theirs
            // and are only given new text and tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_menu_common, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            }

            DratetoTextView title = (DratetoTextView)
             convertView.findViewById(R.id.item);
             title.getLayoutParams().height = (int) ViewUtil.dpToPixel(
             activity, 36);
             title.setTextColor(Color.BLACK);
             title.setBackgroundColor(Color.LTGRAY);
             title.setGravity(Gravity.CENTER);
            title.setTextSize(ViewUtil.dpToPixel(activity,getResources().getInteger(R.integer.list_font_size)));
             title.setText(searchResult.items.get(position).name);
             // Tags the cell with code and name joined by an underscore. An item with code "A1"
             // and name "Foo" gets "A1_Foo".
             title.setTag(searchResult.items.get(position).code + "_" + searchResult.items.get(position).name);
             title.invalidate();

            return convertView;
        }
    }
}
