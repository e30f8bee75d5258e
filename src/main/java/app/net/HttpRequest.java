/*
 * Mutable bag of request settings that the task and requester classes read field by field, with no
 * checks.
 */
package app.net;

import java.util.Hashtable;

public class HttpRequest {
    public String url;

    public String method;

    public byte[] body;

    public int responseType;

    public MessageListener listener;

    public String[][] headers;

    public String cookie;

    public int cacheMode;

    public int retries;

    public String userAgent;

    public Hashtable<String, String> formParams;
    
    public String jsonBody;

    public Object tag;

    /**
     * HttpGetTask applies this as milliseconds and OkHttpRequester as seconds. Zero or less keeps
     * each one's own default.
     */
    public int connectTimeout;

    public int readTimeout;

}
