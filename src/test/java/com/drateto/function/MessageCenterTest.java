/*
 * Drives the message center through the real main activity after FunctionTestHost logs in from the
 * start screen, opening it by the menu code MENU_I30 and then reading, opening, marking and
 * deleting messages by their visible titles. The helpers walk the content frame's shown views:
 * shown idles the main looper first, find looks for a shown TextView by its text, row climbs from
 * a title to its list row, and pickCenter switches centers through the dialog that the bar's title
 * opens. The static selectedCenterIndex of PersonalMessageListFragment is set back to -1 after
 * each test so that a center picked in one test does not carry into the next.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ui.MenuClickHandler;

/** The message center: its list of the replacement server's messages, a message's page, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
	/**
	 * Holds the process that logInFromStart returns, which reset hands back to endStart.
	 */
	private Process server;

	@After
	public void reset() {
		// Runs before endStart, so the next test's list starts on its first center, 01, which its
		// title checks expect.
		ReflectionHelpers.setStaticField(PersonalMessageListFragment.class, "selectedCenterIndex", -1);
		FunctionTestHost.endStart(server);
	}

	/** The shown view under the view that is a TextView with the text, or null. */
	private static View find(View view, String text) {
		// Depth-first search in child order that returns the first match. isShown also checks the
		// ancestors, so a view hidden by a parent never matches, and contentEquals compares the
		// characters of styled text as well as plain text.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static Fragment shown(MyDrateto main) {
		// Idling runs the queued fragment transactions and posted work first, so the fragment read
		// here is the one the last click or menu call put up.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The list's row (the item view in the list) that shows the title. */
	private static View row(MyDrateto main, String title) {
		// If the title is not shown, find returns null and the climb below throws. The loop stops
		// at the view whose parent is the ListView, which is the item view that performClick acts
		// on.
		View view = find(shown(main).requireView(), title);
		while (!(view.getParent() instanceof android.widget.ListView)) view = (View) view.getParent();
		return view;
	}

	/** The action bar's view of the id. */
	private static View bar(MyDrateto main, int id) {
		return main.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** Picks the center at the index from the dialog that the list's title opens. */
	private static void pickCenter(MyDrateto main, int index) {
		// A click on the bar's title opens the center dialog. Its first list, found depth-first
		// from the dialog's decor view, then takes an item click at the index, with the index also
		// used as the id and with no view.
		bar(main, IdRes.actionbar_title).performClick();
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, index, index);
	}

	/** The list under the view, or null. */
	private static AbsListView list(View view) {
		// The loop stops at the first child subtree that holds a list, so the first AbsListView in
		// child order wins.
		AbsListView found = view instanceof AbsListView ? (AbsListView) view : null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = list(((ViewGroup) view).getChildAt(i));
		return found;
	}

	@SuppressWarnings("deprecation")
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theMessageCenterListsOpensAndDeletesMessages() throws Exception {
		// visible() attaches the window, which isShown, and so find, need before any view reads as
		// shown.
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I30", "", main, null);
		// The list fills from the server's reply, so the test waits for a known title instead of
		// asserting at once.
		FunctionTestHost.waitFor(() -> shown(main) instanceof PersonalMessageListFragment && find(shown(main).requireView(), "Dividend paid: 0050") != null);
		// the first center, 01, lists the messages of every center to this user (the statement is another account's)
		View list = shown(main).requireView();
		assertEquals("全部訊息", ((TextView) bar(main, IdRes.actionbar_title)).getText().toString());
		assertEquals(true, find(list, "Order filled: 2330 buy 1 lot") != null);
		assertEquals(true, find(list, "System maintenance on Saturday") != null);
		assertEquals(null, find(list, "Your December statement"));

		// a row opens its message's page
		row(main, "Order filled: 2330 buy 1 lot").performClick();
		// The detail page writes the message body into its WebView with loadDataWithBaseURL, and
		// the shadow keeps the last call's data for the assertion below.
		FunctionTestHost.waitFor(() -> shown(main) instanceof PersonalMessageDetailFragment
				&& shadowOf((WebView) shown(main).requireView().findViewById(IdRes.webView)).getLastLoadDataWithBaseURL().data.contains("583.00"));
		assertEquals("Your order to buy 1 lot of 2330 Formosa Chips was filled at 583.00.",
				shadowOf((WebView) shown(main).requireView().findViewById(IdRes.webView)).getLastLoadDataWithBaseURL().data);
		// its 推播通知設定 shows in white on its dark button, and a tap on the words opens the push setting
		TextView setting = shown(main).requireView().findViewById(IdRes.notification_setting_text);
		View button = shown(main).requireView().findViewById(IdRes.notification_setting_layout);
		assertEquals("推播通知設定", setting.getText().toString());
		// Window coordinates: index 1 is y, so the check below requires the words to lie fully
		// within the button's height.
		int[] words = new int[2], bar = new int[2];
		setting.getLocationInWindow(words);
		button.getLocationInWindow(bar);
		assertEquals(true, setting.getHeight() > 0 && words[1] >= bar[1] && words[1] + setting.getHeight() <= bar[1] + button.getHeight());
		// The button's background is a GradientDrawable, and its colour list's default colour is
		// the fill that the white text sits on.
		int background = ((android.graphics.drawable.GradientDrawable) button.getBackground()).getColor().getDefaultColor();
		assertEquals(true, Color.luminance(background) < 0.2f && setting.getCurrentTextColor() == Color.WHITE);
		// A touch at the centre of the words, sent through the decor view, reaches whichever view
		// handles that point, so this checks that the words pass the tap through to the setting
		// and do not swallow it.
		float x = words[0] + setting.getWidth() / 2f, y = words[1] + setting.getHeight() / 2f;
		main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		main.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(true, shown(main) instanceof OfflinePushSettingFragment);
		// Returns to the message page so that the patent notice below it can be read.
		main.getSupportFragmentManager().popBackStackImmediate();
		// under it the push service's patent notice
		TextView patent = shown(main).requireView().findViewById(IdRes.notification_patent_text);
		assertEquals(true, patent.length() > 0 && FunctionTestHost.readsWhole(patent));

		// back: the list of the message's center, 02, where the edit button chooses rows to delete
		bar(main, IdRes.actionbar_left).performClick();
		FunctionTestHost.waitFor(() -> shown(main) instanceof PersonalMessageListFragment && find(shown(main).requireView(), "Dividend paid: 0050") != null);
		assertEquals("帳務通知", ((TextView) bar(main, IdRes.actionbar_title)).getText().toString());
		assertEquals(null, find(shown(main).requireView(), "System maintenance on Saturday"));
		// In center 02 the bar's right button starts the edit mode, in which a row click selects
		// that row and personal_message_delete_ok deletes the selection.
		bar(main, IdRes.actionbar_right).performClick();
		row(main, "Order filled: 2330 buy 1 lot").performClick();
		shown(main).requireView().findViewById(IdRes.personal_message_delete_ok).performClick();
		// The row only goes once the delete's reply has been handled, so the test waits for it.
		FunctionTestHost.waitFor(() -> find(shown(main).requireView(), "Order filled: 2330 buy 1 lot") == null);
		assertEquals(null, find(shown(main).requireView(), "Order filled: 2330 buy 1 lot"));
		assertEquals(true, find(shown(main).requireView(), "Dividend paid: 0050") != null);
	}

	/** Center 01's button marks its messages read; another center's delete-all empties that center, and 01 keeps the others'. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theCentersMarkAllReadAndDeleteAll() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I30", "", main, null);
		FunctionTestHost.waitFor(() -> shown(main) instanceof PersonalMessageListFragment && find(shown(main).requireView(), "Dividend paid: 0050") != null);
		// unread titles are white, read ones dark grey
		assertEquals(Color.WHITE, ((TextView) find(shown(main).requireView(), "Dividend paid: 0050")).getCurrentTextColor());
		// In center 01 the right button marks every message read, which turns each title from
		// white to Color.DKGRAY.
		bar(main, IdRes.actionbar_right).performClick();
		FunctionTestHost.waitFor(() -> ((TextView) find(shown(main).requireView(), "Dividend paid: 0050")).getCurrentTextColor() == Color.DKGRAY);
		assertEquals(Color.DKGRAY, ((TextView) find(shown(main).requireView(), "System maintenance on Saturday")).getCurrentTextColor());

		// Index 2 is 系統公告, which holds the maintenance notice but not the dividend message.
		pickCenter(main, 2);
		FunctionTestHost.waitFor(() -> find(shown(main).requireView(), "Dividend paid: 0050") == null && find(shown(main).requireView(), "System maintenance on Saturday") != null);
		assertEquals("系統公告", ((TextView) bar(main, IdRes.actionbar_title)).getText().toString());
		bar(main, IdRes.actionbar_right).performClick();
		// the edit bar's 刪除, 取消 and 全部刪除 side by side
		for (int id : new int[] {IdRes.personal_message_delete_ok, IdRes.personal_message_cancel, IdRes.personal_message_delete_all})
			assertEquals(true, FunctionTestHost.readsWhole((TextView) shown(main).requireView().findViewById(id)));
		// Delete-all asks first, and the 確定 button in the latest dialog, found by its text,
		// confirms it.
		shown(main).requireView().findViewById(IdRes.personal_message_delete_all).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		find(confirm.getWindow().getDecorView(), "確定").performClick();
		FunctionTestHost.waitFor(() -> find(shown(main).requireView(), "System maintenance on Saturday") == null);
		assertEquals(null, find(shown(main).requireView(), "System maintenance on Saturday"));

		// Back in center 01 the maintenance notice stays gone while the other centers' messages
		// remain.
		pickCenter(main, 0);
		FunctionTestHost.waitFor(() -> find(shown(main).requireView(), "Dividend paid: 0050") != null);
		assertEquals(true, find(shown(main).requireView(), "Order filled: 2330 buy 1 lot") != null);
		assertEquals(null, find(shown(main).requireView(), "System maintenance on Saturday"));
	}

	/** Whether the shown screen's bar is an opaque dark colour under its white title. */
	private static boolean titleReadable(MyDrateto main, Class<?> screen, int title) throws InterruptedException {
		// Waits for the screen's class first, because the menu call may put it up after a later
		// message.
		FunctionTestHost.waitFor(() -> screen.isInstance(shown(main)));
		View custom = main.getSupportActionBar().getCustomView();
		// Color.alpha of 255 means the bar is opaque, and a luminance under 0.2 counts as dark.
		int background = ((android.graphics.drawable.ColorDrawable) custom.getBackground()).getColor();
		// The title's id differs by screen: the calculator's bar uses IdRes.text and not
		// IdRes.actionbar_title.
		return screen.isInstance(shown(main)) && Color.alpha(background) == 255 && Color.luminance(background) < 0.2f
				&& ((TextView) custom.findViewById(title)).getCurrentTextColor() == Color.WHITE;
	}

	@Test
	public void theMessagesNewsSmartPicksAndToolsTitlesShowOnDarkBars() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, "MENU_I30", "", main, null);
		assertEquals(true, titleReadable(main, PersonalMessageListFragment.class, IdRes.actionbar_title));
		MenuClickHandler.handleMenuClick(main, "MENU_I7", "", main, null);
		assertEquals(true, titleReadable(main, com.drateto.function.news.NewsChannelFragment.class, IdRes.actionbar_title));
		MenuClickHandler.handleMenuClick(main, "MENU_I87", "", main, null);
		assertEquals(true, titleReadable(main, com.drateto.function.mtksmart.SmartHomePageFragment.class, IdRes.actionbar_title));
		// the tools' 資金計算機, whose bar shows no button but its menu and 新增
		MenuClickHandler.handleMenuClick(main, "MENU_I22", "", main, null);
		// The tools screen's grid is its content view, and position 1 in it opens
		// InvestCalculatingFragment.
		android.widget.GridView tools = shown(main).requireView().findViewById(IdRes.content);
		tools.performItemClick(tools.getChildAt(1), 1, 1);
		assertEquals(true, titleReadable(main, InvestCalculatingFragment.class, IdRes.text));
		assertEquals(false, bar(main, IdRes.right_two).isShown());
	}
}
