package speedorder;

import com.drateto.trade.order.BaseTrade;

/** The OP ROD order screen. */
public class OptionSpeedOrderFragment extends BaseTrade {
	public OptionSpeedOrderFragment() {
		super("OP", "ROD");
	}
}
