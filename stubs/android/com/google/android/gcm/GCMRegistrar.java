/*
 * Stand-in for the GCM client library's registrar (no registry serves it, and Google's GCM service is gone):
 * it keeps the registration state on the device and never reaches a push server, so no registration id is ever
 * issued. Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFS = "gcm_standin";

    private GCMRegistrar() {
    }

    /** Checks that the device can use GCM: nothing to check without the service. */
    public static void checkDevice(Context context) {
    }

    /** Checks the app's manifest for the GCM receiver: nothing to check without the service. */
    public static void checkManifest(Context context) {
    }

    /** The registration id the push server gave; empty while none was given. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    /** Records the sender ids the app registers with; the push server that would answer is not there. */
    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString("senders", String.join(",", senderIds)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
