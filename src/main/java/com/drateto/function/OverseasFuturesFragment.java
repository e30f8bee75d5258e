/*
 * Shows overseas futures menus in two swipeable tabs, each a list of menu titles from one menu
 * file: page 0 uses ELIST and page 1 uses PLIST. Selecting a page calls loadMenu. If
 * MenuDataManager has already parsed that file, loadMenu reuses it. Otherwise it requests the file
 * from the server, falls back to a locally cached copy, parses it into MenuDataManager and marks
 * it loaded. Either way the titles travel in a Message to menuHandler, which picks the list by
 * file name and refreshes its adapter. Tapping a row passes that entry's names, values and markets
 * to the sub-menu screen.
 */
package com.drateto.function;

import config.ConfigManager;

import util.LanguageManager;
import app.util.ViewUtil;


import app.net.ByteCodec;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.MenuDataManager;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import request.RequestBuilder;
import network.QueryCallback;
import network.QueryResult;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.util.ArrayList;

public class OverseasFuturesFragment extends BaseFragment {

	private View rootView;
	private View actionBarView;
	private View actionBarLeft;
	private View actionBarTitle;
	private ViewPager viewPager;
	/**
	 * Holds the two ListViews in page order: index 0 shows ELIST and index 1 shows PLIST. Both the
	 * pager and menuHandler find lists by these positions, and onDestroyView empties the list.
	 */
	private ArrayList<View> menuListViews;
	private ArrayList<String> tabTitles;
	private PagerTabAdapter pagerAdapter;

	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that constructed the
	 * fragment. loadMenu posts titles here, so adapter updates happen on that thread whichever
	 * thread the server callback uses.
	 */
	private Handler menuHandler = new Handler(

	new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle recBundle = msg.getData();

			// Any file name other than ELIST goes to the second list. The emptiness and size
			// checks skip the update once onDestroyView has cleared menuListViews.
			if (recBundle.getString("File").equals("ELIST")) {
				if (!menuListViews.isEmpty()) {
					MenuListAdapter adapter = (MenuListAdapter) ((ListView) menuListViews
							.get(0)).getAdapter();
					adapter.setItems(recBundle.getStringArray("MenuName"));
					adapter.notifyDataSetChanged();
				}
			} else {
				if (menuListViews.size() > 1) {
					MenuListAdapter adapter = (MenuListAdapter) ((ListView) menuListViews
							.get(1)).getAdapter();
					adapter.setItems(recBundle.getStringArray("MenuName"));
					adapter.notifyDataSetChanged();
				}
			}

			return true;
		}

	});

	/**
	 * Only ELIST and PLIST can trigger a server request; any other name counts as already loaded
	 * and takes the early path below.
	 */
	private void loadMenu(final String fileName) {
		boolean needFetchFromServer = (fileName.equals("ELIST") && !MenuDataManager.elistLoaded) ||
				(fileName.equals("PLIST") && !MenuDataManager.plistLoaded);

		// The file was already parsed, so MenuDataManager is switched to it and its titles are
		// delivered without a server round trip.
		if (!needFetchFromServer) {
			MenuDataManager mgr = MenuDataManager.getInstance();
			mgr.setCurrentFile(fileName);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("File", fileName);
			b.putStringArray("MenuName", mgr.getMenuTitles());
			msg.setData(b);
			menuHandler.sendMessage(msg);
			return;
		}

		loadingIndicator.showProgressDialog();

		// The request path combines the file name, the version that saveVersion stored after the
		// last download, a directory under PCOMS, and the .txt suffix.
		String directoryName = "PCOMS\\" + AppConfig.directoryName;
		String fileNamePath = ConfigManager.getInstance().buildPath(fileName,
				MenuDataManager.getInstance().getFileVersion(fileName), directoryName, ".txt");

		// A negative return value is handled after this call; otherwise the outcome arrives in
		// onResponse or onClosed.
		int retValue = PublishTelegram.getInstance().send("E", fileNamePath, new QueryCallback() {
			@Override
			public void onResponse(QueryResult result) {
				if (result.resultCode == 0 && result.errorCode == 0) {
					Bundle bundle = ParserTelegram.parseFile(LanguageManager.decodeData(result.data));

					// set once the bytes come (or are meant to come) from the local cache
					boolean useCashedFile = false;
					String cashedName = fileName + ".txt";
					byte[] fileBytes = null;
					MenuDataManager mgr = MenuDataManager.getInstance();
					// STATUS picks where the menu bytes come from. Values 0 and 2 read the local
					// copy; 1 takes DATA from the reply and falls back to the local copy when DATA
					// is absent. Any other value leaves fileBytes null, so the next block still
					// tries the local copy.
					byte status = bundle.getByte("STATUS");

					try {
						if (status == 0 || status == 2) {
							useCashedFile = true;

							fileBytes = LanguageManager.loadCachedFile(activity, cashedName);
						} else if (status == 1) {
							fileBytes = bundle.getByteArray("DATA");
							if (fileBytes == null) {
								useCashedFile = true;
								fileBytes = LanguageManager.loadCachedFile(activity, cashedName);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();

						// If reading failed before the cache was tried, the cache gets one attempt
						// here.
						if (!useCashedFile) {
							fileBytes = LanguageManager.loadCachedFile(activity, cashedName);
						}
					}

					try {
						// Last fallback: with neither server nor cached bytes the user sees
						// NO_MATCH_PRODUCT, and nothing is parsed or marked as loaded.
						if (fileBytes == null) {
							fileBytes = LanguageManager.loadCachedFile(activity, cashedName);
							if (fileBytes == null) {
								ToastUtil.showToast(activity, properties.getProperty("NO_MATCH_PRODUCT"));
								pageNavigator.hide();
								return;
							}
						}

						String menuContent = LanguageManager.bytesToString(fileBytes);
						mgr.parseMenuData(menuContent, fileName);

						// Only bytes delivered fresh with STATUS 1 overwrite the cache and record
						// the new VERSION; bytes that came from the cache are not written back.
						if (status == 1 && !useCashedFile) {
							LanguageManager.saveCachedFile(activity, cashedName, fileBytes);

							mgr.saveVersion(fileName, LanguageManager.bytesToString(bundle.getByteArray("VERSION")));
						}

						// The loaded flags are set only after a successful parse, so a failed
						// attempt is requested again on the next selection of that page.
						if (fileName.equals("ELIST")) {
							MenuDataManager.elistLoaded = true;
						} else if (fileName.equals("PLIST")) {
							MenuDataManager.plistLoaded = true;
						}

						mgr.setCurrentFile(fileName);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("File", fileName);
						b.putStringArray("MenuName", mgr.getMenuTitles());
						msg.setData(b);
						menuHandler.sendMessage(msg);
					} catch (Exception ex) {
						ToastUtil.showToast(activity, properties.getProperty("NO_MATCH_PRODUCT"));
						pageNavigator.hide();
					} finally {
						// Runs on every path through the try block, including the early return
						// when no bytes are found.
						pageNavigator.hide();
					}
				} else {
					ToastUtil.showToast(activity, result.message);
					pageNavigator.hide();
				}
			}

			@Override
			public void onClosed() {
				ToastUtil.showToast(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
				pageNavigator.hide();
			}
		});

		// On a negative send code, the progress dialog shown above is dismissed and
		// getExchangeErrorText turns the code into the toast text.
		if (retValue < 0) {
			ToastUtil.showToast(activity, getExchangeErrorText(retValue));
			loadingIndicator.dismissProgressDialog();
		}
	}

	/**
	 * Maps a pager position to its menu file; positions other than 0 and 1 load nothing.
	 */
	private void loadMenuForPage(int page) {
		switch (page) {
		case 0:
			loadMenu("ELIST");
			break;

		case 1:
			loadMenu("PLIST");
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init data
		MenuDataManager.getInstance().setCurrentFile("ELIST");

		// ViewPager does not report the initial page through onPageSelected, so ELIST is requested
		// here for page 0.
		loadMenuForPage(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadingIndicator.setShowIndicator(true);

		properties = LanguageManager.loadProperties(activity);
		fontConfig = LanguageManager.loadFontConfig(activity);

		// appType 3 gets a menu button that toggles the side menu; every other type gets a Back
		// button that pops the fragment back stack.
		if (AppConfig.appType == 3) {
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);

			actionBarLeft = actionBarView.findViewById(IdRes.left);
			actionBarLeft.setBackgroundResource(DrawableIds.btn_menu);

			actionBarTitle = actionBarView.findViewById(IdRes.text);

			actionBarLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageNavigator.toggleMenu();
				}
			});

			((TextView) actionBarTitle).setTextColor(Color.WHITE);
			((TextView) actionBarTitle).setText(properties.getProperty("OVERSEAS_FUTURES", ""));
		} else {
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);

			actionBarLeft = actionBarView.findViewById(IdRes.actionbar_left);
			((DratetoActionBarButton) actionBarLeft).setText(properties.getProperty("BACK", ""));

			actionBarTitle = actionBarView.findViewById(IdRes.actionbar_title);

			actionBarLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});

			((DratetoTextView) actionBarTitle).setText(properties.getProperty("OVERSEAS_FUTURES", ""));
			((DratetoTextView) actionBarTitle).setTextSize(ViewUtil.getScaledSize(activity, 20));
			((DratetoTextView) actionBarTitle).setGravity(Gravity.CENTER);
		}

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(actionBarView);

		// load pager
		rootView = inflater.inflate(LayoutIds.fragment_over_sea_frame, container, false);

		viewPager = (ViewPager) rootView.findViewById(IdRes.viewpager);
		menuListViews = new ArrayList<View>();

		// Exactly two lists are built, one per menu file, and each click listener captures its own
		// tab index.
		for (int i = 0; i < 2; i++) {
			ListView listview = new ListView(activity);
			listview.setCacheColorHint(Color.TRANSPARENT);

			MenuListAdapter adapter = new MenuListAdapter();
			listview.setAdapter(adapter);

			final int tab = i;
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The current file is set before any entry is read, because MenuDataManager
					// answers getNames, getValues and getMarkets for whichever file was set last,
					// possibly by the other tab.
					MenuDataManager mgr = MenuDataManager.getInstance();
					if (tab == 0) {
						mgr.setCurrentFile("ELIST");
					} else {
						mgr.setCurrentFile("PLIST");
					}

					String[] names = mgr.getNames(position);
					String[] values = mgr.getValues(position);
					String[] markets = mgr.getMarkets(position);

					Bundle bundle = new Bundle();
					bundle.putStringArray("Name", names);
					bundle.putStringArray("Value", values);
					bundle.putStringArray("Market", markets);
					// TitleName is added only when the titles array reaches the clicked position.
					if(mgr.getMenuTitles() != null && mgr.getMenuTitles().length > position){
						bundle.putString("TitleName", mgr.getMenuTitles()[position]);
					}

					navigateTo("OverSeaSubMenu", bundle);
				}
			});

			menuListViews.add(listview);

		}

		// load tabBar
		tabTitles = new ArrayList<String>();
		// Tab titles come from a comma-separated property, so a value with two comma-separated
		// entries yields two tabs. The pager's page count follows this list.
		String[] tmpStr = properties.getProperty("OVER_SEA_TAB_BAR_TITLE").split(",");
		for (int i = 0; i < tmpStr.length; i++) {
			tabTitles.add(tmpStr[i]);
		}

		pagerAdapter = new PagerTabAdapter(menuListViews, tabTitles);
		viewPager.setAdapter(pagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(IdRes.tabs);
		tabs.setViewPager(viewPager);

		// Every page change calls loadMenuForPage, so returning to a page whose file is already
		// loaded only re-delivers its titles.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				loadMenuForPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// After this clear, menuHandler finds no lists and skips updates from any late server
		// response.
		if (menuListViews != null) {
			menuListViews.clear();
		}
	}

	/**
	 * Pages are the prebuilt list views. instantiateItem adds a view to the container and returns
	 * that view as the page key, isViewFromObject compares by identity, and destroyItem only
	 * detaches the view so it can be added again later.
	 */
	private class PagerTabAdapter extends PagerAdapter {

		private ArrayList<View> views;
		private ArrayList<String> titles;

		public PagerTabAdapter(ArrayList<View> views, ArrayList<String> title) {
			this.views = views;
			this.titles = title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			// Returns 0 only when no views list was given; otherwise the page count is the number
			// of titles.
			if (views == null) {
				return 0;
			} else {
				return titles.size();
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);

			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

	}

	/**
	 * Shows one menu title per row. items stays null, and the list stays empty, until menuHandler
	 * supplies titles.
	 */
	private class MenuListAdapter extends BaseAdapter {

		private String[] items;

		public void setItems(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return (items == null) ? 0 : items.length;
		}

		@Override
		public Object getItem(int index) {
			return items[index];
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. Every call restyles the
			// row because a recycled view may have shown another position.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
			}

			DratetoTextView item = (DratetoTextView) convertView.findViewById(IdRes.item);
			item.getLayoutParams().height = (int) ViewUtil.getScaledSize(activity, 36);
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ViewUtil.getScaledSize(activity, getResources().getInteger(DimenIds2.list_font_size)));
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.LTGRAY);
			item.setText(items[position]);

			item.invalidate();

			return convertView;
		}

	}
}
