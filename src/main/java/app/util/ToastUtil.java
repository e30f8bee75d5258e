package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toast messages. */
public class ToastUtil {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text == null ? "" : text, duration);
	}

	public static Toast makeText(Context context, CharSequence text) {
		return makeText(context, text, Toast.LENGTH_SHORT);
	}

	/** Shows the toast on the main thread: the screens call this from their network callbacks too. */
	public static void show(Context context, CharSequence text) {
		if (Looper.myLooper() == Looper.getMainLooper()) makeText(context, text).show();
		else new Handler(Looper.getMainLooper()).post(() -> makeText(context, text).show());
	}

	// The same toasts under the names that the screens call them by.
	public static Toast createAlertDialog(Context context, CharSequence text) { return makeText(context, text); }
	public static Toast createToast(Context context, CharSequence text) { return makeText(context, text); }
	public static Toast make(Context context, CharSequence text) { return makeText(context, text); }
	public static Toast makeToast(Context context, CharSequence text) { return makeText(context, text); }
	public static Toast makeToast(Context context, CharSequence text, int duration) { return makeText(context, text, duration); }
	public static void showMessage(Context context, CharSequence text) { show(context, text); }
	public static void showToast(Context context, CharSequence text) { show(context, text); }
}
