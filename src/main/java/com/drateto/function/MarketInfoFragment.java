/*
 * Sets up a themed menu list screen. It installs a custom action bar whose left button toggles the
 * side menu and whose title comes from MARKET_INFO_TITLE. BaseListFragment then builds the list,
 * and the overrides supply the row colours, height, layout, divider colour, background and a
 * header-less layout.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import app.util.ViewUtil;
import app.util.ThemeColor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import theme.ThemeAttr;
import app.util.SkinUtility;
import app.util.DisplayUtil;

public class MarketInfoFragment extends BaseListFragment
{
	// 建立標題列
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title bar is inflated without being attached and is then handed to the action bar,
		// so the view returned is the superclass's list.
		View titleBar = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

		// 設定左側選單鈕
		Button back = (Button) titleBar.findViewById(IdRes.left);
		back.setBackgroundResource(DrawableIds.btn_menu);
		((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) ViewUtil.toPixels(activity, 5);

		((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) ViewUtil.toPixels(activity, 30);
		((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) ViewUtil.toPixels(activity, 30);

		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pageNavigator.toggleMenu();
			}
		});

		// 設定標題
		TextView title = (TextView) titleBar.findViewById(IdRes.text);
		title.setText(languageProps.getProperty("MARKET_INFO_TITLE", ""));

		getFragmentActionBar().setDisplayShowCustomEnabled(true);
		getFragmentActionBar().setDisplayShowHomeEnabled(false);
		getFragmentActionBar().setBackgroundDrawable(null);
		getFragmentActionBar().setCustomView(titleBar);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	// 覆寫每列的顏色
	@Override
	protected int getRowColor(int position)
	{
		// Alternates by position: rows 0, 2 and 4 use the even-row colour, and rows 1, 3 and 5 use
		// the odd-row colour.
		if( position % 2 == 0 )
			return ThemeColor.getSkinColor(ThemeAttr.listEvenRow);
		else
			return ThemeColor.getSkinColor(ThemeAttr.listOddRow);
	}

	// 覆寫繪製每列的資料
	@Override
	protected AbsListView.LayoutParams createRowLayoutParams()
	{
		return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ViewUtil.toPixels(activity, 48));
	}

	// 覆寫繪製每列的資料
	@Override
	protected int getItemLayout()
	{
		return LayoutIds.item_menu_common_v3;
	}

	// 覆寫繪製分隔線的顏色
	@Override
	protected int getDividerColor()
	{
		return ThemeColor.getSkinColor(ThemeAttr.listDivider);
	}

	// 覆寫繪製每列的資料
	@Override
	protected Drawable createRowBackground()
	{
		// All three gradient stops are 0x0, which has zero alpha, so the row background is fully
		// transparent.
		return new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]
		{ 0x0, 0x0, 0x0 });
	}

	@Override
	protected int getHeaderHeight()
	{
		return 0;
	}

	/**
	 * No header rows at any route depth, consistent with the zero header height.
	 */
	@Override
	protected int getHeaderCount(int routeDepth)
	{
		return 0;
	}
}
