package menu;

import android.app.Activity;

import com.drateto.variable.object.IFunction;

/** The host's menus around the custom lists. */
public class MenuHelper {

	/** Rebuilds the host's side menu once the user's lists were replaced by the synced ones. */
	public static void openMenu(Activity activity, String userKey, String stockGroups) {
		if (activity instanceof IFunction) {
			((IFunction) activity).resetMenu();
		}
	}
}
