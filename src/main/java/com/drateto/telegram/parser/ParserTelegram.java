package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.net.NetLog;
import app.net.TelegramResponse;

import com.drateto.variable.object.AbilityListData;
import com.drateto.variable.object.AnalysisData;
import com.drateto.variable.object.AnalysisData2;
import com.drateto.variable.object.AnalysisItem;
import com.drateto.variable.object.AbilityRow;
import com.drateto.variable.object.DetailData;
import com.drateto.variable.object.DetailResponse;
import com.drateto.variable.object.FinanceData;
import com.drateto.variable.object.ItemListResult;
import com.drateto.variable.object.LegalPersonData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.OptionData2;
import com.drateto.variable.object.PrefectureAlertData;
import com.drateto.variable.object.RankingData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockData;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.object.SubscriptionData;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.ADCompanyTypeQuoteItem;
import com.drateto.variable.object.nativeafter.ADJornalItem;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.object.nativeafter.NativeRelateWarrants;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.PMPortfolio_List;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import network.QueryResult;
import parse.ParseResult;

/**
 * Turns the content of the servers' replies and pushes into the data objects the screens read.
 * Quotes come as records ended by 0x01, each a run of fields "id 0x03 value 0x02" with four-digit
 * ids, "0000" being the stock code; fundamentals come as JSON {"root":{"rc":..,"item":[..]}}.
 */
public class ParserTelegram {
    public enum ParserType {
        QUERY, PUSH
    }

    /** The quote items of a reply (QUERY) or push (PUSH) text. */
    public static ParseResult parse(ParserType type, String text) {
        ParseResult result = new ParseResult();
        if (text == null) return result;
        for (String record : text.split("\u0001")) {
            if (record.isEmpty()) continue;
            STKItem item = new STKItem();
            for (String field : record.split("\u0002")) {
                int separator = field.indexOf('\u0003');
                if (separator > 0) setField(item, field.substring(0, separator), field.substring(separator + 1));
            }
            if (item.code != null) result.items.add(item);
            // a push is the quote after a tick: it carries that tick
            if (type == ParserType.PUSH) {
                item.ticks = new ArrayList<>();
                item.ticks.add(tickRow(item));
            }
        }
        result.count = result.totalCount = result.total = result.items.size();
        result.pageCount = result.count > 0 ? 1 : 0;
        return result;
    }

    /**
     * The items of a search reply (quote records of the stocks found) and their count (the HK market screen reads it as
     * resultCode); no items (null) when none was found, which the search screens show as no result.
     */
    public static QueryResult parseSearchResult(String text) {
        QueryResult result = new QueryResult();
        result.items = parse(ParserType.QUERY, text).items;
        result.count = result.itemCount = result.totalCount = result.resultCode = result.items.size();
        if (result.count == 0) result.items = null;
        return result;
    }

    public static QueryResult parseSearch(String text) {
        return parseSearchResult(text);
    }

    public static QueryResult parseQueryResult(String text) {
        return parseSearchResult(text);
    }

    /** The first item of a quote reply or push, or null when it holds none. */
    public static STKItem parseStock(ParserType type, byte[] data) {
        ParseResult result = parse(type, data);
        return result.items.isEmpty() ? null : result.items.get(0);
    }

    public static ParseResult parse(ParserType type, byte[] data) {
        return parse(type, text(data));
    }

    /** The fields of a record text by field id (all records merged, the later value winning). */
    public static Bundle parse(String text) {
        Bundle fields = new Bundle();
        if (text == null) return fields;
        for (String field : text.split("[\u0001\u0002]")) {
            int separator = field.indexOf('\u0003');
            if (separator > 0) fields.putString(field.substring(0, separator), field.substring(separator + 1));
        }
        return fields;
    }

    /**
     * A file reply: NAME (bytes 0-20), VERSION (bytes 21-35), STATUS (byte 36: 0 unchanged, 1
     * updated, 2 no such file) and DATA, the file from byte 41.
     */
    public static Bundle parseFile(byte[] data) {
        Bundle file = new Bundle();
        if (data == null || data.length < 41) {
            file.putByte("STATUS", (byte) 2);
            return file;
        }
        file.putString("NAME", new String(data, 0, 21, StandardCharsets.UTF_8).trim());
        file.putByteArray("VERSION", java.util.Arrays.copyOfRange(data, 21, 36));
        file.putByte("STATUS", data[36]);
        if (data.length > 41) file.putByteArray("DATA", java.util.Arrays.copyOfRange(data, 41, data.length));
        return file;
    }

    public static Bundle parseFileData(byte[] data) {
        return parseFile(data);
    }

