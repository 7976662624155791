/*
 * Loads a full-screen interstitial through the Google Mobile Ads SDK and reports each stage to the
 * caller's AdCallback. The static PhotoFrameApplication.adsEnabled flag gates the whole path. When
 * it or the caller's showAd is false, the caller hears onAdDismissed at once and can go straight
 * on. Otherwise loading is signalled and the ad is requested. On load, the flag is cleared just
 * before show and is set true again only if showing fails.
 */
package com.eldevan.photoframe;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and shows the interstitial ad between the editor and the next screen.
 */
public class AdManager {
    /**
     * Ad unit passed unchanged to the one load call below.
     */
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static AdManager instance;

    public interface AdCallback {
        void onAdLoaded(InterstitialAd interstitialAd);

        void onAdLoading();

        void onAdDismissed();

        void onAdFailed();
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * With no ad wanted or ads turned off the callback is dismissed at once; otherwise an
     * interstitial is loaded and shown, and ads stay off while it is on screen.
     */
    public void showInterstitial(Activity activity, AdCallback callback, boolean showLoading, boolean showAd) {
        // Either switch being off means no load at all, and onAdDismissed is the caller's cue to
        // continue.
        if (!showAd || !PhotoFrameApplication.adsEnabled) {
            callback.onAdDismissed();
            return;
        }
        if (showLoading) {
            callback.onAdLoading();
        }
        // The load is asynchronous, and one of the two methods below runs later, so nothing after
        // this call may assume an ad exists.
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The caller hears of the loaded ad before it is shown.
                callback.onAdLoaded(interstitialAd);
                // The content callback is attached before show, so a dismissal or a show failure
                // is always caught.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        callback.onAdDismissed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        PhotoFrameApplication.adsEnabled = true;
                        callback.onAdFailed();
                    }
                });
                // Cleared before show, so later showInterstitial calls skip ads; only the
                // show-failure path below sets it back to true.
                PhotoFrameApplication.adsEnabled = false;
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A load failure leaves adsEnabled unchanged.
                callback.onAdFailed();
            }
        });
    }
}
