package relogin;

/** Called when the user must log in again. */
public interface ReloginCallback {
}
