/*
 * Shows the message of a failed server reply in a dialog on the activity held by the detail
 * callback; AccountDetailCallback posts it to the UI thread.
 */
package app.menu;

import app.net.TelegramResponse;

import dialog.DialogUtil;

class ErrorToastRunnable implements Runnable {
    final AccountDetailCallback detailCallback;
    final TelegramResponse response;

    ErrorToastRunnable(
            AccountDetailCallback accountDetailCallback,
            TelegramResponse telegramResponse) {
        this.detailCallback = accountDetailCallback;
        this.response = telegramResponse;
    }

    @Override
    public void run() {
        DialogUtil.createMessageDialog(detailCallback.commandCallback.activity, response.message).show();
    }
}
