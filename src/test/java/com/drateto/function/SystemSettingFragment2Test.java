/*
 * Drives the settings menu, opened by the NewSystemSetting event or the menu's MENU_I41, on a
 * Robolectric-built MyDrateto: each test dispatches an event or clicks a grid entry or dialog
 * button, then idles the main looper so fragment transactions, dialogs and listeners finish before
 * the assertions read the content frame, the preferences, toasts or started intents. Entries are
 * reached by grid position, with labels checked at 0, 4 and 5. The after hook ends the start's
 * session and clears the mobile authorization, so neither carries into the next test.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.widget.gridview.ChannelItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.ui.MenuClickHandler;
import app.util.PrefUtil;
import auth.AuthorizeManager;
import storage.PreferenceStore;

/** The settings menu of the menu's MENU_I41 and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingFragment2Test {
	@After
	public void closeQuoteServers() {
		// null because no test here keeps a server process in a field; the one test that starts a
		// quote server destroys it itself in its finally block.
		FunctionTestHost.endStart(null);
		// Clears the authorization that the mobile authorization test saves, also when that test
		// fails before its delete button runs.
		AuthorizeManager.clearAuthorization(RuntimeEnvironment.getApplication());
	}

	/** An entry opens its function's screen, which gets the entry's code. */
	@Test
	public void anEntryOpensItsScreen() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		// Runs the tasks the activity's setup queued before the event is dispatched.
		ShadowLooper.idleMainLooper();
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "NewSystemSetting");
		// The event is routed by its FunctionType and FunctionEvent; the screen it opens is in
		// content_frame only after the next idle.
		main.doFunctionEvent(event);
		ShadowLooper.idleMainLooper();
		Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(menu), menu instanceof SystemSettingFragment2);

		GridView grid = menu.requireView().findViewById(IdRes.content);
		assertEquals("收費方式", grid.getAdapter().getItem(0));
		// A null view with position 0 and id 0 is enough for the grid's item click listener, which
		// picks the entry by position: here 收費方式.
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(shown), shown instanceof ChargeSettingFragment2);
		// The entry's code reaches the opened screen as its functionID argument, "Charge" for the
		// charge entry.
		assertEquals("Charge", shown.getArguments().getString("functionID"));
	}

	/** The sales phone entry keeps a number of 10 to 20 characters and refuses a shorter one. */
	@Test
	public void theSalesPhoneNeedsTenToTwentyCharacters() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		GridView grid = openSettings(main);
		assertEquals("業務電話", grid.getAdapter().getItem(5));
		// Reads the same preferences the entry writes; open() has to come before getString.
		PreferenceStore store = new PreferenceStore(main);
		store.open();

		// Nine digits is one short of the minimum, so SALE_TEL stays at the default ""; the
		// ten-digit number that follows is kept as typed.
		enterSalesPhone(grid, "021234567");
		assertEquals("", store.getString("SALE_TEL", ""));
		enterSalesPhone(grid, "0212345678");
		assertEquals("0212345678", store.getString("SALE_TEL", ""));
	}

	/** The settings menu (NewSystemSetting) as its event opens it: its grid of entries. */
	private static GridView openSettings(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "NewSystemSetting");
		main.doFunctionEvent(event);
		ShadowLooper.idleMainLooper();
		// Assumes the menu fragment is the one in content_frame; requireView throws if it has no
		// view yet.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(IdRes.content);
	}

	private static void enterSalesPhone(GridView grid, String number) {
		// Position 5 is the sales phone entry, which opens a dialog with an edit field;
		// getLatestDialog takes the newest one shown.
		grid.performItemClick(null, 5, 5);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(IdRes.system_setting_editText)).setText(number);
		// The positive button submits the number; the idle lets its handler write the store before
		// the caller reads it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** After the start's login, the service phone entry shows the broker's number and dials it. */
	@Test
	public void theServicePhoneEntryDialsTheBrokersNumber() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		// Starts a quote server process and logs in; the finally block destroys it even when an
		// assertion fails.
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			MenuClickHandler.handleMenuClick(main, "MENU_I41", "", main, null);
			ShadowLooper.idleMainLooper();
			GridView grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(IdRes.content);
			assertEquals("客服電話", grid.getAdapter().getItem(4));
			grid.performItemClick(null, 4, 4);
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// The prompt carries the broker's number that the login delivered, 0200000000.
			assertEquals("是否撥打客服電話？\n0200000000", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Confirming starts an activity whose data is the tel: URI of that number.
			assertEquals("tel:0200000000", shadowOf(main).getNextStartedActivity().getDataString());
		} finally {
			server.destroy();
		}
	}

	/** The offline push entry offers off and on; choosing on keeps it and says so. */
	@Test
	public void theOfflinePushEntryKeepsTheChosenMode() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		GridView grid = openSettings(main);
		// Position 2 is the offline push entry, which replaces the menu with a screen holding a
		// mode spinner.
		grid.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		Spinner modes = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(IdRes.spinner1);
		assertEquals("開啟", modes.getAdapter().getItem(1));

		modes.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals("離線推播已開啟", ShadowToast.getTextOfLatestToast());
		// The chosen mode is kept as the string "true", not a boolean.
		assertEquals("true", PrefUtil.getString(main, "OfflinePushSetting"));
	}

	/** The menu's mobile authorization entry shows the authorized number, and its delete button clears the authorization. */
	@Test
	public void theAuthorizedNumberIsShownAndDeleted() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		ShadowLooper.idleMainLooper();
		// Saved before the screen opens, so the screen shows this number when it builds its view.
		AuthorizeManager.save(main, "0912345678", "A1");
		Bundle config = new Bundle();
		config.putString("functionID", "MobileAuthorize");
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "MobileAuthorize");
		event.putBundle("Config", config);
		main.doFunctionEvent(event);
		ShadowLooper.idleMainLooper();
		View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
		assertEquals("0912345678", ((TextView) screen.findViewById(IdRes.mobile_authorize_phone_number)).getText().toString());

		// the host's active network is Wi-Fi, whose type name the login request that follows carries
		org.robolectric.util.ReflectionHelpers.setField(main.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "WIFI");
		// The left button deletes; afterwards the phone number is "" and the MobileAuth
		// preferences hold no userId.
		screen.findViewById(IdRes.mobile_authorize_setting_left_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", AuthorizeManager.getPhoneNumber());
		assertNull(main.getSharedPreferences("MobileAuth", 0).getString("userId", null));
	}

	/** The quote list's column setting, as the list's column button opens it: a hidden column moved to the shown ones is kept when finished. */
	@Test
	public void aColumnMovedToTheShownOnesIsKept() {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		openColumnSetting(main);
		GridView hidden = main.findViewById(IdRes.otherGridView);
		assertEquals("最高", ((ChannelItem) hidden.getAdapter().getItem(0)).name);
		// The click moves the first hidden column, 最高, to the shown ones.
		hidden.performItemClick(hidden.getChildAt(0), 0, 0);
		// the move's delay and animation
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The bar's right button finishes the setting and keeps the columns.
		main.getSupportActionBar().getCustomView().findViewById(IdRes.right).performClick();

		GridView shown = openColumnSetting(main);
		// Reopening reads the kept columns: seven, with 最高 appended last at index 6.
		assertEquals(7, shown.getAdapter().getCount());
		assertEquals("最高", ((ChannelItem) shown.getAdapter().getItem(6)).name);
	}

	/** Opens the column setting; returns its grid of the shown columns. */
	private static GridView openColumnSetting(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		Bundle config = new Bundle();
		// Passed as the event's Config bundle, under the key spelled as it stands.
		config.putBoolean("MutipleMode", true);
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "FinanceListColumn");
		event.putBundle("Config", config);
		main.doFunctionEvent(event);
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(IdRes.userGridView);
	}
}
