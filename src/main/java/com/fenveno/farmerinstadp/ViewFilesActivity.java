/*
 * Shows a grid of the files in a folder named after the app on external storage, and lets the user
 * open one in ShareActivity. FileLoadTask does the loading in stages. onPreExecute lists the
 * folder on the UI thread, clears the adapter and sets the empty text and banner. doInBackground
 * sorts the files and publishes each path. onProgressUpdate adds each path to the adapter, and
 * onPostExecute refreshes the grid. When ShareActivity returns RESULT_OK, a new task reloads the
 * folder. Banners are requested only when the folder holds at least two files, and they rotate
 * between AdMob and Facebook through the shared Global.getAdHelper().bannerNetwork value and a
 * failure counter, as in the other ad code.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdIdResolver;
import app.db.NetworkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ViewFilesActivity extends Activity {

    Context context;

    // Banner ad unit ids
    String admobBannerId;
    String facebookBannerId;

    // Gridview
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    TextView emptyText;
    TextView titleText;
    TextView subtitleText;

    ImageAdapter imageAdapter;

    // AsyncTask
    FileLoadTask fileLoadTask;

    NetworkChecker networkChecker = null;
    /**
     * Appended to the ad-unit resource strings to form the key that AdIdResolver.lookupName
     * resolves for this screen.
     */
    String tag = "ViewFilesActivity";


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {

            try {

                Intent mIntent = new Intent(ViewFilesActivity.this, ShareActivity.class);
                mIntent.putExtra("IMG_PATH", imagePaths.get(position));
                mIntent.putExtra("pos", position);
                mIntent.putExtra("choice", 2);
                // Request code 5 is matched in onActivityResult to decide when to reload.
                startActivityForResult(mIntent, 5);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a RESULT_OK return from ShareActivity triggers a reload; any other result keeps the
        // current grid.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                try {
                    startLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_view_files);
            context = ViewFilesActivity.this;

            emptyText = findViewById(R.id.txtNoPhoto);
            titleText = findViewById(R.id.txtTitle);
            subtitleText = findViewById(R.id.txtSubtitle);
            titleText.setText(getResources().getString(R.string.action_edited));
            subtitleText.setText(getResources().getString(R.string.title_album_subtitle));

            FloatingActionButton newFab = findViewById(R.id.fab_new);
            // The new-item button is hidden during setup.
            newFab.hide();

            networkChecker = new NetworkChecker(this);
            LinearLayout llAds = findViewById(R.id.llAds);
            // When online, the banner row is hidden at startup. showBanner, called from
            // FileLoadTask.onPreExecute, makes it visible again once the folder has two or more
            // files.
            if (networkChecker.isConnected()) {
                hideBanner();
            }

            GridView gridview = findViewById(R.id.gridview);
            imageAdapter = new ImageAdapter(this);
            gridview.setAdapter(imageAdapter);
            fileLoadTask = new FileLoadTask(imageAdapter);
            // The first load runs on AsyncTask's default serial executor; later reloads use the
            // thread pool.
            fileLoadTask.execute();

            gridview.setOnItemClickListener(itemClickListener);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A new task is created each time because an AsyncTask instance can run only once.
     */
    private void startLoading() {

        fileLoadTask = new FileLoadTask(imageAdapter);
        fileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public class FileLoadTask extends AsyncTask<Void, String, Void> {

        /**
         * Both fields are filled in onPreExecute on the UI thread, before doInBackground reads
         * files.
         */
        File externalDir;
        File[] files;

        public FileLoadTask(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        ImageAdapter adapter;

        @Override
        protected Void doInBackground(Void... unused) {

            if (files != null) {

                // Sorts by File's natural order (pathname comparison), reversed. For example,
                // "img_2" comes before "img_10", because '2' is greater than '1' when compared as
                // characters.
                Arrays.sort(files, Collections.<File> reverseOrder());

                // i walks from 0 to l, the last index, so each file is published once in sorted
                // order.
                int i = 0, l = files.length - 1;

                while (i <= l) {

                    do {
                        // publishProgress hands the path to onProgressUpdate on the UI thread,
                        // where the adapter is changed.
                        publishProgress(files[i].getAbsolutePath());
                    } while (isCancelled());

                    i++;

                }

            }

            return (null);

        }

        @Override
        protected void onPostExecute(Void unused) {

            // Items were added one by one without notifying, so this single call refreshes the
            // grid after the last path.
            adapter.notifyDataSetChanged();
            super.onPostExecute(unused);

        }

        @Override
        protected void onProgressUpdate(String... item) {

            // Each progress update carries exactly one path.
            adapter.addItem(item[0]);
            super.onProgressUpdate(item);

        }

        @Override
        protected void onPreExecute() {
            // listFiles() returns null when the folder is missing or is not a directory. That case
            // is handled the same way as an empty folder.
            externalDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            if (adapter != null) {
                adapter.clearItems();
            }

            if (externalDir != null) {
                files = externalDir.listFiles();
            } else {
                files = null;
            }

            // Missing or empty folder: show the empty text and hide the banner. One file: hide the
            // empty text but leave the banner row as it is. Two or more files: also call
            // showBanner.
            if (files == null) {
                emptyText.setVisibility(View.VISIBLE);
                hideBanner();
            } else {
                if (files.length == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    hideBanner();
                }
                else {
                    emptyText.setVisibility(View.GONE);
                    if (files.length >= 2) {
                        showBanner();
                    }
                }
            }
            super.onPreExecute();
        }

    }

    public void hideBanner() {

        // Hides the outer banner row; the inner llAds container keeps its own visibility.
        findViewById(R.id.llShowBanner).setVisibility(View.GONE);

    }

    /**
     * Makes llAds visible in every case, but when offline the outer row is hidden, so nothing
     * shows. Ads load only when online and Global.adConfig is set.
     */
    public void showBanner() {

        LinearLayout llAds = findViewById(R.id.llAds);
        llAds.setVisibility(View.VISIBLE);

        if (networkChecker.isConnected()) {

            findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
            if (Global.adConfig != null) {
                loadBannerAds(llAds);
            }
        } else

            findViewById(R.id.llShowBanner).setVisibility(View.GONE);

    }

    // Admob
    private com.google.android.gms.ads.AdView admobView = null;

    // FaceBook
    private com.facebook.ads.AdView facebookView = null;

    /**
     * Counts failures across both networks. rotateBannerAd resets it to 0 once it reaches
     * Global.adConfig.getMaxAdFailures().
     */
    int failureCount = 0 ;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixel width divided by density, truncated to whole dp. For example, 720 px at density
        // 2.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the anchored adaptive ad size based on the current orientation.
        return  AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

    }

    /**
     * Fixed 320x50 AdMob banner used by rotateBannerAd retries. The container is emptied before
     * the new view is added, so only one banner is shown.
     */
    public void loadAdmobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(this);
        //Regular
        AdSize adSize = new AdSize(320, 50);
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);
        llAds.addView(admobView);
        AdRequest adRequest ;
        if (Global.useNonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobView.loadAd(adRequest);
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Every failure here counts toward the limit, whatever its error code.
                failureCount = failureCount + 1 ;
                rotateBannerAd(llAds);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    /**
     * Anchored adaptive AdMob banner, used only by the first request from loadBannerAds.
     */
    public void loadAdmobAdaptiveBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        admobView = new com.google.android.gms.ads.AdView(context);

        //Anchored Adaptive
        AdSize adSize = getAdSize();
        admobView.setAdSize(adSize);
        admobView.setAdUnitId(admobBannerId);

        llAds.addView(admobView);
        AdRequest adRequest ;
        if (Global.useNonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        admobView.loadAd(adRequest);
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {

                // No-fill errors rotate under the retry limit. Any other error counts toward it and
                // rotates the same way.
                if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL){
                    rotateBannerAd(llAds);
                }else {
                    failureCount = failureCount + 1 ;
                    rotateBannerAd(llAds);
                }

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    public void loadFacebookBanner(final LinearLayout llAds) {
        llAds.removeAllViews();

        // Global.largeBanner selects the 90-high size; otherwise the 50-high size is used.
        if (Global.largeBanner)
            facebookView = new com.facebook.ads.AdView(context, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        else
            facebookView = new com.facebook.ads.AdView(context, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        llAds.addView(facebookView);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // The counter grows and rotateBannerAd stops once it reaches the retry limit.
                failureCount = failureCount + 1 ;
                rotateBannerAd(llAds) ;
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
        // The listener is passed through the load config, so failures reach onError and trigger
        // rotation.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookView.buildLoadAdConfig().withAdListener(adListener).build();
        facebookView.loadAd(loadAdConfig);

    }

    /**
     * Called after each failed load. Once the counter has reached the limit, it resets the counter
     * and loads nothing, ending the retry chain. Otherwise it loads the currently selected
     * network, using the fixed-size AdMob banner. For example, with a limit of 2, the first
     * failure loads the other network and the second ends the chain.
     */
    public void rotateBannerAd(final LinearLayout llAds){
        try {
            if (networkChecker.isConnected()) {
                if (failureCount >= Global.adConfig.getMaxAdFailures()){
                    failureCount = 0 ;
                }else {
                    // The value 1 selects AdMob and 2 selects Facebook. When the selected network
                    // is disabled, neither branch loads anything, even if the other network is
                    // enabled.
                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {

                        admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);
                        if (admobBannerId != "")
                            loadAdmobBanner(llAds);

                        // Switch to the other network for the next request when it is enabled
                        if (Global.getAdHelper().bannerNetwork == 1) {
                            if (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                                Global.getAdHelper().bannerNetwork = 2;
                            }
                        }
                    }
                    else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        facebookBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);
                        if (facebookBannerId != "")
                            loadFacebookBanner(llAds);

                        if (Global.getAdHelper().bannerNetwork == 2) {
                            if (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                                Global.getAdHelper().bannerNetwork = 1;
                            }
                        }
                    }
                }
            }
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    /**
     * First banner request from showBanner. It selects the network the same way as rotateBannerAd
     * but without the failure-limit check, and uses the adaptive AdMob size.
     */
    public void loadBannerAds(final LinearLayout llAds) {

        try {

            if (networkChecker.isConnected()) {
                if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {

                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);

                    if (admobBannerId != "")
                        loadAdmobAdaptiveBanner(llAds);


                    // Switch to the other network for the next request when it is enabled
                    if (Global.getAdHelper().bannerNetwork == 1) {
                        if (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            Global.getAdHelper().bannerNetwork = 2;
                        }
                    }
                } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {

                    facebookBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);
                    if (facebookBannerId != "")
                        loadFacebookBanner(llAds);

                    if (Global.getAdHelper().bannerNetwork == 2) {
                        if (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                            Global.getAdHelper().bannerNetwork = 1;
                        }
                    }

                }

            }

        }catch (Exception error){
            error.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        // Only the views still referenced are destroyed: the latest AdMob view and the latest
        // Facebook view.
        if (admobView != null)
            admobView.destroy();
        if (facebookView != null) {
            facebookView.destroy();
            facebookView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob view takes part in pause and resume here.
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobView != null)
            admobView.resume();
        super.onResume();
    }


}
