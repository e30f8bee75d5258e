/*
 * Routes menu selections and event types to screens and actions in the trading UI. createFragment
 * turns an EnumSet.EventType into a new fragment, choosing among layout variants by
 * AppConfig.layoutType, the current user's detail objects and feature flags in Properties and
 * AppConfig. onMenuItemSelected maps a menu id to work: most branches fill a bundle with
 * FunctionType, FunctionEvent and an optional Config bundle and hand it to
 * IFunction.doFunctionEvent, while others open dialogs, other apps, the browser or a web view. The
 * order menu shows a list dialog, and each pick from it goes to handleOrderItem, which checks the
 * account list for the chosen kind before firing the order event. The static dialog field is the
 * state these two methods share: onMenuItemSelected creates and shows it, and handleOrderItem
 * cancels and clears it.
 */
package app.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import launch.AppLauncher;
import launch.WebAuctionEvent;

import org.greenrobot.eventbus.EventBus;

import com.drateto.loginflow.FlowManager;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.account.AccountEditorFragment;
import com.drateto.trade.account.AccountManagerFragment;
import com.drateto.trade.account.AccountSequenceFragment;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.AccountsFragment;
import com.drateto.trade.account.AccountsListFragment;
import com.drateto.trade.account.AccountsTabFragment;
import com.drateto.trade.account.AddWatchTradeAccountFragment;
import com.drateto.trade.account.HtmlPageFragment;
import com.drateto.trade.account.PersonalInfoFragment;
import com.drateto.trade.account.SecuritiesManageFragment;
import com.drateto.trade.account.SecuritiesManageVoiceFragment;
import com.drateto.trade.account.WatchTradeAccountFragment;
import com.drateto.trade.order.BaseTrade;
import com.drateto.trade.order.FuturesOrderLayout1;
import com.drateto.trade.order.FuturesOrderLayout2;
import com.drateto.trade.order.FuturesOrderLayout3;
import com.drateto.trade.order.FuturesOrderLayout4;
import com.drateto.trade.order.GoOrderLayout1;
import com.drateto.trade.order.GoOrderLayout2;
import com.drateto.trade.order.GoOrderLayout3;
import com.drateto.trade.order.GoOrderLayout4;
import com.drateto.trade.order.NewOrderFrame;
import com.drateto.trade.order.NewStopOrder;
import com.drateto.trade.order.NewTouchOrder;
import com.drateto.trade.order.OddLotOrder;
import com.drateto.trade.order.OptionOrderLayout1;
import com.drateto.trade.order.OptionOrderLayout2;
import com.drateto.trade.order.OptionOrderLayout3;
import com.drateto.trade.order.OptionOrderLayout4;
import com.drateto.trade.order.OverseasFuturesOrderLayout2;
import com.drateto.trade.order.OverseasFuturesOrderLayout3;
import com.drateto.trade.order.OverseasFuturesOrderLayout4;
import com.drateto.trade.order.OverseasOptionOrderLayout2;
import com.drateto.trade.order.OverseasOptionOrderLayout4;
import com.drateto.trade.order.OverseasOrder;
import com.drateto.trade.order.StockOrderLayout1;
import com.drateto.trade.order.StockOrderLayout2;
import com.drateto.trade.order.StockOrderLayout3;
import com.drateto.trade.order.StockOrderLayout4;
import com.drateto.trade.order.StopOrderLayout1;
import com.drateto.trade.order.StopOrderLayout2;
import com.drateto.trade.order.StopOrderLayout4;
import com.drateto.trade.order.TouchFuturesOrder;
import com.drateto.trade.order.TouchOptionOrder;
import com.drateto.trade.order.TouchOrder;
import com.drateto.trade.secarea.BranchMapListFragment;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PrefKeys;
import com.drateto.variable.object.AppConfig;
import com.drateto.widget.StyledDialog;

import java.util.List;

import accountquery.AccountQueryManager;

import evote.ElecVoteFragment;
import evoteweb.ElecVoteWebFragment;

import feature.ChannelFragment;
import fingerprint.FingerTouchFragment;
import feature.TradeWebUrlFragment;
import feature.WebAuctionFragment;

import action.ActionHub;
import function.MenuItemHandler;

import charge.ChargeManager;

import map.GoogleMapFragment;

import app.net.NetworkManager;

import speedorder.FuturesSpeedOrderFragment;
import speedorder.OptionSpeedOrderFragment;
import speedorder.OverseasFuturesSpeedOrderFragment;
import speedorder.StockSpeedOrderFragment;

import com.drateto.function.FinanceListEditFragment;
import speedsetting.SpeedOrderPreferenceFragment;

import tradelib.R;

import app.util.ConfigLoader;
import app.util.PhoneDialer;
import app.util.PrefUtil;
import app.util.ToastUtil;

import dialog.DialogUtil;

/**
 * Overrides the account refresh, fragment factory and menu dispatch hooks of MenuItemHandler; a
 * false result from onMenuItemSelected leaves the menu id unhandled.
 */
