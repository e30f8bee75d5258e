package router;

import android.app.Activity;
import android.content.Context;

import action.ActionRequest;
import action.ActionResult;

/** Routes the trade library's action requests to the app's modules. */
public class ModuleRouter {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** No module of this app handles action requests: the answer is null, "not handled". */
    public static ActionResult route(Activity activity, ActionRequest request) {
        return null;
    }
}
