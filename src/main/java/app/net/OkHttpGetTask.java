/*
 * Runs one GET through OkHttp on a background-priority thread. It uses a certificate-pinning
 * client when PinConfig marks the URL as pinned and a default client otherwise. Response headers
 * are copied into a DataRecord, and a 2xx body is read as text or bytes by responseType and handed
 * to onMessage. Other statuses go to onError with the HTTP code and message. Each run reports its
 * outcome to PinConfig, null for a completed exchange and the exception otherwise.
 */
package app.net;

import android.os.Process;

import java.net.HttpURLConnection;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pin.PinConfig;

public class OkHttpGetTask implements Runnable {
    private HttpRequest request;

    
    private boolean debug;

    public OkHttpGetTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // Read on every run, so changes to NetLog.level apply from the next request.
        debug = NetLog.level > 0;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (debug) {
            NetLog.log("AcmeOkHttpGet:" + request.url);
        }
        Request.Builder builder = new Request.Builder().url(request.url);
        if (request.headers != null) {
            for (int i = 0; i < request.headers.length; i++) {
                if (debug) {
                    NetLog.log("HttpGet Header:"+request.headers[i][0]+"="+request.headers[i][1]);
                }
                builder.addHeader(request.headers[i][0], request.headers[i][1]);
            }
        }
        OkHttpClient client;
        // A new client is built on each run, and the request's timeout fields are not applied, so
        // OkHttp's own defaults hold.
        if (PinConfig.isPinned(request.url)) {
            client = new OkHttpClient.Builder().certificatePinner(PinConfig.createPinner(request.url, "sha256/")).build();
        }
        else {
            client = new OkHttpClient();
        }
        Request okhttpReq = builder.build();
        DataRecord dr=new DataRecord();
        try {
            Response response = client.newCall(okhttpReq).execute();
            Headers headers = response.headers();
            // With no response headers, dr.table is left null rather than empty.
            int mapSize = headers.size();
            if (mapSize > 0) {
                dr.table= new String[mapSize][2];
                for (int i=0 ;i < headers.size();i++) {
                    dr.table[i][0]=headers.name(i);
                    dr.table[i][1]=headers.value(i);
                    if (debug) {
                        NetLog.log("HttpGet Header:"+dr.table[i][0]+"="+dr.table[i][1]);
                    }
                }
            }
            if (response.isSuccessful()) {
                // Any 2xx becomes 200 here; a 204, for example, is delivered with code 200.
                dr.code=HttpURLConnection.HTTP_OK;
               if (2 == request.responseType) {
                   dr.value = response.body().string();
               }
               else if (3 == request.responseType) {
                   // Types other than 2 and 3 deliver the record with neither value nor data set.
                   dr.data = response.body().bytes();
               }
               request.listener.onMessage(dr);
            }
            else {
               request.listener.onError(response.code(), response.message());
            }
            response.close();
            // Non-2xx statuses still count as a completed exchange for PinConfig; only exceptions
            // are passed as failures.
            PinConfig.reportResult(request.url, null);
        }
        catch (Exception e) {
            PinConfig.reportResult(request.url, e);
            // Every exception from the try ends here with code -1, including one thrown by
            // onMessage.
            request.listener.onError(-1, e.getMessage());
            e.printStackTrace();
        }
    }
}
