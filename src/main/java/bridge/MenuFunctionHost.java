package bridge;

import android.app.Activity;
import android.content.Context;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/** Runs the rows of the order menu and opens orders for one stock. */
public interface MenuFunctionHost {

    /** Opens the order screen of the order-menu row at the given position. */
    void doMenuAction(IFunction function, Activity activity, int position);

    /** Opens the order for the stock with the trade type and price; false when it can't. */
    boolean openFunction(Context context, STKItem item, int tradeType, String price);
}
