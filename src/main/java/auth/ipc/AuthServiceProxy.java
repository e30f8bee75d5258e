package auth.ipc;

import android.os.IBinder;

/** Reaches an IAuthService in another process through its binder. */
public class AuthServiceProxy extends BinderInterface implements IAuthService {
	public AuthServiceProxy(IBinder binder) {
		super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
	}
}
