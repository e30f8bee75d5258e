/*
 * Checks that custom stock groups saved as raw strings come back as group values, membership and
 * names, and that clearing the store leaves no groups.
 */
package app.customlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.variable.object.portfolio.CustomStockData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomStockUtilityTest {

	@Test
	public void customGroupsAreStoredAndReadBack() {
		Application app = RuntimeEnvironment.getApplication();
		CustomStockUtility.saveRaw(app, "G7", "1:2330,2317@2:", "Tech@Bank");
		// Dropping the held data means the reads below are expected to be built from what saveRaw
		// stored.
		CustomStockUtility.setStockData(null);

		CustomStockData data = CustomStockUtility.getStockData(app);
		assertEquals("G7", data.gsn);
		// The test expects groups to be split on '@' and each id split from its value on ':'. So
		// "1:2330,2317" gives group 1 the value "2330,2317", and group 2 counts as present with an
		// empty value.
		assertEquals("2330,2317", CustomStockUtility.getGroupValue("1"));
		assertTrue(CustomStockUtility.containsGroup(app, "2"));
		assertFalse(CustomStockUtility.containsGroup(app, "3"));
		assertEquals("Bank", data.nameMap.get("2"));
	}

	@Test
	public void noStoredListsGiveNoGroups() {
		Application app = RuntimeEnvironment.getApplication();
		CustomStockUtility.clear(app);
		assertFalse(CustomStockUtility.getStockData(app).hasGroups());
	}
}
