package app.view.chart;

import android.content.Context;

/** Bar chart of holdings. */
public class HoldingBarChartView extends ChartView {

	public HoldingBarChartView(Context context) {
		super(context);
	}
}
