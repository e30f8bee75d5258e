package observer;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

/** Receives what is posted on the observer bus for the types it registered. */
public interface StockChangeListener {
    void onNotification(EnumSet.ObserverType type, Bundle data, Bundle extra);
}
