package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import app.net.NetLog;

import com.drateto.variable.object.STKItem;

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
        }
        result.count = result.totalCount = result.items.size();
        result.pageCount = result.count > 0 ? 1 : 0;
        return result;
    }

    /** Sets the item's field for a four-digit field id; ids without a field go to extraData. */
    static void setField(STKItem item, String id, String value) {
        switch (id) {
            case "0000": item.code = value; break;
            case "0001": item.name = value; break;
            case "0002": item.market = value; break;
            case "0003": item.marketType = value; break;
            case "0004": item.dateTime = value; break;
            case "0005": item.price = value; break;
            case "0006": item.openPrice = value; break;
            case "0007": item.highPrice = value; break;
            case "0008": item.lowPrice = value; break;
            case "0009": item.upDown = value; break;
            case "0010": item.upDownRate = value; break;
            case "0011": item.totalVolume = value; break;
            case "0012": item.yClose = value; break;
            case "0013": item.volume = value; break;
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
}
