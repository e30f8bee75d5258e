package app.callback;

import android.content.Intent;

/** Receives the activity results that BaseActivity passes on. */
public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
