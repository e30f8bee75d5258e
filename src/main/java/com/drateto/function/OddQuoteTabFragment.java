/*
 * Shows a two-page tab screen of odd-lot quote groups. Page 0 lists ranking groups read from
 * config for marketCode, and page 1 lists custom groups from the stored custom lists or from
 * config defaults. onCreate initialises the collections and marketCode. onCreateView then calls
 * setupGridViews, which builds one GridView and QuoteListAdapter per tabKeys entry from
 * loadAllGroups in the same order and wraps the views in TabPagerAdapter. Tab taps and page swipes
 * both go through selectTab, and tapping a row forwards that group's codes and names to the
 * OddFinanceListManager event.
 */
package com.drateto.function;

import android.graphics.Color;
import app.util.ViewUtil;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import storage.PreferenceStore;
import app.ui.Analytics;
import app.ui.AlertHelper;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OddQuoteTabFragment extends BaseFragment
{
	private final String tag = "OddQuoteTabPageFrame";
	private final boolean debug = false;

	
	private ViewPager pager;
	private TabPagerAdapter pagerAdapter;
	private ArrayList<View> gridViews;
	private Map<Integer, List<String>> codeMap;
	private Map<Integer, List<String>> nameMap;
	private ArrayList<QuoteListAdapter> adapters;
	/**
	 * Kept equal to tabKeys[selectedIndex] by selectTab.
	 */
	private String selectedFunction;
	private int selectedIndex;

	/**
	 * Prefix for the config keys read by loadRankingGroups; it is "OD" unless the arguments give
	 * MarketType.
	 */
	private String marketCode;
	private View rootView = null;

	private View actionBarView = null;
	private View backButton;
	private TextView  noteView;

	/**
	 * Index i here, in tabLabels and in the list from loadAllGroups all describe the same tab, so
	 * the three must stay in the same order.
	 */
	private String[] tabKeys = {"OdRanking", "FinanceList"};
	private String[] tabLabels = {"零股排行", "自選報價的商品"};
	private List<String> tabTitles;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(@NonNull Message msg)
		{
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Called from both the tab click and the page-change listener, so one tap can run it twice.
	 * Each run sets the same state, so a repeat only rewrites the stored preference.
	 */
	private void selectTab(int tabIndex)
	{	
		selectedIndex = tabIndex;
		selectedFunction = tabKeys[tabIndex];
		pager.setCurrentItem(tabIndex);
		
		((GridView)gridViews.get(tabIndex)).setNumColumns(1);
		((GridView)gridViews.get(tabIndex)).setAdapter(adapters.get(tabIndex));
		// The note is shown only on the custom-list tab (index 1).
		if( tabIndex == 1 )
			noteView.setVisibility(View.VISIBLE);		
		else
			noteView.setVisibility(View.GONE);
		
		adapters.get(tabIndex).notifyDataSetChanged();		
		
		// The chosen tab index is saved under the key "OddQuoteTabPageFrameTAB".
		PreferenceStore ps = new PreferenceStore(activity);
		ps.open();
		ps.putInt("OddQuoteTabPageFrame" + "TAB", tabIndex);		
	}
	
	private void setupGridViews()
	{
		List<LinkedHashMap<String, String>> groupList;
		int i;

		// groupList.get(i) below must line up with tabKeys[i]; loadAllGroups returns the ranking
		// groups first and the custom groups second.
		groupList = loadAllGroups();
		// Cleared so that a recreated view does not append new adapters after those of the
		// previous view, which would break the index match with gridViews.
		adapters.clear();

		// 加入分页功能
		pager = (ViewPager) rootView.findViewById(IdRes.viewpager);

		gridViews = new ArrayList<View>();
		for( i = 0; i < tabKeys.length; i++ )
		{
			GridView gv = new GridView(activity);
			gv.setContentDescription("GridView");
			gv.setCacheColorHint(Color.TRANSPARENT);

			// 建立清單畫面
			QuoteListAdapter adp = new QuoteListAdapter(groupList.get(i));
			adapters.add(adp);
			gv.setNumColumns(1);
			gv.setAdapter(adp);
			gv.setOnItemClickListener(new GridView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// The adapter is taken from the clicked grid, so the codes and names sent
					// belong to the list that was tapped. FunctionType and Custom come from
					// selectedIndex, and Custom is true only on the FinanceList tab.
					QuoteListAdapter adp = (QuoteListAdapter)parent.getAdapter();

					Bundle bun2 = new Bundle();
					bun2.putString("FunctionType", "EventManager");

					// 準備 FinanceListUI 所 需要的資料
					Bundle bun = new Bundle();
					bun.putString("FunctionName", (String)adp.getItem(position));
					bun.putString("FunctionCode", adp.getCode(position));
					bun.putString("FunctionType", tabKeys[selectedIndex]);
					bun.putBoolean("Custom", tabKeys[selectedIndex].equals("FinanceList") );
					bun.putStringArray("GroupCodeArray", adp.getCodes().toArray(new String[0]));
					bun.putStringArray("GroupNameArray", adp.getValues().toArray(new String[0]));
					bun.putInt("position", position);

					bun2.putString("FunctionEvent", "OddFinanceListManager");
					bun2.putBundle("Config", bun);
					// The outer bundle names the event and carries the list details under
					// "Config", where position marks the tapped row in the two arrays.
					pageNavigator.doFunctionEvent(bun2);
				}
			});

			gridViews.add(gv);
		}
	}

	private void logTabClick(int idx)
	{
		// Index 0 logs the ranking tab; any other index logs the list tab.
		if(idx == 0)
		{
			Analytics.getInstance().trackEvent(activity,  "OddRankingTab");
		}
		else
		{
			Analytics.getInstance().trackEvent(activity,  "OddFinanceListTab");
		}
	}

	// 透過 Adapter 來對應 2個Tab上 GridView 的狀況

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		properties = ConfigLoader.getProperties(activity);
		configProperties = ConfigLoader.getProperties(activity);
       
		// These collections must exist before onCreateView runs, because setupGridViews and
		// selectTab use them.
		selectedIndex = 0;
		selectedFunction = tabKeys[selectedIndex];
		this.codeMap = new HashMap<Integer, List<String>>();
		this.nameMap = new HashMap<Integer, List<String>>();
		this.gridViews = new ArrayList<View>();
		this.tabTitles = Arrays.asList(tabLabels);
		this.adapters = new ArrayList<QuoteListAdapter>();

		if( savedInstanceState != null )
		{
			// Get saved parameters
			this.marketCode = savedInstanceState.getString("MarketCode");
		}
		else
		{
			// A restored instance uses the saved MarketCode; otherwise the argument MarketType is
			// used, defaulting to "OD".
			this.marketCode = arguments.getString("MarketType", "OD");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		loadingIndicator.setMenuMode(true);

		// 建立此Fragment的UI
		rootView = inflater.inflate(LayoutIds.fragment_odd_section_tab_page, container, false);

		AlertHelper.setDefaultBackground(rootView);


		actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		backButton = actionBarView.findViewById(IdRes.actionbar_left);
		noteView = (TextView)rootView.findViewById(IdRes.note);

		DratetoActionBarButton button = (DratetoActionBarButton) backButton;
		button.setText(getMessageProps(activity).getProperty("BACK", ""));

		DratetoTextView txv = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
		txv.setTextSize(ViewUtil.toPixels(activity, 20));
		txv.setGravity(Gravity.CENTER);
		txv.setText("零股專區");
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);
		
		setupGridViews();

		// pager is assigned inside setupGridViews, so this call must come after it.
		pagerAdapter = new TabPagerAdapter(gridViews, tabTitles);
		pager.setAdapter(pagerAdapter);

		// bind the pager into the tab
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
		tabs.setOnTabListener(new PagerSlidingTabStrip.OnTabListener() {
			@Override
			public void onTabClick(int position)
			{
				logTabClick(position);
				selectTab(position);
			}
		});
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				selectTab(arg0);
			}
		});
		
		// Every new view starts on tab 0, and that start is logged as if the tab had been tapped.
		logTabClick(0);
		selectTab(0);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("MarketCode", marketCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The method returns true for every key code, so all keys are consumed here; only back
		// does anything, popping the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			getFragmentManager().popBackStack();
		}
		return true;
	}

	protected LinkedHashMap<String, String> loadCustomGroups()
	{
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
		BaseBundle customList = customListStore.getCustomList(activity, EnumSet.CustomListType.DRATETO);
		// The DRATETO list wins. The SECURITIES list is read only when DRATETO is missing or empty,
		// and the configured defaults are used only when both are.
		if( customList == null || customList.isEmpty() )
		{
			customList = customListStore.getCustomList(activity, EnumSet.CustomListType.SECURITIES);
		}
		if( customList != null && !customList.isEmpty() )
		{
			Set<String> ks = customList.keySet();
			// Entries are copied in the bundle's key-set order and read as strings.
			for( String k : ks )
			{
				ret.put(k, customList.getString(k));
			}
		}
		else
		{
			// no local data recorded, use default list
			String s_code = configProperties.getProperty("CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五");
			// Default names and codes are paired by position, and the loop follows the code count,
			// so the names need at least as many entries. With the defaults, codes 1 to 5 map to
			// the five default names.
			String[] s_codes = s_code.split(",");
			String[] codes = configProperties.getProperty("CUSTOMER_Code", "1,2,3,4,5").split(",");

			for( int i = 0; i < codes.length; i++ )
			{
				ret.put(codes[i], s_codes[i]);
			}
		}
		return ret;
	}
	
	protected List<LinkedHashMap<String, String>> loadAllGroups()
	{
		LinkedHashMap<String, String> ranking = loadRankingGroups();
		LinkedHashMap<String, String> custom = loadCustomGroups();

		List<LinkedHashMap<String, String>> ret = new ArrayList<LinkedHashMap<String, String>>();
		ret.add(ranking);
		ret.add(custom);
		return ret;
	}

	protected LinkedHashMap<String, String> loadRankingGroups()
	{
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

		// Keys are built from marketCode, e.g. "OD" reads OD_Name and OD_Code, and the defaults
		// pair codes 0 to 3 with four names. A repeated code keeps its first position in the map
		// but takes the later name.
		String s_code = configProperties.getProperty(marketCode + "_Name", "盤中零股單量排行,盤中零股總量排行,盤中零股成交價差排行,盤中零股成交價差%排行");
		String[] codes;
		codes = configProperties.getProperty(marketCode + "_Code", "0,1,2,3").split(",");

		String[] s_codes = s_code.split(",");
		for (int i = 0; i < codes.length; i++)
		{
			ret.put(codes[i], s_codes[i]);
		}
		return ret;
	}
	
	/**
	 * Pages the prebuilt GridViews. instantiateItem adds the stored view to the container and
	 * returns the view itself as the page key, which is why isViewFromObject compares by identity.
	 * destroyItem only removes the view from the container, so the same view is reused when that
	 * page returns. tabTitles must be at least as long as views.
	 */
	private class TabPagerAdapter extends PagerAdapter
	{
		private List<View> views;
		private List<String> tabTitles;
		
		public TabPagerAdapter(ArrayList<View> views, List<String> tabTitles)
		{
			this.views = views;
			this.tabTitles = tabTitles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView(this.views.get(position));
		}

		@Override
		public int getCount()
		{
			if( this.views == null )
				return 0;
			else
				return this.views.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return this.tabTitles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = this.views.get(position);
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
	}

	private class QuoteListAdapter extends BaseAdapter
	{
		private List<String> values;
		private List<String> codes;
		
		/**
		 * Splits the map into parallel lists in its iteration order, so position i in values and
		 * in codes always refers to the same entry.
		 */
		public QuoteListAdapter(LinkedHashMap<String, String> rankingList)
		{
			Iterator<String> ks;
			String k, v;
			
			this.values = new ArrayList<String>();
			this.codes = new ArrayList<String>();
			
			ks = rankingList.keySet().iterator();
			while( ks.hasNext() )
			{
				k = ks.next();
				v = rankingList.get(k);
				this.values.add(v);
				this.codes.add(k);
			}
		}

		public String getCode(int position)
		{
			// Positions at or past the end give an empty string instead of throwing; getItem does
			// the same for names.
			if( this.codes == null || position >= this.codes.size() )
				return "";
			else
				return this.codes.get(position);
		}

		public List<String> getCodes()
		{
			return this.codes;
		}

		public List<String> getValues()
		{
			return this.values;
		}
		
		@Override
		public int getCount()
		{
			if( this.values == null )
				return 0;
			else
				return this.values.size();
		}

		@Override
		public Object getItem(int position)
		{
			if( this.values == null || position >= values.size() )
				return "";
			else
				return this.values.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View assigned, ViewGroup parent)
		{
			View view = assigned;
			// A recycled row view is reused, so the styling below is reapplied on every call.
			if( null == view )
			{
				view = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common_v5, parent, false);
			}

			DratetoTextView tv = (DratetoTextView) view.findViewById(IdRes.item);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.LTGRAY);
			tv.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();

			// Fixed row height of 36 dp, converted to pixels, across the full width.
			lp.height = (int)ViewUtil.toPixels(activity, 36);
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;

			// The text size comes from the list_font_size integer resource and is converted from
			// dp to pixels.
			tv.setTextSize(DisplayUtil.dpToPx(activity, getResources().getInteger(DimenIds2.list_font_size)));
			tv.setText((String) getItem(position));
			tv.invalidate();

			return view;
		}
		
	}
}
