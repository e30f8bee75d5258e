/*
 * Shows the news titles for the current stock in a plain list, and a tapped row raises a detail
 * event that carries every row so the detail screen can page through them. refreshData picks the
 * query condition: the SubClass argument if one is given, else a "Search::" condition on the
 * stock's name or, failing that, its code. It sends a news query and parses the reply. It then
 * posts to the main thread, which refills rows and found together. Because they are filled in the
 * same order, a list position is also the matching index into rows.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.ParcelStringArray;

import java.util.ArrayList;

import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;

/**
 * The stock detail's news tab: the titles of the news of its SubClass channel, or of the news that name the shown
 * stock; a row opens the item (StockNewsDetail, with the rows' fields as NewsData).
 */
public class StockNewsFragment extends BaseFragment {
    /**
     * Built in onCreateView; the list is never set up anywhere else.
     */
    protected ListView listView;
    /**
     * Null until onCreateView runs, which is why the refresh step checks it before notifying.
     */
    protected ArrayAdapter<String> titles;
    /**
     * Backs the adapter directly, so the list shows a change here only after notifyDataSetChanged.
     */
    protected final ArrayList<String> found = new ArrayList<>();
    /**
     * Full parsed rows in the same order as found; the two lists must always be refilled together.
     */
    private final ArrayList<ParcelStringArray> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(activity);
        // The adapter wraps found itself, so refilling found refills the list.
        titles = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, found);
        listView.setAdapter(titles);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle config = new Bundle();
                config.putParcelable("stkItem", stkItem);
                // Passes a new list, so a later refresh that clears rows does not change the list
                // already placed in the event bundle.
                config.putParcelableArrayList("NewsData", new ArrayList<>(rows));
                // The position indexes both found and rows, since both are filled from the same
                // reply in the same order.
                config.putInt("NewsDataPosition", position);
                Bundle event = new Bundle();
                event.putString("FunctionType", "EventManager");
                event.putString("FunctionEvent", "StockNewsDetail");
                event.putBundle("Config", config);
                pageNavigator.doFunctionEvent(event);
            }
        });
        return listView;
    }

    @Override
    public void refreshData() {
        // With no stock there is nothing to search for, and the list keeps its current rows.
        if (stkItem == null) {
            return;
        }
        String channel = getArguments() == null ? null : getArguments().getString("SubClass");
        // For example, with no SubClass argument and a stock whose name is null and code is
        // "2330", the condition becomes "Search::2330".
        String condition = channel != null ? channel : "Search::" + (stkItem.name != null ? stkItem.name : stkItem.code);
        PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().newsQuery("STK", condition, "20"),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        // each row's fields by position: 0 the time, 1 the id, 4 the title
                        final ArrayList<ParcelStringArray> news = new ArrayList<>();
                        for (String[] row : ParserTelegram.parseNewsList(response.content)) {
                            news.add(new ParcelStringArray(row));
                        }
                        // The lists and adapter are only changed on the main thread, while the
                        // parsing above runs in the listener.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                rows.clear();
                                rows.addAll(news);
                                found.clear();
                                for (ParcelStringArray row : news) {
                                    // Field 4 of each row is the title shown as the row's text.
                                    found.add(row.getValues()[4]);
                                }
                                // Before the view exists, found is still filled, and the adapter
                                // made later in onCreateView shows it.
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
