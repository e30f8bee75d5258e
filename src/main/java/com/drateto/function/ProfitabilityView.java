package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;

import app.util.ViewUtil;
import request.RequestBuilder;

/** The profitability ratios of the financial report popup: the "SpNewFinRatio1" query, one column per period, quarterly or cumulative. */
public class ProfitabilityView extends FinancialDetailView {

	public ProfitabilityView(Context context, String code) {
		super(context, code);
	}

	@Override
	protected void addColumnViews(FinancialItem[] rows) {
		if (columnNames == null) {
			columnNames = new String[rows.length];
		}
		for (int i = 0; i < rows.length; i++) {
			columnNames[i] = rows[i].yq;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
		titleNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		params.width = columnWidth;
		titleNameView.setBackgroundColor(colorBackground);
		ViewUtil.setFitTextWithColor(titleNameView, "科目", columnWidth, ViewUtil.dp(activity, 12), Color.WHITE);
		super.addColumnViews(rows);
		adapter.setColumnKeys(new String[] {"a", "b", "c", "d", "e", "f"});
	}

	@Override
	protected void setupSpinner() {
		menuItems = appSettings.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
		super.setupSpinner();
	}

	@Override
	protected String[] getRowtitle() {
		return stringLabels.getProperty("PROFITABILITY_ROW", "").split(",");
	}

	@Override
	protected String get_header() {
		return stringLabels.getProperty("PROFITABILITY");
	}

	@Override
	protected String getcommend() {
		if (AppConfig.isLegacyMode())
			return RequestBuilder.getInstance().buildCommand("SpNewFinRatio1", stockCode);
		else
			return RequestBuilder.getInstance().buildCommandForMode("SpNewFinRatio1", stockCode);
	}

	@Override
	protected void onMenuSelected(int position) {
		adapter.setItems(position == 0 ? typeAItems : typeBItems);
		adapter.notifyDataSetChanged();
	}
}
