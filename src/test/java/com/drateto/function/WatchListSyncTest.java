package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drateto.function.FunctionTestHost.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dralavia.MyDrateto;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.customlist.CustomStockUtility;
import app.ui.MenuClickHandler;

/** The watch list's sync (a long press on its title opens its group menu, whose sync button uploads or downloads the lists), signed in to trade. */
@RunWith(RobolectricTestRunner.class)
public class WatchListSyncTest {
	private Process server;

	@After
	public void reset() {
		FunctionTestHost.endStart(server);
	}

	/** Keeps the codes as the user's first group, as the watch list reads it next. */
	private static void keepFirstGroup(MyDrateto main, String codes) {
		CustomStockUtility.saveRaw(main, "1", "1:" + codes + "@2:@3:@4:@5:@", CustomStockUtility.getStockData(main).i(false));
		CustomStockUtility.setStockData(null);
	}

	/** Opens the watch list on the first group's stocks, once it shows the stock. */
	private static void openWatchList(MyDrateto main, String codes, String shown) throws InterruptedException {
		keepFirstGroup(main, codes);
		MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
		// the watch list asks for its stocks' quotes 100 ms after it shows
		ShadowLooper.idleMainLooper();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), shown));
	}

	/** Opens the group menu from the title, taps its sync button and the row, and agrees. */
	private static void sync(MyDrateto main, int row) {
		main.getSupportActionBar().getCustomView().findViewById(IdRes.text).performLongClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(IdRes.sync_button).performClick();
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		rows.performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
	}

	@Test
	public void theUploadIsRefusedSignedOutAndTheDownloadMergesTheUploadedListIntoTheLocalOne() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		openWatchList(main, "2330,2317", "Harbor Precision");
		sync(main, 0);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "(99)請先登入"));
		assertTrue(FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "(99)請先登入"));

		FunctionTestHost.signIn(main, "A123456789", "pass1234");
		openWatchList(main, "2330,2317", "Harbor Precision");
		sync(main, 0);
		FunctionTestHost.waitFor(() -> "自選股上傳完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("自選股上傳完成", ShadowToast.getTextOfLatestToast());

		keepFirstGroup(main, "0050,2330");
		sync(main, 1);
		// the merged group: the local stocks, then the uploaded one that they lack, which the list shows when scrolled to
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Taiwan 50 ETF"));
		assertEquals("0050,2330,2317", CustomStockUtility.getGroupValue("1"));
		// the download tells it is done, and the group's tab counts its three stocks
		assertTrue(ShadowToast.showedToast("自選股下載完成"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "自選群組一(3/30)"));
		FunctionTestHost.views(screen(main).requireView(), ExpandableListView.class).get(0).setSelection(2);
		FunctionTestHost.waitFor(() -> FunctionTestHost.shows(screen(main).requireView(), "Harbor Precision"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "Harbor Precision"));
	}

	@Test
	public void aGroupEditedSignedInIsUploadedOnSaving() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		FunctionTestHost.signIn(main, "A123456789", "pass1234");
		openWatchList(main, "2330,2317", "Harbor Precision");
		// the group editor (the list's settings button): 2317 checked for removal, saved by its back button
		FinanceListEditManager editor = WatchListTest.openGroupEditor(main);
		((androidx.recyclerview.widget.RecyclerView) editor.requireView().findViewWithTag("ListviewDrag")).getChildAt(1).findViewWithTag("ImageDelete").performClick();
		main.getSupportActionBar().getCustomView().findViewById(IdRes.actionbar_left).performClick();
		FunctionTestHost.waitFor(() -> ShadowToast.showedToast("自選股上傳完成") && screen(main) instanceof FinanceListManagerFragment);
		assertTrue(ShadowToast.showedToast("自選股上傳完成"));
		assertTrue(screen(main) instanceof FinanceListManagerFragment);

		// the cloud holds the edited group: downloaded into a group of 0050, it adds 2330 alone
		keepFirstGroup(main, "0050");
		sync(main, 1);
		FunctionTestHost.waitFor(() -> "0050,2330".equals(CustomStockUtility.getGroupValue("1")));
		assertEquals("0050,2330", CustomStockUtility.getGroupValue("1"));
	}
}
