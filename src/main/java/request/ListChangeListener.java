package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;

/** The hot search keywords of the news; the reply is JSON {"root":{"rc":..,"item":[keyword, ..]}}. */
public class ListChangeListener {
    public ListChangeListener(Context context) {
    }

    public int query(PacketListener listener) {
        return PublishTelegram.getInstance().send(PublishTelegram.QUERY_SERVER, "FUN=GFQS;QS=SpHotKey", listener);
    }
}
