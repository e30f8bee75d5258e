package app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Chart of a balance sheet. */
public class CustomListPicker extends View {

	public CustomListPicker(Context context) {
		super(context);
	}

	public CustomListPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
