/*
 * Shows a stock's information functions as tabs of lists. Tab captions, row labels, function ids
 * and function items are all read from string arrays whose keys resolveKey picks for the current
 * stock. The menu key starts as DETAIL_MENU and gains a version suffix from the login level,
 * except for stocks of type 0C. onCreateView builds the tabs once. reloadStockInfo rebuilds them
 * for a new stock, or shows the not-supported view when that stock's menu codes lack this
 * function. Tapping a row opens WebAfterViewV2 with the selected tab's id, item and name.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.widget.TabHost;

import app.ui.AlertHelper;
import keys.BundleKeys;
import observer.ObserverHub;
import app.util.ConfigLoader;
import app.util.DisplayUtil;

public class StockInfoMenuFragment extends BaseStockDetailFragment {
    private STKItem stockItem;
    private TabHost tabHost;

    private RelativeLayout notSupportView;
    private DetailItemAdapter detailAdapter;

    /**
     * These three arrays are parallel tables indexed as [tab][row]. functionNames labels the rows,
     * and functionIds and functionItems hold the matching values sent on click.
     */
    private String[][] functionNames;
    private String[][] functionItems;
    private String[][] functionIds;

    private ListView detailListView;

    /**
     * Serves two purposes: it is sent as eventFrom with each click, and it is the code
     * reloadStockInfo looks for among the stock's menu codes.
     */
    private final String eventFrom = "StockInfoMenu";

    /**
     * True only for stocks whose type is 0C, ignoring case; sent as IsOld with every click.
     */
    private boolean isOldFunction;
    private int adapterTab;
    /**
     * Public, and its value when the view is created picks the tab that onCreateView opens first.
     */
    public int currentTab;
    /**
     * Reset to DETAIL_MENU each time the tabs are built, so a version suffix is never appended
     * twice.
     */
    private String menuKey = "DETAIL_MENU";

    private final int defaultTab = 0;

    /**
     * Message 0 gives the adapter the latest functionNames and refreshes it through runOnUiThread;
     * any other code returns false.
     */
    private Handler updateHandler = new Handler(
	new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
	    boolean status = false;

	    switch(msg.what) {
	    case 0:
		detailAdapter.setItems(functionNames);
		activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			detailAdapter.notifyDataSetChanged();
		    }
		});
		status = true;
		break;
	    }

	    return status;
	}
    });

    /**
     * Returns the most specific key that hasKey accepts, trying in order: stock code, market type
     * plus type, type with a leading underscore, and market type alone. If none matches, the bare
     * suffix is returned. For suffix DETAIL_MENU_V3_Code the first candidate is the code followed
     * by _DETAIL_MENU_V3_Code. stockItem must be non-null, since each check reads its fields.
     */
    private String resolveKey(STKItem stockItem, String suffix) {
	if (hasKey(stockItem.code + "_" + suffix)) {
	    return stockItem.code + "_" + suffix;
	} else if (hasKey(stockItem.marketType + stockItem.type + "_" + suffix)) {
	    return stockItem.marketType + stockItem.type + "_" + suffix;
	} else if (hasKey("_" + stockItem.type + "_" + suffix)) {
	    return "_" + stockItem.type + "_" + suffix;
	} else if (hasKey(stockItem.marketType + "_" + suffix)) {
	    return stockItem.marketType + "_" + suffix;
	}

	return suffix;
    }

    @Override
    public void setStockItem(STKItem value) {
	stockItem = value;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        properties = LanguageManager.loadProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuKey = "DETAIL_MENU";

        // In the detail frame, super.onCreateView runs and the stock is then taken from stockItems
        // at stockIndex. Otherwise the last stock bundle supplies it when hasLastStock is set.
        if (prefs.getBoolean("IsStockDetailFrame")) {
            isDetailFrame = true;
            super.onCreateView(inflater, container, savedInstanceState);
            stockItem = stockItems.get(stockIndex);
        } else if (hasLastStock) {
            stockItem = (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM);
        }

        View rootView = inflater.inflate(LayoutIds.fragment_stock_info, null);

        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        tabHost.setup();

        // The message formats FUNCTION_NOT_SUPPORT_1 with the STOCK_INFO_MENU text. Only
        // reloadStockInfo changes this view's visibility.
        notSupportView = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");
        ((TextView) notSupportView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 16));
        ((TextView) notSupportView.findViewWithTag("Text")).setText(String.format(properties.getProperty("FUNCTION_NOT_SUPPORT_1"),
        	properties.getProperty("STOCK_INFO_MENU")));

        // IsOld
        if (stockItem != null && "0C".equalsIgnoreCase(stockItem.type)) {
    	isOldFunction = true;
        } else {
    	// Above login level 1 the key gains a version suffix: _V2 when the first LoginType entry
    	// is Y, otherwise _V plus the level. For example, level 3 without Y gives DETAIL_MENU_V3,
    	// while level 1 or lower keeps DETAIL_MENU.
    	if (ObserverHub.loginLevel > 1) {
    	    isOldFunction = false;

    	    String[] loginTypes = getStringArray("LoginType");
			if (loginTypes != null && loginTypes.length > 0 && loginTypes[0].equals("Y")) {
    	    	menuKey += "_V2";
    	    } else {
    	    	menuKey += "_V" + Integer.toString(ObserverHub.loginLevel);
    	    }

    	} else {
    	    isOldFunction = false;
    	}
        }

        // codes holds one code per tab and names holds the tab captions. Each code then names its
        // own arrays (code_Name, code_Code and code_Item), resolved through the same
        // stock-specific fallback.
        String[] codes = getStringArray(resolveKey(stockItem, menuKey + "_Code"));
        String[] names = getStringArray(resolveKey(stockItem, menuKey + "_Name"));

        functionNames = new String[codes.length][];
        functionIds = new String[codes.length][];
        functionItems = new String[codes.length][];

        for (int i = 0; i < names.length; i++) {
    	functionNames[i] = getStringArray(resolveKey(stockItem, codes[i] + "_Name"));
    	functionIds[i] = getStringArray(resolveKey(stockItem, codes[i] + "_Code"));
    	functionItems[i] = getStringArray(resolveKey(stockItem, codes[i] + "_Item"));
        }

        LayoutInflater.from(activity).inflate(LayoutIds.include_stock_info_tabcontent, tabHost.getTabContentView(), true);

        // Tab 0 uses tabcontent_01, tab 1 uses tabcontent_02, and every later tab uses
        // tabcontent_03.
        for (int i = 0; i < codes.length; i++) {
    	if (i == 0) {
    	    detailListView = (ListView) tabHost.findViewById(IdRes.tabcontent_01).findViewById(IdRes.list);
    	} else if (i == 1) {
    	    detailListView = (ListView) tabHost.findViewById(IdRes.tabcontent_02).findViewById(IdRes.list);
    	} else {
    	    detailListView = (ListView) tabHost.findViewById(IdRes.tabcontent_03).findViewById(IdRes.list);
    	}

    	// All tabs share one adapter, which reads the shared adapterTab. A click
    	// indexes rows by currentTab, so both must follow the selected tab.
    	if (i == 0) {
    	    detailAdapter = new DetailItemAdapter();
    	}

    	detailAdapter.setItems(functionNames);
    	detailListView.setAdapter(detailAdapter);
    	detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> v, View cv, int position, long id) {
    		Bundle args = new Bundle();

    		args.putString("functionItem", functionItems[currentTab][position]);
    		args.putString("functionID", functionIds[currentTab][position]);
    		args.putString("functionName", functionNames[currentTab][position]);
    		args.putString("stkID", stockItem.code);
    		args.putBoolean("IsOld", isOldFunction);
    		args.putString("eventFrom", eventFrom);

    		navigateTo("WebAfterViewV2", args);
    	    }
    	});

    	detailListView.requestFocus();
    	detailListView.setVisibility(View.VISIBLE);

    	// Indicators are plain TextViews sized by ViewUtil.getScaledSize, and each tab spec is
    	// tagged with its caption.
    	TextView indicator = new TextView(activity);
    	indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 24));
    	indicator.setHeight((int) ViewUtil.getScaledSize(activity, 48));
    	indicator.setText(names[i]);
    	indicator.setGravity(Gravity.CENTER);

        indicator.setBackgroundResource(DrawableIds.cht_tab_indicator_background);
        indicator.setTextColor(activity.getResources().getColorStateList(ColorRes.cht_tab_intent_indicator_text));

    	if (i == 0) {
    	    tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator).setContent(IdRes.tabcontent_01));
    	} else if (i == 1) {
    	    tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator).setContent(IdRes.tabcontent_02));
    	} else {
    	    tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator).setContent(IdRes.tabcontent_03));
    	}
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    	@Override
    	public void onTabChanged(String tabId) {
    	    // Keeps the click index and the adapter row in step with the selected tab, whose rows the
    	    // list that tabs from index 2 on share shows anew.
    	    currentTab = adapterTab = tabHost.getCurrentTab();
    	    detailAdapter.notifyDataSetChanged();
    	}
        });

        // Opens the tab named by currentTab, which is 0 unless set earlier. adapterTab is matched
        // to it first, so the list shows that tab's rows.
        adapterTab = currentTab;
        tabHost.setCurrentTab(adapterTab);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebuilds the tabs for newItem. Tabs are cleared before the support check, so an unsupported
     * stock is left with no tabs and only the not-supported view. The adapter from onCreateView is
     * reused, so onCreateView must have run first.
     */
    @Override
    protected void reloadStockInfo(STKItem newItem) {
    	menuKey = "DETAIL_MENU";

    	stockItem = newItem;

    	// The function counts as supported only when the stock's right-menu codes include
    	// eventFrom; a null array counts as unsupported.
    	String[] menuCodes = AlertHelper.getStockDetailRightMenuCodes(activity,
    			stockItem.marketType, stockItem.type, stockItem.code);
    	boolean hasFunction = false;
    	if (menuCodes != null) {
    		for (int i = 0; i < menuCodes.length; i++) {
    			if (menuCodes[i].equals(eventFrom)) {
    				hasFunction = true;
    				break;
    			}
    		}
    	}

    	tabHost.setCurrentTab(0);
    	tabHost.clearAllTabs();

    	if (hasFunction) {
    		notSupportView.setVisibility(View.INVISIBLE);
    	} else {
    		notSupportView.setVisibility(View.VISIBLE);

    		return;
    	}

    	// IsOld
    	if (stockItem != null && "0C".equalsIgnoreCase(stockItem.type)) {
    		isOldFunction = true;
    	} else {
    		if (ObserverHub.loginLevel > 1) {
    			isOldFunction = false;

    			String[] loginTypes = getStringArray("LoginType");
    			if (loginTypes != null && loginTypes.length > 0 && loginTypes[0].equals("Y")) {
    				menuKey += "_V2";
    			} else {
    				menuKey += "_V" + Integer.toString(ObserverHub.loginLevel);
    			}

    		} else {
    			isOldFunction = false;
    		}
    	}

    	String[] codes = getStringArray(resolveKey(stockItem, menuKey + "_Code"));
    	String[] names = getStringArray(resolveKey(stockItem, menuKey + "_Name"));

    	functionNames = new String[codes.length][];
    	functionIds = new String[codes.length][];
    	functionItems = new String[codes.length][];

    	for (int i = 0; i < names.length; i++) {
    		functionNames[i] = getStringArray(resolveKey(stockItem, codes[i] + "_Name"));
    		functionIds[i] = getStringArray(resolveKey(stockItem, codes[i] + "_Code"));
    		functionItems[i] = getStringArray(resolveKey(stockItem, codes[i] + "_Item"));
    	}

    	tabHost.clearAllTabs();
    	// The tab content layout is inflated again before the lists are found by id for the new
    	// tabs.
    	LayoutInflater.from(activity).inflate(LayoutIds.include_stock_info_tabcontent, tabHost.getTabContentView(), true);

    	tabHost.requestLayout();
    	tabHost.invalidate();

    	// adapterTab restarts at 0 to match the setCurrentTab(0) calls in the loop below.
    	adapterTab = 0;
    	for (int i = 0; i < codes.length; i++) {
    		if (i == 0) {
    			detailListView = (ListView) tabHost.findViewById(IdRes.tabcontent_01).findViewById(IdRes.list);
    		} else if (i == 1) {
    			detailListView = (ListView) tabHost.findViewById(IdRes.tabcontent_02).findViewById(IdRes.list);
    		} else {
    			detailListView = (ListView) tabHost.findViewById(IdRes.tabcontent_03).findViewById(IdRes.list);
    		}

    		detailListView.setAdapter(detailAdapter);
    		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> v, View cv, int position, long id) {
    				Bundle args = new Bundle();

    				args.putString("functionItem", functionItems[currentTab][position]);
    				args.putString("functionID", functionIds[currentTab][position]);
    				args.putString("functionName", functionNames[currentTab][position]);
    				args.putString("stkID", stockItem.code);
    				args.putBoolean("IsOld", isOldFunction);
    				args.putString("eventFrom", eventFrom);

    				navigateTo("WebAfterViewV2", args);
    			}
    		});

    		detailListView.requestFocus();
    		detailListView.setVisibility(View.VISIBLE);

    		TextView indicator = new TextView(activity);
    		indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 24));
    		indicator.setHeight((int) ViewUtil.getScaledSize(activity, 48));
    		indicator.setText(names[i]);
    		indicator.setGravity(Gravity.CENTER);

    		indicator.setBackgroundResource(DrawableIds.cht_tab_indicator_background);
    		indicator.setTextColor(activity.getResources().getColorStateList(ColorRes.cht_tab_intent_indicator_text));

    		if (i == 0) {
        		tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator).setContent(IdRes.tabcontent_01));
    		} else if (i == 1) {
    			tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator).setContent(IdRes.tabcontent_02));
    		} else {
    			tabHost.addTab(tabHost.newTabSpec(names[i]).setIndicator(indicator).setContent(IdRes.tabcontent_03));
    		}

    		tabHost.setCurrentTab(0);
    	}

    	// Only this message gives the adapter the new functionNames; until it is handled, the
    	// adapter still holds the previous stock's rows.
    	updateHandler.sendEmptyMessage(0);
    }

    /**
     * A single adapter serves every tab: getCount and getView read the tabItems row chosen by
     * adapterTab. Rows are built anew on each getView call without using convertView, and getItem
     * always returns null.
     */
    private class DetailItemAdapter extends BaseAdapter {
        private String[][] tabItems;

        public void setItems(String[][] newItems) {
    	this.tabItems = newItems;
        }

        @Override
        public int getCount() {
    	if (tabItems == null) {
    	    return 0;
    	}

    	// adapterTab must index an existing tab row in tabItems.
    	return tabItems[adapterTab].length;
        }

        @Override
        public Object getItem(int position) {
    	return null;
        }

        @Override
        public long getItemId(int position) {
    	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    	LinearLayout v = new LinearLayout(activity);
    	v.setOrientation(LinearLayout.HORIZONTAL);
    	v.setGravity(Gravity.CENTER_VERTICAL);

    	TextView item = new TextView(activity);
    	item.setTextColor(Color.WHITE);
    	item.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.getScaledSize(activity, 20));
    	item.setHeight((int) ViewUtil.getScaledSize(activity, 48));
    	item.setText(tabItems[adapterTab][position]);
    	item.setGravity(Gravity.CENTER);
    	item.setPadding(30, 0, 0, 0);

    	v.addView(item);

    	return v;
        }
    }
}
