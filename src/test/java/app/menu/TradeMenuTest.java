/*
 * Runs the main menu's trade items end to end against the Process that
 * FunctionTestHost.logInFromStart starts. start() keeps that Process in the server field, and the
 * After hook hands it to endStart. signIn() chooses the stock order while signed out, which brings
 * up the trade sign-in. logIn fills that dialog's two EditTexts and presses its positive button
 * through untilReplied, which waits for the activity's progress dialog to close. chooseOrder picks
 * a named entry in an item's order dialog and returns the screen left after it. The views, texts,
 * rows, shown and listOf helpers search view trees for the assertions.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.drateto.function.FunctionTestHost.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.function.FinanceListManagerFragment;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.OptionTFrameFragment3;
import com.drateto.function.OverSeaFrameFragment;
import com.drateto.function.OverSeaSubMenuFragment;
import com.drateto.function.OverseasFuturesFragment;
import com.drateto.function.PersonalMessageListFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.order.OverseasOrder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import action.ActionHub;
import app.homepage.HomeEditMenu;
import app.otp.OtpAuthFragment;
import app.otp.ReceiveOTP;
import app.ui.MenuClickHandler;

/** The main menu's trade items after the trade sign-in, against the replacement server's trade functions. */
@RunWith(RobolectricTestRunner.class)
public class TradeMenuTest {
	/**
	 * Set by start() and read by the After hook and by the OTP test's output reader; it stays null
	 * in any test that never calls start().
	 */
	private Process server;

	@After
	public void reset() {
		// Passes the Process kept by start(), so each test's server is ended after it.
		FunctionTestHost.endStart(server);
	}

	/**
	 * Depth-first walk: the root is checked first, then each child's subtree in child order.
	 * get(0) is therefore the first match in layout order; for example, the login's id field comes
	 * before its password field.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		// A new list at each level; child results are appended in order.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	private static List<String> texts(View root) {
		// One entry per TextView in walk order, as plain strings, so list contains and startsWith
		// can compare them.
		List<String> texts = new ArrayList<>();
		for (TextView view : views(root, TextView.class)) texts.add(view.getText().toString());
		return texts;
	}

	/** Starts the app to its menu, signed out of the trade server (the same replacement server). */
	private MyDrateto start() throws Exception {
		// Built, set up and made visible so views are laid out and have sizes.
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		// Stored in the field rather than returned, so the After hook can end it even if the test
		// fails.
		server = FunctionTestHost.logInFromStart(main);
		return main;
	}

	/** Signs in as A123456789 through the trade sign-in that the order item's stock order opens while signed out. */
	private MyDrateto signIn() throws Exception {
		MyDrateto main = start();
		// Choosing the stock order while signed out opens the sign-in dialog instead of the order,
		// and logIn fills that dialog.
		chooseOrder(main, "MENU_I10", "證券下單");
		logIn(main);
		return main;
	}

	/** Signs in through the trade sign-in dialog, which shows once the app has connected the trade server. */
	private static void logIn(MyDrateto main) throws InterruptedException {
		// The one-argument form uses the default password, and the two-argument form the default
		// id; both end in the three-argument form.
		logIn(main, "pass1234");
	}

	private static void logIn(MyDrateto main, String password) throws InterruptedException {
		logIn(main, "A123456789", password);
	}

