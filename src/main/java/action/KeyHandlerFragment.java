package action;

import android.view.KeyEvent;

/** A screen that handles keys itself and can switch to a market. */
public interface KeyHandlerFragment {
    boolean onKeyDown(int keyCode, KeyEvent event);

    void selectMarket(String marketType);
}
