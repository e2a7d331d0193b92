// Stand-in for the Mobile Ads RewardedAd (play-services-ads): load always fails, so no rewarded
// ad exists and no reward is ever granted.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError("No ads in this build (stand-in)"));
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
