package auth.ipc;

public interface IAuthService {
}
