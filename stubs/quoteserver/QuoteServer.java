/*
 * Replacement quote server (a stand-in for the real one, which can't be had). It is a small program
 * of its own, not part of the app's build:
 *
 *     java stubs/quoteserver/QuoteServer.java [port] [datafile]
 *
 * It listens on 127.0.0.1 (port 9330 unless given; 0 = any free port; the port is printed as "listening on PORT") and
 * speaks the app's quote protocol: every frame, both ways, is the magic "%9(@", three little-endian
 * ints {request id, body length, kind} and the body. It answers heartbeats (kind 1999 with the server
 * time), query telegrams (login, quotes, ticks and the "Sp..." fundamentals) computed from the
 * request against the data file, and sends pushes (kind 107) of the subscribed stocks as their ticks
 * come in. See README.md beside this file.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QuoteServer {
    static final byte[] MAGIC = {0x25, 0x39, 0x28, 0x40};
    static final int KIND_QUERY = 100, KIND_SUBSCRIBE = 102, KIND_SEND_DATA = 104, KIND_PUSH = 107, KIND_ECHO = 1999;

    /** A stock of the data file and its running quote, moved by each tick it is sent. */
    static class Stock {
        String code, name, market, marketType;
        double prevClose, open, high, low, price;
        long volume, lastVolume, priceVolume;
        String time = "", bid = "", ask = "";
        /** The odd-lot quote (ODDLOT line): bid, ask, deal price and deal volume; empty without one. */
        String[] oddLot = {"", "", "", ""};
        /** The decimals of its prices in the data file (its previous close's). */
        int decimals = 2;
        final List<String[]> ticks = new ArrayList<>();
        int nextTick;

        /** Applies the next tick of the data file (time, price, volume), starting over after the last. */
        synchronized void advance() {
            if (ticks.isEmpty()) return;
            String[] tick = ticks.get(nextTick);
            nextTick = (nextTick + 1) % ticks.size();
            if (nextTick == 0) reset();
            time = tick[0];
            bid = tick.length > 4 ? tick[3] : "";
            ask = tick.length > 4 ? tick[4] : "";
            double last = price;
            price = Double.parseDouble(tick[1]);
            lastVolume = Long.parseLong(tick[2]);
            volume += lastVolume;
            // the volume of the latest ticks at this price
            priceVolume = price == last && volume > lastVolume ? priceVolume + lastVolume : lastVolume;
            high = Math.max(high, price);
            low = Math.min(low, price);
        }

        void reset() {
            price = high = low = open;
            volume = lastVolume = priceVolume = 0;
        }

        /** The value of a quote field, by its four-digit code. */
        synchronized String field(String id) {
            switch (id) {
                case "0000": return code;
                case "0001": return name;
                // the exchange code the app reads: the market type, ZZ for an index
                case "0002": return market.equals("ZZ") ? market : marketType;
                case "0003": return marketType;
                case "0004": return time;
                case "0005": return price(price);
                case "0006": return price(open);
                case "0007": return price(high);
                case "0008": return price(low);
                case "0009": return price(price - prevClose);
                case "0010": return num(prevClose == 0 ? 0 : (price - prevClose) * 100 / prevClose);
                case "0011": return Long.toString(volume);
                case "0012": return price(prevClose);
                case "0013": return Long.toString(lastVolume);
                case "0014": return Long.toString(priceVolume);
                case "0015": return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                case "0016": return bid;
                case "0017": return ask;
                case "0018": return oddLot[0];
                case "0019": return oddLot[1];
                case "0020": return oddLot[2];
                case "0021": return oddLot[3];
                // the change's direction: + up, - down, "" unchanged
                case "0022": return price > prevClose ? "+" : price < prevClose ? "-" : "";
                default: return "";
            }
        }

        /** A price with the data file's decimals. */
        String price(double value) {
            return String.format(Locale.US, "%." + decimals + "f", value);
        }

        /** The change in % of the last five minutes of the ticks played: from the price of the last tick five minutes or more before the latest one (the open without one). */
        synchronized double fiveMinuteChange() {
            int played = nextTick == 0 && volume > 0 ? ticks.size() : nextTick;
            double base = open;
            for (int i = 0; i < played - 1; i++)
                if (seconds(ticks.get(i)[0]) <= seconds(ticks.get(played - 1)[0]) - 300) base = Double.parseDouble(ticks.get(i)[1]);
            return base == 0 ? 0 : (price - base) * 100 / base;
        }

        static int seconds(String time) {
            return Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(2, 4)) * 60 + Integer.parseInt(time.substring(4, 6));
        }
    }

    static final String[] ALL_FIELDS = {"0001", "0002", "0003", "0004", "0005", "0006", "0007", "0008", "0009", "0010", "0011", "0012", "0013", "0014", "0015", "0016", "0017", "0018", "0019", "0020", "0021", "0022"};

    final Map<String, Stock> stocks = new LinkedHashMap<>();
    /** Fundamentals: function name -> stock code -> rows of name=value pairs. */
    final Map<String, Map<String, List<Map<String, String>>>> tables = new LinkedHashMap<>();
    /** News items (id, publishTime, channelName, type, title, url, content), newest first, and the hot keywords. */
    final List<Map<String, String>> news = new ArrayList<>();
    final List<String> hotKeys = new ArrayList<>();
    /** Warrants (WARRANT lines) and IPO subscriptions (SUBSCRIPTION lines) as their fields; the alerts set on each subscription, kept while the server runs. */
    final List<String[]> warrants = new ArrayList<>(), subscriptions = new ArrayList<>();
    /** The strikes of the option chains (OPTION lines): product, month, underlying code, strike, call code, put code. */
    final List<String[]> options = new ArrayList<>();
    /** Smart-pick screens (SMART lines): screen id -> {the codes it holds, the codes that left it}. */
    final Map<String, List<String>[]> screens = new LinkedHashMap<>();
    final Map<String, Map<String, String>> subscriptionAlerts = new LinkedHashMap<>();
    /** The subscription alarm service switch (alert function 34), on until the app switches it off. */
    volatile boolean subscriptionAlarmsOn = true;
    /** Files the app downloads, by name in any case: {version, content}. */
    final Map<String, Object[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Trade server: users (id -> password, phone, e-mail, the markets of their real-time quotes) and their accounts from accounts.txt beside the data file. */
    final Map<String, String[]> users = new LinkedHashMap<>();
    final Map<String, List<String>> userAccounts = new LinkedHashMap<>();
    /** The broker's account query menu (rows of menu type, market, name, command code, command) and each user's account lists TLIST and LIST (rows of name, code, account). */
    final List<String> accountMenu = new ArrayList<>();
    final Map<String, Map<String, List<String>>> accountLists = new LinkedHashMap<>();
    /** Kept in memory while the server runs: each user's orders, synced codes and certificate (code, expiry date). */
    final Map<String, List<String>> orders = new LinkedHashMap<>();
    final Map<String, String> syncedCodes = new LinkedHashMap<>();
    final Map<String, String[]> certificates = new LinkedHashMap<>();
    /** Custom lists saved by FUN=CUSTOMLIST, by app: {GSN, groups}. */
    final Map<String, String[]> customLists = new LinkedHashMap<>();
    /** The codes of each category quote list (CATEGORY lines), by its list key. */
    final Map<String, List<String>> categories = new LinkedHashMap<>();
    /** The futures of each underlying (RELATED lines), by its code. */
    final Map<String, List<String>> relatedFutures = new LinkedHashMap<>();
    /** The lists an app starts with (LISTS line), at GSN 0. */
    String[] startLists = {"0", ""};
    /** The key of encrypted quote requests (ENC of FUN=QUOTE), from the QUOTEKEY line. */
    String quoteKey = "";
    /** The confirmation codes sent to phone numbers being authorized (AUTHPHONE), by number. */
    final Map<String, String> phoneCodes = new LinkedHashMap<>();
    /** Price alerts kept by ALERTSET and ALERTDEL: user -> code -> conditions ("type_value__count,..."). */
    final Map<String, Map<String, String>> alerts = new LinkedHashMap<>();
    /** The message center: messages (MSG lines of messages.txt beside the data file) by serial; the serials each device (DEVICE) has read and deleted. */
    final Map<String, String[]> messages = new LinkedHashMap<>();
    final Map<String, Set<String>> readMessages = new LinkedHashMap<>(), deletedMessages = new LinkedHashMap<>();
    int lastOrderNo;
    static final List<String> TRADE_FUNCTIONS = List.of("ACCOUNTS", "ACCOUNT", "ORDER", "PWDNOTICE", "SYNC", "W7014", "W7015",
            "W7017", "CAAPPLY", "CARENEW");
    final ServerSocket server;
    final long pushInterval;

    QuoteServer(int port, Path data, long pushInterval) throws IOException {
        load(data);
        Path accounts = data.resolveSibling("accounts.txt");
        if (Files.exists(accounts)) loadAccounts(accounts);
        if (Files.exists(data.resolveSibling("messages.txt"))) load(data.resolveSibling("messages.txt"));
        this.pushInterval = pushInterval;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    static String num(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Data file lines: STOCK, TICK, FIN, NEWS, HOTKEY, FILE and QUOTEKEY, as described at the top of the data file, and messages.txt's MSG lines. */
    void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            if (f[0].equals("STOCK")) {
                Stock s = new Stock();
                s.code = f[1];
                s.name = f[2];
                s.market = f[3];
                s.marketType = f[4];
                s.prevClose = Double.parseDouble(f[5]);
                s.open = Double.parseDouble(f[6]);
                s.decimals = f[5].indexOf('.') < 0 ? 0 : f[5].length() - f[5].indexOf('.') - 1;
                s.reset();
                stocks.put(s.code, s);
            } else if (f[0].equals("TICK")) {
                stocks.get(f[1]).ticks.add(f.length > 6 ? new String[] {f[2], f[3], f[4], f[5], f[6]} : new String[] {f[2], f[3], f[4]});
            } else if (f[0].equals("ODDLOT")) {
                stocks.get(f[1]).oddLot = new String[] {f[2], f[3], f[4], f[5]};
            } else if (f[0].equals("NEWS")) {
                Map<String, String> item = new LinkedHashMap<>();
                // the news lists read rows by position: 0 the time (yyyyMMddHHmm), 1 the id, 4 the title
                item.put("time", f[2].replaceAll("\\D", ""));
                String[] names = {"id", "publishTime", "channelName", "type", "title", "url", "content"};
                for (int i : new int[] {0, 2, 3, 4, 1, 5, 6}) item.put(names[i], f[i + 1]);
                item.put("newsId", f[1]);
                // a video (type 2) by the names the video lists read: its id, its player's id and its category
                if (f[4].equals("2")) {
                    item.put("videoId", f[1]);
                    item.put("urlId", f[1]);
                    item.put("categoryName", f[3]);
                }
                news.add(item);
            } else if (f[0].equals("FILE")) {
                // the content: the text (\n a line break), or @path, a file beside the data file
                byte[] content = f[3].startsWith("@") ? Files.readAllBytes(data.resolveSibling(f[3].substring(1)))
                        : f[3].replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
                files.put(f[1], new Object[] {f[2], content});
            } else if (f[0].equals("WARRANT")) {
                warrants.add(f);
            } else if (f[0].equals("OPTION")) {
                options.add(f);
            } else if (f[0].equals("SUBSCRIPTION")) {
                subscriptions.add(f);
            } else if (f[0].equals("SMART")) {
                @SuppressWarnings("unchecked")
                List<String>[] codes = new List[] {List.of(f[2].split(",")), f.length > 3 ? List.of(f[3].split(",")) : List.of()};
                screens.put(f[1], codes);
            } else if (f[0].equals("RELATED")) {
                relatedFutures.put(f[1], List.of(f[2].split(",")));
            } else if (f[0].equals("CATEGORY")) {
                categories.put(f[1], List.of(f[2].split(",")));
            } else if (f[0].equals("LISTS")) {
                startLists = new String[] {"0", f[1]};
            } else if (f[0].equals("QUOTEKEY")) {
                quoteKey = f[1];
            } else if (f[0].equals("MSG")) {
                messages.put(f[1], f);
            } else if (f[0].equals("HOTKEY")) {
                hotKeys.add(f[1]);
            } else if (f[0].equals("FIN")) {
                Map<String, String> row = new LinkedHashMap<>();
                // "\," in a value is a comma
                for (String pair : f[3].split("(?<!\\\\),")) {
                    String[] kv = pair.split("=", 2);
                    row.put(kv[0], kv[1].replace("\\,", ","));
                }
                tables.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).computeIfAbsent(f[2], k -> new ArrayList<>()).add(row);
            }
        }
    }

    /**
     * accounts.txt lines: USER|id|password|phone|e-mail[|markets of real-time quotes, e.g. CN], ACCOUNT|id|the account's fields separated by ',', MENU|a row of
     * the account query menu and TLIST|id|row or LIST|id|row of a user's account lists.
     */
    void loadAccounts(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|");
            if (f[0].equals("USER")) users.put(f[1], new String[] {f[2], f[3], f[4], f.length > 5 ? f[5] : ""});
            else if (f[0].equals("ACCOUNT")) userAccounts.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]);
            else if (f[0].equals("MENU")) accountMenu.add(f[1]);
            else if (f[0].equals("TLIST") || f[0].equals("LIST"))
                accountLists.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).computeIfAbsent(f[0], k -> new ArrayList<>()).add(f[2]);
        }
    }

    void serve() throws IOException {
        System.out.println("listening on " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            Thread thread = new Thread(() -> new Client(socket).run());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** One connection: reads request frames and answers them; pushes its subscribed stocks. */
    class Client {
        final Socket socket;
        final Set<String> subscribed = new LinkedHashSet<>();
        OutputStream out;
        /** The trade user signed in on this connection, and the one-time passwords sent to it: GUID -> {code, time sent}. */
        String user;
        final Map<String, long[]> otps = new LinkedHashMap<>();

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                Thread pusher = new Thread(this::pushLoop);
                pusher.setDaemon(true);
                pusher.start();
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    if (!readMagic(in)) return;
                    byte[] head = new byte[12];
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int id = h.getInt(), length = h.getInt(), kind = h.getInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    handle(id, kind, new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (subscribed) {
                    subscribed.clear();
                }
            }
        }

        boolean readMagic(InputStream in) throws IOException {
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) return false;
                matched = (byte) b == MAGIC[matched] ? matched + 1 : ((byte) b == MAGIC[0] ? 1 : 0);
            }
            return true;
        }

        void handle(int id, int kind, String text) throws IOException {
            if (kind == KIND_ECHO) {
                String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                send(id, KIND_ECHO, ("T" + time + "\u0002").getBytes(StandardCharsets.UTF_8));
            } else if (kind == KIND_SUBSCRIBE) {
                Map<String, String> params = params(text);
                synchronized (subscribed) {
                    subscribed.clear();
                    if ("SUB".equals(params.get("FUN")))
                        for (String code : params.getOrDefault("CODE", "").split(","))
                            if (stocks.containsKey(code)) subscribed.add(code);
                }
            } else if (kind == KIND_QUERY) {
                reply(id, text);
            }
        }

        /** Answers a query telegram: a data record with the function's payload, or an error record. */
        void reply(int id, String text) throws IOException {
            Map<String, String> params = params(text);
            String fun = params.getOrDefault("FUN", "");
            if (fun.equals("GFQS")) fun = params.getOrDefault("QS", "");
            String payload;
            if (fun.equals("FILE")) {
                send(id, KIND_QUERY, queryBody(fun, true, file(params)));
                return;
            }
            if (fun.equals("INIT")) payload = login(params);
            else if (fun.equals("QUOTE")) payload = quotes(params);
            else if (fun.equals("TICK") || fun.equals("GETTICK") || fun.equals("GETETICK")) payload = ticks(params);
            else if (fun.equals("SEARCH")) payload = search(params);
            else if (fun.equals("RTDIAGRAM")) payload = rtDiagram(params);
            else if (fun.equals("PAGE")) payload = page(params);
            else if (fun.equals("WARRANT")) payload = warrants(params);
            else if (fun.equals("STKOPT")) payload = warrantTargets(params);
            else if (fun.equals("RELATED")) payload = related(params);
            else if (fun.equals("OPTIONT")) {
                payload = optionChain(params);
                if (payload == null) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "查無選擇權 " + params.get("CODE") + " " + params.get("MONTH"))));
                    return;
                }
            }
            else if (fun.equals("SUBSCRIPTION")) payload = params.containsKey("CODE") ? subscriptionDetail(params.get("CODE")) : subscriptions();
            else if (fun.equals("SUBALERT")) payload = subscriptionAlert(params);
            else if (fun.equals("PREFALERT") || fun.equals("ALERTSET") && !params.containsKey("ID")) payload = subscriptionAlarms(fun, params);
            else if (fun.equals("SmartStockPage") || fun.equals("SmartChangePage")) payload = smartPage(fun, params);
            else if (fun.equals("SmartDayPage") || fun.equals("SmartDeletePage")) payload = smartDay(fun, params);
            else if (fun.startsWith("SpNews") || fun.equals("SpTextNews") || fun.equals("SpVideo") || fun.equals("SpHotKey")) payload = news(fun, params);
            else if (fun.equals("STK")) {
                // a stock's news item (StockNewsDetailFragment, stk the item's id): its text
                payload = null;
                for (Map<String, String> item : news) if (item.get("id").equals(params.get("stk"))) payload = item.get("content");
                if (payload == null) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "查無此新聞 " + params.get("stk"))));
                    return;
                }
            }
            else if (fun.equals("TDATA")) {
                String code = params.getOrDefault("CODE", "");
                payload = "FINANCE".equals(params.get("ID")) ? financePage(code)
                        : code.isEmpty() && screens.containsKey(params.get("ID")) ? screeningPage(params.get("ID")) : trend(code);
                if (payload == null) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "no stock " + params.get("CODE"))));
                    return;
                }
            }
            else if (fun.equals("SpFinAnalysis")) {
                payload = financeAnalysis(params);
                if (payload == null) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "查無財務資料 " + params.get("stk"))));
                    return;
                }
            }
            else if (Arrays.stream(fun.split(",")).allMatch(c -> stocks.containsKey(c) && stocks.get(c).market.equals("ZZ")))
                payload = ranking(fun.split(","), params.getOrDefault("stk", "0"));
            else if (tables.containsKey(fun)) {
                payload = table(fun, params);
                // no rows: an error record with the server's words, which the pages show
                if (payload == null) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "查無資料 " + params.getOrDefault("stk", params.getOrDefault("CODE", "")))));
                    return;
                }
            }
            else if (fun.equals("CUSTOMLIST")) payload = customList(params);
            else if (fun.equals("CLOUDSYNC")) {
                // the watch list a download merged, taken when VERIFY is the CRC-32 (hex) of its GSTKS
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(params.getOrDefault("GSTKS", "").getBytes(StandardCharsets.UTF_8));
                if (!Long.toHexString(crc.getValue()).equals(params.get("VERIFY"))) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "自選股驗證碼錯誤")));
                    return;
                }
                payload = "FUN=CLOUDSYNC;RC=000;GSTKS=" + params.get("GSTKS");
            }
            else if (fun.equals("AUTHPHONE") || fun.equals("AUTHCONFIRM")) payload = authorize(fun, params);
            else if (fun.startsWith("MSG")) {
                payload = messages(fun, params);
                if (payload == null) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(1, "查無此訊息")));
                    return;
                }
            }
            else if (fun.equals("ALERT") || fun.equals("FEALERT") || fun.equals("ALERTSET") || fun.equals("ALERTDEL")) payload = alert(fun, params);
            else if (TRADE_FUNCTIONS.contains(fun)) {
                payload = trade(fun, params);
                Map<String, String> reply = params(payload);
                if (!reply.get("RC").equals("000")) {
                    send(id, KIND_QUERY, queryBody(fun, false, errorRecord(Integer.parseInt(reply.get("RC").substring(1)), reply.get("MSG"))));
                    return;
                }
            }
            else {
                send(id, KIND_QUERY, queryBody(fun, false, errorRecord(404, "不支援的功能 " + fun)));
                return;
            }
            send(id, KIND_QUERY, queryBody(fun, true, payload.getBytes(StandardCharsets.UTF_8)));
        }

        /**
         * Sets (COND, or DATA of the old protocol: "\u0002type\u0002value\u0002count\u0002date\u0002" records ended by
         * \u0003; none deletes) or deletes a user's (ID or AUTH; DATA's are the session's) alerts of the codes, or lists
         * them (all for an empty CODE) as JSON items {code, name, cond}.
         */
        String alert(String fun, Map<String, String> params) {
            String code = params.getOrDefault("CODE", "");
            StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"item\":[");
            synchronized (alerts) {
                // the old protocol's DATA request names the app's unique id as ID: its alerts are the session's, listed without AUTH
                String user = params.containsKey("DATA") ? "" : params.getOrDefault("ID", params.getOrDefault("AUTH", ""));
                Map<String, String> mine = alerts.computeIfAbsent(user, k -> new LinkedHashMap<>());
                if (fun.equals("ALERTSET")) {
                    StringBuilder cond = new StringBuilder(params.getOrDefault("COND", ""));
                    for (String r : params.getOrDefault("DATA", "").split("\u0003")) {
                        String[] f = (r.replaceAll("^\u0002", "") + "\u0002\u0002").split("\u0002", -1);
                        if (!f[0].isEmpty()) cond.append(f[0]).append('_').append(f[1]).append("__").append(f[2]).append(',');
                    }
                    if (cond.length() == 0) mine.remove(code);
                    else mine.put(code, cond.toString());
                }
                else if (fun.equals("ALERTDEL")) for (String c : code.split(",")) mine.remove(c);
                int n = 0;
                for (Map.Entry<String, String> e : mine.entrySet())
                    if (code.isEmpty() || e.getKey().equals(code))
                        sb.append(n++ > 0 ? "," : "").append("{\"code\":\"").append(e.getKey()).append("\",\"name\":\"")
                                .append(stocks.containsKey(e.getKey()) ? stocks.get(e.getKey()).name : "").append("\",\"cond\":\"")
                                .append(e.getValue()).append("\"}");
            }
            return sb.append("]}}").toString();
        }

        /**
         * The mobile-number authorization, as text lines "RC<0 ok, 1 refused>" and "MS<message>": AUTHPHONE sends a
         * 6-digit code to the PHONE number (the server prints "sms PHONE CODE" in place of the text message), and
         * AUTHCONFIRM checks the CODE the number was sent.
         */
        String authorize(String fun, Map<String, String> params) {
            String phone = params.getOrDefault("PHONE", "");
            synchronized (phoneCodes) {
                if (fun.equals("AUTHPHONE")) {
                    if (!phone.matches("\\d{10,}")) return "RC1\nMS手機號碼錯誤";
                    String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
                    phoneCodes.put(phone, code);
                    System.out.println("sms " + phone + " " + code);
                    System.out.flush();
                    return "RC0\nMS驗證碼已發送";
                }
                return params.getOrDefault("CODE", "").equals(phoneCodes.get(phone)) && phoneCodes.remove(phone) != null
                        ? "RC0\nMS認證成功" : "RC1\nMS驗證碼錯誤";
            }
        }

        /**
         * The message center of the device DEVICE. MSGLIST: a page (PAGE from 0, COUNT rows) of its messages of TYPE (of
         * every type for 01) to ACCOUNT or to every account, as lines ended by \r\n: "page number,COUNT,pages,total", then
         * one a message, "type@@serial@@time@@title@@important@@read" (1 read). MSGDETAIL: the content of message SN
         * (null for none; with ACCOUNT as JSON {"root":{"rc":"000","content":..}}). MSGDELETE: deletes the messages SN
         * (comma-separated), or with none those of TYPE. MSGREAD: marks those of ACT read and answers as MSGLIST of ACT.
         */
        String messages(String fun, Map<String, String> params) {
            String device = params.getOrDefault("DEVICE", ""), account = params.getOrDefault("ACCOUNT", params.getOrDefault("USER", ""));
            String type = params.getOrDefault(fun.equals("MSGREAD") ? "ACT" : "TYPE", "");
            synchronized (messages) {
                Set<String> read = readMessages.computeIfAbsent(device, k -> new LinkedHashSet<>());
                Set<String> deleted = deletedMessages.computeIfAbsent(device, k -> new LinkedHashSet<>());
                if (fun.equals("MSGDETAIL")) {
                    String[] m = messages.get(params.getOrDefault("SN", ""));
                    if (m == null) return null;
                    // the account's form answers JSON, where the content's "\n" is the escape of a line break
                    return params.containsKey("ACCOUNT") ? "{\"root\":{\"rc\":\"000\",\"content\":\"" + m[7].replace("\"", "\\\"") + "\"}}"
                            : m[7].replace("\\n", "\n");
                }
                List<String[]> mine = new ArrayList<>();
                for (String[] m : messages.values())
                    if ((type.equals("01") || m[2].equals(type)) && (m[5].isEmpty() || m[5].equals(account)) && !deleted.contains(m[1])) mine.add(m);
                if (fun.equals("MSGDELETE")) {
                    String serials = params.getOrDefault("SN", "");
                    if (serials.isEmpty()) for (String[] m : mine) deleted.add(m[1]);
                    else deleted.addAll(Arrays.asList(serials.split(",")));
                    return "FUN=MSGDELETE;RC=000";
                }
                if (fun.equals("MSGREAD")) for (String[] m : mine) read.add(m[1]);
                int count = Integer.parseInt(params.getOrDefault("COUNT", "50")), page = Integer.parseInt(params.getOrDefault("PAGE", "0"));
                StringBuilder sb = new StringBuilder((page + 1) + "," + count + "," + (mine.size() + count - 1) / count + "," + mine.size());
                for (String[] m : mine.subList(Math.min(mine.size(), page * count), Math.min(mine.size(), (page + 1) * count)))
                    sb.append("\r\n").append(String.join("@@", m[2], m[1], m[3], m[6], m[4], read.contains(m[1]) ? "1" : "0"));
                return sb.toString();
            }
        }

        /** Keeps an app's custom lists (GSN, GNAME "1:2330,2317@2:@...") and answers with the GSN and group count. */
        String customList(Map<String, String> params) {
            String gsn = params.getOrDefault("GSN", ""), groups = params.getOrDefault("GNAME", "");
            synchronized (customLists) {
                customLists.put(params.getOrDefault("APP", ""), new String[] {gsn, groups});
            }
            return "FUN=CUSTOMLIST;RC=000;GSN=" + gsn + ";COUNT=" + groups.split("@").length;
        }

        /**
         * A file reply: name (21 bytes), version (15), status (1: 0 the app's version is current, 1
         * newer, 2 no such file), 4 spare bytes, then the content when newer.
         */
        /** The index of the files (FILES.TXT): "@count", then a line "version;size;name" a file; its version the newest. */
        Object[] fileIndex() {
            StringBuilder index = new StringBuilder("@" + files.size() + "\r\n");
            String newest = "";
            for (Map.Entry<String, Object[]> e : files.entrySet()) {
                String version = (String) e.getValue()[0];
                index.append(version).append(';').append(((byte[]) e.getValue()[1]).length).append(';').append(e.getKey()).append("\r\n");
                if (version.compareTo(newest) > 0) newest = version;
            }
            return new Object[] {newest, index.toString().getBytes(StandardCharsets.UTF_8)};
        }

        byte[] file(Map<String, String> params) {
            String name = params.getOrDefault("NAME", "") + params.getOrDefault("EXT", "");
            Object[] file = name.equalsIgnoreCase("FILES.TXT") ? fileIndex() : files.get(name);
            int status = file == null ? 2 : ((String) file[0]).compareTo(params.getOrDefault("VER", "")) > 0 ? 1 : 0;
            byte[] content = status == 1 ? (byte[]) file[1] : new byte[0];
            ByteBuffer b = ByteBuffer.allocate(41 + content.length);
            b.put(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 21));
            b.put(Arrays.copyOf((file == null ? "" : (String) file[0]).getBytes(StandardCharsets.UTF_8), 15));
            b.put((byte) status).put(new byte[4]).put(content);
            return b.array();
        }

        /**
         * The login reply: MARKET the market types of the data file's stocks; HKT, UST and SST "2" (delayed, served by
         * the delayed query servers DUSQ and DSSQ that the market screens search) for a market it holds, else "0"; SST
         * "1" (real-time, served by SSQ and SSP) for a user (ID) whose USER line lists CN.
         */
        String login(Map<String, String> params) {
            Set<String> markets = new LinkedHashSet<>(), types = new LinkedHashSet<>();
            for (Stock s : stocks.values()) {
                markets.add(s.market);
                types.add(s.marketType);
            }
            String id = params.getOrDefault("ID", "");
            String[] kept;
            synchronized (customLists) {
                kept = customLists.getOrDefault(id, startLists);
            }
            return "{\"root\":{\"rc\":\"000\",\"CODE\":\"0\",\"MSG\":\"\",\"MARKET\":\"" + String.join(",", types)
                    + "\",\"SYSGSN\":\"" + kept[0] + "\",\"GSTKS\":\"" + kept[1] + "\",\"GUID\":\""
                    + Integer.toHexString(id.hashCode()) + "\",\"HKT\":\"" + (markets.contains("HK") ? 2 : 0) + "\",\"UST\":\""
                    + (markets.contains("US") ? 2 : 0) + "\",\"SST\":\"" + (!markets.contains("CN") ? 0
                    : users.containsKey(id) && users.get(id)[3].contains("CN") ? 1 : 2) + "\"}}";
        }

        /**
         * The rankings of the indices' (market ZZ) members, the China stocks of each index's market type, by their change in
         * % (the day's; the last five minutes' for kind 1), twenty at most: count, the risers first (leftItems) and the
         * fallers first (rightItems), each {code, name, range}.
         */
        String ranking(String[] indices, String kind) {
            Map<Stock, Double> change = new LinkedHashMap<>();
            for (String index : indices)
                for (Stock s : stocks.values())
                    if (s.market.equals("CN") && s.marketType.equals(stocks.get(index).marketType))
                        change.put(s, kind.equals("1") ? s.fiveMinuteChange() : Double.parseDouble(s.field("0010")));
            List<Stock> risers = new ArrayList<>(change.keySet()), fallers = new ArrayList<>(change.keySet());
            risers.sort((a, b) -> Double.compare(change.get(b), change.get(a)));
            fallers.sort((a, b) -> Double.compare(change.get(a), change.get(b)));
            int count = Math.min(20, risers.size());
            StringBuilder sb = new StringBuilder("{\"root\":{\"count\":" + count);
            for (List<Stock> side : List.of(risers, fallers)) {
                sb.append(side == risers ? ",\"leftItems\":[" : "],\"rightItems\":[");
                for (int i = 0; i < count; i++)
                    sb.append(i > 0 ? "," : "").append("{\"code\":\"").append(side.get(i).code).append("\",\"name\":\"")
                            .append(side.get(i).name).append("\",\"range\":\"").append(num(change.get(side.get(i)))).append("\"}");
            }
            return sb.append("]}}").toString();
        }

        /** A trade reply: FUN, RC ("000" on success), MSG and the function's fields. */
        String tradeReply(String fun, String rc, String msg, String... fields) {
            StringBuilder sb = new StringBuilder("FUN=" + fun + ";RC=" + rc + ";MSG=" + msg);
            for (int i = 0; i + 1 < fields.length; i += 2) sb.append(';').append(fields[i]).append('=').append(fields[i + 1]);
            return sb.toString();
        }

        /**
         * The trade functions. ACCOUNTS with PWD signs the user in on this connection; PWDNOTICE checks the password
         * it is given; every other function needs a signed-in user. Orders, synced codes and certificates live in
         * the server's memory.
         */
        String trade(String fun, Map<String, String> params) {
            String id = params.getOrDefault("ID", "");
            String password = params.get("PWD");
            synchronized (QuoteServer.this) {
                if (password != null || fun.equals("PWDNOTICE")) {
                    String[] known = users.get(id);
                    if (known == null || !known[0].equals(password))
                        return tradeReply(fun, "E01", "帳號或密碼錯誤");
                    if (fun.equals("PWDNOTICE")) {
                        String newPassword = params.getOrDefault("NEWPWD", "");
                        if (!newPassword.isEmpty()) known[0] = newPassword;
                        return tradeReply(fun, "000", newPassword.isEmpty() ? "繼續使用原密碼" : "密碼已變更");
                    }
                    user = id;
                    if (fun.equals("ACCOUNTS"))
                        return tradeReply(fun, "000", "登入成功", "TOKEN", Integer.toHexString(new Object().hashCode()),
                                "DATA", String.join("|", userAccounts.getOrDefault(id, List.of())),
                                "CACODE", certificates.containsKey(id) ? "102" : "100", "MENU", String.join("|", accountMenu),
                                "TLIST", String.join("|", accountLists.getOrDefault(id, Map.of()).getOrDefault("TLIST", List.of())),
                                "LIST", String.join("|", accountLists.getOrDefault(id, Map.of()).getOrDefault("LIST", List.of())));
                }
                if (user == null) return tradeReply(fun, "E99", "請先登入");
                List<String> mine = orders.computeIfAbsent(user, k -> new ArrayList<>());
                switch (fun) {
                    case "ACCOUNTS":
                        return tradeReply(fun, "000", "", "DATA", String.join("|", userAccounts.getOrDefault(user, List.of())),
                                "CAP", "類別,帳號代碼,子帳號,分公司,帳號,身分證字號,姓名,證號,生日,帳戶類別");
                    case "ACCOUNT": {
                        String account = params.getOrDefault("ACCOUNT", "");
                        boolean owned = userAccounts.getOrDefault(user, List.of()).stream()
                                .anyMatch(a -> a.split(",", -1).length > 4 && a.split(",", -1)[4].equals(account));
                        return owned ? tradeReply(fun, "000", "", "DATA", String.join("|", mine), "CAP", "委託書號,買賣,代碼,價格,數量,種類,市場")
                                : tradeReply(fun, "E03", "查無此帳號");
                    }
                    case "ORDER": {
                        String code = params.getOrDefault("STK", ""), price = params.getOrDefault("PRICE", "");
                        String kind = params.getOrDefault("KIND", ""), side = params.getOrDefault("BS", "");
                        int quantity;
                        try {
                            quantity = Integer.parseInt(params.getOrDefault("QTY", ""));
                            if (!price.isEmpty() || !kind.equals("STOP")) Double.parseDouble(price);
                        } catch (NumberFormatException e) {
                            quantity = 0;
                        }
                        if (!stocks.containsKey(code) || quantity <= 0 || !(side.equals("B") || side.equals("S")))
                            return tradeReply(fun, "E02", "委託資料錯誤");
                        String no = String.format(Locale.US, "%05d", ++lastOrderNo);
                        mine.add(String.join(",", no, side, code, price, Integer.toString(quantity), kind, params.getOrDefault("MKT", "")));
                        return tradeReply(fun, "000", "委託書號 " + no, "ORDERNO", no);
                    }
                    case "SYNC":
                        if (params.getOrDefault("DIR", "").equals("U")) {
                            syncedCodes.put(user, params.getOrDefault("CODES", ""));
                            return tradeReply(fun, "000", "");
                        }
                        return tradeReply(fun, "000", "", "GSTKS", syncedCodes.getOrDefault(user, ""));
                    case "W7014": {
                        String[] known = users.get(user);
                        List<String> media = new ArrayList<>();
                        for (String account : userAccounts.getOrDefault(user, List.of())) media.add("Y|P:" + known[1] + "|E:" + known[2]);
                        return tradeReply(fun, "000", "", "CHKCODE", Integer.toHexString(user.hashCode()), "MEDIA", String.join(",", media));
                    }
                    case "W7015": {
                        String guid = Long.toHexString(System.nanoTime());
                        String code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
                        otps.put(guid, new long[] {Long.parseLong(code), System.currentTimeMillis()});
                        // stands in for the text message or e-mail that carries the code
                        System.out.println("otp " + guid + " " + code);
                        System.out.flush();
                        return tradeReply(fun, "000", "驗證碼已發送", "GUID", guid);
                    }
                    case "W7017": {
                        long[] sent = otps.get(params.getOrDefault("GUID", ""));
                        boolean ok = sent != null && System.currentTimeMillis() - sent[1] < 300000
                                && params.getOrDefault("OTP", "").equals(String.format(Locale.US, "%06d", sent[0]));
                        if (ok) otps.remove(params.get("GUID"));
                        // a wrong or late code is an answer, not a failed request: OTPOK tells which
                        return tradeReply(fun, "000", ok ? "驗證成功" : "驗證碼錯誤", "OTPOK", ok ? "Y" : "N");
                    }
                    default: {
                        String[] cert = certificates.get(user);
                        if (fun.equals("CARENEW") && cert == null) return tradeReply(fun, "E05", "尚無憑證");
                        String code = cert == null ? String.format(Locale.US, "%08X", (user + System.nanoTime()).hashCode()) : cert[0];
                        String expiry = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 365L * 86400000));
                        certificates.put(user, new String[] {code, expiry});
                        return tradeReply(fun, "000", "憑證有效至 " + expiry, "CACODE", code);
                    }
                }
            }
        }

        String quotes(Map<String, String> params) {
            // FIELD: four-digit ids separated by ','; the quote lists' one-character field codes ask for every field
            String[] fields = params.getOrDefault("FIELD", "").matches("\\d{4}(,\\d{4})*") ? params.get("FIELD").split(",") : ALL_FIELDS;
            StringBuilder sb = new StringBuilder();
            String codes = params.containsKey("ENC") ? decrypt(params.get("ENC")) : params.getOrDefault("CODE", "");
            for (String code : codes.split(",")) {
                Stock s = stocks.get(code);
                if (s != null) sb.append(record(s, fields));
            }
            return sb.toString();
        }

        /** The codes of an encrypted quote request: Base64 of AES (ECB, PKCS5 padding) under the key's bytes, zero-filled to 16; none when it does not decrypt. */
        String decrypt(String enc) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(quoteKey.getBytes(StandardCharsets.UTF_8), 16), "AES"));
                return new String(cipher.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return "";
            }
        }

        /** The ticks played so far today, newest first, from START (0) for COUNT: records of code, time, price and volume. */
        String ticks(Map<String, String> params) {
            Stock s = stocks.get(params.getOrDefault("CODE", ""));
            StringBuilder sb = new StringBuilder();
            if (s == null) return "";
            synchronized (s) {
                int count = s.nextTick == 0 && s.volume > 0 ? s.ticks.size() : s.nextTick;
                int start = Math.max(0, Integer.parseInt(params.getOrDefault("START", "0")));
                int end = Math.min(count, start + Integer.parseInt(params.getOrDefault("COUNT", "999")));
                for (int n = start; n < end; n++) {
                    int i = count - 1 - n;
                    String[] t = s.ticks.get(i);
                    long total = 0;
                    for (int j = 0; j <= i; j++) total += Long.parseLong(s.ticks.get(j)[2]);
                    sb.append("0000\u0003").append(s.code).append("\u00020004\u0003").append(t[0]).append("\u00020005\u0003")
                            .append(s.price(Double.parseDouble(t[1]))).append("\u00020011\u0003").append(total)
                            .append("\u00020013\u0003").append(t[2]).append("\u0002\u0001");
                }
            }
            return sb.toString();
        }

        /** A quote list row's real-time diagram: the ticks played so far today, oldest first, as JSON points of time, price and volume. */
        String rtDiagram(Map<String, String> params) {
            Stock s = stocks.get(params.getOrDefault("CODE", ""));
            List<String> points = new ArrayList<>();
            if (s != null) synchronized (s) {
                int count = s.nextTick == 0 && s.volume > 0 ? s.ticks.size() : s.nextTick;
                for (int i = 0; i < count; i++) {
                    String[] t = s.ticks.get(i);
                    points.add("{\"idx\":" + (i + 1) + ",\"time\":\"" + t[0] + "\",\"deal\":\"" + s.price(Double.parseDouble(t[1])) + "\",\"vol\":\"" + t[2] + "\"}");
                }
            }
            return "{\"root\":{\"rc\":\"000\",\"code\":\"" + params.getOrDefault("CODE", "") + "\",\"count\":\"" + points.size() + "\",\"item\":[" + String.join(",", points) + "]}}";
        }

        /**
         * Stocks whose code starts with KEY or whose name holds it (in any case), of the markets or market types in MARKET (all
         * when empty), from START; a search of the named market types for a stock's code also gives the stock's futures
         * (RELATED lines) of those types, with their quotes.
         */
        String search(Map<String, String> params) {
            String key = params.getOrDefault("KEY", "").toLowerCase(Locale.ROOT);
            String markets = params.getOrDefault("MARKET", "");
            int skip = Integer.parseInt(params.getOrDefault("START", "0"));
            StringBuilder sb = new StringBuilder();
            List<String> related = markets.isEmpty() ? List.of() : relatedFutures.getOrDefault(params.getOrDefault("KEY", ""), List.of());
            for (Stock s : stocks.values()) {
                List<String> wanted = List.of(markets.split(","));
                boolean market = markets.isEmpty() || wanted.contains(s.market) || wanted.contains(s.marketType);
                if (market && (s.code.toLowerCase(Locale.ROOT).startsWith(key) || s.name.toLowerCase(Locale.ROOT).contains(key) || related.contains(s.code)) && skip-- <= 0)
                    sb.append(record(s, related.contains(s.code) ? ALL_FIELDS : new String[] {"0001", "0002", "0003"}));
            }
            return sb.toString();
        }

        /** A page of the quote list LIST (a market, or every stock for ALL): COUNT stocks from START, all fields. */
        String page(Map<String, String> params) {
            String list = params.getOrDefault("LIST", "ALL");
            int start = Integer.parseInt(params.getOrDefault("START", "0"));
            int count = Integer.parseInt(params.getOrDefault("COUNT", "999"));
            StringBuilder sb = new StringBuilder();
            int n = 0;
            for (Stock s : stocks.values())
                if ((list.equals("ALL") || s.market.equals(list) || s.marketType.equals(list)
                        || categories.getOrDefault(list, List.of()).contains(s.code)) && n++ >= start && n <= start + count) sb.append(record(s, ALL_FIELDS));
            return sb.toString();
        }

        /**
         * The warrants of the underlying or issuer CODE (every one when empty) of TYPE (0 all, 1 calls, 2 puts), of the
         * ISSUER, of an underlying in the category CAT, SIDE (1 in, 2 out of the money), with at least DAY days left, at
         * most RATIO % from the money and at least LEVERAGE times leverage (0: any): COUNT from START, and how many match.
         */
        String warrants(Map<String, String> params) {
            String code = params.getOrDefault("CODE", ""), issuer = params.getOrDefault("ISSUER", ""), cat = params.getOrDefault("CAT", "");
            int type = Integer.parseInt(params.getOrDefault("TYPE", "0"));
            int side = Integer.parseInt(params.getOrDefault("SIDE", "0")), day = Integer.parseInt(params.getOrDefault("DAY", "0"));
            int ratio = Integer.parseInt(params.getOrDefault("RATIO", "0")), leverage = Integer.parseInt(params.getOrDefault("LEVERAGE", "0"));
            int start = Integer.parseInt(params.getOrDefault("START", "0"));
            int count = Integer.parseInt(params.getOrDefault("COUNT", "100"));
            List<String> rows = new ArrayList<>();
            int total = 0;
            for (String[] w : warrants) {
                if (!code.isEmpty() && !w[3].equals(code) && !w[5].equals(code) || type == 1 && !w[4].equals("C") || type == 2 && !w[4].equals("P")
                        || !issuer.isEmpty() && !w[5].equals(issuer) || !cat.isEmpty() && !categories.getOrDefault(cat, List.of()).contains(w[3])) continue;
                String[] c = warrantColumns(w);
                double money = Double.parseDouble(c[11]);
                if (side == 1 && money <= 0 || side == 2 && money > 0 || Long.parseLong(c[12]) < day
                        || ratio > 0 && Math.abs(money) > ratio || Double.parseDouble(c[14]) < leverage) continue;
                if (total++ >= start && rows.size() < count) rows.add(warrantRow(w, c));
            }
            return "{\"root\":{\"rc\":\"000\",\"total\":" + total + ",\"item\":[" + String.join(",", rows) + "]}}";
        }

        /**
         * The products related to CODE (RELATED), as quote records of code, name and price: KIND A its futures (RELATED
         * lines), C and D its call and put warrants (WARRANT lines); none of the other kinds (B, its options).
         */
        String related(Map<String, String> params) {
            String code = params.getOrDefault("CODE", ""), kind = params.getOrDefault("KIND", "");
            StringBuilder sb = new StringBuilder();
            if (kind.equals("A"))
                for (String c : relatedFutures.getOrDefault(code, List.of())) if (stocks.containsKey(c)) sb.append(record(stocks.get(c), ALL_FIELDS));
            for (String[] w : warrants)
                if (w[3].equals(code) && (kind.equals("C") && w[4].equals("C") || kind.equals("D") && w[4].equals("P")))
                    sb.append("0000\u0003").append(w[1]).append("\u00020001\u0003").append(w[2]).append("\u00020005\u0003").append(w[9]).append("\u0002\u0001");
            return sb.toString();
        }

        /** The underlyings with warrants (STKOPT), a code=name line each: those of the category CAT, else those whose code starts with or name holds VALUE. */
        String warrantTargets(Map<String, String> params) {
            String cat = params.getOrDefault("CAT", ""), value = params.getOrDefault("VALUE", "").toLowerCase(Locale.ROOT);
            Set<String> lines = new LinkedHashSet<>();
            for (String[] w : warrants) {
                Stock u = stocks.get(w[3]);
                if (u != null && (!cat.isEmpty() ? categories.getOrDefault(cat, List.of()).contains(u.code)
                        : u.code.toLowerCase(Locale.ROOT).startsWith(value) || u.name.toLowerCase(Locale.ROOT).contains(value))) lines.add(u.code + "=" + u.name);
            }
            return String.join("\r\n", lines);
        }

        /**
         * A warrant's columns: c1 its type, c2-c6 price, change, change %, volume and bid, c7-c9 the underlying's name,
         * price and change, c10 strike, c11 ratio, c12 in (+) or out of (-) the money in %, c13 days to expiry,
         * c14 volatility, c15 leverage (underlying price x ratio / warrant price), c16 expiry, c17 issuer.
         */
        String[] warrantColumns(String[] w) {
            Stock u = stocks.get(w[3]);
            double strike = Double.parseDouble(w[6]), ratio = Double.parseDouble(w[7]), price = Double.parseDouble(w[9]), prev = Double.parseDouble(w[10]);
            double spot = u == null ? 0 : Double.parseDouble(u.field("0005"));
            boolean call = w[4].equals("C");
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(w[8], DateTimeFormatter.BASIC_ISO_DATE));
            String[] c = {call ? "\u8a8d\u8cfc" : "\u8a8d\u552e", num(price), num(price - prev), num(prev == 0 ? 0 : (price - prev) * 100 / prev), w[12], w[11],
                    u == null ? "" : u.name, num(spot), u == null ? "" : u.field("0009"), num(strike), w[7],
                    num((call ? spot - strike : strike - spot) * 100 / strike), Long.toString(days), w[13], num(price == 0 ? 0 : spot * ratio / price), w[8], w[5]};
            return c;
        }

        /** A warrant's row: its code, name, underlying and columns. */
        String warrantRow(String[] w, String[] c) {
            StringBuilder sb = new StringBuilder("{\"code\":\"" + w[1] + "\",\"name\":\"" + w[2] + "\",\"underlyingCode\":\"" + w[3] + "\"");
            for (int i = 0; i < c.length; i++) sb.append(",\"c").append(i + 1).append("\":\"").append(c[i]).append('"');
            return sb.append('}').toString();
        }

        /**
         * The option chain of the product CODE in MONTH (its first month when empty), COUNT strikes from START in
         * ascending order: the product's months (as CODE + "Opt" + month, TXOOpt202612), the strikes with their call and put codes, and the
         * running quotes of the underlying and of each contract, each its fields by id; null for no such product or month.
         */
        String optionChain(Map<String, String> params) {
            String code = params.getOrDefault("CODE", ""), month = params.getOrDefault("MONTH", "");
            int start = Integer.parseInt(params.getOrDefault("START", "0"));
            int count = Integer.parseInt(params.getOrDefault("COUNT", "9999"));
            Set<String> months = new LinkedHashSet<>();
            for (String[] o : options) if (o[1].equals(code)) months.add(o[2]);
            if (month.isEmpty() && !months.isEmpty()) month = months.iterator().next();
            List<String[]> strikes = new ArrayList<>();
            for (String[] o : options) if (o[1].equals(code) && o[2].equals(month)) strikes.add(o);
            strikes.sort((a, b) -> Double.compare(Double.parseDouble(a[4]), Double.parseDouble(b[4])));
            strikes = strikes.subList(Math.min(start, strikes.size()), Math.min(start + count, strikes.size()));
            if (strikes.isEmpty()) return null;
            List<String> prices = new ArrayList<>(), calls = new ArrayList<>(), puts = new ArrayList<>(), quotes = new ArrayList<>();
            for (String[] o : strikes) {
                prices.add(o[4]);
                calls.add(o[5]);
                puts.add(o[6]);
                quotes.add('"' + o[5] + "\":" + quoteJson(stocks.get(o[5])));
                quotes.add('"' + o[6] + "\":" + quoteJson(stocks.get(o[6])));
            }
            return "{\"root\":{\"rc\":\"000\",\"code\":\"" + code + "\",\"month\":\"" + month + "\",\"months\":" + jsonArray(months.stream().map(m -> code + "Opt" + m).toList())
                    + ",\"strikePrices\":" + jsonArray(prices) + ",\"callCodes\":" + jsonArray(calls) + ",\"putCodes\":" + jsonArray(puts)
                    + ",\"underlying\":" + quoteJson(stocks.get(strikes.get(0)[3])) + ",\"options\":{" + String.join(",", quotes) + "}}}";
        }

        /** The IPO subscriptions, each with its status by today's date (0 not started, 1 open, 2 closed). */
        String subscriptions() {
            List<String> rows = new ArrayList<>();
            for (String[] f : subscriptions) {
                Map<String, String> v = subscription(f);
                LocalDate today = LocalDate.now(), start = LocalDate.parse(f[3], DateTimeFormatter.BASIC_ISO_DATE), end = LocalDate.parse(f[4], DateTimeFormatter.BASIC_ISO_DATE);
                v.put("status", today.isBefore(start) ? "0" : today.isAfter(end) ? "2" : "1");
                v.put("date", f[4].substring(4, 6) + "/" + f[4].substring(6));
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<String, String> e : v.entrySet()) sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                rows.add(sb.append('}').toString());
            }
            return "{\"root\":{\"rc\":\"000\",\"count\":" + rows.size() + ",\"items\":[" + String.join(",", rows) + "]}}";
        }

        /** A subscription's values: sell price, market price ("--" when it has none), their difference and the premium in %. */
        Map<String, String> subscription(String[] f) {
            Map<String, String> v = new LinkedHashMap<>();
            boolean priced = !f[6].equals("--");
            double sell = Double.parseDouble(f[5]), diff = priced ? Double.parseDouble(f[6]) - sell : 0;
            v.put("code", f[1]);
            v.put("name", f[2]);
            v.put("sellPrice", f[5]);
            v.put("deal", f[6]);
            v.put("priceDifference", priced ? num(diff) : "--");
            v.put("premium", priced ? num(diff * 100 / sell) : "--");
            v.put("canBuyCount", f[7]);
            v.put("totalSellCount", f[8]);
            return v;
        }

        /** The detail rows of subscription CODE: code, name, first and last day (yyyy/MM/dd, each with an alert), prices, lots and premium. */
        String subscriptionDetail(String code) {
            for (String[] f : subscriptions) {
                if (!f[1].equals(code)) continue;
                Map<String, String> v = subscription(f);
                String[] values = {f[1], f[2], f[3].substring(0, 4) + "/" + f[3].substring(4, 6) + "/" + f[3].substring(6),
                        f[4].substring(0, 4) + "/" + f[4].substring(4, 6) + "/" + f[4].substring(6), f[5], f[6], v.get("priceDifference"), f[7], v.get("premium")};
                StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"count\":" + values.length + ",\"items\":[");
                for (int i = 0; i < values.length; i++) {
                    String key = i == 2 ? "START" : i == 3 ? "END" : "";
                    sb.append(i > 0 ? "," : "").append("{\"value\":\"").append(values[i]).append("\",\"alertKey\":\"").append(key)
                            .append("\",\"hasAlert\":").append(!key.isEmpty()).append('}');
                }
                return sb.append("]}}").toString();
            }
            return "{\"root\":{\"rc\":\"001\",\"count\":0,\"items\":[]}}";
        }

        /** The alerts set on subscription CODE ("code" 200, rows of stockCode, alertKey and state 1 on or 0 off); with SET (key:Y or N,...) it keeps them. */
        String subscriptionAlert(Map<String, String> params) {
            String code = params.getOrDefault("CODE", "");
            Map<String, String> alerts;
            synchronized (subscriptionAlerts) {
                alerts = subscriptionAlerts.computeIfAbsent(code, k -> new LinkedHashMap<>());
            }
            synchronized (alerts) {
                if (params.containsKey("SET")) {
                    for (String pair : params.get("SET").split(","))
                        if (pair.contains(":")) alerts.put(pair.substring(0, pair.indexOf(':')), pair.endsWith(":Y") ? "1" : "0");
                    return "RC=000,MSG=OK";
                }
                StringBuilder sb = new StringBuilder("{\"root\":{\"code\":\"200\",\"message\":\"\",\"alertRows\":[[");
                int n = 0;
                for (Map.Entry<String, String> e : alerts.entrySet())
                    sb.append(n++ > 0 ? "," : "").append("{\"stockCode\":\"").append(code).append("\",\"alertKey\":\"").append(e.getKey())
                            .append("\",\"state\":\"").append(e.getValue()).append("\"}");
                return sb.append("]]}}").toString();
            }
        }

        /**
         * The subscription alarm list: PREFALERT lists the alerts switched on per subscription ("code" 200, "alertGroups"
         * of {stockCode, functionId the alert key, content its day as yyyy-MM-dd, status}) and the service switch;
         * ALERTSET without ID sets the alerts of subscription CODE from DATA's records (function id, condition, content,
         * status; "0" off), or with an empty CODE the service switch (function 34), answered "CODE=200,MSG=..".
         */
        String subscriptionAlarms(String fun, Map<String, String> params) {
            String code = params.getOrDefault("CODE", "");
            if (fun.equals("ALERTSET")) {
                for (String r : params.getOrDefault("DATA", "").split("\u0003")) {
                    String[] f = (r.replaceAll("^\u0002", "") + "\u0002\u0002\u0002").split("\u0002", -1);
                    if (f[0].isEmpty()) continue;
                    if (code.isEmpty()) subscriptionAlarmsOn = !f[3].equals("0");
                    else subscriptionAlert(Map.of("CODE", code, "SET", f[0] + (f[3].equals("0") ? ":N" : ":Y")));
                }
                return "CODE=200,MSG=設定完成";
            }
            StringBuilder groups = new StringBuilder();
            int count = 0;
            for (String[] f : subscriptions) {
                Map<String, String> alerts;
                synchronized (subscriptionAlerts) {
                    alerts = subscriptionAlerts.get(f[1]);
                }
                if (alerts == null) continue;
                StringBuilder group = new StringBuilder();
                synchronized (alerts) {
                    for (Map.Entry<String, String> e : alerts.entrySet()) {
                        String day = e.getKey().equals("START") ? f[3] : e.getKey().equals("END") ? f[4] : null;
                        if (day == null || !e.getValue().equals("1")) continue;
                        group.append(group.length() > 0 ? "," : "").append("{\"stockCode\":\"").append(f[1]).append("\",\"functionId\":\"")
                                .append(e.getKey()).append("\",\"condition\":\"\",\"content\":\"").append(day, 0, 4).append('-')
                                .append(day, 4, 6).append('-').append(day.substring(6)).append("\",\"status\":\"1\"}");
                        count++;
                    }
                }
                if (group.length() > 0) groups.append(groups.length() > 0 ? "," : "").append('[').append(group).append(']');
            }
            return "{\"root\":{\"code\":\"200\",\"message\":\"\",\"count\":" + count + ",\"serviceOn\":" + subscriptionAlarmsOn
                    + ",\"alertGroups\":[" + groups + "]}}";
        }

        /**
         * A page (PAGE from 0, COUNT a page) of the codes that left the smart-pick screens ID (comma-separated), and the
         * number of pages: SmartStockPage as "ids", SmartChangePage (one screen) as "items" of each code with its values
         * (the change % of its running quote).
         */
        String smartPage(String fun, Map<String, String> params) {
            Set<String> left = new LinkedHashSet<>();
            for (String id : params.getOrDefault("ID", "").split(",")) if (screens.containsKey(id)) left.addAll(screens.get(id)[1]);
            List<String> codes = new ArrayList<>(left);
            int count = Integer.parseInt(params.getOrDefault("COUNT", "50")), page = Integer.parseInt(params.getOrDefault("PAGE", "0"));
            List<String> rows = new ArrayList<>();
            for (int i = page * count; i < codes.size() && i < (page + 1) * count; i++) {
                Stock stock = stocks.get(codes.get(i));
                rows.add(fun.equals("SmartStockPage") ? '"' + codes.get(i) + '"'
                        : "{\"id\":\"" + codes.get(i) + "\",\"values\":[" + (stock == null ? "0" : stock.field("0010")) + "]}");
            }
            int pages = (codes.size() + count - 1) / count;
            return "{\"root\":{\"pageCount\":" + pages + ",\"" + (fun.equals("SmartStockPage") ? "ids" : "items") + "\":[" + String.join(",", rows) + "]}}";
        }

        /**
         * The history of the smart-pick screens ID on DAY (0 to 4, of the last five weekdays, 4 today; the data file holds
         * one day, shown for each): SmartDayPage the codes they hold ("status" A for one that entered, marked "+" in the
         * data file), SmartDeletePage the codes that left ("deletedIds"); a page of COUNT from PAGE, with the dates.
         */
        String smartDay(String fun, Map<String, String> params) {
            Set<String> held = new LinkedHashSet<>(), left = new LinkedHashSet<>();
            for (String id : params.getOrDefault("ID", "").split(","))
                if (screens.containsKey(id)) {
                    held.addAll(screens.get(id)[0]);
                    left.addAll(screens.get(id)[1]);
                }
            List<String> dates = new ArrayList<>();
            for (LocalDate day = LocalDate.now(); dates.size() < 5; day = day.minusDays(1))
                if (day.getDayOfWeek().getValue() < 6) dates.add(0, day.format(DateTimeFormatter.BASIC_ISO_DATE));
            int day = Integer.parseInt(params.getOrDefault("DAY", "4")), count = Integer.parseInt(params.getOrDefault("COUNT", "50"));
            int page = Integer.parseInt(params.getOrDefault("PAGE", "0"));
            List<String> codes = new ArrayList<>(fun.equals("SmartDayPage") ? held : left), rows = new ArrayList<>();
            for (int i = page * count; i < codes.size() && i < (page + 1) * count; i++) {
                String code = codes.get(i);
                rows.add(fun.equals("SmartDayPage") ? "{\"code\":\"" + code.replace("+", "") + "\",\"status\":\"" + (code.endsWith("+") ? "A" : "K") + "\"}"
                        : '"' + code + '"');
            }
            return "{\"root\":{\"date\":\"" + dates.get(day) + "\",\"dateCode\":\"" + day + "\",\"dates\":[\"" + String.join("\",\"", dates)
                    + "\"],\"totalPages\":" + Math.max(1, (codes.size() + count - 1) / count) + ",\"matchCount\":" + held.size() + ",\"deletedCount\":" + left.size()
                    + ",\"" + (fun.equals("SmartDayPage") ? "items" : "deletedIds") + "\":[" + String.join(",", rows) + "]}}";
        }

        /**
         * A stock's trend analysis page (TDATA, any template ID but FINANCE): its quote record with, from the ticks played today, AVG the
         * volume-weighted average price, POS the price's place in the day's range in % and TREND 偏多 (above both the
         * average and the previous close), 偏空 (below both) or 盤整; null for an unknown code.
         */
        String trend(String code) {
            Stock s = stocks.get(code);
            if (s == null) return null;
            synchronized (s) {
                int played = s.nextTick == 0 && s.volume > 0 ? s.ticks.size() : s.nextTick;
                double amount = 0;
                long volume = 0;
                for (int i = 0; i < played; i++) {
                    long v = Long.parseLong(s.ticks.get(i)[2]);
                    amount += Double.parseDouble(s.ticks.get(i)[1]) * v;
                    volume += v;
                }
                double average = volume == 0 ? s.price : amount / volume;
                long position = s.high == s.low ? 50 : Math.round((s.price - s.low) * 100 / (s.high - s.low));
                String trend = s.price > average && s.price > s.prevClose ? "偏多" : s.price < average && s.price < s.prevClose ? "偏空" : "盤整";
                String quote = record(s, ALL_FIELDS);
                return quote.substring(0, quote.length() - 1) + "AVG\u0003" + num(average) + "\u0002POS\u0003" + position
                        + "\u0002TREND\u0003" + trend + "\u0002\u0001";
            }
        }

        /** A smart-pick screen's page (TDATA, its ID and no CODE): a table of the stocks it holds, with their prices now. */
        String screeningPage(String id) {
            StringBuilder rows = new StringBuilder();
            for (String held : screens.get(id)[0]) {
                Stock s = stocks.get(held.replace("+", ""));
                if (s != null) rows.append("<tr><td>").append(s.code).append("</td><td>").append(s.name).append("</td><td>").append(num(s.price)).append("</td></tr>");
            }
            return "<html><body><table><tr><th>代碼</th><th>名稱</th><th>成交</th></tr>" + rows + "</table></body></html>";
        }

        /**
         * A stock's finance analysis page (TDATA, ID FINANCE): its quote record with, from its newest income statement quarter
         * (SpNewProfit, Type 1), DATE the quarter, REVENUE, EPS, GROSS and NET its gross and net margins, and PE and YIELD as
         * figures() gives them (-- without earnings or dividends); the quote alone for a stock without quarters, null for an
         * unknown code.
         */
        String financePage(String code) {
            Stock s = stocks.get(code);
            if (s == null) return null;
            String quote = record(s, ALL_FIELDS);
            if (quarters(code) == null || quarters(code).isEmpty()) return quote;
            Map<String, String> q = quarters(code).get(0);
            double[] f = figures(code);
            return quote.substring(0, quote.length() - 1) + "DATE\u0003" + q.get("date") + "\u0002REVENUE\u0003" + q.get("revenue")
                    + "\u0002EPS\u0003" + q.get("eps") + "\u0002GROSS\u0003" + percent(q, "grossProfit") + "\u0002NET\u0003"
                    + percent(q, "netIncome") + "\u0002PE\u0003" + (f[0] > 0 ? num(f[0]) : "--") + "\u0002YIELD\u0003"
                    + (f[1] >= 0 ? num(f[1]) + "%" : "--") + "\u0002\u0001";
        }

        String table(String fun, Map<String, String> params) {
            String code = params.getOrDefault("stk", params.getOrDefault("CODE", ""));
            List<Map<String, String>> rows = tables.get(fun).get(code);
            if (rows == null) return null;
            if (fun.equals("SpNewRev")) rows = fiveYears(rows);
            if (fun.equals("SpCMPoint")) rows = brokers(rows, params.getOrDefault("Type", ""));
            // a row's "@name=value" pairs go to the reply's root, its "@list" names the array it goes into ("item" unless given)
            boolean kept = false;
            Map<String, String> root = new LinkedHashMap<>();
            Map<String, StringBuilder> lists = new LinkedHashMap<>();
            // the chip analysis's 明細 reads no item list as no data, and an empty one's first row
            if (!fun.equals("SpCMPoint")) lists.put("item", new StringBuilder());
            rows:
            for (Map<String, String> row : rows) {
                // a row's "?name=value" keys: answered only to requests whose parameter name has that value
                for (Map.Entry<String, String> e : row.entrySet())
                    if (e.getKey().startsWith("?") && !e.getValue().equals(params.getOrDefault(e.getKey().substring(1), ""))) continue rows;
                kept = true;
                StringBuilder fields = new StringBuilder();
                for (Map.Entry<String, String> e : row.entrySet())
                    if (e.getKey().startsWith("@") && !e.getKey().equals("@list")) root.put(e.getKey().substring(1), e.getValue());
                    else if (!e.getKey().startsWith("?") && !e.getKey().startsWith("@"))
                        fields.append(fields.length() > 0 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
                if (fields.length() == 0) continue;
                StringBuilder list = lists.computeIfAbsent(row.getOrDefault("@list", "item"), k -> new StringBuilder());
                list.append(list.length() > 0 ? ",{" : "{").append(fields).append('}');
            }
            // no row for the request (a range the stock has none of) is no data, as a code without rows
            if (!kept) return null;
            StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"stk\":\"" + code + "\"");
            for (Map.Entry<String, String> e : root.entrySet()) sb.append(",\"").append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
            for (Map.Entry<String, StringBuilder> e : lists.entrySet()) sb.append(",\"").append(e.getKey()).append("\":[").append(e.getValue()).append(']');
            return sb.append("}}").toString();
        }

        /**
         * The chip analysis's rows for its 明細's menu entry (Type 1 to 9): the range's brokers (rows with a key) that have
         * figures in the entry's column, the most first (1 買超 c above 0, 2 賣超 c below 0, 3 買進 d, 4 賣出 e, 5 買超金額 k
         * above 0, 6 賣超金額 k below 0, 7 成交量 u, 8 估計獲利 n above 0, 9 估計虧損 n below 0); its other rows as they are.
         */
        List<Map<String, String>> brokers(List<Map<String, String>> rows, String type) {
            if (!type.matches("[1-9]")) return rows;
            int entry = type.charAt(0) - '1', sign = "+-+++-++-".charAt(entry) == '-' ? -1 : 1;
            String column = "ccdekkunn".substring(entry, entry + 1);
            List<Map<String, String>> kept = new ArrayList<>(rows.stream().filter(row -> !row.containsKey("key")).toList());
            rows.stream().filter(row -> row.containsKey("key") && sign * Double.parseDouble(row.get(column)) > 0)
                    .sorted(java.util.Comparator.comparingDouble(row -> -sign * Double.parseDouble(row.get(column)))).forEach(kept::add);
            return kept;
        }

        /**
         * The monthly revenue's months (date yyyy/MM, newest first) of the five years that the page heads, its latest year
         * and the four before; a year without months is its December's date alone, with no figures.
         */
        List<Map<String, String>> fiveYears(List<Map<String, String>> months) {
            int latest = months.stream().mapToInt(m -> Integer.parseInt(m.get("date").substring(0, 4))).max().getAsInt();
            List<Map<String, String>> years = new ArrayList<>();
            for (int year = latest; year > latest - 5; year--) {
                String prefix = year + "/";
                List<Map<String, String>> of = months.stream().filter(m -> m.get("date").startsWith(prefix)).toList();
                years.addAll(of.isEmpty() ? List.of(Map.of("date", prefix + "12")) : of);
            }
            return years;
        }

        /**
         * The finance analysis of a stock with SpNewProfit quarters (Type 1) (null for other codes), computed from its quarters
         * (newest first), its latest SpNewDividend cash and its running price. Type 1: the diagnosis, "items" of one
         * with the P/E, yield, EPS and gross margin and the four signals as scores (a bad one -1 on the left, a good
         * one 1 on the right); 2: the newest quarter's statement as "values"; 3: the stocks with quarters ranked by
         * their score ("rows", "count").
         */
        String financeAnalysis(Map<String, String> params) {
            String code = params.getOrDefault("stk", "");
            String type = params.getOrDefault("Type", "1");
            // a request with no code (the page asks before it has its stock) has no rows: a diagnosis of no figures, no
            // statement, no ranking
            if (code.isEmpty()) {
                StringBuilder none = new StringBuilder("\"lineOneLeft\":\"--\",\"lineOneRight\":\"--\",\"lineTwoLeft\":\"--\",\"lineTwoRight\":\"--\"");
                for (int i = 1; i <= 4; i++) none.append(",\"leftScore").append(i).append("\":\"0\",\"rightScore").append(i).append("\":\"0\"");
                return "{\"root\":{\"rc\":\"000\"" + (type.equals("1") ? ",\"items\":[{" + none + "}]" : type.equals("3") ? ",\"count\":0,\"rows\":[]" : "") + "}}";
            }
            if (!stocks.containsKey(code) || quarters(code) == null) return null;
            Map<String, String> q = quarters(code).get(0);
            if (type.equals("2")) {
                return "{\"root\":{\"rc\":\"000\",\"values\":[" + quoted(q.get("date"), q.get("revenue"), q.get("grossProfit"),
                        q.get("operatingIncome"), q.get("netIncome"), q.get("eps"), percent(q, "grossProfit"),
                        percent(q, "operatingIncome"), percent(q, "netIncome")) + "]}}";
            }
            if (type.equals("3")) {
                List<String[]> rows = new ArrayList<>();
                for (String c : tables.get("SpNewProfit").keySet()) {
                    if (!stocks.containsKey(c)) continue;
                    Stock s = stocks.get(c);
                    Map<String, String> last = quarters(c).get(0);
                    double[] f = figures(c);
                    rows.add(new String[] {Integer.toString(score(f)), s.name, last.get("revenue"), percent(last, "grossProfit"),
                            percent(last, "netIncome"), last.get("eps"), s.field("0005"), f[0] > 0 ? num(f[0]) : "--",
                            f[1] >= 0 ? num(f[1]) + "%" : "--", s.field("0010") + "%"});
                }
                rows.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
                StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"count\":" + rows.size() + ",\"rows\":[");
                for (int i = 0; i < rows.size(); i++) {
                    String[] r = rows.get(i);
                    sb.append(i > 0 ? ",{" : "{").append("\"minute\":\"").append(r[0]).append("\",\"name\":\"").append(r[1]).append('"');
                    for (int k = 1; k <= 8; k++) sb.append(",\"column").append(k).append("\":\"").append(r[k + 1]).append('"');
                    sb.append('}');
                }
                return sb.append("]}}").toString();
            }
            double[] f = figures(code);
            StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"items\":[{");
            for (int i = 1; i <= 4; i++) {
                sb.append("\"leftScore").append(i).append("\":\"").append(f[i + 1] < 0 ? "-1" : "0").append("\",");
                sb.append("\"rightScore").append(i).append("\":\"").append(f[i + 1] > 0 ? "1" : "0").append("\",");
            }
            return sb.append("\"lineOneLeft\":\"").append(f[0] > 0 ? num(f[0]) : "--").append("\",\"lineOneRight\":\"")
                    .append(f[1] >= 0 ? num(f[1]) + "%" : "--").append("\",\"lineTwoLeft\":\"").append(q.get("eps"))
                    .append("\",\"lineTwoRight\":\"").append(percent(q, "grossProfit")).append("\"}]}}").toString();
        }

        /**
         * A stock's P/E (its price over the quarters' mean EPS x 4; 0 without earnings), yield % (its latest cash dividend
         * over the price; -1 without dividends) and four signals, -1 bad, 0 none, 1 good: revenue and net income against
         * the quarter before, the P/E (under 12 good, over 20 bad) and the yield (4 % or more good, under 2 % bad).
         */
        double[] figures(String code) {
            List<Map<String, String>> quarters = quarters(code);
            List<Map<String, String>> dividends = tables.getOrDefault("SpNewDividend", Map.of()).get(code);
            double price = Double.parseDouble(stocks.get(code).field("0005")), eps = 0;
            for (Map<String, String> q : quarters) eps += Double.parseDouble(q.get("eps"));
            eps = eps * 4 / quarters.size();
            double pe = eps > 0 ? price / eps : 0;
            double yield = dividends == null || price == 0 ? -1 : Double.parseDouble(dividends.get(0).get("cash")) * 100 / price;
            double[] f = {pe, yield, 0, 0, pe == 0 ? -1 : pe < 12 ? 1 : pe > 20 ? -1 : 0, yield < 0 ? 0 : yield >= 4 ? 1 : yield < 2 ? -1 : 0};
            if (quarters.size() > 1) {
                f[2] = Math.signum(Double.parseDouble(quarters.get(0).get("revenue")) - Double.parseDouble(quarters.get(1).get("revenue")));
                f[3] = Math.signum(Double.parseDouble(quarters.get(0).get("netIncome")) - Double.parseDouble(quarters.get(1).get("netIncome")));
            }
            return f;
        }

        /** A stock's income statement quarters in amounts (its SpNewProfit rows of Type 1), newest first; null without. */
        List<Map<String, String>> quarters(String code) {
            List<Map<String, String>> rows = tables.getOrDefault("SpNewProfit", Map.of()).get(code);
            return rows == null ? null : rows.stream().filter(r -> r.getOrDefault("?Type", "1").equals("1")).toList();
        }

        /** The score of a stock's figures: 50 and 12.5 for each good signal, less 12.5 for each bad one (0 to 100). */
        int score(double[] f) {
            return (int) (50 + 12.5 * (f[2] + f[3] + f[4] + f[5]));
        }

        /** A quarter's figure as a % of its revenue. */
        String percent(Map<String, String> q, String name) {
            return num(Double.parseDouble(q.get(name)) * 100 / Double.parseDouble(q.get("revenue"))) + "%";
        }

        String quoted(String... values) {
            StringBuilder sb = new StringBuilder();
            for (String v : values) sb.append(sb.length() > 0 ? ",\"" : "\"").append(v).append('"');
            return sb.toString();
        }

        /** News replies: a page of the list (or of the videos), one item by id, or the hot keywords. */
        String news(String fun, Map<String, String> params) {
            List<Map<String, String>> items = new ArrayList<>();
            if (fun.equals("SpHotKey")) {
                StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"item\":[");
                for (int i = 0; i < hotKeys.size(); i++) sb.append(i > 0 ? ",\"" : "\"").append(hotKeys.get(i)).append('"');
                return sb.append("]}}").toString();
            } else if (fun.equals("SpNewsDetail") || fun.equals("SpTextNews")) {
                for (Map<String, String> item : news) if (item.get("id").equals(params.get("id"))) items.add(item);
            } else {
                boolean video = fun.equals("SpVideo");
                String cond = params.getOrDefault(video ? "key" : "cond", "");
                int count = video ? 10 : Integer.parseInt(params.getOrDefault("count", "10"));
                // the page after the item last (the videos' seq, which asks for the first page with "null")
                String last = params.getOrDefault(video ? "seq" : "last", "");
                boolean started = last.isEmpty() || last.equals("null");
                for (Map<String, String> item : news) {
                    boolean matches = video == item.get("type").equals("2") && (cond.isEmpty()
                            || (cond.startsWith("Search::") ? item.get("title").contains(cond.substring(8)) : item.get("channelName").equals(cond)));
                    if (!started) {
                        started = item.get("id").equals(last);
                        continue;
                    }
                    if (matches && items.size() < count) items.add(item);
                }
            }
            StringBuilder sb = new StringBuilder("{\"root\":{\"rc\":\"000\",\"item\":[");
            for (int i = 0; i < items.size(); i++) {
                sb.append(i > 0 ? ",{" : "{");
                int n = 0;
                for (Map.Entry<String, String> e : items.get(i).entrySet())
                    sb.append(n++ > 0 ? "," : "").append('"').append(e.getKey()).append("\":").append(e.getKey().equals("type") ? e.getValue() : '"' + e.getValue() + '"');
                if (fun.equals("SpTextNews")) {
                    // the stocks the article names, by their names in its title or text
                    sb.append(",\"stocks\":[");
                    int k = 0;
                    for (Stock st : stocks.values())
                        if ((items.get(i).get("title") + items.get(i).get("content")).contains(st.name))
                            sb.append(k++ > 0 ? ",{" : "{").append(quoted("code") + ":" + quoted(st.code) + "," + quoted("name") + ":" + quoted(st.name)).append('}');
                    sb.append(']');
                }
                sb.append('}');
            }
            return sb.append("]}}").toString();
        }

        void pushLoop() {
            try {
                while (!socket.isClosed()) {
                    Thread.sleep(pushInterval);
                    List<String> codes;
                    synchronized (subscribed) {
                        codes = new ArrayList<>(subscribed);
                    }
                    for (String code : codes) {
                        Stock s = stocks.get(code);
                        s.advance();
                        push(code, record(s, ALL_FIELDS).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        }

        /** Push frame body: "STKEXS" in an 11-byte tag, subject length, content size, subject, then an int key and the data. */
        void push(String subject, byte[] data) throws IOException {
            byte[] subj = subject.getBytes(StandardCharsets.UTF_8);
            ByteBuffer b = ByteBuffer.allocate(19 + subj.length + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put(new byte[] {'S', 'T', 'K', 'E', 'X', 'S', 0, 0, 0, 0, 0});
            b.putInt(subj.length).putInt(4 + data.length).put(subj).putInt(0).put(data);
            send(0, KIND_PUSH, b.array());
        }

        synchronized void send(int id, int kind, byte[] body) throws IOException {
            ByteBuffer b = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put(MAGIC).putInt(id).putInt(body.length).putInt(kind).put(body);
            out.write(b.array());
            out.flush();
        }
    }

    /** A record: "0000" (the code) and each field as id 0x03 value 0x02, ended by 0x01. */
    static String record(Stock s, String[] fields) {
        StringBuilder sb = new StringBuilder("0000\u0003").append(s.code).append('\u0002');
        for (String f : fields) if (!f.equals("0000")) sb.append(f).append('\u0003').append(s.field(f)).append('\u0002');
        return sb.append('\u0001').toString();
    }

    /** A stock's running quote as JSON, each field by its id: {"0000":code,"0001":name,...}. */
    static String quoteJson(Stock s) {
        StringBuilder sb = new StringBuilder("{\"0000\":\"").append(s.code).append('"');
        for (String f : ALL_FIELDS) sb.append(",\"").append(f).append("\":\"").append(s.field(f)).append('"');
        return sb.append('}').toString();
    }

    static String jsonArray(java.util.Collection<String> values) {
        return values.isEmpty() ? "[]" : "[\"" + String.join("\",\"", values) + "\"]";
    }

    static byte[] errorRecord(int code, String message) {
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(8 + text.length).order(ByteOrder.LITTLE_ENDIAN).putInt(code).putInt(text.length).put(text).array();
    }

    /** Reply body: status 0, inflated size, zlib of {function name in 10 bytes, flag (1 data, 0 error), record}. */
    static byte[] queryBody(String fun, boolean ok, byte[] record) {
        byte[] plain = new byte[11 + record.length];
        byte[] name = fun.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, plain, 0, Math.min(9, name.length));
        plain[10] = (byte) (ok ? 1 : 0);
        System.arraycopy(record, 0, plain, 11, record.length);
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) zipped.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        byte[] z = zipped.toByteArray();
        return ByteBuffer.allocate(8 + z.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(plain.length).put(z).array();
    }

    /** Request text "FUN=QUOTE;CODE=2330,2317;FIELD=0001,0005" or "Name?k=v&k=v": its parameters. */
    static Map<String, String> params(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        // an account command keeps its header, "[ACCOUNT]FUN=..." or "{...}FUN=..."
        if (text.startsWith("[") || text.startsWith("{")) text = text.substring(text.indexOf(text.startsWith("[") ? ']' : '}') + 1);
        int q = text.indexOf('?');
        if (q > 0 && !text.substring(0, q).contains("=")) {
            params.put("FUN", text.substring(0, q));
            text = text.substring(q + 1);
        }
        for (String pair : text.split("[;&]")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.putIfAbsent(kv[0].trim(), kv[1].trim());
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9330;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/quoteserver/quotes.txt");
        long interval = Long.parseLong(System.getProperty("push.interval", "1000"));
        new QuoteServer(port, data, interval).serve();
    }
}
