package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Bar chart of dividends by year. */
public class DividendChartView extends View {

	public DividendChartView(Context context) {
		super(context);
	}

	public DividendChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
