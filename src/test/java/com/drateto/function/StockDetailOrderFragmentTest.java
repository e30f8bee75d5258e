/*
 * Checks the stock-detail page order screen inside a FunctionTestHost activity. show() puts a new
 * StockDetailOrderFragment in place and lays out its list, so view holders exist for the drag. The
 * test pulls the private callback out of the list's ItemTouchHelper and calls it as a finished
 * drag would. It then reads the stored order, shows the screen again, and taps the bar's right
 * button to reset.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import storage.PreferenceStore;

/** The stock detail's page order: a dragged order is kept and shown again; reset brings back the default. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockDetailOrderFragmentTest {

	private FunctionTestHost host;
	private RecyclerView list;

	private String storedOrder() {
		PreferenceStore store = new PreferenceStore(host);
		store.open();
		// A missing key also reads as "", so after the reset an empty result can mean a removed
		// key or an empty one.
		return store.getString("StockDetailOrder", "");
	}

	/**
	 * Replacing the screen each time builds it anew, so the second show reads the order back from
	 * storage.
	 */
	private void show() {
		StockDetailOrderFragment fragment = new StockDetailOrderFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		list = fragment.requireView().findViewById(IdRes.stock_detail_setting_list);
		// Without a measure and layout the RecyclerView creates no view holders, and
		// findViewHolderForAdapterPosition would return null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
	}

	@Test
	public void aDraggedOrderIsKeptAndResetRestoresTheDefault() throws Exception {
		host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		show();
		assertEquals(6, list.getAdapter().getItemCount());

		// Drag the first page below the second, as the row's handle does, and let go.
		ItemTouchHelper helper = null;
		// ItemTouchHelper attaches itself to the list as an item decoration, so it is found by
		// scanning them.
		for (int i = 0; i < list.getItemDecorationCount(); i++)
			if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
		// The callback is private in ItemTouchHelper, so it is read by reflection.
		Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
		field.setAccessible(true);
		ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
		RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
		callback.onMove(list, first, list.findViewHolderForAdapterPosition(1));
		// clearView is what ItemTouchHelper calls when the finger lets go; the saved order is
		// checked right after this call.
		callback.clearView(list, first);
		// Five names each end in a comma; the sixth, fixed last page is not stored.
		assertEquals("DetailQuote,RTDiagram,TransactionDetail,BestFive,StockInfoMenu,", storedOrder());

		// Shown again, the screen lists the kept order with the fixed last page.
		show();
		assertEquals(6, list.getAdapter().getItemCount());

		host.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_right).performClick();
		// Idling runs the work that the reset button posts before the stored order is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", storedOrder());
	}
}
