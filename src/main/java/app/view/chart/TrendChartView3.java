package app.view.chart;

import android.content.Context;

/** Line chart of solvency figures. */
public class TrendChartView3 extends ChartView {

	public TrendChartView3(Context context) {
		super(context);
	}
}
