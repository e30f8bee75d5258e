package app.brokerage;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dividend screens ask the quote server for the stock's dividends and list them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "h2000dp")
public class DividendScreensTest extends BrokerageScreenTest {
	@Test
	public void exDividendListShowsEachDate() throws Exception {
		DividendListFragment page = show(new DividendListFragment(), "2330");
		await("ex-dividend rows", () -> texts(page).contains("2023/12/14"));
		assertTrue(texts(page).contains("3.50"));
	}

	@Test
	public void yearlyDividendsShowEachYear() throws Exception {
		EveryYearDividendPage page = show(new EveryYearDividendPage(), "2330");
		await("dividend years", () -> texts(page).contains("2022"));
		assertTrue(texts(page).toString(), texts(page).contains("13.50"));
	}
}
