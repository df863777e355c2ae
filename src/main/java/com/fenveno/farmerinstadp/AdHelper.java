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

    /** Keeps the config and starts each turn on a network it has on: AdMob first, else Facebook. */
    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
        bannerNetwork = adConfig.getEnabled() && adConfig.getVisible() ? 1 : adConfig.getExpanded() && adConfig.getChecked() ? 2 : 1;
        adPriority = adConfig.getEnabled() && adConfig.getSelected() ? 1 : adConfig.getExpanded() && adConfig.getHidden() ? 2 : 1;
    }
}
