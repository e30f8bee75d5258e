/*
 * Android page that ranks securities by one chip-flow category, chosen with twelve category
 * buttons, two sub-type buttons and an optional date. The selection picks a cell of typeCodes and
 * an entry of dateList, which getcommend turns into the query that requestSnapshot sends. The
 * reply reaches telegramCallback2, which parses it and posts it through messageHandler2 to
 * callBack2. callBack2 installs a fresh ChipRankAdapter, rebuilds the column headers with
 * addColumnViews and, for untyped items, refreshes the title through onFinancialData. initScale
 * must run before initLayout, because initLayout, initButtons and bindViews read the widths, names
 * and button ids it fills; mainIndex, subIndex and dateIndex are shared by the click handlers, the
 * query builder and the title logic.
 */
package com.drateto.function;

import util.LanguageManager;
import app.util.ViewUtil;


import app.net.ByteCodec;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import network.QueryCallback;
import network.QueryResult;
import app.parser.FinancialParser;
import app.ui.AlertHelper;
import app.ui.StockPopup;
import app.util.ConfigLoader;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialCMChipObject;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class ChipRankPage extends FinancialDetailView
{
	protected TextView headerNameView ;
	/**
	 * Date picker anchored to the right header button. Its adapter is set in initLayout when
	 * dateList came in through setBundle or setIntent, and otherwise on the first chip response in
	 * onFinancialData.
	 */
	protected ListPopupWindow dateListPopup ;
	protected Drawable arrowUpIcon ;
	protected Drawable arrowDownIcon ;
	
	protected TextView errorTextView ;
	protected TextView addHeaderView ;
	/**
	 * Set per orientation by initScale and read by bindViews, onFinancialData and getGroupView, so
	 * initScale has to run first.
	 */
	protected int addColumnWidth ;
	protected int    nameColumnWidth ;
	
	/**
	 * Category name handed in by setBundle or setIntent. initButtons selects the button with this
	 * name, sets mainIndex to its position and then clears the field, so the preset applies once
	 * and only if it is set before initButtons runs.
	 */
	private String pendingMainName;
	private String[] mainIndexNames ;
	private String[][] subTypeNames ;
	private String[][] subTypeLabels ;
	/**
	 * Maps each main index to row 0 or row 1 of subTypeNames and subTypeLabels; for example, index
	 * 0 uses row 0 and index 4 uses row 1.
	 */
	private int[] mainIndexTypes ;
	private int[] buttonIds;
	/**
	 * Current selection: mainIndex picks the category (0 to 11), subIndex the sub-type (0 or 1),
	 * and dateIndex a position in dateList, where 0 is the last entry of the server's daylist.
	 */
	private int mainIndex ;
	private int subIndex ;
	private int dateIndex ;
	
	protected PopupWindow rankPopup ;
	/**
	 * Installed by initScale; telegramCallback2 calls it only for return code 005.
	 */
	private RcErrorListener errorListener ;
	
	/**
	 * Compared with selectedMenuIndex in callBack2 to choose between the type A and type B subsets
	 * of a typed response.
	 */
	private final int columnIndexA = 0 ;
	private final int columnIndexB = 1 ;
	
	/**
	 * Query type codes, with one row per main index in mainIndexNames order and one column per
	 * subIndex. For example, mainIndex 7 with subIndex 1 sends type=10.
	 */
	private int[][] typeCodes = {	{1,2},//外資
									{3,4},//投信
									{5,6},//自營
									{7,8},//法人
									{17,18},//大戶
									{19,20},//散戶
									{23,24},//主力
									{9,10},//融資
									{11,12},//融券
									{15,16},//借券
									{13,14},//券賣
									{21,22}//董監
								} ;
	/**
	 * Query dates with the slashes removed, ordered so that index 0 is the last daylist entry. It
	 * stays null until setBundle, setIntent or the first chip response fills it, and later
	 * responses keep it.
	 */
	private String[] dateList ;
	private final int textColorGray = 0xFFA3AEB2 ;
	private final int textColorHighlight = 0xFFE1E1E1 ;
	
	/**
	 * Parallel arrays with one entry per data column, passed to FinanceTextView_V2 through
	 * setColumnKey, setColumnFinanceColor and setColumnRemoveSign. Their length of 7 also sets the
	 * row width in getGroupView.
	 */
	private final String[] columnKeys = {"c","g","h","i","j","k","l"} ;
	private final boolean[] columnFinanceColors = {false,false,true,true,true,true,true} ;
	private final boolean[] columnRemoveSigns = {false,false,true,true,true,true,true} ;
	private boolean loadingFlag = true ;
	/**
	 * Holds the last response when it is the chip type and null otherwise. addColumnViews reads
	 * its ywlist, ymlist or daylist for the header labels.
	 */
	protected StockinfoFinancialCMChipObject chipObject ;

	/**
	 * Holds the hosting activity when it implements IFunction and null otherwise. Row clicks pass
	 * it to StockPopup.showOrderPopup.
	 */
	protected IFunction stockCallback ;
	
	public ChipRankPage(Context activity, String name, Intent intent)
	{
		super(activity, name, intent);
	}
	
	public ChipRankPage(Context activity, String name, Bundle bundle)
	{
		super(activity, name, bundle);
	}
	
	/**
	 * Rebuilds the header row of data columns. The base names come from one of three properties,
	 * chosen by mainIndex (4 or 5, 11, or any other). From index 2 on, each name is then replaced
	 * by an entry of chipObject's ywlist, ymlist or daylist, and the first gets a fixed prefix.
	 * The items argument is not read.
	 */
	@Override
	protected void addColumnViews(FinancialItem[] items)
	{
		if(this.mainIndex == 4 || this.mainIndex==5)
			columnNames = stringLabels.getProperty("CM_CHIP_TREND_RANK_TITLE2").split(",") ;
		else if(this.mainIndex == 11)
			columnNames = stringLabels.getProperty("CM_CHIP_TREND_RANK_TITLE3").split(",") ;
		else
			columnNames = stringLabels.getProperty("CM_CHIP_TREND_RANK_TITLE").split(",") ;
		
		
		if (this.mainIndex == 4 || this.mainIndex == 5)
		{
			if (chipObject != null && chipObject.ywlist != null)
			{
				String[] ywlist = chipObject.ywlist.split(",") ;
				// Entry j fills column j + 2, so a list can hold at most columnNames.length - 2
				// entries without running past the array.
				for (int j = 0; j < ywlist.length; ++j)
				{
					if (j == 0)
						columnNames[j + 2] = "排名" + ywlist[j] ;
					else
						columnNames[j + 2] = ywlist[j] ;
				}
			}
		}
		else if (this.mainIndex == 11)
		{
			if (chipObject != null && chipObject.ymlist != null)
			{
				String[] ymlist = chipObject.ymlist.split(",") ;
				for (int j = 0; j < ymlist.length; ++j)
				{
					if (j == 0)
						columnNames[j + 2] = "排名" + ymlist[j] ;
					else
						columnNames[j + 2] = ymlist[j] ;
				}
			}
		}
		else
		{
			if (chipObject != null && chipObject.daylist != null)
			{
				String[] daylist = chipObject.daylist.split(",") ;
				for (int j = 0; j < daylist.length; ++j)
				{
					// Daily entries longer than five characters keep only the text after the first
					// slash, so a ten-character aaaa/bb/cc becomes bb/cc. An entry with no slash
					// stays whole, because indexOf returns -1 and substring(0) keeps everything.
					if (daylist[j].length() > 5)
						daylist[j] = daylist[j].substring(daylist[j].indexOf("/") + 1) ;
					if (j == 0)
						columnNames[j + 2] = "排名" + daylist[j] ;
					else
						columnNames[j + 2] = daylist[j] ;
				}
			}
		}
		
		// maxScrollColumns is the number of names beyond the visible ones; 7 names in portrait (3
		// visible) give 4 columns of horizontal scroll, and in landscape (7 visible) they give 0.
		maxScrollColumns = columnNames.length - visibleColumnCount ;
		// Header cells reuse the height that bindViews already set on titleDataLayout.
		int viewHeight = titleDataLayout.getLayoutParams().height ;
		
		titleDataLayout.removeAllViews() ;
		for (int j = 0; j < columnNames.length; ++j)
		{
			TextView titleTextView = new TextView(activity) ;
			titleTextView.setTextColor(textColorGray) ;
			titleTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL) ;
			titleTextView.setBackgroundColor(0xFF182125) ;
			titleTextView.setLayoutParams(new LinearLayout.LayoutParams(
					columnWidth, viewHeight)) ;
			titleTextView.setTag(columnNames[j]) ;
			// Only the third column, the first one labelled from the list, is drawn in the
			// highlight color; the other columns use plain fitText.
			if (j == 2)
				ViewUtil.fitColorText(titleTextView, columnNames[j],columnWidth,ViewUtil.getRatioSize(activity, 12),0xFF0C8BCF) ;
			else
				ViewUtil.fitText(titleTextView, columnNames[j],columnWidth,ViewUtil.getRatioSize(activity, 12)) ;
			
			titleDataLayout.addView(titleTextView) ;
		}
		
	}
	
	/**
	 * Sets the header title from the response, attaches the date popup on the first data, and
	 * styles the fixed name and add header cells before passing the data to the superclass. The
	 * title joins the main name, the sub-type name from the category's row, a fixed suffix and the
	 * first list entry, cut after its first slash when longer than five characters. A response of
	 * any other type leaves chipObject null, and only the fixed page title is shown.
	 */
	@Override
	protected void onFinancialData(StockinfoFinancialObject data)
	{
		chipObject = null ;
		if (data instanceof StockinfoFinancialCMChipObject)
			chipObject = (StockinfoFinancialCMChipObject) data ;
		if (chipObject != null)
		{
			String title;
			if (this.mainIndex == 4 || this.mainIndex == 5)
			{
				String[] ywlist = chipObject.ywlist.split(",") ;
				if (ywlist[0].length() > 5)
					ywlist[0] = ywlist[0].substring(ywlist[0].indexOf("/") + 1) ;
				if (ywlist.length > 0)
					title = mainIndexNames[this.mainIndex]
							+ subTypeNames[mainIndexTypes[this.mainIndex]][this.subIndex]
									+ "前30名 " + ywlist[0] ;
				else
					title = mainIndexNames[this.mainIndex]
							+ subTypeNames[mainIndexTypes[this.mainIndex]][this.subIndex]
									+ "前30名" ;
			}
			else if (this.mainIndex == 11)
			{
				String[] ymlist = chipObject.ymlist.split(",") ;
				if (ymlist[0].length() > 5)
					ymlist[0] = ymlist[0].substring(ymlist[0].indexOf("/") + 1) ;
				if (ymlist.length > 0)
					title = mainIndexNames[this.mainIndex]
							+ subTypeNames[mainIndexTypes[this.mainIndex]][this.subIndex]
									+ "前30名 " + ymlist[0] ;
				else
					title = mainIndexNames[this.mainIndex]
							+ subTypeNames[mainIndexTypes[this.mainIndex]][this.subIndex]
									+ "前30名" ;
			}
			else
			{
				String[] daylist = chipObject.daylist.split(",") ;
				if (daylist[0].length() > 5)
					daylist[0] = daylist[0].substring(daylist[0].indexOf("/") + 1) ;
				if (daylist.length > 0)
					title = mainIndexNames[this.mainIndex]
							+ subTypeNames[mainIndexTypes[this.mainIndex]][this.subIndex]
									+ "前30名 " + daylist[0] ;
				else
					title = mainIndexNames[this.mainIndex]
							+ subTypeNames[mainIndexTypes[this.mainIndex]][this.subIndex]
									+ "前30名" ;
			}
			
			headerNameView.setText(title) ;
			
			// The dropdown arrow shows only for categories other than 4, 5 and 11, the same ones
			// for which a header tap in initLayout opens dateListPopup.
			if (this.mainIndex != 4 && this.mainIndex != 5 && this.mainIndex != 11)
			{
				headerNameView.setCompoundDrawables(null, null, null,
						arrowDownIcon) ;
			}
			else
			{
				headerNameView.setCompoundDrawables(null, null, null, null) ;
			}
			
			// dateList is built only once, from daylist reversed with the slashes removed; daylist
			// d0,d1,d2 becomes [d2,d1,d0]. Later responses keep it, so dateIndex keeps pointing at
			// the same date while the user switches dates.
			if (this.dateList == null)
			{
				String[] daylist = chipObject.daylist.split(",") ;
				dateList = new String[daylist.length] ;
				for (int i = 0; i < daylist.length; i++)
				{
					dateList[dateList.length - 1 - i] = daylist[i].replaceAll("/", "") ;
				}
				if (dateList != null)
				{
					dateListPopup.setAdapter(new DateListAdapter(dateList)) ;
					// Dismissing the popup restores the down arrow that the header tap swapped for
					// the up arrow.
					dateListPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
					{
						@Override
						public void onDismiss()
						{
							headerNameView
									.setCompoundDrawables(null, null, null,
											arrowDownIcon) ;
						}
					}) ;
				}
			}
			
		}
		else
		{
			headerNameView.setText("籌碼總覽排行") ;
		}
		// titleNameView and addHeaderView are the fixed left header cells, and their widths come
		// from initScale.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams() ;
		titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL) ;
		params.width = nameColumnWidth ;
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) addHeaderView.getLayoutParams() ;
		params2.width = addColumnWidth ;
		addHeaderView.setBackgroundColor(0xFF182125) ;
		titleNameView.setBackgroundColor(0xFF182125) ;
		ViewUtil.fitColorText(addHeaderView, "自選",addColumnWidth,ViewUtil.getRatioSize(activity, 12),0xFFA3AEB2) ;
		ViewUtil.fitColorText(titleNameView, "商品",nameColumnWidth,ViewUtil.getRatioSize(activity, 12),0xFFA3AEB2) ;
		rootView.findViewById(IdRes.title_column_add) ;
		super.onFinancialData(data) ;
	}
	
	/**
	 * Looks up the header and list views and sizes them from the widths set by initScale. The
	 * ScrollerCompat is created only once here and shared by the header data layout and every
	 * row's data layout, so they all scroll sideways together. The header strip is columnWidth
	 * times visibleColumnCount wide, e.g. 3 × 65 ratio units in portrait.
	 */
	@Override
	protected void bindViews()
	{
		if (scroller == null)
			scroller = ScrollerCompat.create(activity) ;
		((FinanceDataLayout) rootView.findViewById(IdRes.title_column_data))
				.setScroller(scroller) ;
		
		addHeaderView = (TextView) rootView
				.findViewById(IdRes.title_column_add) ;
		addHeaderView.getLayoutParams().width = addColumnWidth ;
		addHeaderView.getLayoutParams().height = (int) ViewUtil.getRatioSize(activity, 20) ;
		
		titleNameView = (TextView) rootView
				.findViewById(IdRes.title_column_name) ;
		titleNameView.getLayoutParams().width = nameColumnWidth ;
		titleNameView.getLayoutParams().height = (int) ViewUtil.getRatioSize(activity, 20) ;
		
		titleDataLayout = (FinanceDataLayout) rootView
				.findViewById(IdRes.title_column_data) ;
		titleDataLayout.getLayoutParams().width = this.columnWidth
				* this.visibleColumnCount ;
		titleDataLayout.getLayoutParams().height = (int) ViewUtil.getRatioSize(activity, 20) ;
		listView = (FinanceListExpanableListView) rootView.findViewById(IdRes.expanablelistview) ;
		((FinanceListExpanableListView) listView).setColumnNameWidth(this.visibleColumns) ;
		((FinanceListExpanableListView) listView).initScrollListener(this
				.activity, this.scrollListener) ;
		listView.setSelected(false) ;
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (listView != null)
				{
					listView.getChildAt(0) ;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		}) ;
		
		// Pull-down and the group indicator are turned off; each row is a group with no children,
		// so expanding a group adds nothing.
		listView.setMaxPullDownDistance(0) ;
		listView.setPullDownEnable(false) ;
		listView.setGroupIndicator(null) ;
		listView.setCacheColorHint(0) ;
		listView.setOnGroupExpandListener(null) ;
	}
	
	/**
	 * Each call returns a new, empty ChipRankAdapter that uses this page's columnKeys in place of
	 * its default keys. Callers install it either to clear the list or, after setItems, to show
	 * new rows.
	 */
	@Override
	protected FinancialDetailView.FinancialExpandableAdapter getAdapter()
	{
		ChipRankAdapter rankAdapter = new ChipRankAdapter() ;
		rankAdapter.setColumnKeys(columnKeys) ;
		return rankAdapter ;
	}
	
	
	/**
	 * Each FinancialItem is one group row, and no group has children. getGroupView draws the name,
	 * the close price with its change rate, and the horizontally scrolling data cells.
	 */
	public class ChipRankAdapter extends
			FinancialDetailView.FinancialExpandableAdapter
	{
		
		private FinancialItem[]	items ;
		/**
		 * Default keys, replaced by setColumnKeys in getAdapter. Their count fixes the row width
		 * in getGroupView.
		 */
		private String[]		columnKeys2 = { "cmchip1", "cmchip2", "h", "i", "j", "k", "l" } ;
		
		@Override
		public void setItems(FinancialItem[] items)
		{
			this.items = items ;
		}
		
		@Override
		public void setColumnKeys(String[] keys)
		{
			columnKeys2 = keys ;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return 0 ;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0 ;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			return convertView ;
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 0 ;
		}
		
		@Override
		public Object getGroup(int groupPosition)
		{
			// With no items there are zero groups and a null group; this is the empty state that
			// the error paths install.
			if (items == null)
				return null ;
			return items[groupPosition] ;
		}
		
		@Override
		public int getGroupCount()
		{
			if (items == null)
				return 0 ;
			return items.length ;
		}
		
		@Override
		public long getGroupId(int groupPosition)
		{
			return 0 ;
		}
		
		/**
		 * Inflates a row only when no view is recycled, and caches its views in a RankRowHolder
		 * stored as the tag. Recycled rows get fresh colors, text, listeners and data. The row
		 * width is visibleColumns plus one columnWidth per key, e.g. in landscape 149 dp + 7 × 74
		 * dp = 667 dp.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent)
		{
			final FinancialItem financialItem = (FinancialItem) getGroup(groupPosition) ;
			RankRowHolder holder = null ;
			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
						LayoutIds.list_item_finance_cm_chip, parent, false) ;
				convertView.setContentDescription("Column" + groupPosition) ;
				holder = new RankRowHolder() ;
				holder.rowLayout = (RelativeLayout) convertView
						.findViewById(IdRes.add_layout) ;
				holder.rowLayout.getLayoutParams().width = addColumnWidth ;
				holder.addIcon = (ImageView) convertView.findViewById(IdRes.add) ;
				holder.addIcon.getLayoutParams().width = ViewUtil.getRatioSizeInt(activity, 17) ;
				holder.addIcon.getLayoutParams().height = ViewUtil.getRatioSizeInt(
						activity, 17) ;
				
				FinanceRowLayout rowLayout = (FinanceRowLayout) convertView
						.findViewById(IdRes.finance_list_item_row_layout) ;
				
				rowLayout.getLayoutParams().width = convertView
						.getLayoutParams().width = visibleColumns
						+ columnWidth * columnKeys2.length ;
				rowLayout.getLayoutParams().height = convertView
						.getLayoutParams().height = (int) ViewUtil.getRatioSize(activity, 40) ;
				holder.nameView = (TextView) convertView
						.findViewById(IdRes.text_name) ;
				
				holder.nameView.getLayoutParams().width = nameColumnWidth ;
				holder.nameView.getLayoutParams().height = ViewUtil.getRatioSizeInt(activity, 21) ;
				holder.nameView
						.setLayoutParams(holder.nameView.getLayoutParams()) ;
				holder.nameView.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL) ;
				holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) ViewUtil.getRatioSize(activity, 14)) ;
				
				holder.closeView = (TextView) convertView
						.findViewById(IdRes.text_close) ;
				holder.closeView.getLayoutParams().width = nameColumnWidth ;
				holder.closeView.getLayoutParams().height = ViewUtil.getRatioSizeInt(activity, 21) ;
				holder.closeView
						.setLayoutParams(holder.closeView.getLayoutParams()) ;
				holder.closeView.setGravity(Gravity.LEFT) ;
				holder.closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) ViewUtil.getRatioSize(activity, 12)) ;
				
				FinanceDataLayout dataLayout = ((FinanceDataLayout) convertView
						.findViewById(IdRes.right_data)) ;
				dataLayout.setContentDescription("RightColumn" + groupPosition) ;
				dataLayout.setScroller(scroller) ;
				dataLayout.getLayoutParams().height = (int) ViewUtil.getRatioSize(activity, 40) ;
				
				holder.dataView = (FinanceTextView_V2) dataLayout
						.findViewById(IdRes.right_data_textview) ;
				holder.dataView.setColumnWidth(columnWidth) ;
				convertView.setTag(holder) ;
				
			}
			else
			{
				holder = (RankRowHolder) convertView.getTag() ;
			}
			// The row whose code equals stockCode (read from idcode) gets the highlight
			// background. The other rows alternate between two shades by the parity of their
			// position.
			if (stockCode != null && stockCode.equals(financialItem.code))
			{
				holder.rowLayout.setBackgroundColor(0xFF283338) ;
				holder.nameView.setBackgroundColor(0xFF283338) ;
				holder.closeView.setBackgroundColor(0xFF283338) ;
				holder.dataView.setBackgroundColor(0xFF283338) ;
			}
			else if (groupPosition % 2 > 0)
			{
				holder.rowLayout.setBackgroundColor(0xFF171B1E) ;
				holder.nameView.setBackgroundColor(0xFF171B1E) ;
				holder.closeView.setBackgroundColor(0xFF171B1E) ;
				holder.dataView.setBackgroundColor(0xFF171B1E) ;
			}
			else
			{
				holder.rowLayout.setBackgroundColor(0xFF111416) ;
				holder.nameView.setBackgroundColor(0xFF111416) ;
				holder.closeView.setBackgroundColor(0xFF111416) ;
				holder.dataView.setBackgroundColor(0xFF111416) ;
				
			}
			
			
			ViewUtil.fitColorText(holder.nameView, financialItem.name, ViewUtil.getRatioSizeInt(activity, 90), ViewUtil.getRatioSize(activity, 14), 0xFFE1E1E1) ;
			holder.nameView.setTag(financialItem.code) ;
			holder.nameView.invalidate() ;
			
			// A tap on the add area or on the icon opens the same order popup for this row's code
			// and name, with an empty Bundle.
			holder.rowLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					STKItem item = new STKItem() ;
					item.code = financialItem.code ;
					item.name = financialItem.name ;
					Bundle bundle = new Bundle() ;
					StockPopup.showOrderPopup(activity,
							stockCallback, bundle, item,false) ;
					
				}
			}) ;
			holder.addIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					STKItem item = new STKItem() ;
					item.code = financialItem.code ;
					item.name = financialItem.name ;
					Bundle bundle = new Bundle() ;
					StockPopup.showOrderPopup(activity,
							stockCallback, bundle, item,false) ;
				}
			}) ;
			
			// The close text shows only when both close and changeRate are non-empty; close 12.3
			// with rate 1.5 shows as 12.3(1.5%). The rates -, --, 0 and 0.00 get 0xFFFFB600, other
			// rates starting with a minus get green, and the rest get red.
			if (financialItem.close != null && financialItem.close.length() > 0 && financialItem.changeRate != null && financialItem.changeRate.length() > 0)
			{
				String closeValue =  financialItem.close + "(" + financialItem.changeRate + "%)" ;
				holder.closeView.setText(closeValue) ;
				if (financialItem.changeRate.equals("-") || financialItem.changeRate.equals("--") || financialItem.changeRate.equals("0") || financialItem.changeRate.equals("0.00"))
					holder.closeView.setTextColor(0xFFFFB600) ;
				else if(financialItem.changeRate.startsWith("-"))
					holder.closeView.setTextColor(0xFF00FF00) ;
				else
					holder.closeView.setTextColor(0xFFFF0000) ;
			}
			else
			{
				// Clearing the text is needed because a recycled convertView may still show the
				// close value of an earlier row.
				holder.closeView.setText("") ;
			}
			
			// The data view's tag holds the group position, and its keys and its color and sign
			// flags are applied again on every bind.
			holder.dataView.setTag(groupPosition) ;
			holder.dataView.setData(financialItem) ;
			holder.dataView.setColumnKey(columnKeys2) ;
			holder.dataView.setColumnFinanceColor(columnFinanceColors) ;
			holder.dataView.setColumnRemoveSign(columnRemoveSigns) ;
			holder.dataView.invalidate() ;
			// Every branch ends at the scroller's current x, because the last branch runs only
			// when scrollOffset already equals it. This keeps recycled rows lined up with the
			// header after a horizontal scroll.
			if (scrollOffset == 0)
				convertView.findViewById(IdRes.right_data).scrollTo(
						scroller.getCurrX(), 0) ;
			else if (scrollOffset != scroller.getCurrX())
				convertView.findViewById(IdRes.right_data).scrollTo(
						scroller.getCurrX(), 0) ;
			else
				convertView.findViewById(IdRes.right_data).scrollTo(
						scrollOffset, 0) ;
			return convertView ;
		}
		
		@Override
		public boolean hasStableIds()
		{
			return false ;
		}
		
		@Override
		public boolean isChildSelectable(int arg0, int arg1)
		{
			return true ;
		}
		
	}
	
	/**
	 * Views of one inflated row, stored as the row's tag so that getGroupView does not call
	 * findViewById again on reuse.
	 */
	private class RankRowHolder
	{
		RelativeLayout				rowLayout ;
		TextView					nameView ;
		TextView					closeView ;
		FinanceTextView_V2			dataView ;
		ImageView					addIcon ;
	}
	
	/**
	 * Sets the column widths for the current orientation, the category names, the button ids and
	 * sub-type tables, the screen size for the finance widgets, the order callback and the error
	 * listener. Landscape shows 7 data columns sized in dp; any other orientation shows 3 sized in
	 * ratio units. forceSingleList is set to true before anything else.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initScale()
	{
		forceSingleList = true ;
		
		// In both orientations visibleColumns equals addColumnWidth plus nameColumnWidth: 39 + 110
		// = 149 dp in landscape and 30 + 95 = 125 ratio units otherwise.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			visibleColumnCount = 7 ;
			addColumnWidth = (int) DisplayUtil.dpToPx(activity,39) ;
			nameColumnWidth = (int) DisplayUtil.dpToPx(activity,110) ;
			visibleColumns = (int) DisplayUtil.dpToPx(activity,149) ;
			columnWidth = (int) DisplayUtil.dpToPx(activity,74) ;
		}
		else
		{
			visibleColumnCount = 3 ;
			addColumnWidth = ViewUtil.getRatioSizeInt(activity,30) ;
			nameColumnWidth = ViewUtil.getRatioSizeInt(activity,95) ;
			visibleColumns = ViewUtil.getRatioSizeInt(activity,125) ;
			columnWidth = ViewUtil.getRatioSizeInt(activity, 65) ;
		}
		
		mainIndexNames = new String[] { "外資", "投信", "自營", "法人", "大戶", "散戶", "主力", "融資", "融券", "借券", "券賣", "董監" } ;
		
		buttonIds = new int[]
		{
			IdRes.btn_0,
			IdRes.btn_1,
			IdRes.btn_2,
			IdRes.btn_3,
			IdRes.btn_4,
			IdRes.btn_5,
			IdRes.btn_6,
			IdRes.btn_7,
			IdRes.btn_8,
			IdRes.btn_9,
			IdRes.btn_10,
			IdRes.btn_11
		} ;
		
		mainIndexTypes = new int[]{	0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1} ;
		
		subTypeNames = new String[2][] ;
		subTypeNames[0] = new String[] { "買超", "賣超" } ;
		subTypeNames[1] = new String[] { "增加", "減少" } ;
		
		subTypeLabels = new String[2][] ;
		subTypeLabels[0] = new String[] { "買", "賣" } ;
		subTypeLabels[1] = new String[] { "增", "減" } ;
		
		// All three widget classes get the same screen size, and FinanceTextView_V2 also gets
		// visibleColumnCount.
		final float scaleX = ViewUtil.getScreenWidth(activity) ;
		final float scaleY = ViewUtil.getScreenHeight(activity) ;
		FinanceRowLayout.setScreenSize(activity, scaleX, scaleY) ;
		FinanceDataLayout.setScreenSize(activity, scaleX, scaleY) ;
		FinanceTextView_V2.setScreenSize(activity, scaleX,
				scaleY, visibleColumnCount) ;
		
		// If the activity does not implement IFunction, stockCallback is left null and no
		// exception escapes.
		try
		{
			stockCallback = (IFunction) activity ;
		}
		catch (ClassCastException e)
		{
			stockCallback = null ;
		}
		
		// For return code 005, main indexes 0 to 3, 6 and 7 to 10 show a category-specific notice
		// in errorTextView. Under 005 the remaining indexes (4, 5 and 11), and any other code,
		// show a toast with the code and message instead. Every path installs an empty adapter so
		// the old rows disappear, and the work goes through runOnUiThread because
		// telegramCallback2 calls onError directly instead of going through messageHandler2.
		setRcErrorListener(new RcErrorListener()
		{
			@Override
			public void onError(final String errorCode, final String errorMsg)
			{
				if (errorCode != null && errorCode.equals("005"))
				{
					String message = "" ;
					switch (mainIndex)
					{
					case 0:// 外資
					case 1:// 投信
					case 2:// 自營
					case 3:// 法人
						message = "近日資料尚未更新，預計16:50後更新，\n如有異動依系統轉檔時間而定。" ;
						break ;
					case 6:// 主力
						message = "近日資料尚未更新，預計18:00後更新，\n如有異動依系統轉檔時間而定。" ;
						break ;
					case 7:// 融資
					case 8:// 融券
					case 9:// 借券
					case 10:// 券賣
						message = "近日資料尚未更新，預計21:30後更新，\n如有異動依系統轉檔時間而定。" ;
						break ;
					}
					if (!message.isEmpty())
					{
						final String sMessage = message ;
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								errorTextView
										.setVisibility(android.view.View.VISIBLE) ;
								errorTextView.setText(sMessage) ;
								adapter = getAdapter() ;
								listView.setAdapter(adapter) ;
								listView.setOnGroupClickListener(null) ;
								
							}
						}) ;
						
					}
					else
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ToastUtil.show(activity, "查無資料 "
										+ errorCode + " " + errorMsg) ;
								adapter = getAdapter() ;
								listView.setAdapter(adapter) ;
								listView.setOnGroupClickListener(null) ;
							}
						}) ;
					}
				}
				else
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ToastUtil.show(activity, "查無資料 " + errorCode
									+ " " + errorMsg) ;
							adapter = getAdapter() ;
							listView.setAdapter(adapter) ;
							listView.setOnGroupClickListener(null) ;
							
						}
					}) ;
				}
			}
		}) ;
	}
	
	public int getSubIndex()
	{
		return subIndex ;
	}
	
	public String getMainIndexName()
	{
		return mainIndexNames[mainIndex] ;
	}
	
	public int getFirstVisiblePosition()
	{
		return listView.getFirstVisiblePosition() ;
	}
	
	@Override
	protected String get_header()
	{
		return "籌碼總覽排行" ;
	}
	
	
	
	
	/**
	 * Lists dateList in reverse, which puts the items back in daylist order, and marks the entry
	 * for dateIndex: position p corresponds to dateIndex len - 1 - p. With 5 dates and dateIndex
	 * 0, selectedPosition is 4, and a click on position 1 sets dateIndex to 3.
	 */
	protected class DateListAdapter extends BaseAdapter
	{
		
		String[]	items ;
		int			selectedPosition ;
		
		public DateListAdapter(String[] dateList)
		{
			if (dateList != null)
			{
				items = new String[dateList.length] ;
				for (int i = 0; i < dateList.length; i++)
					items[i] = dateList[dateList.length - 1 - i] ;
				selectedPosition = dateList.length - 1 - dateIndex ;
			}
			else
			{
				// Without dates the popup is empty and selectedPosition stays 0.
				items = new String[0] ;
				
			}
		}
		
		@Override
		public int getCount()
		{
			return items.length ;
		}
		
		@Override
		public Object getItem(int position)
		{
			return items[position] ;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0 ;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(LayoutIds.listpopup_item, parent, false) ;
			TextView itemView = (TextView) convertView.findViewById(IdRes.textview_item) ;
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ViewUtil.getRatioSize(activity, 12)) ;
			// Each entry shows characters 4–5, a slash, then characters 6–7, so every entry needs
			// at least eight characters once its slashes are removed.
			itemView.setText(items[position].substring(4, 6) + "/"
					+ items[position].substring(6, 8)) ;
			if (position == selectedPosition)
				itemView.setBackgroundColor(0xFF0C8BCE) ;
			else
				itemView.setBackgroundColor(0xFF2D3236) ;
			
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clicking the entry that is already selected does nothing. A new choice
					// updates selectedPosition and dateIndex, closes the popup, clears the error
					// text and requests data for that date.
					if (selectedPosition != position)
					{
						selectedPosition = position ;
						dateIndex = items.length - 1 - position ;
						dateListPopup.dismiss() ;
						errorTextView
								.setVisibility(android.view.View.INVISIBLE) ;
						errorTextView.setText("") ;
						requestSnapshot() ;
					}
				}
			}) ;
			return convertView ;
		}
		
	}
	
	/**
	 * Inflates the page, sets up the header (close label, date title and orientation toggle),
	 * sizes the button strip and creates dateListPopup. It then calls initButtons and bindViews in
	 * that order, and both read fields that initScale sets.
	 */
	@Override
	public void initLayout()
	{
		
		rootView = activity.getLayoutInflater().inflate(LayoutIds.stockinfo_financial_cm_chip_trend, null) ;
		
		DratetoButton headerRightButton = (DratetoButton) rootView
				.findViewById(IdRes.BtnRight) ;
		headerRightButton.getLayoutParams().width = ViewUtil.getRatioSizeInt(activity,52) ;
		headerRightButton.setText(stringLabels.getProperty("CLOSE")) ;
		arrowUpIcon = getResources().getDrawable(DrawableIds.bk_icon_arrow_up_solid_5_p) ;
		arrowUpIcon.setBounds(0, 0, (int) ViewUtil.getRatioSize(activity, 8), (int) ViewUtil.getRatioSize(activity, 8)) ;
		arrowDownIcon = getResources().getDrawable(
				DrawableIds.bk_icon_arrow_down_solid_5_p) ;
		arrowDownIcon.setBounds(0, 0, (int) ViewUtil.getRatioSize(activity, 8), (int) ViewUtil.getRatioSize(activity, 8)) ;
		headerNameView = (TextView) rootView.findViewById(IdRes.headerName) ;
		headerNameView.setText(get_header()) ;
		// Only categories other than 4, 5 and 11 open the date list; the up arrow shows while it
		// is open.
		headerNameView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mainIndex != 4 && mainIndex != 5 && mainIndex != 11)
				{
					dateListPopup.show() ;
					headerNameView.setCompoundDrawables(null, null, null,
							arrowUpIcon) ;
				}
			}
		}) ;
		final ImageButton headerLeftButton = (ImageButton) rootView.findViewById(IdRes.BtnLeft) ;
		headerLeftButton.getLayoutParams().width = ViewUtil.getRatioSizeInt(activity,52) ;
		// Switches to portrait from landscape; any other requested orientation switches to
		// landscape.
		headerLeftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
			}
		}) ;
		arrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open) ;
		arrowOpen.setBounds(0, 0, (int) ViewUtil.getRatioSize(activity, 15), (int) ViewUtil.getRatioSize(activity, 12)) ;
		arrowClose = getResources().getDrawable(
				DrawableIds.stockinfo_btn_close) ;
		arrowClose.setBounds(0, 0, (int) ViewUtil.getRatioSize(activity, 15), (int) ViewUtil.getRatioSize(activity, 12)) ;
		
		// The button strip height changes only for an explicit landscape or portrait request; any
		// other request keeps the height from the layout.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			rootView.findViewById(IdRes.button_layout).getLayoutParams ().height = ViewUtil.getRatioSizeInt(activity, 31);
		}
		else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			rootView.findViewById(IdRes.button_layout).getLayoutParams ().height = ViewUtil.getRatioSizeInt(activity, 62);
		}

		dateListPopup = new ListPopupWindow(activity) ;
		
		// The popup is modal and one quarter of the screen wide.
		dateListPopup.setWidth((int) ViewUtil.getScreenWidth(activity) / 4) ;
		dateListPopup.setModal(true) ;
		dateListPopup.setAnchorView(headerRightButton) ;
		if (dateList != null)
		{
			dateListPopup.setAdapter(new DateListAdapter(dateList)) ;
			dateListPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					headerNameView.setCompoundDrawables(null, null, null,
							arrowDownIcon) ;
				}
			}) ;
		}
		
		errorTextView = (TextView) rootView.findViewById(IdRes.tv_error_desc) ;
		errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) ViewUtil.getRatioSize(activity, 14)) ;
		errorTextView.setTextColor(0xFFFFFFFF) ;
		
		initButtons() ;
		bindViews() ;
	}
	
	/**
	 * Sets up the twelve category buttons and the two sub-type buttons. The button named by
	 * pendingMainName becomes mainIndex; if none matches, the button at the current mainIndex is
	 * highlighted. A category click restyles all twelve buttons, relabels the sub-type buttons
	 * from the category's row, clears the error and calls requestSnapshot, and the sub-type
	 * buttons do the same after setting subIndex. Changing category keeps the current subIndex.
	 */
	protected void initButtons()
	{
		boolean bContainPreset = false ;
		for (int i = 0; i < mainIndexNames.length; i++)
		{
			Button cmButton = (Button) rootView.findViewById(buttonIds[i]) ;
			cmButton.setTag(i) ;
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)// landscape
				cmButton.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 40) ;
			else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				cmButton.getLayoutParams().width = ViewUtil.getRatioSizeInt(activity, 37);
			cmButton.getLayoutParams().height = ViewUtil.getRatioSizeInt(activity,26);
			cmButton.setText(mainIndexNames[i]) ;
			if (pendingMainName != null
					&& pendingMainName.equals(mainIndexNames[i]))
			{
				cmButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed) ;
				cmButton.setTextColor(textColorHighlight) ;
				mainIndex = i ;
				pendingMainName = null ;
				bContainPreset = true ;
			}
			else
			{
				cmButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2) ;
				cmButton.setTextColor(textColorGray) ;
			}
			cmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag set above is the button's index into mainIndexNames, buttonIds and
					// typeCodes.
					mainIndex = (Integer) v.getTag() ;
					for (int i = 0; i < mainIndexNames.length; i++)
					{
						Button cmButton = (Button) rootView
								.findViewById(buttonIds[i]) ;
						if (i == mainIndex)
						{
							cmButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed) ;
							cmButton.setTextColor(textColorHighlight) ;
						}
						else
						{
							cmButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2) ;
							cmButton.setTextColor(textColorGray) ;
						}
					}
					DratetoButton type0Button = (DratetoButton) rootView
							.findViewById(IdRes.btn_type0) ;
					DratetoButton type1Button = (DratetoButton) rootView
							.findViewById(IdRes.btn_type1) ;
					type0Button
							.setText(subTypeLabels[mainIndexTypes[mainIndex]][0]) ;
					type1Button
							.setText(subTypeLabels[mainIndexTypes[mainIndex]][1]) ;
					errorTextView.setVisibility(View.INVISIBLE) ;
					errorTextView.setText("") ;
					requestSnapshot() ;
				}
			}) ;
		}
		if (!bContainPreset)
		{
			Button cmButton = (Button) rootView
					.findViewById(buttonIds[mainIndex]) ;
			cmButton.setBackgroundResource(DrawableIds.btn_system_setting_custom_v3_pressed) ;
			cmButton.setTextColor(textColorHighlight) ;
		}
		
		DratetoButton type0Button = (DratetoButton) rootView
				.findViewById(IdRes.btn_type0) ;
		
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)// landscape
			type0Button.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 43) ;
		else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			type0Button.getLayoutParams().width = ViewUtil.getRatioSizeInt(activity, 52);
		type0Button.getLayoutParams().height = ViewUtil.getRatioSizeInt(activity, 26);

		type0Button.setText(subTypeLabels[mainIndexTypes[mainIndex]][0]) ;
		
		DratetoButton type1Button = (DratetoButton) rootView
				.findViewById(IdRes.btn_type1) ;
		
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)// landscape
			type1Button.getLayoutParams().width = (int) DisplayUtil.dpToPx(activity, 43) ;
		else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			type1Button.getLayoutParams().width = ViewUtil.getRatioSizeInt(activity, 52);
		type1Button.getLayoutParams().height = ViewUtil.getRatioSizeInt(activity, 26);
		type1Button.setText(subTypeLabels[mainIndexTypes[mainIndex]][1]) ;
		// subIndex 0 uses the red pressed style and 1 the green one; any other value leaves both
		// backgrounds as they were.
		if (subIndex == 0)
		{
			type0Button.setBackgroundResource(DrawableIds.btn_after_red_pressed_v2) ;
			type0Button.setTextColor(textColorHighlight) ;
			type1Button.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2) ;
			type1Button.setTextColor(textColorGray) ;
		}
		else if (subIndex == 1)
		{
			type1Button.setBackgroundResource(DrawableIds.btn_after_green_pressed_v2) ;
			type1Button.setTextColor(textColorHighlight) ;
			type0Button.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2) ;
			type0Button.setTextColor(textColorGray) ;
		}
		type0Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				subIndex = 0 ;
				DratetoButton type0Button = (DratetoButton) rootView
						.findViewById(IdRes.btn_type0) ;
				DratetoButton type1Button = (DratetoButton) rootView
						.findViewById(IdRes.btn_type1) ;
				type0Button.setBackgroundResource(DrawableIds.btn_after_red_pressed_v2) ;
				type0Button.setTextColor(textColorHighlight) ;
				type1Button.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2) ;
				type1Button.setTextColor(textColorGray) ;
				errorTextView.setVisibility(View.INVISIBLE) ;
				errorTextView.setText("") ;
				requestSnapshot() ;
			}
		}) ;
		
		type1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				subIndex = 1 ;
				DratetoButton type0Button = (DratetoButton) rootView
						.findViewById(IdRes.btn_type0) ;
				DratetoButton type1Button = (DratetoButton) rootView
						.findViewById(IdRes.btn_type1) ;
				type1Button.setBackgroundResource(DrawableIds.btn_after_green_pressed_v2) ;
				type1Button.setTextColor(textColorHighlight) ;
				type0Button.setBackgroundResource(DrawableIds.btn_system_setting_custom_v2) ;
				type0Button.setTextColor(textColorGray) ;
				errorTextView.setVisibility(View.INVISIBLE) ;
				errorTextView.setText("") ;
				requestSnapshot() ;
			}
		}) ;
	}
	
	/**
	 * Sends the query built by getcommend, and the reply arrives in telegramCallback2. A negative
	 * value from send is turned into an error toast through AlertHelper.
	 */
	@Override
	public void requestSnapshot()
	{
		int indexTag = PublishTelegram.getInstance().send("S",
				getcommend(), this.telegramCallback2) ;
		
		if (indexTag < 0)
		{
			ToastUtil.show(activity, AlertHelper
					.getErrorMessage(activity, indexTag)) ;
		}
	}
	
	/**
	 * Builds the query from typeCodes[mainIndex][subIndex] and adds a start date when dateIndex
	 * lies inside dateList. For example, mainIndex 1 and subIndex 0 with dateList[dateIndex] = D
	 * give type=3&start=D; without a usable date the start part is left out.
	 */
	@Override
	protected String getcommend()
	{
		if (dateList != null && dateList.length > dateIndex && dateIndex >= 0)
		{
			return "FUN=GFQS;UTF8=N;QS=SpCMChipTrend;query=3&type="
					+ typeCodes[mainIndex][subIndex] + "&start="
					+ this.dateList[dateIndex] ;
		}
		else
		{
			return "FUN=GFQS;UTF8=N;QS=SpCMChipTrend;query=3&type="
					+ typeCodes[mainIndex][subIndex] ;
		}
	}
	
	/**
	 * A menu change only clears the error and queries again; callBack2 reads selectedMenuIndex to
	 * choose the A or B items.
	 */
	@Override
	protected void onMenuSelected(int selectedMenuIndex)
	{
		errorTextView.setVisibility(View.INVISIBLE) ;
		errorTextView.setText("") ;
		requestSnapshot() ;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// back in landscape returns to portrait instead of leaving the page
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
			return true ;
		}
		return super.onKeyDown(keyCode, event) ;
	}
	
	/**
	 * Restores the highlighted code, preset category name, sub-type, list position, dates and date
	 * index. Unlike setIntent, it also reads FirstPos into scrollOffset, which callBack2 applies
	 * once. Missing ints default to 0, and a missing dateList sets the field to null, so the date
	 * popup is filled from the first response instead.
	 */
	@Override
	public void setBundle(Bundle bundle)
	{
		if (bundle != null)
		{
			stockCode = bundle.getString("idcode") ;
			pendingMainName = bundle.getString("mainName") ;
			subIndex = bundle.getInt("subType", 0) ;
			scrollOffset = bundle.getInt("FirstPos", 0) ;
			dateList = bundle.getStringArray("dateList") ;
			dateIndex = bundle.getInt("dateIndex", 0) ;
		}
	}
	
	@Override
	public void setIntent(Intent intent)
	{
		// Reads the same extras as setBundle except FirstPos, so scrollOffset keeps its current
		// value.
		if (intent != null)
		{
			Bundle extras = intent.getExtras() ;
			if (extras != null)
			{
				stockCode = extras.getString("idcode") ;
				pendingMainName = extras.getString("mainName") ;
				subIndex = extras.getInt("subType", 0) ;
				dateList = extras.getStringArray("dateList") ;
				dateIndex = extras.getInt("dateIndex", 0) ;
			}
		}
	}
	
	public void setRcErrorListener(RcErrorListener listener)
	{
		errorListener = listener ;
	}
	
	public interface RcErrorListener
	{
		public void onError(String errorCode, String errorMsg) ;
	}
	
	/**
	 * Decodes the reply with LanguageManager and reads its return code. A reply counts as success
	 * only with state 0, code 0 and return code 000, and the parsed object is then posted as
	 * msgData. Return code 005 goes to errorListener when one is set; anything else is posted as
	 * msgError with the code and message. An exception is printed and the result message is shown
	 * as a toast from inside this callback.
	 */
	protected QueryCallback telegramCallback2 = new QueryCallback() {
		@Override
		public void onResponse(QueryResult result)
		{
			Message msg ;
			try
			{
				@SuppressWarnings("deprecation")
				String response = LanguageManager.toText(result.content) ;
				String errorCode = ParserTelegram.getReturnCode(response) ;
				if (result.state == 0 && result.code == 0 && errorCode.equals("000"))
				{
					StockinfoFinancialObject object = FinancialParser.parseFinancial(
									response) ;
					
					msg = messageHandler2.obtainMessage () ;
					msg.obj = object ;
					msg.what = msgData ;
					messageHandler2.sendMessage(msg) ;
				}
				else
				{
					if (errorListener != null && errorCode.equals("005"))// 表示資料尚未更新
					{
						errorListener.onError(errorCode, result.message) ;
					}
					else
					{
						msg = messageHandler2.obtainMessage () ;
						msg.obj = errorCode + " " + result.message ;
						msg.what = msgError ;
						messageHandler2.sendMessage(msg) ;
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace() ;
				ToastUtil.show(activity, result.message) ;
			}
		}
		
		@Override
		public void onClosed()
		{
			
		}
	} ;
	
	/**
	 * Message kinds that callBack2 handles.
	 */
	private final int msgEmpty = 0 ;
	private final int msgData = 1 ;
	private final int msgError = 2 ;
	private final int msgDismiss = 4 ;
	private Handler.Callback callBack2 = new Handler.Callback()
	{
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case msgEmpty:
				if (parentPopup != null)
					parentPopup.dismiss() ;
				return true ;
			// If the first item has a type, every item is sorted into the A or B list, so each
			// item then needs a non-null type. The list chosen by selectedMenuIndex feeds both
			// addColumnViews and the new adapter. Only untyped results go through onFinancialData,
			// which refreshes chipObject and the title. When items is null a toast is shown and
			// the empty adapter stays in place.
			case msgData:
				StockinfoFinancialObject fObject = (StockinfoFinancialObject) msg.obj ;
				FinancialItem[] items = null ;
				if (fObject != null)
					items = fObject.item ;
				
				adapter = getAdapter() ;
				
				if (items != null)
				{
					ArrayList<FinancialItem> aList = new ArrayList<FinancialItem>() ;
					ArrayList<FinancialItem> bList = new ArrayList<FinancialItem>() ;
					if (items[0].type != null)
					{
						for (int i = 0; i < items.length; i++)
						{
							if (items[i].type.equals("A"))
								aList.add(items[i]) ;
							else
								bList.add(items[i]) ;
						}
						typeAItems = new FinancialItem[aList.size()] ;
						typeAItems = aList.toArray(typeAItems) ;
						typeBItems = new FinancialItem[bList.size()] ;
						typeBItems = bList.toArray(typeBItems) ;
						if (selectedMenuIndex == columnIndexA)
						{
							addColumnViews(typeAItems) ;
							adapter.setItems(typeAItems) ;
						}
						else
						{
							addColumnViews(typeBItems) ;
							adapter.setItems(typeBItems) ;
						}
					}
					else
					{
						onFinancialData(fObject) ;
						addColumnViews(items) ;
						adapter.setItems(items) ;
					}
				}
				else
				{
					ToastUtil.show(activity, "查無資料") ;
				}
				
				listView.setAdapter(adapter) ;
				listView.setOnGroupClickListener(null) ;
				
				// Every group is expanded, and group clicks are consumed by returning true, so a
				// tap cannot collapse a row.
				for (int i = 0; i < adapter.getGroupCount(); i++)
					listView.expandGroup(i) ;
				
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
				{
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id)
					{
						v.setClickable(true) ;
						return true ;
					}
				}) ;
				// A position saved through setBundle is applied only once, after layout by way of
				// post, and only when the list has more rows than that index; then it is reset to
				// 0.
				if (scrollOffset > 0
						&& adapter.getGroupCount() > scrollOffset)
					listView.post(new Runnable()
					{
						@Override
						public void run()
						{
							listView.setSelection(scrollOffset) ;
							scrollOffset = 0 ;
						}
					}) ;
				return true ;
			case msgDismiss:
				if (rankPopup != null)
					rankPopup.dismiss() ;
				return true ;
			// Shows the code and message and installs an empty adapter to clear the stale rows.
			case msgError:
				String response = (String) msg.obj ;
				ToastUtil.show(activity, "查無資料 " + response) ;
				adapter = getAdapter() ;
				listView.setAdapter(adapter) ;
				listView.setOnGroupClickListener(null) ;
				return true ;
			}
			return false ;
		}
	} ;
	
	
	/**
	 * Created as a field, so it uses the Looper of the thread that constructs the page, and
	 * callBack2 runs on that thread.
	 */
	private Handler messageHandler2 = new Handler(callBack2) ;
	
}
