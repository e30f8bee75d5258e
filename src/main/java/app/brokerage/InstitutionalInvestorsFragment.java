/*
 * Supplies the base entry-exit fragment with the value of the "INSTITUTIONAL_INVESTORS" property
 * and picks its content per item: InstitutionalTradeFragment when StockTypeUtil.isSpecialType
 * accepts the item's type, otherwise InstitutionFragment.
 */
package app.brokerage;

import com.drateto.function.BaseFragment;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypeUtil;

/*
 * 三大法人
 */
public class InstitutionalInvestorsFragment extends BaseEntryExitFragment {

    @Override
    protected String getPropertyKey() {
        return getProperties(context).getProperty("INSTITUTIONAL_INVESTORS");
    }

    @Override
    protected BaseFragment createContentFragment(STKItem item) {
        return StockTypeUtil.isSpecialType(context, item.type)
                ? new InstitutionalTradeFragment()
                : new InstitutionFragment();
    }

}
