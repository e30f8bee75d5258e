package app.net;

/** Receives sub-brokerage pushes as text. */
public interface SubBrokerListener {
    void onSubBrokerPush(String prodId, String serverName, String message);
}
