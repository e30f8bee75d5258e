package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;

/** One news item (or video) by its id. The reply is JSON {"root":{"rc":..,"item":[..]}} from the query server. */
public class NewsDetailRequest {
    public NewsDetailRequest(Context context) {
    }

    public int request(String id, PacketListener listener) {
        return PublishTelegram.getInstance().send(PublishTelegram.QUERY_SERVER, "FUN=GFQS;QS=SpNewsDetail;id=" + id, listener);
    }
}
