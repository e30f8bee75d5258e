/*
 * Builds a custom action bar and per-row styling for a list screen by overriding hooks of
 * BaseTypeQuoteHKFragment. The action bar has a menu button that asks the listener to toggle the
 * menu, a title view stored in the inherited titleView, and a hidden right button. The list hooks
 * give rows a 48-unit scaled height, a fixed item layout, a skinned text color and a transparent
 * default background. That background is then replaced in onItemBound with alternating skin
 * colors.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.SkinUtility;
import theme.ThemeAttr;

public class ActionBarListFragment extends BaseTypeQuoteHKFragment {

    private final String pageTag = "TypeQuoteHKV3";
    private final boolean allowEmpty = false;

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the view is handed to the action bar through setCustomView
        // below rather than added to the container.
        View actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

        Button leftButton = (Button) actionBarView.findViewById(IdRes.left);

        leftButton.setBackgroundResource(DrawableIds.btn_menu);

        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) DisplayUtil.scaleSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) DisplayUtil.scaleSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) DisplayUtil.scaleSize(activity, 30);

        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) DisplayUtil.scaleSize(activity, 5);
        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) DisplayUtil.scaleSize(activity, 30);
        ((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) DisplayUtil.scaleSize(activity, 30);

        // The listener comes from the base class, and the button only forwards the tap to its
        // toggleMenu.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleMenu();
            }
        });

        // The title TextView is kept in the inherited titleView field so the title can be set
        // outside this method.
        titleView = (TextView) actionBarView.findViewById(IdRes.text);

        // GONE, not INVISIBLE, so the hidden right button takes no space in the bar's layout.
        actionBarView.findViewById(IdRes.right).setVisibility(View.GONE);

        // Custom display is turned on and home is turned off so only the inflated view shows, and
        // a null background removes the bar's own drawable.
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);
        actionBar().setCustomView(actionBarView);
    }

    @Override
    protected int getArrowVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        // Rows fill the list width and are 48 units tall after DisplayUtil.scaleSize converts the
        // value for this screen.
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.scaleSize(activity, 48));
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    protected int getItemBackgroundColor(int position) {
        // Transparent here leaves the real color to onItemBound, which sets it on every bound row.
        return Color.TRANSPARENT;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeAttr.listItemText);
    }

    @Override
    protected void onItemBound(View convertView, int position) {
        // Even positions such as 0, 2 and 4 get listItemBackground, and odd ones get
        // listItemBackgroundAlt, so rows alternate in color.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.listItemBackground));
        } else {
            convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.listItemBackgroundAlt));
        }
    }
}
