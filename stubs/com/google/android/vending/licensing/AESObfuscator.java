/* Stand-in for the Play licence check (com.google.android.vending.licensing), which no registry
 * here serves:
 * nothing is stored, so nothing is obfuscated. */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
