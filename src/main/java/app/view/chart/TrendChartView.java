package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Line chart of yearly values. */
public class TrendChartView extends View {

	public TrendChartView(Context context) {
		super(context);
	}

	public TrendChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
