// Stand-in for AdMob's AdView: an empty banner slot. No ad network is reachable here, so every
// load answers onAdFailedToLoad and AdsHelper's StartApp banner takes the slot.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fails every time without trying a network, unlike AdMob's AdView, which requests an ad.
     */
    public void loadAd(AdRequest request) {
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
}
