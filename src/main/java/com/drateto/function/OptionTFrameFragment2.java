/*
 * Sets up the option T-frame screen by handing its colors and drawables to the base class and
 * building the action bar. The action bar has a back button, a right button that shows the
 * function name and opens a month picker, a centered label that expands or collapses the header
 * group, and a row of panels that relaunch the screen for another function. showMenu, expanded,
 * functionName and the two function lists come from the arguments on a fresh start or from saved
 * state on a restore, and onSaveInstanceState saves them again. configurePortraitTitles assigns
 * rightButton and monthButton, which refreshTitleView and updateOptionCode then use.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.AlertHelper;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.widget.DratetoButton;
import theme.ThemeColors2;
import dialog.DialogUtil;

import java.util.ArrayList;

public class OptionTFrameFragment2 extends BaseOptionTFrame {

	private final String fragmentTag = "OptionTFrameV3";
	private final boolean titleVisible = false;
	/**
	 * ARGB colors handed to the base class through getTitleBackgroundColor, getTitleTextColor and
	 * getSelectedTextColor.
	 */
	private final int backgroundColor = 0xFF090A0B;
	private final int secondaryColor = 0xFF777E81;
	private final int subtitleColor = 0xFFE9DD14;
	/**
	 * Read from the skin in onCreate and returned by getNormalTextColor.
	 */
	private int menuTextColor;
	private final int titleBackground = DrawableIds.bg_option_t_frame_v3_title;
	/**
	 * Arrow icon edge in dp, converted to pixels wherever an arrow drawable gets its bounds.
	 */
	private final int iconSize = 16;

	/**
	 * Whether the header group is shown; it starts equal to showMenu on a fresh start and is kept
	 * across restores under the key mFgroup.
	 */
	private boolean expanded = false;
	private boolean showMenu = false;
	private String functionName;
	private ArrayList<String> functionNames2;
	private ArrayList<String> functionIds2;

	/**
	 * Flips expanded and makes the arrow, text color and header group match it: an up arrow, the
	 * selected color and a visible group when expanded, or a down arrow, the normal color and a
	 * gone group otherwise.
	 */
	private View.OnClickListener expandListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			expanded = !expanded;
			if (expanded) {
				Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
				// setCompoundDrawables draws the drawable at its own bounds, so the bounds must be
				// set first or the arrow would not appear.
				drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, iconSize), (int)DisplayUtil.dpToPx(
						activity, iconSize));
				monthButton.setCompoundDrawables(null, null, drawable, null);
				monthButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.selectedTextKey));

				View v2 = contentView.findViewById(IdRes.option_t_header_group);
				v2.setVisibility(View.VISIBLE);
			}
			else {
				Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
				drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, iconSize), (int)DisplayUtil.dpToPx(
						activity, iconSize));
				monthButton.setCompoundDrawables(null, null, drawable, null);
				monthButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.normalTextKey));

				View v2 = contentView.findViewById(IdRes.option_t_header_group);
				v2.setVisibility(View.GONE);
			}
		}
	};


	@Override
	public void refreshTitleView() {

		// The arrow here follows showMenu, not expanded.
		Drawable drawable = showMenu ? AlertHelper.getResourcesOf(activity).getDrawable(DrawableIds.btn_more_up_v3)
				: AlertHelper.getResourcesOf(activity).getDrawable(DrawableIds.btn_more_down_v3);
		drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, iconSize), (int)DisplayUtil.dpToPx(activity,
				iconSize));
		monthButton.setCompoundDrawablePadding((int)DisplayUtil.dpToPx(activity, 5));
		// With zero or one month there is nothing to pick, so the arrow is dropped; a null month
		// list keeps it.
		if (monthNames != null && monthNames.length <= 1) {
			monthButton.setCompoundDrawables(null, null, null, null);
		}
		else {
			monthButton.setCompoundDrawables(null, null, drawable, null);
		}
		getActionBar().setCustomView(actionBarView);
	}

	@Override
	public View.OnClickListener createMonthClickListener() {
		return expandListener;
	}

	@Override
	public TextView getMonthButton() {
		return rightButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		menuTextColor = SkinUtility.getSkinColor(ThemeColors2.normalTextKey);

		// A fresh start reads the launch arguments, where missing keys fall back to false and
		// "--". A restore reads the keys written by onSaveInstanceState.
		if (savedInstanceState == null) {
			this.showMenu = arguments.getBoolean("showMenu", false);
			this.expanded = this.showMenu;
			this.functionName = arguments.getString("functionName", "--");
			this.functionIds2 = arguments.getStringArrayList("functionIDs");
			this.functionNames2 = arguments.getStringArrayList("functionNames");
		}
		else {
			this.showMenu = savedInstanceState.getBoolean("showMenu", false);
			this.functionName = savedInstanceState.getString("functionName", "--");
			this.expanded = savedInstanceState.getBoolean("mFgroup", false);
			this.functionIds2 = savedInstanceState.getStringArrayList("functionIDs");
			this.functionNames2 = savedInstanceState.getStringArrayList("functionNames");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showMenu", showMenu);
		outState.putString("functionName", functionName);
		outState.putBoolean("mFgroup", expanded);
		outState.putStringArrayList("functionIDs", functionIds2);
		outState.putStringArrayList("functionNames", functionNames2);
	}

	@Override
	public int getCallPutLayoutHeight() {
		return (int)DisplayUtil.dpToPx(activity, 32);
	}

	@Override
	public int getCellBackgroundRes() {
		return titleBackground;
	}

	@Override
	public int getNormalTextColor() {
		return menuTextColor;
	}

	@Override
	public int getSelectedTextColor() {
		return subtitleColor;
	}

	@Override
	public void configurePortraitActionBar() {
		// In portrait the sub-title and time rows of the content view are hidden.
		contentView.findViewById(IdRes.option_t_frame_vertical_sub_title_main_layout).setVisibility(View.GONE);
		contentView.findViewById(IdRes.option_t_frame_title_time_layout).setVisibility(View.GONE);
	}

	@Override
	public int getTitleBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public int getTitleTextColor() {
		return secondaryColor;
	}

	private Button rightButton;

	private void buildMenuButtons() {

		LinearLayout menuTable = (LinearLayout)contentView.findViewById(IdRes.option_t_header_group2);

		// Each panel is a third of the screen wide and 48 dp tall, with a 1 dp right margin; all
		// panels share one LayoutParams object.
		int panelWidth = (int)(DisplayUtil.getScreenWidth(activity) / 3f);
		int panelHeight = (int)DisplayUtil.dpToPx(activity, 48);

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(panelWidth, panelHeight);
		panelParams.rightMargin = (int)DisplayUtil.dpToPx(activity, 1);

		// One panel per function id; functionIds2 must be non-null and functionNames2 at least as
		// long, since both are indexed by i.
		for (int i = 0; i < functionIds2.size(); i++) {
			TextView panel = new TextView(activity);
			panel.setLayoutParams(panelParams);
			// The position is kept as the tag and read back in the click handler.
			panel.setTag(i);
			panel.setGravity(Gravity.CENTER);
			panel.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.menuItemBackgroundKey));

			DisplayUtil.setTextStyle(panel, functionNames2.get(i), (int)(DisplayUtil.getScreenWidth(activity) / 3f),
					DisplayUtil.dpToPx(activity, 20), getResources().getColor(ColorRes.color_menu_scrollview_text));

			panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pops the current screen, then launches an OptionTFrame event with the same
					// lists, the chosen id, name and index, and showMenu set. Tapping panel 2
					// sends functionIds2.get(2) with selected 2.
					getFragmentManager().popBackStack();

					int index = Integer.parseInt(v.getTag().toString());

					Bundle functionBundle2 = new Bundle();
					functionBundle2.putString("FunctionType", "EventManager");

					Bundle EventConfig = new Bundle();
					EventConfig.putStringArrayList("functionIDs", functionIds2);
					EventConfig.putStringArrayList("functionNames", functionNames2);
					EventConfig.putString("functionID", functionIds2.get(index));
					EventConfig.putString("functionName", functionNames2.get(index));
					EventConfig.putInt("selected", index);
					EventConfig.putBoolean("showMenu", true);

					functionBundle2.putString("FunctionEvent", "OptionTFrame");
					functionBundle2.putBundle("Config", EventConfig);
					functionLauncher.launch(functionBundle2);
				}
			});

			menuTable.addView(panel);
		}
	}

	@Override
	public void configurePortraitTitles() {

		// left
		Button leftButton = (Button)actionBarView.findViewWithTag("BtnLeft");
		leftButton.setBackgroundResource(DrawableIds.btn_back_2);

		ViewGroup.MarginLayoutParams btnBackLayout = (ViewGroup.MarginLayoutParams)leftButton.getLayoutParams();
		btnBackLayout.width = activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_width);
		btnBackLayout.height = activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_height);
		leftButton.setLayoutParams(btnBackLayout);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends "P" and clears every pending message on the three handlers before going
				// back, so no queued update runs after the screen is left.
				PublishTelegram.getInstance().send("P");
				uiHandler.removeCallbacksAndMessages(null);
				leftUpdateHandler.removeCallbacksAndMessages(null);
				rightUpdateHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			}
		});

		// right

		rightButton = (Button)actionBarView.findViewWithTag("BtnRight");
		// The right button shows the function name, sized against half the screen width.
		DisplayUtil.setTextStyle(rightButton, functionName, (int)(DisplayUtil.getScreenWidth(activity) / 2f),
				subTitleTextSize, SkinUtility.getSkinColor(ThemeColors2.normalTextKey));
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Picking a month keeps the part of its name before the MONTH_NAME text, and split
				// treats that text as a regular expression: with MONTH_NAME "M", "12M" gives "12".
				// The right button is then disabled until updateOptionCode re-enables it, the
				// option is queried, and the dialog closes.
				monthDialog = DialogUtil.showListDialog(activity, monthNames,
						properties.getProperty("CHANGE_MONTH_DIALOG_TITLE", ""), true, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// update the selected month

								selectedMonth = monthNames[position].split(properties.getProperty("MONTH_NAME"))[0];

								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										rightButton.setEnabled(false);
									}
								});

								queryOption();
								monthDialog.dismiss();
							}
						});
				monthDialog.show();
			}
		});

		// menu
		buildMenuButtons();

		// center

		monthButton = (TextView)actionBarView.findViewWithTag("Text");
		monthButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					monthButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.selectedTextKey));
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the press color is set.
				return false;
			}
		});
		// Same rule as refreshTitleView: zero or one month gives no expand toggle, and a null list
		// keeps it.
		if (monthNames != null && monthNames.length <= 1) {
			monthButton.setOnClickListener(null);
		}
		else {
			monthButton.setOnClickListener(expandListener);
		}

		RelativeLayout.LayoutParams monthLayout = (RelativeLayout.LayoutParams)monthButton.getLayoutParams();
		monthLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		monthLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Centered horizontally but also pinned to the parent's left, with a 35 dp margin.
		monthLayout.leftMargin = (int)DisplayUtil.dpToPx(activity, 35);
		// Shows "--" until updateOptionCode sets the option code.
		DisplayUtil.setTextStyle(monthButton, "--", (int)(DisplayUtil.getScreenWidth(activity) / 2f), subTitleTextSize,
				SkinUtility.getSkinColor(ThemeColors2.normalTextKey));

		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
		verticalUpButton = (DratetoButton)actionBarView.findViewWithTag("BtnZoomDown");
		verticalDownButton = (DratetoButton)actionBarView.findViewWithTag("BtnZoomUp");

		// Only the custom view is shown: the home icon is off and the action bar has no
		// background.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);

		// Opening with showMenu set applies the current expanded state, so the header group starts
		// expanded on a fresh start and keeps its saved state on a restore.
		if (showMenu) {
			if (expanded) {
				Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_up_v3);
				drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, iconSize), (int)DisplayUtil.dpToPx(
						activity, iconSize));
				monthButton.setCompoundDrawables(null, null, drawable, null);
				monthButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.selectedTextKey));

				View v2 = contentView.findViewById(IdRes.option_t_header_group);
				v2.setVisibility(View.VISIBLE);
			}
			else {
				Drawable drawable = activity.getResources().getDrawable(DrawableIds.btn_more_down_v3);
				drawable.setBounds(0, 0, (int)DisplayUtil.dpToPx(activity, iconSize), (int)DisplayUtil.dpToPx(
						activity, iconSize));
				monthButton.setCompoundDrawables(null, null, drawable, null);
				monthButton.setTextColor(SkinUtility.getSkinColor(ThemeColors2.normalTextKey));

				View v2 = contentView.findViewById(IdRes.option_t_header_group);
				v2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void updateOptionCode(String optionCode, String month, boolean fromHttp) {
		// Undoes the disable set by the month picker. The right button then reads the month
		// followed by the MONTH_NAME text, and the center label shows the option code.
		rightButton.setEnabled(true);
		rightButton.setText(String.format("%s%s", month, properties.getProperty("MONTH_NAME")));
		monthButton.setText(optionCode);
	}
}
