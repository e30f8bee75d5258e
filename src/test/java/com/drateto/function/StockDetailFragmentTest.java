package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DrawerController;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A stock's detail page: its areas' tabs (STOCK_DETAIL_LAYOUT_EDIT_REGION_n_DEFAULT_FUNCTIONS) show the stock's data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockDetailFragmentTest {
	private Process server;
	private org.robolectric.android.controller.ActivityController<DetailHost> controller;
	private final String productCode = AppConfig.productCode;

	/** A host with the side drawer that the detail's right menu goes in. */
	public static class DetailHost extends FunctionTestHost {
		private DrawerController drawer;

		@Override
		public Object getDrawer() {
			if (drawer == null) drawer = new DrawerController(this);
			return drawer;
		}
	}

	@After
	public void stopServer() {
		// the pages' views go, and with them the messages their handlers still hold
		if (controller != null) controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		AppConfig.productCode = productCode;
		if (server != null) server.destroy();
	}

	/** The detail page of 2330, opened as the event STOCK_DETAIL opens it. */
	private StockDetailFragment openDetail() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		AppConfig.productCode = "";
		controller = Robolectric.buildActivity(DetailHost.class).setup();
		DetailHost host = controller.get();
		STKItem item = new STKItem();
		item.code = "2330";
		ArrayList<STKItem> items = new ArrayList<>();
		items.add(item);
		Bundle arguments = new Bundle();
		arguments.putInt("EventType", EnumSet.EventType.STOCK_DETAIL.ordinal());
		arguments.putParcelableArrayList("ItemSet", items);
		StockDetailFragment fragment = (StockDetailFragment) FragmentLauncher.createScreen("STOCK_DETAIL");
		fragment.setArguments(arguments);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** Waits until the technical screen holds the stock's days, and checks them. */
	private void assertStocksDays(TechniqueDiagramFragment technique) throws Exception {
		for (int i = 0; i < 300 && technique.diagramData == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, technique.diagramData.count);
		assertEquals(580f, technique.diagramData.values.get(2).value, 0.001f);
	}

	@Test
	public void switchingToTheTechnicalTabShowsTheStocksDays() throws Exception {
		StockDetailFragment fragment = openDetail();
		ViewPager area1 = fragment.requireView().findViewById(R.id.viewpager1);
		assertEquals(4, area1.getAdapter().getCount());
		assertEquals("技術", area1.getAdapter().getPageTitle(1));
		area1.setCurrentItem(1);
		assertStocksDays((TechniqueDiagramFragment) ((FragmentPagerAdapter) area1.getAdapter()).getItem(1));
	}

	@Test
	public void openingTheTechnicalTabFullScreenShowsItsScreen() throws Exception {
		StockDetailFragment fragment = openDetail();
		// request 103: the technical diagram opened over the whole page
		fragment.onActivityResult(103, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertStocksDays((TechniqueDiagramFragment) fragment.getChildFragmentManager().findFragmentById(R.id.layout_full_content));
	}
}
