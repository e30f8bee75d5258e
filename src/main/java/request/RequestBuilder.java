package request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Builds the request texts of the query server: "FUN=QUOTE;CODE=..;FIELD=.." for quotes,
 * "FUN=GFQS;QS=<Sp function>;stk=<id>" for fundamentals, "FUN=INIT;..." for the login.
 */
public class RequestBuilder {
    private static RequestBuilder instance;

    public static synchronized RequestBuilder getInstance() {
        if (instance == null) instance = new RequestBuilder();
        return instance;
    }

    public static RequestBuilder create() {
        return getInstance();
    }

    /** A fundamentals query: the function ("SpNewFinRatio1", ...) for one stock. */
    public String buildQuery(String function, String stockId) {
        return "FUN=GFQS;QS=" + function + ";stk=" + stockId;
    }

    /** A fundamentals query with a report type (e.g. "1" quarterly, "2" yearly). */
    public String buildQuery(String function, String stockId, Object type) {
        return buildQuery(function, stockId) + ";Type=" + type;
    }

    /** A quote query: the codes (comma-separated) with the four-digit fields, or all fields when null. */
    public String buildRequest(String codes, String fields) {
        return "FUN=QUOTE;CODE=" + codes + (TextUtils.isEmpty(fields) ? "" : ";FIELD=" + fields);
    }

    /** A search: stocks whose code starts with the keyword or whose name holds it, of the markets (comma-separated, all when empty), from start. */
    public String buildSearch(String keyword, String fields, int start, String markets) {
        return "FUN=SEARCH;KEY=" + keyword + ";FIELD=" + fields + ";START=" + start + ";MARKET=" + (markets == null ? "" : markets);
    }

    /** A page of a quote list (a market, or ALL): count stocks from start. */
    public String buildPage(String listKey, int start, int count) {
        return "FUN=PAGE;LIST=" + listKey + ";START=" + start + ";COUNT=" + count;
    }

    /** A page of a stock's ticks, newest first: method GETTICK (board lot) or GETETICK (odd lot). */
    public String buildTickQuery(String method, String type, String code, int start, int count) {
        return "FUN=" + method + ";CODE=" + code + ";TYPE=" + type + ";START=" + start + ";COUNT=" + count;
    }

    /** The login telegram: the bundle's ID, GSN, GSTKS and NETWORK_TYPE_NAME. */
    public String buildInitRequest(Context context, Bundle bundle) {
        StringBuilder sb = new StringBuilder("FUN=INIT");
        for (String key : new String[] {"ID", "GSN", "GSTKS", "NETWORK_TYPE_NAME"}) {
            String value = bundle.get(key) == null ? "" : String.valueOf(bundle.get(key));
            sb.append(';').append(key).append('=').append(value.replace(";", ",").replace("=", "-"));
        }
        return sb.toString();
    }

    public String buildRequest(String[] codes, String fields) {
        return buildRequest(TextUtils.join(",", codes), fields);
    }

    // The same members under the other names their callers use.

