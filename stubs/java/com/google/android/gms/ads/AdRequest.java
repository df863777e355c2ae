// Stand-in for the Google Mobile Ads SDK's AdRequest: carries the network extras bundles (e.g. the
// "npa" bundle keyed by AdMobAdapter). failLoads is the test switch of the ad stand-ins: while it is
// true every ad load (AdMob and Facebook alike) fails instead of succeeding, an AdMob banner with
// failCode (no fill unless a test sets another ERROR_CODE_*).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static boolean failLoads = false;
    public static int failCode = ERROR_CODE_NO_FILL;

    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) { this.extras = extras; }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) { return extras.get(adapter); }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public AdRequest build() { return new AdRequest(new HashMap<>(extras)); }
    }
}
