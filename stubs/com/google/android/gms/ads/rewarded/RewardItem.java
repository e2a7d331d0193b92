// Stand-in for the Mobile Ads RewardItem (play-services-ads).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
