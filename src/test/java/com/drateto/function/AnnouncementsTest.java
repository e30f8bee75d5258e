package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ui.MenuClickHandler;

/** The settings' announcement rows list the quote server's announcements, a row shows its text, and the back key the list again. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {
	private static final String ARTICLE = "The market closes from 2024/02/08 to 2024/02/14. Orders placed before the closure and not filled are cancelled, and trading resumes on 2024/02/15 with the usual hours.";

	@After
	public void closeQuoteServers() {
		FunctionTestHost.endStart(null);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anAnnouncementRowListsItsAnnouncements() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			MenuClickHandler.handleMenuClick(main, "MENU_I12", "系統設定", main, null);
			ShadowLooper.idleMainLooper();
			View row = main.findViewById(R.id.content_frame).findViewWithTag("SYSTEM_SETTING_V2_ANNOUNCEMENR_TITLE_L_MB_MTK1");
			row.performClick();
			ShadowLooper.idleMainLooper();
			Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertTrue(String.valueOf(list), list instanceof NewsFrame);
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(list.requireView(), "Trading hours for the Lunar New Year"));
			assertTrue(FunctionTestHost.shows(main.getSupportActionBar().getCustomView(), "最新公告"));
			// its zoom bar's words on the bar's dark colour
			assertTrue(FunctionTestHost.readsWhole((android.widget.TextView) main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_zoom_left)));
			assertTrue(FunctionTestHost.shows(list.requireView(), "01/05 08:00"));

			// a row opens its text, under its title
			((ListView) list.requireView().findViewById(1980)).performItemClick(null, 0, 0);
			FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) != list
					&& FunctionTestHost.shows(FunctionTestHost.screen(main).requireView(), ARTICLE));
			Fragment text = FunctionTestHost.screen(main);
			assertTrue(String.valueOf(text), text instanceof NewsFrame);
			assertTrue(FunctionTestHost.shows(text.requireView(), ARTICLE));
			assertTrue(FunctionTestHost.shows(text.requireView(), "Trading hours for the Lunar New Year"));
			// the long text keeps the article's size (18) and wraps over its lines
			android.widget.TextView article = text.requireView().findViewById(IdRes.news_details_content);
			ShadowLooper.idleMainLooper();
			assertEquals(app.util.DisplayUtil.getScaledSize(main, 18), article.getTextSize(), 0.5);
			assertTrue(String.valueOf(article.getLineCount()), article.getLineCount() > 1);

			// the back key comes back to the list, its rows shown again
			main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
			FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) == list && list.requireView().findViewById(1980) != null);
			assertTrue(String.valueOf(FunctionTestHost.screen(main)), FunctionTestHost.screen(main) == list);
			assertTrue(FunctionTestHost.shows(list.requireView(), "01/05 08:00"));
			assertFalse(FunctionTestHost.shows(list.requireView(), ARTICLE));

			// with the server gone a row's text can't come: the list stays, and its zoom still sizes the list's rows
			server.destroy();
			server.waitFor();
			((ListView) list.requireView().findViewById(1980)).performItemClick(null, 0, 0);
			ShadowLooper.idleMainLooper();
			main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_zoom_right).performClick();
			assertTrue(FunctionTestHost.screen(main) == list && FunctionTestHost.shows(list.requireView(), "01/05 08:00"));
		} finally {
			server.destroy();
		}
	}
}
