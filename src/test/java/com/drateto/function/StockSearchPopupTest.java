package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.customlist.CustomStockUtility;
import app.ui.MenuClickHandler;

/** The stock search popup, opened by a stock page's menu: its search, watch list, type and record tabs; from the alert list, a new alert's stock. */
@RunWith(RobolectricTestRunner.class)
public class StockSearchPopupTest {
	private Process server;
	private ActivityController<MyDrateto> controller;

	@After
	public void reset() {
		// the stock pages go, and with them their requests, which would answer the next test
		if (controller != null) controller.pause().stop().destroy();
		FunctionTestHost.endStart(server);
	}

	/** The search popup, opened from the shown stock page's menu. */
	private static View openPopup(MyDrateto main) throws InterruptedException {
		main.getSupportActionBar().getCustomView().findViewById(IdRes.right).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.search_layout).performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	private static PopupWindow latest(MyDrateto main) {
		return Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
	}

	private static void waitFor(View view, String text) throws InterruptedException {
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(view, text));
		assertTrue(text, FunctionTestHost.shows(view, text));
	}

	/** Taps the list row under the view that shows the text (its own listener, else the list's). */
	static boolean tapRow(View view, String text) {
		if (view.getParent() instanceof android.widget.AdapterView && FunctionTestHost.shows(view, text)) {
			if (view.hasOnClickListeners()) return view.performClick();
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			return list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapRow(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theTabsListTheStocksFoundGroupedTypedAndPicked() throws Exception {
		controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = controller.get();
		server = FunctionTestHost.logInFromStart(main);
		CustomStockUtility.saveRaw(main, "1", "1:2330,2317@2:@3:@4:@5:@", CustomStockUtility.getStockData(main).i(false));
		CustomStockUtility.setStockData(null);
		// a stock's page from the watch list's row
		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		ShadowLooper.idleMainLooper();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Formosa Chips"));
		((ExpandableListView) screen(main).requireView().findViewById(IdRes.expanablelistview)).getChildAt(0).performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment);

		View popup = openPopup(main);
		// the tabs' words and 關閉's whole on their buttons (one line, its letters' bottom above the bottom padding), and
		// readable on the tabs' art, the shown tab's and the others'
		for (int id : new int[] {IdRes.tab_search, IdRes.tab_custom, IdRes.tab_type, IdRes.tab_record, IdRes.actionbar_back})
			assertTrue(whole(popup.findViewById(id)) && FunctionTestHost.readable((android.widget.TextView) popup.findViewById(id)));
		// the search tab: no code, then a code of no stock, which it tells
		EditText keyword = findEdit(popup);
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("請輸入商品代號或名稱", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		keyword.setText("9999");
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		FunctionTestHost.waitFor(() -> "查無符合的商品".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("查無符合的商品", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// a stock found, and its related products (its futures, its warrants); the code typed shows in the box
		keyword.setText("2330");
		assertTrue(FunctionTestHost.readable(keyword));
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		waitFor(popup, "Formosa Chips");
		popup.findViewById(IdRes.interrelated).performClick();
		FunctionTestHost.waitFor(() -> latest(main) != null && FunctionTestHost.shows(latest(main).getContentView(), "CDFL6"));
		View related = latest(main).getContentView();
		assertTrue(FunctionTestHost.shows(related, "Formosa Chips Futures 2026/12"));
		related.findViewById(IdRes.tab_warrant).performClick();
		waitFor(related.findViewById(IdRes.warrant_listview), "Formosa Chips Call 01");
		// its put warrants, under the two kinds' tabs, which read whole, the shown one's and the other's
		related.findViewById(IdRes.tabWarrentRight).performClick();
		waitFor(related.findViewById(IdRes.warrant_listview), "Formosa Chips Put 01");
		// the loading shade comes down 200 ms after the list
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(FunctionTestHost.readsWhole(related.findViewById(IdRes.tabWarrentLeft)) && FunctionTestHost.readsWhole(related.findViewById(IdRes.tabWarrentRight)));
		related.findViewById(IdRes.actionbar_back).performClick();
		// a stock with a call warrant alone (its last kind asked finds none): listed, and not told that none was found
		keyword.setText("2317");
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		waitFor(popup, "Harbor Precision");
		popup.findViewById(IdRes.interrelated).performClick();
		FunctionTestHost.waitFor(() -> latest(main).getContentView() != related);
		latest(main).getContentView().findViewById(IdRes.tab_warrant).performClick();
		waitFor(latest(main).getContentView(), "Harbor Precision Call 01");
		assertFalse(org.robolectric.shadows.ShadowToast.showedToast("查無相關商品"));
		// 認售 finds none, and 認購 shows the calls again
		View warrants = latest(main).getContentView();
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		warrants.findViewById(IdRes.tabWarrentRight).performClick();
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
		assertEquals("查無資料", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// 期貨 and back to 權證 asks again for 認售's, which it still shows (not the calls under it)
		warrants.findViewById(IdRes.tab_future).performClick();
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts + 1);
		warrants.findViewById(IdRes.tab_warrant).performClick();
		FunctionTestHost.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts + 2);
		assertFalse(FunctionTestHost.shows(warrants.findViewById(IdRes.warrant_listview), "Harbor Precision Call 01"));
		warrants.findViewById(IdRes.tabWarrentLeft).performClick();
		waitFor(warrants.findViewById(IdRes.warrant_listview), "Harbor Precision Call 01");
		warrants.findViewById(IdRes.actionbar_back).performClick();
		// a futures code typed in lower case
		keyword.setText("txf");
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		waitFor(popup, "Index Futures 2027/01");
		// the type tab: the listed market's categories, then a category's stocks
		popup.findViewById(IdRes.tab_type).performClick();
		View types = popup.findViewById(IdRes.type_contentv3);
		waitFor(types, "半導體業");
		tapRow(types, "半導體業");
		waitFor(types, "Formosa Chips");
		// the watch list tab: the first group's stocks
		popup.findViewById(IdRes.tab_custom).performClick();
		waitFor(popup.findViewById(IdRes.custom_contentv3), "Harbor Precision");
		// a found futures contract opens its page, and is the next popup's record
		popup.findViewById(IdRes.tab_search).performClick();
		tapRow(popup.findViewById(IdRes.search_contentv3), "Index Futures 2026/12");
		FunctionTestHost.waitFor(() -> screen(main) instanceof StockDetailFragment && FunctionTestHost.shows(screen(main).requireView(), "Index Futures 2026/12"));
		popup = openPopup(main);
		popup.findViewById(IdRes.tab_record).performClick();
		waitFor(popup.findViewById(IdRes.record_content), "TXFL6");
		// the add button of a stock found puts it in the group picked
		popup.findViewById(IdRes.tab_search).performClick();
		keyword = findEdit(popup);
		keyword.setText("2330");
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		waitFor(popup, "Formosa Chips");
		popup.findViewById(IdRes.add_custom).performClick();
		ShadowLooper.idleMainLooper();
		View groups = latest(main).getContentView();
		// the stock's name over the groups, each group's name and count whole and readable on its row
		assertTrue(FunctionTestHost.readsWhole(groups.findViewById(IdRes.head_text)));
		android.widget.ListView rows = groups.findViewById(IdRes.listview);
		for (int i = 0; i < rows.getChildCount(); i++)
			assertTrue(FunctionTestHost.readsWhole(rows.getChildAt(i).findViewById(IdRes.text)) && FunctionTestHost.readsWhole(rows.getChildAt(i).findViewById(IdRes.count)));
		tapRow(groups, "自選群組二");
		FunctionTestHost.waitFor(() -> "2330".equals(CustomStockUtility.getGroupValue("2")));
		assertEquals("2330", CustomStockUtility.getGroupValue("2"));
	}

	/** Whether the text view shows its text on one line, the letters' bottom above its bottom padding, where it cuts them. */
	private static boolean whole(android.widget.TextView text) {
		float bottom = text.getTotalPaddingTop() + text.getLayout().getLineBaseline(0) + text.getPaint().descent() - text.getScrollY();
		return text.isShown() && text.getLineCount() == 1 && bottom <= text.getHeight() - text.getExtendedPaddingBottom();
	}

	private static EditText findEdit(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
				if (edit != null) return edit;
			}
		return null;
	}

	/** The alert editor of the stock found by the key, picked by the alert list's 新增提醒 (the 警示 menu item) in its search popup, once logged in. */
	private Fragment openAlertEditor(String key, String name) throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		// the condition page reads the condition file that the login fetches
		FunctionTestHost.waitFor(() -> new java.io.File(main.getFilesDir(), "ALERT_STOCK.xml").length() == new java.io.File("stubs/quoteserver/files/ALERT_STOCK.xml").length());
		MenuClickHandler.handleMenuClick(main, "MENU_I19", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof AlertConditionSettingFragment);
		android.widget.Button add = screen(main).requireView().findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
		assertEquals("新增提醒", add.getText().toString());
		add.performClick();
		View popup = latest(main).getContentView();
		EditText keyword = findEdit(popup);
		keyword.setText(key);
		((ViewGroup) keyword.getParent()).getChildAt(1).performClick();
		waitFor(popup, name);
		tapRow(popup.findViewById(IdRes.search_contentv3), name);
		FunctionTestHost.waitFor(() -> screen(main) instanceof AlertNotificationFragment);
		Fragment editor = screen(main);
		assertTrue(String.valueOf(editor), editor instanceof AlertNotificationFragment);
		// the condition page, opened by the condition field
		editor.requireView().findViewById(IdRes.TextConditionSelect).performClick();
		return editor;
	}

	@Test
	public void theAlertListsAddButtonPicksAStockWhoseAlertIsSavedWithTheCountShown() throws Exception {
		Fragment editor = openAlertEditor("2317", "Harbor Precision");
		MyDrateto main = (MyDrateto) editor.requireActivity();
		// its first condition, picked on the condition page, at 120 with the reminder count the editor shows
		android.widget.ListView conditions = screen(main).requireView().findViewWithTag("Listview");
		conditions.performItemClick(null, 0, 0);
		assertEquals(editor, screen(main));
		View page = editor.requireView();
		assertEquals("成交價大於等於", ((android.widget.TextView) page.findViewById(IdRes.TextConditionSelect)).getText().toString());
		assertEquals("提醒1次", ((android.widget.TextView) page.findViewById(IdRes.TextConditionCountSelect)).getText().toString());
		((android.widget.TextView) page.findViewById(IdRes.EditConditionValue)).setText("120");
		page.findViewWithTag("BtnJoin").performClick();
		android.widget.ListView saved = page.findViewWithTag("Listview");
		FunctionTestHost.waitFor(() -> saved.getAdapter().getCount() == 1);
		View row = saved.getAdapter().getView(0, null, saved);
		assertEquals("120元", ((android.widget.TextView) row.findViewWithTag("TextConditionValue")).getText().toString());
		assertEquals("提醒1次", ((android.widget.TextView) row.findViewWithTag("TextConditionCount")).getText().toString());
	}

	/** A China stock (Shanghai, 07) takes the stock conditions, as the alert screens refuse only HK and US stocks. */
	@Test
	public void aChinaStocksAlertOffersTheStockConditions() throws Exception {
		Fragment editor = openAlertEditor("600100", "East River Power");
		MyDrateto main = (MyDrateto) editor.requireActivity();
		android.widget.ListView conditions = screen(main).requireView().findViewWithTag("Listview");
		assertTrue(FunctionTestHost.shows(conditions, "成交價大於等於") && FunctionTestHost.shows(conditions, "成交價小於等於"));
		// each row's name whole in its 48dp row
		assertTrue(whole(conditions.getChildAt(0).findViewWithTag("TextConditionName")));
	}
}
