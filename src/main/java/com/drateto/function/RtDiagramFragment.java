package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.widget.DiagramPoint;
import com.drateto.widget.DiagramView;
import com.drateto.widget.OnIndexChangedListener;

import java.util.ArrayList;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/** The stock detail's real-time diagram tab: the prices of the shown stock's ticks today, in time order. */
public class RtDiagramFragment extends BaseFragment {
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
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().buildTickQuery("GETTICK", stkItem.marketType, stkItem.code, 0, 999),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.statusCode != 0 || response.errorCode != 0) {
                            return;
                        }
                        TickData ticks = ParserTelegram.parseTick(response.content, false);
                        DiagramData data = new DiagramData();
                        data.values = new ArrayList<>();
                        // the ticks come newest first
                        for (int i = ticks.rows.size() - 1; i >= 0; i--) {
                            DiagramPoint point = new DiagramPoint();
                            point.time = ticks.rows.get(i)[0];
                            point.value = Float.parseFloat(ticks.rows.get(i)[3]);
                            data.values.add(point);
                        }
                        show(data);
                    }

                    @Override
                    public void onClosed() {
                    }
                });
    }

    /** A pushed tick of the shown stock: the diagram takes the day's ticks again. */
    @Override
    public void onStockPush(STKItem stock, STKItem pushed) {
        refreshData();
    }

    /** Shows the reply's points, in the view when there is one, else when the view is made. */
    protected void show(DiagramData data) {
        data.times = data.values;
        data.count = data.values.size();
        diagramData = data;
        if (diagramView != null) {
            diagramView.setData(data);
            diagramView.refresh();
        }
    }
}
