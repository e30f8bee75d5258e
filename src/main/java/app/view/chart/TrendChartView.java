package app.view.chart;

import android.content.Context;

/** Line chart of yearly values. */
public class TrendChartView extends ChartView {

	public TrendChartView(Context context) {
		super(context);
	}
}
