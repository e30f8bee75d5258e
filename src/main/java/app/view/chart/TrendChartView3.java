package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Line chart of solvency figures. */
public class TrendChartView3 extends View {

	public TrendChartView3(Context context) {
		super(context);
	}

	public TrendChartView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
