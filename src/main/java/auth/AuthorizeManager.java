package auth;

public class AuthorizeManager {
}
