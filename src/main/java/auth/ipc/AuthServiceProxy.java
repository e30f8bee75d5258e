package auth.ipc;

public class AuthServiceProxy {
}
