// Test hook of the Play Billing stand-in (see BillingClient). Only test code calls it; the app
// never does, so the app always runs unpaid. While set, BillingClient reports a purchased
// subscription, answers SKU details and completes the billing flow with a purchase. The flag is
// static: a test that sets it clears it when done.
package com.android.billingclient.api;

public final class BillingTestHook {
    static volatile boolean purchased;

    private BillingTestHook() {
    }

    public static void setPurchased(boolean purchased) {
        BillingTestHook.purchased = purchased;
    }
}
