/*
 * Performs one request synchronously with OkHttp on the caller's thread and returns the outcome in
 * a DataRecord instead of calling a listener. On 2xx the record holds code 200 plus a body chosen
 * by responseType. Other statuses put the HTTP code and message in code and key, and exceptions
 * put -1 and the exception message there. Pinned URLs get a certificate-pinning client, and each
 * outcome is reported to PinConfig as in the GET task.
 */
package app.net;

import android.os.Process;

import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import pin.PinConfig;

public class OkHttpRequester {
    /**
     * Per-instance flag, overwritten at the start of each execute call.
     */
    private boolean debug;

    public DataRecord execute(HttpRequest request) {
        debug = NetLog.level > 0;
        // Because execute runs on the caller's thread, this lowers that thread's priority, and the
        // change persists after return.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (debug) {
            NetLog.log("AcmeOkHttp:" + request.url);
        }
        Request.Builder builder = new Request.Builder().url(request.url);
        if (request.headers != null) {
            for (int i = 0; i < request.headers.length; i++) {
                if (debug) {
                    NetLog.log("OkHttp Header:"+request.headers[i][0]+"="+request.headers[i][1]);
                }
                builder.addHeader(request.headers[i][0], request.headers[i][1]);
            }
        }
        // request.method must be non-null here, or equals throws before the try. Any value other
        // than exactly "POST" leaves the builder's default GET. For example, "post" sends a GET.
        // For POST the body source is tried in order: raw bytes, form params, JSON, then empty.
        if (request.method.equals("POST")&& request.body != null) {
            // Created without a media type, so Content-Type comes only from request.headers.
            builder.post(RequestBody.create(request.body));
        }
        else if (request.method.equals("POST")&& request.formParams != null) {
            FormBody.Builder paramsBuilder = new FormBody.Builder();
            // Hashtable enumeration has no fixed order, so form fields may be sent in any order.
            Enumeration<String> keysEnum = request.formParams.keys();
            while (keysEnum.hasMoreElements()) {
                String key = keysEnum.nextElement();
                paramsBuilder.add(key, request.formParams.get(key));
            }
            builder.post(paramsBuilder.build());
        }
        else if (request.method.equals("POST")&& request.jsonBody != null) {
            // JSON text is sent with an explicit UTF-8 charset.
            MediaType mediaType = MediaType.Companion.get("application/json;charset=utf-8");
            RequestBody body = RequestBody.Companion.create(request.jsonBody,mediaType);
            builder.post(body);
        }
        else if (request.method.equals("POST")) {
            // OkHttp rejects a POST with no body, so an empty one is supplied when no source is
            // set.
            builder.post(RequestBody.create(new byte[0]));
        }
        
        OkHttpClient client;
        if (PinConfig.isPinned(request.url)) {
            // Timeouts are in seconds and apply only when both are positive. Connect 10 with read
            // 0, for example, applies neither.
            if (request.connectTimeout > 0 && request.readTimeout > 0) {
                client = new OkHttpClient.Builder().certificatePinner(PinConfig.createPinner(request.url, "sha256/"))
                        .connectTimeout(request.connectTimeout, TimeUnit.SECONDS).readTimeout(request.readTimeout, TimeUnit.SECONDS).build();
            }
            else {
                client = new OkHttpClient.Builder().certificatePinner(PinConfig.createPinner(request.url, "sha256/")).build();
            }
        }
        else if (request.connectTimeout > 0 && request.readTimeout > 0) {
            client = new OkHttpClient.Builder().connectTimeout(request.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(request.readTimeout, TimeUnit.SECONDS).build();
        }
        else {
            client = new OkHttpClient();
        }

        Request okhttpReq = builder.build();
        DataRecord dr=new DataRecord();
        // try-with-resources closes the response on every path, including when reading the body
        // throws.
        try (Response response = client.newCall(okhttpReq).execute()) {
            Headers headers = response.headers();
            int mapSize = headers.size();
            if (mapSize > 0) {
                dr.table= new String[mapSize][2];
                // With no headers, dr.table stays null.
                for (int i=0 ;i < headers.size();i++) {
                    dr.table[i][0]=headers.name(i);
                    dr.table[i][1]=headers.value(i);
                    if (debug) {
                        NetLog.log("OkHttp Header:"+dr.table[i][0]+"="+dr.table[i][1]);
                    }
                }
            }
            if (response.isSuccessful()) {
                // Any 2xx is stored as 200.
                dr.code=HttpURLConnection.HTTP_OK;
               if (2 == request.responseType) {
                   dr.value = response.body().string();
               }
               else if (3 == request.responseType) {
                   dr.data = response.body().bytes();
               }
            }
            else {
               dr.code=response.code();
               // On failure, key carries the status message, not a record key.
               dr.key=response.message();
            }
            // Non-2xx statuses are still reported to PinConfig as a completed exchange.
            PinConfig.reportResult(request.url, null);
        }
        catch (Exception e) {
            PinConfig.reportResult(request.url, e);
            dr.code=-1;
            dr.key=e.getMessage();
        }
        // A record is always returned, never null; callers tell outcomes apart by dr.code.
        return dr;
    }
}
