/*
 * Hosts the app's screens as an abstract base activity. It opens the quote connections, sends a
 * fresh start to a login or charge screen, and reacts to connection status, permission results,
 * intents and pushes. Lifecycle callbacks pass event numbers to the current PageFragment through
 * notifyFragment: 0 for create, 1 restart, 2 start (only when app entries exist), 3 resume, 4
 * pause, 5 stop and 6 destroy. Much of the state lives in static holders such as AppConfig,
 * ObserverHub, ActionHub and NetworkManager. onSaveInstanceState writes that state to the bundle
 * and to a SAVE_FUNCTION data file, and restoreState reads both back before super.onCreate.
 * Subclasses adjust behaviour through hooks that return defaults here, such as createFragment,
 * isCustomLayout, isRestricted, needsRiskAgreement and isChargeRequired.
 */
package com.drateto.function.kernal;

import theme.ThemeColors;


import app.net.ByteCodec;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.youtube.player.YouTubePlayer;
import com.drateto.finance.chart.ChartSettings;
import com.drateto.function.FragmentLauncher;
import com.drateto.function.LoginManagerFragment;
import com.drateto.function.Menu;
import com.drateto.function.R;
import com.drateto.function.kotlin.viewmodel.MainViewModel;
import com.drateto.loginflow.FlowManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketFragment;
import com.drateto.variable.object.PermissionFragment;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchCallback;
import com.drateto.variable.object.StockRow2;
import com.drateto.variable.object.portfolio.CustomStockData;
import com.drateto.widget.DrawerController;
import com.drateto.widget.NetworkStatusView;
import com.drateto.widget.StyledDialog;

import observer.ObserverHub;
import observer.StockChangeListener;

import keys.BundleKeys;

import app.ui.Analytics;
import app.ui.AlertHelper;
import app.customlist.CustomListUtil;
import app.ui.EventRouter;
import logging.Logger;
import app.ui.MenuClickHandler;
import app.ui.StockPopup;

import app.customlist.CustomStockManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.sync.AutoSyncTask;
import callback.PageCallback;
import security.PermissionCallback;

import action.ActionHub;
import action.CustomStockService;
import action.KeyHandlerFragment;
import com.drateto.variable.object.SessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthorizeManager;
import charge.ChargeManager;

import crypto.CryptoUtil;

import lite.LiteChecker;
import liteview.LiteResult;

import page.PageFragment;

import app.parse.ResponseParser;

import preload.Preloader;

import app.crash.CrashReporter;
import app.log.ErrorLogger;

import service.ServiceHelper;

import theme.SkinMode;
import theme.ThemeAttr;

import startup.AppInitializer;

import common.AppLogger;
import storage.PreferenceStore;
import util.StringEncoder;

import app.telegram.LoginApi;
import telegram.TelegramApi;
import telegram.TfbApi;

import app.util.DataFileStore;
import app.util.ConfigLoader;
import app.util.DisplayUtil;
import app.util.PhoneDialer;
import app.util.PrefUtil;
import app.util.SkinUtility;

import app.net.ConnectionListener;
import app.net.NetLog;
import app.net.NetworkManager;
import app.net.PacketCodec;
import app.net.PacketListener;
import app.net.ProtocolMessage;
import app.net.PushListener;
import app.net.TelegramResponse;
import app.net.TimerTask2;
import app.net.ValueRecord;

import dialog.DialogUtil;

