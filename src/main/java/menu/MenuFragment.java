package menu;

/** A menu screen that sends the trade login request itself. */
public interface MenuFragment {
    /** Returns true when the request was sent. */
    boolean sendLoginTelegram();
}
