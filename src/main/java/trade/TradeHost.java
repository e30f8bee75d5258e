package trade;

/** An activity that hosts the trade screens and hands them its trade controller. */
public interface TradeHost {
	/** What the account screens ask of the trade side. */
	interface TradeController {
		/** Applies the certificate (CA) code the trade server gave; confirm asks the user first. */
		void applyCaCode(String caCode, boolean confirm);
	}

	TradeController getTradeController();
}
