package com.fenveno.farmerinstadp;

import android.content.Context;

import app.db.AdConfig;

/**
 * Process-wide ad state: the stored ad config and the two networks the screens take turns with.
 * bannerNetwork names the network of the next banner and adPriority that of the next
 * interstitial; 1 is AdMob and 2 is Facebook.
 */
public class AdHelper {

    Context context;
    AdConfig adConfig;

    public int bannerNetwork = 1;
    public int adPriority = 1;

    public AdHelper(Context context) {
        this.context = context;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }
}
