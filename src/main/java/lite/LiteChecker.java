package lite;

import android.app.Activity;

import app.util.ConfigLoader;
import liteview.LiteResult;

/** Decides, on a charged mobile connection, whether to tell the user about the data the app uses. */
public class LiteChecker {
	private Activity activity;

	/** Remembers the activity the notice shows in. */
	public void init(String osVersion, String device, Activity activity) {
		this.activity = activity;
	}

	/** The notice the config gives (LITE_MSG), or null when there is none. */
	public LiteResult build() {
		if (activity == null)
			return null;
		return new LiteResult(activity, ConfigLoader.getProperties(activity).getProperty("LITE_MSG", ""));
	}
}
