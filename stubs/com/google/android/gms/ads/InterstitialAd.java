// Stand-in for the ad service's interstitial ad. The ad service is not rebuilt: no ad is ever
// loaded, so isLoaded answers false and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, unlike the real one once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
