package app.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drateto.function.FunctionTestHost;
import com.drateto.variable.object.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import action.ActionHub;
import app.menu.TradeFileBridge;
import storage.PreferenceStore;

/** The 2x6 home menu: two pages of six functions, defaulted once and kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoBySixMenuFragmentTest {
	@After
	public void reset() {
		AppConfig.appCode = null;
		ActionHub.dispatcher = null;
	}

	/** A later visit keeps the items the menus offer (the main menu's watch list, 自選報價) and makes the others additions. */
	@Test
	public void aLaterVisitKeepsTheItemsTheMenusOffer() {
		AppConfig.appCode = "APP";
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		ActionHub.dispatcher = new TradeFileBridge(host);
		for (int visit = 0; visit < 2; visit++) {
			host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TwoBySixMenuFragment()).commitNow();
			shadowOf(Looper.getMainLooper()).idle();
		}
		PreferenceStore prefs = new PreferenceStore(host);
		prefs.load();
		// no trade sign-in: its account items (the report and inventory queries) are not offered
		assertEquals("SO_Order,ODDLOT_ORDER,ADD,ADD,MENU_I3,ADD", prefs.getString(TwoBySixMenuFragment.Companion.getCodePage1Key(), null));
	}
}
