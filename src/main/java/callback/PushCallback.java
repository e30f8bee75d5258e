package callback;

/** A listener of the quote pushes of a list screen. */
public interface PushCallback {
}
