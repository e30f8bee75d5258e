package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.ConfigLoader;

/** The decision menu: a grid of the functions named by MENU_I15; a tap opens that function. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecisionFrameFragmentTest {
	@Test
	public void tappingAnItemOpensItsFunction() {
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		ConfigLoader.getProperties(host).setProperty("MENU_I15_Name", "Ranking,Warrants");
		ConfigLoader.getProperties(host).setProperty("MENU_I15_Code", "RankingFrame,StockOption");
		DecisionFrameFragment2 fragment = new DecisionFrameFragment2();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		GridView grid = (GridView) fragment.requireView();
		assertEquals(2, grid.getAdapter().getCount());
		TextView second = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(IdRes.item);
		assertEquals("Warrants", second.getText().toString());

		grid.performItemClick(null, 1, 1);
		assertEquals("StockOption", host.events.get(host.events.size() - 1).getString("FunctionEvent"));
	}
}
