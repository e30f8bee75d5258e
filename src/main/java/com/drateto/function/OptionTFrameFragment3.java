/*
 * Shows an option chain as a T-shaped table: one row per strike price, call quotes scrolling on
 * the left, put quotes on the right and the strike in the middle, with the underlying's time,
 * price and change in a header. requestOptionData queries the "E" server for the selected product
 * and month, parses the reply into optionData, registers every code for pushes and posts
 * msgLoadDone, which updates the titles and rebuilds OptionAdapter. Pushed quotes go through
 * pushListener, which records changed columns in updateKeys and posts msgPrice so the matching row
 * animates through callHandler or putHandler. Drags and flings move header and row layouts
 * together through three shared ScrollerCompat objects and scrollOffset, while rotation flips
 * isPortrait, rebuilds the layouts and posts msgOrientation.
 */
package com.drateto.function;

import util.StockItemUtil;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;



import app.util.ByteUtil;
import app.net.ByteCodec;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.OptionTFrameRowView;
import com.drateto.widget.StyledDialog;

import request.RequestBuilder;
import dialog.DialogUtil;
import app.net.NetworkManager;
import app.net.PushListener;
import network.QueryCallback;
import network.QueryResult;
import network.TelegramEvent;
import theme.ThemeAttr;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import util.PriceFormatUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * All state lives on the fragment itself; the three handlers and the push listener are fields, so
 * their callbacks read and write the same optionData, updateKeys, updateTime and scroll fields.
 */
public class OptionTFrameFragment3 extends BaseFragment {

	private final String pageTag = "OverseaOptionTFrameV2";
	private final boolean debugEnabled = false;
	/**
	 * Background of the scrolling title row, applied in setupScrollers.
	 */
	private final int backgroundColor = 0xFF529AB5;
	/**
	 * Text color of the strike label nearest the underlying price; every other strike label is
	 * yellow.
	 */
	private final int highlightColor = 0xFFFFA421;
	/**
	 * Color of the flash bars under the time, price and change values in the header.
	 */
	private final int underlineColor = 0xFFFF23FF;

	private RelativeLayout portraitTitleLayout;
	private RelativeLayout landscapeTitleLayout;
	private TextView portraitSubTitle, landscapeSubTitle;
	private ImageButton portraitRotateButton, landscapeRotateButton;
	private DratetoButton portraitUpButton, portraitDownButton, landscapeMonthButton;
	private Button landscapeUpButton, landscapeDownButton;
	private FinanceDataLayout leftDataLayout, rightDataLayout;
	private FinanceListExpanableListView listView;

	/**
	 * Parallel arrays from the fragment arguments: functionIds[productIndex] is sent in the query
	 * and functionNames[productIndex] starts the month label. The page buttons and
	 * updateNavButtons keep productIndex within 0..functionIds.length - 1.
	 */
	private String[] functionIds, functionNames;

	private String dateText;
	/**
	 * Saved and restored with the instance state; getGroup looks a code up in positionCodeBundle
	 * by the group position written as a decimal string.
	 */
	private Bundle codePositionBundle, positionCodeBundle;

	/**
	 * Strike prices as strings, one per row and indexed like optionData.getCallCodes() and
	 * getPutCodes(); each must parse as a float for updateSelectedIndex.
	 */
	private String[] strikePrices;

	/**
	 * Names for the month dialog, built from optionData.getMonths() by keeping the part after
	 * "Opt" and appending a suffix character; picking one cuts the name at that character to
	 * recover the month.
	 */
	private String[] monthNames;
	private int productIndex = 0;

	/**
	 * columnKeys and titles are parallel: titles[i] labels the value read with columnKeys[i].
	 * reversedColumnKeys is columnKeys back to front and is used by the put side.
	 */
	private String[] columnKeys, reversedColumnKeys, titles;
	private OptionData optionData;
	/**
	 * Number of data columns per side, 12 with the arrays set in onCreate.
	 */
	private int columnCount;
	private DecimalFormat priceFormat = null;

	/**
	 * Month sent with the query. It is empty after a product change, then replaced by
	 * optionData.getCurrentMonth() from each reply.
	 */
	private String month = "";

	/*
	 * each title's width
	 */
	private int portraitColumnWidth;
	/**
	 * Portrait width is screen width / 5 and landscape width is screen height / 7, both taken in
	 * onCreate. For example, a 1080 px wide screen gives 216 px portrait columns.
	 */
	private int landscapeColumnWidth;
	private int rowHeight;
	private int titlePadding, valuePadding, fontSize, textSize, subTitleInset, buttonWidth, buttonHeight, smallPadding,
			rotateHeight;
	/**
	 * Height in pixels of the flash bars under the header values.
	 */
	private int underlineHeight = 3;

	private View rootView, actionBarView;
	/**
	 * Current orientation of the layout. The rotate buttons and returnToPortrait toggle it, and it
	 * is saved with the instance state.
	 */
	private boolean isPortrait = true;

	/**
	 * How far the data can scroll sideways, in columns: columnCount - 2 in portrait, where two
	 * columns per side are in view, and columnCount - 3 in landscape, where three are. With 12
	 * columns that is 10 or 9, and scrollColumn times the column width is the scroll limit.
	 */
	private int scrollColumn = 0;
	private StyledDialog monthDialog;
	/**
	 * Action-bar label showing product, month and month name; in portrait, tapping it opens the
	 * month dialog.
	 */
	private TextView monthText;
	private TextView timeView, priceView, changeView;
	/**
	 * updateKeys maps an option code to a Bundle of the column keys its last push changed, and
	 * updateTime maps a code to a Bundle holding the latest animation offset for that row. All
	 * three are saved with the instance state.
	 */
	private Bundle updateKeys, updateTime, updateFlag;
	private OptionAdapter adapter;
	private STKItem selectedItem;
	/**
	 * Half the number of entries in the option map, taken as the count of call/put pairs;
	 * optionCount doubles it back.
	 */
	private int optionPairCount = 0;
	private int optionCount = 0;

	/**
	 * Horizontal offset of the right-hand data in every row, negated for the left-hand data.
	 * getGroupView applies it to rows bound after a scroll so new rows line up with those on
	 * screen. It is reset to 0 whenever the adapter is rebuilt.
	 */
	private int scrollOffset = 0;

	private FinanceRowLayout titleRow;
	/**
	 * Created once and kept across rotations, because row layouts made by getGroupView hold
	 * references to them. The left and right scrollers drive the column titles and row data; the
	 * main scroller drives the title row and the row layouts.
	 */
	private ScrollerCompat leftScroller,rightScroller,mainScroller;

