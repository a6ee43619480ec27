/*
 * Fills two banner slots and an occasional full-screen ad, falling back to a StartApp ad when the
 * Google ad fails. Each banner method finds a Google AdView and a StartApp Banner in the given
 * activity, loads the first, and its listener then shows whichever view has an ad. A static click
 * counter gates loadInterstitial; incrementClickCount raises it, and the interstitial listener
 * resets it after showing or failing. The interstitial and the StartApp fallback sit in static
 * fields that the listener reads later.
 */
package me.apps.musicloadervk.helpers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

import me.apps.musicloadervk.R;

public class AdsHelper {

    static InterstitialAd interstitialAd;
    static StartAppAd startAppAd;

    public static int clickCount = 0;

    public static void loadBottomBanner(Activity activity) {
        final AdView bottomBanner = (AdView) activity.findViewById(R.id.bottom_banner);
        final Banner startAppBanner = (Banner) activity.findViewById(R.id.bottom_startapp_banner);

        // The same five strings go through the builder's b method in all three requests, so a
        // change to the list must be made in each.
        AdRequest bottomRequest = new AdRequest.Builder()
                .b("B3EEABB8EE11C2BE770B684D95219ECB")
                .b("860DFF055E61DABC62D4579580BFDC66")
                .b("D16275357F45039D57B79605CF3988ED")
                .b("4DEE7F45606894E1FE4FF8E95D9688ED")
                .b("B15A19F5D41B647E099C00DC996F6E0B")
                .build();
        bottomBanner.loadAd(bottomRequest);

        // On failure the Google view is hidden and the StartApp banner shown, and the other
        // callback does the reverse, so after either fires only one of the two views is visible.
        bottomBanner.setAdListener(new AdListener() {
            @Override
            public void a() {
                bottomBanner.setVisibility(View.VISIBLE);
                startAppBanner.setVisibility(View.GONE);
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bottomBanner.setVisibility(View.GONE);
                startAppBanner.setVisibility(View.VISIBLE);
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    public static void loadPlayerBanner(Activity activity) {
        final AdView playerBanner = (AdView) activity.findViewById(R.id.player_banner_new);
        final Banner playerStartAppBanner = (Banner) activity.findViewById(R.id.player_startapp_banner_new);

        AdRequest playerRequest = new AdRequest.Builder()
                .b("B3EEABB8EE11C2BE770B684D95219ECB")
                .b("860DFF055E61DABC62D4579580BFDC66")
                .b("D16275357F45039D57B79605CF3988ED")
                .b("4DEE7F45606894E1FE4FF8E95D9688ED")
                .b("B15A19F5D41B647E099C00DC996F6E0B")
                .build();
        playerBanner.loadAd(playerRequest);

        playerBanner.setAdListener(new AdListener() {
            @Override
            public void a() {
                playerBanner.setVisibility(View.VISIBLE);
                playerStartAppBanner.setVisibility(View.GONE);
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                playerBanner.setVisibility(View.GONE);
                playerStartAppBanner.setVisibility(View.VISIBLE);
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    public static void loadInterstitial(final Activity activity, final StartAppAd ad) {
        // This is stored even when no interstitial is loaded, so the failure callback of an
        // earlier request uses the most recently passed StartAppAd.
        startAppAd = ad;

        // Example: after five calls to incrementClickCount the count is 5, so a new interstitial
        // is built and loaded here; at 4 this call only stores the StartAppAd.
        if(clickCount >= 5) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.fullscreen_banner_ad_unit_id));
            AdRequest request = new AdRequest.Builder()
                    .b("B3EEABB8EE11C2BE770B684D95219ECB")
                    .b("860DFF055E61DABC62D4579580BFDC66")
                    .b("D16275357F45039D57B79605CF3988ED")
                    .b("4DEE7F45606894E1FE4FF8E95D9688ED")
                    .b("B15A19F5D41B647E099C00DC996F6E0B")
                    .build();
            interstitialAd.loadAd(request);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void a() {
                    // Only when interstitialAd.a() returns true is b() called and the counter
                    // reset; otherwise clickCount stays at 5 or more, so the next loadInterstitial
                    // call builds another interstitial.
                    if(interstitialAd.a()) {
                        interstitialAd.b();
                        clickCount = 0;
                        Log.w("FullscreenAD", "SUCCESS");
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    startAppAd.showAd();
                    startAppAd.loadAd();
                    clickCount = 0;
                    Log.w("FullscreenAD", "FAILED");
                }
            });
        }
    }

    /**
     * The count has no upper bound and keeps rising until an interstitial callback resets it.
     */
    public static void incrementClickCount() {
        clickCount++;
        Log.w("clickCount", String.valueOf(clickCount));
    }
}
