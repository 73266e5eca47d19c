// Stand-in for the ad service's banner view: an empty View that a layout inflates.
// The ad service is not rebuilt; loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the real view, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
