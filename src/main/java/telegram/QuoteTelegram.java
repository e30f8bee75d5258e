package telegram;

import request.RequestBuilder;

/** Quote queries under the name some screens use; built by RequestBuilder. */
public class QuoteTelegram {
    private static final QuoteTelegram instance = new QuoteTelegram();

    public static QuoteTelegram getInstance() {
        return instance;
    }

    public String buildQuery(String codes, String fields) {
        return RequestBuilder.getInstance().buildRequest(codes, fields);
    }
}
