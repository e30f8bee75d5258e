package app.popup;

/** Told when a popup is dismissed. */
public interface PopupCallback {
}