    public String buildUrl(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildServerQuery(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildTelegramQuery(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildTelegram(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildSpRequest(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildSpRdxQuery(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildSimpleRequest(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildServiceQuery(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildServerTelegram(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildServerRequest(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildServerCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildQueryString(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildQueryRequest(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildServerQuery(String function, String stockId, Object type) {
        return buildQuery(function, stockId, type);
    }

    public String buildTypedQuery(String function, String stockId, Object type) {
        return buildQuery(function, stockId, type);
    }

    public String buildSpQuery(String function, String stockId, Object type) {
        return buildQuery(function, stockId, type);
    }

    public String queryStock(String codes) {
        return buildRequest(codes, null);
    }

    public String buildStockQuery(String codes) {
        return buildRequest(codes, null);
    }

    public String build(String codes) {
        return buildRequest(codes, null);
    }

    public String buildQuery(String codes) {
        return buildRequest(codes, null);
    }

    public String buildStockQuery(String[] codes) {
        return buildRequest(codes, null);
    }

    public String buildQuery(String[] codes) {
        return buildRequest(codes, null);
    }

    public String build(String codes, String fields) {
        return buildRequest(codes, fields);
    }
    public String getSearchQuery(String keyword, String fields, int start, String markets) {
        return buildSearch(keyword, fields, start, markets);
    }

    public String buildSimplePageQuery(String listKey, int start, int count) {
        return buildPage(listKey, start, count);
    }

    public String buildStockListQuery(String listKey, int start, int count) {
        return buildPage(listKey, start, count);
    }

    /** A file of the server: its name, the version the app has (newer ones are sent), its type and extension. */
    public String buildFileRequest(String name, String version, String type, String extension) {
        return "FUN=FILE;NAME=" + name + ";VER=" + version + ";TYPE=" + type + ";EXT=" + extension;
    }

    public String buildFileRequest(String name, String version, String type, String extension, String broker) {
        return buildFileRequest(name, version, type, extension) + ";BROKER=" + broker;
    }

    public String getFileTelegram(String name, String version, String directory, String extension) {
        return buildFileRequest(name, version, directory, extension);
    }

    public String buildPath(String name, String version, String directory, String extension) {
        return buildFileRequest(name, version, directory, extension);
    }

    /** A page of a news channel or condition: count items. */
    public String newsQuery(String type, String condition, String count) {
        return "FUN=GFQS;QS=SpNewsList;count=" + count + ";cond=" + condition + ";type=" + type;
    }

    public String getNewsListTelegram(String listCode, String condition, String hours) {
        return newsQuery(listCode, condition, "100") + ";hours=" + hours;
    }

    public String getNewsContentTelegram(String listCode, String newsId) {
        return "FUN=GFQS;QS=SpNewsDetail;id=" + newsId;
    }

    public String getItemSearchCommand(String keyword, String fields, int start, String markets) {
        return buildSearch(keyword, fields, start, markets);
    }

    public String buildPageQuery(String listKey, String fields, int start, int count) {
        return buildPage(listKey, start, count) + ";FIELD=" + fields;
    }

    public String getCategoryQuery(String listKey, int start, int count) {
        return buildPage(listKey, start, count);
    }

    public String buildItemQuery(String codes, String fields) {
        return buildRequest(codes, fields);
    }

    public String getStockInfoCommand(String[] codes, String fields) {
        return buildRequest(codes, fields);
    }

    public String buildIndexedTickQuery(String code, int count, int start) {
        return buildTickQuery("GETTICK", "", code, start, count);
    }

    public String buildTickRequest(String method, String type, String code, int start, int count) {
        return buildTickQuery(method, type, code, start, count);
    }

    public String buildCommandRequest(String function, String stockId, Object type) {
        return buildQuery(function, stockId, type);
    }

    public String buildCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildCommandForMode(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildExchangeCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildNetRequest(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildOfflineCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildOnlineCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String buildParams(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String getCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String getNewCommand(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String createFinanceAnalysisRequest(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String getStockQuery(String codes) {
        return buildRequest(codes, null);
    }

    public String buildItemQueryRequest(String codes) {
        return buildRequest(codes, null);
    }

    public String buildSecuritiesStockQuery(String codes) {
        return buildRequest(codes, null);
    }

    public String buildStockInfoRequest(String codes) {
        return buildRequest(codes, null);
    }

    public String getQueryByCodes(String codes) {
        return buildRequest(codes, null);
    }

    public String buildQueryParams(String codes) {
        return buildRequest(codes, null);
    }

    public String buildSearchQuery(String kind, String keyword, String mode, String page, String count) {
        return buildSearch(keyword, "", 0, "");
    }

    public String buildSearchRequest(String kind, String keyword, String type, String page, String count) {
        return buildSearch(keyword, "", 0, "");
    }

    public String getStockNewsCommand(String type, String code) {
        return newsQuery(type, code, "100");
    }

    public String getNewsListCommand(String appCode, String type, String keyword, String channel, String count) {
        return newsQuery(type, channel, count);
    }

    /** The ticks of a stock, as its minute prices, deals and price levels are drawn from them. */
    public String buildMinutePriceRequest(String code, String type, String kind) {
        return buildTickQuery("GETTICK", type, code, 0, 999);
    }

    public String buildDealRequest(String code, String type, String kind) {
        return buildTickQuery("GETTICK", type, code, 0, 999);
    }

    public String buildPriceRequest(String code, String kind) {
        return buildTickQuery("GETTICK", "", code, 0, 999);
    }

    public String buildTickRequest(String code, String kind) {
        return buildTickQuery("GETTICK", "", code, 0, 999);
    }

    public String buildRdxDealRequest(String code, int count, int start) {
        return buildTickQuery("GETTICK", "", code, start, count);
    }

    public String getTickQuery(String code, String type, String oddLot, String from, String start, boolean all) {
        return buildTickQuery("GETTICK", type, code, 0, 999);
    }
}
