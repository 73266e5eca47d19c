/*
 * Holds one shared interstitial ad for the app, built from the application context and loaded on
 * request.
 */
package com.briravik.alberto.asistenteligafantasymarca.utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static InterstitialAd ad;

    public static void preloadAd(){
        ad = new InterstitialAd(App.getContext());
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        ad.loadAd(request);
    }

    public static InterstitialAd getAd(){
        if(ad == null) {
            preloadAd();
            // On the first call this only starts loading and returns null, so callers must check
            // for null.
            return null;
        }

        return ad;
    }
}
