package bridge;

import android.app.Activity;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/** Opens the order screens: a row of the order menu, or an order for one stock. */
public interface MenuFunctionHost {

    /** Opens the order screen of the order-menu row at the given position. */
    void doMenuAction(IFunction function, Activity activity, int position);

    /** Opens the order screen for the stock with the trade type and price; false when it can't. */
    boolean openFunction(Activity activity, STKItem item, int tradeType, String price);
}
