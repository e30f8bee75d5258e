package com.drateto.function;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.dralavia.MyDrateto;
import com.dralavia.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import action.ActionHub;
import app.ui.MenuClickHandler;

@RunWith(RobolectricTestRunner.class)
public class P20ScratchTest {
	private Process server;

	@After
	public void reset() {
		ActionHub.eventRouter = null;
		com.drateto.telegram.publish.PublishTelegram.getInstance().unsubscribe("P");
		FunctionTestHost.closeQuoteServers();
		if (server != null) server.destroy();
	}

	static Fragment screen(MyDrateto main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String name(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }
	static void dump(View v, String indent) {
		String extra = "";
		if (v instanceof TextView) extra = " '" + ((TextView) v).getText() + "'";
		System.out.println(indent + v.getClass().getSimpleName() + " id=" + name(v) + " tag=" + v.getTag() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + extra);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	void step(MyDrateto main) throws Exception {
		View bar = main.getSupportActionBar().getCustomView();
		System.out.println("ENABLED " + bar.findViewById(IdRes.right_two).isEnabled());
		bar.findViewById(IdRes.right_two).performClick();
		for (int i = 0; i < 20; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
		System.out.println("SCREEN2 " + screen(main));
		dump(screen(main).requireView(), "");
		dump(main.getSupportActionBar().getCustomView(), "BAR2 ");
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		MenuClickHandler.handleMenuClick(main, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/p20code"))).trim(), "", main, null);
		for (int i = 0; i < 50; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
		System.out.println("SCREEN " + screen(main));
		dump(screen(main).requireView(), "");
		View bar = main.getSupportActionBar().getCustomView();
		if (bar != null) dump(bar, "BAR ");
		step(main);
	}
}