    public static Bundle parseFile(String text) {
        return parseFile(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the item's field for a four-digit field id (the code, price, change and change % under each name the screens read); ids without a field go to extraData. */
    static void setField(STKItem item, String id, String value) {
        switch (id) {
            case "0000": item.code = item.productId = item.stockId = value; break;
            case "0001": item.name = item.productName = item.stockName = value; break;
            case "0002": item.market = value; break;
            case "0003": item.marketType = item.productType = item.type = value; break;
            case "0004":
                item.dateTime = value;
                // the deal's time, HHmmss at its end, as the screens read it (hour, minute, second)
                if (value != null && value.length() >= 6) {
                    String hms = value.substring(value.length() - 6);
                    item.hour = hms.substring(0, 2);
                    item.minute = hms.substring(2, 4);
                    item.second = hms.substring(4);
                }
                break;
            case "0005": item.price = item.deal = item.currentPrice = item.closePrice = value; break;
            case "0006": item.openPrice = value; break;
            case "0007": item.highPrice = value; break;
            case "0008": item.lowPrice = value; break;
            case "0009": item.upDown = item.updnPrice = value; break;
            case "0010": item.upDownRate = item.rangeValue = value; break;
            case "0011": item.totalVolume = value; break;
            case "0012": item.yClose = value; break;
            case "0013": item.volume = value; break;
            case "0014": item.changeSum = value; break;
            case "0015":
                // the trading day, yyyyMMdd
                item.date = value;
                if (value.length() == 8) {
                    item.month = value.substring(4, 6);
                    item.day = value.substring(6);
                }
                break;
            // the best bid and ask, none ("") before a tick that gives them
            case "0016": item.buy = value.isEmpty() ? null : value; break;
            case "0017": item.sell = value.isEmpty() ? null : value; break;
            case "0018": item.piecemealBuy = value; break;
            case "0019": item.piecemealSell = value; break;
            case "0020": item.piecemealDealPrice = value; break;
            case "0021": item.piecemealDealCount = value; break;
            // the change's direction (+ up, - down, * limit up, / limit down)
            case "0022": item.upDownFlag = value; break;
            default:
                if (item.extraData == null) item.extraData = new Bundle();
                item.extraData.putString(id, value);
        }
    }

    /** The "root" object of a JSON reply, or null when the content is not one. */
    static JSONObject root(String content) {
        try {
            return new JSONObject(content).getJSONObject("root");
        } catch (Exception e) {
            return null;
        }
    }

    static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** The return code "rc" of a JSON reply ("000" = success), or "" when it has none. */
    public static String getReturnCode(String content) {
        JSONObject root = root(content);
        return root == null ? "" : root.optString("rc");
    }

    public static String getReturnCode(byte[] data) {
        return getReturnCode(text(data));
    }

    /** Logs the message "msg" that a JSON reply carries. */
    public static void showReturnMessage(byte[] data) {
        JSONObject root = root(text(data));
        if (root != null && root.has("msg")) NetLog.log(root.optString("msg"));
    }

    /**
     * The login reply: each field of its JSON root as a string, CODE as an int (0 ok, 888 ok and
     * skipped, 502 web alert, 507 update) and MARKET as the array of its comma-separated markets.
     */
    public static Bundle parseLogin(Context context, byte[] data) {
        Bundle bundle = new Bundle();
        JSONObject root = root(text(data));
        if (root == null) {
            bundle.putInt("CODE", -1);
            bundle.putString("MSG", "");
            return bundle;
        }
        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = root.optString(key);
            if (key.equals("CODE")) bundle.putInt(key, root.optInt(key, -1));
            else if (key.equals("MARKET")) bundle.putStringArray(key, value.isEmpty() ? new String[0] : value.split(","));
            else bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * The series of a financial report: its rows are periods ("date" like "2023Q4", newest first), a row with
     * "total" holding year-to-date figures; a row's other fields are its subjects in order, those named "pic…" the
     * chart's, "rate…" the ratios', the others the table's. For each kind {quarters, year to date}: table, chart,
     * ratios; without "total" rows the year to date is the sum of the year's quarters up to each. Null without rows.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<NativeProfitLossItem>[] report(String content) {
        JSONObject root = root(content);
        JSONArray items = root == null ? null : root.optJSONArray("item");
        if (items == null) return null;
        ArrayList<NativeProfitLossItem>[] series = new ArrayList[6];
        String[] kinds = {"", "pic", "rate"};
        for (int k = 0; k < 3; k++) {
            series[2 * k] = new ArrayList<>();
            series[2 * k + 1] = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject row = items.optJSONObject(i);
                // the report popup's rows (全部) of the same reply carry no date
                if (!row.has("date")) continue;
                NativeProfitLossItem item = new NativeProfitLossItem();
                item.quarter = row.optString("date");
                ArrayList<String> values = new ArrayList<>();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    boolean pic = key.startsWith("pic"), rate = key.startsWith("rate");
                    if (!key.equals("date") && !key.equals("total") && (k == 1 ? pic : k == 2 ? rate : !pic && !rate)) values.add(row.optString(key));
                }
                item.data = values.toArray(new String[0]);
                item.dataUnitStr = new String[item.data.length];
                java.util.Arrays.fill(item.dataUnitStr, "");
                series[2 * k + (row.has("total") ? 1 : 0)].add(item);
            }
            if (series[2 * k + 1].isEmpty()) series[2 * k + 1] = yearToDate(series[2 * k]);
        }
        return series;
    }

