/*
 * Declares the frame services a host activity provides beside IFunction. These cover placing
 * fragments into a content frame through a given FragmentManager, and the bottom menu bar with its
 * buttons. They also cover the shortcut list, the overlay and baseline views, delay hints,
 * activity progress, the share view, a credentials check and logging of file-save errors. It holds
 * no state or code; all behaviour comes from the implementer.
 */
package com.drateto.variable.object;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The host activity's frame: the bottom menu bar, the overlay and progress views, the share view and fragment placement. */
public interface MenuBarInterface {
	void showFragmentInManager(Bundle args, FragmentManager fm, int contentFrameId);

	void showFragmentOnUi(Bundle args, FragmentManager fm, int contentFrameId, int flag, Fragment fromFragment);

	void onFunctionStart(Activity activity, String code);

	/**
	 * Same signature as IFunction.forwardResultToFragment, so one class implementing both
	 * interfaces satisfies both with a single method.
	 */
	void forwardResultToFragment(int requestCode, Bundle data);

	View getBottomMenuView();

	RelativeLayout getBottomBarLayout();

	LinearLayout getBottomMenuLayout();

	void setupBottomBar(int bottomBarVersion, View rootView);

	void updateBottomMenuVisibility(boolean isVisible);

	boolean isBottomMenuLocked();

	void showBottomMenu();

	void onBottomBarShown();

	void onBottomBarHidden();

	void setBottomButtonText(int position, String text);

	void refreshBottomButtonIcons();

	void setShortCutVisible(boolean isVisible);

	void refreshShortCutList();

	View getOverlayView();

	void refreshOverlayView();

	View getBaselineView();

	void showDelayHint(String queryCode);

	void showDelayHintWithIcon(boolean isShow);

	boolean isActivityProgressShowing();

	void requestActivityProgressBar();

	void hideActivityProgressBar();

	void showFullScreenProgress(CharSequence msg);

	View showShareView();

	void removeShareView();

	boolean checkCredentials(String userId, String idNumberLast4, String birthday);

	void logFileSaveError(Exception e, String error);
}
