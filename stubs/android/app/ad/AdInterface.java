/*
 * Stand-in for the ad service's callbacks from an ad page (ads are not rebuilt here).
 */
package app.ad;

public interface AdInterface {
    void onLinkClick(String url);

    /** Expands or collapses the ad body; returns the new AdStatus. */
    int onToggle();

    void onClose();
}
