/*
 * Hosts the bargaining fragment in a test activity under Robolectric, lays its list out by hand
 * and checks the third row's date, volume text and bar view. The fragment is committed with
 * commitNow, so its view exists before the list is looked up.
 */
package app.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.drateto.function.mtkeasy.MarketOverview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bargaining list: one row a day with its date, its volume and the day's volume bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BargainingFragmentTest {

	@Test
	public void eachDayShowsItsDateVolumeAndBar() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		BargainingFragment fragment = new BargainingFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		ListView list = fragment.requireView().findViewById(IdRes.bargaining_listview);
		// A ListView creates its child rows only during layout, so without this measure and layout
		// pass getChildCount would be zero.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);

		// At 480 by 1600 all three days fit on screen, so each one has a child row.
		assertEquals(3, list.getChildCount());
		View fall = list.getChildAt(2);
		// The third row is the 10/3 day, and its volume shows with its minus sign, as -20.
		assertEquals("10/3", ((TextView) fall.findViewById(IdRes.minute_dateText)).getText().toString());
		assertEquals("-20", ((TextView) fall.findViewById(IdRes.minute_volumnText)).getText().toString());
		assertTrue(fall.findViewById(IdRes.minute_price_volumebar) instanceof MarketOverview);
	}
}
