/*
 * Adapts a host Activity to the TradeHostBase callbacks and keeps the TP files in the app's files
 * directory up to date. Most callbacks forward to process-wide singletons such as ACCInfo,
 * Properties, SessionUtil, SecureStorage and TradeUtility, or to the activity when it implements
 * LoginResult. The download runs as a chain. refreshTpFiles makes sure channel "p" is connected,
 * then downloadTpFiles fetches a file list and compares each entry's date with the one stored
 * under DATE_<name>. Each changed file is requested, written after a path check, and unpacked on a
 * worker thread if it is a .zip or .zp archive; the stored date changes only after unpacking
 * succeeds.
 */
package app.menu;


import app.net.ByteCodec;
import storage.SecureStorage;
import logging.EventTracker;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import logging.Logger;
import support.ImagePreloader;
import storage.FileStorage;
import session.SessionUtil;

import com.bumptech.glide.util.LruCache;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TradeCommandRunner;
import com.drateto.trade.account.TradePanel;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.IFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.net.NetLog;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.TelegramResponse;

import app.util.ConfigLoader;
import app.util.ToastUtil;

import pin.PinConfig;

import request.RequestBuilder;

import bridge.TradeHostBase;
import app.ui.AlertHelper;

import crypto.CryptoUtil;

import common.AppLogger;

import feature.PrimaryState;
import feature.SecondaryState;

import image.ImageCache;

import app.net.ResourceIds;

public class TradeFileBridge extends TradeHostBase {
	private Activity activity;
	
	/**
	 * Every activity-dependent call uses this instance. isLoginDone, dispatchEvent, getHostObject
	 * and getHostDrawable return false or null when it is not a LoginResult, but handleUrl,
	 * getHostState and handleRequest cast it directly.
	 */
	public TradeFileBridge(Activity activity) {
		this.activity = activity;
	}
	
	// TP檔下載
	public void refreshTpFiles() {
		// Passes false, so a file is fetched whenever its listed date string differs from the
		// stored one, not only when it is later. The files come from the trade server, connected
		// first when the trade sign-in has not.
		final NetworkManager manager = NetworkManager.getInstance();
		if (manager.isConnected("p")) {
			this.downloadTpFiles(false);
			return;
		}
		// The listener is registered under "TpFiles" before connect is called, so a record
		// produced during connect is still seen. It removes itself on the first "p" record with
		// count 0, so the download starts once, and records for other labels or nonzero counts are
		// ignored.
		manager.addConnectionListener("TpFiles", record -> {
			if ("p".equals(record.label) && record.count == 0) {
				manager.removeConnectionListener("TpFiles");
				downloadTpFiles(false);
			}
		});
		manager.connect("p");
	}

	@Override
	public String getCertAccount() {
		return ACCInfo.getInstance().getCertAccount();
	}

	@Override
	public void writeSecureData(Context context, String name, byte[] data) {
		SecureStorage.write(context, name, data);
	}

	@Override
	public Drawable loadDrawable(Activity activity, String name) {
		// The activity argument is ignored; the drawable comes from the held activity, or is null
		// if that activity is not a LoginResult.
		return getHostDrawable(name);
	}

	@Override
	public boolean isCertEnabled() {
		return ACCInfo.getInstance().isCertEnabled();
	}

	@Override
	public boolean handleEvent(Activity activity, String eventType, String eventName, Object eventData) {
        return dispatchEvent(eventType, eventName, eventData);
    }

	@Override
	public ArrayList<String> getParameterList() {
		return TPParameters.getInstance().getParameterList();
	}

	@Override
	public int getDebugLevel() {
		return EventTracker.getLevel();
	}

	@Override
	public boolean isStateActive() {
        // Reads SecondaryState.active directly, whereas checkStateActive calls
        // SecondaryState.isActive().
        return PrimaryState.active || SecondaryState.active;
    }

	@Override
	public void setPanelPadding(Object obj, int left, int top, int right, int bottom) {
		// Objects that are not a TradePanel are ignored.
		if (obj instanceof TradePanel) {
            ((TradePanel) obj).setPadding(left, top, right, bottom);
        }
	}

