package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.homepage.HomeEditMenu;
import app.ui.MenuClickHandler;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.IdRes;
import com.drateto.function.LoginManagerFragment;
import com.drateto.function.PersonalMessageDetailFragment;
import com.drateto.function.StockDetailFragment;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder;

/** The start: the launcher, its permissions granted, opens MyDrateto, whose first screen is the risk agreement. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The start connected the quote servers of its setting, and a stock's page subscribed its pushes: the next test starts without them. */
    @After
    public void closeQuoteServers() {
        FunctionTestHost.endStart(null);
    }

    /** The launcher opens the main activity on the risk agreement, over which its logo shows the app's version; the agreement's and the charge screen's bars read. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void launcherOpensTheMainActivityOnTheRiskAgreement() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS",
                "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE");
        PermissionsActivity launcher = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MyDrateto.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MyDrateto main = Robolectric.buildActivity(MyDrateto.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(first), first instanceof TradeRiskAgreementFragment);
        Dialog logo = ShadowDialog.getShownDialogs().stream().filter(shown -> !(shown instanceof android.app.AlertDialog)).findFirst().get();
        TextView version = FunctionTestHost.views(logo.getWindow().getDecorView(), TextView.class).stream()
                .filter(text -> text.getText().toString().equals(android.os.Build.VERSION.RELEASE + "/1.0")).findFirst().get();
        assertTrue(FunctionTestHost.readsWhole(version));
        assertTrue(FunctionTestHost.readsWhole(main.getSupportActionBar().getCustomView().findViewById(R.id.headerName)));

        first.requireView().findViewById(R.id.button01).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FunctionTestHost.readsWhole(main.getSupportActionBar().getCustomView().findViewWithTag("Text")));
    }

    @Test
    public void agreeingToTheRiskAgreementAndConnectingLogsInAndOpensTheMenu() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView()
                .findViewById(R.id.button01).performClick();
        ShadowLooper.idleMainLooper();
        Fragment charge = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(charge), charge instanceof com.drateto.function.ChargeSettingFragment);

        FunctionTestHost.prepareLogin(main);
        Process server = FunctionTestHost.connectQuoteServer();
        try {
            charge.requireView().findViewById(com.drateto.function.IdRes.ok).performClick();
            ShadowLooper.idleMainLooper();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(shown), shown instanceof LoginManagerFragment);
            for (int i = 0; i < 300 && !(shown instanceof HomeEditMenu); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
            assertTrue(String.valueOf(shown), shown instanceof HomeEditMenu);
        } finally {
            server.destroy();
        }
    }

    /** After the login, the watch list shows the host's bottom bar (BUTTON_Code), whose home button opens the menu; a stock's page hides it. */
    @Test
    public void theWatchListShowsTheBottomBarWhoseHomeButtonOpensTheMenu() throws Exception {
        ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
        MyDrateto main = controller.get();
        Process server = FunctionTestHost.logInFromStart(main);
        try {
            MenuClickHandler.handleMenuClick(main, "MENU_I3", "", main, null);
            ShadowLooper.idleMainLooper();
            ViewGroup bar = main.findViewById(R.id.content_bottom_menu);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(5, bar.getChildCount());
            View home = bar.getChildAt(0);
            assertEquals("BUTTOM_B1", home.getContentDescription());
            home.performClick();
            ShadowLooper.idleMainLooper();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(shown), shown instanceof HomeEditMenu);

            // a stock's detail page has a bar of its own and hides the host's
            STKItem item = new STKItem();
            item.code = "2330";
            FunctionTestHost.openStockPage(main, item);
            ShadowLooper.idleMainLooper();
            shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(shown), shown instanceof StockDetailFragment);
            assertEquals(View.GONE, bar.getVisibility());
        } finally {
            // the stock's page goes, and with it the messages its handlers still hold
            controller.pause().stop().destroy();
            server.destroy();
        }
    }

    /** Once logged in, a sub-brokerage order link opens the order form with the link's form data, and a message push opens its message. */
    @Test
    public void aLinkAndAPushOpenTheirScreens() throws Exception {
        ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
        Process server = FunctionTestHost.logInFromStart(controller.get());
        try {
            controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("drateto://open?DratetoAction=ussapplyform&wvprops=p1"))).resume();
            ShadowLooper.idleMainLooper();
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(shown), shown instanceof SubBrokerageOrder);
            assertEquals("p1", shown.getArguments().getString("wvprops"));

            controller.pause().newIntent(new Intent().putExtra("EventType", "MailDC").putExtra("TYPE", "01").putExtra("SN", "7")).resume();
            ShadowLooper.idleMainLooper();
            shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(shown), shown instanceof PersonalMessageDetailFragment);
            assertEquals("7", shown.getArguments().getString("Sn"));
        } finally {
            server.destroy();
        }
    }

    /** The back key, as a device sends it to the shown window: down, then up. */
    private static void pressBack(MyDrateto main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The back key on the menu asks before leaving the app, in words that read whole on the dialog's blue title and dark
     * buttons: its 重新登入 logs in again to the menu, its 確定 leaves the app.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBackKeyOnTheMenuAsksInWordsThatReadAndLogsInAgainOrLeavesTheApp() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
        Process server = FunctionTestHost.logInFromStart(main);
        SecurityManager system = System.getSecurityManager();
        try {
            pressBack(main);
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(FunctionTestHost.shows(exit.getWindow().getDecorView(), "確定要離開程式嗎？"));
            TextView relogin = exit.findViewById(IdRes.dialog_button_center);
            assertEquals("重新登入", relogin.getText().toString());
            assertTrue(relogin.isShown());
            for (int id : new int[] {IdRes.drateto_dialog_title, IdRes.dialog_button_confirm, IdRes.dialog_button_center, IdRes.dialog_button_cancel})
                assertTrue(((TextView) exit.findViewById(id)).getText().toString(), FunctionTestHost.readsWhole(exit.findViewById(id)));
            Fragment menu = FunctionTestHost.screen(main);
            relogin.performClick();
            // the login manager logs in again and opens a new menu
            FunctionTestHost.waitFor(() -> FunctionTestHost.screen(main) != menu && FunctionTestHost.screen(main) instanceof HomeEditMenu);
            assertTrue(FunctionTestHost.screen(main) != menu && FunctionTestHost.screen(main) instanceof HomeEditMenu);
            assertTrue(AppConfig.isLoggedIn());

            pressBack(main);
            // the app ends its process: the test's security manager stops the exit and tells its status
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                ShadowDialog.getLatestDialog().findViewById(IdRes.dialog_button_confirm).performClick();
                throw new AssertionError("the app did not end");
            } catch (SecurityException ended) {
                assertEquals("exit 0", ended.getMessage());
            }
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(system);
            server.destroy();
        }
    }
    /**
     * The back key on the menu that the bottom bar's home button opens over a pushed message asks the same question,
     * with the menu kept under it.
     */
    @Test
    public void theBackKeyOnTheMenuTheHomeButtonOpensAsksAndKeepsTheMenu() throws Exception {
        ActivityController<MyDrateto> controller = Robolectric.buildActivity(MyDrateto.class).setup().visible();
        MyDrateto main = controller.get();
        Process server = FunctionTestHost.logInFromStart(main);
        try {
            controller.pause().newIntent(new Intent().putExtra("EventType", "MailDC").putExtra("TYPE", "01").putExtra("SN", "7")).resume();
            ShadowLooper.idleMainLooper();
            // the bottom bar's home button (BUTTON_Code)
            MenuClickHandler.handleMenuClick(main, "BUTTOM_B1", "", main, null);
            ShadowLooper.idleMainLooper();
            Fragment menu = FunctionTestHost.screen(main);
            assertTrue(String.valueOf(menu), menu instanceof HomeEditMenu);
            pressBack(main);
            assertTrue(FunctionTestHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確定要離開程式嗎？"));
            assertTrue(String.valueOf(FunctionTestHost.screen(main)), FunctionTestHost.screen(main) == menu && menu.isVisible());
        } finally {
            server.destroy();
        }
    }
}
