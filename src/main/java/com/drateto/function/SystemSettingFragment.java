package com.drateto.function;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import storage.PreferenceStore;

/** Base of the settings screens with switches: keeps each switch in the app's settings and shows what it does. */
public class SystemSettingFragment extends BaseFragment {

    /** Message 3 shows a switch's description (obj) for the setting numbered arg1. */
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 3 && msg.obj != null && msg.obj.toString().length() > 0 && activity != null) {
            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    });

    /** Stores a switch's state in the app's settings. */
    void putBoolean(String key, boolean value) {
        PreferenceStore store = new PreferenceStore(activity);
        store.open();
        store.putBoolean(key, value);
    }
}