public class MenuActionHandler extends MenuItemHandler {
    /**
     * The order-type list dialog. Being static, it is shared by every instance. onMenuItemSelected
     * assigns and shows it, and handleOrderItem cancels it and sets it to null once a pick is
     * handled, so handleOrderItem expects it to be set when it runs.
     */
    private static StyledDialog dialog;
    Context context;

    public MenuActionHandler(Context context) {
        this.context = context;
    }

    /**
     * Asks AccountQueryManager to query internal accounts, but only when ACCInfo reports that such
     * accounts exist; otherwise it does nothing.
     */
    @Override
    public void refreshAccountState() {
        if (ACCInfo.getInstance().hasInternalAccounts())
            AccountQueryManager.getInstance().queryInternalAccounts();
    }

    /**
     * Returns a new fragment for the event type, or null. Null comes back for event types with no
     * case here, for layout values a case does not list, and for odd-lot orders when ACCInfo has
     * odd-lot disabled. Each call builds a new instance; nothing is cached.
     */
    @Override
    public Fragment createFragment(Activity activity, EnumSet.EventType type){
        // Stays null when no case or inner branch assigns it, and that null is what the caller
        // receives.
        Fragment fragment_=null;
        switch(type) {
            case SHOW_HTML_PAGE:
                fragment_ = new HtmlPageFragment();
                break;
            case SPEED_ORDER_STOCK:
                fragment_= new StockSpeedOrderFragment();
                break;
            case SPEED_ORDER_FINANCE_LIST_EDIT:
                fragment_= new FinanceListEditFragment();
                break;
            case SPEED_ORDER_PREFERENCE:
                fragment_= new SpeedOrderPreferenceFragment();
                break;
            case SPEED_ORDER_FUTURES:
                fragment_= new FuturesSpeedOrderFragment();
                break;
            case SPEED_ORDER_OPTION:
                fragment_= new OptionSpeedOrderFragment();
                break;
            case SPEED_ORDER_OVERSEAS_FUTURES:
                fragment_= new OverseasFuturesSpeedOrderFragment();
                break;
            case SO_ORDER:
                // The per-layout stock form is used when the current user has no stock detail
                // object or the product type is 100003; otherwise the shared NewOrderFrame is
                // returned. The same two-way test, with a different detail getter, guards the
                // futures, options, GO and overseas futures cases below.
                if (UserGroup.getInstance().getCurrentUser().getStkDetail() == null || AppConfig.productType == 100003) {
                    // Layout values 1 to 4 each map to one form, and any other value leaves
                    // fragment_ null. For example, layoutType 3 gives StockOrderLayout3.
                    int stockLayout = AppConfig.layoutType;
                    if (stockLayout == 1)
                        fragment_ = new StockOrderLayout1();
                    else if (stockLayout == 2)
                        fragment_ = new StockOrderLayout2();
                    else if (stockLayout == 3)
                        fragment_ = new StockOrderLayout3();
                    else if (stockLayout == 4)
                        fragment_ = new StockOrderLayout4();
                } else fragment_ = new NewOrderFrame();
                break;
            case ODDLOT_ORDER:
                // When odd-lot trading is off, the method returns null at once instead of breaking
                // out of the switch. When it is on, OddLotOrder is a single form with no layout
                // variants.
                if (ACCInfo.getInstance().isOddLotEnabled()) {
                    if (UserGroup.getInstance().getCurrentUser().getStkDetail() == null || AppConfig.productType == 100003) {
                        fragment_ = new OddLotOrder();
                    } else fragment_ = new NewOrderFrame();
                } else return null;
                break;
            case FO_ORDER_FUTURE:
                // Futures and options both key on getFutDetail, so a user with a futures detail
                // object gets NewOrderFrame for either kind.
                if (UserGroup.getInstance().getCurrentUser().getFutDetail() == null || AppConfig.productType == 100003) {
                    int futuresLayout = AppConfig.layoutType;
                    if (futuresLayout == 1)
                        fragment_ = new FuturesOrderLayout1();
                    else if (futuresLayout == 2)
                        fragment_ = new FuturesOrderLayout2();
                    else if (futuresLayout == 3)
                        fragment_ = new FuturesOrderLayout3();
                    else if (futuresLayout == 4)
                        fragment_ = new FuturesOrderLayout4();
                } else fragment_ = new NewOrderFrame();
                break;
            case FO_ORDER_OPTION:
                if (UserGroup.getInstance().getCurrentUser().getFutDetail() == null || AppConfig.productType == 100003) {
                    int optionLayout = AppConfig.layoutType;
                    if (optionLayout == 1)
                        fragment_ = new OptionOrderLayout1();
                    else if (optionLayout == 2)
                        fragment_ = new OptionOrderLayout2();
                    else if (optionLayout == 3)
                        fragment_ = new OptionOrderLayout3();
                    else if (optionLayout == 4)
                        fragment_ = new OptionOrderLayout4();
                } else fragment_ = new NewOrderFrame();
                break;
            case FO_ORDER_STOP:
                // Stop orders ignore the user's detail objects. Only layouts 1, 2 and 4 are
                // listed, so layoutType 3 yields null.
                int stopLayout = AppConfig.layoutType;
                if (stopLayout == 1)
                    fragment_ = new StopOrderLayout1();
                else if (stopLayout == 2)
                    fragment_ = new StopOrderLayout2();
                else if (stopLayout == 4) {
                    // Under layout 4 the Properties flag newStopOrder chooses between NewStopOrder
                    // and StopOrderLayout4.
                    if (Properties.getInstance().newStopOrder)
                        fragment_ = new NewStopOrder();
                    else
                        fragment_ = new StopOrderLayout4();
                }
                break;
            case FO_ORDER_TOUCH:
                // Touch orders depend only on the AppConfig.newOrderUi flag, not on the layout
                // value.
                if (AppConfig.newOrderUi)
                    fragment_ = new NewTouchOrder();
                else
                    fragment_ = new TouchOrder();
                break;
            case FO_ORDER_TOUCH_FUTURES:
                fragment_ = new TouchFuturesOrder();
                break;
            case FO_ORDER_TOUCH_OPTION:
                fragment_ = new TouchOptionOrder();
                break;
            case GO_ORDER:
                // GO orders use getOsbDetail for the same choice between the per-layout form and
                // NewOrderFrame.
                if (UserGroup.getInstance().getCurrentUser().getOsbDetail() == null || AppConfig.productType == 100003) {
                    int goLayout = AppConfig.layoutType;
                    if (goLayout == 1)
                        fragment_ = new GoOrderLayout1();
                    else if (goLayout == 2)
                        fragment_ = new GoOrderLayout2();
                    else if (goLayout == 3)
                        fragment_ = new GoOrderLayout3();
                    else if (goLayout == 4)
                        fragment_ = new GoOrderLayout4();
                } else fragment_ = new NewOrderFrame();
                break;
            case EO_ORDER:
                fragment_ = new OverseasOrder();
                break;
            case EO_ORDER_FUTURE:
                // Overseas futures key on getOsFutDetail. Only layouts 2 to 4 are listed, so
                // layout 1 leaves fragment_ null on the per-layout path.
                if (UserGroup.getInstance().getCurrentUser().getOsFutDetail() == null || AppConfig.productType == 100003) {
                    int overseasFuturesLayout = AppConfig.layoutType;
                    if (overseasFuturesLayout == 2)
                        fragment_ = new OverseasFuturesOrderLayout2();
                    else if (overseasFuturesLayout == 3)
                        fragment_ = new OverseasFuturesOrderLayout3();
                    else if (overseasFuturesLayout == 4)
                        fragment_ = new OverseasFuturesOrderLayout4();
                } else fragment_ = new NewOrderFrame();
                break;
            case EO_ORDER_OPTION:
                // Overseas options have only layouts 2 and 4 and no NewOrderFrame path; layouts 1
                // and 3 give null.
                int overseasOptionLayout = AppConfig.layoutType;
                if (overseasOptionLayout == 2)
                    fragment_ = new OverseasOptionOrderLayout2();
                else if (overseasOptionLayout == 4)
                    fragment_ = new OverseasOptionOrderLayout4();
                break;
            case PERSONAL_INFO:
                fragment_ = new PersonalInfoFragment();
                break;
            case ACCOUNT_MANAGER:
                fragment_ = new AccountManagerFragment();
                break;
            case ACCOUNT_EDITOR:
                fragment_ = new AccountEditorFragment();
                break;
            case WEB_AUCTION:
                fragment_ = new WebAuctionFragment();
                break;
            case ACCOUNT_SEQUENCE:
                fragment_ = new AccountSequenceFragment();
                break;
            case ACCOUNTS:
                // Two Properties flags pick the accounts page. With newAccountsPage off,
                // AccountsFragment is used whatever accountsTabPage says; with it on,
                // accountsTabPage picks the tabbed page or the list page.
                if (!Properties.getInstance().newAccountsPage) {
                    fragment_ = new AccountsFragment();
                } else {
                    if (Properties.getInstance().accountsTabPage) {
                        fragment_ = new AccountsTabFragment();
                    } else {
                        fragment_ = new AccountsListFragment();
                    }
                }
                break;
            case ACCOUNTS_DETAIL:
                fragment_ = new AccountsDetail();
                break;
            case BRANCH_MAP_LIST:
                fragment_ = new BranchMapListFragment();
                break;
            case WEB_GOOGLE_MAP:
                fragment_ = new GoogleMapFragment();
                break;
            case SECURITIES_MANAGE:
                fragment_ = new SecuritiesManageFragment();
                break;
            case SECURITIES_MANAGE_VOICE:
                fragment_ = new SecuritiesManageVoiceFragment();
                break;
            case ELEC_VOTE:
                // The newElecVote flag picks the web-based voting fragment over ElecVoteFragment.
                if (Properties.getInstance().newElecVote) {
                    fragment_ = new ElecVoteWebFragment();
                } else {
                    fragment_ = new ElecVoteFragment();
                }
                break;
            case DRATETO_CHANNEL:
                fragment_ = new ChannelFragment();
                break;
            case FINGER_TOUCH_ACCOUNT:
                fragment_ = new FingerTouchAccountFragment();
                break;
            case FINGER_TOUCH:
                fragment_ = new FingerTouchFragment();
                break;
            case WATCH_TRADE_ACCOUNT:
                fragment_ = new WatchTradeAccountFragment();
                break;
            case ADD_WATCH_TRADE_ACCOUNT:
                fragment_ = new AddWatchTradeAccountFragment();
                break;
            case SHOW_TRADE_WEBURL:
                fragment_ = new TradeWebUrlFragment();
                break;
        }
        return fragment_;
    }

