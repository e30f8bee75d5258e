package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** First chart of the loan page. */
public class FirstChartView extends View {

	public FirstChartView(Context context) {
		super(context);
	}

	public FirstChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
