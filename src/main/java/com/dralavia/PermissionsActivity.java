/*
 * Chooses which runtime permissions to ask for, then hands the request to the
 * AgreeAuthorityActivity base class. When the base class reports the permissions granted, this
 * screen opens MyDrateto and closes itself. The permission list and title are set before
 * super.onCreate runs, and the layout is set after it.
 */
package com.dralavia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drateto.securities.phone.login.AgreeAuthorityActivity;
import com.drateto.variable.object.AppConfig;

/**
 * Requests runtime permissions and then opens MyDrateto.
 */
public class PermissionsActivity extends AgreeAuthorityActivity {
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onPermissionsGranted() {
        // finish() removes this screen from the back stack, so Back from MyDrateto does not return
        // to the permission prompt.
        startActivity(new Intent(this, MyDrateto.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is never
        // requested on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The rationale check is false before the first ask or after "don't ask again", and
            // true after a single denial. On API 33 with one earlier denial, only the phone
            // permissions are requested.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
                permissions = new String[]{
                        "android.permission.POST_NOTIFICATIONS",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.CALL_PHONE"};
            } else {
                permissions = new String[]{
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.CALL_PHONE"};
            }
        } else {
            permissions = new String[]{
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.CALL_PHONE"};
        }
        // Both permissions and title are assigned before super.onCreate, so they are already set
        // when the base class starts.
        title = AppConfig.appName;

        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.agree_authority_layout);
    }

}
