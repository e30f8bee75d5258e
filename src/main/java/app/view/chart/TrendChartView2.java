package app.view.chart;

import android.content.Context;

/** Line chart of profit and loss figures. */
public class TrendChartView2 extends ChartView {

	public TrendChartView2(Context context) {
		super(context);
	}
}
