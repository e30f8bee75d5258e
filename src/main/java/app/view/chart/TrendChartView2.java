package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Line chart of profit and loss figures. */
public class TrendChartView2 extends View {

	public TrendChartView2(Context context) {
		super(context);
	}

	public TrendChartView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
