/* Stand-in for the Play licence check (com.google.android.vending.licensing), which no registry
 * here serves. */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int reason);
}
