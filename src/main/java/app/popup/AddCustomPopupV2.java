/*
 * Variant of the add-to-custom-list popup that gives `BaseCustomAddView` its styling and data
 * through overridden hooks. The list shows only enabled custom lists of the base class's
 * `listType`. The count is visible, and a top close button uses the skin title color. The title
 * shows the stock code or name depending on market type.
 */
package app.popup;

import app.customlist.CustomListUtil;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.drateto.function.DrawableIds;
import com.drateto.function.IdRes;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import theme.ThemeColors2;
import app.util.DisplayUtil;
import app.util.SkinUtility;

public class AddCustomPopupV2 extends BaseCustomAddView {

    private final String tagName = "CommonAddCustomViewV2";

    private final boolean debugFlag = false;

    public AddCustomPopupV2(Activity act, IFunction function, Bundle info, STKItem stkItem) {
        super(act, function, info, stkItem);
    }

    public View getView() {
        return popupView;
    }

    @Override
    protected int getHeaderButtonBackground() {
        return DrawableIds.selector_btn_ios_black;
    }

    @Override
    protected void initHeaderExtras() {
        // Binds the header close button, gives it a 40 dp height and shows it. The label is fitted
        // into a quarter of the screen width (270 px on a 1080 px screen) at 14 dp text.
        confirmButton = popupView.findViewById(IdRes.head_close_button);
        confirmButton.setBackgroundResource(DrawableIds.selector_btn_ios_black);
        confirmButton.getLayoutParams().height = (int) DisplayUtil.dpToPx(activity, 40);
        DisplayUtil.setAutoTextWithColor(confirmButton, labels.getProperty("CLOSE"),(int) DisplayUtil.getScreenWidth(activity) / 4,
                DisplayUtil.dpToPx(activity, 14), SkinUtility.getSkinColor(ThemeColors2.titleText));
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setContentDescription("關閉");
    }

    @Override
    protected int getFullTextColor() {
        return Color.DKGRAY;
    }

    @Override
    protected int getCountVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void initList() {
        // Filters by the `listType` chosen in the base class, unlike V4, which asks for all types.
        items = CustomListUtil.getEnabledListNames(activity, listType);
    }

    @Override
    protected int getItemBackground() {
        return DrawableIds.shape_popup_background_white;
    }

    @Override
    protected int getItemTextColor() {
        return SkinUtility.getSkinColor(ThemeColors2.itemText);
    }

    @Override
    protected int getListBackground() {
        return DrawableIds.shape_popup_background_01;
    }

    @Override
    protected void initListStyle() {

    }

    @Override
    protected int getHeaderBackground() {
        return DrawableIds.shape_popup_background_01;
    }

    @Override
    protected String getTitle() {
        // Market types "11", "12" and "13" show the stock code. A null market type, or any other
        // value, shows the name.
        if (stock.marketType != null && (stock.marketType.equals("11") || stock.marketType.equals("12") || stock.marketType.equals("13"))) {
            return stock.code;
        } else {
            return stock.name;
        }
    }

}
