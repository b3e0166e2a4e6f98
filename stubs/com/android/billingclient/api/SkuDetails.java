/* Stand-in for Play billing (com.android.billingclient.api), which no registry here serves:
 * the product that a query names. */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
