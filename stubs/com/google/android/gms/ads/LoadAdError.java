// Stand-in for the ads SDK's LoadAdError (not the real SDK); the stand-in ads always load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
