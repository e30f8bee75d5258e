package request;

/** Requests of the cross-day screening pages: a code's page of matches, or of its changes of one kind ('D' deleted). */
public class RequestBuilder2 {
    public static String buildStockPage(String code, int page, int count) {
        return "FUN=SmartStockPage;CODE=" + code + ";PAGE=" + page + ";COUNT=" + count;
    }

    public static String buildChangePage(String code, char kind, int page, int count) {
        return buildStockPage(code, page, count) + ";KIND=" + kind;
    }
}
