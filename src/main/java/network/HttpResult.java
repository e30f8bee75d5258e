package network;

/** A successful HTTP reply: its headers (name, value pairs) and its body (text or bytes). */
public class HttpResult {
    public final String[][] header;
    public final Object body;

    public HttpResult(String[][] header, Object body) {
        this.header = header;
        this.body = body;
    }
}
