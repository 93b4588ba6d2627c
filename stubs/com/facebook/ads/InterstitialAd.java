// Stand-in for the Facebook Audience Network SDK interstitial ad. It never touches the network: a
// load answers onError (no ad to show) on the main thread, so there is never anything to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Fixed false; the real one shows a loaded ad.
     */
    public boolean show() {
        return false;
    }
}
