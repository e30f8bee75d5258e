package app.net;

/** Receives the pushes of the push servers: text messages and data for a subscribed subject. */
public interface PushListener {
    void onPushMessage(String serverName, String message);

    void onPushData(String serverName, String subject, byte[] data);
}
