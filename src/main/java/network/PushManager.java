package network;

import app.net.NetworkManager;

/** The push side of the network layer under the name some screens use: NetworkManager itself. */
public class PushManager {
    public static NetworkManager getInstance() {
        return NetworkManager.getInstance();
    }
}
