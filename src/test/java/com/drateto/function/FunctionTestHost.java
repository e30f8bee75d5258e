package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drateto.variable.object.IFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.customlist.CustomListStore;
import app.customlist.CustomStockManager;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;

/** A host activity for screen tests: the IFunction calls a screen makes, with the screen events it asks for kept in events. */
public class FunctionTestHost extends AppCompatActivity implements IFunction {
	public final List<Bundle> events = new ArrayList<>();
	/** The port of the replacement server connectQuoteServer started last. */
	public static int quotePort;

	/**
	 * Starts the replacement quote server (stubs/quoteserver) on a free port and points the query server "S" at it on
	 * a new connection; returns once the connection takes requests. The caller destroys the process.
	 */
	public static Process connectQuoteServer() throws Exception {
		// the screens of an earlier test's activities, which the host never destroys, would take this test's pushes on
		// their old views
		NetworkManager.getInstance().removeAllPushListeners();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// compiled once a run (a start from its source compiles it each time: seconds on 2 cores)
		String classes = System.getProperty("quoteserver.classes");
		if (classes == null) {
			classes = Files.createTempDirectory("quoteserver").toString();
			if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes, "stubs/quoteserver/QuoteServer.java") != 0) throw new AssertionError("QuoteServer.java does not compile");
			System.setProperty("quoteserver.classes", classes);
		}
		Process server = new ProcessBuilder(java, "-cp", classes, "QuoteServer", "0", "stubs/quoteserver/quotes.txt")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		quotePort = Integer.parseInt(line.substring("listening on ".length()).trim());
		// every server the app's start points at the quote_server setting (MainActivity), on no earlier test's connection:
		// the push server, which the login connects, the delayed query servers, the trade server, the overseas quote server
		// and the real-time China servers
		for (String name : new String[] {"P", "DUSQ", "DSSQ", "p", "E", "SSQ", "SSP"}) {
			NetworkManager.getInstance().removeServer(name);
			NetworkManager.getInstance().getServerIpMap().put(name, new ArrayList<>(List.of("127.0.0.1:" + quotePort)));
		}
		connect("S", quotePort);
		CountDownLatch replied = new CountDownLatch(1);
		PacketListener listener = new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				replied.countDown();
			}

			@Override
			public void onClosed() {
			}
		};
		// -3: the socket takes no data while the old connection is being replaced
		for (int tries = 0; tries < 100 && com.drateto.telegram.publish.PublishTelegram.getInstance().send("S", "FUN=QUOTE;CODE=2330", listener) == -3; tries++) {
			Thread.sleep(100);
		}
		if (!await(replied)) throw new AssertionError("S gave no reply");
		return server;
	}

	/** Points the logical server at the given port on this machine, on a new connection; returns once it is ready. */
	public static void connect(String name, int port) throws InterruptedException {
		NetworkManager manager = NetworkManager.getInstance();
		manager.context = RuntimeEnvironment.getApplication();
		manager.removeServer(name);
		// addServerIp adds to the addresses a server already has: an earlier test's port would come first; the other
		// servers keep theirs
		manager.getServerIpMap().remove(name);
		CountDownLatch ready = new CountDownLatch(1);
		manager.addConnectionListener("test" + name, record -> {
			if (name.equals(record.label) && record.count == 0) ready.countDown();
		});
		manager.addServerIp(name, "127.0.0.1:" + port);
		manager.connect(name);
		if (!await(ready)) throw new AssertionError(name + " not ready");
	}

	/** Takes away the quote servers a main activity connected at its start, and its network listener, which would act on the next test's connections. */
	public static void closeQuoteServers() {
		NetworkManager manager = NetworkManager.getInstance();
		manager.removeServer("S");
		manager.removeServer("P");
		manager.removeServer("DUSQ");
		manager.removeServer("DSSQ");
		manager.removeServer("p");
		manager.removeServer("E");
		manager.removeServer("SSQ");
		manager.removeServer("SSP");
		manager.setServerIpMap(new java.util.Hashtable<>());
		manager.removeConnectionListener("MainNetworkListener");
	}

	/**
	 * The device's side of a login from the app's start, or of a push registration: the active network is Wi-Fi,
	 * whose type name the request carries, and Firebase is started from the app's settings by the content provider
	 * that the manifest names, which the host does not run.
	 */
	public static void prepareLogin(Activity main) {
		android.net.NetworkInfo network = main.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo();
		org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		if (com.google.firebase.FirebaseApp.getApps(main).isEmpty()) {
			org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "com.dralavia.firebaseinitprovider");
		}
	}

	/**
	 * Logs the started main activity in as the app's start does, to a replacement server it starts: agreeing to the
	 * risk agreement and Connect on the charge screen, until the menu shows (or the screen of a link that started the
	 * app). The caller destroys the process.
	 */
	public static Process logInFromStart(com.dralavia.MyDrateto main) throws Exception {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame).requireView().findViewById(com.dralavia.R.id.button01).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Fragment charge = main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);
		prepareLogin(main);
		Process server = connectQuoteServer();
		charge.requireView().findViewById(IdRes.ok).performClick();
		// the login manager gives way to the menu, and to the screen of a link that started the app
		waitFor(() -> screen(main) != charge && !(screen(main) instanceof LoginManagerFragment));
		return server;
	}

	/** Whether a shown view under the group is a android.widget.TextView with the text. */
	public static boolean shows(View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** Opens a stock's page as a quote list's row does: the StockDetail event with the item as its ItemSet. */
	public static void openStockPage(IFunction main, com.drateto.variable.object.STKItem item) {
		ArrayList<com.drateto.variable.object.STKItem> items = new ArrayList<>();
		items.add(item);
		Bundle config = new Bundle();
		config.putParcelableArrayList("ItemSet", items);
		Bundle event = new Bundle();
		event.putString("FunctionType", "EventManager");
		event.putString("FunctionEvent", "StockDetail");
		event.putBundle("Config", config);
		main.doFunctionEvent(event);
	}

	/** Logs the started main activity in from the start and opens the page of the listed stock as a quote list's row does; the caller destroys the process. */
	public static Process logInToStockPage(com.dralavia.MyDrateto main, String code) throws Exception {
		Process server = logInFromStart(main);
		com.drateto.variable.object.STKItem item = new com.drateto.variable.object.STKItem();
		item.code = code;
		item.marketType = "01";
		openStockPage(main, item);
		waitFor(() -> screen(main) instanceof StockDetailFragment);
		return server;
	}

	/** The screen the main activity shows, once its looper has run. */
	public static Fragment screen(com.dralavia.MyDrateto main) {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(com.dralavia.R.id.content_frame);
	}

	/**
	 * Takes away what a main activity's start and login leave for the next test: its place on the push bus, its event
	 * router, the pushes it subscribed, its quote servers, the login and trade sign-in state, the watch list's groups, and
	 * the replacement server's process (none: null).
	 */
	public static void endStart(Process server) {
		// a main activity still shown would take the next test's pushes
		for (Activity shown : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED))
			if (shown instanceof com.drateto.function.kernal.MainActivity) {
				observer.ObserverHub.observerBus.removeObserver((observer.StockChangeListener) shown, com.drateto.variable.object.EnumSet.ObserverType.NOTIFICATION_RECEIVER);
				// and its screens' refreshes would go on writing their lists from its own files
				androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
			}
		action.ActionHub.eventRouter = null;
		com.drateto.telegram.publish.PublishTelegram.getInstance().unsubscribe("P");
		closeQuoteServers();
		com.drateto.variable.object.AppConfig.setLoginState(0);
		// and its trade sign-in, whose user the next start's login would name
		com.drateto.securities.object.ACCInfo.getInstance().setLoginToken("");
		com.drateto.securities.object.UserGroup.reset();
		com.drateto.variable.object.AppConfig.userId = null;
		// the watch list's groups, which a new process would read again from the stored list
		app.customlist.CustomListUtil.clearCache();
		app.customlist.CustomStockUtility.setStockData(null);
		app.customlist.CustomStockUtility.setListener(null);
		app.customlist.CustomListUtil.setListener(null);
		if (server != null) server.destroy();
	}

	/** Signs in as the trade user through the trade sign-in that the stock order (MENU_I10, 證券下單) opens while signed out, until the server replies. */
	public static void signIn(com.dralavia.MyDrateto main, String id, String password) throws InterruptedException {
		app.ui.MenuClickHandler.handleMenuClick(main, "MENU_I10", "", main, null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.widget.ListView choices = views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).get(0);
		int position = 0;
		while (!"證券下單".equals(choices.getAdapter().getItem(position))) position++;
		choices.performItemClick(null, position, position);
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && !views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class).isEmpty());
		android.app.Dialog login = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		List<android.widget.EditText> fields = views(login.getWindow().getDecorView(), android.widget.EditText.class);
		fields.get(0).setText(id);
		fields.get(1).setText(password);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		((android.app.AlertDialog) login).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// the reply's certificate notice follows the sign-in form
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != login);
	}

	/** The views of the type under the root, the root first. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Where the view draws its texts, as it draws now: each text's baseline and the bottom of its letters (the baseline plus the paint's descent). */
	public static List<float[]> drawnTexts(View view) {
		List<float[]> drawn = new ArrayList<>();
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				drawn.add(new float[] {y, y + paint.descent()});
			}
		});
		return drawn;
	}

	/** The colour that the view's window (an activity's, a popup's) shows at x, y within the view, as it draws now. */
	public static int shownAt(View view, int x, int y) {
		View window = view.getRootView();
		android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(shown));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return shown.getPixel(at[0] + x, at[1] + y);
	}

	/** Whether a text of the colour stands out from the background (a contrast of 4.5 to 1). */
	public static boolean readable(int text, int background) {
		float a = android.graphics.Color.luminance(text) + 0.05f, b = android.graphics.Color.luminance(background) + 0.05f;
		return Math.max(a, b) / Math.min(a, b) >= 4.5f;
	}

	/** Whether the text view's text stands out from what its window shows at its top left corner. */
	public static boolean readable(android.widget.TextView text) {
		return readable(text.getCurrentTextColor(), shownAt(text, 1, 1));
	}

	/**
	 * Whether the text view shows its whole text on one line, as wide and low as the view leaves it, in a colour that
	 * stands out from what its window shows at the middle of its top edge (above the words, within a rounded background).
	 */
	public static boolean readsWhole(android.widget.TextView text) {
		android.text.Layout line = text.getLayout();
		return text.isShown() && line != null && line.getLineCount() == 1
				&& text.getTotalPaddingTop() + line.getLineBaseline(0) + text.getPaint().descent() - text.getScrollY() <= text.getHeight()
				&& line.getLineWidth(0) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight()
				&& readable(text.getCurrentTextColor(), shownAt(text, text.getWidth() / 2, 1));
	}

	/** Runs the main looper until done holds, for up to 30 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Whether done comes to hold between two messages of the main looper, which runs them one at a time, within 30 s:
	 * what one message shows may be moved by the next before an idle run returns (a list subscribes its stocks as their
	 * quote reply comes, and the first push, at any time within a second, may come in the same run of the looper as the
	 * reply; its animation's frames run the clock on).
	 */
	public static boolean seenBetweenMessages(java.util.function.BooleanSupplier done) throws InterruptedException {
		org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			while (!looper.isIdle() && !done.getAsBoolean()) looper.runOneTask();
		}
		return done.getAsBoolean();
	}

	/** Waits up to 30 s, running the main looper meanwhile (none before a test class's sandbox is set up): the network status may be posted to it. */
	private static boolean await(CountDownLatch latch) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (latch.await(100, TimeUnit.MILLISECONDS)) return true;
			if (android.os.Looper.getMainLooper() != null) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void doFunctionEvent(Bundle request) {
		events.add(request);
	}

	@Override
	public boolean handleMenuEvent(String menuKey, String title, Bundle config) {
		return false;
	}

	@Override
	public boolean interceptEvent(String eventName, String functionType, Bundle bundle) {
		return false;
	}

	@Override
	public com.drateto.variable.object.EnumSet.EventType getEventType(String eventName) {
		return null;
	}

	@Override
	public Fragment createFragment(String eventName, Bundle bundle) {
		return null;
	}

	@Override
	public Fragment createMenuFragment() {
		return null;
	}

	@Override
	public Fragment getCurrentFragment() {
		return null;
	}

	@Override
	public void showFragmentOnContent(Bundle args, int flag, Fragment fromFragment) {
	}

	@Override
	public void showDefaultFragment(Bundle args) {
	}

	@Override
	public boolean checkSecurity(OnSecurityCheckListener listener) {
		return false;
	}

	@Override
	public boolean checkTradeSecurity(OnSecurityCheckListener listener) {
		return false;
	}

	@Override
	public Object getDrawer() {
		return null;
	}

	@Override
	public Toolbar getToolbar() {
		return null;
	}

	@Override
	public void resetActionBar() {
	}

	@Override
	public void refreshActionBar() {
	}

	@Override
	public void setHomeEnabled(boolean enabled) {
	}

	@Override
	public void showProgressDialog() {
	}

	@Override
	public void dismissProgressDialog() {
	}

	@Override
	public void showMessage(Activity activity, String message) {
	}

	@Override
	public void onPushDataReceived() {
	}

	@Override
	public void onServerTimeout() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void relogin() {
	}

	@Override
	public void releaseFocus() {
	}

	@Override
	public boolean hasPendingFunction() {
		return false;
	}

	@Override
	public void attachContext() {
	}

	@Override
	public CustomListStore getCustomListStore() {
		return null;
	}

	@Override
	public CustomStockManager getCustomStockManager() {
		return null;
	}

	@Override
	public void handlePendingRedirect() {
	}

	@Override
	public void logFunction(String functionCode) {
	}

	@Override
	public String getUserKey(Activity activity) {
		return null;
	}

	@Override
	public String getCodes(Activity activity, String userKey, String source) {
		return null;
	}

	@Override
	public String convertCodes(Activity activity, String codes, String source, boolean merge) {
		return null;
	}

	@Override
	public String convertFormat(Activity activity, String codes, String format) {
		return null;
	}

	@Override
	public String getVerifyCode(Activity activity, String codes) {
		return null;
	}

	@Override
	public void setMenuEnabled(boolean enabled) {
	}

	@Override
	public void setMenuVisible(boolean visible) {
	}

	@Override
	public void toggleMenu() {
	}

	@Override
	public void resetMenu() {
	}

	@Override
	public void setBottomMenuVisible(boolean visible) {
	}

	@Override
	public void setActionBarVisible(boolean visible) {
	}

	@Override
	public void setBackVisible(boolean visible) {
	}

	@Override
	public void setBackKeyEnabled(boolean enabled) {
	}

	@Override
	public void setPullDownEnabled(boolean enabled) {
	}

	@Override
	public boolean isProgressDialogShowing() {
		return false;
	}

	@Override
	public void hideKeyboard(Activity activity) {
	}

	@Override
	public View getAnchorView() {
		return null;
	}

	@Override
	public boolean isVoiceInputEnabled(Activity activity, String connectMode) {
		return false;
	}

	@Override
	public void forwardResultToFragment(int requestCode, Bundle data) {
	}
}
