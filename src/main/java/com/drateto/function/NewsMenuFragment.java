/*
 * Shows a menu of news categories and opens the chosen one as a FinanceNewsList event.
 * onCreateView picks a pair of comma-separated code and name lists from the config properties by
 * the optional NewsKey argument, then builds the action bar and either a list (style version 3) or
 * a one-column grid, both fed by MenuAdapter. The two arrays are read by the same index, so a
 * click on row n sends code n with name n to loadingIndicator.doFunctionEvent. The back key goes
 * through handleBack, which pops the back stack or, when it is empty, switches to the menu.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.SkinUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import theme.ThemeColors2;

public class NewsMenuFragment extends BaseFragment {

	private View rootView = null;
	private View actionBarView = null;
	private GridView gridView;
	private ListView listView;
	/**
	 * Parallel to newsNames: entry n of each describes the same row, so both config lists must
	 * hold the same number of items in the same order.
	 */
	private String[] newsCodes;
	private String[] newsNames;
	private MenuAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both property fields are filled from the same loader call before onCreateView reads the
		// code and name lists from configProperties.
		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
	}

	/**
	 * With an empty back stack there is nothing to pop, so the menu function is opened instead,
	 * with Back set to false.
	 */
	private void handleBack() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle backBundle = new Bundle();
			backBundle.putBoolean("Back", false);
			switchFunction(
					"Menu", backBundle);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		loadingIndicator.resetMenu();
		loadingIndicator.setMenuEnabled(true);

		// No NewsKey selects the general news lists; NewsKey "CHARATERISTIC" in any letter case
		// selects that pair, and any other value falls through to the MESSAGE pair.
		if (!arguments.containsKey("NewsKey")) {
			newsCodes = configProperties.getProperty("NEWS_Code").split(",");
			newsNames = configProperties.getProperty("NEWS_Name").split(",");
		} else {
			String newsStr = arguments.getString("NewsKey");
			if (newsStr.equalsIgnoreCase("CHARATERISTIC")) {
				newsCodes = configProperties.getProperty("CHARATERISTIC_Code")
						.split(",");
				newsNames = configProperties.getProperty("CHARATERISTIC_Name")
						.split(",");
			} else {
				newsCodes = configProperties.getProperty("MESSAGE_Code").split(",");
				newsNames = configProperties.getProperty("MESSAGE_Name").split(",");
			}
		}

		rootView = inflater.inflate(
				LayoutIds.fragment_menu_common, container, false);

		// Style version 3 gets a menu-toggle button on the left and a white title; other styles
		// get a back button that pops the back stack directly.
		if (AppConfig.styleVersion == 3) {
			actionBarView = inflater
					.inflate(LayoutIds.actionbar_normal_v2, container, false);
			Button leftButton = (Button) actionBarView
					.findViewById(IdRes.left);
			leftButton.setBackgroundResource(DrawableIds.btn_menu);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).leftMargin = (int) DisplayUtil
					.dpToPx(activity, 5);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).width = (int) DisplayUtil
					.dpToPx(activity, 30);
			((ViewGroup.MarginLayoutParams) leftButton.getLayoutParams()).height = (int) DisplayUtil
					.dpToPx(activity, 30);
			leftButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View paramView){
					loadingIndicator.toggleMenu();
				}
			});

			TextView titleTextView = (TextView) actionBarView
					.findViewById(IdRes.text);
			titleTextView.setTextColor(Color.WHITE);
			// When NewsKey is present the title comes from TitleName, and a missing TitleName
			// gives an empty title.
			if (!arguments.containsKey("NewsKey")) {
				titleTextView.setText(properties.getProperty("NEWS_TITLE",
						""));
			} else {
				titleTextView.setText(arguments.getString("TitleName", ""));
			}
		} else {
			actionBarView = inflater.inflate(
					LayoutIds.actionbar_style_simple, container, false);
			DratetoActionBarButton left = (DratetoActionBarButton) actionBarView
					.findViewById(IdRes.actionbar_left);
			left.setText(properties.getProperty("BACK", ""));
			left.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();

				}
			});
			DratetoTextView title = (DratetoTextView) actionBarView
					.findViewById(IdRes.actionbar_title);
			title.setTextSize(DisplayUtil
					.dpToPx(activity, 20));
			title.setGravity(Gravity.CENTER);

			if (!arguments.containsKey("NewsKey")) {
				title.setText(properties.getProperty("NEWS_TITLE", ""));
			} else {
				title.setText(arguments.getString("TitleName", ""));
			}
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().show();

		// In style 3 the grid is hidden and the list rows carry their own click listeners, set in
		// getView; the grid instead uses one item click listener.
		if (AppConfig.styleVersion == 3) {
			rootView.findViewById(IdRes.content).setVisibility(View.GONE);
			listView = (ListView) rootView
					.findViewById(IdRes.menu_stage3_listview);
			listView.setVisibility(View.VISIBLE);

			adapter = new MenuAdapter();
			listView.setAdapter(adapter);
		} else {
			gridView = (GridView) rootView.findViewById(IdRes.content);
			gridView.setContentDescription("GridView");
			adapter = new MenuAdapter();
			gridView.setAdapter(adapter);
			gridView.setCacheColorHint(Color.TRANSPARENT);
			gridView.setNumColumns(1);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The event bundle carries the type, the event name and a nested Config bundle
					// holding the chosen code and name.
					Bundle functionBundle = new Bundle();
					functionBundle.putString("FunctionID", newsCodes[position]);
					functionBundle.putString("FunctionName", newsNames[position]);
					Bundle tmpBundle = new Bundle();
					tmpBundle.putString(
							"FunctionType",
							"EventManager");
					tmpBundle.putString("FunctionEvent", "FinanceNewsList");
					tmpBundle.putString(
							"FunctionType",
                            "EventManager");
					tmpBundle.putBundle("Config", functionBundle);
					loadingIndicator
							.doFunctionEvent(tmpBundle);
				}

			});
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// The back key is consumed here, so it goes through handleBack rather than the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows newsNames, while newsCodes is indexed by the same positions.
			return newsNames == null ? 0 : newsNames.length;
		}

		@Override
		public Object getItem(int position) {
			return newsNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Serves two layouts: style 3 rows with a holder, and for other styles plain grid
			// cells restyled on every bind.
			StageRowHolder rowHolder = null;
			if (AppConfig.styleVersion == 3) {
				if (view == null) {
					rowHolder = new StageRowHolder();
					view = activity.getLayoutInflater().inflate(
							LayoutIds.item_listview_stage3_common_item, parent,
							false);

					AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(
									activity, 48));
					view.setLayoutParams(itemParams);

					// The holder keeps the row's current position, updated again on reuse, so the
					// click listener below reads the position the row now shows.
					rowHolder.position = position;
					rowHolder.nameText = (TextView) view
							.findViewById(IdRes.itemName);
					rowHolder.arrowIcon = (ImageView) view
							.findViewById(IdRes.itemGoToNextFragmentArrow);

					ViewGroup.LayoutParams params = rowHolder.arrowIcon.getLayoutParams();
					// The arrow's params are changed in place, before the row is laid out, to a
					// fixed 16 by 16 dp-based size.
					params.height = (int) DisplayUtil.dpToPx(activity, 16);
					params.width = (int) DisplayUtil.dpToPx(activity, 16);

					view.setTag(rowHolder);
				} else {
					rowHolder = (StageRowHolder) view.getTag();
					rowHolder.position = position;
				}

				view.setClickable(true);

				DisplayUtil.setTextAutoFit(
						rowHolder.nameText,
						newsNames[position],
						(int) DisplayUtil.getScreenWidth(activity),
						DisplayUtil.dpToPx(
								activity,
								getResources().getInteger(
										DimenIds2.list_font_size)));

				// Even and odd rows take alternating skin colours.
				if (position % 2 == 0) {
					view.findViewById(IdRes.stage3_common_item)
							.setBackgroundColor(
									SkinUtility
											.getSkinColor(ThemeColors2.listItemEvenBackground));
				} else {
					view.findViewById(IdRes.stage3_common_item)
							.setBackgroundColor(
									SkinUtility
											.getSkinColor(ThemeColors2.listItemOddBackground));
				}

				final StageRowHolder clickHolder = rowHolder;
				view.setClickable(true);
				// A new listener is set on each bind; it reads clickHolder.position at click time
				// and sends the same event bundle as the grid's item click.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle tmpBundle = new Bundle();
						tmpBundle.putString(
								"FunctionType",
								"EventManager");
						Bundle config = new Bundle();
						config.putString("FunctionID",
								newsCodes[clickHolder.position]);
						config.putString("FunctionName",
								newsNames[clickHolder.position]);
						tmpBundle.putString("FunctionEvent", "FinanceNewsList");
						tmpBundle.putString(
								"FunctionType",
                                "EventManager");
						tmpBundle.putBundle("Config", config);
						loadingIndicator
								.doFunctionEvent(tmpBundle);
					}
				});
			} else {
				// Grid cells are reused as they come, and their height, colours and text are set
				// again on every bind.
				if (view == null) {
					view = activity.getLayoutInflater().inflate(
							LayoutIds.item_menu_common, parent, false);
				}

				DratetoTextView textViewItem = (DratetoTextView) view
						.findViewById(IdRes.item);
				textViewItem.getLayoutParams().height = (int) DisplayUtil.dpToPx( activity, 36);
				textViewItem.setGravity(Gravity.CENTER);
				textViewItem.setTextSize(DisplayUtil.dpToPx(activity,getResources().getInteger(DimenIds2.list_font_size)));
				textViewItem.setTextColor(Color.BLACK);
				textViewItem.setBackgroundColor(Color.LTGRAY);
				textViewItem.setText(newsNames[position]);
				textViewItem.invalidate();
			}
			return view;

		}

	}

	/**
	 * Row views plus the position the row currently shows; getView refreshes the position on every
	 * bind.
	 */
	private class StageRowHolder {
		int position;
		TextView nameText;
		ImageView arrowIcon;

	}
}
