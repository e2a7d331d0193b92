// Stand-in for the Play Billing SkuDetailsResponseListener (com.android.billingclient:billing).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
