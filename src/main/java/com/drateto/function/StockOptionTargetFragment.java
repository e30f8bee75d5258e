/*
 * Lets the user pick a stock-option underlying, either from a fixed list read from the config
 * arrays SOT_Name and SOT_Code or by typing a search term, and then opens the option list for the
 * chosen underlying. Both paths go through queryOptions, which sends an "S" telegram. The reply is
 * split into rows by parseRows and passed to the handler, which calls showOptionList to show them
 * in a list dialog. The fields selectedIndex, selectedName and resetSelection carry the choice
 * from the click, across the asynchronous reply, to the dialog. Picking a dialog row opens
 * StockOptionListV2 with a WarrantParameter built from that row.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import request.RequestBuilder;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StringListAdapter;
import com.drateto.widget.StyledDialog;
import app.ui.Analytics;
import app.ui.AlertHelper;
import app.ui.InputValidator;
import dialog.DialogUtil;
import network.QueryCallback;
import network.QueryResult;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

public class StockOptionTargetFragment extends BaseFragment {
    private String title;
    private String selectedName;
    /**
     * Position in optionCodes of the tapped list entry, or -1 after a typed search. This lets the
     * dialog know whether to send a category id.
     */
    private int selectedIndex;
    private InputMethodManager inputMethodManager;
    /**
     * optionNames feeds the list adapter, and clicks index optionCodes by the same position, so
     * the two arrays are read as parallel. optionCodes must be at least as long as optionNames.
     */
    private String[] optionNames;
    private String[] optionCodes;
    private DratetoEditText searchText;
    private StyledDialog optionDialog;
    private View actionBarView;
    private View rootView;
    private boolean searchPending = false;
    /**
     * Set true by the search button and false by a list tap. The reply reads it to decide whether
     * to reset selectedIndex to -1 before showing rows.
     */
    private boolean resetSelection;

    /**
     * A Handler built with no looper is bound to the looper of the thread that creates the
     * fragment. selectedIndex and selectedName are read when the message is handled, not when it
     * was sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            showOptionList(selectedIndex,selectedName,(String[][])msg.obj);
        }
    };

    /**
     * Style 3 turns the left button into a 30 dp menu button that opens the navigator menu and
     * shows a white title. Every other style shows a BACK button that pops the back stack and a
     * centred title.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);
        if (AppConfig.layoutStyle == 3) {
            final TextView leftTitle = (TextView) actionBarView.findViewById(R.id.text);
            final Button left = (Button) actionBarView.findViewById(R.id.left);

            left.setBackgroundResource(R.drawable.btn_menu);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPixel(activity, 5);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) ViewUtil.dpToPixel(activity, 30);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) ViewUtil.dpToPixel(activity, 30);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageNavigator.openMenu();
                }
            });
            leftTitle.setTextColor(Color.WHITE);
            leftTitle.setText(title);
        } else {
            DratetoTextView actionbarTitle = (DratetoTextView) actionBarView.findViewById(R.id.actionbar_title);
            DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
            left.setText(properties.getProperty("BACK", ""));
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
            actionbarTitle.setText(title);
            actionbarTitle.setTextSize(ViewUtil.dpToPixel(activity, 20));
            actionbarTitle.setGravity(Gravity.CENTER);
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        properties = ConfigLoader.getProperties(activity);
        rules = LanguageManager.getConfigProperties(activity);

        // title is only kept across recreation through onSaveInstanceState, so a restored fragment
        // ignores both the config property and the arguments.
        if(savedInstanceState == null) {
            if (AppConfig.layoutStyle == 3) {
                title = properties.getProperty("STOCK_INFO_TITLE");
            } else {
                title = arguments.getString("title");
            }
        }else {
            title = savedInstanceState.getString("title");
        }
        }

        @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
            if (AppConfig.layoutStyle == 3) {
                actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            } else {
                actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            }

        setupActionBar();
        // Each name at position i in the list is paired with the code at the same position in
        // SOT_Code.
        optionNames = getConfigArray("SOT_Name");
        optionCodes = getConfigArray("SOT_Code");
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View fragmentView = inflater.inflate(R.layout.fragment_stock_option_target, container, false);
        rootView = fragmentView;
        ((TextView)fragmentView.findViewById(R.id.error_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 14));
        searchText = (DratetoEditText)fragmentView.findViewById(R.id.search_text);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 18));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Any edit clears a shown validation error and restores the normal text colour. The
               // field therefore never stays red after the user starts fixing the input.
               if(fragmentView.findViewById(R.id.error_text).getVisibility()==View.VISIBLE){
                   fragmentView.findViewById(R.id.error_text).setVisibility(View.GONE);
                   searchText.setTextColor(ThemeColor.getAttrValue(ThemeAttr.normalTextColor));
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button currentButton = (Button)fragmentView.findViewById(R.id.search_button);
        currentButton.setText(properties.getProperty("SEARCH"));
        currentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPixel(activity, 18));
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String input = searchText.getText().toString().trim();
                // A typed search has no chosen list entry, so the dialog title that showOptionList
                // gets from selectedName is blank.
                selectedName = "";
                if(input.length()>0){
                    // The input must pass the KEY_IN_RULE6 / INPUT_RULE6 pair from the rules
                    // properties. On failure the text turns to the error colour, the error label
                    // is shown, and no query or progress dialog starts.
                    if(!InputValidator.isValid(input,rules.getProperty("KEY_IN_RULE6"),rules.getProperty("INPUT_RULE6"))){
                        searchText.setTextColor(ThemeColor.getAttrValue(ThemeAttr.errorTextColor));
                        fragmentView.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                        return;
                    }
                    pageNavigator.showProgressDialog();
                    // Tells the reply to set selectedIndex to -1, so a list position from an
                    // earlier tap does not become the category of a typed search.
                    resetSelection = true;
                    // A null category with the raw input: the server matches on the text alone.
                    queryOptions(null, input);
                }else{
                    ToastUtil.showToast(activity,strings.getProperty("PROMPT_INPOUT_PRODUCT_INFO"));
                }
            }
        });

        StringListAdapter adapter = new StringListAdapter(activity, optionNames);
        ListView lv = (ListView)fragmentView.findViewById(R.id.search_list);
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setDividerHeight(0);
        lv.setBackgroundColor(ThemeColor.getAttrValue(ThemeAttr.listBackground));
        lv.setContentDescription("ListView");
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedName = (String)parent.getAdapter().getItem(position);
                selectedIndex = position;
                resetSelection = false;
                pageNavigator.showProgressDialog();
                // A list tap sends the entry's code as both the category id and the search value,
                // and keeps selectedIndex so the dialog can send the same code as cat_id.
                queryOptions(optionCodes[position], optionCodes[position]);
                Analytics.getInstance().trackEvent("StockOptionTargetList", "cat_id", optionCodes[position]);
            }
        });
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlertHelper.hideKeyboard(activity, rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title is saved. The option arrays and selection state are rebuilt from config
        // and user action.
        outState.putString("title",title);
    }

    /**
     * Turns the reply text into rows of "="-separated fields, one row per line. Empty input gives
     * null rather than an empty array. Example: "A=x\r\nB=y" becomes "A=x\nB=y" and then
     * [["A","x"],["B","y"]]. A reply of just "\r\n" becomes "\n", which split turns into a
     * zero-length array.
     */
    private String [][] parseRows(String rawData ){
      String [][] rows = null;
        if(rawData.length()>0){
            rawData = rawData.replaceAll("\r","");
            String [] lines = rawData.split("\n");
            rows = new String[lines.length][];
            for (int i=0;i< lines.length;i++){
                // String.split drops trailing empty fields. A line "A=" therefore gives ["A"], and
                // a line with several "=" gives more than two fields, of which only the first two
                // are used.
                rows [i] = lines[i].split("=");
            }
        }
        return rows;
    }

    /**
     * A negative return from send means the request was not sent, and the error is shown at once.
     * Otherwise exactly one of onResponse and onClosed reports the outcome and dismisses the
     * progress dialog.
     */
    private void queryOptions(String cat_id, String value){
        int result = PublishTelegram.getInstance().send("S",
                ConfigManager.getInstance().getStockOptionCommand(cat_id, value, AppConfig.queryParameter),
                new QueryCallback() {
                    @Override
                    public void onResponse(QueryResult result) {
                        // Both the transport result and the server code must be 0. Otherwise the
                        // server's message is toasted.
                        if (result.resultCode == 0
                                && result.serverCode == 0) {
                            String[][] rows = parseRows(AlertHelper.bytesToString(result.content));

                            // rows is null only when the reply body decodes to an empty string.
                            // That case is reported here as no match. A zero-length array still
                            // goes to showOptionList.
                            if(rows!=null){
                                // The flag is cleared as soon as it is used, so a later reply from
                                // a list tap keeps its selectedIndex.
                                if(resetSelection) {
                                    resetSelection=false;
                                    selectedIndex = -1;
                                }

                                handler.sendMessage(handler.obtainMessage(0, rows));
                                pageNavigator.dismissProgressDialog();
                            }
                            else{
                                ToastUtil.showToast(activity,strings.getProperty("NO_MATCH_PRODUCT"));
                                pageNavigator.dismissProgressDialog();
                            }
                        } else {
                            ToastUtil.showToast(activity,result.message);
                            pageNavigator.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.showToast(activity,strings.getProperty("SearchStockOptionOInfoTimeout"));
                        pageNavigator.dismissProgressDialog();
                    }
                });
        if (result < 0) {
            ToastUtil.show(activity,AlertHelper.getErrorMessage(activity, result));
            loadingIndicator.dismissProgressDialog();
        }
    }

    /**
     * Shows a list dialog of each row's second field. Zero rows show the NO_MATCH_PRODUCT message
     * instead of a dialog.
     */
    public void showOptionList(final int index, String title, final  String [][] rows) {
        if(rows.length<1) {
            DialogUtil.showMessage(activity, properties.getProperty("NO_MATCH_PRODUCT"));
        }
        else {
            int count = rows.length;
            String[] data = new String[count];
            for (int i=0;i<count;i++){
                String [] row = rows[i];
                // Rows with fewer than two fields leave a null entry in data. The click handler
                // below ignores them.
                if(row.length>=2){
                    data[i] = row[1];
                }
            }

            optionDialog = DialogUtil.createListDialog(activity, title, data, true, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (rows[pos].length < 2) {
                        return;
                    }
                    // Index -1 comes from a typed search and sends an empty category id. Otherwise
                    // the code of the tapped list entry is sent.
                    String cat_id = index == -1 ? "" : optionCodes[index];
                    // The row's first field becomes the second constructor argument and the
                    // category id the third. The remaining arguments are fixed.
                    WarrantParameter par = new WarrantParameter("", rows[pos][0], cat_id, 0, 0, 0, 0, 0, 0, 100);
                    String t = rows[pos][1];
                    String u = rows[pos][0];
                    Bundle arg = new Bundle();
                    arg.putString("StockOptionListTitle", "現貨標的：" + rows[pos][1]);
                    arg.putSerializable("StockOptionParam", par);
                    // Opens the option list with a title built from the row's second field, then
                    // closes the dialog.
                    switchFunction("StockOptionListV2", arg);
                    optionDialog.dismiss();
                }
            });
            optionDialog.show();
        }
    }
}
