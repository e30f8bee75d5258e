package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavia.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.customlist.CustomStockUtility;
import app.ui.MenuClickHandler;

/** The watch list (MENU_I3) and what its buttons open: the group editor. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	/** Logs in from the start, puts the stocks in the user's first group and opens the watch list once it shows the first. */
	private static MyDrateto openWatchList(WatchListTest test, String codes, String firstName) throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		test.server = FunctionTestHost.logInFromStart(main);
		CustomStockUtility.saveRaw(main, "1", "1:" + codes + "@2:@3:@4:@5:@", CustomStockUtility.getStockData(main).i(false));
		CustomStockUtility.setStockData(null);
		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		// the watch list asks for its stocks' quotes 100 ms after it shows
		ShadowLooper.idleMainLooper();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), firstName));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), firstName));
		return main;
	}

	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(0, 0, action, 295, y, 0);
	}

	@Test
	public void theGroupEditorReordersAndRemovesTheGroupsStocks() throws Exception {
		MyDrateto main = openWatchList(this, "2330,2317,0050", "Formosa Chips");
		View settings = main.getSupportActionBar().getCustomView().findViewById(IdRes.right);
		FunctionTestHost.waitFor(settings::isEnabled);
		settings.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListEditManager);
		// the group's alerts come back first: their reply, which replaces the editor's empty alerts, redraws the rows,
		// which would drop a drag under way
		FinanceListEditManager editor = (FinanceListEditManager) screen(main);
		android.os.Bundle noAlertsYet = editor.alertDataBundle;
		FunctionTestHost.waitFor(() -> editor.alertDataBundle != noAlertsYet);
		RecyclerView rows = screen(main).requireView().findViewWithTag("ListviewDrag");
		// 2317 checked for removal; 0050 dragged by its move handle above the two others
		rows.getChildAt(1).findViewWithTag("ImageDelete").performClick();
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 120));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -5));
		rows.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -5));
		main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_left).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Taiwan 50 ETF"));
		assertEquals("0050,2330", CustomStockUtility.getGroupValue("1"));
		assertEquals(false, FunctionTestHost.shows(screen(main).requireView(), "Harbor Precision"));
	}
}