    /** Year-to-date sums: each quarter plus the earlier quarters of its year (rows are newest first). */
    private static ArrayList<NativeProfitLossItem> yearToDate(ArrayList<NativeProfitLossItem> quarters) {
        ArrayList<NativeProfitLossItem> totals = new ArrayList<>();
        for (int i = 0; i < quarters.size(); i++) {
            NativeProfitLossItem quarter = quarters.get(i), total = new NativeProfitLossItem();
            String year = quarter.quarter.length() >= 4 ? quarter.quarter.substring(0, 4) : quarter.quarter;
            total.quarter = quarter.quarter;
            total.data = new String[quarter.data.length];
            total.dataUnitStr = quarter.dataUnitStr;
            for (int j = 0; j < total.data.length; j++) {
                double sum = 0;
                boolean whole = true;
                for (int k = i; k < quarters.size() && quarters.get(k).quarter.startsWith(year) && j < quarters.get(k).data.length; k++) {
                    double v = Double.parseDouble(quarters.get(k).data[j]);
                    whole &= quarters.get(k).data[j].indexOf('.') < 0;
                    sum += v;
                }
                total.data[j] = whole ? String.valueOf((long) sum) : String.format(Locale.US, "%.2f", sum);
            }
            totals.add(total);
        }
        return totals;
    }

    /** A financial report reply (see report): quarterly (_unit_q) and year-to-date (_total) series of the table and the chart; null when it holds no rows. */
    public static NativeProfitLoss parseProfitLoss(String content) {
        ArrayList<NativeProfitLossItem>[] series = report(content);
        if (series == null) return null;
        NativeProfitLoss report = new NativeProfitLoss();
        report.list_unit_q = series[0];
        report.list_total = series[1];
        report.pic_unit_q = series[2];
        report.pic_total = series[3];
        return report;
    }

    /** A balance sheet or ratio reply: as parseProfitLoss, with the ratio series (rate_*); amounts or percents as the request's type asked. */
    public static NativeBalanceSheet parseBalanceSheet(String content, boolean amounts) {
        ArrayList<NativeProfitLossItem>[] series = report(content);
        if (series == null) return null;
        NativeBalanceSheet sheet = new NativeBalanceSheet();
        sheet.list_unit_q = series[0];
        sheet.list_total = series[1];
        sheet.pic_unit_q = series[2];
        sheet.pic_total = series[3];
        sheet.rate_unit_q = series[4];
        sheet.rate_total = series[5];
        return sheet;
    }

    /** The return code of a reply header: its code as three digits ("000" = success). */
    public static String getReturnCode(TelegramResponse.ResponseHeader header) {
        return header == null ? "" : String.format(Locale.US, "%03d", header.code);
    }

    public static void showReturnMessage(TelegramResponse.ResponseHeader header) {
        if (header != null) NetLog.log("return code " + getReturnCode(header));
    }

    public static String parseResultCode(String content) {
        return getReturnCode(content);
    }

    public static String parseResultCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String parseReturnCode(String content) {
        return getReturnCode(content);
    }

    public static String parseReturnCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String getStatusCode(String content) {
        return getReturnCode(content);
    }

    public static String getStatusCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String parseStatusCode(String content) {
        return getReturnCode(content);
    }

    public static String parseStatusCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String getErrorCode(String content) {
        return getReturnCode(content);
    }

    public static String getErrorCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String parseErrorCode(String content) {
        return getReturnCode(content);
    }

    public static String parseErrorCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String getStateCode(String content) {
        return getReturnCode(content);
    }

    public static String getStateCode(byte[] data) {
        return getReturnCode(data);
    }

    public static String getStatusCode(TelegramResponse.ResponseHeader header) {
        return getReturnCode(header);
    }

    /** The JSON root of a reply as an object of the class, fields by name; null when there is no root. */
    private static <T> T object(String content, Class<T> type) {
        JSONObject root = root(content);
        return root == null ? null : new Gson().fromJson(root.toString(), type);
    }

