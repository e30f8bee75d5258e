package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.invest.InvestProductDataObject;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


/** The investment calculator of the finance tools: a bought product's profit is its sale value after tax and fees, less its cost. */
@RunWith(RobolectricTestRunner.class)
public class InvestCalculatingFragmentTest {

	@After
	public void closeQuoteServers() {
		FunctionTestHost.closeQuoteServers();
	}

	@Test
	public void aBoughtProductShowsItsProfitAfterTaxAndFees() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		Fragment screen = openWithBoughtProduct(main);

		ExpandableListView list = holdingsPage(screen).findViewById(IdRes.expanablelistview);
		InvestProductDataObject product = (InvestProductDataObject) list.getExpandableListAdapter().getGroup(0);
		// cost 50000 + fee 72 (71.25 up); sale 52000 x 0.997 - fee 75 (74.1 up)
		assertEquals(50072.0, Double.parseDouble(product.getTotalCost()), 0.001);
		assertEquals(1697.0, Double.parseDouble(product.getProfitAndLoss()), 0.001);
	}

	/** A held product is priced again by the quote server (its encrypted quote request) when the calculator comes back to the front. */
	@Test
	public void aHeldProductIsPricedAtTheQuoteServersPrice() throws Exception {
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.connectQuoteServer();
		try {
			Fragment screen = openWithBoughtProduct(controller.get());
			TextView totalProfit = holdingsPage(screen).findViewById(IdRes.androidcht_ui_invest_calculating_totalprofitloss);
			controller.pause().resume();
			// 2330 at 582.00: sale 582000 x 0.997 - fee 830 (829.35 up) - cost 50072
			FunctionTestHost.waitFor(() -> "529,352".equals(totalProfit.getText().toString()));
			assertEquals("529,352", totalProfit.getText().toString());
		} finally {
			server.destroy();
		}
	}

	/** Opens the calculator from its event and hands it, as the add page does, 1000 shares of 2330 bought at 50 (52 when added). */
	private static Fragment openWithBoughtProduct(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		Bundle config = new Bundle();
		config.putString("functionID", "TOOLS2");
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "InvestCalculating");
		event.putBundle("Config", config);
		main.doFunctionEvent(event);
		ShadowLooper.idleMainLooper();
		Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(screen), screen instanceof InvestCalculatingFragment);

		STKItem item = new STKItem();
		item.productId = "2330";
		item.productName = "TSMC";
		item.currentPrice = "52";
		Intent added = new Intent();
		added.putExtra("ToggleStatus", 1);
		added.putExtra("CurrentSTKItem", item);
		added.putExtra("ChargeInfo", new InvestProductChargeInfo());
		added.putExtra("Amount", 1000);
		added.putExtra("Price", 50.0);
		screen.onActivityResult(100, 0, added);
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** The pager's page whose list holds the product: the holdings (the other page is the closed positions). */
	private static View holdingsPage(Fragment screen) {
		ViewGroup pages = screen.requireView().findViewById(IdRes.viewpager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			ExpandableListView list = pages.getChildAt(i).findViewById(IdRes.expanablelistview);
			if (list.getExpandableListAdapter().getGroupCount() > 0) return pages.getChildAt(i);
		}
		throw new AssertionError("no page holds the product");
	}
}
