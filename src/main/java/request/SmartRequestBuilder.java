package request;

/** Requests of the smart-screening history pages: a day (0 = today, 4 = four days back) for the screen ids. */
public class SmartRequestBuilder {
    private static String ids(int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }

    public static String buildDayPage(int day, int[] ids, int page, int count) {
        return "FUN=SmartDayPage;DAY=" + day + ";ID=" + ids(ids) + ";PAGE=" + page + ";COUNT=" + count;
    }

    /** The items that left the screens on that day. */
    public static String buildDeletePage(int day, int[] ids, int page, int count) {
        return "FUN=SmartDeletePage;DAY=" + day + ";ID=" + ids(ids) + ";PAGE=" + page + ";COUNT=" + count;
    }

    /** One screen's matches over the days up to that one; kind 'D' asks for the deleted ones. */
    public static String buildRangePage(int day, int id, char kind, int page, int count) {
        return "FUN=SmartRangePage;DAY=" + day + ";ID=" + id + ";KIND=" + (kind == ' ' ? "" : String.valueOf(kind))
                + ";PAGE=" + page + ";COUNT=" + count;
    }
}
