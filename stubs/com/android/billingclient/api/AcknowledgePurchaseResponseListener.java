/* Stand-in for Play billing (com.android.billingclient.api), which no registry here serves. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
