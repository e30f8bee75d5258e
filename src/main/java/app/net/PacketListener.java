package app.net;

import network.QueryResult;

/**
 * Receives each TelegramResponse through onResponse. onClosed carries no data.
 */
public interface PacketListener {
    public default void onResponse(TelegramResponse response) {
        if (response instanceof QueryResult) onResponse((QueryResult) response);
        onPacket(response);
    }

    /** The reply, for listeners that take onResponse under this name. */
    public default void onPacket(TelegramResponse response) {
    }

    /** The reply of a query sent through PublishTelegram, for listeners that take it as a QueryResult. */
    public default void onResponse(QueryResult result) {
    }

    public default void onClosed() {
        onTimeout();
    }

    /** The request timed out or the link dropped, for listeners that take onClosed under this name. */
    public default void onTimeout() {
    }
}
