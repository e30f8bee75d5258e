/*
 * Shows a tappable list of function names passed in through the fragment arguments, under a custom
 * action bar with a back button and the "TitleName" title. The "Name", "Value" and "Market" string
 * arrays are parallel and indexed by list position. Tapping a row opens "FinanceListManager" with
 * that row's market and name. The first visible row is tracked while scrolling and saved and
 * restored across recreation.
 */
package com.drateto.function;

import android.os.Bundle;
import app.util.ViewUtil;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class OverSeaSubMenuFragment2 extends BaseFragment
{
	private final String TAG = "OverSeaSubMenu";
	private final boolean debugEnabled = false;
	private ListView listView;
	private MenuAdapter menuAdapter;
	/**
	 * Parallel to functionIds and markets. getCount uses only this array's length, so the other
	 * two must be at least as long for a click not to index past their ends.
	 */
	private String[] functionNames;
	private String[] functionIds;
	private String[] markets;
	/**
	 * Holds the first visible row, not the tapped one. It is updated on every scroll, saved under
	 * "Select" and passed to setSelection so the list reopens at the same place.
	 */
	private int selectedIndex;
	private View contentView;
	private View actionBarView;
	private View leftButton;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		functionNames = arguments.getStringArray("Name");
		functionIds = arguments.getStringArray("Value");
		markets = arguments.getStringArray("Market");
		
		// A fresh start opens at the top. A recreated fragment restores the saved first visible
		// row.
		if (savedInstanceState == null)
			selectedIndex = 0;
		else
			selectedIndex = savedInstanceState.getInt("Select");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		loadingIndicator.setEnabled(true);
		properties = ConfigLoader.getProperties(activity);
		properties = ConfigLoader.getProperties(activity);

		// Layout type 3 uses a two-line title shrunk to fit. Other layouts use a centred single
		// title and a back button labelled from the "BACK" property.
		if (AppConfig.layoutType == 3)
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
			leftButton = (Button) actionBarView.findViewById(IdRes.left);
			((Button) leftButton).setBackgroundResource(DrawableIds.btn_back_2);

			TextView title = (TextView) actionBarView.findViewById(IdRes.text);
			int width = (int) ViewUtil.getScreenWidth(activity);
			// The title gets the screen width minus three long button widths. For example, a 1080
			// px screen with 200 px buttons leaves 480 px.
			width -= 3*activity.getResources().getDimensionPixelSize(DimenIds.actionbar_button_long_width);
			title.setTextColor(0xFFFFFFFF);
			title.setLines(2);
			ViewUtil.fitText(title, arguments.getString("TitleName"), width, ViewUtil.scaleSize(activity, 18));
		}
		else
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
			leftButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) leftButton).setText(properties.getProperty("BACK", ""));

			DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
			title.setTextSize(ViewUtil.scaleSize(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(arguments.getString("TitleName"));
		}

		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Back leaves this submenu by popping the fragment back stack rather than
				// finishing the activity.
				getFragmentManager().popBackStack();
			}
		});
		
		// Flag 16 is the action bar's show-custom-view option, so the inflated actionBarView
		// replaces the default title.
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(actionBarView);
		
		contentView = inflater.inflate(LayoutIds.fragment_over_sea_submenu, container, false);
		listView = (ListView) contentView.findViewById(IdRes.listview);
		menuAdapter = new MenuAdapter();
		listView.setAdapter(menuAdapter);
		// On first creation this is row 0. After recreation it is the row saved in
		// onSaveInstanceState.
		listView.setSelection(selectedIndex);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (debugEnabled)
				{
					Log.d(TAG, "ID=" + functionIds[position]);
					Log.d(TAG, "Market=" + markets[position]);
				}

				// Only the market, display name and an overseas flag travel to the opened
				// function. The matching functionIds entry is used only for debug logging.
				Bundle data = new Bundle();
				data.putString("MarketType", markets[position]);
				data.putString("FunctionName", functionNames[position]);
				data.putBoolean("isOverSea", true);
				openFunction("FinanceListManager", data);
			}
		});

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                selectedIndex = firstVisibleItem;
            }
        });

        return contentView;
	}
	
	public void onDestroyView()
	{
		super.onDestroyView();
	}

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("Select", selectedIndex);
    }
	
	private class MenuAdapter extends BaseAdapter
	{
		public int getCount()
		{
			// Null arrays give an empty list rather than an exception.
			return functionNames == null ? 0 : functionNames.length;
		}
		
		public Object getItem(int position)
		{
			return functionNames[position];
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Rows are recycled, so every style setting is applied again on each bind, not only when
		 * the row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
				view = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
			
			DratetoTextView textView = (DratetoTextView) view.findViewById(IdRes.item);
			textView.getLayoutParams().height = (int) ViewUtil.scaleSize(activity, 36);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(DisplayUtil.getScaledSize(activity, getResources().getInteger(DimenIds2.list_font_size)));
			textView.setTextColor(0xFF000000);
			textView.setBackgroundColor(0xFFCCCCCC);
			textView.setText(functionNames[position]);
			textView.invalidate();
			
			return view;
		}
	}

}
