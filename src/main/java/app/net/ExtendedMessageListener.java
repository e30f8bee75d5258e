/*
 * Adds to MessageListener a third callback that carries a code, a message and a DataRecord
 * together.
 */
package app.net;

public interface ExtendedMessageListener extends MessageListener {
    public void onEvent(int code, String message, DataRecord record);
}
