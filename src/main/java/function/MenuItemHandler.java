package function;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

/** Handles the trade menu: its menu codes and the screens of its event types. */
public abstract class MenuItemHandler {

    /** Asks the server again for the state of the user's accounts. */
    public abstract void refreshAccountState();

    /** The screen of a trade event type, or null when the type is not a trade screen. */
    public abstract Fragment createFragment(Activity activity, EnumSet.EventType type);

    /** Returns true when the menu code was handled here. */
    public abstract boolean onMenuItemSelected(Activity activity, String menuItem, String menuText,
            IFunction function, Bundle config);
}
