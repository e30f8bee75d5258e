/*
 * Turns an event into a Fragment and commits it in place of the container's current one. The
 * Bundle form of show lets the IFunction host intercept the event first. It then asks the host by
 * event name, then by type name (not for CUSTOM_FUNCTION), then the built-in createScreen table by
 * name, then by type. launch asks the host by type, then the table, then builds a stock-detail
 * page from "FunctionCode". Every path ends in commit, which stores the type's ordinal, hands
 * BaseFragment screens the request, and adds to the back stack unless "Back" is false.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.function.news.NewsChannelFragment;
import com.drateto.function.news.NewsDetailFragment;
import com.drateto.function.news.VideoChannelDetailV2;
import com.drateto.function.mtksmart.SmartHomePageFragment;
import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder;
import finance.column.TransactionDetailColumnFragment;

/**
 * Shows screens: turns an event Bundle ("FunctionType", "FunctionEvent", "Config") or an event type
 * into the fragment the host activity names for it, and puts it in the container.
 */
public class FragmentLauncher {

    /**
     * Log tag for the warnings written when no screen can be found.
     */
    private static final String TAG = "FragmentLauncher";

    /**
     * Shows the screen an event Bundle names. The host may take the event itself (interceptEvent);
     * otherwise it names the screen by the event's name, or by its event type.
     */
    public static void show(Activity activity, FragmentManager fm, int containerId, Bundle request,
            Fragment fromFragment, int flag) {
        // Hosts that do not implement IFunction, and null requests, are dropped without a log.
        if (!(activity instanceof IFunction) || request == null) {
            return;
        }
        IFunction host = (IFunction) activity;
        String name = request.getString("FunctionEvent");
        String functionType = request.getString("FunctionType");
        Bundle config = request.getBundle("Config");
        // An empty Bundle lets commit still write EventType and read "Back", which then defaults
        // to true.
        if (config == null) {
            config = new Bundle();
        }
        // The host sees the event before the null-name check, so it can act even on an unnamed
        // event. An unnamed event that is not intercepted stops here, because the lookups below
        // need the name.
        if (host.interceptEvent(name, functionType, request) || name == null) {
            return;
        }
        EnumSet.EventType type = host.getEventType(name);
        Fragment fragment = host.createFragment(name, config);
        // A CUSTOM_FUNCTION is looked up at the host only by its own name. Other events retry with
        // their type's name.
        if (fragment == null && type != EnumSet.EventType.CUSTOM_FUNCTION) {
            fragment = host.createFragment(type.name(), config);
        }
        if (fragment == null) {
            // the event's own screen first: "Charge" from the settings is not the start's CHARGE
            fragment = createScreen(name);
        }
        // Last fallback, by type name. The table has no "CUSTOM_FUNCTION" case, so an unmatched
        // custom function always ends at the warning below.
        if (fragment == null) {
            fragment = createScreen(type.name());
        }
        if (fragment == null) {
            Log.w(TAG, "no screen for " + name);
            return;
        }
        // Each custom function gets a tag of its own name. Other events share their type's name,
        // so two events of one type use the same tag and back-stack name.
        String tag = type == EnumSet.EventType.CUSTOM_FUNCTION ? name : type.name();
        if (fromFragment != null && fromFragment.isAdded()) {
            // the screen that asked for a result gets it (requestCode flag) from the new screen; a page's tab, in the
            // page's own manager, through the page (of fm) that holds it, which hands it on
            Fragment target = fromFragment;
            while (target.getParentFragmentManager() != fm && target.getParentFragment() != null) target = target.getParentFragment();
            // If the climb ends at a fragment with no parent outside fm, no target is set. The
            // isAdded check comes first because getParentFragmentManager throws on a fragment that
            // is not attached.
            if (target.getParentFragmentManager() == fm) fragment.setTargetFragment(target, flag);
        }
        // The full request goes through, so a BaseFragment screen can read the original event
        // Bundle.
        commit(fm, containerId, type, tag, fragment, config, request);
    }

    /** Shows the screen of an event type, made by the host activity. */
    public static void launch(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle config,
            int containerId) {
        // A host that does not implement IFunction is ignored without a log.
        if (!(activity instanceof IFunction)) {
            return;
        }
        Bundle arguments = config != null ? config : new Bundle();
        // There is no event name here, so the host is asked by type name only.
        Fragment fragment = ((IFunction) activity).createFragment(type.name(), arguments);
        if (fragment == null) {
            fragment = createScreen(type.name());
        }
        if (fragment == null && arguments.getString("FunctionCode") != null) {
            // a stock detail tab opened on its own: the detail page's table of its tabs
            fragment = StockDetailFragment.createPageFragment(arguments.getString("FunctionCode"), 0);
        }
        // Compares the exact class: a bare BaseFragment counts as no screen, while any subclass
        // passes.
        if (fragment == null || fragment.getClass() == BaseFragment.class) {
            Log.w(TAG, "no screen for " + type);
            return;
        }
        // With no request, setRequestArgs receives null. The tag is the type name.
        commit(fm, containerId, type, type.name(), fragment, arguments, null);
    }

