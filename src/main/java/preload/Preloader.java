package preload;

import android.content.Context;
import android.provider.Settings;

import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.DeviceInfo;

import app.util.PrefUtil;

/** Prepares the device id where the system no longer gives the IMEI (Android 10 and later). */
public class Preloader {

    public static void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            return;
        }
        PrefUtil.putString(context, AppConfig.regionCode + "MyIMEI", id);
        DeviceInfo.imei = id;
    }
}
