/*
 * Builds ProtocolMessage requests and hands each to the NetworkManager singleton, whose
 * sendRequest result every send method returns unchanged. Plain queries and trade requests carry
 * the server key in token, a server type derived from that key in requestText, and the request
 * text in errorMessage; smart-push, MTF and Braum requests instead carry a typed packet or a
 * framed payload. Callers' callbacks of three interface kinds are wrapped into one PacketListener.
 * Push subscriptions live in one shared map of per-server code sets guarded by that map's monitor,
 * and each change sends a FUN/CODE line naming the whole current set (or no codes for UNSUB)
 * rather than the difference. The many one-line members further down forward to these.
 */
package com.drateto.telegram.publish;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import app.net.ByteCodec;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.ProtocolMessage;
import app.net.TelegramCallback;
import app.net.TelegramData;
import app.net.TelegramResponse;
import network.QueryCallback;
import network.QueryResult;

/**
 * Sends request telegrams to a logical server ("S" queries, "P" pushes, "p" trade, ...) through
 * NetworkManager and hands each reply to the caller's callback. A send returns the request id, or
 * a negative code when nothing was sent (no callback follows then).
 */
public class PublishTelegram {
    /**
     * Also the fallback token when a caller passes an empty or null server key, and what
     * getServerName returns for every query.
     */
    public static final String QUERY_SERVER = "S";
    public static final String PUSH_SERVER = "P";
    /** Message types of the smart-push server: session (hello) and topic subscription. */
    static final int WS_SESSION = 1026;
    static final int WS_SUBSCRIBE = 1004;

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one instance.
     */
    private static PublishTelegram instance;

    /** Codes subscribed on each push server, sent again with every change. */
    private final java.util.Map<String, Set<String>> subscriptions = new java.util.HashMap<>();
    private String registerMessage;

    public static synchronized PublishTelegram getInstance() {
        if (instance == null) instance = new PublishTelegram();
        return instance;
    }

    /** The query (query = true) or push server for a stock code or market. */
    public String getServerName(String code, boolean query) {
        // The code is not consulted: every query maps to "S" and every push to "P", so each name
        // alias below also returns only these two values.
        return query ? QUERY_SERVER : PUSH_SERVER;
    }

    /** Sends a query to the default query server. */
    public int send(String request, Object callback) {
        return send(QUERY_SERVER, request, callback);
    }

    public int send(String server, String request, Object callback) {
        // Status 0 adds no ProtocolMessage extras; serverTypeOf runs first, so a null server
        // throws there before message() could default it to "S".
        return dispatch(server, serverTypeOf(server), request, callback, 0);
    }

    /** Sends with a ProtocolMessage status, e.g. NOTIFY_ON_TIMEOUT for onClosed() on timeout. */
    public int send(String server, String request, Object callback, int status) {
        return dispatch(server, serverTypeOf(server), request, callback, status);
    }

    /** Sends to a trade server for one account: send("p", "TP_SERVER", brokerId, request, callback). */
    public int send(String server, String serverType, String account, String request, Object callback) {
        // Built through message() with status 0, so an empty server key still becomes "S"; here
        // serverType is taken as given rather than derived from the key.
        ProtocolMessage message = message(server, serverType, request, callback, 0);
        message.accountName = account;
        // accountName is filled only on this path; every other send leaves it unset.
        return NetworkManager.getInstance().sendRequest(message);
    }

    /** Sends a request of the given kind ("AUTH", "TDATA", ...) with that kind's status. */
    public int send(String server, String request, String kind, Object callback, int status) {
        // The status is passed through unchanged, and the server type is derived from the key
        // exactly as in the three-argument send.
        return dispatch(server, serverTypeOf(server), request, callback, status);
    }

    private int dispatch(String server, String serverType, String request, Object callback, int status) {
        return NetworkManager.getInstance().sendRequest(message(server, serverType, request, callback, status));
    }

    private static String serverTypeOf(String server) {
        // String.matches needs the whole key to match, so after "IP" or "TLSIP" exactly one letter
        // or digit is allowed: "IP1" and "TLSIPa" give TP_SERVER, while "IP12", "TLSIP" and ""
        // give QUERY_SERVER. A null key throws NullPointerException.
        return "p".equals(server) || server.matches("^(TLS)?IP[A-Za-z0-9]") ? "TP_SERVER" : "QUERY_SERVER";
    }

