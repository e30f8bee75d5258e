package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Bar chart of holdings. */
public class HoldingBarChartView extends View {

	public HoldingBarChartView(Context context) {
		super(context);
	}

	public HoldingBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
