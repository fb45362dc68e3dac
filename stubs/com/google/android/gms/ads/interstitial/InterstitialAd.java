// Stand-in for the ads SDK's InterstitialAd (not the real SDK): every load gives an ad on the main
// looper; show() counts the ad in mostrados and then reports it shown and dismissed, on the main
// looper, so the caller goes on as if the user had closed it.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    /** Ads shown since the process started (tests may read and reset it). */
    public static int mostrados;

    private FullScreenContentCallback callback;

    /**
     * Ignores adUnitId and never fails, unlike the real SDK's onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        mostrados++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
