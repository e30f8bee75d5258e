package app.popup;

/** Shows and hides a popup. */
public interface PopupController {
}
