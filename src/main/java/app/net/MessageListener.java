/*
 * Two callbacks: one receives a DataRecord, the other an error code with its message.
 */
package app.net;

public interface MessageListener {
    public void onMessage(DataRecord record);

    public void onError(int code, String message);
}
