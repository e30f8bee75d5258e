/*
 * Stand-in for Firebase Analytics (no registry here serves it, and its back end is Google's): an instance per
 * app that sends nothing anywhere. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
