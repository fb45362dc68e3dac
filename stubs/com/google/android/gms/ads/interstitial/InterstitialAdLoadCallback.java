// Stand-in for the ads SDK's InterstitialAdLoadCallback (not the real SDK).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public interface InterstitialAdLoadCallback {
    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(LoadAdError loadAdError);
}
