/*
 * Shows stock-screening menus as swipeable pages, one per top-level code, each with a row of
 * sub-tab buttons above a list of items. The menu structure comes from the properties table:
 * top-level codes name sub-tab codes, and each sub-tab code's own entries give item names and
 * "template@code" pairs. onCreateView builds every page and its ItemAdapter up front. selectTab
 * and updateTabStyles then keep the shared selectedTab and selectedSubTab fields, the adapter's
 * key prefix, the button highlight and the stored sub-tab index for each page in step. Tapping a
 * list row packs the chosen item's template, code and name into an event bundle and hands it to
 * the page navigator.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.DisplayUtil;
import app.util.SkinUtility;

import theme.ThemeAttr;
import com.drateto.variable.object.PrefKeys;
import com.drateto.widget.PagerSlidingTabStrip;

import storage.PreferenceStore;

import java.util.ArrayList;

/**
 * 智慧選股
 */
public class SmartChooseStockFragment extends BaseFragment {
	private final String TAG = "SmartChooseStockV4";
	private final boolean enableLog = false;
	/**
	 * Page shown first; onCreate fixes it at 0, and onCreateView passes it to selectTab.
	 */
	private int initialTab = 0;

	/**
	 * Page and sub-tab currently in force, set by selectTab and by sub-tab taps; the row-click
	 * handler reads them to build its event, so they must match the visible page.
	 */
	private int selectedTab = 0;
	private int selectedSubTab = 0;

	private ViewPager viewPager;
	private View rootView;
	private PageAdapter pageAdapter;

	private ArrayList<View> pageViews;
	private ArrayList<String> pageTitles;
	/**
	 * Shared scratch list that is rebuilt for whichever tab is being handled; buildItemArgs reads
	 * it, so every caller rebuilds it for the right tab first.
	 */
	private ArrayList<MenuItem2> menuItems;
	private Bundle itemArgs;
	/**
	 * One adapter per page, indexed by tab; a sub-tab tap replaces the entry at that index.
	 */
	private ArrayList<ItemAdapter> itemAdapters;
	/**
	 * Top-level codes, one per page, read from SMART_ITEM_CODE2; menuNames supplies the page
	 * titles in the same order.
	 */
	private String[] menuCodes;
	private String[] menuNames;

	/**
	 * One sub-tab: its title and three index-matched arrays, where entry i of itemNames,
	 * itemTemplates and itemCodes describes the same list row.
	 */
	private class MenuItem2 {
		public String title;
		public String[] itemNames;
		public String[] itemCodes;
		public String[] itemTemplates;
	}

	/**
	 * Turns sub-tab codes into MenuItem2 objects by looking up each code's own _NAME2 and _CODE2
	 * properties. Titles are paired with codes by index, so titles needs at least as many entries
	 * as codes. Returns null when codes is null.
	 */
	private ArrayList<MenuItem2> buildMenuItems(String[] titles, String[] codes) {
		if (codes == null) return null;
		
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		for (int i = 0; i < codes.length; i++) {
			String[] itemNames = filterEmptyEntries(properties.getProperty(codes[i] + "_NAME2").split(","));
			String[] originItemCodes = properties.getProperty(codes[i] + "_CODE2").split(",");

			MenuItem2 item = new MenuItem2();
			item.title = titles[i];

			item.itemNames = itemNames;
			// Names and codes are filtered separately, so they stay aligned only if their $
			// entries sit at the same positions.
			originItemCodes = filterEmptyEntries(originItemCodes);

			String[] itemCodes = new String[originItemCodes.length];
			String[] itemTemplates = new String[originItemCodes.length];

			if (originItemCodes.length > 0) {
				for (int j = 0; j < originItemCodes.length; j++) {
					// Each entry is split at its first @: "list@A1" gives template "list" and code
					// "A1". An entry without @ gives index -1, and substring(0, -1) then throws.
					int splitIndex = originItemCodes[j].indexOf("@");
					itemTemplates[j] = originItemCodes[j].substring(0, splitIndex);
					itemCodes[j] = originItemCodes[j].substring(splitIndex + 1);
				}
			}

			item.itemCodes = itemCodes;
			item.itemTemplates = itemTemplates;
			items.add(item);
		}

		return items;
	}

