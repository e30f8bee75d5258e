package startup;

import android.content.Context;

import storage.FileStorage;

/** Sets up again, for an activity restored after its process ended, what the app's files need. */
public class AppInitializer {

    public static void init(Context context) {
        FileStorage.init(context, context.getResources().getBoolean(com.dralavia.R.bool.encrypt));
    }
}
