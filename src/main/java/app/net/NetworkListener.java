package app.net;

/** Receives a socket's state changes and the packets it reads. */
public interface NetworkListener {
    void onStatusChanged(ServerConnection server);

    void onPacket(Packet packet);
}
