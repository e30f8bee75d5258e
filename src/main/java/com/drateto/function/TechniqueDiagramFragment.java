/*
 * Requests the stock's technique data and reads the reply's root.item JSON array into diagram
 * points of date and close, oldest first as the reply gives them. It then hands those points to
 * the inherited show. A reply that fails to parse still reaches show, carrying whatever points
 * were read before the failure.
 */
package com.drateto.function;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DiagramData;
import com.drateto.widget.DiagramPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/** The stock detail's technical diagram tab: the shown stock's daily closes (SpTechnique rows {date, close}, oldest first), in the real-time tab's view. */
public class TechniqueDiagramFragment extends RtDiagramFragment {

    @Override
    public void refreshData() {
        // Without a stock there is no code to query, and the diagram is left as it is.
        if (stkItem == null) {
            return;
        }
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildQuery("SpTechnique", stkItem.code),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        DiagramData data = new DiagramData();
                        data.values = new ArrayList<>();
                        try {
                            // A missing root throws and is caught below, while a missing item
                            // gives null, which the loop condition treats as no days.
                            JSONArray days = new JSONObject(response.content).getJSONObject("root").optJSONArray("item");
                            for (int i = 0; days != null && i < days.length(); i++) {
                                DiagramPoint point = new DiagramPoint();
                                point.day = days.getJSONObject(i).optString("date");
                                // optDouble gives NaN when close is missing or not a number, and
                                // the cast keeps the NaN.
                                point.value = (float) days.getJSONObject(i).optDouble("close");
                                data.values.add(point);
                            }
                        } catch (Exception e) {
                            // a reply that is not such JSON shows no days
                        }
                        // show runs on every reply, even an empty or failed one.
                        show(data);
                    }

                    @Override
                    public void onClosed() {
                    }
                });
    }
}