	/**
	 * 剔除字串 Array 含有 "$" 字串的 element
	 * 如果 Array 為 null 或空，return 原 Array
	 */
	private String[] filterEmptyEntries(String[] array) {
		if (array == null || array.length == 0) return array;

		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			String element = array[i];
			// Only the $ test is applied, so empty strings between two commas are kept.
			if (!element.contains("$")) {
				result.add(element);
			}
		}

		return result.toArray(new String[result.size()]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceStore sp = new PreferenceStore(activity);
		sp.load();

		// Both lists are split on commas and used by index: page i gets code menuCodes[i] and
		// title menuNames[i].
		menuCodes = properties.getProperty("SMART_ITEM_CODE2").split(",");
		menuNames = properties.getProperty("SMART_ITEM_MENU2").split(",");
		itemArgs = new Bundle();
		itemAdapters = new ArrayList<ItemAdapter>();

		// The stored tab is read, but the first tab is always shown
		sp.getInt(PrefKeys.selectedTabKey, 0);
		initialTab = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadingIndicator.setBackVisible(true);

		View title = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
		// The left action-bar button is restyled as a 30dp square menu icon with a 5dp left
		// margin, and it acts as a back button.
		Button addButton = (Button) title.findViewById(IdRes.left);
		addButton.setBackgroundResource(DrawableIds.btn_menu);
		((ViewGroup.MarginLayoutParams) addButton.getLayoutParams()).leftMargin = (int) DisplayUtil.dp(activity, 5);
		((ViewGroup.MarginLayoutParams) addButton.getLayoutParams()).width = (int) DisplayUtil.dp(activity, 30);
		((ViewGroup.MarginLayoutParams) addButton.getLayoutParams()).height = (int) DisplayUtil.dp(activity, 30);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNavigator.goBack();
			}
		});
		((TextView) title.findViewById(IdRes.text)).setText(properties.getProperty("SMART_CHOOSE_STOCK_TITLE", ""));

		// The inflated title bar replaces the default action-bar content, with the home icon and
		// background removed.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setCustomView(title);

		rootView = inflater.inflate(LayoutIds.fragment_smart_choose_stock_v4, container, false);

		pageViews = new ArrayList<View>();
		// Shared layout for every sub-tab button: weight 1 splits the row evenly, so two buttons
		// each take half the width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dp(activity, 32));
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;
		int topMargin = (int) DisplayUtil.dp(activity, 3);
		int horizontalMargin = (int) DisplayUtil.dp(activity, 5);

		for (int tab = 0; tab < menuCodes.length; tab++) {
			// Initialize
			View page = inflater.inflate(LayoutIds.fragment_smart_choose_stock_content, container, false);
			page.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.background));
			ListView listView = (ListView) page.findViewById(IdRes.listview);
			// The tag lets updateTabStyles find this list later with findViewWithTag, for example
			// "2=listView" for the third page.
			listView.setTag(tab + "=listView");

			LinearLayout subTabsLayout = (LinearLayout) page.findViewById(IdRes.sub_tab_layout);
			((LinearLayout.LayoutParams) subTabsLayout.getLayoutParams()).setMargins(horizontalMargin, topMargin, horizontalMargin, 0);

			// These are this page's sub-tab codes, not item data; buildMenuItems looks up each
			// one's own _NAME2 and _CODE2.
			String[] subTabTitles = filterEmptyEntries(properties.getProperty(menuCodes[tab] + "_NAME2").split(","));
			String[] subTabItemCodes = filterEmptyEntries(properties.getProperty(menuCodes[tab] + "_CODE2").split(","));
			menuItems = buildMenuItems(subTabTitles, subTabItemCodes);
			int subTabCount = menuItems.size();

			for (int subTabIndex = 0; subTabIndex < subTabCount; subTabIndex++) {
				TextView subTabTextView = new TextView(activity);
				subTabTextView.setGravity(Gravity.CENTER);
				subTabTextView.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				subTabTextView.setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				// The "tab=subTab" tag is parsed back by the click handler and matched by
				// updateTabStyles, for example "1=0" for the first sub-tab of page 1.
				subTabTextView.setTag(tab + "=" + subTabIndex);
				subTabTextView.setText(menuItems.get(subTabIndex).title);
				subTabTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedTab = Integer.parseInt(v.getTag().toString().split("=")[0]);
						selectedSubTab = Integer.parseInt(v.getTag().toString().split("=")[1]);
						String[] subTabTitles = filterEmptyEntries(properties.getProperty(menuCodes[selectedTab] + "_NAME2").split(","));
						String[] subTabItemCodes = filterEmptyEntries(properties.getProperty(menuCodes[selectedTab] + "_CODE2").split(","));
						// menuItems is rebuilt for the tapped tab before buildItemArgs reads it,
						// because it may still hold another page's sub-tabs from the last build.
						menuItems = buildMenuItems(subTabTitles, subTabItemCodes);
						// The new adapter keeps its default position 0/0 until updateTabStyles
						// calls setPosition, so the style update must follow.
						ItemAdapter adapter = new ItemAdapter(buildItemArgs(selectedTab, selectedSubTab));
						adapter.setCount(menuItems.get(selectedSubTab).itemNames.length);
						itemAdapters.set(selectedTab, adapter);
						updateTabStyles(selectedTab, selectedSubTab);
					}
				});
				subTabsLayout.addView(subTabTextView, layoutParams);
			}

			int subTabIndex = 0;
			PreferenceStore sp = new PreferenceStore(activity);
			sp.load();
			// Restores the last sub-tab chosen on this page; pages 3 and above all share tab3Key.
			if (tab == 0) subTabIndex = sp.getInt(PrefKeys.tab0Key, 0);
			else if (tab == 1) subTabIndex = sp.getInt(PrefKeys.tab1Key, 0);
			else if (tab == 2) subTabIndex = sp.getInt(PrefKeys.tab2Key, 0);
			else subTabIndex = sp.getInt(PrefKeys.tab3Key, 0);

			// Initialize a listview for each tab
			ItemAdapter adapter = new ItemAdapter(buildItemArgs(tab, subTabIndex));
			// The position must equal the tab and sub-tab given to buildItemArgs, since getItem
			// builds its keys from it.
			adapter.setPosition(tab, subTabIndex);
			// The row count comes from the item names of the restored sub-tab.
			adapter.setCount(menuItems.get(subTabIndex).itemNames.length);
			itemAdapters.add(adapter);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Uses selectedTab and selectedSubTab rather than this page's loop index,
					// relying on selectTab to set them when the page is selected.
					final String[] subTabTitles = filterEmptyEntries(properties.getProperty(menuCodes[selectedTab] + "_NAME2").split(","));
					final String[] subTabItemCodes = filterEmptyEntries(properties.getProperty(menuCodes[selectedTab] + "_CODE2").split(","));
					menuItems = buildMenuItems(subTabTitles, subTabItemCodes);
					Bundle itemsArguments = new Bundle();
					itemsArguments = buildItemArgs(selectedTab, selectedSubTab);

					Bundle event = new Bundle();
					event.putString("FunctionType", "EventManager");
					event.putString("FunctionEvent", "WebAfterView");

					Bundle config = new Bundle();
					// Keys follow buildItemArgs: for tab 1, sub-tab 0, row 2, the template is
					// under "1=0=2=itemTemplate", the code under "1=0=2=itemsCode" and the name
					// under "1=0=2".
					config.putString("functionItem", itemsArguments.getString(selectedTab + "=" + selectedSubTab + "=" + position + "=itemTemplate"));
					config.putString("functionID", itemsArguments.getString(selectedTab + "=" + selectedSubTab + "=" + position + "=itemsCode"));
					config.putString("functionName", itemsArguments.getString(selectedTab + "=" + selectedSubTab + "=" + position));
					config.putString("eventFrom", TAG);
					event.putBundle("Config", config);

					// The event names its type and event kind, carries the item under Config, and
					// sets eventFrom to this fragment's TAG.
					pageNavigator.openFunction(event);
				}
			});

			pageViews.add(page);
		}

		pageTitles = new ArrayList<String>();
		for (int i = 0; i < menuNames.length; i++) {
			pageTitles.add(menuNames[i]);
		}
		// The page count comes from the titles, so menuNames must have as many entries as
		// menuCodes has pages.
		pageAdapter = new PageAdapter(pageViews, pageTitles);

		viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
		viewPager.setAdapter(pageAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
		tabs.setViewPager(viewPager);
		// Page swipes and tab taps both go through selectTab, which restores that page's stored
		// sub-tab.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) { // Each tab
				selectTab(position);
			}
		});
		// Moves the pager, restores the sub-tab and applies highlights for the first page; it must
		// run after itemAdapters and pageViews are filled.
		selectTab(initialTab);

		return rootView;
	}

	/**
	 * Flattens sub-tab subTab of menuItems into a Bundle keyed by tab, sub-tab and row. Rows
	 * follow itemNames, so itemTemplates and itemCodes need at least as many entries.
	 */
	private Bundle buildItemArgs(int tab, int subTab) {
		MenuItem2 menuItem = menuItems.get(subTab);
		Bundle args = new Bundle();
		for (int i = 0; i < menuItem.itemNames.length; i++) {
			// Key is made by Tab+"="+ key + "=" + itemIndex, Value is the name
			args.putString(tab + "=" + subTab + "=" + i, menuItem.itemNames[i]);
			// Value is the itemTemplate
			args.putString(tab + "=" + subTab + "=" + i + "=itemTemplate", menuItem.itemTemplates[i]);
			// Value is the itemsCode
			args.putString(tab + "=" + subTab + "=" + i + "=itemsCode", menuItem.itemCodes[i]);
		}
		return args;
	}


	/**
	 * Serves the pages built in onCreateView; the views are kept in the list and only attached and
	 * detached, never rebuilt.
	 */
	private class PageAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private ArrayList<String> titles;

		public PageAdapter(ArrayList<View> views, ArrayList<String> titles) {
			this.views = views;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			if (views == null) return 0;
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returning the view itself as the page key lets isViewFromObject compare by identity.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Lists one sub-tab's item names from a bundle built by buildItemArgs. tab and subTab choose
	 * the key prefix, and count must be set separately because the bundle holds no length.
	 */
	private class ItemAdapter extends BaseAdapter {
		private int tab = 0;
		private int subTab = 0;
		private int count = 0;

		private Bundle data;

		public ItemAdapter(Bundle bundle) {
			if (data == null) {
				data = new Bundle();
			} else data.clear();
			data = bundle;
		}


		public void setPosition(int tab, int subTab) {
			this.tab = tab;
			this.subTab = subTab;
		}

		public void setCount(int c) {

			count = c;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int i) {
			// For position 0/1 and row 3 this reads "0=1=3"; a prefix that does not match the
			// bundle yields null.
			return data.getString(tab + "=" + subTab + "=" + i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			// Rows are inflated once and reused; the holder caches the label and arrow so recycled
			// rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(LayoutIds.item_menu_common_v3, parent, false);
				convertView.getLayoutParams().height = (int) DisplayUtil.dp(activity, 48);
				holder.label = ((TextView) convertView.findViewById(IdRes.item));
				holder.arrow = ((ImageView) convertView.findViewById(IdRes.arrow));
				holder.arrow.getLayoutParams().height = (int) DisplayUtil.dp(activity, 16);
				holder.arrow.getLayoutParams().width = (int) DisplayUtil.dp(activity, 16);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The label is cleared, then fitText draws the name within the screen width less 16dp.
			holder.label.setText("");
			DisplayUtil.fitText(holder.label, (String) getItem(position),
					(int) (DisplayUtil.screenWidth(activity) - DisplayUtil.dp(activity, 16)),
					DisplayUtil.dp(activity, 18), SkinUtility.getSkinColor(ThemeAttr.selectedText));

			// Even rows use the alternate background and odd rows the normal one, which gives
			// striped rows.
			if ((position % 2 == 0)) {
				convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.alternateBackground));
			} else {
				convertView.setBackgroundColor(SkinUtility.getSkinColor(ThemeAttr.background));
			}

			return convertView;
		}
	}

	private class ViewHolder {
		TextView label;
		ImageView arrow;
	}

	/**
	 * Moves the pager to tab and reads that page's stored sub-tab (tab3Key for page 3 and above).
	 * It then records both as the current selection and applies the styles.
	 */
	private void selectTab(int tab) {
		int subTab = 0;
		PreferenceStore sp = new PreferenceStore(activity);
		sp.load();

		viewPager.setCurrentItem(tab);
		if (tab == 0) subTab = sp.getInt(PrefKeys.tab0Key, 0);
		else if (tab == 1) subTab = sp.getInt(PrefKeys.tab1Key, 0);
		else if (tab == 2) subTab = sp.getInt(PrefKeys.tab2Key, 0);
		else subTab = sp.getInt(PrefKeys.tab3Key, 0);

		selectedTab = tab;
		selectedSubTab = subTab;
		updateTabStyles(tab, subTab);
	}

	/**
	 * Stores tab as the selected tab, points that page's adapter at subTab and redraws its list.
	 * It then stores subTab under the page's key and highlights the matching button.
	 */
	private void updateTabStyles(int tab, int subTab) {
		PreferenceStore sp = new PreferenceStore(activity);
		sp.load();
		sp.putInt(PrefKeys.selectedTabKey, tab);
		View rootView = pageViews.get(tab);

		if (itemAdapters != null) {
			if (itemAdapters.get(tab) != null) {
				ListView listView = (ListView) rootView.findViewWithTag(tab + "=listView");
				ItemAdapter adapter = itemAdapters.get(tab);
				adapter.setPosition(tab, subTab);
				// Setting the adapter on the list again, then calling notifyDataSetChanged, makes
				// the rows re-read their names under the new prefix.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

		// Pages 0 to 2 style two buttons: subTab 0 highlights the first, and any other value
		// highlights the second. Each tagged button must exist on the page, since findViewWithTag
		// returns null for a missing tag and the chained call then throws.
		if (tab == 0) {
			sp.putInt(PrefKeys.tab0Key, subTab);
			if (subTab == 0) {
				((TextView) rootView.findViewWithTag("0=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				((TextView) rootView.findViewWithTag("0=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				rootView.findViewWithTag("0=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				rootView.findViewWithTag("0=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
			} else {
				((TextView) rootView.findViewWithTag("0=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("0=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				rootView.findViewWithTag("0=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("0=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			}
		} else if (tab == 1) {
			sp.putInt(PrefKeys.tab1Key, subTab);
			if (subTab == 0) {
				((TextView) rootView.findViewWithTag("1=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				((TextView) rootView.findViewWithTag("1=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				rootView.findViewWithTag("1=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				rootView.findViewWithTag("1=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
			} else {
				((TextView) rootView.findViewWithTag("1=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("1=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				rootView.findViewWithTag("1=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("1=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			}
		} else if (tab == 2) {
			sp.putInt(PrefKeys.tab2Key, subTab);
			if (subTab == 0) {
				((TextView) rootView.findViewWithTag("2=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				((TextView) rootView.findViewWithTag("2=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				rootView.findViewWithTag("2=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				rootView.findViewWithTag("2=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
			} else {
				((TextView) rootView.findViewWithTag("2=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("2=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				rootView.findViewWithTag("2=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("2=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			}
		} else {
			// Any other page is styled as three buttons tagged with prefix 3, and its index is
			// stored under tab3Key.
			sp.putInt(PrefKeys.tab3Key, subTab);
			// subTab 0 and 1 pick the first and second button; any other value highlights the
			// third.
			if (subTab == 0) {
				((TextView) rootView.findViewWithTag("3=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				((TextView) rootView.findViewWithTag("3=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("3=2")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				rootView.findViewWithTag("3=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				rootView.findViewWithTag("3=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("3=2").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
			} else if (subTab == 1) {
				((TextView) rootView.findViewWithTag("3=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("3=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				((TextView) rootView.findViewWithTag("3=2")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				rootView.findViewWithTag("3=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("3=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				rootView.findViewWithTag("3=2").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
			} else {
				((TextView) rootView.findViewWithTag("3=0")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("3=1")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.normalText));
				((TextView) rootView.findViewWithTag("3=2")).setTextColor(SkinUtility.getSkinColor(ThemeAttr.selectedText));
				rootView.findViewWithTag("3=0").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("3=1").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				rootView.findViewWithTag("3=2").setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			}
		}
	}
}
