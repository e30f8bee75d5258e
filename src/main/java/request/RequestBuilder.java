package request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import com.drateto.variable.object.WarrantParameter;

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

    /** The fund tab's table of the kind (its tab code): the market's fund analysis, of no one stock. */
    public String buildTelegram(String type) {
        return buildQuery("SpFund", "", type);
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

    /** A news item's text by its id (the reply is the text itself, as a stock's news item's). */
    public String getNewsContentTelegram(String listCode, String newsId) {
        return buildQuery("STK", newsId);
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

    /** The finance analysis of a stock: its tab number (1 diagnosis, 2 statement, 3 ranking) as the type. */
    public String createFinanceAnalysisRequest(String function, String stockId) {
        return buildQuery("SpFinAnalysis", stockId, function);
    }

    public String getStockQuery(String codes) {
        return buildRequest(codes, null);
    }

    public String buildItemQueryRequest(String codes) {
        return buildRequest(codes, null);
    }

    /** A stock's margin trading by day (SecuritiesStockFragment). */
    public String buildSecuritiesStockQuery(String codes) {
        return buildQuery("SpSecuritiesStock", codes);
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

    /** The products of a kind (A futures, B options, C call and D put warrants) related to a stock: the related products' query. */
    public String buildSearchQuery(String kind, String keyword, String mode, String page, String count) {
        return buildInterrelatedQuery(mode, keyword, kind, page, count);
    }

    public String buildSearchRequest(String kind, String keyword, String type, String page, String count) {
        return buildSearchQuery(kind, keyword, type, page, count);
    }

    public String getStockNewsCommand(String type, String code) {
        return newsQuery(type, code, "100");
    }

    /** A news channel's list: the channel comes as the keyword, or (one product) as the channel. */
    public String getNewsListCommand(String appCode, String type, String keyword, String channel, String count) {
        return newsQuery(type, TextUtils.isEmpty(channel) ? keyword : channel, count);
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

    // The requests of the alert, message, diagram and option screens.

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** The price alerts a user set on a stock. */
    public String buildAlertQuery(String code) {
        return "FUN=ALERT;CODE=" + code;
    }

    public String buildAlertQueryWithAuth(String code, String authKey) {
        return buildAlertQuery(code) + ";AUTH=" + orEmpty(authKey);
    }

    /** The alerts of a stock on the products with their own alert set (FEA, FET, FE1). */
    public String buildAltAlertQuery(String code) {
        return "FUN=FEALERT;CODE=" + code;
    }

    public String buildFeAlertQuery(String code) {
        return buildAltAlertQuery(code);
    }

    /** Sets a user's alert conditions of a stock, each "type_value__count,". */
    public String setAlertConditions(String code, String conditions, String userId) {
        return "FUN=ALERTSET;CODE=" + code + ";COND=" + conditions + ";ID=" + orEmpty(userId);
    }

    /** Sets a user's alerts of a stock: each condition's type, value, count and date after \u0002, ended by \u0003. */
    public String buildAlertSetting(String code, String userId, String data, String extra) {
        return "FUN=ALERTSET;CODE=" + code + ";DATA=" + data + ";ID=" + orEmpty(userId) + (TextUtils.isEmpty(extra) ? "" : ";EXTRA=" + extra);
    }

    /** Sets the alerts of an overseas futures product on the overseas server "E", with its price scale (E3) and denominator. */
    public String setOverseasAlert(String code, String userId, String data, String name, String scale, String denominator) {
        return buildAlertSetting(code, userId, data, name) + ";E3=" + scale + ";GC=" + denominator;
    }

    /** Deletes a user's alerts of the stocks (comma-separated). */
    public String deleteAlerts(String codes, String userId) {
        return "FUN=ALERTDEL;CODE=" + codes + ";ID=" + orEmpty(userId);
    }

    /** The institutional investors' buying and selling of a market or stock. */
    public String buildLegalPersonQuery(String code) {
        return buildQuery("SpLegalPerson", code);
    }

    /** A quote of one stock (fields as in buildRequest); the user and market ride along for the server's records. */
    public String buildStockQuery(String code, String userId, String fields, String marketType) {
        return buildRequest(code, fields) + ";USER=" + orEmpty(userId) + ";MARKET=" + orEmpty(marketType);
    }

    public String buildStockQueryWithKind(String code, String userId, String fields, String marketType, String symbolKind, String stockKind) {
        return buildStockQuery(code, userId, fields, marketType) + ";SYMBOLKIND=" + symbolKind + ";STKKIND=" + stockKind;
    }

    /** A quote query whose codes travel AES-encrypted with the key (CipherUtil), for the server to decrypt. */
    public String encrypt(String codes, String key) {
        try {
            return "FUN=QUOTE;ENC=" + app.net.CipherUtil.encrypt(key, codes);
        } catch (Exception e) {
            return buildRequest(codes, null);
        }
    }

    /** A page of the stocks of a quote list (e.g. "STK..." categories). */
    public String getStockQuery(String listKey, int start, int count) {
        return buildPage(listKey, start, count);
    }

    /** A quote of one stock, all fields. */
    public String buildQueryRequest(String code) {
        return buildRequest(code, null);
    }

    /** The money-flow diagram of a market after lastTime (empty: the whole day). */
    public String getDiagramTelegram(String lastTime, String marketType) {
        return "FUN=JIANGBO;MARKET=" + marketType + ";LAST=" + orEmpty(lastTime);
    }

    /** The money-flow diagram of an exchange, from the exchange's own server. */
    public String getExchangeTelegram(String exchange) {
        return "FUN=JIANGBO;EXCHANGE=" + exchange;
    }

    /** The option T quote board of a product for a month: count series from start. */
    public String getOptionTQuery(String productId, int start, int count, String month) {
        return "FUN=OPTIONT;CODE=" + productId + ";MONTH=" + orEmpty(month) + ";START=" + start + ";COUNT=" + count;
    }

    /** The real-time diagram of a stock; the ranges, marker, count and last index ask only for what came after them. */
    public String getRtDiagramQuery(boolean confirm, String code, String marketType, String ranges, String marker, String count, String lastIndex) {
        return "FUN=RTDIAGRAM;CODE=" + code + ";MARKET=" + marketType + ";RANGE=" + ranges + ";MARKER=" + marker
                + ";COUNT=" + count + ";LAST=" + lastIndex + ";CONFIRM=" + (confirm ? "Y" : "N");
    }

    /** A page of the personal messages of a type (the centralized message server). */
    public String buildMessageListQuery(String typeCode, String page, String pageSize, String deviceId) {
        return "FUN=MSGLIST;TYPE=" + orEmpty(typeCode) + ";PAGE=" + page + ";COUNT=" + pageSize + ";DEVICE=" + orEmpty(deviceId);
    }

    /** A page of the personal messages of a type for an account. */
    public String buildMessageListRequest(String account, String typeCode, String page, String pageSize, String deviceId) {
        return buildMessageListQuery(typeCode, page, pageSize, deviceId) + ";ACCOUNT=" + orEmpty(account);
    }

    public String buildMessageListTelegram(String userId, String centerCode, String page, String pageSize, String deviceId) {
        return buildMessageListRequest(userId, centerCode, page, pageSize, deviceId);
    }

    /** Deletes the messages of a type, or the ones with the serial numbers (comma-separated). */
    public String buildMessageUpdateRequest(String typeCode, String serials, String userId) {
        return "FUN=MSGDELETE;TYPE=" + orEmpty(typeCode) + ";SN=" + orEmpty(serials) + ";USER=" + orEmpty(userId);
    }

    public String buildDeleteTelegram(String appName, String centerCode, String serials, String deviceId) {
        return buildMessageUpdateRequest(centerCode, serials, "") + ";DEVICE=" + orEmpty(deviceId) + ";APP=" + orEmpty(appName);
    }

    /** Marks all messages of the device read; the device is named by its client, product, user, system and phone. */
    public String buildMarkAllReadTelegram(String clientId, String productCode, String userId, String osVersion, String deviceId,
            String phone, String appName, String deviceCode, String action) {
        return "FUN=MSGREAD;CLIENT=" + orEmpty(clientId) + ";PRODUCT=" + orEmpty(productCode) + ";USER=" + orEmpty(userId)
                + ";OS=" + orEmpty(osVersion) + ";DEVICE=" + orEmpty(deviceId) + ";PHONE=" + orEmpty(phone) + ";APP=" + orEmpty(appName)
                + ";DEVCODE=" + orEmpty(deviceCode) + ";ACT=" + orEmpty(action);
    }

    /** The content of one message of an account. */
    public String getDetailCommand(String serialNo, String account) {
        return "FUN=MSGDETAIL;SN=" + serialNo + ";ACCOUNT=" + orEmpty(account);
    }

    /** The content of one public message of the app. */
    public String getPublicDetailCommand(String appId, String action, String serialNo) {
        return "FUN=MSGDETAIL;SN=" + serialNo + ";APP=" + orEmpty(appId) + ";ACT=" + orEmpty(action);
    }

    /** The push server that the quote lists subscribe on. */
    public String getPushTarget() {
        return com.drateto.telegram.publish.PublishTelegram.PUSH_SERVER;
    }

    /** The push registration of this device: the product, the messaging token, the token's suffix and the network type. */
    public String buildRegister(Context context, String product, String token, String suffix, String network) {
        return "FUN=REGISTER;PRODUCT=" + product + ";TOKEN=" + token + ";SUFFIX=" + suffix + ";NETWORK=" + network;
    }

    /** A query of the codes' whole quote records (the type names the reply's detail; every field is asked for). */
    public String buildQuery(String[] codes, String type) {
        return buildRequest(codes, null);
    }

    public String getStoredString(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    public String getString(String function, String stockId) {
        return buildQuery(function, stockId);
    }

    /** The items of a market type whose code or name holds the key, with the fields, from start. */
    public String buildFieldQuery(String key, String fields, int start, String marketType) {
        return buildSearch(key, fields, start, marketType);
    }

    public String buildOptionQuery(String productId, int start, int count, String month) {
        return getOptionTQuery(productId, start, count, month);
    }

    /** Ends the pushes of the codes (comma-separated). */
    public String buildRdxUnsubscribe(String codes) {
        return "FUN=UNSUB;CODE=" + codes;
    }
    /** The cloud custom-list sync: the user's key, the merged stock groups and their checksum, for the server. */
    public String buildRequest(Context context, String serverId, String userKey, String stockGroups, String verifyCode) {
        return "FUN=CLOUDSYNC;SERVER=" + serverId + ";KEY=" + userKey + ";GSTKS=" + stockGroups + ";VERIFY=" + verifyCode;
    }
    /** The login's upload of the custom lists: the app type, the GSN and the groups ("1:2330,2317@2:@"). */
    public String buildUploadRequest(Context context, int appType, String gsn, String groups, String extra) {
        return "FUN=UPLOAD;TYPE=" + appType + ";GSN=" + gsn + ";GSTKS=" + groups + (TextUtils.isEmpty(extra) ? "" : ";EXTRA=" + extra);
    }

    /** Asks for a confirmation code to be sent to the phone number, to authorize it. */
    public String buildPhoneRequest(Context context, String phone) {
        return "FUN=AUTHPHONE;PHONE=" + phone;
    }

    /** Authorizes the phone number with the code it was sent, for the user and account. */
    public String buildConfirmRequest(Context context, String phone, String code, String userId, String accountName) {
        return "FUN=AUTHCONFIRM;PHONE=" + phone + ";CODE=" + code + ";USER=" + orEmpty(userId) + ";ACCOUNT=" + orEmpty(accountName);
    }

    /** The user's prefecture (regional) alert subscriptions. */
    public String getPrefectureAlertQuery() {
        return "FUN=PREFALERT";
    }

    /** Sets alerts of a stock (empty code: the service switch): each alert's function, condition, content and status after \u0002, ended by \u0003. */
    public String getAlertSettingQuery(String code, java.util.ArrayList<com.drateto.variable.object.AlertContent> alerts) {
        StringBuilder data = new StringBuilder();
        for (com.drateto.variable.object.AlertContent alert : alerts) {
            for (String field : new String[] {alert.functionId, alert.condition, alert.content, alert.status})
                data.append('\u0002').append(orEmpty(field));
            data.append('\u0003');
        }
        return "FUN=ALERTSET;CODE=" + orEmpty(code) + ";DATA=" + data;
    }

    /** The warrants and options of a category (cat) whose target is the value. */
    public String getStockOptionCommand(String category, String value, String parameter) {
        return "FUN=STKOPT;CAT=" + orEmpty(category) + ";VALUE=" + orEmpty(value) + ";PARAM=" + orEmpty(parameter);
    }

    /** A page of analysis data (TDATA) of a stock: its template id and whether the whole page is wanted. */
    public String buildTelegramContent(String code, String market, String time, String type, String templateId, String all) {
        return "FUN=TDATA;CODE=" + code + ";MARKET=" + orEmpty(market) + ";TIME=" + orEmpty(time) + ";TYPE=" + orEmpty(type)
                + ";ID=" + orEmpty(templateId) + ";ALL=" + orEmpty(all);
    }

    public static RequestBuilder instance() {
        return getInstance();
    }

    public String build(String keyword, String fields, int start, String markets) {
        return buildSearch(keyword, fields, start, markets);
    }

    /** The products related to a stock (options, warrants, ...): the tab's kind, the stock, the product type, the page and its size. */
    public String buildInterrelatedQuery(String kind, String code, String productType, String page, String count) {
        return "FUN=RELATED;KIND=" + kind + ";CODE=" + code + ";TYPE=" + productType + ";PAGE=" + page + ";COUNT=" + count;
    }

    public String buildRequest(String marketCode, String itemCode, String tabCode, String requestType, String requestCount) {
        return buildInterrelatedQuery(tabCode, itemCode, marketCode, requestType, requestCount);
    }

    public String buildStockQuery(String listKey, int start, int count) {
        return buildPage(listKey, start, count);
    }

    /** The option series of a product since the time (all when zero) of the type, for the month (all when empty). */
    public String buildOptionQuery(String productId, String time, String type, String month) {
        return getOptionTQuery(productId, 0, 999, month);
    }

    /** Saves the custom lists on the server: the app, the lists' serial number, the groups' names and an extra value. */
    public String buildCustomListRequest(Context context, String appCode, String gsn, String groupNames, String extra) {
        return "FUN=CUSTOMLIST;APP=" + appCode + ";GSN=" + gsn + ";GNAME=" + groupNames + ";EXTRA=" + extra;
    }

    /** An after-market HTML page of the query server, by its page function ("ADRank1", ...). */
    public String getHtmlPage(String page) {
        return "FUN=GFQS;QS=" + page;
    }

    /** One of the after-market index pages ("1" to "4"). */
    public String getIndexPage(String index) {
        return getHtmlPage("ADIndex") + ";Type=" + index;
    }

    public String buildTelegram(String code, String market, String time, String type, String templateId, String all) {
        return buildTelegramContent(code, market, time, type, templateId, all);
    }

    /** A page of the warrant list that matches the parameter. */
    public String queryStockOptionList(WarrantParameter parameter) {
        return "FUN=WARRANT;" + parameter.toQuery();
    }

    /** The IPO subscriptions now listed. */
    public String getQueryParams() {
        return "FUN=SUBSCRIPTION";
    }

    /** The details of one IPO subscription. */
    public String getSubscriptionDetail(String code) {
        return getQueryParams() + ";CODE=" + code;
    }

    /** The alerts the user keeps on one IPO subscription. */
    public String getSubscriptionAlert(String code) {
        return "FUN=SUBALERT;CODE=" + code;
    }

    /** Sets the alerts of one IPO subscription: each alert key of the detail with Y (on) or N. */
    public String setSubscriptionAlert(String code, com.drateto.variable.object.DetailData data) {
        StringBuilder set = new StringBuilder();
        if (data != null && data.items != null) {
            for (com.drateto.variable.object.DetailData.Item item : data.items) {
                if (!item.hasAlert) continue;
                if (set.length() > 0) set.append(",");
                set.append(item.alertKey).append(":").append(data.alertStates != null && data.alertStates.getBoolean(item.alertKey) ? "Y" : "N");
            }
        }
        return getSubscriptionAlert(code) + ";SET=" + set;
    }

    /** Requests of the cross-day screening pages: the screens' page of matches, or one screen's changes of one kind ('D' deleted). */
    public static String buildStockPage(int[] ids, int page, int count) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return "FUN=SmartStockPage;ID=" + sb + ";PAGE=" + page + ";COUNT=" + count;
    }

    public static String buildChangePage(int id, char kind, int page, int count) {
        return "FUN=SmartChangePage;ID=" + id + ";KIND=" + kind + ";PAGE=" + page + ";COUNT=" + count;
    }
}
