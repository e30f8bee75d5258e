package app.net;

import android.util.Log;

/** Log switch and output of the network layer; level > 0 turns logging on. */
public class NetLog {
    public static int level;

    public static boolean isDebug() {
        return level > 0;
    }

    public static void log(String text) {
        if (level > 0) Log.d("NetLog", String.valueOf(text));
    }

    public static void info(String tag, String text) {
        if (level > 0) Log.i(tag, String.valueOf(text));
    }

    /** Logs a request sent to a server, stamped with the server's clock (local time plus timeDiff). */
    public static void logPacket(String server, String text, long timeDiff) {
        log("[" + server + "] " + new java.util.Date(System.currentTimeMillis() + timeDiff) + " send==" + text);
    }

    // The same members under the other names their callers use.
    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void debug(String text) {
        log(text);
    }
}
