/*
 * The page collects one product entry for the investment calculator. The search returns only a
 * stock id, so the product is first queried from the quote server and kept in item. The click
 * listeners update orderMode and chargeInfo. confirm checks the typed price and amount before
 * sending everything back.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.InvestFeeSettingDialog;
import com.drateto.widget.object.InvestProductChargeInfo;

import java.util.ArrayList;

import app.net.ByteCodec;
import app.net.PacketListener;
import app.net.TelegramResponse;
import dialog.DialogUtil;
import request.RequestBuilder;

/**
 * The investment calculator's add page (event InvestAddProduct): the product picked in InvestSearchFragment (its
 * SelectedSTKId, result 65536) and priced by the quote server, long (order mode 1) or short (2), the price and the
 * shares, and the fee rates of InvestFeeSettingDialog. Confirming hands them to the calculator that opened the page for
 * its result (ToggleStatus, CurrentSTKItem, ChargeInfo, Amount, Price). A screen lays out its views through the hooks.
 */
public abstract class AlertHelper extends BaseFragment {
    /**
     * inflateViews must set actionBarView, actionBarBackButton, actionBarEditButton and
     * actionBarTitle; onCreateView binds the others from fragment_invest_add_product.
     */
    protected View actionBarView, actionBarAddButton, contentView, nameTitleView;
    protected Button actionBarBackButton, actionBarTitle, priceAddButton;
    protected TextView actionBarEditButton, headerRow, priceTitleView, selfChooseTitleView, bottomLayout;
    protected TextView nextPageButton, prevPageButton, pageCountView, pageDialog;
    protected EditText otherPriceLayout, otherPriceIcon;
    /**
     * Null until a search result is parsed. It outlives the view, so a rebuilt view shows it again
     * through bindItem.
     */
    private STKItem item;
    /**
     * Defaults to long. The click listeners change it, so confirm reports the last choice.
     */
    private int orderMode = 1;
    /**
     * One object for the page's life: the fee dialog is built with it, its listener writes into
     * it, and confirm sends it as is.
     */
    private final InvestProductChargeInfo chargeInfo = new InvestProductChargeInfo();

    /** Inflates the action bar and binds its back button, title and right button. */
    protected abstract void inflateViews(LayoutInflater inflater, ViewGroup container);

    /** Shows the picked product (null before one is picked). */
    protected abstract void bindItem(STKItem item);

    /** Shows the order mode: 1 long, 2 short. */
    protected abstract void applyOrderMode(int orderMode);

    protected abstract void applyTextColors();

    protected abstract void applyLabels();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because the next lines use the action bar views that inflateViews sets.
        inflateViews(inflater, container);
        actionBarBackButton.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        actionBarEditButton.setText(languageProps.getProperty("INVESTCALCULATING_TITLE_ADD", ""));
        actionBarEditButton.setTextColor(Color.WHITE);
        actionBarTitle.setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(actionBarView);

        View root = inflater.inflate(R.layout.fragment_invest_add_product, container, false);
        contentView = root.findViewById(R.id.invest_add_line);
        nextPageButton = root.findViewById(R.id.invest_add_product_title);
        headerRow = root.findViewById(R.id.invest_add_product);
        nameTitleView = root.findViewById(R.id.invest_add_search);
        prevPageButton = root.findViewById(R.id.invest_add_type_title);
        priceTitleView = root.findViewById(R.id.invest_add_long);
        priceAddButton = root.findViewById(R.id.invest_add_short);
        pageCountView = root.findViewById(R.id.invest_add_price_title);
        otherPriceLayout = root.findViewById(R.id.invest_add_price);
        pageDialog = root.findViewById(R.id.invest_add_amount_title);
        otherPriceIcon = root.findViewById(R.id.invest_add_amount);
        selfChooseTitleView = root.findViewById(R.id.invest_add_fee);
        // The confirm view is stored under both names, so actionBarAddButton and bottomLayout
        // refer to one view.
        actionBarAddButton = bottomLayout = root.findViewById(R.id.invest_add_confirm);

