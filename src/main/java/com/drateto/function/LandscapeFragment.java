/*
 * Shows its content in landscape with the action bar hidden, and puts the activity back into
 * portrait with the bar visible once the fragment is detached.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class LandscapeFragment extends BaseActionBarFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		obtainActionBar().hide();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hasOtherPrice = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		obtainActionBar().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Orientation is requested again on every resume, and only then is the layout refreshed
		// and the bar hidden again.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		refreshLayout();
		obtainActionBar().hide();
	}

}
