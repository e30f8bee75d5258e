/*
 * Turns menu and bottom-bar keys into navigation requests, and also holds the app's startup login
 * and push-registration steps. handleMenuClick first offers a key to the IFunction and then to
 * ActionHub.eventRouter. Only when both decline does it match the key itself, usually by filling a
 * Bundle with FunctionType "EventManager", a FunctionEvent name and an optional "Config" bundle
 * and passing it to function.doFunctionEvent. Order keys may instead sign in directly, hand the
 * request to the current fragment through onActivityResult, or open a list dialog kept in the
 * static orderDialog field so its item listener can dismiss it. isAddable and putFragmentFlags
 * serve the add-to-custom-list key by reading flags from the current fragment. startLoginFlow
 * decides whether push is enabled, calls registerPush when it is, stores package details in
 * AppConfig and then launches the login manager fragment.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.BaseFragment;
import com.drateto.function.FragmentLauncher;
import com.drateto.function.IdRes;
import com.drateto.function.OrderDetailPage;
import com.drateto.function.OrderListPage;
import com.drateto.function.StringIds;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.LoginKeys;
import com.drateto.variable.object.PushConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.StyledDialog;

import java.util.ArrayList;

import observer.ObserverHub;
import app.customlist.CustomListStore;
import action.ActionHub;
import event.EventCallback;
import charge.ChargeManager;
import app.util.ConfigLoader;
import app.util.PhoneDialer;
import app.util.PrefUtil;
import app.util.ToastUtil;
import storage.PreferenceStore;
import app.net.NetworkManager;
import com.drateto.trade.account.BaseTradeFragment;
import dialog.DialogUtil;

/**
 * Every member is static, so callers use it without an instance; the only shared state is
 * orderDialog, which each order dialog built here overwrites.
 */
public class MenuClickHandler {
    /**
     * The order list dialog assigned most recently. Item listeners read this field at click time
     * instead of keeping their own reference, so a click dismisses whichever dialog was stored
     * last. Nothing clears the field after dismissal.
     */
    private static StyledDialog orderDialog;

    /**
     * Copies the current fragment's market kind into bundle. A fragment implementing EventCallback
     * that reports futures gets "isFutures" true; otherwise one that reports options gets
     * "isOption" true. Futures wins when both hold, so at most one key is written. A null or
     * non-EventCallback fragment leaves bundle untouched. BUTTOM_B4 calls this so the items it
     * adds carry the kind of the screen they came from.
     */
    public static void putFragmentFlags(Bundle bundle, Fragment fragment) {
        if (fragment instanceof EventCallback) {
            EventCallback callback = (EventCallback) fragment;
            if (callback.isFutures()) {
                bundle.putBoolean("isFutures", true);
            } else if (callback.isOption()) {
                bundle.putBoolean("isOption", true);
            }
        }
    }

    /**
     * Decides whether the add-to-custom-list action may go on for obj, which is either the current
     * Fragment or an STKItem. Any other value, including null, is addable. In the gated cases,
     * hasData on the IFunction's custom list store decides. A false result also shows a toast, so
     * a caller only has to stop.
     */
    public static boolean isAddable(Context context, Object obj) {
        // The store is null whenever context is not an IFunction; the expressions below reach it
        // only in the gated cases, because of short-circuit evaluation.
        CustomListStore customListStore;
        if (context instanceof IFunction) {
            customListStore = ((IFunction) context).getCustomListStore();
        } else {
            customListStore = null;
        }
        // Starts true, so objects matching neither branch, and fragments without EventCallback,
        // pass.
        boolean isOverseas = true;
        // Only fragments that also implement EventCallback are examined; other fragments keep the
        // initial true.
        if (obj instanceof Fragment) {
            if (obj instanceof EventCallback) {
                EventCallback callback = (EventCallback) obj;
                boolean overseasFlag = callback.isOverseas();
                boolean marginFlag = callback.isMargin();
                boolean customizedFlag = callback.isCustomized();
                // Java groups this as !overseas || (!margin && !customized) || hasData and stops
                // at the first true term. A non-overseas fragment passes at once, and so does an
                // overseas one that is neither margin nor customized. Only an overseas fragment
                // that is margin or customized depends on the store. Example: overseas true,
                // margin true and customized false give false || false, so hasData alone decides.
                isOverseas = !overseasFlag || !marginFlag && !customizedFlag || customListStore.hasData(context);
            }
        } else if (obj instanceof STKItem) {
            STKItem stkItem = (STKItem) obj;

            // The conditional operator binds more loosely than ||, so a non-null type decides
            // alone (only "10" counts) and the code-suffix test runs only when type is null.
            // Example: type null with a code ending in "IO" gives true; type "07" gives false
            // whatever the code is.
            boolean md=stkItem.type != null ? stkItem.type.equals("10") : stkItem.code.endsWith("IF") || stkItem.code.endsWith("IO");
            // Matching items are addable only when the store already has data; every other item
            // keeps the initial true.
            if (md) {
                isOverseas = customListStore.hasData(context);
            }
        }

        // The toast text comes from the session's message table under ERROR_OSF_NOT_ADDABLE, with
        // the literal as the fallback.
        if(!isOverseas)
        ToastUtil.show(context, ActionHub.session.getMessage("ERROR_OSF_NOT_ADDABLE","雲端/劵商自選群組"));

        return isOverseas;
    }



