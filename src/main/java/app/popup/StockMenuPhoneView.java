/*
 * Phone-layout stock menu that passes its arguments to the four-argument StockMenuView constructor
 * and keeps its colours.
 */
package app.popup;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/** Menu of one stock, phone layout. */
public class StockMenuPhoneView extends StockMenuView {

	public StockMenuPhoneView(Activity activity, STKItem stkItem, IFunction function, Bundle info) {
		super(activity, stkItem, function, info);
	}
}
