package app.action;

import android.os.Bundle;

/** An activity that takes part in the quote-server login. */
public interface LoginHost {

    /** The login request to send; null keeps the given one. */
    Bundle modifyLoginBundle(Bundle bundle);

    void returnToLogin();

    void onLoginComplete(Bundle reply);

    void onGroupsSynced(Bundle groups);

    /** Returns true when the host took the login result itself. */
    boolean interceptLoginResult(Bundle result);
    /** Returns true when the login must not sync the custom groups of the reply. */
    boolean shouldSkipGroupSync(Bundle reply);
}
