package app.observer;

/** Told when a popup is dismissed or closed. */
public interface DismissCallback {
    void onDismissed();
}
