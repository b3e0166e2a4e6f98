/* Stand-in for Play billing (com.android.billingclient.api), which no registry here serves:
 * the response code of a billing call. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
