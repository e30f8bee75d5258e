package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Bar chart of buying and selling. */
public class InOutBarChartView extends View {

	public InOutBarChartView(Context context) {
		super(context);
	}

	public InOutBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
