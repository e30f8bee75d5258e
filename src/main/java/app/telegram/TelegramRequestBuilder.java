package app.telegram;

import request.RequestBuilder;

/** Fundamentals queries under the names some screens use; built by RequestBuilder. */
public class TelegramRequestBuilder {
    private static final TelegramRequestBuilder instance = new TelegramRequestBuilder();

    public static TelegramRequestBuilder getInstance() {
        return instance;
    }

    public String createLoginRequest(String function, String stockId) {
        return RequestBuilder.getInstance().buildQuery(function, stockId);
    }
}
