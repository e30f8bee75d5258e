/*
 * Serves a JDK HttpServer on loopback whose /flow handler echoes the request method and path, with
 * status 200 for /flow/login and 404 for any other path. TPLibAdapter's flowListener.request is
 * then called with a callback that queues either the body decoded as UTF-8 or "error" plus the
 * code. The test checks the login reply and then the 404, in that order. The server is stopped in
 * finally even when an assertion fails.
 */
package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.drateto.loginflow.FlowNetwork;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The login flow's HTTP requests, as TPLibAdapter hands them to HttpTask and OkHttpRequester. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginFlowHttpTest {
    @Test
    public void postComesBackAsBytesAndAMissingPageAsItsCode() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        // Backlog 0 takes the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/flow", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // A 404 also carries the echoed body, so the error case is told apart by the callback
            // path and not by an empty reply.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/flow/login") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/flow/";
            // Capacity 2 fits the two requests; add throws if a third reply arrives.
            BlockingQueue<String> replies = new ArrayBlockingQueue<>(2);
            FlowNetwork.ResponseCallback callback = new FlowNetwork.ResponseCallback() {
                @Override
                public void onSuccess(Object header, Object body) {
                    // The success body is expected as a byte array, and a different type would
                    // fail this cast.
                    replies.add(new String((byte[]) body, StandardCharsets.UTF_8));
                }

                @Override
                public void onError(String code, String message) {
                    replies.add("error " + code);
                }
            };
            // Robolectric runs the activity through setup so the adapter gets one that has been
            // created and resumed.
            TPLibAdapter adapter = TPLibAdapter.getInstance(Robolectric.buildActivity(FragmentActivity.class).setup().get());
            // With true the request reaches the server as POST, as the echoed body shows.
            adapter.flowListener.request(base + "login", true, callback);
            // poll returns null after 30 seconds without a reply, and null fails the comparison.
            assertEquals("POST /flow/login", replies.poll(30, TimeUnit.SECONDS));
            adapter.flowListener.request(base + "gone", true, callback);
            assertEquals("error 404", replies.poll(30, TimeUnit.SECONDS));
        } finally {
            // A delay of 0 stops the server at once.
            http.stop(0);
        }
    }
}
