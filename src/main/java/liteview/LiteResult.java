package liteview;

import android.app.Activity;
import android.app.AlertDialog;

/** A notice about mobile data use, shown once as a dialog. */
public class LiteResult {
	private final Activity activity;
	private final String message;

	public LiteResult(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	public boolean isValid() {
		return message != null && !message.isEmpty();
	}

	public void show() {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