        priceTitleView.setText(languageProps.getProperty("INVESTCALCULATING_MULTIPLE", ""));
        priceAddButton.setText(languageProps.getProperty("INVESTCALCULATING_EMPTY", ""));
        selfChooseTitleView.setText(languageProps.getProperty("INVESTCALCULATING_SETTING_CHARGE", ""));
        bottomLayout.setText(languageProps.getProperty("CONFIRM", ""));
        // The hooks run after every view is found, so they may style any field. On a first open
        // bindItem receives null.
        applyLabels();
        applyTextColors();
        applyOrderMode(orderMode);
        bindItem(item);

        nameTitleView.setOnClickListener(v -> openSearch());
        headerRow.setOnClickListener(v -> openSearch());
        // The assignment inside the call stores the mode before it is shown; 896 does the same for
        // short.
        priceTitleView.setOnClickListener(v -> applyOrderMode(orderMode = 1));
        priceAddButton.setOnClickListener(v -> applyOrderMode(orderMode = 2));
        selfChooseTitleView.setOnClickListener(v -> {
            InvestFeeSettingDialog dialog = new InvestFeeSettingDialog(activity, chargeInfo);
            dialog.setupViews(activity);
            // The listener copies the four rates into chargeInfo, the same object the dialog was
            // given.
            dialog.setListener((fee, discount, tax, taxLoan) -> {
                chargeInfo.setCharge(fee);
                chargeInfo.setDiscount(discount);
                chargeInfo.setTransactionTax(tax);
                chargeInfo.setLoanTax(taxLoan);
            });
            dialog.show();
        });
        bottomLayout.setOnClickListener(v -> confirm());
        return root;
    }

    private void openSearch() {
        Bundle request = new Bundle();
        request.putString("FunctionType", "EventManager");
        request.putString("FunctionEvent", "InvestSearch");
        // 65536 is the code onEventResult matches to tell this result from others.
        pageNavigator.openForResult(request, 65536, this);
    }

    /** The product picked in the search: its quote from the quote server. */
    @Override
    public void onEventResult(int requestCode, Bundle data) {
        if (requestCode != 65536) return;
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildStockQuery(data.getString("SelectedSTKId")),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // An empty parse returns early and leaves the current item unchanged.
                        ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data)).items;
                        if (items.isEmpty()) return;
                        // The item is set and shown on the UI thread. getView() is null when the
                        // view was destroyed while the query ran; the stored item is then bound
                        // when the view is made again.
                        activity.runOnUiThread(() -> {
                            item = items.get(0);
                            if (getView() != null) bindItem(item);
                        });
                    }

                    @Override
                    public void onClosed() {
                    }
                });
    }

    /** Hands the entries to the calculator; with no product picked it opens the search, and an entry left blank shows its hint. */
    private void confirm() {
        String price = otherPriceLayout.getText().toString(), amount = otherPriceIcon.getText().toString();
        // The price must be digits with an optional decimal part: 12.5 passes, 12. and .5 fail.
        // The amount must be a whole number with no leading zero, so 0 fails. The length check
        // runs before parseLong, so an amount of 11 or more digits never reaches it. 2147483648
        // has ten digits but exceeds Integer.MAX_VALUE, so it is rejected too. The price is
        // checked first, and the first failing field supplies the hint.
        EditText blank = !price.matches("\\d+(\\.\\d+)?") ? otherPriceLayout : !amount.matches("[1-9]\\d*") || amount.length() > 10 || Long.parseLong(amount) > Integer.MAX_VALUE ? otherPriceIcon : null;
        // A missing product takes precedence over a bad entry: the search opens again and no hint
        // shows.
        if (item == null) {
            openSearch();
        } else if (blank != null) {
            DialogUtil.createMessageDialog(activity, String.valueOf(blank.getHint())).show();
        } else {
            Intent result = new Intent();
            result.putExtra("ToggleStatus", orderMode);
            result.putExtra("CurrentSTKItem", item);
            result.putExtra("ChargeInfo", chargeInfo);
            result.putExtra("Amount", Integer.parseInt(amount));
            result.putExtra("Price", Double.parseDouble(price));
            // The result goes to the target fragment under its own request code before the page is
            // popped.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            getParentFragmentManager().popBackStack();
        }
    }
}
