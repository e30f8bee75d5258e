/*
 * Each dialog gets its own StockActionDialog: the flags are set first, then one setup method wires
 * the WarrantBottomDialog. Buttons 02 to 04 each look the stock's code up on "S" and, with what
 * the reply finds, send the host an EventManager event. Buy and sell are the caller's listeners,
 * handed straight to the dialog.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.WarrantBottomDialog;

import java.util.ArrayList;

import app.net.ByteCodec;
import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ToastUtil;
import request.RequestBuilder;

/**
 * The actions of a stock that a page links to, on a WarrantBottomDialog: its detail, trend analysis and finance
 * analysis screens (buttons 02, 03, 04), and buy and sell when the stock can be traded. Signed out, the dialog
 * only names the stock. Button 01 (add to a custom list) needs the custom-list popup, which is not in the build.
 */
public class StockActionDialog {
    private final Activity activity;
    private final IFunction host;
    /**
     * Read once, when setup wires the buttons, so setLoggedIn must come before setup; it is true
     * unless set.
     */
    private boolean loggedIn = true;
    private boolean showPopupMenu = true;

    public StockActionDialog(Activity activity, IFunction host, View anchor) {
        this.activity = activity;
        this.host = host;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setShowPopupMenu(boolean showPopupMenu) {
        this.showPopupMenu = showPopupMenu;
    }

    public void setup(final WarrantBottomDialog dialog, String name, final String code, String market) {
        dialog.findViewById(R.id.button01).setVisibility(View.GONE);
        // Paired by index: button02 opens StockDetail, button03 TrendAnalysis and button04
        // FinanceAnalysis. Signed out, the buttons are hidden but still get their listeners.
        String[] events = {"StockDetail", "TrendAnalysis", "FinanceAnalysis"};
        int[] buttons = {R.id.button02, R.id.button03, R.id.button04};
        for (int i = 0; i < buttons.length; i++) {
            final String event = events[i];
            View button = dialog.findViewById(buttons[i]);
            if (!loggedIn) button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes at once, without waiting; the lookup's reply reaches the
                    // host afterwards.
                    openStockScreen(event, code);
                    dialog.dismiss();
                }
            });
        }
    }

    public void setupWithActions(WarrantBottomDialog dialog, String name, String code, String market,
            View.OnClickListener buyListener, View.OnClickListener sellListener) {
        // The three screen buttons are wired first, then buy and sell take the given listeners.
        setup(dialog, name, code, market);
        dialog.setBuyListener(buyListener);
        dialog.setSellListener(sellListener);
    }

    /**
     * Does the same as setupWithActions, as setupTrade does.
     */
    public void setupWithTrade(WarrantBottomDialog dialog, String name, String code, String market,
            View.OnClickListener buyListener, View.OnClickListener sellListener) {
        setupWithActions(dialog, name, code, market, buyListener, sellListener);
    }

    public void setupTrade(WarrantBottomDialog dialog, String name, String code, String market,
            View.OnClickListener buyListener, View.OnClickListener sellListener) {
        setupWithActions(dialog, name, code, market, buyListener, sellListener);
    }

    /** Looks the stock up and opens the screen of the event with it. */
    private void openStockScreen(final String event, final String code) {
        // The progress dialog ends on a reply, on the connection's close, or when send returns a
        // negative result.
        host.showProgressDialog();
        int result = PublishTelegram.getInstance().send("S", RequestBuilder.getInstance().queryStock(code), new PacketListener() {
            @Override
            public void onResponse(TelegramResponse response) {
                host.dismissProgressDialog();
                // A failed reply shows its message as a toast. A lookup that finds no stock just
                // ends, with the progress already dismissed.
                if (response.status != 0 || response.errorCode != 0) {
                    ToastUtil.show(activity, response.message);
                    return;
                }
                ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, ByteCodec.toText(response.data)).items;
                if (items.isEmpty()) {
                    return;
                }
                Bundle config = new Bundle();
                // StockDetail gets every match as ItemSet, opened at position 0; the other two
                // events get only the first match, as stkItem. With two matches, the detail
                // receives both, while trend and finance receive one.
                if (event.equals("StockDetail")) {
                    config.putParcelableArrayList("ItemSet", items);
                    config.putInt("ItemPosition", 0);
                } else {
                    config.putParcelable("stkItem", items.get(0));
                }
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", event);
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
            }

            @Override
            public void onClosed() {
                host.dismissProgressDialog();
            }
        });
        if (result < 0) {
            host.dismissProgressDialog();
        }
    }
}
