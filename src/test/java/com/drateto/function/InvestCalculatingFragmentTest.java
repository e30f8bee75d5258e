package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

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

		// the pager's pages: the holdings and the closed positions, each an expandable list
		ViewGroup pages = screen.requireView().findViewById(IdRes.viewpager);
		InvestProductDataObject product = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			ExpandableListView list = pages.getChildAt(i).findViewById(IdRes.expanablelistview);
			if (list.getExpandableListAdapter().getGroupCount() > 0)
				product = (InvestProductDataObject) list.getExpandableListAdapter().getGroup(0);
		}
		// cost 50000 + fee 72 (71.25 up); sale 52000 x 0.997 - fee 75 (74.1 up)
		assertEquals(50072.0, Double.parseDouble(product.getTotalCost()), 0.001);
		assertEquals(1697.0, Double.parseDouble(product.getProfitAndLoss()), 0.001);
	}
}
