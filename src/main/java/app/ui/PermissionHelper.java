/*
 * Decides which callback a permission request gets: granted below Android M or when already held,
 * otherwise rationale, a first request, or blocked. A per-permission flag in PreferenceStore,
 * keyed by the permission string, records whether the single allowed request has been used.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import storage.PreferenceStore;

/**
 * Permission request helper for Android 6.0+
 */

public class PermissionHelper {

    PreferenceStore store;
    Context context;

    public PermissionHelper(Context context) {
        this.context = context;
        store = new PreferenceStore(context);
        store.load();
    }

    private boolean hasRequested(String permission) {
        // Defaults to true, meaning no request has been made yet for this permission.
        return store.getBoolean(permission, true);
    }

    private void setRequested(String permission, boolean requested) {
        store.putBoolean(permission, requested);
    }

    private boolean needsPermission(Context context, String permission) {
        return supportsRuntimePermissions() &&
                ContextCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED;
    }

    public void request(String permission, PermissionCallback callback) {
        if (needsPermission(context, permission)) {
            // The cast needs context to be an AppCompatActivity, otherwise it throws
            // ClassCastException.
            if (ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, permission)) {
                // Report back
                callback.onShowRationale();
            } else if (hasRequested(permission)) {
                // Cleared before onRequest, so a later call without rationale reports onBlocked
                // instead.
                setRequested(permission, false);
                callback.onRequest();
            } else {
                // show blocked
                callback.onBlocked();
            }
        } else {
            // Report back
            callback.onGranted();
        }

    }

    public boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public interface PermissionCallback {
        void onRequest();

        void onGranted();

        void onShowRationale();

        void onBlocked();
    }
}