	private static void logIn(MyDrateto main, String id, String password) throws InterruptedException {
		// The dialog shows only once the trade server is connected, so it is polled for instead of
		// read at once.
		FunctionTestHost.waitFor(TradeMenuTest::signInShows);
		Dialog login = ShadowDialog.getLatestDialog();
		// In walk order the first EditText is the id and the second the password.
		List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(id);
		fields.get(1).setText(password);
		// The click goes through untilReplied, so the method returns only after the server's reply
		// has been handled.
		untilReplied(main, () -> ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** Sends with the activity's busy indicator on, until the handling of the trade server's reply hides it. */
	private static void untilReplied(MyDrateto main, Runnable send) throws InterruptedException {
		// The test switches the indicator on itself, so the only way it turns off is the reply
		// handling. Without this, the wait below could pass before the request has even gone out.
		main.showProgressDialog();
		ShadowLooper.idleMainLooper();
		// Confirms the indicator is up before sending; otherwise the wait would prove nothing.
		assertTrue(main.isProgressDialogShowing());
		send.run();
		// Polls until the reply handling has hidden the indicator.
		FunctionTestHost.waitFor(() -> !main.isProgressDialogShowing());
	}

	/** Whether the latest dialog is the sign-in's form. */
	private static boolean signInShows() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Null while no dialog has shown yet. The sign-in is told apart from notices and choice
		// lists by having at least one EditText.
		return latest != null && latest.isShowing() && !views(latest.getWindow().getDecorView(), EditText.class).isEmpty();
	}

	private static List<String> latestDialogTexts() {
		// All texts in the latest dialog's window, for tests that look for a notice by its
		// wording.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void theSignInOfAUserWithoutACertificateAsksToApplyForOne() throws Exception {
		signIn();
		List<String> notice = latestDialogTexts();
		// startsWith is used because the notice goes on past this opening.
		assertTrue(notice.toString(), notice.stream().anyMatch(text -> text.startsWith("此裝置無A123456789有效之行動憑證")));
	}

	@Test
	public void aCertificateTheServerKeepsCountsAsExpiredOnTheDevice() throws Exception {
		MyDrateto main = signIn();
		// getCA is sent with empty strings and waited on through untilReplied; the test expects
		// the server to keep a certificate that the device then counts as expired.
		untilReplied(main, () -> TPLibAdapter.getInstance(main).loginHelper.getCA("", "", "", ""));
		// the trade library asks for the sign-in again
		TPLibAdapter.getInstance(main).loginHelper.startLogin();
		logIn(main);
		List<String> notice = latestDialogTexts();
		assertTrue(notice.toString(), notice.stream().anyMatch(text -> text.startsWith("A123456789於此裝置的憑證已過期")));
	}

	@Test
	public void theAccountsItemListsTheSignedInUsersAccounts() throws Exception {
		MyDrateto main = signIn();
		MenuClickHandler.handleMenuClick(main, "MENU_I11", "", main, null);
		// Read with no idle or wait after the click, from every TextView of the current screen.
		List<String> rows = texts(screen(main).requireView());
		// Both accounts of the signed-in user must be listed.
		assertTrue(rows.toString(), rows.contains("9A95-1234567") && rows.contains("F001-7654321"));
	}

	@Test
	public void theMessageCenterListsTheMessagesToTheSignedInUser() throws Exception {
		MyDrateto main = signIn();
		MenuClickHandler.handleMenuClick(main, "MENU_I30", "", main, null);
		// Polls for the screen type and the message text together, because the list fills in only
		// after the server answers.
		FunctionTestHost.waitFor(() -> screen(main) instanceof PersonalMessageListFragment && texts(screen(main).requireView()).contains("Your December statement"));
		assertTrue(texts(screen(main).requireView()).toString(), texts(screen(main).requireView()).contains("Your December statement"));
	}

	@Test
	public void theSecuritiesManagersVoiceOrderNumberTakesDigitsOnly() throws Exception {
		MyDrateto main = start();
		MenuClickHandler.handleMenuClick(main, "MENU_I28", "", main, null);
		// Polls until the manager screen is current, with no login needed.
		FunctionTestHost.waitFor(() -> screen(main) instanceof com.drateto.trade.account.SecuritiesManageFragment);
		// 示範證券 checked among the firms, then its 設定 among the often used ones
		ListView firms = screen(main).requireView().findViewById(com.drateto.function.IdRes.SERVICE_LIST);
		// Taken from the laid-out list with getChildAt(0), so the overlap check below compares
		// real positions.
		View name = firms.getChildAt(0).findViewById(com.drateto.function.IdRes.securitiesName), check = firms.getChildAt(0).findViewById(com.drateto.function.IdRes.securitiesCheck);
		// its check box on its row, beside its name
		assertTrue(check.getTop() < name.getBottom() && name.getTop() < check.getBottom());
		((android.widget.CheckBox) check).setChecked(true);
		// The often-used list fills after the check box changes.
		ListView often = screen(main).requireView().findViewById(com.drateto.function.IdRes.OFTEN_LIST);
		// Polled until the checked firm's row is there.
		FunctionTestHost.waitFor(() -> often.getChildCount() == 1);
		// The first Button in that row is clicked; the number field then appears in a dialog.
		views(often.getChildAt(0), Button.class).get(0).performClick();
		ShadowLooper.idleMainLooper();
		EditText number = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0);
		// Typing 0, then 2, then a: the field keeps "02", leading zero included, and drops the
		// letter.
		number.setText("0");
		number.append("2");
		number.append("a");
		assertEquals("02", number.getText().toString());
	}

