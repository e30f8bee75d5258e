package app.view.chart;

import android.content.Context;

/** Second chart of the loan page. */
public class SecondChartView extends ChartView {

	public SecondChartView(Context context) {
		super(context);
	}
}
