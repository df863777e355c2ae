/*
 * Stores advertising settings in a Serializable bean: AdMob and Facebook on/off flags for several
 * placement kinds, a flag for online frames, two integer limits, a short URL and an update time.
 * Values go in only through setters and come out through is or get accessors that return the
 * stored field unchanged. No method derives one value from another. The setters grouped under the
 * existing note below have no field and no getter, so their values are lost when the object is
 * written and read back.
 */
package app.db;

import java.io.Serializable;

/**
 * Serializable bean. The Boolean flags start as false and intervalMinutes and maxAdFailures start
 * at 0, so a new instance returns no null flag until a setter is given null.
 */
public class AdConfig implements Serializable {
    /**
     * tinyUrl and lastUpdateTime stay null until their setters run, so getTinyUrl and
     * getLastUpdateTime return null before then.
     */
    String tinyUrl                      = null;
    String lastUpdateTime               = null;

    /**
     * These flags are boxed rather than primitive, so a setter given null stores null. The
     * is-getter then returns null, and a caller that unboxes it in a condition gets a
     * NullPointerException.
     */
    Boolean admobEnabled                = false;
    Boolean admobBannerEnabled          = false;
    Boolean admobInterstitialEnabled    = false;
    Boolean admobMrectEnabled           = false;

    Boolean facebookEnabled             = false;
    Boolean facebookBannerEnabled       = false;
    Boolean facebookInterstitialEnabled = false;
    /**
     * This flag is declared among the Facebook flags but is not one of them; its setter stands
     * apart from the other flag setters, just below the constructor.
     */
    Boolean onlineFramesAvailable       = false;

    /**
     * These are primitive ints whose setters do no range check, so zero, a negative number or any
     * other int is stored and returned exactly as given.
     */
    int intervalMinutes                 = 0;
    int maxAdFailures                   = 0;

    public AdConfig() { }

    public void setOnlineFramesAvailable(Boolean onlineFramesAvailable) {
        this.onlineFramesAvailable = onlineFramesAvailable;
    }

    // The following setters accept a value but do not store it.
    public void setAdmobRewarded(Boolean admobRewarded) {

    }

    public void setFbMrect(Boolean fbMrect) {

    }

    public void setAdmobAppId(String admobAppId) {

    }

    public void setAdsId(Integer adsId) {

    }

    public void setFbNative(Boolean fbNative) {

    }

    public void setFbHrNative(Boolean fbHrNative) {

    }

    public void setAdmobNative(Boolean admobNative) {

    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }

    public Boolean isAdmobEnabled() { return admobEnabled; }
    public Boolean isFacebookEnabled() { return facebookEnabled; }


    public int getIntervalMinutes() { return intervalMinutes; }
    public int getMaxAdFailures() { return maxAdFailures; }

    public Boolean isAdmobBannerEnabled() { return admobBannerEnabled; }
    public Boolean isAdmobInterstitialEnabled() { return admobInterstitialEnabled; }
    public Boolean isAdmobMrectEnabled() { return admobMrectEnabled; }

    public Boolean isFacebookBannerEnabled() { return facebookBannerEnabled; }
    public Boolean isFacebookInterstitialEnabled() { return facebookInterstitialEnabled; }
    public Boolean isOnlineFramesAvailable() { return onlineFramesAvailable; }


    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    /**
     * Each setter assigns only its own field. Turning admobEnabled off leaves admobBannerEnabled
     * and the other AdMob flags as they were, and a caller must check both levels.
     */
    public void setAdmobEnabled(Boolean admobEnabled) { this.admobEnabled = admobEnabled; }

    public void setFacebookEnabled(Boolean facebookEnabled) { this.facebookEnabled = facebookEnabled; }

    public void setIntervalMinutes(int intervalMinutes) { this.intervalMinutes = intervalMinutes; }
    public void setMaxAdFailures(int maxAdFailures) { this.maxAdFailures = maxAdFailures; }

    public void setAdmobBannerEnabled(Boolean admobBannerEnabled) { this.admobBannerEnabled = admobBannerEnabled; }
    public void setAdmobInterstitialEnabled(Boolean admobInterstitialEnabled) { this.admobInterstitialEnabled = admobInterstitialEnabled; }
    public void setAdmobMrectEnabled(Boolean admobMrectEnabled) { this.admobMrectEnabled = admobMrectEnabled; }

    public void setFacebookBannerEnabled(Boolean facebookBannerEnabled) { this.facebookBannerEnabled = facebookBannerEnabled; }
    public void setFacebookInterstitialEnabled(Boolean facebookInterstitialEnabled) { this.facebookInterstitialEnabled = facebookInterstitialEnabled; }


}
