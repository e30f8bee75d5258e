/*
 * Shows the invest calculator header by filling in view fields it inherits from AlertHelper.
 * inflateViews builds the action bar from the long-button layout. The other overrides then change
 * the inherited views: bindItem writes the product line, applyOrderMode sets margins, skin
 * backgrounds and buy or sell hints, applyTextColors sets text colours and sizes, and applyLabels
 * sets the column captions. Each hook dereferences inherited views without null checks, so those
 * views must already exist when it runs.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.SkinUtility;

import theme.ThemeAttr;

import com.drateto.variable.object.STKItem;

/**
 * Invest calculator screen for the long-button action bar; restyles the inherited views with skin colours.
 */
public class InvestCalculatingHeader extends AlertHelper {

    private final String s_colorRedDark = "#2a0506";
    private final String s_colorGreenDark = "#051b06";
    private final String s_colorRedDeep = "#4c0000";
    private final String s_colorGreenDeep = "#002d00";

    @Override
    protected void inflateViews(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated with attachToRoot false, so it is not added to the container here
        // and the caller must place it.
        actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_long_button, container, false);
        actionBarBackButton = (Button) actionBarView.findViewById(IdRes.left);
        actionBarBackButton.setBackgroundResource(DrawableIds.btn_back_2);
        actionBarEditButton = (TextView) actionBarView.findViewById(IdRes.text);
        actionBarTitle = (Button) actionBarView.findViewById(IdRes.right);
    }

    @Override
    protected void bindItem(STKItem item) {
        // Concatenating a null code or name would print the text "null", so any missing piece
        // clears the row instead; code "A1" and name "Foo" give "A1 Foo".
        if (item == null || item.code == null || item.name == null) {
            headerRow.setText("");
        } else {
            headerRow.setText(item.code + " " + item.name);
        }
    }

    /**
     * The four 10dp left margins are set before the mode check, so they apply for every orderMode
     * value. Each dp value is converted and truncated to whole pixels; at density 1.5, 10dp
     * becomes 15px. The casts require each view's parent to be a LinearLayout.
     */
    @Override
    protected void applyOrderMode(int orderMode) {

        ((LinearLayout.LayoutParams) headerRow.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams) otherPriceLayout.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams) otherPriceIcon.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
        ((LinearLayout.LayoutParams) priceTitleView.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 10);

        // Mode 1 uses the buy hints and red drawables, and mode 2 uses the sell hints and green
        // drawables. Any other value leaves the backgrounds and hints as they were.
        if (orderMode == 1) {
            headerRow.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
            otherPriceLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
            otherPriceLayout.setHint(languageProps.getProperty("INVEST_PRICE_BUY_HINT"));
            otherPriceIcon.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
            otherPriceIcon.setHint(languageProps.getProperty("INVEST_STOCK_COUNT_BUY_HINT"));

            priceTitleView.setBackgroundResource(DrawableIds.btn_invest_add_red_pressed);
            priceAddButton.setBackgroundResource(DrawableIds.btn_invest_add_red);
            actionBarAddButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.addButtonBackground));
            selfChooseTitleView.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.selfChooseBackground));
            bottomLayout.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.bottomBackground));
        } else if (orderMode == 2) {
            headerRow.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
            otherPriceLayout.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
            otherPriceLayout.setHint(languageProps.getProperty("INVEST_PRICE_SELL_HINT"));
            otherPriceIcon.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.headerBackground));
            otherPriceIcon.setHint(languageProps.getProperty("INVEST_STOCK_COUNT_SELL_HINT"));

            priceTitleView.setBackgroundResource(DrawableIds.btn_invest_add_green);
            priceAddButton.setBackgroundResource(DrawableIds.btn_invest_add_green_pressed);
            actionBarAddButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.addButtonBackground));
            selfChooseTitleView.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.selfChooseBackground));
            bottomLayout.setBackgroundResource(SkinUtility.getSkinColor(ThemeAttr.bottomBackground));
        }
    }

    @Override
    protected void applyTextColors() {
        // Each block below edits the view's existing LayoutParams object in place without calling
        // setLayoutParams, so the new values are used on the next layout pass.
        LinearLayout.LayoutParams layoutParams;

        nextPageButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        prevPageButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        pageCountView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        pageDialog.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        // 價格button
        layoutParams = (LinearLayout.LayoutParams) priceTitleView.getLayoutParams();
        priceTitleView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        // The price button gets a fixed 40dp height with 5dp above and below it; at density 2 that
        // is 80px high with 10px margins.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, 40);
        layoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);
        layoutParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, 5);

        // 調盤
        layoutParams = (LinearLayout.LayoutParams) priceAddButton.getLayoutParams();
        priceAddButton.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, 40);
        layoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);
        layoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 5);
        layoutParams.bottomMargin = (int) DisplayUtil.dpToPx(activity, 5);

        layoutParams = (LinearLayout.LayoutParams) selfChooseTitleView.getLayoutParams();
        selfChooseTitleView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        // selfChooseTitleView and bottomLayout both take weight 1, so in a horizontal parent they
        // split the leftover width equally. Their 10/5 and 5/10 dp side margins mirror each other.
        layoutParams.weight = 1.0f;
        layoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 10);
        layoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 5);
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, 40);

        layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayout.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        layoutParams.weight = 1.0f;
        layoutParams.height = (int) DisplayUtil.dpToPx(activity, 40);
        layoutParams.leftMargin = (int) DisplayUtil.dpToPx(activity, 5);
        layoutParams.rightMargin = (int) DisplayUtil.dpToPx(activity, 10);

        // The content area is hidden, and the name title becomes a 40dp square that uses the
        // search drawable as its background.
        contentView.setVisibility(View.GONE);
        nameTitleView.setBackgroundResource(DrawableIds.tbar_search_n);
        nameTitleView.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 40);
        nameTitleView.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);

        layoutParams = (LinearLayout.LayoutParams) headerRow.getLayoutParams();
        headerRow.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        // Left gravity plus weight 1 lets the header text fill the remaining row width, starting
        // from the left edge.
        headerRow.setGravity(Gravity.LEFT);
        layoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);
        layoutParams.weight = 1.0f;

        layoutParams = (LinearLayout.LayoutParams) otherPriceLayout.getLayoutParams();
        otherPriceLayout.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        layoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);

        layoutParams = (LinearLayout.LayoutParams) otherPriceIcon.getLayoutParams();
        otherPriceIcon.setTextColor(SkinUtility.getSkinColor(ThemeAttr.textColor));
        layoutParams.topMargin = (int) DisplayUtil.dpToPx(activity, 5);

    }

    @Override
    protected void applyLabels() {
        // Each caption is the part of the property value before the first colon; "Product:extra"
        // shows "Product", and a value with no colon is used whole. If the key is missing,
        // getProperty returns null and split throws.
        nextPageButton.setText(languageProps.getProperty("INVESTCALCULATING_PRODUCT_TITLE").split(":")[0]);
        prevPageButton.setText(languageProps.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON").split(":")[0]);
        pageCountView.setText(languageProps.getProperty("INVESTCALCULATING_PRICE_TITLE").split(":")[0]);
        pageDialog.setText(languageProps.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE").split(":")[0]);
    }
}
