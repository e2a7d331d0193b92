// Stand-in for the Mobile Ads InterstitialAd (play-services-ads): load always fails, so no
// interstitial ad exists.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError("No ads in this build (stand-in)"));
    }

    public abstract void show(Activity activity);
}
