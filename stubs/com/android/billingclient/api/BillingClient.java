// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which no
// registry here serves. It answers unpaid, at once, on the caller's thread: the connection is
// set up, purchases come back OK and empty, SKU details and the billing flow answer
// BILLING_UNAVAILABLE. Only a test, through its BillingTestHook, makes it paid: then it reports
// a purchased subscription, answers SKU details for the asked SKUs (dearer in the order asked)
// and the billing flow reports the bought SKU as purchased.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    // Set only by the tests' BillingTestHook.
    static volatile boolean purchased;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!purchased) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < params.skusList.size(); i++) {
            long micros = (i + 1) * 1_990_000L;
            details.add(new SkuDetails(params.skusList.get(i), String.format(Locale.US, "%.2f USD", micros / 1e6), micros));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!purchased) {
            BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
            purchasesUpdatedListener.onPurchasesUpdated(result, null);
            return result;
        }
        BillingResult result = new BillingResult(BillingResponseCode.OK);
        purchasesUpdatedListener.onPurchasesUpdated(result, Collections.singletonList(testPurchase(params.skuDetails.getSku())));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                purchased ? Collections.singletonList(testPurchase("subscription")) : Collections.emptyList());
    }

    private static Purchase testPurchase(String sku) {
        return new Purchase(Purchase.PurchaseState.PURCHASED, "test-hook-" + sku);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