	/**
	 * Rebuilds the column title cells for the current orientation: left titles in key order, the
	 * strike title in the middle, and right titles in reverse key order, so each side reads
	 * outward from the strike. It runs from onCreateView and on every rotation, so old cells are
	 * removed first to avoid duplicates.
	 */
	private void buildColumnTitles() {

		if (((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_left_title)).getChildCount() > 0)
			((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_left_title)).removeAllViews();

		int labelWidth = isPortrait ? portraitColumnWidth : landscapeColumnWidth;
		FinanceDataLayout leftColumn = ((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_left_title));
			leftColumn.setIsTitle(true);
			leftColumn.initLayout();
		
		// Every title cell shares one LayoutParams: one column wide and the list title height
		// tall.
		LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams(labelWidth,
				(int) ViewUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_title_height)));

		// add left date, closePrice, openPrice, minPrice...etc.
		for (int i = 0; i < columnCount; i++) {
			TextView column = new TextView(activity);
			column.setBackgroundResource(DrawableIds.bg_option_t_frame_v2_title);
			column.setTextColor(Color.WHITE);
			column.setGravity(Gravity.CENTER);

			ViewUtil.setAutoText(column, titles[i], (isPortrait ? portraitColumnWidth : landscapeColumnWidth), valuePadding,
					Color.WHITE);
			// The tag lets a cell be found later by its side and column index.
			column.setTag("left_" + i);
			column.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			leftColumn.addView(column, columnLp);
		}

		// middle column title
		((TextView) rootView.findViewById(IdRes.option_t_frame_column_middle_title))
				.setBackgroundResource(DrawableIds.bg_option_t_frame_v2_title);
		((TextView) rootView.findViewById(IdRes.option_t_frame_column_middle_title)).getLayoutParams().width = isPortrait
				? portraitColumnWidth
				: landscapeColumnWidth;
		((TextView) rootView.findViewById(IdRes.option_t_frame_column_middle_title)).getLayoutParams().height = (int) ViewUtil
				.dpToPx(activity, getResources().getInteger(DimenIds2.list_title_height));
		((TextView) rootView.findViewById(IdRes.option_t_frame_column_middle_title)).setTag("COMPLIANCE_TITLE");
		((TextView) rootView.findViewById(IdRes.option_t_frame_column_middle_title)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			}
		});
		// Falls back to a built-in label when COMPLIANCE_TITLE is missing from properties.
		ViewUtil.setAutoText(((TextView) rootView.findViewById(IdRes.option_t_frame_column_middle_title)),
				properties.getProperty("COMPLIANCE_TITLE", "\u5c65\u7d04\u50f9"), (isPortrait ? portraitColumnWidth : landscapeColumnWidth),
				valuePadding, Color.WHITE);

		// add scrolling right date, closePrice, openPrice, minPrice...etc.
		if (((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_right_title)).getChildCount() > 0)
			((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_right_title)).removeAllViews();
		FinanceDataLayout rightColumn = ((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_right_title));
			rightColumn.setIsTitle(true);
			rightColumn.initLayout();
		// Walks from the last key down to match reversedColumnKeys, which the put rows use.
		for (int i = columnCount-1; i >= 0; i--) {
			TextView column = new TextView(activity);
			column.setBackgroundResource(DrawableIds.bg_option_t_frame_v2_title);
			column.setTextColor(Color.WHITE);
			column.setGravity(Gravity.CENTER);
			ViewUtil.setAutoText(column, titles[i], isPortrait ? portraitColumnWidth : landscapeColumnWidth, valuePadding, Color.WHITE);
			column.setTag("right_" + i);
			column.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			rightColumn.addView(column, columnLp);
		}

	}

	/**
	 * Results of updateSelectedIndex: highlightIndex colors the strike label, and
	 * topSelectionIndex is the row scrolled to the top of the list.
	 */
	private int highlightIndex;
	private String nearestStrike;
	private int topSelectionIndex;

	/**
	 * Finds the strike nearest the underlying's last deal price and stores it in nearestStrike,
	 * with its row in highlightIndex, then derives topSelectionIndex. Strikes must be ascending,
	 * because the scan stops at the first strike above the price. Example: with strikes 100, 105,
	 * 110 and a deal of 103, the scan stops at 105; 103 - 100 = 3 is not below 105 - 103 = 2, so
	 * 105 (index 1) wins. A deal of 101 picks 100 (index 0). Equal distances pick the higher
	 * strike.
	 */
	private void updateSelectedIndex() {

		// Without a usable underlying, highlightIndex stays 0. With a deal above every strike,
		// highlightIndex also stays 0 and nearestStrike stays "-1".
		highlightIndex = 0;
		if (optionData.getUnderlying() != null && optionData.getUnderlying().error == null) {
			nearestStrike = "-1";
			// Throws NumberFormatException if deal is not numeric.
			float atmStrike = Float.parseFloat(optionData.getUnderlying().deal);
			for (int i = 0; i < strikePrices.length; i++) {
				float currentStrike = Float.parseFloat(strikePrices[i]);
				if (atmStrike == currentStrike) {
					nearestStrike = strikePrices[i];
					highlightIndex = i;
					break;
				} else if (atmStrike < currentStrike) {
					if (i == 0) {
						nearestStrike = strikePrices[i];
						highlightIndex = i;
					} else if (atmStrike - Float.parseFloat(strikePrices[i - 1]) < currentStrike - atmStrike) {
						nearestStrike = strikePrices[i - 1];
						highlightIndex = i - 1;
					} else {
						nearestStrike = strikePrices[i];
						highlightIndex = i;
					}
					break;
				}
			}
		}

		// Keeps three rows above the highlighted strike in portrait and two in landscape when
		// there is room. For example, highlightIndex 5 gives 2 in portrait and 3 in landscape,
		// while highlightIndex 2 stays 2 in both.
		topSelectionIndex = highlightIndex - 3 >= 0 ? (isPortrait ? (highlightIndex - 3) : (highlightIndex - 2))
				: highlightIndex;
	}

	/**
	 * Shows a flash bar and hides it 800 ms later. HideRunnable sets it INVISIBLE rather than
	 * GONE, so the bar keeps its layout space.
	 */
	private void showUnderline(View underlineView) {
		underlineView.setVisibility(View.VISIBLE);
		underlineView.postDelayed(new HideRunnable(underlineView), 800);
	}

	/**
	 * Builds the landscape header in place of the action bar: month button, sub-title, rotate-back
	 * button and page up/down buttons, then sets their enabled state through updateNavButtons. It
	 * needs landscapeTitleLayout, which onCreateView finds first.
	 */
	private void setupLandscapeTitle() {
		getSupportActionBar().hide();

		portraitTitleLayout.setVisibility(View.GONE);
		landscapeTitleLayout.setVisibility(View.VISIBLE);

		landscapeMonthButton = (DratetoButton) landscapeTitleLayout
				.findViewById(IdRes.option_t_frame_change_month_btn);
		landscapeMonthButton.getLayoutParams().height = buttonHeight;
		ViewUtil.setAutoText(landscapeMonthButton, month, (int) ViewUtil.getScreenWidth(activity) / 6, smallPadding, Color.WHITE);
		landscapeMonthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Lists the month names from the last reply; choosing one re-requests the same
				// product for that month.
				monthDialog = DialogUtil.createListDialog(activity, monthNames,
						languageProps.getProperty("CHANGE_MONTH_DIALOG_TITLE", "\u5207\u63db\u6708\u4efd"), true, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Keeps only the text before the suffix character that
								// requestOptionData appended, which gives back the month part of
								// the name.
								month = monthNames[position].split("\u6708")[0];

								requestOptionData();
								monthDialog.dismiss();
							}
						});
				monthDialog.show();
			}
		});

		landscapeSubTitle = (TextView) landscapeTitleLayout
				.findViewById(IdRes.option_t_frame_horizental_sub_title);
		ViewUtil.setAutoText(landscapeSubTitle, "--", (int) (ViewUtil.getScreenWidth(activity) - subTitleInset), textSize, 0xFFFFFF00);

		landscapeRotateButton = (ImageButton) landscapeTitleLayout
				.findViewById(IdRes.option_t_frame_horizental_rotate_btn);
		landscapeRotateButton.setImageResource(DrawableIds.ic_screen_rotate);
		landscapeRotateButton.setBackgroundResource(ThemeColor.getResourceId(ThemeAttr.BUTTON_BACKGROUND));
		landscapeRotateButton.getLayoutParams().height = buttonHeight;
		landscapeRotateButton.getLayoutParams().width = buttonWidth;
		landscapeRotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button exists only in landscape, so the toggle in returnToPortrait lands on
				// portrait.
				returnToPortrait();
			}
		});

		landscapeUpButton = (Button) landscapeTitleLayout.findViewById(IdRes.option_t_frame_horizental_up_btn);
		landscapeUpButton.getLayoutParams().width = buttonWidth;
		landscapeUpButton.getLayoutParams().height = buttonHeight;
		ViewUtil.setAutoText(landscapeUpButton, getResources().getString(StringIds.BtnPageUp), buttonWidth - smallPadding,
				smallPadding, Color.WHITE);

		landscapeUpButton.setVisibility(View.VISIBLE);
		landscapeUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page buttons stay disabled until msgLoadDone re-enables them through
				// updateNavButtons.
				disableNavButtons(true);
				// Steps to the previous product, clamped at 0, and clears month so the reply's
				// current month is used.
				if (productIndex <= 0) {
					productIndex = 0;
				} else {
					productIndex--;
				}
				month = "";
				requestOptionData();
			}
		});

		landscapeDownButton = (DratetoButton) landscapeTitleLayout
				.findViewById(IdRes.option_t_frame_horizental_dn_btn);
		landscapeDownButton.getLayoutParams().width = buttonWidth;
		landscapeDownButton.getLayoutParams().height = buttonHeight;
		ViewUtil.setAutoText(landscapeDownButton, getResources().getString(StringIds.BtnPageDown), buttonWidth - smallPadding,
				smallPadding, Color.WHITE);
		landscapeDownButton.setVisibility(View.VISIBLE);
		landscapeDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableNavButtons(true);
				// Steps to the next product, clamped at the last index.
				if (productIndex >= functionIds.length - 1) {
					productIndex = functionIds.length - 1;
				} else {
					productIndex++;
				}
				month = "";
				requestOptionData();
			}
		});

		updateNavButtons(productIndex);
	}

	/**
	 * Binds the header layouts to the shared scrollers and sizes them for the current orientation.
	 * The left and right title windows are two columns wide in portrait and three in landscape.
	 * The title row spans 2 × columnCount + 1 columns, e.g. 25 × 216 = 5400 px in portrait. The
	 * left title starts scrolled by scrollColumn columns (10 × 216 = 2160 px in portrait), the
	 * same start that msgRebuild and the scroll reset use.
	 */
	private void setupScrollers()
	{
		if(leftScroller==null)
			leftScroller = ScrollerCompat.create(activity);
		leftDataLayout = ((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_left_title));
			leftDataLayout.setScroller(leftScroller);
			leftDataLayout.getLayoutParams().width =(isPortrait?portraitColumnWidth*2:landscapeColumnWidth*3);
		if(rightScroller==null)
			rightScroller = ScrollerCompat.create(activity);
		rightDataLayout = ((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_right_title));
			rightDataLayout.setScroller(rightScroller);
			rightDataLayout.getLayoutParams().width =(isPortrait?portraitColumnWidth*2:landscapeColumnWidth*3);
		if(mainScroller==null)
			mainScroller = ScrollerCompat.create(activity);
		titleRow = ((FinanceRowLayout)rootView.findViewById(IdRes.option_t_frame_column_main_title));
			titleRow.setScroller(mainScroller);
			titleRow.setIsTitle(true);
			titleRow.initLayout();
			((LinearLayout.LayoutParams)titleRow.getLayoutParams()).width = (isPortrait ? this.portraitColumnWidth : this.landscapeColumnWidth) * columnCount * 2 + (isPortrait?portraitColumnWidth:landscapeColumnWidth);
			titleRow.setBackgroundColor(backgroundColor);
			leftDataLayout.scrollTo((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn, 0);
	}
	/**
	 * handler message codes
	 */
	private final int msgInit = 0;
	/**
	 * msgLoadDone follows a successful reply, msgRebuild rebuilds the list, msgOrientation follows
	 * a rotation, msgPrice carries a pushed option code and msgRefresh follows a pushed
	 * underlying.
	 */
	private final int msgLoadDone = 2;
	private final int msgRebuild = 3;
	private final int msgOrientation = 4;
	private final int msgPrice = 5;
	private final int msgRefresh = 6;

	/**
	 * Runs every view update for the page. It is created with only a Callback, so it binds to the
	 * Looper of the thread that constructs the fragment; requestOptionData clears its queue before
	 * each query.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			switch (message.what) {
			// Fills the portrait month label and sub-title and refreshes the buttons while a
			// progress dialog is shown.
			case msgInit:

				pageNavigator.showProgressDialog();

				ViewUtil.setAutoText(monthText,
						String.format("%s%s%s", functionNames[productIndex], month, languageProps.getProperty("MONTH_NAME")),
						(int) (ViewUtil.getScreenWidth(activity) / 2.0f), textSize, Color.WHITE);

				ViewUtil.setAutoText(portraitSubTitle,
						String.format("%s%s", productName, "(" + optionData.getUnderlying().code + ")"),
						(int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), textSize, Color.YELLOW);

				updateLinkIcon();

				updateNavButtons(productIndex);

				pageNavigator.dismissProgressDialog();

				return true;
			case msgLoadDone:

				try {

					// The label and sub-title updates are wrapped so that an exception from them
					// is swallowed and the buttons, header values and list still refresh.
					ViewUtil.setAutoText((isPortrait ? monthText : landscapeMonthButton),
							String.format("%s%s%s", functionNames[productIndex], month, languageProps.getProperty("MONTH_NAME")),
							(int) (ViewUtil.getScreenWidth(activity) / 2.0f), textSize, Color.WHITE);

					ViewUtil.setAutoText(isPortrait ? portraitSubTitle : landscapeSubTitle,
							String.format("%s%s", productName, "(" + optionData.getUnderlying().code + ")"),
							(int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), textSize, Color.YELLOW);

					updateLinkIcon();

				} catch (Exception e) {

				}
				updateNavButtons(productIndex);
				updateTitleValues(optionData.getUnderlying());

				// Chains into msgRebuild rather than rebuilding here, so the rebuild runs as its
				// own message after this one returns.
				mainHandler.sendEmptyMessage(msgRebuild);
				return true;
			case msgRebuild:

				// A new adapter per rebuild makes the list rebind every row with the current
				// orientation's widths and scroll state.
				adapter = new OptionAdapter();

				rootView.findViewById(IdRes.option_t_frame_expanablelistview)
				.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				// Returns the header to the starting scroll position to match scrollOffset = 0 for
				// the freshly bound rows.
				leftDataLayout.scrollTo((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn, 0);
				rightDataLayout.scrollTo(0, 0);
				scrollOffset = 0;
				adapter.notifyDataSetChanged();
				updateSelectedIndex();
				// The selection is posted so it runs after the list has laid out the new adapter.
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.setSelectionFromTop(topSelectionIndex, zeroOffset);
					}
				});
				pageNavigator.dismissProgressDialog();
				return true;

			// Does the same rebuild as msgRebuild after a rotation, first updating the page mode,
			// titles, buttons and header values for the new orientation.
			case msgOrientation:
				pageNavigator.showProgressDialog();
				if (isPortrait) {
					pageNavigator.setPortraitMode(true);
				} else {
					pageNavigator.setPortraitMode(false);
				}

				// Landscape uses the narrower month button (screen width / 6); portrait only sets
				// the label text.
				if (!isPortrait)
					ViewUtil.setAutoText(landscapeMonthButton,
							String.format("%s%s%s", functionNames[productIndex], month, languageProps.getProperty("MONTH_NAME")),
							(int) (ViewUtil.getScreenWidth(activity) / 6.0f), smallPadding, Color.WHITE);
				else
					monthText.setText(String.format("%s%s%s", functionNames[productIndex], month, languageProps.getProperty("MONTH_NAME")));

				ViewUtil.setAutoText(isPortrait ? portraitSubTitle : landscapeSubTitle,
						String.format("%s%s", productName, "(" + optionData.getUnderlying().code + ")"),
						(int) (ViewUtil.getScreenWidth(activity) - ViewUtil.dpToPx(activity, 24)), 
						textSize, 0xFFFFFF00);

				updateLinkIcon();

				updateNavButtons(productIndex);

				updateTitleValues(optionData.getUnderlying());

				((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_left_title)).scrollTo((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn, 0);
				((FinanceDataLayout)rootView.findViewById(IdRes.option_t_frame_column_right_title)).scrollTo(0, 0);
				scrollOffset = 0;
				adapter = new OptionAdapter();

				rootView.findViewById(IdRes.option_t_frame_expanablelistview)
						.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				updateSelectedIndex();
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.setSelectionFromTop(topSelectionIndex, zeroOffset);
					}
				});

				pageNavigator.dismissProgressDialog();

				return true;
			case msgPrice:

				// obj is the option code posted by pushListener; a null or empty code is ignored.
				String cd = (message.obj == null ? "" : message.obj.toString());

				if (cd.equals(""))
					return true;

				// Calls and puts are told apart by which index lookup finds the code.
				if (optionData.getCallIndex(cd) >= 0) {
					// Rows carry their option code as a tag from getGroupView. A row that is off
					// screen is not found and gets no animation.
					OptionTFrameRowView callRowView = (OptionTFrameRowView) listView.findViewWithTag(cd);
					if (callRowView != null) {

						callOffset = zeroOffset;
						Bundle recordArray = new Bundle();
						// A new empty Bundle resets the row's recorded animation offset before the
						// steps are scheduled.
						updateTime.putBundle(cd, recordArray);
						// Schedules one row update every callStep ms, starting at 0, while the
						// offset stays below maxCallOffset: 0, 250, …, 1250, six messages in all.
						// Each message carries the row view, with its offset in arg1, and
						// callHandler stores that offset before redrawing the row. No steps are
						// scheduled when the push changed no columns.
						while (callUpdating && updateKeys.getBundle(cd).size() > 0
								&& callOffset < maxCallOffset) {

							callRowView.setStkItem(optionData.getOptionById(cd));
							callRowView.setUpdateColumnKey(updateKeys.getBundle(cd));

							Message callUpdateMsg = Message.obtain();
							callUpdateMsg.what = msgRowUpdate;
							callUpdateMsg.obj = callRowView;
							callUpdateMsg.arg1 = callOffset;
							callHandler.sendMessageDelayed(callUpdateMsg,
									callOffset);

							callOffset += callStep;

						}

					}

					// Cleared even when the row was not on screen, so only a later changing push
					// sets it again.
					callUpdating = false;

				} else if (optionData.getPutIndex(cd) >= 0) {
					OptionTFrameRowView putRowView = (OptionTFrameRowView) listView.findViewWithTag(cd);
					if (putRowView != null) {

						// Schedules the same six steps as the call side, with the limit and step
						// written inline.
						putOffset = 0;
						Bundle recordArray = new Bundle();
						updateTime.putBundle(cd, recordArray);
						while (putUpdating && updateKeys.getBundle(cd).size() > 0
								&& putOffset < 1500) {

							putRowView.setStkItem(optionData.getOptionById(cd));
							putRowView.setUpdateColumnKey(updateKeys.getBundle(cd));

							Message putUpdateMsg = Message.obtain();
							putUpdateMsg.what = msgRowUpdate;
							putUpdateMsg.obj = putRowView;
							putUpdateMsg.arg1 = putOffset;
							putHandler.sendMessageDelayed(putUpdateMsg,
									putOffset);
							putOffset += 250;

						}

					}

					putUpdating = false;
				}

				return true;
			// A pushed underlying only refreshes the header values.
			case msgRefresh:
				updateTitleValues(optionData.getUnderlying());
				return true;
			}
			return false;
		}
	});
	/**
	 * Offset of the step being scheduled or last handled; both row handlers write callOffset.
	 */
	private int callOffset = 0, putOffset = 0;

	/**
	 * handler message - call
	 */
	private final int zeroOffset = 0;
	/**
	 * A 1500 ms animation window with 250 ms between steps, the same total that getGroupView
	 * passes to setTotalAnimationTime.
	 */
	private static final int maxCallOffset = 1500;
	private static final int callStep = 250;
	private static final int underlineDelay = 800;

	/**
	 * Applies one scheduled step to a call row. It records arg1 under the row's tag in that code's
	 * updateTime Bundle, hands the Bundle to the row and redraws it. A missing Bundle ends in the
	 * caught exception, which is printed.
	 */
	private Handler callHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case msgRowUpdate:

				OptionTFrameRowView callRowView = (OptionTFrameRowView) message.obj;

				callOffset = message.arg1;
				if (callRowView != null) {
					try {
						updateTime.getBundle(callRowView.getTag().toString())
								.putInt(callRowView.getTag().toString(),
										callOffset);
						callRowView.setUpdateTime(updateTime.getBundle(callRowView.getTag().toString()));
						callRowView.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return true;
			}
			return false;
		}
	});
	/**
	 * handler message - put
	 */
	private final int msgRowUpdate = 0;

	/**
	 * Handles steps for put rows the same way; the put branch of msgPrice schedules them.
	 */
	private Handler putHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case msgRowUpdate:

				OptionTFrameRowView callRowView = (OptionTFrameRowView) message.obj;

				callOffset = message.arg1;
				if (callRowView != null) {
					try {
						updateTime.getBundle(callRowView.getTag().toString())
								.putInt(callRowView.getTag().toString(),
										callOffset);
						callRowView.setUpdateTime(updateTime.getBundle(callRowView.getTag().toString()));
						callRowView.invalidate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return true;
			}
			return false;
		}
	});

	/**
	 * Queries the "E" server for the current product and month over the range 0 to 9999. On
	 * success it replaces optionData and everything derived from it, subscribes all codes for
	 * pushes and posts msgLoadDone. A negative send result means the request did not go out, so
	 * its error message is shown and the dialog closed. A non-zero status or result code, an
	 * unparsable reply or a closed connection shows a toast and closes the dialog.
	 */
	private void requestOptionData() {
		loadingIndicator.showProgressDialog();

		// Drops queued view updates built from the previous data, so a stale rebuild cannot run
		// while the new request is pending.
		mainHandler.removeCallbacksAndMessages(null);

		int result = PublishTelegram.getInstance().send("E",
				ConfigManager.getInstance()
						.getOptionTQuery(functionIds[productIndex], 0, 9999, month),
				new QueryCallback() {

					@Override
					public void onResponse(QueryResult result) {

						if (result.status == 0 && result.resultCode == 0) { // Check request
																			// result

							optionData = ParserTelegram
									.parseOptionData(LanguageManager.readString(result.content));

							if (optionData != null) {

								// Pairs are derived from the map size; for example, 40 options
								// give 20 pairs.
								optionPairCount = optionData.getOptionMap().size() / 2;
								String[] orgMonthNames = optionData.getMonths();

								monthNames = new String[orgMonthNames.length];

								for (int i = 0; i < orgMonthNames.length; i++) {
									// For example, an entry "XYZOpt07" becomes "07" plus the
									// suffix character. An entry without "Opt" throws
									// ArrayIndexOutOfBoundsException.
									monthNames[i] = orgMonthNames[i].split("Opt")[1] + "\u6708";
								}

								strikePrices = optionData.getStrikePrices();

								month = optionData.getCurrentMonth();

								optionCount = optionPairCount * 2;

								// Index 0 holds the underlying's code and the option codes follow
								// in the map's key-set order, so one registration covers the
								// header and every row. For example, 40 options give 41 codes.
								String[] allCodes = new String[optionData.getOptionMap().keySet().toArray(new String[0]).length + 1];
								for (int i = 0; i < optionData.getOptionMap().keySet().toArray(new String[0]).length + 1; i++) {

									if (i == 0)
										allCodes[0] = optionData.getUnderlying().code;
									else
										allCodes[i] = optionData.getOptionMap().keySet().toArray(new String[0])[i - 1];
								}

								dateText = optionData.getUnderlying().date;
								productName = optionData.getUnderlying().name;

								// Subscribes the codes on the "e" channel; onDestroyView and both
								// Back paths deregister it.
								PublishTelegram.getInstance().register("e", allCodes);

								// The listener is added only once, however many replies arrive.
								if (!NetworkManager.getInstance().hasPushListener(pushListener))
									NetworkManager.getInstance().addPushListener(pushListener);

								// Computed here so highlightIndex is ready before msgLoadDone
								// rebuilds the rows.
								updateSelectedIndex();
								mainHandler.sendEmptyMessage(msgLoadDone);

							} else {
								ToastUtil.showMessage(activity, result.message);
								pageNavigator.dismissProgressDialog();
							}
						} else {
							ToastUtil.showMessage(activity, result.message);
							pageNavigator.dismissProgressDialog();
						}
					}

					@Override
					public void onClosed() {
						ToastUtil.showMessage(activity, languageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						pageNavigator.dismissProgressDialog();
					}
				});

		if (result < 0) {
			ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, result));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Requests the option data again once the "E" channel reports success.
	 * 
	 * @param telegramEvent
	 */
	@Override
	protected void onTelegramReply(TelegramEvent telegramEvent) {
		super.onTelegramReply(telegramEvent);

		// Any other server or a failed status is ignored. A successful reply on "E" re-runs the
		// query, which also starts it when onResume found the socket not yet connected.
		if (telegramEvent.status != 0 || !telegramEvent.serverName.equals("E")) {
			return;
		}

		requestOptionData();
	}

	/**
	 * Uses the expandable list as a flat list: each group is one strike row and no group has
	 * children. Rows are built from optionData, strikePrices and the fragment's scroll fields, so
	 * a new instance is made whenever those change.
	 */
	private class OptionAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Looks the code up by the position as a decimal string; for example, position 3 uses
			// key "3".
			return optionData.getOptionMap().get(positionCodeBundle.get(Integer.toString(groupPosition)));
		}

		@Override
		public int getGroupCount() {
			// One group per strike, and none while optionData is null.
			return optionData != null ? optionData.getStrikeCount() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Builds or reuses a row made of call data, a strike label and put data. New rows bind
		 * their layouts to the shared scrollers and get widths for the current orientation; reused
		 * rows come back through the RowHolder tag. Each bind resets tags, click handlers, items
		 * and scroll, so a recycled row shows only its new strike.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			RowHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_option_t_frame, parent, false);

				holder = new RowHolder();

				FinanceRowLayout layout = ((FinanceRowLayout)convertView.findViewById(IdRes.list_item_option_t_frame_column_row));
					layout.setScroller(mainScroller);
					layout.setIsOption(true);
					layout.setIsTitle(false);
					layout.initLayout();
					// Uses the same 2 × columnCount + 1 column width as the title row, so both
					// scroll over the same range.
					layout.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth) * columnCount * 2 + (isPortrait?portraitColumnWidth:landscapeColumnWidth);
					layout.scrollTo((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn, 0);
				
				FinanceDataLayout leftLayout = (FinanceDataLayout) convertView
						.findViewById(IdRes.list_item_option_t_left_column_data);
					leftLayout.setScroller(leftScroller);
					// Set to scrollColumn columns, the scroll limit that the touch handling also
					// uses.
					leftLayout.setTotalRowWidth((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn);
					leftLayout.setIsOption(true);
					leftLayout.setIsLeft(true);
					leftLayout.initLayout();
					leftLayout.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth)*columnCount;

				holder.leftView = (OptionTFrameRowView) leftLayout
						.findViewById(IdRes.llist_item_option_t_left_data_textview);

				holder.leftView.setColumnWidth(isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				// The call side reads columns in key order and the put side in reverse order,
				// matching the title cells.
				holder.leftView.setColumnKey(columnKeys);
				holder.leftView.setFontSize(fontSize);
				holder.leftView.setPadding(0);
				holder.leftView.setTotalAnimationTime(1500);
				holder.leftView
						.setCallCodes(optionData.getCallCodes());

				holder.label = (TextView) convertView
						.findViewById(IdRes.list_item_option_t_middle_column_data);
				holder.label.getLayoutParams().width = isPortrait ? portraitColumnWidth : landscapeColumnWidth;
				holder.label.setBackgroundResource(DrawableIds.bg_option_t_frame_v2_title);

				FinanceDataLayout rightLayout = (FinanceDataLayout) convertView
						.findViewById(IdRes.list_item_option_t_right_column_data);
					rightLayout.setScroller(rightScroller);
					rightLayout.setTotalRowWidth((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn);
					rightLayout.setIsOption(true);
					rightLayout.setIsLeft(false);
					rightLayout.initLayout();
					rightLayout.getLayoutParams().width = (isPortrait ? portraitColumnWidth : landscapeColumnWidth)*columnCount;

				holder.rightView = (OptionTFrameRowView) rightLayout
						.findViewById(IdRes.llist_item_option_t_right_data_textview);
				holder.rightView.setColumnWidth(isPortrait ? portraitColumnWidth : landscapeColumnWidth);
				holder.rightView.setColumnKey(reversedColumnKeys);
				holder.rightView.setFontSize(fontSize);
				holder.rightView.setPadding(0);
				holder.rightView.setTotalAnimationTime(1500);
				holder.rightView.setCallCodes(optionData.getPutCodes());

				convertView.setTag(holder);

			} else {
				holder = (RowHolder) convertView.getTag();
			}
			// set tag again
			holder.leftView.setTag(optionData.getCallCodes()[groupPosition]);
			// The call and put views are tagged with their option codes because msgPrice finds
			// rows with findViewWithTag; a recycled row would otherwise keep its old code.
			holder.label.setTag(Integer.valueOf(groupPosition));
			holder.rightView.setTag(optionData.getPutCodes()[groupPosition]);

			// left row - call condition
			holder.leftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In landscape the page switches back to portrait before the detail event is
					// sent.
					if (!isPortrait) {
						actionBar().show();
						returnToPortrait();
					}

					Bundle toDetailQuoteBundle = new Bundle();
					toDetailQuoteBundle.putString("FunctionType",
							"EventManager");
					toDetailQuoteBundle.putString("FunctionEvent",
							"StockDetail");
					// The detail event gets every call code of this month as a list of code-only
					// STKItems plus the tapped position, so it opens on this strike within that
					// list.
					Bundle configBundle = new Bundle();
					int length = optionData.getCallCodes().length;
					ArrayList<STKItem> stkItemSet = new ArrayList<STKItem>();
					for (int i = 0; i < length; i++) {
						STKItem item = new STKItem();
						item.code = optionData.getCallCodes()[i];
						stkItemSet.add(item);
					}
					configBundle.putParcelableArrayList("ItemSet",
							stkItemSet);
					configBundle.putInt("ItemPosition",
							groupPosition);
					toDetailQuoteBundle.putBundle("Config",
							configBundle);
					pageNavigator.doFunctionEvent(toDetailQuoteBundle);
				}
			});

			// right row - put condition
			holder.rightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isPortrait) {
						actionBar().show();
						returnToPortrait();
					}

					Bundle toDetailQuoteBundle = new Bundle();
					toDetailQuoteBundle.putString("FunctionType",
							"EventManager");
					toDetailQuoteBundle.putString("FunctionEvent",
							"StockDetail");
					Bundle configBundle = new Bundle();
					int length = optionData.getPutCodes().length;
					ArrayList<STKItem> stkItemSet = new ArrayList<STKItem>();
					for (int i = 0; i < length; i++) {
						STKItem item = new STKItem();
						item.code = optionData.getPutCodes()[i];
						stkItemSet.add(item);
					}
					configBundle.putParcelableArrayList("ItemSet",
							stkItemSet);
					configBundle.putInt("ItemPosition",
							groupPosition);
					toDetailQuoteBundle.putBundle("Config",
							configBundle);
					pageNavigator.doFunctionEvent(toDetailQuoteBundle);
				}
			});

			holder.label.setText("");

			// Codes are stored interleaved: getCodeAt(2 × position) is the call and 2 × position +
			// 1 is the put, e.g. row 3 uses codes 6 and 7.
			holder.leftView
					.setStkItem(optionData.getOptionById(optionData.getCodeAt(groupPosition * 2)));
			holder.leftView.invalidate();

			// The strike nearest the underlying price is drawn in highlightColor and the rest in
			// yellow.
			ViewUtil.setAutoText(holder.label, strikePrices[groupPosition],
					isPortrait ? portraitColumnWidth : landscapeColumnWidth,
					fontSize,
					highlightIndex != groupPosition ? Color.YELLOW
							: highlightColor);

			holder.rightView
					.setStkItem(optionData.getOptionById(optionData.getCodeAt(groupPosition * 2 + 1)));

			holder.rightView.invalidate();

			// apply the cached scroll offset for seamless synchronization
			if (scrollOffset != 0) {
				((FinanceDataLayout)convertView.findViewById(IdRes.list_item_option_t_right_column_data))
						.scrollTo(scrollOffset, 0);
				((FinanceDataLayout)convertView.findViewById(IdRes.list_item_option_t_left_column_data))
						.scrollTo(-scrollOffset, 0);
			} else {
				((FinanceDataLayout)convertView.findViewById(IdRes.list_item_option_t_right_column_data))
						.scrollTo(0, 0);
				((FinanceDataLayout)convertView.findViewById(IdRes.list_item_option_t_left_column_data))
						.scrollTo(0, 0);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * X of the last touch-down, used to decide whether a drag or fling started over the call side,
	 * the put side or the middle.
	 */
	private float touchStartX;
	private float touchX;

	/**
	 * Holds the views of one row in the row's tag, so reused rows skip the lookups.
	 */
	private static class RowHolder {
		TextView label;
		OptionTFrameRowView leftView;
		OptionTFrameRowView rightView;
	}

	/**
	 * Hides the given view when run; showUnderline posts it.
	 */
	private static class HideRunnable implements Runnable {

		View view;

		public HideRunnable(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the action bar in portrait and hides it in landscape, where setupLandscapeTitle
	 * supplies the header.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isPortrait)
			getSupportActionBar().show();
		else
			getSupportActionBar().hide();

	}

	/**
	 * Sets up the state that does not depend on views: screen size for the custom layouts,
	 * properties, the product lists, saved or fresh data holders, the column arrays and pixel
	 * sizes. It runs before onCreateView, which reads columnCount, isPortrait and the sizes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float width = ViewUtil.getScreenWidth(activity);
		float height = ViewUtil.getScreenHeight(activity);
		FinanceRowLayout.setScreenSize(activity, width, height);
		FinanceDataLayout.setScreenSize(activity, width, height);
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);

		functionIds = arguments.getStringArray("functionIDs");
		functionNames = arguments.getStringArray("functionNames");

		// A restored instance gets its data, month, product and orientation back and rebuilds
		// strikePrices and monthNames from the saved optionData. A new instance starts in portrait
		// on the product given by the "selected" argument.
		if (savedInstanceState != null) {
			codePositionBundle = savedInstanceState
					.getBundle("mCodePosition");
			positionCodeBundle = savedInstanceState
					.getBundle("mPositionCode");
			month = savedInstanceState.getString("inMonth");
			productIndex = savedInstanceState.getInt("optionProductsIndex");
			isPortrait = savedInstanceState.getBoolean("isPortrait");
			optionData = savedInstanceState.getParcelable("optionData");
			if (optionData != null) {
				strikePrices = optionData.getStrikePrices();
				String[] orgMonthNames = optionData.getMonths();
				monthNames = new String[orgMonthNames.length];
				for (int i = 0; i < orgMonthNames.length; i++) {
					monthNames[i] = orgMonthNames[i].split("Opt")[1] + "\u6708";
				}
			}
			selectedItem = savedInstanceState.getParcelable("stkItem");
			updateKeys = savedInstanceState.getBundle("recordUpdateKey");
			updateTime = savedInstanceState.getBundle("updateTime");
			updateFlag = savedInstanceState.getBundle("updateFlag");
		} else {
			codePositionBundle = new Bundle();
			positionCodeBundle = new Bundle();
			month = "";
			productIndex = arguments.getInt("selected");
			isPortrait = true;
			optionData = new OptionData();
			selectedItem = new STKItem();
			updateKeys = new Bundle();
			updateTime = new Bundle();
			updateFlag = new Bundle();

		}

		priceFormat = new DecimalFormat("#0.00");
		titles = new String[] { properties.getProperty("DATE"), properties.getProperty("YCLOSE"), properties.getProperty("OPEN"),
				properties.getProperty("LOW"), properties.getProperty("HI"), properties.getProperty("VOLUME"), properties.getProperty("STARTDAY"),
				properties.getProperty("SELL"), properties.getProperty("BUY"), properties.getProperty("RANGE"), properties.getProperty("UPDN_PRICE"),
				properties.getProperty("DEAL") };

		columnKeys = new String[] { "DATE", "YCLOSE", "OPEN", "LOW", "HI", "VOLUME", "STARTDAY", "SELL", "BUY",
				"RANGE", "UPDN_PRICE", "DEAL" };

		// columnCount comes from titles, so titles and columnKeys must keep the same length.
		columnCount = titles.length;
		reversedColumnKeys = new String[columnCount];
		// Fills from the last key forward: with 12 keys, reversedColumnKeys[0] is "DEAL" and
		// reversedColumnKeys[11] is "DATE".
		for (int count = columnCount - 1, i = 0; count >= 0; i++, count--)
			reversedColumnKeys[i] = columnKeys[count];

		portraitColumnWidth = (int) (ViewUtil.getScreenWidth(activity) / 5.0f);
		landscapeColumnWidth = (int) (ViewUtil.getScreenHeight(activity) / 7.0f);

		rowHeight = (int) ViewUtil.dpToPx(activity, 36);
		titlePadding = (int) ViewUtil.dpToPx(activity, 14);
		valuePadding = (int) ViewUtil.dpToPx(activity, 14);
		fontSize = (int) ViewUtil.dpToPx(activity, 14);
		textSize = (int) ViewUtil.dpToPx(activity, 14);
		subTitleInset = (int) ViewUtil.dpToPx(activity, 14);
		rotateHeight = (int) ViewUtil.dpToPx(activity, 24);
		buttonWidth = (int) ViewUtil.dpToPx(activity, 36);
		buttonHeight = (int) ViewUtil.dpToPx(activity, 24);
		smallPadding = (int) ViewUtil.dpToPx(activity, 12);

	}

	/**
	 * Inflates the page and builds the title for the stored orientation, the header values,
	 * scrollers, column titles and the list with its touch handling. It then posts msgRebuild to
	 * fill the list from whatever optionData holds. setupScrollers runs before the listener is
	 * attached because the listener reads leftDataLayout and rightDataLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
		this.isViewCreated = true;
		super.onCreateView(inflater, container, arg2);

		actionBarView = inflater.inflate(LayoutIds.actionbar_normal, container, false);

		// styleType 3 uses its own action-bar layout.
		if (AppConfig.styleType == 3)
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v3, container, false);

		rootView = inflater.inflate(LayoutIds.fragment_option_t_frame_v2, container, false);

		AlertHelper.setDefaultBackground(rootView);

		portraitTitleLayout = (RelativeLayout) rootView
				.findViewById(IdRes.option_t_frame_vertical_sub_title_main_layout);
		landscapeTitleLayout = (RelativeLayout) rootView
				.findViewById(IdRes.option_t_frame_horizental_sub_title_main_layout);

		// scrollColumn must be set before setupScrollers, which scrolls the left title by it.
		if (isPortrait) {
			scrollColumn = columnCount - 2;
			setupPortraitTitle();

		} else {
			scrollColumn = columnCount - 3;
			setupLandscapeTitle();

		}

		ViewUtil.setAutoText(((TextView) rootView.findViewById(IdRes.option_t_frame_title_time)), "\u6642:",
				(isPortrait ? portraitColumnWidth : landscapeColumnWidth), ViewUtil.dpToPx(activity, 16), Color.WHITE);

		ViewUtil.setAutoText(((TextView) rootView.findViewById(IdRes.option_t_frame_title_price)), "\u50f9:",
				(isPortrait ? portraitColumnWidth : landscapeColumnWidth), ViewUtil.dpToPx(activity, 16), Color.WHITE);

		DisplayUtil.fitText(((TextView) rootView.findViewById(IdRes.option_t_frame_call)), properties.getProperty("OPTION_CALL"),
				(isPortrait ? portraitColumnWidth : landscapeColumnWidth), ViewUtil.dpToPx(activity, 16), Color.WHITE);

		DisplayUtil.fitText(((TextView) rootView.findViewById(IdRes.option_t_frame_put)), properties.getProperty("OPTION_PUT"),
				(isPortrait ? portraitColumnWidth : landscapeColumnWidth), ViewUtil.dpToPx(activity, 16), Color.WHITE);

		// Each header value has an underline that starts GONE and a quarter of the screen wide.
		// Once pushes arrive it is sized to the value and flashed through showUnderline.
		timeView = ((TextView) rootView.findViewById(IdRes.option_t_frame_title_time_val));
		rootView.findViewById(IdRes.option_t_frame_title_time_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(IdRes.option_t_frame_title_time_val_under_line).setBackgroundColor(underlineColor);
		rootView.findViewById(IdRes.option_t_frame_title_time_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity) / 4;
		rootView.findViewById(IdRes.option_t_frame_title_time_val_under_line).getLayoutParams().height = underlineHeight;

		priceView = ((TextView) rootView.findViewById(IdRes.option_t_frame_title_price_val));
		rootView.findViewById(IdRes.option_t_frame_title_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(IdRes.option_t_frame_title_price_val_under_line).setBackgroundColor(underlineColor);
		rootView.findViewById(IdRes.option_t_frame_title_price_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity)
				/ 4;
		rootView.findViewById(IdRes.option_t_frame_title_price_val_under_line).getLayoutParams().height = underlineHeight;

		changeView = ((TextView) rootView.findViewById(IdRes.option_t_frame_up_dn_price_val));
		rootView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).setVisibility(View.GONE);
		rootView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).setBackgroundColor(underlineColor);
		rootView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).getLayoutParams().width = (int) ViewUtil.getScreenWidth(activity)
				/ 4;
		rootView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line).getLayoutParams().height = underlineHeight;

		setupScrollers();

		buildColumnTitles();

		listView = (FinanceListExpanableListView) rootView
				.findViewById(IdRes.option_t_frame_expanablelistview);
		listView.setTouchListener(activity, new FinanceListExpanableListView.TouchListener() {

			// Moves the data columns by xDe for a drag that started over one side. A drag starting
			// in the left window (two columns wide in portrait, three in landscape) has its
			// direction flipped, the right window keeps it, and a drag from the middle is ignored.
			// The right title's scrollX is then held within 0..scrollColumn columns: past either
			// end every row and both titles snap to that end. Otherwise the right side scrolls by
			// xDe and the left side by -xDe.
			@Override
			public void onScroll(int xDe) {

				// For example, in portrait with 216 px columns on a 1080 px screen, a touch at x =
				// 300 is on the left side (≤ 432), one at x = 700 is on the right (≥ 648), and one
				// at 500 is ignored.
				if (touchStartX <= (isPortrait ? portraitColumnWidth*2 : landscapeColumnWidth*3) ) {
					xDe = -xDe;

				} else if (touchStartX >= ViewUtil.getScreenWidth(activity) - (isPortrait ? portraitColumnWidth * 2 : landscapeColumnWidth*3)) {
					// right side keeps the scroll direction
				} else {
					return;
				}


				// At the start and moving back: rows and titles return to their rest position and
				// scrollOffset returns to 0.
				if (rightDataLayout.getScrollX() <= zeroOffset && xDe < zeroOffset) {
					for (int i = 0; i < listView.getChildCount(); i++) {

						if (listView.getChildAt(i).findViewById(
								IdRes.list_item_option_t_right_column_data) != null) {
							listView.getChildAt(i)
									.findViewById(IdRes.list_item_option_t_right_column_data)
									.scrollTo(zeroOffset, 0);
							listView.getChildAt(i)
									.findViewById(IdRes.list_item_option_t_left_column_data)
									.scrollTo(0, 0);
						}

					}

					leftDataLayout.scrollTo((isPortrait ? portraitColumnWidth : landscapeColumnWidth)*scrollColumn, 0);
					rightDataLayout.scrollTo(0, 0);

					scrollOffset = 0;

				} else if (rightDataLayout.getScrollX() > scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth)&&xDe>0)
				{
					// Past the end (10 × 216 = 2160 px in portrait) and moving on: everything is
					// pinned at scrollColumn columns and scrollOffset records that value.
					for(int i = 0; i < listView.getChildCount(); i++) 
						if(listView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data)!=null) {
							listView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data ).scrollTo( scrollColumn*(isPortrait?portraitColumnWidth:landscapeColumnWidth), 0 );
							listView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data ).scrollTo( -scrollColumn*(isPortrait?portraitColumnWidth:landscapeColumnWidth), 0 );
						}
					leftDataLayout.scrollTo(0, 0);
					rightDataLayout.scrollTo(scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth), 0);
					scrollOffset = scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth);

				} else {
					// In range: rows, titles and scrollOffset follow xDe, with the left side
					// mirrored.
					for (int i = 0; i < listView.getChildCount(); i++) 
						if(listView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data)!=null) {
							listView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data ).scrollBy( xDe, 0 );
							listView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data ).scrollBy( -xDe, 0 );
						}
					leftDataLayout.scrollBy(-xDe, 0);
					rightDataLayout.scrollBy(xDe, 0);
					scrollOffset = scrollOffset+xDe;
				}
			}

			@Override
			public void onTouchDown(float x, float y) {
				touchStartX = x;
			}

			@Override
			public void onSingleTap() {

			}

			@Override
			public void onItemClick(int arg0, String arg1) {

			}

			@Override
			public void onItemLongClick(int arg0, String arg1) {

			}

			@Override
			public void onDoubleTap() {

			}

			@Override
			public void onTouchUp() {

			}

			@Override
			public void onTouchMove(float x, float y) {
				touchX = x;
			}

			// Starts a fling on both title scrollers with opposite horizontal velocities, choosing
			// the side by the same touch test as onScroll. The arguments follow
			// ScrollerCompat.fling's order of start, velocity, minimum, maximum and overscroll,
			// with the X maximum set to scrollColumn columns. scrollOffset takes the right
			// scroller's final X so rows bound later start at the fling's end, and every visible
			// row is invalidated to redraw.
			@Override
			public void onFling(int dx_0, int dy_0, int dx_1, int dy_1, int dx_2,
					int dx_3, int dx_4, int dx_5, int dx_6, int dx_7) {

				if (touchStartX <= (isPortrait ? portraitColumnWidth*2 : landscapeColumnWidth*3)) {
					rightScroller.fling(rightDataLayout.getScrollX(),
							dy_0, -dx_1, dy_1, dx_2,
							scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth), dx_4, dx_5, dx_6, dx_7);
					rightDataLayout.invalidate();

					leftScroller.fling(leftDataLayout.getScrollX(),
							dy_0, dx_1, dy_1, dx_2,
							scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth), dx_4, dx_5, dx_6, dx_7);
					leftDataLayout.invalidate();

					scrollOffset = rightScroller.getFinalX();

				} else if (touchStartX >= ViewUtil.getScreenWidth(activity) - (isPortrait ? portraitColumnWidth * 2 : landscapeColumnWidth*3)) {
					rightScroller.fling(rightDataLayout.getScrollX(),
							dy_0, dx_1, dy_1, dx_2,
							scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth), dx_4, dx_5, dx_6, dx_7);
					rightDataLayout.invalidate();

					leftScroller.fling(leftDataLayout.getScrollX(),
							dy_0, -dx_1, dy_1, dx_2,
							scrollColumn*(isPortrait ? portraitColumnWidth : landscapeColumnWidth), dx_4, dx_5, dx_6, dx_7);
					leftDataLayout.invalidate();

					scrollOffset = rightScroller.getFinalX();
					
				} else {
					return;
				}

				for (int i = 0; i < listView.getChildCount(); i++) {
					
					if (listView.getChildAt(i).findViewById(
							IdRes.list_item_option_t_right_column_data) != null) {
						listView.getChildAt(i).findViewById(IdRes.list_item_option_t_right_column_data)
								.invalidate();
						
						listView.getChildAt(i).findViewById(IdRes.list_item_option_t_left_column_data)
						.invalidate();
					}

				}

			}

		});
		// No group arrows are shown, since groups never expand.
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnGroupExpandListener(null);

		// Fills the list once the view is built, using the saved data after a restore.
		mainHandler.sendEmptyMessage(msgRebuild);
		
		return rootView;
	}

	/**
	 * Stops pushes for this page and clears all three handlers, so no queued update or delayed row
	 * step touches the destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PublishTelegram.getInstance().deregister("e");
		NetworkManager.getInstance().removePushListener(pushListener);
		mainHandler.removeCallbacksAndMessages(null);

		callHandler.removeCallbacksAndMessages(null);

		putHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In portrait, Back leaves the page after dropping the push subscription and queued
		// updates. In landscape it only rotates back to portrait. Either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isPortrait) {
				PublishTelegram.getInstance().deregister("e");
				mainHandler.removeCallbacksAndMessages(null);

				callHandler.removeCallbacksAndMessages(null);

				putHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			} else {
				returnToPortrait();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** Turns the landscape page back to portrait: the rotate button, Back and a row's detail page share it. */
	private void returnToPortrait() {
		// Toggles rather than sets, so callers must call it only in landscape, as the rotate
		// button, Back and row taps do.
		isPortrait = !isPortrait;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		scrollColumn = columnCount - 2;
		setupScrollers();
		buildColumnTitles();
		setupPortraitTitle();
		// The list stays hidden until msgOrientation rebuilds it with portrait widths.
		rootView.findViewById(IdRes.option_t_frame_expanablelistview)
				.setVisibility(View.GONE);
		mainHandler.sendEmptyMessage(msgOrientation);
	}
	
	/**
	 * Locks every header control until data arrives; msgLoadDone unlocks them through
	 * updateNavButtons. The query starts here only if the "E" socket is already connected;
	 * otherwise onTelegramReply starts it.
	 */
	@Override
	public void onResume() {

		super.onResume();

		if (isPortrait) {
			portraitUpButton.setEnabled(false);
			portraitUpButton.setClickable(false);
			portraitDownButton.setEnabled(false);
			portraitDownButton.setClickable(false);

			portraitRotateButton.setEnabled(false);
			portraitRotateButton.setClickable(false);

			monthText.setEnabled(false);
			monthText.setClickable(false);
		} else {
			landscapeUpButton.setEnabled(false);
			landscapeUpButton.setClickable(false);
			landscapeDownButton.setEnabled(false);
			landscapeDownButton.setClickable(false);

			landscapeRotateButton.setEnabled(false);
			landscapeRotateButton.setClickable(false);

			landscapeMonthButton.setEnabled(false);
			landscapeMonthButton.setClickable(false);
		}

		if(NetworkManager.getInstance().isSocketConnected("E"))
			requestOptionData();
	}

	/**
	 * Saves the keys that onCreate reads back, so the names must match on both sides.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

		outState.putBundle("mCodePosition", this.codePositionBundle);
		outState.putBundle("mPositionCode", this.positionCodeBundle);
		outState.putString("inMonth", this.month);
		outState.putInt("optionProductsIndex", this.productIndex);
		outState.putBoolean("isPortrait", this.isPortrait);

		outState.putParcelable("optionData", this.optionData);
		outState.putParcelable("stkItem", this.selectedItem);

		outState.putBundle("recordUpdateKey", this.updateKeys);
		outState.putBundle("updateTime", this.updateTime);
		outState.putBundle("updateFlag", this.updateFlag);

	}

	/**
	 * True once a push arrives for a known option or the underlying, false after a push for an
	 * unknown code. While it is true, changed header values flash their underline.
	 */
	private boolean dataReceived = false;

	/**
	 * Shows the item's time, price and change from the previous close in the header, rewriting a
	 * view only when its text changes; deal and yClose must parse as floats. Example: deal "101.5"
	 * with yClose "100" gives a change of 1.5, shown in red as "+1.50", and the price is red too.
	 * A fall shows green without a plus sign. No change shows "--" in white, with the price in
	 * yellow.
	 */
	private void updateTitleValues(STKItem item) {

		float updnValue = Float.parseFloat(item.deal) - Float.parseFloat(item.yClose);

		// an underlying with no deal yet has no time to show
		String time = item.hour == null ? "" : String.format("%s:%s:%s", item.hour, item.minute, item.second);

		if (!timeView.getText().equals(time)) {
			ViewUtil.setAutoText(timeView, time, (int) ViewUtil.getScreenWidth(activity) / 4, titlePadding, Color.WHITE);
			if (dataReceived) {
				// The underline is sized to the value's current width before it flashes.
				rootView.findViewById(IdRes.option_t_frame_title_time_val_under_line)
						.getLayoutParams().width = timeView.getWidth();
				showUnderline(rootView.findViewById(IdRes.option_t_frame_title_time_val_under_line));
			}
		}

		String price = PriceFormatUtil.formatPrice(item.deal);

		if (!priceView.getText().equals(price)) {

			int color;
			if (Float.parseFloat(item.deal) > Float.parseFloat(item.yClose))
				color = Color.RED;
			else if (Float.parseFloat(item.deal) < Float.parseFloat(item.yClose))
				color = Color.GREEN;
			else
				color = Color.YELLOW;

			ViewUtil.setAutoText(priceView, PriceFormatUtil.formatPrice(item.deal), (int) ViewUtil.getScreenWidth(activity) / 4, titlePadding, color);

			if (dataReceived) {
				rootView.findViewById(IdRes.option_t_frame_title_price_val_under_line)
						.getLayoutParams().width = priceView.getWidth();
				showUnderline(rootView.findViewById(IdRes.option_t_frame_title_price_val_under_line));
			}
		}

		String updn;

		int color = Color.WHITE;
		if (updnValue > 0) {
			color = Color.RED;
			updn = "+" + priceFormat.format(updnValue);
		} else if (updnValue < 0) {
			color = Color.GREEN;
			updn = priceFormat.format(updnValue);
		} else
			updn = "--";

		if (!changeView.getText().toString().equals(updn)) {
			ViewUtil.setAutoText(changeView, updn, (int) ViewUtil.getScreenWidth(activity) / 4, titlePadding, color);
			if (dataReceived) {
				rootView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line)
						.getLayoutParams().width = changeView.getWidth();
				showUnderline(rootView.findViewById(IdRes.option_t_frame_up_dn_price_val_under_line));
			}
		}
	}

	/**
	 * Builds the portrait header: in the action bar, the Back button, the month label with its
	 * dialog and the page up/down buttons; in the page, the rotate button. It then sets their
	 * state through updateNavButtons.
	 */
	private void setupPortraitTitle() {
		getSupportActionBar().show();
		portraitTitleLayout.setVisibility(View.VISIBLE);
		landscapeTitleLayout.setVisibility(View.GONE);

		Button leftButton = (Button) actionBarView.findViewWithTag("BtnLeft");
		leftButton.setText(properties.getProperty("BACK", ""));
		if (AppConfig.styleType == 0) {
			leftButton.setBackgroundResource(DrawableIds.phn_btn_selector_transparent);
		}
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Does the same cleanup as Back in portrait.
				PublishTelegram.getInstance().deregister("e");
				mainHandler.removeCallbacksAndMessages(null);

				callHandler.removeCallbacksAndMessages(null);

				putHandler.removeCallbacksAndMessages(null);
				activity.onBackPressed();
			}
		});

		Button rightButton = (Button) actionBarView.findViewWithTag("BtnRight");
		rightButton.setVisibility(View.GONE);

		monthText = (TextView) actionBarView.findViewWithTag("Text");
		ViewUtil.setAutoText(monthText, "--", (int) (ViewUtil.getScreenWidth(activity) / 2.0f), textSize, Color.WHITE);
		monthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				monthDialog = DialogUtil.createListDialog(activity, monthNames,
						languageProps.getProperty("CHANGE_MONTH_DIALOG_TITLE", "\u5207\u63db\u6708\u4efd"), true, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								month = monthNames[position].split("\u6708")[0];

								requestOptionData();
								monthDialog.dismiss();
							}
						});
				monthDialog.show();

			}
		});

		actionBarView.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

		// The view tagged "BtnZoomDown" serves as the page-up button and "BtnZoomUp" as the
		// page-down button.
		portraitUpButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomDown");
		portraitUpButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0f);
		portraitUpButton.setText(StringIds.BtnPageUp);
		portraitUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableNavButtons(true);
				if (productIndex <= 0) {
					productIndex = 0;
				} else {
					productIndex--;
				}
				month = "";
				requestOptionData();
			}
		});

		portraitDownButton = (DratetoButton) actionBarView.findViewWithTag("BtnZoomUp");
		portraitDownButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0f);
		portraitDownButton.setText(StringIds.BtnPageDown);
		portraitDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableNavButtons(true);
				if (productIndex >= functionIds.length - 1) {
					productIndex = functionIds.length - 1;
				} else {
					productIndex++;
				}
				month = "";
				requestOptionData();
			}
		});

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);

		portraitSubTitle = (TextView) rootView
				.findViewById(IdRes.option_t_frame_vertical_sub_title);
		ViewUtil.setAutoText(portraitSubTitle, "--", (int) (ViewUtil.getScreenWidth(activity) - subTitleInset), textSize, 0xFFFFFF00);

		portraitRotateButton = (ImageButton) rootView
				.findViewById(IdRes.option_t_frame_vertical_rotate_btn);
		portraitRotateButton.setImageResource(DrawableIds.ic_screen_rotate);
		portraitRotateButton.setBackgroundResource(ThemeColor.getResourceId(ThemeAttr.BUTTON_BACKGROUND));
		portraitRotateButton.getLayoutParams().height = rotateHeight;
		portraitRotateButton.getLayoutParams().width = (int) (ViewUtil.getScreenWidth(activity) / 10.0f);
		portraitRotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors returnToPortrait on the way into landscape, with scrollColumn set for
				// three visible columns.
				isPortrait = !isPortrait;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				scrollColumn = columnCount - 3;
				setupScrollers();
				buildColumnTitles();
				setupLandscapeTitle();

				rootView.findViewById(IdRes.option_t_frame_expanablelistview)
						.setVisibility(View.GONE);

				mainHandler.sendEmptyMessage(msgOrientation);

			}
		});

		updateNavButtons(productIndex);
	}

	/**
	 * In portrait, puts a 25 dp link icon to the right of the month label when the reply had
	 * months, and removes it otherwise; landscape is left unchanged. monthNames must already have
	 * been set by a reply or a restore.
	 */
	private void updateLinkIcon() {
		if (isPortrait) {
			if (monthNames.length > 0) {
				Drawable linkDrawable = AlertHelper.getResourcesOf(activity)
						.getDrawable(DrawableIds.ic_link);

				linkDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25),
						(int) ViewUtil.dpToPx(activity, 25));
				this.monthText.setCompoundDrawablePadding((int) (ViewUtil.dpToPx(activity, 5)));
				this.monthText.setCompoundDrawables(null, null, linkDrawable,
						null);

				getSupportActionBar().setCustomView(actionBarView);
			} else {
				Drawable linkDrawable = AlertHelper.getResourcesOf(activity)
						.getDrawable(DrawableIds.ic_link);
				linkDrawable.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 25),
						(int) ViewUtil.dpToPx(activity, 25));
				this.monthText.setCompoundDrawablePadding((int) (ViewUtil.dpToPx(activity, 5)));
				this.monthText.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	/**
	 * The underlying's name from the last reply, shown with its code in the sub-title.
	 */
	private String productName;
	
	/**
	 * Clamps productIndex into the product range and sets the page buttons for the current
	 * orientation: up is off at the first product, down is off at the last, and both are off when
	 * there is only one product. It also re-enables the rotate and month controls that onResume
	 * disabled. Example with 3 products: index 0 gives up off and down on; index 2 gives up on and
	 * down off; index 1 gives both on.
	 */
	private void updateNavButtons(int index) {
		if (index <= 0) {
			productIndex = 0;

			if (isPortrait) {

				if (functionIds.length > 1) {
					portraitUpButton.setEnabled(false);
					portraitUpButton.setClickable(false);
					portraitDownButton.setEnabled(true);
					portraitDownButton.setClickable(true);
				} else {
					portraitUpButton.setEnabled(false);
					portraitUpButton.setClickable(false);
					portraitDownButton.setEnabled(false);
					portraitDownButton.setClickable(false);

				}

			} else {

				if (functionIds.length > 1) {
					landscapeUpButton.setClickable(false);
					landscapeUpButton.setEnabled(false);
					landscapeDownButton.setClickable(true);
					landscapeDownButton.setEnabled(true);
				} else {
					landscapeUpButton.setClickable(false);
					landscapeUpButton.setEnabled(false);
					landscapeDownButton.setClickable(false);
					landscapeDownButton.setEnabled(false);

				}

			}

		} else if (index >= functionIds.length - 1) {
			productIndex = functionIds.length - 1;

			if (isPortrait) {

				if (functionIds.length > 1) {
					portraitUpButton.setClickable(true);
					portraitUpButton.setEnabled(true);
					portraitDownButton.setClickable(false);
					portraitDownButton.setEnabled(false);
				} else {
					portraitUpButton.setClickable(false);
					portraitUpButton.setEnabled(false);
					portraitDownButton.setClickable(false);
					portraitDownButton.setEnabled(false);
				}
			} else {
				if (functionIds.length > 1) {
					landscapeUpButton.setClickable(true);
					landscapeUpButton.setEnabled(true);
					landscapeDownButton.setClickable(false);
					landscapeDownButton.setEnabled(false);
				} else {
					landscapeUpButton.setClickable(false);
					landscapeUpButton.setEnabled(false);
					landscapeDownButton.setClickable(false);
					landscapeDownButton.setEnabled(false);

				}

			}

		} else {

			if (isPortrait) {

				if (functionIds.length > 1) {
					portraitUpButton.setClickable(true);
					portraitDownButton.setClickable(true);
					portraitUpButton.setEnabled(true);
					portraitDownButton.setEnabled(true);
				} else {
					portraitUpButton.setClickable(false);
					portraitDownButton.setClickable(false);
					portraitUpButton.setEnabled(false);
					portraitDownButton.setEnabled(false);

				}

			} else {
				if (functionIds.length > 1) {
					landscapeUpButton.setClickable(true);
					landscapeUpButton.setEnabled(true);
					landscapeDownButton.setClickable(true);
					landscapeDownButton.setEnabled(true);
				} else {
					landscapeUpButton.setClickable(false);
					landscapeUpButton.setEnabled(false);
					landscapeDownButton.setClickable(false);
					landscapeDownButton.setEnabled(false);

				}

			}

		}

		if (isPortrait) {
			portraitRotateButton.setEnabled(true);
			portraitRotateButton.setClickable(true);
		} else {
			landscapeRotateButton.setEnabled(true);
			landscapeRotateButton.setClickable(true);
		}

		if (isPortrait) {
			monthText.setEnabled(true);
			monthText.setClickable(true);
		} else {
			landscapeMonthButton.setEnabled(true);
			landscapeMonthButton.setClickable(true);
		}
	}

	/**
	 * Disables the page buttons of the current orientation while a request is running.
	 */
	private void disableNavButtons(boolean isDisabled)
	{
		// Passing false changes nothing. Only the page buttons are disabled; the rotate and month
		// controls stay as they are.
		if(isDisabled) {
			if(this.isPortrait) {
				portraitUpButton.setClickable(false);
				portraitUpButton.setEnabled(false);
				portraitDownButton.setClickable(false);
				portraitDownButton.setEnabled(false);
			}else {
				this.landscapeUpButton.setClickable(false);
				landscapeUpButton.setEnabled(false);
				this.landscapeDownButton.setClickable(false);
				landscapeDownButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * set when a pushed call or put item changed any column
	 */
	private boolean callUpdating, putUpdating;

	private boolean paused = false;

	/**
	 * Handles each pushed quote. For an option in the current data, it records which of the 12
	 * columns differ from the stored item, saves that set in updateKeys under the code, stores the
	 * new item and posts msgPrice with the code. For the underlying, it replaces the underlying,
	 * recomputes the nearest strike and posts msgRefresh. Any other code clears dataReceived.
	 */
	private PushListener pushListener = new PushListener() {

		@Override
		public void onPushData(String qno, String businessType, byte[] data) {

			// parse the telegram to stock object
			ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, ByteCodec.toText(data)).items;

			// Only the first parsed item is used, so the push must yield at least one item.
			STKItem item = items.get(0);

			if (optionData.getOptionById(item.code) != null) {
				dataReceived = true;
				// Pushed items take the date of the loaded data.
				item.date = dateText;
				Bundle recordBundle = new Bundle();
				boolean isCall = optionData.getCallIndex(item.code) >= 0;
				try {
					// Each changed column is stored with its key as both name and value; for
					// example, a new DEAL adds "DEAL" → "DEAL". The flag for the item's side is
					// set so msgPrice schedules the animation. Columns that the push leaves null
					// are not compared.
					for (int i = 0; i < columnCount; i++) {
						if (StockItemUtil.getValue(item, columnKeys[i]) != null
								&& !StockItemUtil.getValue(item, columnKeys[i])
										.equals(ByteUtil.getFieldValue(optionData.getOptionById(item.code), columnKeys[i]))) {
							if (isCall)
								callUpdating = true;

							else
								putUpdating = true;

							recordBundle.putString(columnKeys[i],
									columnKeys[i]);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				updateKeys.putBundle(item.code, recordBundle);

				// The stored item is replaced only after the comparison, which needs the old
				// values.
				optionData.putItem(item.code, item);

				Message priceMsg = Message.obtain();
				priceMsg.what = msgPrice;
				priceMsg.obj = item.code;
				mainHandler.sendMessage(priceMsg);

			} else {

				if (optionData.getUnderlying().code.equals(item.code)) {
					dataReceived = true;
					item.date = dateText;
					optionData.setUnderlying(item);

					// Rows are not rebuilt here, so the highlighted strike label changes only when
					// rows are bound again.
					updateSelectedIndex();
					mainHandler.sendEmptyMessage(msgRefresh);

				} else {
					dataReceived = false;
				}

			}
		}

		@Override
		public void onPushMessage(String qno, String businessType) {
		}
	};
}
