package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.securities.object.UserInfo;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;

import alert.AlertMonitor;
import app.ui.AlertHelper;
import observer.ObserverHub;
import network.NetworkListener;
import app.net.NetworkManager;
import push.PushController;
import com.drateto.variable.object.AppConfig;
import quote.StockDataSource;
import storage.PreferenceStore;
import theme.ThemeColors2;
import app.util.PrefUtil;
import app.util.DisplayUtil;
import app.util.SkinUtility;

import java.util.ArrayList;

/**
 * List page for stock groups. It runs in three modes chosen by the "Custom", "Hot" and
 * international arguments, and it serves quote data to the list as a StockDataSource.
 */
public class StockListFragment extends BaseFragment implements StockDataSource {

	private String[] childKeys;
	private Handler scrollHandler;
	private ScrollerCompat bodyScroller;
	private FinanceListExpanableListView listView;
	private AlertMonitor alertMonitor;
	private LinearLayout contentLayout;
	private String[] columnNames;
	private String[] internationalCodes;
	private ImageView descriptionArrow;
	private ImageView arrowImage;
	private RelativeLayout foot;
	private Bundle groupNames;
	private Bundle customItemData;
	private String marketType;
	private Bundle itemIndexBundle;
	private ArrayList<STKItem> stockItems;
	private String titleTag;
	private String hotTab;
	private Bundle checkedStates;
	private String[] customItemKeys2;
	private String[][] tabStatusTable;
	private int defaultTabColor;
	private String[] customItemKeys;
	private String[] columnNames2;
	private View rootView;
	private View headerView;
	private ArrayList<STKItem> customItems;
	private StyledDialog backButtonBar;
	private int columnWidth;
	private Bundle positionTwBundle;
	private HorizontalScrollView scrollView;
	private String groupId;
	private final int itemLimit;
	private int lastPosition;
	private boolean isTouchName;
	private boolean pullDownEnabled;
	private int scrollYPos;
	private int scrollYTop;
	private int scrollXPos;
	private boolean isScrollTo;
	private boolean dataReady;
	private double columnScale;
	private boolean isDestroyed;
	private int titleTapCount;
	private boolean detached;
	private boolean keepPushActive;
	private boolean hotTabActive;
	private boolean autoRefresh;
	private int tabIndex;
	private boolean viewClosed;
	private int totalCount;
	private int itemCount;
	private int totalPages;
	private int pageSize;
	private int startIndex;
	private boolean firstLoad;
	String[] hotCodes;
	String[] hotNames;
	private boolean useEServer;
	private boolean isFutures;
	private boolean isOption;
	private boolean isUSQuote;
	private boolean isCNQuote;
	private boolean isHKQuote;
	private NetworkListener networkListener;
	private Handler uiHandler;
	private Handler handlerRefresh;
	private Handler handlerTimer;
	private Handler delayHandler;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private class AlertViewHolder {
		DratetoTextView name;
		DratetoTextView status;
		DratetoTextView date;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pageNavigator.setMenuEnabled(false);
		keepPushActive = false;
		// Only the custom list owns the alert monitor. Clearing its callback stops it from calling
		// back into this destroyed view.
		if (arguments.getBoolean("Custom")) {
			UserInfo.isCustomList = false;
			if (alertMonitor != null) {
				alertMonitor.stop();
				alertMonitor.setCallback(null);
			}
			if (customItems != null) {
				customItems.clear();
			}
		}
		ObserverHub.settingsStore.putBoolean("IS_CUSTOM", false);
		unregisterTelegram();
		NetworkManager.getInstance().removeListener(networkListener);
		// removeCallbacksAndMessages(null) below clears every pending message on this handler,
		// including the refresh message 0.
		if (handlerRefresh.hasMessages(0)) {
			handlerRefresh.removeMessages(0);
		}
		handlerRefresh.removeCallbacksAndMessages(null);
		if (checkedStates != null) checkedStates.clear();
		delayHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		scrollHandler.removeCallbacksAndMessages(null);
		handlerTimer.removeCallbacksAndMessages(null);
		// These flags are set only after every handler is emptied, so any late callback that
		// checks them sees a closed page.
		isDestroyed = true;
		detached = true;
		scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		// mark every tab as no longer subscribed
		if (tabStatusTable != null) {
			for (int i = 0; i < tabStatusTable.length; i++) {
				tabStatusTable[i][2] = "NO";
			}
		}
		viewClosed = true;
		// Runs last, once subscriptions, listeners and handlers are all released.
		pageNavigator.clearPage();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// onDestroyView also resets this column, so the table reads as unsubscribed after either
		// callback.
		if (tabStatusTable != null) {
			for (int i = 0; i < tabStatusTable.length; i++) {
				tabStatusTable[i][2] = "NO";
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// the name column is expanded: collapse it instead of leaving the page
		if (isTouchName) {
			isTouchName = false;
			descriptionArrow.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			// Scrolls the body back from x 0 by three quarters of the screen width over 1500 ms.
			// On a 1080 px wide screen that is an 810 px scroll.
			bodyScroller.startScroll(0, 0, (int) (DisplayUtil.getScreenWidth(activity) * 3.0F / 4.0F), 0, 1500);
			// The list is redrawn by hand only on API 17 and above.
			if (DeviceInfo.sdkVersion >= 17) {
				listView.invalidateViews();
			}
			return true;
		}
		// Subscriptions and queued messages are dropped before closePage, so nothing posts into
		// the page while it closes.
		unregisterTelegram();
		uiHandler.removeCallbacksAndMessages(null);
		scrollHandler.removeCallbacksAndMessages(null);
		handlerTimer.removeCallbacksAndMessages(null);
		closePage();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handlerRefresh.hasMessages(0)) {
			handlerRefresh.removeMessages(0);
		}
		handlerRefresh.removeCallbacksAndMessages(null);
		if (checkedStates != null) checkedStates.clear();
		// Push stays on across the pause only when keepPushActive is set. onDestroyView always
		// clears that flag.
		if (!keepPushActive) {
			PushController.getInstance().setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 60 s auto-refresh is queued only if none is pending, so resuming twice never stacks
		// two timers.
		if (!handlerRefresh.hasMessages(0)) {
			autoRefresh = true;
			handlerRefresh.sendEmptyMessageDelayed(0, 60000L);
		}
		PushController.getInstance().setEnabled(true);
		if (arguments.getBoolean("Custom", false)) {
			// The custom list always requests. Other markets request only when the E server or the
			// market's topic connection is up.
			requestPage();
		} else if (marketType != null) {
			if (useEServer && NetworkManager.getInstance().isConnected("E")) {
				requestPage();
			} else if (NetworkManager.getInstance().isConnected(PublishTelegram.getInstance().getTopic(marketType, true))) {
				requestPage();
			}
		}
		// Push alert data is refreshed only for the custom list, and only when push alerts are
		// enabled.
		if (AppConfig.INSTANCE.hasPushAlert() && arguments.getBoolean("Custom", false)) {
			refreshPushData();
		}
		// Rebuilt on every resume. Index 0 is the header's left view and index 1 is the group
		// header used by the guide.
		guideViews = new ArrayList<>();
		guideViews.add(0, headerView.findViewById(IdRes.left));
		guideViews.add(1, rootView.findViewById(IdRes.finance_list_manager_header_group));
		showGuide("FinanceListManagerV3");
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// These keys must match the names read back on restore. The custom items are stored under
		// "SoundData".
		bundle.putStringArray("ColumnName", columnNames2);
		bundle.putBundle("PositionTW", positionTwBundle);
		bundle.putBundle("mCustomItemData", customItemData);
		bundle.putBundle("Position", itemIndexBundle);
		bundle.putSerializable("SoundData", customItems);
		bundle.putBoolean("isScrollTo", isScrollTo);
		bundle.putInt("scrollYPos", scrollYPos);
		bundle.putInt("scrollYTop", scrollYTop);
		bundle.putInt("scrollXPos", scrollXPos);
		bundle.putBoolean("isTouchName", isTouchName);
		bundle.putBoolean("enablePullDown", pullDownEnabled);
		bundle.putInt("titleTapCount", titleTapCount);
		bundle.putString("titleTag", titleTag);
		bundle.putInt("total", totalCount);
		bundle.putInt("count", itemCount);
		bundle.putInt("len", pageSize);
		bundle.putInt("startIndex", startIndex);
		bundle.putInt("totalPage", totalPages);
		bundle.putBoolean("isUSQuote", isUSQuote);
		bundle.putBoolean("isCNQuote", isCNQuote);
		bundle.putBoolean("isHKQuote", isHKQuote);
		bundle.putBoolean("isFutures", isFutures);
		bundle.putBoolean("isOption", isOption);
	}

	/**
	 * Always returns true. Custom switches the group in place, while Hot and international open a
	 * new FinanceListManager page.
	 */
	public boolean selectTab(int position) {
		if(checkedStates != null) checkedStates.clear();
		if(arguments.getBoolean ("Custom", false)){
	    	hotTabActive = false;
	    	unregisterTelegram();
	    	
			// position indexes childKeys directly. An out-of-range tab throws.
			groupId = childKeys[position];
			
			// The chosen group is remembered per product and user.
			PrefUtil.putString(activity, "GID_" + UserInfo.productId + "_" + UserInfo.userId, groupId);
			((TextView) headerView.findViewById(IdRes.text)).setText(groupNames.getString(groupId));

			PreferenceStore prefs = new PreferenceStore(activity);
			prefs.open();
			if(position==0) {
				prefs.putInt(PrefKeys.SCROLL_POSITION_X, 0);
			} else {
				// Scroll offset is the group name length times (position - 1) times 14 dp. A
				// 4-character name at position 3 with 14 dp = 42 px gives 4 * 2 * 42 = 336 px.
				// Positions 0 and 1 both give 0.
				prefs.putInt(PrefKeys.SCROLL_POSITION_X, (int) (groupNames.getString(groupId).length() * (position - 1) * DisplayUtil.dpToPx(activity, 14)));
			}
			// Both key arrays point at the same group array, which the adapter reads as
			// customItemKeys2.
			customItemKeys = customItemKeys2 = NumberParser.getBundle(activity).getStringArray(groupId);
			pullDownEnabled = false;
			
			listView.setPullDownEnable(false);

			loadGroupItems();
					
			requestData(true);
			if(backButtonBar != null && backButtonBar.isShowing())
				backButtonBar.dismiss();			
			// Passing null clears the sort column when the group changes.
			setSortColumn(null);

		} else if(arguments.getBoolean("Hot", false)){
	    	hotTab = arguments.getString("HotTab");
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			// Codes and names are split on commas and matched by index. position must be valid in
			// both lists.
			hotCodes= properties.getProperty("HOT_SUB_Code").split(",");
			hotNames= properties.getProperty("HOT_SUB_Name").split(",");
	    	Bundle config = new Bundle();
	    	config.putString("MarketType", "HT"+hotTab+hotCodes[position]);
	    	config.putString("FunctionName", hotNames[position]);
	    	config.putString("HotTab", hotTab);
	    	config.putBoolean("Hot", true);
			data.putString("FunctionEvent", "FinanceListManager");
			data.putBundle("Config", config);
			config.putBoolean("Back", false);
			pageNavigator.doFunctionEvent(data);
	    } else {
			tabIndex = position;
			PreferenceStore prefs = new PreferenceStore(activity);
			prefs.open();
			prefs.putInt("INTERNATION_TAB_INDEX", tabIndex);
			// highlight the selected tab and its underline
			for(int i=0; i<columnNames.length; i++){
				if(i == position){
					((TextView)rootView.findViewWithTag("tabindex1"+i)).setTextColor(0xFF01ABFB);
					rootView.findViewWithTag("tabindex2"+i).setVisibility(View.VISIBLE);
				}
				else{
					((TextView)rootView.findViewWithTag("tabindex1"+i)).setTextColor(defaultTabColor);
					rootView.findViewWithTag("tabindex2"+i).setVisibility(View.INVISIBLE);		
				}
			}	
			pageNavigator.cancelTimeout();
			Bundle data = new Bundle();
			data.putString("FunctionType", "EventManager");
			Bundle config = new Bundle();
			config.putString("MarketType", internationalCodes[position]);
			config.putString("FunctionName", columnNames[position]);
			config.putBoolean("Internation", true);
			config.putInt("tabIndex", tabIndex);
	    	// Only this market code adds the Global flag.
	    	if(internationalCodes[position].equals("0502") )
	    		config.putBoolean("Global", true);	
			
			data.putString("FunctionEvent", "FinanceListManager");
			config.putBoolean("Back", false);
			data.putBundle("Config", config);	
			pageNavigator.doFunctionEvent(data);
		}		
	    return true;
	}

    @Override
    public boolean isActiveView() {
        return ListDataHelper.isListActive(getActivity());
    }

    @Override
    public boolean isFuturesPage() {
        return this.isFutures;
    }

	/**
	 * In custom mode, groups come from customItemData keyed by customItemKeys2, and children come
	 * from the PUSH_DATA bundle. Otherwise groups are the items list and there are no children.
	 */
	private class AlertExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> items;
        
        public void setItems(ArrayList<STKItem> items){
        	this.items = items;
        }
        
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// This has no null checks. getChildrenCount returns 0 when PUSH_DATA or the group's
			// list is missing, so the list never asks for a child that isn't there.
			Bundle b = ObserverHub.settingsStore.getBundle("PUSH_DATA");
			ArrayList<Parcelable> data = b.getParcelableArrayList(customItemKeys2[groupPosition]);	
			
			return data.get(childPosition);
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			
			if (arguments.getBoolean("Custom", false)) {
			Bundle b = ObserverHub.settingsStore.getBundle("PUSH_DATA");
			if (b != null) {
				ArrayList<Parcelable> data = b.getParcelableArrayList(customItemKeys2[groupPosition]);
				if (data != null) {
					count = data.size();
				}
			}
			}
			return count;
		}
	
		@Override
		public Object getGroup(int groupPosition) {
	
			if (arguments.getBoolean("Custom", false)) {
				// Returns an empty Bundle or STKItem instead of null when there is no data yet.
				if ( customItemData == null) {
					return new Bundle();
				} else {
					return customItemData.getParcelable(customItemKeys2[groupPosition]);
				}
			} else {
				if (items == null) {
					return new STKItem();
				} else {
					return items.get(groupPosition);
				}
			}
		}
	
		@Override
		public int getGroupCount() {
			int count = 0;
			
			if (arguments.getBoolean("Custom", false)) {
				// In custom mode the group count comes from customItemData, but lookups index
				// customItemKeys2 by position. The two must be the same length, or getGroup and
				// getChild go out of range.
				if (customItemData != null) count = customItemData.size();
			} else {
				if (items != null) count = items.size();
			}				
			return count;
		}
	
		@Override
		public long getGroupId(int groupPosition) {
	
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			AlertViewHolder holder;
			Bundle child  = (Bundle)getChild(groupPosition, childPosition);
			
			
			// Sizes are fixed only when a row is inflated. A recycled row keeps the columnWidth
			// that was current at that time.
			if (convertView == null) {
				convertView = activity
						.getLayoutInflater()
						.inflate(LayoutIds.list_item_alert_v2, parent, false);				
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				
				holder = new AlertViewHolder();
				holder.name = (DratetoTextView)convertView.findViewById(IdRes.text_alert_name);
				holder.name.setGravity(Gravity.CENTER);
				holder.name.setTextSize(DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_font_size)));
				
				holder.name.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TEXT_COLOR));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.name
						.getLayoutParams();
				// The name width leaves room for the delete icon. With columnWidth 200 and a 40 px
				// icon it is 200 * 1.25 - 40 = 210 px.
				layoutParams.width = (int) (columnWidth * 1.25 - DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_Alert_Pic_size)));
				layoutParams.height = (int) DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height));
				holder.name.setLayoutParams(layoutParams);
				
				RelativeLayout.LayoutParams deleteLayoutParams = (RelativeLayout.LayoutParams) ((ImageView)convertView.findViewById(IdRes.ic_alert_delete))
						.getLayoutParams();
				deleteLayoutParams.width = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_Alert_Pic_size));
				deleteLayoutParams.height = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_Alert_Pic_size));
				((ImageView)convertView.findViewById(IdRes.ic_alert_delete)).setLayoutParams(deleteLayoutParams);
				
				holder.status = (DratetoTextView)convertView.findViewById(IdRes.text_alert_status);
				holder.status.setGravity(Gravity.LEFT);
				holder.status.setTextSize(DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_font_size)));
				holder.status.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TEXT_COLOR));
				LinearLayout.LayoutParams alertStatusLayoutParams = (LinearLayout.LayoutParams) holder.status
						.getLayoutParams();
				
				// With columnWidth 200 the status is 550 px wide.
				alertStatusLayoutParams.width = (int) (columnWidth * 2.75);
				alertStatusLayoutParams.height = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height));
				holder.status.setLayoutParams(alertStatusLayoutParams);
		
				holder.date = (DratetoTextView)convertView.findViewById(IdRes.text_alert_date);
				holder.date.setGravity(Gravity.LEFT);
				holder.date.setTextSize(DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_font_size)));
				
				holder.date.setTextColor(SkinUtility.getSkinColor(ThemeColors2.LIST_TEXT_COLOR));
				alertStatusLayoutParams = (LinearLayout.LayoutParams) holder.status
						.getLayoutParams();
				alertStatusLayoutParams.width = (int) (columnWidth * 2.75);
				alertStatusLayoutParams.height = (int) DisplayUtil
						.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height));
				holder.date.setLayoutParams(alertStatusLayoutParams);

				convertView.setLayoutParams(new AbsListView.LayoutParams((int) DisplayUtil.getScreenWidth(activity),
						(int) DisplayUtil.dpToPx(activity,  getResources().getInteger(DimenIds2.list_data_height))));
				convertView.setTag(holder);

			} else {
				holder = (AlertViewHolder)convertView.getTag();
			}
			
	        // Tags the row as "group_child", for example "2_0", so a view can be tied back to its
	        // entry.
	        holder.name.setTag(groupPosition+"_"+childPosition);
			holder.status.setTag(groupPosition+"_"+childPosition);
			
            // Text is cleared first so a recycled row never shows the previous entry's values.
            holder.name.setText("");
            holder.name.invalidate();
            holder.status.setText("");
            holder.status.invalidate();

            holder.name.setText(AlertHelper.getMailCenterName(activity, child.getString("TYPE")));
            holder.name.invalidate();
			convertView.findViewById(IdRes.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
			// Listeners are set again on every bind, so a recycled row reports its current
			// positions, not those of its first use.
			convertView.findViewById(IdRes.alert_name_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
			        // Message 5 is a tap on the name and 13 is a tap on the alert text. arg1 and
			        // arg2 carry the group and child position.
			        msg.what = 5;
			        msg.arg1 = groupPosition;
			        msg.arg2 = childPosition;
			        uiHandler.sendMessage(msg);
				}
			});
		
            convertView.findViewById(IdRes.text_alert).setBackgroundResource(
            android.R.drawable.list_selector_background);
            holder.status.setText(String.format("%s", child.getString("MESSAGE")));             		
            // Prints "MONTH/DAY HOUR:MINUTE:SECOND" as stored. A missing key prints as "null".
            holder.date.setText(String.format("%s/%s %s:%s:%s", child.getString("MONTH"), child.getString("DAY"), child.getString("HOUR"), child.getString("MINUTE"), child.getString("SECOND")));
            convertView.findViewById(IdRes.text_alert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
			        msg.what = 13;
			        msg.arg1 = groupPosition;
			        msg.arg2 = childPosition;
			        uiHandler.sendMessage(msg);
				}
			});
            holder.status.invalidate();
			
			return convertView;
		}		
    	
	}
}
