/*
 * Shows a table of FinancialItem rows, one per item, for one stock code, building on
 * FinancialDetailView. A category menu (selectedMenuIndex) and a period menu (periodIndex)
 * together choose the request command in getcommend. Replies arrive in onFinancialData, which
 * labels the data date and then hands the data to the superclass. The adapter maps
 * selectedMenuIndex through layoutIndex to one of four column orders in layoutOrders; that order
 * picks each column's code and formatting flags from the four parallel tables. Tapping a row sends
 * a bundle to the hosting activity through IFunction, then dismissHandler closes parentPopup after
 * a delay.
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import observer.ObserverHub;
import request.StockIdTable;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V2;
import com.drateto.widget.JsWebView;
import com.drateto.widget.JsonCallback;
import com.drateto.widget.DratetoButton;
import dialog.DialogUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class FinanceDetailFragment extends FinancialDetailView{
    /**
     * Index into periodNames; sent to the server as periodIndex+1. Forced to 5 whenever the
     * category index is 9 or more.
     */
    private int periodIndex;
    private TextView periodButton;
    /**
     * columnFinanceColor, columnAddPercent, columnDecimal and columnKeys are parallel arrays
     * rebuilt together by refreshColumns, one slot per displayed column.
     */
    private boolean[] columnFinanceColor;
    private boolean[] columnAddPercent;
    private boolean[] columnDecimal;
    private String[] columnKeys;
    private TextView infoText;
    private ImageView infoIcon;
    /**
     * The hosting activity cast to IFunction in initScale, or null when the activity does not
     * implement it.
     */
    protected IFunction functionCallback;
    private View.OnClickListener periodClickListener;
    protected PopupWindow webPopup; //html popup
    /**
     * Guards row taps: the first tap clears it, and later taps are ignored while it stays false.
     */
    private boolean clickEnabled = true;
    
    private STKItem stockItem;
    /**
     * Labels for the period dialog; a picked position becomes periodIndex. initScale assigns the
     * same seven names again.
     */
    private String[] periodNames = new String[]{"近日","5日","10日","20日","60日","120日","240日"};
    
    /**
     * The STKItem is kept only to compare its date with the data date in onFinancialData.
     */
    public FinanceDetailFragment(Context context, STKItem stkItem, String mSelectStockNO, Intent intent) {
        super(context, mSelectStockNO, intent);
        this.stockItem = stkItem;
    }
    
    //列代码
    private final String[] columnCodeTable = new String[] {
    		"c", "d", "e", "f", "g", "h", "i", "j", "k", 
    		"l", "m", "n", "o", "p", "q", "r", "s", "t",
    		"u" };
    
    //指定顏色欄位
    private final boolean[] colorFlagTable = new boolean[] {
    		true, false, false, true, false, false, false, false, true,
    		false, false, true, false, false, false, false, false, false,
    		false };
    
    //% 字串需要添加 +
    private final boolean[] addPercentTable = new boolean[] {
    		false, false, false, true, true, true, false, false, false,
    		false, false, false, false, false, false, false, false, false,
    		false };
    
    //顯示小數點欄位
    private final boolean[] decimalTable = new boolean[] {
            true, true, true, false, false, false, false, false, true,
            true, true, true, false, false, true, true, true, true,
            true };
    
    //指定各種表格的顯示欄位
    private int[][] layoutOrders = new int[][] {
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 },
			{ 8, 9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 16, 17, 18 },
            { 18, 1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 },
            { 11, 0, 6, 7, 1, 2, 3, 4, 5, 8, 9, 10, 12, 13, 14, 15, 16, 17, 18 },
	};
    //每種排序對應的表格
    private int[] layoutIndex = new int[] {0,0,0,0,1,1,2,3,3,0,0,3,3,2};
    
    /**
     * Categories 9 and above request without a period. Below 9, the period is added. Both indexes
     * are sent one-based: category 2 with period 3 sends "3" and "4".
     */
    @Override
    protected String getcommend() {
    	if(this.selectedMenuIndex >= 9){
    		return StockIdTable.commandFor("SpCMPoint", this.stockCode, String.valueOf((this.selectedMenuIndex+1)));
    	}else{
    		return StockIdTable.commandForPeriod("SpCMPoint", this.stockCode, String.valueOf((this.selectedMenuIndex+1)), String.valueOf((this.periodIndex+1)));
    	}
    }
    
    //设置日期信息
    @Override
    protected void onFinancialData(StockinfoFinancialObject stockinfoFinancialObject) {
        SpannableStringBuilder defaultString;
        // The label text is the literal prefix followed by the date string exactly as the data
        // object holds it.
        String mString = "券商明細 "+stockinfoFinancialObject.date;
        defaultString = new SpannableStringBuilder(mString);
        final String current = "(今)";
        final String previous = "(昨)";
        // The suffix defaults to "(昨)". It switches to "(今)" only when the stock item's
        // year/month/day, joined with slashes, equals the data date string character for
        // character.
        String day = previous;
        //已经确认最新一天的数据就标注 (今)
        if(null != this.stockItem && this.stockItem.year != null && this.stockItem.month != null && this.stockItem.day != null ){
            String date = String.format("%1$s/%2$s/%3$s", this.stockItem.year, this.stockItem.month, this.stockItem.day);
            if(date.equals(stockinfoFinancialObject.date)){
                day = current;
            }
        }
        defaultString.append(day);
        // Two spans split the label at the suffix. With a 3-character suffix, every character
        // except the last 3 gets the translucent white, and the last 3 get the amber colour.
        defaultString.setSpan(new ForegroundColorSpan(0x99FFFFFF), 0, defaultString.length()-day.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        defaultString.setSpan(new ForegroundColorSpan(0xFFFFB600), defaultString.length()-day.length(), defaultString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        infoText.setText(defaultString);
        
        // The date label is set before the superclass handles the data.
        super.onFinancialData(stockinfoFinancialObject);
    }
    
    //设置天期按钮
    private void refreshPeriod() {
    	// Only categories below 9 let the user pick a period; the others show a fixed, dimmed
    	// label.
    	if(this.selectedMenuIndex < 9){ //这九种才选择天期
	        periodButton.setAlpha(1.0f);
	        periodButton.setCompoundDrawables(null, null, emptyDrawableV, null);
	        DisplayUtil.setLabel(periodButton, periodNames[periodIndex], DisplayUtil.scaledPixels(activity, 80), DisplayUtil.scaledSize(activity, 13));
	        
	        // The listener is created once and then reattached on each refresh.
	        if (periodClickListener == null) {
	            periodClickListener = new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// Checked again at tap time, so the dialog never opens while a category of
	                	// 9 or above is selected.
	                	if(selectedMenuIndex < 9){
	    	                Bundle menuInfo = new Bundle();
	    	                menuInfo.putString("title", "統計天數");
	    	                menuInfo.putStringArray("menu", periodNames);
	    	                menuDialog = DialogUtil.showListDialog(activity, menuInfo, true, new AdapterView.OnItemClickListener() {
	    	                    @Override
	    	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	                        // The dialog is closed before the new period is applied, and
	    	                        // its dismiss listener then restores the button's normal look.
	    	                        menuDialog.dismiss();
	    	                        DisplayUtil.setLabel(periodButton, periodNames[position], DisplayUtil.scaledPixels(activity, 80), DisplayUtil.scaledSize(activity, 12));
	    	                        periodIndex = position;
	    	                        // Refreshes the period button and requests a new snapshot with
	    	                        // the new period.
	    	                        onMenuSelected(periodIndex);
	    	                    }
	    	                });
	    	                menuDialog.show();
	    	                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	                    @Override
	    	                    public void onDismiss(DialogInterface dialog) {
	    	                        periodButton.setCompoundDrawables(null, null, emptyDrawableV, null);
	    	                        periodButton.setTextColor(0xFFE1E1E1);
	    	                    }
	    	                });
	                	}
	                    // Switches the button to the highlighted look at once; the dismiss
	                    // listener below undoes this when the dialog closes.
	                    periodButton.setCompoundDrawables(null, null, emptyDrawableW, null);
	                    periodButton.setTextColor(0xFF0C8BCF);
	                }
	            };
	        }
	        periodButton.setOnClickListener(periodClickListener);
    	}else{
			// Categories 9 and up get a half-transparent button with no arrow and no click
			// listener. periodIndex is fixed at 5, so the label reads periodNames[5].
			periodButton.setAlpha(0.5f);
			periodIndex = 5;
			periodButton.setCompoundDrawables(null, null, null, null);
			DisplayUtil.setLabel(periodButton, periodNames[periodIndex], DisplayUtil.scaledPixels(activity, 80), DisplayUtil.scaledSize(activity, 13));
			periodButton.setOnClickListener(null);
    	}
    }
    
    @Override
    protected void onMenuSelected(int position) {
    	// Position 0 resets the adapter's keyColumns to all 19 codes. The adapter uses keyColumns
    	// only to size row width, not to choose the displayed columns.
    	if(position == 0)
    	{
    		adapter.setColumnKeys(new String[]{"c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u"});	
    	}

        // The period button is refreshed first, so a category change to 9 or above forces
        // periodIndex to 5 before the request is built.
        refreshPeriod();
        requestSnapshot();
    }
    
    @Override
    public void setIntent(Intent intent) {
        // Restores the category, the period and a pending list position from extras, each
        // defaulting to 0. A null intent leaves all three unchanged.
        if (null != intent){
        	selectedMenuIndex = intent.getIntExtra("popFType",0);
        	periodIndex = intent.getIntExtra("popDType",0);
            pendingSelection = intent.getIntExtra("popPosition",0);
        }       
    }
    
    @Override
    public void initLayout() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.stockinfo_financial_base2, null);
        DratetoButton btnRight = ((DratetoButton) rootView.findViewById(IdRes.BtnRight));
        btnRight.setText(stringLabels.getProperty("CLOSE"));
        ((TextView) rootView.findViewById(IdRes.headerName)).setText(get_header());

        spinnerText = ((TextView) rootView.findViewById(IdRes.spinner_item_text));
        
        // setupSpinner, called at the end of this method, reloads both arrows at 12x12. These
        // 15x12 bounds are therefore replaced.
        arrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        arrowOpen.setBounds(0, 0, (int)DisplayUtil.scaledSize(activity, 15), (int)DisplayUtil.scaledSize(activity, 12));
        arrowClose = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        arrowClose.setBounds(0, 0, (int)DisplayUtil.scaledSize(activity, 15), (int)DisplayUtil.scaledSize(activity, 12));

        View layoutSub = (rootView.findViewById(IdRes.sub_actionbar_layout));
        layoutSub.getLayoutParams().height = DisplayUtil.scaledPixels(activity, 38);

        infoText = (TextView) rootView.findViewById(IdRes.info_text);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaledSize(activity, 13));

        infoIcon = (ImageView) rootView.findViewById(IdRes.info_icon);
        infoIcon.getLayoutParams().width = DisplayUtil.scaledPixels(activity, 20);
        infoIcon.getLayoutParams().height = DisplayUtil.scaledPixels(activity, 20);
        // The icon opens the bundled help page in a full-screen web popup.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//显示说明的html页面
            	showHtmlPopup("aftermarket_chips_01.html");
            }
        });

        // periodButton must be found before setupSpinner runs, because setupSpinner styles it and
        // calls refreshPeriod on it.
        periodButton = (TextView) rootView.findViewById(IdRes.SubBtnLeft);
        
        setupSpinner();
        bindViews();
    }
    
    /**
     * A black full-screen web view with a JS bridge. A JSON message with cmd "goto" and page
     * "back" posts message 1 to dismissHandler, which closes webPopup, and is reported as handled.
     * Any other message, or an exception while reading it, returns false.
     */
    protected class HtmlPopupView extends JsWebView {
        public HtmlPopupView(Context context) {
            super(context);
            setBackgroundColor(0xFF000000);

            JsonCallback callback = new JsonCallback() {
                @Override
                public boolean accept(JSONObject json) {
                    try {
                        if (json != null && json.optString("cmd", "").equals("goto") && json.optString("page", "").equals("back")) {
                        	dismissHandler.sendEmptyMessage(1);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            };
            initJsBridge(activity, callback);
        }
    }
    
    //显示html说明页弹窗
    protected void showHtmlPopup(String htmlFile) {
        // Any open help popup is closed first, so at most one is shown.
        if (webPopup != null) {
            webPopup.dismiss();
        }

        // A focusable popup that fills the screen and ignores outside touches. It can only be
        // closed through the page's "back" message or by closing it like a focused window.
        webPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        webPopup.setFocusable(true);
        webPopup.setOutsideTouchable(false);

        HtmlPopupView popup = new HtmlPopupView(activity);
        popup.getSettings().setDomStorageEnabled(true);
        popup.getSettings().setJavaScriptEnabled(true);
        popup.getSettings().setAllowFileAccess(true);
        popup.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.setFocusable(true);
        try {
            String root = activity.getFilesDir().getPath() + "/web/";
            popup.loadUrl("file://" + root + htmlFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        webPopup.setContentView(popup);
        // Gravity 0 with zero offsets places the full-size popup at the window origin.
        webPopup.showAtLocation(rootView, 0, 0, 0);
    }
    
    @Override
    public void initScale() {
    	// A single list with four data columns visible at a time beside the name column.
    	this.forceSingleList = true;
        visibleColumnCount = 4;
        
        periodNames = new String[]{"近日","5日","10日","20日","60日","120日","240日"};

        final float width = DisplayUtil.screenWidth(activity);
        final float height = DisplayUtil.screenHeight(activity);
        FinanceRowLayout.setScreenSize(activity, width, height);
        FinanceDataLayout.setScreenSize(activity, width, height);
        FinanceTextView_V2.setScreenSize(activity, width, height, visibleColumnCount);
        visibleColumns = DisplayUtil.scaledPixels(activity, 75);
        // The width left after the name column is shared by the four visible columns. For example,
        // a 1080-pixel screen with a 150-pixel name column gives (1080-150)/4 = 232 per column.
        columnWidth = (int) ((DisplayUtil.screenWidth(activity) - visibleColumns) / visibleColumnCount);
        
        // A ClassCastException is caught, so an activity without IFunction leaves functionCallback
        // null instead of failing here.
        try {
        	functionCallback = (IFunction)activity;
        } catch (ClassCastException e) {
        	functionCallback = null;
        }
    }
    
    /**
     * Cached views of one row, stored as the row view's tag so recycled rows skip findViewById.
     */
    private class RowHolder {
        TextView nameView;
        FinanceTextView_V2 dataView;

    }
    
    /**
     * Each FinancialItem is a group row. The adapter reports no children, so rows never expand
     * into sub-rows.
     */
    public class FinanceListAdapter extends FinancialExpandableAdapter {
        private FinancialItem[] items;
        
        /**
         * Only its length is used, to size the total row width.
         */
        private String[] keyColumns = new String[]{"c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u"};
        
        public FinanceListAdapter() {
        }
        
        @Override
        public void setItems(FinancialItem[] items) {
            // Columns are rebuilt on every new data set, so a category change is applied when the
            // next data arrives.
            this.items = items;
            refreshColumns();
        }
        
        @Override
        public void setColumnKeys(String[] names){
        	keyColumns = names;
        };
        
        public void refreshColumns() {
        	// selectedMenuIndex must be 0 to 13, the length of layoutIndex. For example, index 6
        	// maps to layout 2, whose first entry is 18. That makes column 0 code "u", with no
        	// colour, no plus sign and a decimal flag of true.
        	int[] columnOrder = layoutOrders[layoutIndex[selectedMenuIndex]];
			
			columnKeys = new String[columnOrder.length];
			columnFinanceColor = new boolean[columnOrder.length];
			columnAddPercent = new boolean[columnOrder.length];
			columnDecimal = new boolean[columnOrder.length];

			// Each slot i takes the table entries at position columnOrder[i], so all four arrays
			// follow the same column order.
			for(int i=0; i<columnOrder.length; i++)
			{
				columnKeys[i] = columnCodeTable[columnOrder[i]];
				columnFinanceColor[i] = colorFlagTable[columnOrder[i]];
				columnAddPercent[i] = addPercentTable[columnOrder[i]];
				columnDecimal[i] = decimalTable[columnOrder[i]];
			}
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // No child rows exist, so the child methods return fixed placeholders.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null while no data has been set, matching a group count of 0.
            if (items == null) return null;
            return items[groupPosition];
        }

        @Override
        public int getGroupCount() {
            if (items == null) return 0;
            return items.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            RowHolder holder;
            final FinancialItem item = (FinancialItem) getGroup(groupPosition);
            // New row views are built and sized once. Recycled views reuse their RowHolder and
            // keep their sizes.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(LayoutIds.list_item_finance, parent, false);
                convertView.setContentDescription("Column" + groupPosition);
                final FinanceRowLayout row = (FinanceRowLayout) convertView.findViewById(IdRes.finance_list_item_row_layout);

                // Row width is the name column plus one columnWidth per key. With 19 keys,
                // 232-pixel columns and a 150-pixel name column, that is 150 + 19*232 = 4558
                // pixels.
                row.getLayoutParams().width = convertView.getLayoutParams().width = visibleColumns + (columnWidth * keyColumns.length); 
                row.getLayoutParams().height = convertView.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 40);

                holder = new RowHolder();

                holder.nameView = (TextView) convertView.findViewById(IdRes.text_name);
                ((LinearLayout.LayoutParams) holder.nameView.getLayoutParams()).width = visibleColumns;
                ((LinearLayout.LayoutParams) holder.nameView.getLayoutParams()).height = 
                		(int) (DisplayUtil.scaledSize(activity, activity.getResources().getInteger(DimenIds2.list_data_height2))
                				- (int) DisplayUtil.scaledSize(activity, 3));
                holder.nameView.setLayoutParams(((LinearLayout.LayoutParams) holder.nameView.getLayoutParams()));
                holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.scaledSize(activity, 14));

                FinanceDataLayout dataLayout = (FinanceDataLayout) convertView.findViewById(IdRes.right_data);
                dataLayout.setContentDescription("RightColumn" + groupPosition);
                // Every row's data area shares the fragment's scroller, so rows scroll
                // horizontally together.
                dataLayout.setScroller(scroller);
                dataLayout.getLayoutParams().height = (int) DisplayUtil.scaledSize(activity, 40);

                holder.dataView = (FinanceTextView_V2) dataLayout.findViewById(IdRes.right_data_textview);
                holder.dataView.setColumnWidth(columnWidth);

                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            
            // Odd rows get the lighter stripe and even rows the darker one.
            if (groupPosition % 2 > 0) {
                holder.nameView.setBackgroundColor(0xFF171B1E);
                holder.dataView.setBackgroundColor(0xFF171B1E);
            } else {
                holder.nameView.setBackgroundColor(0xFF111416);
                holder.dataView.setBackgroundColor(0xFF111416);
            }

            holder.nameView.setText(item.name);
            // The item key is read back on click and sent as "point".
            holder.nameView.setTag(item.key); // save key
            holder.nameView.invalidate();

            holder.dataView.setTag(groupPosition);
            holder.dataView.setData(item);
            
            // Column keys and flags are set on every bind, because recycled rows may have been
            // drawn under an earlier category layout.
            holder.dataView.setColumnKey(columnKeys);
            holder.dataView.setColumnFinanceColor(columnFinanceColor);
            holder.dataView.setColumnAddPercent(columnAddPercent);
            holder.dataView.setDecimalColumns(columnDecimal, new DecimalFormat("#,###"));

            holder.dataView.invalidate();
            // Every branch scrolls to the scroller's current X. The last branch runs only when
            // scrollOffset already equals that value.
            if (scrollOffset == 0) {
                convertView.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
            } else {
                if (scrollOffset != scroller.getCurrX()) {
                    convertView.findViewById(IdRes.right_data).scrollTo(scroller.getCurrX(), 0);
                } else {
                    convertView.findViewById(IdRes.right_data).scrollTo(scrollOffset, 0);
                }
            }

            // A new listener is attached on every bind, so it always reads the current periodIndex
            // and selectedMenuIndex.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                    	clickEnabled = false;
                        // When a custom listener is set, observers are told first, then the
                        // listener receives the period, the category and the first visible list
                        // position.
                        if (customClickListener != null) {
                        	Bundle setLayDiagram = new Bundle();
                        	setLayDiagram.putBoolean("ResetFragment", false);
                        	setLayDiagram.putBoolean("needPopback", true);
                        	setLayDiagram.putString("idCode", stockCode);
                        	ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.CHILDFRAGMENT_NOTIFY_FRAM, setLayDiagram, null);
                        	customClickListener.onCustomClick(periodIndex, selectedMenuIndex, listView.getFirstVisiblePosition());
                        }
                        // v is the row view, whose tag is the RowHolder set when it was inflated.
                        RowHolder tagholder = (RowHolder) v.getTag();
                        
                        Bundle setData = new Bundle();
                      	setData.putString("FunctionType", "EventManager");
                      	setData.putString("FunctionEvent", "TechniqueDiagramAfter");
                      	Bundle setConfig = new Bundle();
                      	// The config carries the stock, both menu indexes and the tapped row's key
                      	// for the activity's event handler.
                      	setConfig.putParcelable("stkItem", new STKItem(stockCode));
                        setConfig.putInt("d_type", periodIndex);
                        setConfig.putInt("f_type", selectedMenuIndex);
                        setConfig.putString("point", (String) tagholder.nameView.getTag());
                        setConfig.putBoolean("NewStockDetail", true);
                        setData.putBundle("Config", setConfig);
                      	functionCallback.doFunctionEvent(setData);
                      	// Message 0 closes parentPopup 300 ms after the event is handed off.
                      	dismissHandler.sendEmptyMessageDelayed(0, 300);
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    
    //Handler for dismiss pop
    private final int modeDefault = 0;
    /**
     * modeDefault (0) closes parentPopup; modeAlt (1) closes webPopup.
     */
    private final int modeAlt = 1;
    /**
     * Created with the fragment, so it runs on the looper of the constructing thread. Any other
     * message code is left unhandled (returns false).
     */
    private Handler dismissHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case modeDefault:
                    if (parentPopup != null) {
                        parentPopup.dismiss();
                    }
                    return true;
                case modeAlt:
                    if (webPopup != null) {
                        webPopup.dismiss();
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    protected FinancialExpandableAdapter getAdapter() {
        // A new adapter is returned on each call; its column arrays live in the fragment fields.
        return new FinanceListAdapter();
    }

    @Override
    protected String get_header() {
        return stringLabels.getProperty("CM_POINT_TITLE");
    }
    
    //表格标题
    @Override
    protected void addColumnViews(FinancialItem[] dataItems) {
    	// The header labels come from the same layout index as the data columns, so each
    	// CM_POINT_ROW list must follow the order of the matching layoutOrders row.
    	final int layoutIndexArray = layoutIndex[selectedMenuIndex];
        // add column labels
    	if(layoutIndexArray == 0)
    	{
    		columnNames = stringLabels.getProperty("CM_POINT_ROW1").split(",");
    	}else if(layoutIndexArray == 1)
    	{	
    		columnNames = stringLabels.getProperty("CM_POINT_ROW2").split(",");
    	}else if(layoutIndexArray == 2)
    	{	
    		columnNames = stringLabels.getProperty("CM_POINT_ROW3").split(",");
    	}else if(layoutIndexArray == 3)
    	{	
    		columnNames = stringLabels.getProperty("CM_POINT_ROW4").split(",");
    	}else{
    		columnNames = stringLabels.getProperty("CM_POINT_ROW1").split(",");
    	}
    	
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.width = visibleColumns;
        titleNameView.setBackgroundColor(0xFF182125);
        // The fixed title cell above the name column uses the same width as the name cells in each
        // row.
        DisplayUtil.setLabelColored(titleNameView, "券商", visibleColumns, DisplayUtil.scaledSize(activity, 12), 0xFFA3AEB2);
        // The superclass adds the data column headers after columnNames is set.
        super.addColumnViews(dataItems);
    }
    
    @Override
    protected void setupSpinner() {
        // The category names come from a comma-separated app setting. Their count should cover
        // selectedMenuIndex, which indexes them below.
        menuItems = appSettings.getProperty("STOCK_CM_POINT_ITEM", "").split(",");
        
        arrowOpen = getResources().getDrawable(DrawableIds.stockinfo_btn_open);
        arrowOpen.setBounds(0, 0, (int) DisplayUtil.scaledSize(activity, 12), (int) DisplayUtil.scaledSize(activity, 12));
        arrowClose = getResources().getDrawable(DrawableIds.stockinfo_btn_close);
        arrowClose.setBounds(0, 0, (int) DisplayUtil.scaledSize(activity, 12), (int) DisplayUtil.scaledSize(activity, 12));
        emptyDrawableV = getResources().getDrawable(DrawableIds.stockinfo_btn_open1);
        emptyDrawableV.setBounds(0, 0, (int) DisplayUtil.scaledSize(activity, 12), (int) DisplayUtil.scaledSize(activity, 12));
        emptyDrawableW = getResources().getDrawable(DrawableIds.stockinfo_btn_close1);
        emptyDrawableW.setBounds(0, 0, (int) DisplayUtil.scaledSize(activity, 12), (int) DisplayUtil.scaledSize(activity, 12));
        // With more than one category the label opens a picker dialog; otherwise it is a static
        // label showing the first name.
        if (menuItems.length > 1) {
        	int padding = (int)DisplayUtil.scaledSize(activity, 5); 
	    	spinnerText.setPadding(padding, 0, padding, 0);
	        spinnerText.setBackgroundColor(0xFF2C3235);
	        spinnerText.setTextColor(0xFFE1E1E1);
	        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaledSize(activity, 12));
	        spinnerText.setCompoundDrawables(null, null, arrowOpen, null);
	        spinnerText.getLayoutParams().width = DisplayUtil.scaledPixels(activity, 100);
	        DisplayUtil.setLabel(spinnerText, menuItems[selectedMenuIndex], DisplayUtil.scaledPixels(activity, 75), DisplayUtil.scaledSize(activity, 12));
	        spinnerText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Bundle menuInfo = new Bundle();
	                menuInfo.putString("title", "券商屬性");
	                menuInfo.putStringArray("menu", menuItems);
	                menuDialog = DialogUtil.showListDialog(activity, menuInfo, true, new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                        menuDialog.dismiss();
	                        DisplayUtil.setLabel(spinnerText, menuItems[position], DisplayUtil.scaledPixels(activity, 75), DisplayUtil.scaledSize(activity, 12));
	                        // The new index is stored before onMenuSelected, so refreshPeriod and
	                        // the request both see the new category.
	                        selectedMenuIndex = position;
	                        onMenuSelected(position);
	                    }
	                });
	                menuDialog.show();
	                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                    @Override
	                    public void onDismiss(DialogInterface dialog) {
	                        spinnerText.setCompoundDrawables(null, null, arrowOpen, null);
	                        spinnerText.setTextColor(0xFFE1E1E1);
	                    }
	                });
	                // The label shows the closed arrow and highlight colour while the dialog is
	                // open; the dismiss listener restores them.
	                spinnerText.setCompoundDrawables(null, null, arrowClose, null);
	                spinnerText.setTextColor(0xFF0C8BCF);
	            }
	        });
        } else {
	        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaledSize(activity, 12)); 
	        DisplayUtil.setLabel(spinnerText, menuItems[0], DisplayUtil.scaledPixels(activity, 75), DisplayUtil.scaledSize(activity, 12));
	        spinnerText.setTextColor(0xFFE1E1E1);
	        spinnerText.getLayoutParams().width = DisplayUtil.scaledPixels(activity, 100);
        }
        // With the seven period names assigned in this class, this branch is the one taken.
        if (periodNames.length > 1) {
        	int padding = (int)DisplayUtil.scaledSize(activity, 5); 
        	periodButton.setPadding(padding, 0, padding, 0);
        	periodButton.setBackgroundColor(0xFF2C3235);
        	periodButton.setTextColor(0xFFE1E1E1);
        	periodButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaledSize(activity, 12));
        	periodButton.getLayoutParams().width = DisplayUtil.scaledPixels(activity, 100);
	        // refreshPeriod sets the label, arrow and click behaviour for the current category.
	        refreshPeriod();
        } else {
	        periodButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtil.scaledSize(activity, 12));
	        periodButton.getLayoutParams().width = DisplayUtil.scaledPixels(activity, 100);
	        periodButton.setTextColor(0xFFE1E1E1);
	        DisplayUtil.setLabel(periodButton, menuItems[0], DisplayUtil.scaledPixels(activity, 80), DisplayUtil.scaledSize(activity, 12));
        }
    }
    
}
