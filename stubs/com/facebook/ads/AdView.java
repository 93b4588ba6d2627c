// Stand-in for the Facebook Audience Network SDK banner view. It never touches the network: a load
// answers onError (no ad to show) on the main thread, after the caller has had the chance to set
// its listener. With no ad it holds nothing, so, like a banner with no ad, it takes no room.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // placementId and adSize are ignored, unlike in the real SDK.
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(AdView.this, new AdError(1001, "No fill"));
                }
            }
        });
    }
}
