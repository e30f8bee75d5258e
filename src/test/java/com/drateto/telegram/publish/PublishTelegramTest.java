package com.drateto.telegram.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.function.FunctionTestHost;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.news.GetNewsData;
import com.google.gson.Gson;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.net.NetworkListener;
import app.net.NetworkManager;
import app.net.Packet;
import app.net.PacketListener;
import app.net.PushListener;
import app.net.ServerConnection;
import app.net.TelegramResponse;
import network.QueryResult;
import parse.ParseResult;
import request.NewsRequest;
import request.RequestBuilder;

/** Requests and pushes through the app's network layer against the replacement quote server (stubs/quoteserver). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishTelegramTest {
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "-Dpush.interval=500", "stubs/quoteserver/QuoteServer.java", "0",
                "stubs/quoteserver/quotes.txt").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("listening on "));
        port = Integer.parseInt(line.substring("listening on ".length()).trim());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    private static void connect(String name) throws InterruptedException {
        FunctionTestHost.connect(name, port);
    }

    private static TelegramResponse query(String request) throws InterruptedException {
        return reply(listener -> PublishTelegram.getInstance().send("S", request, listener));
    }

    /** Sends through the given call and waits for its reply. */
    private static TelegramResponse reply(java.util.function.ToIntFunction<PacketListener> send) throws InterruptedException {
        BlockingQueue<TelegramResponse> replies = new ArrayBlockingQueue<>(1);
        PacketListener listener = new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                replies.add(response);
            }

            @Override
            public void onClosed() {
            }
        };
        int id = send.applyAsInt(listener);
        // -3: the socket took no data at that moment (a connection being replaced); send again, as the app does
        for (int tries = 0; id == -3 && tries < 100; tries++) {
            Thread.sleep(100);
            id = send.applyAsInt(listener);
        }
        assertTrue("request id " + id, id >= 0);
        TelegramResponse response = replies.poll(30, TimeUnit.SECONDS);
        assertTrue("reply", response != null);
        return response;
    }

    @Test
    public void quoteComesBackParsed() throws Exception {
        connect("S");
        TelegramResponse response = query(RequestBuilder.getInstance().buildRequest("2330,0050", "0001,0012"));
        assertEquals(0, response.resultCode);
        assertEquals(0, response.errorCode);
        ParseResult result = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, response.content);
        assertEquals(2, result.count);
        STKItem item = result.items.get(0);
        assertEquals("2330", item.code);
        assertEquals("Formosa Chips", item.name);
        assertEquals("580.00", item.yClose);
        assertEquals("0050", result.items.get(1).code);
    }

    @Test
    public void financeReportIsParsedIntoTheTablesAndTheChartsQuartersAndYearToDate() throws Exception {
        connect("S");
        TelegramResponse response = query(RequestBuilder.getInstance().buildQuery("SpNewProfit", "2330", "1"));
        assertEquals("000", ParserTelegram.getReturnCode(response.content));
        NativeProfitLoss report = ParserTelegram.parseProfitLoss(response.content);
        assertEquals("2023Q4", report.list_unit_q.get(0).quarter);
        assertEquals("625529", report.list_unit_q.get(0).data[0]);
        // the year to date of 2023Q4 adds the year's earlier quarters
        assertEquals("2307262", report.list_total.get(0).data[0]);
        // the chart's columns (pic...) apart from the table's
        assertEquals(3, report.pic_unit_q.get(0).data.length);
        assertEquals("335550", report.pic_unit_q.get(0).data[0]);
        // the percent report (Type 2) holds its own year-to-date rows
        NativeProfitLoss percent = ParserTelegram.parseProfitLoss(query(RequestBuilder.getInstance().buildQuery("SpNewProfit", "2330", "2")).content);
        assertEquals("53.64", percent.list_unit_q.get(0).data[1]);
        assertEquals(4, percent.list_total.size());

        TelegramResponse none = query(RequestBuilder.getInstance().buildQuery("SpNewProfit", "0050", "1"));
        assertEquals("(1)查無資料 0050", none.message);
        assertEquals(null, ParserTelegram.parseProfitLoss(none.content));
    }

    @Test
    public void dividendReportIsParsedIntoItsYears() throws Exception {
        connect("S");
        TelegramResponse response = query(RequestBuilder.getInstance().buildQuery("SpNewDividend", "2330"));
        java.util.ArrayList<NativeDividenditem> years = ParserTelegram.parseDividendList(response.content);
        assertEquals(2, years.size());
        assertEquals("2023", years.get(0).rentYear);
        assertEquals("13.50", years.get(0).cash);
    }

    @Test
    public void searchFindsStocksByCodeOrName() throws Exception {
        connect("S");
        QueryResult found = ParserTelegram.parseSearchResult(query(RequestBuilder.getInstance().buildSearch("harbor", "0123", 0, "")).content);
        assertEquals(1, found.count);
        assertEquals("2317", found.items.get(0).code);
        assertEquals(2, ParserTelegram.parseSearchResult(query(RequestBuilder.getInstance().buildSearch("23", "0123", 0, "TW")).content).count);
    }

    @Test
    public void fileIsSentOnlyWhenTheServersVersionIsNewer() throws Exception {
        connect("S");
        Bundle file = ParserTelegram.parseFile(query(RequestBuilder.getInstance().buildFileRequest("FILES", "00000000000000", "COM", ".TXT")).data);
        assertEquals(1, file.getByte("STATUS"));
        // the index of the files: their count, then version;size;name a file
        String index = new String(file.getByteArray("DATA"), "UTF-8");
        assertTrue(index, index.startsWith("@") && index.contains("\r\n20240105090000;1204;ALERT_STOCK.xml\r\n"));
        Bundle current = ParserTelegram.parseFile(query(RequestBuilder.getInstance().buildFileRequest("FILES", "20240105090000", "COM", ".TXT")).data);
        assertEquals(0, current.getByte("STATUS"));
        assertEquals(null, current.getByteArray("DATA"));
    }

    @Test
    public void loginReplyIsParsedIntoTheLoginBundle() throws Exception {
        connect("S");
        Bundle request = new Bundle();
        request.putString("ID", "A123456789");
        request.putString("GSN", "0");
        TelegramResponse response = query(RequestBuilder.getInstance().buildInitRequest(RuntimeEnvironment.getApplication(), request));
        Bundle login = ParserTelegram.parseLogin(RuntimeEnvironment.getApplication(), response.rawData);
        assertEquals(0, login.getInt("CODE"));
        // the market types of its stocks, as the market pickers and searches read them
        assertArrayEquals(new String[] {"01", "03", "07", "08", "09", "11", "12", "04", "05"}, login.getStringArray("MARKET"));
        assertEquals("0", login.getString("SYSGSN"));
    }

    @Test
    public void newsListPagesThroughAChannel() throws Exception {
        connect("S");
        NewsRequest news = new NewsRequest(RuntimeEnvironment.getApplication());
        TelegramResponse first = reply(listener -> news.request("1", "Company", "", listener));
        JSONArray items = new JSONObject(first.body).getJSONObject("root").getJSONArray("item");
        assertEquals(1, items.length());
        GetNewsData item = new Gson().fromJson(items.getJSONObject(0).toString(), GetNewsData.class);
        assertEquals("N1004", item.id);
        TelegramResponse next = reply(listener -> news.request("5", "Company", item.id, listener));
        items = new JSONObject(next.body).getJSONObject("root").getJSONArray("item");
        assertEquals(1, items.length());
        assertEquals("N1002", items.getJSONObject(0).getString("id"));
    }

    @Test
    public void unknownFunctionGivesTheServersError() throws Exception {
        connect("S");
        TelegramResponse response = query(RequestBuilder.getInstance().buildQuery("SpNoSuchReport", "2330"));
        assertEquals(404, response.errorCode);
        assertTrue(response.message, response.message.contains("SpNoSuchReport"));
    }

    @Test
    public void pushOfASubscribedStockReachesThePushListener() throws Exception {
        connect("P");
        BlockingQueue<String> pushes = new ArrayBlockingQueue<>(64);
        PushListener listener = new PushListener() {
            @Override
            public void onPushMessage(String serverName, String message) {
            }

            @Override
            public void onPushData(String serverName, String subject, byte[] data) {
                pushes.offer(subject + "|" + new String(data, java.nio.charset.StandardCharsets.UTF_8));
            }
        };
        NetworkManager.getInstance().addPushListener(listener);
        try {
            PublishTelegram.getInstance().subscribe("P", "2317");
            // pushes of stocks an earlier screen subscribed may come first
            String push = pushes.poll(10, TimeUnit.SECONDS);
            while (push != null && !push.startsWith("2317|")) push = pushes.poll(10, TimeUnit.SECONDS);
            assertTrue("push", push != null);
            String[] parts = push.split("\\|", 2);
            assertEquals("2317", parts[0]);
            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, parts[1]).items.get(0);
            assertEquals("2317", item.code);
            assertEquals("104.50", item.price);
        } finally {
            PublishTelegram.getInstance().unsubscribe("P");
            NetworkManager.getInstance().removePushListener(listener);
        }
        // the ticks played so far, newest first: the pushed one is the oldest (time, bid, ask, price, total volume, change, volume)
        connect("S");
        TelegramResponse response = query(RequestBuilder.getInstance().buildTickQuery("GETTICK", "01", "2317", 0, 50));
        TickData ticks = ParserTelegram.parseTick(response.content, false);
        assertTrue(ticks.count >= 1);
        assertArrayEquals(new String[] {"090005", null, null, "104.50", "3000", null, "3000"}, ticks.rows.get(ticks.count - 1));
    }

    @Test
    public void aPushRecordsSubjectIsItsCodeFieldWhereverItStands() {
        // an RDX push frame (kind 2): serial, func "p" ended by ETX, a record whose code field 0000 follows another field
        Packet packet = new Packet();
        packet.serverName = "RDXQueryPush";
        packet.length = 2;
        packet.rawData = "\0\0\0\0p\u00030001\u0003Formosa Chips\u00020000\u00032330\u0002".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.util.List<String> subjects = new java.util.ArrayList<>();
        PushListener listener = new PushListener() {
            @Override
            public void onPushMessage(String serverName, String message) {
            }

            @Override
            public void onPushData(String serverName, String subject, byte[] data) {
                subjects.add(subject);
            }
        };
        NetworkManager.getInstance().addPushListener(listener);
        try {
            NetworkManager.getInstance().handleRdxResponse(packet);
        } finally {
            NetworkManager.getInstance().removePushListener(listener);
        }
        assertEquals(java.util.Collections.singletonList("2330"), subjects);
    }

    @Test
    public void aFunctionIdThatEndsTheCommandIsReadWhole() {
        assertEquals("QUOTE", NetworkManager.getInstance().parseFunId("ID=A1;FUN=QUOTE"));
        assertEquals("QUOTE", NetworkManager.getInstance().parseFunId("FUN=QUOTE;CODE=2330"));
    }

    @Test
    public void aHostsDomainIsItsLastTwoLabels() {
        assertEquals("example.com", NetworkManager.getInstance().extractDomain("quote.example.com"));
        assertEquals("example.com", NetworkManager.getInstance().extractDomain("a.push.quote.example.com"));
    }

    @Test
    public void aGzippedTextReplyIsInflatedFromItsBytes() throws Exception {
        String json = "{\"root\":{\"rc\":\"000\",\"name\":\"台積電\"}}";
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        raw.write("Func: SpQuery\r\nSno: 7\r\nContent-Encoding: gzip\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(raw)) {
            gzip.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Packet packet = new Packet();
        packet.rawData = raw.toByteArray();
        TelegramResponse response = new app.net.PacketParser().parseText(packet);
        assertEquals("SpQuery", response.func);
        assertEquals(7, response.serial);
        assertEquals(json, response.content);
    }

    @Test
    public void aConnectionWhoseProxyRefusesClosesItsSocket() throws Exception {
        ServerConnection connection = new ServerConnection(RuntimeEnvironment.getApplication(), new NetworkListener() {
            @Override
            public void onStatusChanged(ServerConnection server) {
            }

            @Override
            public void onPacket(Packet packet) {
            }
        });
        try (ServerSocket proxy = new ServerSocket(0)) {
            connection.serverType = "QUERY_SERVER";
            connection.serverName = "S";
            connection.setIps(new String[] {"127.0.0.1:" + port});
            connection.setProxyIps(new String[] {"127.0.0.1:" + proxy.getLocalPort()});
            connection.useProxy = true;
            connection.connect();
            try (Socket client = proxy.accept()) {
                client.setSoTimeout(10000);
                InputStream in = client.getInputStream();
                in.readNBytes(9);
                // a SOCKS4 reply whose second byte is not 0x5A refuses the request; the app then closes its socket
                client.getOutputStream().write(new byte[8]);
                assertEquals(-1, in.read());
            }
        }
    }
}
