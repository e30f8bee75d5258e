package app.popup;

/** What a popup controller is handed to report back to its host. */
public interface PopupCallback {
}
