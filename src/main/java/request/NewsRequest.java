package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.PacketListener;

/** A page of the news list: pageSize items of a channel or search condition after the news lastId. The reply is JSON {"root":{"rc":..,"item":[..]}} from the query server. */
public class NewsRequest {
    public NewsRequest(Context context) {
    }

    public int request(String pageSize, String condition, String lastId, PacketListener listener) {
        return PublishTelegram.getInstance().send(PublishTelegram.QUERY_SERVER, "FUN=GFQS;QS=SpNewsList;count=" + pageSize + ";cond=" + condition + ";last=" + lastId, listener);
    }
}
