package provider;

public interface AuthService {
}
