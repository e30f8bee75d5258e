package app.brokerage;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chip screens ask the quote server for the stock's depository figures and warrant prices and show them by date. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "h2000dp")
public class ChipScreensTest extends BrokerageScreenTest {
	@Test
	public void depositoryTableShowsEachWeek() throws Exception {
		NativeSpNewDepositFragment page = show(new NativeSpNewDepositFragment(), "2330");
		await("depository row", () -> texts(page).contains("24/01-1"));
		assertTrue(texts(page).toString(), texts(page).contains("70.38%"));
	}

	@Test
	public void warrantPriceShowsTheDaysFigures() throws Exception {
		WarrantPriceFragment page = show(new WarrantPriceFragment(), "2330");
		await("price rows", () -> texts(page).contains("2024/01/05"));
		assertTrue(texts(page).toString(), texts(page).contains("583.00"));
	}
}
