package network;

import app.net.TelegramResponse;

/** Receives a query's reply as a QueryResult (or as a TelegramResponse); onClosed when it times out or the link drops. */
public interface QueryCallback {
    default void onResponse(QueryResult result) {
        onResponse((TelegramResponse) result);
    }

    default void onResponse(TelegramResponse response) {
    }

    default void onClosed() {
        onTimeout();
    }

    /** The query timed out or the link dropped, for callbacks that take onClosed under this name. */
    default void onTimeout() {
    }
}
