/*
 * Single-column menu grid with a custom action bar: its left button toggles the side menu and its
 * title comes from messages. Rows are 48 scaled units tall and striped in two skin colors.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import theme.ThemeAttr;
import app.util.DisplayUtil;
import app.util.SkinUtility;

/**新版決策選單*/
public class DecisionFrameFragment2 extends BaseGridFragment {

    private final String frameTag = "DecisionFrameV3";
    /**
     * This false value is used both as attachToRoot when inflating the action bar and to hide the
     * home icon.
     */
    private final boolean flagEnabled = false;

    @Override
    public int getNumColumns() {
        return 1;
    }

    @Override
    public int getItemLayoutResId() {
        return LayoutIds.item_menu_common_v3;
    }

    @Override
    public AbsListView.LayoutParams createItemLayoutParams() {
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DisplayUtil.getScaledSize(
                        activity, 48));
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root, final Bundle savedInstanceState) {
        final View actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, root, flagEnabled);

        final Button leftBackButton = (Button) actionBarView.findViewById(IdRes.left);
        leftBackButton.setBackgroundResource(DrawableIds.btn_menu);
        leftBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                eventListener.toggleMenu();
            }
        });
        final TextView titleText = (TextView) actionBarView.findViewById(IdRes.text);
        // Falls back to an empty title when the key is missing.
        titleText.setText(messages.getProperty(
                "DECISION_FRAME_TITLE", ""));

        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(flagEnabled);
        getActionBarCompat().setBackgroundDrawable(null);
        getActionBarCompat().setCustomView(actionBarView);

        // The custom action bar is installed as a side effect; the returned view is whatever the
        // base grid builds.
        return super.onCreateView(inflater, root, savedInstanceState);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getDividerColor() {
        return SkinUtility
                .getSkinColor(ThemeAttr.textColor);
    }

    @Override
    protected void applyRowBackground(View itemView, int position) {
        // Even positions use listBackground and odd ones listBackgroundAlt, so rows 0 and 2 share
        // one color and row 1 takes the other.
        if (position % 2 == 0)
            itemView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeAttr.listBackground));
        else
            itemView.setBackgroundColor(SkinUtility
                    .getSkinColor(ThemeAttr.listBackgroundAlt));
    }

    @Override
    protected int getDefaultRowColor() {
        // Same color as the even rows.
        return SkinUtility
                .getSkinColor(ThemeAttr.listBackground);
    }

}
