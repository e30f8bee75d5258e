package app.view.chart;

import android.content.Context;

/** Bar chart of values by year. */
public class YearBarView extends ChartView {

	public YearBarView(Context context) {
		super(context);
	}
}
