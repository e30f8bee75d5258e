package com.drateto.function;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.nativeafter.FinancialItem;

import app.util.ViewUtil;
import request.RequestBuilder;

/**
 * A report of the financial report popup: the rows and header of its label key, from its query, one column per period,
 * quarterly or cumulative.
 */
public abstract class FinancialReportView extends FinancialDetailView {

	protected FinancialReportView(Context context, String code) {
		super(context, code);
	}

	/** The label key of its header, and with "_ROW" of its row titles (read while the super constructor lays out). */
	protected abstract String reportKey();

	/** The query of its data. */
	protected abstract String query();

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
		return stringLabels.getProperty(reportKey() + "_ROW", "").split(",");
	}

	@Override
	protected String get_header() {
		return stringLabels.getProperty(reportKey());
	}

	@Override
	protected String getcommend() {
		if (AppConfig.isLegacyMode())
			return RequestBuilder.getInstance().buildCommand(query(), stockCode);
		else
			return RequestBuilder.getInstance().buildCommandForMode(query(), stockCode);
	}

	@Override
	protected void onMenuSelected(int position) {
		adapter.setItems(position == 0 ? typeAItems : typeBItems);
		adapter.notifyDataSetChanged();
	}
}
