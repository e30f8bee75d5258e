/*
 * Runs a two-page calculator screen: one page derives a rounded reference price from a prior close
 * and stock and cash dividends, and the other computes a six-line profit and loss breakdown for a
 * buy, hold and sell across those dividends. onCreate reads the remembered sub-tab from
 * PreferenceStore. onCreateView builds the action bar, the two top tabs, the two sub-tabs and the
 * pager pages, and wires text watchers that copy every input and the reference result into string
 * fields. onSaveInstanceState writes those fields and the result list to the bundle, and
 * onCreateView reads them back before filling the views, so typed values and results survive
 * recreation.
 */
package com.drateto.function;

import android.content.DialogInterface;
import app.util.ViewUtil;
import app.ui.CalcMath;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.drateto.widget.CalculatingResultAdapter;
import com.drateto.widget.InvestCalculatingViewPager;
import com.drateto.widget.DratetoEditText;

import dialog.DialogUtil;
import storage.PreferenceStore;
import network.TelegramEvent;
import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.DisplayUtil;
import app.ui.AlertHelper;
import app.ui.DecimalMath;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcludeDrCalculatorFragment extends BaseFragment {

    private View rootView;
    private TextView tabOneText, tabTwoText, subTabOneText, subTabTwoText;
    private InvestCalculatingViewPager viewPager;
    private ArrayList<String> tabTitles;
    private ArrayList<View> pageViews;
    private CalculatingPagerAdapter pagerAdapter;
    private String[] menuNames, menuCodes;
    /**
     * Copies of the reference page's inputs and its shown result, where an empty string means no
     * value. Text watchers keep them current so onSaveInstanceState can store them without reading
     * the views.
     */
    private String lastClosingPrice, stockDividend, cashDividend, referencePrice;
    /**
     * The same kind of copies for the profit and loss page's five inputs.
     */
    private String avgStockBuyPrice, buyStockAmount, avgSellStockPrice, plStockDividend, plCashDividend;
    /**
     * Lines for the result list, in the order buy total, shares after stock dividend, adjusted
     * cost, sell total, cash dividend and net. It is null until a calculation runs or a bundle
     * restores it.
     */
    private ArrayList<CharSequence> results;
    private DratetoEditText lastClosingPriceEditText, stockDividendEditText, cashDividendEditText, avgStockBuyPriceEditText,
            buyStockAmountEditText, avgSellStockPriceEditText, plStockDividendEditText, plCashDividendEditText;
    private TextView referencePriceText;
    private Button calculatingButton, calculatingButton2;
    private CalculatingResultAdapter resultAdapter;
    /**
     * tabIndex is the top tab, where 0 is this screen, and subTabIndex is the pager page;
     * updateTabStyles writes both as "tab=sub".
     */
    private int tabIndex, subTabIndex;

    private final String logTag = "ExcludeDRCalculatorV3";
    private final boolean isDebug = false;

    /**
     * Every text field starts as an empty string rather than null, so on a first launch the
     * setText calls in onCreateView and the equals("") checks have a value to work with.
     */
    public ExcludeDrCalculatorFragment() {
        lastClosingPrice = "";
        stockDividend = "";
        cashDividend = "";
        referencePrice = "";
        avgStockBuyPrice = "";
        buyStockAmount = "";
        avgSellStockPrice = "";
        plStockDividend = "";
        plCashDividend = "";
        tabIndex = 0;
        subTabIndex = 0;
    }

    @Override
    protected void bindSettings(TelegramEvent e) {
        int count = e.count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuNames = getPropertyArray("MENU_I22_Name");
        menuCodes = getPropertyArray("MENU_I22_Code");
        tabIndex = 0;
        PreferenceStore pStore = new PreferenceStore(activity);
        pStore.load();
        // The record has the form "tab=sub", and with nothing stored the default "0=0" opens the
        // first page. Only the part after "=" is used, because tabIndex is forced to 0 just above.
        String recordString = pStore.getString("FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3", "0=0");
        String[] tabResult = recordString.split("=");

        subTabIndex = Integer.parseInt(tabResult[1]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restores the strings saved by onSaveInstanceState. They must be read before the page
        // views are built below, because those views are filled from these fields.
        if (savedInstanceState != null) {
            lastClosingPrice = savedInstanceState.getString("LastClosingPrice", "");
            stockDividend = savedInstanceState.getString("StockDividend", "");
            cashDividend = savedInstanceState.getString("CashDividend", "");
            referencePrice = savedInstanceState.getString("XdXrReferencePrice", "");
            avgStockBuyPrice = savedInstanceState.getString("AvgStockBuyPrice", "");
            buyStockAmount = savedInstanceState.getString("BuyStockAmount", "");
            avgSellStockPrice = savedInstanceState.getString("AvgSellStockPrice", "");
            plStockDividend = savedInstanceState.getString("PLStockDividend", "");
            plCashDividend = savedInstanceState.getString("PLCashDividend", "");
            results = savedInstanceState.getCharSequenceArrayList("results");
        }

        loadingIndicator.setMenuEnabled(true);

        View actionBar = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        Button backButton = (Button) actionBar.findViewById(IdRes.left);
        TextView titleText = (TextView) actionBar.findViewById(IdRes.text);
        Button rightButton = (Button) actionBar.findViewById(IdRes.right);
        // The right action-bar button is hidden, and the left one becomes a 30 by 30 dp menu
        // button that toggles the side menu through loadingIndicator.
        rightButton.setVisibility(View.GONE);

        backButton.setBackgroundResource(DrawableIds.btn_menu);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = (int) ViewUtil.dipToPixel(activity, 5);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = (int) ViewUtil.dipToPixel(activity, 30);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = (int) ViewUtil.dipToPixel(activity, 30);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadingIndicator.toggleMenu();
            }
        });

        titleText.setText(properties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
        titleText.setTextColor(Color.WHITE);

        getSupportActionBar().setDisplayShowCustomEnabled(true);    //允許自定義顯示更改設定
        getSupportActionBar().setDisplayShowHomeEnabled(false);    //允許顯示首頁圖示
        getSupportActionBar().setBackgroundDrawable(null);    //變更顯示背景
        getSupportActionBar().setCustomView(actionBar);    //實作客製畫面

        rootView = inflater.inflate(LayoutIds.fragment_exclud_ecalculating_v3, null);
        rootView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
        rootView.findViewById(IdRes.tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.TAB_BACKGROUND));

        RelativeLayout tab1 = (RelativeLayout) rootView.findViewById(IdRes.tab_one);
        tab1.getLayoutParams().height = (int) ViewUtil.dipToPixel(activity, 48);
        // Each tag holds "index=code" built from the MENU_I22 code list, so that list needs at
        // least two entries, as does the name list used for the tab labels.
        tab1.setTag("0=" + menuCodes[0]);
        // This screen is tab 0, so a tap here only hides the keyboard and records the index.
        tab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertHelper.hideKeyboard(activity, rootView);
                tabIndex = 0;
            }
        });

        tabOneText = (TextView) rootView.findViewById(IdRes.tab_one_text);
        ViewUtil.setupTextView(tabOneText, menuNames[0], (int) (ViewUtil.getScreenWidth(activity) / 2),
                ViewUtil.dipToPixel(activity, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));

        rootView.findViewById(IdRes.tab_one_underline).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.TAB_SELECTED));
        rootView.findViewById(IdRes.tab_one_underline).getLayoutParams().height = (int) ViewUtil.dipToPixel(activity, 3);
        rootView.findViewById(IdRes.tab_one_underline).getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 2);

        RelativeLayout tab2 = (RelativeLayout) rootView.findViewById(IdRes.tab_two);
        tab2.getLayoutParams().height = (int) ViewUtil.dipToPixel(activity, 48);
        tab2.setTag("1=" + menuCodes[1]);
        // Leaves this screen for the "InvestCalculatingV3" fragment, popping the back stack first
        // so this fragment is not kept underneath the new one.
        tab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertHelper.hideKeyboard(activity, rootView);
                tabIndex = 1;
                getFragmentManager().popBackStack();
                switchFragment("InvestCalculatingV3", new Bundle());
            }
        });

        tabTwoText = (TextView) rootView.findViewById(IdRes.tab_two_text);
        ViewUtil.setupTextView(tabTwoText, menuNames[1], (int) (ViewUtil.getScreenWidth(activity) / 2),
                ViewUtil.dipToPixel(activity, 16), SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));

        tabOneText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TAB_SELECTED));
        tabTwoText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));

        rootView.findViewById(IdRes.sub_tab_layout).getLayoutParams().height = (int) ViewUtil.dipToPixel(activity, 40);

        rootView.findViewById(IdRes.sub_tab_layout).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));

        tabTitles = new ArrayList<String>();
        // The sub-tab titles come from this property array, and its first two entries label the
        // sub-tabs. Its length also sets how many pager pages the loop below builds.
        String[] array = getPropertyArray("EXCLUDE_DRC_CALCULATOR_TABS");

        for (int i = 0; i < array.length; i++) {
            tabTitles.add(array[i]);
        }

        subTabOneText = (TextView) rootView.findViewById(IdRes.sub_tab_one_text);
        ViewUtil.setupTextView(subTabOneText, array[0], (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dipToPixel(activity, 10)),
                ViewUtil.dipToPixel(activity, 12), SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
        subTabOneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // subTabIndex is set before updateTabStyles because that method reads the field,
                // and then the pager moves to the same page.
                subTabIndex = 0;
                updateTabStyles(subTabIndex);
                viewPager.setCurrentItem(subTabIndex);
            }

        });
        subTabTwoText = (TextView) rootView.findViewById(IdRes.sub_tab_two_text);
        ViewUtil.setupTextView(subTabTwoText, array[1], (int) (ViewUtil.getScreenWidth(activity) / 2.0F - ViewUtil.dipToPixel(activity, 10)),
                ViewUtil.dipToPixel(activity, 12), SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
        subTabTwoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subTabIndex = 1;
                updateTabStyles(subTabIndex);
                viewPager.setCurrentItem(subTabIndex);
            }

        });

        // Applies the highlight for the sub-tab restored in onCreate. It runs before viewPager is
        // looked up, which works because the method touches only the two sub-tab views and the
        // store.
        updateTabStyles(subTabIndex);

        viewPager = (InvestCalculatingViewPager) rootView.findViewById(IdRes.viewpager);

        pageViews = new ArrayList<View>();

        // Index 0 builds the reference price page. Every other index falls to default and builds a
        // profit and loss page, and each such page reassigns the same fields, so the buttons and
        // watchers use the last one built.
        for (int i = 0; i < tabTitles.size(); i++) {
            switch (i) {
                case 0:
                    View referencePage = inflater.inflate(LayoutIds.tab_calculating_tabcontent_v3, null);
                    TextView referenceTitle = (TextView) referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_reference_price_title);
                    referenceTitle.setText(properties.getProperty("FINANCE_TOOL_REFERENCE_PRICE_TITLE", ""));
                    referencePage.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));
                    referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));

                    TextView beforeClosingTitle = (TextView) referencePage.findViewById(IdRes.text1);
                    beforeClosingTitle.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3);
                    beforeClosingTitle.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                    beforeClosingTitle.setText(properties.getProperty("BEFORE_YCOLSE"));

                    TextView stockDividendTitle = (TextView) referencePage.findViewById(IdRes.text2);
                    stockDividendTitle.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3);
                    stockDividendTitle.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                    stockDividendTitle.setText(properties.getProperty("STOCK_GU_LI"));

                    TextView cashDividendTitle = (TextView) referencePage.findViewById(IdRes.text3);
                    cashDividendTitle.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 3);
                    cashDividendTitle.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
                    cashDividendTitle.setText(properties.getProperty("STOCK_CASH_GU_LI"));

                    referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_up).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.TAB_BACKGROUND));
                    referencePage.findViewById(IdRes.down).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.CONTENT_BACKGROUND));

                    lastClosingPriceEditText = (DratetoEditText) referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_last_closing_price);
                    lastClosingPriceEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    lastClosingPriceEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    lastClosingPriceEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));
                    stockDividendEditText = (DratetoEditText) referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_stock_dividends);
                    stockDividendEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    stockDividendEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    stockDividendEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));
                    cashDividendEditText = (DratetoEditText) referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_cash_dividends);
                    cashDividendEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    cashDividendEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    cashDividendEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));

                    referencePriceText = (TextView) referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_reference_price);
                    // Fills the views from the saved fields before the watchers are attached
                    // further down.
                    lastClosingPriceEditText.setText(lastClosingPrice);
                    stockDividendEditText.setText(stockDividend);
                    cashDividendEditText.setText(cashDividend);
                    referencePriceText.setText(referencePrice);

                    calculatingButton = (Button) referencePage.findViewById(IdRes.androidcht_ui_calculating_tabcontent1_calculating);
                    calculatingButton.setText(properties.getProperty("FINANCE_TOOL_TEST_CALCULATING"));
                    calculatingButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.BUTTON_HIGHLIGHT_TEXT));
                    calculatingButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.BUTTON_BACKGROUND));
                    calculatingButton.getLayoutParams().height = (int) ViewUtil.dipToPixel(activity, 40);
                    calculatingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The three inputs are re-read and passed through normalizeNumber, so
                            // ".5" becomes "0.5" before validation. The fields are overwritten
                            // with the normalized text.
                            AlertHelper.hideKeyboard(activity, v);

                            // normalize data
                            lastClosingPrice = normalizeNumber(lastClosingPriceEditText.getText().toString().trim());
                            stockDividend = normalizeNumber(stockDividendEditText.getText().toString().trim());
                            cashDividend = normalizeNumber(cashDividendEditText.getText().toString().trim());

                            // Clearing the result first also clears referencePrice through its
                            // watcher, so a failed validation leaves no old result to be saved.
                            referencePriceText.setText("");
                            // The checks run in order and stop at the first failure with its own
                            // message. The close must be present, valid and above zero. Each
                            // dividend may be empty, but if given it must be valid and not
                            // negative, and the cash dividend may not exceed the close.
                            if (lastClosingPrice.equals("")) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_PLEASE_BEFORE_YCLOSE"));
                                return;
                            } else if (!isValidNumber(lastClosingPrice)
                                    || Double.parseDouble(lastClosingPrice) <= 0) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_BEFORE_INPUT_ERROR"));
                                return;
                            } else if (!stockDividend.equals("")
                                    && (!isValidNumber(stockDividend)
                                    || Double.parseDouble(stockDividend) < 0)) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
                                return;
                            } else if (!cashDividend.equals("")
                                    && (!isValidNumber(cashDividend)
                                    || Double.parseDouble(cashDividend) < 0
                                    || Double.parseDouble(cashDividend) > Double.parseDouble(lastClosingPrice))) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
                                return;
                            }

                            try {
                                double last = Double.valueOf(lastClosingPrice);
                                double stock = (stockDividend.equals("") ? 0 : Double.valueOf(stockDividend));
                                // An empty dividend counts as 0, so with no dividends the
                                // reference price is the close itself.
                                double cash = (cashDividend.equals("") ? 0 : Double.valueOf(cashDividend));

                                // The stock dividend is divided by 10 before use, so a value of 1
                                // scales the share count by 1.1. For example, close 100, stock 1
                                // and cash 2 give (100 - 2) / 1.1 = 89.0909.
                                double ref = (last - cash) / (1 + (stock / 10));

                                // The tick is chosen from the unrounded price's band, and the
                                // price is then rounded half up to a whole number of ticks.
                                // Tracing 89.0909: the tick is 0.1, 89.0909 / 0.1 = 890.909, which
                                // rounds to 891, and 891 times 0.1 gives 89.1, shown as "89.1".
                                double tick = getTickSize(ref);

                                // round the reference price to a whole number of ticks
                                ref = CalcMath.multiply(roundToLong(CalcMath.divide(ref, tick)), tick);

                                // When the decimal text of the price is longer than 14 characters,
                                // the result switches to text size 12.
                                if (String.valueOf(ref).length() > 14)
                                    referencePriceText.setTextSize(12);

                                referencePriceText.setText(formatNumber(ref, null));
                            } catch (ArithmeticException e) {

                                // ArithmeticException comes from roundToLong when the rounded
                                // value does not fit in a long. Other failures, such as a
                                // non-finite value reaching BigDecimal, land in the generic branch
                                // with the exception message appended.
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_CALCULATING_ERROR", messages.getProperty("FINANCE_TOOL_CALCULATING_ERROR")));
                            } catch (Exception e) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_ERROR") + e.getMessage());
                            }
                        }
                    });

                    pageViews.add(referencePage);
                    break;

                default:
                    View content = inflater.inflate(LayoutIds.tab_calculating_tabcontent2_v3, null);
                    ListView result1ListView = (ListView) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_listview);
                    result1ListView.setCacheColorHint(0x000000);
                    result1ListView.setDivider(null);
                    result1ListView.setDividerHeight(0);
                    // The adapter starts with null data, and setListViewHeight then sizes the list
                    // from whatever rows the adapter reports at this point.
                    resultAdapter = new CalculatingResultAdapter(activity.getApplicationContext(), null);
                    result1ListView.setAdapter(resultAdapter);
                    setListViewHeight(result1ListView);

                    TextView buyAverageTitle = (TextView) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_buy_average_price_title);
                    buyAverageTitle.setText(properties.getProperty("FINANCE_TOOL_BUY_AVG_PRICE_TITLE", ""));
                    avgStockBuyPriceEditText = (DratetoEditText) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_buy_average_price);
                    avgStockBuyPriceEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    avgStockBuyPriceEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    avgStockBuyPriceEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));
                    TextView buyStockTitle = (TextView) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_buy_stock_amount_title);
                    buyStockTitle.setText(properties.getProperty("FINANCE_TOOL_BUY_COUNT_TITLE", ""));
                    buyStockAmountEditText = (DratetoEditText) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_buy_stock_amount);
                    buyStockAmountEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    buyStockAmountEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    buyStockAmountEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));
                    TextView sellAverageTitle = (TextView) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_sell_average_price_title);
                    sellAverageTitle.setText(properties.getProperty("FINANCE_TOOL_SELL_AVG_PRICE_TITLE", ""));
                    avgSellStockPriceEditText = (DratetoEditText) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_sell_average_price);
                    avgSellStockPriceEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    avgSellStockPriceEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    avgSellStockPriceEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));
                    TextView stockDividendTitle2 = (TextView) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_stock_dividends_title);
                    stockDividendTitle2.setText(properties.getProperty("STOCK_GU_LI", ""));
                    plStockDividendEditText = (DratetoEditText) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_stock_dividends);
                    plStockDividendEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    plStockDividendEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    plStockDividendEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));
                    TextView cashDividendTitle2 = (TextView) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_cash_dividends_title);
                    cashDividendTitle2.setText(properties.getProperty("STOCK_CASH_GU_LI", ""));
                    plCashDividendEditText = (DratetoEditText) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_cash_dividends);
                    plCashDividendEditText.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.PAGE_BACKGROUND));
                    plCashDividendEditText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_COLOR));
                    plCashDividendEditText.setHint(properties.getProperty("FINANCE_TOOL_HINT"));

                    avgStockBuyPriceEditText.setText(avgStockBuyPrice);
                    buyStockAmountEditText.setText(buyStockAmount);
                    avgSellStockPriceEditText.setText(avgSellStockPrice);
                    plStockDividendEditText.setText(plStockDividend);
                    plCashDividendEditText.setText(plCashDividend);

                    calculatingButton2 = (Button) content.findViewById(IdRes.androidcht_ui_calculating_tabcontent2_calculating);
                    calculatingButton2.setText(properties.getProperty("FINANCE_TOOL_CALCULATING_BUTTON", ""));
                    calculatingButton2.getLayoutParams().height = (int) ViewUtil.dipToPixel(activity, 40);
                    calculatingButton2.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.BUTTON_BACKGROUND));
                    calculatingButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertHelper.hideKeyboard(activity, v);
                            // The adapter data is cleared and a fresh results list is created on
                            // every press, so a rejected input does not leave the previous run's
                            // rows on screen.
                            resultAdapter.setData(null);

                            results = new ArrayList<CharSequence>();

                            // normalize data
                            String buyAvgPrice = normalizeNumber(avgStockBuyPriceEditText.getText().toString().trim());
                            // All five inputs go through normalizeNumber. Unlike on the reference
                            // page, the saved fields are left as the user typed them.
                            String buyAmount = normalizeNumber(buyStockAmountEditText.getText().toString().trim());
                            String sellAvgPrice = normalizeNumber(avgSellStockPriceEditText.getText().toString().trim());
                            String stockDividendStr = normalizeNumber(plStockDividendEditText.getText().toString().trim());
                            String cashDividendStr = normalizeNumber(plCashDividendEditText.getText().toString().trim());

                            // Presence is checked first for the three required fields, then format
                            // for each. Prices must be above zero, and the share count must be
                            // above zero with no ".". Dividends are optional but may not be
                            // negative, and the cash dividend may not exceed the buy average
                            // price.
                            if (buyAvgPrice.equals("")) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_BUY_AVG_PRICE"));
                                return;
                            } else if (buyAmount.equals("")) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_BUY_COUNT"));
                                return;
                            } else if (sellAvgPrice.equals("")) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_SELL_AVG_PRICE"));
                                return;
                            } else if (!isValidNumber(buyAvgPrice)
                                    || Double.parseDouble(buyAvgPrice) <= 0) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_BUY_AVG_ERROE"));
                                return;
                            } else if (!isValidNumber(buyAmount)
                                    || Double.parseDouble(buyAmount) <= 0
                                    || buyAmount.indexOf(".") >= 0) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_BUY_ERROR"));
                                return;
                            } else if (!isValidNumber(sellAvgPrice)
                                    || Double.parseDouble(sellAvgPrice) <= 0) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_SELL_AVG_ERROR"));
                                return;
                            } else if (!stockDividendStr.equals("")
                                    && (!isValidNumber(stockDividendStr)
                                    || Double.parseDouble(stockDividendStr) < 0)) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_STOCK_GU_LI_INPUT_ERROR"));
                                return;
                            } else if (!cashDividendStr.equals("")
                                    && (!isValidNumber(cashDividendStr)
                                    || Double.parseDouble(cashDividendStr) < 0
                                    || Double.parseDouble(cashDividendStr) > Double.parseDouble(buyAvgPrice))) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_STOCK_CASH_GU_LI_INPUT_ERROR"));
                                return;
                            }

                            try {
                                double buyAvgPriceD = Double.valueOf(buyAvgPrice);
                                double buyAmountD = Double.valueOf(buyAmount);

                                double stockDividendD = (stockDividendStr.equals("") ? 0 : Double.valueOf(stockDividendStr));
                                double cashDividendD = (cashDividendStr.equals("") ? 0 : Double.valueOf(cashDividendStr));
                                double sellAvgPriceD = Double.valueOf(sellAvgPrice);
                                // The buy total is price times shares times 1.001425, rounded half
                                // up to a whole number.
                                long buyFee = roundToLong(buyAvgPriceD * buyAmountD * 1.001425);

                                results.add(String.valueOf(buyFee));

                                double before = Double.valueOf(buyAmount);
                                // This uses the same per-10 scaling as the reference page: shares
                                // after the stock dividend are the shares bought times 1 + stock /
                                // 10, rounded to whole shares.
                                double mult = 1 + (stockDividendD / 10);

                                long afterStockDividend = roundToLong(CalcMath.multiply(before, mult));

                                results.add(String.valueOf(afterStockDividend));

                                // The adjusted cost per share is rounded to two decimals. It is
                                // shown in the list but not used in the net figure.
                                double afterCashGuLi = roundTo((buyAvgPriceD - cashDividendD) / (1 + (stockDividendD / 10)), 2);

                                results.add(String.valueOf(afterCashGuLi));

                                // The sell total uses the share count after the stock dividend and
                                // the factor 0.995575. The cash dividend below uses the shares
                                // originally bought.
                                long sellFee = roundToLong(sellAvgPriceD * afterStockDividend * 0.995575);

                                results.add(String.valueOf(sellFee));

                                long beforeCashDividend = roundToLong(cashDividendD * buyAmountD);

                                results.add(String.valueOf(beforeCashDividend));

                                // Worked example with buy 50 x 1000, sell 55, stock 1 and cash 2.
                                // The buy total is 50071 (from 50071.25), the shares become 1100,
                                // the adjusted cost is 43.64, the sell total is 60232 (from
                                // 60232.2875) and the cash is 2000. The net is 60232 + 2000 -
                                // 50071 = 12161, shown as "12161".
                                double total = sellFee + beforeCashDividend - buyFee;

                                String result = formatNumber(total, null);

                                results.add(result);

                                // The adapter receives the list only after all six entries have
                                // been added.
                                resultAdapter.setData(results);
                            } catch (ArithmeticException e) {

                                showErrorDialog(messages.getProperty("FINANCE_TOOL_CALCULATING_ERROR", messages.getProperty("FINANCE_TOOL_CALCULATING_ERROR")));
                            } catch (Exception e) {
                                showErrorDialog(messages.getProperty("FINANCE_TOOL_ERROR") + e.getMessage());
                            }
                        }
                    });

                    pageViews.add(content);
                    break;
            }
        }

        // The pager shows the prebuilt views, and the subTabIndex restored from preferences
        // selects the opening page.
        pagerAdapter = new CalculatingPagerAdapter(pageViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(subTabIndex);

        // Each watcher copies the text into its field on every change, and onSaveInstanceState
        // stores those fields rather than reading the views.
        lastClosingPriceEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastClosingPrice = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        stockDividendEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stockDividend = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        cashDividendEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cashDividend = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Watching the result view keeps referencePrice in step with both the calculated output
        // and the clearing at the start of each calculation.
        referencePriceText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                referencePrice = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        avgStockBuyPriceEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                avgStockBuyPrice = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        buyStockAmountEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                buyStockAmount = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        avgSellStockPriceEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                avgSellStockPrice = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        plStockDividendEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                plStockDividend = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        plCashDividendEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                plCashDividend = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the result list on resume, which is how results restored from the bundle reach
        // the new adapter. The value is null when nothing has been calculated.
        resultAdapter.setData(results);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // These keys must match the ones read at the top of onCreateView.
        bundle.putString("LastClosingPrice", lastClosingPrice);
        bundle.putString("StockDividend", stockDividend);
        bundle.putString("CashDividend", cashDividend);
        bundle.putString("XdXrReferencePrice", referencePrice);
        bundle.putString("AvgStockBuyPrice", avgStockBuyPrice);
        bundle.putString("BuyStockAmount", buyStockAmount);
        bundle.putString("AvgSellStockPrice", avgSellStockPrice);
        bundle.putString("PLStockDividend", plStockDividend);
        bundle.putString("PLCashDividend", plCashDividend);
        bundle.putCharSequenceArrayList("results", results);
    }

    /**
     * The highlight follows the subTabIndex field: the selected sub-tab gets the highlight color
     * and pressed background, and the other gets normal text and the plain background. The method
     * then writes both the top tab index and the "tab=sub" record that onCreate parses.
     */
    private void updateTabStyles(int selectedIndex) {
        if (subTabIndex == 0) {
            subTabOneText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));
            subTabTwoText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));

            subTabOneText.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
            subTabTwoText.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
        } else {
            subTabOneText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
            subTabTwoText.setTextColor(SkinUtility.getSkinColor(ThemeAttr.TEXT_HIGHLIGHT));

            subTabOneText.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
            subTabTwoText.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
        }

        PreferenceStore pStore = new PreferenceStore(activity);
        pStore.load();

        pStore.putInt("FINANCE_TOOL_TAB_INDEX", tabIndex);
        pStore.putString("FINANCE_TOOL_EXCLUDE_TAB_RECORD_V3", tabIndex + "=" + subTabIndex);

    }

    /**
     * Only a leading "." is changed, by prefixing "0". Null and empty input are returned
     * unchanged, and any other text passes through for isValidNumber to judge.
     */
    private String normalizeNumber(String number) {

        if (number == null || number.equals(""))
            return number;
        else if (number.indexOf(".") == 0)
            number = "0" + number;

        return number;
    }

    /**
     * The bands include their lower bound and exclude their upper one: 9.99 uses 0.01, 10 uses
     * 0.05, 999 uses 1, and 1000 or more uses 5. The one caller passes a price of at least 0,
     * because the cash dividend is checked not to exceed the close.
     */
    private double getTickSize(double price) {
        double tick = 0;

        if (price >= 0 && price < 10)
            tick = 0.01;
        else if (price >= 10 && price < 50)
            tick = 0.05;
        else if (price >= 50 && price < 100)
            tick = 0.1;
        else if (price >= 100 && price < 500)
            tick = 0.5;
        else if (price >= 500 && price < 1000)
            tick = 1;
        else
            tick = 5;

        return tick;
    }

    /**
     * A null or blank format falls back to "#.##", which gives at most two decimals, drops
     * trailing zeros and adds no grouping, so 12161.0 prints "12161" and 89.1 prints "89.1".
     * DecimalFormat rounds half even by default.
     */
    public static String formatNumber(double src, String format) {

        if (format == null || format.trim().equals(""))
            format = "#.##";

        DecimalFormat decimalFormat = new DecimalFormat(format);

        return decimalFormat.format(src);
    }

    /**
     * Going through String.valueOf makes BigDecimal start from the double's shortest decimal text,
     * so a value printed as 43.635 rounds half up to 43.64.
     */
    private double roundTo(double src, int scale) {
        BigDecimal b = new BigDecimal(String.valueOf(src));

        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Rounds half up to a whole number. longValueExact throws ArithmeticException when the result
     * is outside the long range, and the calculators catch it. Non-finite input makes the
     * BigDecimal constructor throw NumberFormatException instead.
     */
    private long roundToLong(double src) {
        BigDecimal b = new BigDecimal(String.valueOf(src));

        return b.setScale(0, BigDecimal.ROUND_HALF_UP).longValueExact();
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers, so the
     * list takes its full height instead of scrolling. With no adapter it does nothing.
     */
    public static void setListViewHeight(ListView listView) {
        // 取得 ListView 對應的 Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        // 依照子項目數量逐一加總 ListView 的總高度
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        // Each row is built fresh, without a recycled view, and measured with the list's current
        // width as an upper bound.
        for (int index = 0; index < listAdapter.getCount(); index++) {
            // listAdapter.getCount() 為子項目數量
            View listItem = listAdapter.getView(index, null, listView);

            // 計算子項目 View 的寬高
            listItem.measure(widthMeasureSpec, 0);

            // 計算子項目總高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // 取得 ListView 的 LayoutParams
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // 最後加上分隔線總高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        // 將the params (最後計算後的高度) 放置到 ListView 上
        listView.setLayoutParams(params);
        // The divider total counts one divider fewer than the number of rows.
        listView.requestLayout();
    }

    /**
     * Shows a one-button notice titled by MSG_NOTIFICATION, whose confirm button only cancels the
     * dialog. Each validation failure returns right after calling this, so one press shows one
     * message.
     */
    private void showErrorDialog(String message) {
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        DialogUtil.createAlertDialog(activity, -999,
                        properties.getProperty("MSG_NOTIFICATION"), message,
                        properties.getProperty("CONFIRM"), onclickListener, false)
                .show();
    }

    /**
     * Accepts digits with an optional "." that must be followed by at least one digit, so "5." and
     * "." fail, and signs and commas fail. ".5" passes here, though callers normalize it first.
     * Null and empty input return false.
     */
    public boolean isValidNumber(String number) {
        boolean validate = true;

        Pattern pattern = null;
        Matcher matcher = null;

        if (number == null || number.equals(""))
            return false;

        pattern = Pattern.compile("^\\d*(\\.\\d{1,})?$");

        matcher = pattern.matcher(number);
        validate = matcher.matches();

        // reject a leading zero in the integer part, e.g. "01.5"
        if (validate && number.indexOf(".") > 0) {
            // When a "." comes after the first character, an integer part longer than one
            // character that starts with "0" is rejected, so "01.5" fails while "0.5" and "10.5"
            // pass.
            if (number.substring(0, number.indexOf(".")).length() > 1
                    && number.substring(0, number.indexOf(".")).substring(0, 1).equals("0")) {
                validate = false;
            }
        }

        return validate;
    }

    /**
     * Serves the prebuilt page views. instantiateItem adds a position's view and returns the view
     * itself as the key, isViewFromObject compares by identity, and destroyItem removes that same
     * view so it can be added again later.
     */
    private class CalculatingPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> titles;

        public CalculatingPagerAdapter(ArrayList<View> pageViews, ArrayList<String> titles) {
            this.pageViews = pageViews;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // The count comes from the titles list, which has one entry per page built in
            // onCreateView.
            if (pageViews == null)
                return 0;
            else
                return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
