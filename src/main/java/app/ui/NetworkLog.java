package app.ui;

import android.util.Log;

/**
 * 網路模式定義，debug訊息可改變顯示與否。
 * 
 */
public class NetworkLog {
    static public int level;
    
    /**
     * 發佈debug訊息。
     * 
     * @param message
     */
    static public void debug(String message) {
        log("DratetoNetwork", message);
    }
    
    /**
     * 發佈debug訊息。
     * 
     * @param tag
     * @param message
     */
    static public void log(String tag, String message) {
        // DEBUG
        if ((level & 0x02) > 0) {
            // Only bit 0x02 of level enables output: level 2 or 3 logs, while 0 or 1 does not.
            Log.d(tag, message);
        }
    }
}
