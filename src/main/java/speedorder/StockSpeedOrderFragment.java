package speedorder;

import com.drateto.trade.order.BaseTrade;

/** The SO ROD order screen. */
public class StockSpeedOrderFragment extends BaseTrade {
	public StockSpeedOrderFragment() {
		super("SO", "ROD");
	}
}
