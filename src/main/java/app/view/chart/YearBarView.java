package app.view.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.PMPortfolio;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart by period: revenue by year (each year's months summed, function 0 their revenue, 1 their year-to-date
 * total), or a portfolio by month (its holdings' money stacked).
 */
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

	/** The months of the portfolio, latest first, each a bar of its holdings' money stacked. */
	public void setData(PMPortfolio portfolio) {
		if (portfolio == null || portfolio.items == null || portfolio.items.isEmpty()) {
			return;
		}
		itemCount = Math.min(maxItemCount, portfolio.items.size());
		leftSeriesCount = 1;
		for (Object month : portfolio.items) {
			leftSeriesCount = Math.max(leftSeriesCount, holdings(month).size());
		}
		itemLabels = new String[itemCount];
		float[][] bars = new float[leftSeriesCount][itemCount];
		leftVisible = new boolean[leftSeriesCount][itemCount];
		for (int i = 0; i < itemCount; i++) {
			int slot = itemCount - 1 - i;
			itemLabels[slot] = "";
			List<?> holdings = holdings(portfolio.items.get(i));
			for (int h = 0; h < holdings.size(); h++) {
				try {
					bars[h][slot] = Float.parseFloat(String.valueOf(holdings.get(h).getClass().getField("money").get(holdings.get(h))).replace(",", ""));
					leftVisible[h][slot] = true;
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a holding without money adds nothing
				}
			}
		}
		hasRawData = true;
		setLeftData(bars, leftColors, STYLE_STACKED, 5, FORMAT_PLAIN, "");
	}

	private static List<?> holdings(Object month) {
		try {
			Object list = month.getClass().getField("list").get(month);
			return list instanceof List ? (List<?>) list : new ArrayList<>();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return new ArrayList<>();
		}
	}
}
