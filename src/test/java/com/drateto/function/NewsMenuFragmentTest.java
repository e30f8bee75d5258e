package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news menu: a channel picked opens the channel's news list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsMenuFragmentTest {

	@Test
	public void pickingAChannelOpensItsNewsList() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		NewsMenuFragment fragment = new NewsMenuFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		GridView channels = fragment.requireView().findViewById(IdRes.content);

		channels.performItemClick(null, 1, 1);
		assertEquals(1, host.events.size());
		assertEquals("FinanceNewsList", host.events.get(0).getString("FunctionEvent"));
		assertEquals("Company", host.events.get(0).getBundle("Config").getString("FunctionID"));
		assertEquals("公司新聞", host.events.get(0).getBundle("Config").getString("FunctionName"));
	}
}
