package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

/** The quote lists of the futures menu's categories and of the China markets, as the replacement server fills them after the start's login. */
@RunWith(RobolectricTestRunner.class)
public class CategoryQuoteListsTest {
	private Process server;

	@After
	public void reset() {
		ActionHub.eventRouter = null;
		FunctionTestHost.closeQuoteServers();
		if (server != null) server.destroy();
	}

	/** Whether a shown view under the group is a TextView with the text. */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** The list under the view whose first row is the item. */
	private static ListView listOf(View view, Object first) {
		if (view instanceof ListView && ((ListView) view).getCount() > 0 && first.equals(((ListView) view).getItemAtPosition(0))) return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = listOf(((ViewGroup) view).getChildAt(i), first);
				if (list != null) return list;
			}
		return null;
	}

	private static Fragment screen(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits until the quote list the row opened shows the texts. */
	private static void waitForList(MyDrateto main, String... texts) throws InterruptedException {
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment
				&& java.util.Arrays.stream(texts).allMatch(text -> shows(screen(main).requireView(), text)));
		for (String text : texts) assertTrue(text, shows(screen(main).requireView(), text));
	}

	@Test
	public void aFuturesCategoryListsItsContracts() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I4", "", main, null);
		ListView categories = listOf(screen(main).requireView(), "台指期貨");
		assertEquals(2, categories.getCount());
		categories.performItemClick(null, 0, 0);
		waitForList(main, "Index Futures 2026/12", "Index Futures 2027/01", "22870.00");
	}

	@Test
	public void aChinaMarketListsItsStocks() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "TypeQuoteCN");
		main.doFunctionEvent(event);
		ListView markets = screen(main).requireView().findViewById(IdRes.listview);
		// Shenzhen, then its B shares
		markets.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		markets.performItemClick(null, 1, 1);
		waitForList(main, "Pearl Silk B", "4.12");
	}
}
