package speedorder;

import com.drateto.trade.order.BaseTrade;

/** The FO ROD order screen. */
public class FuturesSpeedOrderFragment extends BaseTrade {
	public FuturesSpeedOrderFragment() {
		super("FO", "ROD");
	}
}
