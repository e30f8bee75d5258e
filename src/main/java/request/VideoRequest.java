package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;

/** A page of video news for a query ("Search::keyword" or a channel) from a sequence number on. The reply is JSON {"root":{"rc":..,"item":[..]}} from the query server. */
public class VideoRequest {
    public VideoRequest(Context context) {
    }

    public int query(String query, Object sequence, PacketListener listener) {
        return PublishTelegram.getInstance().send(PublishTelegram.QUERY_SERVER, "FUN=GFQS;QS=SpVideo;key=" + query + ";seq=" + sequence, listener);
    }
}
