package network;

import app.net.ValueRecord;

/**
 * A server's connection status as the screens receive it: label = server name, count = status
 * (0 ready, 1 down, 2 socket created, 3 reconnecting, 7 server time), also under the other names
 * the screens read them by.
 */
public class TelegramEvent extends ValueRecord {
    public String key, serverName, server, serverId, action;
    public int status, resultCode, code;

    public static TelegramEvent of(ValueRecord record) {
        TelegramEvent event = new TelegramEvent();
        event.label = event.key = event.serverName = event.server = event.serverId = event.action = record.label;
        event.count = event.status = event.resultCode = event.code = record.count;
        event.state = record.count;
        event.timestamp = record.timestamp;
        return event;
    }
}