	/** The screen the choice opens in the order dialog of the menu item. */
	private static Fragment chooseOrder(MyDrateto main, String item, String choice) {
		// Idles after the click so the choice dialog is showing before it is read.
		MenuClickHandler.handleMenuClick(main, item, "", main, null);
		ShadowLooper.idleMainLooper();
		ListView choices = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		// Linear scan for the choice's text. A choice missing from the list runs past the
		// adapter's end and throws, which fails the test.
		int position = 0;
		while (!choice.equals(choices.getAdapter().getItem(position))) position++;
		choices.performItemClick(null, position, position);
		// Returns the current screen. For a refused or signed-out choice, callers check that it is
		// not a BaseTrade.
		return screen(main);
	}

	@Test
	public void anOrderKindChosenWhileSignedOutOpensTheTradeSignInAndAPhoneOrderLineNone() throws Exception {
		MyDrateto main = start();
		// The phone order is chosen first, while no trade sign-in exists; a prompt for a number is
		// expected.
		chooseOrder(main, "MENU_I10", "語音下單");
		assertTrue(latestDialogTexts().toString(), latestDialogTexts().contains("請輸入電話號碼!!"));
		Fragment screen = chooseOrder(main, "MENU_I10", "證券下單");
		// Signed out, the stock order must not open its form.
		assertTrue(String.valueOf(screen), !(screen instanceof BaseTrade));
		// The sign-in dialog shows once the trade server is connected, so it is waited for before
		// its title is checked.
		FunctionTestHost.waitFor(TradeMenuTest::signInShows);
		assertTrue(latestDialogTexts().toString(), latestDialogTexts().contains("交易登入"));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		MyDrateto main = start();
		chooseOrder(main, "MENU_I10", "證券下單");
		// Signs in with a wrong password through the normal path; the refusal comes back as dialog
		// text.
		logIn(main, "wrong");
		assertTrue(latestDialogTexts().toString(), latestDialogTexts().stream().anyMatch(text -> text.endsWith("帳號或密碼錯誤")));
		// The refused sign-in must leave ACCInfo signed out.
		assertFalse(ACCInfo.getInstance().isLoggedIn());
	}

	/** The first list under the view whose first row is the item. */
	private static ListView listOf(View root, Object first) {
		// Matches a list by its first item. It returns null while no such list has rows, so tests
		// poll for listOf(...) != null before clicking.
		for (ListView list : views(root, ListView.class)) if (list.getCount() > 0 && first.equals(list.getItemAtPosition(0))) return list;
		return null;
	}

