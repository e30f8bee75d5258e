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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;

import app.util.SkinUtility;
import theme.ThemeAttr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dialog.DialogUtil;

/**
 * The investment calculator's close page (event InvestClosePosition): the holding handed as EditProduct, closed at a
 * price for some or all of its shares (the current price and all shares to start with). Confirming hands the calculator
 * what stays held (UnrealizeProduct) and what was closed (CloseProduct), the closed part priced as the calculator prices a
 * holding at the default fee rates: a long one's sale after tax and fee less its shares' cost, a short one's shares' cost
 * less the buy-back and fee. A part goes back for the page's request code; the whole holding as the close event 69633,
 * on which the calculator also deletes the holding.
 */
public class InvestClosePositionFragment extends BaseFragment {
    private InvestProductDataObject holding;
    private EditText priceEdit, amountEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holding = (InvestProductDataObject) getArguments().getSerializable("EditProduct");
        boolean isShort = "2".equals(holding.getType());

        View actionBar = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        Button back = actionBar.findViewById(IdRes.left);
        back.setBackgroundResource(DrawableIds.btn_back_2);
        back.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        TextView title = actionBar.findViewById(IdRes.text);
        title.setText(languageProps.getProperty("INVESTCALCULATING_BUTTON1", ""));
        title.setTextColor(Color.WHITE);
        actionBar.findViewById(IdRes.right).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(actionBar);

