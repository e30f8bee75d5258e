/*
 * Merges and copies quote items with ByteUtil, and picks a change colour from a change string,
 * with up, down, flat and non-numeric cases.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.drateto.variable.object.STKItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ByteUtilTest {

	@Test
	public void aPushMergedIntoAQuoteKeepsTheFieldsItLacks() {
		STKItem quote = new STKItem();
		quote.code = "2330";
		quote.name = "TSMC";
		quote.deal = "600";
		STKItem push = new STKItem();
		push.deal = "601";
		// Merge overwrites only the fields the push sets, so deal becomes 601 and name stays TSMC.
		ByteUtil.merge(quote, push);
		assertEquals("TSMC", quote.name);
		assertEquals("601", quote.deal);
		// Copy takes the push's fields as they are, unset ones included, so name becomes null.
		ByteUtil.copy(quote, push);
		assertNull(quote.name);
	}

	@Test
	public void changeColourIsRedUpGreenDownWhiteFlatOrUnreadable() {
		assertEquals(ByteUtil.UP_COLOR, ByteUtil.getChangeColor("0.00", "1.5"));
		assertEquals(ByteUtil.DOWN_COLOR, ByteUtil.getChangeColor("0.00", "-0.01"));
		assertEquals(ByteUtil.FLAT_COLOR, ByteUtil.getChangeColor("0.00", "0"));
		// A change that is not a number, such as --, gives the flat colour, just as zero does.
		assertEquals(ByteUtil.FLAT_COLOR, ByteUtil.getChangeColor("0.00", "--"));
	}
}
