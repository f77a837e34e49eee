/*
 * Stand-in for Play Billing: a store that cannot take payment here and answers unpaid. Only a
 * test's own call registers a product or a purchase in BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    private static final List<ProductDetails> registeredProductDetails = new ArrayList<>();
    private static final List<Purchase> registeredPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests: a product that the store offers from now on.
     */
    public static void registerProductDetails(ProductDetails productDetails) {
        registeredProductDetails.add(productDetails);
    }

    /**
     * For tests: a purchase that the store reports from now on.
     */
    public static void registerPurchase(Purchase purchase) {
        registeredPurchases.add(purchase);
    }

    public static void clearRegistrations() {
        registeredProductDetails.clear();
        registeredPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /**
     * Answers OK at once, on the calling thread, and never calls onBillingServiceDisconnected,
     * whereas Play Billing connects asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, "Connected"));
    }

    /**
     * Answers with the registered products that the query names.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails productDetails : registeredProductDetails) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (product.getProductId().equals(productDetails.getProductId())) {
                    found.add(productDetails);
                }
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, "Products found: " + found.size()), found);
    }

    /**
     * The product type in params is ignored, so every registered purchase comes back whatever its
     * type; the list is a copy, so later registrations do not change it.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(registeredPurchases));
    }

    /**
     * No payment can be taken here, so every flow ends unavailable with no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = result(BillingResponseCode.BILLING_UNAVAILABLE, "This store cannot take payment");
        purchasesUpdatedListener.onPurchasesUpdated(billingResult, null);
        return billingResult;
    }

    /**
     * Always answers OK without contacting anything, and no registered Purchase changes: its
     * isAcknowledged stays as constructed.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "Acknowledged"));
    }
}
