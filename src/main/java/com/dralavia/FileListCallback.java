/*
 * Handles the server's file list. Each listed file whose date differs from the one stored in
 * PreferenceStore is requested with a FileDownloadCallback, and every other file is counted as
 * done at once. Each path through the reply, including an empty list, a parse error, a failed
 * reply or a closed request, ends in loadIndexPage, so whatever files are already stored are
 * shown.
 */
package com.dralavia;

import android.app.Activity;
import app.util.ByteTextUtils;
import android.text.TextUtils;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataParser;

import app.util.ConfigLoader;
import app.net.PacketListener;
import app.net.TelegramResponse;
import request.RequestBuilder;
import app.util.ToastUtil;
import app.util.ByteUtil;
import util.StringEncoder;
import storage.FileStorage;
import storage.PreferenceStore;

class FileListCallback implements PacketListener {
    final DralaViaDialog dialog;
    final Activity activity;
    final String accNo;

    FileListCallback(DralaViaDialog dialog, Activity activity, String accNo) {
        this.dialog = dialog;
        this.activity = activity;
        this.accNo = accNo;
    }

    /**
     * Both callbacks call this after each increment. With a total of 3, two skipped files bring
     * the count to 2, and the page loads when the third file's reply arrives.
     */
    final void checkAllDone(int total) {
        if (dialog.completedCount == total) {
            dialog.hideProgress();
            dialog.loadIndexPage();
        }
    }

    @Override
    public void onResponse(TelegramResponse response) {
        if (response.isSuccess()) {

            byte[] data = TelegramDataParser.parse(activity, response).data;
            String body = ByteTextUtils.decode(data);
            if (TextUtils.isEmpty(body))
                return;

            PreferenceStore store = new PreferenceStore(dialog.getContext());
            store.open();
            // The first line holds "@" and the count; each following line is split on ";", with
            // field 0 as the date and field 2 as the file name.
            String[] array = body.split("\r\n");

            try {
                // A count that is not a number, or fewer lines or fields than it promises, throws
                // and falls through to the catch below.
                int total = Integer.valueOf(array[0].replace("@", ""));
                for (int i = 0; i < total; i++) {
                    String[] info = array[i + 1].split(";");

                    final String key = "PWD_" + info[2] + "_DATE";
                    String cachedDate = store.getString(key, "");

                    // Only request files whose date differs from the stored one
                    if (info.length > 0 && !info[0].equals(cachedDate)) {
                        dialog.showMessage("網頁功能開啟處理中，若有檔案需更新，因網路速度不同最慢約須耗時20秒，請稍後~~~");
                        // The new date is stored as soon as the request is sent, not after the
                        // file is saved.
                        store.putString(key, info[0]);
                        if (info.length > 2) {
                            String filePath = RequestBuilder.getInstance().buildFileRequest(
                                    info[2], "00000000000000", "COM", ""
                            );
                            PublishTelegram.getInstance().send(
                                    "p",
                                    "TP_SERVER",
                                    accNo,
                                    filePath,
                                    new FileDownloadCallback(FileListCallback.this, total)
                            );
                        }
                    } else {
                        dialog.completedCount++;
                        checkAllDone(total);
                    }
                }
                // With no files, no callback will ever call checkAllDone, so the page is loaded
                // here.
                if (total == 0) {
                    dialog.hideProgress();
                    dialog.loadIndexPage();
                }
            } catch (Exception e) {
                dialog.hideProgress();
                e.printStackTrace();
                dialog.loadIndexPage();
            }
        } else {
            if (!TextUtils.isEmpty(response.errorMessage)) {
                ToastUtil.show(dialog.getContext(), response.errorMessage);
            }
            dialog.loadIndexPage();
        }
    }

    @Override
    public void onClosed() {
        // The timeout text comes from the app's config, and the page is still loaded from whatever
        // files are stored.
        String message = ConfigLoader.load(dialog.getContext())
                .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
        ToastUtil.show(dialog.getContext(), message);
        dialog.loadIndexPage();
    }
}
