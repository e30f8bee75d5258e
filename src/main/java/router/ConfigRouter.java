package router;

import android.content.Context;

/** Receives the trade library's configuration events for the app. */
public class ConfigRouter {

    private static ConfigRouter instance;

    private final Context context;

    private ConfigRouter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigRouter getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigRouter(context);
        }
        return instance;
    }

    /** No configuration event changes this app's settings; the event is taken and dropped. */
    public void dispatch(String key, int type, String value) {
    }
}
