// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad is fetched or shown. loadAd posts
// onAdLoaded to the main looper (or onAdFailedToLoad with ERROR_CODE_NO_FILL while
// AdRequest.failLoads is set), after which isLoaded() is true; show() posts onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !AdRequest.failLoads;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Only onAdClosed is posted, while the Google SDK calls onAdOpened first.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
