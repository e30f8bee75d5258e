package command;

import request.RequestBuilder;

/** Fundamentals queries under the names some screens use; built by RequestBuilder. */
public class TelegramCommand {
    private static final TelegramCommand instance = new TelegramCommand();

    public static TelegramCommand getInstance() {
        return instance;
    }

    public String buildQuery(String function, String stockId) {
        return RequestBuilder.getInstance().buildQuery(function, stockId);
    }

    public String buildServerQuery(String function, String stockId) {
        return buildQuery(function, stockId);
    }
}
