package app.parse;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

/** Values of the smart-push server's MessagePack replies. */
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
}
