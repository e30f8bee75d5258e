package com.drateto.function;

import static com.drateto.function.FunctionTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shared.ConditionSelection;

/** The alert tab of a stock: a condition chosen and given a value is set on the server and listed; a checked one is deleted. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AlertNotificationFragment2Test {
	private Process server;
	private org.robolectric.android.controller.ActivityController<com.dralavia.MyDrateto> controller;

	@After
	public void reset() {
		if (controller != null) controller.pause().stop().destroy();
		FunctionTestHost.endStart(server);
		AppConfig.marketCode = null;
		AppConfig.newProtocol = false;
		ConditionSelection.conditionCode = ConditionSelection.conditionName = ConditionSelection.conditionType = ConditionSelection.conditionUnit = null;
		ConditionSelection.showConditionValue = false;
	}

	@Test
	public void aConditionIsSetListedAndDeleted() throws Exception {
		setListAndDelete();
	}

	/** The new protocol sends the conditions as "type_value__count,", checks the reply's return code and clears a stock's last condition by a delete request. */
	@Test
	public void theNewProtocolSetsAndClears() throws Exception {
		AppConfig.newProtocol = true;
		setListAndDelete();
	}

	private void setListAndDelete() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		FunctionTestHost host = Robolectric.buildActivity(FunctionTestHost.class).setup().get();
		FunctionTestHost.prepareLogin(host);
		// the stock conditions file, as the app keeps the server's files
		Files.copy(new File("stubs/quoteserver/files/ALERT_STOCK.xml").toPath(), new File(host.getFilesDir(), "ALERT_STOCK.xml").toPath());
		// what the condition selector leaves for the tab
		ConditionSelection.conditionCode = "1";
		ConditionSelection.conditionName = "成交價大於等於";
		ConditionSelection.conditionType = "Number";
		ConditionSelection.conditionUnit = "元";
		ConditionSelection.showConditionValue = true;

		STKItem item = new STKItem();
		item.code = "2330";
		item.name = "Formosa Chips";
		item.marketType = "01";
		Bundle config = new Bundle();
		config.putParcelable("stkItem", item);
		AlertNotificationFragment2 fragment = new AlertNotificationFragment2();
		FragmentLauncher.show(host, host.getSupportFragmentManager(), EnumSet.EventType.ALERT_NOTIFICATION, fragment, config, null, 0, android.R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		View root = fragment.requireView();
		ListView list = root.findViewWithTag("Listview");

		((TextView) root.findViewWithTag("EditConditionValue")).setText("600");
		root.findViewWithTag("BtnJoin").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("成交價大於等於", ((TextView) row.findViewWithTag("TextConditionName")).getText().toString());
		assertEquals("600元", ((TextView) row.findViewWithTag("TextConditionValue")).getText().toString());
		assertEquals("提醒1次", ((TextView) row.findViewWithTag("TextConditionCount")).getText().toString());

		list.performItemClick(row, 0, 0);
		root.findViewWithTag("BtnDelete").performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * The alert tab of a stock's page, from the start, on a 720 x 1280 screen: its condition, picked on the condition page, is shown on its
	 * form, whose words read on its panels, and added; a drag on the form brings the added row into the tab's area with the add panel open.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theStockPagesAlertTabAddsAPickedCondition() throws Exception {
		controller = Robolectric.buildActivity(com.dralavia.MyDrateto.class).setup().visible();
		com.dralavia.MyDrateto main = controller.get();
		server = FunctionTestHost.logInFromStart(main);
		// the condition page reads the condition file that the login fetches
		waitFor(() -> new File(main.getFilesDir(), "ALERT_STOCK.xml").length() == new File("stubs/quoteserver/files/ALERT_STOCK.xml").length());
		STKItem item = new STKItem();
		item.code = "2330";
		item.marketType = "01";
		FunctionTestHost.openStockPage(main, item);
		// the page's quote reply makes its tabs' pages again and titles it
		waitFor(() -> FunctionTestHost.screen(main) instanceof StockDetailFragment && FunctionTestHost.shows(main.getSupportActionBar().getCustomView(), "Formosa Chips"));
		// the 警示 tab's form, open on a stock's page; the tabs show on delayed messages
		ViewGroup strip = (ViewGroup) ((ViewGroup) FunctionTestHost.screen(main).requireView().findViewById(R.id.tabs2)).getChildAt(0);
		for (int t = 0; t < strip.getChildCount(); t++) if (FunctionTestHost.shows(strip.getChildAt(t), "警示")) strip.getChildAt(t).performClick();
		waitOnClock(() -> form(main) != null);
		AlertNotificationFragment2 picking = form(main);
		picking.requireView().findViewWithTag("TextConditionSelect").performClick();
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionFragment && FunctionTestHost.screen(main).getView() != null);
		((ListView) FunctionTestHost.screen(main).requireView().findViewWithTag("Listview")).performItemClick(null, 0, 0);
		// the page comes back and, once its quote's reply has come, shows its form made again with the condition
		waitOnClock(() -> form(main) != null && form(main) != picking && !main.isProgressDialogShowing());
		View shown = form(main).requireView();
		assertEquals("成交價大於等於", ((TextView) shown.findViewWithTag("TextConditionSelect")).getText().toString());
		for (String words : new String[] {"TextTitleAdd", "TextNotificationCondition", "TextNotificationValue", "TextNotificationCount"})
			assertTrue(words, FunctionTestHost.readsWhole((TextView) shown.findViewWithTag(words)));
		((TextView) shown.findViewWithTag("EditConditionValue")).setText("600");
		shown.findViewWithTag("BtnJoin").performClick();
		ListView list = shown.findViewWithTag("Listview");
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("600元", ((TextView) row.findViewWithTag("TextConditionValue")).getText().toString());
		// the form, lower than the tab's area, is dragged up from its 提醒次數 line, past the touch slop, until the row's bottom reaches the area's
		View count = shown.findViewWithTag("TextNotificationCount");
		int[] from = new int[2], rowAt = new int[2], area = new int[2];
		count.getLocationInWindow(from);
		row.getLocationInWindow(rowAt);
		View pager = FunctionTestHost.screen(main).requireView().findViewById(R.id.viewpager2);
		pager.getLocationInWindow(area);
		float x = from[0] + count.getWidth() / 2f, y = from[1] + count.getHeight() / 2f, up = rowAt[1] + row.getHeight() - area[1] - pager.getHeight()
				+ android.view.ViewConfiguration.get(main).getScaledTouchSlop();
		long time = android.os.SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) main.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y - up * step / 10, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_MOVE, x, y - up, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(time, time + 420, MotionEvent.ACTION_UP, x, y - up, 0));
		shadowOf(Looper.getMainLooper()).idle();
		android.graphics.Rect onScreen = new android.graphics.Rect();
		assertTrue(row.getGlobalVisibleRect(onScreen) && onScreen.height() == row.getHeight() && shown.findViewWithTag("ViewAddAlert").isShown());
		assertTrue(FunctionTestHost.readsWhole((TextView) row.findViewWithTag("TextConditionName")));
		assertTrue(FunctionTestHost.readsWhole((TextView) shown.findViewWithTag("TextTitleNotification")));
	}

	/** The alert form of the shown stock page, once made; null while another screen shows. */
	private static AlertNotificationFragment2 form(com.dralavia.MyDrateto main) {
		androidx.fragment.app.Fragment page = FunctionTestHost.screen(main);
		if (page instanceof StockDetailFragment && page.getView() != null)
			for (androidx.fragment.app.Fragment tab : page.getChildFragmentManager().getFragments())
				if (tab instanceof AlertNotificationFragment2 && tab.getView() != null && tab.getView().findViewWithTag("BtnJoin") != null) return (AlertNotificationFragment2) tab;
		return null;
	}

	/** Runs the main looper and its clock (the stock page's tabs show on delayed messages) until done holds, for up to 30 s. */
	private static void waitOnClock(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}
}
