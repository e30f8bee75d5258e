package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Third chart of the loan page. */
public class ThirdChartView extends View {

	public ThirdChartView(Context context) {
		super(context);
	}

	public ThirdChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
