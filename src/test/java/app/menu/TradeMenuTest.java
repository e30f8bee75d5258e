package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.PersonalMessageListFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.order.OverseasOrder;
import com.drateto.variable.object.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import action.ActionHub;
import app.net.NetworkManager;
import app.ui.MenuClickHandler;

/** The main menu's trade items after the trade sign-in, against the replacement server's trade functions. */
@RunWith(RobolectricTestRunner.class)
public class TradeMenuTest {
	private Process server;

	@After
	public void reset() {
		ACCInfo.getInstance().setLoginToken("");
		UserGroup.reset();
		AppConfig.userId = null;
		ActionHub.eventRouter = null;
		NetworkManager.getInstance().removeServer("p");
		FunctionTestHost.closeQuoteServers();
		if (server != null) server.destroy();
	}

	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView view : views(root, TextView.class)) texts.add(view.getText().toString());
		return texts;
	}

	/** Starts the app to its menu, signed out of the trade server (the same replacement server). */
	private MyDrateto start() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		String quotes = NetworkManager.getInstance().getServerIpMap().get("S").get(0);
		FunctionTestHost.connect("p", Integer.parseInt(quotes.substring(quotes.indexOf(':') + 1)));
		TPLibAdapter.getInstance(main).setActivity(main);
		return main;
	}

	/** Signs in as A123456789 through the trade sign-in that the order item's stock order opens while signed out. */
	private MyDrateto signIn() throws Exception {
		MyDrateto main = start();
		chooseOrder(main, "MENU_I10", "證券下單");
		logIn(main);
		return main;
	}

	/** Signs in through the trade sign-in dialog showing. */
	private static void logIn(MyDrateto main) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog login = ShadowDialog.getLatestDialog();
		List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("A123456789");
		fields.get(1).setText("pass1234");
		untilReplied(main, () -> ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** Sends with the activity's busy indicator on, until the handling of the trade server's reply hides it. */
	private static void untilReplied(MyDrateto main, Runnable send) throws InterruptedException {
		main.showProgressDialog();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isProgressDialogShowing());
		send.run();
		FunctionTestHost.waitFor(() -> !main.isProgressDialogShowing());
	}

	private static List<String> latestDialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static Fragment screen(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void theSignInOfAUserWithoutACertificateAsksToApplyForOne() throws Exception {
		signIn();
		List<String> notice = latestDialogTexts();
		assertTrue(notice.toString(), notice.stream().anyMatch(text -> text.startsWith("此裝置無A123456789有效之行動憑證")));
	}

	@Test
	public void aCertificateTheServerKeepsCountsAsExpiredOnTheDevice() throws Exception {
		MyDrateto main = signIn();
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
		List<String> rows = texts(screen(main).requireView());
		assertTrue(rows.toString(), rows.contains("9A95-1234567") && rows.contains("F001-7654321"));
	}

	@Test
	public void theMessageCenterListsTheMessagesToTheSignedInUser() throws Exception {
		MyDrateto main = signIn();
		MenuClickHandler.handleMenuClick(main, "MENU_I30", "", main, null);
		FunctionTestHost.waitFor(() -> screen(main) instanceof PersonalMessageListFragment && texts(screen(main).requireView()).contains("Your December statement"));
		assertTrue(texts(screen(main).requireView()).toString(), texts(screen(main).requireView()).contains("Your December statement"));
	}

	/** The screen the choice opens in the order dialog of the menu item. */
	private static Fragment chooseOrder(MyDrateto main, String item, String choice) {
		MenuClickHandler.handleMenuClick(main, item, "", main, null);
		ShadowLooper.idleMainLooper();
		ListView choices = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		int position = 0;
		while (!choice.equals(choices.getAdapter().getItem(position))) position++;
		choices.performItemClick(null, position, position);
		return screen(main);
	}

	@Test
	public void anOrderKindChosenWhileSignedOutOpensTheTradeSignInAndAPhoneOrderLineNone() throws Exception {
		MyDrateto main = start();
		chooseOrder(main, "MENU_I10", "語音下單");
		assertTrue(latestDialogTexts().toString(), latestDialogTexts().contains("請輸入電話號碼!!"));
		Fragment screen = chooseOrder(main, "MENU_I10", "證券下單");
		assertTrue(String.valueOf(screen), !(screen instanceof BaseTrade));
		assertTrue(latestDialogTexts().toString(), latestDialogTexts().contains("交易登入"));
	}

	/** Buys one of the code at the price on the order screen, and waits for the server's answer. */
	private static void buy(Fragment order, String code, String price) throws InterruptedException {
		assertTrue(String.valueOf(order), order instanceof BaseTrade);
		List<EditText> fields = views(order.requireView(), EditText.class);
		fields.get(0).setText(code);
		fields.get(1).setText(price);
		fields.get(2).setText("1");
		((ViewGroup) order.requireView()).getChildAt(4).performClick();
		FunctionTestHost.waitFor(() -> texts(order.requireView()).stream().anyMatch(text -> text.startsWith("委託成功")));
		assertTrue(texts(order.requireView()).toString(), texts(order.requireView()).stream().anyMatch(text -> text.startsWith("委託成功 委託書號")));
	}

	@Test
	public void theOrderItemsStockOrderIsTakenByTheServer() throws Exception {
		buy(chooseOrder(signIn(), "MENU_I10", "證券下單"), "2330", "585");
	}

	@Test
	public void theOrderItemsFuturesOrderIsTakenByTheServer() throws Exception {
		Fragment order = chooseOrder(signIn(), "MENU_I10", "期貨下單");
		assertEquals("FO ROD", ((TextView) ((ViewGroup) order.requireView()).getChildAt(0)).getText().toString());
		buy(order, "TXFL6", "22870");
	}

	@Test
	public void theOrderItemsOddLotOrderIsTakenByTheServer() throws Exception {
		Fragment order = chooseOrder(signIn(), "MENU_I10", "零股下單");
		assertEquals("SO ODD", ((TextView) ((ViewGroup) order.requireView()).getChildAt(0)).getText().toString());
		buy(order, "2330", "585");
	}

	@Test
	public void theOrderItemsOverseasFuturesKindOpensTheOverseasOrder() throws Exception {
		Fragment order = chooseOrder(signIn(), "MENU_I10", "海外期貨下單");
		assertTrue(String.valueOf(order), order instanceof OverseasOrder);
	}

	@Test
	public void theBottomBarsOrderButtonOpensTheStockOrder() throws Exception {
		Fragment order = chooseOrder(signIn(), "BUTTOM_B51", "證券下單");
		assertTrue(String.valueOf(order), order instanceof BaseTrade);
	}
}
