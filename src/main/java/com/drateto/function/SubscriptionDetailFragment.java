/*
 * Supplies the subscription detail screen's action bar view: a simple bar with a centered title
 * and a back button labelled from the strings table. The views are stored in the inherited fields
 * customTitleView, titleView and backButton. No click behaviour is attached here.
 */
package com.drateto.function;

import android.view.Gravity;
import app.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.util.DisplayUtil;

public class SubscriptionDetailFragment extends BaseSubscriptionPrefectureDetail {

	private final String tag = "SubscriptionPrefectureDetailV2";
	private final boolean debug = false;
	@Override
	protected void inflateContentView(LayoutInflater inflater, ViewGroup container) {
		customTitleView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		titleView = customTitleView.findViewById(IdRes.actionbar_title);
		((DratetoTextView) titleView).setTextSize(ViewUtil.toPixels(activity, 20));
		((DratetoTextView) titleView).setGravity(Gravity.CENTER);
		backButton = customTitleView.findViewById(IdRes.actionbar_left);
		((DratetoActionBarButton) backButton).setText(strings.getProperty("BACK", ""));
	}
}
