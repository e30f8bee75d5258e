package speedorder;

import com.drateto.trade.order.BaseTrade;

/** The EO ROD order screen. */
public class OverseasFuturesSpeedOrderFragment extends BaseTrade {
	public OverseasFuturesSpeedOrderFragment() {
		super("EO", "ROD");
	}
}
