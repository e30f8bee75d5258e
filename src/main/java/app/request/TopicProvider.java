package app.request;

import app.net.PacketCodec;

/** The topic of the user's smart pushes: the session token of the smart-push server. */
public class TopicProvider {
    public static String getTopic() {
        return PacketCodec.getInstance().getToken();
    }
}
