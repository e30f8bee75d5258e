package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import action.ActionHub;
import app.ui.MenuClickHandler;

/** The main menu's quote lists: the international indices and their editor, the category quotes and their search. */
@RunWith(RobolectricTestRunner.class)
public class QuoteMenusTest {
	private Process server;

	@After
	public void reset() {
		ActionHub.eventRouter = null;
		com.drateto.telegram.publish.PublishTelegram.getInstance().unsubscribe("P");
		FunctionTestHost.closeQuoteServers();
		if (server != null) server.destroy();
	}

	private static Fragment screen(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits until the screen is of the class and shows the text. */
	private static View waitFor(MyDrateto main, Class<?> type, String text) throws InterruptedException {
		FunctionTestHost.waitFor(() -> type.isInstance(screen(main)) && FunctionTestHost.shows(screen(main).requireView(), text));
		assertTrue(text, type.isInstance(screen(main)) && FunctionTestHost.shows(screen(main).requireView(), text));
		return screen(main).requireView();
	}

	@Test
	public void theInternationalListShowsTheIndicesTheEditorKeeps() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I6", "", main, null);
		View first = waitFor(main, FinanceListManagerFragment.class, "EUR/USD");
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "USD/TWD"));
		// EUR/USD's price and change with their four decimals
		assertTrue(FunctionTestHost.shows(first, "1.0862") && FunctionTestHost.shows(first, "▲0.0012"));
		// its tabs side by side over the list, and no pull-to-refresh header before a pull
		int[] foreign = new int[2], world = new int[2], quotes = new int[2];
		first.findViewWithTag("tabindex10").getLocationOnScreen(foreign);
		first.findViewWithTag("tabindex11").getLocationOnScreen(world);
		first.findViewById(IdRes.expanablelistview).getLocationOnScreen(quotes);
		assertTrue(foreign[1] == world[1] && foreign[0] < world[0] && foreign[1] < quotes[1]);
		assertEquals(false, first.findViewById(IdRes.finance_list_manager_header).isShown());
		// its 模式 button stands whole at the bar's right, as wide as its art, which holds its word
		View mode = main.getSupportActionBar().getCustomView().findViewById(IdRes.right_three);
		int[] modeAt = new int[2];
		mode.getLocationInWindow(modeAt);
		assertTrue(modeAt[0] + " " + mode.getWidth(), mode.isShown() && modeAt[0] + mode.getWidth() <= main.getWindow().getDecorView().getWidth()
				&& mode.getWidth() == mode.getBackground().getIntrinsicWidth());
		// the exchange rates tab's settings button opens the editor with its names; USD/TWD is taken off the list
		View settings = main.getSupportActionBar().getCustomView().findViewById(IdRes.right_two);
		FunctionTestHost.waitFor(settings::isEnabled);
		settings.performClick();
		View editor = waitFor(main, InternationalListEditFragment.class, "USD/TWD");
		android.widget.ListView rows = editor.findViewWithTag("ListviewDrag");
		rows.getChildAt(0).findViewWithTag("ImageDelete").performClick();
		main.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
		View list = waitFor(main, FinanceListManagerFragment.class, "EUR/USD");
		assertEquals(false, FunctionTestHost.shows(list, "USD/TWD"));
		// the world indices tab
		list.findViewWithTag("tabindex11").performClick();
		waitFor(main, FinanceListManagerFragment.class, "Atlantic Industrial Index");
	}

	@Test
	public void theCategoryQuotesListACategorysStocksAndSearch() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I2", "", main, null);
		View categories = waitFor(main, QuoteListFragment.class, "半導體業");
		assertEquals("類股報價", ((android.widget.TextView) main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_title)).getText().toString());
		android.widget.GridView grid = categories.findViewById(IdRes.content);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(main, FinanceListManagerFragment.class, "Formosa Chips");
		main.getSupportFragmentManager().popBackStack();
		// a keyword that matches nothing, then a futures code typed in lower case
		View search = waitFor(main, QuoteListFragment.class, "電子工業");
		assertEquals("輸入代碼或名稱", ((android.widget.EditText) search.findViewById(IdRes.search_edittext)).getHint().toString());
		((android.widget.EditText) search.findViewById(IdRes.search_edittext)).setText("zzz");
		search.findViewById(IdRes.search_btn).performClick();
		waitFor(main, QuoteListFragment.class, "無搜尋結果");
		((android.widget.EditText) search.findViewById(IdRes.search_edittext)).setText("txf");
		search.findViewById(IdRes.search_btn).performClick();
		waitFor(main, QuoteListFragment.class, "Index Futures 2027/01");
		// the China menu's market item sends its categories as TypeKey and its title as TitleName
		MenuClickHandler.handleMenuClick(main, "C_MENU_5", "", main, null);
		waitFor(main, QuoteListFragment.class, "深證B股");
	}
}