public abstract class MainActivity extends BaseActivity implements
        PushListener,
        StockChangeListener,
        PageCallback,
        PermissionCallback {

    /**
     * The constructor copies these two constants into the final fields spanCount and maxItems.
     */
    private static final int SPAN_COUNT = 3;
    private static final int MAX_ITEMS = 8;

    /**
     * Message codes handled by eventHandler. NONE hides the status bar and REDRAW shows and
     * repaints it; both are sent by the status timer set up in onCreate. TIMEOUT opens the
     * no-network dialog. RECONNECT restarts the connections and the login flow and is posted by
     * checkRetryTimer.
     */
    private static final int NONE = 0;
    private static final int REDRAW = 1;
    private static final int TIMEOUT = 2;
    private static final int RECONNECT = 9;

    /**
     * Background notification. showNotification or showOreoNotification builds it the first time
     * and reuses it for every later notify with id 0, so its text and intents are fixed on that
     * first build.
     */
    private Notification notification;
    private NetworkStatusView statusView;
    private NetworkManager networkManager;
    /**
     * Parallel arrays split from the MENU_Code and MENU_Name config entries. A grid position
     * indexes both arrays, so the two entries must list the same number of comma-separated items
     * in the same order.
     */
    private String[] menuCodes;
    private String[] menuNames;
    /**
     * Set in the status-1 branch to the current time only when the app is not yet ready, and only
     * if it was still 0. The status-0 branch resets it to 0.
     */
    private long reconnectStartTime;
    private boolean reconnecting;
    /**
     * Last statusMask the status timer acted on. The timer acts only when the mask differs from
     * this value.
     */
    private long lastStatusFlags;
    /**
     * Extras waiting for handlePendingBundle. They are taken from the launching intent on a fresh
     * start or from onNewIntent, and cleared once handled so the same push is not acted on twice.
     */
    private Bundle pendingBundle;
    /**
     * Carried across recreation under the "LastTime" key by onSaveInstanceState and restoreState.
     */
    private long lastTime;
    public MainViewModel viewModel;
    private boolean bottomMenuVisible;
    private PopupWindow popupWindow;
    private PermissionCallback permissionCallback;
    private YouTubePlayer youTubePlayer;
    private boolean featureEnabled;
    /**
     * Set when a new intent carries extras and when handleNotification sees an EventType.
     */
    private boolean hasPendingIntent = false;
    /**
     * Time of the last status bar update. The timer waits at least 500 ms after it before updating
     * again.
     */
    private long lastShownTime = 0L;
    /**
     * Reused list that parseStockList clears and refills. The stock detail and list edit routes in
     * handleNotification then pass it to the screens.
     */
    private ArrayList<STKItem> stockItems = new ArrayList<STKItem>();
    private final int spanCount;
    private final int maxItems;
    private AdapterView.OnItemClickListener menuItemClickListener;
    /**
     * Bound to the main looper, so the status bar and dialogs are touched on the UI thread
     * whichever thread sends the message, such as the network timer.
     */
    private Handler eventHandler;

    public MainActivity() {
        spanCount = SPAN_COUNT;
        maxItems = MAX_ITEMS;
        menuItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When more than one entry is on the back stack, pops back to and including the
                // entry named Menu. The chosen screen then opens from that level instead of on top
                // of the current one.
                Logger.log(String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate("Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // Back is false so the opened screen shows no back action. The position picks the
                // code and the name from the parallel menu arrays.
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                MenuClickHandler.handleMenuClick(MainActivity.this, menuCodes[position], menuNames[position], MainActivity.this, bundle);
                ((DrawerController) getOverlayView()).close();
            }
        };
        eventHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // NONE means the status mask became 0, so the bar is hidden. REDRAW means
                // updateStatusText has just set new letters, so the bar is shown and repainted.
                if (NONE == msg.what) statusView.setVisibility(View.GONE);
                else if (REDRAW == msg.what) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.invalidate();
                } else if (TIMEOUT == msg.what) {

                    // Dialog texts come from the properties file, keyed NO_NETWORK_AVAILABLE,
                    // RECONNECT and CONNECT_SETTING.
                    final Properties properties = ConfigLoader.loadProperties(MainActivity.this);
                    DialogUtil.createDialog(MainActivity.this, properties.getProperty("NO_NETWORK_AVAILABLE"), properties.getProperty("RECONNECT"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // reconnecting is cleared first so that later status-1 events may
                            // again call reconnect for each server.
                            reconnecting = false;
                            NetworkManager.getInstance().connectAll();
                        }
                    }, properties.getProperty("CONNECT_SETTING"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the system settings and then ends the process with
                            // System.exit, so the app starts again from scratch after the user
                            // returns.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            finish();
                            System.exit(0);
                        }
                    }, false, false).show();
                } else if (RECONNECT == msg.what) {
                    // Reconnects every server, resets the dispatcher and puts the login flow in
                    // state 6. checkRetryTimer posts this message after the relogin interval has
                    // passed.
                    NetworkManager.getInstance().reconnectAll();
                    ActionHub.dispatcher.reset();
                    FlowManager.getInstance().setState(6);
                }
                return true;
            }
        });
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is offered to three handlers in order. First comes the subclass hook
        // handlePermissionResult, which returns false here. Next comes the visible
        // PermissionFragment in content_frame. Last comes the callback stored by
        // requestPermissions. The first handler that returns true stops the chain.
        if (handlePermissionResult(requestCode, permissions, grantResults, permissionCallback)) return;
        Fragment supportFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (supportFragment != null && supportFragment.isVisible() && supportFragment instanceof PermissionFragment) {
            if (((PermissionFragment) supportFragment).handlePermissions(requestCode, permissions, grantResults)) {
                return;
            }
        }
        // Only the first permission is checked. Granted gives (true, false, ""). A denial where
        // the system will still show a rationale gives forceExit false. A denial without a
        // rationale, such as after the user chose not to be asked again, gives forceExit true.
        // Both denials pass the label from getPermissionLabel.
        if (grantResults.length >= 1 && permissionCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onPermissionResult(true, false, "");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                permissionCallback.onPermissionResult(false, false, getPermissionLabel(permissions[0]));
            } else {
                permissionCallback.onPermissionResult(false, true, getPermissionLabel(permissions[0]));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hook that runs on a fresh start when the IsUseCheckServerStatusMechanism resource is true;
     * it is empty here.
     */
    public void onServerCheck(Context context) {
    }

    @Override
    public void checkFingerLogin(Activity activity) {
        AlertHelper.checkFingerTouchLogin(activity, this);
    }

    /**
     * Passes a lifecycle event number to the fragment in view, but only when that fragment is a
     * PageFragment. The numbers are 0 create, 1 restart, 2 start, 3 resume, 4 pause, 5 stop and 6
     * destroy.
     */
    private void notifyFragment(int event) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof PageFragment) {
            ((PageFragment) fragment).setPage(event);
        }
    }

    /**
     * CryptoUtil keys 0 and 1 give the IV and the AES key as UTF-8 bytes. The input is Base64 text
     * decoded with default flags. The method returns null when decryption fails or UTF-8 is
     * missing, and the finger-touch migration in onCreate skips entries that return null.
     */
    private String decryptValue(String encrypted) {
        try {
            byte[] iv = CryptoUtil.getKey(0).getBytes("UTF-8");
            byte[] key = CryptoUtil.getKey(1).getBytes("UTF-8");
            byte[] ciphertext = Base64.decode(encrypted.getBytes("UTF-8"), 0);
            byte[] decrypted = decryptAes(iv, key, ciphertext);
            if (decrypted == null) {
                return null;
            }
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * AES in CBC mode with PKCS5 padding. Any failure, such as a wrong key length, bad padding or
     * a bad IV, is caught, and the method returns null instead of throwing.
     */
    private byte[] decryptAes(byte[] iv, byte[] key, byte[] data) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String getGroupValue(Context context, String groupKey) {
        return getStockManager().getGroupValue(context, groupKey);
    }

    @Override
    public String getCustomValue(Context context, String groupKey, String expression) {
        return getCustomListPicker().getValue(context, groupKey, expression);
    }

    @Override
    public String getCustomValueFlag(Context context, String groupKey, String expression, boolean takeLast) {
        return getCustomListPicker().getFlaggedValue(context, groupKey, expression, takeLast);
    }

    @Override
    public Fragment createFragment(String eventName, Bundle bundle) {
        return null;
    }

    @Override
    public String getStockDisplayText(Context context, String expression, String separator) {
        return getCustomListPicker().getDisplayText(context, expression, separator);
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        Analytics.getInstance().trackEvent(category, action, label);
    }

    @Override
    public void syncStockList(Context context, String groupKey, String keyword) {
        AlertHelper.syncStockListToDatabase(context, groupKey, keyword);
    }

    // Builds the letters shown in the network status bar from the connection status bit flags.
    private void updateStatusText(long newStatus) {

        // All six strings are cleared first, so a flag that dropped since the last call leaves no
        // stale letter on the bar.
        statusView.setStrQuery(null);
        statusView.setStrPush(null);
        statusView.setStrDelayQuery(null);
        statusView.setStrDelayPush(null);
        statusView.setStrTP(null);
        statusView.setStrRD2Smart(null);

        StringBuffer bQuery = new StringBuffer();
        StringBuffer bPush = new StringBuffer();
        StringBuffer bDelayQuery = new StringBuffer();
        StringBuffer bDelayPush = new StringBuffer();

        // Each bit adds one letter to one of four groups. For example, 0x23 sets bits 0x01 and
        // 0x20, so Query becomes "TH", and bit 0x02 makes Push "T". Within a group the letter
        // order follows the order of these checks.
        if ((0x01 & newStatus) > 0) bQuery.append("T");
        if ((0x02 & newStatus) > 0) bPush.append("T");
        if ((0x20 & newStatus) > 0) bQuery.append("H");
        if ((0x40 & newStatus) > 0) bPush.append("H");
        if ((0x08 & newStatus) > 0) bQuery.append("O");
        if ((0x10 & newStatus) > 0) bPush.append("O");
        if ((0x2000 & newStatus) > 0) bQuery.append("U");
        if ((0x4000 & newStatus) > 0) bPush.append("U");
        if ((0x200 & newStatus) > 0) bQuery.append("C");
        if ((0x400 & newStatus) > 0) bPush.append("C");

        // The two delayed groups take only the letters H, U and C, each from its own bit.
        if ((0x80 & newStatus) > 0) bDelayQuery.append("H");
        if ((0x8000 & newStatus) > 0) bDelayQuery.append("U");
        if ((0x800 & newStatus) > 0) bDelayQuery.append("C");

        if ((0x100 & newStatus) > 0) bDelayPush.append("H");
        if ((0x10000 & newStatus) > 0) bDelayPush.append("U");
        if ((0x1000 & newStatus) > 0) bDelayPush.append("C");

        // These two flags set fixed labels directly instead of building a letter group.
        if ((0x4 & newStatus) > 0) statusView.setStrTP("TP");
        if ((0x20000 & newStatus) > 0) statusView.setStrRD2Smart("V");

        // A group is set only when it gained a letter, so empty groups stay null after the reset
        // above.
        if (bQuery.length() > 0) statusView.setStrQuery(bQuery.toString());
        if (bPush.length() > 0) statusView.setStrPush(bPush.toString());
        if (bDelayQuery.length() > 0) statusView.setStrDelayQuery(bDelayQuery.toString());
        if (bDelayPush.length() > 0) statusView.setStrDelayPush(bDelayPush.toString());
    }

    @Override
    public void showPopup(final SearchCallback callback, String value, final int mode) {
        // Same as showPopupWithAnchor with no anchor view.
        showPopupWithAnchor(callback, value, mode, null);
    }

    public void showPopupWithAnchor(final SearchCallback callback, String value, final int mode, View anchor) {
        // Wraps the caller's callback so the popup closes itself. onItemAction dismisses only when
        // the caller returns true, while onItemSelected always dismisses before it forwards. The
        // wrapper reads the popupWindow field, which holds the popup returned here.
        popupWindow = StockPopup.showPopupByType(this, this, new Bundle(), new SearchCallback() {
            @Override
            public boolean onItemAction(STKItem item, StockRow2 row, int position) {
                boolean selected = callback.onItemAction(item, row, position);
                if (selected) {
                    popupWindow.dismiss();
                }
                return selected;
            }

            @Override
            public void onItemSelected(STKItem items, int type) {
                popupWindow.dismiss();
                callback.onItemSelected(items, type);
            }

        }, value, mode, anchor);
    }

    /**
     * Subclass hook, tried first in onRequestPermissionsResult. Returning true stops all further
     * handling of that result.
     */
    public boolean handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionCallback callback) {
        return false;
    }

    @Override
    public void requestPermissions(String[] permissionNames, int requestCode, PermissionCallback callback) {
        // The callback is stored before the request, so onRequestPermissionsResult can answer it
        // later. Only the first permission is checked. If it is already granted, the callback is
        // answered at once with (true, false, "") and no system request is made, even when other
        // listed permissions are missing.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(this, permissionNames[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissionNames, requestCode);
        } else {
            callback.onPermissionResult(true, false, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A launch from the notification's close action carries EventType Cancel_notify. It
        // cancels that notification id and ends the process. A relaunch from recents carries the
        // same extras but has FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY set, so it is excluded and the
        // app does not close itself on reopen.
        Intent intent = getIntent();
        if (intent != null) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String event = bundle.getString("EventType");
                if (event != null && event.equals("Cancel_notify")
                        && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                    int canceledId = bundle.getInt("Cancel_notify", 0);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    notificationManager.cancel(canceledId);
                    finish();
                    System.exit(0);
                }
            }
        }

        // On a fresh start the launch extras are kept for handlePendingBundle. After recreation
        // the extras are not kept again, so a push is not replayed.
        if (getIntent() != null && savedInstanceState == null) {
            pendingBundle = getIntent().getExtras();
        }

        // On a fresh start the debug level comes from the ShowDebug preference, or the debug_level
        // string when the preference is absent. It is copied to NetLog and AppConfig, and the
        // stock service uses log level 3 when it is above 0 and 0 otherwise.
        if (savedInstanceState == null) {

            PreferenceStore settings = new PreferenceStore(this);
            settings.load();

            NetLog.level = settings.getInt("ShowDebug", Integer.parseInt(getString(R.string.debug_level)));
            AppConfig.debugLevel = NetLog.level;

            CustomStockService stockService = ActionHub.stockService;
            if (stockService != null) {
                stockService.setLogLevel(NetLog.level > 0 ? 3 : 0);
                AppLogger.save(ActionHub.stockService.getServiceConfig());
            }
        }

        // The manager is a singleton and keeps the application context, not the activity, so it
        // does not hold on to this activity after recreation.
        networkManager = NetworkManager.getInstance();
        networkManager.context = this.getApplicationContext();
        // The quote servers "S" and "P", and the delayed US and China query servers "DUSQ" and "DSSQ"
        // that the market screens search, come from a setting (see stubs/quoteserver/README.md); the
        // others are connected after the login. So do the trade server "p", which the trade sign-in
        // connects, the overseas quote server "E" and the real-time China servers "SSQ" and "SSP".
        if (networkManager.getServerIps("S").length == 0) {
            for (String server : new String[] {"S", "P", "DUSQ", "DSSQ", "p", "E", "SSQ", "SSP"}) {
                networkManager.addServerIp(server, getString(R.string.quote_server));
            }
        }
        // Only the first quote server is connected here.
        networkManager.connect("S");

        final int sdkInt = Build.VERSION.SDK_INT;
        UserHandle userHandle = android.os.Process.myUserHandle();
        UserManager userManager = (UserManager) getApplicationContext().getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            userManager.getSerialNumberForUser(userHandle);
        }

        // Settings and properties are loaded before restoreState and the layout code, which read
        // them.
        ConfigLoader.loadSettings(this);
        ConfigLoader.loadProperties(this);

        // Restoring runs before super.onCreate, which recreates the saved fragments. Those
        // fragments then find the static state already filled. The service is bound and started
        // again only if initialization had completed before the process state was saved.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            if (ObserverHub.settingsStore.getBoolean(BundleKeys.KEY_IS_INITIALIZED, false)) {
                ServiceHelper.getInstance().bind(this);
                ServiceHelper.getInstance().start();
            }
        }
        super.onCreate(savedInstanceState);

        // SavedStateViewModelFactory gives the view model access to saved state, so it survives
        // both configuration changes and process recreation.
        viewModel = new ViewModelProvider(this, new SavedStateViewModelFactory(getApplication(), this)).get(MainViewModel.class);

        // Each message bundle opens a dialog with its "Message" text. When the user confirms, the
        // current screen switches to the bundle's MarketType if it is a MarketFragment or a
        // KeyHandlerFragment. Other screens ignore the market.
        viewModel.getMessages().observe(this, new Observer<Bundle>() {
            @Override
            public void onChanged(final Bundle bundle) {

                if (bundle != null) {
                    DialogUtil.showMessage(MainActivity.this, bundle.getString("Message", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Fragment fragment = getCurrentFragment();
                            if (fragment instanceof MarketFragment) {
                                ((MarketFragment) fragment).selectMarket(bundle.getString("MarketType"));
                            } else if (fragment instanceof KeyHandlerFragment) {
                                ((KeyHandlerFragment) fragment).selectMarket(bundle.getString("MarketType"));
                            }
                        }
                    }).show();
                }
            }
        });

        viewModel.getReason().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });

        // Runs before setContentView, so the inflated views already use the capped font scale.
        fixFontScale(getResources().getConfiguration());

        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.load();

        Properties settingProperties = ConfigLoader.loadSettings(MainActivity.this);
        // The Screen preference wins. Without it, the SYSTEM_SETTING_DEFAULT_SCREEN setting
        // applies, and it defaults to true when that is missing too.
        boolean keepScreenOn = preferenceStore.getBoolean("Screen", Boolean.parseBoolean(settingProperties.getProperty("SYSTEM_SETTING_DEFAULT_SCREEN", "true")));

        if (keepScreenOn) {
            AlertHelper.setKeepScreenOn(this, true);
        } else {
            AlertHelper.setKeepScreenOn(this, false);
        }

        // Applied on every create, so a change to the screenshot preference takes effect after the
        // activity is recreated.
        applyScreenshotSetting();

        // A subclass that returns true from isCustomLayout builds its own layout. It then skips
        // everything below, including the network listeners and the start screen.
        if (isCustomLayout()) return;
        setContentView(R.layout.activity_main_2);

        DeviceInfo.record(this);
        // The stored id is read once here and also used by the status-2 branch for "ws" in the
        // connection listener below. With no stored id on Android Q or later, Preloader.init runs
        // on a new thread so it does not block create, and any exception is only printed.
        final String id = PrefUtil.getPref(this, AppConfig.regionCode + "MyIMEI");
        if (TextUtils.isEmpty(id) && sdkInt >= Build.VERSION_CODES.Q) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Preloader.init(getApplicationContext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            new Thread(runnable).start();
        }

        if (isCustomLayout()) return;
        setContentView(R.layout.activity_main_2);

        // Any custom view added to the toolbar is stretched to fill it in both directions as soon
        // as it is attached.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                View actionBarContainer = getSupportActionBar().getCustomView();
                if (actionBarContainer != null && actionBarContainer == child) {
                    ViewGroup.LayoutParams params = actionBarContainer.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    actionBarContainer.setLayoutParams(params);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        // The title, home, logo and up affordances are all hidden, so the toolbar shows only the
        // custom views that screens add.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The status bar text size comes from DisplayUtil at size 18. setupLeftMenu needs the
        // toolbar and activity_root from the layout set above.
        statusView = (NetworkStatusView) findViewById(R.id.network_status_bar);
        statusView.setTextSize(DisplayUtil.getTextSize(this, 18));
        setupLeftMenu();

        // Registered under a fixed name. valueRecord.count carries the connection state and
        // valueRecord.label the server. States 0, 1, 2 and 7 are handled, and any other value is
        // ignored.
        networkManager.addConnectionListener("MainNetworkListener", new ConnectionListener() {

            @Override
            public void onStatusChanged(ValueRecord valueRecord) {
                // State 0 clears the reconnect bookkeeping for every server and then runs a
                // follow-up step that depends on the label.
                int state = valueRecord.count;
                if (state == 0) {

                    reconnectStartTime = 0L;
                    reconnecting = false;
                    if (valueRecord.label.equals("RDXQueryPush")) {

                        // For RDXQueryPush, sends a request whose token is the label and whose
                        // request text is RDX_AUTH_SERVICE, with "99" in errorMessage.
                        ProtocolMessage pm = new ProtocolMessage();
                        pm.token = "RDXQueryPush";
                        pm.requestText = "RDX_AUTH_SERVICE";
                        pm.errorMessage = "99";
                        NetworkManager.getInstance().sendRequest(pm);
                    } else if (valueRecord.label.equals("ws")) {
                        // For "ws", a user name is set only when the codec has none. A cached
                        // reply is reused when the RD2Smart_1004 preference matches the codec's
                        // current "version,token". For example "3,abc" matches version 3 with
                        // token "abc", and the bytes stored under the same name are then parsed
                        // into the user name.
                        PacketCodec codec = PacketCodec.getInstance();
                        String userName = codec.getUserName();

                        if (userName == null || userName.length() <= 0) {
                            String packet = PrefUtil.getPref(MainActivity.this, "RD2Smart_1004");
                            if (null != packet) {
                                String[] sp = packet.split(",");
                                if (sp.length >= 2) {
                                    if (sp[0].equals(String.valueOf(codec.getVersion())) && sp[1].equals(codec.getToken())) {
                                        byte[] receive = ConfigLoader.loadBytes(MainActivity.this, "RD2Smart_1004");
                                        if (receive != null) {
                                            codec.setUserName(ResponseParser.getValue(receive));
                                            return;
                                        }
                                    }
                                }
                            }

                            // With no usable cache, subscribes again and stores the new
                            // "version,token" pair. A later state 0 can then reuse the cached
                            // reply.
                            PacketCodec baseCodec = AlertHelper.subscribeSmartPush(MainActivity.this);
                            String value = Integer.toString(baseCodec.getVersion()) + "," + baseCodec.getToken();
                            PrefUtil.putPref(MainActivity.this, "RD2Smart_1004", value);
                        }
                    }

                    else if (valueRecord.label.equals("IPB")) {
                        // For IPB, sends the session account and the dispatcher's server host to
                        // that server with the value 1.
                        String mContent = ActionHub.dispatcher.getServerHost();
                        String mAccount = ActionHub.session.getAccount();

                        networkManager.sendTo(mAccount, mContent, valueRecord.label, 1);
                    } else if (valueRecord.label.equals("p")) {
                        // For "p", a disconnect flag left by state 1 becomes tpReConnect. This
                        // marks that the trade server came back after dropping.
                        PreferenceStore preferences = new PreferenceStore(MainActivity.this);
                        preferences.load();
                        if (preferences.getBoolean("tpDisConnect", false)) {
                            preferences.putBoolean("tpReConnect", true);
                            preferences.putBoolean("tpDisConnect", false);
                        }
                    }
                } else if (state == 1) {

                    // State 1 reconnects the server unless the manager is waiting, a reconnect is
                    // already under way, or the label is "p" while tpRemoved is set. In that last
                    // case the trade server stays down.
                    if (!networkManager.isWaiting() && !reconnecting && !(networkManager.tpRemoved && "p".equals(valueRecord.label))) {
                        if (reconnectStartTime == 0)
                            reconnectStartTime = AlertHelper.isAppReady(MainActivity.this) ? 0 : System.currentTimeMillis();
                        networkManager.reconnect(valueRecord.label);
                    }

                    // Every drop of "p" is recorded, even one that was not reconnected above. The
                    // next state 0 for "p" turns it into tpReConnect.
                    if (valueRecord.label.equals("p")) {
                        PreferenceStore preferences = new PreferenceStore(MainActivity.this);
                        preferences.load();
                        preferences.putBoolean("tpDisConnect", true);
                    }
                } else if (state == 2) {

                    // State 2 sends a greeting that depends on the label. For "ws" it sends the
                    // region code, device id and build version through TelegramApi.encodeTime.
                    if (valueRecord.label.equals("ws")) {
                        PublishTelegram.getInstance().sendMessage(TelegramApi.encodeTime(AppConfig.regionCode, id, AppConfig.getBuildVersion()), null);
                    } else if (valueRecord.label.equals("tfb") || valueRecord.label.equals("braum")) {
                        // For "tfb" and "braum", the header is version 1.1. The source joins
                        // region, platform, SDK level, a yyyyMMddHHmmss timestamp and device id
                        // with "@", and StringEncoder then encodes it.
                        ProtocolMessage.VersionHeader versionHeader = new ProtocolMessage.VersionHeader(1, 1);

                        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
                        String time = sdfNow.format(Long.valueOf(System.currentTimeMillis()));
                        String source = AppConfig.regionCode + "@" + AppConfig.platformCode + "@" + String.valueOf(Build.VERSION.SDK_INT) + "@" + time + "@" + AppConfig.deviceId;
                        String data = new StringEncoder().encode(source);

                        // Rotates the encoded text by the last digit of the timestamp.
                        int num = Integer.parseInt(time.substring(time.length() - 1));
                        // For example, num 3 and data "ABCDEFGHIJ" give ff "ABC", mm "DEFG" and ee
                        // "HIJ" + "DEFG" + "ABC" = "HIJDEFGABC". When num is 0 the data stays as
                        // it was. The split needs the data to be at least twice num long.
                        String ff = data.substring(0, num);
                        String mm = data.substring(num, num + (data.length() - num * 2));
                        String ee = data.substring(data.length() - num, data.length()) + mm + ff;
                        data = ee;
                        // The rotated bytes are stored on the manager for the matching server, and
                        // the same timestamp is encoded into the header request. Responses and
                        // closes are ignored.
                        if (valueRecord.label.equals("tfb")) {
                            NetworkManager.getInstance().setTfbData(data.getBytes());
                            versionHeader.request = TfbApi.encodeTime(time);
                            PublishTelegram.getInstance().sendTfb(versionHeader, new PacketListener() {

                                @Override
                                public void onResponse(TelegramResponse response) {

                                }

                                @Override
                                public void onClosed() {

                                }
                            });
                        } else if (valueRecord.label.equals("braum")) {
                            NetworkManager.getInstance().setBraumData(data.getBytes());
                            versionHeader.request = LoginApi.encodeTime(time);
                            PublishTelegram.getInstance().sendBraum(versionHeader, new PacketListener() {

                                @Override
                                public void onResponse(TelegramResponse response) {

                                }

                                @Override
                                public void onClosed() {

                                }
                            });
                        }
                    }

                } else if (state == 7) {
                    // State 7 copies the record's timestamp into AppConfig.statusCount.
                    AppConfig.statusCount = valueRecord.timestamp;
                }

            }
        });

        // Each tick checks the status mask. The bar changes only when at least 500 ms have passed
        // since the last change and the mask differs from the last one acted on. A mask of 0 hides
        // the bar; any other mask rebuilds the letters and posts REDRAW to the main thread.
        networkManager.addTimerTask(new TimerTask2() {
            @Override
            public void onTick() {
                if (System.currentTimeMillis() - lastShownTime > 500 && networkManager.statusMask != lastStatusFlags) {
                    if (0 == networkManager.statusMask) eventHandler.sendEmptyMessage(NONE);
                    else {
                        updateStatusText(networkManager.statusMask);
                        eventHandler.sendEmptyMessage(REDRAW);
                    }
                    lastStatusFlags = networkManager.statusMask;
                    lastShownTime = System.currentTimeMillis();
                }
            }
        });

        networkManager.addTimerTask(new TimerTask2() {
            @Override
            public void onTick() {
            }
        });


        // The check prevents a second registration when the activity is created again while the
        // manager singleton still holds it.
        if (!networkManager.hasPushListener(this)) networkManager.addPushListener(this);

        // hasAppWidget is true only when the has_app_widget string is exactly "Y".
        AppConfig.USHave = false;
        AppConfig.hasAppWidget = getString(R.string.has_app_widget).equals("Y");

        LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.content_bottom_menu);

        // Skin type 3 takes the bottom menu background from the skin. The FEA, FET and FE1 regions
        // then set black, which overrides it because it comes later.
        if (AppConfig.skinType == 3) {
            bottomMenu.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BG));
        }

        if (AppConfig.regionCode.equals("FEA") || AppConfig.regionCode.equals("FET")|| AppConfig.regionCode.equals("FE1")) {
            bottomMenu.setBackgroundColor(Color.BLACK);
        }

        setBottomMenuView(bottomMenu);

        // Everything from here to the matching else runs only on a fresh start. The else branch
        // runs after recreation.
        if (savedInstanceState == null) {
            String uid = getString(R.string.unique_id);
            // Push is turned off for the listed unique ids. For other ids it starts on, and turns
            // off only when offlinePushStatus is the string "false". Push registration happens
            // only when the result stays on.
            if (uid.equals("FE1") || uid.equals("FEA") || uid.equals("QMA") || uid.equals("FED")||uid.equals("TCC")) {
                PushConfig.getInstance().setEnabled(false);
            } else {
                PushConfig.getInstance().setEnabled(true);
                String status = PrefUtil.getPref(this, "offlinePushStatus");
                if (status != null && status.equals("false")) {
                    PushConfig.getInstance().setEnabled(false);
                }
                if (PushConfig.getInstance().isEnabled()) {
                    MenuClickHandler.registerPush(this);
                }
            }

            // Gives the chart settings the application instead of the activity.
            ChartSettings.application = this.getApplication();

            // A WebView is created only to read the default user agent string.
            WebView web = new WebView(this);
            AppConfig.setUserAgent(web.getSettings().getUserAgentString());
            try {
                // Package name, version name and version code are copied into AppConfig. If the
                // package cannot be found, they stay unset.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                AppConfig.setPackageName(packageInfo.packageName);
                AppConfig.setVersionName(packageInfo.versionName);
                AppConfig.setVersionCode(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {

            }
            // the logo shows the version just read
            if (shouldShowLogo()) {
                // With the default shouldShowLogo this runs on every fresh start. A subclass can
                // return false to skip it.
                PhoneDialer.call(this);
            }
            // With the IsShowTradeRiskAgreement resource on, needsRiskAgreement decides only while
            // IsReadTradeRiskAgreement is unread; it returns false by default. When the agreement
            // is still needed, none of the start screens below is launched.
            boolean isShowTradeRiskAgreement = getResources().getBoolean(R.bool.IsShowTradeRiskAgreement);
            if (isShowTradeRiskAgreement) {
                if (ActionHub.stockService.getPref(this, "IsReadTradeRiskAgreement") == null) {
                    isShowTradeRiskAgreement = needsRiskAgreement();
                } else {
                    isShowTradeRiskAgreement = false;
                }
            }

            // Picks the start screen. Broker codes 100002, 100015 and 100016 clear the charge and
            // go to login. Otherwise, when no valid charge is stored, the saved one is used or 0
            // on any parse error, and login opens. Broker 100003 opens the charge screen offline
            // and login online. Other brokers go by IsShowCharge and isChargeRequired.
            if (!isShowTradeRiskAgreement) {
                int brokerCode = AppConfig.brokerCode;
                if (brokerCode == 100002 || brokerCode == 100015 || brokerCode == 100016) {
                    ChargeManager.setCharge(0);
                    AppConfig.telecomCharge = TelecomCharge.fromIndex(0);

                    Bundle bundleMessage = new Bundle();
                    bundleMessage.putBoolean("Back", false);
                    FragmentLauncher.launchFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundleMessage, R.id.content_frame);
                } else if (!ChargeManager.isChargeValid(this)) {
                    // The "charge" preference may be missing or not a number. Integer.parseInt
                    // then throws, and the catch falls back to charge 0.
                    String charge = PrefUtil.getPref(this, "charge");
                    try {
                        ChargeManager.setCharge(Integer.parseInt(charge));
                        AppConfig.telecomCharge = TelecomCharge.fromIndex(ChargeManager.getCharge());
                    } catch (Exception e) {
                        ChargeManager.setCharge(0);
                        AppConfig.telecomCharge = TelecomCharge.fromIndex(0);
                    }
                    Bundle bundleMessage = new Bundle();
                    bundleMessage.putBoolean("Back", false);
                    FragmentLauncher.launchFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundleMessage, R.id.content_frame);
                } else if (AppConfig.brokerCode == 100003) {
                    // For broker 100003, the isOnline string "0" opens the charge screen; any
                    // other value opens login.
                    if (getString(R.string.isOnline).equals("0")) {
                        Bundle bundleMessage = new Bundle();
                        bundleMessage.putBoolean("Back", false);
                        FragmentLauncher.launchFragment(this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundleMessage, R.id.content_frame);
                    } else {
                        Bundle bundleMessage = new Bundle();
                        bundleMessage.putBoolean("Back", false);
                        FragmentLauncher.launchFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundleMessage, R.id.content_frame);
                    }
                } else {
                    // Without IsShowCharge, the charge is cleared and login opens. With it, the
                    // charge screen opens only when isChargeRequired returns false. When it
                    // returns true, which this class never does, no screen is launched here.
                    boolean isShowCharge = getResources().getBoolean(R.bool.IsShowCharge);
                    if (!isShowCharge) {

                        ChargeManager.setCharge(0);
                        AppConfig.telecomCharge = TelecomCharge.fromIndex(0);

                        Bundle bundleMessage = new Bundle();
                        bundleMessage.putBoolean("Back", false);
                        FragmentLauncher.launchFragment(this, getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundleMessage, R.id.content_frame);
                    } else if (!isChargeRequired()) {
                        Bundle bundleMessage = new Bundle();
                        bundleMessage.putBoolean("Back", false);
                        FragmentLauncher.launchFragment(this, getSupportFragmentManager(), EnumSet.EventType.CHARGE, bundleMessage, R.id.content_frame);
                    }
                }
            }

            // A resource flag chooses whether the onServerCheck hook runs at start.
            if (getResources().getBoolean(R.bool.IsUseCheckServerStatusMechanism)) {
                onServerCheck(this);
            }
        } else {

            // After recreation, the server list saved under DratetoServerInfo is parsed again.
            // Each saved server is connected only if the manager has no server info yet, which
            // avoids connecting twice when the singleton survived.
            String info = savedInstanceState.getString("DratetoServerInfo");
            Hashtable<String, ArrayList<String>> ip = networkManager.parseServerIps(info);

            networkManager.getServerIpMap();
            if (networkManager.getServerInfo() == null) {
                for (String string : ip.keySet()) {
                    networkManager.connect(string);
                }
            }

            // Refreshes the restored fragments, restores the bottom menu from IsOpenBottom, and
            // shows or removes the share view depending on whether the config is ready.
            refreshFragments();

            boolean opened = savedInstanceState.getBoolean("IsOpenBottom");
            updateBottomMenuVisibility(opened);
            if (ConfigLoader.isConfigReady(MainActivity.this)) {
                showShareView();
            } else {
                removeShareView();
            }
        }

        // The theme comes from SystemSettingTheme, with SkinMode.DEFAULT_MODE as the default. The
        // crash reporter starts only when isOnline is "1".
        AppConfig.setTheme(preferenceStore.getInt("SystemSettingTheme", SkinMode.DEFAULT_MODE));
        if (getString(R.string.isOnline).equals("1")) {
            CrashReporter.init(this);
        }

        // With finger-touch sign-in enabled, each saved credential entry is moved from the AES
        // form to the StringEncoder form. An entry is re-saved under the IMEI with its third field
        // kept, and its old row removed, only when both name and password decrypt to non-empty
        // text. Entries that fail stay unchanged.
        if (AppConfig.featureEnabled && (AppConfig.brokerCode != 100003 || AppConfig.fingerEnabled)) {
            if (ActionHub.stockService.getPref(this, "FingerTouch") != null) {

                AutoSyncTask task = new AutoSyncTask(this);
                ArrayList<String[]> save = task.load(AppConfig.getImei());
                if (save != null && save.size() > 0) {
                    for (String[] strArr : save) {
                        String name = decryptValue(strArr[0]);
                        String password = decryptValue(strArr[1]);
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {

                            task.remove(strArr[0], AppConfig.getImei());
                            task.save(StringEncoder.encode(name), StringEncoder.encode(password), AppConfig.getImei(), strArr[2]);
                        }
                    }
                }
            }
        }

        // Event 0 marks that create has finished.
        notifyFragment(0);
    }

    /**
     * Screenshots are allowed by default. The v2 preference or the
     * SYSTEM_SETTING_DEFAULT_SCREENSHOT setting can turn them off, and FLAG_SECURE then blocks
     * screenshots and hides the window in recents.
     */
    protected void applyScreenshotSetting() {
        PreferenceStore prefs = new PreferenceStore(this);
        prefs.load();
        Properties settingProperties = ConfigLoader.loadSettings(MainActivity.this);
        boolean enableScreenshot = prefs.getBoolean(PrefKeys.KEY_SCREENSHOT_SETTING_V2, Boolean.parseBoolean(settingProperties.getProperty("SYSTEM_SETTING_DEFAULT_SCREENSHOT", "true")));
        if (enableScreenshot) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Subclass hook, read once on a fresh start. Returning false skips the PhoneDialer call.
     */
    protected boolean shouldShowLogo() {
        return true;
    }

    /**
     * Subclass hook: true makes onCreate return before it sets the default layout.
     */
    protected boolean isCustomLayout() {
        return false;
    }

    @Override
    public Fragment createFragmentByName(String name) {
        return createFragment(name, null);
    }

    /**
     * Called from onResume while a session is active. It marks the session as in the foreground
     * and, after a long enough time in the background, starts a relogin.
     */
    private void checkRetryTimer() {

        ActionHub.session.setInBackground(false);
        if (ActionHub.session.isTimerEnabled() && ActionHub.session.getLastTime() != 0) {

            long[] intervals = null;
            if (ActionHub.session.getIntervals() != null) {
                intervals = ActionHub.session.getIntervals();
            } else {
                // Default intervals are 15, 30, 60 and 120 minutes in milliseconds, used when the
                // session supplies none.
                intervals = new long[]{15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 120 * 60 * 1000};
            }

            PreferenceStore settings = new PreferenceStore(this);
            settings.load();

            // The index comes from the relogin preference and falls back to the session's own
            // index. With index 1 and the default table, a return more than 1,800,000 ms after
            // onStop triggers a relogin. An index of -1 or one past the table's end turns the
            // check off. A value that is not a number throws from parseInt.
            int index = Integer.parseInt(settings.getString(PrefKeys.KEY_RELOGIN_INTERVAL, String.valueOf(ActionHub.session.getIntervalIndex())));
            if ((index != -1) && index < intervals.length && (System.currentTimeMillis() - ActionHub.session.getLastTime() > intervals[index])) {
                ActionHub.session.setLastTime(0);

                // lastTime is cleared first so the same return does not fire twice. RECONNECT is
                // posted 500 ms later on the main thread, while the data request runs on a new
                // thread so it does not block resume.
                eventHandler.sendEmptyMessageDelayed(RECONNECT, 500);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ActionHub.dispatcher.requestData(1, null);
                    }
                };

                new Thread(runnable).start();
            }
        }
    }

    @Override
    protected void onStop() {

        // If the screen is off and the Screen preference is on, the Wi-Fi lock is held. It is also
        // held when the screen is off, keepAlive is set, IS_CUSTOM is on and the focused group has
        // items. Otherwise the lock is released, the status flags go to background mode and the
        // ongoing notification is shown.
        super.onStop();

        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        boolean active = powerManager.isInteractive();

        PreferenceStore preferences = new PreferenceStore(this);
        preferences.load();
        boolean isOpenScreen = preferences.getBoolean("Screen", false);

        // The focused group id is stored per app id and version. With no id stored, the item count
        // is 0 and the second lock case cannot apply.
        String focusGid = PrefUtil.getPref(this, "GID_" + AppConfig.appId + "_" + AppConfig.appVersion);
        int itemCount = focusGid == null ? 0 : CustomListUtil.getItemCount(this, focusGid);

        if (isOpenScreen && !active) {
            AlertHelper.setWifiLock(this, true);
        } else if (!active && AppConfig.keepAlive && (ObserverHub.settingsStore.getBoolean("IS_CUSTOM")) &&
                (itemCount > 0)) {
            AlertHelper.setWifiLock(this, true);
        } else {
            AlertHelper.setWifiLock(this, false);

            setStatusFlags(false, AppConfig.getLoginLevel() >= 2, false);

            showNotification();
        }

        // checkRetryTimer on the next resume uses this time to measure how long the app was away.
        ActionHub.session.setInBackground(true);
        ActionHub.session.setLastTime(System.currentTimeMillis());

        notifyFragment(5);
    }

    /**
     * Android O and later need a notification channel, so this builds the notification with the
     * framework builder on ChannelBackground. Because the notification is cached, the channel is
     * created only on the first build. Notify id 0 is shared with cancelNotification.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showOreoNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification == null) {
            Intent intent = createIntent();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", "StatusBar");
            intent.putExtras(bundle);
            intent.putExtra("BundleData", bundle);

            // Tapping the notification reopens the activity with EventType StatusBar. Android S
            // and later need FLAG_IMMUTABLE; earlier versions use FLAG_UPDATE_CURRENT so the
            // extras are refreshed.
            PendingIntent pIntent = null;
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.S) {
                pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The notification is ongoing and does not cancel itself on tap. It is removed by
            // cancelNotification in onStart or onDestroy.
            Notification.Builder nb = new Notification.Builder(this, "ChannelBackground");

            nb.setSmallIcon(R.drawable.new_icon);
            nb.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            nb.setContentTitle(getString(R.string.app_name));
            nb.setContentText(getString(R.string.app_name) + ConfigLoader.loadProperties(this).getProperty("PROCESSING"));
            nb.setContentIntent(pIntent);
            nb.setAutoCancel(false);
            nb.setOngoing(true);
            // The close action reopens the activity with EventType Cancel_notify and id 0, which
            // onCreate or handleNotification turns into cancel and exit.
            Intent stopIntent = createIntent();
            Bundle stopBundle = new Bundle();
            stopBundle.putString("EventType", "Cancel_notify");
            stopBundle.putInt("Cancel_notify", 0);
            stopIntent.putExtras(stopBundle);
            // Both PendingIntents use request code 0 and the same component. The distinct action
            // makes the system treat them as different intents, so the close action keeps its own
            // extras and does not reuse the content intent's.
            stopIntent.setAction("ACTION_FROM_MTK");

            PendingIntent mStopPendingIntent = null;
            if (sdkVersion >= Build.VERSION_CODES.S) {
                mStopPendingIntent = PendingIntent.getActivity(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                mStopPendingIntent = PendingIntent.getActivity(this, 0, stopIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            nb.addAction(0, "關閉", mStopPendingIntent);

            notification = nb.build();
            // IMPORTANCE_LOW lets the ongoing notice appear without sound.
            NotificationChannel channel = new NotificationChannel("ChannelBackground", "背景程式執行通知", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("程式收到背景後，狀態列是否顯示程式執行中(開啟會出現程式執行icon)");
            notificationManager.createNotificationChannel(channel);
        }

        // Posting again with id 0 replaces any earlier copy, so at most one of these notifications
        // shows.
        notificationManager.notify(0, notification);

    }

    @Override
    public void onSubBrokerageCheck() {
        // Forwards to the view model only when it exists, since it is created partway through
        // onCreate.
        MainViewModel model = viewModel;
        if (model != null) model.checkSubBrokerageLogin();
    }

    @Override
    public void onExitRequested() {

        // Three choices. Exit stops and flushes analytics and then ends the process. Relogin
        // reconnects all servers, resets the dispatcher, sets flow state 6 and requests data
        // again. Cancel only closes the dialog.
        final Properties properties = ConfigLoader.loadProperties(this);

        DialogUtil.showExitDialog(this,
                properties.getProperty("EXIT_APP_ASK"),
                properties.getProperty("CONFIRM"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getInstance().stop();
                        Analytics.getInstance().flush();
                        finish();
                        System.exit(0);
                    }
                },
                properties.getProperty("RELOGIN"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        NetworkManager.getInstance().reconnectAll();
                        ActionHub.dispatcher.reset();
                        FlowManager.getInstance().setState(6);
                        ActionHub.dispatcher.requestData(1, null);
                    }
                },
                properties.getProperty("CANCEL"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    @Override
    public void routeEvent(String eventType, String message) {
        // The message is parsed into a bundle. If it can be routed, a custom list screen with
        // IS_CUSTOM set is refreshed in place; otherwise the bundle is sent through a new intent
        // to this activity.
        Bundle bundle = EventRouter.parseEvent(this, message);
        if (EventRouter.canRoute(this, bundle)) {
            if (ObserverHub.settingsStore.getBoolean("IS_CUSTOM", false)) {
                refreshCurrentFragment();
            } else {
                EventRouter.dispatch(this, createIntent(), bundle);
            }
        }
    }

    @Override
    public void onPushData(String key, String message, byte[] content) {
    }

    @Override
    protected void onRestart() {

        // Event 1 marks a restart after the activity was stopped.
        super.onRestart();
        notifyFragment(1);
    }

    @Override
    protected void onResume() {

        // For a user at login level 2 or above with a token, the sub-brokerage login info is
        // checked again if any of the three account flags is "1".
        if (viewModel != null && AppConfig.getLoginLevel() >= 2 && AppConfig.loginToken != null) {
            if (AppConfig.securitiesAccountFlag.equals("1") || AppConfig.futuresAccountFlag.equals("1") || AppConfig.subBrokerageAccountFlag.equals("1")) {
                viewModel.checkSubBrokerageLoginInfo(true);
            }
        }

        // The lock taken in onStop is released in the foreground. The observer added here is
        // removed in onPause, so pushes reach handleNotification only while the activity is
        // resumed.
        AlertHelper.setWifiLock(this, false);
        ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        super.onResume();
        // AppConfig.isResumed is cleared in onPause, so this block runs once per resume. When the
        // app is ready, incoming intents are handled now, except while the login screen is
        // showing.
        if (!AppConfig.isResumed) {
            AppConfig.isResumed = true;
            if (AlertHelper.isAppReady(this)) {
                // while the start's login shows, its menu hands on what reached the app (LoginManagerFragment.openMenu)
                if (!(getCurrentFragment() instanceof LoginManagerFragment)) handleIntents();
            } else {
                FlowManager.getInstance().getState();
            }
        }
        Analytics.getInstance().trackEvent(this, "Resume");

        // A pending wait ends on return. With charge 1, region CHT and no Wi-Fi, a lite check runs
        // and shows its result only when that result is valid.
        if (NetworkManager.getInstance().isWaiting() && ChargeManager.isChargeEnabled()) {

            NetworkManager.getInstance().setWaiting(false);
            boolean isWifi = AlertHelper.isWifiConnected(this);

            if (ChargeManager.getCharge() == 1 && AppConfig.regionCode.equals("CHT") && !isWifi) {
                if (NetLog.level > 0) NetLog.log("LITE = " + !isWifi);

                LiteChecker checker = new LiteChecker();
                checker.init(Build.VERSION.RELEASE, Build.DEVICE, this);
                LiteResult lite = checker.build();
                if (lite != null && lite.isValid()) {
                    lite.show();
                }
            }
        }
        // The relogin timer is checked only while the session state reports an active session.
        if (ActionHub.sessionState.isActiveSession()) this.checkRetryTimer();

        notifyFragment(3);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The view model saves its own state first. The static state is written after super, into
        // the same bundle and the SAVE_FUNCTION file.
        MainViewModel model = viewModel;
        if (model != null) model.saveState();
        super.onSaveInstanceState(bundle);


        // Stock lists are turned into strings before saving. KEY_STOCK_ITEMS is removed from each
        // app entry, and restoreState and onStart rebuild it from KEY_FIRST_STOCK and
        // KEY_ITEM_STRING.
        if (ObserverHub.settingsStore.containsKey(BundleKeys.KEY_APP_INFO_COMPOSITE)) {
            ArrayList<Bundle> apps = ObserverHub.settingsStore.getParcelableArrayList(BundleKeys.KEY_APP_INFO_COMPOSITE);
            if (apps != null && apps.size() > 0) {
                for (Bundle info : apps) {
                    STKItem first = info.getParcelable(BundleKeys.KEY_FIRST_ITEM);
                    ArrayList<STKItem> arr = info.getParcelableArrayList(BundleKeys.KEY_STOCK_ITEMS);

                    // Each app entry writes the two keys into its own bundle, and restoreState
                    // reads them back from that entry.
                    info.putString(BundleKeys.KEY_FIRST_STOCK, first.serialize());

                    if (arr != null && !arr.isEmpty()) {
                        String itemCodes = STKItem.serialize(arr);
                        info.putString(BundleKeys.KEY_ITEM_STRING, itemCodes);
                    }

                    info.remove(BundleKeys.KEY_STOCK_ITEMS);
                }
            }
            // The list goes under the literal key AppInfoComposite, which restoreState reads.
            bundle.putParcelableArrayList("AppInfoComposite", apps);
        }

        bundle.putBundle("PushConfigure", PushConfig.getInstance().toBundle());

        // Each of the four sections has its own try, so a failure in one still lets the others be
        // saved. restoreState reads this file and deletes it.
        JSONObject json = new JSONObject();

        try {
            json.put("AppInfo", ObserverHub.toJson());
        } catch (Exception ex) {

        }
        try {
            json.put("CommonInfo", AppConfig.toJson());
        } catch (Exception ex) {

        }
        try {
            json.put("PhoneInfo", DeviceInfo.toJson());
        } catch (Exception ex) {

        }
        try {
            json.put("MobileAuth", AuthorizeManager.toJson());
        } catch (Exception ex) {

        }
        DataFileStore.write(this, "SAVE_FUNCTION", json.toString());
        if (AppConfig.featureEnabled) {
            // When the feature is on, the dispatcher writes its own state. The later puts below go
            // into the bundle it returns.
            bundle = ActionHub.dispatcher.saveTo(this, bundle);
        }

        // The server list is saved only when the manager returns one. onCreate uses it to
        // reconnect after recreation.
        String info = networkManager.serializeServers();
        if (info != null) {
            if (NetLog.level > 0) NetLog.log("SaveServerIP==" + info);
            bundle.putString("DratetoServerInfo", info);
        }


        // Chart version, custom stock data, lastTime and the network manager's bundle are saved
        // under the keys restoreState reads back.
        bundle.putInt("ChartVersionType", ChartSettings.version);
        bundle.putParcelable("CustomStockData", getStockManager().getStockData(this));
        bundle.putLong("LastTime", lastTime);
        bundle.putBundle("NetWorkManager", NetworkManager.getInstance().toBundle());

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Each app entry's stock list is rebuilt from "code,name,market" strings. For example
        // "A1,Alpha,M" gives code A1, name Alpha and market M. A string with fewer than three
        // fields throws. If KEY_ITEM_STRING is present, its parsed list replaces the rebuilt one.
        ArrayList<Bundle> apps = ObserverHub.settingsStore.getParcelableArrayList(BundleKeys.KEY_APP_INFO_COMPOSITE);
        if (apps != null && apps.size() > 0) {
            for (Bundle info : apps) {
                ArrayList<STKItem> arr = new ArrayList<STKItem>();
                ArrayList<String> items = info.getStringArrayList(BundleKeys.KEY_STOCK_STRINGS);
                if (items == null) {
                    items = new ArrayList<String>();
                }

                for (int i = 0; i < items.size(); i++) {
                    STKItem stk = new STKItem();
                    String[] sp = items.get(i).split(",");
                    stk.code = sp[0];
                    stk.name = sp[1];
                    stk.market = sp[2];
                    arr.add(stk);
                }
                info.putParcelableArrayList(BundleKeys.KEY_STOCK_ITEMS, arr);

                String codeSet = info.getString(BundleKeys.KEY_ITEM_STRING);
                if (codeSet != null) {
                    ArrayList<STKItem> stkSet = STKItem.parseList(codeSet);
                    info.putParcelableArrayList(BundleKeys.KEY_STOCK_ITEMS, stkSet);
                }
            }
            // Event 2 goes out only when there were app entries to rebuild.
            notifyFragment(2);
        }

        // Once the flow has reached step 3, only the network timer is reset. Otherwise, if the
        // flow has started, the status flags switch to foreground. The session flag is passed on
        // only in session states 8 and 3.
        if (FlowManager.getInstance().isStepReached(3)) {
            NetworkManager.getInstance().resetTimer();
        } else if (FlowManager.getInstance().getState() != 0) {
            SessionState sessionState = ActionHub.sessionState;
            if (sessionState != null) {
                int state = sessionState.getState();
                if (state != 8 && state != 3) {
                    setStatusFlags(true, AppConfig.getLoginLevel() >= 2, false);
                } else {
                    setStatusFlags(true, AppConfig.getLoginLevel() >= 2,
                            ActionHub.sessionState.getFlag());
                }
            } else {
                setStatusFlags(true, AppConfig.getLoginLevel() >= 2, false);
            }
        }

        // Removes the background notification that onStop may have shown.
        cancelNotification();
    }

    /**
     * The three values are passed straight to setEchoOrReconnect. The foreground or background
     * mode is chosen by onStart or onStop.
     */
    private void setStatusFlags(boolean show, boolean unlocked, boolean requiresFunds) {
        NetworkManager.getInstance().setEchoOrReconnect(show, unlocked, requiresFunds);
    }

    /**
     * Notification id 0 is the one both notification builders post.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    /**
     * Subclass hook that runs before any routing in handleNotification. Returning true consumes
     * the bundle.
     */
    protected boolean isNotificationHandled(Bundle bundle) {
        return false;
    }

    /**
     * Android O and later take the channel path. Older versions build the same notification with
     * NotificationCompat and maximum priority, since they have no channel importance.
     */
    private void showNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            showOreoNotification();
            return;
        }
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification == null) {
            Intent intent = createIntent();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", "StatusBar");
            intent.putExtras(bundle);
            intent.putExtra("BundleData", bundle);

            PendingIntent pIntent = null;
            if (sdkVersion >= Build.VERSION_CODES.S) {
                pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this);

            nb.setSmallIcon(R.drawable.new_icon);
            nb.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            nb.setContentTitle(getString(R.string.app_name));
            nb.setContentText(getString(R.string.app_name) + ConfigLoader.loadProperties(this).getProperty("PROCESSING"));
            nb.setContentIntent(pIntent);
            nb.setAutoCancel(false);
            nb.setOngoing(true);
            Intent stopIntent = createIntent();
            Bundle stopBundle = new Bundle();
            stopBundle.putString("EventType", "Cancel_notify");
            stopBundle.putInt("Cancel_notify", 0);
            stopIntent.putExtras(stopBundle);
            stopIntent.setAction("ACTION_FROM_MTK");

            PendingIntent mStopPendingIntent = null;
            if (sdkVersion >= Build.VERSION_CODES.S) {
                mStopPendingIntent = PendingIntent.getActivity(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                mStopPendingIntent = PendingIntent.getActivity(this, 0, stopIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            nb.addAction(0, "關閉", mStopPendingIntent);

            nb.setPriority(Notification.PRIORITY_MAX);

            notification = nb.build();
        }

        notificationManager.notify(0, notification);
    }

    @Override
    public void onBackPressed() {
        // While a player is set and the feature is enabled, back only leaves full screen.
        // Otherwise normal back handling runs.
        if (!(youTubePlayer == null || !featureEnabled)) {
            youTubePlayer.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onPause() {

        super.onPause();
        // Undoes what onResume set up: removes the observer, clears isResumed so the next resume
        // handles intents again, and flushes analytics.
        ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        AppConfig.isResumed = false;
        Analytics.getInstance().flush();

        notifyFragment(4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {

        // Removes the observer again in case onPause did not run, marks the launch state -1, tears
        // down the network manager, cancels the notification and marks the session as in the
        // background.
        super.onDestroy();
        ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.NOTIFICATION_RECEIVER);
        AppConfig.setLaunchState(-1);

        NetworkManager.getInstance().destroy();
        cancelNotification();

        ActionHub.session.setInBackground(true);

        notifyFragment(6);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent lets handleThirdPartyIntent and handleIntentAction read the new intent. The
        // new extras replace any pending bundle that was not handled.
        setIntent(intent);
        pendingBundle = null;
        if (intent != null) {
            pendingBundle = intent.getExtras();
            hasPendingIntent = (pendingBundle != null);
        }

    }

    /** Acts on what started or reached the app (a link, a widget's or a push's extras); the login manager calls it once the start's login is done. */
    public void handleIntents() {
        handleThirdPartyIntent();
        handleIntentAction();
        handlePendingBundle();
    }

    /**
     * Handles a link that opened the app. The data is cleared after use, so the next resume does
     * not handle it again.
     */
    private void handleThirdPartyIntent() {

        // Subclass hook: when isRestricted returns true, links and pending URLs are ignored.
        if (isRestricted()) return;

        // The dispatcher turns the incoming URI into a resource string that is kept in ObserverHub
        // and parsed again. Its DratetoAction query parameter picks the route.
        if (getIntent() != null && getIntent().getScheme() != null && getIntent().getData() != null) {

            String extResources = ActionHub.dispatcher.parseUri(getIntent().getData());
            ObserverHub.thirdPartyData = extResources;
            Uri uri = Uri.parse(extResources);
            NetLog.log("receiverThirdPartyData == " + extResources);
            NetLog.log("receiverThirdPartyData (URI) == " + uri);

            String action = uri.getQueryParameter("DratetoAction");
            if (action != null && action.equals("ussapplyform")) {
                // An ussapplyform link opens the sub-brokerage order screen with the link's
                // wvprops, but only at login level 2 or above and when that screen is not already
                // the current one. Otherwise the link is kept as AppConfig.pendingUrl.
                if (AppConfig.getLoginLevel() >= 2 && (!getCurrentFragmentName().equals(EnumSet.EventType.SUB_BROKERAGE_ORDER.name()))) {
                    Bundle bundle = new Bundle();
                    Bundle innerBundle = new Bundle();
                    innerBundle.putString("wvprops", uri.getQueryParameter("wvprops"));
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "SubBrokerageOrder");
                    bundle.putBundle("Config", innerBundle);
                    this.showDefaultFragment(bundle);
                } else {
                    AppConfig.pendingUrl = getIntent().getData().toString();
                }
            } else {
                // Other links record their action and URL on the session. When there is an action,
                // it is passed to ACCInfo and the trade login is logged out, so the next trade
                // sign-in opens that screen.
                ActionHub.session.setAction(action);
                ActionHub.session.setUrl(extResources);
                if (action != null) {
                    // the trade adapter's table of call-app procs opens the link's screen
                    ACCInfo.getInstance().setUrlCallApp(action, extResources);
                    TPLibAdapter.getInstance(this).setActivity(this);
                    TPLibAdapter.getInstance(this).loginHelper.logout();
                }
            }
            getIntent().setData(null);
        }

        // A pending URL that is not empty, while the stock service is not logged in, goes to
        // handleUrlCallApp.
        if (ActionHub.session.getPendingUrl() != null
                && !ActionHub.session.getPendingUrl().equals("")
                && !ActionHub.stockService.isLoggedIn(this)) {
            AlertHelper.handleUrlCallApp(this, this, true);
        }
    }

    /**
     * Expects productInfo as JSON of the form {"stk":{"sid":...}} and stores the sid as the
     * current stock. On any failure, such as a missing key, null or bad JSON, it stores the fixed
     * code POW00 and error code "01".
     */
    private void parseStockDetailInfo(Bundle bundle) {
        String jsonC = bundle.getString("productInfo");
        try {
            JSONObject j = new JSONObject(jsonC);
            JSONObject j2 = j.getJSONObject("stk");
            ObserverHub.currentStockCode = j2.getString("sid");
        } catch (Exception e) {
            e.printStackTrace();
            ObserverHub.currentStockCode = "POW00";
            ObserverHub.errorCode = "01";
        }
    }

    /**
     * Reads widget actions from the extras and leaves them in ObserverHub for the screens to act
     * on. The three fields are cleared first so values from an earlier intent do not carry over.
     */
    private void handleIntentAction() {

        ObserverHub.currentStockCode = null;
        ObserverHub.errorCode = null;
        ObserverHub.groupCode = null;

        Properties properties = null;
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Pending extras from a push or a new intent take priority over the activity intent's
            // own extras.
            if (pendingBundle != null) {
                extras = pendingBundle;
            }
            if (extras == null) return;

            // With no Action extra nothing is set, and the three fields stay cleared.
            String action = extras.getString("Action", null);
            if (action == null) return;
            properties = ConfigLoader.loadProperties(this);

            // The group list action is compared with the INTENT_ACTION_GROUP_LIST property instead
            // of a literal, so its value comes from configuration.
            if (action.equals("com.drateto.appwidget.action.STK_DETAIL")) {
                parseStockDetailInfo(extras);
            } else if (action.equals(properties.get("INTENT_ACTION_GROUP_LIST"))) {
                ObserverHub.groupCode = extras.getString("gid");
            } else if (action.equals("com.drateto.appwidget.action.EDGE_STK_DETAIL")) {
                ObserverHub.currentStockCode = extras.getString("code");
            } else if (action.equals("com.drateto.appwidget.action.EDGE_NEWS")) {
                ObserverHub.eventType = extras.getString("EventType");
            } else if (action.equals("com.drateto.appwidget.action.NEW_GROUP_LIST")) {
                // The new group list and add custom actions set their flags only when EventType is
                // present. A gid is taken when present.
                if (extras.containsKey("EventType")) {
                    ObserverHub.customListFlag = Boolean.TRUE;
                    ObserverHub.eventType = extras.getString("EventType");
                    if (extras.containsKey("gid")) {
                        ObserverHub.groupId = extras.getString("gid");
                    }
                }
            } else if (action.equals("com.drateto.appwidget.action.NEW_STK_DETAIL")) {
                // The new stock detail action also stores the tapped position and the raw stock
                // JSON for handleNotification.
                ObserverHub.newStockDetailFlag = Boolean.TRUE;
                if (extras.containsKey("gid")) {
                    ObserverHub.groupId = extras.getString("gid");
                }
                saveSelectedPosition(extras);
                ObserverHub.stkData = extras.getString("stkData");
            } else if (action.equals("com.drateto.appwidget.action.ADD_CUSTOM")) {
                // The add custom action also fills stockItems from the JSON through
                // parseStockList. This uses the groupId set just before.
                if (extras.containsKey("EventType")) {
                    ObserverHub.addCustomFlag = Boolean.TRUE;
                    ObserverHub.eventType = extras.getString("EventType");
                    if (extras.containsKey("gid")) {
                        ObserverHub.groupId = extras.getString("gid");
                    }
                    ObserverHub.stkData = extras.getString("stkData");
                    parseStockList(ObserverHub.stkData, stockItems);
                }
            }
        }
    }

    /**
     * Logs the read with the push's SN, TYPE and MSGSNO, which default to empty strings. It then
     * routes the bundle and clears it so it is handled once.
     */
    private void handlePendingBundle() {
        if (pendingBundle != null) {
            Analytics.getInstance().trackEvent("MessageRead", 
                    pendingBundle.getString("SN", ""),
                    pendingBundle.getString("TYPE", ""),
                    pendingBundle.getString("MSGSNO", ""));

            handleNotification(pendingBundle);
            pendingBundle = null;
        }
    }

    /**
     * Counterpart of onSaveInstanceState; onCreate calls it before super.onCreate. The data file
     * is deleted right after reading, so an older copy is never applied twice. A JSON or parse
     * error is only printed, and the sections read before the error stay applied.
     */
    private void restoreState(Bundle bundle) {
        AppInitializer.init(this);
        byte[] saved = DataFileStore.read(this, "SAVE_FUNCTION");
        if (saved != null) {
            DataFileStore.delete(this, "SAVE_FUNCTION");
            try {
                JSONObject json = new JSONObject(ConfigLoader.decodeString(saved));
                ObserverHub.fromJson(json.getJSONObject("AppInfo"));
                AppConfig.fromJson(json.getJSONObject("CommonInfo"));
                DeviceInfo.fromJson(json.getJSONObject("PhoneInfo"));
                AuthorizeManager.fromJson(json.getJSONObject("MobileAuth"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rebuilds each app entry's stock list and first item from the saved strings, in the same
        // way as onStart, and puts the list back in the settings store.
        ArrayList<Bundle> apps = bundle.getParcelableArrayList("AppInfoComposite");
        if (apps != null && apps.size() > 0) {
            for (Bundle info : apps) {
                ArrayList<STKItem> arr = new ArrayList<STKItem>();
                ArrayList<String> items = info.getStringArrayList(BundleKeys.KEY_STOCK_STRINGS);
                if (items == null) {
                    items = new ArrayList<String>();
                }
                for (int i = 0; i < items.size(); i++) {
                    STKItem stk = new STKItem();
                    String[] sp = items.get(i).split(",");
                    stk.code = sp[0];
                    stk.name = sp[1];
                    stk.market = sp[2];
                    arr.add(stk);
                }
                info.putParcelableArrayList(BundleKeys.KEY_STOCK_ITEMS, arr);
                String firstStock = info.getString(BundleKeys.KEY_FIRST_STOCK);
                info.putParcelable(BundleKeys.KEY_FIRST_ITEM, STKItem.parse(firstStock));
                String codeSet = info.getString(BundleKeys.KEY_ITEM_STRING);
                if (codeSet != null) {
                    info.putParcelableArrayList(BundleKeys.KEY_STOCK_ITEMS, STKItem.parseList(codeSet));
                }
            }
            ObserverHub.settingsStore.putParcelableArrayList(BundleKeys.KEY_APP_INFO_COMPOSITE, apps);
        }
        // With the feature on, the dispatcher's state and the log levels are restored. The level
        // rule is the same as on a fresh start: 3 when debug is above 0, else 0.
        if (AppConfig.featureEnabled) {
            ActionHub.dispatcher.restoreFrom(this, bundle);
            NetworkManager manager = NetworkManager.getInstance();
            int level = AppConfig.debugLevel;
            manager.debug = level > 0;
            ActionHub.stockService.setLogLevel(level > 0 ? 3 : 0);
            AppLogger.save(ActionHub.stockService.getServiceConfig());
        }
        NetLog.level = AppConfig.debugLevel;
        // The custom stock data saved under CustomStockData is put back and written to storage.
        CustomStockManager stockManager = getStockManager();
        stockManager.setStockData((CustomStockData) bundle.getParcelable("CustomStockData"));
        stockManager.save(this);
        PushConfig.getInstance().fromBundle(bundle.getBundle("PushConfigure"));
        lastTime = bundle.getLong("LastTime");
        NetworkManager.getInstance().restoreFrom(bundle);
        // A session that survived is resumed through the dispatcher.
        if (ActionHub.session.hasSession()) {
            ActionHub.dispatcher.resumeSession(this);
        }
    }

    /**
     * Both security checks return false here; subclasses may override them.
     */
    @Override
    public boolean checkSecurity(IFunction.OnSecurityCheckListener listener) {

        return false;
    }

    @Override
    public boolean checkTradeSecurity(IFunction.OnSecurityCheckListener listener) {
        return false;
    }

    @Override
    public boolean interceptEvent(String eventName, String functionType, Bundle bundle) {
        return false;
    }

    /**
     * Every event name maps to CUSTOM_FUNCTION unless a subclass overrides this.
     */
    @Override
    public EnumSet.EventType getEventType(String eventName) {
        return EnumSet.EventType.CUSTOM_FUNCTION;
    }

    /**
     * The side menu that the screens' menu buttons open (setMenuVisible), over the content: the main menu's items, which
     * menuItemClickListener opens; a tap beside it closes it.
     */
    private void setupLeftMenu() {
        // Both entries are split on commas; position i in the grid uses menuCodes[i] and
        // menuNames[i].
        menuCodes = ConfigLoader.getConfig(this).getProperty("MENU_Code").split(",");
        menuNames = ConfigLoader.getConfig(this).getProperty("MENU_Name").split(",");
        final DrawerController drawer = (DrawerController) getOverlayView();
        GridView items = (GridView) drawer.getMenuView(R.layout.view_left_menu).findViewById(R.id.left_menu_grid);
        items.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuNames));
        items.setOnItemClickListener(menuItemClickListener);
        // 0x80000000 is black at about half opacity, drawn behind the menu.
        drawer.setBackgroundColor(0x80000000);
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.close();
            }
        });
        // The drawer is placed below the toolbar so it does not cover the toolbar.
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        below.addRule(RelativeLayout.BELOW, R.id.activity_toolbar);
        ((ViewGroup) findViewById(R.id.activity_root)).addView(drawer, below);
    }

    @Override
    public void updateLeftMenuInfo() {
        // Posted to the UI thread because callers may run on other threads. It sets the name from
        // AppConfig.userName and the account text from AuthorizeManager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View menuView = ((DrawerController) getOverlayView()).getMenuView(R.layout.view_left_menu);
                TextView nameView = (TextView) menuView.findViewById(R.id.left_menu_personal_info_name);
                TextView accountView = (TextView) menuView.findViewById(R.id.left_menu_personal_info_account);
                Button headButton = (Button) menuView.findViewById(R.id.left_menu_head_img);
                nameView.setText(AppConfig.userName);
                accountView.setText(AuthorizeManager.getAccountDisplay());
            }
        });
    }

    @Override
    public Fragment createMenuFragment() {
        return new Menu();
    }

    @Override
    public void buildLogoLayout(LinearLayout linearLayout, String appName) {

        // Splits the logo screen by layout weights 2:7:1 into a spacer, a logo and name frame, and
        // a version frame. Sizes scale with the screen width w.
        int w = (int) DisplayUtil.getScreenWidth(this);

        if (AppConfig.regionCode.equals("CHT"))
            linearLayout.setBackgroundColor(0xFF0076C0);
        else
            linearLayout.setBackgroundResource(R.drawable.logo);

        // For the CHT region the logo is 0.6w square. For the listed brokers it is 0.6w by 0.6w
        // times 0.28. With w = 1080 these give 648 by 648 and 648 by 181, cast down to whole
        // pixels.
        linearLayout.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
        FrameLayout fp = new FrameLayout(this);

        if (AppConfig.brokerCode == 100004 ||
                AppConfig.brokerCode == 100002 ||
                AppConfig.brokerCode == 100015 ||
                AppConfig.regionCode.equals("CHT")) {

            ImageView logoView = new ImageView(this);
            if (AppConfig.brokerCode == 100015)
                logoView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tv_title_logo));
            else
                logoView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.logo_title));

            if (AppConfig.regionCode.equals("CHT")) {
                fp.addView(logoView, new FrameLayout.LayoutParams((int) (w * 0.6), (int) (w * 0.6),
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            } else {
                fp.addView(logoView, new FrameLayout.LayoutParams((int) (w * 0.6), (int) (w * 0.6 * 0.28),
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            }
        }

        TextView viewName = new TextView(this);
        // The app name view gets the fixed id 1100. Its text is white, or black in the FEA, FET
        // and FE1 regions, and it shows at most four lines.
        viewName.setId(1100);
        viewName.setTextColor(Color.WHITE);

        if (AppConfig.regionCode.equals("FEA") ||
                AppConfig.regionCode.equals("FET")||
                AppConfig.regionCode.equals("FE1")) {
            viewName.setTextColor(Color.BLACK);
        }

        viewName.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        viewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getTextSize(MainActivity.this, 18));
        viewName.setText(appName);
        viewName.setMaxLines(4);

        fp.addView(viewName, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM));

        linearLayout.addView(fp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 7));

        LinearLayout tmp = new LinearLayout(this);

        // h is a quarter of the width. For broker 100004 the bottom logo is h by 0.65h, so w =
        // 1080 gives 270 by 175, with the version text beside it. Other brokers show only the
        // version at the bottom right.
        int h = (int) (w * 0.25);

        FrameLayout versionFrame = new FrameLayout(this);

        if (AppConfig.brokerCode == 100004) {
            ImageView imageView = new ImageView(this);

            imageView.setTag("BottomLogo");
            imageView.setBackgroundResource(R.drawable.bottom_logo);
            tmp.addView(imageView, new LinearLayout.LayoutParams(h, (int) (h * 0.65)));

            TextView viewVersion = new TextView(this);
            viewVersion.setTextColor(MainActivity.this.getResources().getColor(R.color.version_color));
            viewVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getTextSize(MainActivity.this, 16));
            viewVersion.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            viewVersion.setText(AppConfig.getSystemVersion() + "/" + AppConfig.getBuildVersion());
            tmp.addView(viewVersion, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (h * 0.65)));
            versionFrame.addView(tmp, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER | Gravity.CENTER_HORIZONTAL));

        } else {
            TextView viewVersion = new TextView(this);
            viewVersion.setTextColor(MainActivity.this.getResources().getColor(R.color.version_color));
            viewVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.getTextSize(MainActivity.this, 16));
            viewVersion.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            viewVersion.setText(AppConfig.getSystemVersion() + "/" + AppConfig.getBuildVersion());
            tmp.addView(viewVersion, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            versionFrame.addView(tmp, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.BOTTOM));
        }

        linearLayout.addView(versionFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1));
    }

    @Override
    public boolean shouldShowLogin() {
        return false;
    }

    /**
     * onBackPressed reads this flag together with the player set by setPlayer.
     */
    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    @Override
    public void logError(String s) {
        ErrorLogger.log(s);
    }

    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle params, Bundle arg2) {
        // Only NOTIFICATION_RECEIVER events are handled. onResume registers for them and onPause
        // unregisters.
        if (type == EnumSet.ObserverType.NOTIFICATION_RECEIVER) {

            handleNotification(params);
        }
    }

    @Override
    public void sendAnalytics(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionEvent", eventName);
        Analytics.getInstance().trackEvent(eventName, bundle);
    }

    @Override
    public String getLoginName(Context context) {
        return getStockManager().getStockData(context).account;
    }

    public boolean needsRiskAgreement() {
        return false;
    }

    public boolean isChargeRequired() {
        return false;
    }

    /**
     * Target of every intent this class builds for notifications and routing; subclasses may
     * return their own class.
     */
    public Intent createIntent() {
        return new Intent(this, MainActivity.class);
    }

    public void fixFontScale(Configuration configuration) {
        // Caps the font scale at 1.0 and sets scaledDensity to match. For example, a font scale of
        // 1.3 becomes 1.0, so scaledDensity equals density and sp sizes match dp sizes. Scales at
        // or below 1.0 are left as they are.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0F;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    public String getPermissionLabel(String content) {

        // Takes the name after "android.permission." and maps it to a bracketed group label. For
        // example "android.permission.CAMERA" splits into "" and "CAMERA". Names without that
        // prefix, and names not listed, give an empty label.
        String[] sp = content.split("android.permission.");
        String permissionLabel = "";
        if (sp.length > 1) {
            String permission = sp[1];
            switch (permission) {
                case "READ_CALENDAR":
                case "WRITE_CALENDAR":
                    permissionLabel = "「日曆」";
                    break;
                case "CAMERA":
                    permissionLabel = "「相機」";
                    break;

                case "READ_CONTACTS":
                case "WRITE_CONTACTS":
                case "GET_ACCOUNTS":
                    permissionLabel = "「聯絡人」";
                    break;
                case "ACCESS_FINE_LOCATION":
                case "ACCESS_COARSE_LOCATION":
                    permissionLabel = "「位置」";
                    break;
                case "RECORD_AUDIO":
                    permissionLabel = "「麥克風」";
                    break;
                case "READ_PHONE_STATE":
                case "CALL_PHONE":
                case "ADD_VOICEMAIL":
                case "USE_SIP":
                case "PROCESS_OUTGOING_CALLS":
                case "READ_CALL_LOG":
                case "WRITE_CALL_LOG":

                    permissionLabel = "「電話」";
                    break;
                case "BODY_SENSORS":
                    permissionLabel = "「感應器」";
                    break;
                case "READ_SMS":
                case "RECEIVE_SMS":
                case "RECEIVE_MMS":
                case "RECEIVE_WAP_PUSH":
                case "SEND_SMS":
                    permissionLabel = "「簡訊」";
                    break;
                case "WRITE_EXTERNAL_STORAGE":
                case "READ_EXTERNAL_STORAGE":
                    permissionLabel = "「儲存」";
                    break;
            }
        }
        return permissionLabel;
    }

    @Override
    public void showSettingsDialog(String permissionLabel) {

        // The positive button opens this app's details page in system settings, and the negative
        // button does nothing beyond closing the dialog.
        new AlertDialog.Builder(this)
                .setTitle(AppConfig.appTitle)
                .setMessage("此功能所需要的" + permissionLabel + "權限尚未取得，所以功能無法正常執行，建議前往系統設定進行授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void showPermissionDialog(final DialogInterface.OnClickListener listener, String permissionLabel) {
        // The positive button forwards to the caller's listener; the negative button only closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle(AppConfig.appTitle)
                .setMessage("此功能所需要的" + permissionLabel + "權限尚未取得，所以功能無法正常執行，建議前往授權。")
                .setPositiveButton("前往授權", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onPermissionResult(boolean granted, boolean forceExit, String permissionLabel) {
    }

    @Override
    public void setBottomMenuVisible(boolean visible) {

        // The stored flag is set before the menu is shown and its visibility updated.
        bottomMenuVisible = visible;
        showBottomMenu();
        updateBottomMenuVisibility(visible);
    }

    /**
     * Subclass hook that makes handleThirdPartyIntent ignore links.
     */
    public boolean isRestricted() {
        return false;
    }

    public void setPlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    private void saveSelectedPosition(Bundle bundle) {
        ObserverHub.selectedPosition = bundle.getInt("position");
    }

    /**
     * Routes a push or intent bundle by its EventType. Most routes open a screen only at the
     * required login level. Below that level the bundle, or its event type, is kept for after
     * login. A null bundle or a bundle without EventType is ignored.
     */
    public void handleNotification(Bundle bundle) {

        // The subclass hook runs first, even before the null check.
        if (isNotificationHandled(bundle)) return;
        if (bundle != null) {
            String receiverEventType = bundle.getString("EventType");
            if (receiverEventType != null) {
                hasPendingIntent = true;
                if (receiverEventType.equals("CheckCustomList")) {

                    // CheckCustomList refreshes the current list in place only when IS_CUSTOM is
                    // on, the item is in the focused group, and the list mode is 0 or 4. Otherwise
                    // it dispatches an intent. The bundle is marked as checked first.
                    String focusGid = PrefUtil.getPref(this, "GID_" + AppConfig.appId + "_" + AppConfig.appVersion);
                    int matchCount = getStockManager().countMatches(this, focusGid, bundle.getString("ITEM_CODE"));

                    EventRouter.markChecked(bundle);
                    PreferenceStore prefer = new PreferenceStore(this);
                    prefer.load();
                    int listType = prefer.getInt("FinanceListMode", 0);
                    if (ObserverHub.settingsStore.getBoolean("IS_CUSTOM") && matchCount > 0 &&
                            (listType == 0 || listType == 4)) {
                        refreshCurrentFragment();
                    } else {
                        EventRouter.dispatch(this, createIntent(), bundle);
                    }

                } else if (receiverEventType.equals("CheckCustomList2")) {
                    if (ObserverHub.settingsStore.getBoolean("IS_CUSTOM")) {
                        refreshCurrentFragment();
                    }
                } else if (receiverEventType.equals("MailDC")) {
                    // MailDC needs level 2 when LOGIN is true or missing, and level 1 when LOGIN
                    // is false. Only the level 2 route marks Back false. Below the level, the
                    // bundle waits as the pending message.
                    if (bundle.getBoolean("LOGIN", true)) {
                        if (AppConfig.getLoginLevel() >= 2) {
                            Bundle bundleEvent = new Bundle();
                            bundleEvent.putString("FunctionType", "EventManager");
                            bundleEvent.putString("FunctionEvent", "PersonalMessageDetail");

                            Bundle innerBundle = new Bundle();

                            innerBundle.putString("Act", bundle.getString("TYPE"));
                            innerBundle.putString("Sn", bundle.getString("SN"));
                            innerBundle.putBoolean("BackToMessageList", true);
                            innerBundle.putBoolean("Back", false);

                            bundleEvent.putBundle("Config", innerBundle);

                            this.showDefaultFragment(bundleEvent);
                        } else {
                            ObserverHub.settingsStore.putBundle(BundleKeys.KEY_PENDING_MESSAGE, bundle);
                        }
                    } else {
                        if (AppConfig.getLoginLevel() >= 1) {
                            Bundle bundleEvent = new Bundle();
                            bundleEvent.putString("FunctionType", "EventManager");
                            bundleEvent.putString("FunctionEvent", "PersonalMessageDetail");

                            Bundle innerBundle = new Bundle();

                            innerBundle.putString("Act", bundle.getString("TYPE"));
                            innerBundle.putString("Sn", bundle.getString("SN"));
                            innerBundle.putBoolean("BackToMessageList", true);

                            bundleEvent.putBundle("Config", innerBundle);

                            this.showDefaultFragment(bundleEvent);
                        } else {
                            ObserverHub.settingsStore.putBundle(BundleKeys.KEY_PENDING_MESSAGE, bundle);
                        }
                    }
                } else if (receiverEventType.equals("StockDetail")) {
                    if (AppConfig.getLoginLevel() >= 2) {
                        // The detail screen gets a back action only when more than one entry is on
                        // the back stack.
                        boolean canGoBack = false;
                        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                            canGoBack = true;
                        }
                        boolean isBackLevel = false;
                        // Looks for an existing stock detail entry. Popping it inclusively
                        // replaces it instead of stacking a second detail screen. With a single
                        // entry, that entry is popped.
                        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            if (getSupportFragmentManager().getBackStackEntryAt(i).getName() != null &&
                                    getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(EnumSet.EventType.STOCK_DETAIL.name())) {
                                isBackLevel = true;
                                break;
                            }
                        }

                        // The detail screen opens in portrait, so a landscape request is turned
                        // back.
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        if (isBackLevel) {
                            getSupportFragmentManager().popBackStackImmediate(EnumSet.EventType.STOCK_DETAIL.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                            getSupportFragmentManager().popBackStackImmediate();
                        }
                        // A plain push opens the detail of its code, or of the current stock code
                        // when code is missing. A widget bundle marked newWidgetToDetail opens the
                        // whole parsed list at the saved position.
                        if (!bundle.containsKey("newWidgetToDetail")) {
                            STKItem item = new STKItem();
                            item.code = bundle.getString("code", ObserverHub.currentStockCode);
                            Bundle detailBundle = new Bundle();
                            detailBundle.putString("FunctionType", "EventManager");
                            detailBundle.putString("FunctionEvent", "StockDetail");

                            Bundle innerBundle = new Bundle();
                            ArrayList<STKItem> stkItemSet = new ArrayList<STKItem>();
                            stkItemSet.add(item);
                            innerBundle.putBoolean("Back", canGoBack);
                            innerBundle.putParcelableArrayList("ItemSet", stkItemSet);
                            innerBundle.putInt("ItemPosition", 0);

                            detailBundle.putBundle("Config", innerBundle);
                            this.showDefaultFragment(detailBundle);
                        } else {
                            saveSelectedPosition(bundle);
                            parseStockList(ObserverHub.stkData, stockItems);
                            ObserverHub.currentStockCode = null;
                            Bundle detailBundle = new Bundle();
                            detailBundle.putString("FunctionType", "EventManager");
                            detailBundle.putString("FunctionEvent", "StockDetail");

                            Bundle innerBundle = new Bundle();
                            innerBundle.putBoolean("Back", canGoBack);
                            innerBundle.putParcelableArrayList("ItemSet", stockItems);
                            innerBundle.putInt("ItemPosition", ObserverHub.selectedPosition);

                            detailBundle.putBundle("Config", innerBundle);
                            this.showDefaultFragment(detailBundle);
                        }
                    } else {
                        // Below level 2, only the position and the list are kept for later.
                        saveSelectedPosition(bundle);
                        parseStockList(ObserverHub.stkData, stockItems);
                    }
                } else if (receiverEventType.equals("NewsFrame")) {
                    // NewsFrame opens at level 2 or above. Otherwise the event type is kept in
                    // ObserverHub for after login.
                    if (AppConfig.getLoginLevel() >= 2) {
                        Bundle bundleEvent = new Bundle();
                        bundleEvent.putString("FunctionType", "EventManager");
                        bundleEvent.putString("FunctionEvent", "NewsFrame");

                        Bundle innerBundle = new Bundle();
                        innerBundle.putBoolean("Back", false);

                        bundleEvent.putBundle("Config", innerBundle);

                        this.showDefaultFragment(bundleEvent);
                    } else {
                        ObserverHub.eventType = receiverEventType;
                    }

                } else if (receiverEventType.equals("FinanceListEditManager")) {
                    // FinanceListEditManager needs level 2 and uses groupId from an earlier widget
                    // action. Below that level nothing is kept.
                    if (AppConfig.getLoginLevel() >= 2) {
                        parseStockList(ObserverHub.stkData, stockItems);
                        Bundle mFinanceListEditBundle = new Bundle();
                        mFinanceListEditBundle.putBoolean("Back", true);

                        // groups.getString returns null if the group id is not among the names.
                        BaseBundle groups = getCustomListPicker().getGroupNames(this, EnumSet.CustomListType.ALL);
                        String[] itemCodes = getStockManager().getBundle(this).getStringArray(ObserverHub.groupId);

                        Bundle bundleEvent = new Bundle();
                        bundleEvent.putString("FunctionType", "EventManager");
                        bundleEvent.putString("FunctionEvent", "FinanceListEditManager");
                        mFinanceListEditBundle.putString("Gid", ObserverHub.groupId);
                        mFinanceListEditBundle.putString("GroupName", groups.getString(ObserverHub.groupId));
                        mFinanceListEditBundle.putStringArray("GroupItemCode", itemCodes);

                        // Stock items are keyed by code, so a code that appears twice keeps only
                        // its last item.
                        Bundle items = new Bundle();
                        if (stockItems != null) {
                            for (int i = 0; i < stockItems.size(); i++) {
                                items.putParcelable(stockItems.get(i).code, stockItems.get(i));
                            }
                        }
                        mFinanceListEditBundle.putParcelable("GroupItemData", items);
                        bundleEvent.putBundle("Config", mFinanceListEditBundle);

                        this.showDefaultFragment(bundleEvent);
                    }
                } else if (receiverEventType.equals("FinanceListManager")) {
                    if (AppConfig.getLoginLevel() >= 2) {
                        // FinanceListManager stores the pushed gid as the focused group when
                        // present. In every case it opens the custom list. Back is false when
                        // IS_CUSTOM is on and true otherwise.
                        if (bundle.containsKey("gid")) {
                            if (ObserverHub.settingsStore.getBoolean("IS_CUSTOM")) {
                                String containGid = bundle.getString("gid");
                                PrefUtil.putPref(this, "GID_" + AppConfig.appId + "_" + AppConfig.appVersion, containGid);
                                Bundle bundleEvent = new Bundle();
                                bundleEvent.putString("FunctionType", "EventManager");
                                bundleEvent.putString("FunctionEvent", "FinanceListManager");

                                Bundle innerBundle = new Bundle();
                                innerBundle.putBoolean("Custom", true);
                                innerBundle.putBoolean("Back", false);

                                bundleEvent.putBundle("Config", innerBundle);

                                this.showDefaultFragment(bundleEvent);
                            } else {
                                String containGid = bundle.getString("gid");
                                PrefUtil.putPref(this, "GID_" + AppConfig.appId + "_" + AppConfig.appVersion, containGid);
                                Bundle bundleEvent = new Bundle();
                                bundleEvent.putString("FunctionType", "EventManager");
                                bundleEvent.putString("FunctionEvent", "FinanceListManager");

                                Bundle innerBundle = new Bundle();
                                innerBundle.putBoolean("Custom", true);
                                innerBundle.putBoolean("Back", true);

                                bundleEvent.putBundle("Config", innerBundle);

                                this.showDefaultFragment(bundleEvent);
                            }
                        } else {
                            if (ObserverHub.settingsStore.getBoolean("IS_CUSTOM")) {
                                Bundle bundleEvent = new Bundle();
                                bundleEvent.putString("FunctionType", "EventManager");
                                bundleEvent.putString("FunctionEvent", "FinanceListManager");

                                Bundle innerBundle = new Bundle();
                                innerBundle.putBoolean("Custom", true);
                                innerBundle.putBoolean("Back", false);

                                bundleEvent.putBundle("Config", innerBundle);

                                this.showDefaultFragment(bundleEvent);
                            } else {
                                Bundle bundleEvent = new Bundle();
                                bundleEvent.putString("FunctionType", "EventManager");
                                bundleEvent.putString("FunctionEvent", "FinanceListManager");

                                Bundle innerBundle = new Bundle();
                                innerBundle.putBoolean("Custom", true);
                                innerBundle.putBoolean("Back", true);

                                bundleEvent.putBundle("Config", innerBundle);

                                this.showDefaultFragment(bundleEvent);
                            }
                        }
                    } else {
                        ObserverHub.eventType = receiverEventType;
                    }
                } else if (receiverEventType.equals("Cancel_notify")) {

                    // Same close path as in onCreate: cancels the given id and ends the process.
                    int canceledId = bundle.getInt("Cancel_notify", 0);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    notificationManager.cancel(canceledId);
                    finish();
                    System.exit(0);


                } else if (receiverEventType.equals("OfficialAccountNotification")) {
                    this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    String regionCode = AppConfig.regionCode;
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Posts a local notification with id 49. Tapping it reopens the activity with
                    // EventType OfficialAccount and the push's Channel, and request code 49 keeps
                    // its PendingIntent apart from the ones that use 0.
                    Intent intent = createIntent();
                    Bundle officialBundle = new Bundle();
                    officialBundle.putString("EventType", "OfficialAccount");
                    officialBundle.putString("Channel", bundle.getString("Channel"));
                    intent.putExtras(officialBundle);
                    int sdkVersion = Build.VERSION.SDK_INT;
                    PendingIntent pIntent = null;
                    if (sdkVersion >= Build.VERSION_CODES.S) {
                        pIntent = PendingIntent.getActivity(this, 49, intent, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pIntent = PendingIntent.getActivity(this, 49, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    int icon = R.drawable.new_ic_alert_icon;
                    long when = System.currentTimeMillis();
                    CharSequence tickerText = "官方帳號";

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                    notificationBuilder.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setContentTitle(tickerText).setContentText(bundle.getString("Message")).setContentIntent(pIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    // The custom layout shows the type label, the Time value and the Message. The
                    // builder's own title and text are set too.
                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_alert_v2);
                    contentView.setImageViewResource(R.id.image_delete_action, R.drawable.new_icon);
                    contentView.setTextViewText(R.id.text_type, "官方帳號");
                    contentView.setTextViewText(R.id.text_date, bundle.getString("Time"));
                    contentView.setTextViewText(R.id.text_title, bundle.getString("Message"));
                    notificationBuilder.setContent(contentView);

                    notificationManager.notify(49, notificationBuilder.build());

                } else if (receiverEventType.equals("OfficialAccount")) {
                    // OfficialAccount at level 2 with a Channel only hides the bottom menu and the
                    // action bar. Below level 2 the bundle waits as the pending message.
                    if (AppConfig.getLoginLevel() >= 2) {
                        if (bundle.containsKey("Channel")) {
                            this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                            bundle.getString("Channel");
                            this.updateBottomMenuVisibility(false);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().hide();
                            }
                        }
                    } else {
                        ObserverHub.settingsStore.putBundle(BundleKeys.KEY_PENDING_MESSAGE, bundle);
                    }
                }
            }
        }

    }

    /**
     * Calls onActivityResult(100, 100, null) on the content fragment as a refresh signal, posted
     * to the UI thread. Nothing happens when content_frame is empty.
     */
    private void refreshCurrentFragment() {
        final Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.onActivityResult(100, 100, null);
                }
            });
        }
    }

    private void parseStockList(String s, ArrayList<STKItem> stockItems) {
        // The list is cleared before filling. When the group has codes, their order wins and JSON
        // names fill in where present. Otherwise (no group, or an empty one) the JSON order is used.
        stockItems.clear();
        String gid = ObserverHub.groupId;
        String[] itemCodes = getStockManager().getGroupCodes(this, gid);

        HashMap<String, String> names = new HashMap<String, String>();
        try {
            JSONObject j = new JSONObject(s);
            JSONArray jsons = j.getJSONArray("stk");
            StringBuilder stkckCodeSb = new StringBuilder();

            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json = jsons.getJSONObject(i);
                names.put(json.optString("sid", ""), json.optString("n", ""));
            }
            if (itemCodes != null && itemCodes.length > 0) {
                for (int i = 0; i < itemCodes.length; i++) {
                    STKItem item = new STKItem();
                    if (names.containsKey(itemCodes[i])) {
                        item.code = itemCodes[i];
                        item.name = names.get(item.code);
                    } else {
                        item.code = itemCodes[i];
                    }
                    // For example, group codes ["A", "B"] with JSON naming only A "Alpha" give A
                    // (Alpha) and B with no name, and currentStockCode becomes "A,B,".
                    stkckCodeSb.append(itemCodes[i]).append(",");
                    stockItems.add(item);
                }
            } else {
                for (int i = 0; i < jsons.length(); i++) {
                    JSONObject json = jsons.getJSONObject(i);
                    STKItem item = new STKItem();
                    item.code = json.optString("sid", "");
                    item.name = json.optString("n", "");
                    stockItems.add(item);
                }
            }
            // When the JSON order is used, the builder stays empty, so currentStockCode becomes
            // "". On a JSON error the list stays empty, and the fixed code and error "01" are set
            // instead.
            ObserverHub.currentStockCode = stkckCodeSb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            ObserverHub.currentStockCode = "POW00";
            ObserverHub.errorCode = "01";
        }
    }

    /**
     * Hook for subclasses; empty here.
     */
    public void onDialogCreated(StyledDialog dialog, String action) {
    }

    /** The dialogs screens built and handed to showDialog(Dialog, int), by their ids (DialogIds). */
    private final SparseArray<Dialog> screenDialogs = new SparseArray<>();

    /** Shows a dialog that a screen built as one of the activity's own, under its id: one showing per id, closed with the activity. */
    public void showDialog(Dialog dialog, int id) {
        // removeDialog drops any managed dialog under this id. Without it, showDialog(id) would
        // reuse the dialog made the first time and skip onCreateDialog.
        removeDialog(id);
        screenDialogs.put(id, dialog);
        showDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns the dialog stored by showDialog(Dialog, int), or null for an id that was never
        // stored.
        return screenDialogs.get(id);
    }

}
