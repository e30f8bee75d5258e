package app.view.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;

import java.util.ArrayList;

/** Bar chart of revenue by year: each year's months summed (function 0 their revenue, 1 their year-to-date total). */
public class YearBarView extends ChartView {

	public YearBarView(Context context) {
		super(context);
	}

	/** The years, latest first, go from the right. */
	public void setData(ArrayList<NativeMISMonthIncome> statements, int[] barColors, int functionIndex) {
		if (statements == null || statements.isEmpty()) {
			return;
		}
		itemCount = Math.min(maxItemCount, statements.size());
		leftSeriesCount = 1;
		itemLabels = new String[itemCount];
		float[][] bars = new float[1][itemCount];
		leftVisible = new boolean[1][itemCount];
		String field = functionIndex == 0 ? "income" : "total_income";
		for (int i = 0; i < itemCount; i++) {
			NativeMISMonthIncome statement = statements.get(i);
			int slot = itemCount - 1 - i;
			itemLabels[slot] = statement.year == null ? "" : statement.year;
			float sum = 0;
			if (statement.items != null) {
				for (Object month : statement.items) {
					try {
						sum += Float.parseFloat(String.valueOf(month.getClass().getField(field).get(month)).replace(",", ""));
					} catch (ReflectiveOperationException | RuntimeException e) {
						// a month without this figure adds nothing
					}
				}
			}
			bars[0][slot] = sum;
			leftVisible[0][slot] = true;
		}
		hasRawData = true;
		setLeftData(bars, barColors, STYLE_STACKED, 5, FORMAT_PLAIN, "");
	}
}
