/*
 * Footer view for a pull-to-load list that inflates a layout and keeps its content area, progress
 * bar and hint text. hide and show collapse or restore the content height. The bottom-margin pair
 * reads and sets that area's bottom margin, and setState chooses whether the progress bar or the
 * hint text is shown.
 */
package com.drateto.widget;

import com.drateto.function.LayoutIds;
import com.drateto.function.IdRes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * XListView底部的載入提示視圖
 */
public class XListViewFooter extends LinearLayout
{

	private Context		context;
	private View		contentView;
	private View		progressBar;
	private TextView	hintText;

	public XListViewFooter(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.xlistview_footer,null);
		addView(moreView);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(IdRes.xlistview_footer_content);
		progressBar = moreView.findViewById(IdRes.xlistview_footer_progressbar);

		hintText = (TextView) moreView.findViewById(IdRes.xlistview_footer_hint_textview);

	}

	public void hide()
	{
		// A height of 0 collapses the content while the footer stays attached, and show brings it
		// back with wrap_content.
		LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.height = 0;
		contentView.setLayoutParams(params);
	}

	public void show()
	{
		LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(params);
	}

	public int getBottomMargin()
	{
		// The margin is read through a LinearLayout.LayoutParams cast, so the content area's
		// params must be of that type.
		LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		return params.bottomMargin;
	}

	public void setBottomMargin(int height)
	{
		// Negative values are ignored, so this setter never pushes the margin below zero.
		if (height < 0)
			return;
		LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.bottomMargin = height;
		contentView.setLayoutParams(params);
	}

	public void setState(int state)
	{
		// Both views are hidden first so that only the one picked below ends up visible.
		hintText.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		hintText.setVisibility(INVISIBLE);
		// State 1 shows the ready hint, state 2 shows only the progress bar, and any other value
		// shows the normal hint.
		if (state == 1)
		{
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(WidgetResourceIds.xlistview_footer_hint_ready);
		}
		else if (state == 2)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(WidgetResourceIds.xlistview_footer_hint_normal);
		}
	}
}
