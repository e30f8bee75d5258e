package app.view.chart;

import android.content.Context;

/** Bar chart of buying and selling. */
public class InOutBarChartView extends ChartView {

	public InOutBarChartView(Context context) {
		super(context);
	}
}
