/*
 * Shows a custom action bar, then tab titles from the paired name and id lists, and below them one
 * child history list at a time. The PagerAdapter only supplies tab titles and a count; it holds no
 * pages. onViewCreated calls showHistory(0), which swaps in a new history child and then calls
 * choose for the selected tab. choose passes that tab's id into the child through
 * onActivityResult. The child reports its dates back, and the date row is rebuilt from them;
 * tapping a date calls showHistory again for that index.
 */
package com.drateto.function.mtksmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.variable.object.SmartFace;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SmartTabLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * The smart-pick home (event SmartHomePage): a tab per screening of the settings SMART_HOME_NAMES and SMART_HOME_IDS;
 * the chosen one is handed to the history list below as the screening chooser's result (request code 10). The dates
 * that list gives make a row of days; a day shows a history list of that day (dateIndex, 0 the latest).
 */
public class SmartHomePageFragment extends BaseFragment {
	/**
	 * The child list currently shown: each showHistory replaces it, and choose sends the tab's
	 * screening to it.
	 */
	private SmartHistoryFragment history;
	private SmartTabLayout tabs;
	private LinearLayout dateLayout;
	private String[] names, ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View actionBarView = inflater.inflate(LayoutIds.smart_choose_actionbar_layout, container, false);
		DratetoActionBarButton back = actionBarView.findViewById(IdRes.actionbar_left);
		back.setText(properties.getProperty("BACK", ""));
		back.setOnClickListener(v -> getParentFragmentManager().popBackStack());
		((DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title)).setText(properties.getProperty("SMART_HOME_TITLE", ""));
		actionBarView.findViewById(IdRes.actionbar_smart_edit).setVisibility(View.INVISIBLE);
		actionBarView.findViewById(IdRes.actionbar_smart_addnewcondition).setVisibility(View.INVISIBLE);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		View rootView = inflater.inflate(LayoutIds.fragment_smart_home_page, container, false);
		// An unset setting splits into one empty string, so it still gives one tab with an empty
		// title.
		names = properties.getProperty("SMART_HOME_NAMES", "").split(",");
		ids = properties.getProperty("SMART_HOME_IDS", "").split(",");
		tabs = rootView.findViewById(IdRes.tabs);
		dateLayout = rootView.findViewById(IdRes.date);
		tabs.setTabsFromPagerAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Mismatched lists are cut to the shorter: three names and two ids give two tabs.
				return Math.min(names.length, ids.length);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return names[position];
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				choose(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showHistory(0);
	}

	private void showHistory(int dateIndex) {
		history = new SmartHistoryFragment();
		Bundle args = new Bundle();
		args.putInt("dateIndex", dateIndex);
		history.setArguments(args);
		// post runs the rebuild on the UI thread; removing the old views first keeps repeated
		// reports from stacking duplicate days.
		history.setDateListener(dates -> dateLayout.post(() -> {
			dateLayout.removeAllViews();
			for (int i = 0; i < dates.size(); i++) {
				final int index = i;
				TextView date = new TextView(activity);
				date.setText(dates.get(i));
				date.setGravity(Gravity.CENTER);
				// dateIndex is this call's own index, so only the day of the list being shown is
				// highlighted.
				date.setTextColor(i == dateIndex ? 0xffffb600 : 0xffedeeee);
				date.setOnClickListener(v -> showHistory(index));
				dateLayout.addView(date, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}));
		// commitNow puts the child in place right away, before the posted choose runs; choose does
		// nothing while the child's view is still null.
		getChildFragmentManager().beginTransaction().replace(IdRes.content_frame, history).commitNow();
		// With no tab selected the position is -1, so the first load falls back to tab 0.
		tabs.post(() -> choose(Math.max(tabs.getSelectedTabPosition(), 0)));
	}

	private void choose(int position) {
		if (position >= ids.length || history.getView() == null) return;
		tabs.setSelectedTab(activity, position);
		SmartFace face = new SmartFace();
		face.conditionIds = ids[position];
		// The child gets the tab's id as if the screening chooser had returned it with request
		// code 10.
		history.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("SmartItem", face));
	}
}
