// Stand-in for AdMob's AdListener: a() is called when an ad has loaded, onAdFailedToLoad when none
// could be had.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
