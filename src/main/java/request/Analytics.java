package request;

import android.content.Context;

import app.net.PacketListener;

/** A news search: a page of the items that match a condition ("Search::word"), after the item sequence (null: from the top). */
public class Analytics extends NewsRequest {
    private static final String PAGE_SIZE = "50";

    public Analytics(Context context) {
        super(context);
    }

    public int query(String condition, String sequence, PacketListener listener) {
        return request(PAGE_SIZE, condition, sequence == null ? "" : sequence, listener);
    }
}
