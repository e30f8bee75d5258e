/*
 * Shows one stock's portfolio breakdown as a list with an optional chart, under a month tab (pie
 * chart, latest period) and a year tab (bar chart plus a period drop-down). onPageShow sends one
 * of two requests, picked by AppConfig's mode. Each request has its own callback, and both parse
 * the reply into the shared portfolio field. Every redraw is a what=0 message to uiHandler, which
 * reads portfolio, showMonthTab, showChart and selectedIndex to choose what is visible. The tab
 * and chart choices are saved as boolean preferences, so they survive restarts.
 */
package app.brokerage;

import app.ui.AlertHelper;
import app.util.ScreenUtil;
import app.util.DeviceUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.function.LayoutIds;
import com.drateto.function.StringIds;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.PMPortfolio_List;
import com.drateto.widget.DratetoButton;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ByteUtil;
import app.util.ConfigLoader;
import dialog.DialogUtil;
import app.util.DisplayUtil;
import app.view.chart.PortfolioPieView;
import app.view.chart.YearBarView;

import java.util.ArrayList;

public class PmPortfolioFragment extends BaseStockFragment {
	
	/**
	 * Also the prefix of both preference keys, so changing it loses the saved tab and chart
	 * choices.
	 */
	private static String LOG_TAG = "NativeProjectionMarketingPortfolio";
	private static boolean DEBUG = false;
	private View rootView;
	private DratetoButton monthButton, yearButton;
	private LinearLayout monthLayout, yearLayout;
	private RelativeLayout listItemLayout;
	private TextView dateText;
	private ListView listView;
	private LinearLayout contentLayout;
	private Drawable openArrow, closeArrow;
	
	/**
	 * Stock code for both requests: taken from the fragment arguments or saved state in onCreate,
	 * replaced in setSTKItem, and set to an empty string when the item has no code.
	 */
	private String stkId;
	
	/**
	 * Null means no parsed data. The tab listeners, the callbacks and uiHandler all read it, and
	 * PortfolioItemAdapter keeps its own reference that only setPortfolio updates.
	 */
	private PMPortfolio portfolio;
	private PortfolioItemAdapter itemAdapter;
	private ListPopupWindow monthPopup;	
	private PortfolioPieView monthGridView;
	private YearBarView yearBarView;
	private ImageView switchIcon;
	private final int colorGrey = 0xffa3aeb2;
	private final int colorWhite = 0xffe1e1e1;
	private final int colorDarkGrey = 0xff777e81;
	private int columnWidth = 0;
	/**
	 * Formatted period labels for the drop-down, one per portfolio.items entry, or the single
	 * placeholder "--" when there is no data.
	 */
	private String []monthLabels;
	/**
	 * showChart and showMonthTab are read from preferences in onCreate and written back whenever
	 * the user toggles them.
	 */
	private boolean showChart = false;
	private boolean defaultShowChart = false;//预设值
	private boolean showMonthTab = true;
	private boolean defaultShowMonthTab = true;
	private final int defaultSelectedIndex = 0;//预设值
	/**
	 * Index into portfolio.items for the period the list and bar chart show. The month tab resets
	 * it to 0, while the drop-down and touches on the bar chart set it in the year tab.
	 */
	private int selectedIndex;


	@Override
	public void setSTKItem(STKItem stkitem){
		// Updates the code and clears the data, so the next redraw waits for the new stock instead
		// of showing the old one.
		super.setSTKItem(stkitem);
		if (DEBUG) {
			Log.d(LOG_TAG, "setSTKItem");
		}
		if(null != stkitem.code){
			stkId = stkitem.code;
		}else{
			stkId = "";
		}
		// Marks a request as pending: uiHandler stops early while portfolio is null and this is
		// true. Failure callbacks clear it so the no-data view can appear.
		hasOtherPrice = true;
		portfolio = null;
	}

