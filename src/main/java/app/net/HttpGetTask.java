/*
 * Runs one GET over HttpURLConnection on a background-priority thread. It copies the request
 * headers and user agent in, copies the response headers into dr.table, and buffers the whole body
 * in memory. On HTTP 200 it inflates a raw "deflate" body and stores it as text or bytes by
 * responseType, then calls deliverResponse. Other statuses go to deliverError with the server's
 * code and message, and exceptions raised before any delivery go to deliverError with -10001.
 * Subclasses override the two deliver methods to redirect results, and each run calls at most one
 * of them.
 */
package app.net;

import android.os.Process;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HttpGetTask implements Runnable {
    private HttpRequest request;
    /**
     * Default in milliseconds, as setConnectTimeout takes. It is replaced only by a positive
     * request value, and because it is a field the replaced value stays for any later run of the
     * same instance.
     */
    private int connectTimeout = 2000;
    
    private int readTimeout = 5000;
    
    private boolean debug;

    public HttpGetTask(HttpRequest request) {
        this.request = request;
    }

    /**
     * Called from run only for HTTP 200, with the decoded body already placed in the record.
     */
    public void deliverResponse(DataRecord dr) {
        request.listener.onMessage(dr);
    }

    /**
     * Base delivery drops the record and passes only code and message to onError.
     */
    public void deliverError(int errorCode, String errorMessage, DataRecord dr) {
        request.listener.onError(errorCode, errorMessage);
    }

    @Override
    public void run() {
        // Read on every run, so a change to NetLog.level takes effect from the next request.
        debug = NetLog.level > 0;
        // This lowers the priority of whichever thread runs the task, and it stays lowered after
        // run returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection httpUrlConnection = null;
        if (debug) {
            NetLog.log("AcmeHttpGet:" + request.url);
        }
        if (request.connectTimeout > 0) {
            connectTimeout = request.connectTimeout;
        }
        if (request.readTimeout > 0) {
            readTimeout = request.readTimeout;
        }

        DataRecord dr = new DataRecord();
        ByteArrayOutputStream out = null;
        // Set just before each deliver call, so an exception thrown inside the listener is not
        // reported a second time as -10001.
        boolean delivered = false;
        if (request.tag != null) {
            // Copying the tag first lets the listener match even an error result back to its
            // request.
            dr.extra = request.tag;
        }
        try {
            URL url = new URL(request.url);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.setRequestMethod("GET");
            
            if (request.headers != null) {
                for (int i = 0; i < request.headers.length; i++) {
                    if (debug) {
                        NetLog.log("HttpGet Header:"+request.headers[i][0]+"="+request.headers[i][1]);
                    }
                    httpUrlConnection.setRequestProperty(request.headers[i][0], request.headers[i][1]);
                }
            }

            if (request.userAgent != null) {
                httpUrlConnection.setRequestProperty("User-Agent", request.userAgent);
            }
            // For statuses of 400 and up, getInputStream throws, so those end in the catch with
            // -10001 rather than in the non-200 branch below.
            InputStream in = new BufferedInputStream(httpUrlConnection.getInputStream());
            String contentEncoding = null;
            
            Map<String, List<String>> headers = httpUrlConnection.getHeaderFields();
            if (headers != null) {
                // One row per header entry; only the first value of each header is kept.
                dr.table = new String[headers.size()][2];
                int i = 0;
                Set<java.util.Map.Entry<String, List<String>>> set = headers.entrySet();
                Iterator<java.util.Map.Entry<String, List<String>>> it = set.iterator();
                while (it.hasNext()) {
                    java.util.Map.Entry<String, List<String>> entry = it.next();
                    // The null key holds the status line, such as "HTTP/1.1 200 OK", which is then
                    // stored as both name and value.
                    if (entry.getKey() == null) { // <= http ver
                        dr.table[i][0] = entry.getValue().get(0);
                        dr.table[i][1] = dr.table[i][0];
                    }
                    else {
                        dr.table[i][0] = entry.getKey();
                        dr.table[i][1] = entry.getValue().get(0);
                    }
                    if (dr.table[i][0].equalsIgnoreCase("Content-Encoding")) {
                        contentEncoding = dr.table[i][1];
                    }
                    if (debug) {
                        NetLog.log("HttpGet Header:"+dr.table[i][0]+"="+dr.table[i][1]);
                    }
                    i++;
                }
            }

            // data buffer
            byte[] responseData = new byte[1024];
            int rsize = 0;
            out = new ByteArrayOutputStream();
            // Reads 1024-byte chunks until end of stream (-1), so the whole body is in memory
            // before decoding.
            while ((rsize = in.read(responseData, 0, 1024)) > -1) {
                out.write(responseData, 0, rsize);
            }
            // handle decompress
            if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                dr.code = 200;
                if (contentEncoding != null) {
                    if (contentEncoding.equalsIgnoreCase("deflate")) {
                        ByteArrayInputStream src = new ByteArrayInputStream(out.toByteArray());
                        out.reset();
                        // Passing true selects raw deflate with no zlib header or checksum. Other
                        // encoding names leave the bytes as received.
                        Inflater inflater = new Inflater(true);
                        InflaterInputStream zip = new InflaterInputStream(src, inflater, 256);
                        try {
                            byte[] buf = new byte[256];
                            while ((rsize = zip.read(buf)) != -1) {
                                out.write(buf, 0, rsize);
                            }
                        }
                        finally {
                            zip.close();
                            inflater.end();
                        }
                        src.close();
                    }
                }
                // Type 2 gives text and type 3 gives bytes. Any other value still delivers the
                // response, with neither value nor data set.
                if (2 == request.responseType) {
                    dr.value = ByteCodec.toText(out.toByteArray());
                }
                else if (3 == request.responseType) {
                    dr.data = out.toByteArray();
                }
                delivered = true;
                deliverResponse(dr);
            }
            else {
                int code = httpUrlConnection.getResponseCode();
                String message = httpUrlConnection.getResponseMessage();
                delivered = true;
                deliverError(code, message, dr);
            }
        }
        catch (Exception e) {
            if (!delivered) {
                // e.getMessage() can be null, and it is passed on as is.
                deliverError(-10001, e.getMessage(), dr);
            }
        }
        finally {
            // Runs on every path, so the buffer is closed and the connection released even after a
            // failure.
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }

        }

    }

}
