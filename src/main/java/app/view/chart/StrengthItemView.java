package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** One row of the strength list. */
public class StrengthItemView extends View {

	public StrengthItemView(Context context) {
		super(context);
	}

	public StrengthItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
