package app.view.chart;

import android.content.Context;

/** Chart of dealer buying and selling. */
public class ChartView2 extends ChartView {

	public ChartView2(Context context) {
		super(context);
	}
}
