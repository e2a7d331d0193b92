// Stand-in for the Mobile Ads AdLoadCallback (play-services-ads). The stand-in ads never load,
// so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
