// Stand-in for the Google Mobile Ads interstitial; the code only declares fields of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
