package action;

import android.app.Activity;
import android.content.Context;

/** The trade host as the app's stores reach it: its preference files, log level, login and cloud groups. */
public abstract class CustomStockService {

    /** The saved value of a preference, or null when it was never saved. */
    public abstract byte[] getPref(Context context, String name);

    public abstract void setLogLevel(int level);

    public abstract int getServiceConfig();

    public abstract boolean isLoggedIn(Activity activity);

    public abstract boolean hasGroup(String groupCode);

    public abstract int getGroupNameMaxLength(Context context);
}
