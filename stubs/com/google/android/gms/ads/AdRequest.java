// Stand-in for the ad service's AdRequest. The ad service is not rebuilt: a request carries
// nothing and no ad is ever asked for.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {

        /**
         * Ignores the device id, which the real builder records.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
