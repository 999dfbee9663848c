// Stand-in for Google Play Billing: there is no store here, so it answers unpaid (no products, no purchase, no history).
package com.android.billingclient.api;

public class Purchase {
}
