package request;

/** Requests of the cross-day screening pages: the screens' page of matches, or one screen's changes of one kind ('D' deleted). */
public class RequestBuilder2 {
    public static String buildStockPage(int[] ids, int page, int count) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return "FUN=SmartStockPage;ID=" + sb + ";PAGE=" + page + ";COUNT=" + count;
    }

    public static String buildChangePage(int id, char kind, int page, int count) {
        return "FUN=SmartChangePage;ID=" + id + ";KIND=" + kind + ";PAGE=" + page + ";COUNT=" + count;
    }
}
