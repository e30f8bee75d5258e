package network;

/** One HTTP request of the login flow: method 0 GET or 1 POST, type 2 text or 3 bytes, timeout in ms. */
public class RequestConfig {
    public String url;
    public int method;
    public int type;
    public String clientInfo;
    public int timeout;
    public RequestCallback callback;
}
