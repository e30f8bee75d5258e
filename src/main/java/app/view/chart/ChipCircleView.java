package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Ring chart of chip shares. */
public class ChipCircleView extends View {

	public ChipCircleView(Context context) {
		super(context);
	}

	public ChipCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
