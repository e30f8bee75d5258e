package login;

public class LoginLongClickListener {
}
