package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** One row of the trend list. */
public class TrendItemView extends View {

	public TrendItemView(Context context) {
		super(context);
	}

	public TrendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