    /**
     * Handles one menu id and reports whether it did. Ids are matched by exact value or by prefix
     * in the order written, so the first matching branch wins, and an id that matches none returns
     * false for the caller to handle. menuItem must not be null, since equals and startsWith are
     * called on it.
     */
    @Override
    public boolean onMenuItemSelected(Activity activity, final String menuItem, final String menuText, final IFunction function, Bundle config) {
        // The outgoing event bundle. When a config was passed, it already carries that config
        // under Config; branches that build their own Config replace that entry.
        final Bundle bundle = new Bundle();

        // bundle_ is the config to extend: the caller's config if one was given, otherwise a new
        // empty one, so the channel and web view branches can add keys without a null check. When
        // config is not null, the keys they add go into the caller's own Bundle object.
        Bundle bundle_ = config;
        if (bundle_ == null) bundle_ = new Bundle();
        else bundle.putBundle("Config", config);
        // The order menu. It is refused with a notice when ordering is off; otherwise a list of
        // order kinds is shown and the pick is passed to handleOrderItem. It returns true either
        // way.
        if (menuItem.equals("MENU_I10")) {
            if (!AppConfig.orderEnabled) {
                TradeUtility.showOrderUnavailable(activity);

            } else {
                // The dialog title comes from the UI properties key ORDER_DIALOG_TITLE, with a
                // built-in default when the key is absent.
                String ordertitle = ConfigLoader.getUiProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                // These labels are both what the list shows and what handleOrderItem compares
                // against UI properties to decide which kind was picked, so label text and
                // property values must match exactly.
                final String[] items = TradeUtility.getOrderItems(activity);
                // The listener captures items, function, activity and bundle. Because bundle is
                // the one built above, a config passed to this call also reaches the order event.
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                        handleOrderItem(activity, function, items, position, bundle);
                    }
                };
                // Stored in the static field so that handleOrderItem can close it after the pick.
                dialog = DialogUtil.createListDialog(activity,
                        items, ordertitle, true, listener);
                dialog.show();
            }

