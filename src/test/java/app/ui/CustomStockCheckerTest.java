/*
 * Marks stocks as checked per group through the static CustomStockChecker, then checks the
 * per-group count and lookups, and that unchecking removes only the named stock.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomStockCheckerTest {

	@Test
	public void voiceAlertsAreKeptPerGroupAndCounted() {
		Application app = RuntimeEnvironment.getApplication();
		CustomStockChecker.setChecked(app, "1", "2330", true);
		CustomStockChecker.setChecked(app, "1", "2317", true);
		// Checking 2330 a second time adds nothing, so the count below stays at two.
		CustomStockChecker.setChecked(app, "1", "2330", true);
		assertEquals(2, CustomStockChecker.getCheckedCount(app, "1"));
		// Group 2 has no entries, so the same code reads as unchecked there.
		assertFalse(CustomStockChecker.isChecked(app, "2", "2330"));
		// Unchecking 2330 leaves 2317 in group 1 checked.
		CustomStockChecker.setChecked(app, "1", "2330", false);
		assertFalse(CustomStockChecker.isChecked(app, "1", "2330"));
		assertTrue(CustomStockChecker.isChecked(app, "1", "2317"));
	}
}
