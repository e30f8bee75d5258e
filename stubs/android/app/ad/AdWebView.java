/*
 * Stand-in for the ad service's web view (ads are not rebuilt here): a WebView that shows an ad page the app
 * saved and animates its height when the ad is expanded or collapsed.
 */
package app.ad;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AdWebView extends WebView {
    private String mId;
    private int adsPos;
    private boolean isBody;
    private AdInterface adsInterface;

    public AdWebView(Context context) {
        super(context);
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public void setAdsPos(int adsPos) {
        this.adsPos = adsPos;
    }

    public void setIsBody(boolean isBody) {
        this.isBody = isBody;
    }

    public void setAdsInterface(AdInterface adsInterface) {
        this.adsInterface = adsInterface;
    }

    /** Called when the page of this ad comes into view. */
    public void onPageShown() {
    }

    /** Animates the height of the given container to height, keeping its width. */
    public void animateHeight(final View container, float width, int height, long duration) {
        final ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) return;
        params.width = (int) width;
        ValueAnimator animator = ValueAnimator.ofInt(container.getHeight(), height);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            params.height = (Integer) a.getAnimatedValue();
            container.setLayoutParams(params);
        });
        animator.start();
    }
}
