package app.view.chart;

import android.content.Context;

/** Chart of a balance sheet. */
public class CustomListPicker extends ChartView {

	public CustomListPicker(Context context) {
		super(context);
	}
}
