/*
 * Dagger Provider with one shared instance; get delegates to the static provideAuthService, which
 * returns AuthModule.provideAuthServiceA and throws NullPointerException if that is null.
 */
package provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthServiceProviderA implements Provider<AuthService> {
  private static final AuthServiceProviderA INSTANCE = new AuthServiceProviderA();

  public static AuthServiceProviderA getInstance() {
    return INSTANCE;
  }

  public static AuthService provideAuthService() {
    return Preconditions.checkNotNull(AuthModule.provideAuthServiceA(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AuthService get() {
    return provideAuthService();
  }
}
