package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DiagramData;
import com.drateto.widget.DiagramPoint;
import com.drateto.widget.DiagramView;
import com.drateto.widget.OnIndexChangedListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/** The stock detail's technical diagram tab: the shown stock's daily closes (SpTechnique rows {date, close}, oldest first). */
public class TechniqueDiagramFragment extends BaseFragment {
    protected DiagramView diagramView;
    /** The last reply's points, kept for a view made after it came. */
    protected DiagramData diagramData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        diagramView = new DiagramView(activity, new OnIndexChangedListener() {
            public void onIndexChanged(int index) {
            }
        });
        diagramView.setDataType(0);
        diagramView.setData(diagramData);
        return diagramView;
    }

    @Override
    public void refreshData() {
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
                            JSONArray days = new JSONObject(response.content).getJSONObject("root").optJSONArray("item");
                            for (int i = 0; days != null && i < days.length(); i++) {
                                DiagramPoint point = new DiagramPoint();
                                point.day = days.getJSONObject(i).optString("date");
                                point.value = (float) days.getJSONObject(i).optDouble("close");
                                data.values.add(point);
                            }
                        } catch (Exception e) {
                            // a reply that is not such JSON shows no days
                        }
                        data.times = data.values;
                        data.count = data.values.size();
                        diagramData = data;
                        if (diagramView != null) {
                            diagramView.setData(data);
                            diagramView.refresh();
                        }
                    }

                    @Override
                    public void onClosed() {
                    }
                });
    }
}
