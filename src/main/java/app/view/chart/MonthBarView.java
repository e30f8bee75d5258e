package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Bar chart of values by month. */
public class MonthBarView extends View {

	public MonthBarView(Context context) {
		super(context);
	}

	public MonthBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
