// Test-only switch of the Play Billing stand-in (stubs/.../BillingClient). It lies among the tests
// alone, so the app always runs unpaid. While set, BillingClient reports a purchased subscription,
// answers SKU details and completes the billing flow with a purchase. A test that sets it clears it.
package com.android.billingclient.api;

public final class BillingTestHook {
    private BillingTestHook() {
    }

    public static void setPurchased(boolean purchased) {
        BillingClient.purchased = purchased;
    }
}
