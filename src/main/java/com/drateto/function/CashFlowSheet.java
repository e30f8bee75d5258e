/*
 * Shows a cash-flow table by filling in the hooks of FinancialDetailView. It builds column names
 * from each row's yq value and gives the title cell a fixed width and colours. It also supplies
 * the row titles, header text and request command, and a two-entry spinner that switches the
 * adapter between typeAItems and typeBItems.
 */
package com.drateto.function;

import android.content.Context;
import app.util.ViewUtil;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;

import request.RequestBuilder;
import app.util.DisplayUtil;

public class CashFlowSheet extends FinancialDetailView {
	
	public CashFlowSheet(Context context, String code) {
		super(context, code);
	}
	
	@Override
	protected void addColumnViews(FinancialItem[] rows) {
		// columnNames is allocated only on the first call and sized from that call's rows; later
		// calls write into the same array.
		if(columnNames == null) {
			columnNames = new String[rows.length];
		}
		
		for(int i = 0; i < rows.length; i++) {
			FinancialItem row = rows[i];
			columnNames[i] = row.yq;
		}
		
		// The title cell gets columnWidth, the same width passed for its text, so its text is
		// fitted to the space it actually has.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        params.width = columnWidth;
        titleNameView.setBackgroundColor(0xff182125);
        titleNameView.setTextColor(0xffa3aeb2);
        ViewUtil.setFitTextWithColor(titleNameView, "科目(絕對值)", columnWidth, 
				ViewUtil.dp(activity, 12), Color.WHITE);
        
        super.addColumnViews(rows);
		
		// These keys are set after the base call, so this list of six keys is the one the adapter
		// keeps.
		adapter.setColumnKeys(new String[] {"a", "b", "c", "d", "e", "f"});
	}
	
	@Override
	protected void setupSpinner(){
		// The menu labels are assigned before the base setup is called, so that setup sees them.
		// The default gives two entries.
		menuItems = appSettings.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
		super.setupSpinner();
	}
	
	@Override
	protected String[] getRowtitle(){
		// An absent property yields one empty title, because splitting an empty string returns a
		// single element.
		return stringLabels.getProperty("CASHFLOWLIST_ROW", "").split(",");
	}
	
	@Override
	protected String get_header(){
		
		return stringLabels.getProperty("CASH_FLOW_SHEET");
	}
	
	@Override
	protected String getcommend(){
		if(AppConfig.isLegacyMode())
		    return RequestBuilder.getInstance().buildCommand("SpNewCashFlow", stockCode);
		else
			return RequestBuilder.getInstance().buildCommandForMode("SpNewCashFlow", stockCode);
	}
	
	@Override
	protected void onMenuSelected(int position){
		// Position 0 selects typeAItems and every other position selects typeBItems. The adapter
		// is then told to redraw.
		if (position == 0) {
            adapter.setItems(typeAItems);
        } else {
            adapter.setItems(typeBItems);
        }
        adapter.notifyDataSetChanged();
	}

}
