package auth.ipc;

import android.os.IInterface;

/** The Google auth service's binder interface, as this client reaches it. */
public interface IAuthService extends IInterface {
}
