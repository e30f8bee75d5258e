package com.drateto.securities.object;

/** What a login view is handed for fingerprint sign-in; FingerprintHelper is the full form. */
public interface FingerTouchHelper {
}
