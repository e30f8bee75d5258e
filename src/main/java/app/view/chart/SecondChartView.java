package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Second chart of the loan page. */
public class SecondChartView extends View {

	public SecondChartView(Context context) {
		super(context);
	}

	public SecondChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
