package provider;

/** Stand-in for the sign-in service module: hands out the app's two AuthService instances. */
public final class AuthModule {
  private static final AuthService SERVICE_A = new AuthService() {};
  private static final AuthService SERVICE_B = new AuthService() {};

  public static AuthService provideAuthServiceA() {
    return SERVICE_A;
  }

  public static AuthService provideAuthServiceB() {
    return SERVICE_B;
  }
}
