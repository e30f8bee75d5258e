package router;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.drateto.securities.object.ActiveMessage;
import com.google.android.material.snackbar.Snackbar;

/** Shows the messages the trade library sends to the app. */
public class MessageDialogs {

    /** Shows the text at the bottom of the given root view. */
    public static void showMessageView(Activity activity, View root, String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        if (root != null) {
            Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /** An ActiveMessage carries no text of its own yet, so there is nothing to show. */
    public static void showActiveMessageView(Activity activity, View root, ActiveMessage message) {
    }

    public static void showActiveMessage(Activity activity, ActiveMessage message) {
        showActiveMessageView(activity, activity.findViewById(android.R.id.content), message);
    }
}
