// Stand-in for the Google consent SDK's ConsentForm: a plain dialog offering the ad options asked for
// ("Personalised ads" / "Non-personalised ads"). load() posts onConsentFormLoaded; a choice stores the
// status in ConsentInformation and calls onConsentFormClosed(status, false).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> labels = new ArrayList<>();
    private final List<ConsentStatus> statuses = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        if (builder.personalized) { labels.add("Personalised ads"); statuses.add(ConsentStatus.PERSONALIZED); }
        if (builder.nonPersonalized) { labels.add("Non-personalised ads"); statuses.add(ConsentStatus.NON_PERSONALIZED); }
    }

    /**
     * Nothing is fetched and success is always posted, where the SDK loads a web form and may call
     * onConsentFormError.
     */
    public void load() { new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded); }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("How should ads be chosen for you?")
                .setCancelable(false)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    ConsentInformation.getInstance(context).setConsentStatus(statuses.get(which));
                    listener.onConsentFormClosed(statuses.get(which), false);
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized;

        /**
         * The privacy URL is ignored here; the SDK's form links to it.
         */
        public Builder(Context context, URL privacyUrl) { this.context = context; }

        public Builder withListener(ConsentFormListener listener) { this.listener = listener; return this; }

        public Builder withPersonalizedAdsOption() { personalized = true; return this; }

        public Builder withNonPersonalizedAdsOption() { nonPersonalized = true; return this; }

        public ConsentForm build() { return new ConsentForm(this); }
    }
}
