// Stand-in for AdMob's AdRequest and its Builder (b(device) adds a test device). No ad network is
// reachable here, so a request carries nothing that is sent anywhere.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        /**
         * Ignores the device id, unlike AdMob's builder, which records it.
         */
        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