	@Override
	public void setDebugLevel(int v) {
		// One level drives all four log switches, and network debug output turns on for any level
		// above 0.
		EventTracker.setLevel(v);
		NetLog.level = v;

		AppLogger.setLevel(v);

		NetworkManager.getInstance().debug = v > 0;
	}

	@Override
    public void updateTpFiles(Activity activity) {
        // The passed activity is unused; the download always uses the activity given to the
        // constructor.
        refreshTpFiles();
    }

	public boolean isLoginDone() {
		if (activity instanceof LoginResult) {
			return ((LoginResult) activity).isLoginDone();
		}
		return false;
	}

	public boolean dispatchEvent(String eventType, String eventName, Object eventData) {
		if (activity instanceof LoginResult) {
            return ((LoginResult) activity).handleEvent(eventType, eventName, eventData);
        }
        return false;
    }
	
	// 取得TP檔
    public void downloadTpFiles(final Boolean compareDates) {
        Activity activity = this.activity;
        // Asks for the file list; its reply holds row text, and that text is parsed below.
        String request = RequestBuilder.getInstance().buildFileRequest("FILES", "00000000000000", "COM", ".txt", ACCInfo.getInstance().getBrokerId());
        PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getBrokerId(), request,
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        TPTelegramData telegramData;
                        try {
                            telegramData = parseTelegram(response);
                            // A reply of 41 bytes or fewer carries no data, and nothing further
                            // happens for it.
                            if (telegramData.fileSize > 0) {
                                String contentStr = ConfigLoader.toText(telegramData.data);
                                TradeUtility.getPreferences(activity);
                                // Rows are separated by CRLF. Row 0 is "@N" and gives the entry
                                // count; each following row is split on ';', with column 0 the
                                // date string and column 2 the file name.
                                String[] rowArray = contentStr.split("\r\n");
                                int count = 0;
                                try {
                                    // For example, a first row of "@3" gives 3, so rows 1 to 3 are
                                    // read. A missing row or a non-numeric count throws and ends
                                    // processing of the list in the catch below.
                                    count = Integer.valueOf(rowArray[0].replace("@", ""));
                                    for (int i = 0; i < count; i++) {
                                        // 比對有誤就直接跳到下一個
                                        String[] columnsArray = rowArray[i + 1].split(";");
                                        if (columnsArray.length <= 0) {
                                            continue;
                                        } else {
                                            // isFileNewer reads column 2 unconditionally, so a row
                                            // with fewer than three columns throws here and stops
                                            // the loop. Rows with an unchanged date are skipped,
                                            // except that an unchanged billreport.zip still
                                            // triggers loadBillReport.
                                            if (!isFileNewer(compareDates, columnsArray)) {
                                                if (columnsArray.length > 2 && "billreport.zip".equals(columnsArray[2])) {
                                                    AlertHelper.instance.loadBillReport(activity);
                                                }
                                                continue;
                                            }
                                        }

                                        // 呼叫取得TP檔
                                        if (columnsArray.length > 2) {
                                            // Each changed file gets its own request, named by
                                            // column 2 and with an empty extension; each reply is
                                            // handled by its own listener.
                                            String secondRequest = RequestBuilder.getInstance().buildFileRequest(columnsArray[2], "00000000000000", "COM", "", ACCInfo.getInstance().getBrokerId());
                                            PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getBrokerId(), secondRequest,
                                                    new PacketListener() {
                                                        @Override
                                                        public void onResponse(TelegramResponse response) {
                                                            TPTelegramData telegramData;
                                                            telegramData = parseTelegram(response);
                                                            if (telegramData.fileSize > 0) {
                                                                try {
                                                                    // The name comes from the reply header, not from the
                                                                    // list row. The check below rejects a name such as
                                                                    // "../x", whose canonical path leaves the files
                                                                    // directory.
                                                                    String filePath = activity.getFilesDir().getPath() + "/" + telegramData.fileName;
                                                                    if (!isInsideDirectory(activity.getFilesDir(), filePath)) {
                                                                        throw new IOException("Invalid file name: " + telegramData.fileName);
                                                                    }
                                                                    // Files with any extension other than .zip or .zp
                                                                    // are written, but their date is never stored, so in
                                                                    // the default string-comparison mode they are
                                                                    // requested again on every refresh.
                                                                    writeFile(telegramData.data, filePath);
                                                                    if (filePath.endsWith(".zip")) {
                                                                        // Unpacks into the files directory on a new thread,
                                                                        // deletes the archive, then stores column 0 as the
                                                                        // file's date. A failed unpack keeps the old date,
                                                                        // so the file is fetched again next time.
                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    // 解壓縮
                                                                                    ConfigLoader.unzip(
                                                                                            filePath,
                                                                                            activity.getFilesDir().getPath() + "/");
                                                                                    // 刪除原壓縮包
                                                                                    new File(filePath).delete();
                                                                                    //將這次下載的檔日期存起來
                                                                                    TradeUtility.getPreferences(activity).putString("DATE_" + columnsArray[2], columnsArray[0]);
                                                                                    //下載完將回報的拉出來
                                                                                    if (filePath.contains("billreport")) {
                                                                                        AlertHelper.instance.loadBillReport(activity);
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                    ToastUtil.show(
                                                                                            activity,
                                                                                            "TP檔案："
                                                                                                    + columnsArray[2]
                                                                                                    .substring(0, columnsArray[2].indexOf("."))
                                                                                                    + " 下載處理失敗！");
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }).start();
                                                                    } else if (filePath.endsWith(".zp")) {
                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    // Drops the last three characters, the ".zp" suffix:
                                                                                    // "rates.zp" unpacks into <files>/rates/.
                                                                                    String fileNameWithoutLabel = telegramData.fileName.substring(0, telegramData.fileName.length() - 3);
                                                                                    // 解壓縮
                                                                                    ConfigLoader.unzipWithPassword(filePath, activity.getFilesDir().getPath() + "/" + fileNameWithoutLabel + "/", CryptoUtil.getKey(2));
                                                                                    // 刪除原壓縮包
                                                                                    new File(filePath).delete();
                                                                                    //將這次下載的檔日期存起來
                                                                                    TradeUtility.getPreferences(activity).putString("DATE_" + columnsArray[2], columnsArray[0]);
                                                                                } catch (Exception e) {
                                                                                    ToastUtil.show(
                                                                                            activity,
                                                                                            "TP檔案："
                                                                                                    + columnsArray[2].substring(0, columnsArray[2].indexOf("."))
                                                                                                    + " 下載處理失敗！");
                                                                                    e.printStackTrace();
                                                                                }
                                                                                // This sits after the try, so PinConfig.refresh runs
                                                                                // even when unpacking fails.
                                                                                PinConfig.refresh(activity);
                                                                            }
                                                                        }).start();
                                                                    }
                                                                } catch (Exception ee) {
                                                                    // Catches path-check and write failures for this one
                                                                    // file only; the other files continue.
                                                                    ToastUtil.show(
                                                                            activity,
                                                                            "TP檔案：" + columnsArray[2]
                                                                            .substring(0, columnsArray[2].indexOf("."))
                                                                                    + " 下載處理失敗！");
                                                                    ee.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onClosed() {
                                                            // A closed connection on one file's request reports
                                                            // only that file.
                                                            ToastUtil.show(
                                                                    activity,
                                                                    "TP檔案："
                                                                            + columnsArray[2]
                                                                            .substring(0, columnsArray[2].indexOf("."))
                                                                            + "下載處理失敗");
                                                        }
                                                    });
                                        }
                                    }
                                } catch (Exception e) {
                                    // Malformed list content is reported for every broker id
                                    // except HOS, where it stays silent; the toast is posted to
                                    // the UI thread.
                                    if (!ACCInfo.getInstance().getBrokerId().equals("HOS"))
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show(activity, "檔案內容有誤");
                                            }
                                        });
                                }
                            }
                        } catch (Exception e) {
                            // Catches failures outside the row loop, such as parsing the list
                            // reply itself.
                            ToastUtil.show(activity, "TP檔案下載處理失敗");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClosed() {
                        ToastUtil.show(activity, "TP下載處理失敗");
                    }
                });
    }
	
	@Override
	public boolean handleUrl(String url) {
		if (url.startsWith("intent://")) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					// 只允許開啟可由瀏覽器呼叫的外部畫面
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Clearing the component and the selector leaves matching to the action, data
					// and categories, so the URI cannot address a specific screen. With the
					// browsable category added, only activities that accept browser links can
					// match.
					intent.setComponent(null);
					intent.setSelector(null);
					PackageManager packageManager = activity.getPackageManager();
					// If no activity matches, the same URL is opened with ACTION_VIEW instead.
					ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (info != null) {
						activity.startActivity(intent);
					} else {
						//用瀏覽器開啟
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(browserIntent);
					}
					return true;
				}
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Reached when the URI cannot be parsed, yields no intent, or no app can open it.
			return false;
		} else {
			// Other URLs go to the activity, which must be a LoginResult on this path.
			return ((LoginResult) activity).handleUrl(url);
		}
	}

	public int getHostState() {
		// Casts unconditionally, unlike getHostObject, which returns null for other activities.
		return ((LoginResult) this.activity).getHostState(this.activity);
	}

	public Object getHostObject() {
		if (activity instanceof LoginResult) {
            return ((LoginResult) activity).getHostObject(activity);
        }
        return null;
    }

    public Drawable getHostDrawable(String name) {
        if (activity instanceof LoginResult) {
            return ((LoginResult) activity).loadDrawable(name);
        }
		return null;
	}

	public boolean launchCustomLogin() {
        // Fires the CustomTpLogin event only when isInSystem is set, the broker id equals CBS
        // ignoring case, and user 0 is absent. It returns whether the event was fired, and the
        // activity must be an IFunction.
        if (ACCInfo.getInstance().isInSystem && ACCInfo.getInstance().getBrokerId().toUpperCase().equals("CBS") && UserGroup.getInstance().getUser(0) == null) {
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "CustomTpLogin");
            ((IFunction) activity).doFunctionEvent(bundle);
            return true;
        }

		return false;
    }

	// 解析TP檔電文
	private TPTelegramData parseTelegram(TelegramResponse response) {
		TPTelegramData tpTelegramData = new TPTelegramData();
		// The reply header is 41 bytes: the name in bytes 0–20, the version in bytes 21–35, and
		// bytes 36–40 unread.
		tpTelegramData.fileName = ConfigLoader.readString(response.data, 0, 21);
		tpTelegramData.version = ConfigLoader.copyBytes(response.data, 21, 15);
		// For example, a 141-byte reply gives a fileSize of 100 and data from bytes 41–140; at 41
		// bytes or fewer, data stays unset.
		tpTelegramData.fileSize = response.data.length - 41;
		if (tpTelegramData.fileSize > 0) {
			tpTelegramData.data = ConfigLoader.copyBytes(response.data, 41, tpTelegramData.fileSize);
		}
		return tpTelegramData;
	}
	
	// tp檔是否有更新
	private boolean isFileNewer(Boolean compareDates, String[] columnsArray) {
		// The stored date is keyed by the file name in column 2, the same key the unpack threads
		// write.
		String lastDate = TradeUtility.getPreferences(activity).getString("DATE_" + columnsArray[2], "");
		if (compareDates) {
			String firstDateStr = columnsArray[0];
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date newDate = formatter.parse(firstDateStr);
				// An empty stored date is replaced by a fixed earliest timestamp, so any parsable
				// listed date counts as newer.
				Date oldDate = formatter.parse((lastDate == null || lastDate.isEmpty()) ? "19700101000000" : lastDate);
				if (newDate.compareTo(oldDate) > 0) {
					EventTracker.log("isUpdate==> " + "新:" + newDate + "；舊:" + oldDate + "更新");
					return true;
				}
				EventTracker.log("isUpdate==> " + "新:" + newDate + "；舊:" + oldDate + "不更新");
				return false;
			} catch(ParseException e) {
				EventTracker.log("isUpdate==> 時間錯誤不更新"+e);
				return false;
			}
		}
		// In the default mode any difference triggers a download, including a listed date that is
		// older than the stored one.
		return !columnsArray[0].equals(lastDate);
	}

	@Override
	public boolean checkStateActive() {
        return PrimaryState.active || SecondaryState.isActive();
    }

	@Override
	public Object provideHostObject(Activity activity) {
		return getHostObject();
	}

	@Override
	public int provideHostState(Activity activity) {
		return getHostState();
	}

	@Override
	public byte[] readSecureData(Context context, String name) {
		return SecureStorage.read(context, name);
	}

	@Override
	public boolean isPanelExpanded(Object obj) {
		if (obj instanceof TradePanel) {
            return ((TradePanel) obj).isExpanded();
        }
		return false;
    }

	@Override
	public void runTradeCommand(Context context, int direction, String account) {
		TradeCommandRunner util = new TradeCommandRunner();
		util.init(context, direction, account);
		util.run();
	}

	@Override
    public boolean checkLogin(Activity activity) {
        return isLoginDone();
    }

	@Override
    public String getPrimaryValue() {
        return Properties.getInstance().primaryValue;
	}

	@Override
	public boolean isSessionActive() {
        return SessionUtil.isSessionActive();
	}

	@Override
	public void preloadImages() {
        LruCache<String, Bitmap> cache = ImageCache.getCache();
        // Skips loading when the cache already holds anything, so the image list is read only
        // while the cache is empty.
        if (cache.getCurrentSize() > 0) return;
        java.util.Properties p = ConfigLoader.loadProperties(activity);
        ArrayList<String> arrayList = ImageCache.getImageUrls(activity, p, AppConfig.imageGroup);
        new ImagePreloader(activity).preload(activity, cache, arrayList);
	}

	@Override
	public int[] getGuideViews(Activity activity) {
        return new int[] { ResourceIds.active_message_guide_view_1,
                ResourceIds.active_message_guide_view_2 };
	}

	@Override
	public void saveSessionData(Context context, String name, byte[] data) {
        SessionUtil.saveData(context, name, data);
	}

	@Override
	public boolean isUpperLetter(String v) {
		// matches needs the whole string to be exactly one letter from A to Z: "A" is true, while
		// "AB", "a" and "" are false.
		return v.matches("[A-Z]");
	}

	@Override
	public void setSecondaryValue(String v) {
        Properties.getInstance().secondaryValue = v;
	}

	@Override
	public void handleRequest(String params, String voiceIdentifier) {
		((LoginResult) activity).handleRequest(params, voiceIdentifier);
	}

	@Override
	public void setPrimaryValue(String v) {
        Properties.getInstance().primaryValue = v;
	}

	@Override
	public String getSecondaryValue() {
        return Properties.getInstance().secondaryValue;
	}

	@Override
	public boolean tryCustomLogin(Activity activity) {
        return launchCustomLogin();
    }

	@Override
	public boolean isTradeSettingEnabled() {
        // Settings are reloaded before every read.
        TradeUtility.loadSettings();
        return TradeUtility.isSettingEnabled();
    }

	@Override
	public boolean isSessionExpired() {
        return SessionUtil.isSessionExpired();
	}

	// 檔案路徑是否位於指定目錄之下
	private static boolean isInsideDirectory(File baseDir, String filePath) throws IOException {
		// The trailing separator stops a sibling such as files2 from passing as inside files. Both
		// paths are canonicalised first, so .. segments and symbolic links are resolved before the
		// comparison.
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return new File(filePath).getCanonicalPath().startsWith(basePath);
	}

	// 保存下載回來的tp檔案
	private void writeFile(byte[] data, String filePath) throws IOException {
		// Overwrites any existing file at the path, and try-with-resources closes the stream even
		// when the write throws.
		try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
			outputStream.write(data);
		}
	}

}
