package app.adapter;

import android.app.Activity;
import android.view.View;

/** Legend rows under the balance sheet chart; the same rows as BalanceSheetAdapter's. */
public class BalanceChartAdapter extends BalanceSheetAdapter {

	public BalanceChartAdapter(Activity activity, View chart) {
		super(activity, chart);
	}
}
