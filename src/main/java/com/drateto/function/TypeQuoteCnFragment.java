/*
 * Adapts the TypeQuoteFragment list for the "CN" function group, supplying its two action bars and
 * its row styling. The sub-layer bar has a back button that resets the inherited layer state to
 * layer 1 with the CN codes and names from configProperties, then sends message 1 to handler. The
 * main-layer bar's button opens the side menu instead. The item hooks supply a 48 dp full-width
 * row layout, a visible arrow, a theme text color, a transparent base background, and alternating
 * even/odd theme backgrounds applied in onBindItem.
 */
package com.drateto.function;

import android.graphics.Color;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class TypeQuoteCnFragment extends TypeQuoteFragment {
    private final String quoteTypeName = "TypeQuoteCNV3";
    private final boolean enabled = false;

    public TypeQuoteCnFragment() {
    }

    @Override
    protected void buildSubLayer(LayoutInflater inflater, ViewGroup container) {
        Button ibLeft = null;
        TextView tvCenter = null;
        View tvRight = null;
        // Each call inflates a fresh bar and installs it as the action bar's custom view at the
        // end.
        View actionbarSimpleV2 = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        ibLeft = (Button) actionbarSimpleV2.findViewById(R.id.left);
        // The back icon marks the sub layer. The button is set to 30×30 dp with a 5 dp left
        // margin.
        ibLeft.setBackgroundResource(R.drawable.btn_back_2);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All shared fields are assigned before the message is sent, so the code that
                // handles message 1 sees the complete CN state.
                currentLayer = 1;
                currentFunctionId = "CN";
                currentFunctionName = messages.getProperty("TYPE_QUOTE_CN_TITLE");
                // Config keys come from the function id, so "CN" reads "CN_Code" and "CN_Name". A
                // value such as "A,B" splits into ["A","B"]. Both keys must exist, because a null
                // value would throw on split.
                functionIds = configProperties.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = configProperties.getProperty(currentFunctionId + "_Name").split(",");
                handler.sendEmptyMessage(1);

            }
        });
        // Also stores the title view in the inherited actionBarTitle field, so it can be updated
        // later.
        tvCenter = (TextView) (actionBarTitle = actionbarSimpleV2.findViewById(R.id.text));
        tvCenter.setText(currentFunctionName);
        tvRight = actionbarSimpleV2.findViewById(R.id.right);
        tvRight.setVisibility(View.GONE);
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionbarSimpleV2);
    }

    @Override
    protected void buildMainLayer(LayoutInflater inflater, ViewGroup container) {
        Button ibLeft = null;
        TextView tvCenter = null;
        View tvRight = null;
        View actionbarSimpleV2 = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        ibLeft = (Button) actionbarSimpleV2.findViewById(R.id.left);
        // The main layer uses the menu icon, with the same 30 dp size and 5 dp margin as the sub
        // layer.
        ibLeft.setBackgroundResource(R.drawable.btn_menu);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).leftMargin = (int) ViewUtil.dpToPx(activity, 5);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).width = (int) ViewUtil.dpToPx(activity, 30);
        ((ViewGroup.MarginLayoutParams) ibLeft.getLayoutParams()).height = (int) ViewUtil.dpToPx(activity, 30);
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuController.openMenu();
            }
        });
        tvCenter = (TextView) (actionBarTitle = actionbarSimpleV2.findViewById(R.id.text));
        tvCenter.setText(currentFunctionName);
        tvRight = actionbarSimpleV2.findViewById(R.id.right);
        tvRight.setVisibility(View.GONE);
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionbarSimpleV2);
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.item_menu_common_v3;
    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Each row fills the list width and is 48 dp tall, converted to pixels.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48));
    }


    @Override
    protected int getItemTextColor() {
        return ThemeColor.getSkinColor(ThemeAttr.listItemTextColor);
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        // The base color is transparent; the visible row color comes from onBindItem.
        return Color.TRANSPARENT;
    }

    @Override
    protected void onBindItem(View item, int position) {
        // Alternate row backgrounds
        if (position % 2 == 0) {
            // Even positions (0, 2, …) get the even-row theme color, and odd positions (1, 3, …)
            // get the odd-row color.
            item.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.listItemEvenBackground));
        } else {
            item.setBackgroundColor(ThemeColor.getSkinColor(ThemeAttr.listItemOddBackground));
        }
    }
}
