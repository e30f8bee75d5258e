/*
 * Configures a two-column grid screen whose action bar carries a back button and a centered title,
 * both read from the strings table. The base class builds the grid from the column count, item
 * layout, item parameters and colors returned here. onCreateView only installs the custom action
 * bar and then delegates to the base class.
 */
package com.drateto.function;

import android.app.ActionBar;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class DecisionFrameFragment extends BaseGridFragment {

	private final String tag = "DecisionFrameV2";
	private final boolean debug = false;

	@Override
	public int getNumColumns() {
		// Two columns. Each item fills its cell's width and wraps its own height, as set in
		// createItemLayoutParams.
		return 2;
	}

	@Override
	public AbsListView.LayoutParams createItemLayoutParams() {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public int getItemLayoutId() {
		return LayoutIds.item_menu_common_v4;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View customActionBar = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
        final DratetoActionBarButton backButton = (DratetoActionBarButton) customActionBar.findViewById(IdRes.actionbar_left);
        backButton.setText(strings.getProperty("BACK", ""));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack rather than finishing the activity, so control
                // returns to the screen that pushed this one.
                getFragmentManager().popBackStack();
            }
        });
        DratetoTextView tvTitle = (DratetoTextView) customActionBar.findViewById(IdRes.actionbar_title);
        tvTitle.setTextSize(ViewUtil.toPixels(activity, 20));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(strings.getProperty("DECISION_FRAME_TITLE", ""));

        // Passing DISPLAY_SHOW_CUSTOM as the only option clears the home and title flags, so just
        // the custom view is drawn.
        obtainActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        obtainActionBar().setCustomView(customActionBar);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getItemViewType(int picId) {
		// Returns the same constant for every item, so all grid cells report a single view type.
		return Color.LTGRAY;
	}

	@Override
	protected void bindItemView(View view, int picId) {}

	@Override
	public int getItemBackground() {
		// The item background and the divider both resolve to the theme's primary color, so
		// dividers and cells share one color.
		return ThemeColor.resolve(ThemeAttr.primaryColor);
	}

	@Override
	protected int getDividerColor() {
		return ThemeColor.resolve(ThemeAttr.primaryColor);
	}

}
