/*
 * Checks fraction, volume and price text, and the order price picked from the item's limits.
 */
package util;

import static org.junit.Assert.assertEquals;

import com.drateto.variable.object.STKItem;
import org.junit.Test;

public class PriceFormatUtilTest {

	@Test
	public void pricesAndVolumesShowAsTheQuoteScreensWriteThem() {
		// 12.5 over 32 gives 16/32. For 12.99, 0.99 × 32 = 31.68, which rounds to a whole unit and
		// gives 13.
		assertEquals("12 16/32", PriceFormatUtil.toFraction(null, "12.5", "32"));
		assertEquals("3", PriceFormatUtil.toFraction(null, "3.0", "8"));
		assertEquals("-0 16/32", PriceFormatUtil.toFraction(null, "-0.5", "32"));
		assertEquals("13", PriceFormatUtil.toFraction(null, "12.99", "32"));
		assertEquals("1,234,567", PriceFormatUtil.formatVolume(null, "1", "1234567"));
		assertEquals("--", PriceFormatUtil.formatVolume(null, "1", null));
		assertEquals("--", PriceFormatUtil.formatPrice(" "));
	}

	@Test
	public void aMarketOrderTakesTheLimitPriceOfItsSide() {
		STKItem item = new STKItem();
		item.limitUpPrice = "110";
		item.limitDownPrice = "90";
		// With the escaped price text, oddbuy takes the limit-up price and sell the limit-down
		// price. A numeric price passes through unchanged.
		assertEquals("110", PriceFormatUtil.buildOrderPrice(item, "\u5e02\u50f9", "oddbuy"));
		assertEquals("90", PriceFormatUtil.buildOrderPrice(item, "\u5e02\u50f9", "sell"));
		assertEquals("101.5", PriceFormatUtil.buildOrderPrice(item, "101.5", "buy"));
	}
}
