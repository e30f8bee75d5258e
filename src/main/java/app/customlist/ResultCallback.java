/*
 * Receives a result Bundle and an integer status from a data request.
 */
package app.customlist;

import android.os.Bundle;

/**
 * 結果回調介面。
 */
public interface ResultCallback {
    void onResult(Bundle bundle, int status);
}
