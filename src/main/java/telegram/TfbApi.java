package telegram;

import app.telegram.LoginApi;

/** Requests of the MTF server ("tfb"): the time handshake, as for BRAUM. */
public class TfbApi {
    public static String encodeTime(String time) {
        return LoginApi.encodeTime(time);
    }
}
