/* Stand-in for the Play licence check (com.google.android.vending.licensing), which no registry
 * here serves:
 * no licence server answers, so the policy holds no expansion file address. */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void resetPolicy() {
    }

    public int getExpansionURLCount() {
        return 0;
    }

    public String getExpansionURL(int index) {
        return null;
    }
}
