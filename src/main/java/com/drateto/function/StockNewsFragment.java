package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.telegram.publish.PublishTelegram;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/** The stock detail's news tab: the titles of the news of its SubClass channel, or of the news that name the shown stock. */
public class StockNewsFragment extends BaseFragment {
    protected ListView listView;
    protected ArrayAdapter<String> titles;
    protected final ArrayList<String> found = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(activity);
        titles = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, found);
        listView.setAdapter(titles);
        return listView;
    }

    @Override
    public void refreshData() {
        if (stkItem == null) {
            return;
        }
        String channel = getArguments() == null ? null : getArguments().getString("SubClass");
        String condition = channel != null ? channel : "Search::" + (stkItem.name != null ? stkItem.name : stkItem.code);
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().newsQuery("STK", condition, "20"),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        final ArrayList<String> news = new ArrayList<>();
                        try {
                            JSONArray items = new JSONObject(response.content).getJSONObject("root").optJSONArray("item");
                            for (int i = 0; items != null && i < items.length(); i++) {
                                news.add(items.getJSONObject(i).optString("title"));
                            }
                        } catch (Exception e) {
                            // a reply that is not such JSON lists nothing
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                found.clear();
                                found.addAll(news);
                                if (titles != null) {
                                    titles.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onClosed() {
                    }
                });
    }
}
