/*
 * Single-method hook that sets up an object with an Android Context.
 */
package app.customlist;

import android.content.Context;

public interface Initializer {
    void initialize(Context context);
}
