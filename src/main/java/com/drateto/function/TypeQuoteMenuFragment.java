/*
 * Builds the action bars and row styling for a two-level quote menu. On the root level, the left
 * button toggles the side menu. On the sub level, the left button resets the menu state to the US
 * entry at layer 1 and sends message 1 to the message handler. Rows have a fixed height, a visible
 * arrow and alternating theme colors by position.
 */
package com.drateto.function;

import android.app.ActionBar;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class TypeQuoteMenuFragment extends BaseTypeQuoteFragment {
    private final String tag2 = "TypeQuoteUSV3";
    private final boolean debug = false;

    @Override
    protected void createSubLayerView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Sub-level bar. The left button is the back icon, sized 30 by 30 and offset 5 from the
        // left, with each value converted through ViewUtil.toPixels.
        final View customNav = inflater.inflate(LayoutIds.actionbar_normal_v2, viewGroup, false);
        final Button leftButton = (Button) customNav.findViewById(IdRes.left);
        leftButton.setBackgroundResource(DrawableIds.btn_back_2);
        ((MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.toPixels(activity, 5);
        ((MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.toPixels(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.toPixels(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.toPixels(activity, 5);
        ((MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.toPixels(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.toPixels(activity, 30);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back resets the shared fields the list reads: layer 1, function id US, and
                // ids and names taken from the config keys US_Code and US_Name as comma-separated
                // lists. For example, "A,B" under US_Code gives two ids.
                currentLayer = 1;
                currentFunctionId = "US";
                currentFunctionName = strings.getProperty("TYPE_QUOTE_US_TITLE");
                functionIds = config.getProperty(currentFunctionId + "_Code").split(",");
                functionNames = config.getProperty(currentFunctionId + "_Name").split(",");
                // The message is sent only after all the fields are set, so the handler sees the
                // complete US state.
                messageHandler.sendEmptyMessage(1);
            }
        });
        // The title is the current function name at the moment the bar is built.
        titleView = customNav.findViewById(IdRes.text);
        ((TextView) titleView).setText(currentFunctionName);
        // The right button is hidden on both levels.
        customNav.findViewById(IdRes.right).setVisibility(View.GONE);
        obtainActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        obtainActionBar().setCustomView(customNav);
    }

    @Override
    protected void createRootLayerView(LayoutInflater inflater, ViewGroup viewGroup) {
        final View customNav = inflater.inflate(LayoutIds.actionbar_normal_v2, viewGroup, false);
        final Button leftButton = (Button) customNav.findViewById(IdRes.left);


        // The root-level bar uses the menu icon with the same sizing as the sub level.
        leftButton.setBackgroundResource(DrawableIds.btn_menu);
        ((MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.toPixels(activity, 5);
        ((MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.toPixels(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.toPixels(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) ViewUtil.toPixels(activity, 5);
        ((MarginLayoutParams) leftButton.getLayoutParams()).width = (int) ViewUtil.toPixels(activity, 30);
        ((MarginLayoutParams) leftButton.getLayoutParams()).height = (int) ViewUtil.toPixels(activity, 30);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNavigator.toggleMenu();
            }
        });
        titleView = customNav.findViewById(IdRes.text);
        ((TextView) titleView).setText(currentFunctionName);
        customNav.findViewById(IdRes.right).setVisibility(View.GONE);
        obtainActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        obtainActionBar().setCustomView(customNav);
    }

    @Override
    protected int getArrowVisibility() {
        // Every row shows its arrow.
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Rows fill the width at a fixed height of 48, converted through ViewUtil.toPixels.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) ViewUtil.toPixels(activity, 48));
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        // Returns 0 for every position. The alternating row colors are set in bindItemView.
        return 0;
    }

    @Override
    protected int getItemTextColor() {
        return ThemeColor.resolve(ThemeAttr.menuTextColor);
    }

    @Override
    protected void bindItemView(View view, int position) {
        // Even positions, starting with 0, get the even-row color. Odd positions get the odd-row
        // color.
        if (position % 2 == 0) {
            view.setBackgroundColor(ThemeColor.resolve(ThemeAttr.evenRowBackground));
        } else {
            view.setBackgroundColor(ThemeColor.resolve(ThemeAttr.oddRowBackground));
        }
    }

}
