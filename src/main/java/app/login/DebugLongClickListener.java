/*
 * Flips the app-wide debug level on a long press, saves the new level under "ShowDebug", then
 * copies it to NetLog and AppConfig and shows a short toast.
 */
package app.login;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.drateto.variable.object.AppConfig;

import app.net.NetLog;
import storage.PreferenceStore;

/** A long press on the settings title turns the app's debug log on or off ("ShowDebug"). */
public class DebugLongClickListener implements View.OnLongClickListener {

    private final Context context;

    public DebugLongClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        // Any level above 0 becomes 0 (off), and 0 or below becomes 1 (on), so a current level of
        // 2 turns debugging off.
        int level = NetLog.level > 0 ? 0 : 1;
        PreferenceStore settings = new PreferenceStore(context);
        settings.open();
        settings.putInt("ShowDebug", level);
        NetLog.level = level;
        AppConfig.debugLevel = level;
        Toast.makeText(context, "Debug " + (level > 0 ? "on" : "off"), Toast.LENGTH_SHORT).show();
        // Returning true marks the long press as handled.
        return true;
    }
}
