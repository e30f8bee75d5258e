package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.widget.GridView;

import com.drateto.variable.object.EnumSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news menu: a channel picked opens the channel's news list, which lists the server's news of that channel; a row opens its item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsMenuFragmentTest {
	private Process server;

	/** Screens open by their event names, as in MainActivity, and in its content (BaseActivity's showFragmentOnContent). */
	public static class MainHost extends FunctionTestHost {
		@Override
		public EnumSet.EventType getEventType(String eventName) {
			return EnumSet.EventType.CUSTOM_FUNCTION;
		}

		@Override
		public void showFragmentOnContent(Bundle args, int flag, androidx.fragment.app.Fragment fromFragment) {
			FragmentLauncher.show(this, getSupportFragmentManager(), android.R.id.content, args, fromFragment, flag);
		}
	}

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	@Test
	public void pickingAChannelListsItsNewsAndARowShowsIt() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		MainHost host = Robolectric.buildActivity(MainHost.class).setup().get();
		NewsMenuFragment fragment = new NewsMenuFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		GridView channels = fragment.requireView().findViewById(IdRes.content);

		channels.performItemClick(null, 1, 1);
		assertEquals(1, host.events.size());
		Bundle event = host.events.get(0);
		assertEquals("公司新聞", event.getBundle("Config").getString("FunctionName"));
		FragmentLauncher.show(host, host.getSupportFragmentManager(), android.R.id.content, event, fragment, 0);
		host.getSupportFragmentManager().executePendingTransactions();
		FinanceNewsListFragment list = (FinanceNewsListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		FunctionTestHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
		// the Company channel's news, newest first
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("Formosa Chips reports quarterly revenue", list.getAdapter().items.get(0).getValue());

		list.getRecyclerView().getOnItemClickListener().onItemClick(null, 0);
		host.getSupportFragmentManager().executePendingTransactions();
		android.view.View detail = host.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
		android.widget.TextView text = detail.findViewById(IdRes.news_details_content);
		FunctionTestHost.waitFor(() -> text.getText().length() > 0);
		assertEquals("2024/01/05 10:15 Formosa Chips reports quarterly revenue",
				((android.widget.TextView) detail.findViewById(IdRes.news_details_title)).getText().toString());
		assertEquals("Quarterly revenue rose against the quarter before.", text.getText().toString());
	}
}
