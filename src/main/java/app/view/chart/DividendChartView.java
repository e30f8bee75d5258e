package app.view.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeDividenditem;

import java.util.ArrayList;

/** Stacked bars of the dividends by year: cash, then stock from surplus, then stock from reserve. */
public class DividendChartView extends ChartView {

	public DividendChartView(Context context) {
		super(context);
	}

	/** The years, latest first, go from the right. */
	public void setData(ArrayList<NativeDividenditem> dividends, int[] barColors) {
		if (dividends == null || dividends.isEmpty()) {
			return;
		}
		itemCount = Math.min(maxItemCount, dividends.size());
		leftSeriesCount = 3;
		itemLabels = new String[itemCount];
		float[][] bars = new float[3][itemCount];
		leftVisible = new boolean[3][itemCount];
		for (int i = 0; i < itemCount; i++) {
			NativeDividenditem dividend = dividends.get(i);
			int slot = itemCount - 1 - i;
			itemLabels[slot] = dividend.rentYear == null ? "" : dividend.rentYear;
			String[] parts = {dividend.cash, dividend.surplus, dividend.reserve};
			for (int series = 0; series < 3; series++) {
				try {
					bars[series][slot] = Float.parseFloat(parts[series].replace(",", ""));
					leftVisible[series][slot] = true;
				} catch (RuntimeException e) {
					// no such dividend that year
				}
			}
		}
		hasRawData = true;
		setLeftData(bars, barColors, STYLE_STACKED, 5, FORMAT_PLAIN, "");
	}
}
