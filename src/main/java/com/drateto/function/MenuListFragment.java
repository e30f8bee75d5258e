/*
 * Fills in the FutureTabFrame hooks for a menu list: striped 48dp rows, hidden search, visible
 * arrows and a header chosen by AppConfig.isOrderMode. In normal mode the header has a menu button
 * that opens the side menu and hides the right button. In order mode it has a back image that pops
 * the back stack and a smaller title. Either way the header view is installed as the custom action
 * bar and assigned to the inherited titleView.
 */
package com.drateto.function;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.SkinUtility;

import com.drateto.variable.object.AppConfig;

import theme.ThemeColors2;

public class MenuListFragment extends FutureTabFrame{

    private final String frameName = "FutureFrameV3" ;
    private final boolean enabled = false;

    /**
     * Even positions use evenRowBackground and odd positions use oddRowBackgroundV3, e.g. position
     * 3 gets the odd colour.
     */
    @Override
    protected void onItemBound(View view, int position) {
        if (position % 2 == 0) {
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.evenRowBackground));
        } else {
            view.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors2.oddRowBackgroundV3));
        }
    }
    @Override
    protected int getSearchVisibility() {
        return View.GONE;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColors2.itemTextColor);
    }

    @Override
    protected void setupHeader(LayoutInflater inflater, ViewGroup container) {
        View  actionBarView;

        // The mode flag decides which layout is used and whether the left control opens the menu
        // or goes back.
        if (!AppConfig.isOrderMode) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
            Button backButton = (Button) actionBarView.findViewById(IdRes.left);
            backButton.setBackgroundResource(DrawableIds.btn_menu);

            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = (int) DisplayUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = (int) DisplayUtil.dpToPx(activity, 30);

            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(activity, 5);
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).width = (int) DisplayUtil.dpToPx(activity, 30);
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).height = (int) DisplayUtil.dpToPx(activity, 30);
            // In normal mode the left button opens the side menu through the callback instead of
            // leaving the screen.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callback.openMenu();
                }
            });
            // The title field inherited from the base class is pointed at this header's text view.
            titleView = actionBarView.findViewById(IdRes.text);
            // Normal mode has no right-hand action, so that button is hidden.
            actionBarView.findViewById(IdRes.right).setVisibility(View.GONE);
        }else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple2, container, false);
            ImageView imageView = (ImageView) actionBarView.findViewById(IdRes.iv_order_back);
            imageView.setBackgroundResource(DrawableIds.btn_back);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            // In order mode the title comes from a different layout id and is shrunk to 14dp.
            titleView = actionBarView.findViewById(IdRes.actionbar_title);
            ((TextView) titleView).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
        }

        // Home is hidden and the background is cleared so that only the custom header view shows.
        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);
        getCustomActionBar().setCustomView(actionBarView);
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtil.dpToPx(activity, 48));
    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    /**
     * Returns 0 for every position; row colours are applied in onItemBound instead.
     */
    @Override
    protected int getItemBackground(int position) {
        return 0;
    }
}
