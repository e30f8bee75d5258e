package order;

import com.drateto.trade.order.BaseTrade;

/** The SO ROD order screen. */
public class SoOrderFragment extends BaseTrade {
	public SoOrderFragment() {
		super("SO", "ROD");
	}
}
