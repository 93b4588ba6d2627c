package com.torteren.applock.apppasswordlock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Ads through the Facebook SDK: one interstitial shared by all screens, and banners added to a
 * container.
 */
public class AdManager {
    /**
     * Static, so every AdManager shares one interstitial; each createAd replaces it.
     */
    static InterstitialAd interstitialAd;

    /**
     * The context is held by the listener so the next ad can be loaded after a dismissal.
     */
    public void createAd(final Context context) {
        interstitialAd = new InterstitialAd(context, context.getString(R.string.intersial_id));
        // Set before loadAd so no load event is missed.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A shown interstitial cannot be shown again: load the next one.
                createAd(context);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load is only logged; isAdLoaded stays false, so DisplayAd shows nothing
                // until createAd runs again.
                Log.e("AdManager", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial made by createAd, only once it has loaded.
     */
    public void DisplayAd(Context context) {
        // Null before the first createAd, and not yet loaded right after it.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    public void loadBannerAd(Context context, LinearLayout container) {
        // A new banner every call: calling twice on one container adds two banners.
        AdView adView = new AdView(context, context.getString(R.string.banner_adid), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }

    /**
     * The SDK's native ad is not used: the same banner view goes in the native ad container.
     */
    public void loadNativeAd(Context context, Activity activity, LinearLayout container) {
        loadBannerAd(context, container);
    }
}
