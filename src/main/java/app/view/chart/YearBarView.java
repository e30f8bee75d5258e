package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Bar chart of values by year. */
public class YearBarView extends View {

	public YearBarView(Context context) {
		super(context);
	}

	public YearBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
