package com.drateto.securities.object;

/** The login session's sign-in helper, as the host's login views receive it; FingerprintHelper is the full form. */
public interface SessionInfo extends FingerTouchHelper {
}
