/*
 * Saves one group string through the bridge and reads a group's codes back. The static AppConfig
 * app id and version are set before saving and cleared after each test, so later tests do not see
 * them. In the saved string, groups are split by '@', and each group is an id, a colon and
 * comma-separated codes.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.customlist.CustomListStore;

/** The host's custom-list store: the groups it saves ("gid:code,code@...") list their stocks again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomListBridgeTest {
	@After
	public void reset() {
		// Both statics are reset to null in one chained assignment.
		AppConfig.appId = AppConfig.appVersion = null;
	}

	@Test
	public void aSavedGroupListsItsStocks() {
		Application context = RuntimeEnvironment.getApplication();
		AppConfig.appId = "APP";
		AppConfig.appVersion = "1";
		CustomListStore store = new CustomListBridge(context, null);
		// Group 2 is saved with no codes after its colon.
		store.saveEntry(context, AppConfig.appId, AppConfig.appVersion, "1:2330,2317@2:", "");

		assertArrayEquals(new String[] {"2330", "2317"}, store.getCodesByGroup(context, "1"));
		// Group 9 is not in the saved string, so the lookup gives null rather than an empty array.
		assertNull(store.getCodesByGroup(context, "9"));
	}
}
