package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The market info (event AfterMarketInfoFrame): a list of the market detail menu; a row opens its function. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketInfoFragmentTest {
	@Test
	public void aRowOpensItsFunction() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		Fragment fragment = FragmentLauncher.createScreen("AfterMarketInfoFrame");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) fragment.requireView();
		assertEquals(2, list.getAdapter().getCount());
		TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(IdRes.item);
		assertEquals("決策選單", second.getText().toString());

		list.performItemClick(null, 1, 1);
		assertEquals("DecisionFrame", host.events.get(host.events.size() - 1).getString("FunctionEvent"));
	}
}
