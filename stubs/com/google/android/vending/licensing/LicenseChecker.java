/* Stand-in for the Play licence check (com.google.android.vending.licensing), which no registry
 * here serves:
 * the licence server always refuses. */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    // the reason given with every refusal
    private static final int NOT_LICENSED = 1;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
