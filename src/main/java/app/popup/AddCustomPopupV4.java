/*
 * Variant of the add-to-custom-list popup whose close button sits at the bottom instead of the
 * header. It lists enabled custom lists of every type and hides the count. The title comes from a
 * label key rather than from the stock. `initListStyle` removes the list margins and gives the
 * bottom bar the item background and a visible dark-gray underline.
 */
package app.popup;

import app.customlist.CustomListUtil;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import theme.ThemeColors2;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public class AddCustomPopupV4 extends BaseCustomAddView {

	private final String tagName = "CommonAddCustomViewV4";

	private final boolean debugFlag = false;
	
	private final String headerColorHex = "#ff5c6265";
	
	public AddCustomPopupV4(Activity act, IFunction function, Bundle info, STKItem stkItem) {
		super(act, function, info, stkItem);
	}

	public View getView() {
		return popupView;
	}

	@Override
	protected int getHeaderButtonBackground() {
		// Returns the skin color lookup for the button background key. `initHeaderExtras` passes
		// the same lookup to the close button.
		return SkinUtility.getSkinColor(ThemeColors2.buttonBackground);
	}

	@Override
	protected void initHeaderExtras() {
		cancelButton = popupView.findViewById(IdRes.bottom_close_button);
		cancelButton.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors2.buttonBackground));
		cancelButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
		// The label is fitted into the screen width minus 10 dp at 20 dp text. For example, 1080
		// px at density 3 gives 1050 px.
		DisplayUtil.setAutoTextWithColor(cancelButton, labels.getProperty("CLOSE"), (int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 10)), DisplayUtil.dpToPx(activity, 20), SkinUtility.getSkinColor(ThemeColors2.titleText));
		cancelButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getFullTextColor() {
		return Color.parseColor(headerColorHex);
	}

	@Override
	protected int getCountVisibility() {
		// GONE removes the count from the layout entirely rather than just hiding it.
		return View.GONE;
	}

	@Override
	protected void initList() {
		// Ignores the base `listType` and always asks for `ALL`.
		items = CustomListUtil.getEnabledListNames(activity, EnumSet.CustomListType.ALL);
	}

	@Override
	protected int getItemBackground() {
		return DrawableIds.bg_item_common_add_custom;
	}

	@Override
	protected int getItemTextColor() {
		return Color.DKGRAY;
	}

	@Override
	protected int getListBackground() {
		return DrawableIds.bg_common_popwindow_head_v3;
	}

	@Override
	protected void initListStyle() {
		ListView listView = popupView.findViewById(IdRes.listview);
		// The cast needs the list's parent to be a `LinearLayout`; any other parent throws
		// `ClassCastException`.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		LinearLayout linearLayout = (LinearLayout) popupView.findViewById(IdRes.bottom_close_button_layout);
		linearLayout.setBackgroundResource(getItemBackground());
		popupView.findViewById(IdRes.bottom_close_button_layout_underline).setBackgroundColor(Color.DKGRAY);
		popupView.findViewById(IdRes.bottom_close_button_layout_underline).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getHeaderBackground() {
		return DrawableIds.bg_common_popwindow_head_v3;
	}

	@Override
	protected String getTitle() {
		// The title is a fixed label, independent of the stock shown.
		return labels.getProperty("BASE_COMMON_SEARCH_VIEW_V2_CUSTOM_TITLE");
	}

}
