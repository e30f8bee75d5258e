package app.view.chart;

import android.content.Context;

/** Bar chart of values by month. */
public class MonthBarView extends ChartView {

	public MonthBarView(Context context) {
		super(context);
	}
}