	/** The tabs of the screen's strip (依交易所, and 依商品 where it has a page) read whole on the strip, their letters above its indicator. */
	private static void tabsRead(View root) {
		// Only the first tab strip found in the tree is checked.
		com.drateto.widget.PagerSlidingTabStrip strip = views(root, com.drateto.widget.PagerSlidingTabStrip.class).get(0);
		// The indicator top is taken as 3 dp above the strip's bottom. At density 2 on a 96 px
		// strip that is 96 - 6 = 90 px, and each drawn text's tab top plus text[1] must stay at or
		// above 90.
		float indicator = strip.getHeight() - 3 * strip.getResources().getDisplayMetrics().density;
		List<TextView> tabs = views(strip, TextView.class);
		assertFalse(tabs.isEmpty());
		for (TextView tab : tabs) {
			assertTrue(tab.getText().toString(), FunctionTestHost.readsWhole(tab));
			for (float[] text : FunctionTestHost.drawnTexts(tab)) assertTrue(tab.getText() + " " + text[1], tab.getTop() + text[1] <= indicator);
		}
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theOverseasMenusOpenAProductsOptionChainAndAnOptionsList() throws Exception {
		// Sign-in first, because the overseas items need the session's accounts.
		MyDrateto main = signIn();
		// findAccount(3) must give the overseas account after the sign-in.
		assertEquals("E001-1357924", ActionHub.session.findAccount(3));

		// the overseas futures: an exchange's products, and a product's option chain
		MenuClickHandler.handleMenuClick(main, "MENU_I201", "", main, null);
		// Polls until the screen is the overseas futures one and its exchange list has rows.
		FunctionTestHost.waitFor(() -> screen(main) instanceof OverseasFuturesFragment && listOf(screen(main).requireView(), "芝商所") != null);
		tabsRead(screen(main).requireView());
		// Row 0 of the exchange list opens that exchange's products.
		listOf(screen(main).requireView(), "芝商所").performItemClick(null, 0, 0);
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof OverSeaSubMenuFragment);
		listOf(screen(main).requireView(), "E-mini S&P 500").performItemClick(null, 0, 0);
		// The option chain fills from the server, so the strike text is polled for.
		FunctionTestHost.waitFor(() -> screen(main) instanceof OptionTFrameFragment3 && texts(screen(main).requireView()).contains("6000"));
		assertTrue(texts(screen(main).requireView()).toString(), texts(screen(main).requireView()).containsAll(List.of("5900", "6000")));
		// its underlying has no deal yet, so no time
		assertEquals("", ((TextView) screen(main).requireView().findViewById(R.id.option_t_frame_title_time_val)).getText().toString());

		// the overseas options left before their list comes: the late list finds no page and ends nothing
		MenuClickHandler.handleMenuClick(main, "MENU_I204", "", main, null);
		// Runs the pending transaction so the options screen is current; the pop below then
		// removes it rather than an earlier entry.
		main.getSupportFragmentManager().executePendingTransactions();
		// popBackStackImmediate returns true only if something was popped, so this confirms the
		// screen was left before its list arrived.
		assertTrue(main.getSupportFragmentManager().popBackStackImmediate());
		// the overseas options: an exchange's option lists, and a list's contracts
		MenuClickHandler.handleMenuClick(main, "MENU_I204", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof OverSeaFrameFragment && listOf(screen(main).requireView(), "芝商所") != null);
		tabsRead(screen(main).requireView());
		listOf(screen(main).requireView(), "芝商所").performItemClick(null, 0, 0);
		listOf(screen(main).requireView(), "E-mini S&P 500 選擇權").performItemClick(null, 0, 0);
		// The contract list comes from the server, so the contract text is polled for.
		FunctionTestHost.waitFor(() -> screen(main) instanceof FinanceListManagerFragment && FunctionTestHost.shows(screen(main).requireView(), "ES Dec 26 6000 Put"));
		assertTrue(FunctionTestHost.shows(screen(main).requireView(), "ES Dec 26 6000 Put"));
	}

