// Stand-in for the ads SDK's AdError (not the real SDK); the stand-in ads never fail.
package com.google.android.gms.ads;

public class AdError {
}
