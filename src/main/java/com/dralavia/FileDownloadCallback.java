/*
 * Handles the reply for one file requested by FileListCallback. A successful reply is saved under
 * files/com; if the name ends in ".zip", it is unpacked and the archive is deleted. Every reply or
 * close first increments the dialog's shared completedCount and then calls checkAllDone, so the
 * index page loads once all listed files are counted.
 */
package com.dralavia;

import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.trade.account.TelegramDataParser;

import java.io.File;

import app.net.PacketListener;
import app.net.TelegramResponse;

class FileDownloadCallback implements PacketListener {
    final FileListCallback parent;
    final int count;

    FileDownloadCallback(FileListCallback parent, int count) {
        this.parent = parent;
        this.count = count;
    }

    @Override
    public void onResponse(TelegramResponse response) {
        // Counting first means a failed or broken reply still moves the total forward.
        parent.dialog.completedCount++;
        if (response.isSuccess()) {
            TPTelegramData telegram = TelegramDataParser.parse(parent.activity, response);
            try {
                String filePath = parent.activity.getFilesDir().getPath() + "/com/" + telegram.fileName;
                parent.dialog.saveFile(telegram.data, filePath);
                if (filePath.endsWith(".zip")) {
                    parent.dialog.extractZip(parent.activity, telegram.data);
                    new File(filePath).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when saving or unpacking throws, so one bad file does not stop the
                // page from loading.
                parent.checkAllDone(count);
            }
        } else {
            parent.checkAllDone(count);
        }
    }

    // on timeout
    @Override
    public void onClosed() {
        parent.dialog.completedCount++;
        parent.checkAllDone(count);
    }
}
