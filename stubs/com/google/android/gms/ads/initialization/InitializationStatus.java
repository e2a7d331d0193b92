// Stand-in for the Mobile Ads InitializationStatus (play-services-ads): there are no adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus(no ad adapters: stand-in)";
    }
}
