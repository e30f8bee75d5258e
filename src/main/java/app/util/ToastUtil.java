package app.util;

import android.content.Context;
import android.widget.Toast;

/** Short toast messages. */
public class ToastUtil {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text == null ? "" : text, duration);
	}

	public static Toast makeText(Context context, CharSequence text) {
		return makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, CharSequence text) {
		makeText(context, text).show();
	}
}
