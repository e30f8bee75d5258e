/*
 * Stand-in for the ad service's state (ads are not rebuilt here): what the home screen's ad views report and
 * the screens reset. Only the members the app calls.
 */
package app.ad;

public final class AdStatus {
    public static final int NOT_AVAILABLE = -1;
    public static final int COLLAPSED = 0;
    public static final int EXPANDED = 1;

    private static final AdStatus INSTANCE = new AdStatus();

    private AdStatus() {
    }

    public static AdStatus getInstance() {
        return INSTANCE;
    }

    public void clear() {
    }

    public void release() {
    }

    public void reset() {
    }
}