	@Override
	public void onPageShow() {
		super.onPageShow();

		// Each path publishes with its own listener: requestData answers into monthCallback and
		// requestMonthlyData into yearCallback.
		if(AppConfig.isDefaultRequestMode()){
			requestData();
		}else{
			requestMonthlyData();
		}
		
		// performClick runs the saved tab's listener. That re-applies its styling, saves the
		// choice again and posts a redraw.
		if(showMonthTab){
			monthButton.performClick();
		}else{
			yearButton.performClick();
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the code comes from arguments, which must be present. On recreation it
		// comes from the value saved in onSaveInstanceState.
		if (savedInstanceState == null){
			stkId = getArguments().getString("stkID","");
		}else{
			stkId = savedInstanceState.getString("stkID");
		}
		
		// 获取预设资讯
		showChart = loadBoolean(LOG_TAG + "isShowChart", defaultShowChart);
		// The tab key stores true for the month tab.
		showMonthTab = loadBoolean(LOG_TAG + "upTabIndex", defaultShowMonthTab);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		properties = ConfigLoader.getProperties(activity);
		configProperties = DeviceUtil.getConfigProperties(activity);
		
		// One fifth of the screen width in pixels.
		columnWidth = (int) ScreenUtil.getScreenWidth(activity) / 5; 
		rootView = inflater.inflate(LayoutIds.native_pm_portfolio_layout, container, false);
		rootView.setBackgroundColor(0xff111416);		
		
		LinearLayout tabLayout = (LinearLayout)rootView.findViewById(IdRes.tab_layout);
		tabLayout.getLayoutParams().height = (int)ScreenUtil.dpToPx(activity, 30);
		monthButton = (DratetoButton) rootView.findViewById(IdRes.the_month);
		yearButton = (DratetoButton) rootView.findViewById(IdRes.the_year);
		monthButton.setText("當月");
		monthButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
		// Splits the width left after the 30dp switch square and 10px between the two tabs, with
		// integer division. Example: a 1080px screen at density 3 gives (1080 - 90 - 10) / 2 =
		// 490px per tab.
		int tabButtonWidth= (int) (ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 30)-10) /2; // 根据宽度计算两个按钮的宽度
		monthButton.getLayoutParams().width = tabButtonWidth;
		monthButton.setTextColor(0xffe1e1e1);
		monthButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				monthButton.setTextColor(0xffe1e1e1);
				yearButton.setTextColor(0xffa3aeb2);
				yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				dateText.setBackgroundColor(0xff111416);
				dateText.setTextColor(0xff777e81);
				// The month tab always shows the first entry, so any period picked in the year tab
				// is dropped here.
				selectedIndex = defaultSelectedIndex;
				if(monthLabels != null && monthLabels.length > 0)
				{
					dateText.setText(monthLabels[selectedIndex]);
				}
				// Re-handing the data also refreshes the adapter's row sizes before it redraws.
				if(portfolio != null){
					itemAdapter.setPortfolio(portfolio);
					itemAdapter.notifyDataSetChanged();
				}	
				showMonthTab = true;
				setBooleanPreference(LOG_TAG + "upTabIndex", showMonthTab);
				// uiHandler only checks what; obj is not read.
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				msg.obj = 0;
				uiHandler.sendMessage(msg);
			}
		});
		yearButton.setText("年度");
		yearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 13));
		yearButton.setTextColor(0xffa3aeb2);
		yearButton.getLayoutParams().width = tabButtonWidth;
		yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
				yearButton.setTextColor(0xffe1e1e1);
				monthButton.setTextColor(0xffa3aeb2);
				monthButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
				// The year tab keeps the current selectedIndex, so the last period picked stays in
				// view.
				if(portfolio != null){
					itemAdapter.setPortfolio(portfolio);
					itemAdapter.notifyDataSetChanged();
				}
				// The date header takes a different background in the year tab, marking it as a
				// drop-down.
				dateText.setBackgroundColor(0xff182125);
				showMonthTab = false;
				setBooleanPreference(LOG_TAG + "upTabIndex", showMonthTab);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				msg.obj = 0;
				uiHandler.sendMessage(msg);
			}
		});
		if (showMonthTab) {
			monthButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			monthButton.setTextColor(0xffe1e1e1);
			yearButton.setTextColor(0xffa3aeb2);
			yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		}else{
			yearButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2_pressed);
			yearButton.setTextColor(0xffe1e1e1);
			monthButton.setTextColor(0xffa3aeb2);
			monthButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2);
		}

		RelativeLayout iconLayout = (RelativeLayout) rootView.findViewById(IdRes.icon_background);
		iconLayout.getLayoutParams().width = (int)ScreenUtil.dpToPx(activity, 30);
		iconLayout.getLayoutParams().height = (int)ScreenUtil.dpToPx(activity, 30);
		iconLayout.setBackgroundColor(0xff2c3235);
		switchIcon = (ImageView) rootView.findViewById(IdRes.icon_diagram_list_switch);
		switchIcon.getLayoutParams().width = (int)ScreenUtil.dpToPx(activity, 16);
		switchIcon.getLayoutParams().height =(int)ScreenUtil.dpToPx(activity, 12);
		if (!showChart) {
			switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
		} else {
			switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
		}
		iconLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the chart choice and saves it. The posted redraw then shows or hides the
				// chart layout for the current tab.
				showChart = !showChart;
				
				setBooleanPreference(LOG_TAG + "isShowChart", showChart);
				
				activity.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						if (!showChart) {
							switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);									
						} else {
							switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);									
						}		
						uiHandler.sendEmptyMessage(0);
					}
				});
				
				
			}
		});
		if (!showChart) {
			switchIcon.setImageResource(DrawableIds.b_btn_swlist_small_n);
		} else {
			switchIcon.setImageResource(DrawableIds.b_btn_swchart_small_n);
		}
		
		listItemLayout = (RelativeLayout) rootView.findViewById(IdRes.list_item);
		dateText = (TextView) rootView.findViewById(IdRes.item_month_year);
		dateText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		dateText.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(activity) / 3);
		dateText.setTextColor(0xff777e81);
		TextView moneyText = (TextView) rootView.findViewById(IdRes.money_item);
		moneyText.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(activity) / 3);
		moneyText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		moneyText.setText("金額(千)");
		moneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 10));
		moneyText.setTextColor(0xff777e81);		
		TextView rateText = (TextView) rootView.findViewById(IdRes.rate_item);
		rateText.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(activity) / 3);
		rateText.getLayoutParams().height = (int) ScreenUtil.dpToPx(activity, 18);
		rateText.setText("比例");
		rateText.setTextColor(0xff777e81);
		rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 10));
		
		openArrow = getResources ( ).getDrawable (DrawableIds.stockinfo_btn_open);
		openArrow.setBounds(0, 0, (int)ScreenUtil.dpToPx(activity, 15), (int)ScreenUtil.dpToPx(activity, 12));
		closeArrow = getResources ( ).getDrawable (DrawableIds.stockinfo_btn_close);
		closeArrow.setBounds(0, 0, (int)ScreenUtil.dpToPx(activity, 15), (int)ScreenUtil.dpToPx(activity, 12));
		
		
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));
		// portfolio is only non-null here if data arrived before this view was built. The date is
		// read as four year digits followed by the month part, e.g. "201305" becomes "2013年05月",
		// so shorter dates would throw.
		if(portfolio != null && portfolio.items != null){
			String result = portfolio.items.get(selectedIndex).list.get(0).date;
			String modifyDateString = result.substring(0,4) + "年" + result.substring(4) + "月";
			dateText.setText(modifyDateString);
		}else{
			dateText.setText("--");
		}
		
		// The drop-down arrow and click only apply in the year tab. uiHandler re-sets or clears
		// them on every redraw with data, to match the tab.
		if(showMonthTab){
			dateText.setCompoundDrawables(null,null,null,null);
		}else{
			dateText.setCompoundDrawables(null, null, openArrow, null);
			dateText.setCompoundDrawablePadding((int)ScreenUtil.dpToPx(activity, 5));
			dateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dateText.setTextColor(0xff0c8bce);
					// monthPopup is created below, but that runs before this view can receive a
					// click.
					monthPopup.show();
					dateText.setCompoundDrawables(null,null,closeArrow,null);
				}
			});
		}
		monthPopup = new ListPopupWindow(activity);
		monthPopup.setWidth((int)ScreenUtil.getScreenWidth(activity)*1/2);
		// Height is eight rows of 14dp each.
		monthPopup.setHeight((int)ScreenUtil.dpToPx(activity, 14) * 8);
		monthPopup.setModal(true);
		monthPopup.setAnchorView(dateText);
		monthPopup.setHorizontalOffset((int) ScreenUtil.dpToPx(activity, 12));
		
		// The placeholder keeps the drop-down from being empty before data arrives. uiHandler
		// rebuilds these labels on each year-tab redraw.
		monthLabels = new String[1];	
		monthLabels[0] = "--";

		if(portfolio != null && portfolio.items != null ){
			monthLabels = new String[portfolio.items.size()];
			 for(int i = 0; i <monthLabels.length;i++){
				String data = portfolio.items.get(i).list.get(0).date;
				String modifyDate = data.substring(0,4) + "年" + data.substring(4) + "月";
				monthLabels[i] = modifyDate;
			}
			monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
		}else{
			
			monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
		}
		
		monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dateText.setTextColor(0xff777e81);
				dateText.setCompoundDrawables(null, null, openArrow, null);
			}
		});
		
		monthLayout = (LinearLayout) rootView.findViewById(IdRes.month_layout);
		// A third of the screen height minus 28dp. Example: 1920px at density 3 gives 640 - 84 =
		// 556px. The year layout below uses the same height.
		monthLayout.getLayoutParams().height = (int)ScreenUtil.getScreenHeight(activity)/3 - (int)ScreenUtil.dpToPx(activity, 14)*2;
		
		monthGridView = new PortfolioPieView(activity);
		monthLayout.addView(monthGridView);
		
		yearLayout = (LinearLayout) rootView.findViewById(IdRes.year_layout);
		yearLayout.getLayoutParams().height = (int)ScreenUtil.getScreenHeight(activity)/3 - (int)ScreenUtil.dpToPx(activity, 14)*2;
		
		yearBarView = new YearBarView(activity);
		yearLayout.addView(yearBarView);
		yearBarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (DEBUG) {
					Log.d(LOG_TAG, "layout onTouch");
				}
				// getTouchedItem returns -1 when no bar is hit, and then the current period is
				// kept. A redraw is posted for every touch event, moves included.
				int item = yearBarView.getTouchedItem(event);
				if(item != -1){
					selectedIndex = item;
				}
				uiHandler.sendEmptyMessage(0);
				// Returning the bar view's own touch result lets it keep handling the gesture.
				return yearBarView.onTouchEvent(event);
			}
		});
		
		listView = (ListView) rootView.findViewById(IdRes.basedata_listview);
		itemAdapter = new PortfolioItemAdapter();
		// Fills the new adapter when data survived a view rebuild. Otherwise the callbacks fill it
		// later.
		if (portfolio != null) {
			itemAdapter.setPortfolio(portfolio);
		}
		listView.setAdapter(itemAdapter);
		
		contentLayout = (LinearLayout) rootView.findViewById(IdRes.content_layout);
		
		noDataText = (TextView) rootView.findViewById(IdRes.no_data_text);
		noDataText.setText(properties.getProperty("LISTVIEW_NO_DATA"));
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 16));
		
		return rootView;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Pending redraw messages would touch views that no longer exist, so they are dropped with
		// the view.
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
		
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		// Read back in onCreate when the fragment is recreated.
		bundle.putString("stkID", stkId);				
	}
	
	/**
	 * Drop-down rows, one per period label. The row at selectedIndex is highlighted.
	 */
	private class MonthPopupAdapter extends BaseAdapter{

		String []labels;

		public MonthPopupAdapter(String[] labels) {
			this.labels = labels;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are reused when possible, but text, color and listener are set again on
			// every bind.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false);				
			}
			TextView tv = (TextView) convertView.findViewById(IdRes.textview_item);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ScreenUtil.dpToPx(activity, 12));		
			tv.setText(labels[position]);
			if(position == selectedIndex){
				tv.setBackgroundColor(0xff0c8bce);
			}else{
				tv.setBackgroundColor(0xff2d3236);
			}		
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Redraw and move the bar highlight only when the period actually changes. The
					// header text is updated and the popup dismissed either way.
					if(selectedIndex != position){
						selectedIndex = position;
						Message msg = uiHandler.obtainMessage();
						msg.what = 0;
						msg.obj = 0;
						uiHandler.sendMessage(msg);
						yearBarView.setSelectBarItem(position);
					}
					dateText.setText(labels[selectedIndex]);
					dateText.setTextColor(0xff777e81);
					monthPopup.dismiss();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * List rows for portfolio.items.get(selectedIndex).list: name with a colored marker, amount
	 * and percentage. Its portfolio field is a separate reference from the fragment's and is only
	 * replaced through setPortfolio.
	 */
	private class PortfolioItemAdapter extends BaseAdapter{
		private int textSize;
		private int itemWidth,itemHeight;
		private PMPortfolio portfolio;
		// 說明欄的顏色關鍵字。
		private final String squareSymbol = activity.getResources().getString(StringIds.Square);
		private final int colorWhite = 0xffe1e1e1;
		private final int colorBackground = 0xff111416;
		private final int colorSelected = 0xff283337;
		private final int []barColors = new int[]
		{
				// #ffaf00、#0c8bcf、#e64d3e、#7a50a4、#a9c413、#ff5608、#aa204a
				0xffaf00, 0x0c8bcf, 0xe64d3e, 0x7a50a4, 0xa9c413, 0xff5608, 0xaa204a, 0x00c0ba,
		};
		
		/**
		 * Thirty colored markers, picked by row position modulo 30. For example row 31 reuses the
		 * marker of row 1.
		 */
		private final String[] htmlLabels = new String[]
		{
				"<font color='#ffaf00'>" + squareSymbol + "</font>", 
				"<font color='#0c8bcf'>" + squareSymbol + "</font>", 
				"<font color='#e64d3e'>" + squareSymbol + "</font>", 
				"<font color='#7a50a4'>" + squareSymbol + "</font>", 
				"<font color='#a9c413'>" + squareSymbol + "</font>",
				"<font color='#ff5608'>" + squareSymbol + "</font>",
				"<font color='#aa204a'>" + squareSymbol + "</font>",
				"<font color='#00c0ba'>" + squareSymbol + "</font>",
				"<font color='#1CBB43'>" + squareSymbol + "</font>", 
				"<font color='#6563DB'>" + squareSymbol + "</font>", 
				"<font color='#E8DD41'>" + squareSymbol + "</font>", 
				"<font color='#50D517'>" + squareSymbol + "</font>", 
				"<font color='#0F9AC4'>" + squareSymbol + "</font>",
				"<font color='#264ECD'>" + squareSymbol + "</font>",
				"<font color='#AB7400'>" + squareSymbol + "</font>",
				"<font color='#CD26AD'>" + squareSymbol + "</font>",
				"<font color='#5E728E'>" + squareSymbol + "</font>",
				"<font color='#AB0000'>" + squareSymbol + "</font>",
				"<font color='#C09E9E'>" + squareSymbol + "</font>",
				"<font color='#CD265E'>" + squareSymbol + "</font>",
				"<font color='#D3AE71'>" + squareSymbol + "</font>",
				"<font color='#D37671'>" + squareSymbol + "</font>",
				"<font color='#71D3BF'>" + squareSymbol + "</font>",
				"<font color='#B571D3'>" + squareSymbol + "</font>",
				"<font color='#8C71D3'>" + squareSymbol + "</font>",
				"<font color='#D3CB71'>" + squareSymbol + "</font>",
				"<font color='#D371A4'>" + squareSymbol + "</font>",
				"<font color='#71D37F'>" + squareSymbol + "</font>",
				"<font color='#71A9D3'>" + squareSymbol + "</font>",
				"<font color='#9BBAC2'>" + squareSymbol + "</font>",
		};
		
		/**
		 * Must run before rows are built: besides the data, it sets the text size and cell sizes
		 * that getView applies to new rows.
		 */
		public void setPortfolio(PMPortfolio portfolio){
			this.portfolio = portfolio;
			textSize = (int) ScreenUtil.dpToPx(activity, 14);
			itemWidth = (int) (ScreenUtil.getScreenWidth(activity)/3);
			itemHeight = (int) ScreenUtil.dpToPx(activity, 32);
		}
		
		@Override
		public int getCount() {
			// Zero rows when there is no data or selectedIndex is past the end. For example with 3
			// periods and selectedIndex 5 the list is empty rather than throwing.
			if (portfolio != null && portfolio.items!=null && portfolio.items.size()!=0) {
				if (selectedIndex < portfolio.items.size()) {
					return portfolio.items.get(selectedIndex).list.size();
				} else {
					return 0;
				}
			} else {
				return 0;
			}			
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;
			// New rows get fixed cell widths and height and keep their views in a holder. Recycled
			// rows reuse that holder.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = activity.getLayoutInflater().inflate(LayoutIds.stock_pm_portfolio_item,parent, false);
				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();

				holder.nameView = (TextView) convertView.findViewById(IdRes.item_pm_name);
				holder.nameView.getLayoutParams().width = itemWidth;

				holder.moneyView = (TextView) convertView.findViewById(IdRes.item_money);
				holder.moneyView.getLayoutParams().width = itemWidth;

				holder.rateView = (TextView) convertView.findViewById(IdRes.item_rate);
				holder.rateView.getLayoutParams().width = itemWidth;

				convertView.getLayoutParams().height = itemHeight;
				convertView.setTag(holder);

			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// In the month tab, the row whose position matches the pie's selected item is
			// highlighted.
			if(showMonthTab && monthGridView.getSelectItem() == position){
				convertView.setBackgroundColor(colorSelected);
			}else{
				convertView.setBackgroundColor(colorBackground);
			}
            

			// A null list entry skips the update, so a recycled row keeps the text it last showed.
			if(portfolio.items.get(selectedIndex).list.get(position) != null){
				holder.nameView.setText(Html.fromHtml(htmlLabels[position % htmlLabels.length] + " " + portfolio.items.get(selectedIndex).list.get(position).itemName));
				holder.nameView.setTextColor(colorWhite);
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			
			if (portfolio.items.get(selectedIndex).list.get(position) != null) {
				holder.moneyView.setText(portfolio.items.get(selectedIndex).list.get(position).money);
				holder.moneyView.setTextColor(colorWhite);
				holder.moneyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// Appends " %" to the raw rate string, e.g. "12.5" becomes "12.5 %".
				holder.rateView.setText(portfolio.items.get(selectedIndex).list.get(position).rate + " %");
				holder.rateView.setTextColor(colorWhite);
				holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			
			// A new listener each bind captures this row's position. Clicks only act in the month
			// tab: they select the matching pie slice, and the redraw moves the row highlight.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemViewHolder vh = (ItemViewHolder) v.getTag();
					if(!showMonthTab)
						return;
					monthGridView.setSelectItem(position);
					uiHandler.sendEmptyMessage(0);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Caches one list row's three text views so recycled rows skip findViewById.
	 */
	private class ItemViewHolder{
		TextView nameView,rateView,moneyView;
	}

	@Override
	protected void requestData() {
		// Query for the default mode. The reply comes to monthCallback, and a negative publish
		// result means it was not sent, so the error is shown and the progress dialog closed.
		String p = RequestBuilder
				.getInstance()
				.buildQuery("SpNewMthRev",stkId);
	        int sendResult = PublishTelegram.getInstance().publish(p, monthCallback);
         if(sendResult < 0){
            DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, sendResult));
			loadingIndicator.dismissProgressDialog();
        }
	}
	
	/**
	 * Service-mode request, published to target "S" and answered by yearCallback. Send failures
	 * are handled as in requestData.
	 */
	private void requestMonthlyData()
	{
		String p = RequestBuilder
				.getInstance()
				.buildServiceQuery("SpNewMthRev",stkId);
		
		int sendResult = PublishTelegram.getInstance().publishTo("S", p, yearCallback);
		if (sendResult < 0)
		{
			DialogUtil.showMessage(activity, AlertHelper.getErrorMessage(activity, sendResult));
			loadingIndicator.dismissProgressDialog();
		}
	}
	
	/**
	 * Listener for the default-mode request. It parses the text content on success and posts one
	 * redraw in every case.
	 */
	private PacketListener monthCallback = new PacketListener(){
		@Override
		public void onResponse(TelegramResponse telegramData) {
			loadingIndicator.dismissProgressDialog();

			// Success needs both codes zero and "000" somewhere in the content; a match at index 0
			// does not count.
			if(telegramData.resultCode == 0 && telegramData.errorCode ==0 && telegramData.content.indexOf("000") > 0){

				if (DEBUG) {
					Log.d(LOG_TAG, "telegramData.content=" + telegramData.content);
				}
				portfolio = ParserTelegram.parsePMPortfolio(telegramData.content);
				itemAdapter.setPortfolio(portfolio);
				uiHandler.sendEmptyMessage(0);
			}else{
				// Clearing the pending flag lets the redraw go past the waiting check. The earlier
				// portfolio, if any, stays in place here.
				hasOtherPrice = false;
				DialogUtil.showMessage(activity, telegramData.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}

		@Override
		public void onClosed() {
			// The connection closed without a reply: show the timeout text and redraw.
			hasOtherPrice = false;
			DialogUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Listener for the service-mode request. It reads the raw bytes instead of the text content.
	 */
	private PacketListener yearCallback = new PacketListener()
	{
		@Override
		public void onClosed()
		{
			hasOtherPrice = false;
			DialogUtil.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			Message msg = uiHandler.obtainMessage();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onResponse(TelegramResponse res)
		{
			loadingIndicator.dismissProgressDialog();
			
			// The return code comes from the byte payload and must equal "000" exactly.
			String returnCode = ParserTelegram.getReturnCode(ByteUtil.bytesToString(res.data));
			
			if (res.resultCode == 0 && res.errorCode == 0 && returnCode.equals("000"))
			{
				if (DEBUG)
				{
					Log.d(LOG_TAG, "telegramData.content=" + res.content);
				}
				
				portfolio = ParserTelegram.parsePMPortfolio(ByteUtil.bytesToString(res.data));
				itemAdapter.setPortfolio(portfolio);
				uiHandler.sendEmptyMessage(0);
			}
			else
			{
				hasOtherPrice = false;
				// Unlike monthCallback, failure drops the data, so the redraw shows the no-data
				// view.
				portfolio = null;
				DialogUtil.showMessage(activity, res.message);
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;

				uiHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Every redraw goes through here, on the looper of the thread that constructs the fragment.
	 * Only what=0 is handled.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The list is refreshed and shown first, so the waiting case below keeps an empty
				// list visible.
				itemAdapter.notifyDataSetChanged();

				listItemLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				noDataText.setVisibility(View.GONE);
				// no data yet while the request is still pending
				if (portfolio == null && hasOtherPrice) {
					return true;
				}
				//有資料
				if(portfolio != null && portfolio.items != null){
					
					// Year tab: bar chart data, header for the selected period, period labels
					// rebuilt from the latest data, and the drop-down re-armed.
					if (!showMonthTab) {						
						
						yearBarView.setData(portfolio);
						yearBarView.invalidate();
						
						monthLayout.setVisibility(View.GONE);
						if (showChart) {
							yearLayout.setVisibility(View.VISIBLE);
							
						} else {							
							yearLayout.setVisibility(View.GONE);
						}
						
						listView.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
						
						// Bounds check so a stale selectedIndex shows "--" rather than throwing.
						if(portfolio != null && portfolio.items != null && selectedIndex < portfolio.items.size())
						{
							String result = portfolio.items.get(selectedIndex).list.get(0).date;
							String modifyDateString = result.substring(0,4) + "年" + result.substring(4) + "月";
							dateText.setText(modifyDateString);
						}else{
							dateText.setText("--");
						}
						
						// Rebuilt on each year redraw so the drop-down always matches the current
						// portfolio.
						monthLabels = new String[1];
						monthLabels[0] = "--";

						if(portfolio != null && portfolio.items != null){
							monthLabels = new String[portfolio.items.size()];
							for(int i = 0; i < monthLabels.length; i++){
								String data = portfolio.items.get(i).list.get(0).date;
								String modifyDate = data.substring(0,4) + "年" + data.substring(4) + "月";
								monthLabels[i] = modifyDate;
							}
							monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
						}else{
							monthPopup.setAdapter(new MonthPopupAdapter(monthLabels));
						}
						
						dateText.setCompoundDrawables(null, null, openArrow, null);
						dateText.setCompoundDrawablePadding((int)ScreenUtil.dpToPx(activity, 5));
						dateText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dateText.setTextColor(0xff0c8bce);
								monthPopup.show();
								dateText.setCompoundDrawables(null, null, closeArrow, null);
							}
						});
						
					}else{
						// Month tab: plain date from portfolio.date, no drop-down, and pie data
						// updated. The chart shows only when showChart is set.
						dateText.setCompoundDrawables(null,null,null,null);
						dateText.setText(portfolio.date);
						dateText.setOnClickListener(null);
						monthGridView.setdata(portfolio);
						monthGridView.invalidate();
						yearLayout.setVisibility(View.GONE);
						if (showChart) {
							monthLayout.setVisibility(View.VISIBLE);
						} else {							
							monthLayout.setVisibility(View.GONE);
						}
						
						String []temp= new String[portfolio.items.size()] ;
						String result = portfolio.date;
						
						result = result.replace("年","");	
						result = result.replace("月","");
					}
					
					return true;
				}else{
					
					// No data, or a failed request: hide the list, header and both charts, and
					// show a tab-specific message.
					listView.setVisibility(View.GONE);
					yearLayout.setVisibility(View.GONE);
					monthLayout.setVisibility(View.GONE);
					listItemLayout.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					
					if (showMonthTab) {
						noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 10));
						noDataText.setText(Html.fromHtml("<big>本商品當月並未申報</big>"+" <br/><br/> "+"註："+"自2013.01.01起，本項改為自願申報(非必要項目)"));					
					}else{
						noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(activity, 10));
						noDataText.setText(Html.fromHtml("<big>本商品不支援此服務</big>"));
					}					
					
					return true;
				}
			}
			// Messages other than what=0 are not handled here.
			return false;
		}
	});
}
