/*
 * Shows the special packages stored for the current frame type in a two-column grid and reacts to
 * taps on them. A tap copies the package into AppConfig, logs an analytics event and opens the
 * frame or wallpaper chooser, first downloading the package's frame list when its local folder
 * holds fewer than 10 webp files and the device is online. A banner at the bottom alternates
 * between AdMob and Facebook through the shared bannerNetwork on Global's AdHelper, and each
 * failed load calls loadBannerWithRetry until failCount reaches the configured cap. Everything
 * here reads Global statics (database, adConfig, paths, framesUrl) that Global.onCreate sets up.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.db.AdIdResolver;
import app.db.FrameCategory;
import app.db.NetworkChecker;
import app.db.ResponseDecoder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSelectionActivity extends Activity implements CategoryAdapter.OnCategoryClickListener{

    Context context;
    private RecyclerView specialPackagesView;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with the database list
     * for its frame type.
     */
    private static ArrayList<FrameCategory> specialPackages ;
    private RecyclerView.Adapter adapter;
    /**
     * Set by startSelection to the folder of the chosen package.
     */
    public static String selectedFolderPath;
    private FirebaseAnalytics analytics;
    ProgressDialog progressDialog ;
    /**
     * Resolved again on every load attempt from resource names joined with tag.
     */
    String admobBannerId, fbBannerId;
    NetworkChecker connectivity = null;
    /**
     * frameType 0 means frames and any other value means wallpapers; itemSize is the grid cell
     * size passed to the adapter.
     */
    int frameType, itemSize;
    /**
     * Appended to the banner resource names to look up the ad ids for this screen.
     */
    String tag = "PackageSelectionActivity";
    private AdView admobBanner = null;
    private com.facebook.ads.AdView fbBanner = null;
    /**
     * Counts banner failures for loadBannerWithRetry, which resets it to 0 once it reaches the
     * cap.
     */
    int failCount = 0;
    RequestQueue requestQueue;

    private void openNextScreen() {
        Intent frameIntent;
        // frameType 0 opens the frame chooser and any other value opens the wallpaper chooser.
        if (frameType == 0) {
            frameIntent = new Intent(PackageSelectionActivity.this, FramesSelectionActivity.class);
        } else {
            frameIntent = new Intent(PackageSelectionActivity.this, WallpaperSelectionActivity.class);
        }
        startActivity(frameIntent);
    }

    private void startSelection() {
        try {
            File dir = null;
            // The package folder is the wallpapers or frames path plus "/." and the package id:
            // frame type 0 and id 7 give framesPath + "/.7".
            if (frameType == 1)
                selectedFolderPath = Global.wallpapersPath + "/." + AppConfig.packageId;
            else
                selectedFolderPath = Global.framesPath + "/." + AppConfig.packageId;
            dir = new File(selectedFolderPath);
            if (!dir.isDirectory())
                dir.mkdirs();
            File[] files = null;

            // Only files ending in ".webp" are counted. If the path is not a directory, listFiles
            // gives null and the next screen opens without a download.
            if (dir.exists())
                files = dir.listFiles(
                        new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String name) {
                                return name
                                        .endsWith(".webp");
                            }
                        });

            // Each value carries a short prefix ("PN ", "Id ", "PT ") in the analytics event.
            Bundle bundle = new Bundle();
            bundle.putString("pkg_name", "PN "+AppConfig.packageName);
            bundle.putString("pkg_id", "Id "+AppConfig.packageId);
            bundle.putString("pkg_title", "PT "+AppConfig.packageTitle);
            analytics.logEvent("selected_data", bundle);

            // Three webp files while online show the dialog and download the frame list; 10 or
            // more files, or no connection, open the next screen at once. The dialog cannot be
            // cancelled, so only the loadFrames callbacks close it.
            if (files != null && files.length < 10 && connectivity.isConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                loadFrames();
            } else {
                openNextScreen();
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private AdSize getAdaptiveBannerSize(){

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp is pixels divided by density, truncated: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,adWidth);
    }

    @Override
    public void onCategoryClick(int position) {
        // The chosen package's name, id and title go into AppConfig before startSelection, which
        // builds the folder path and the analytics event from them. A null entry is skipped
        // without a message.
        if(specialPackages != null && position <= specialPackages.size()) {
            FrameCategory pckgDetail = specialPackages.get(position);
            if (pckgDetail != null) {
                AppConfig.packageName = pckgDetail.getPackageName();
                AppConfig.packageId = pckgDetail.getId();
                AppConfig.packageTitle = pckgDetail.getTitle();
                startSelection();
            }
        }else{
            // A toast shows when the list is null.
            Toast.makeText(context,getResources().getString(R.string.msg_error),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_select_package);
            this.context = this;
            // Frames is the default until AppConfig or the intent says otherwise.
            this.frameType = 0;

            // AppConfig.frameType, once set, takes priority over the intent extra. Any value
            // other than "0" means wallpapers.
            if(AppConfig.frameType == null){
                this.frameType = getIntent().getIntExtra("choose_frm_type", 0);
                AppConfig.frameType = String.valueOf(frameType);
            }else{
                this.frameType = AppConfig.frameType.equalsIgnoreCase("0") ? 0 : 1;
            }

            this.analytics = FirebaseAnalytics.getInstance(this);
            this.connectivity = new NetworkChecker(this);
            // Notification channels exist only from Android O; the id and the visible name are
            // both "FFSNotifications".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId  = "FFSNotifications";
                String channelName = channelId;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Subscribes to the "ffs_dp" messaging topic; the result of the task is only passed to
            // task.isSuccessful().
            FirebaseMessaging.getInstance().subscribeToTopic("ffs_dp").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });

            LinearLayout adLayout = findViewById(R.id.llAds);

            specialPackages = new ArrayList<FrameCategory>();
            // The empty list is replaced at once by the stored packages filtered by frameType.
            specialPackages = Global.database.getMultiApps(this.frameType);

            // This queue belongs to the activity and is stopped in onDestroy.
            requestQueue = Volley.newRequestQueue(getApplicationContext());

            // Each cell gets screen width / 2.2, truncated: 1080 gives 490, so two cells fit a row
            // with space left over.
            this.itemSize = (int)(AppConfig.screenWidth/2.2);
            if(specialPackages != null && specialPackages.size() > 0) {
                LinearLayout main = findViewById(R.id.llSpecialPackages);
                main.setVisibility(View.VISIBLE);

                specialPackagesView = findViewById(R.id.recycler_view_special_package);
                specialPackagesView.setHasFixedSize(true);
                specialPackagesView.setItemAnimator(new DefaultItemAnimator());
                specialPackagesView.setVisibility(View.VISIBLE);
                adapter = new CategoryAdapter(specialPackages,context,itemSize,this::onCategoryClick);
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                specialPackagesView.setLayoutManager(mLayoutManager);
                specialPackagesView.setAdapter(adapter);
            }else {
                LinearLayout packagePage = (LinearLayout )findViewById(R.id.llSpecialPackages);
                // INVISIBLE hides the section but keeps its space in the layout.
                packagePage.setVisibility(View.INVISIBLE);
            }

            // A banner is shown only when there are packages. Offline, the banner container is
            // removed from the layout; online, a banner loads only if Global.adConfig is set.
            if(specialPackages != null && specialPackages.size() > 0) {

                if (connectivity.isConnected()) {
                    if (Global.adConfig != null) {
                        loadBanner(adLayout);
                    }
                } else {
                    LinearLayout adsLayout = findViewById(R.id.llShowBanner);
                    adsLayout.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void loadAdmobBanner(final LinearLayout adsLayout)
    {
        // Clears any banner from an earlier attempt so each load shows only one.
        adsLayout.removeAllViews();
        admobBanner = new AdView(this);
        // The retry path uses a fixed 320x50 banner, not the adaptive size used for the first
        // load.
        AdSize adSize = new AdSize(320, 50);
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);
        adsLayout.addView(admobBanner);
        AdRequest adRequest;
        if (Global.useNonPersonalizedAds){
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                    .build();
        }else{
            adRequest = new AdRequest.Builder().build();
        }
        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Every failure here is counted, so the chain of retries ends once failCount
                // reaches the cap.
                failCount = failCount+1;
                loadBannerWithRetry(adsLayout);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Loads an adaptive AdMob banner. Error code 3 (no fill) goes to the capped retry path, and
     * any other error counts the failure and goes there too.
     */
    public void loadAdaptiveAdmobBanner(final LinearLayout adsLayout)
    {
        adsLayout.removeAllViews();
        admobBanner = new AdView(context);

        AdSize adSize = getAdaptiveBannerSize();
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);

        adsLayout.addView(admobBanner);
        AdRequest adRequest;
        if (Global.useNonPersonalizedAds){
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                    .build();
        }else{
            adRequest = new AdRequest.Builder().build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                int errorCode = adError.getCode();
                // A no-fill does not raise failCount, so it moves the retry path no closer to its
                // cap; any other error does.
                if(errorCode == AdRequest.ERROR_CODE_NO_FILL){
                    loadBannerWithRetry(adsLayout);
                }else{
                    failCount = failCount+1;
                    loadBannerWithRetry(adsLayout);
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Loads a Facebook banner, 90 high when largeBanner is set, otherwise 50. On error it counts
     * the failure and calls the capped loadBannerWithRetry.
     */
    public void loadFacebookBanner(final LinearLayout adsLayout)
    {
        adsLayout.removeAllViews();
        if(Global.largeBanner){
            // 90 or 50 is the banner height in dp.
            fbBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }else{
            fbBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        adsLayout.addView(fbBanner);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                failCount = failCount+1;
                loadBannerWithRetry(adsLayout);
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

        // The listener is attached through the load config, so errors reach loadBannerWithRetry.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbBanner.buildLoadAdConfig().withAdListener(adListener).build();
        fbBanner.loadAd(loadAdConfig);
    }

    /**
     * Posts the publisher name, package name, frame type and frame count to framesUrl and saves
     * each returned frame under the current frameType and package id. Only a success reply with a
     * non-empty list opens the next screen; every path dismisses the dialog that startSelection
     * showed.
     */
    public void loadFrames() {
        try {

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, Global.framesUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ResponseDecoder decoder = new ResponseDecoder();
                            decoder.setText(response);
                            try {
                                JSONObject jsonObj = new JSONObject(decoder.getText());
                                if (jsonObj.getInt("success") == 1) {
                                    JSONArray frames = jsonObj.getJSONArray("frames");
                                    // An empty list only closes the dialog and leaves the user on
                                    // this screen.
                                    if (frames != null && frames.length() != 0) {

                                        for (int i = 0; i < frames.length(); i++) {
                                            JSONObject frame = frames.getJSONObject(i);
                                            Global.database.saveFrame(frame, frameType,AppConfig.packageId);
                                        }

                                        // isFinishing is checked so the dialog is not dismissed on
                                        // an activity that is finishing.
                                        if (progressDialog != null && !isFinishing()) {
                                            progressDialog.dismiss();
                                        }
                                        openNextScreen();
                                    } else if (progressDialog != null && !isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    if (progressDialog != null && !isFinishing()) {
                                        progressDialog.dismiss();
                                    }
                                    // On a failed reply the server's own "msg" text is shown.
                                    String msg = jsonObj.getString("msg");
                                    Toast.makeText(PackageSelectionActivity.this, msg,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                if (progressDialog != null && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                e.printStackTrace();
                                // A reply that cannot be parsed shows the generic error text.
                                Toast.makeText(PackageSelectionActivity.this, getResources().getString(R.string.msg_error),
                                        Toast.LENGTH_SHORT).show();

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network error only closes the dialog, without a message.
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                    }

                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("package_name", AppConfig.packageName);
                    // AppConfig.frameType and totalFrames go out as strings exactly as stored.
                    params.put("frame_type", AppConfig.frameType);
                    params.put("total_frame", AppConfig.totalFrames);
                    return params;
                }
            };

            // The request is queued only when online; a new queue is made if none exists.
            if (connectivity.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(jsonObjReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same AdMob or Facebook alternation as loadBanner, but AdMob uses the fixed-size banner, and
     * once failCount reaches getMaxAdFailures it resets the count and loads nothing. With a cap of
     * 3: the first failure makes 1 and retries, the next makes 2 and retries, the third makes 3
     * and the next call stops, so there are two retries. A cap of 0 means nothing loads here.
     */
    public void loadBannerWithRetry(final LinearLayout adsLayout)
    {
        try {
            if(connectivity.isConnected())
            {
                if(failCount >= Global.adConfig.getMaxAdFailures())
                {
                    failCount = 0;
                    return;
                }
                if((Global.getAdHelper().bannerNetwork == 1) && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                {
                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner)+tag);
                    if(admobBannerId != "")
                    {
                        loadAdmobBanner(adsLayout);
                    }

                    // The network switches to Facebook only if it is enabled; otherwise the next
                    // retry tries AdMob again.
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 1) && Global.adConfig.isFacebookEnabled()
                            && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAdHelper().bannerNetwork;
                }else if((Global.getAdHelper().bannerNetwork == 2) && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()){
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner)+tag);
                    if((fbBannerId != ""))
                    {
                        loadFacebookBanner(adsLayout);
                    }

                    // The network switches back to AdMob only if AdMob banners are enabled.
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 2) && Global.adConfig.isAdmobEnabled()
                            && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAdHelper().bannerNetwork;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks the network from the shared AdHelper.bannerNetwork (1 is AdMob, 2 is Facebook),
     * loads its banner, then flips the network for the next call if the other one is enabled. It
     * has no failure cap.
     */
    public void loadBanner(final LinearLayout adsLayout)
    {
        try {
            if(connectivity.isConnected())
            {
                if((Global.getAdHelper().bannerNetwork == 1) && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled())
                {
                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner)+tag);
                    if(admobBannerId != "")
                    {
                        loadAdaptiveAdmobBanner(adsLayout);
                    }

                    // Loading is asynchronous, so the switch happens at once and the next call
                    // uses the other network. With both enabled and bannerNetwork 1, AdMob loads
                    // and the value becomes 2, and the next call loads Facebook and sets it back
                    // to 1. Because bannerNetwork lives on the shared AdHelper, the turn carries
                    // over to other screens.
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 1) && Global.adConfig.isFacebookEnabled()
                            && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAdHelper().bannerNetwork;
                }else if((Global.getAdHelper().bannerNetwork == 2) && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()){
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner)+tag);
                    if((fbBannerId != ""))
                    {
                        loadFacebookBanner(adsLayout);
                    }

                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 2) && Global.adConfig.isAdmobEnabled()
                            && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAdHelper().bannerNetwork;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Both banners are destroyed and the activity's request queue is stopped before the
        // activity goes away.
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if(fbBanner !=null){
            fbBanner.destroy();
            fbBanner = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused here and resumed in onResume; the Facebook banner is
        // not.
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
        super.onResume();
    }

}
