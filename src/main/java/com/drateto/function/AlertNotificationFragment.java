package com.drateto.function;

import util.StockItemUtil;

import util.LanguageManager;
import app.util.ViewUtil;
import app.util.ThemeColor;



import app.util.ByteUtil;
import app.net.ByteCodec;
import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FuturesNumberView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.StyledDialog;

import app.sync.AutoSyncTask;
import dialog.DialogUtil;
import app.ui.Analytics;
import app.ui.DecimalMath;
import app.ui.InputValidator;
import app.ui.AlertHelper;
import keys.BundleKeys;
import app.net.NetworkManager;
import app.net.PacketListener;
import app.net.PushListener;
import network.TelegramEvent;
import app.net.TelegramResponse;
import observer.ObserverHub;
import observer.StockChangeListener;
import note.NoteRequest;
import request.RequestBuilder;
import theme.ThemeAttr;
import app.util.ConfigLoader;
import util.PriceFormatUtil;
import app.util.SkinUtility;
import app.util.ToastUtil;
import app.util.DisplayUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertNotificationFragment extends BaseFragment implements StockChangeListener {
    private static AlertStateListener alertStateListener;
    private final String alertNotificationTag = "AlertNotification";
    private final boolean disabledFlag = false;
    private AutoSyncTask alertDatabase;
    private AlertConditionAdapter alertAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            ((DratetoCheckBox) view.findViewWithTag("ImageDelete")).setChecked(alertAdapter.toggleItem(position));
            if (alertAdapter.getSelectedCount() > 0) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
        }
    };
    private int panelHeight;
    private View rootView;
    private View addAlertPanel;
    private View showAlertPanel;
    private View addAlertSubtitle;
    private View showAlertSubtitle;
    private View showAlertList;
    private View notifyPanel;
    private View valuePanel;
    private View countPanel;
    private View progressBar;
    private View actionBarView;
    private DratetoTextView actionBarTitle;
    private ListView alertListView;

    // saved instance state, or an empty bundle on first creation
    private Bundle savedState;
    private String savedConditionCode;
    private String savedConditionName;
    private String savedConditionType;
    private boolean showConditionValue;
    private String savedConditionUnit;
    private String savedUserInput;
    private String savedUserInputNumerator; //分子輸入
    private int selectedCountIndex = -1;

    private Button closeButton;
    private Button joinButton;
    private Button conditionTimeButton;
    private Button deleteButton;
    private Button addAlertButton;
    private EditText valueEdit;
    private EditText numeratorEdit; //分子輸入框
    private TextView conditionSelectText;
    private TextView countSelectText;
    private TextView conditionText;
    private TextView valueText;
    private TextView countText;
    private TextView unitText;
    private TextView denominatorText; //分母＋'/'

    private StyledDialog countPopup;

    private DratetoTextView priceView;
    private DratetoTextView updnPriceView;
    private DratetoTextView rangeView;

    // field and record separators of the alert telegram
    private final char fieldSeparator = '\u0002';
    private final char recordSeparator = '\u0003';
    private String selectedTime = "";
    private String[] countNames;
    private String[] countCodes;
    private final int msgWindowChange = 3;
    private final int msgAlertsLoaded = 0;
    private final int msgHideProgress = 1;
    private final int msgShowProgress = 2;
    private final int msgShowDialog = 4;
    private final int msgQuote = 5;
    private final int msgResetInput = 6;
    private final int msgWindowTouch = 7;
    private final int msgPush = 8;
    private final int msgNoData = 9;
    private int windowSizeValue;
    private boolean panelUpOpen = false;
    private boolean panelDownOpen = false;
    private boolean isFuturesMarket = false;
    private String pendingRequest = "";
    private String pendingNotice = "";
    private STKItem stkItem;
    private Bundle selectedItems;
    private Bundle pendingConditions;
    private Bundle existingItems;
    private ArrayList<Bundle> alertConditions;
    private String conditionCode;
    private int windowState;
    private PacketListener pendingCallback;
    private PacketListener secondaryCallback;
    private Intent resultIntent;
    private int resultCode;

    ArrayList<String> changedKeys = new ArrayList<String>();
    private final String[] viewKeys = new String[]{"DEAL", "UPDN_PRICE", "RANGE"};
    private String conditionFileName = "";
    private String groupNames = "";
    private ArrayList<String[]> groupItems = new ArrayList<String[]>();
    private ArrayList<String[]> newItemGroups = new ArrayList<String[]>();
    private Hashtable<String, String> itemNames = new Hashtable<>();
    private Hashtable<String, String> itemUnits = new Hashtable<>();
    private Hashtable<String, String> itemEditable = new Hashtable<>();
    private TextView noDataTextView;

    private RelativeLayout newsSubscribeLayout;
    private DratetoTextView newsSubscribeText;
    private ImageView newsSubscribeIcon;
    private boolean hasSubscribeCondition = false;
    private boolean skipReload = false;

    private boolean osfAlertEnabled = false;
    private int textSizeValue;
    private boolean fractionMode = false;
    private boolean valueInputEnabled = true;
    private ArrayList<Integer> countConditionTypes;
    private boolean inputFormatting = false;
    private String formattedInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertDatabase = new AutoSyncTask(activity);
        existingItems = new Bundle();
        stkItem = new STKItem();

        if (savedInstanceState == null) {
            if (!embedded) {
                StockItemUtil.copy(stkItem, (STKItem) arguments.getParcelable("stkItem"));
            } else if (AlertHelper.getLastStockBundle() != null) {
                ByteUtil.copy(stkItem, (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
            }
            savedState = new Bundle();
            pendingConditions = new Bundle();
        } else {
            savedState = savedInstanceState;
            pendingConditions = new Bundle();
            panelUpOpen = savedInstanceState.getBoolean("IsOpen", false);
            panelDownOpen = savedInstanceState.getBoolean("IsOpenAdd", false);
            savedConditionCode = savedInstanceState.getString("ConditionCode", "");
            savedConditionName = savedInstanceState.getString("ConditionName", "");
            savedConditionType = savedInstanceState.getString("ConditionType", "");
            showConditionValue = savedInstanceState.getBoolean("ShowConditionValue", false);
            savedConditionUnit = savedInstanceState.getString("ConditionUnit", "");
            savedUserInput = savedInstanceState.getString("UserInput", "");
            savedUserInputNumerator = savedInstanceState.getString("UserInputNumerator", "");
            selectedCountIndex = savedInstanceState.getInt("SelectCount", -1);
            if (embedded) {
                if (AlertHelper.getLastStockBundle() != null) {
                    ByteUtil.copy(stkItem, (STKItem) AlertHelper.getLastStockBundle().getParcelable(BundleKeys.STOCK_ITEM));
                }
            } else {
                stkItem = (STKItem) savedInstanceState.getParcelable("stkItem");
            }
        }

        if (AppConfig.accountId.equals("FEA") || AppConfig.accountId.equals("FET") || AppConfig.accountId.equals("FE1")) {
            isFuturesMarket = true;
        } else {
            isFuturesMarket = false;
        }

        try {
            conditionFileName = AlertHelper.getAlertListValue(activity, stkItem.marketType + stkItem.type);
        } catch (Exception e) {
            conditionFileName = null;
        }
        if (countConditionTypes == null) {
            String[] countConditionTypeStrings = manager.getProperty("SHOW_COUNT_CONDITION").split(",");
            countConditionTypes = new ArrayList<>();
            for (String str : countConditionTypeStrings) {
                countConditionTypes.add(Integer.valueOf(str));
            }
        }
    }

    public interface AlertStateListener {
        void onStateChanged(boolean isExist);
    }

    public static void setAlertListener(AlertStateListener listener) {
        alertStateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (embedded) {
            ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.ALERT_NOTIFICATION);
            if (AppConfig.uiMode == 2) {
                windowState = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE);
                ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
                ObserverHub.observerBus.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
                windowSizeValue = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_HEIGHT, 50);
                panelHeight = windowSizeValue / 4;
            } else {
                panelHeight = (int) ViewUtil.dpToPx(activity, 50);
            }

            if (isWindowReady()) {
                panelUpOpen = true;
                panelDownOpen = true;
            }
        } else {
            loadingIndicator.setEnabled(false);
            panelHeight = (int) ViewUtil.dpToPx(activity, 50);

            createdFlag = true;
            super.onCreateView(inflater, container, savedInstanceState);
            if (!NetworkManager.getInstance().hasPushListener(pushListener))
                NetworkManager.getInstance().addPushListener(pushListener);

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBarView = inflater.inflate(LayoutIds.actionbar_alert_notification, container, false);
            actionBarTitle = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
            actionBarTitle.setText(stkItem.name);
            actionBarTitle.setTextSize(ViewUtil.dpToPx(activity, (float) 20));
            actionBarTitle.setGravity(Gravity.CENTER);
            DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
            backButton.setText(configProperties.getProperty("BACK", ""));

            // the futures versions have no news subscription
            if (AppConfig.accountId.equals("FEA") || AppConfig.accountId.equals("FET") || AppConfig.accountId.equals("FE1")) {
                actionBarView.findViewById(IdRes.ic_news_subscribe_layout).setVisibility(View.GONE);
            } else {
                newsSubscribeLayout = (RelativeLayout) actionBarView.findViewById(IdRes.ic_news_subscribe_layout);
                newsSubscribeLayout.setVisibility(View.VISIBLE);
                newsSubscribeLayout.setBackgroundResource(ThemeColor.getSkinColor(ThemeAttr.BUTTON_BACKGROUND));
                newsSubscribeIcon = (ImageView) newsSubscribeLayout.findViewById(IdRes.ic_news_subscribe);
                newsSubscribeIcon.getLayoutParams().width = (int) ViewUtil.dpToPx(activity, 16);
                newsSubscribeIcon.getLayoutParams().height = (int) ViewUtil.dpToPx(activity, 16);
                updateSubscribeIcon();
                newsSubscribeText = (DratetoTextView) newsSubscribeLayout.findViewById(IdRes.btn_news_subscribe);
                newsSubscribeText.setText(configProperties.getProperty("ALERT_CONDITION_NEWS_SUBSCRIBE"));
                newsSubscribeText.setGravity(Gravity.CENTER);
                newsSubscribeText.setTextSize(ViewUtil.dpToPx(activity, (float) 20));
                newsSubscribeText.setClickable(false);
                newsSubscribeText.setFocusable(false);
            }

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                    AlertHelper.hideKeyboard(activity, v);
                }
            });

            getSupportActionBar().setCustomView(actionBarView);
            panelUpOpen = true;
            panelDownOpen = true;
        }

        rootView = inflater.inflate(LayoutIds.fragment_alert_notification_v2, container, false);
        configProperties = loadLanguageProps(activity);
        manager = loadConfigProps(activity);

        if (manager.containsKey("OPEN_OSF_ALERT")) {
            if (LanguageManager.getConfig(activity).getProperty("OPEN_OSF_ALERT").equals("Y")) {
                osfAlertEnabled = true;
            } else {
                osfAlertEnabled = false;
            }
        } else {
            osfAlertEnabled = false;
        }
        if (osfAlertEnabled) {
            valueInputEnabled = stkItem.denominator == null || stkItem.denominator.equals("1");
        } else {
            valueInputEnabled = false;
        }

        if (conditionFileName != null) {
            loadConditionFile(conditionFileName);
            skipReload = true;
        }

        if (LanguageManager.isTestMode(activity)) {
            LanguageManager.applyTestTags("AlertNotification", rootView);
        }

        noDataTextView = (TextView) rootView.findViewById(IdRes.text_no_alert_data);
        noDataTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, (float) 16));
        noDataTextView.setText(configProperties.getProperty("ALERT_NOTIFICATION_NO_DATA", "無個股警示條件"));
        progressBar = rootView.findViewWithTag("ProgressBar");

        textSizeValue = (int) ViewUtil.dpToPx(activity, embedded ? 14 : 18);

        addAlertPanel = rootView.findViewById(IdRes.ViewAddAlert);
        initAddPanel();

        showAlertPanel = rootView.findViewById(IdRes.ViewShowAlert);
        initShowPanel();

        if (embedded) {
            if (!panelUpOpen && !panelDownOpen && !isWindowReady()) {
                if (AppConfig.uiMode == 2) {
                    String FRAME = arguments.getString("FRAME");
                    if (FRAME == null) FRAME = "";
                    if (windowState == 2) {
                        panelUpOpen = true;
                        panelDownOpen = false;
                    } else if (windowState == 0 && FRAME.equalsIgnoreCase("FRAME_UP ")) {
                        panelUpOpen = true;
                        panelDownOpen = true;
                    } else if (windowState == 1 && FRAME.equalsIgnoreCase("FRAME_DOWN ")) {
                        panelUpOpen = true;
                        panelDownOpen = true;
                    }
                } else {
                    panelUpOpen = true;
                    panelDownOpen = true;
                }
            } else if (!panelUpOpen && panelDownOpen) {
                if (windowState == 1) {
                    panelUpOpen = true;
                    panelDownOpen = true;
                }
            }
        }

        updatePanelVisibility();

        if (embedded && AppConfig.uiMode == 2) {
            final GestureDetector doubleTapDetector = new GestureDetector(activity, new DoubleTapListener());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return doubleTapDetector.onTouchEvent(event);
                }
            });
            alertListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return doubleTapDetector.onTouchEvent(event);
                }
            });
            addAlertPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return doubleTapDetector.onTouchEvent(event);
                }
            });
        }
        loadingIndicator.reset();
        // restore the input from the saved instance state
        if (savedConditionName != null && !savedConditionName.equals("")) {
            restoreSavedState();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!embedded) {
            NetworkManager.getInstance().removePushListener(pushListener);
        }
        if (embedded) {
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.ALERT_NOTIFICATION);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            ObserverHub.observerBus.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        pendingCallback = null;
        secondaryCallback = null;
        InputValidator.reset();
    }

    @Override
    public void onRefresh() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        conditionFileName = AlertHelper.getAlertListValue(activity, stkItem.marketType + stkItem.type);
        loadConditionFile(conditionFileName);
        requestAlertList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreFromIntent();
        resultCode = 0;
    }

    /* apply the condition chosen in the condition selection page */
    private void restoreFromIntent() {
        if (resultCode == 1) {
            conditionCode = resultIntent.getStringExtra("ConditionCode");

            conditionSelectText.setText(resultIntent.getStringExtra("ConditionName"));
            if (resultIntent.getStringExtra("ConditionType").equals("TimePick")) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                valueEdit.setVisibility(View.GONE);
                conditionTimeButton.setVisibility(View.VISIBLE);
                unitText.setText(resultIntent.getStringExtra("ConditionUnit"));
                conditionTimeButton.performClick();
            } else {
                conditionTimeButton.setVisibility(View.GONE);
                if (resultIntent.getBooleanExtra("ShowConditionValue", false)) {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                    fractionMode = false;
                    updateFractionMode();
                    PercentRelativeLayout.LayoutParams pl = (PercentRelativeLayout.LayoutParams) valueEdit.getLayoutParams();
                    if (fractionMode) {
                        unitText.setVisibility(View.GONE);
                        denominatorText.setVisibility(View.VISIBLE);
                        numeratorEdit.setVisibility(View.VISIBLE);
                        denominatorText.setText('/' + stkItem.denominator);
                        numeratorEdit.setHint(configProperties.getProperty("ALERT_NOTIFICATION_NUMERATOR", ""));
                        valueEdit.setHint(configProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""));
                        pl.getPercentLayoutInfo().widthPercent = 0.275f;
                    } else {
                        unitText.setVisibility(View.VISIBLE);
                        denominatorText.setVisibility(View.GONE);
                        numeratorEdit.setVisibility(View.GONE);
                        unitText.setText(resultIntent.getStringExtra("ConditionUnit"));
                        valueEdit.setHint(configProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));
                        pl.getPercentLayoutInfo().widthPercent = 0.6f;
                    }
                    valueEdit.setLayoutParams(pl);
                    valueEdit.setVisibility(View.VISIBLE);
                    valueEdit.requestFocus();
                    if (!embedded)
                        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(valueEdit, 0);
                } else {
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                    valuePanel.setVisibility(View.GONE);
                    valueEdit.setVisibility(View.GONE);
                    numeratorEdit.setVisibility(View.GONE);
                    conditionTimeButton.setVisibility(View.GONE);
                }
            }
            if (resultIntent.getStringExtra("ConditionUnit").length() == 0 && !fractionMode) {
                unitText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            this.resultCode = resultCode;
            this.resultIntent = data;
        } else if (requestCode == Analytics.REQUEST_CODE_PRIMARY || requestCode == Analytics.REQUEST_CODE_SECONDARY) {
            Analytics.getInstance().onResult(activity, alertNotificationTag, requestCode);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!embedded && NetworkManager.getInstance().isSocketConnected(PublishTelegram.getInstance().getServerName(stkItem.code, true))) {
            requestQuote();
        }
        if (arguments.getBoolean("Reload")) {
            if (arguments.containsKey("Reload")) {
                arguments.putBoolean("Reload", false);
            }
            requestAlertList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        outstate.putBoolean("IsOpen", panelUpOpen);
        outstate.putBoolean("IsOpenAdd", panelDownOpen);

        // keep the condition chosen in the condition selection page together with the user input
        if (resultIntent != null) {
            outstate.putString("ConditionCode", resultIntent.getStringExtra("ConditionCode"));
            outstate.putString("ConditionName", resultIntent.getStringExtra("ConditionName"));
            outstate.putString("ConditionType", resultIntent.getStringExtra("ConditionType"));
            outstate.putBoolean("ShowConditionValue", resultIntent.getBooleanExtra("ShowConditionValue", false));
            outstate.putString("ConditionUnit", resultIntent.getStringExtra("ConditionUnit"));
            outstate.putString("UserInput", savedUserInput);
            outstate.putString("UserInputNumerator", savedUserInputNumerator);
            outstate.putInt("SelectCount", selectedCountIndex);
        }
        if (!embedded) {
            outstate.putParcelable("stkItem", stkItem);
        }
    }

    private void initAddPanel() {

        addAlertSubtitle = rootView.findViewById(IdRes.ViewSubTitleAddAlert);
        notifyPanel = rootView.findViewById(IdRes.ViewNotify);
        valuePanel = rootView.findViewById(IdRes.ViewValue);
        countPanel = rootView.findViewById(IdRes.ViewCount);

        addAlertSubtitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        notifyPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        valuePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        countPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));

        closeButton = (Button) rootView.findViewWithTag("BtnClose");
        closeButton.setContentDescription("BtnClose");

        RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

        relativeLp.topMargin =
        relativeLp.bottomMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.leftMargin = (int) ViewUtil.dpToPx(activity, 4);
        relativeLp.width = (int) ViewUtil.dpToPx(activity, embedded ? 40 : 50);
        relativeLp.height = (int) ViewUtil.dpToPx(activity, embedded ? 25 : 30);

        closeButton.setLayoutParams(relativeLp);

        DisplayUtil.fitText(closeButton, configProperties.getProperty("ALERT_NOTIFICATION_CLOSE", ""), relativeLp.width,
                ViewUtil.dpToPx(activity, embedded ? 12 : 16));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelUpOpen = true;
                panelDownOpen = false;
                updatePanelVisibility();
            }
        });

        if ((embedded) && isWindowReady() || !embedded) {
            initItemViews();
        }

        TextView tv = (TextView) rootView.findViewWithTag("TextTitleAdd");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, embedded ? 14 : 18));
        tv.setText(configProperties.getProperty("ALERT_NOTIFICATION_ADD_CONDITION", ""));

        joinButton = (Button) rootView.findViewWithTag("BtnJoin");
        relativeLp = (RelativeLayout.LayoutParams) joinButton.getLayoutParams();
        relativeLp.bottomMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.topMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.rightMargin = (int) ViewUtil.dpToPx(activity, 4);
        relativeLp.width = (int) ViewUtil.dpToPx(activity, embedded ? 40 : 50);
        relativeLp.height = (int) ViewUtil.dpToPx(activity, embedded ? 25 : 30);
        joinButton.setLayoutParams(relativeLp);

        DisplayUtil.fitText(joinButton, configProperties.getProperty("ALERT_NOTIFICATION_JOIN", ""), relativeLp.width,
                ViewUtil.dpToPx(activity, embedded ? 12 : 16));

        joinButton.setOnClickListener(joinClickListener);
        joinButton.setContentDescription("BtnJoin");

        conditionText = (TextView) rootView.findViewById(IdRes.TextNotificationCondition);
        valueText = (TextView) rootView.findViewById(IdRes.TextNotificationValue);
        countText = (TextView) rootView.findViewById(IdRes.TextNotificationCount);
        conditionText.setText(configProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));
        valueText.setText(configProperties.getProperty("ALERT_NOTIFICATION_CONDITION_VALUE", ""));
        countText.setText(configProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT", ""));
        conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

        conditionSelectText = (TextView) rootView.findViewById(IdRes.TextConditionSelect);
        conditionSelectText.setContentDescription("TextConditionSelect");
        conditionSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

        Drawable square = activity.getResources().getDrawable(DrawableIds.btn_textview_open_v2);
        square.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 10), (int) ViewUtil.dpToPx(activity, 10));
        conditionSelectText.setCompoundDrawables(null, null, square, null);
        conditionSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 5));
        conditionSelectText.setHint(configProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        conditionSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stkItem == null) {
                    ToastUtil.show(activity, configProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                } else if (stkItem.marketType != null && !stkItem.marketType.equals("09") && !stkItem.marketType.equals("11") &&
                        !stkItem.marketType.equals("12") && !stkItem.marketType.equals("13") &&
                        (osfAlertEnabled || !STKItem.isOverseasFutures(stkItem))) {
                    AlertHelper.hideKeyboard(activity, v);
                    Bundle args = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "AlertCondition");
                    Bundle config = new Bundle();
                    config.putSerializable("AlertConditionData", alertConditions);
                    config.putString("MarketType", stkItem.marketType);
                    config.putString("Type", stkItem.type);
                    if (embedded) {
                        config.putBoolean("Composite", true);
                    } else {
                        config.putBoolean("skipNews", true);
                    }
                    if (AppConfig.accountId.equals("FEA") || AppConfig.accountId.equals("FET") || AppConfig.accountId.equals("FE1")) {
                        config.putBoolean("skipNews", true);
                    }
                    args.putBundle("Config", config);
                    if (embedded)
                        pageNavigator.openForResult(args, 1000, getParentFragment());
                    else
                        pageNavigator.openForResult(args, 1000, AlertNotificationFragment.this);
                } else {
                    ToastUtil.show(activity, configProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
                }
            }
        });

        valueEdit = (EditText) rootView.findViewById(IdRes.EditConditionValue);
        valueEdit.setContentDescription("EditConditionValue");
        valueEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

        valueEdit.setHint(configProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));

        valueEdit.setHintTextColor(Color.WHITE);
        valueEdit.setTextColor(Color.WHITE);

        PercentRelativeLayout.LayoutParams pl = (PercentRelativeLayout.LayoutParams) valueEdit.getLayoutParams();
        pl.getPercentLayoutInfo().rightMarginPercent = 0.03f;

        if (savedState.containsKey("test")) {
            valueEdit.setText(savedState.getString("test"));
        }
        valueEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (inputFormatting) {
                    s.replace(0, s.toString().length(), formattedInput);
                    valueEdit.setSelection(formattedInput.length()); //set cursor to end of line
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    InputValidator.reset();
                    inputFormatting = false;
                    return;
                }
                if (!inputFormatting) {
                    inputFormatting = true;
                    formattedInput = InputValidator.validateInput(s.toString(),
                            LanguageManager.getConfig(activity).getProperty("KEY_IN_RULE9"),
                            LanguageManager.getConfig(activity).getProperty("INPUT_RULE9"));
                    savedUserInput = formattedInput;
                } else { //this is the second call, mark inputFormatting as false
                    inputFormatting = false;
                }

            }
        });

        conditionTimeButton = (Button) rootView.findViewById(IdRes.BtnConditionValue);
        conditionTimeButton.setHint(configProperties.getProperty("ALERT_NOTIFICATION_CONDITION_TIME", ""));
        conditionTimeButton.setOnClickListener(timeClickListener);
        conditionTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

        unitText = (TextView) rootView.findViewById(IdRes.TextConditionUnit);
        countNames = manager.getProperty("Alert_Setting_Count_Name", "").split(",");
        countCodes = manager.getProperty("Alert_Setting_Count_Code", "").split(",");
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        if (selectedCountIndex == -1) {
            selectedCountIndex = Integer.parseInt(manager.getProperty("Alert_Setting_Count_Default", "1")) - 1;
        }
        Bundle data = new Bundle();
        data.putString("title", configProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
        data.putString("positive", configProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
        data.putStringArray("menu", countNames);
        countPopup = DialogUtil.createMenu(activity, data, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {

                countPopup.dismiss();
                selectedCountIndex = arg2;
                countSelectText.setText(countNames[selectedCountIndex]);
            }
        });

        Drawable countSquare = activity.getResources().getDrawable(DrawableIds.btn_textview_open_v2);
        countSquare.setBounds(0, 0, (int) ViewUtil.dpToPx(activity, 10), (int) ViewUtil.dpToPx(activity, 10));

        countSelectText = (TextView) rootView.findViewById(IdRes.TextConditionCountSelect);
        countSelectText.setContentDescription("TextConditionCountSelect");
        countSelectText.setCompoundDrawables(null, null, countSquare, null);
        countSelectText.setCompoundDrawablePadding((int) ViewUtil.dpToPx(activity, 7));
        countSelectText.setHint(configProperties.getProperty("ALERT_NOTIFICATION_SELECT", ""));
        countSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

        countSelectText.setText(countNames[selectedCountIndex]);
        if (isFuturesMarket) {
            countText.setVisibility(View.INVISIBLE);
            countSelectText.setVisibility(View.INVISIBLE);
            rootView.findViewById(IdRes.line3).setVisibility(View.INVISIBLE);
        } else {
            countSelectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.hideKeyboard(activity, v);

                    Bundle data = new Bundle();
                    data.putString("title", configProperties.getProperty("ALERT_NOTIFICATION_CONDITION_COUNT"));
                    data.putString("positive", configProperties.getProperty("ALERT_NOTIFICATION_DIALOG_BACK"));
                    data.putStringArray("menu", countNames);
                    data.putString("back", configProperties.getProperty("CANCEL"));
                    if (countPopup != null && countPopup.isShowing()) {
                        countPopup.dismiss();
                    }

                    countPopup = DialogUtil.createSelectMenu(activity, data, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int arg2, long arg3) {

                            countPopup.dismiss();
                            selectedCountIndex = arg2;
                            countSelectText.setText(countNames[selectedCountIndex]);
                        }
                    }, 0, selectedCountIndex);
                    countPopup.show();
                }
            });
        }

        //分子分母
        denominatorText = (TextView) rootView.findViewById(IdRes.text_condition_denominator);
        denominatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        numeratorEdit = (EditText) rootView.findViewById(IdRes.text_condition_numerator);
        numeratorEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
        numeratorEdit.setHint(configProperties.getProperty("ALERT_NOTIFICATION_INPUT", ""));

        // keep the numerator input for onSaveInstanceState
        numeratorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                savedUserInputNumerator = s.toString();
            }
        });
    }

    private void initShowPanel() {

        showAlertSubtitle = rootView.findViewById(IdRes.ViewSubTitleShowAlert);
        showAlertList = rootView.findViewById(IdRes.ViewShowAlertList);

        showAlertSubtitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));

        deleteButton = (Button) rootView.findViewWithTag("BtnDelete");

        RelativeLayout.LayoutParams relativeLp = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
        relativeLp.bottomMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.topMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.leftMargin = (int) ViewUtil.dpToPx(activity, 4);
        relativeLp.width = (int) ViewUtil.dpToPx(activity, embedded ? 40 : 50);
        relativeLp.height = (int) ViewUtil.dpToPx(activity, embedded ? 25 : 30);

        DisplayUtil.fitText(deleteButton, configProperties.getProperty("ALERT_NOTIFICATION_DELETE", ""), relativeLp.width,
                ViewUtil.dpToPx(activity, embedded ? 12 : 16));

        deleteButton.setOnClickListener(deleteClickListener);
        deleteButton.setContentDescription("BtnDelete");

        TextView tv = (TextView) rootView.findViewWithTag("TextTitleNotification");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.dpToPx(activity, embedded ? 14 : 18));
        tv.setText(configProperties.getProperty("ALERT_NOTIFICATION_CONDITION", ""));

        addAlertButton = (Button) rootView.findViewById(IdRes.Btn_Alert_Add);
        relativeLp = (RelativeLayout.LayoutParams) addAlertButton.getLayoutParams();
        relativeLp.bottomMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.topMargin = (int) ViewUtil.dpToPx(activity, embedded ? 2 : 4);
        relativeLp.rightMargin = (int) ViewUtil.dpToPx(activity, 4);
        relativeLp.width = (int) ViewUtil.dpToPx(activity, embedded ? 40 : 50);
        relativeLp.height = (int) ViewUtil.dpToPx(activity, embedded ? 25 : 30);

        DisplayUtil.fitText(addAlertButton, configProperties.getProperty("ALERT_NOTIFICATION_ADD", ""), relativeLp.width,
                ViewUtil.dpToPx(activity, embedded ? 12 : 16));

        addAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (windowState == 2) {
                    panelUpOpen = false;
                    panelDownOpen = true;
                } else {
                    panelUpOpen = true;
                    panelDownOpen = true;
                }
                updatePanelVisibility();
            }
        });

        alertListView = (ListView) rootView.findViewWithTag("Listview");
        alertAdapter = new AlertConditionAdapter();
        alertListView.setAdapter(alertAdapter);

    }

    // re-initialize the add and show views
    private void updatePanelVisibility() {
        //根據開啟情況，調整帶入bg
        if (panelDownOpen && panelUpOpen) {
            addAlertPanel.setVisibility(View.VISIBLE);
            showAlertPanel.setVisibility(View.VISIBLE);
        } else if (!panelDownOpen && panelUpOpen) {
            addAlertPanel.setVisibility(View.GONE);
            showAlertPanel.setVisibility(View.VISIBLE);
        } else if (panelDownOpen && !panelUpOpen) {
            addAlertPanel.setVisibility(View.VISIBLE);
            showAlertPanel.setVisibility(View.GONE);
        } else {
            addAlertPanel.setVisibility(View.GONE);
            showAlertPanel.setVisibility(View.GONE);
        }

        addAlertPanel.setBackgroundResource(panelUpOpen ? DrawableIds.panel_black_up_bg : DrawableIds.panel_black_bg);
        showAlertPanel.setBackgroundResource(panelDownOpen ? DrawableIds.panel_black_down_bg : DrawableIds.panel_black_bg);
        showAlertSubtitle.setBackgroundResource(panelDownOpen ? DrawableIds.subtitle_black_bg : DrawableIds.subtitle_black_up_bg);
        addAlertButton.setVisibility(panelDownOpen ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onNotification(EnumSet.ObserverType type, Bundle message, Bundle extra) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message m = new Message();
            m.what = msgWindowChange;
            uiHandler.sendMessage(m);
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message m = new Message();
            m.what = msgWindowTouch;
            m.setData(extra);
            uiHandler.sendMessage(m);
        } else if (type == EnumSet.ObserverType.ALERT_NOTIFICATION) {
            resultCode = extra.getInt("ResultCode");
            if (resultCode == 1) {
                resultIntent = new Intent();
                resultIntent.putExtra("ConditionType", message.getString("ConditionType"));
                resultIntent.putExtra("Condition", message.getString("Condition"));
                resultIntent.putExtra("ShowConditionValue", message.getBoolean("ShowConditionValue"));
                resultIntent.putExtra("ConditionName", message.getString("ConditionName"));
                resultIntent.putExtra("ConditionCode", message.getString("ConditionCode"));
                resultIntent.putExtra("ConditionUnit", message.getString("ConditionUnit"));
            } else {
                resultIntent = null;
            }
        }
    }

    /* ViewHolder for alert condition list items */
    public class ViewHolder {
        public DratetoCheckBox checkBox;
        public TextView nameText;
        public TextView valueText;
        public TextView countText;
        public TextView unitText;
        public FuturesNumberView fractionView;
    }

    /* time picker for time conditions */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int minute;
            int hour;
            if (!selectedTime.equals("")) {
                hour = Integer.parseInt(selectedTime.split(":")[0]);
                minute = Integer.parseInt(selectedTime.split(":")[1]);
            } else {
                hour = 0;
                minute = 0;
            }
            TimePickerDialog dialog = new TimePickerDialog(activity,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            String hourString = (hour >= 10) ? String.valueOf(hour) : "0" + String.valueOf(hour);
                            String minuteString = (minute >= 10) ? String.valueOf(minute) : "0" + String.valueOf(minute);
                            selectedTime = hourString + ":" + minuteString;
                            conditionTimeButton.setText(hourString + ":" + minuteString);

                        }
                    }, hour, minute, true);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定", dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stkItem == null) {
                ToastUtil.show(activity, configProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
            } else if (stkItem.marketType != null && !stkItem.marketType.equals("09") && !stkItem.marketType.equals("11") &&
                    !stkItem.marketType.equals("12") && !stkItem.marketType.equals("13") &&
                    (osfAlertEnabled || !STKItem.isOverseasFutures(stkItem))) {
                String condition = conditionSelectText.getText().toString();
                String count = countSelectText.getText().toString();

                if (condition.equals("")) {
                    DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_CONDITION", ""), null).show();
                } else if (count.equals("")) {
                    DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_COUNT", ""), null).show();
                } else if (isDuplicateCondition(conditionCode)) {
                    DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_DUPLICATE", ""), null).show();
                } else if (valueEdit.getVisibility() == View.VISIBLE && valueEdit.getText().toString().equals("") ||
                        conditionTimeButton.getVisibility() == View.VISIBLE && conditionTimeButton.getText().toString().equals("") ||
                        numeratorEdit.getVisibility() == View.VISIBLE && numeratorEdit.getText().toString().equals("")) {
                    DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_NOTIFICATION_DIALOG_HINT_NO_VALUE", ""), null).show();
                } else {
                    if (pendingConditions == null)
                        pendingConditions = new Bundle();
                    if (valueEdit.getVisibility() == View.VISIBLE) {
                        String userInput = valueEdit.getText().toString();
                        if (!fractionMode) {
                            if (valueInputEnabled &&
                                    (conditionCode.equals("0") || conditionCode.equals("1") ||
                                            conditionCode.equals("6") || conditionCode.equals("7"))) {
                                String finalInput;
                                if (stkItem.extraData.containsKey("I_E3") && !stkItem.extraData.getString("I_E3").equals("1"))
                                    finalInput = DecimalMath.divideToString(userInput, stkItem.extraData.getString("I_E3"));
                                else
                                    finalInput = userInput;
                                pendingRequest = fieldSeparator + conditionCode + fieldSeparator
                                        + finalInput + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                pendingNotice = conditionCode + fieldSeparator + conditionCode + fieldSeparator + finalInput + recordSeparator;
                            } else { //non-condition 0,1,6,7
                                pendingRequest = fieldSeparator + conditionCode + fieldSeparator + userInput +
                                        fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                pendingNotice = conditionCode + fieldSeparator + conditionCode + fieldSeparator + userInput + recordSeparator;
                            }
                        } else {
                            String denominator = numeratorEdit.getText().toString();
                            {
                                String finalNumerator;
                                if (!userInput.matches("^\\d+(\\.[0]+)?$")) { //自然數non-float
                                    DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_NOTIFICATION_INPUT_FRACTION", ""), null).show();
                                    return;
                                } else if (!denominator.matches("^\\d+(\\.\\d+)?$")) {
                                    DialogUtil.createAlert(activity, "請輸入數字", null).show();
                                    return;
                                } else if (userInput.equals("0") && denominator.equals("0")) { //both be zero
                                    DialogUtil.createAlert(activity, "請輸入不為0的數字", null).show();
                                    return;
                                } else {
                                    finalNumerator = userInput;
                                }
                                if (denominator.equals("")) {
                                    denominator = "1";
                                }
                                if (stkItem.denominator != null) {
                                    finalNumerator = DecimalMath.addDecimal(finalNumerator, DecimalMath.divideToString(denominator, stkItem.denominator)).toPlainString();
                                    if (stkItem.extraData.containsKey("I_E3") && !stkItem.extraData.getString("I_E3").equals("1")) {
                                        finalNumerator = DecimalMath.divideToString(String.valueOf(finalNumerator), stkItem.extraData.getString("I_E3"));
                                    }
                                    pendingRequest = fieldSeparator + conditionCode + fieldSeparator +
                                            finalNumerator + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                    pendingNotice = conditionCode + fieldSeparator + conditionCode + fieldSeparator + finalNumerator + recordSeparator;
                                } else {
                                    pendingRequest = fieldSeparator + conditionCode + fieldSeparator + "1" + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                                    pendingNotice = conditionCode + fieldSeparator + conditionCode + fieldSeparator + "1" + recordSeparator;
                                }
                            }
                        }

                    } else if (conditionTimeButton.getVisibility() == View.VISIBLE) {
                        String timeString = conditionTimeButton.getText().toString();
                        pendingConditions.putString("ConditionValue", timeString);
                        pendingRequest = fieldSeparator + conditionCode + fieldSeparator + timeString +
                                fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                        pendingNotice = conditionCode + fieldSeparator + conditionCode + fieldSeparator + timeString + recordSeparator;
                    } else {
                        pendingRequest = fieldSeparator + conditionCode + fieldSeparator + "1" + fieldSeparator + countCodes[selectedCountIndex] + fieldSeparator;
                        pendingNotice = conditionCode + fieldSeparator + conditionCode + fieldSeparator + "1" + recordSeparator;
                    }

                    String stringtoRecord = conditionSelectText.getText().toString();

                    if (!valueEdit.getText().toString().equals("")) {
                        stringtoRecord += valueEdit.getText().toString() + "元";
                    }

                    saveAlertRecord(stringtoRecord);

                    pendingConditions.putString("ItemCode", stkItem.code);
                    pendingConditions.putString("ConditionType", conditionCode);
                    pendingConditions.putString("ConditionCount", countCodes[selectedCountIndex]);
                    pendingConditions.putString("ConditionDate", "");
                    // the request carries all existing conditions plus the new one
                    int index = 0;
                    StringBuilder data;
                    if (!isFuturesMarket) {
                        data = new StringBuilder();
                        if (alertConditions != null && !alertConditions.isEmpty()) {
                            for (Bundle alertCondition : alertConditions) {
                                data.append(fieldSeparator)
                                        .append(alertCondition.getString("ConditionType"))
                                        .append(fieldSeparator)
                                        .append(alertCondition.getString("ConditionValue"))
                                        .append(fieldSeparator)
                                        .append(alertCondition.getString("ConditionCount"))
                                        .append(fieldSeparator)
                                        .append(alertCondition.getString("ConditionDate"))
                                        .append(fieldSeparator)
                                        .append(recordSeparator);
                            }
                        }
                        data.append(pendingRequest)
                                .append(recordSeparator);
                    } else {
                        data = new StringBuilder();
                        if (alertConditions != null && !alertConditions.isEmpty()) {
                            for (Bundle alertCondition : alertConditions) {
                                data.append(fieldSeparator);
                                if (index < 10) {
                                    String idx = "0" + String.valueOf(index);
                                    data.append(stkItem.code).append(idx).append(alertConditions.get(index).getString("ConditionType"));
                                } else {
                                    String idx = String.valueOf(index);
                                    data.append(stkItem.code).append(idx).append(alertConditions.get(index).getString("ConditionType"));
                                }
                                data.append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionType"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionValue"))
                                        .append(recordSeparator);
                                ++index;
                            }
                        }
                        data.append(fieldSeparator);
                        if (index < 10) {
                            String idx = "0" + String.valueOf(index);
                            data.append(stkItem.code).append(idx);
                        } else {
                            String idx = String.valueOf(index);
                            data.append(stkItem.code).append(idx);
                        }

                        data.append(pendingNotice);
                    }

                    uiHandler.sendEmptyMessage(msgShowProgress);
                    String requestBody;
                    String sub;
                    // overseas alerts go to the "E" server when it is connected, the rest to "S"
                    if (osfAlertEnabled && STKItem.isOverseasFutures(stkItem)) {
                        sub = "E";
                        if (NetworkManager.getInstance().isConnected("E")) {
                            String gcType = (stkItem.denominator != null) ? stkItem.denominator : "1";
                            String e3 = stkItem.extraData.containsKey("I_E3") ? stkItem.extraData.getString("I_E3") : "1";
                            requestBody = RequestBuilder.getInstance().setOverseasAlert(
                                    stkItem.code, AppConfig.accountId, data.toString(), stkItem.name, e3, gcType);
                        } else {
                            requestBody = RequestBuilder.getInstance().buildAlertSetting(stkItem.code, AppConfig.accountId, data.toString(), stkItem.name);
                            sub = "S";
                        }
                    } else {
                        requestBody = RequestBuilder.getInstance().buildAlertSetting(stkItem.code, AppConfig.accountId, data.toString(), stkItem.name);
                        sub = "S";
                    }

                    int errorCode;
                    if (!isFuturesMarket) {
                        errorCode = PublishTelegram.getInstance().send(
                                sub,
                                requestBody,
                                new PacketListener() {
                                    @Override
                                    public void onResponse(TelegramResponse response) {
                                        if (response.resultCode == 0 && response.subCode == 0) {
                                            if (!LanguageManager.isOverseasVersion()) {
                                                for (PushConfig.PushItem entry : PushConfig.getInstance().getItems()) {
                                                    if (entry.type.equals("02")) {
                                                        entry.enabled = true;
                                                        break;
                                                    }
                                                }
                                                AlertHelper.savePushSettings(activity);
                                            }
                                            pendingRequest = "";
                                            requestAlertList();
                                            ToastUtil.show(activity, configProperties.getProperty("SET_ALERT_SUCCESS"));
                                            uiHandler.sendEmptyMessage(msgResetInput);
                                        } else {
                                            ToastUtil.show(activity, response.message);
                                            uiHandler.sendEmptyMessage(msgHideProgress);
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.show(activity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        uiHandler.sendEmptyMessage(msgHideProgress);
                                    }
                                }
                        );
                    } else {
                        errorCode = PublishTelegram.getInstance().send(
                                sub,
                                requestBody,
                                new PacketListener() {
                                    @Override
                                    public void onResponse(TelegramResponse response) {
                                        if (response.resultCode == 0 && response.subCode == 0) {
                                            if (!LanguageManager.isOverseasVersion()) {
                                                for (PushConfig.PushItem entry : PushConfig.getInstance().getItems()) {
                                                    if (entry.type.equals("02")) {
                                                        entry.enabled = true;
                                                        break;
                                                    }
                                                }
                                                AlertHelper.savePushSettings(activity);
                                            }
                                            pendingRequest = "";
                                            requestAlertList();
                                            ToastUtil.show(activity, configProperties.getProperty("SET_ALERT_SUCCESS"));
                                            uiHandler.sendEmptyMessage(msgResetInput);
                                        } else {
                                            ToastUtil.show(activity, response.message);
                                            uiHandler.sendEmptyMessage(msgHideProgress);
                                        }
                                    }

                                    @Override
                                    public void onClosed() {
                                        ToastUtil.show(activity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                        uiHandler.sendEmptyMessage(msgHideProgress);
                                    }
                                }
                        );
                    }
                    if (errorCode < 0) {
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
                        uiHandler.sendEmptyMessage(msgHideProgress);
                    }
                }
            } else {
                ToastUtil.show(activity, configProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));
            }
        }
    };

    private void saveAlertRecord(String stringtoRecord) {
        NoteRequest noteRequest = new NoteRequest();
        String requestId = String.valueOf(System.currentTimeMillis());
        noteRequest.setRequestId(requestId);
        noteRequest.setTimestamp(requestId);

        String UUID = AppConfig.accountId;
        noteRequest.setAccount(UUID);
        noteRequest.setSite(AppConfig.brokerId);

        noteRequest.setContent(stringtoRecord);

        if (stkItem.name != null && stkItem.code != null) {
            noteRequest.setTitle(stkItem.name + "(" + stkItem.code + ")");
            noteRequest.setCode(stkItem.code);
        }
        try {
            alertDatabase.saveNote(noteRequest);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index;
            pendingRequest = "";
            uiHandler.sendEmptyMessage(msgShowProgress);
            StringBuilder data = new StringBuilder();
            // the request carries all conditions that are not selected for deletion
            if (!isFuturesMarket) {
                if (!alertConditions.isEmpty()) {
                    for (index = 0; index < alertConditions.size(); ++index) {
                        if (alertAdapter.containsItem(index))
                            continue;
                        data.append(fieldSeparator)
                                .append(alertConditions.get(index).getString("ConditionType"))
                                .append(fieldSeparator)
                                .append(alertConditions.get(index).getString("ConditionValue"))
                                .append(fieldSeparator)
                                .append(alertConditions.get(index).getString("ConditionCount"))
                                .append(fieldSeparator)
                                .append(alertConditions.get(index).getString("ConditionDate"))
                                .append(fieldSeparator)
                                .append(recordSeparator);
                    }
                }
                data.append(pendingRequest)
                        .append(recordSeparator);
            } else {
                if (!alertConditions.isEmpty()) {
                    for (index = 0; index < alertConditions.size(); ++index) {
                        if (alertAdapter.containsItem(index))
                            continue;
                        data.append(fieldSeparator);
                        if (index < 10) {
                            String idx = "0" + String.valueOf(index);
                            data.append(stkItem.code).append(idx).append(alertConditions.get(index).getString("ConditionType"));
                        } else {
                            String idx = String.valueOf(index);
                            data.append(stkItem.code).append(idx).append(alertConditions.get(index).getString("ConditionType"));
                        }
                        data.append(fieldSeparator)
                                .append(alertConditions.get(index).getString("ConditionType"))
                                .append(fieldSeparator)
                                .append(alertConditions.get(index).getString("ConditionValue"))
                                .append(recordSeparator);
                    }
                }
            }
            String requestBody;
            String sub;
            if (osfAlertEnabled && STKItem.isOverseasFutures(stkItem)) {
                sub = "E";
                if (NetworkManager.getInstance().isConnected("E")) {
                    String gcType = (stkItem.denominator != null) ? stkItem.denominator : "1";
                    String e3 = stkItem.extraData.containsKey("I_E3") ? stkItem.extraData.getString("I_E3") : "1";
                    requestBody = RequestBuilder.getInstance().setOverseasAlert(
                            stkItem.code, AppConfig.accountId, data.toString(), stkItem.name, e3, gcType);
                } else {
                    requestBody = RequestBuilder.getInstance().buildAlertSetting(stkItem.code, AppConfig.accountId, data.toString(), stkItem.name);
                    sub = "S";
                }
            } else {
                requestBody = RequestBuilder.getInstance().buildAlertSetting(stkItem.code, AppConfig.accountId, data.toString(), stkItem.name);
                sub = "S";
            }
            int errorCode;
            if (!isFuturesMarket) {
                errorCode = PublishTelegram.getInstance().send(
                        sub,
                        requestBody,
                        new PacketListener() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                if (response.resultCode == 0 && response.subCode == 0) {
                                    if (!LanguageManager.isOverseasVersion()) {
                                        for (PushConfig.PushItem entry : PushConfig.getInstance().getItems()) {
                                            if (entry.type.equals("02")) {
                                                entry.enabled = true;
                                                break;
                                            }
                                        }
                                        AlertHelper.savePushSettings(activity);
                                    }
                                    selectedItems.clear();
                                    pendingConditions.clear();
                                    pendingRequest = "";
                                    requestAlertList();
                                } else {
                                    ToastUtil.show(activity, response.message);
                                    uiHandler.sendEmptyMessage(msgHideProgress);
                                }
                            }

                            @Override
                            public void onClosed() {
                                ToastUtil.show(activity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                uiHandler.sendEmptyMessage(msgHideProgress);
                            }
                        }
                );
            } else {
                errorCode = PublishTelegram.getInstance().send(
                        sub,
                        requestBody,
                        new PacketListener() {
                            @Override
                            public void onResponse(TelegramResponse response) {
                                if (response.resultCode == 0 && response.subCode == 0) {
                                    if (!LanguageManager.isOverseasVersion()) {
                                        for (PushConfig.PushItem entry : PushConfig.getInstance().getItems()) {
                                            if (entry.type.equals("02")) {
                                                entry.enabled = true;
                                                break;
                                            }
                                        }
                                        AlertHelper.savePushSettings(activity);
                                    }
                                    selectedItems.clear();
                                    pendingConditions.clear();
                                    pendingRequest = "";
                                    requestAlertList();
                                } else {
                                    ToastUtil.show(activity, response.message);
                                    uiHandler.sendEmptyMessage(msgHideProgress);
                                }
                            }

                            @Override
                            public void onClosed() {
                                ToastUtil.show(activity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                uiHandler.sendEmptyMessage(msgHideProgress);
                            }
                        }
                );
            }

            if (errorCode < 0) {
                ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
                uiHandler.sendEmptyMessage(msgHideProgress);
            }
        }
    };

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (AppConfig.uiMode == 3) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else {
                String FRAME = arguments.getString("FRAME");
                if (FRAME == null) return true;
                Bundle msg = new Bundle();
                msg.putString("FRAME", FRAME);
                ObserverHub.observerBus.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, msg, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /* adapter holding the alert condition items */
    public class AlertConditionAdapter extends BaseAdapter {
        private View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DratetoCheckBox) v).setChecked(alertAdapter.toggleItem((Integer) v.getTag()));
                if (alertAdapter.getSelectedCount() > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        };
        private int itemWidth;

        public AlertConditionAdapter() {

            selectedItems = new Bundle();
            itemWidth = (int) ((((float) ViewUtil.getScreenWidth(activity)) * 4 / 13) - ViewUtil.dpToPx(activity, 8));
        }

        public boolean containsItem(int position) {
            return selectedItems.containsKey(String.valueOf(position));
        }

        public boolean removeItem(int position) {
            selectedItems.remove(String.valueOf(position));
            return false;
        }

        public int getSelectedCount() {
            return selectedItems.size();
        }

        public boolean addItem(int position) {
            selectedItems.putBoolean(String.valueOf(position), true);
            return true;
        }

        public boolean toggleItem(int position) {
            if (selectedItems.containsKey(String.valueOf(position))) {
                return removeItem(position);
            } else {
                return addItem(position);
            }
        }

        @Override
        public int getCount() {
            return (alertConditions == null) ? 0 : alertConditions.size();
        }

        @Override
        public Object getItem(int position) {
            return (alertConditions == null) ? null : alertConditions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if (AppConfig.uiMode == 3) {
                    v = activity.getLayoutInflater().inflate(LayoutIds.list_alert_notification_stage3, parent, false);
                } else {
                    v = activity.getLayoutInflater().inflate(LayoutIds.list_alert_notification_v2, parent, false);
                }
                holder.checkBox = (DratetoCheckBox) v.findViewWithTag("ImageDelete");
                holder.nameText = (TextView) v.findViewWithTag("TextConditionName");
                holder.valueText = (TextView) v.findViewWithTag("TextConditionValue");
                holder.countText = (TextView) v.findViewWithTag("TextConditionCount");
                holder.unitText = (TextView) v.findViewWithTag("TextConditionUnit");
                holder.fractionView = (FuturesNumberView) v.findViewWithTag("TextConditionValueFraction");
                holder.fractionView.setTextColor(0xFF0C8BCF);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
                holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
                holder.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
                holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
                holder.fractionView.setTextSizeUnit(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
                holder.checkBox.setClickable(false);
                holder.checkBox.setFocusable(false);

                if (isFuturesMarket) {
                    holder.countText.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
                lp.width = (int) ViewUtil.dpToPx(activity, 25);
                lp.height = (int) ViewUtil.dpToPx(activity, 25);
                holder.checkBox.setLayoutParams(lp);
                holder.checkBox.setOnClickListener(checkClickListener);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 48)));
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            final Bundle item = (Bundle) getItem(position);
            holder.checkBox.setTag(position);
            holder.checkBox.setContentDescription("alertConditionDelete" + position);
            holder.checkBox.setChecked(selectedItems.containsKey(String.valueOf(position)));
            holder.nameText.setText(itemNames.get(item.getString("ConditionType")));
            String unit = "";
            if (itemUnits.containsKey(item.getString("ConditionType"))) {
                unit = itemUnits.get(item.getString("ConditionType"));
            }
            holder.valueText.setText("");
            if (osfAlertEnabled && stkItem != null && STKItem.isOverseasFutures(stkItem)) {
                String conType = item.getString("ConditionType", "");
                String conValue = item.getString("ConditionValue", "");
                if (valueInputEnabled) {
                    holder.fractionView.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.VISIBLE);
                    if (stkItem.extraData != null && stkItem.extraData.containsKey("I_E3") &&
                            (conType.equals("0") || conType.equals("1") || conType.equals("6") || conType.equals("7"))) {
                        String decimalMulInteger = DecimalMath.multiplyToString(conValue, stkItem.extraData.getString("I_E3"));
                        conValue = String.valueOf(Float.parseFloat(decimalMulInteger));
                    }
                    holder.valueText.setText(conValue + unit);
                } else {
                    if (stkItem.denominator != null && !stkItem.denominator.equals("1")) {
                        holder.fractionView.setVisibility(View.VISIBLE);
                        holder.unitText.setVisibility(View.VISIBLE);
                        holder.valueText.setVisibility(View.GONE);
                        if (stkItem.extraData.containsKey("I_E3") &&
                                (conType.equals("0") || conType.equals("1") || conType.equals("6") || conType.equals("7"))) {
                            String decimalMulInteger = DecimalMath.multiplyToString(item.getString("ConditionValue"), stkItem.extraData.getString("I_E3"));
                            String fraction = PriceFormatUtil.toFraction(activity, decimalMulInteger, stkItem.denominator);
                            holder.fractionView.setText(fraction);
                        } else {
                            holder.fractionView.setVisibility(View.GONE);
                            holder.valueText.setVisibility(View.VISIBLE);
                            holder.valueText.setText(conValue);
                        }
                        holder.unitText.setText(unit);
                    } else {
                        holder.valueText.setVisibility(View.VISIBLE);
                        holder.fractionView.setVisibility(View.GONE);
                        holder.valueText.setText(conValue + unit);
                    }
                }
            } else {
                holder.unitText.setVisibility(View.GONE);
                String conValue = item.getString("ConditionValue");
                int conType = 0;
                try {
                    conType = Integer.valueOf(item.getString("ConditionType"));
                } catch (Exception e) { /*不做動作*/ }

                if (countConditionTypes.contains(conType)) {
                    holder.valueText.setText(conValue + unit);
                }
            }
            if (item.containsKey("ConditionCount")) {
                if (item.getString("ConditionCount").equals(manager.getProperty("ALERT_NOTIFICATION_UN_LIMIT_COUNT"))) {
                    holder.countText.setText(configProperties.getProperty("ALERT_NOTIFICATION_UN_LIMIT"));
                } else {
                    holder.countText.setText(String.format(configProperties.getProperty("ALERT_NOTIFICATION_COUNT"), item.getString("ConditionCount")));
                }
            }

            if (AppConfig.uiMode == 3) {
                v.findViewWithTag("ViewListItem").setBackgroundResource(DrawableIds.listview_select_center_bg_stage3);

            }

            return v;
        }
    }

    @Override
    public void onItemChanged(STKItem newStock) {
        stkItem = new STKItem();
        StockItemUtil.copy(stkItem, newStock);
        if (isWindowReady()) {
            requestQuote();
        }
    }

    @Override
    public void onStockReset() {
        secondaryCallback = null;
        uiHandler.removeCallbacksAndMessages(null);

        conditionSelectText.setText("");
        valueEdit.setText("");
        countSelectText.setText("");
        denominatorText.setText("");
        numeratorEdit.setText("");
    }

    @Override
    public void onStockPush(STKItem oldStock, STKItem newStock) {
        Message m = new Message();
        m.what = msgPush;
        m.obj = newStock;
        uiHandler.sendMessage(m);
    }

    /* handles the alert list query response */
    private PacketListener queryCallback = new PacketListener() {
        @Override
        public void onResponse(TelegramResponse response) {
            if (response.resultCode == 0 && response.subCode == 0) {
                Message message = new Message();
                message.what = msgAlertsLoaded;
                if (isFuturesMarket) {
                    message.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(response.data)).getSerializable(stkItem.code);
                } else {
                    message.obj = ParserTelegram.parseAlertConditions(AlertHelper.bytesToString(response.data)).getSerializable(stkItem.code);
                }
                uiHandler.sendMessage(message);
            } else {
                if (!isFuturesMarket) {
                    uiHandler.obtainMessage(msgNoData).sendToTarget();
                }
            }
            uiHandler.sendEmptyMessage(msgHideProgress);
        }

        @Override
        public void onClosed() {
            ToastUtil.show(activity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            uiHandler.sendEmptyMessage(msgHideProgress);
        }
    };

    @Override
    protected void onTelegramResult(TelegramEvent tsData) {
        super.onTelegramResult(tsData);
        if (tsData.resultCode == 0 &&
                tsData.key.equals(PublishTelegram.getInstance().getServerType(stkItem.code, true))) {
            requestQuote();
        }
    }

    /* quotes pushed from the server update the item views */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onPushMessage(String key, String message) {
        }

        @Override
        public void onPushData(String key, String message, byte[] body) {
            STKItem newItem = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, LanguageManager.decode(body)).items.get(0);
            if (newItem.code.equals(stkItem.code)) {
                Message msg = new Message();
                msg.what = msgPush;
                msg.obj = newItem;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /* updates the UI and shows messages */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (destroyed) return false;
            switch (msg.what) {
                case msgAlertsLoaded: // alert list loaded
                    alertConditions = (msg.obj == null) ? new ArrayList<Bundle>() : (ArrayList<Bundle>) msg.obj;
                    if (alertStateListener != null) {
                        if (msg.obj == null) {
                            alertStateListener.onStateChanged(false);
                        } else {
                            alertStateListener.onStateChanged(true);
                        }
                    }

                    if (!embedded && !isFuturesMarket) {
                        if (alertConditions == null || alertConditions.isEmpty()) {
                            if (isSubscribeCondition(conditionFileName)) {
                                newsSubscribeIcon.setImageResource(DrawableIds.ic_subscribe_d);
                            } else {
                                newsSubscribeIcon.setImageResource(DrawableIds.ic_decrease);
                            }
                            hasSubscribeCondition = false;
                        } else {
                            hasSubscribeCondition = false;
                            for (Bundle bundle : alertConditions) {
                                if (bundle.getString("ConditionType").equals("33")) {
                                    hasSubscribeCondition = true;
                                    break;
                                }
                                hasSubscribeCondition = false;
                            }
                            if (isSubscribeCondition(conditionFileName)) {
                                if (hasSubscribeCondition) {
                                    newsSubscribeIcon.setImageResource(DrawableIds.ic_subscribe_p);
                                } else {
                                    newsSubscribeIcon.setImageResource(DrawableIds.ic_subscribe_d);
                                }
                            } else {
                                newsSubscribeIcon.setImageResource(DrawableIds.ic_decrease);
                            }
                        }
                    } else if (AppConfig.uiMode == 2) {
                        if (alertConditions.size() == 0) {
                            noDataTextView.setVisibility(View.VISIBLE);
                        } else {
                            noDataTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                    deleteButton.setEnabled(selectedItems.size() > 0);
                    alertAdapter.notifyDataSetChanged();
                    break;

                case msgHideProgress:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;

                case msgShowProgress:
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case msgWindowChange: // window state changed
                    if (windowState == 0) {
                        windowState = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE);
                        if (windowState == 2) {
                            panelUpOpen = !panelDownOpen;
                            updatePanelVisibility();
                        }
                    } else if (windowState == 1) {
                        windowState = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE);
                        if (windowState == 0) {
                            if (panelDownOpen && !panelUpOpen) {
                                panelUpOpen = true;
                                updatePanelVisibility();
                            }
                        } else if (windowState == 2) {
                            if (panelUpOpen && panelDownOpen) {
                                panelUpOpen = false;
                                updatePanelVisibility();
                            } else if (!panelUpOpen && !panelDownOpen) {
                                panelUpOpen = true;
                                updatePanelVisibility();
                            }
                        }
                    } else if (windowState == 2) {
                        windowState = ObserverHub.settingsStore.getInt(BundleKeys.WINDOW_STATE);
                        if (windowState == 1) {
                            if (panelDownOpen && !panelUpOpen) {
                                panelUpOpen = true;
                            }
                            updatePanelVisibility();
                        }
                    }
                    break;

                case msgShowDialog:
                    DialogUtil.createAlert(activity, (String) msg.obj, null).show();
                    break;

                case msgQuote: // quote received
                    StockItemUtil.merge(stkItem, (STKItem) msg.obj, Boolean.TRUE);
                    for (String key : changedKeys) {
                        if (key.equals("DEAL")) {
                            AlertHelper.playHideAnimation(activity, rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_bg), AnimIds.push_fade_in_out);
                        } else if (key.equals("UPDN_PRICE")) {
                            AlertHelper.playHideAnimation(activity, rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_bg), AnimIds.push_fade_in_out);
                        } else if (key.equals("RANGE")) {
                            AlertHelper.playHideAnimation(activity, rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_bg), AnimIds.push_fade_in_out);
                        }
                    }
                    priceView.setSTKItem(stkItem);
                    priceView.invalidate();
                    updnPriceView.setSTKItem(stkItem);
                    updnPriceView.invalidate();
                    rangeView.setSTKItem(stkItem);
                    rangeView.invalidate();
                    if (!skipReload) {
                        if (!embedded) {
                            actionBarTitle.setText(stkItem.name);
                        }
                        try {
                            conditionFileName = AlertHelper.getAlertListValue(activity, stkItem.marketType + stkItem.type);
                        } catch (Exception e) {
                            conditionFileName = null;
                        }
                        loadConditionFile(conditionFileName);
                        skipReload = false;
                    }
                    if (!embedded) {
                        updateSubscribeIcon();
                    }
                    break;

                case msgResetInput: // reset the input after an alert was added
                    rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                    valuePanel.setVisibility(View.VISIBLE);
                    valueText.setVisibility(View.VISIBLE);
                    unitText.setVisibility(View.GONE);
                    conditionTimeButton.setVisibility(View.GONE);
                    valueEdit.setVisibility(View.VISIBLE);
                    ((PercentRelativeLayout.LayoutParams) valueEdit.getLayoutParams()).getPercentLayoutInfo().widthPercent = 0.75f;
                    valueEdit.setText("");
                    AlertHelper.hideKeyboard(activity, valueEdit);

                    conditionSelectText.setText("");
                    conditionTimeButton.setText("");
                    conditionCode = "";
                    selectedCountIndex = Integer.parseInt(manager.getProperty("Alert_Setting_Count_Default", "1")) - 1;
                    countSelectText.setText(countNames[selectedCountIndex]);

                    numeratorEdit.setVisibility(View.GONE);
                    numeratorEdit.setText("");
                    denominatorText.setVisibility(View.GONE);
                    denominatorText.setText("");
                    valueEdit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                    uiHandler.sendEmptyMessage(msgHideProgress);
                    break;

                case msgWindowTouch: // window touched
                    if (arguments.getInt("PAGE ") != AlertHelper.getFrameHeight(arguments)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case msgPush: { // quote pushed
                    STKItem pushedItem = (STKItem) msg.obj;
                    if (changedKeys != null && changedKeys.size() > 0) {
                        changedKeys.clear();
                    }
                    changedKeys = AlertHelper.getChangedFields(stkItem, pushedItem, viewKeys);
                    for (String key : changedKeys) {
                        if (key.equals("DEAL")) {
                            AlertHelper.playHideAnimation(activity, rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_bg), AnimIds.push_fade_in_out);
                        } else if (key.equals("UPDN_PRICE")) {
                            AlertHelper.playHideAnimation(activity, rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_bg), AnimIds.push_fade_in_out);
                        } else if (key.equals("RANGE")) {
                            AlertHelper.playHideAnimation(activity, rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_bg), AnimIds.push_fade_in_out);
                        }
                    }
                    StockItemUtil.merge(stkItem, pushedItem, Boolean.TRUE);
                    if (stkItem != null && priceView != null) {
                        priceView.setSTKItem(stkItem);
                        priceView.invalidate();
                    }
                    if (stkItem != null && updnPriceView != null) {
                        updnPriceView.setSTKItem(stkItem);
                        updnPriceView.invalidate();
                    }
                    if (stkItem != null && rangeView != null) {
                        rangeView.setSTKItem(stkItem);
                        rangeView.invalidate();
                    }
                    break;
                }
                case msgNoData: // no alert data
                    if (AppConfig.uiMode == 2) {
                        noDataTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    /* check whether the condition file offers the news subscription condition */
    private boolean isSubscribeCondition(String fileName) {
        if (fileName == null)
            return false;
        try {
            InputStream stream = activity.openFileInput(fileName);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            stream.close();
            document.getDocumentElement().normalize();
            NodeList groupNodes = document.getElementsByTagName("GROUP");
            Element node;

            // only the first item of the first non-empty group is checked
            for (int i = 0; i < groupNodes.getLength(); ++i) {
                NodeList itemNodes = ((Element) groupNodes.item(i)).getElementsByTagName("GROUP_ITEM");
                if (itemNodes.getLength() > 0) {

                    node = (Element) itemNodes.item(0);
                    String data = node.getAttribute("inputType") + ",";
                    data += node.getAttribute("hint") + ",";
                    data += (node.getAttribute("editable").equals("1") ? "Y" : "N") + ",";
                    data += ((Element) node.getElementsByTagName("ITEM_NAME").item(0)).getChildNodes().item(0).getNodeValue() + ",";
                    String conditionType = ((Element) node.getElementsByTagName("ITEM_CODE").item(0)).getChildNodes().item(0).getNodeValue();
                    if (conditionType.equals("33")) {
                        return true;
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /* check if condition is a duplicate of existing conditions */
    private boolean isDuplicateCondition(String conditionCode) {
        if (alertConditions != null && !alertConditions.isEmpty()) {
            for (Bundle bundle : alertConditions) {
                if (bundle.getString("ConditionType").equals(conditionCode)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /* sets up the news subscription button, which toggles condition 33 */
    private void updateSubscribeIcon() {
        if (isFuturesMarket)
            return;
        if (isSubscribeCondition(conditionFileName)) {
            newsSubscribeIcon.setImageResource(DrawableIds.ic_subscribe_d);
            newsSubscribeLayout.setEnabled(true);
            newsSubscribeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiHandler.sendEmptyMessage(msgShowProgress);
                    StringBuilder data = new StringBuilder();
                    if (alertConditions == null) {
                        data.append(fieldSeparator)
                                .append("33")
                                .append(fieldSeparator)
                                .append("1")
                                .append(fieldSeparator)
                                .append("2147483647")
                                .append(fieldSeparator)
                                .append("")
                                .append(fieldSeparator)
                                .append(recordSeparator);
                    } else if (!alertConditions.isEmpty()) {
                        if (hasSubscribeCondition) {
                            for (int index = 0; index < alertConditions.size(); ++index) {
                                if (alertConditions.get(index).getString("ConditionType").equals("33"))
                                    continue;
                                data.append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionType"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionValue"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionCount"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionDate"))
                                        .append(fieldSeparator)
                                        .append(recordSeparator);
                            }
                        } else {
                            for (int index = 0; index < alertConditions.size(); ++index) {
                                data.append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionType"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionValue"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionCount"))
                                        .append(fieldSeparator)
                                        .append(alertConditions.get(index).getString("ConditionDate"))
                                        .append(fieldSeparator)
                                        .append(recordSeparator);
                            }
                            data.append(fieldSeparator)
                                    .append("33")
                                    .append(fieldSeparator)
                                    .append("1")
                                    .append(fieldSeparator)
                                    .append("2147483647")
                                    .append(fieldSeparator)
                                    .append("")
                                    .append(fieldSeparator)
                                    .append(recordSeparator);
                        }
                    } else {
                        data.append(fieldSeparator)
                                .append("33")
                                .append(fieldSeparator)
                                .append("1")
                                .append(fieldSeparator)
                                .append("2147483647")
                                .append(fieldSeparator)
                                .append("")
                                .append(fieldSeparator)
                                .append(recordSeparator);
                    }
                    int errorCode = PublishTelegram.getInstance().send(
                            "S",
                            RequestBuilder.getInstance().buildAlertSetting(stkItem.code, AppConfig.accountId, data.toString(), stkItem.name),
                            new PacketListener() {
                                @Override
                                public void onResponse(TelegramResponse response) {
                                    if (response.resultCode == 0 && response.subCode == 0) {
                                        if (!LanguageManager.isOverseasVersion()) {
                                            for (PushConfig.PushItem entry : PushConfig.getInstance().getItems()) {
                                                if (entry.type.equals("02")) {
                                                    entry.enabled = true;
                                                    break;
                                                }
                                            }
                                            AlertHelper.savePushSettings(activity);
                                        }
                                        selectedItems.clear();
                                        pendingConditions.clear();
                                        pendingRequest = "";
                                        requestAlertList();
                                    } else {
                                        ToastUtil.show(activity, response.message);
                                        uiHandler.sendEmptyMessage(msgHideProgress);
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    ToastUtil.show(activity, configProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                    uiHandler.sendEmptyMessage(msgHideProgress);
                                }
                            }
                    );
                    if (errorCode < 0) {
                        ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
                        uiHandler.sendEmptyMessage(msgHideProgress);
                    }
                }
            });
        } else {
            newsSubscribeLayout.setOnClickListener(null);
            newsSubscribeLayout.setEnabled(false);
            newsSubscribeIcon.setImageResource(DrawableIds.ic_decrease);
        }
    }

    /* load the condition definitions from the xml file stored in the app's local files */
    private void loadConditionFile(String fileName) {
        groupNames = "";
        groupItems.clear();
        newItemGroups.clear();
        itemNames.clear();
        itemUnits.clear();
        itemEditable.clear();
        if (fileName == null) {
            if (!embedded) {
                DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_CONDITION_NOT_SUPPORT", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        activity.onBackPressed();
                    }
                }).show();
            }
            return;
        }

        try {
            InputStream stream = activity.openFileInput(fileName);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            stream.close();
            document.getDocumentElement().normalize();
            NodeList groupNodes = document.getElementsByTagName("GROUP");
            Element groupNode, itemNode;
            for (int i = 0; i < groupNodes.getLength(); ++i) {
                groupNode = (Element) groupNodes.item(i);
                NodeList itemNodes = groupNode.getElementsByTagName("GROUP_ITEM");
                String itemsCandidate = "";
                String newItemsCandidate = "";
                for (int j = 0; j < itemNodes.getLength(); ++j) {
                    itemNode = (Element) itemNodes.item(j);
                    String data = itemNode.getAttribute("inputType") + ",";
                    data += itemNode.getAttribute("hint") + ",";
                    String editable = itemNode.getAttribute("editable").equals("1") ? "Y" : "N";
                    data += editable + ",";
                    String itemName = ((Element) itemNode.getElementsByTagName("ITEM_NAME").item(0)).getChildNodes().item(0).getNodeValue();
                    data += itemName + ",";
                    // codes below 10 written with a leading zero are normalized, e.g. 01 -> 1
                    String conditionType = ((Element) itemNode.getElementsByTagName("ITEM_CODE").item(0)).getChildNodes().item(0).getNodeValue();
                    if (Integer.parseInt(conditionType) < 10 && conditionType.length() > 1) {
                        conditionType = String.valueOf(Integer.parseInt(conditionType));
                    }
                    data += conditionType + ",";
                    String unit = ((Element) itemNode.getElementsByTagName("ITEM_UNIT").item(0)).getChildNodes().item(0).getNodeValue();
                    if (unit == null || unit.equalsIgnoreCase("null") || unit.equalsIgnoreCase("nil")) {
                        unit = "";
                    }
                    data += unit + ",";
                    itemNames.put(conditionType, itemName);
                    itemUnits.put(conditionType, unit);
                    itemEditable.put(conditionType, editable);
                    data += ";";
                    if (!existingItems.containsKey(conditionType)) {
                        newItemsCandidate += data;
                    }
                    itemsCandidate += data;
                }
                groupItems.add(itemsCandidate.split(";"));
                if (!newItemsCandidate.equals("")) {
                    groupNames += groupNode.getAttribute("name") + ",";
                    newItemGroups.add(newItemsCandidate.split(";"));
                }
            }
        } catch (Exception e) {
            if (!embedded) {
                DialogUtil.createMessageDialog(activity, configProperties.getProperty("ALERT_CONDITION_DIALOG_NO_FILE", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                activity.onBackPressed();
                            }
                        }).show();
            }
        }
    }

    /* query the alert conditions of the stock */
    private void requestAlertList() {
        String sub;
        if (osfAlertEnabled && STKItem.isOverseasFutures(stkItem)) {
            sub = "E";
            if (!NetworkManager.getInstance().isConnected("E")) {
                sub = "S";
            }
        } else {
            sub = "S";
        }
        int errorCode;
        if (isFuturesMarket) {
            errorCode = PublishTelegram.getInstance().send(
                    sub,
                    RequestBuilder.getInstance().buildFeAlertQuery(stkItem.code),
                    queryCallback);
        } else {
            errorCode = PublishTelegram.getInstance().send(
                    sub,
                    RequestBuilder.getInstance().buildAlertQuery(stkItem.code),
                    queryCallback);
        }
        if (errorCode < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
            uiHandler.sendEmptyMessage(msgHideProgress);
        }
    }

    private void requestQuote() {
        PublishTelegram telegram = PublishTelegram.getInstance();
        int errorCode = telegram.send(
                telegram.getServerType(stkItem.code, true),
                RequestBuilder.getInstance().queryStock(stkItem.code),
                new PacketListener() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode == 0 && response.subCode == 0) {
                            conditionFileName = null;
                            skipReload = false;
                            STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY, LanguageManager.decode(response.data)).items.get(0);
                            Message msg = new Message();
                            msg.what = msgQuote;
                            msg.obj = item;
                            uiHandler.sendMessage(msg);
                        } else {
                            uiHandler.sendEmptyMessage(msgHideProgress);
                        }
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        telegram.registerPush(telegram.getServerType(stkItem.code, false), stkItem.code);
                        requestAlertList();
                    }

                    @Override
                    public void onClosed() {
                        PublishTelegram telegram = PublishTelegram.getInstance();
                        telegram.registerPush(telegram.getServerType(stkItem.code, false), stkItem.code);
                        requestAlertList();
                    }
                });
        if (errorCode < 0) {
            ToastUtil.show(activity, AlertHelper.getErrorMessage(activity, errorCode));
            uiHandler.sendEmptyMessage(msgHideProgress);
        }
    }

    private void restoreSavedState() {
        conditionCode = savedConditionCode;
        conditionSelectText.setText(savedConditionName);

        denominatorText.setVisibility(View.GONE);
        numeratorEdit.setVisibility(View.GONE);

        unitText.setVisibility(View.VISIBLE);

        if (savedConditionType.equals("TimePick")) {
            rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
            rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
            valueEdit.setVisibility(View.GONE);
            conditionTimeButton.setVisibility(View.VISIBLE);
            unitText.setText(savedConditionUnit);
            conditionTimeButton.performClick();
        } else {
            conditionTimeButton.setVisibility(View.GONE);
            if (showConditionValue) {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.VISIBLE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.VISIBLE);
                updateFractionMode();
                if (fractionMode) {
                    denominatorText.setVisibility(View.VISIBLE);
                    denominatorText.setText('/' + stkItem.denominator);
                    numeratorEdit.setVisibility(View.VISIBLE);
                    numeratorEdit.setText(savedUserInputNumerator);
                    unitText.setVisibility(View.GONE);
                    valueEdit.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    unitText.setVisibility(View.VISIBLE);
                    unitText.setText(savedConditionUnit);
                    valueEdit.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                valueEdit.setVisibility(View.VISIBLE);
                valueEdit.requestFocus();
                valueEdit.setText(savedUserInput);
                if (!embedded)
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(valueEdit, 0);
            } else {
                rootView.findViewWithTag("ViewLine1").setVisibility(View.GONE);
                rootView.findViewWithTag("TextNotificationValue").setVisibility(View.GONE);
                valueEdit.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
            }
        }
        if (savedConditionUnit.length() == 0 && !fractionMode) {
            unitText.setVisibility(View.INVISIBLE);
        }
        if (countNames != null && selectedCountIndex < countNames.length - 1) {
            countSelectText.setText(countNames[selectedCountIndex]);
        }
    }

    /* price conditions of overseas stocks with a fraction denominator are entered as fractions */
    public void updateFractionMode() {
        if (osfAlertEnabled && NetworkManager.getInstance().isSocketConnected("E") && STKItem.isOverseasFutures(stkItem) &&
                (conditionCode.equals("0") || conditionCode.equals("1") || conditionCode.equals("6") || conditionCode.equals("7"))) {
            fractionMode = stkItem.denominator != null && !stkItem.denominator.equals("1");
        } else {
            fractionMode = false;
        }
    }

    private void initItemViews() {

        rootView.findViewWithTag("ViewItem").setVisibility(View.VISIBLE);
        rootView.findViewWithTag("ViewItem").setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtil.dpToPx(activity, 40)));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.findViewWithTag("TextItem")
                .getLayoutParams();
        lp.leftMargin = (int) ViewUtil.dpToPx(activity, 10);
        rootView.findViewWithTag("TextItem").setLayoutParams(lp);
        ViewUtil.setTextFit((TextView) rootView.findViewWithTag("TextItem"),
                configProperties.getProperty("ALERT_NOTIFICATION_ITEM", ""),
                (int) ((ViewUtil.getScreenWidth(activity) * 1.5) / 9.5),
                ViewUtil.dpToPx(activity, 18));

        priceView = (DratetoTextView) rootView.findViewById(IdRes.view_price).findViewById(IdRes.text_data);
        updnPriceView = (DratetoTextView) rootView.findViewById(IdRes.view_updn_price).findViewById(IdRes.text_data);
        rangeView = (DratetoTextView) rootView.findViewById(IdRes.view_range).findViewById(IdRes.text_data);

        priceView.setStkItemKey("DEAL");
        priceView.setTextSize((int) ViewUtil.dpToPx(activity, 18));
        priceView.setGravity(Gravity.CENTER);
        priceView.setSTKItem(stkItem);
        priceView.invalidate();

        updnPriceView.setStkItemKey("UPDN_PRICE");
        updnPriceView.setTextSize((int) ViewUtil.dpToPx(activity, 18));
        updnPriceView.setGravity(Gravity.CENTER);
        updnPriceView.setSTKItem(stkItem);
        updnPriceView.invalidate();

        rangeView.setStkItemKey("RANGE");
        rangeView.setTextSize((int) ViewUtil.dpToPx(activity, 18));
        rangeView.setGravity(Gravity.CENTER);
        rangeView.setSTKItem(stkItem);
        rangeView.invalidate();

    }
}
