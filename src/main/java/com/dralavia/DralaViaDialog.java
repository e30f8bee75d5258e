/*
 * Shows a full-screen dialog whose web view displays an HTML page stored under the app's files
 * directory, after syncing that page's files from a server. onCreate builds the web view and calls
 * downloadFiles, which requests a file list and hands the reply to FileListCallback. That callback
 * and FileDownloadCallback call back into saveFile, extractZip, showMessage, hideProgress and
 * loadIndexPage. The callbacks share completedCount with this class to decide when every file is
 * handled. All progress-view changes go through messageHandler.
 */
package com.dralavia;

import android.app.Activity;
import app.util.ByteTextUtils;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import dialog.DialogUtil;
import request.RequestBuilder;
import common.AppLogger;
import app.util.ByteUtil;
import util.StringEncoder;
import storage.FileStorage;
import webbridge.BaseWebBridge;

public class DralaViaDialog extends Dialog {
    /**
     * Supplies the files directory, the back-press fallback and the context for the bridge.
     */
    private Activity activity;
    private DratetoWebViewExt webView;

    public DralaViaDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.activity = activity;
    }

    /**
     * Steps back through the web view's history first and only hands the back press to the
     * activity once there is no history left; it always reports the event as consumed.
     */
    private boolean handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.onBackPressed();
        }

        return true;
    }

    /**
     * Copies the entry the stream is positioned on, so the caller must call getNextEntry first.
     * Reading stops when read returns -1 at the end of the entry, and an existing file with the
     * same name is overwritten.
     */
    private void writeZipEntry(ZipInputStream is, File extractDir, String fileName)
            throws IOException {
        File file = new File(extractDir.getAbsolutePath(), fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int len;
            len = is.read(buffer);
            if (len > 0) {
                while (len > 0) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                    len = is.read(buffer);
                }
            }
        } finally {
            // Only the output file is closed here; the zip stream stays open because later entries
            // are read from it.
            fos.close();
        }
    }

    /**
     * Keeps the part after the last separator, so "pwdcenter/js/a.js" gives "a.js"; a name without
     * a separator is returned unchanged.
     */
    private String getFileName(String path) {
        int pos = path.lastIndexOf(File.separatorChar);
        if (pos != -1) {
            path = path.substring(pos + 1);
        }

        return path;
    }

    private String getDralaViaDir() {
        // loadIndexPage reads index.html from this folder, which lies inside the "com" directory
        // used by extractZip and saveFile.
        return activity.getFilesDir().getPath() + "/com/pwdcenter/";
    }

    /**
     * "pwdcenter/js/a.js" gives "pwdcenter/js"; a name without a separator gives null, which
     * callers take to mean the file belongs directly in the root.
     */
    private String getParentPath(String path) {
        int pos = path.lastIndexOf(File.separatorChar);
        if (pos != -1) {
            path = path.substring(0, pos);
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Returns "" for an empty path and null when opening fails, because the buffer is never
     * allocated; otherwise the buffer is sized from available(), filled by a single read and
     * decoded to text.
     */
    private String readFileContent(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        byte[] result = null;
        try {
            File file = new File(filePath);
            FileInputStream is = new FileInputStream(file);
            result = new byte[is.available()];
            is.read(result);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null)
            return null;

        return ByteTextUtils.decode(result);
    }

    final void loadIndexPage() {
        final String url = getDralaViaDir() + "index.html";
        if (!fileExists(url))
            return;

        String content = readFileContent(url);
        AppLogger.debug("Load DralaVia url == " + url);
        if (content != null) {
            webView.loadPage("file://" + url);
        }
        hideProgress();
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The appended separator stops a
     * sibling such as ".../com2" from matching base ".../com".
     */
    private boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Creates any missing levels and returns the directory whether or not it already existed.
     */
    private File ensureSubDirectory(File parent, String path) {
        File dir = new File(parent, path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Counts files that are finished, whether downloaded, failed, closed or skipped as current.
     * checkAllDone compares it with the listed total, and it is never reset within this dialog.
     */
    int completedCount = 0;

    /**
     * A Handler created without a Looper uses the looper of the thread that built the dialog, so
     * network callbacks can post view changes here. Message 1 shows the bar with optional text,
     * and message 2 hides the bar.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String content = (String) msg.obj;
                    // An empty message hides only the text; the progress bar is still shown below.
                    if (TextUtils.isEmpty(content)) {
                        findViewById(R.id.message).setVisibility(View.GONE);
                    } else {
                        TextView messageView = (TextView) findViewById(R.id.message);
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(content);
                    }

                    findViewById(R.id.pwd_center_progressbar).setVisibility(View.VISIBLE);
                    break;

                case 2:
                    findViewById(R.id.pwd_center_progressbar).setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Posting through the handler keeps showMessage and hideProgress calls in the order they were
     * made.
     */
    final void showMessage(String msg) {
        messageHandler.sendMessage(messageHandler.obtainMessage(1, msg));
    }

    final void hideProgress() {
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Unpacks into files/com and returns that directory; it returns null only for null or empty
     * data. On an exception, extraction stops and entries already written stay on disk.
     */
    final File extractZip(Context context, byte[] zipData) {
        File zipDir = null;
        if (zipData == null || zipData.length == 0)
            return zipDir;

        try {
            zipDir = context.getFileStreamPath("com");
            ByteArrayInputStream byteStream = new ByteArrayInputStream(zipData);
            ZipInputStream zis = new ZipInputStream(byteStream);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                // An entry such as "../x" resolves outside the root and is skipped without writing
                // anything.
                if (!isInsideDir(zipDir, new File(zipDir, entryName))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File dir = new File(zipDir, entryName);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    continue;
                }
                // Each entry is resolved against the extraction root, not the previous entry's folder
                File targetDir = zipDir;
                // For example, "pwdcenter/index.html" creates files/com/pwdcenter and writes
                // index.html there, which is the path loadIndexPage reads.
                String parentPath = getParentPath(entryName);
                if (parentPath != null) {
                    targetDir = ensureSubDirectory(zipDir, parentPath);
                    entryName = getFileName(entryName);
                }
                writeZipEntry(zis, targetDir, entryName);
            }

            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return zipDir;
    }

    /**
     * Throws before creating anything when the target resolves outside files/com. Otherwise it
     * creates missing parent folders and overwrites the file with the whole array in one write.
     */
    final void saveFile(byte[] data, String fileFullPath) throws IOException {
        File comDir = activity.getFileStreamPath("com");
        if (!isInsideDir(comDir, new File(fileFullPath))) {
            throw new IOException("Invalid file path: " + fileFullPath);
        }

        String parentPath = getParentPath(fileFullPath);
        if (parentPath != null) {
            File parentDir = new File(parentPath);
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
        }

        FileOutputStream out = new FileOutputStream(fileFullPath);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * The reply goes to a FileListCallback bound to this dialog, the passed activity and the
     * server account name, which later file requests reuse.
     */
    public void downloadFiles(Activity activity) {
        String acc = ACCInfo.getInstance().getTpServerName();
        String body = RequestBuilder.getInstance().buildFileRequest(
                "FILES", "00000000000000", "COM", ".TXT"
        );

        PublishTelegram.getInstance().send(
                "p",
                "TP_SERVER",
                acc,
                body,
                new FileListCallback(this, activity, acc)
        );
    }

    /**
     * Reports false both when the path does not exist and when the check itself throws.
     */
    public boolean fileExists(String path) {
        boolean isExist = false;
        try {
            File file = new File(path);
            isExist = file.exists();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        if (!isExist) {
            return false;
        }

        return true;
    }

    /**
     * The layout must be set before the container lookup, and the web view is attached before the
     * download starts so that later callbacks have a view to load the page into.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.password_center_dialog);
        webView = new DralaViaBridge(activity);
        webView.setWebViewClient(new PageLoadClient());
        webView.setWebChromeClient(new DralaViaChromeClient());

        ViewGroup container = (ViewGroup) findViewById(R.id.web_content);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, params);
        downloadFiles(activity);
    }

    /**
     * Shows the loading text when a page starts and hides the bar once it finishes, after
     * notifying the bridge.
     */
    private class PageLoadClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.onPageLoaded();
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showMessage("網頁載入中...");
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The base implementation cancels the request, so the page does not load; the user then
         * sees a message that includes the failing URL.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error) {
            super.onReceivedSslError(view, sslErrorHandler, error);
            Context context = view.getContext();
            String msg = ACCInfo.getInstance().getMessage("SSL_ERROR", error.getUrl());
            DialogUtil.showMessage(context, msg);
        }
    }

    private class DralaViaChromeClient extends WebChromeClient {

    }

    /**
     * Receives commands from the page on the "pwd" channel: "back" navigates history or the
     * activity, "login" closes the dialog, and other events are ignored.
     */
    private class DralaViaBridge extends BaseWebBridge {
        public DralaViaBridge(Activity activity) {
            super(activity);
        }

        @Override
        public Object getPrevious() {
            return null;
        }

        @Override
        public String getChannel() {
            return "pwd";
        }

        @Override
        public void handleCommand(String event, String args) {
            if (event.equals("back")) {
                handleBack();
            } else if (event.equals("login")) {
                dismiss();
            }
        }
    }
}
