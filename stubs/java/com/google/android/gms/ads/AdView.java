// Stand-in for the Google Mobile Ads SDK's banner AdView: a plain grey box with the word "Ad", as
// high as its AdSize. No ad is fetched: loadAd posts onAdLoaded to the main looper (or
// onAdFailedToLoad with AdRequest.failCode while AdRequest.failLoads is set); destroy stops callbacks.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener listener;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /** The request of the last loadAd, so tests can read its extras. */
    public AdRequest getAdRequest() { return request; }

    /**
     * Loads with no ad unit id or size set, where the Google SDK throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (AdRequest.failLoads) listener.onAdFailedToLoad(new LoadAdError(AdRequest.failCode));
            else listener.onAdLoaded();
        });
    }

    /** Nothing refreshes in the stand-in, so pause and resume have nothing to stop or restart. */
    public void pause() {}

    public void resume() {}

    public void destroy() { listener = null; }
}
