package app.net;

/**
 * A server's reply to one request. PacketParser sets func, serial, status, errorCode, errorMessage
 * and data; complete() copies them to the other names the screens read them under.
 */
public class TelegramResponse {
    public String func;
    public String funcId;
    public int serial;
    /** Transport status: 0 = the server took the request. */
    public int status;
    /** Code of an error record: 0 = the reply holds data. */
    public int errorCode;
    public String errorMessage;
    public byte[] data;
    public String text;
    public String chkCode;
    public String lastChkCode;

    public int resultCode, statusCode, gatewayCode, code, result, returnCode, serverCode, processCode, serviceCode, state;
    public int peterCode, subCode, subStatus, subErrorCode;
    public int requestId, serialNumber, queryId, sequence;
    public String message, content, body, contentText, command, functionId, telegramType, messageCode;
    public byte[] rawData, payload, contentBytes, rawBytes, rawContent, alternateData;
    /** Header of a ws reply: its message type and code; offset = its sequence number. */
    public ResponseHeader header;
    public int offset;

    public static class ResponseHeader {
        public int code;
        public short type;

        public ResponseHeader(int code) {
            this.code = code;
        }
    }

    /** Fills the other names from status, errorCode, errorMessage, serial and data; returns this. */
    public TelegramResponse complete() {
        resultCode = statusCode = gatewayCode = code = result = returnCode = serverCode = processCode = serviceCode = state = status;
        peterCode = subCode = subStatus = subErrorCode = errorCode;
        requestId = serialNumber = queryId = sequence = serial;
        command = functionId = funcId;
        telegramType = func;
        message = errorMessage == null ? "" : errorMessage;
        messageCode = message.startsWith("(") && message.indexOf(')') > 0 ? message.substring(1, message.indexOf(')')) : "";
        rawData = payload = contentBytes = rawBytes = rawContent = alternateData = data;
        if (text == null && data != null) text = new String(data, java.nio.charset.StandardCharsets.UTF_8);
        content = body = contentText = text == null ? "" : text;
        return this;
    }

    /** Copies this reply into another kind of reply object; returns that object, completed. */
    public <T extends TelegramResponse> T copyTo(T target) {
        target.func = func;
        target.funcId = funcId;
        target.serial = serial;
        target.status = status;
        target.errorCode = errorCode;
        target.errorMessage = errorMessage;
        target.data = data;
        target.text = text;
        target.chkCode = chkCode;
        target.lastChkCode = lastChkCode;
        target.header = header;
        target.offset = offset;
        target.complete();
        return target;
    }

    public boolean isSuccess() {
        return status == 0 && errorCode == 0;
    }
}
