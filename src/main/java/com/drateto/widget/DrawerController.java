package com.drateto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** The side menu drawer over the screen: holds the menu view and opens and closes it. */
public class DrawerController extends FrameLayout {

	private View menuView;
	private int menuLayoutId;

	public DrawerController(Context context) {
		super(context);
		setVisibility(GONE);
	}

	/** The menu inflated from the layout, made once and kept. */
	public View getMenuView(int layoutId) {
		if (menuView == null || menuLayoutId != layoutId) {
			removeAllViews();
			menuView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
			menuLayoutId = layoutId;
			addView(menuView);
		}
		return menuView;
	}

	public void open() {
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void close() {
		setVisibility(GONE);
	}

	public boolean isOpen() {
		return getVisibility() == VISIBLE;
	}

	/** Draws the menu again after its content changed. */
	public void refresh() {
		if (menuView != null) {
			menuView.requestLayout();
			menuView.invalidate();
		}
	}
}
