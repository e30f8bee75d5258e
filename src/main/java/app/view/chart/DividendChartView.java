package app.view.chart;

import android.content.Context;

/** Bar chart of dividends by year. */
public class DividendChartView extends ChartView {

	public DividendChartView(Context context) {
		super(context);
	}
}
