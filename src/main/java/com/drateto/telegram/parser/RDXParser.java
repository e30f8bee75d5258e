package com.drateto.telegram.parser;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.NativeCMPointAgentData;
import com.drateto.variable.object.nativeafter.NativeCMPointFocusData;
import com.drateto.variable.object.nativeafter.NativeCMPointFocusTotalData;
import com.drateto.variable.object.nativeafter.NativeCMPointTotalData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import parse.ParseResult;

/**
 * Parser of the RDX replies: the same records as the quote server's (ended by 0x01, fields "id
 * 0x03 value 0x02"), pages of records, and change sets applied to a kept snapshot.
 */
public class RDXParser {
    public enum ParserType {
        QUERY, PUSH
    }

    public static ParseResult parse(ParserType type, String text) {
        return ParserTelegram.parse(type == ParserType.PUSH ? ParserTelegram.ParserType.PUSH : ParserTelegram.ParserType.QUERY, text);
    }

    /** A page of rows: the first record holds page, pageSize, totalPages and totalCount; each later one a row of its values. */
    public static PageResult parse(String text) {
        PageResult page = new PageResult();
        if (text == null) return page;
        String[] records = text.split("\u0001");
        for (int r = 0; r < records.length; r++) {
            if (records[r].isEmpty()) continue;
            ArrayList<String> values = new ArrayList<>();
            for (String field : records[r].split("\u0002")) {
                int separator = field.indexOf('\u0003');
                if (separator < 0) continue;
                String name = field.substring(0, separator), value = field.substring(separator + 1);
                if (r == 0 && name.equals("page")) page.page = value;
                else if (r == 0 && name.equals("pageSize")) page.pageSize = value;
                else if (r == 0 && name.equals("totalPages")) page.totalPages = value;
                else if (r == 0 && name.equals("totalCount")) page.totalCount = value;
                else values.add(value);
            }
            if (!values.isEmpty()) page.rows.add(values.toArray(new String[0]));
        }
        return page;
    }

    public static NativeCMPointTotalData parseCMPoint(String content) {
        return json(content, NativeCMPointTotalData.class);
    }

    /** The focus brokers: the reply's date and its rows (brokers) grouped by their status (the attribute), three a status. */
    public static NativeCMPointFocusTotalData parseCMPointFocus(String content) {
        NativeCMPointFocusTotalData focus = json(content, NativeCMPointFocusTotalData.class);
        if (focus == null) return null;
        focus.focusDatas = new ArrayList<>();
        java.util.LinkedHashMap<String, ArrayList<NativeCMPointAgentData>> statuses = new java.util.LinkedHashMap<>();
        org.json.JSONArray rows = ParserTelegram.root(content).optJSONArray("item");
        for (int i = 0; rows != null && i < rows.length(); i++)
            statuses.computeIfAbsent(rows.optJSONObject(i).optString("status"), k -> new ArrayList<>())
                    .add(new Gson().fromJson(rows.optJSONObject(i).toString(), NativeCMPointAgentData.class));
        for (java.util.Map.Entry<String, ArrayList<NativeCMPointAgentData>> status : statuses.entrySet()) {
            NativeCMPointFocusData data = new NativeCMPointFocusData();
            data.status = status.getKey();
            data.focusAgents = status.getValue().toArray(new NativeCMPointAgentData[0]);
            focus.focusDatas.add(data);
        }
        return focus;
    }

    private static <T> T json(String content, Class<T> type) {
        org.json.JSONObject root = ParserTelegram.root(content);
        return root == null ? null : new Gson().fromJson(root.toString(), type);
    }

    /** A page of rows with its position in the whole list. */
    public static class PageResult {
        public String page, pageSize, totalPages, totalCount;
        public java.util.Vector<String[]> rows = new java.util.Vector<>();
    }

    /** The snapshot of a page's quotes, to which change-set pushes are applied. */
    public static class RDXSession {
        private final HashMap<String, STKItem> items = new HashMap<>();

        /** Keeps the items of a full reply or push as the snapshot. */
        public void setData(ParseResult result) {
            items.clear();
            for (STKItem item : result.items) items.put(item.code, item);
        }

        public void update(ParseResult result) {
            setData(result);
        }

        /** Applies a change set (records of the changed fields only) to the snapshot; returns the changed items. */
        public ParseResult applyChange(String type, String packet, String text) {
            ParseResult changed = parse(ParserType.PUSH, text);
            ParseResult result = new ParseResult();
            for (STKItem change : changed.items) {
                STKItem item = items.get(change.code);
                if (item == null) {
                    items.put(change.code, item = change);
                } else {
                    for (String record : text.split("\u0001")) {
                        if (!record.contains("0000\u0003" + change.code + "\u0002")) continue;
                        for (String field : record.split("\u0002")) {
                            int separator = field.indexOf('\u0003');
                            if (separator > 0) ParserTelegram.setField(item, field.substring(0, separator), field.substring(separator + 1));
                        }
                    }
                }
                result.items.add(item);
            }
            result.count = result.totalCount = result.total = result.items.size();
            return result;
        }

        public ParseResult parsePush(String type, String telegramType, String text) {
            return applyChange(type, telegramType, text);
        }
    }
}
