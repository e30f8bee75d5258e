package com.drateto.function;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drateto.widget.DratetoActionBarButton;

/**
 * The IPO subscription alarm list with a title and back button in the action bar.
 */
public class SubscriptionAlertFragment extends SubscriptionPrefectureAlertFragment {

	@Override
	protected void createContentView(LayoutInflater inflater, ViewGroup container) {
		actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		titleText = actionBarView.findViewById(IdRes.actionbar_title);
		backButton = actionBarView.findViewById(IdRes.actionbar_left);
		((DratetoActionBarButton) backButton).setText(strings.getProperty("BACK", ""));
	}
}
