/*
 * Dagger Provider with one shared instance; get delegates to the static provideAuthService, which
 * returns AuthModule.provideAuthServiceB and throws NullPointerException if that is null.
 */
package provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuthServiceProviderB implements Provider<AuthService> {
  private static final AuthServiceProviderB INSTANCE = new AuthServiceProviderB();

  public static AuthServiceProviderB getInstance() {
    return INSTANCE;
  }

  public static AuthService provideAuthService() {
    return Preconditions.checkNotNull(AuthModule.provideAuthServiceB(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AuthService get() {
    return provideAuthService();
  }
}
