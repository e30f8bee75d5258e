package app.net;

/**
 * Receives each TelegramResponse through onResponse. onClosed carries no data.
 */
public interface PacketListener {
    public void onResponse(TelegramResponse response);

    public void onClosed();
}
