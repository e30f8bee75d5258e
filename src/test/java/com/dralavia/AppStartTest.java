package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.homepage.HomeEditMenu;
import com.drateto.function.FunctionTestHost;
import com.drateto.function.LoginManagerFragment;
import com.drateto.function.PersonalMessageDetailFragment;
import com.drateto.function.kotlin.subbrokerage.SubBrokerageOrder;

/** The start: the launcher, its permissions granted, opens MyDrateto, whose first screen is the risk agreement. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The start connected the quote servers of its setting: the next test starts without them. */
    @After
    public void closeQuoteServers() {
        FunctionTestHost.closeQuoteServers();
    }

    @Test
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
}
