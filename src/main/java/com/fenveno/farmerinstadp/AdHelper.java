package com.fenveno.farmerinstadp;

import android.content.Context;

import app.db.AdConfig;

/**
 * Process-wide ad state: the stored ad config and the two networks the screens take turns with.
 * bannerNetwork names the network of the next banner and interstitialNetwork that of the next
 * interstitial; 1 is AdMob and 2 is Facebook.
 */
public class AdHelper {

    Context context;
    AdConfig adConfig;

    /**
     * Both turns start on 1 (AdMob) until setAdConfig chooses from the config.
     */
    public int bannerNetwork = 1;
    public int interstitialNetwork = 1;

    public AdHelper(Context context) {
        this.context = context;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    /** Keeps the config and starts each turn on a network it has on: AdMob first, else Facebook. */
    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
        // If neither network has this placement on, the turn falls back to 1. Example: AdMob off
        // and Facebook banner on gives 2.
        bannerNetwork = adConfig.isAdmobEnabled() && adConfig.isAdmobBannerEnabled() ? 1 : adConfig.isFacebookEnabled() && adConfig.isFacebookBannerEnabled() ? 2 : 1;
        interstitialNetwork = adConfig.isAdmobEnabled() && adConfig.isAdmobInterstitialEnabled() ? 1 : adConfig.isFacebookEnabled() && adConfig.isFacebookInterstitialEnabled() ? 2 : 1;
    }
}
