package provider;

/** The Google auth service that the providers hand out. */
public interface AuthService {
}
