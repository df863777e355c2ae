/*
 * Runs the app's home screen: it checks ad consent, wires the buttons for frames, wallpapers,
 * saved work, the sticker store, sharing and the policy dialogs, and sends navigations through an
 * optional interstitial ad. A navigation that should wait for an ad is stored in the pending
 * fields by launchWithAd. AdDelayTask then shows a progress dialog for one second and calls
 * showInterstitialAd. That method either shows the loaded AdMob or Facebook ad, whose close or
 * error callbacks call launchPendingIntent, or calls launchPendingIntent directly. Consent results
 * are written to Global.useNonPersonalizedAds, which shapes later AdMob requests, and
 * Global.getAdHelper().interstitialNetwork picks the network and is rotated after each ad attempt.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdConfig;
import app.db.AdIdResolver;
import app.db.FrameCategory;
import app.db.NetworkChecker;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AgreementActivity extends Activity {

    /**
     * Static, so one value is shared by every instance of this activity. It is set true only in
     * onAdLoaded and reset on close, on failure and in onCreate. While it is true,
     * loadAdmobInterstitial returns early instead of creating another ad.
     */
    private static boolean adLoaded = false;
    /**
     * Assigned in setupViews, so it is null until this activity's onCreate has run.
     */
    public static File appDirectory;
    String admobInterstitialId, fbInterstitialId;
    private ConsentForm consentForm;
    private Context context;
    private InterstitialAd admobInterstitial = null;
    private com.facebook.ads.InterstitialAd fbInterstitial = null;
    NetworkChecker networkHelper = null;
    String tag = "AgreementActivity";
    /**
     * Overwritten with a fresh database query each time a tile is tapped, so it only holds the
     * result of the latest query.
     */
    private static ArrayList<FrameCategory> categories;
    /**
     * The deferred navigation. launchPendingIntent consumes pendingIntent and clears it; a
     * pendingRequestCode above zero means it is started for a result, and pendingFinish means this
     * activity finishes after it.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * Starts true. prepareInterstitial sets it false when no ad ID is found for the current
     * network, and launchWithAd then navigates at once without the delay dialog.
     */
    Boolean adReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; its asynchronous callback may open the consent form,
        // which showConsentForm only shows while the activity is not finishing.
        requestConsentStatus();
        // Needed because the static flag may still be true from an earlier instance, which would
        // block loadAdmobInterstitial from creating an ad for this one.
        adLoaded = false;
        networkHelper = new NetworkChecker(this);
        setContentView(R.layout.activity_agreement);
        // Kept for the toasts and for the ProgressDialog that AdDelayTask creates when it is
        // constructed.
        context = this;
        setupViews();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is the exit screen opened from onBackPressed. A result of RESULT_OK with
        // code "11" closes this activity. Any other result, including cancel, preloads a fresh
        // interstitial for the next time back is pressed. A null data intent or a missing "code"
        // extra throws, and the catch leaves the screen as it is.
        if (requestCode == 5) {
            try {
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("code");
                    if (code.equals("11")) {
                        finish();
                    } else {
                        if (networkHelper.isConnected()) {
                            // prepareInterstitial reads Global.adConfig without a null check, so
                            // it must not run until the config exists.
                            if (Global.adConfig == null)
                                return;
                            prepareInterstitial();
                        }
                    }
                } else {
                    if (networkHelper.isConnected()) {
                        if (Global.adConfig == null)
                            return;
                        prepareInterstitial();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setupViews() {
        // Type 0 selects the photo frame categories. When some exist, an interstitial is preloaded
        // and the selection screen opens at once, without waiting for the ad. An ad loaded here
        // can be shown later by onBackPressed. When the list is empty or null, only a toast is
        // shown.
        findViewById(R.id.llPhotoEditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categories = new ArrayList<>();
                categories = Global.database.getMultiApps(0);

                if(categories!=null && categories.size()>0 ) {
                    if (networkHelper.isConnected()) {
                        if (Global.adConfig != null)
                            prepareInterstitial();
                    }

                    Intent intent = new Intent(AgreementActivity.this, PackageSelectionActivity.class);
                    // AppConfig.frameType and the "choose_frm_type" extra carry the same type (0
                    // here, 1 for wallpapers) and must stay in sync.
                    AppConfig.frameType = "0";
                    intent.putExtra("choose_frm_type", 0);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }else{
                    Toast.makeText(context,getResources().getString(R.string.please_wait_while_downloading),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The wallpaper tile is hidden when type 1 has no categories when the screen is built. The
        // click handler queries the database again anyway.
        categories = new ArrayList<>();
        categories = Global.database.getMultiApps(1);
        if (categories == null || categories.size() == 0)
            findViewById(R.id.llWallpapers).setVisibility(View.GONE);

        findViewById(R.id.llWallpapers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                categories = new ArrayList<>();
                categories = Global.database.getMultiApps(1);

                if(categories!=null && categories.size()>0 ) {
                    if (networkHelper.isConnected()) {
                        if (Global.adConfig != null)
                            prepareInterstitial();
                    }

                    Intent intent = new Intent(AgreementActivity.this, PackageSelectionActivity.class);
                    AppConfig.frameType = "1";
                    intent.putExtra("choose_frm_type", 1);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }
                else{
                    Toast.makeText(context,getResources().getString(R.string.please_wait_while_downloading),Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        // Resolves to the app's name under the external storage root. The My Work button creates
        // it with mkdir, which creates only that last level, before opening the file list.
        appDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        findViewById(R.id.btn_my_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AgreementActivity.this, ViewFilesActivity.class);
                if (!appDirectory.isDirectory())
                    appDirectory.mkdir();
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        });

        findViewById(R.id.btn_sticker_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AgreementActivity.this, StickerStoreActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
                try {
                    // Request code 11 is not handled in onActivityResult, which only reacts to 5,
                    // so returning from the share sheet has no effect.
                    startActivityForResult(Intent.createChooser(sendIntent, "Share Via"), 11);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The GDPR button is shown only when the consent SDK reports the request location as in
        // the EEA or unknown; elsewhere it stays hidden.
        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadConsentForm();
                }
            });
        } else {
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);
        }
    }


    /**
     * Builds a consent form that offers both personalized and non-personalized ads and shows it as
     * soon as it has loaded. If the URL cannot be parsed, the exception is logged and reported,
     * and the builder receives a null URL.
     */
    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://appmaker.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (userPrefersAdFree) {
                        } else {
                            // Maps the choice from the closed form onto the same setters that
                            // requestConsentStatus uses, so Global.useNonPersonalizedAds follows
                            // the latest decision.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedConsent();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedConsent();
                                    break;
                                // UNKNOWN is handled like NON_PERSONALIZED, so an undecided user
                                // gets non-personalized requests.
                                case UNKNOWN:
                                    setNonPersonalizedConsent();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }


    /**
     * Prefers the short URL from the ad config. For example, the message plus "abc" gives
     * message+"abc" with no space added. When the config or its URL is null, a store link is built
     * from the package name instead, such as "…details?id=com.fenveno.farmerinstadp" after a
     * space.
     */
    private String buildShareText() {
        AdConfig adConfig = Global.adConfig;
        if (adConfig != null) {
            String title = adConfig.getTinyUrl();
            if (title != null)
                return getResources().getString(R.string.msg_share_app) + title;
            else
                return getResources().getString(R.string.msg_share_app) + " https://play.google.com/store/apps/details?id=" + getPackageName();
        } else
            return getResources().getString(R.string.msg_share_app) + " https://play.google.com/store/apps/details?id=" + getPackageName();

    }

    private void showConsentForm() {
        // The form loads asynchronously, so the activity may already be finishing when
        // onConsentFormLoaded arrives; showing a dialog then is skipped.
        if (consentForm != null && !isFinishing())
            consentForm.show();
    }

    /**
     * Besides recording the status in the consent SDK, this makes loadAdmobInterstitial attach the
     * non-personalized extras bundle to every later request.
     */
    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.useNonPersonalizedAds = true;
    }

    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        Global.useNonPersonalizedAds = false;
    }

    /**
     * Asks the consent SDK for the stored status of the publisher ID. PERSONALIZED and
     * NON_PERSONALIZED are applied directly. UNKNOWN opens the form only for EEA or unknown
     * locations and otherwise defaults to personalized. On failure nothing is changed, so
     * Global.useNonPersonalizedAds keeps its earlier value.
     */
    private void requestConsentStatus() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.a_PublisherID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        setPersonalizedConsent();
                        break;
                    case NON_PERSONALIZED:
                        setNonPersonalizedConsent();
                        break;
                    case UNKNOWN:
                        ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            loadConsentForm();
                        } else {
                            setPersonalizedConsent();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });


    }

    private void showPrivacyPolicy() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.privacy_policy, null);

        TextView txtHTML = dialogView.findViewById(R.id.txtHTML);
        // The policy text is an HTML string resource; LinkMovementMethod makes the links in it
        // tappable inside the dialog.
        txtHTML.setText(Html.fromHtml(getResources().getString(R.string.licesense_one)));
        txtHTML.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Policy & License");
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    // Shows the interstitial of the current network (1 = AdMob, 2 = Facebook) and switches to the other one if it is usable
    public void showInterstitialAd() {
        int network = Global.getAdHelper().interstitialNetwork;

        if (network == 1 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled() == true) {
            if (admobInterstitial != null && admobInterstitial.isLoaded())
                admobInterstitial.show();
            else
                launchPendingIntent();
            // When AdMob was used, the priority moves to 2 only if isFacebookInterstitialEnabled()
            // and isFacebookEnabled() are both true; otherwise it stays. For example, priority 1
            // with both flags true gives 2, so the next interstitial comes from Facebook. The
            // networks alternate only while both are usable.
            network = (Global.getAdHelper().interstitialNetwork != 1 ? Global.getAdHelper().interstitialNetwork : Global.adConfig.isFacebookInterstitialEnabled() == false ? Global.getAdHelper().interstitialNetwork : Global.adConfig.isFacebookEnabled() == false ? Global.getAdHelper().interstitialNetwork : 2);
            Global.getAdHelper().interstitialNetwork = network;
        } else if (Global.getAdHelper().interstitialNetwork == 2 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled()) {
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else
                launchPendingIntent();
            // This mirrors the AdMob branch: priority 2 moves back to 1 only when
            // isAdmobInterstitialEnabled() and isAdmobEnabled() are both true.
            network = (Global.getAdHelper().interstitialNetwork != 2 ? Global.getAdHelper().interstitialNetwork : Global.adConfig.isAdmobInterstitialEnabled() == false ? Global.getAdHelper().interstitialNetwork : Global.adConfig.isAdmobEnabled() == false ? Global.getAdHelper().interstitialNetwork : 1);
            Global.getAdHelper().interstitialNetwork = network;
        } else
            launchPendingIntent();
    }

    /**
     * Runs the navigation stored by launchWithAd in one of three ways: for a result when
     * pendingRequestCode is above zero, keeping this activity; as a plain start followed by finish
     * when pendingFinish is set; or as a plain start. For example, back press stores code 5, so
     * the exit screen opens for a result. Each branch clears pendingIntent before the transition
     * call, so a later callback finds it null and starts nothing twice.
     */
    public void launchPendingIntent() {
        if (pendingIntent != null) {
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (pendingFinish) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // With nothing to open, a requested finish still happens.
            if (pendingFinish) {
                finish();
            }
        }
    }

    public void loadAdmobInterstitial() {
        // Skips the request while an earlier ad is still loaded and unused, so that ad stays
        // available to show.
        if (adLoaded) {
            return;
        }

        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(admobInterstitialId);
        AdRequest request;
        // The extras bundle goes to AdMobAdapter so AdMob serves a non-personalized ad when
        // consent asked for one.
        if (Global.useNonPersonalizedAds) {
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                    .build();
        } else {
            request = new AdRequest.Builder().build();
        }
        admobInterstitial.loadAd(request);
        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Clearing the flag lets the next prepareInterstitial load a fresh ad; the stored
                // navigation then continues after the user closes the ad.
                adLoaded = false;
                launchPendingIntent();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load also resumes the stored navigation, so a waiting target still
                // opens without an ad.
                adLoaded = false;
                launchPendingIntent();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }

        });
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, ExitActivity.class);
          // If AdMob has priority and is usable, the ad flow is used only when an ad is already
          // loaded. Otherwise the exit screen opens directly. In all other cases launchWithAd
          // decides. Request code 5 routes the exit result to onActivityResult. finishAfter false
          // keeps this activity alive.
          if (networkHelper.isConnected() && Global.adConfig != null) {

            if (Global.getAdHelper().interstitialNetwork == 1 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled() == true) {

                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    launchWithAd(intent,5,false);
                }else {
                    startActivityForResult(intent, 5);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
              }
          else {
              // For example, with network 2 and no Facebook ad loaded, AdDelayTask still shows the
              // dialog for a second. After that, showInterstitialAd finds nothing loaded and
              // launchPendingIntent opens the exit screen with code 5.
              launchWithAd(intent,5,false);
              }
          }
          else {
            startActivityForResult(intent, 5);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
          }
    }

    @Override
    public void onDestroy() {
        // Releases the Facebook ad with the activity; the field is nulled so no later call uses
        // the destroyed object.
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads an ad only for the network that currently has priority and is enabled. Its ID is
     * looked up under the resource label plus the tag "AgreementActivity". An empty ID marks
     * adReady false, so launchWithAd skips the delay. When neither branch applies, adReady keeps
     * its previous value. Callers check Global.adConfig for null first, because it is read here
     * without a check.
     */
    public void prepareInterstitial() {
        String admobLabel, fbLabel;
        if (Global.adConfig.isAdmobInterstitialEnabled() && Global.getAdHelper().interstitialNetwork == 1 && Global.adConfig.isAdmobEnabled()) {

            admobLabel = getResources().getString(R.string.admob_inter) + tag;
            admobInterstitialId = AdIdResolver.lookupName(admobLabel);
            if (!admobInterstitialId.isEmpty()) {
                loadAdmobInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        } else if (Global.adConfig.isFacebookInterstitialEnabled() && Global.getAdHelper().interstitialNetwork == 2 && Global.adConfig.isFacebookEnabled()) {
            fbLabel = getResources().getString(R.string.fb_inter) + tag;
            fbInterstitialId = AdIdResolver.lookupName(fbLabel);
            if (!fbInterstitialId.isEmpty()) {
                loadFacebookInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        }
    }

    public void loadFacebookInterstitial() {
        // Destroys the previous ad before replacing it, so only one Facebook interstitial is held
        // at a time.
        if (fbInterstitial != null) fbInterstitial.destroy();
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, fbInterstitialId);
        com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal and error both resume the stored navigation, mirroring the AdMob
                // listener's close and failure callbacks.
                launchPendingIntent();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                launchPendingIntent();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig config = fbInterstitial.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();
        fbInterstitial.loadAd(config);
    }

    /**
     * Stores the target first, so every later path, whether direct or via an ad callback, reaches
     * it through launchPendingIntent. The delay and ad run only when connected, at least one
     * network has both its global and interstitial flags on, and adReady is true. Otherwise it
     * navigates at once.
     */
    public void launchWithAd(Intent intent, int requestCode, boolean finishAfter) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finishAfter;

            if (networkHelper.isConnected()) {
                if ((Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) || (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled())) {
                    if (adReady) {
                        new AdDelayTask().execute();
                    }
                    else {
                        launchPendingIntent();
                    }
                }
                else {
                    launchPendingIntent();
                }
            }
            else {
                launchPendingIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a progress dialog for a short moment before the interstitial is shown
    private class AdDelayTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created in launchWithAd on the UI thread, using the
         * context saved in onCreate.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    // Not cancelable, so the dialog cannot be dismissed during the wait and the
                    // screen underneath cannot be tapped again.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The one-second wait runs on the background thread, so the UI keeps drawing the
                // dialog; onPostExecute then runs back on the UI thread.
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            try {
                // The dialog is dismissed before showInterstitialAd so it does not stay on screen
                // under or after the ad.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                showInterstitialAd();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
