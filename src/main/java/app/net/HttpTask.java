/*
 * Turns one RequestConfig into an HttpRequest, waits for OkHttpRequester's record on the calling
 * thread, and reports that record to the config's callback. Status 200 goes to onSuccess and any
 * other code to onFailure.
 */
package app.net;

import java.net.HttpURLConnection;

import network.HttpResult;
import network.RequestConfig;

/** Runs a RequestConfig through OkHttpRequester and reports the reply to its callback. */
public class HttpTask implements Runnable {
    private final RequestConfig config;

    public HttpTask(RequestConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        HttpRequest request = new HttpRequest();
        request.url = config.url;
        // Only method 1 sends POST; any other value, 0 included, sends GET.
        request.method = config.method == 1 ? "POST" : "GET";
        request.responseType = config.type;
        if (config.clientInfo != null) {
            request.headers = new String[][] {{"User-Agent", config.clientInfo}};
        }
        // Integer division: a timeout of 15000 gives 15, and anything below 1000 gives 0.
        request.connectTimeout = config.timeout / 1000;
        request.readTimeout = config.timeout / 1000;
        DataRecord record = new OkHttpRequester().execute(request);
        // Without a callback the request is still sent, and its reply is dropped.
        if (config.callback == null) {
            return;
        }
        if (record.code == HttpURLConnection.HTTP_OK) {
            // Type 3 hands over record.data and every other type hands over record.value;
            // record.table goes along in both cases.
            config.callback.onSuccess(new HttpResult(record.table, config.type == 3 ? record.data : record.value));
        } else {
            config.callback.onFailure(record.code, record.key);
        }
    }
}
