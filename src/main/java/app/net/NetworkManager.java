/*
 * Keeps one shared manager that owns the app's socket connections to its named servers, sends
 * requests over them and routes replies and pushes back to registered listeners. Host lists live
 * in serverIpMap under each server name, and connectInternal builds one ServerConnection per name
 * from them into the shared sockets array, which most other methods search by name. sendRequest
 * encodes a ProtocolMessage for the target's server type, usually parks it in that socket's
 * pending table under its request id, and returns the id. Incoming packets go from
 * SocketEventListener.onPacket into packetQueue, and the RequestWorker thread hands each to the
 * handler for its server type, which matches it to the pending entry and calls back. Timer tasks
 * on the NetworkMonitor send heartbeats, act on late echo replies, expire pending requests and
 * disconnect everything once a network loss lasts over 15 s, while connection changes are folded
 * into statusMask and broadcast to ConnectionListeners.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.drateto.network.jni.DratetoJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class NetworkManager {
    /**
     * Static, so shared by every instance. It is set from the 'T' field of a query echo reply and
     * from the first 16 chars of an RDX heartbeat's server time, and getSessionKey reads it back.
     * Each ServerConnection also has its own sessionKey field, which is a separate value.
     */
    public static String sessionKey;
    /**
     * Assigned once in the static block at the end of the class by comparing the first
     * defaultHosts entry with the dev host text. When it is false, needsSslSocket forces SSL for
     * the BRAUM and MTF server types.
     */
    private static final boolean isDevHost;

    /**
     * Reads the nested "tmpServerIP" bundle that saveBundle writes through tmpServerIpToBundle and
     * turns each key's string list back into a table entry. A missing or empty nested bundle gives
     * an empty table rather than null, so restoreBundle can walk the result straight away.
     */
    public static Hashtable<String, ArrayList<String>> parseTmpServerIp(Bundle bundle)
    {
        Hashtable<String, ArrayList<String>> hashtable = new Hashtable<String, ArrayList<String>>();
        Bundle tmpServerIps = bundle.getBundle("tmpServerIP");
        if(tmpServerIps != null && !tmpServerIps.isEmpty())
        {
            Set<String> keys = tmpServerIps.keySet();
            for(String key : keys)
            {
            	ArrayList<String> stringArrayList = tmpServerIps.getStringArrayList(key);
                NetLog.log((new StringBuilder()).append("===> tmpServerIP : ").append(key).append("->").append(stringArrayList).toString());
                hashtable.put(key, stringArrayList);
            }
        }
        return hashtable;
    }

    public static final String mtfServerUrls[] = {
        "https://405mtf.acme.example:8516"
    };
    public static final String stockKingUrls[] = {
        "https://stockking.acme.example/AndroidAuthcs3.asp"
    };
    public static final String istyleUrls[] = {
        "https://waps.acme.example/istyle/svc1/s10.asp"
    };
    public static final String apbUrls[] = {
    	"https://waps.acme.example/APB/s2.asp"
    };
    public static final String uatHosts[] = {
        "mtfuat.acme.example:8531"
    };
    public static final String prodHosts[] = {
        "405mtf.acme.example:8531",
        "405mtf4.acme.example:8531",
        "405mtf3.acme.example:8531",
        "405mtf2.acme.example:8531",
        "405mtf1.acme.example:8531"
    };
    
    public static final String uatHostsBackup[] = {
        "mtfuat.acme.example:8531"
    };
    
    /**
     * The same array object as prodHosts, not a copy. connectInternal wraps it in a new ArrayList
     * for the "braum" fallback, so sockets never get this shared array directly.
     */
    public static final String defaultHosts[] = prodHosts;
    public static final String devHosts[] = {
        "10.99.0.65:8531"
    };
    /**
     * When true, sendRequest sends TP requests whose function id is exactly "WTMSG" to "TMSG" by
     * overwriting derivative.message. That step runs after the smap lookups, so it wins over them.
     */
    public static boolean tmsgEnabled = false;
    public Context context;
    public boolean reconnectEnabled;
    /**
     * Server clock minus local clock in milliseconds, refreshed by each query echo 'T' field and
     * each RDX heartbeat reply. getServerTime adds it back: a server at 1,000,500 and a local
     * clock at 1,000,000 give 500.
     */
    public long timeDiff;
    /**
     * Running byte count. Most requests and heartbeats built here add their length before sending,
     * and handleSocketResponse adds each incoming payload. The other response handlers do not add
     * to it.
     */
    public long trafficBytes;
    /**
     * Set by disconnectAll and cleared at the start of connectInternal, so callers can tell
     * whether the last action was a full disconnect.
     */
    public boolean manualDisconnect;
    /**
     * Set by removeTpServer. From then on, notifyNetworkStatus no longer sets status flags that
     * include the 4 bit when a disconnect is reported.
     */
    public boolean tpRemoved;
    /**
     * Re-read from NetLog.level on each getInstance call and in restoreBundle. It gates the
     * verbose packet and status logging.
     */
    public boolean debug;
    /**
     * Turned on by setServerIpMap when a "TLS" key is present, and restored by restoreBundle.
     * needsSslSocket uses it to pick SSL for the TP server named "p".
     */
    public boolean usingSslSocket;
    /**
     * Backs nextRequestId, which wraps it instead of letting it go negative.
     */
    private AtomicInteger requestSeq;
    /**
     * Hand-off from socket threads (onPacket) to the RequestWorker thread. A concurrent queue lets
     * offer and poll run with no extra lock.
     */
    private ConcurrentLinkedQueue<Packet> packetQueue;
    /**
     * Read by the RequestWorker loop on each pass and cleared by destroy to end that loop.
     */
    private boolean workerRunning;
    /**
     * One bit per server name, taken from Defaults.emptyInts at the same index as the name in
     * Defaults.emptyStrings. A count-1 status sets the bit, while a count-0 status or removeServer
     * clears it.
     */
    public volatile long statusMask;
    /**
     * Guards only the statusMask update in notifyNetworkStatus. getInstance creates it before
     * initialize, because initialize may already report status.
     */
    private Object lock;
    /**
     * Runs the four TimerTask2 tasks added in initialize and any added by addTimerTask. It is
     * started at the end of initialize and stopped by destroy.
     */
    private NetworkMonitor monitor;
    /**
     * Connections in creation order, null until the first connect. Adding or removing a server
     * swaps in a new array rather than editing the old one, and readers copy the reference first,
     * so a loop keeps working over one whole array.
     */
    private ServerConnection sockets[];
    /**
     * Server name to list of "host:port" strings. "TLS" holds hosts used for SSL connections that
     * have no dedicated branch in connectInternal, and "Proxy" holds proxy hosts that createSocket
     * gives to each new socket.
     */
    private Hashtable<String, ArrayList<String>> serverIpMap;
    /**
     * ConnectionListeners by key. notifyNetworkStatus calls the one under "MainNetworkListener"
     * before all others.
     */
    private Hashtable<String, ConnectionListener> listeners;
    /**
     * A Vector, so add and remove are synchronized. The handlers deliver to a snapshot taken with
     * elements().
     */
    private Vector<PushListener> pushListeners;
    private Vector<SubBrokerListener> subBrokerListeners;
    /**
     * Function id to server name, matched ignoring case by sendRequest. restoreBundle replaces
     * this map with a LinkedHashMap read from the saved bundle.
     */
    private HashMap<String, String> smapPrimary = new HashMap<String, String>();
    /**
     * Server name to a comma-separated list of function ids. In sendRequest a match here overrides
     * smapPrimary.
     */
    private HashMap<String, String> smapSecondary = new HashMap<String, String>();
    private HashMap<String, String> redirectMap; //標記重送主機用
    /**
     * -1 means no outage is being timed. Otherwise it holds the time setEchoOrReconnect(false) was
     * called, and the first timer task disconnects everything 15 s after that.
     */
    private long networkDownSince = -1L;
    /**
     * A value from 0 to 5 set by setConnectMode. connectInternal reads it to decide whether a new
     * connection uses a proxy.
     */
    private int connectMode;
    private boolean waiting;
    /**
     * When true, connectInternal and refreshTestIps take the host lists for S, P, IPB, E, e and p
     * from string resources instead of serverIpMap.
     */
    private boolean alwaysConnectTestIp;
    /**
     * identityName, identityKey and identityType must all be non-null before sendRequest encrypts
     * TP request text.
     */
    private String identityName;
    private String identityKey;
    private String identityType;
    /**
     * Receives TP push messages from handleSocketResponse as a table of named text fields.
     */
    private PushHandler pushHandler;
    /**
     * Rows of {function id, or id with "[account]" added, target server name}. In sendRequest the
     * first matching row overrides the target last of all.
     */
    private String redirectRules[][];
    /**
     * When non-null, handleRdxResponse hands binary non-push replies to this message instead of
     * the pending entry.
     */
    public ProtocolMessage currentMessage;
    /**
     * Volatile, so the unlocked read in getInstance sees a fully built manager once it is
     * published.
     */
    private static volatile NetworkManager instance;

    
    /**
     * Sets defaults only. getInstance then creates lock and calls initialize, so a manager is not
     * ready for use until getInstance returns it.
     */
    private NetworkManager()
    {
        reconnectEnabled = true;
        waiting = false;
        smapPrimary = new HashMap<String, String>();
        smapSecondary = new HashMap<String, String>();
    }

    /**
     * HashMap轉Bundle
     * 
     * @param map HashMap
     * @return Bundle
     */
    private Bundle toBundle(Map<String, String> map) {
		// Copies each entry as a string. A null map gives an empty Bundle, so saveBundle works
		// even before setRedirectMap has run.
		if (map == null) { //防呆
			map = new HashMap<String, String>();
		}
		
		Bundle result = new Bundle();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			result.putString(key, value);
		}

		return result;
    }
    
    /**
     * Reads a comma-separated host list from the string resource testIpId through context, so
     * context must be set first. A value such as "h1:1,h2:2" becomes ["h1:1", "h2:2"] (pieces not
     * trimmed) and replaces the funId entry in serverIpMap, so later lookups see it too. An empty
     * resource falls back to the entry already held, which may be null.
     */
    private ArrayList<String> loadTestIpList(@NonNull String funId, int testIpId) {
        ArrayList<String> targetList = null;

        String forceTestIp = context.getResources().getString(testIpId);
        NetLog.log("[" + funId + "]getForceConnectTestIpList() == " + forceTestIp);
        if (!TextUtils.isEmpty(forceTestIp)) {
            targetList = new ArrayList<String>();
            if (forceTestIp.contains(",")) {
                String[] forceArray = forceTestIp.split(",");
                for (String testip : forceArray) {
                    targetList.add(testip);
                }
            } else {
                targetList.add(forceTestIp);
            }
            serverIpMap.put(funId, targetList);//存到hashtable
        } else {
            targetList = serverIpMap.get(funId);
        }

        return targetList;
    }
    
    /**
     * Lazy creation with double-checked locking. Only callers that find instance null take the
     * class lock, and the new manager gets its lock and runs initialize, which starts the worker
     * thread and the monitor, before it is published. debug is re-read on every call so a changed
     * log level takes effect.
     */
    public static NetworkManager getInstance()
    {
        if(instance == null)
            synchronized(NetworkManager.class)
            {
                if(instance == null)
                {
                    NetworkManager manager = new NetworkManager();
                    manager.lock = new Object();
                    manager.debug = NetLog.level > 0;
                    manager.initialize();
                    instance = manager;
                }
            }
        instance.debug = NetLog.level > 0;
        return instance;
    }
    
    /**
     * Copies the nested bundle under key into a LinkedHashMap in the bundle's key order. Each
     * value goes through valuesType.cast, which throws ClassCastException for a value of another
     * type, and a missing or empty bundle gives an empty map. restoreBundle's casts to HashMap
     * work because LinkedHashMap extends HashMap.
     */
    public static <V> Map<String, V> bundleToMap(Bundle extras, String key, Class<V> valuesType) {
        Map<String, V> map = new LinkedHashMap<String, V>();

        Bundle bundle = extras.getBundle(key);

        if (bundle == null || bundle.size() <= 0) return map;

        for (String innerKey : bundle.keySet()) {
            map.put(innerKey, valuesType.cast(bundle.get(innerKey)));
        }
        return map;
    }

    /**
     * 將string去除\0字元後面的字符
     *
     * @param display string
     * @return string
     */
    private String trimAtNull(String display)
    {
        // Keeps the chars before the first '\0': "AB\0CD" gives "AB", and text without '\0' comes
        // back whole. Null or empty input gives "", so TP push fields cut from fixed-width byte
        // slices never hold null.
        if(TextUtils.isEmpty(display)) return "";
        char array[] = display.toCharArray();
        StringBuffer sb = new StringBuffer();
        for(char c : array)
        {
            if(c == '\0') break;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 檢查推播封包的subject與size是否位於資料範圍內
     *
     * @param data 封包資料
     * @param subject subject長度
     * @param size 內容長度
     * @return true: 範圍內, false: 超出範圍
     */
    private boolean isPushLayoutInBounds(byte data[], int subject, int size)
    {
        // Push layout: a 19-byte header, then subject bytes, then size bytes. The sum starts from
        // the long 19L so that two large ints cannot overflow into a small or negative total and
        // pass. Example: a 30-byte packet with subject 5 and size 6 needs 19 + 5 + 6 = 30 bytes
        // and passes, while size 7 fails.
        return data != null && data.length >= 19 && subject >= 0 && size >= 0 && 19L + subject + size <= data.length;
    }

    /**
     * 根據server名稱取得Server的type
     *
     * @param serverName server名稱
     * @return server的type
     */
    private String serverTypeOf(String serverName)
    {
        // Names are case-sensitive: "S" is a query server, "e" a push server and "E" a query
        // server. Unlisted names give null, and the RDX types are never returned here.
        if(serverName.equals("S") || serverName.equals("E") || serverName.equals("HKQ") || serverName.equals("DHKQ") || serverName.equals("SSQ") || serverName.equals("DSSQ") || serverName.equals("USQ") || serverName.equals("DUSQ"))
            return "QUERY_SERVER";
        if(serverName.equals("P") || serverName.equals("e") || serverName.equals("HKP") || serverName.equals("DHKP") || serverName.equals("SSP") || serverName.equals("DSSP") || serverName.equals("USP") || serverName.equals("DUSP"))
            return "PUSH_SERVER";
        // matches() must cover the whole name, so "IPB" and "TLSIPB" give TP_SERVER while "IPBX"
        // does not.
        if(serverName.equals("p") || serverName.matches("^IP[A-Za-z0-9]") || serverName.matches("^TLSIP[A-Za-z0-9]"))
            return "TP_SERVER";
        if(serverName.equals("ws"))
            return "RD2_SMART_SERVER";
        if(serverName.equals("tfb"))
            return "MTF_SERVER";
        if(serverName.equals("braum"))
            return "BRAUM_SERVER";
        else
            return null;
    }

    /**
     * refresh server test ip
     */
    private void refreshTestIps()
    {
        // Re-applies the resource host lists only for server names already present in serverIpMap.
        // Names not yet present are not added, and the table's set of keys stays the same while it
        // is walked.
        if(alwaysConnectTestIp)
        {
            for(Map.Entry<String, ArrayList<String>> kv : serverIpMap.entrySet())
            {
                String key = kv.getKey();
                if(key.equals("S"))
                    loadTestIpList(key, ResourceIds.test_tw_query_ip);
                else if(key.equals("P"))
                    loadTestIpList(key, ResourceIds.test_tw_push_ip);
                else if(key.equals("IPB"))
                    loadTestIpList(key, ResourceIds.test_ipb_ip);
                else if(key.equals("E"))
                    loadTestIpList(key, ResourceIds.test_osf_query_ip);
                else if(key.equals("e"))
                    loadTestIpList(key, ResourceIds.test_osf_push_ip);
                else if(key.equals("p"))
                    loadTestIpList(key, ResourceIds.test_tp_ip);
            }
        }
    }

    /**
     * 送ECHO封包到server上
     *
     * @param server ServerConnection
     * @return true: 成功, false: 失敗
     */
    private boolean sendEcho(ServerConnection server)
    {
        // An RD2 server gets no heartbeat until PacketCodec has a non-zero session id. createdTime
        // is left unchanged, so the heartbeat timer tries again on its next tick.
        if(server.serverType.equals("RD2_SMART_SERVER") && PacketCodec.getInstance().getSessionId() == 0)
            return false;
        if(server.serverType.equals("MTF_SERVER"))
        {
            // MTF and BRAUM servers are not pinged until authed. Moving createdTime forward
            // without touching alive delays the next heartbeat attempt by a full heartbeatTimeout,
            // and also resets the clock the echo-timeout task measures from.
            if(!server.authed)
            {
                server.createdTime = System.currentTimeMillis();
                return false;
            }
        }
        if(server.serverType.equals("BRAUM_SERVER"))
        {
            if(!server.authed)
            {
                server.createdTime = System.currentTimeMillis();
                return false;
            }
        }
        byte data[] = null;
        // createdTime acts as the time of the last heartbeat. It is reset here and alive is
        // cleared, and the reply handlers set alive back to true. If alive is still false once
        // retryTimeout has passed, the third timer task treats the socket as dead.
        server.createdTime = System.currentTimeMillis();
        server.alive = false;
        // A socket that is not both running and connected gets nothing sent and is reported as
        // success.
        if(server.isRunning() && server.connected)
        {
            if(debug)
                NetLog.log((new StringBuilder()).append("serverName send echo==").append(server.createdTime).append("==").append(server.serverName).toString());
            // Query and TP heartbeats carry a fresh id from nextRequestId. The other heartbeat
            // formats are built without one.
            if(server.serverType.equals("QUERY_SERVER") || server.serverType.equals("TP_SERVER"))
            {
                data = ByteCodec.buildQueryHeartbeat(nextRequestId());
            } else
            if(server.serverType.equals("PUSH_SERVER"))
            {
                data = ByteCodec.buildPushHeartbeat();
            } else
            if(server.serverType.equals("RDX_AUTH_SERVICE") || server.serverType.equals("RDX_D2Q_SERVICE") || server.serverType.equals("RDX_PUSH_MERGE_SERVICE") || server.serverType.equals("RDX_PUSH_BATCH_SERVICE"))
            {
                data = ByteCodec.buildRdxHeartbeat();
            } else
            if(server.serverType.equals("RD2_SMART_SERVER"))
            {
                data = PacketCodec.buildHeartbeat();
            } else
            if(server.serverType.equals("MTF_SERVER"))
            {
                data = ByteCodec.buildMtfHeartbeat();
            } else
            if(server.serverType.equals("BRAUM_SERVER"))
            {
                data = ByteCodec.buildBraumHeartbeat();
            }
            if(data != null)
                trafficBytes += data.length;
            return server.send(data);
        } else
        {
            return true;
        }
    }

    /**
     * 送登入到RDX Server專用
     *
     * @param server 送登入封包的Server
     * @param serverName Server名稱
     * @return true: 成功, false: 失敗
     */
    private boolean sendSessionConnect(ServerConnection server, String serverName)
    {
        // Sends the session-connect packet for the named RDX service. ByteCodec.markSessionSent
        // records it only after a successful send. A failed send records nothing and returns
        // false, which sendRequest turns into -3.
        byte buffer[] = null;
        if(debug)
            NetLog.logPacket(server.serverName, (new StringBuilder()).append("send session connect==").append(serverName).toString(), timeDiff);
        buffer = ByteCodec.buildSessionConnect(serverName);
        if(buffer != null)
            trafficBytes += buffer.length;
        if(server.send(buffer))
        {
            ByteCodec.markSessionSent(server, serverName, true);
            return true;
        } else
            return false;
    }

    /**
     * 檢查是否有使用TLS
     *
     * @return true: 有, false: 沒有
     */
    private boolean hasTlsServers()
    {
        // True whenever a "TLS" key exists, even if its list is empty.
        if(serverIpMap == null || serverIpMap.isEmpty()) return false;
        if(serverIpMap.containsKey("TLS")) return true;
        return false;
    }

    /**
     * 初始化
     */
    private void initialize()
    {
        // The shared tables and queue are built before the worker thread starts, since
        // RequestWorker reads packetQueue and workerRunning as soon as it runs. The monitor is
        // started only at the end, after all four tasks are added.
        listeners = new Hashtable<String, ConnectionListener>();
        serverIpMap = new Hashtable<String, ArrayList<String>>();
        pushListeners = new Vector<PushListener>();
        subBrokerListeners = new Vector<SubBrokerListener>();
        monitor = new NetworkMonitor();
        requestSeq = new AtomicInteger(0);
        packetQueue = new ConcurrentLinkedQueue<Packet>();
        workerRunning = true;
        new Thread(new RequestWorker()).start();
        monitor.addListener(new TimerTask2() {

            public void onTick()
            {
                // First task. Once setEchoOrReconnect(false) has started the clock and 15000 ms
                // pass with no reset, every socket is disconnected and waiting is set. The clock
                // then goes back to -1, so this fires once per outage.
                if(networkDownSince > -1L && System.currentTimeMillis() - networkDownSince > 15000L)
                {
                    disconnectAll();
                    setWaiting(true);
                    networkDownSince = -1L;
                }
            }

        });
        monitor.addListener(new TimerTask2() {

            public void onTick()
            {
                if(sockets == null) return;
                // Second task: sends a heartbeat to each connected socket whose last heartbeat is
                // older than heartbeatTimeout. The array reference is copied first, so a
                // concurrent connectInternal or removeServer cannot change it mid-loop.
                ServerConnection connections[] = sockets;
                int i = connections.length;
                for(int j = 0; j < i; j++)
                {
                    ServerConnection server = connections[j];
                    if(server == null) continue;
                    if(server.connected && System.currentTimeMillis() - server.createdTime > server.heartbeatTimeout)
                        sendEcho(server);
                }
            }
        });
        monitor.addListener(new TimerTask2() {

            public void onTick()
            {
                if(sockets == null) return;
                ServerConnection connections[] = sockets;
                int i = connections.length;
                for(int j = 0; j < i; j++)
                {
                    ServerConnection server = connections[j];
                    if(server == null) continue;
                    // Third task: a connected socket with no reply since its last heartbeat is
                    // handled at the first tick after that heartbeat's time plus retryTimeout.
                    if(server.connected && !server.alive && System.currentTimeMillis() - server.createdTime > server.retryTimeout)
                    {
                        NetLog.log((new StringBuilder()).append("[").append(server.serverName).append("] Echo received time out! ").
                                   append("{isThreadActive:").append(server.isConnected()).
                                   append(", isRunning:").append(server.isRunning()).
                                   append(", isConnected:").append(server.connected).
                                   append("}").toString());
                        // If the socket's isConnected() still reports a live link, disconnect() is
                        // used. Otherwise opened and connected are cleared directly, and
                        // onEchoTimeout is called when the socket is not both running and
                        // connected.
                        if(server.isConnected())
                        {
                            server.disconnect();
                        } else
                        {
                            if(server.isRunning() && server.connected)
                            {
                                server.opened = false;
                                server.connected = false;
                            }
                            if(!server.isRunning() || !server.isConnected())
                                server.onEchoTimeout();
                        }
                    }
                }
            }

        });
        monitor.addListener(new TimerTask2() {

            public void onTick()
            {
                if(sockets == null) return;
                ServerConnection connections[] = sockets;
                int i = connections.length;
                for(int j = 0; j < i; j++)
                {
                    ServerConnection server = connections[j];
                    if(server == null) continue;
                    // Fourth task: expires waiting requests on the request/response server types
                    // once their wait exceeds readTimeout.
                    if(server.connected && server.pending != null)
                    {

                        if(server.serverType.equals("RD2_SMART_SERVER") || server.serverType.equals("RDX_PUSH_MERGE_SERVICE") || server.serverType.equals("RDX_PUSH_BATCH_SERVICE") || server.serverType.equals("RDX_D2Q_SERVICE") || server.serverType.equals("QUERY_SERVER") || server.serverType.equals("TP_SERVER"))
                        {
                            Hashtable<String, ProtocolMessage> pending = server.pending;
                            Enumeration<ProtocolMessage> enumeration = pending.elements();
                            while(enumeration.hasMoreElements())
                            {
                            ProtocolMessage message = enumeration.nextElement();
                            int timeout = server.readTimeout;
                            // Query requests whose text contains "SpStkTxInfo" get a fixed 5000 ms
                            // limit instead of readTimeout.
                            if(server.serverType.equals("QUERY_SERVER") && message.errorMessage.contains("SpStkTxInfo"))
                                timeout = 5000;
                            if(System.currentTimeMillis() - message.timestamp > timeout)
                            {
                                // Removing during the walk does not throw, because
                                // Hashtable.elements() returns an Enumeration that is not
                                // fail-fast. Only messages whose status is NOTIFY_ON_TIMEOUT hear
                                // about it, through onClosed, and the rest are dropped silently.
                                pending.remove(Integer.toString(message.flags));
                                if(message.status == ProtocolMessage.NOTIFY_ON_TIMEOUT)
                                    message.callback.onClosed();
                            }
                            try
                            {
                                // The 10 ms pause runs for every pending message, expired or not,
                                // so a tick over 20 pending requests spends at least 200 ms here.
                                TimeUnit.MILLISECONDS.sleep(10L);
                            }
                            catch(InterruptedException interruptedexception)
                            {
                                interruptedexception.printStackTrace();
                            }
                            
                            } 

                        }
                    }
                }
            }

        });
        // With native support on, the JNI library is loaded and the JNI connection and
        // authorization run during the first getInstance call, before the monitor starts.
        if(ByteCodec.nativeEnabled)
        {
            loadNativeLibrary();
            connectServices();
        }
        monitor.start();
    }

    /**
     * 檢查是否要使用https socket
     *
     * @param serverName server的type
     * @param hostName server名稱
     * @return true: 使用, false: 不使用
     */
    private boolean needsSslSocket(String serverName, String hostName)
    {
        // Callers pass the server type first and the server name second. Outside the dev host,
        // BRAUM and MTF types get SSL. TP servers get SSL when named "p" with usingSslSocket set,
        // or when named TLSIP plus one letter or digit. An empty argument gives false.
        if(TextUtils.isEmpty(serverName) || TextUtils.isEmpty(hostName))
            return false;
        if(serverName.equals("BRAUM_SERVER") && !isDevHost)
            return true;
        if(serverName.equals("MTF_SERVER") && !isDevHost)
            return true;
        if(serverName.equals("TP_SERVER") && hostName.equals("p") && usingSslSocket)
            return true;
        if(serverName.equals("TP_SERVER") && hostName.matches("^TLSIP[A-Za-z0-9]"))
            return true;
        else
            return false;
    }

    /**
     * 載入專屬library
     */
    public static void loadNativeLibrary()
    {
        // System.loadLibrary maps "network-jni" to the platform's file name, libnetwork-jni.so on
        // Android, and throws UnsatisfiedLinkError when it is not packaged.
        System.loadLibrary("network-jni");
    }

    /**
     * 更新連線狀態並通知各listener
     *
     * @param data NetworkStatus
     */
    private void notifyNetworkStatus(ValueRecord data)
    {
        // Folds the record into statusMask, then tells the listeners. This class sends count 0
        // when a server reports ready, 1 when a socket drops, 2 when a socket connects, 3 after
        // reconnect, 5 on the first RDX heartbeat reply after connect, and 7 with the time offset
        // from a query echo.
        if(debug)
            NetLog.log((new StringBuilder()).append("[").append(Thread.currentThread().getId()).append("]NetworkManager::notifyNetworkStatus(").append(data.label).append("-->").append(data.count).append(")").toString());
        ConnectionListener mainListener;
        Enumeration<String> ite;
        synchronized(lock)
        {
            // The flag is found by matching the server name in Defaults.emptyStrings. A name that
            // is not listed leaves statusMask unchanged but still reaches the listeners.
            for(int i = 0; i < Defaults.emptyStrings.length; i++)
            {
                if(!data.label.equals(Defaults.emptyStrings[i])) continue;
                int flag = Defaults.emptyInts[i];
                if(data.count == 0)
                {
                    if((statusMask & flag) > 0)
                    {
                        // The XOR clears the flag only after the check above found it set.
                        // Example: statusMask 6 (binary 110) with flag 2 gives 4.
                        statusMask ^= flag;
                        if(statusMask < 0)
                            statusMask = 0;
                        NetLog.log((new StringBuilder()).append("@@@ NetworkStatus.CONNECTED :: disconnectServer Server == ").append(statusMask).toString());
                    }
                } else
                if(data.count == 1)
                {
                    // Once tpRemoved is set, flags that include the 4 bit are not set again.
                    if((flag & 4) <= 0 || !tpRemoved)
                    {
                        if((statusMask & flag) == 0)
                            statusMask |= flag;
                    }
                    NetLog.log((new StringBuilder()).append("@@@ NetworkStatus.DISCONNECT::Disconnect Server == ").append(statusMask).toString());
                }
                break;
            }

        }
        // Listener calls happen after the synchronized block, so lock is not held while listener
        // code runs.
        if(listeners == null || listeners.size() <= 0) return;
        mainListener = listeners.get("MainNetworkListener");
        // The "MainNetworkListener" listener goes first, and the loop below skips that key
        // ignoring case. Each call has its own try, so one failing listener does not stop the
        // rest.
        if(mainListener != null)
            try
            {
                mainListener.onStatusChanged(data);
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }
        ite = listeners.keys();
        while(ite.hasMoreElements())
        {
            String key = ite.nextElement();
            if(key.equalsIgnoreCase("MainNetworkListener"))
                continue;
            ConnectionListener listener = listeners.get(key);
            try
            {
                listener.onStatusChanged(data);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * 處理Query/Push/TP伺服器回傳的訊息
     *
     * @param response 被處理的Packet
     */
    private void handleSocketResponse(Packet response)
    {
        // Runs on the RequestWorker thread for query, push and TP packets. codes[0] is the request
        // id matched against the socket's pending table. codes[2] is the packet kind: 1999 for an
        // echo reply, 107 for a push, and on TP 101 and 103 are ignored.
        byte data[] = null;
        String serverName = response.serverName;
        String serverType = response.token;
        int header[] = response.codes;
        data = response.rawData;
        if(data != null)
            trafficBytes += data.length;
        String idx = Integer.toString(header[0]);
        ServerConnection socket = getSocket(serverName);
        String serverTime = null;
        TelegramResponse qResponse;
        // Any echo reply marks the socket alive. The body is then read as fields, each opened by a
        // byte whose char is 'T', 'I' or 'P' and closed by byte 2.
        if(header[2] == 1999)
        {
            socket.alive = true;
            if(data == null) return;
            char lastChar = '\0';
            int startIdx = 0;
            // Example: bytes 'P', 'a', 'b', 2 set socket.sessionKey to "ab". A 'T' field holds the
            // server time: it sets the static sessionKey and timeDiff and sends a count-7 record
            // carrying the offset in timestamp. 'I' fields are read past and dropped.
            for(int i = 0; i < data.length; i++)
            {
                if(data[i] == 84 || data[i] == 73 || data[i] == 80)
                {
                    lastChar = (char)data[i];
                    startIdx = i + 1;
                } else
                if(data[i] == 2)
                {
                    if(lastChar != 'I')
                    {
                        if(lastChar != 'T')
                        {
                            if(lastChar == 'P')
                                socket.sessionKey = ByteCodec.toText(data, startIdx, i - startIdx);
                            continue;
                        }
                        serverTime = ByteCodec.toText(data, startIdx, i - startIdx);
                        sessionKey = serverTime;
                        long timediff = ByteCodec.parseServerTime(serverTime) - System.currentTimeMillis();
                        timeDiff = timediff;
                        ValueRecord nwStatus = new ValueRecord();
                        nwStatus.label = serverName;
                        nwStatus.timestamp = timeDiff;
                        nwStatus.count = 7;
                        notifyNetworkStatus(nwStatus);
                    }
                    lastChar = '\0';
                }
            }

            // enabled is set when the socket connects, so only the first echo reply after a
            // connect resets retryCount and reports count 0.
            if(socket.enabled)
            {
                socket.enabled = false;
                socket.retryCount = 0;
                ValueRecord nwStatus = new ValueRecord();
                nwStatus.label = serverName;
                nwStatus.count = 0;
                notifyNetworkStatus(nwStatus);
            }
        } else
        if(serverType.equals("QUERY_SERVER"))
        {
            qResponse = null;
            // The pending entry is removed before parsing, so the timeout task will not also
            // report this request, even if parsing throws.
            ProtocolMessage request = socket.pending.get(idx);
            socket.pending.remove(idx);
            if(request != null)
                try
                {
                    // The function id that sendRequest stored as sessionId is copied into the
                    // response before it is parsed.
                    response.funcId = request.sessionId;
                    qResponse = (new PacketParser()).parseEncoded(response);
                    request.callback.onResponse(qResponse);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        } else
        if(serverType.equals("PUSH_SERVER"))
        {
            int statusBit = header[2];
            if(statusBit == 107)
            {
                String publisher[] = new String[2];
                byte content[] = null;
                byte raw[] = null;
                if(data == null)
                {
                    NetLog.log("push data is null");
                    return;
                }
                // A body shorter than the 19-byte header is dropped without a log, unlike a null
                // body.
                if(data.length < 19)
                    return;
                // The ints at offsets 11 and 15 give the subject and body lengths. Subject bytes
                // start at 19 and the body follows them.
                int subject = ByteCodec.readInt(data, 11);
                int size = ByteCodec.readInt(data, 15);
                if(!isPushLayoutInBounds(data, subject, size))
                {
                    NetLog.log("push data length mismatch");
                    return;
                }
                // Packets that start with this three-byte marker carry text. The whole body is
                // decoded and given to each PushListener's onPushMessage.
                if(data[0] == 77 && data[1] == 83 && data[2] == 71)
                {
                    try
                    {
                        // Bodies of 9999999 bytes or more are dropped, with an error log only when
                        // debug logging is enabled.
                        if(size >= 9999999)
                        {
                            if(NetLog.isDebugEnabled())
                            {
                                Log.e("Acme", "***********************************");
                                Log.e("Acme", (new StringBuilder()).append("Receive Push(MSG) error , might cause out of memory.{length=").append(size).append("}").toString());
                                Log.e("Acme", "***********************************");
                            }
                            return;
                        }
                        for(Enumeration<PushListener> ite = pushListeners.elements(); ite.hasMoreElements();)
                        {
                            PushListener listener = ite.nextElement();
                            listener.onPushMessage(serverName, ByteCodec.toText(ByteCodec.slice(data, 19 + subject, size)));
                        }

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // For other pushes the subject is the publisher id, and the body begins with a
                    // 4-byte int before the payload. Example: subject 6 and size 20 place the id
                    // at 19..24, the int at 25..28 and 16 payload bytes at 29..44.
                    String id = ByteCodec.toText(data, 19, subject);
                    publisher[0] = id;
                    int ncode = size - 4;
                    // A body under 4 bytes has no room for the int and is dropped.
                    if(ncode < 0)
                        return;
                    if(ncode >= 9999999)
                    {
                        if(NetLog.isDebugEnabled())
                        {
                            Log.e("Acme", "***********************************");
                            Log.e("Acme", (new StringBuilder()).append("Receive Push error , might cause out of memory.{length=").append(size).append("}").toString());
                            Log.e("Acme", "***********************************");
                        }
                        return;
                    }
                    raw = ByteCodec.slice(data, 19 + subject + 4, ncode);
                    // Packets with this six-byte marker deliver the payload as it is, with no
                    // decryption.
                    if(data[0] == 83 && data[1] == 84 && data[2] == 75 && data[3] == 69 && data[4] == 88 && data[5] == 83)
                    {
                        try
                        {
                            for(Enumeration<PushListener> ita = pushListeners.elements(); ita.hasMoreElements();)
                            {
                                PushListener listener = ita.nextElement();
                                listener.onPushData(serverName, publisher[0], raw);
                            }

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        // Sub-broker pushes are recognized by a 19-byte header that starts with
                        // "@" plus the prod_id resource string. They go to SubBrokerListeners as
                        // text of the whole body, including its leading 4-byte int.
                        String subBroker = (new StringBuilder()).append("@").append(context.getResources().getString(ResourceIds.prod_id)).toString();
                        String headerText = ByteCodec.toText(data, 0, 19);
                        if(headerText.startsWith(subBroker))
                        {
                            try
                            {
                                if(size >= 9999999)
                                {
                                    if(NetLog.isDebugEnabled())
                                    {
                                        Log.e("Acme", "***********************************");
                                        Log.e("Acme", (new StringBuilder()).append("Receive Push(SubBrokerage) error , might cause out of memory.{length=").append(size).append("}").toString());
                                        Log.e("Acme", "***********************************");
                                    }
                                    return;
                                }
                                for(Enumeration<SubBrokerListener> itb = subBrokerListeners.elements(); itb.hasMoreElements();)
                                {
                                    SubBrokerListener listener = itb.nextElement();
                                    listener.onSubBrokerPush(subBroker, serverName, ByteCodec.toText(data, 19 + subject, size));
                                }

                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        } else
                        {
                            try
                            {
                                // For the remaining pushes, the int at the start of the body is
                                // passed to decryptPush with the payload. If decryption throws,
                                // the trace is printed and the undecrypted bytes are delivered
                                // anyway.
                                raw = ByteCodec.decryptPush(raw, ByteCodec.readInt(data, 19 + subject));
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            content = raw;
                            if(pushListeners != null)
                                try
                                {
                                    for(Enumeration<PushListener> itc = pushListeners.elements(); itc.hasMoreElements();)
                                    {
                                        PushListener listener = itc.nextElement();
                                        listener.onPushData(serverName, publisher[0], content);
                                    }

                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            }
        } else
        if(serverType.equals("TP_SERVER"))
        {
            int statusBit = header[2];
            // TP packets with status 101 or 103 are dropped here with nothing delivered.
            if(statusBit == 101 || statusBit == 103)
                return;
            if(statusBit == 107)
            {
                if(data == null || data.length < 19)
                    return;
                int subject = ByteCodec.readInt(data, 11);
                int size = ByteCodec.readInt(data, 15);
                if(!isPushLayoutInBounds(data, subject, size))
                    return;
                // TP pushes reach pushHandler as named text fields: the 11 bytes from offset 0 as
                // SecuritiesID, the subject as ID and the body as MSG, each cut at its first '\0'.
                Hashtable<String, String> hash = new Hashtable<String, String>();
                hash.put("ServerName", serverName);
                hash.put("SecuritiesID", trimAtNull(ByteCodec.toText(data, 0, 11)));
                hash.put("ID", trimAtNull(ByteCodec.toText(data, 19, subject)));
                hash.put("MSG", trimAtNull(ByteCodec.toText(data, 19 + subject, size)));
                try
                {
                    pushHandler.handleTpPush(hash);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                TelegramResponse qsResponse = null;
                // Any other TP packet is a reply. It is matched and removed by request id, then
                // given the request's function id and check codes before parsing.
                ProtocolMessage request = socket.pending.get(idx);
                socket.pending.remove(idx);
                if(request != null)
                    try
                    {
                        response.funcId = request.sessionId;
                        response.chkCode = request.summary;
                        response.lastChkCode = response.applyChkCode(request.errorMessage);
                        qsResponse = (new PacketParser()).parseEncoded(response);
                        request.callback.onResponse(qsResponse);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * 是否有開啟WiFi
     *
     * @param context Context
     */
    private boolean isWifiConnected(Context context)
    {
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // not on Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected() && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType())
        {
            return true;
        }
        return false;
    }

    /**
     * 建立新連線
     *
     * @param serverType server的type
     * @param serverName server的名稱
     * @param hostInfo List<String>
     * @return ServerConnection
     */
    private ServerConnection createSocket(String serverType, String serverName, List<String> hostInfo, Boolean forceConnetPlainSocket)
    {
        // Builds the socket and sets its type, name, hosts and, when a "Proxy" list exists, proxy
        // hosts. It does not connect. Hosts are copied into a new array, so later edits to
        // serverIpMap do not reach this socket.
        ServerConnection connection;
        boolean openSslSocket = needsSslSocket(serverType, serverName);
        // For BRAUM the SSL choice rests on the host list alone: a list holding the dev host gets
        // a plain socket.
        if(serverType.equals("BRAUM_SERVER"))
        	openSslSocket = !hostInfo.contains("10.99.0.65:8531");
        NetLog.log((new StringBuilder()).append("networkManager.createSocket(").append(serverType).append(", ").append(serverName).append(")").toString());
        NetLog.log((new StringBuilder()).append("[").append(serverName).append("]openSslSocket=").append(openSslSocket).toString());
        for(String host : hostInfo)
            NetLog.log((new StringBuilder()).append("-----> ").append(host).toString());

        // Each socket gets a SocketEventListener, which posts its status changes and packets back
        // to this manager.
        SocketEventListener socketListener = new SocketEventListener();
        // When forceConnetPlainSocket is true, a TlsSyncSocketV2 is created. The value is
        // unboxed here, so it must not be null.
        if(openSslSocket || forceConnetPlainSocket)
            connection = new TlsSyncSocketV2(context, socketListener);
        else
            connection = new ServerConnection(context, socketListener);
        connection.serverType = serverType;
        connection.serverName = serverName;
        connection.setIps((String[])hostInfo.toArray(new String[hostInfo.size()]));
		if (serverIpMap.containsKey("Proxy")) {
        	ArrayList<String> proxyServerList = serverIpMap.get("Proxy");
            connection.setProxyIps((String[])proxyServerList.toArray(new String[proxyServerList.size()]));
		}
        return connection;
    }

    /**
     * 儲存Hashtable到Bundle
     *
     * @param src Hashtable
     * @return 儲存好的Bundle
     */
    private Bundle tmpServerIpToBundle(Hashtable<String, ArrayList<String>> src) {
        // Stores each host list under its server name. A null table gives an empty Bundle.
        Bundle retBundle = new Bundle();
        if(src == null) {
            src = new Hashtable<String, ArrayList<String>>();
        }

        Set<Map.Entry<String, ArrayList<String>>> set = src.entrySet();
        Iterator<Map.Entry<String, ArrayList<String>>> i = set.iterator();
        while(i.hasNext()) {
            Map.Entry<String, ArrayList<String>> me = i.next();
            String key = me.getKey();
            ArrayList<String> value = me.getValue();
            retBundle.putStringArrayList(key, value);

        }
        return retBundle;
    }

    /**
     * class被使用結束時呼叫，釋放資源。
     */
    public void destroy()
    {
        // The worker flag is cleared first, so its loop exits at its next check. The monitor stops
        // after the sockets are disconnected, and instance is cleared so the next getInstance
        // builds a new manager with its own worker and monitor.
        workerRunning = false;
        packetQueue.clear();
        disconnectAll();
        monitor.stop();
        instance = null;
    }

    public String serializeServers()
    {
        // Writes each socket as its name, "@", each host followed by ",", then "<SEPARATED>", in
        // array order. Example: S with hosts h1 and h2 gives "S@h1,h2,<SEPARATED>". Proxy hosts
        // come from the first socket only, and parseServers reads this format back.
        ServerConnection servers[] = getSockets();
        if(servers != null)
        {
            StringBuilder serversResult = new StringBuilder();
            ServerConnection connections[] = servers;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                serversResult.append(server.serverName);
                serversResult.append("@");
                String as[] = server.getIps();
                for(String ipMap : as){
                	serversResult.append(ipMap);
                    serversResult.append(",");
                }
                serversResult.append("<SEPARATED>");
            }

            String proxyIpMap[] = servers[0].getProxyIps();
            if(proxyIpMap != null)
            {
                serversResult.append("Proxy");
                serversResult.append("@");
                int k = proxyIpMap.length;
                for(int l = 0; l < k; l++)
                {
                    String proxy = proxyIpMap[l];
                    serversResult.append(proxy);
                    serversResult.append(",");
                }

                serversResult.append("<SEPARATED>");
            }
            return serversResult.toString();
        } else
        {
            return null;
        }
    }

    public ServerConnection[] getSockets()
    {
        return sockets != null ? sockets : null;
    }

    public String getServerStatus(String serverName, boolean getDefaultServer)
    {
        // The first socket with the name decides. When connected it returns currentServer if
        // getDefaultServer is set, or else the socket's own sessionKey. Every other case,
        // including no sockets or no match, returns "disconnect".
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                if(server.serverName.equals(serverName))
                    if(server.connected)
                    {
                        if(getDefaultServer)
                            return server.currentServer;
                        else
                            return server.sessionKey;
                    } else
                    {
                        return "disconnect";
                    }
            }

            return "disconnect";
        } else
        {
            return "disconnect";
        }
    }

    public void setBraumData(byte data[])
    {
        // Stores the key on the "braum" socket if there is one. With no such socket the data is
        // dropped, so this has to run after that socket is created.
        ServerConnection connection = getSocket("braum");
        if(connection != null)
            connection.cipherKey = data;
    }

    public long getTimeDiff()
    {
        return timeDiff;
    }

    /** The server's current time in milliseconds: the local time plus timeDiff. */
    public long getServerTime()
    {
        return System.currentTimeMillis() + timeDiff;
    }

    public void setIdentity(String id, String password, String identity)
    {
        // Null arguments keep the old values, so the three can be set in separate calls.
        if(id != null)
            identityName = id;
        if(password != null)
            identityKey = password;
        if(identity != null)
            identityType = identity;
    }

    /**
     * 儲存tfb連線的金鑰資料。
     *
     * @param tfbData byte[]
     */
    public void setTfbData(byte tfbData[])
    {
        // Same as setBraumData but for the "tfb" socket: without that socket the data is dropped.
        ServerConnection tfbConn = getSocket("tfb");
        if(tfbConn != null)
            tfbConn.cipherKey = tfbData;
    }

    /**
     * 從指令中取出FUN=後面的funId
     *
     * @param inputCommand inputCommand
     * @return funId
     */
    public String parseFunId(String inputCommand)
    {
        // Example: "X=1;FUN=AB12;Y=2" gives "AB12". The id ends at the first ';' or ','. When
        // neither follows, it is the rest of the text. The method returns null only when the
        // input is empty or has no "FUN=".
        if(!TextUtils.isEmpty(inputCommand) && inputCommand.contains("FUN="))
        {
            int startFun = inputCommand.indexOf("FUN=") + 4;
            char array[] = inputCommand.substring(startFun).toCharArray();
            int endFun = inputCommand.length();
            int i = array.length;
            for(int j = 0; j < i; j++)
            {
                char ch = array[j];
                if(ch == ';' || ch == ',')
                {
                    // endFun is an index into the whole input, so the position in the suffix array
                    // is shifted by startFun.
                    endFun = j + startFun;
                    break;
                }
            }

            return inputCommand.substring(startFun, endFun);
        } else
        {
            return null;
        }
    }

    public void setWaiting(boolean waiting)
    {
        this.waiting = waiting;
    }

    public Hashtable<String, ArrayList<String>> getServerIpMap()
    {
        return serverIpMap;
    }

    /**
     * 將字串(ip:port)放到hash table的Proxy清單
     *
     * @param ip ip:port，多個以逗號(,)隔開
     */
    public void addProxies(String ip)
    {
        // Splits on commas and appends each piece to the "Proxy" list, creating it on first use.
        // Pieces are not trimmed and duplicates are kept, empty input does nothing, and only
        // sockets created afterwards get the list.
        if(TextUtils.isEmpty(ip)) return;
        String proxies[] = ip.split(",");
        for(int i = 0; i < proxies.length; i++)
        {
            if(serverIpMap.containsKey("Proxy"))
            {
                ArrayList<String> proxyList = serverIpMap.get("Proxy");
                proxyList.add(proxies[i]);
            } else
            {
                ArrayList<String> proxyList = new ArrayList<String>();
                proxyList.add(proxies[i]);
                serverIpMap.put("Proxy", proxyList);
            }
        }
    }

    /**
     * Set PushHandler Object
     *
     * @param ph PushHandler
     */
    public void setPushHandler(PushHandler ph)
    {
        pushHandler = ph;
    }

    /**
     * 設定redirect map, funId -> server名稱
     *
     * @param redirectMap redirect map
     */
    public void setRedirectMap(HashMap<String, String> redirectMap)
    {
        this.redirectMap = redirectMap;
    }

    public jni.ServerInfo initJniConnection()
    {
        // Calls the JNI layer in a fixed order: set up its environment, check the connection, then
        // request server info with fixed arguments. The lookup's result is not kept, and this
        // method returns null.
        DratetoJni.setJNIEnv();
        DratetoJni.checkJniConnect();
        DratetoJni.getServerMaria("10.99.0.88", "xxx");
        return null;
    }

    public void loadSmapSecondary(String jsonString)
    {
        // Merges a JSON object of server name to comma-separated function ids, so {"S2":"F1,F2"}
        // sends F1 and F2 to S2. Existing entries stay unless their key appears again. On a parse
        // error the entries already put are kept and the rest are skipped.
        if(TextUtils.isEmpty(jsonString))
            return;
        try
        {
            JSONObject smapSecondaryJsonObject = new JSONObject(jsonString);
            Iterator<?> smapSecondaryKeys = smapSecondaryJsonObject.keys();
            do
            {
                if(!smapSecondaryKeys.hasNext())
                    break;
                String key = (String)smapSecondaryKeys.next();
                String value = smapSecondaryJsonObject.getString(key);
                if(!TextUtils.isEmpty(key))
                    smapSecondary.put(key, value);
            } while(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 搜尋connection list取得指定connection
     *
     * @param serverName server名稱
     * @return ServerConnection
     */
    public ServerConnection getSocket(String serverName)
    {
        // Returns the first socket whose name matches exactly, or null when there is none or no
        // array yet.
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection socket = connections[j];
                if(socket.serverName.equals(serverName))
                    return socket;
            }

            return null;
        } else
        {
            return null;
        }
    }

    public void loadSmapPrimary(String jsonString)
    {
        // Merges a JSON object of function id to server name, such as {"F1":"S"}. sendRequest
        // later matches the ids ignoring case. Empty keys are skipped, and a parse error keeps
        // what was already put.
        if(TextUtils.isEmpty(jsonString))
            return;
        try
        {
            JSONObject smapPrimaryJsonObject = new JSONObject(jsonString);
            Iterator<?> smapPrimaryKeys = smapPrimaryJsonObject.keys();
            do
            {
                if(!smapPrimaryKeys.hasNext())
                    break;
                String key = (String)smapPrimaryKeys.next();
                String value = smapPrimaryJsonObject.getString(key);
                if(!TextUtils.isEmpty(key))
                    smapPrimary.put(key, value);
            } while(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 取得連線編號
     *
     * @return 連線編號
     */
    public int nextRequestId()
    {
        int seq;
        int next;
        do
        {
            // Lock-free step: read the counter, compute the next value, and retry if another
            // thread changed it in between. It wraps from Integer.MAX_VALUE to 0, so the ids
            // handed out are never negative and cannot be confused with sendRequest's negative
            // error codes. The first id is 1.
            seq = requestSeq.get();
            next = seq >= 0x7fffffff ? 0 : seq + 1;
        } while(!requestSeq.compareAndSet(seq, next));

        return next;
    }

    /**
     * 設定ServerIp
     *
     * @param serverList Hashtable<String, ArrayList<String>>
     */
    public void setServerIpMap(Hashtable<String, ArrayList<String>> serverList) {
		// The old table is cleared before the caller's table is taken over as it is, so anyone
		// holding the old table sees it empty, and later changes to the caller's table show up
		// here. A "TLS" key turns usingSslSocket on, but its absence does not turn it off.
		serverIpMap.clear();
        serverIpMap = serverList;
		if (hasTlsServers())
			usingSslSocket = true;
		refreshTestIps();
	}

    /**
     * 設定連線模式
     *
     * @param mode 模式, 1~5, 其他值為0
     */
    public void setConnectMode(int mode)
    {
        // Values 1 to 5 are kept. Anything else, negatives included, becomes 0, which leaves each
        // socket's useProxy as it was when connectInternal runs.
        if(mode == 1)
            connectMode = 1;
        else if(mode == 2)
            connectMode = 2;
        else if(mode == 3)
            connectMode = 3;
        else if(mode == 4)
            connectMode = 4;
        else if(mode == 5)
            connectMode = 5;
        else
            connectMode = 0;
    }

    public ProtocolMessage getCurrentMessage()
    {
        return currentMessage;
    }

    public int getConnectMode()
    {
        return connectMode;
    }

    /**
     * 功能：將NetworkManager中的屬性存為Bundle形式
     *
     * @return Bundle: Bundle
     */
    public Bundle saveBundle()
    {
        // Writes the keys restoreBundle reads: RedirectCommandMap, SMAP$, SMAP1$, isUsingSslSocket
        // and tmpServerIP. DEBUG is also written, but restoreBundle takes debug from NetLog.level
        // instead. Sockets, listeners and identity values are not written.
        Bundle redirectPairs = toBundle(redirectMap);

        Bundle rv = new Bundle();
        rv.putBundle("RedirectCommandMap", redirectPairs);

        Bundle tmpBundle = toBundle(smapPrimary);
        rv.putBundle("SMAP$", tmpBundle);

        tmpBundle = toBundle(smapSecondary);
        rv.putBundle("SMAP1$", tmpBundle);

        rv.putBoolean("isUsingSslSocket", usingSslSocket);

        tmpBundle = tmpServerIpToBundle(serverIpMap);
        rv.putBundle("tmpServerIP", tmpBundle);

        rv.putBoolean("DEBUG", debug);
        return rv;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    /**
     * 更新server ip
     *
     * @param serverList server list
     */
    public void updateServerIps(Hashtable<String, ArrayList<String>> serverList)
    {
        // A null or empty update leaves the table unchanged. A null table is replaced by an empty
        // one before merging.
        if(serverList == null || serverList.isEmpty()) return;
        //將新的Ip設定到記憶體中
        if(serverIpMap == null)
            serverIpMap = new Hashtable<String, ArrayList<String>>();

        //先刪除舊有的IP再加入新的IP, 以避免重複的問題
        ArrayList<String> list;
        list = new ArrayList<String>();
        for(Map.Entry<String, ArrayList<String>> entry : serverList.entrySet())
        {
            String serverName             = entry.getKey();       // 取得key
            // matches() must cover the whole key, so this pattern accepts exactly "IP" followed by
            // one letter or digit. "IPB" matches, while "IPBX" and "TLSIPB" do not. If any
            // incoming key has this form, every IPx key already held is removed first, along with
            // its "TLS" + name twin. Example: held {S, IPA, TLSIPA} and incoming {IPB} leave {S,
            // IPB}. Keys of any other form are overwritten one by one and never removed.
            // Keys that this call has already put hold the incoming list and stay.
            if(serverName.matches("^IP[A-Za-z0-9]"))
            {
                list.clear();
                for(Map.Entry<String, ArrayList<String>> oldEntry : serverIpMap.entrySet())
                {
                    String oldServerName = oldEntry.getKey();
                    if(oldServerName.matches("^IP[A-Za-z0-9]") && oldEntry.getValue() != serverList.get(oldServerName))
                        list.add(oldServerName);
                }
                for(String oldServerName : list)
                {
                    serverIpMap.remove(oldServerName);
                    String tlsName = "TLS" + oldServerName;
                    if(serverIpMap.containsKey(tlsName) && serverIpMap.get(tlsName) != serverList.get(tlsName))
                    {
                        serverIpMap.remove(tlsName);
                    }
                }
            }

            ArrayList<String> valuess    = entry.getValue();     // 取得value
            serverIpMap.put(serverName, valuess);
        }
        // Test-resource hosts are applied again afterwards, so with alwaysConnectTestIp on they
        // replace the lists just merged for those names.
        refreshTestIps();
    }

    /**
     * Collects the keys that serverTypeOf would call TP servers: "p", and IP or TLSIP followed by
     * exactly one letter or digit. The order follows the Hashtable and is not fixed.
     */
    public ArrayList<String> getIpKeys()
    {
        ArrayList<String> list = new ArrayList<String>();

        for(Map.Entry<String, ArrayList<String>> entry : serverIpMap.entrySet())
        {
            String key = entry.getKey();
            if(key.equals("p") || key.matches("^IP[A-Za-z0-9]") || key.matches("^TLSIP[A-Za-z0-9]"))
            {
                list.add(key);
            }
        }

        return list;
    }

    /**
     * 傳送封包
     *
     * @param derivative ProtoclMessage
     * @return 連線的編號
     */
    public int sendRequest(ProtocolMessage derivative)
    {
        // Returns the request id on success. Otherwise it returns 10001 with no sockets, -5 when
        // encryption fails, -1 when building fails, -3 when a send or needed session connect
        // fails, -6 when an RDX channel is not pushReady, -7 for a missing or unsent MTF/BRAUM
        // payload, and -2 when no socket name matches the target.
        if(sockets == null)
            return 10001;
        byte buffer[] = null;
        // The function id is parsed from the plain request text before TP encryption replaces that
        // text, so the routing below uses the readable id.
        String funId = parseFunId(derivative.errorMessage);
        derivative.sessionId = TextUtils.isEmpty(funId) ? "" : funId;
        // TP path: redirectMap may change the target, the smap tables may set derivative.message,
        // and redirectRules may override the target last.
        if(derivative.requestText.equals("TP_SERVER"))
        {
            derivative.flags = nextRequestId();
            ServerConnection asserverconnection[];
            if(identityKey != null && identityName != null && identityType != null)
            {
                try
                {
                    // With all three identity values set, the text is encrypted with identityKey
                    // and prefixed with "%ETH", the type and the name. Any encryption error
                    // returns -5 before anything is queued.
                    String data = CipherUtil.encrypt(identityKey, derivative.errorMessage);
                    data = (new StringBuffer()).append("%ETH").append(identityType).append(identityName).append(data).toString();
                    derivative.errorMessage = data;
                }
                catch(Exception e)
                {
                    return -5;
                }
            }
            // redirectMap applies only when a socket with the mapped name exists. Otherwise
            // getRedirectServer returns "" and the token stays.
            String serverName = getRedirectServer(funId);
            derivative.token = TextUtils.isEmpty(serverName) ? derivative.token : serverName;
            String fIndex = null;
            String smapServerName = null;
            if(funId != null)
            {
                if(smapPrimary != null)
                {
                    // Case-insensitive search, where the first matching key wins.
                    Iterator<Map.Entry<String, String>> i = smapPrimary.entrySet().iterator();
                    do
                    {
                        if(!i.hasNext())
                            break;
                        Map.Entry<String, String> pair = i.next();
                        if(pair.getKey().equalsIgnoreCase(funId))
                        {
                            smapServerName = pair.getValue();
                            break;
                        }
                    } while(true);
                }
                if(smapSecondary != null)
                {
                    // The break leaves only the inner loop, so the outer loop keeps going and the
                    // last matching server in HashMap iteration order is the one kept.
                    for(Map.Entry<String, String> pair : smapSecondary.entrySet())
                    {
                        String arr[] = pair.getValue().split(",");
                        if(arr != null && arr.length > 0)
                        {
                            for(int i = 0; i < arr.length; i++)
                                if(arr[i].equalsIgnoreCase(funId))
                                {
                                    smapServerName = pair.getKey();
                                    break;
                                }

                        }
                    }

                }
                if(!TextUtils.isEmpty(smapServerName))
                    derivative.message = smapServerName;
                if(funId.equals("WTMSG") && NetworkManager.tmsgEnabled)
                    derivative.message = "TMSG";
            }
            // Rules match the id with the account in brackets when one is set, such as "F1[ACC]",
            // ignoring case. The first matching row gives the target.
            if(funId != null && redirectRules != null)
            {
                if(!TextUtils.isEmpty(derivative.accountName))
                    funId = (new StringBuilder()).append(funId).append("[").append(derivative.accountName).append("]").toString();
                int i = 0;
                do
                {
                    if(i >= redirectRules.length)
                        break;
                    if(funId.equalsIgnoreCase(redirectRules[i][0]))
                    {
                        fIndex = redirectRules[i][1];
                        break;
                    }
                    i++;
                } while(true);
            }
            if(fIndex != null)
                derivative.token = fIndex;
            // Only the first socket whose name equals the final token gets the request. Every
            // branch returns inside the loop, so running past it means no match and -2.
            asserverconnection = sockets;
            int j = asserverconnection.length;
            for(int k = 0; k < j; k++)
            {
                ServerConnection server = asserverconnection[k];
                if(!server.serverName.equals(derivative.token))
                    continue;
                if(debug)
                    NetLog.logPacket(derivative.token, derivative.errorMessage, timeDiff);
                try
                {
                    buffer = ByteCodec.buildQueryRequest(derivative, server.connectTimeout);
                }
                catch(Exception e)
                {
                    return -1;
                }
                if(buffer != null)
                    trafficBytes += buffer.length;
                // Put in pending before the send: a reply can come back before send() returns.
                derivative.timestamp = System.currentTimeMillis();
                server.pending.put(Integer.toString(derivative.flags), derivative);
                if(server.send(buffer))
                {
                    return derivative.flags;
                } else
                {
                    server.pending.remove(Integer.toString(derivative.flags));
                    return -3;
                }
            }

        } else
        {
            ServerConnection connections[] = sockets;
            int l = connections.length;
            for(int i1 = 0; i1 < l; i1++)
            {
                ServerConnection server = connections[i1];
                if(!server.serverName.equals(derivative.token))
                    continue;
                if(debug)
                    NetLog.logPacket(derivative.token, derivative.errorMessage, timeDiff);
                if(derivative.requestText.equals("QUERY_SERVER"))
                {
                    derivative.flags = nextRequestId();
                    try
                    {
                        buffer = ByteCodec.buildQueryRequest(derivative, server.connectTimeout);
                    }
                    catch(Exception e)
                    {
                        return -1;
                    }
                    if(buffer != null)
                        trafficBytes += buffer.length;
                    // Put in pending before the send: a reply can come back before send() returns.
                    derivative.timestamp = System.currentTimeMillis();
                    server.pending.put(Integer.toString(derivative.flags), derivative);
                    if(server.send(buffer))
                    {
                        return derivative.flags;
                    } else
                    {
                        server.pending.remove(Integer.toString(derivative.flags));
                        return -3;
                    }
                }
                // Push requests are not put in pending, so no reply matching or timeout applies to
                // them.
                if(derivative.requestText.equals("PUSH_SERVER"))
                {
                    derivative.flags = nextRequestId();
                    buffer = ByteCodec.buildPushRequest(derivative);
                    if(buffer != null)
                        trafficBytes += buffer.length;
                    if(server.send(buffer))
                    {
                        return derivative.flags;
                    } else
                    {
                        return -3;
                    }
                }
                if(derivative.requestText.equals("RD2_SMART_SERVER"))
                {
                    byte bs[] = null;
                    derivative.flags = nextRequestId();
                    // Bodies over 128 bytes pass true as the last buildPacket argument, and bodies
                    // of 128 bytes or fewer pass false.
                    boolean plus4bytes = derivative.requestPacket.body.length > 128;
                    bs = PacketCodec.buildPacket(derivative.requestPacket.id, derivative.requestPacket.body, derivative.flags, plus4bytes);
                    if(bs != null)
                        trafficBytes += bs.length;
                    // Only requests with a callback are tracked in pending, so requests
                    // without one get neither a matched response nor a timeout. Put in pending
                    // before the send: a reply can come back before send() returns.
                    if(derivative.callback != null)
                    {
                        derivative.timestamp = System.currentTimeMillis();
                        server.pending.put(Integer.toString(derivative.flags), derivative);
                    }
                    if(server.send(bs))
                    {
                        return derivative.flags;
                    } else
                    {
                        server.pending.remove(Integer.toString(derivative.flags));
                        return -3;
                    }
                }
                if(derivative.requestText.equals("RDX_AUTH_SERVICE"))
                {
                    // The session connect is sent first unless loginDone is set. Auth requests are
                    // not put in pending, and their timestamp is set only after a good send.
                    if(!server.loginDone && !sendSessionConnect(server, derivative.requestText))
                        return -3;
                    derivative.flags = nextRequestId();
                    buffer = ByteCodec.buildRdxAuthRequest(derivative);
                    if(buffer != null)
                        trafficBytes += buffer.length;
                    if(server.send(buffer))
                    {
                        derivative.timestamp = System.currentTimeMillis();
                        return derivative.flags;
                    } else
                    {
                        return -3;
                    }
                }
                if(derivative.requestText.equals("RDX_D2Q_SERVICE"))
                {
                    // D2Q needs pushReady, which a login reply with rc "000" sets in
                    // handleRdxResponse. Without it the call returns -6 and nothing is sent.
                    if(!server.pushReady)
                        return -6;
                    if(!server.ackPending && !sendSessionConnect(server, derivative.requestText))
                        return -3;
                    derivative.flags = nextRequestId();
                    buffer = ByteCodec.buildRdxD2qRequest(derivative, server.connectTimeout);
                    if(buffer != null)
                        trafficBytes += buffer.length;
                    // Put in pending before the send: a reply can come back before send() returns.
                    if(derivative.callback != null)
                    {
                        derivative.timestamp = System.currentTimeMillis();
                        server.pending.put(Integer.toString(derivative.flags), derivative);
                    }
                    if(server.send(buffer))
                    {
                        return derivative.flags;
                    } else
                    {
                        server.pending.remove(Integer.toString(derivative.flags));
                        return -3;
                    }
                }
                if(derivative.requestText.equals("RDX_PUSH_MERGE_SERVICE") || derivative.requestText.equals("RDX_PUSH_BATCH_SERVICE"))
                {
                    boolean batch = derivative.requestText.equals("RDX_PUSH_BATCH_SERVICE");
                    if(!server.pushReady)
                        return -6;
                    // For merge (batch false) the session connect is skipped when subPending is
                    // set, and for batch when unsubPending is set. Otherwise the session connect
                    // must succeed first, or the call returns -3.
                    if((batch || server.subPending) && (!batch || server.unsubPending) || sendSessionConnect(server, derivative.requestText))
                    {
                        derivative.flags = nextRequestId();
                        buffer = ByteCodec.buildRdxPushRequest(derivative, batch);
                        if(buffer != null)
                            trafficBytes += buffer.length;
                        // Put in pending before the send: a reply can come back before send() returns.
                        if(derivative.callback != null)
                        {
                            derivative.timestamp = System.currentTimeMillis();
                            server.pending.put(Integer.toString(derivative.flags), derivative);
                        }
                        if(server.send(buffer))
                        {
                            return derivative.flags;
                        } else
                        {
                            server.pending.remove(Integer.toString(derivative.flags));
                            return -3;
                        }
                    } else
                    {
                        return -3;
                    }
                }
                if(derivative.requestText.equals("MTF_SERVER") || derivative.requestText.equals("BRAUM_SERVER"))
                {
                    // After the send, the payload itself is fed back through the listener as a
                    // received packet, with header.version taken from derivative.header.id.
                    // When that value is 1, handleMtfResponse or handleBraumResponse reports the
                    // server as connected. flags is not assigned here, so the returned id is
                    // whatever the caller set.
                    if(derivative.payload != null && server.send(derivative.payload))
                    {
                        Packet resp = new Packet();
                        resp.serverName = server.serverName;
                        resp.token = server.serverType;
                        resp.rawData = derivative.payload;
                        resp.header = new Packet.Header();
                        resp.header.version = derivative.header.id;
                        server.listener.onPacket(resp);
                        if(derivative.callback != null)
                        {
                            derivative.timestamp = System.currentTimeMillis();
                            server.pending.put(Integer.toString(derivative.flags), derivative);
                        }
                        return derivative.flags;
                    } else
                    {
                        return -7;
                    }
                }
            }

        }
        return -2;
    }

    /**
     * 取得指定server的ip清單
     *
     * @param serverName serverName
     * @return String[]
     */
    public String[] getServerIps(String serverName)
    {
        // Returns a new array copied from the host list, or an empty array for an unknown name, so
        // callers can change it without touching serverIpMap.
        ArrayList<String> list = serverIpMap.get(serverName);
        String ips[];
        if(list == null)
        {
            ips = new String[0];
        } else
        {
            ips = new String[list.size()];
            for(int i = 0; i < list.size(); i++)
                ips[i] = list.get(i);

        }
        return ips;
    }

    /**
     * 傳送資料到預設的"p" server
     *
     * @param funId function id
     * @param derivative derivative
     * @param subject subject
     * @return true: 成功, false: 失敗
     */
    public boolean sendData(String funId, String derivative, int subject)
    {
        // Passes a null server name, which sendTo turns into "p".
        return sendTo(funId, derivative, null, subject);
    }

    /**
     * 取得domain, a.b.c.d -> c.d
     *
     * @param host host
     * @return String
     */
    public String extractDomain(String host)
    {
        if(host != null && host.contains("."))
        {
            // Keeps the last two dot-separated labels: "a.b.c.d" gives "c.d", "a.b.c" gives "b.c".
            String h[] = host.split("[.]");
            return (new StringBuilder()).append(h[h.length - 2]).append(".").append(h[h.length - 1]).toString();
        } else
        {
            return "";
        }
    }

    public boolean sendTo(String funId, String derivative, String serverName, int subject)
    {
        // A null or empty name means "p". The data goes to the first socket with the name, and the
        // result is false when none matches or the send fails.
        if(TextUtils.isEmpty(serverName))
            serverName = "p";
        ServerConnection connections[] = sockets;
        int l = connections.length;
        for(int i1 = 0; i1 < l; i1++)
        {
            ServerConnection server = connections[i1];
            if(server.serverName.equals(serverName))
            {
                byte buffer[] = ByteCodec.buildSendData(funId, derivative, subject);
                if(buffer != null)
                    trafficBytes += buffer.length;
                return server.send(buffer);
            }
        }

        return false;
    }

    public boolean hasIpServers()
    {
        // True when any key is IP plus exactly one letter or digit, such as "IPB". "TLSIPB" and
        // "p" do not count.
        if(serverIpMap != null && serverIpMap.size() > 0)
        {
            for(String key : serverIpMap.keySet())
                if(key.matches("^IP[A-Za-z0-9]"))
                    return true;

        }
        return false;
    }

    // The same members under the other names their callers use.
    public boolean isConnected(String serverName)
    {
        return isSocketConnected(serverName);
    }

    public boolean sendCommand(String funId, String derivative, String serverName, int subject)
    {
        return sendTo(funId, derivative, serverName, subject);
    }

    public boolean sendToHost(String funId, String derivative, int subject)
    {
        return sendData(funId, derivative, subject);
    }

    public ArrayList<String> getServerNames()
    {
        return getIpKeys();
    }

    public ArrayList<String> getConnectionKeys()
    {
        return getIpKeys();
    }

    public ServerConnection[] context()
    {
        return getSockets();
    }

    public ServerConnection[] getConnections()
    {
        return getSockets();
    }

    public ServerConnection[] getServerConnections()
    {
        return getSockets();
    }

    public void setServerIp(String serverName, String newHost)
    {
        addServerIp(serverName, newHost);
    }

    public boolean hasBackupServer()
    {
        return hasIpServers();
    }

    public boolean containsPushListener(PushListener listener)
    {
        return hasPushListener(listener);
    }

    public Bundle toBundle()
    {
        return saveBundle();
    }

    public void restoreFrom(Bundle extras)
    {
        restoreBundle(extras);
    }

    public Hashtable<String, ArrayList<String>> parseServerIps(String serversString)
    {
        return parseServers(serversString);
    }

    public String getServerInfo()
    {
        return serializeServers();
    }

    public boolean isSubscribed(String serverName)
    {
        return isSocketConnected(serverName);
    }

    public boolean isRegistered(PushListener listener)
    {
        return hasPushListener(listener);
    }

    public void register(PushListener listener)
    {
        addPushListener(listener);
    }

    public boolean hasPushListener(PushListener listener)
    {
        // Vector.contains compares with equals, so an equal but different listener object also
        // counts.
        return pushListeners != null && pushListeners.contains(listener);
    }

    public boolean hasSubBrokerListener(SubBrokerListener listener)
    {
        return subBrokerListeners != null && subBrokerListeners.contains(listener);
    }

    public boolean hasSocket(String serverName)
    {
        // True for a socket with the name whether it is connected or not.
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                if(server.serverName.equals(serverName))
                    return true;
            }

        }
        return false;
    }

    /**
     * 呼叫JNI處理初始連線
     */
    public void connectServices()
    {
        // Initial JNI connection
        initJniConnection();
        // Order is JNI connection setup, then the server connection, then the authorize telegram.
        // Each step is a JNI call made on the caller's thread.
        connectTacoServer();

        // Send Authorization
        sendAuthorize();
    }

    public boolean isAlwaysConnectTestIp()
    {
        return alwaysConnectTestIp;
    }

    /**
     * 檢查Server是否已連線
     *
     * @param serverName Server名稱
     * @return true: 連線, false: 未連線
     */
    public boolean isSocketConnected(String serverName)
    {
        // Reports the connected flag of the first socket with the name. A name with no socket
        // gives false.
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                if(server.serverName.equals(serverName))
                    return server.connected;
            }

            return false;
        } else
        {
            return false;
        }
    }

    /**
     * 將serializeServers()產生的字串解析回server ip表
     *
     * @param serversString serializeServers()產生的字串
     * @return server名稱 -> ip清單
     */
    public Hashtable<String, ArrayList<String>> parseServers(String serversString)
    {
        // Reverses serializeServers: "S@h1,h2,<SEPARATED>Proxy@x,<SEPARATED>" gives S to [h1, h2]
        // and Proxy to [x], with empty pieces from the trailing commas dropped. Each non-empty
        // segment must contain "@", since pair[1] is read. A null string gives an empty table.
        Hashtable<String, ArrayList<String>> result = new Hashtable<String, ArrayList<String>>();
        if(serversString != null)
        {
            for(String server : serversString.split("<SEPARATED>"))
            {
                if(server.length() > 0)
                {
                    String pair[] = server.split("@");
                    ArrayList<String> list = new ArrayList<String>();
                    String ips[] = pair[1].split(",");
                    for(int i = 0; i < ips.length; i++)
                    {
                        if(ips[i].length() > 0)
                            list.add(ips[i]);
                    }
                    result.put(pair[0], list);
                }
            }
        }
        return result;
    }

    public boolean isWaiting()
    {
        return waiting;
    }

    /**
     * 設定是否做重新Echo或重新連線
     *
     * @param networkUp 網路是否有流量
     * @param forceReconnectQueryServer 是否必須重新連所有server
     * @param forceReconnectPushServer 是否要重新連"p" server
     */
    public void setEchoOrReconnect(boolean networkUp, boolean forceReconnectQueryServer, boolean forceReconnectPushServer)
    {
        // A network-up call stops the outage clock, then reconnects every socket when
        // forceReconnectQueryServer is set, or else "S" and, if asked, "p". connect starts only
        // sockets that are neither connected nor running, so live links are left alone. Each
        // network-down call restarts the 15 s clock.
        if(networkUp) {
            //重設計時復原狀態
            networkDownSince = -1L;
            if(forceReconnectQueryServer) {
                connectAll();
            } else {
                //重連查詢伺服器
                connect("S");
                if(forceReconnectPushServer) {
                    connect("p");
                }
            }
        } else {
            // 無網路, 計時器開始計時
            networkDownSince = System.currentTimeMillis();
        }
    }

    /**
     * 新增timer task
     *
     * @param task timer task
     */
    public void addTimerTask(TimerTask2 task)
    {
        // The task joins the four built-in tasks on the same monitor.
        monitor.addListener(task);
    }

    /**
     * 新增推播listener
     *
     * @param listener PushListener
     */
    public void addPushListener(PushListener listener)
    {
        // Duplicates are not checked, so a listener added twice gets each push twice.
        pushListeners.add(listener);
    }

    /**
     * 處理BRAUM伺服器回傳的訊息
     *
     * @param response 被處理的Packet
     */
    public void handleBraumResponse(Packet response){
        // An empty payload is ignored. Header version 1, set by sendRequest from the request's
        // header id when it loops the sent payload back, reports the server ready with count 0.
        String serverName = response.serverName;
        getSocket(serverName);
        if(response.rawData.length == 0)
            return;
        //處理封包前的初始設定
        if((response.header != null) && (response.header.version == 1)){
            ValueRecord nwStatus = new ValueRecord();
            nwStatus.label = serverName;
            nwStatus.count = 0;
            notifyNetworkStatus(nwStatus); //發出連線成功訊息
        }
    }

    public void addSubBrokerListener(SubBrokerListener listener)
    {
        subBrokerListeners.add(listener);
    }

    /**
     * 處理MTF Server回傳的資訊。
     *
     * @param response 由伺服器傳回的資訊。
     */
    public void handleMtfResponse(Packet response){
        // Same steps as handleBraumResponse, for MTF packets.
        String serverName = response.serverName;
        getSocket(serverName);
        if(response.rawData.length == 0)
            return;
        //處理封包前的初始設定
        if((response.header != null) && (response.header.version == 1)){
            ValueRecord nwStatus = new ValueRecord();
            nwStatus.label = serverName;
            nwStatus.count = 0;
            notifyNetworkStatus(nwStatus); //發出連線成功訊息
        }
    }

    /**
     * 加入一個新的ip
     *
     * @param serverName serverName
     * @param newHost host
     */
    public void addServerIp(String serverName, String newHost)
    {
        // Appends to the name's host list or starts a new one, keeping duplicates. Sockets already
        // built hold their own host array and do not see the new host.
        if(serverIpMap != null)
        {
            if(serverIpMap.containsKey(serverName))
                serverIpMap.get(serverName).add(newHost);
            else
            {
                ArrayList<String> list = new ArrayList<String>();
                list.add(newHost);
                serverIpMap.put(serverName, list);
            }
        }
    }

    /**
     * 新增listener到網路狀態裡面
     *
     * @param key key
     * @param listener listener
     */
    public void addConnectionListener(String key, ConnectionListener listener)
    {
        // A key already in use is replaced by the new listener.
        listeners.put(key, listener);
    }

    /**
     * 處理RD2伺服器回傳的訊息
     *
     * @param response 被處理的Packet
     */
    public void handleRd2Response(Packet response){
        // settings.offset is the request id. Its pending entry is removed before the code is
        // checked, so it is gone even for codes that lead to no callback.
        String serverName = response.serverName;
        String serverType = response.token;
        ServerConnection conn = getSocket(serverName);
        if(response.rawData.length == 0)
            return;
        if(debug){
            NetLog.logPacket((new StringBuilder()).append(serverName).append(",").append(serverType).toString(),
                                (new StringBuilder()).append(response.settings.errorCode).append(",").append(ByteCodec.toText(response.rawData)).toString(),
                                timeDiff);
        }
        ProtocolMessage pm;
        pm = null; //與回覆配對的傳出訊息
        int errorCode = response.settings.errorCode;
        String offset = Integer.toString(response.settings.offset); //回覆與傳出配對的識別碼
		if(conn.pending.containsKey(offset))
		{
			pm = conn.pending.get(offset);
			conn.pending.remove(offset);
		}
        ValueRecord nwStatus;
        switch(errorCode){
            // A 1999 reply is decoded as a header-only result, and the request id is copied into
            // it before the callback.
            case 1999:
                //取得與回覆匹配之傳出訊息
                if(pm != null)
                {
                    TelegramResponse qResponse = null;
                    qResponse = PacketCodec.getInstance().decodeHeader(response.rawData); //解開表頭內容
                    if(qResponse != null)
                    {
                        //CALLBACK
                        try{
                            qResponse.requestId = response.settings.offset;
                            pm.callback.onResponse(qResponse);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // A ping reply marks the socket alive only when PacketCodec reports success. Otherwise
            // alive stays false until a later reply.
            case 1997: //PING
                //檢查PING回覆是否包含成功訊息
                if(PacketCodec.getInstance().isSuccess(response.rawData))
                {
                    conn.alive = true;
                }
                break;
            // Replies with these codes are decoded in full and given to the matched request's
            // callback. Codes not listed in this switch do nothing beyond the pending removal
            // above.
            case 1004:
            case 1006:
            case 1012:
            case 1018:
            case 1020:
            case 1024:
            case 1030:
            case 1039:
            case 1040:
            case 1032:
            case 1033:
            case 1034:
            case 1035:
            case 1036:
           	//取得與回覆匹配之傳出訊息
            if(pm != null)
            {
                //CALLBACK
                try{
                    TelegramResponse qResponse = PacketCodec.getInstance().decodeResponse(response.settings, response.rawData); //解開回覆內容
                    pm.callback.onResponse(qResponse);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
                break;
            // A good session reply reports the server ready with count 0.
            case 1026: //SESSION
                //檢查session是否成功連線
                if(PacketCodec.getInstance().decodeSession(response.rawData))
                {
                    //發出連線成功訊息
                    nwStatus = new ValueRecord();
                    nwStatus.label = serverName;
                    nwStatus.count = 0;
                    notifyNetworkStatus(nwStatus);
                }
                break;
        }
    }

    /**
     * 處理RDX伺服器回傳的訊息
     *
     * @param response 被處理的Packet
     */
    public void handleRdxResponse(Packet response)
    {
        // response.length selects the kind of packet: 0x8000 and up are control frames whose ack
        // number is length minus 0x8000, 1 is a login JSON reply, 4 a text reply, and 2 or 3 a
        // binary reply or push data. Example: length 0x8005 with first byte 3 sends ack 5.
        byte data[] = null;
        String serverName = response.serverName;
        String serverType = response.token;
        data = response.rawData;
        if(data.length == 0)
            return;

        if(debug)
            NetLog.logPacket((new StringBuilder()).append(serverName).append(",").append(serverType).toString(), (new StringBuilder()).append(ByteCodec.toText(data)).toString(), timeDiff);
        ServerConnection conn = getSocket(serverName);
        TelegramResponse rdxResponse;
        Enumeration<PushListener> ite;

        int length = response.length;
        if(length >= 0x8000)
        {
                switch (data[0]){
                    case 0x03:
                        ByteCodec.sendAck(conn, response.length - 0x8000, false);
                        break;
                    // Frames whose first byte is 6 are acked only when the flag read at offset 2
                    // is non-zero.
                    case 0x06:
                        if(ByteCodec.readFlag(data, 2) != 0)
                            ByteCodec.sendAck(conn, response.length - 0x8000, false);
                        break;
                    case 0x04:
                        // A heartbeat reply needs at least 20 bytes and a fixed two-byte marker at
                        // offsets 1 and 2. Anything else is dropped.
                        if(data.length < 20)
                            break;
                        if(data[1] != 0x74 || data[2] != 0x03)
                            break;
                        conn.alive = true;
                        // The 17 chars from offset 3 hold the server time, and the first 16 set
                        // sessionKey and timeDiff.
                        String serverTime = ByteCodec.toText(data, 3, 17);
                        // An optional marker at offsets 21 to 23 is followed by a timeout in ms as
                        // decimal text, which sets both retryTimeout and heartbeatTimeout. A
                        // 28-byte frame gives the text in bytes 24 to 27. Non-numeric text makes
                        // parseInt throw, and the worker's catch then skips the rest of this
                        // frame.
                        if(data.length > 24 && data[21] == 0x68 && data[22] == 0x62 && data[23] == 0x03){
                            String timeout = ByteCodec.toText(data, 24, data.length - 24);
                            conn.retryTimeout = Integer.parseInt(timeout);
                            conn.heartbeatTimeout = conn.retryTimeout;
                        }
                        sessionKey = serverTime.substring(0, 16);
                        long timediff = ByteCodec.parseServerTime(serverTime.substring(0, 16)) - System.currentTimeMillis();
                        timeDiff = timediff;
                        // Only the first heartbeat reply after a connect reports count 5.
                        if(conn.enabled){
                            conn.enabled = false;
                            conn.retryCount = 0;
                            ValueRecord nwStatus = new ValueRecord();
                            nwStatus.label = serverName;
                            nwStatus.count = 5;
                            notifyNetworkStatus(nwStatus);
                        }
                        break;
                }
        } else
        if(length == 0x01)
        {
                try {
                    String body = (new String(response.rawData));
                    // A root.rc of "000" sets pushReady and reports count 0. Any parse failure or
                    // other code clears pushReady, which makes D2Q and push requests return -6.
                    JSONObject json = new JSONObject(body);
                    JSONObject r = json.getJSONObject("root");
                    String status = r.getString("rc");
                    conn.pushReady = status.equals("000");
                } catch (Exception e) {
                    conn.pushReady = false;
                }
                if(conn.pushReady){
                    ValueRecord nwStatus = new ValueRecord();
                    nwStatus.label = serverName;
                    nwStatus.count = 0;
                    notifyNetworkStatus(nwStatus);
                }
        } else
        if(length == 0x04)
        {
                // A text reply is matched by its serial to the pending request, which is then
                // removed.
                rdxResponse = new PacketParser().parseText(response);
                String index = Integer.toString(rdxResponse.serial);
                ProtocolMessage pm = conn.pending.get(index);
                conn.pending.remove(index);
                if(pm != null && pm.callback != null){
                    try {
                        pm.callback.onResponse(rdxResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        } else
        if(length == 2 || length == 3)
        {
                rdxResponse = new PacketParser().parseBinary(response);

                // Push data for func p, b, m or q: the body is split into records at byte 1, and
                // each record goes to every PushListener with its subject.
                if(rdxResponse.func != null && (rdxResponse.func.equals("p")
                        || rdxResponse.func.equals("b")
                        || rdxResponse.func.equals("m")
                        || rdxResponse.func.equals("q"))){
                    try {
                        byte body[] = rdxResponse.data;
                        int breakPoint = 0;
                        // Example: the 5-byte body "ab", 1, "cd" gives record "ab" at j = 2. At
                        // the last byte len = 4 - 3 + 1 = 2, which gives "cd".
                        for(int j = 0; j < body.length; j++)
                            if(body[j] == 0x01 || j == body.length - 1){
                                int len = j - breakPoint;
                                if(j == body.length - 1)
                                    len++;
                                String subject = null;
                                String action = null;
                                int valueStart = breakPoint;
                                // 在0x03前的欄位為"0000"時, 其0x02前的值即為subject
                                for(int i = breakPoint; i < body.length; i++)
                                    if(body[i] == 0x03){
                                        // Fields read as key, byte 3, value, byte 2, and only the
                                        // key "0000" yields the subject, so "0000", 3, "XY", 2
                                        // gives "XY". The scan starts at the record's start and
                                        // stops at the first such subject.
                                        action = ByteCodec.toText(body, valueStart, i - valueStart);
                                        valueStart = i + 1;
                                    } else
                                    if(body[i] == 0x02){
                                        String value = ByteCodec.toText(body, valueStart, i - valueStart);
                                        if(action != null && action.equals("0000")) {
                                            subject = value;
                                            break;
                                        }
                                        action = null;
                                        valueStart = i + 1;
                                    }
                                // The record bytes are copied into their own array, so listeners
                                // do not hold a reference into body.
                                byte[] raw = new byte[len];
                                System.arraycopy(body, breakPoint , raw, 0, len);
                                breakPoint = j + 1;
                                ite = pushListeners.elements();
                                while(ite.hasMoreElements()) {
                                    PushListener pl = ite.nextElement();
                                    pl.onPushData(serverName, subject, raw);
                                }

                            }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ProtocolMessage pm;
                    // When currentMessage is set it wins over the pending entry, and the pending
                    // entry for this requestId is then left in place. The func is replaced by the
                    // request text before its first '?', unless the '?' is at index 0 or missing.
                    if(currentMessage != null) {
                        pm = getCurrentMessage();
                    } else {
                        String i = Integer.toString(rdxResponse.serial);
                        pm = conn.pending.get(i);
                        conn.pending.remove(i);
                    }
                    if(pm != null && pm.callback != null){
                        try {
                            int next = pm.errorMessage.indexOf("?");
                            if(next > 0)
                                rdxResponse.func = pm.errorMessage.substring(0, next);
                            pm.callback.onResponse(rdxResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }

    /**
     * check if the funId need to redirect to special server
     *
     * @param funId function id
     * @return server name
     */
    public String getRedirectServer(String funId)
    {
        // Gives "" rather than null when there is no mapping or no socket under the mapped name,
        // and sendRequest then keeps its token.
        if(redirectMap != null && redirectMap.size() > 0)
        {
            if(redirectMap.containsKey(funId))
            {
                String serverName = redirectMap.get(funId);
                if(hasSocket(serverName))
                {
                    return serverName;
                }
            }
        }
        return "";
    }

    /**
     * send authorize
     */
    public void sendAuthorize()
    {
        // Checks the JNI connection before sending the authorize telegram.
        DratetoJni.checkJniConnect();
        DratetoJni.sendAuthorizeTelegram();
    }

    /**
     * clear all in Hashtable<String, ConnectionListener> listeners;
     */
    public boolean clearListeners()
    {
        // Returns false only when the table was never created.
        if(listeners == null) return false;
        listeners.clear();
        return true;
    }

    /**
     *     重新連線
     *
     */
    public void reconnect(String server)
    {
        // Skips "ws" while PacketCodec is disabled, and skips "tfb" and "braum" entirely.
        ServerConnection socket = getSocket(server);
        if(socket.serverName.equals("ws") && !PacketCodec.getInstance().isEnabled())
            return;
        if(socket.serverName.equals("tfb"))
            return;
        if(socket.serverName.equals("braum"))
            return;
        try
        {
            // The 2000 ms sleep blocks the calling thread before connecting. An interruption only
            // prints its trace and the reconnect goes on.
            TimeUnit.MILLISECONDS.sleep(2000L);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        if(debug) {
            NetLog.log((new StringBuilder()).append("NetworkManager::reconnect").append("(").append(socket.serverName).append(")").toString());
        }
        // connect leaves a socket that is still connected or running untouched, but the count-3
        // status is sent either way.
        connect(server);
        ValueRecord nwStatus = new ValueRecord();
        nwStatus.label = socket.serverName;
        nwStatus.count = 3;
        notifyNetworkStatus(nwStatus);
    }

    /**
     *     建立新連線
     *
     */
    public int connect(String serverName)
    {
        // The server type comes from serverTypeOf, and a plain socket is not forced.
        return connectInternal(serverName, serverTypeOf(serverName), false);
    }

    /**
     * clear push listener
     */
    public void removeAllPushListeners()
    {
        pushListeners.removeAllElements();
    }

    public int connectWithFlag(String serverName, Boolean forceConnetPlainSocket)
    {
    	// The flag only matters when no socket with this name exists yet, since it is read only
    	// while building a new one.
    	return connectInternal(serverName, serverTypeOf(serverName), forceConnetPlainSocket);
    }

    public void removeAllSockets()
    {
        // Disconnects every socket, then empties serverIpMap and drops the array. A later connect
        // needs new host lists first, or it returns 10002.
        NetLog.log("NetworkManager::removeAllSocket()");
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                server.disconnect();
            }

            serverIpMap.clear();
            sockets = null;
        }
    }

    public int connectInternal(String serverName, String serverType, Boolean forceConnetPlainSocket)
    {
        // Reuses the socket with this name if there is one. Otherwise it picks hosts, appends a
        // new socket to the array and then starts it. It returns 10002 when no host list is found
        // and 10003 otherwise, whether or not a connect was started.
        ServerConnection socket = null;
        boolean openSslSocket = false;
        ArrayList<String> hosts = null;
        if(debug)
            NetLog.log((new StringBuilder()).append("NetworkManager::connect").append("(").append(serverName).append(")").append(" == alwaysConnectTestIP = ").append(alwaysConnectTestIp).toString());
        
        manualDisconnect = false;
        socket = getSocket(serverName);
        if(socket == null)
        {
            openSslSocket = needsSslSocket(serverType, serverName);
            
            // Host choice: "tfb" uses a copy of uatHosts, "braum" its own entry or a copy of
            // defaultHosts, and TLSIP names their own entry. With alwaysConnectTestIp the six test
            // names use resource lists. Every other name uses the "TLS" list when SSL is chosen,
            // or else its own entry.
            if(serverName.equals("tfb"))
                hosts = new ArrayList<String>(Arrays.asList(uatHosts));
            else if(serverName.equals("braum")) {
                if(serverIpMap.containsKey("braum"))
                    hosts = serverIpMap.get("braum");
                else
                    hosts = new ArrayList<String>(Arrays.asList(defaultHosts));
            }else if(serverName.matches("^TLSIP[A-Za-z0-9]"))
                hosts = serverIpMap.get(serverName);
            else if(alwaysConnectTestIp){
                if(serverName.equals("S"))
                    hosts = loadTestIpList(serverName, ResourceIds.test_tw_query_ip);
                else if(serverName.equals("P"))
                    hosts = loadTestIpList(serverName, ResourceIds.test_tw_push_ip);
                else if(serverName.equals("IPB"))
                    hosts = loadTestIpList(serverName, ResourceIds.test_ipb_ip);
                else if(serverName.equals("E"))
                    hosts = loadTestIpList(serverName, ResourceIds.test_osf_query_ip);
                else if(serverName.equals("e"))
                    hosts = loadTestIpList(serverName, ResourceIds.test_osf_push_ip);
                else if(serverName.equals("p"))
                    hosts = loadTestIpList(serverName, ResourceIds.test_tp_ip);
                else
                    hosts = openSslSocket ? serverIpMap.get("TLS") : serverIpMap.get(serverName);
            } else{
                hosts = openSslSocket ? serverIpMap.get("TLS") : serverIpMap.get(serverName);
            }
            if(hosts == null)
                return 10002;
            int emptyIndex = 0;
            // The array grows by one through a copy, so threads that took the old reference still
            // have a whole, unchanged array.
            if(sockets == null)
            {
                sockets = new ServerConnection[1];
                emptyIndex = 0;
            } else
            {
                ServerConnection temp[] = sockets;
                sockets = null;
                sockets = new ServerConnection[temp.length + 1];
                System.arraycopy(temp, 0, sockets, 0, temp.length);
                emptyIndex = temp.length;
            }
            sockets[emptyIndex] = createSocket(serverType, serverName, hosts, forceConnetPlainSocket);
            socket = sockets[emptyIndex];
        }
        NetLog.log((new StringBuilder()).append("NetworkManager::connect").append("(").append(serverName).append(")").append(" == isConnected:").
                   append(socket.connected).append(", isRunning:").append(socket.isRunning()).toString());
        // Only a socket that is neither connected nor running is started, so repeated connect
        // calls do not open a second link.
        if(!socket.connected && !socket.isRunning())
        {
            // Modes 4 and 5 never use a proxy. Mode 1 uses one off Wi-Fi except for S and P, mode
            // 2 uses one off Wi-Fi, and modes 0 and 3 keep the socket's current useProxy.
            if(connectMode == 5){
                socket.useProxy = false;
            } else if(connectMode == 4){ // 恒不使用Proxy
                if(isWifiConnected(context)){
                    socket.useProxy = false;
                }else{
                    socket.useProxy = false;
                }
            } else if(connectMode == 1){ // wifi時直連，非wifi時S與P以外採proxy
                if(isWifiConnected(context)){
                    socket.useProxy = false;
                }else{
                    if(serverName.equals("S") || serverName.equals("P"))
                        socket.useProxy = false;
                    else
                        socket.useProxy = true;
                }
            } else if(connectMode == 2){ // wifi時採用直連，非wifi採proxy
                if(isWifiConnected(context)){
                    socket.useProxy = false;
                }else{
                    socket.useProxy = true;
                }
            }
            socket.connect();
        }
        return 10003;
    }

    /**
     * Service取消註冊。
     *
     * @param key key
     * @return boolean
     */
    public boolean removeConnectionListener(String key)
    {
        // Returns true even when the key was not present.
        if(listeners == null) return false;
        listeners.remove(key);
        return true;
    }

    public void connectAll()
    {
        // Reconnects each known socket by name, with "ws" included only while PacketCodec is
        // enabled. Names that never had a socket are not touched.
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                if(server.serverName.equals("ws"))
                {
                    if(PacketCodec.getInstance().isEnabled())
                        connect(server.serverName);
                } else
                {
                    connect(server.serverName);
                }
            }
        }
    }

    /**
     * remove listener
     *
     * @param listener listener
     */
    public void removePushListener(PushListener listener)
    {
        // Vector.remove drops one occurrence, so a listener added twice stays registered once.
        pushListeners.remove(listener);
    }

    public void connectTacoServer(){
		DratetoJni.connectTacoServer();
    }
    
    /**
     * remove listener
     *
     * @param listener listener
     */
    public void removeSubBrokerListener(SubBrokerListener listener)
    {
        subBrokerListeners.remove(listener);
    }

    public void clearServerIps(String serverName)
    {
        // Empties the list in place instead of removing the key, so hasIpServers and getIpKeys
        // still see the name. Existing sockets keep the host array they were built with.
        if(serverIpMap != null && serverIpMap.containsKey(serverName))
            serverIpMap.get(serverName).clear();
    }

    public void disconnect(String serverName)
    {
        // Only the first socket with the name is disconnected, and it stays in the array so
        // connect can restart it.
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                if(server.serverName.equals(serverName))
                {
                    server.disconnect();
                    return;
                }
            }

        }
    }

    public void removeServer(String serverName)
    {
        // Two passes: every socket with the name first has its listener cleared, before any is
        // disconnected. Then those sockets are disconnected if connected, their statusMask bit is
        // cleared, and the array is rebuilt from the remaining sockets.
        if(sockets != null)
        {
            ArrayList<ServerConnection> serverList = new ArrayList<ServerConnection>();
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                if(server.serverName.equals(serverName))
                    server.clearListener();
            }

            connections = sockets;
            i = connections.length;
            for(int k = 0; k < i; k++)
            {
                ServerConnection server = connections[k];
                if(server.serverName.equals(serverName))
                {
                    if(server.connected)
                        server.disconnect();
                    int s = 0;
                    do
                    {
                        if(s >= Defaults.emptyStrings.length)
                            break;
                        if(serverName.equals(Defaults.emptyStrings[s]))
                        {
                            long flag = Defaults.emptyInts[s];
                            if((statusMask & flag) > 0L)
                            {
                                statusMask ^= flag;
                                if(statusMask < 0L)
                                    statusMask = 0L;
                            }
                            break;
                        }
                        s++;
                    } while(true);
                } else
                {
                    serverList.add(server);
                }
            }

            // The array is replaced only when something was removed, so an unknown name leaves the
            // same array.
            if(serverList.size() != sockets.length)
                sockets = (ServerConnection[])serverList.toArray(new ServerConnection[0]);
        }
    }

    public void resetTimer()
    {
        // Stops outage timing, like a network-up call to setEchoOrReconnect but without
        // reconnecting anything.
        networkDownSince = -1L;
    }

    /**
     *     關閉所有連線
     *
     */
    public void disconnectAll()
    {
        if(debug)
            NetLog.log((new StringBuilder()).append("NetworkManager::disconnectAll").append("()").toString());
        // Marks the drop as requested, and the next connectInternal clears the flag.
        manualDisconnect = true;
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection server = connections[j];
                server.disconnect();
            }

        }
    }

    /**
     * 重新連接S與P以外的伺服器
     */
    public void reconnectAll()
    {
        // Walks a snapshot of the array. Each server other than S and P is removed and then
        // created again from serverIpMap, so it gets the current host and proxy lists, while S and
        // P keep their sockets.
        if(sockets != null)
        {
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection socket = connections[j];
                if(!socket.serverName.equals("S") && !socket.serverName.equals("P"))
                {
                    removeServer(socket.serverName);
                    this.connect(socket.serverName);
                }
            }

        }
    }

    /**
     * 將Bundle儲存的資訊讀回NetworkManager
     *
     * @param extras Bundle
     */
    public void restoreBundle(Bundle extras) {
        // The saved state must be a Bundle under the key "NetWorkManager" in extras, in the layout
        // saveBundle writes. The maps are replaced, not merged: serverIpMap becomes the restored
        // table, and existing sockets are left as they are.
        Bundle rv = extras.getBundle("NetWorkManager");
        NetLog.log((new StringBuilder()).append("NetworkManager.restoreBundle() == ").append(rv.toString()).toString());
        redirectMap = (HashMap<String, String>) bundleToMap(rv, "RedirectCommandMap", String.class);
        smapPrimary = (HashMap<String, String>) bundleToMap(rv, "SMAP$", String.class);
        smapSecondary = (HashMap<String, String>) bundleToMap(rv, "SMAP1$", String.class);
        usingSslSocket = rv.getBoolean("isUsingSslSocket", false);

        serverIpMap = parseTmpServerIp(rv);
        debug = NetLog.level > 0;

        NetLog.log("NetworkManager#isUsingSslSocket=" + usingSslSocket);
        NetLog.log((new StringBuilder()).append("===== dump tmpServerIP ").append("=====").toString());
        for(Map.Entry<String, ArrayList<String>> entry : serverIpMap.entrySet()) {
            String key             = entry.getKey();       // 取得key
            ArrayList<String> valuess    = entry.getValue();     // 取得value
            NetLog.log((new StringBuilder()).append("Server = ").append(key).toString());
            for(String servers : valuess){
                NetLog.log((new StringBuilder()).append("-----> ").append(servers).toString());
            }
        }

        NetLog.log((new StringBuilder()).append("===========================").toString());
    }

    public void removeTpServer()
    {
        // Removes every TP_SERVER socket while walking a snapshot. socketIndex counts only kept
        // sockets, so it is the TP socket's position in the array rebuilt so far. Example: [S, p,
        // P] with p of type TP gives index 1 and leaves [S, P].
        if(sockets != null)
        {
            int socketIndex = 0;
            ServerConnection connections[] = sockets;
            int i = connections.length;
            for(int j = 0; j < i; j++)
            {
                ServerConnection socket = connections[j];
                if(socket.serverType.equals("TP_SERVER"))
                {
                    tpRemoved = true;
                    socket.disconnect();
                    ServerConnection origin[] = sockets;
                    sockets = new ServerConnection[origin.length - 1];
                    System.arraycopy(origin, 0, sockets, 0, socketIndex);
                    System.arraycopy(origin, socketIndex + 1, sockets, socketIndex, origin.length - socketIndex - 1);
                } else
                {
                    socketIndex++;
                }
            }

        }
    }

    static 
    {
        // Static initializers run in the order written, so defaultHosts is already set when its
        // first entry is compared with the dev host text.
        isDevHost = NetworkManager.defaultHosts[0].equals("10.99.0.65:8531");
    }

    private class RequestWorker implements Runnable
    {

        /**
         * Polls the queue and sleeps 10 ms whenever it is empty. Priority 10 is Android's
         * background thread priority. Packets are handled one at a time on this thread in arrival
         * order, and each exception is caught per packet, so the loop runs until destroy clears
         * workerRunning.
         */
        public void run()
        {
            android.os.Process.setThreadPriority(10);
            do
            {
                if(!workerRunning)
                    break;
                try
                {
                    Packet response = packetQueue.poll();
                    if(response == null)
                    {
                        TimeUnit.MILLISECONDS.sleep(10L);
                        continue;
                    }
                    // Dispatch uses the packet's token, which carries the server type. A token
                    // that matches no branch is dropped.
                    if(response.token.equals("QUERY_SERVER") || response.token.equals("PUSH_SERVER") || response.token.equals("TP_SERVER"))
                    {
                        handleSocketResponse(response);
                        continue;
                    }
                    if(response.token.equals("RDX_AUTH_SERVICE") || response.token.equals("RDX_D2Q_SERVICE") || response.token.equals("RDX_PUSH_MERGE_SERVICE") || response.token.equals("RDX_PUSH_BATCH_SERVICE"))
                    {
                        handleRdxResponse(response);
                        continue;
                    }
                    if(response.token.equals("RD2_SMART_SERVER"))
                    {
                        handleRd2Response(response);
                        continue;
                    }
                    if(response.token.equals("MTF_SERVER"))
                    {
                        handleMtfResponse(response);
                        continue;
                    }
                    if(response.token.equals("BRAUM_SERVER"))
                        handleBraumResponse(response);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            } while(true);
        }

        private RequestWorker()
        {
        }

    }

    private class SocketEventListener implements NetworkListener
    {

        public void onStatusChanged(ServerConnection server)
        {
            if(debug)
                NetLog.log((new StringBuilder()).append("NetworkManager::AcmeSocketListener:onNetworkStatusChanged(").append(server.serverName).append(") == isConnected=").append(server.connected).append(", isThread active=").
                           append(server.isConnected()).toString());
            String serverType = server.serverType;
            if(server.connected)
            {
                // Query, push, TP and RDX sockets, and BRAUM once authed, are marked enabled and
                // pinged at once, so their first heartbeat reply reports ready. A count-2 status
                // follows for every connect.
                if(serverType.equals("QUERY_SERVER") || serverType.equals("PUSH_SERVER") || serverType.equals("TP_SERVER"))
                {
                    server.enabled = true;
                    sendEcho(server);
                } else
                if(serverType.equals("RDX_AUTH_SERVICE") || serverType.equals("RDX_D2Q_SERVICE") || serverType.equals("RDX_PUSH_MERGE_SERVICE") || serverType.equals("RDX_PUSH_BATCH_SERVICE"))
                {
                    server.enabled = true;
                    sendEcho(server);
                } else
                if(serverType.equals("BRAUM_SERVER") && server.authed)
                {
                    server.enabled = true;
                    sendEcho(server);
                }
                ValueRecord nwStatus = new ValueRecord();
                nwStatus.label = server.serverName;
                nwStatus.count = 2;
                notifyNetworkStatus(nwStatus);
            } else
            {
                // On a drop, pending requests are cleared without calling their callbacks, and
                // enabled is cleared before count 1 is reported.
                if(server.pending != null)
                    server.pending.clear();
                server.enabled = false;
                ValueRecord nwStatus = new ValueRecord();
                nwStatus.label = server.serverName;
                nwStatus.count = 1;
                notifyNetworkStatus(nwStatus);
            }
        }

        public void onPacket(Packet packet)
        {
            // Only queues the packet. Handling happens later on the RequestWorker thread, so
            // callbacks do not run on the socket's calling thread.
            packetQueue.offer(packet);
        }

        public SocketEventListener()
        {
        }

    }


    /** Removes the listener from the connection listeners, whatever its key. */
    public void removeListener(ConnectionListener listener)
    {
        // Removing through the values view deletes only the first entry that holds this listener,
        // so other keys with the same listener stay.
        if(listeners != null) listeners.values().remove(listener);
    }
    /** Tells the connection listeners that the login channel (a server name) is ready. */
    public void notifyNetworkStatus(String channel)
    {
        // timestamp holds the local time here, unlike the count-7 record, where it holds the clock
        // offset.
        ValueRecord record = new ValueRecord();
        record.label = channel;
        record.timestamp = System.currentTimeMillis();
        notifyNetworkStatus(record);
    }
}
