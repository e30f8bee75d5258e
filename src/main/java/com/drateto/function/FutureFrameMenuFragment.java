/*
 * Configures FutureTabFrame as a plain menu list: a custom action bar whose left button pops one
 * back-stack entry and whose centered title is scaled to 20 units, a visible search control,
 * hidden arrows, and full-width rows from item_menu_common_v4 using the skin's item text colour.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public class FutureFrameMenuFragment extends FutureTabFrame{
    private final boolean keepOnBackStack =false;
    private final  String frameTag  ="FutureFrameV2";

    @Override
    protected void onItemBound(View view, int i) {

    }

    @Override
    protected int getSearchVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void setupHeader(LayoutInflater inflater, ViewGroup container) {
        // Builds the simple action bar and installs it as the fragment's custom action bar view.
        View customActionBar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

        DratetoActionBarButton leftBtn = (DratetoActionBarButton) customActionBar.findViewById(IdRes.actionbar_left);
        leftBtn.setContentDescription("返回");
        leftBtn.setText(strings.getProperty("BACK", ""));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });


        // titleView is stored on the base class for it to fill in; only size and centering are set
        // here.
        titleView = customActionBar.findViewById(IdRes.actionbar_title);
        ((DratetoTextView) titleView).setTextSize(DisplayUtil.getScaledSize(activity, 20));
        ((DratetoTextView) titleView).setGravity(Gravity.CENTER);

        getFragmentActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getFragmentActionBar().setCustomView(customActionBar);
    }

    @Override
    protected int getArrowVisibility() {
        return View.GONE;
    }

    @Override
    protected AbsListView.LayoutParams getItemLayoutParams() {
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getItemLayoutRes() {
        return LayoutIds.item_menu_common_v4;
    }

    @Override
    protected int getItemBackground(int position) {


            // Every row gets the same light gray background, whatever its position.
            return Color.LTGRAY;

    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeAttr.itemTextColor);
    }
}
