/*
 * Opens news through the main activity after the start's login, by the menu code MENU_I9, its
 * first row and its channel grid, and then checks the channel's list, an article's page and the
 * zoom bar on both screens. The activity runs at a fixed 360×640 dp xhdpi screen, so the bar's
 * layout and the dp-to-px step of the zoom are the same on every run. The test starts its own
 * server process and destroys it in a finally block, while endStart gets null after the test.
 */
package com.drateto.function;

import static com.drateto.function.FunctionTestHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MenuClickHandler;

/** The news menu: a channel picked opens the channel's news list, which lists the server's news of that channel; a row opens its item. */
@RunWith(RobolectricTestRunner.class)
public class NewsMenuFragmentTest {

	@After
	public void closeQuoteServers() {
		// null because the test keeps its own process and destroys it itself, not through this
		// method.
		FunctionTestHost.endStart(null);
	}

	/** The bar's 返回, 縮小, title and 放大, each whole and readable, 返回 apart from 縮小. */
	private static void assertZoomBarReads(View bar) {
		// The last check requires 返回 to end strictly left of where 縮小 begins, so the two never
		// overlap or touch.
		TextView back = bar.findViewById(IdRes.actionbar_left), smaller = bar.findViewById(IdRes.actionbar_zoom_left);
		for (TextView text : new TextView[] {back, smaller, bar.findViewById(IdRes.actionbar_title), bar.findViewById(IdRes.actionbar_zoom_right)})
			assertTrue(text.getText() + "", FunctionTestHost.readsWhole(text));
		assertTrue(back.getRight() < smaller.getLeft());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void pickingAChannelListsItsNewsAndARowShowsIt() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			// 盤後資訊's 財經新聞, and its 公司新聞
			MenuClickHandler.handleMenuClick(main, "MENU_I9", "", main, null);
			ShadowLooper.idleMainLooper();
			((ListView) screen(main).requireView()).performItemClick(null, 0, 0);
			ShadowLooper.idleMainLooper();
			GridView channels = screen(main).requireView().findViewById(IdRes.content);
			channels.performItemClick(channels.getChildAt(1), 1, 1);
			// The list's adapter is filled from the server's reply, so the test waits for a
			// non-empty adapter before reading it.
			FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceNewsListFragment && ((FinanceNewsListFragment) screen(main)).getAdapter().getItemCount() > 0);
			FinanceNewsListFragment list = (FinanceNewsListFragment) screen(main);
			// the Company channel's news, newest first
			assertEquals(2, list.getAdapter().getItemCount());
			assertEquals("Formosa Chips reports quarterly revenue", list.getAdapter().items.get(0).getValue());
			assertZoomBarReads(main.getSupportActionBar().getCustomView());

			// Calls the recycler's listener directly, with no view, for position 0, the newest
			// item.
			list.getRecyclerView().getOnItemClickListener().onItemClick(null, 0);
			FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceNewsDetailFragment
					&& ((TextView) screen(main).requireView().findViewById(IdRes.news_details_content)).length() > 0);
			View detail = screen(main).requireView();
			TextView text = detail.findViewById(IdRes.news_details_content);
			assertEquals("2024/01/05 10:15 Formosa Chips reports quarterly revenue",
					((TextView) detail.findViewById(IdRes.news_details_title)).getText().toString());
			assertEquals("Quarterly revenue rose against the quarter before.", text.getText().toString());
			// the article's own bar, under the channel's name: 放大 sets its text a step larger
			View bar = main.getSupportActionBar().getCustomView();
			assertEquals("公司新聞", ((TextView) bar.findViewById(IdRes.actionbar_title)).getText().toString());
			assertZoomBarReads(bar);
			float size = text.getTextSize();
			bar.findViewById(IdRes.actionbar_zoom_right).performClick();
			// 放大 grows the text by 2 dp: at xhdpi, with a density of 2, that is 4 px, and 0.5
			// allows for rounding.
			assertEquals(size + app.util.DisplayUtil.dpToPx(main, 2), text.getTextSize(), 0.5);
		} finally {
			// Runs even when an assertion fails, so the process does not outlive the test.
			server.destroy();
		}
	}
}
