/*
 * Opens and closes the push connection by the key "ws" and resets the packet codec's session. Most
 * methods here are other names for init, close or clear.
 */
package connection;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.NetworkManager;
import app.net.PacketCodec;

/** The smart-push connection ("ws") of the sync screens: opened by init, its pushes on only while active. */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The connection is opened only while the codec is enabled; otherwise init does nothing.
        if (PacketCodec.getInstance().isEnabled()) NetworkManager.getInstance().connect("ws");
    }

    public void connect(Context context) {
        init(context);
    }

    public void setActive(boolean active) {
        // This only turns the delivery of pushes on or off; the connection stays open either way.
        PublishTelegram.getInstance().setPushEnabled(active);
    }

    public void close() {
        NetworkManager.getInstance().disconnect("ws");
    }

    /** Forgets the smart-push session. */
    public void clear() {
        PacketCodec.getInstance().reset();
    }

    public void disconnect() {
        close();
    }

    public void stop() {
        close();
    }

    public void release() {
        clear();
    }

    public void reset() {
        clear();
    }
}
