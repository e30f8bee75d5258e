/*
 * Drives MyDrateto, after FunctionTestHost logs it in against a server process, with intents
 * shaped like browser links, home-screen widget taps and a push. It then checks which fragment
 * ends up in R.id.content_frame and what it shows. deliver feeds an intent to a running activity
 * through pause, newIntent and resume. link builds the browsable VIEW intent and resolves it
 * against the manifest, and widget builds the extras a widget tap carries. Each test destroys its
 * server process in finally, and the After hook calls FunctionTestHost.endStart.
 */
package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.drateto.function.AlertConditionSettingFragment;
import com.drateto.function.FinanceListEditManager;
import com.drateto.function.FinanceListManagerFragment;
import com.drateto.function.NewsMenuFragment;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.PersonalMessageListFragment;
import com.drateto.function.StockDetailFragment;
import com.drateto.variable.object.STKItem;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Links, pushes and widget taps that reach the main activity once the user is logged in open their screens. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndPushesTest {
	@After
	public void closeQuoteServers() {
		// Runs after every test, failed ones included, so state left by one test's start does not
		// carry into the next.
		FunctionTestHost.endStart(null);
	}

	private static Fragment deliver(ActivityController<MyDrateto> controller, Intent intent) {
		// Pausing first matches how an activity already on screen gets a new intent: the intent
		// arrives between pause and resume.
		controller.pause().newIntent(intent).resume();
		// Idling the main looper lets fragment transactions started by the intent commit before
		// the content frame is read.
		ShadowLooper.idleMainLooper();
		// Returns whatever fragment now fills the content frame, or null when none does.
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A link the user taps on a device: the browser's VIEW intent, which the manifest's filter hands to the main activity. */
	private static Intent link(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager exercises the manifest's intent filter instead of
		// naming the activity directly; a null resolution would throw here.
		android.content.pm.ActivityInfo handler = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		// These asserts fail the test if the filter resolves to another activity or to one that is
		// not exported, since a browser could not reach an unexported one.
		assertEquals(MyDrateto.class.getName(), handler.name);
		assertTrue(handler.exported);
		// The intent is made explicit with the resolved component so Robolectric delivers it to
		// that activity.
		return intent.setClassName(handler.packageName, handler.name);
	}

	@Test
	public void theMessageAndAlertCenterLinksOpenTheirCenters() throws Exception {
		// setup followed by visible takes the activity through resume with its window attached,
		// which the later view checks rely on.
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.logInFromStart(controller.get());
		try {
			// The DratetoAction query parameter selects the screen: NotificationCenter here,
			// AlertsCenter on the next delivery.
			Fragment shown = deliver(controller, link("drateto://open?DratetoAction=NotificationCenter"));
			assertTrue(String.valueOf(shown), shown instanceof PersonalMessageListFragment);
			shown = deliver(controller, link("drateto://open?DratetoAction=AlertsCenter"));
			assertTrue(String.valueOf(shown), shown instanceof AlertConditionSettingFragment);
		} finally {
			server.destroy();
		}
	}

	/** A link that starts the app, as a device delivers it while the app is not running, opens its screen once the start's login is done. */
	@Test
	public void aLinkThatStartsTheAppOpensItsScreenAfterTheLogin() throws Exception {
		// The link is the launch intent here, not a new intent, so the activity reads it at
		// creation, before the login has happened.
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class, link("drateto://open?DratetoAction=NotificationCenter")).setup().visible().get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			// waitFor polls until the condition holds because the screen opens only after the
			// login completes; the assert that follows reports the actual screen if it never did.
			FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof PersonalMessageListFragment);
			assertTrue(String.valueOf(FunctionTestHost.screen(main)), FunctionTestHost.screen(main) instanceof PersonalMessageListFragment);
		} finally {
			server.destroy();
		}
	}

	/** An order link (DratetoAction SO, FO) tapped while signed in to trade opens the stock or options order with its code. */
	@Test
	public void anOrderLinkOpensTheOrderOfItsCode() throws Exception {
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.logInFromStart(controller.get());
		try {
			FunctionTestHost.signIn(controller.get(), "A123456789", "pass1234");
			// The code parameter fills the order screen; side is B here and S in the options link
			// below.
			Fragment shown = deliver(controller, link("drateto://open?DratetoAction=SO&code=2330&side=B"));
			assertTrue(String.valueOf(shown), shown instanceof order.SoOrderFragment);
			// The code is read from the first EditText found in the fragment's view.
			assertEquals("2330", FunctionTestHost.views(shown.requireView(), android.widget.EditText.class).get(0).getText().toString());
			shown = deliver(controller, link("drateto://open?DratetoAction=FO&code=CDO580L6&side=S"));
			// The options order is recognised by the text "OP ROD" in its view rather than by its
			// class.
			assertTrue(FunctionTestHost.shows(shown.requireView(), "OP ROD"));
			assertEquals("CDO580L6", FunctionTestHost.views(shown.requireView(), android.widget.EditText.class).get(0).getText().toString());
		} finally {
			server.destroy();
		}
	}

	/**
	 * An order link that a new main screen gets while the app runs, signed in to trade: the new screen's start logs in
	 * again, and the link waits for its menu, over which the order opens; back shows that menu.
	 */
	@Test
	public void anOrderLinkToANewMainScreenOpensItsOrderOverTheMenu() throws Exception {
		ActivityController<MyDrateto> first = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.logInFromStart(first.get());
		try {
			FunctionTestHost.signIn(first.get(), "A123456789", "pass1234");
			// the new screen comes over the running one
			first.pause();
			MyDrateto main = Robolectric.buildActivity(MyDrateto.class, link("drateto://open?DratetoAction=SO&code=2609&side=S")).setup().visible().get();
			// The wait ends only once the order shows and no LoginManagerFragment is left, meaning
			// the new screen's repeated login has finished.
			FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) instanceof order.SoOrderFragment
					&& main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof com.drateto.function.LoginManagerFragment));
			Fragment shown = FunctionTestHost.screen(main);
			assertTrue(String.valueOf(shown), shown instanceof order.SoOrderFragment);
			assertEquals("2609", FunctionTestHost.views(shown.requireView(), android.widget.EditText.class).get(0).getText().toString());
			// popBackStackImmediate pops synchronously, so the screen underneath can be checked at
			// once.
			main.getSupportFragmentManager().popBackStackImmediate();
			assertTrue(String.valueOf(FunctionTestHost.screen(main)), FunctionTestHost.screen(main) instanceof app.homepage.HomeEditMenu);
		} finally {
			server.destroy();
		}
	}

	/** A home-screen widget's tap: its action and the extras the main activity reads for it. */
	private static Intent widget(String action, String eventType, String... extras) {
		// The Action extra is the prefix "com.drateto.appwidget.action." plus the given name, for
		// example ending in NEW_GROUP_LIST.
		Intent intent = new Intent().putExtra("Action", "com.drateto.appwidget.action." + action).putExtra("EventType", eventType);
		// extras are read as key, value pairs, so "gid", "1" puts gid=1; an odd count would throw
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	@Test
	public void theWidgetsActionsOpenTheirScreens() throws Exception {
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.logInFromStart(controller.get());
		try {
			Fragment shown = deliver(controller, widget("NEW_GROUP_LIST", "FinanceListManager", "gid", "1"));
			assertTrue(String.valueOf(shown), shown instanceof FinanceListManagerFragment);
			// the watch group widget's add button: its group's editor, with the group's stocks
			app.customlist.CustomStockUtility.saveRaw(controller.get(), "1", "1:2330@2:@3:@4:@5:@", app.customlist.CustomStockUtility.getStockData(controller.get()).i(false));
			app.customlist.CustomStockUtility.setStockData(null);
			Fragment editor = deliver(controller, widget("ADD_CUSTOM", "FinanceListEditManager", "gid", "1", "stkData", "{\"stk\":[{\"sid\":\"2330\",\"n\":\"Formosa Chips\"}]}"));
			assertTrue(String.valueOf(editor), editor instanceof FinanceListEditManager);
			// Stock names come back from the server asynchronously, so the editor is polled until
			// it shows the name.
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(editor.requireView(), "Formosa Chips"));
			assertTrue(FunctionTestHost.shows(editor.requireView(), "Formosa Chips"));
			shown = deliver(controller, widget("EDGE_NEWS", "NewsFrame"));
			assertTrue(String.valueOf(shown), shown instanceof NewsMenuFragment);
			// the stock's widget names it in its product info
			shown = deliver(controller, widget("STK_DETAIL", "StockDetail", "productInfo", "{\"stk\":{\"sid\":\"2317\"}}"));
			assertTrue(String.valueOf(shown), shown instanceof StockDetailFragment);
			// The page's arguments carry its stocks in the ItemSet list; the first entry's code
			// must equal the sid from productInfo.
			assertEquals("2317", ((STKItem) shown.getArguments().getParcelableArrayList("ItemSet").get(0)).code);
			// The name for 2317 appears only after the server answers, so the whole window is
			// polled for it.
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(controller.get().getWindow().getDecorView(), "Harbor Precision"));
			assertTrue(FunctionTestHost.shows(controller.get().getWindow().getDecorView(), "Harbor Precision"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void theWidgetsStockOfAnEmptyGroupOpensItsPage() throws Exception {
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.logInFromStart(controller.get());
		try {
			// the watch group widget's row of its stock, in a group (2) that holds no stocks
			Fragment shown = deliver(controller, widget("NEW_STK_DETAIL", "StockDetail", "gid", "2", "newWidgetToDetail", "1",
					"stkData", "{\"stk\":[{\"sid\":\"2317\",\"n\":\"Harbor Precision\"}]}"));
			// Even though group 2 is empty, the stock named in stkData is expected to open its
			// page.
			assertTrue(String.valueOf(shown), shown instanceof StockDetailFragment);
			FunctionTestHost.waitFor(() -> FunctionTestHost.shows(controller.get().getWindow().getDecorView(), "Harbor Precision"));
			assertTrue(FunctionTestHost.shows(controller.get().getWindow().getDecorView(), "Harbor Precision"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void aWidgetsGroupPageInAStockPagesPlaceKeepsItsStocksAfterANewsItem() throws Exception {
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		MyDrateto main = controller.get();
		Process server = FunctionTestHost.logInFromStart(main);
		try {
			// a stock widget's page (2330), then the watch group widget's second row, of group 1 (2330, 2317), in its place
			deliver(controller, widget("STK_DETAIL", "StockDetail", "productInfo", "{\"stk\":{\"sid\":\"2330\"}}"));
			// Group 1 is saved with 2330 and 2317, so a position of 1 points at 2317.
			app.customlist.CustomStockUtility.saveRaw(main, "1", "1:2330,2317@2:@3:@4:@5:@", app.customlist.CustomStockUtility.getStockData(main).i(false));
			app.customlist.CustomStockUtility.setStockData(null);
			// The position extra of 1 selects the second stkData entry, 2317, to replace the 2330
			// page just shown.
			Fragment shown = deliver(controller, widget("NEW_STK_DETAIL", "StockDetail", "gid", "1", "newWidgetToDetail", "1",
					"stkData", "{\"stk\":[{\"sid\":\"2330\",\"n\":\"Formosa Chips\"},{\"sid\":\"2317\",\"n\":\"Harbor Precision\"}]}").putExtra("position", 1));
			assertTrue(String.valueOf(shown), shown instanceof StockDetailFragment);
			// its 新聞 tab's first row, and the item's 返回: the page of 2317 again
			android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) shown.requireView().findViewById(com.drateto.function.R.id.tabs2)).getChildAt(0);
			// Clicks the tab in the strip under tabs2 whose text shows 新聞.
			for (int i = 0; i < tabs.getChildCount(); i++) if (FunctionTestHost.shows(tabs.getChildAt(i), "新聞")) tabs.getChildAt(i).performClick();
			android.view.ViewGroup area2 = shown.requireView().findViewById(com.drateto.function.R.id.viewpager2);
			// The news list is put into viewpager2 and filled later, so the wait needs both a
			// ListView child and at least one row.
			FunctionTestHost.waitFor(() -> area2.getChildAt(0) instanceof android.widget.ListView && ((android.widget.ListView) area2.getChildAt(0)).getChildCount() > 0);
			android.widget.ListView news = (android.widget.ListView) area2.getChildAt(0);
			// Opening the first row puts the news item over the stock page; its BtnBack-tagged
			// view then returns from it.
			news.performItemClick(news.getChildAt(0), 0, 0);
			ShadowLooper.idleMainLooper();
			FunctionTestHost.screen(main).requireView().findViewWithTag("BtnBack").performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(FunctionTestHost.screen(main) instanceof StockDetailFragment);
			// The action bar's custom view showing Harbor Precision proves the page came back on
			// 2317 rather than on the earlier 2330.
			assertTrue(FunctionTestHost.shows(main.getSupportActionBar().getCustomView(), "Harbor Precision"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void aPushOfAStockOpensItsPage() throws Exception {
		ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
		Process server = FunctionTestHost.logInFromStart(controller.get());
		try {
			// The push names the stock in stkid; onMessageReceived is called directly on a created
			// service instead of arriving through FCM.
			RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("msgid", "P1")
					.addData("message", "2330 成交價大於等於 600").addData("msgtype", "01").addData("stkid", "2330").build();
			Robolectric.buildService(FirebaseMessageReceiveService.class).create().get().onMessageReceived(push);
			ShadowLooper.idleMainLooper();
			// The intent the service started is taken from the running activity's shadow and
			// delivered to it as a new intent.
			Intent opened = shadowOf(controller.get()).getNextStartedActivity();
			Fragment shown = deliver(controller, opened);
			assertTrue(String.valueOf(shown), shown instanceof StockDetailFragment);
			assertEquals("2330", ((STKItem) shown.getArguments().getParcelableArrayList("ItemSet").get(0)).code);
		} finally {
			server.destroy();
		}
	}
}
