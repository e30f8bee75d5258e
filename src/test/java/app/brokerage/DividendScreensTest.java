package app.brokerage;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dividend screens ask the quote server for the stock's dividends and list them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DividendScreensTest extends BrokerageScreenTest {
	@Test
	public void exDividendListShowsEachDate() throws Exception {
		DividendListFragment page = show(new DividendListFragment(), "2330");
		await("ex-dividend rows", () -> texts(page).contains("2023/12/14"));
		assertTrue(texts(page).contains("3.50"));
	}
}
