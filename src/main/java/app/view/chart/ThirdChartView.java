package app.view.chart;

import android.content.Context;

/** Third chart of the loan page. */
public class ThirdChartView extends ChartView {

	public ThirdChartView(Context context) {
		super(context);
	}
}
