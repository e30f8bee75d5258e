package app.view.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.object.nativeafter.PMPortfolio;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart by period: revenue by month (a series a year, function 0 the month's revenue, 1 the year's total to it), or
 * a portfolio by month (its holdings' money stacked).
 */
public class YearBarView extends ChartView {

	public YearBarView(Context context) {
		super(context);
	}

	/**
	 * The months of the statements (one a year, latest first), a bar a month, each year's figure of the month stacked in
	 * its series, coloured in the statements' order; the months run as the list's rows, December first, so January
	 * goes to the left.
	 */
	public void setData(ArrayList<NativeMISMonthIncome> statements, int[] barColors, int functionIndex) {
		if (statements == null || statements.isEmpty()) {
			return;
		}
		itemCount = 12;
		leftSeriesCount = statements.size();
		itemLabels = new String[itemCount];
		float[][] bars = new float[leftSeriesCount][itemCount];
		leftVisible = new boolean[leftSeriesCount][itemCount];
		for (int slot = 0; slot < itemCount; slot++) {
			itemLabels[slot] = (slot + 1) + "月";
			for (int year = 0; year < leftSeriesCount; year++) {
				for (NativeMISMonthIncomeItem item : statements.get(year).items) {
					if (item.date != null && item.date.endsWith(String.format("/%02d", slot + 1))) {
						try {
							bars[year][slot] = Float.parseFloat((functionIndex == 0 ? item.income : item.total_income).replace(",", ""));
							leftVisible[year][slot] = true;
						} catch (RuntimeException e) {
							// a month without this figure has no bar
						}
					}
				}
			}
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
