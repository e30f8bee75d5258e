package relogin;

public interface ReloginCallback {
}
