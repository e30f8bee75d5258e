package app.telegram;

import android.content.Context;

import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.publish.PublishTelegram;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.PacketListener;
import app.net.ProtocolMessage;

/** Requests of the BRAUM server: the time handshake and the member login (JSON bodies). */
public class LoginApi {
    /** Message type of the login request; its reply comes back to the listener. */
    static final int LOGIN = 104;

    /** The handshake body: the client's time. */
    public static String encodeTime(String time) {
        try {
            return new JSONObject().put("time", time).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PutLogin buildPutLogin(Context context, String id, String password, String authCode, String tpType) {
        PutLogin login = new PutLogin();
        login.id = id;
        login.password = password;
        login.authCode = authCode;
        login.tpType = tpType;
        return login;
    }

    public static int sendPutLogin(PutLogin login, PacketListener listener) {
        ProtocolMessage.VersionHeader header = new ProtocolMessage.VersionHeader(LOGIN, ProtocolMessage.protocolVersion);
        header.request = new Gson().toJson(login);
        return PublishTelegram.getInstance().sendBraum(header, listener);
    }

    /** Sends the login again with the ktime and kid of the server's first reply. */
    public static int submitLogin(PutLogin login, String ktime, String kid, PacketListener listener) {
        login.ktime = ktime;
        login.kid = kid;
        return sendPutLogin(login, listener);
    }
}
