package app.popup;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/** Menu of finance functions for one stock (the rows its bundle's flags pick). */
public class FinanceMenuView extends StockMenuView {

	public FinanceMenuView(Activity activity, STKItem stkItem, IFunction function, Bundle info, boolean customFlag) {
		super(activity, stkItem, function, info, customFlag);
	}
}
