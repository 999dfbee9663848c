// Stand-in for Google Play Billing: there is no store here, so it answers unpaid (no products, no purchase, no history).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
