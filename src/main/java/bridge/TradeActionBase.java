package bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

/** What the app asks of the trade library about one stock or one trade menu: labels, menus and orders. */
public abstract class TradeActionBase implements MenuFunctionHost {

    /** Opens the order of the trade type for the stock; false when it can't. */
    public abstract boolean matchTradeLabelStyled(Context context, STKItem item, int tradeType, String name, boolean underlineRed);

    /** Opens the order of the trade type for the stock at the price; false when it can't. */
    public abstract boolean matchTradeLabel(Context context, STKItem item, int tradeType, String price);

    public abstract boolean isTradableItem(STKItem item);

    /** Shows a price of the stock in the colour of its move. */
    public abstract void bindTradeLabel(View view, STKItem item, String itemKey, int origin);

    public abstract void showMenuPopup(Activity activity, View anchor);

    /** The rows of the order menu. */
    public abstract String[] getFunctionNames(Context context);

    public abstract String[] getOrderMenu(STKItem item, String dbType, String sessionType, String category);

    /** Runs the order-menu row at the position. */
    @Override
    public abstract void doMenuAction(IFunction function, Activity activity, int position);

    public String[] getOrderOptions(Context context) {
        return getFunctionNames(context);
    }

    public boolean isTradable(STKItem item) {
        return isTradableItem(item);
    }

    public void applyPriceColor(View view, STKItem item, String itemKey, int origin) {
        bindTradeLabel(view, item, itemKey, origin);
    }

    public boolean open(Context context, STKItem item, int tradeType, String name, boolean underlineRed) {
        return matchTradeLabelStyled(context, item, tradeType, name, underlineRed);
    }

    @Override
    public boolean openFunction(Context context, STKItem item, int tradeType, String price) {
        return matchTradeLabel(context, item, tradeType, price);
    }

    /** The broker chosen for a sub-brokerage market, or null. */
    public String getSelectedBroker(int market) {
        Bundle config = AppConfig.subBrokerageConfig;
        return config == null ? null : config.getString("Broker" + market);
    }

    public boolean isOnline(int market) {
        Bundle status = AppConfig.subBrokerageStatus;
        return status != null && status.getBoolean("Online" + market, false);
    }
}
