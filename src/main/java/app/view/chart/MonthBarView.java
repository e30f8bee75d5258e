/*
 * setData fills the item count, labels and visibility arrays that ChartView draws from, then
 * passes the revenue as stacked bars on the left axis and the growth rate as a percent line on the
 * right.
 */
package app.view.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;

import java.util.ArrayList;

/** Bar chart of revenue by month (mode 0 the month's, 1 the year to date) with the growth rate as a line. */
public class MonthBarView extends ChartView {

	public MonthBarView(Context context) {
		super(context);
	}

	/** The months, latest first, go from the right. */
	public void setData(ArrayList<NativeMISMonthIncomeItem> items, int[] barColors, int[] lineColors, int mode) {
		// A null or empty list returns before any field changes, so the chart keeps what it was
		// last given.
		if (items == null || items.isEmpty()) {
			return;
		}
		itemCount = Math.min(maxItemCount, items.size());
		leftSeriesCount = 1;
		rightSeriesCount = 1;
		itemLabels = new String[itemCount];
		float[][] bars = new float[1][itemCount];
		float[][] rates = new float[1][itemCount];
		leftVisible = new boolean[1][itemCount];
		rightVisible = new boolean[1][itemCount];
		for (int i = 0; i < itemCount; i++) {
			NativeMISMonthIncomeItem item = items.get(i);
			// Slots run backwards: with 3 items, item 0 (the latest) lands in slot 2 at the right
			// and item 2 in slot 0.
			int slot = itemCount - 1 - i;
			itemLabels[slot] = item.date == null ? "" : item.date;
			bars[0][slot] = number(mode == 0 ? item.income : item.total_income);
			leftVisible[0][slot] = true;
			rates[0][slot] = number(item.add_rate);
			// A month with no rate gets no point on the line, while every month's bar is shown.
			rightVisible[0][slot] = item.add_rate != null;
		}
		hasRawData = true;
		setLeftData(bars, barColors, STYLE_STACKED, 5, FORMAT_PLAIN, "");
		setRightData(rates, lineColors, STYLE_MAX, 5, FORMAT_PERCENT, "");
	}

	private static float number(String text) {
		try {
			// Commas and percent signs go first, so "1,234" gives 1234 and "12.5%" gives 12.5;
			// null or other text gives 0.
			return Float.parseFloat(text.replace(",", "").replace("%", ""));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