    private static ProtocolMessage message(String server, String serverType, String request, Object callback, int status) {
        ProtocolMessage message = new ProtocolMessage();
        message.token = TextUtils.isEmpty(server) ? QUERY_SERVER : server;
        // requestText carries the server type and errorMessage the request text itself; for
        // send("S", query, cb) that is requestText "QUERY_SERVER" and errorMessage the query.
        message.requestText = serverType;
        message.errorMessage = request;
        message.status = status;
        message.callback = listenerOf(callback);
        return message;
    }

    /** Adapts the caller's callback: a PacketListener, QueryCallback or TelegramCallback, or null. */
    static PacketListener listenerOf(final Object callback) {
        return new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                // complete() runs before any type check, so it happens even when the callback is
                // null or of none of the three kinds, and then nothing else is done.
                response.complete();
                // The checks run in order, so an object implementing both PacketListener and
                // QueryCallback is called only as a PacketListener; each callback gets what copyTo
                // returns for a fresh QueryResult or TelegramData, not response itself.
                if (callback instanceof PacketListener) ((PacketListener) callback).onResponse((TelegramResponse) response.copyTo(new QueryResult()));
                else if (callback instanceof QueryCallback) ((QueryCallback) callback).onResponse(response.copyTo(new QueryResult()));
                else if (callback instanceof TelegramCallback) ((TelegramCallback) callback).onResponse(response.copyTo(new TelegramData()));
            }

