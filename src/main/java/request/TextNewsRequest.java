package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;

/** The text of one news item by its id, for a reader source. The reply is JSON {"root":{"rc":..,"item":[..]}} from the query server. */
public class TextNewsRequest {
    public TextNewsRequest(Context context) {
    }

    public int request(String id, String source, PacketListener listener) {
        return PublishTelegram.getInstance().send(PublishTelegram.QUERY_SERVER, "FUN=GFQS;QS=SpTextNews;id=" + id + ";src=" + source, listener);
    }
}
