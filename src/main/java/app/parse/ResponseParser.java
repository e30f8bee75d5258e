package app.parse;

import com.drateto.variable.object.ChangePageResponse;
import com.drateto.variable.object.RangePageResponse;
import com.drateto.variable.object.StockPageResponse;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

/** Values of the smart-push server's MessagePack replies and the JSON pages of the screening replies. */
public class ResponseParser {
    /** The text a reply carries: the value itself, or the last text of an array; "" when there is none. */
    public static String decode(byte[] data) {
        if (data == null) return "";
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(data)) {
            Value value = unpacker.unpackValue();
            if (value.isArrayValue()) {
                String text = "";
                for (Value v : value.asArrayValue()) if (v.isStringValue()) text = v.asStringValue().asString();
                return text;
            }
            return value.isStringValue() ? value.asStringValue().asString() : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getValue(byte[] data) {
        return decode(data);
    }

    /** A screening page {"root":{..}} as an object of the class; null when it is not one. */
    private static <T> T page(byte[] data, Class<T> type) {
        try {
            return new Gson().fromJson(new JSONObject(new String(data, "UTF-8")).getJSONObject("root").toString(), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static StockPageResponse parseStockPage(byte[] data) {
        return page(data, StockPageResponse.class);
    }

    public static StockPageResponse parseDayPage(byte[] data) {
        return parseStockPage(data);
    }

    public static StockPageResponse parseDeletePage(byte[] data) {
        return parseStockPage(data);
    }

    public static RangePageResponse parseRangePage(byte[] data) {
        return page(data, RangePageResponse.class);
    }

    public static ChangePageResponse parseChangePage(byte[] data) {
        return page(data, ChangePageResponse.class);
    }
}
