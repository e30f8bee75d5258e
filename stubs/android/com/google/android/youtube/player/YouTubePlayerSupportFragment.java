/*
 * Stand-in for the YouTube Android Player API's player fragment (no registry serves it, and the player service
 * is not on this host): initializing it always reports that the service is missing.
 */
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
