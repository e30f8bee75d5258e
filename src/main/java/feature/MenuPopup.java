/*
 * Shows the function names from ActionHub.orders in a popup at an anchor view; a pick hands the
 * item's id back to ActionHub.orders to run it.
 */
package feature;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.drateto.variable.object.IFunction;

import action.ActionHub;

/** The trade functions' menu, shown at a view; a pick runs the function. */
public class MenuPopup {

    private final Activity activity;

    public MenuPopup(Activity activity) {
        this.activity = activity;
    }

    public void showAt(View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        String[] names = ActionHub.orders.getFunctionNames(activity);
        for (int i = 0; i < names.length; i++) {
            // The item id is the name's index, and that index is the value doMenuAction receives
            // on a pick.
            popup.getMenu().add(Menu.NONE, i, i, names[i]);
        }
        popup.setOnMenuItemClickListener(item -> {
            // The cast throws ClassCastException if the activity does not implement IFunction.
            ActionHub.orders.doMenuAction((IFunction) activity, activity, item.getItemId());
            return true;
        });
        popup.show();
    }
}