    /** The fields of each row ("item") of a JSON reply, in order. */
    private static ArrayList<java.util.LinkedHashMap<String, String>> rows(String content) {
        JSONObject root = root(content);
        JSONArray items = root == null ? null : root.optJSONArray("item");
        ArrayList<java.util.LinkedHashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            java.util.LinkedHashMap<String, String> row = new java.util.LinkedHashMap<>();
            for (Iterator<String> keys = items.optJSONObject(i).keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, items.optJSONObject(i).optString(key));
            }
            rows.add(row);
        }
        return rows;
    }

    /** The rows ("item") of a JSON reply as objects of the class; empty when there are none. */
    private static <T> ArrayList<T> list(String content, Class<T> type) {
        JSONObject root = root(content);
        JSONArray items = root == null ? null : root.optJSONArray("item");
        if (items == null) return new ArrayList<>();
        return new Gson().fromJson(items.toString(), TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /** The rows ("item") of a JSON reply, each as the values of its fields in order. */
    public static String[][] parseNewsList(String content) {
        JSONObject root = root(content);
        JSONArray items = root == null ? null : root.optJSONArray("item");
        if (items == null) return new String[0][];
        String[][] rows = new String[items.length()][];
        for (int i = 0; i < rows.length; i++) {
            JSONObject row = items.optJSONObject(i);
            ArrayList<String> values = new ArrayList<>();
            if (row != null) for (Iterator<String> keys = row.keys(); keys.hasNext(); ) values.add(row.optString(keys.next()));
            rows[i] = values.toArray(new String[0]);
        }
        return rows;
    }

    public static String[][] parseNewsList(byte[] data) {
        return parseNewsList(text(data));
    }

    public static String[][] parseNews(byte[] data) {
        return parseNewsList(text(data));
    }

    public static ArrayList<NativeDividenditem> parseDividendList(String content) {
        return list(content, NativeDividenditem.class);
    }

    /** The treasury stock resolutions: each row's date and its other fields as the resolution's items. */
    public static ArrayList<NativeBuyTreasuryStockObject> parseBuyTreasuryStock(String content) {
        ArrayList<NativeBuyTreasuryStockObject> resolutions = new ArrayList<>();
        for (java.util.LinkedHashMap<String, String> row : rows(content)) {
            NativeBuyTreasuryStockObject resolution = new NativeBuyTreasuryStockObject();
            resolution.date = row.remove("date");
            resolution.item = items(row);
            resolutions.add(resolution);
        }
        return resolutions;
    }

    /** A row's fields as items (key the field's name, content its value), in order. */
    private static ArrayList<ADJornalItem> items(java.util.Map<String, String> row) {
        ArrayList<ADJornalItem> items = new ArrayList<>();
        for (java.util.Map.Entry<String, String> field : row.entrySet()) {
            ADJornalItem item = new ADJornalItem();
            item.key = field.getKey();
            item.content = field.getValue();
            items.add(item);
        }
        return items;
    }

    /** The directors' pledges or transfers: the rows grouped by their "year", in order. */
    public static ArrayList<NativeDirectorQualityList> parseDirectorQualityList(String content) {
        ArrayList<NativeDirectorQualityList> years = new ArrayList<>();
        JSONObject root = root(content);
        JSONArray items = root == null ? null : root.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            String year = items.optJSONObject(i).optString("year");
            if (years.isEmpty() || !years.get(years.size() - 1).date.equals(year)) {
                NativeDirectorQualityList group = new NativeDirectorQualityList();
                group.date = year;
                group.item = new ArrayList<>();
                years.add(group);
            }
            years.get(years.size() - 1).item.add(new Gson().fromJson(items.optJSONObject(i).toString(), NativeDirectorQualityList.Director.class));
        }
        return years;
    }

    public static ArrayList<NativeDirectorQualityList> parseDirectorQuality(String content) {
        return parseDirectorQualityList(content);
    }

    /** The monthly revenue rows ("item", months newest first, date yyyy/MM) grouped into years, newest first. */
    public static ArrayList<NativeMISMonthIncome> parseMonthIncome(String content) {
        ArrayList<NativeMISMonthIncome> years = new ArrayList<>();
        for (NativeMISMonthIncomeItem month : list(content, NativeMISMonthIncomeItem.class)) {
            // the report popup's months (全部) of the same reply, by their name
            if (month.name != null) continue;
            String year = month.date.substring(0, 4);
            if (years.isEmpty() || !years.get(years.size() - 1).year.equals(year)) {
                NativeMISMonthIncome income = new NativeMISMonthIncome();
                income.year = year;
                income.items = new ArrayList<>();
                years.add(income);
            }
            years.get(years.size() - 1).items.add(month);
        }
        return years;
    }

    /** The company's events: each row's date, event and its other fields as the event's details. */
    public static ArrayList<ADJornal> parseADJornal(String content) {
        ArrayList<ADJornal> events = new ArrayList<>();
        for (java.util.LinkedHashMap<String, String> row : rows(content)) {
            ADJornal event = new ADJornal();
            event.date = row.remove("date");
            event.event = row.remove("event");
            event.item = items(row);
            events.add(event);
        }
        return events;
    }

    public static NativeSpNewDealer parseSpNewDealer(String content) {
        return object(content, NativeSpNewDealer.class);
    }

    /**
     * The company's data: the values of its rows in order, a row's "part" naming the list (none the company's data,
     * "contact" its contact information, "industry" a market's industries: marketName, type... the names and code...
     * the category codes of their quote lists).
     */
    public static ADCompany parseCompany(String content) {
        ADCompany company = new ADCompany();
        company.item_company = new ArrayList<>();
        company.item_communication = new ArrayList<>();
        company.item_type_quote = new ArrayList<>();
        for (java.util.LinkedHashMap<String, String> row : rows(content)) {
            String part = row.remove("part");
            if ("industry".equals(part)) {
                ADCompanyTypeQuoteItem market = new ADCompanyTypeQuoteItem();
                market.marketName = row.get("marketName");
                market.typeNames = new ArrayList<>();
                market.typeQuoteCodes = new ArrayList<>();
                for (java.util.Map.Entry<String, String> field : row.entrySet()) {
                    if (field.getKey().startsWith("type")) market.typeNames.add(field.getValue());
                    else if (field.getKey().startsWith("code")) market.typeQuoteCodes.add(field.getValue());
                }
                company.item_type_quote.add(market);
            } else {
                ("contact".equals(part) ? company.item_communication : company.item_company).addAll(row.values());
            }
        }
        return company;
    }

    public static NativeInvestInfo parseInvestInfo(String content) {
        return object(content, NativeInvestInfo.class);
    }

    public static NativeSupportPress parseNativeSupportPress(String content) {
        return object(content, NativeSupportPress.class);
    }

    public static NativeSpNewPHold parseSpNewPHold(String content) {
        return object(content, NativeSpNewPHold.class);
    }

    /**
     * The product revenue rows ("item": date yyyyMM, itemName, money, rate %; months newest first) grouped into months;
     * the newest month's date, its total and its change from the month before in percent.
     */
    public static PMPortfolio parsePMPortfolio(String content) {
        PMPortfolio portfolio = new PMPortfolio();
        portfolio.items = new ArrayList<>();
        double[] totals = new double[2];
        for (PMPortfolio_List product : list(content, PMPortfolio_List.class)) {
            if (portfolio.items.isEmpty() || !portfolio.items.get(portfolio.items.size() - 1).list.get(0).date.equals(product.date)) {
                PMPortfolio.Group month = new PMPortfolio.Group();
                month.list = new ArrayList<>();
                portfolio.items.add(month);
            }
            portfolio.items.get(portfolio.items.size() - 1).list.add(product);
            if (portfolio.items.size() <= 2) totals[portfolio.items.size() - 1] += Double.parseDouble(product.money);
        }
        if (portfolio.items.isEmpty()) return portfolio;
        portfolio.date = portfolio.items.get(0).list.get(0).date;
        portfolio.totalMoney = String.valueOf((long) totals[0]);
        portfolio.monthAddRate = totals[1] == 0 ? "--" : String.format(Locale.US, "%.2f%%", (totals[0] - totals[1]) * 100 / totals[1]);
        return portfolio;
    }

    /** A ranking: its count and the items of each side (leftItems, rightItems), each by its text fields; none without a root. */
    public static RankingData parseRanking(String content) {
        JSONObject root = root(content);
        RankingData ranking = new RankingData();
        ranking.leftItems = new ArrayList<>();
        ranking.rightItems = new ArrayList<>();
        ranking.count = root == null ? 0 : root.optInt("count");
        for (int i = 0; i < ranking.count; i++) {
            ranking.leftItems.add(STKItem.parse(root.optJSONArray("leftItems").optJSONObject(i).toString()));
            ranking.rightItems.add(STKItem.parse(root.optJSONArray("rightItems").optJSONObject(i).toString()));
        }
        return ranking;
    }

    /**
     * A stock's related products: its option product (Opt_code, "0" none), its futures (feature_code, comma-separated,
     * "0" none) and its warrants (the rows; null without).
     */
    public static NativeRelateWarrantsList parseRelateWarrants(String content) {
        JSONObject root = root(content);
        if (root == null) return null;
        NativeRelateWarrantsList products = new NativeRelateWarrantsList();
        products.Opt_code = root.optString("Opt_code", "0");
        products.feature_code = root.optString("feature_code", "0").split(",");
        products.list = list(content, NativeRelateWarrants.class);
        if (products.list.isEmpty()) products.list = null;
        return products;
    }

    /** The buy/sell ability rows ("item") of a reply. */
    public static AbilityListData parseAbilityList(String content) {
        AbilityListData data = new AbilityListData();
        data.rows = list(content, AbilityRow.class);
        return data;
    }

    public static StockData parseSecuritiesStock(String content) {
        return object(content, StockData.class);
    }

    /** The detail rows of a subscription; ALERT_KEYS takes each row's alert key, and no alert is on yet. */
    public static DetailData parseSubscriptionDetail(String content) {
        DetailData data = object(content, DetailData.class);
        if (data != null && data.items != null) {
            data.alertStates = new Bundle();
            DetailData.ALERT_KEYS = new String[data.items.size()];
            for (int i = 0; i < data.items.size(); i++) DetailData.ALERT_KEYS[i] = data.items.get(i).alertKey;
        }
        return data;
    }

    public static DetailData parseDetail(String content) {
        return parseSubscriptionDetail(content);
    }

    public static DetailResponse parseSubscriptionAlert(String content) {
        return object(content, DetailResponse.class);
    }

    public static AnalysisData parseAnalysis(String content) {
        return object(content, AnalysisData.class);
    }

    /** The fund analysis rows ("item") of a reply. */
    public static AnalysisData2 parseAnalysisData(byte[] data) {
        AnalysisData2 analysis = new AnalysisData2();
        analysis.items = list(text(data), AnalysisItem.class);
        return analysis;
    }

    public static FinanceData parseFinance(String content) {
        return object(content, FinanceData.class);
    }

    public static LegalPersonData parseLegalPerson(String content) {
        return object(content, LegalPersonData.class);
    }

    public static PrefectureAlertData parsePrefectureAlert(String content) {
        return object(content, PrefectureAlertData.class);
    }

    public static SubscriptionData parseSubscriptionData(String content) {
        return object(content, SubscriptionData.class);
    }

    /** A search reply's records (code, name, market) as the found items; none found: null, as the search screen reads it. */
    public static ItemListResult parseItemList(String content) {
        ItemListResult result = new ItemListResult();
        result.items = parse(ParserType.QUERY, content).items;
        if (result.items.isEmpty()) result.items = null;
        return result;
    }

    /**
     * Tick records (newest first; fields 0004 time, 0005 price, 0011 total volume, 0013 volume): rows
     * {time, bid, ask, price, total volume}, as the tick row views read them, and items, with the largest volume. The odd-lot flag changes nothing in the layout.
     */
    /** A tick as the tick lists read it: its time, bid, ask, price, total volume, change and its own volume. */
    static String[] tickRow(STKItem tick) {
        return new String[] {tick.dateTime, tick.buy, tick.sell, tick.price, tick.totalVolume, tick.upDown, tick.volume};
    }

    public static TickData parseTick(String text, boolean oddLot) {
        TickData ticks = new TickData();
        ticks.items = new ArrayList<>();
        ticks.rows = new ArrayList<>();
        long maxVolume = 0;
        for (STKItem tick : parse(ParserType.QUERY, text).items) {
            TickItem item = new TickItem();
            item.price = item.priceText = item.priceValue = tick.price;
            item.volume = item.volumeText = item.volumeValue = tick.volume;
            ticks.items.add(item);
            ticks.rows.add(tickRow(tick));
            try {
                maxVolume = Math.max(maxVolume, Long.parseLong(tick.volume));
            } catch (NumberFormatException e) {
                // a tick without a volume does not count
            }
        }
        ticks.count = ticks.total = ticks.items.size();
        ticks.lastIndex = ticks.count - 1;
        ticks.maxVolume = maxVolume;
        return ticks;
    }

    public static TickData parseETick(String text) {
        return parseTick(text, true);
    }

    public static TickData parseTicks(String text, boolean oddLot) {
        return parseTick(text, oddLot);
    }

    public static TickData parseTicks(byte[] data, boolean oddLot) {
        return parseTick(text(data), oddLot);
    }

    public static TickData parseDealData(String text) {
        return parseTick(text, false);
    }

    public static TickData parseDealData(byte[] data) {
        return parseTick(text(data), false);
    }

    /** The price-volume table: the volume traded at each price of the ticks, highest price first. */
    public static TickData parseMinutePrice(String text) {
        TickData ticks = parseTick(text, false);
        java.util.TreeMap<Double, TickItem> levels = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        long maxVolume = 0;
        for (TickItem tick : ticks.items) {
            TickItem level = levels.get(Double.parseDouble(tick.price));
            if (level == null) {
                levels.put(Double.parseDouble(tick.price), level = new TickItem());
                level.price = level.priceText = level.priceValue = tick.price;
                level.volume = "0";
            }
            try {
                level.volume = level.volumeText = level.volumeValue = Long.toString(Long.parseLong(level.volume) + Long.parseLong(tick.volume));
            } catch (NumberFormatException e) {
                // a tick without a volume adds nothing
            }
            maxVolume = Math.max(maxVolume, Long.parseLong(level.volume));
        }
        ticks.items = new ArrayList<>(levels.values());
        ticks.count = ticks.total = ticks.items.size();
        ticks.lastIndex = ticks.count - 1;
        ticks.maxVolume = maxVolume;
        return ticks;
    }

    public static TickData parseMinutePrice(byte[] data) {
        return parseMinutePrice(text(data));
    }

    public static TickData parseTickData(byte[] data, STKItem stock) {
        return parseTick(text(data), false);
    }

    public static TickData parseTickWithStock(byte[] data, STKItem stock) {
        return parseTick(text(data), false);
    }

    public static TickData parseRdxTicks(byte[] data, STKItem stock) {
        return parseTick(text(data), false);
    }

    public static TickData parseRdxMinutePrice(byte[] data, STKItem stock) {
        return parseMinutePrice(text(data));
    }

    /** The stocks of a search or query reply (quote records) as rows: code, name, market type, type and category. */
    public static OptionData2 parseSearchResult(String text, boolean full) {
        OptionData2 data = new OptionData2();
        data.items = data.list = data.rows = data.stockRows = new ArrayList<>();
        for (STKItem item : parse(ParserType.QUERY, text).items) {
            StockRow2 row = new StockRow2();
            row.code = item.code;
            row.name = item.name;
            row.marketType = item.marketType;
            row.type = item.type;
            row.category = item.category;
            data.items.add(row);
        }
        return data;
    }

    public static OptionData2 parseSearchData(String text, boolean full) {
        return parseSearchResult(text, full);
    }

    public static OptionData2 parseStockData(String text, boolean full) {
        return parseSearchResult(text, full);
    }

    public static OptionData2 parseSearchDataB(String content) {
        return parseSearchResultTypeB(content);
    }

    /** The "content" text of a JSON reply (a message's body), "" when it has none. */
    public static String getContent(byte[] data) {
        JSONObject root = root(text(data));
        return root == null ? "" : root.optString("content");
    }

    public static String[][] parseOwnerDistribution(String content) {
        return parseNewsList(content);
    }

    /** A type B search reply (JSON rows), as parseSearchResultTypeB. */
    public static OptionData2 parseSearchList(String content) {
        return parseSearchResultTypeB(content);
    }

    /** The products related to a stock (options, warrants) of a JSON reply. */
    public static OptionData2 parseInterrelatedTypeB(String content) {
        return object(content, OptionData2.class);
    }

    public static OptionData2 parseInterrelated(String content, boolean full) {
        return parseInterrelatedTypeB(content);
    }

    public static OptionData2 parseSearchResultTypeB(String content) {
        return parseInterrelatedTypeB(content);
    }

    public static OptionData2 parseOption(String content, String code, String name) {
        return parseInterrelatedTypeB(content);
    }

    public static OptionData2 parseOptionList(String content, String code, String name) {
        return parseInterrelatedTypeB(content);
    }

    public static ParseResult parseStockList(ParserType type, String text) {
        return parse(type, text);
    }

    /** A successful reply's header: its return code is logged. */
    public static void handleRawPayload(TelegramResponse.ResponseHeader header) {
        showReturnMessage(header);
    }

    /**
     * An option chain of one month, JSON {"root":{"code":..,"month":..,"months":["<code>Opt<month>",..],"strikePrices":[..],
     * "callCodes":[..],"putCodes":[..],"underlying":{quote},"options":{"<code>":{quote},..}}}, each quote the fields of a quote
     * record by their ids ("0000" the code); null when the reply holds no chain.
     */
    public static OptionData parseOptionData(String content) {
        JSONObject root = root(content);
        JSONObject options = root == null ? null : root.optJSONObject("options");
        if (options == null) return null;
        OptionData data = new OptionData();
        data.code = root.optString("code");
        data.month = root.optString("month");
        data.months = strings(root.optJSONArray("months"));
        data.strikePrices = strings(root.optJSONArray("strikePrices"));
        data.callCodes = strings(root.optJSONArray("callCodes"));
        data.putCodes = strings(root.optJSONArray("putCodes"));
        data.setUnderlying(quote(root.optJSONObject("underlying")));
        for (Iterator<String> codes = options.keys(); codes.hasNext(); ) {
            String code = codes.next();
            data.putItem(code, quote(options.optJSONObject(code)));
        }
        return data;
    }

    private static String[] strings(JSONArray array) {
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) values[i] = array.optString(i);
        return values;
    }

    /** A quote item of its fields by id. */
    private static STKItem quote(JSONObject fields) {
        STKItem item = new STKItem();
        for (Iterator<String> ids = fields == null ? java.util.Collections.emptyIterator() : fields.keys(); ids.hasNext(); ) {
            String id = ids.next();
            setField(item, id, fields.optString(id));
        }
        return item;
    }

    public static StockData parseStockData(String content) {
        return parseSecuritiesStock(content);
    }

    /**
     * The price alerts of a reply, JSON {"root":{"rc":..,"item":[{"code":..,...},..]}}: by stock code, each alert's
     * fields as a HashMap (Serializable); a stock with no alert has no entry.
     */
    public static Bundle parseAlert(String content) {
        Bundle alerts = new Bundle();
        JSONObject root = root(content);
        org.json.JSONArray items = root == null ? null : root.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.optString("code").isEmpty()) continue;
            java.util.HashMap<String, String> fields = new java.util.HashMap<>();
            for (java.util.Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, item.optString(key));
            }
            alerts.putSerializable(item.optString("code"), fields);
        }
        return alerts;
    }

    /**
     * The alert conditions of a reply, JSON items {"code":..,"cond":"type_value__count,..."}: by stock code, an
     * ArrayList of Bundles with ConditionType, ConditionValue and ConditionCount; a stock with no condition has no entry.
     */
    public static Bundle parseAlertConditions(String content) {
        Bundle alerts = new Bundle();
        JSONObject root = root(content);
        org.json.JSONArray items = root == null ? null : root.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            ArrayList<Bundle> conditions = new ArrayList<>();
            for (String condition : item == null ? new String[0] : item.optString("cond").split(",")) {
                String[] parts = condition.split("__", 2), typeValue = parts[0].split("_", 2);
                if (condition.isEmpty() || parts.length < 2 || typeValue.length < 2) continue;
                Bundle bundle = new Bundle();
                bundle.putString("ConditionType", typeValue[0]);
                bundle.putString("ConditionValue", typeValue[1]);
                bundle.putString("ConditionCount", parts[1]);
                conditions.add(bundle);
            }
            if (!conditions.isEmpty()) alerts.putParcelableArrayList(item.optString("code"), conditions);
        }
        return alerts;
    }

    /** All the alerts of a reply (as parseAlertConditions), with the stocks' codes and names in the reply's order as CODE and NAME; none when it has no alert. */
    public static Bundle parseAlertList(String content) {
        Bundle alerts = parseAlertConditions(content);
        java.util.LinkedHashMap<String, String> names = new java.util.LinkedHashMap<>();
        JSONObject root = root(content);
        org.json.JSONArray items = root == null ? null : root.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && alerts.containsKey(item.optString("code"))) names.putIfAbsent(item.optString("code"), item.optString("name"));
        }
        if (!names.isEmpty()) {
            alerts.putStringArray("CODE", names.keySet().toArray(new String[0]));
            alerts.putStringArray("NAME", names.values().toArray(new String[0]));
        }
        return alerts;
    }

    public static Bundle parseAltAlert(String content) {
        return parseAlert(content);
    }

    public static Bundle parseAlertSettings(String content) {
        return parseAlert(content);
    }

    public static Bundle parseFeAlertSettings(String content) {
        return parseAlert(content);
    }

    public static Bundle parseAlertData(byte[] data) {
        return parseAlert(text(data));
    }

    /** A quote reply already decoded to text. */
    public static ParseResult parseStock(ParserType type, String text) {
        return parse(type, text);
    }

    /**
     * A real-time diagram reply, JSON {"root":{"rc":..,"code":..,"marker":..,"count":..,"unitType":..,"year":..,
     * "month":..,"day":..,"ranges":["HHmmHHmm",..],"item":[{"idx":..,"time":"HHmm","deal":..,"vol":..,"open":..,
     * "high":..,"low":..},..]}}: one series of the stock (its code when the reply names none), in the reply's order.
     */
    public static ArrayList<com.drateto.variable.object.NCData> parseNcData(STKItem stock, byte[] data) {
        ArrayList<com.drateto.variable.object.NCData> series = new ArrayList<>();
        JSONObject root = root(text(data));
        if (root == null) return series;
        com.drateto.variable.object.NCData nc = new com.drateto.variable.object.NCData();
        nc.code = root.optString("code", stock == null ? "" : stock.code);
        nc.queryMarker = root.optString("marker");
        nc.queryCount = root.optString("count");
        nc.volumeUnitType = root.optString("unitType");
        nc.year = root.optString("year");
        nc.month = root.optString("month");
        nc.day = root.optString("day");
        nc.timeRanges = new ArrayList<>();
        org.json.JSONArray ranges = root.optJSONArray("ranges");
        for (int i = 0; ranges != null && i < ranges.length(); i++) nc.timeRanges.add(ranges.optString(i));
        nc.indexes = new ArrayList<>();
        nc.times = new ArrayList<>();
        nc.dealValues = new ArrayList<>();
        nc.dealTexts = new ArrayList<>();
        nc.volumes = new ArrayList<>();
        nc.volumeTexts = new ArrayList<>();
        nc.openValues = new ArrayList<>();
        nc.highValues = new ArrayList<>();
        nc.lowValues = new ArrayList<>();
        nc.prices = new ArrayList<>();
        org.json.JSONArray items = root.optJSONArray("item");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject point = items.optJSONObject(i);
            if (point == null) continue;
            String deal = point.optString("deal");
            nc.indexes.add(point.optInt("idx", nc.indexes.size() + 1));
            nc.times.add(point.optString("time"));
            nc.dealTexts.add(deal);
            nc.prices.add(deal);
            nc.dealValues.add(point.optDouble("deal", Double.NaN));
            nc.volumeTexts.add(point.optString("vol", "0"));
            nc.volumes.add((float) point.optDouble("vol", 0));
            nc.openValues.add(point.optDouble("open", Double.NaN));
            nc.highValues.add(point.optDouble("high", Double.NaN));
            nc.lowValues.add(point.optDouble("low", Double.NaN));
        }
        nc.dataCount = String.valueOf(nc.indexes.size());
        series.add(nc);
        return series;
    }
}
