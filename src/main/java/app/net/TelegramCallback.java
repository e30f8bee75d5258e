package app.net;

/** Receives a telegram's reply as TelegramData; onClosed when it times out or the link drops. */
public interface TelegramCallback {
    void onResponse(TelegramData data);

    void onClosed();
}
