// Stand-in for AdMob's InterstitialAd. No ad network is reachable here: every load answers
// onAdFailedToLoad, a() (is loaded) stays false and b() (show) has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Takes a second id and loadAd needs none; AdMob's InterstitialAd throws
        // IllegalStateException for both.
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "no ad network for " + adUnitId);
        // 2 is the network error code: no ad network is reachable here.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(2);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
