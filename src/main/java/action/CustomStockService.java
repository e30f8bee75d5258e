package action;

import android.content.Context;

import storage.FileStorage;

/** The trade library's store: its preference files, log level and the custom groups it knows. */
public class CustomStockService {

    private int logLevel;

    /** The saved value of a preference, or null when it was never saved. */
    public byte[] getPref(Context context, String key) {
        return FileStorage.read(context, key);
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    /** The service's settings, for the log. */
    public String getServiceConfig() {
        return "CustomStockService logLevel=" + logLevel;
    }

    public boolean isLoggedIn(Context context) {
        return ActionHub.session.isLoggedIn();
    }

    /** The longest group name, in two-byte characters. */
    public int getGroupNameMaxLength(Context context) {
        return 8;
    }

    /** Whether the group is one of the cloud's: it has a cloud name. */
    public boolean hasGroup(String groupCode) {
        return ActionHub.dispatcher.resolveGroupData(groupCode) != null;
    }
}
