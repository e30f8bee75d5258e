/*
 * Receives the reply to a request sent by PublishClickListener and reports it through the same
 * manager. A reply with zero status and result codes posts message 4 carrying the row's group code
 * to the manager's handler; any other reply shows its own message as a toast, and a closed
 * connection shows the timeout text. Every path dismisses the progress indicator the click
 * listener showed.
 */
package com.drateto.function;

import android.os.Message;

import app.net.PacketListener;
import app.net.TelegramResponse;
import app.util.ToastUtil;

class PublishResultCallback implements PacketListener {

    final PublishClickListener clickListener;

    PublishResultCallback(PublishClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onResponse(TelegramResponse response) {
        if (response.statusCode == 0 && response.resultCode == 0) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = this.clickListener.alertAdapter.manager.groupItemCodes[this.clickListener.position];
            this.clickListener.alertAdapter.manager.messageHandler.sendMessage(msg);
        } else {
            ToastUtil.show(this.clickListener.alertAdapter.manager.activity, response.message);
        }
        this.clickListener.alertAdapter.manager.loadingIndicator.dismissProgress();
    }

    @Override
    public void onClosed() {
        ToastUtil.show(this.clickListener.alertAdapter.manager.activity, this.clickListener.alertAdapter.manager.messages.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
        this.clickListener.alertAdapter.manager.loadingIndicator.dismissProgress();
    }
}
