package com.drateto.function;

import static com.drateto.function.FunctionTestHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dralavia.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A stock's detail page: its areas' tabs (STOCK_DETAIL_LAYOUT_EDIT_REGION_n_DEFAULT_FUNCTIONS) show the stock's data; its bar's menu reads. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailFragmentTest {
	private Process server;
	private ActivityController<MyDrateto> controller;

	@After
	public void reset() {
		// the pages' views go, and with them the messages their handlers still hold
		if (controller != null) controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		FunctionTestHost.endStart(server);
	}

	/** Waits until the technical screen holds the stock's days, and checks them. */
	private void assertStocksDays(TechniqueDiagramFragment technique) throws Exception {
		FunctionTestHost.waitFor(() -> technique.diagramData != null);
		assertEquals(3, technique.diagramData.count);
		assertEquals(580f, technique.diagramData.values.get(2).value, 0.001f);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theTechnicalTabAndItsFullPageShowTheStocksDays() throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = controller.get();
		server = FunctionTestHost.logInToStockPage(main, "2330");
		StockDetailFragment fragment = (StockDetailFragment) screen(main);
		ViewPager area1 = fragment.requireView().findViewById(R.id.viewpager1);
		assertEquals("技術", area1.getAdapter().getPageTitle(1));
		area1.setCurrentItem(1);
		assertStocksDays((TechniqueDiagramFragment) ((FragmentPagerAdapter) area1.getAdapter()).getItem(1));
		// area 3's best bid and ask (no tick played yet: --), drawn inside their view under its titles
		ViewPager area3 = fragment.requireView().findViewById(R.id.viewpager3);
		area3.setCurrentItem(1);
		View five = ((FragmentPagerAdapter) area3.getAdapter()).getItem(1).requireView().findViewById(IdRes.best_five_view);
		java.util.List<float[]> texts = new java.util.ArrayList<>();
		FunctionTestHost.waitFor(() -> {
			texts.clear();
			texts.addAll(FunctionTestHost.drawnTexts(five));
			return texts.size() == 4;
		});
		assertEquals(4, texts.size());
		for (float[] text : texts) assertEquals(true, text[0] <= five.getHeight());

		// request 103: the technical diagram opened over the whole page
		fragment.onActivityResult(103, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertStocksDays((TechniqueDiagramFragment) fragment.getChildFragmentManager().findFragmentById(R.id.layout_full_content));

		// the bar's 選單: the right menu's 搜尋商品 and its rows read on the menu, not on the page under it
		main.getSupportActionBar().getCustomView().findViewById(R.id.right).performClick();
		View menu = (View) main.getDrawerController();
		android.widget.ListView rows = menu.findViewWithTag("ListView");
		FunctionTestHost.waitFor(() -> rows.getChildCount() > 0);
		assertTrue(FunctionTestHost.readsWhole(menu.findViewById(R.id.search_text)));
		for (int i = 0; i < rows.getChildCount(); i++) assertTrue(FunctionTestHost.readsWhole((android.widget.TextView) rows.getChildAt(i).findViewWithTag("Text")));
	}
}
