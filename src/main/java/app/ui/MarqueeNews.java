/*
 * Shows news headlines in a scrolling bar: the constructor reads settings from a JSON file and, if
 * they load, a Timer calls queryNews at once and then repeatedly. Each reply is parsed into rows
 * on the network callback and handed to the handler, which collects one title per row, joins them
 * into the marquee text and then clears the list. Only the handler touches newsTitles, so every
 * list change happens on its thread. Polling stops for good when the container leaves its window.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import common.AppLogger;
import app.util.ByteUtil;
import util.StringEncoder;
import storage.FileStorage;
import app.net.ByteCodec;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 此類別以跑馬燈顯示新聞。
 * 此類別負責處理請求新聞與新聞資料的parse。
 *
 */
public class MarqueeNews {
    /**
     * Handler message codes: MSG_DATA carries parsed rows, MSG_TEXT_READY asks for display, and
     * MSG_REFRESH restarts the marquee after new text is set.
     */
    final private int MSG_DATA = 100;
    final private int MSG_TEXT_READY = 101;
    final private int MSG_RESET = 102;
    final private int MSG_REFRESH = 103;

    FrameLayout container;
    Activity activity;
    MarqueeTextView marqueeView;
    Timer timer;
    TimerTask task;
    /**
     * Titles gathered from a reply; emptied on each MSG_REFRESH after the text is shown.
     */
    ArrayList<String> newsTitles = new ArrayList<String>();

    /**
     * Defaults for the query; loadSettings overwrites them, and if it fails the timer is never
     * scheduled.
     */
    private String count = "10";

    private String queryType = "NEWS";

    private String newsType = "CF";

    public boolean configLoaded;

    private boolean firstRun = true;

    /**
     * 建構方法
     */
    public MarqueeNews(Activity activity) {
        super();

        this.activity = activity;
        container = new FrameLayout(this.activity);
        marqueeView = new MarqueeTextView(this.activity);
        timer = new Timer();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) DisplayUtil.toPixels(this.activity, 45));
        container.setLayoutParams(params);
        marqueeView.setTextColor(Color.BLACK);

        task = new TimerTask() {

            @Override
            public void run() {
                // The settings' QueryType fills queryNews's newsType parameter and NewsType its
                // targetNews parameter.
                queryNews(queryType, newsType);

            }
        };

        if (loadSettings()) {
            // Runs at once, then every 97% of the marquee duration, truncated: a Duration of 10000
            // gives a 9700 ms period; a period of zero or less makes schedule throw
            // IllegalArgumentException.
            timer.schedule(task, 0, (long) (marqueeView.duration * 0.97));
        }
        // The polling ends when the bar leaves the window, as its menu's view or its activity goes.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A cancelled Timer accepts no new tasks, so this instance cannot resume polling
                // after a detach.
                timer.cancel();
            }
        });

        applyTextSize();

        container.addView(marqueeView);
    }

    private void applyTextSize() {
        marqueeView.setTextSize(DisplayUtil.toPixels(activity, 12));
    }

    private boolean loadSettings() {
       
        try {
            // Any failure, such as a missing file, bad JSON or an absent key, gives false; fields
            // read before the failing key keep their new values.
            String data = ByteUtil.bytesToString(ConfigLoader.readFile(activity, "common_Marquee_Settings.json"));
            JSONObject json = new JSONObject(data);
            marqueeView.duration = json.getInt("Duration");
            count = json.getString("Count");
            queryType = json.getString("QueryType");
            newsType = json.getString("NewsType");
            configLoaded = true;

        } catch (Exception e) {
            configLoaded = false;
        }
        return configLoaded;
    }

    /**
     * Built without a Looper argument, the Handler binds to the constructing thread's Looper,
     * which that thread must have; timer and network callbacks reach the view only through these
     * messages.
     */
    private  Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DATA:
                    String[][] data = (String[][]) msg.obj;

                    for (String[] single : data) {
                        // Column 4 of each row is the title; a row with fewer than five entries
                        // throws ArrayIndexOutOfBoundsException.
                        newsTitles.add(single[4]);
                    }
                    // Queued rather than handled directly, so display happens in a later handler
                    // pass.
                    sendMessage(this.obtainMessage(MSG_TEXT_READY, newsTitles));

                    break;

                case MSG_TEXT_READY:
                    String s[] = new String[newsTitles.size()];
                    String temp[] = newsTitles.toArray(s);

                    showNews(temp);
                    break;

                case MSG_REFRESH:
                    newsTitles.clear();
                    // The first refresh resets the marquee; later ones only restart scrolling.
                    if (firstRun) {
                        firstRun = false;
                        marqueeView.resetMarquee();
                    } else {
                        marqueeView.beginScrolling();
                    }
                    
                    break;
            }
        }
    };

    public void showNews(String[] org) {
        StringBuilder sb = new StringBuilder();
        sb.append("即時新聞:");
        // Example: titles A and B give "即時新聞:A    B    ".
        for (String each : org) {
            sb.append(each);
            sb.append("    ");
        }
        marqueeView.setContent(sb.toString());

        // MSG_REFRESH also clears newsTitles, readying it for the next reply.
        handler.sendEmptyMessage(MSG_REFRESH);

    }

    /**
     * 回傳跑馬燈。
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * 新聞請求telegrams
     *
     * @param newsType
     * @param targetNews
     */
    public void queryNews(String newsType, String targetNews) {

        // 送出查詢新聞telegram
        String msg = RequestBuilder.getInstance().newsQuery(newsType, targetNews, count);
        // The reply may arrive off the handler's thread, so parsed rows go back through the
        // handler.
        PublishTelegram.getInstance().publish("S", msg, new PacketListener() {

            @Override
            public void onResponse(TelegramResponse response) {
                byte[] rtnData = response.data;

                AppLogger.log("MarqueeTextBuilder = " + AlertHelper.bytesToString(rtnData));
                // The slice drops the first 11 bytes for logging; parsing below uses the full
                // response.data.
                byte[] body = ByteCodec.slice(rtnData, 11, rtnData.length - 11);
                AppLogger.log("MarqueeTextBuilder = " + AlertHelper.bytesToString(body));
                AlertHelper.bytesToInt(body, 11);


                String[][] data = ParserTelegram.parseNews(response.data);
                handler.sendMessage(handler.obtainMessage(MSG_DATA, data));

            }

            @Override
            public void onClosed() {
            }
        });
    }

}
