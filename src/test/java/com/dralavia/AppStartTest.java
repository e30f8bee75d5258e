package com.dralavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.NetworkManager;

/** The start: the launcher, its permissions granted, opens MyDrateto, whose first screen is the risk agreement. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The start connected the quote servers of its setting: the next test starts without them. */
    @After
    public void closeQuoteServers() {
        NetworkManager manager = NetworkManager.getInstance();
        manager.removeServer("S");
        manager.removeServer("P");
        manager.setServerIpMap(new Hashtable<>());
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
    public void agreeingToTheRiskAgreementOpensTheChargeScreen() {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView()
                .findViewById(R.id.button01).performClick();
        ShadowLooper.idleMainLooper();
        Fragment next = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(next), next instanceof com.drateto.function.ChargeSettingFragment);
    }
}
