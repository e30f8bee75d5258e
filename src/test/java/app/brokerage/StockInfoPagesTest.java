package app.brokerage;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.StockDetailFragment;
import com.drateto.function.StockInfoMenuFragment;
import com.drateto.function.WebAfterViewV2;
import com.drateto.variable.object.STKItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A stock's information pages as the app opens them: a watch list's stock, its page's right menu 個股資訊, a tab and a row. */
@RunWith(RobolectricTestRunner.class)
public class StockInfoPagesTest {
	private Process server;
	private ActivityController<MyDrateto> controller;

	@After
	public void reset() {
		if (controller != null) controller.pause().stop().destroy();
		com.drateto.telegram.publish.PublishTelegram.getInstance().unsubscribe("P");
		FunctionTestHost.closeQuoteServers();
		if (server != null) server.destroy();
	}

	/** Logs in from the start, opens 2330's page and its 個股資訊 tab, and taps the row of the tab. */
	private View openRow(String tab, String row) throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = controller.get();
		server = FunctionTestHost.logInFromStart(main);
		STKItem item = new STKItem();
		item.code = "2330";
		item.marketType = "01";
		FunctionTestHost.openStockPage(main, item);
		FunctionTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame) instanceof StockDetailFragment);
		Fragment page = main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);
		// the stock page's third area offers the stock information menu as a tab
		View areaTabs = page.requireView().findViewById(com.drateto.function.R.id.tabs3);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(areaTabs, "個股資訊"));
		click(areaTabs, "個股資訊");
		FunctionTestHost.waitFor(() -> infoMenu(page) != null && FunctionTestHost.shows(infoMenu(page).requireView(), tab));
		TabHost tabs = infoMenu(page).requireView().findViewById(android.R.id.tabhost);
		// the tab's indicator is tapped: the tabs are DETAIL_MENU_Name's
		tabs.setCurrentTab(java.util.Arrays.asList(app.util.ConfigLoader.getProperties(main).getProperty("DETAIL_MENU_Name").split(",")).indexOf(tab));
		ListView rows = tabs.getCurrentView().findViewById(com.drateto.function.R.id.list);
		FunctionTestHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// the row, scrolled to where the list is short
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (FunctionTestHost.shows(rows.getAdapter().getView(i, null, rows), row)) rows.performItemClick(null, i, i);
		FunctionTestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame) instanceof WebAfterViewV2);
		return main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).requireView();
	}

	/** Taps the shown text under the view. */
	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	private static StockInfoMenuFragment infoMenu(Fragment stockPage) {
		for (Fragment child : stockPage.getChildFragmentManager().getFragments())
			if (child instanceof StockInfoMenuFragment && child.isResumed() && child.getView() != null && child.getView().isShown()) return (StockInfoMenuFragment) child;
		return null;
	}

	/** Whether a shown text of the view holds the text. */
	private static boolean showsPart(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsPart(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	private static void awaitText(View page, String text) throws InterruptedException {
		FunctionTestHost.waitFor(() -> showsPart(page, text));
		assertTrue(text, showsPart(page, text));
	}

	@Test
	public void theIncomeStatementShowsTheQuartersOfTheReport() throws Exception {
		View page = openRow("財報", "損益表");
		// the chart tab: the quarters of the first charted subject, gross profit
		awaitText(page, "335550");
		page.findViewById(com.drateto.function.R.id.the_year).performClick();
		// the table tab: the subjects of the newest quarters
		awaitText(page, "2023Q4");
		awaitText(page, "625529");
	}
}
