package app.net;

import java.util.Hashtable;

/** Handles pushes of the trade servers: ServerName, SecuritiesID, ID and MSG. */
public interface PushHandler {
    void handleTpPush(Hashtable<String, String> push);
}
