/*
 * Checks a stock's alert editor in two ways. The first test launches the editor in a bare host
 * activity and passes it a condition the way the condition page would. It then has the server set
 * that condition and delete it. The second test starts the app from login, goes through the alert
 * list's stock search, and checks a market that takes no conditions. It then walks the condition
 * page for 2330 and back, adds a picked condition, and checks that the texts read whole. The
 * server process and AppConfig.accountId are shared state and are reset after each test.
 */
package com.drateto.function;

import static com.drateto.function.FunctionTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The alert editor of a stock: the condition picked on the condition page, given a value, is set on the server and listed; a checked one is deleted. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AlertNotificationFragmentTest {
	/**
	 * The quote server process, ended in reset.
	 */
	private Process server;

	@After
	public void reset() {
		// accountId is static and may be set by the login, so it is cleared here for the next
		// test.
		FunctionTestHost.endStart(server);
		AppConfig.accountId = null;
	}

	@Test
	public void aPickedConditionIsSetListedAndDeleted() throws Exception {
		server = FunctionTestHost.connectQuoteServer();
		// This host types every event as a custom function, so the editor is launched the same way
		// the alert list launches it.
		AlertConditionSettingFragmentTest.Host host = Robolectric.buildActivity(AlertConditionSettingFragmentTest.Host.class).setup().get();
		FunctionTestHost.prepareLogin(host);
		// the stock conditions file, as the app keeps the server's files
		Files.copy(new File("stubs/quoteserver/files/ALERT_STOCK.xml").toPath(), new File(host.getFilesDir(), "ALERT_STOCK.xml").toPath());

		STKItem item = new STKItem();
		item.code = "2330";
		item.name = "Formosa Chips";
		item.marketType = "01";
		Bundle config = new Bundle();
		// The editor reads its stock from the "stkItem" parcelable in the Config bundle.
		config.putParcelable("stkItem", item);
		Bundle request = new Bundle();
		request.putString("FunctionType", "EventManager");
		request.putString("FunctionEvent", "AlertNotification");
		request.putBundle("Config", config);
		FragmentManager fm = host.getSupportFragmentManager();
		FragmentLauncher.show(host, fm, android.R.id.content, request, null, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The editor fragment itself is kept so its view can be read again after the back stack is
		// popped.
		Fragment fragment = fm.findFragmentById(android.R.id.content);

		// the condition page hands back the picked condition and closes
		Intent picked = new Intent();
		picked.putExtra("ConditionCode", "1");
		picked.putExtra("ConditionName", "成交價大於等於");
		picked.putExtra("ConditionType", "Number");
		picked.putExtra("ShowConditionValue", true);
		picked.putExtra("ConditionUnit", "元");
		// A blank fragment covers the editor, as the condition page does, so the result below
		// arrives while the editor is off screen.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		// Hands the editor the condition page's result while it is still covered.
		fragment.onActivityResult(1000, 1, picked);
		// Brings the editor back so its view is built again with the delivered condition.
		fm.popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();

		View root = fragment.requireView();
		ListView list = root.findViewWithTag("Listview");
		((TextView) root.findViewById(IdRes.EditConditionValue)).setText("600");
		// Sends the condition with value 600 to the server; a row appears only after the reply
		// comes back.
		root.findViewWithTag("BtnJoin").performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("成交價大於等於", ((TextView) row.findViewWithTag("TextConditionName")).getText().toString());
		// The value is shown with the condition's unit attached, so 600 with 元 reads "600元".
		assertEquals("600元", ((TextView) row.findViewWithTag("TextConditionValue")).getText().toString());

		// The row's view tagged with the integer 0 marks it as checked, so the delete button that
		// follows acts on it.
		row.findViewWithTag(0).performClick();
		root.findViewWithTag("BtnDelete").performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * A Hong Kong stock picked by the alert list's 新增提醒 (the 到價提醒 menu item): its editor tells that its market takes no condition, and 確定
	 * goes back; 2330 picked next: its editor's price line and panels read, its condition page's bar has 返回 and a title, and a condition
	 * picked there and added shows its name whole in its row.
	 */
	@Test
	public void aHongKongStocksEditorTellsItsMarketTakesNoCondition() throws Exception {
		com.dralavia.MyDrateto main = Robolectric.buildActivity(com.dralavia.MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// Opens the alert list through the same menu item the app uses for 到價提醒.
		app.ui.MenuClickHandler.handleMenuClick(main, "MENU_I19", "", main, null);
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionSettingFragment);
		// 00100 is found as Harbour Light Holdings, a stock in a market that the editor says takes
		// no condition.
		pickStock(main, "00100", "Harbour Light Holdings");
		// the notice comes with the stock's quote reply, and a dialog shown before it (dismissed) may be the latest until then
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertNotificationFragment && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& FunctionTestHost.shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "此市場的商品不支援提醒條件"));
		// The wait above proved the notice is showing, and the assert checks it again once it has
		// been fetched.
		android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(true, notice.isShowing() && FunctionTestHost.shows(notice.getWindow().getDecorView(), "此市場的商品不支援提醒條件"));
		// Tapping 確定 closes the notice and returns to the alert list.
		for (android.widget.Button ok : FunctionTestHost.views(notice.getWindow().getDecorView(), android.widget.Button.class))
			if ("確定".contentEquals(ok.getText())) ok.performClick();
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionSettingFragment);
		assertEquals(AlertConditionSettingFragment.class, FunctionTestHost.screen(main).getClass());

		pickStock(main, "2330", "Formosa Chips");
		// The price line is filled only when the stock's quote reply arrives, so the checks below
		// wait for it.
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertNotificationFragment && FunctionTestHost.screen(main).getView() != null
				&& ((TextView) FunctionTestHost.screen(main).requireView().findViewById(IdRes.view_price).findViewById(IdRes.text_data)).length() > 0);
		View editor = FunctionTestHost.screen(main).requireView();
		assertTrue(FunctionTestHost.readable((TextView) editor.findViewById(IdRes.view_price).findViewById(IdRes.text_data)));
		for (int words : new int[] {IdRes.TextNotificationCondition, IdRes.TextNotificationValue, IdRes.TextNotificationCount})
			assertTrue(FunctionTestHost.readsWhole((TextView) editor.findViewById(words)));
		editor.findViewById(IdRes.TextConditionSelect).performClick();
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionFragment && FunctionTestHost.screen(main).getView() != null);
		// The condition page sets the activity's action bar, so its back text and title are looked
		// up on the activity.
		TextView back = main.findViewById(IdRes.actionbar_left), title = main.findViewById(IdRes.actionbar_title);
		assertTrue("返回".contentEquals(back.getText()) && FunctionTestHost.readsWhole(back) && "提醒條件".contentEquals(title.getText()) && FunctionTestHost.readsWhole(title));
		// Going back without a pick should return to the editor, which is then asked for the
		// condition page again.
		back.performClick();
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertNotificationFragment && FunctionTestHost.screen(main).getView() != null);
		FunctionTestHost.screen(main).requireView().findViewById(IdRes.TextConditionSelect).performClick();
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertConditionFragment && FunctionTestHost.screen(main).getView() != null);
		((ListView) FunctionTestHost.screen(main).requireView().findViewWithTag("Listview")).performItemClick(null, 0, 0);
		waitFor(() -> FunctionTestHost.screen(main) instanceof AlertNotificationFragment && FunctionTestHost.screen(main).getView() != null);
		View shown = FunctionTestHost.screen(main).requireView();
		((TextView) shown.findViewById(IdRes.EditConditionValue)).setText("950");
		shown.findViewWithTag("BtnJoin").performClick();
		ListView list = shown.findViewWithTag("Listview");
		// Counts the list's child views, not the adapter, so the row must really be laid out for
		// its name to be measured.
		waitFor(() -> list.getChildCount() == 1);
		TextView name = list.getChildAt(0).findViewWithTag("TextConditionName");
		assertTrue("成交價大於等於".contentEquals(name.getText()) && FunctionTestHost.readsWhole(name));
	}

	/** Opens the alert list's 新增提醒 search and picks the stock the keyword finds, as a user taps them. */
	private static void pickStock(com.dralavia.MyDrateto main, String keywordText, String name) throws InterruptedException {
		// The alert list's confirm button opens the 新增提醒 search popup.
		FunctionTestHost.screen(main).requireView().findViewById(com.dralavia.R.id.androidcht_ui_alerm_setting_confirm_button).performClick();
		// The popup is the newest popup window the app has shown, so it is fetched right after the
		// click.
		View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		android.widget.EditText keyword = FunctionTestHost.views(popup, android.widget.EditText.class).get(0);
		keyword.setText(keywordText);
		((android.view.ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		// The results come from the server, so the tap waits until the wanted name is shown.
		waitFor(() -> FunctionTestHost.shows(popup, name));
		StockSearchPopupTest.tapRow(popup.findViewById(IdRes.search_contentv3), name);
	}
}
