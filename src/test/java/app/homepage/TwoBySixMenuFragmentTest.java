package app.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.drateto.function.FunctionTestHost;
import com.drateto.variable.object.AppConfig;
import com.dralavia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import action.ActionHub;
import app.menu.TradeFileBridge;
import storage.PreferenceStore;

/** The 2x6 home menu: two pages of six functions, defaulted once and kept, and its sort button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoBySixMenuFragmentTest {

	@Test
	public void firstVisitKeepsTheDefaultPagesAndSortOpensTheEditor() {
		AppConfig.appCode = "APP";
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		// the trade library's host, as the start (TradeMainActivity) hands it to the screens
		ActionHub.dispatcher = new TradeFileBridge(host);
		TwoBySixMenuFragment fragment = new TwoBySixMenuFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ((ViewPager) fragment.requireView().findViewById(R.id.viewpager)).getAdapter().getCount());
		PreferenceStore prefs = new PreferenceStore(host);
		prefs.load();
		assertEquals("證券下單,零股下單,委託回報,成交回報,自選報價,庫存查詢",
				prefs.getString(TwoBySixMenuFragment.Companion.getNamePage1Key(), null));
		assertEquals("MENU_W3011,MENU_W3013,MENU_W3012,MENU_W3010,ADD,ADD",
				prefs.getString(TwoBySixMenuFragment.Companion.getCodePage2Key(), null));

		host.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left2).performClick();
		assertEquals("2X6MenuSort", host.events.get(host.events.size() - 1).getString("FunctionEvent"));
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
