// Stand-in for the ads SDK's InitializationStatus (not the real SDK); it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