	private static String orderTitle(Fragment order) {
		// Fails first if the choice did not open an order form.
		assertTrue(String.valueOf(order), order instanceof BaseTrade);
		// The form's title is the text of the root view's first child.
		return ((TextView) ((ViewGroup) order.requireView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void theStopAndOverseasOptionsKindsOpenTheirFormsAndARefusedKindLeavesNone() throws Exception {
		MyDrateto main = signIn();
		// The stop order's form is titled "FO STOP".
		assertEquals("FO STOP", orderTitle(chooseOrder(main, "MENU_I10", "停損單")));
		assertEquals("EOP ROD", orderTitle(chooseOrder(main, "MENU_I10", "海外選擇權下單")));
		Fragment refused = chooseOrder(main, "MENU_I10", "複委託下單");
		// The refusal for a missing account comes as a toast.
		assertEquals("您尚無複委託帳戶", ShadowToast.getTextOfLatestToast());
		// A refused kind must leave no order form.
		assertFalse(String.valueOf(refused), refused instanceof BaseTrade);
	}

	/** Buys one of the code at the price on the order screen, and waits for the server's answer. */
	private static void buy(Fragment order, String code, String price) throws InterruptedException {
		// Fails early if no order form is open.
		assertTrue(String.valueOf(order), order instanceof BaseTrade);
		// Fields are filled in walk order: code, price, then a quantity of 1.
		List<EditText> fields = views(order.requireView(), EditText.class);
		fields.get(0).setText(code);
		fields.get(1).setText(price);
		fields.get(2).setText("1");
		((ViewGroup) order.requireView()).getChildAt(4).performClick();
		// The root's child 4 is clicked as the send control. The result text comes from the
		// server, so it is polled for.
		FunctionTestHost.waitFor(() -> texts(order.requireView()).stream().anyMatch(text -> text.startsWith("委託成功")));
		// Checked again with the longer prefix, so a reply without the order number fails.
		assertTrue(texts(order.requireView()).toString(), texts(order.requireView()).stream().anyMatch(text -> text.startsWith("委託成功 委託書號")));
	}

	@Test
	public void theOrderItemsStockOrderIsTakenByTheServer() throws Exception {
		// Sign-in, the order choice and the buy in one chain.
		buy(chooseOrder(signIn(), "MENU_I10", "證券下單"), "2330", "585");
	}

	@Test
	public void afterTheBackKeysReloginTheStockOrderAsksForTheSignInAgainAndIsTaken() throws Exception {
		MyDrateto main = signIn();
		// A first order that succeeds, before the relogin.
		buy(chooseOrder(main, "MENU_I10", "證券下單"), "2330", "585");
		// back to the menu, whose back key asks to leave; 重新登入 logs in again on new links, and the trade server's
		// sign-in ended with the old one
		for (int i = 0; i < 2; i++) {
			// Two down-up pairs, each followed by an idle.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			ShadowLooper.idleMainLooper();
		}
		// Kept to tell the menu after the relogin apart by identity.
		Fragment menu = screen(main);
		// The leave dialog's centre button is the relogin.
		ShadowDialog.getLatestDialog().findViewById(com.drateto.function.IdRes.dialog_button_center).performClick();
		// The screen must be a different HomeEditMenu instance, which shows a new menu was built.
		FunctionTestHost.waitFor(() -> screen(main) != menu && screen(main) instanceof HomeEditMenu);
		Fragment signedOut = chooseOrder(main, "MENU_I10", "證券下單");
		// After the relogin, trade is signed out again, so the stock order must not open its form.
		assertFalse(String.valueOf(signedOut), signedOut instanceof BaseTrade);
		// another user signs in, and 帳務查詢 lists that user's accounts, none of the first one's
		logIn(main, "E245678901", "pass2468");
		MenuClickHandler.handleMenuClick(main, "MENU_I11", "", main, null);
		List<String> rows = texts(screen(main).requireView());
		// The second user's account is listed and the first user's is gone, so no accounts carry
		// over across the relogin.
		assertTrue(rows.toString(), rows.contains("9A95-2468135") && !rows.contains("9A95-1234567"));
		buy(chooseOrder(main, "MENU_I10", "證券下單"), "2330", "585");
	}

	@Test
	public void theOrderItemsFuturesOrderIsTakenByTheServer() throws Exception {
		Fragment order = chooseOrder(signIn(), "MENU_I10", "期貨下單");
		// The futures form is titled "FO ROD".
		assertEquals("FO ROD", ((TextView) ((ViewGroup) order.requireView()).getChildAt(0)).getText().toString());
		// A futures code and price, sent through the same buy path as stocks.
		buy(order, "TXFL6", "22870");
	}

	@Test
	public void theOrderItemsOddLotOrderIsTakenByTheServer() throws Exception {
		Fragment order = chooseOrder(signIn(), "MENU_I10", "零股下單");
		// The odd-lot form is titled "SO ODD".
		assertEquals("SO ODD", ((TextView) ((ViewGroup) order.requireView()).getChildAt(0)).getText().toString());
		buy(order, "2330", "585");
	}

	@Test
	public void theOrderItemsOverseasFuturesKindOpensTheOverseasOrder() throws Exception {
		Fragment order = chooseOrder(signIn(), "MENU_I10", "海外期貨下單");
		// The overseas futures kind opens an OverseasOrder rather than a plain check of its title.
		assertTrue(String.valueOf(order), order instanceof OverseasOrder);
	}

	@Test
	public void theBottomBarsOrderButtonOpensTheStockOrder() throws Exception {
		// The bottom bar's code leads to the same order choices as MENU_I10.
		Fragment order = chooseOrder(signIn(), "BUTTOM_B51", "證券下單");
		assertTrue(String.valueOf(order), order instanceof BaseTrade);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theOrderItemsAccountQueryShowsTheServersAnswer() throws Exception {
		MyDrateto main = signIn();
		chooseOrder(main, "MENU_I10", "帳戶查詢");
		// The account screen fills after the server answers, so it is polled for.
		FunctionTestHost.waitFor(() -> screen(main) instanceof AccountsDetail);
		// the title, white on the dark bar
		TextView title = (TextView) shown(main.getSupportActionBar().getCustomView(), "帳戶查詢");
		// The bar's background must be a ColorDrawable for this cast; a luminance below 0.2 counts
		// as dark.
		int bar = ((android.graphics.drawable.ColorDrawable) main.getSupportActionBar().getCustomView().getBackground()).getColor();
		assertTrue(android.graphics.Color.luminance(bar) < 0.2f && title.getCurrentTextColor() == android.graphics.Color.WHITE);
		// the accounts, one a row
		List<List<String>> rows = rows(screen(main));
		assertEquals(List.of("類別", "帳號代碼", "子帳號", "分公司", "帳號"), rows.get(0).subList(0, 5));
		// The sub-account column is empty for this account.
		assertEquals(List.of("S", "9A95", "", "9A95", "1234567"), rows.get(1).subList(0, 5));
		assertEquals(List.of("F", "F001", "", "F001", "7654321"), rows.get(2).subList(0, 5));
		// the last column, past the screen's width, comes on screen as the table is swiped
		View last = shown(screen(main).requireView(), "帳戶類別");
		View window = main.getWindow().getDecorView();
		int[] at = new int[2];
		last.getLocationInWindow(at);
		// Before the swipes its right edge lies past the window's width.
		assertTrue(at[0] + last.getWidth() > window.getWidth());
		// Three swipes along the header's height, from 10 px inside the right edge to x = 10 in 20
		// px steps. On a 1080 px window the moves go 1050, 1030 … down to 30, then the up event
		// comes at 10.
		for (int swipe = 0; swipe < 3; swipe++) {
			// time grows by 10 ms per move, so the events arrive in increasing time order.
			long time = android.os.SystemClock.uptimeMillis();
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, window.getWidth() - 10, at[1], 0));
			for (int x = window.getWidth() - 30; x > 10; x -= 20)
				window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time += 10, android.view.MotionEvent.ACTION_MOVE, x, at[1], 0));
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 10, android.view.MotionEvent.ACTION_UP, 10, at[1], 0));
			// Idles after each swipe so any scroll it started runs.
			ShadowLooper.idleMainLooper();
		}
		last.getLocationInWindow(at);
		// Afterwards the whole column must lie inside the window.
		assertTrue(at[0] + ".." + (at[0] + last.getWidth()), at[0] >= 0 && at[0] + last.getWidth() <= window.getWidth());
	}

	/** The shown text view under the view with the text. */
	private static View shown(View root, String text) {
		// Only shown views count, so hidden views with the same text are skipped; null if none is
		// found.
		for (TextView view : views(root, TextView.class)) if (view.isShown() && text.contentEquals(view.getText())) return view;
		return null;
	}

	@Test
	public void aTwoBySixAccountTileShowsItsFunctionsRecordsUnderItsName() throws Exception {
		MyDrateto main = signIn();
		// An order is placed first so the report has a row to list.
		buy(chooseOrder(main, "MENU_I10", "證券下單"), "2330", "585");
		main.getOnBackPressedDispatcher().onBackPressed();
		// 自訂首頁 on the bar opens the home editor.
		shown(main.getSupportActionBar().getCustomView(), "自訂首頁").performClick();
		ShadowLooper.idleMainLooper();
		// the first visit's hint
		shown(main.getSupportActionBar().getCustomView(), "確定").performClick();
		ShadowLooper.idleMainLooper();
		// The label of the account tile.
		View tile = shown(screen(main).requireView(), "委託回報");
		while (!(tile.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) tile = (View) tile.getParent();
		// The walk up to the RecyclerView's direct child clicks the tile itself.
		tile.performClick();
		FunctionTestHost.waitFor(() -> screen(main) instanceof AccountsDetail);
		// The bar names the report with its 證券 prefix.
		assertNotNull(shown(main.getSupportActionBar().getCustomView(), "證券-委託回報"));
		List<List<String>> rows = rows(screen(main));
		assertEquals(List.of("委託書號", "買賣", "代碼", "價格", "數量"), rows.get(0).subList(0, 5));
		// Row 1 from column 1 on: column 0, the order number, is skipped, and side, code, price
		// and quantity match the buy above.
		assertEquals(List.of("B", "2330", "585", "1"), rows.get(1).subList(1, 5));
	}

	/** The texts of each row of the screen's table. */
	private static List<List<String>> rows(Fragment screen) {
		List<List<String>> rows = new ArrayList<>();
		// Every TableRow in walk order, and each row's texts in child order.
		for (TableRow row : views(screen.requireView(), TableRow.class)) rows.add(texts(row));
		return rows;
	}

	/** The certificate notice after the sign-in applies for one through the OTP check of the code sent to the account's phone. */
	@Test
	public void theCertificateNoticeChecksTheCodeSentToTheAccountsPhoneAndLeavesOnceApplied() throws Exception {
		// Permissions are granted before the activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS",
				"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE");
		MyDrateto main = signIn();
		// the server prints "otp GUID CODE" in place of the text message
		BlockingQueue<String> codes = new LinkedBlockingQueue<>();
		// Drains the server's output and queues the third word of each line that starts with "otp
		// ".
		Thread reader = new Thread(() -> {
			try {
				BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
				// For a line "otp G1 123456", split gives index 2 = 123456, the code.
				for (String l; (l = out.readLine()) != null; ) if (l.startsWith("otp ")) codes.add(l.split(" ")[2]);
			} catch (java.io.IOException e) {
				// the server is gone
			}
		});
		// A daemon thread does not keep the JVM alive; the loop ends when the stream closes.
		reader.setDaemon(true);
		reader.start();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The notice's positive button is expected to open the OTP screen.
		FunctionTestHost.waitFor(() -> screen(main) instanceof OtpAuthFragment);
		View root = screen(main).requireView();

		((Spinner) root.findViewById(R.id.spinner_select_account)).setSelection(1);
		ListView media = root.findViewById(R.id.receive_otp_list);
		// Polls until the list for account 1 has two media, the first naming the phone.
		FunctionTestHost.waitFor(() -> media.getAdapter() != null && media.getAdapter().getCount() == 2
				&& ((ReceiveOTP) media.getAdapter().getItem(0)).getTitle().contains("0912345678"));
		assertEquals(2, media.getAdapter().getCount());
		// the note under the buttons, whole in its view, which the page brings into the window to its last line (point 4)
		TextView note = root.findViewById(R.id.message_tv);
		// The note's text layout must fit inside the view's height less its top and bottom
		// padding.
		assertTrue(note.getLayout().getHeight() <= note.getHeight() - note.getTotalPaddingTop() - note.getTotalPaddingBottom());
		// Asks the page to scroll the whole note into view before its position is read.
		note.requestRectangleOnScreen(new android.graphics.Rect(0, 0, note.getWidth(), note.getHeight()), true);
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		note.getLocationInWindow(at);
		// The note's bottom must not pass the window's bottom.
		assertTrue(at[1] + note.getHeight() <= main.getWindow().getDecorView().getHeight());

		// Chooses the first medium so the send button can act.
		media.performItemClick(media.getAdapter().getView(0, null, media), 0, 0);
		Button send = root.findViewById(R.id.sendCode_btn);
		assertTrue(send.isEnabled());
		send.performClick();
		Button verify = root.findViewById(R.id.verificationCode_btn);
		// The verify button enables only after the send, so it is polled for.
		FunctionTestHost.waitFor(verify::isEnabled);
		// Waits up to 30 seconds and gets null on a timeout, which the next assertion reports.
		String code = codes.poll(30, TimeUnit.SECONDS);
		assertNotNull("code sent", code);

		EditText input = root.findViewById(R.id.code_input);
		// A code sure to differ from the one sent: 111111 if the real code is 000000, otherwise
		// 000000.
		input.setText(code.equals("000000") ? "111111" : "000000");
		verify.performClick();
		// The wrong code must bring a dialog that says so.
		FunctionTestHost.waitFor(() -> latestDialogTexts().contains("驗證碼錯誤，請重新輸入"));
		assertTrue(latestDialogTexts().contains("驗證碼錯誤，請重新輸入"));

		// the right code applies for the certificate, whose end leaves the screen; the trade jobs and the back key work again
		input.setText(code);
		// The right code leads back to the menu.
		verify.performClick();
		FunctionTestHost.waitFor(() -> !(screen(main) instanceof OtpAuthFragment));
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof HomeEditMenu);
		// After the OTP flow the stock order opens its form.
		assertTrue(chooseOrder(main, "MENU_I10", "證券下單") instanceof BaseTrade);
		// The back key from the form returns to the menu.
		pressBackKey(main);
		assertTrue(String.valueOf(screen(main)), screen(main) instanceof HomeEditMenu);
	}

	private static void pressBackKey(MyDrateto main) {
		// A full down-up pair, then an idle, so the press is handled before the next check.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}
}
