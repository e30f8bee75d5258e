/*
 * Stand-in for the YouTube Android Player API (no registry serves it; the player is Google's app on a device).
 * Only the members the app calls, under the names it calls them.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** Releases the player. */
    void release();

    /** Loads and plays the video of this id. */
    void loadVideo(String videoId);

    /** Enters or leaves fullscreen. */
    void setFullscreen(boolean fullscreen);

    /** Sets the listener told when fullscreen changes. */
    void setOnFullscreenListener(OnFullscreenListener listener);

    /** Sets the fullscreen control flags. */
    void setFullscreenControlFlags(int flags);

    void setPlayerStyle(PlayerStyle style);

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    interface Provider {
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
