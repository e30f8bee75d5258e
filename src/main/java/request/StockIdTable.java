package request;

import com.drateto.telegram.publish.PublishTelegram;

/** Query texts and code groups of the chip and smart screens, built by RequestBuilder and PublishTelegram. */
public class StockIdTable {
    public static String getTelegram(String function, String stockId, String type) {
        return RequestBuilder.getInstance().buildQuery(function, stockId, type);
    }

    public static String commandFor(String function, String stockId, String type) {
        return getTelegram(function, stockId, type);
    }

    /** A query with a type and a range (a period such as the number of days). */
    public static String getTelegramWithRange(String function, String stockId, String type, String range) {
        return RequestBuilder.getInstance().buildQuery(function, stockId, type) + ";Range=" + range;
    }

    public static String commandForPeriod(String function, String stockId, String type, String range) {
        return getTelegramWithRange(function, stockId, type, range);
    }

    /** The related products of a stock: type "1" futures, "2" options. */
    public static String buildRelateQuery(String stockId, String type) {
        return RequestBuilder.getInstance().buildQuery("SpNewRelate", stockId, type);
    }

    /** The push server of a kind of telegram. */
    public static String toPushKey(String type, String market) {
        return PublishTelegram.getInstance().getServerName(type, false);
    }

    public static String[][] group(String[] codes) {
        return PublishTelegram.getInstance().groupCodes(codes);
    }

    public static String[][] build(String[] codes) {
        return group(codes);
    }
}
