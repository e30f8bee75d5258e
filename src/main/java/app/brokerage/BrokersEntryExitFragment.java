/*
 * Supplies the base entry-exit fragment with the value of the "BROKERS_ENTRY_EXIT" property and
 * picks its content per item: NativeSpNewWDealerFragment when StockTypeUtil.isSpecialType accepts
 * the item's type, otherwise BrokerageBuySellFragment.
 */
package app.brokerage;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;

/*
 * 券商進出
 */

public class BrokersEntryExitFragment extends BaseEntryExitFragment {

    @Override
    protected String getPropertyKey() {
        return getProperties(context).getProperty("BROKERS_ENTRY_EXIT");
    }

    @Override
    protected BaseFragment createContentFragment(STKItem item) {
        return StockTypeUtil.isSpecialType(context, item.type)
                ? new NativeSpNewWDealerFragment()
                : new BrokerageBuySellFragment();
    }

}
