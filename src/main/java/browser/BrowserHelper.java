package browser;

import android.os.Bundle;

import com.drateto.variable.object.IFunction;

/** Opens a page in the app's browser screen, under a title. */
public class BrowserHelper {
	private final IFunction function;
	private String title = "";

	private BrowserHelper(IFunction function) {
		this.function = function;
	}

	private static BrowserHelper last;

	/** The helper of this host; a title set through it stays for its next open. */
	public static synchronized BrowserHelper with(IFunction function) {
		if (last == null || last.function != function)
			last = new BrowserHelper(function);
		return last;
	}

	public BrowserHelper setTitle(String title) {
		this.title = title;
		return this;
	}

	/** Opens the url; requestCode and name go with it to the screen. */
	public void open(String url, int requestCode, String name) {
		Bundle config = new Bundle();
		config.putString("URL", url);
		config.putString("Title", title.isEmpty() ? name : title);
		config.putInt("RequestCode", requestCode);
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "ShowHtmlPage");
		bundle.putBundle("Config", config);
		function.doFunctionEvent(bundle);
	}
}
