/*
 * Builds the option menu screen on top of OptionFrameList by overriding its hooks. The rows are a
 * fixed 48dp high with a visible arrow, use the skin text colour, show no search area, and are
 * striped in even and odd skin colours when bound. initSubclassViews replaces the action bar with
 * a custom view whose form depends on AppConfig.orderMode: either a menu button that toggles the
 * host menu, or a back button that pops the fragment back stack.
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
import theme.ThemeAttr;
import com.drateto.variable.object.AppConfig;

public class OptionFrameFragment extends OptionFrameList {

    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Width fills the list, and height is 48dp converted to pixels; the (int) cast truncates,
        // so a converted 125.9 becomes 125.
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(context, 48));
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        // This is fully transparent (alpha byte 0); the visible row colours are set in onItemBound
        // instead.
        return 0x00000000;
    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeAttr.OPTION_MENU_TEXT);
    }

    @Override
    protected int getSearchLayoutVisibility() {
        return View.GONE;
    }

    @Override
    protected void onItemBound(View item, int position) {
        // Position 0 counts as even, so rows 0, 2 and 4 take LIST_ROW_EVEN and rows 1, 3 and 5
        // take LIST_ROW_ODD.
        if (position % 2 == 0) {
            item.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.LIST_ROW_EVEN));
        } else {
            item.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.LIST_ROW_ODD));
        }
    }

    // region UI建構區域

    @Override
    protected void initSubclassViews(LayoutInflater inflater, ViewGroup parent) {
        View actionBarView;

        if (!AppConfig.orderMode) {
            actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, parent, false);
            // The view with id left must be a Button or this cast throws. Its margin and size are
            // then edited in place, which relies on the inflated params being MarginLayoutParams
            // and takes effect at the next layout pass.
            View actionBarLeftButton = (Button) actionBarView.findViewById(IdRes.left);
            actionBarLeftButton.setBackgroundResource(DrawableIds.btn_menu);
            ((ViewGroup.MarginLayoutParams) actionBarLeftButton.getLayoutParams()).leftMargin = (int) DisplayUtil.dpToPx(context, 5);
            ((ViewGroup.MarginLayoutParams) actionBarLeftButton.getLayoutParams()).width = (int) DisplayUtil.dpToPx(context, 30);
            ((ViewGroup.MarginLayoutParams) actionBarLeftButton.getLayoutParams()).height = (int) DisplayUtil.dpToPx(context, 30);
            actionBarLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    host.toggleMenu();
                }
            });

            ((TextView) actionBarView.findViewById(IdRes.text)).setText(labels.getProperty("OPTION_TITLE", ""));
            // GONE rather than INVISIBLE, so the hidden right view takes no space in the bar.
            actionBarView.findViewById(IdRes.right).setVisibility(View.GONE);
        } else {
            actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple2, parent, false);
            View actionBarLeftButton = (ImageView) actionBarView.findViewById(IdRes.iv_order_back);
            actionBarLeftButton.setBackgroundResource(DrawableIds.btn_back_2);
            actionBarLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // popBackStack only queues the pop; the fragment is removed when the
                    // FragmentManager next runs its pending operations.
                    getFragmentManager().popBackStack();

                }
            });

            TextView title = (TextView) actionBarView.findViewById(IdRes.actionbar_title);
            // The size is already in pixels, so COMPLEX_UNIT_PX stops setTextSize from scaling it
            // a second time as sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 14));
            title.setText(labels.getProperty("SELECT_PLEASE", "請選擇"));
        }

        // Custom display must be on for the view set on the last line to appear; home is hidden
        // and the background cleared so the bar shows only that view.
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        actionBar().setCustomView(actionBarView);
    }
    // endregion

    private final String optionFrameTag = "OptionFrameListV3";
    private final boolean enableSelection = false;
}