    /**
     * Routes one menu key. The IFunction gets the first chance through handleMenuEvent and the
     * event router gets the second; a true from either ends the call with nothing else done. After
     * that the key is matched in one long if chain. Some key groups are written as negated tests
     * whose else blocks sit at the bottom of the method, so a key's handler can be far from its
     * first mention. A key that matches nothing does nothing.
     */
    public static void handleMenuClick(Activity activity, String menuKey, String title, IFunction function, Bundle bundle) {
        // config is the caller's own bundle when one is given, so keys put into config below also
        // appear in the caller's bundle. When the caller passes null, config becomes a fresh empty
        // Bundle.
        Bundle config = bundle;
        // request is the bundle that most branches hand to doFunctionEvent; each branch adds
        // FunctionType "EventManager" and its FunctionEvent name.
        Bundle request = new Bundle();
        if (bundle == null) {
            config = new Bundle();
        } else {
            // Config is attached at the start only when the caller supplied a bundle. Branches
            // that add keys to config therefore put it again, and that re-put is what attaches it
            // when the caller passed null. Branches that never re-put it send no Config in that
            // case.
            request.putBundle("Config", bundle);
        }
        // handleMenuEvent always receives a non-null config, even when the caller passed null.
        if (function.handleMenuEvent(menuKey, title, config)) {
            return;
        }
        // The router receives the same activity, key, title, function and config; a key it reports
        // as handled never reaches the chain below.
        if (ActionHub.eventRouter.onMenuItemSelected(activity, menuKey, title, function, config)) {
            return;
        }
        // The negated tests send MENU_I1 and BUTTOM_I1 to IndexQuoteFrame, and MENU_I2 and
        // BUTTOM_B12 to TypeQuoteFrame, in the else blocks at the bottom of the method.
        if (!menuKey.equals("MENU_I1") && !menuKey.equals("BUTTOM_I1")) {
            if (!menuKey.equals("MENU_I2") && !menuKey.equals("BUTTOM_B12")) {
                if (menuKey.equals("MENU_I3")) {
                    request.putString("FunctionType", "EventManager");
                    request.putString("FunctionEvent", "FinanceListManager");
                    // Because config may be the caller's bundle, the Custom flag stays on that
                    // bundle after this call. Re-putting it on the next line attaches config even
                    // when the caller passed null. FinanceListManager is also opened by MENU_I38
                    // and BUTTOM_B2, each with its own Config.
                    config.putBoolean("Custom", true);
                    request.putBundle("Config", config);
                    function.doFunctionEvent(request);
                } else if (menuKey.equals("MENU_I4")) {
                    request.putString("FunctionType", "EventManager");
                    request.putString("FunctionEvent", "FutureFrame");
                    function.doFunctionEvent(request);
                } else if (menuKey.equals("MENU_I5")) {
                    request.putString("FunctionType", "EventManager");
                    request.putString("FunctionEvent", "OptionFrameList");
                    function.doFunctionEvent(request);
                } else if (menuKey.equals("MENU_I6")) {
                    request.putString("FunctionType", "EventManager");
                    request.putString("FunctionEvent", "InternationalFrame");
                    // Internation=true travels in Config. BUTTOM_B3 sets the same flag, so both
                    // keys open InternationalFrame with it.
                    config.putBoolean("Internation", true);
                    request.putBundle("Config", config);
                    function.doFunctionEvent(request);
                } else if (menuKey.equals("MENU_I7")) {
                    request.putString("FunctionType", "EventManager");
                    // NewNews, default "N", selects the channel screen only when it is exactly
                    // "Y"; any other value opens NewsFrame and leaves the click counter alone.
                    if (ConfigLoader.getProperties(activity).getProperty("NewNews", "N").equals("Y")) {
                        request.putString("FunctionEvent", "NewsChannel");
                        // The store is created and loaded afresh on each click before the counter
                        // is read.
                        PreferenceStore preferenceStore = new PreferenceStore(activity);
                        preferenceStore.load();
                        int clickCount = preferenceStore.getInt("NewsChannelClickCount", 0);
                        // The counter rises to 2 and then stops; from the third click on,
                        // NewsChannel_icon is set to false instead. Example: stored 0 becomes 1, 1
                        // becomes 2, and at 2 the icon flag is cleared while the count stays 2.
                        if (clickCount >= 2) {
                            preferenceStore.putBoolean("NewsChannel_icon", false);
                        } else {
                            preferenceStore.putInt("NewsChannelClickCount", clickCount + 1);
                        }
                    } else {
                        request.putString("FunctionEvent", "NewsFrame");
                    }
                    function.doFunctionEvent(request);
                } else if (!menuKey.equals("MENU_I8")) {
                    if (menuKey.equals("MENU_I9")) {
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "AfterMarketInfoFrame");
                        function.doFunctionEvent(request);
                    } else if (menuKey.equals("MENU_I10")) {
                        // MENU_I10 is the first order flow. On platform 100003, a logged-out user
                        // with a saved securities code is signed in directly and the method
                        // returns. Otherwise the current fragment may take the order, and only
                        // when it doesn't does the choice dialog open.
                        String[] accounts;
                        if (AppConfig.platformId == 100003) {
                            PreferenceStore preferenceStore = new PreferenceStore(activity);
                            preferenceStore.load();
                            // Only platform 100003 reads the saved account list, a comma-separated
                            // string whose first element is used as the securities code. Example:
                            // "ABC,DEF" gives accounts[0]="ABC". A missing value gives "", and
                            // splitting it yields one empty element.
                            accounts = preferenceStore.getString(LoginKeys.ACCOUNT, "").split(",");
                        } else {
                            accounts = null;
                        }
                        // When ChargeManager.isHami() holds, the first code must appear in the
                        // comma-separated SECURITIES_Code_HAMI list; if it doesn't, it is set to
                        // null so the direct sign-in below is skipped.
                        if(ChargeManager.isHami()){
                            boolean found=false;
                            String[] hamis=ConfigLoader.getProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");

                            // A linear scan with exact, case-sensitive equals that stops at the
                            // first match.
                            for (int i = 0; i < hamis.length; i++) {
                                if(hamis[i].equals(accounts[0])){
                                    found=true;
                                    break;
                                }
                            }

                            if(!found) accounts[0]=null;
                        }

                        // Three conditions must hold: platform 100003, no active session, and an
                        // account array read above. The code must also be non-empty, so an empty
                        // string from a missing preference, or a null from the list check, falls
                        // through to the fragment and dialog checks.
                        if (AppConfig.platformId == 100003 && !ActionHub.session.isLoggedIn() && accounts != null) {
                            String securitiesCode = accounts[0];
                            if (securitiesCode != null && securitiesCode.length() > 0) {
                                // The steps run in a fixed order. The network wait state is
                                // cleared, the session and ConfigLoader are reset, and only then
                                // is the code saved, so the SECURITIES lookups below run after
                                // both the reset and the save.
                                NetworkManager.getInstance().setWaiting(false);
                                ActionHub.session.resetSession(activity);
                                ConfigLoader.reset();
                                ConfigLoader.saveSecuritiesCode(activity, accounts[0]);
                                // The session is marked logged in with the account and AppConfig's
                                // token before the dispatcher starts.
                                ActionHub.session.setLoggedIn(true);
                                ActionHub.session.setAccount(accounts[0]);
                                ActionHub.session.setToken(AppConfig.getToken());
                                // The login info's brokerTag becomes "G:" followed by the code,
                                // for example "G:ABC".
                                FlowManager.getInstance().getLoginInfo().brokerTag = "G:" + accounts[0];
                                // SECURITIES_Code and SECURITIES_Name are parallel comma-separated
                                // lists matched by index. Example: codes "A,B", names "X,Y" and
                                // code "B" give i=1 and the stock name "Y" plus the literal
                                // suffix. With no match, setStockName is not called.
                                String[] codes = ConfigLoader.getProperties(activity).getProperty("SECURITIES_Code").split(",");
                                String[] names = ConfigLoader.getProperties(activity).getProperty("SECURITIES_Name").split(",");
                                for (int i = 0; i < codes.length; i++) {
                                    if (codes[i].equals(accounts[0])) {
                                        ActionHub.session.setStockName(names[i] + "證券");
                                        break;
                                    }
                                }
                                // The dispatcher is started and the method returns, so neither the
                                // fragment hand-off nor the dialog runs after a direct sign-in.
                                ActionHub.dispatcher.start(activity);
                                return;
                            }
                        }
                        // Checks run in this order. First, a BaseFragment that can handle orders
                        // takes the request itself, except on platform 100003. Next, a
                        // BaseTradeFragment takes it while logged in. Only if neither applies does the
                        // order choice dialog open. Both hand-offs go through onActivityResult
                        // with the codes shown.
                        Fragment currentFragment = function.getCurrentFragment();
                        if (currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment).canHandleOrder()
                                && AppConfig.showOrderMenu && AppConfig.platformId != 100003) {
                            currentFragment.onActivityResult(102, 0, null);
                        } else if (AppConfig.showOrderMenu && function.getCurrentFragment() instanceof BaseTradeFragment && ActionHub.session.isLoggedIn()) {
                            function.getCurrentFragment().onActivityResult(102, 102, null);
                        } else {
                            // The dialog title comes from the order properties, with a literal
                            // fallback.
                            String properties = ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                            // The listener captures this array. Voice and sales options are
                            // recognised by comparing label text at click time; every other pick
                            // goes to doMenuAction by its position, so positions must stay aligned
                            // with this array.
                            String[] orderOptions = ActionHub.orders.getOrderOptions(activity);
                            AdapterView.OnItemClickListener orderListener = new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Voice ordering records an analytics event, which happens
                                    // only in this dialog, and dials the number stored under
                                    // OrderTel. A null or empty number shows the configured alert
                                    // instead of dialing.
                                    if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                        Analytics.getInstance().trackEvent("ORDER_VOICE");
                                        String phone = PrefUtil.getString(activity, "OrderTel");
                                        if (phone != null && !phone.equals("")) {
                                            PhoneDialer.dial(activity, phone);
                                        } else {
                                            AlertHelper.showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                        }
                                    } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                        // Sales-phone ordering reads SaleTel with the same
                                        // null-or-empty check and alert.
                                        String phone = PrefUtil.getString(activity, "SaleTel");
                                        if (phone != null && !phone.equals("")) {
                                            PhoneDialer.dial(activity, phone);
                                        } else {
                                            AlertHelper.showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                        }
                                    } else {
                                        // Every other label goes straight to doMenuAction by
                                        // position here. That includes the stock, futures and
                                        // overseas labels, which the ORDER_VOICE_DIALOG and
                                        // BUTTOM_B51/B52 dialogs match by text.
                                        ActionHub.orders.doMenuAction(function, activity, position);
                                    }
                                    // Dismissal goes through the shared static field after
                                    // whichever action ran, including when only an alert was
                                    // shown.
                                    MenuClickHandler.orderDialog.dismiss();
                                }
                            };
                            // The dialog is stored in orderDialog before show(), so the listener's
                            // dismiss call finds it once an item is clicked.
                            StyledDialog showListDialog = DialogUtil.showListDialog(activity, orderOptions, properties, true, orderListener);
                            orderDialog = showListDialog;
                            showListDialog.setTitleDescription("MENU_I10_Title");
                            orderDialog.show();
                        }
                    } else if (menuKey.equals("MENU_I12")) {
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "SystemSettingCustom");
                        function.doFunctionEvent(request);
                    } else if (menuKey.equals("MENU_I13")) {
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "SystemInfoFrame");
                        function.doFunctionEvent(request);
                    } else if (menuKey.equals("MENU_I14")) {
                        // Exit confirmation. The title, message and confirm label come from
                        // getProperties and the cancel label comes from getPropertiesForOrder;
                        // each has a literal fallback.
                        DialogUtil.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert, ConfigLoader.getProperties(activity).getProperty("MSG_NOTIFICATION", "訊息通知"), ConfigLoader.getProperties(activity).getProperty("EXIT_APPLICATION", "請確定是否離開程式?"), ConfigLoader.getProperties(activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Confirm dismisses the dialog and then calls System.exit(0),
                                // which ends the process at once. Cancel only dismisses.
                                dialogInterface.dismiss();
                                System.exit(0);
                            }
                        }, ConfigLoader.getPropertiesForOrder(activity).getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    } else if (menuKey.equals("MENU_I15")) {
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "DecisionFrame");
                        function.doFunctionEvent(request);
                    } else if (menuKey.equals("MENU_I16")) {
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "FundationInfoFrame");
                        function.doFunctionEvent(request);
                    } else if (menuKey.equals("MENU_I18")) {
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "StockOption");
                        function.doFunctionEvent(request);
                    } else if (!menuKey.equals("MENU_I19") && !menuKey.equals("BUTTOM_B6")) {
                        if (menuKey.equals("BUTTOM_B11")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "Accounts");
                            function.doFunctionEvent(request);
                        } else if (menuKey.equals("MENU_I22")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "FinanceInvestment");
                            function.doFunctionEvent(request);
                        } else if (menuKey.equals("MENU_I25")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "SmartChooseStock");
                            function.doFunctionEvent(request);
                        } else if (menuKey.equals("MENU_I28")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "SecuritiesManage");
                            function.doFunctionEvent(request);
                        } else if (menuKey.equals("MENU_I282")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "SecuritiesManageVoice");
                            function.doFunctionEvent(request);
                        } else if (menuKey.equals("MENU_I29")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "SubscriptionPrefecture");
                            function.doFunctionEvent(request);
                        } else if (menuKey.equals("MENU_I30")) {
                            request.putString("FunctionType", "EventManager");
                            request.putString("FunctionEvent", "PersonalMessageList");
                            function.doFunctionEvent(request);
                        } else if (!menuKey.equals("MENU_I32") && !menuKey.equals("MENU_I33") && !menuKey.equals("MENU_I35")) {
                            if (menuKey.equals("MENU_I36")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "VideoPlatform");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I40")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "OfficialAccount");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I201")) {
                                // findAccount(3) must return an account before the overseas menu
                                // opens; MENU_I204 and BUTTOM_B201 use the same check.
                                if (ActionHub.session.findAccount(3) != null) {
                                    request.putString("FunctionType", "EventManager");
                                    request.putString("FunctionEvent", "OverSeaMenu");
                                    function.doFunctionEvent(request);
                                } else {
                                    // The toast text uses OSF_FUNCTION_DISABLE as a String.format
                                    // template, with the OVERSEAS_FUTURES name as its argument
                                    // (empty when unset). For example, a template "%s off" with
                                    // the name "N" gives "N off".
                                    ToastUtil.show(activity, String.format(ConfigLoader.getPropertiesForOrder(activity).getProperty("OSF_FUNCTION_DISABLE"), ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_FUTURES", "")));
                                }
                            } else if (menuKey.equals("MENU_I204")) {
                                if (ActionHub.session.findAccount(3) != null) {
                                    request.putString("FunctionType", "EventManager");
                                    request.putString("FunctionEvent", "OverSeaOptionMenu");
                                    function.doFunctionEvent(request);
                                } else {
                                    ToastUtil.show(activity, String.format(ConfigLoader.getPropertiesForOrder(activity).getProperty("OSF_FUNCTION_DISABLE"), ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_FUTURES", "")));
                                }
                            } else if (menuKey.equals("MENU_I205")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "TypeQuoteFrameStageThree");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("C_MENU_1")) {
                                // C_MENU_1 builds its own item set: two index items with fixed
                                // codes, names, types and market, plus a FunctionName and the
                                // isCMENU1 flag in Config.
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "StockDetail");
                                config.putString("FunctionName", "上证指数");
                                ArrayList arrayList = new ArrayList();
                                STKItem shanghaiIndex = new STKItem();
                                shanghaiIndex.code = "000001.SH";
                                shanghaiIndex.name = "上证指数";
                                shanghaiIndex.type = "07";
                                shanghaiIndex.market = "ZZ";
                                arrayList.add(shanghaiIndex);
                                STKItem shenzhenIndex = new STKItem();
                                shenzhenIndex.code = "399001.SZ";
                                shenzhenIndex.name = "深证成指";
                                shenzhenIndex.type = "08";
                                shenzhenIndex.market = "ZZ";
                                arrayList.add(shenzhenIndex);
                                // The items go in as a parcelable list under ItemSet, the same key
                                // that BUTTOM_B4 uses for added items.
                                config.putParcelableArrayList("ItemSet", arrayList);
                                config.putBoolean("isCMENU1", true);
                                request.putBundle("Config", config);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("C_MENU_3")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "TypeQuoteFrame");
                                // TypeQuoteFrame gets a TypeKey and a title read from the property
                                // named after the menu key. If that property is missing,
                                // getProperty returns null and a null title is stored.
                                config.putString("TypeKey", "ChinaHot");
                                config.putString("TitleName", ConfigLoader.getPropertiesForOrder(activity).getProperty("C_MENU_3"));
                                request.putBundle("Config", config);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("C_MENU_2")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "NewsFrame");
                                config.putString("TitleName", ConfigLoader.getPropertiesForOrder(activity).getProperty("C_MENU_2"));
                                // C_MENU_2 and C_MENU_4 open the same NewsFrame and differ only in
                                // NewsKey and the title property.
                                config.putString("NewsKey", "CHARATERISTIC");
                                request.putBundle("Config", config);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("C_MENU_4")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "NewsFrame");
                                config.putString("TitleName", ConfigLoader.getPropertiesForOrder(activity).getProperty("C_MENU_4"));
                                config.putString("NewsKey", "MESSAGE");
                                request.putBundle("Config", config);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("C_MENU_5")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "TypeQuoteFrame");
                                config.putString("TypeKey", "CNMarket");
                                config.putString("TitleName", ConfigLoader.getPropertiesForOrder(activity).getProperty("C_MENU_5"));
                                request.putBundle("Config", config);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I203")) {
                                // The market flag must be non-null and not "0". Any other value,
                                // such as "1", opens the US quote screen; null or "0" shows the
                                // disable message instead.
                                if (AppConfig.usMarketFlag == null || AppConfig.usMarketFlag.equals("0")) {
                                    DialogUtil.createMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("US_MARKET_DISABLE", "很抱歉，美股報價暫不開放。")).show();
                                } else {
                                    request.putString("FunctionType", "EventManager");
                                    request.putString("FunctionEvent", "TypeQuoteUS");
                                    function.doFunctionEvent(request);
                                }
                            } else if (menuKey.equals("MENU_I202")) {
                                // The same rule as MENU_I203, applied to the HK market flag.
                                if (AppConfig.hkMarketFlag == null || AppConfig.hkMarketFlag.equals("0")) {
                                    DialogUtil.createMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("HK_MARKET_DISABLE", "很抱歉，港股報價暫不開放。")).show();
                                } else {
                                    request.putString("FunctionType", "EventManager");
                                    request.putString("FunctionEvent", "TypeQuoteHK");
                                    function.doFunctionEvent(request);
                                }
                            } else if (menuKey.equals("MENU_VOTE")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "ElecVote");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("WEB_AUCTION")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "WebAuction");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I206")) {
                                // The same rule again, applied to the CN market flag.
                                if (AppConfig.cnMarketFlag == null || AppConfig.cnMarketFlag.equals("0")) {
                                    DialogUtil.createMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("CN_MARKET_DISABLE", "很抱歉，陸股報價暫不開放。")).show();
                                } else {
                                    request.putString("FunctionType", "EventManager");
                                    request.putString("FunctionEvent", "TypeQuoteCN");
                                    function.doFunctionEvent(request);
                                }
                            } else if (menuKey.equals("MENU_I37")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "ShowMode");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I38")) {
                                request.putString("FunctionType", "EventManager");
                                // A fresh Bundle replaces Config here, so a caller-supplied config
                                // is not forwarded for this key.
                                Bundle etfConfig = new Bundle();
                                etfConfig.putString("MarketType", "STK4425");
                                etfConfig.putString("FunctionName", "ETF");
                                request.putString("FunctionEvent", "FinanceListManager");
                                request.putBundle("Config", etfConfig);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I39")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "CooperationAreaMenu");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I40")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "Gubahome");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I41")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "NewSystemSetting");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I42")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "Promotion_area");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I87")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "SmartHomePage");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_I206")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "TypeQuoteCN");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("MENU_STOCKDOG")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "StockDog");
                                // StockDog gets the caller's title and a fixed code in Config,
                                // which is re-put so it also arrives when the caller passed null.
                                config.putString("Title", title);
                                config.putString("Code", "STOCK_DOG");
                                request.putBundle("Config", config);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equalsIgnoreCase("BUTTOM_B201")) {
                                if (ActionHub.session.findAccount(3) != null) {
                                    request.putString("FunctionType", "EventManager");
                                    request.putString("FunctionEvent", "OverSeaMenu");
                                    function.doFunctionEvent(request);
                                } else {
                                    ToastUtil.show(activity, String.format(ConfigLoader.getPropertiesForOrder(activity).getProperty("OSF_FUNCTION_DISABLE"), ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_FUTURES", "")));
                                }
                            } else if (menuKey.equals("BUTTOM_B1")) {
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "Menu");
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("BUTTOM_B2")) {
                                // BUTTOM_B2 always sends a fresh Config, so the caller's bundle is
                                // not forwarded; Custom=true is set in every case.
                                Bundle customConfig = new Bundle();
                                if (AppConfig.accountType == 3) {
                                    // The pop is inclusive. With
                                    // accountType 3 and more than one back-stack entry, this
                                    // removes the "Menu" entry and everything above it before the
                                    // list opens.
                                    if (((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                        ((AppCompatActivity) activity).getSupportFragmentManager().popBackStackImmediate("Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                    // Back=false is added only for accountType 3, alongside the
                                    // back-stack pop.
                                    customConfig.putBoolean("Back", false);
                                }
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "FinanceListManager");
                                customConfig.putBoolean("Custom", true);
                                request.putBundle("Config", customConfig);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("BUTTOM_B3")) {
                                // For accountType 3, a Config carrying Back=false is attached
                                // first and read back below, and the back stack is popped the same
                                // way as for BUTTOM_B2.
                                if (AppConfig.accountType == 3) {
                                    Bundle backConfig = new Bundle();
                                    if (((AppCompatActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                        ((AppCompatActivity) activity).getSupportFragmentManager().popBackStackImmediate("Menu", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                    backConfig.putBoolean("Back", false);
                                    request.putBundle("Config", backConfig);
                                }
                                request.putString("FunctionType", "EventManager");
                                request.putString("FunctionEvent", "InternationalFrame");
                                // The accountType test picks the bundle to extend: for 3 it is the
                                // backConfig attached above, otherwise a fresh one. The result is
                                // {Back=false, Internation=true} or just {Internation=true}; the
                                // caller's config is not forwarded in either case.
                                Bundle internationConfig = AppConfig.accountType == 3 ? request.getBundle("Config") : new Bundle();
                                internationConfig.putBoolean("Internation", true);
                                request.putBundle("Config", internationConfig);
                                function.doFunctionEvent(request);
                            } else if (menuKey.equals("BUTTOM_B4")) {
                                // BUTTOM_B4 adds items to the custom list. isAddable gets the
                                // activity as its context and shows its own toast when it refuses.
                                Fragment currentFragment = function.getCurrentFragment();
                                // When refused, return without doing anything more, since the
                                // toast is already shown.
                                if (!isAddable(activity, currentFragment)) {
                                    return;
                                }
                                // A fragment whose simple class name is "Menu" gets the scaled
                                // dialog (0.55f), and its items are sent without market flags. The
                                // test is by name, so any class called Menu qualifies.
                                if (currentFragment.getClass().getSimpleName().equals("Menu")) {
                                    AddCustomDialog.showWithScale(activity, new AddCustomDialog.ResultCallback() {
                                        @Override
                                        public void onResult(ArrayList<STKItem> arrayList) {
                                            // Each result becomes an AddCustomList request with
                                            // the chosen items under ItemSet. onFinish refreshes
                                            // the function and onSubmit calls onCancel.
                                            Bundle addRequest = new Bundle();
                                            addRequest.putString("FunctionType", "EventManager");
                                            addRequest.putString("FunctionEvent", "AddCustomList");
                                            Bundle addConfig = new Bundle();
                                            addConfig.putParcelableArrayList("ItemSet", arrayList);
                                            addRequest.putBundle("Config", addConfig);
                                            function.doFunctionEvent(addRequest);
                                        }

                                        @Override
                                        public void onFinish() {
                                            function.refresh();
                                        }

                                        @Override
                                        public void onSubmit() {
                                            function.onCancel();
                                        }
                                    }, 0.55f);
                                } else if (currentFragment instanceof BaseFragment
                                        && ((BaseFragment) currentFragment).isOrderSubmitReady()) {
                                    // A BaseFragment that reports isOrderSubmitReady takes the
                                    // action itself through onActivityResult(101, 101), and no
                                    // dialog opens.
                                    currentFragment.onActivityResult(101, 101, null);
                                } else {
                                    // The plain dialog. Unlike the Menu case, its results carry
                                    // the current fragment's futures or option flag in Config.
                                    AddCustomDialog.show(activity, new AddCustomDialog.ResultCallback() {
                                        @Override
                                        public void onFinish() {
                                            function.refresh();
                                        }

                                        @Override
                                        public void onResult(ArrayList<STKItem> arrayList) {
                                            Bundle addRequest = new Bundle();
                                            addRequest.putString("FunctionType", "EventManager");
                                            addRequest.putString("FunctionEvent", "AddCustomList");
                                            Bundle addConfig = new Bundle();
                                            // putFragmentFlags reads the fragment captured when
                                            // the key was clicked, not whichever fragment is
                                            // current when the dialog returns.
                                            putFragmentFlags(addConfig, currentFragment);
                                            addConfig.putParcelableArrayList("ItemSet", arrayList);
                                            addRequest.putBundle("Config", addConfig);
                                            function.doFunctionEvent(addRequest);
                                        }

                                        @Override
                                        public void onSubmit() {
                                            function.onCancel();
                                        }
                                    });
                                }
                            } else if (!menuKey.equals("BUTTOM_B51") && !menuKey.equals("BUTTOM_B52")) {
                                // The event router is asked again with the same arguments and its
                                // result is ignored. BUTTOM_B51 and BUTTOM_B52 skip this inner
                                // chain and go to the else block further down; keys matching none
                                // of its tests do nothing.
                                if (menuKey.equals("BUTTOM_CHANNEL_SMARTORDER")) {
                                    ActionHub.eventRouter.onMenuItemSelected(activity, menuKey, title, function, config);
                                } else if (menuKey.equals("ORDER_VOICE_DIALOG")) {
                                    // ORDER_VOICE_DIALOG opens the order list without the direct
                                    // sign-in and fragment checks of MENU_I10, and its listener
                                    // recognises more labels by text.
                                    String properties = ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                                    String[] orderOptions = ActionHub.orders.getOrderOptions(activity);
                                    StyledDialog showListDialog = DialogUtil.showListDialog(activity, orderOptions, properties, true, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                                String phone = PrefUtil.getString(activity, "OrderTel");
                                                if (phone != null && !phone.equals("")) {
                                                    PhoneDialer.dial(activity, phone);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                                String phone = PrefUtil.getString(activity, "SaleTel");
                                                if (phone != null && !phone.equals("")) {
                                                    PhoneDialer.dial(activity, phone);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("SO_ORDER"))) {
                                                // Each order label is read from the order properties
                                                // and compared by text, and getAccountCount gates
                                                // each one by account kind: 0 for the SO and odd-lot
                                                // orders, 1 for the FO variants, 2 for GO and 3 for
                                                // overseas. With no account of that kind, the
                                                // NO_ACCOUNT_ERROR_MESSAGE alert is shown. A missing
                                                // label property gives null, which equals never
                                                // matches, so such options fall through to
                                                // doMenuAction.
                                                if (ActionHub.session.getAccountCount(0) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "SO_Order");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ODDLOT_ORDER"))) {
                                                if (ActionHub.session.getAccountCount(0) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "ODDLOT_Order");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_FUTURE"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Future");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_OPTION"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Option");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_STOP"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Stop");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_TOUCH"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Touch");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("GO_ORDER"))) {
                                                if (ActionHub.session.getAccountCount(2) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "GO_Order");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                                // The overseas futures label is the configured name
                                                // followed by a fixed suffix, and it needs at least
                                                // one kind-3 account.
                                                if (ActionHub.session.getAccountCount(3) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    // useOverseasFutureOrder chooses between the two
                                                    // overseas futures events.
                                                    if (AppConfig.useOverseasFutureOrder) {
                                                        orderRequest.putString("FunctionEvent", "EO_Order_Future");
                                                    } else {
                                                        orderRequest.putString("FunctionEvent", "EO_Order");
                                                    }
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                                // This branch writes into the captured outer request
                                                // instead of a fresh bundle, so the event also
                                                // carries any Config attached at the start of
                                                // handleMenuClick.
                                                if (ActionHub.session.getAccountCount(3) > 0) {
                                                    request.putString("FunctionType", "EventManager");
                                                    request.putString("FunctionEvent", "EO_Order_Option");
                                                    function.doFunctionEvent(request);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Touch_Futures");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Touch_Option");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else {
                                                // Labels that match none of the above go to
                                                // doMenuAction by position.
                                                ActionHub.orders.doMenuAction(function, activity, position);
                                            }
                                            MenuClickHandler.orderDialog.dismiss();
                                        }
                                    });
                                    // Stored before show() for the listener's dismiss call, as in
                                    // MENU_I10.
                                    orderDialog = showListDialog;
                                    showListDialog.show();
                                } else if (menuKey.equals("CUSTOM_ORDER_DLALOG")) {
                                    ActionHub.orders.getOrderOptions(activity);
                                }
                            } else {
                                // BUTTOM_B51 and BUTTOM_B52 run the same direct sign-in as
                                // MENU_I10 before any order screen. It needs platform 100003, no
                                // session, and a non-empty first saved code that the Hami list
                                // check didn't blank.
                                String[] accounts;
                                if (AppConfig.platformId == 100003) {
                                    PreferenceStore preferenceStore = new PreferenceStore(activity);
                                    preferenceStore.load();
                                    accounts = preferenceStore.getString(LoginKeys.ACCOUNT, "").split(",");
                                } else {
                                    accounts = null;
                                }
                                if(ChargeManager.isHami()){
                                    boolean found=false;
                                    String[] hamis=ConfigLoader.getProperties(activity).getProperty("SECURITIES_Code_HAMI").split(",");

                                    for (int i = 0; i < hamis.length; i++) {
                                        if(hamis[i].equals(accounts[0])){
                                            found=true;
                                            break;
                                        }
                                    }

                                    if(!found) accounts[0]=null;
                                }
                                if (AppConfig.platformId == 100003 && !ActionHub.session.isLoggedIn() && accounts != null) {
                                    String securitiesCode = accounts[0];
                                    if (securitiesCode != null && securitiesCode.length() > 0) {
                                        NetworkManager.getInstance().setWaiting(false);
                                        ActionHub.session.resetSession(activity);
                                        ConfigLoader.reset();
                                        ConfigLoader.saveSecuritiesCode(activity, accounts[0]);
                                        ActionHub.session.setLoggedIn(true);
                                        ActionHub.session.setAccount(accounts[0]);
                                        ActionHub.session.setToken(AppConfig.getToken());
                                        FlowManager.getInstance().getLoginInfo().brokerTag = "G:" + accounts[0];
                                        String[] codes = ConfigLoader.getProperties(activity).getProperty("SECURITIES_Code").split(",");
                                        String[] names = ConfigLoader.getProperties(activity).getProperty("SECURITIES_Name").split(",");
                                        for (int i = 0; i < codes.length; i++) {
                                            if (codes[i].equals(accounts[0])) {
                                                ActionHub.session.setStockName(names[i] + "證券");
                                                break;
                                            }
                                        }
                                        // As in MENU_I10, a successful sign-in returns before the
                                        // hand-off checks.
                                        ActionHub.dispatcher.start(activity);
                                        return;
                                    }
                                }
                                // Three hand-offs are tried in order before the dialog, and all
                                // three need showOrderMenu. First, a BaseFragment that can handle
                                // orders, off platform 100003, gets (102, 0). Next, an
                                // OrderDetailPage or OrderListPage while logged in also gets (102,
                                // 0). Last, a BaseTradeFragment while logged in gets (102, 102).
                                // The OrderDetailPage and OrderListPage check appears only in this
                                // flow.
                                Fragment currentFragment = function.getCurrentFragment();
                                if (currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment).canHandleOrder()
                                        && AppConfig.showOrderMenu && AppConfig.platformId != 100003) {
                                    currentFragment.onActivityResult(102, 0, null);
                                } else if (AppConfig.showOrderMenu && (function.getCurrentFragment() instanceof OrderDetailPage || function.getCurrentFragment() instanceof OrderListPage) && ActionHub.session.isLoggedIn()) {
                                    currentFragment.onActivityResult(102, 0, null);
                                } else if (AppConfig.showOrderMenu && (function.getCurrentFragment() instanceof BaseTradeFragment && ActionHub.session.isLoggedIn())) {
                                    function.getCurrentFragment().onActivityResult(102, 102, null);
                                } else {
                                    // Same title, options and dismissal pattern as
                                    // ORDER_VOICE_DIALOG, with one extra label handled below.
                                    String properties = ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_DIALOG_TITLE", "下單選擇");
                                    String[] orderOptions = ActionHub.orders.getOrderOptions(activity);
                                    StyledDialog showListDialog = DialogUtil.showListDialog(activity, orderOptions, properties, true, new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_VOICE", "語音下單"))) {
                                                String phone = PrefUtil.getString(activity, "OrderTel");
                                                if (phone != null && !phone.equals("")) {
                                                    PhoneDialer.dial(activity, phone);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("ORDER_VOICE_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ORDER_SALES", "營業員電話下單"))) {
                                                String phone = PrefUtil.getString(activity, "SaleTel");
                                                if (phone != null && !phone.equals("")) {
                                                    PhoneDialer.dial(activity, phone);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ConfigLoader.getProperties(activity).getProperty("ORDER_SALES_ALERT_MSG", "請輸入電話號碼!!"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("SO_ORDER"))) {
                                                if (ActionHub.session.getAccountCount(0) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "SO_Order");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("ODDLOT_ORDER"))) {
                                                if (ActionHub.session.getAccountCount(0) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "ODDLOT_Order");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_FUTURE"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Future");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_OPTION"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Option");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_STOP"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Stop");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_TOUCH"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Touch");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("GO_ORDER"))) {
                                                if (ActionHub.session.getAccountCount(2) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "GO_Order");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_FUTURES_NAME") + "下單")) {
                                                if (ActionHub.session.getAccountCount(3) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    if (AppConfig.useOverseasFutureOrder) {
                                                        orderRequest.putString("FunctionEvent", "EO_Order_Future");
                                                    } else {
                                                        orderRequest.putString("FunctionEvent", "EO_Order");
                                                    }
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("OVERSEAS_OPTION_NAME") + "下單")) {
                                                if (ActionHub.session.getAccountCount(3) > 0) {
                                                    request.putString("FunctionType", "EventManager");
                                                    request.putString("FunctionEvent", "EO_Order_Option");
                                                    function.doFunctionEvent(request);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_TOUCH_FUTURES"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Touch_Futures");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FO_ORDER_TOUCH_OPTION"))) {
                                                if (ActionHub.session.getAccountCount(1) > 0) {
                                                    Bundle orderRequest = new Bundle();
                                                    orderRequest.putString("FunctionType", "EventManager");
                                                    orderRequest.putString("FunctionEvent", "FO_Order_Touch_Option");
                                                    function.doFunctionEvent(orderRequest);
                                                } else {
                                                    AlertHelper.showMessageDialog(activity, ActionHub.session.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
                                                }
                                            } else if (orderOptions[position].equals(ConfigLoader.getPropertiesForOrder(activity).getProperty("FBS_WEBACUTION"))) {
                                                // FBS_WEBACUTION is recognised only in this dialog.
                                                // It opens WebAuction through the captured outer
                                                // request, adding a fixed HeaderName, with no
                                                // account check.
                                                request.putString("FunctionType", "EventManager");
                                                request.putString("FunctionEvent", "WebAuction");
                                                request.putString("HeaderName", "有價證券競拍");
                                                function.doFunctionEvent(request);
                                            } else {
                                                ActionHub.orders.doMenuAction(function, activity, position);
                                            }
                                            MenuClickHandler.orderDialog.dismiss();
                                        }
                                    });
                                    orderDialog = showListDialog;
                                    showListDialog.show();
                                }
                            }
                        }
                    } else {
                        // Reached only by MENU_I19 and BUTTOM_B6, which fail the negated test
                        // guarding the middle of the chain.
                        request.putString("FunctionType", "EventManager");
                        request.putString("FunctionEvent", "AlertConditionSetting");
                        function.doFunctionEvent(request);
                    }
                }
            } else {
                // Reached only by MENU_I2 and BUTTOM_B12.
                request.putString("FunctionType", "EventManager");
                request.putString("FunctionEvent", "TypeQuoteFrame");
                function.doFunctionEvent(request);
            }
        } else {
            // Reached only by MENU_I1 and BUTTOM_I1, the first keys tested after the two handler
            // hooks.
            request.putString("FunctionType", "EventManager");
            request.putString("FunctionEvent", "IndexQuoteFrame");
            function.doFunctionEvent(request);
        }
    }

    /**
     * Runs the startup steps in order: push setting and registration, package details, then the
     * login manager fragment.
     */
    public static void startLoginFlow(FragmentActivity fragmentActivity) {
        // The unique_id resource string selects the push rule: the five listed IDs turn push off,
        // and no registration is attempted.
        String string = fragmentActivity.getString(StringIds.unique_id);
        if (string.equals("FE1") || string.equals("FEA") || string.equals("QMA") || string.equals("FED") || string.equals("TCC")) {
            PushConfig.getInstance().setEnabled(false);
        } else {
            // Other IDs first turn push on; then a stored offlinePushStatus of exactly "false"
            // turns it off, while null or any other value leaves it on.
            PushConfig.getInstance().setEnabled(true);
            String pushStatus = PrefUtil.getString(fragmentActivity, "offlinePushStatus");
            if (pushStatus != null && pushStatus.equals("false")) {
                PushConfig.getInstance().setEnabled(false);
            }
            // Registration runs only if push is still enabled after the preference check.
            if (PushConfig.getInstance().isEnabled()) {
                registerPush(fragmentActivity);
            }
        }
        try {
            // Package name, version name and version code are copied into AppConfig. If the lookup
            // throws, the exception is swallowed and AppConfig keeps whatever it held before.
            PackageInfo packageInfo = fragmentActivity.getPackageManager().getPackageInfo(fragmentActivity.getPackageName(), 0);
            AppConfig.setPackageName(packageInfo.packageName);
            AppConfig.setVersionName(packageInfo.versionName);
            AppConfig.setVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("Back", false);
        bundle.putString("LoginManagerEvent", "ConnetServer");
        // The login manager is launched into content_frame with Back=false and the ConnetServer
        // event as the last step, so AppConfig already holds the package details when it starts.
        FragmentLauncher.launch(fragmentActivity, fragmentActivity.getSupportFragmentManager(), EnumSet.EventType.LOGIN_MANAGER, bundle, IdRes.content_frame);
    }

    /**
     * Registers the device for GCM push and records the outcome in ObserverHub. errorMessage ends
     * up null on success or holds a fixed text for the check that failed.
     */
    public static void registerPush(Context context) {
        try {
            // checkDevice throws UnsupportedOperationException on a device without GCM support,
            // and checkManifest throws IllegalStateException when the manifest lacks the required
            // GCM entries. Either exception skips the id lookup and registration below.
            com.google.android.gcm.GCMRegistrar.checkDevice(context);
            com.google.android.gcm.GCMRegistrar.checkManifest(context);
            // The stored id is read into ObserverHub first. A failed check above leaves
            // registrationId at its previous value.
            ObserverHub.registrationId = com.google.android.gcm.GCMRegistrar.getRegistrationId(context);
            // A null or empty id means no registration is stored, so register is called with both
            // sender ids. The id is not read again afterwards, so registrationId stays empty after
            // a first registration.
            if (ObserverHub.registrationId == null || ObserverHub.registrationId.length() < 1) {
                com.google.android.gcm.GCMRegistrar.register(context, ObserverHub.senderId1, ObserverHub.senderId2);
            }
            // Cleared only when both checks passed.
            ObserverHub.errorMessage = null;
        } catch (UnsupportedOperationException unsupported) {
            // This text is set when checkDevice rejects the device.
            ObserverHub.errorMessage = "此裝置不支援GCM服務!";
        } catch (IllegalStateException misconfigured) {
            // This text is set when checkManifest finds the manifest setup wrong.
            ObserverHub.errorMessage = "Android_Manifest設定GCM服務有誤!";
        }
    }
}
