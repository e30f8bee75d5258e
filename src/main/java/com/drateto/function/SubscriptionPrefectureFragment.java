package com.drateto.function;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The IPO subscription zone with a title and the subscription-alarm button in the action bar.
 */
public class SubscriptionPrefectureFragment extends BaseSubscriptionPrefecture {

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container) {
		actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2_image_button, container, false);
		titleView = actionBarView.findViewById(IdRes.actionbar_title);
		alertButton = actionBarView.findViewById(IdRes.right);
	}
}
