package launch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;

/** Opens another app, or a web page in the app's own web view, from a menu item. */
public class AppLauncher {

    /** Opens the app with the package name or link; its store page when it is not installed. */
    public static void openApp(Activity activity, String title, String uri, boolean newTask) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(uri);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.contains(":") ? uri : "market://details?id=" + uri));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens the page in the app's web view screen, titled with the menu text. */
    public static void openWebView(Activity activity, String uri, String menuItem, String title) {
        Bundle config = new Bundle();
        config.putString("webviewtitle", title);
        config.putString("webviewrul", uri);
        config.putBoolean("postData", false);
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "ShowInternalWebUrl");
        bundle.putBundle("Config", config);
        ((IFunction) activity).doFunctionEvent(bundle);
    }
}
