/*
 * Sends a quote request for one adapter row's item when clicked and hands the reply to
 * PublishResultCallback. It shows the manager's progress indicator, looks up the STKItem in the
 * item bundle by the row's group code, and picks a request kind. A plain stock query goes out as
 * type "S"; an overseas-futures item, when the manager has that alert enabled and the "E" socket
 * is connected, gets a kind-qualified query sent as type "E". A negative send result is shown as a
 * toast and ends the progress at once.
 */
package com.drateto.function;

import android.view.View;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;

import app.net.NetworkManager;
import request.RequestBuilder;
import app.util.ToastUtil;

class PublishClickListener implements View.OnClickListener {

    final FinanceListEditManager.AlertAdapter alertAdapter;
    final int position;

    PublishClickListener(FinanceListEditManager.AlertAdapter adapter, int position) {
        this.alertAdapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        FinanceListEditManager manager = this.alertAdapter.manager;
        String type = "S";
        manager.loadingIndicator.showProgress();
        STKItem stkItem = (STKItem) manager.itemDataBundle.getParcelable(manager.groupItemCodes[this.position]);
        String msg = "";
        // Both fallback branches build the same "S" query; only the third branch uses the extended
        // form.
        if (!manager.hasOsfAlert || !STKItem.isOverseasFutures(stkItem)) {
            msg = RequestBuilder.getInstance().buildStockQuery(stkItem.code, AppConfig.userId, "", stkItem.marketType);
            type = "S";
        } else if (NetworkManager.getInstance().isSocketConnected("E") == false) {
            msg = RequestBuilder.getInstance().buildStockQuery(stkItem.code, AppConfig.userId, "", stkItem.marketType);
            type = "S";
        } else {
            String strStkKind = "1";
            String strSymbolKind = "";
            // Stock kind defaults to "1" when null, and symbol kind defaults to "1" when extraData
            // has no I_E3 entry.
            if (stkItem.stockKind != null) {
                strStkKind = stkItem.stockKind;
            }
            if (stkItem.extraData.containsKey("I_E3")) {
                strSymbolKind = stkItem.extraData.getString("I_E3");
            } else {
                strSymbolKind = "1";
            }
            msg = RequestBuilder.getInstance().buildStockQueryWithKind(stkItem.code, AppConfig.userId, "", stkItem.marketType, strSymbolKind, strStkKind);
            type = "E";
        }

        int flag = PublishTelegram.getInstance().send(type, msg, new PublishResultCallback(this));
        // On a negative flag the manager turns the code into error text and the progress is closed
        // here; otherwise the callback closes it.
        if (flag < 0) {
            ToastUtil.show(manager.activity, manager.getErrorMessage(flag));
            manager.loadingIndicator.dismissProgress();
        }
    }
}
