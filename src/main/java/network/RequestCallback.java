package network;

/** The outcome of a RequestConfig's request. */
public interface RequestCallback {
    void onSuccess(HttpResult result);

    void onFailure(int code, String message);
}