            return true;
        } else if (menuItem.equals("MENU_I26")) {
            // When the session allows personal info, the PersonalInfo event is fired with a new
            // Config holding the user object under "user", replacing any caller config. Otherwise
            // the AccountManager event is fired with the bundle as it stands.
            if (ActionHub.session.isPersonalInfoEnabled()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "PersonalInfo");
                Bundle config_ = new Bundle();
                config_.putSerializable("user", UserGroup.getInstance().getUser());
                bundle.putBundle("Config", config_);
                function.doFunctionEvent(bundle);
            } else {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "AccountManager");
                function.doFunctionEvent(bundle);
            }
            return true;
        } else if (menuItem.startsWith("MENU_CHANNEL")) {
            // Any id starting with MENU_CHANNEL opens the channel screen. Its config gets a "code"
            // read from the config properties under the menu id itself, and a "name" equal to the
            // menu text. When the id has no property, no code is set, and any code already in the
            // caller's config stays.
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "DratetoChannel");
            java.util.Properties props = ConfigLoader.getConfigProperties(activity);
            if (props.containsKey(menuItem)) {
                bundle_.putString("code", props.getProperty(menuItem, ""));
            }
            bundle_.putString("name", menuText);
            bundle.putBundle("Config", bundle_);
            function.doFunctionEvent(bundle);

            return true;
        } else if (menuItem.startsWith("MENU_CALLAPP")) {
            // The app target is looked up first under the menu id, then under the id plus "_URI".
            // For example, id MENU_CALLAPP_A is tried as MENU_CALLAPP_A and then as
            // MENU_CALLAPP_A_URI; the first key present wins, even if its value is empty.
            java.util.Properties props = ConfigLoader.getConfigProperties(activity);
            String uri = null;
            if (props.containsKey(menuItem)) {
                uri = props.getProperty(menuItem);
            } else if (props.containsKey(menuItem + "_URI")) {
                uri = props.getProperty(menuItem + "_URI");
            }
            // A null or empty target shows a message dialog instead of calling AppLauncher, and
            // the method still returns true.
            if (!TextUtils.isEmpty(uri))
                AppLauncher.openApp(activity, menuText, uri, false);
            else
                DialogUtil.createMessageDialog(activity,
                        "未定義應用程式id,無法開啟應用程式!").show();
            return true;
        } else if (menuItem.startsWith("MENU_OPEN_WEBVIEW")) {
            // Uses the same two-key lookup as the app branch, but opens the target in a web view
            // with the menu id and text, or shows a message dialog when no address is set.
            java.util.Properties props = ConfigLoader.getConfigProperties(activity);
            String uri = null;
            if (props.containsKey(menuItem)) {
                uri = props.getProperty(menuItem);
            } else if (props.containsKey(menuItem + "_URI")) {
                uri = props.getProperty(menuItem + "_URI");
            }
            if (!TextUtils.isEmpty(uri))
                AppLauncher.openWebView(activity, uri, menuItem, menuText);
            else
                DialogUtil.createMessageDialog(activity, "未定義網址，無法開啟網頁!").show();
            return true;

        } else if (menuItem.equals("MENU_I10")) {
            if (!AppConfig.orderEnabled) {
                TradeUtility.showOrderUnavailable(activity);
            } else {
                String ordertitle = ConfigLoader.getUiProperties(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                final String[] items = TradeUtility.getOrderItems(activity);
                dialog = DialogUtil.createListDialog(activity,
                        items, ordertitle, true, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                    String tel = PrefUtil.getString(activity, "OrderTel");
                                    if (tel != null && !tel.equals("")) {
                                        PhoneDialer.dial(activity, tel);
                                    } else {
                                        TradeUtility.showAlert(activity,
                                                ConfigLoader.getUiProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                    String tel = PrefUtil.getString(activity, "SaleTel");
                                    if (tel != null && !tel.equals("")) {
                                        PhoneDialer.dial(activity, tel);
                                    } else {
                                        TradeUtility.showAlert(activity,
                                                ConfigLoader.getUiProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("SO_ORDER"))) {
                                    if (ActionHub.session.getAccountCount(0) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "SO_Order");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("ODDLOT_ORDER"))) {
                                    if (ActionHub.session.getAccountCount(0) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "ODDLOT_ORDER");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_FUTURE"))) {
                                    if (ActionHub.session.getAccountCount(1) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "FO_Order_Future");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_OPTION"))) {
                                    if (ActionHub.session.getAccountCount(1) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "FO_Order_Option");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_STOP"))) {
                                    if (ActionHub.session.getAccountCount(1) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "FO_Order_Stop");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_TOUCH", "期權條件下單"))) {
                                    if (ActionHub.session.getAccountCount(1) > 0) {
                                        Bundle touchBundle = new Bundle();
                                        touchBundle.putString("FunctionType", "EventManager");
                                        touchBundle.putString("FunctionEvent", "FO_Order_Touch");
                                        function.doFunctionEvent(touchBundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("GO_ORDER"))) {
                                    if (ActionHub.session.getAccountCount(2) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "GO_Order");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                    if (ActionHub.session.getAccountCount(3) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        if (AppConfig.newOrderUi)
                                            bundle.putString("FunctionEvent", "EO_Order_Future");
                                        else
                                            bundle.putString("FunctionEvent", "EO_Order");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                    if (ActionHub.session.getAccountCount(3) > 0) {
                                        bundle.putString("FunctionType", "EventManager");
                                        bundle.putString("FunctionEvent", "EO_Order_Option");
                                        function.doFunctionEvent(bundle);
                                    } else {
                                        TradeUtility.showAlert(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                    }
                                } else {
                                    // 直接處理剩餘選項（共用）
                                    ActionHub.orders.doMenuAction(function, activity, position);

                                }

                                dialog.cancel();

                            }
                        });
                dialog.setTitleDescription("MENU_I10_Title");
                dialog.show();
            }
            return true;
        } else if (menuItem.equals("MENU_I11")) {
            // Logged-in users go straight to the accounts screen. Otherwise, for product type
            // 100003 only, the saved favourite securities setting is used to switch the session to
            // that securities code's configuration; for any other product a not-available message
            // is shown.
            if (ActionHub.session.isLoggedIn()) {
                // 開啟證券帳號
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "Accounts");
                function.doFunctionEvent(bundle);
            } else if (AppConfig.productType == 100003) {

                // The preference holds comma-separated codes, and only the first is used. An unset
                // preference gives an array with one empty element, which the length test below
                // sends to the setup prompt.
                String[] SCode = TradeUtility.getPreferences(activity).getString(PrefKeys.FAVORITE_SECURITIES, "").split(",");

                // When ChargeManager.isHami() holds, the first code is kept only if it appears in
                // the config list SECURITIES_Code_HAMI; otherwise it is set to null, so the prompt
                // is shown instead of a switch.
                if (ChargeManager.isHami()) {
                    boolean isOptional = false;
                    String[] SCodeSetting = ConfigLoader.getConfigProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");
                    for (int i = 0; i < SCodeSetting.length; i++) {
                        if (SCodeSetting[i].equals(SCode[0])) {
                            isOptional = true;
                            break;
                        }
                    }
                    if (!isOptional)
                        SCode[0] = null;
                }

                // Switching order: reconnect is turned off, the session is reset and the config
                // cache is cleared, and only then is the chosen code's configuration loaded. The
                // session fields below are set after both the reset and the load.
                if (SCode[0] != null && SCode[0].length() > 0) {
                    NetworkManager.getInstance().reconnectEnabled = false;
                    ActionHub.session.resetSession(activity);
                    ConfigLoader.clearCache();

                    ConfigLoader.load(activity, SCode[0]);
                    // The session records that a code was chosen, the code itself, and the product
                    // code that AppConfig reports after the new configuration was loaded.
                    ActionHub.session.setSecuritiesSelected(true);
                    ActionHub.session.setSecuritiesCode(SCode[0]);
                    ActionHub.session.setProductCode(AppConfig.getProductCode());
                    // The login data's securitiesTag is "G:" followed by the code; for example,
                    // code 123 gives "G:123".
                    FlowManager.getInstance().getLoginData().securitiesTag = "G:" + SCode[0];

                    // SECURITIES_Code and SECURITIES_Name are parallel comma-separated lists read
                    // from the newly loaded config. The name at the index where the code matches,
                    // plus a fixed suffix, becomes the session's securities name. If the code is
                    // not in the list, the name is left as it was.
                    String[] SCodeAll = ConfigLoader.getConfigProperties(activity).getProperty("SECURITIES_Code").split(",");
                    String[] SNameAll = ConfigLoader.getConfigProperties(activity).getProperty("SECURITIES_Name").split(",");
                    for (int i = 0; i < SCodeAll.length; i++) {
                        if (SCodeAll[i].equals(SCode[0])) {
                            ActionHub.session.setSecuritiesName(SNameAll[i] + "證券");
                            break;
                        }
                    }

                    // The dispatcher reload runs last, after the session, config and login data
                    // all point to the new code.
                    ActionHub.dispatcher.reload(activity);

                } else {
                    // With no usable favourite code, the user is asked whether to set one.
                    // Confirming fires the SecuritiesManage event; cancelling only closes the
                    // dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle("提示訊息")
                            .setMessage("您尚未設定常用券商，您現在要進行設定嗎?")
                            .setPositiveButton("確定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            bundle.putString("FunctionType", "EventManager");
                                            bundle.putString("FunctionEvent", "SecuritiesManage");
                                            function.doFunctionEvent(bundle);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
            } else {
                DialogUtil.createMessageDialog(activity, ActionHub.session.getMessage("A_UNAVAILBLE")).show();
            }

            return true;
        } else if (menuItem.startsWith("MENU_EXT_WEB")) {
            // External web branch: only the id plus "_URI" key is read, and a missing or empty
            // value falls back to about:blank. The address opens in another app only after the
            // user confirms; the dialog title and text come from ACCInfo messages, and the button
            // labels come from ACCInfo with built-in defaults.
            java.util.Properties props = ConfigLoader.getConfigProperties(activity);
            String url = null;
            if (props.containsKey(menuItem + "_URI"))
                url = props.getProperty(menuItem + "_URI");

            ACCInfo message = ACCInfo.getInstance();
            // Made final so the confirm listener can capture it.
            final String u_ = !TextUtils.isEmpty(url) ? url : "about:blank";
            DialogUtil.createConfirmDialog(activity,
                    android.R.drawable.ic_dialog_alert,
                    message.getMessage("MSG_NOTIFICATION"),
                    message.getMessage("OPEN_EXT_WEB_MSG"),
                    message.getMessageOrDefault("OK", "確定"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Runs only on the positive button; the cancel listener just dismisses
                            // the dialog.
                            openUrl(activity, u_);
                        }
                    },
                    message.getMessageOrDefault("CANCEL", "取消"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }).show();

            return true;
        } else if (menuItem.startsWith("MENU_INTERNAL_WEBVIEW")) {
            // Internal web view: the title is read from the id plus "_TITLE", defaulting to the
            // menu text, and the address from the id plus "_URI", defaulting to about:blank. For
            // id MENU_INTERNAL_WEBVIEW_A the keys are MENU_INTERNAL_WEBVIEW_A_TITLE and
            // MENU_INTERNAL_WEBVIEW_A_URI. The values go into the config under webviewtitle and
            // webviewrul, with postData false.
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "ShowInternalWebUrl");
            java.util.Properties props = ConfigLoader.getConfigProperties(activity);
            String webviewtitle = props.getProperty(menuItem + "_TITLE", menuText);
            String webviewrul = props.getProperty(menuItem + "_URI", "about:blank");
            bundle_.putString("webviewtitle", webviewtitle);
            bundle_.putString("webviewrul", webviewrul);
            bundle_.putBoolean("postData", false);
            bundle.putBundle("Config", bundle_);

            function.doFunctionEvent(bundle);
            return true;
        } else if (menuItem.equals("BUTTOM_CHANNEL_SMARTORDER")) {
            // Fires the same channel event as the MENU_CHANNEL branch, but reads the code only
            // from the fixed key MENU_CHANNEL_SMARTORDER and uses a fixed name label whatever the
            // menu text is.
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "DratetoChannel");

            java.util.Properties props = ConfigLoader.getConfigProperties(activity);
            if (props.containsKey("MENU_CHANNEL_SMARTORDER")) {
                bundle_.putString("code", props.getProperty("MENU_CHANNEL_SMARTORDER", ""));
            }
            bundle_.putString("name", "雲端智慧");
            bundle.putBundle("Config", bundle_);

            function.doFunctionEvent(bundle);
            return true;
        }
        // Unmatched ids are left to the caller.
        return false;
    }

    /**
     * Opens the address with an ACTION_VIEW intent, so the system picks the app that handles it,
     * such as a browser for an http address.
     */
    private void openUrl(Activity activity, String url) {
        Intent viewIntent = new Intent("android.intent.action.VIEW",
                Uri.parse(url.toString()));
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than on this activity's
        // back stack.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(viewIntent);
    }


    /**
     * Acts on a pick from the order list dialog. An activity that implements OrderMenuCallback may
     * claim the pick first. Otherwise the label at position is compared in turn against UI
     * property values; the first match fires its event or shows an error, and an unmatched pick is
     * passed by position to ActionHub.orders.doMenuAction. The list dialog is cancelled and the
     * static field cleared on both the claimed path and the normal path. Because of the casts, the
     * activity must be a FragmentActivity when the current fragment is a BaseTrade, and an
     * IFunction for the phone picks.
     */
    private void handleOrderItem(Activity activity, IFunction function, String[] items, int position, Bundle bundle) {
        // 先讓外部 Activity 有機會自行攔截
        if (activity instanceof OrderMenuCallback &&
                ((OrderMenuCallback) activity).onOrderItemSelected(activity, items[position], position, bundle)) {
            // When the activity claims the pick, all default handling below, including the
            // back-stack pop, is skipped.
            dialog.cancel();
            dialog = null;
            return;
        }

        // The form of the kind chosen before does not stay to take this choice's order: the choice
        // opens a form of its own or is refused.
        if (function.getCurrentFragment() instanceof BaseTrade)
            ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().popBackStackImmediate();

        // Voice ordering dials the number stored in the OrderTel preference; with no number, an
        // alert asks for one. The pick is first logged through the activity's IFunction.
        if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("ORDER_VOICE", "語音下單"))) {

            ((IFunction) activity).logFunction("ORDER_VOICE");

            String tel = PrefUtil.getString(activity, "OrderTel");
            if (tel != null && !tel.equals("")) {
                PhoneDialer.dial(activity, tel);
            } else {
                TradeUtility.showAlert(activity,
                        ConfigLoader.getUiProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));

            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
            ((IFunction) activity).logFunction("ORDER_SALES");
            // Sales ordering reads SaleTel. Unlike the voice branch, it first checks
            // PhoneDialer.canDial and shows a toast on devices that cannot dial.
            String tel = PrefUtil.getString(activity, "SaleTel");
            if (tel != null && !tel.equals("")) {
                if (!PhoneDialer.canDial(activity)) {
                    ToastUtil.show(activity,
                            ConfigLoader.getUiProperties(activity).getProperty("NO_TEL_MSG", "您目前的裝置無法使用此功能。"));
                } else {
                    Intent dialIntent;
                    try {
                        // ACTION_DIAL fills in the dialer without placing the call. For example,
                        // SaleTel 12345 gives the URI tel:12345.
                        dialIntent = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:"
                                        + tel));
                        activity.startActivity(dialIntent);
                    } catch (Exception e) {
                        // If the dialer cannot be started, the label and number are shown in a
                        // message dialog so the user can dial by hand.
                        DialogUtil.createMessageDialog(activity,
                                ConfigLoader.getUiProperties(activity).getProperty("ORDER_SALES", "營業員電話下單")
                                        + "\n" + "TEL:"
                                        + tel).show();
                    }
                }
            } else {
                TradeUtility.showAlert(activity,
                        ConfigLoader.getUiProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("SO_ORDER"))) {
            // Each order kind checks the account list of its type before firing; a null or empty
            // list shows a toast with that type's ACCInfo message instead. The stock and odd-lot
            // picks both use type 0. Labels read without a default are null when their key is
            // absent, and equals(null) is false, so such a branch cannot match and the pick goes
            // on to later branches.
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 0);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SO_Order");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_SOULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("ODDLOT_ORDER"))) {
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 0);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "ODDLOT_Order");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_SOULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_FUTURE"))) {
            // Type 1 accounts gate the futures, options, stop, touch, touch-futures and
            // touch-options picks. The message key is ERR_OULIST_NULL for options and
            // ERR_FULIST_NULL for the others.
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FO_Order_Future");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_FULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_OPTION"))) {
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FO_Order_Option");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_OULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_STOP"))) {
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FO_Order_Stop");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_FULIST_NULL"));
            }

        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_TOUCH"))) {
            // The combined touch pick fires FO_Order_Touch; the separate futures and options touch
            // picks further down fire their own events.
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FO_Order_Touch");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_FULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("GO_ORDER"))) {
            // GO orders are gated by type 2 accounts.
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 2);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "GO_Order");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_GULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
            // Both overseas picks are gated by type 3 accounts and compare against a UI property
            // name followed by a fixed suffix.
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 3);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                // With newOrderUi on, the overseas futures pick goes to the EO_Order_Future event;
                // otherwise it goes to EO_Order.
                if (AppConfig.newOrderUi)
                    bundle.putString("FunctionEvent", "EO_Order_Future");
                else
                    bundle.putString("FunctionEvent", "EO_Order");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_EULIST_NULL"));
            }
        } else if (items[position].equals(ConfigLoader.getUiProperties(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 3);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "EO_Order_Option");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_EULIST_NULL"));
            }
        } else if (items[position].equals(
                ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FO_Order_Touch_Futures");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_FULIST_NULL"));
            }
        } else if (items[position].equals(
                ConfigLoader.getUiProperties(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {
            List<UserDetailInfo> list_userInfo = UserGroup.getInstance().getAccountsByType(activity, 1);
            if (list_userInfo != null && !list_userInfo.isEmpty()) {
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "FO_Order_Touch_Option");
                function.doFunctionEvent(bundle);
            } else {
                ACCInfo acc = ACCInfo.getInstance();
                ToastUtil.show(activity,
                        acc.getMessage("ERR_FULIST_NULL"));
            }
        } else if (items[position].equals("競價拍賣")) {
            // Auction pick: builds a dialog in code with a spinner of stock account names. On OK,
            // the branch of the chosen account is posted and the WebAuction event is fired.
            final ACCInfo acc = ACCInfo.getInstance();
            // A vertical root holds one horizontal row containing a label and the spinner, and the
            // spinner stretches across the rest of the row.
            LinearLayout linearLayout = new LinearLayout(activity);
            //Title
            TextView tvTitle = new TextView(activity);
            tvTitle.setText("查詢條件");
            // Sizes are in raw pixels, so they do not scale with screen density.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 49.0F);
            tvTitle.setPadding(10, 10, 0, 10);
            tvTitle.setTextColor(Color.WHITE);

            //內容
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams lParam2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView accView = new TextView(activity);
            accView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0F);
            accView.setText("證券帳號");

            final LinearLayout subLayout = new LinearLayout(activity);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Focusable in touch mode, so the row can take focus.
            subLayout.setFocusable(true);
            subLayout.setFocusableInTouchMode(true);

            final Spinner mySpin01 = new Spinner(activity);
            // Names come from AccountHelper's list for type "0", and the spinner starts on the
            // first one.
            final String[] arrays = AccountHelper.toNames(
                    AccountHelper.getAccountList(activity, "0"));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    R.layout.spinner_textview_small, arrays);
            adapter.setDropDownViewResource(
                    R.layout.spinner_drop_textview);
            mySpin01.setAdapter(adapter);
            mySpin01.setSelection(0);

            subLayout.addView(accView, lParam);
            subLayout.addView(mySpin01, lParam2);
            linearLayout.addView(subLayout);

            // Button labels come from ACCInfo messages; the negative button only dismisses the
            // dialog.
            new AlertDialog.Builder(activity)
                    .setView(linearLayout)
                    .setCustomTitle(tvTitle)
                    .setPositiveButton(acc.getMessage("OK"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The spinner position indexes UserGroup's stock account list,
                                    // so that list must be in the same order as the names shown.
                                    // The branch of that account is what the auction receives.
                                    final String branchNO = UserGroup
                                            .getInstance().getStockAccountAt(
                                                    mySpin01
                                                            .getSelectedItemPosition())
                                            .getBranch();
                                    // A sticky event stays in EventBus after posting, so a
                                    // subscriber that registers later, such as the screen opened
                                    // next, still receives the branch.
                                    EventBus.getDefault().postSticky(
                                            new WebAuctionEvent(branchNO));
                                    // Fired after the sticky post, so the branch is already posted
                                    // when the event opens the screen.
                                    bundle.putString("FunctionType", "EventManager");
                                    bundle.putString("FunctionEvent", "WebAuction");
                                    function.doFunctionEvent(bundle);
                                }
                            })
                    .setNegativeButton(acc.getMessage("CANCEL"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else {
            // 直接處理剩餘選項（共用）
            ActionHub.orders.doMenuAction(function, activity, position);

        }
        // Runs for every branch, including the auction one. It closes only the order list; the
        // auction AlertDialog is separate and stays open.
        dialog.cancel();
        // Cleared after closing; the next order menu call assigns a new dialog.
        dialog = null;
    }
}