    /**
     * Same behaviour as launch, under another name.
     */
    public static void launchFragment(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle config,
            int containerId) {
        launch(activity, fm, type, config, containerId);
    }

    /** Shows the given screen as the event type's. */
    public static void show(Activity activity, FragmentManager fm, EnumSet.EventType type, Fragment fragment,
            Bundle config, Fragment fromFragment, int flag, int containerId) {
        // The caller's fragment is used as given; neither the host nor createScreen is consulted.
        Bundle arguments = config != null ? config : new Bundle();
        // Result target found by the same climb as the Bundle form of show.
        if (fromFragment != null && fromFragment.isAdded()) {
            Fragment target = fromFragment;
            while (target.getParentFragmentManager() != fm && target.getParentFragment() != null) target = target.getParentFragment();
            if (target.getParentFragmentManager() == fm) fragment.setTargetFragment(target, flag);
        }
        commit(fm, containerId, type, type.name(), fragment, arguments, null);
    }

    /** The screen replaces the container's; it goes on the back stack unless its "Back" is false. */
    private static void commit(FragmentManager fm, int containerId, EnumSet.EventType type, String tag,
            Fragment fragment, Bundle config, Bundle request) {
        // Stores the enum's ordinal, so reordering EventType changes what screens read back. When
        // the caller passed a config, this writes into that same Bundle.
        config.putInt("EventType", type.ordinal());
        fragment.setArguments(config);
        // Only BaseFragment screens receive the request Bundle.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setRequestArgs(request);
        }
        // Replaces whatever the container holds. The tag is what later lookups by tag find.
        FragmentTransaction transaction = fm.beginTransaction().replace(containerId, fragment, tag);
        // Back-stack entries are named by the same tag, so popping by name affects every event
        // that shares a type tag.
        if (config.getBoolean("Back", true)) {
            transaction.addToBackStack(tag);
        }
        // Allowing state loss avoids the exception when committing after onSaveInstanceState, at
        // the cost that this transaction may be lost if the activity state is restored.
        transaction.commitAllowingStateLoss();
    }
    /** The app's common screens by event name (or event type), for the events the host makes no screen for. */
    static Fragment createScreen(String name) {
        // Exact, case-sensitive match. Any name not listed returns null, so the caller moves on to
        // its next fallback.
        switch (name) {
            case "CHARGE":
                return new ChargeSettingFragment();
            // Differs from "CHARGE" only by case and opens a different screen.
            case "Charge":
                return new ChargeSettingFragment2();
            case "LOGIN_MANAGER":
            case "GetServer":
                return new LoginManagerFragment();
            case "RuleConfirm":
                return new RuleConfirmFragment();
            case "AppExcuteSetting":
                return new AppExcuteSettingFragment();
            case "NewsFrame":
                return new NewsMenuFragment();
            case "L_MB_MTK1":
            case "L_MB_MTK2":
            case "L_MB_MTK_CONTENT":
                // Three market-board names open the same NewsFrame.
                return new NewsFrame();
            case "NewsChannel":
                return new NewsChannelFragment();
            case "NewsChannelDetail":
                return new NewsDetailFragment();
            case "VideoChannelDetail":
                return new VideoChannelDetailV2();
            case "InvestCalculating":
            case "InvestCalculatingV3":
                return new InvestCalculatingFragment();
            case "InvestAddProduct":
                return new InvestCalculatingHeader();
            case "InvestClosePosition":
                return new InvestClosePositionFragment();
            case "InvestSearch":
                return new InvestSearchFragment();
            case "ExcludeDRCalculator":
            case "ExcludeDRCalculatorV3":
                return new ExcludeDrCalculatorFragment();
            case "SmartChooseStock":
                return new SmartChooseStockFragment();
            case "SmartHomePage":
                return new SmartHomePageFragment();
            case "DecisionFrame":
                return new DecisionFrameFragment();
            case "OptionTFrame":
                return new OptionTFrameFragment();
            case "OverSeaMenu":
                return new OverseasFuturesFragment();
            case "OverSeaSubMenu":
                return new OverSeaSubMenuFragment();
            case "OverSeaOptionTFrame":
                return new OptionTFrameFragment3();
            case "OverSeaOptionMenu":
                return new OverSeaFrameFragment();
            case "OverSeaOptionSubMenu":
                return new OverSeaSubMenuFragment2();
            case "FutureSearchFrame":
            case "OptionSearchFrame":
                return new StockSearchFragment();
            case "FINANCE_ANALYSIS":
                return new FinanceAnalysisFragment();
            case "TrendAnalysis":
                return new TrendAnalysisFrame();
            case "FinanceAnalysis":
                return new FinanceAnalysisFrame();
            case "FinanceNewsList":
                return new FinanceNewsListFragment();
            case "FinanceNewsDetail":
                return new FinanceNewsDetailFragment();
            case "StockNewsDetail":
                return new StockNewsDetailFragment();
            case "PersonalMessageList":
                return new PersonalMessageListFragment();
            case "PersonalMessageDetail":
                return new PersonalMessageDetailFragment();
            case "OfflinePushSetting":
            case "PushMessageSetting":
                return new OfflinePushSettingFragment();
            case "TypeQuoteCN":
                return new QuoteTypeFragment();
            case "TypeQuoteHK":
                return new TypeQuoteHKFragment();
            case "TypeQuoteUS":
                return new TypeQuoteMenuFragment();
            case "AfterMarketInfoFrame":
                return new MarketInfoFragment();
            case "FinanceInvestment":
                return new FinanceToolsMenuFragment();
            case "FutureFrame":
                return new FutureFrameMenuFragment();
            case "OptionFrameList":
                return new OptionFrameListFragment();
            case "SystemInfoFrame":
                return new SystemInfoFragment();
            case "SYSTEM_VERSION":
                return new SystemVersionFragment();
            case "OfflinePushDescription":
                return new OfflinePushDescriptionFrame();
            case "PATENT":
                return new PatentFragment();
            case "CooperationAreaMenu":
                return new CooperationAreaFragment();
            case "CooperationAreaSubMenu":
                return new CooperationSubMenuFragment();
            case "CooperationAreaDetail":
            // Cooperation details and internal web links share WebViewFragment.
            case "ShowInternalWebUrl":
                return new WebViewFragment();
            case "STOCK_DETAIL":
                return new StockDetailFragment();
            case "ClassicTransactionDetailColumnSetting":
                return new TransactionDetailColumnFragment();
            case "STOCK_DETAIL_V3_PAGE":
            // "F10" and the V3 page name open the same pager.
            case "F10":
                return new StockDetailPagerFragment();
            case "StockOptionListV2":
                return new WarrantStockOptionList();
            case "StockOption":
                return new StockOptionFragment();
            case "StockOptionTarget":
                return new StockOptionTargetFragment();
            case "StockOptionSOS":
                return new StockOptionSosFragment();
            case "WarrantFilter":
                return new WarrantFilterFragment();
            case "SubscriptionPrefecture":
                return new SubscriptionPrefectureFragment();
            case "SubscriptionPrefectureDetail":
                return new SubscriptionDetailFragment();
            case "SubscriptionPrefectureAlert":
                return new SubscriptionAlertFragment();
            case "AddCustomList":
                return new AddCustomListFragment();
            case "FinanceListEditManager":
                return new FinanceListEditManager();
            case "AlertConditionSetting":
                return new AlertConditionSettingFragment();
            case "AlertCondition":
                return new AlertConditionFragment();
            case "AlertNotification":
                return new AlertNotificationFragment();
            case "SystemSettingCustom":
                return new SystemSettingCustomFragment();
            case "NewSystemSetting":
                return new SystemSettingFragment2();
            case "AlertSetting":
                return new AlertSettingFragment();
            case "FinanceListManager":
            case "InternationalFrame":
                return new FinanceListManagerFragment();
            case "InternationalListEditManager":
                return new InternationalListEditFragment();
            case "TypeQuoteFrame":
                return new QuoteListFragment();
            case "MobileAuthorizeChangeNumber":
                return new ChangeMobileNumberFragment();
            case "MobileAuthorize":
                return new MobileAuthorizeSettingFragment();
            case "FinanceListColumn":
                return new ColumnSettingFragment();
            case "SubBrokerageOrder":
                return new SubBrokerageOrder();
            case "WebAfterView":
            case "WebAfterViewV2":
                return new WebAfterViewV2();
            case "NewStockDetail_NativeSpBroker":
                return new app.brokerage.BrokersEntryExitFragment();
            case "NewStockDetail_NativeSpCorp":
                return new app.brokerage.InstitutionalInvestorsFragment();
            case "NativeAfterDetailView":
                return new NativeAfterDetailFragment();
            case "TechniqueDiagramAfter":
                // Shares WebAfterViewV2 with the two WebAfterView names above.
                return new WebAfterViewV2();
            // null means the table has no screen for this name.
            default:
                return null;
        }
    }
}
