/*
 * Changes CommonMenuView only through its colour hooks: black item text, plus colour resources for
 * the list, head, items and buttons. The close and add buttons share stock_menu_button, so
 * changing it recolours both.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/** Menu of one stock: the common stock menu in the menu popup's colours. */
public class StockMenuView extends CommonMenuView {

	public StockMenuView(Activity activity, STKItem stkItem, IFunction function, Bundle info) {
		super(activity, stkItem, function, info);
	}

	/**
	 * customFlag is only passed on to CommonMenuView; FinanceMenuView uses this form.
	 */
	public StockMenuView(Activity activity, STKItem stkItem, IFunction function, Bundle info, boolean customFlag) {
		super(activity, stkItem, function, info, customFlag);
	}

	@Override
	protected int getItemTextColor() {
		// Unlike the other hooks, this one returns a colour value, not a resource id.
		return Color.BLACK;
	}

	@Override
	protected int getListBackground() {
		return R.color.stock_menu_list;
	}

	@Override
	protected int getHeadBackground() {
		return R.color.stock_menu_head;
	}

	@Override
	protected int getCloseButtonBackground() {
		return R.color.stock_menu_button;
	}

	@Override
	protected int getAddButtonBackground() {
		return R.color.stock_menu_button;
	}

	@Override
	protected int getItemBackground() {
		return R.color.stock_menu_item;
	}
}
