package app.brokerage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.BaseFragment;
import com.drateto.function.FunctionTestHost;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;


/** Base of the brokerage screen tests: the replacement quote server as server "S", and a stock page shown in an activity as the stock detail does. */
public abstract class BrokerageScreenTest {
	public static class Host extends AppCompatActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(androidx.appcompat.R.style.Theme_AppCompat);
			super.onCreate(savedInstanceState);
		}
	}

	private static int port;

	/** Starts the replacement server once for all the classes, and connects server "S" to it for each. */
	@BeforeClass
	public static void connectServer() throws Exception {
		if (port == 0) {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			Process server = new ProcessBuilder(java, "stubs/quoteserver/QuoteServer.java", "0", "stubs/quoteserver/quotes.txt")
					.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			assertTrue(line, line != null && line.startsWith("listening on "));
			port = Integer.parseInt(line.substring("listening on ".length()).trim());
		}
		FunctionTestHost.connect("S", port);
	}

	/** Shows the page in an activity, hands it the stock and asks it for its data, as the stock detail does. */
	protected static <T extends BaseStockFragment> T show(T page, String code) {
		Bundle arguments = new Bundle();
		arguments.putString("stkID", code);
		arguments.putString("idCode", code);
		page.setArguments(arguments);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
				// The app's activity is the screens' IFunction host; here a host that shows no progress stands in for it.
				Object none = Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[] {IFunction.class}, (proxy, method, args) ->
						method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == int.class ? (Object) 0 : null);
				for (java.lang.reflect.Field field : BaseFragment.class.getDeclaredFields())
					if (field.getType() == IFunction.class) {
						field.setAccessible(true);
						try {
							field.set(fragment, none);
						} catch (IllegalAccessException e) {
							throw new AssertionError(e);
						}
					}
			}
		}, false);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		STKItem item = new STKItem();
		item.code = code;
		page.setStockItem(item);
		page.refresh();
		return page;
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		assertTrue(what, false);
	}

	/** The texts the page's view shows, in order. */
	protected static ArrayList<String> texts(Fragment page) {
		ArrayList<String> texts = new ArrayList<>();
		collect(page.requireView(), texts);
		return texts;
	}

	private static void collect(View view, ArrayList<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
