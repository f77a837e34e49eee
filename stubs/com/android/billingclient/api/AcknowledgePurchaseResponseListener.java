/*
 * Stand-in for Play Billing: a store that cannot take payment here and answers unpaid. Only a
 * test's own call registers a product or a purchase in BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