        View root = inflater.inflate(R.layout.fragment_invest_add_product, container, false);
        ((TextView) root.findViewById(R.id.invest_add_product_title)).setText(label("INVESTCALCULATING_PRODUCT_TITLE"));
        ((TextView) root.findViewById(R.id.invest_add_product)).setText(holding.getProductId() + " " + holding.getProductName());
        root.findViewById(R.id.invest_add_search).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.invest_add_type_title)).setText(label("INVESTCALCULATING_BUY_SELL_BUTTON"));
        root.findViewById(isShort ? R.id.invest_add_long : R.id.invest_add_short).setVisibility(View.GONE);
        ((TextView) root.findViewById(isShort ? R.id.invest_add_short : R.id.invest_add_long))
                .setText(languageProps.getProperty(isShort ? "INVESTCALCULATING_EMPTY" : "INVESTCALCULATING_MULTIPLE", ""));
        ((TextView) root.findViewById(R.id.invest_add_price_title)).setText(label("INVESTCALCULATING_PRICE_TITLE"));
        ((TextView) root.findViewById(R.id.invest_add_amount_title)).setText(label("INVESTCALCULATING_STOCK_COUNT_TITLE"));
        // closing a long holding sells it, closing a short one buys it back
        priceEdit = root.findViewById(R.id.invest_add_price);
        priceEdit.setHint(languageProps.getProperty(isShort ? "INVEST_PRICE_BUY_HINT" : "INVEST_PRICE_SELL_HINT"));
        priceEdit.setText(holding.getCurrPrice());
        amountEdit = root.findViewById(R.id.invest_add_amount);
        amountEdit.setHint(languageProps.getProperty(isShort ? "INVEST_STOCK_COUNT_BUY_HINT" : "INVEST_STOCK_COUNT_SELL_HINT"));
        amountEdit.setText(holding.getStockAmount());
        root.findViewById(R.id.invest_add_fee).setVisibility(View.GONE);
        TextView confirm = root.findViewById(R.id.invest_add_confirm);
        ((LinearLayout.LayoutParams) confirm.getLayoutParams()).weight = 1;
        // styled as the add page (InvestCalculatingHeader): the skin's text colour, the product and the entries on the header's
        // colour, the product filling its row, the side chosen, the confirm button the skin's
        for (int id : new int[] {R.id.invest_add_product_title, R.id.invest_add_product, R.id.invest_add_type_title, R.id.invest_add_long,
                R.id.invest_add_short, R.id.invest_add_price_title, R.id.invest_add_price, R.id.invest_add_amount_title, R.id.invest_add_amount,
                R.id.invest_add_confirm})
            ((TextView) root.findViewById(id)).setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        for (int id : new int[] {R.id.invest_add_product, R.id.invest_add_price, R.id.invest_add_amount})
            root.findViewById(id).setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
        ((LinearLayout.LayoutParams) root.findViewById(R.id.invest_add_product).getLayoutParams()).weight = 1;
        root.findViewById(isShort ? R.id.invest_add_short : R.id.invest_add_long)
                .setBackgroundResource(isShort ? DrawableIds.btn_invest_add_green_pressed : DrawableIds.btn_invest_add_red_pressed);
        confirm.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.bottomBackground));
        root.findViewById(R.id.invest_add_line).setVisibility(View.GONE);
        confirm.setText(languageProps.getProperty("CONFIRM", ""));
        confirm.setOnClickListener(v -> confirm());
        return root;
    }

    /** A label without its colon, as the add page shows it. */
    private String label(String key) {
        return languageProps.getProperty(key, "").split(":")[0];
    }

    /** Closes the shares entered at the price entered; an entry left blank shows its hint, more shares than held a refusal. */
    private void confirm() {
        String price = priceEdit.getText().toString().trim(), amount = amountEdit.getText().toString().trim();
        long held = Long.parseLong(holding.getStockAmount());
        if (!price.matches("\\d+(\\.\\d+)?")) {
            DialogUtil.createMessageDialog(activity, String.valueOf(priceEdit.getHint())).show();
        } else if (!amount.matches("[1-9]\\d*")) {
            DialogUtil.createMessageDialog(activity, String.valueOf(amountEdit.getHint())).show();
        } else if (Long.parseLong(amount) > held) {
            DialogUtil.createMessageDialog(activity, String.format(languageProps.getProperty("INVESTCALCULATING_CLOSE_AMOUNT_ALERT", ""), held)).show();
        } else {
            close(Double.parseDouble(price), Long.parseLong(amount), held);
        }
    }

    private void close(double price, long count, long held) {
        InvestProductChargeInfo rates = new InvestProductChargeInfo();
        double cost = count * Double.parseDouble(holding.getCostPrice());
        double fee = Math.max(20, Math.ceil(count * price * Double.parseDouble(rates.getCharge())
                * Double.parseDouble(rates.getDiscount()) / 10));
        double profit = "2".equals(holding.getType()) ? cost - count * price - fee
                : count * price * (1 - Double.parseDouble(rates.getTransactionTax())) - fee - cost;

        InvestProductDataObject closed = new InvestProductDataObject();
        closed.setCalculateType("1");
        closed.setProductId(holding.getProductId());
        closed.setProductName(holding.getProductName());
        closed.setType(holding.getType());
        closed.setStockAmount(String.valueOf(count));
        closed.setCurrPrice(String.valueOf(price));
        closed.setCostPrice(holding.getCostPrice());
        closed.setClosePrice(String.valueOf(price));
        closed.setProfitAndLoss(String.valueOf(profit));
        closed.setProfitAndLossRate(String.valueOf(profit / cost * 100));
        closed.setClosePositionDate(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        closed.setTotalCost(String.valueOf(cost));
        closed.setPrice(holding.getPrice());
        closed.setClosedTotalCost(cost);
        closed.setClosedNetProfit(profit);

        // what stays held keeps its cost price; its cost and profit shrink with its shares until the next quote
        double kept = (double) (held - count) / held;
        holding.setStockAmount(String.valueOf(held - count));
        holding.setTotalCost(String.valueOf(Double.parseDouble(holding.getTotalCost()) * kept));
        holding.setProfitAndLoss(String.valueOf(Double.parseDouble(holding.getProfitAndLoss()) * kept));

        Bundle result = new Bundle();
        result.putSerializable("UnrealizeProduct", holding);
        result.putSerializable("CloseProduct", closed);
        if (count == held) {
            ((BaseFragment) getTargetFragment()).onEventResult(69633, result);
        } else {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtras(result));
        }
        getParentFragmentManager().popBackStack();
    }
}
