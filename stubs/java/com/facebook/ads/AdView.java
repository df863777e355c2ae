// Stand-in for the Facebook Audience Network SDK's banner AdView: a plain grey box with the word "Ad",
// as high as its AdSize. No ad is fetched: loadAd posts onAdLoaded to the main looper (or onError
// with code 1001 "No fill" while com.google.android.gms.ads.AdRequest.failLoads is set); destroy
// stops callbacks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private boolean destroyed;

    /**
     * placementId is ignored here; the SDK uses it to choose the ad to fetch.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public AdViewLoadConfig buildLoadAdConfig() { return new AdViewLoadConfig(); }

    public void loadAd(AdViewLoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || config.listener == null) return;
            if (com.google.android.gms.ads.AdRequest.failLoads) config.listener.onError(this, new AdError(1001, "No fill"));
            else config.listener.onAdLoaded(this);
        });
    }

    @Override
    public void destroy() { destroyed = true; }

    /** The load settings; it is its own builder. */
    public static class AdViewLoadConfig {
        AdListener listener;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() { return this; }
    }
}
