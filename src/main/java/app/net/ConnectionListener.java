package app.net;

/** Told of each change of a server's connection: label = server name, count = status (0 ready, 1 down, 2 socket created, 3 reconnecting, 7 server time). */
public interface ConnectionListener {
    void onStatusChanged(ValueRecord record);
}
