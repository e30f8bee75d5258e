/*
 * Commission-order popup variant that only supplies `BaseCommissionOrderPopup` with skin colors
 * for the close, buy and sell buttons. It also supplies drawables for menu items and the list,
 * plus a dark-gray menu text color. `getView` hands out the base class's root view.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.DrawableIds;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import theme.ThemeColors2;
import app.util.SkinUtility;

public class BottomMenuView extends BaseCommissionOrderPopup {

	public BottomMenuView(Activity act, STKItem stkItem, IFunction function, Bundle info) {
		super(act, stkItem, function, info);
	}

	@Override
	protected int getCloseButtonBackground() {
		return SkinUtility.getSkinColor(ThemeColors2.buttonBackground);
	}

	@Override
	protected int getSellOutBackground() {
		return SkinUtility.getSkinColor(ThemeColors2.sellBackground);
	}

	@Override
	protected int getBuyInBackground() {
		return SkinUtility.getSkinColor(ThemeColors2.buyBackground);
	}

	@Override
	protected int getMenuItemBackground() {
		return DrawableIds.bg_item_common_add_custom;
	}

	@Override
	protected int getMenuTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getListBackground() {
		return DrawableIds.bg_common_popwindow_head_v3;
	}

	@Override
	protected int getBackgroundColor() {
		// A fixed ARGB integer; it is negative because the alpha byte sets the sign bit.
		return -15064795;
	}

	public View getView() {
		return rootView;
	}
}
