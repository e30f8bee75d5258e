package com.drateto.function;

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

/** The settings' announcement rows list the quote server's announcements, and a row shows its text. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {
	@After
	public void closeQuoteServers() {
		FunctionTestHost.endStart(null);
	}

	@Test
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
			assertTrue(FunctionTestHost.shows(list.requireView(), "01/05 08:00"));

			// a row opens its text, under its title
			((ListView) list.requireView().findViewById(1980)).performItemClick(null, 0, 0);
			FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) != list
					&& FunctionTestHost.shows(FunctionTestHost.screen(main).requireView(), "The market closes from 2024/02/08 to 2024/02/14."));
			Fragment text = FunctionTestHost.screen(main);
			assertTrue(String.valueOf(text), text instanceof NewsFrame);
			assertTrue(FunctionTestHost.shows(text.requireView(), "The market closes from 2024/02/08 to 2024/02/14."));
			assertTrue(FunctionTestHost.shows(text.requireView(), "Trading hours for the Lunar New Year"));
		} finally {
			server.destroy();
		}
	}
}
