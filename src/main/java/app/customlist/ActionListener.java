/*
 * Callback that receives a named action with its Bundle data and source object.
 */
package app.customlist;

import android.content.Context;
import android.os.Bundle;

public interface ActionListener {
    void onComplete(Context context, String action, Bundle data, Object source);
}
