package scratch;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.dralavia.MyDrateto;
import com.dralavia.R;
import com.drateto.function.FunctionTestHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
//QUAL
public class P18Explore {
	Process server;
	@After public void done() { FunctionTestHost.closeQuoteServers(); if (server != null) server.destroy(); }

	static void dump(View v, String ind, StringBuilder sb) {
		String id = "";
		try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "#" + Integer.toHexString(v.getId()); }
		sb.append(ind).append(v.getClass().getSimpleName()).append(" ").append(id).append(" ").append(v.getWidth()).append("x").append(v.getHeight())
			.append(v.getVisibility() == 0 ? "" : v.getVisibility() == 4 ? " INVIS" : " GONE");
		if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("' sz=").append(((TextView) v).getTextSize());
		sb.append("\n");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ", sb);
	}

	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) b.append("[").append(((TextView) v).getText()).append("]");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
		return null;
	}

	static void click(View v) {
		View c = v;
		while (c != null) {
			if (c.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) c.getParent();
				int pos = av.getPositionForView(c);
				av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
				return;
			}
			if (c.hasOnClickListeners()) { c.performClick(); return; }
			c = c.getParent() instanceof View ? (View) c.getParent() : null;
		}
		v.performClick();
	}

	static void shot(android.app.Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			android.graphics.Canvas c = new android.graphics.Canvas(b);
			c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/p18-" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
	}

	@Test public void explore() throws Exception {
		MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
		server = FunctionTestHost.logInFromStart(main);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && !(d instanceof com.drateto.widget.StyledDialog)) d.dismiss();
		ShadowLooper.idleMainLooper();
		StringBuilder sb = new StringBuilder();
		dump(main.getWindow().getDecorView(), "", sb);
		System.out.println("DECOR\n" + sb);
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			StringBuilder s2 = new StringBuilder();
			dump(d.getWindow().getDecorView(), "", s2);
			System.out.println("DIALOG showing=" + d.isShowing() + "\n" + s2);
		}
		shot(main, "menu");
		String codes = System.getProperty("codes", "");
		int n = 0;
		for (String code : codes.split(",")) {
			if (code.isEmpty()) continue;
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
			if (code.equals("back")) {
				main.getOnBackPressedDispatcher().onBackPressed();
			} else if (code.startsWith("click:")) {
				String text = code.substring(6);
				View v = find(main.getWindow().getDecorView(), text);
				System.out.println("CLICK " + text + " -> " + v);
				if (v != null) click(v);
			} else {
				app.ui.MenuClickHandler.handleMenuClick(main, code, code, main, null);
			}
			for (int i = 0; i < 20; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
			StringBuilder b = new StringBuilder();
			dump(main.getWindow().getDecorView(), "", b);
			boolean verbose = Boolean.getBoolean("verbose");
			System.out.println("AFTER " + code + " screen=" + main.getSupportFragmentManager().findFragmentById(R.id.content_frame) + "\n" + (verbose ? b : ""));
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) { StringBuilder s2 = new StringBuilder(); dump(d.getWindow().getDecorView(), "", s2); System.out.println("DIALOG\n" + (verbose ? s2 : texts(d.getWindow().getDecorView()))); }
			if (Boolean.getBoolean("shots")) shot(main, "step" + (n++));
		}
		System.out.println("AB custom=" + main.getSupportActionBar().getCustomView() + " opts=" + main.getSupportActionBar().getDisplayOptions());
	}
}