            @Override
            public void onClosed() {
                // Closure is forwarded with the same precedence as onResponse, and a null callback
                // is ignored.
                if (callback instanceof PacketListener) ((PacketListener) callback).onClosed();
                else if (callback instanceof QueryCallback) ((QueryCallback) callback).onClosed();
                else if (callback instanceof TelegramCallback) ((TelegramCallback) callback).onClosed();
            }
        };
    }

    /** Sends a text to the smart-push server "ws" as a message of the given type. */
    private int sendSmart(int type, String text, PacketListener callback) {
        ProtocolMessage message = new ProtocolMessage();
        message.token = "ws";
        message.requestText = "RD2_SMART_SERVER";
        // Smart-push requests carry no request text: the message type goes into the RequestPacket
        // and the text becomes its UTF-8 body, so a null text throws before anything is sent.
        message.requestPacket = new ProtocolMessage.RequestPacket(type);
        message.requestPacket.body = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        message.callback = callback;
        return NetworkManager.getInstance().sendRequest(message);
    }

    /** The session request (hello) of the smart-push server. */
    public int sendMessage(String hello, PacketListener callback) {
        return sendSmart(WS_SESSION, hello, callback);
    }

    /** Subscribes a topic of the smart-push server; its replies go to the callback. */
    public int subscribe(String topic, PacketListener callback) {
        return sendSmart(WS_SUBSCRIBE, topic, callback);
    }

    /** Sends a request of the MTF server ("tfb"): header.id is its type, header.request its JSON. */
    public int sendTfb(ProtocolMessage.VersionHeader header, PacketListener callback) {
        return sendJson("tfb", "MTF_SERVER", header, callback);
    }

    public int sendBraum(ProtocolMessage.VersionHeader header, PacketListener callback) {
        return sendJson("braum", "BRAUM_SERVER", header, callback);
    }

    private int sendJson(String server, String serverType, ProtocolMessage.VersionHeader header, PacketListener callback) {
        ProtocolMessage message = new ProtocolMessage();
        message.token = server;
        message.requestText = serverType;
        message.header = header;
        // One id is taken and used both as flags and inside the frame built from header.request,
        // so the message and its frame carry the same number.
        message.flags = NetworkManager.getInstance().nextRequestId();
        message.payload = ByteCodec.mtfFrame(message.flags, header.request);
        message.callback = callback;
        return NetworkManager.getInstance().sendRequest(message);
    }

    /**
     * Splits codes by market into five rows {market, codes each followed by ",", "NO"}: TW (no
     * suffix), HK, US, CN (.SS, .SZ) and other suffixes; the flag is "NO" until a first reply.
     */
    public String[][] groupCodes(String[] codes) {
        // For {"2330", "0700.hk", "AAPL.US", "600000.SS", "7203.T", ""} the rows are TW "2330,",
        // HK "0700.hk,", US "AAPL.US,", CN "600000.SS," and OT "7203.T,"; the empty code is
        // skipped, codes keep their own case, and a market with no codes gets "".
        String[] markets = {"TW", "HK", "US", "CN", "OT"};
        StringBuilder[] rows = new StringBuilder[markets.length];
        for (int i = 0; i < rows.length; i++) rows[i] = new StringBuilder();
        for (String code : codes) {
            if (TextUtils.isEmpty(code)) continue;
            int dot = code.lastIndexOf('.');
            // Only the part after the last dot counts, upper-cased with Locale.US so ".hk" matches
            // HK; a code ending in "." has an empty suffix and lands in TW.
            String suffix = dot < 0 ? "" : code.substring(dot + 1).toUpperCase(java.util.Locale.US);
            int row = suffix.isEmpty() ? 0 : suffix.equals("HK") ? 1 : suffix.equals("US") ? 2
                    : suffix.equals("SS") || suffix.equals("SZ") ? 3 : 4;
            rows[row].append(code).append(',');
        }
        String[][] result = new String[markets.length][];
        for (int i = 0; i < rows.length; i++) result[i] = new String[] {markets[i], rows[i].toString(), "NO"};
        return result;
    }

    /** Subscribes the push server to the codes (comma-separated) on top of those it has. */
    public int subscribe(String server, String codes) {
        // A null or empty list adds nothing but still resends the server's current set.
        return subscribe(server, TextUtils.isEmpty(codes) ? new String[0] : codes.split(","));
    }

    public int subscribe(String server, String[] codes) {
        Set<String> set;
        synchronized (subscriptions) {
            set = subscriptions.get(server);
            // A LinkedHashSet keeps first-subscription order and drops duplicates, so subscribing
            // "2330" twice sends it once.
            if (set == null) subscriptions.put(server, set = new LinkedHashSet<>());
            // Codes are trimmed before storing, so " 2330" and "2330" are one entry.
            for (String code : codes) if (!TextUtils.isEmpty(code)) set.add(code.trim());
        }
        // The live set is passed on; sendSubscription joins it under the same lock, so a
        // concurrent change cannot interleave with the join.
        return sendSubscription(server, "SUB", set);
    }

    /** Stops the pushes of every subscribed server (false) or asks for them again (true); the codes are kept. */
    public void setPushEnabled(boolean enabled) {
        java.util.List<String> servers;
        synchronized (subscriptions) {
            // Servers are copied under the lock and each set is fetched again, so a server removed
            // meanwhile is skipped and no lock is held across sendRequest.
            servers = new java.util.ArrayList<>(subscriptions.keySet());
        }
        for (String server : servers) {
            Set<String> set;
            synchronized (subscriptions) {
                set = subscriptions.get(server);
            }
            if (set == null) continue;
            // Disabling sends UNSUB with no codes and leaves the stored set untouched, so enabling
            // later resends the same codes with SUB.
            sendSubscription(server, enabled ? "SUB" : "UNSUB", enabled ? set : new LinkedHashSet<String>());
        }
    }

    /** Drops one code from the push server's subscription. */
    public int unsubscribe(String server, String code) {
        Set<String> set;
        synchronized (subscriptions) {
            set = subscriptions.get(server);
            // Removal matches the exact code, without trimming; an unknown server or code returns
            // 0 and sends nothing.
            if (set == null || !set.remove(code)) return 0;
        }
        // The remaining set goes out with SUB; if it is now empty the line reads "FUN=SUB;CODE="
        // and the server's entry stays in the map.
        return sendSubscription(server, "SUB", set);
    }

    /** Drops every code subscribed on the push server. */
    public int unsubscribe(String server) {
        synchronized (subscriptions) {
            // Removing an absent server is harmless, and UNSUB is sent either way.
            subscriptions.remove(server);
        }
        return sendSubscription(server, "UNSUB", new LinkedHashSet<String>());
    }

    private int sendSubscription(String server, String fun, Set<String> codes) {
        ProtocolMessage message = new ProtocolMessage();
        message.token = server;
        message.requestText = "PUSH_SERVER";
        synchronized (subscriptions) {
            // With codes 2330 and 0700.HK subscribed this gives "FUN=SUB;CODE=2330,0700.HK"; an
            // empty set gives "CODE=" with nothing after it.
            message.errorMessage = "FUN=" + fun + ";CODE=" + TextUtils.join(",", codes);
        }
        return NetworkManager.getInstance().sendRequest(message);
    }

    /** Subscribes the sub-brokerage pushes of a product to the symbols. */
    public int registerSubBrokerage(String server, String symbols, String prodId) {
        // Uses the same per-server set, so these symbols join, and are resent with, any codes
        // already subscribed on that server.
        return subscribe(server, TextUtils.isEmpty(symbols) ? new String[0] : symbols.split(","));
    }

    /** The register message the login reply carries (REGMSG), lines split by CRLF. */
    public void setRegisterMessage(String message) {
        // Stored as given; no splitting happens here.
        this.registerMessage = message;
    }

    // The same members under the other names their callers use.

    public int publish(String request, Object callback) {
        return send(request, callback);
    }

    public int publishQuery(String request, Object callback) {
        return send(request, callback);
    }

    public int publishRdx(String request, Object callback) {
        return send(request, callback);
    }

    public int request(String request, Object callback) {
        return send(request, callback);
    }

    public int sendExchange(String request, Object callback) {
        return send(request, callback);
    }

    public int sendHtmlQuery(String request, Object callback) {
        return send(request, callback);
    }

    public int sendPacket(String request, Object callback) {
        return send(request, callback);
    }

    public int sendPage(String request, Object callback) {
        return send(request, callback);
    }

    public int sendQueryTelegram(String request, Object callback) {
        return send(request, callback);
    }

    public int sendRdx(String request, Object callback) {
        return send(request, callback);
    }

    public int sendRdxQuery(String request, Object callback) {
        return send(request, callback);
    }

    public int sendRequest(String request, Object callback) {
        return send(request, callback);
    }

    public int sendSimpleRequest(String request, Object callback) {
        return send(request, callback);
    }

    public int sendTo(String request, Object callback) {
        return send(request, callback);
    }

    public int sendWithLogin(String request, Object callback) {
        return send(request, callback);
    }

    public int publish(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int publishQuery(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int publishServerQuery(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int publishTo(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int publishToServer(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendByServer(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendCommand(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendQuery(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendRequest(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendService(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendTelegram(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendTo(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendToServer(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendTyped(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int sendWithType(String server, String request, Object callback) {
        return send(server, request, callback);
    }

    public int publish(String server, String serverType, String account, String request, Object callback) {
        return send(server, serverType, account, request, callback);
    }

    public int publish(String server, String request, String kind, Object callback, int status) {
        return send(server, request, kind, callback, status);
    }

    /**
     * Subscribes rather than sending a request: the codes join the server's set and the whole set
     * is sent.
     */
    public int publish(String server, String[] codes) {
        return subscribe(server, codes);
    }

    public String getTelegramKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerLabel(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getServerType(String code, boolean query) {
        return getServerName(code, query);
    }

    /**
     * Builds nothing; like the other aliases around it, this returns only the server name "S" or
     * "P".
     */
    public String createRequest(String code, boolean query) {
        return getServerName(code, query);
    }

    public String topicOf(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getTopic(String code, boolean query) {
        return getServerName(code, query);
    }

    public String buildQuery(String code, boolean query) {
        return getServerName(code, query);
    }

    public String buildRequest(String code, boolean query) {
        return getServerName(code, query);
    }

    public String buildSubscribePacket(String code, boolean query) {
        return getServerName(code, query);
    }

    public String buildTopic(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getChartServerName(String code, boolean query) {
        return getServerName(code, query);
    }

    public String getPushKey(String code, boolean query) {
        return getServerName(code, query);
    }

    public int register(String server, String codes) {
        return subscribe(server, codes);
    }

    public int registerPush(String server, String codes) {
        return subscribe(server, codes);
    }

    public int subscribeCodes(String server, String codes) {
        return subscribe(server, codes);
    }

    public int register(String server, String[] codes) {
        return subscribe(server, codes);
    }

    public int registerPush(String server, String[] codes) {
        return subscribe(server, codes);
    }

    public int deregister(String server) {
        return unsubscribe(server);
    }

    public int unregisterPush(String server) {
        return unsubscribe(server);
    }

    public int cancel(String server) {
        return unsubscribe(server);
    }

    /**
     * Drops the server's whole subscription with UNSUB, as deregister and cancel do.
     */
    public int sendEvent(String server) {
        return unsubscribe(server);
    }

    /**
     * A one-argument send does not send a query: it drops the server's whole subscription with
     * UNSUB.
     */
    public int send(String server) {
        return unsubscribe(server);
    }

    /** Sends the push server's subscription again. */
    public int updatePush(String server, Object unused) {
        // An empty code array resends the current set; for a server never subscribed it creates an
        // empty entry and sends SUB with no codes.
        return subscribe(server, new String[0]);
    }
}
