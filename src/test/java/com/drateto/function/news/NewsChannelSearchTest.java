package com.drateto.function.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.drateto.variable.object.ActivityCallbacks;
import com.drateto.variable.object.news.GetNewsData;
import com.drateto.widget.DratetoActionBarButton;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The news search screen: a keyword lists the news whose titles hold it, from the replacement quote server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsChannelSearchTest {
	public static class Host extends FunctionTestHost implements ActivityCallbacks {
		@Override
		public void setupBackButton(DratetoActionBarButton button) {
		}
	}

	private Process server;

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aKeywordListsTheNewsWhoseTitlesHoldIt() throws Exception {
		server = FunctionTestHost.connectQuoteServer();

		Host host = Robolectric.buildActivity(Host.class).setup().get();
		NewsChannelFragment fragment = new NewsChannelFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		((SearchView) fragment.requireView().findViewById(IdRes.search)).setQuery("Chip", true);

		Field adapterField = NewsChannelFragment.class.getDeclaredField("newsAdapter");
		adapterField.setAccessible(true);
		ArrayList<GetNewsData> shown = null;
		for (int i = 0; i < 300 && (shown == null || shown.isEmpty()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Object adapter = adapterField.get(fragment);
			java.lang.reflect.Method data = adapter.getClass().getDeclaredMethod("getNewsData");
			data.setAccessible(true);
			shown = (ArrayList<GetNewsData>) data.invoke(adapter);
		}
		assertEquals(2, shown.size());
		assertEquals("N1005", shown.get(0).newsId);
		assertEquals("N1004", shown.get(1).newsId);
	}
}
