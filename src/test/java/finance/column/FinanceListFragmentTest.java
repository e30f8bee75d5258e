/*
 * Stores group names and a raw custom-list save, shows FinanceListFragment in the content frame,
 * and drives its group picker dialog. It checks the preference written by a pick, the title text
 * and which content view is visible. The fragment is then detached and attached so its view is
 * rebuilt, and a second pick must act on the new view.
 */
package finance.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.drateto.variable.object.AppConfig;
import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.customlist.CustomStockUtility;
import app.util.PrefUtil;

/** The group button of the custom groups' quote list lists the groups; a pick keeps the group and shows its name. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListFragmentTest {

	/**
	 * The static stock data and the test host keep state across tests, so both are reset after
	 * each one.
	 */
	@After
	public void reset() {
		CustomStockUtility.setStockData(null);
		FunctionTestHost.endStart(null);
	}

	@Test
	public void aPickedGroupIsKeptAndNamed() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		// the login names the groups
		PrefUtil.putString(main, "LIST_NAME_" + AppConfig.appId + "_" + AppConfig.appVersion, "1:Tech,2:Cement");
		CustomStockUtility.saveRaw(main, "G1", "1:2330@2:1101,2317", "Tech@Cement");
		CustomStockUtility.setStockData(null);
		FinanceListFragment screen = new FinanceListFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();

		screen.requireView().findViewById(IdRes.BtnRight).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ArrayList<View> found = new ArrayList<>();
		// The group list is found by the content description "ListView", and the first match is
		// used.
		dialog.getWindow().getDecorView().findViewsWithText(found, "ListView", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		ListView groups = (ListView) found.get(0);
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("Tech", groups.getAdapter().getItem(0));

		// Position 1 is the second group. Its id 2 must be stored under the GID key, and its name
		// Cement must become the title.
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
		assertEquals("2", PrefUtil.getString(main, "GID_" + AppConfig.appName + "_" + AppConfig.appVariant));
		assertEquals("Cement", ((TextView) screen.requireView().findViewById(IdRes.text)).getText().toString());
		assertEquals(View.VISIBLE, screen.requireView().findViewById(IdRes.content_layout).getVisibility());
		assertFalse(dialog.isShowing());

		// back on the screen, its view made anew: a pick shows the new view's list
		main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
		screen.requireView().findViewById(IdRes.BtnRight).performClick();
		found.clear();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "ListView", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		groups = (ListView) found.get(0);
		groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
		// After the reattach, picking the first group must show the expandable list in the new
		// view, not in the detached one.
		assertEquals(View.VISIBLE, screen.requireView().findViewById(IdRes.expanablelistview).getVisibility());
	}
}
