/*
 * Connects to the auth service over Android IPC through the GmsClient base class. The base class
 * uses the start action and descriptor returned here to find and bind the service, then passes the
 * binder it gets to createServiceInterface to obtain a callable interface. The same Bundle,
 * created empty in the constructor, is returned as the extra arguments of every service request.
 */
package auth.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.GmsClient;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.AuthProxyOptions;

public final class AuthServiceClient extends GmsClient {
  private final Bundle extras;

  public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings, AuthProxyOptions options,
      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
    if (options != null) {
      // Only a null options value is accepted; any non-null value makes construction fail with
      // NoSuchMethodError.
      throw new NoSuchMethodError();
    }
    this.extras = new Bundle();
  }

  @Override
  protected final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.internal.IAuthService";
  }

  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.auth.service.START";
  }

  @Override
  public final int getMinApkVersion() {
    return 12451000;
  }

  @Override
  public final boolean requiresSignIn() {
    ClientSettings settings = getClientSettings();
    // Sign-in is required only when the client settings hold a non-empty account name and at least
    // one scope applies to Auth.PROXY_API; if either is missing the result is false.
    return !TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(Auth.PROXY_API).isEmpty();
  }

  @Override
  protected final IInterface createServiceInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    // A binder from the same process yields its local IAuthService directly; any other binder gets
    // its calls routed through an AuthServiceProxy that wraps it.
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
    if (queryLocalInterface instanceof IAuthService) {
      return (IAuthService) queryLocalInterface;
    }
    return new AuthServiceProxy(iBinder);
  }

  @Override
  protected final Bundle getGetServiceRequestExtraArgs() {
    return this.extras;
  }
}
