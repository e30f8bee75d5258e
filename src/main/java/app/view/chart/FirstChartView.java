package app.view.chart;

import android.content.Context;

/** First chart of the loan page. */
public class FirstChartView extends ChartView {

	public FirstChartView(Context context) {
		super(context);
	}
}
