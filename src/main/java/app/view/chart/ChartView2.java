package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of dealer buying and selling. */
public class ChartView2 extends View {

	public ChartView2(Context context) {
		super(context);
	}

	public ChartView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
