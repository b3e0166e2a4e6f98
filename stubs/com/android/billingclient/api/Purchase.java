/* Stand-in for Play billing (com.android.billingclient.api), which no registry here serves:
 * the store owns no purchase here, so none is ever made. */
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public abstract String getSku();

    public abstract int getPurchaseState();

    public abstract String getOriginalJson();

    public abstract String getSignature();

    public abstract boolean isAcknowledged();

    public abstract String getPurchaseToken();

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
