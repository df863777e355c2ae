// Stand-in for the Google consent SDK's ConsentInformation: the consent status and whether the user is
// in the EEA (or the location is unknown) are kept in the app's shared preferences "consent_information".
// The location answer is "not in the EEA" unless set with setRequestLocationInEeaOrUnknown (for tests);
// requestConsentInfoUpdate contacts no server and posts the stored status (UNKNOWN at first).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) { return new ConsentInformation(context); }

    public boolean isRequestLocationInEeaOrUnknown() { return prefs.getBoolean("in_eea_or_unknown", false); }

    public void setRequestLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        prefs.edit().putBoolean("in_eea_or_unknown", inEeaOrUnknown).apply();
    }

    public void setConsentStatus(ConsentStatus status) { prefs.edit().putString("status", status.name()).apply(); }

    /**
     * The publisher ids are ignored; the Google SDK sends them to its server to fetch the status.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }
}
