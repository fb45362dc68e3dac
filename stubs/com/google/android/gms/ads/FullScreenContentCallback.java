// Stand-in for the ads SDK's FullScreenContentCallback (not the real SDK): what a shown ad reports.
package com.google.android.gms.ads;

public interface FullScreenContentCallback {
    void onAdShowedFullScreenContent();

    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);
}
