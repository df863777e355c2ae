/*
 * Sticker store screen that lists packs in a two-column grid and pulls packs and stickers from a
 * server. onCreate shows a dialog the user cannot cancel and posts the package name to
 * Global.packagesUrl; each returned pack is saved to Global.database and loadStickerPacks reads
 * the list again. A tap copies the pack's fields into static AppConfig fields. openStickerPack
 * then counts the local image files and either downloads the stickers from Global.packageFramesUrl
 * or marks the pack downloaded directly. A banner row moves between AdMob and Facebook through the
 * shared Global.getAdHelper().bannerNetwork value. Failures are counted in adFailCount and retried
 * through loadBannerWithFallback until the configured maximum.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import app.db.NetworkChecker;
import app.db.ResponseDecoder;
import app.db.Sticker;
import app.db.StickerPack;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerStoreActivity extends Activity implements StickerAdapter.OnStickerClickListener {


    private FirebaseAnalytics analytics;

    /**
     * Static, set by openStickerPack to Global.stickersPath + "/." + the pack id. For example,
     * pack id 7 gives ".../.7".
     */
    public static String stickerDirPath;

    NetworkChecker connectionHelper = null;
    /**
     * Static list replaced by each database query. onItemClick indexes it by the position that was
     * clicked.
     */
    public static ArrayList<StickerPack> stickerPacks;
    /**
     * Shared by onCreate and openStickerPack. Each network callback dismisses whichever dialog is
     * held here at that moment.
     */
    ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * AppConfig.screenWidth / 2.2, truncated. For example, 1080 gives 490.
     */
    int itemSize;
    Context context;

    TextView noPhotoText;
    TextView subtitleText;
    /**
     * Appended to the resource strings passed to AdIdResolver.lookupName, so ad unit ids are
     * looked up per screen.
     */
    String tag = "StickerStoreActivity";

    String admobBannerUnitId;
    String fbBannerUnitId;
    /**
     * Read from the "open_type" extra and 0 when there are no extras. A value of 1 changes the
     * subtitle and passes true to getStickerPacks.
     */
    int openType = 0;

    private AdView admobBanner = null;
    private com.facebook.ads.AdView fbBanner = null;

    /**
     * Raised on banner failures and compared with Global.adConfig.getMaxAdFailures() in
     * loadBannerWithFallback. It goes back to 0 once the maximum is reached.
     */
    int adFailCount = 0;

    /**
     * Created on first use and shared by fetchStickers and fetchAppStickerPackages.
     */
    RequestQueue requestQueue;
    ArrayList<Sticker> stickers;


    /**
     * Registers the pack whose id is in AppConfig.stickerPackId, which onItemClick sets before this
     * runs. Offline, only a toast is shown.
     */
    private void addStickerPack() {

        // Connectivity is checked again here, even right after a download, so an offline moment
        // means the pack is not marked.
        if (connectionHelper.isConnected()) {
            Global.database.markStickerPackDownloaded(AppConfig.stickerPackId);

            Toast.makeText(context, "Sticker Pack Added", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces stickerPacks with the query for the current openType, then refreshes the adapter.
     * The empty text shows only when the query returns null; any list, even an empty one, hides
     * it. Nothing is toggled when no adapter exists yet.
     */
    private void loadStickerPacks() {

        if (stickerPacks != null)
            stickerPacks.clear();
        else
            stickerPacks = new ArrayList<>();

        stickerPacks = Global.database.getStickerPacks(openType == 1);

        if (adapter != null) {
            adapter.notifyDataSetChanged();

            if (stickerPacks == null) {
                noPhotoText.setVisibility(View.VISIBLE);
            } else {
                noPhotoText.setVisibility(View.GONE);
            }
        }
    }

    private void openStickerPack() {

        try {

            stickerDirPath = Global.stickersPath + "/." + AppConfig.stickerPackId;
            File f = new File(stickerDirPath);
            boolean dirExists = f.isDirectory();
            if (!dirExists)
                f.mkdirs();

            File[] fileList = null;

            // listFiles returns null on an I/O error. A null fileList skips the download and goes
            // to addStickerPack.
            if (f.exists()) {
                // Only names ending in ".png" or ".webp" count, and the check is case-sensitive,
                // so "a.PNG" is not counted.
                fileList = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".png") || name.endsWith(".webp");
                    }
                });
            }

            Bundle params = new Bundle();
            params.putString("sticker_pkg_name", AppConfig.stickerPackName);
            params.putString("sticker_pkg_id", AppConfig.stickerPackId);
            params.putString("sticker_pkg", AppConfig.stickerPackage);
            params.putString("type", "Store Visit");
            // The event is logged for every opened pack, before the download decision.
            analytics.logEvent("selected_type", params);

            // Download the pack only when fewer than 10 stickers are stored locally
            if (fileList != null && fileList.length < 10 && connectionHelper.isConnected()) {

                // The dialog cannot be cancelled by the user. It is closed by the callbacks in
                // fetchStickers.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // fetchStickers reads the AppConfig fields that onItemClick set just before.
                fetchStickers();

            } else {
                addStickerPack();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive size in the current
     * orientation. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Builds a fixed-size two-column grid. The adapter gets the context, item size, openType and
     * this activity as click listener, not the list itself.
     */
    private void setupRecyclerView() {

        stickerPacks = new ArrayList<>();
        stickerPacks = Global.database.getStickerPacks(openType == 1);

        double size = AppConfig.screenWidth / 2.2;

        itemSize = (int) size;

        recyclerView = findViewById(R.id.recycler_view_sticker_packages);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        RecyclerView.LayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(manager);

        // A null query becomes an empty list, so later size checks in onCreate see zero packs.
        if (stickerPacks == null)
            stickerPacks = new ArrayList<>();

        if (stickerPacks != null) {

            adapter = new StickerAdapter(context, itemSize, openType, this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(int position) {

        // The position indexes the static list, so the list must match the rows the adapter shows.
        StickerPack stickerPackage = stickerPacks.get(position);
        if (stickerPackage != null) {

            AppConfig.stickerPackage = stickerPackage.getPackageName();
            // The numeric id is stored as text. fetchStickers parses it back with Integer.valueOf.
            AppConfig.stickerPackId = String.valueOf(stickerPackage.getId());
            AppConfig.stickerPackName = stickerPackage.getName();

            openStickerPack();
        }
    }

    /**
     * Fixed 320x50 AdMob banner, reached only from loadBannerWithFallback. Clearing the layout and
     * destroying the old view leaves a single ad view in the row.
     */
    public void loadAdMobBanner(final LinearLayout layout) {
        layout.removeAllViews();
        if (admobBanner != null) admobBanner.destroy();
        admobBanner = new AdView(this);
        AdSize bannerSize = new AdSize(320, 50);
        admobBanner.setAdSize(bannerSize);
        admobBanner.setAdUnitId(admobBannerUnitId);
        layout.addView(admobBanner);

        AdRequest adRequest;

        // When Global.useNonPersonalizedAds is set, the request carries
        // Global.createNonPersonalizedExtras() through the AdMob adapter extras.
        if(Global.useNonPersonalizedAds) {

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Every failure of this fixed banner counts toward the maximum before the fallback
                // runs.
                adFailCount++;
                loadBannerWithFallback(layout);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Adaptive banner sized to the screen width. A no-fill failure goes to the counted fallback,
     * and any other error is counted and goes there too.
     */
    public void loadAdMobAdaptiveBanner(final LinearLayout layout) {
        layout.removeAllViews();
        if (admobBanner != null) admobBanner.destroy();
        admobBanner = new AdView(context);
        AdSize  adSize = getBannerAdSize();
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerUnitId);
        layout.addView(admobBanner);

        AdRequest adRequest;

        if(Global.useNonPersonalizedAds) {

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Both branches call the fallback; only errors other than no-fill raise the count.
                if(error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    loadBannerWithFallback(layout);
                } else {
                    adFailCount++;
                    loadBannerWithFallback(layout);
                }
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Tablets, as flagged by Global.largeBanner from the splash, get the 90-high Facebook banner.
     * Other devices get the 50-high one. Each error is counted and hands back to
     * loadBannerWithFallback.
     */
    public void loadFacebookBanner(final LinearLayout layout)  {

        layout.removeAllViews();
        if (fbBanner != null) fbBanner.destroy();

        // Global.largeBanner comes from the isTablet resource read in SplashActivity.
        if(Global.largeBanner) {
            fbBanner = new com.facebook.ads.AdView(context, fbBannerUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            fbBanner = new com.facebook.ads.AdView(context, fbBannerUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        layout.addView(fbBanner);

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                adFailCount++;
                loadBannerWithFallback(layout);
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

        // The listener is attached through the load config, so it handles errors from this load.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbBanner.buildLoadAdConfig().withAdListener(adListener).build();
        fbBanner.loadAd(loadAdConfig);
    }

    /**
     * Posts tot_sticker, sticker_package and app_package as form parameters. The reply goes
     * through ResponseDecoder before JSON parsing. With success 1 and a non-empty result, each
     * sticker is saved under the current pack id and the pack is then marked downloaded.
     */
    public void fetchStickers() {

        try {
            final StringRequest stickerRequest = new StringRequest(com.android.volley.Request.Method.POST,
                    Global.packageFramesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            ResponseDecoder decoder = new ResponseDecoder();
                            decoder.setText(response);

                            try {

                                stickers = new ArrayList<>();
                                JSONObject jObject = new JSONObject(decoder.getText());

                                int success = jObject.getInt("success");

                                if (success == 1) {

                                    JSONArray vArray = jObject.getJSONArray("result");
                                    if (vArray != null && vArray.length() != 0) {

                                        for (int i = 0; i < vArray.length(); i++) {

                                            JSONObject stickerJson = vArray.getJSONObject(i);
                                            Global.database.saveSticker(stickerJson, Integer.valueOf(AppConfig.stickerPackId));
                                        }

                                        // Dismissal is skipped while the activity is finishing,
                                        // since its window is being torn down.
                                        if (!isFinishing() && progressDialog != null)
                                            progressDialog.dismiss();

                                        addStickerPack();
                                    } else if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                } else {

                                    if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    // If "msg" is missing, getString throws JSONException. The
                                    // dialog is already closed by then.
                                    String msg = jObject.getString("msg");
                                    Toast.makeText(StickerStoreActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException ex) {


                                if (!isFinishing()) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                                ex.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (!isFinishing()) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("tot_sticker", AppConfig.stickerLimit);
                    params.put("sticker_package", AppConfig.stickerPackage);
                    params.put("app_package", getPackageName());
                    return params;
                }
            };

            // The request is only queued while online.
            if (connectionHelper.isConnected()) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);
                requestQueue.add(stickerRequest);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Same request shape as fetchStickers, but posts only appPackage. Each returned pack is saved,
     * and loadStickerPacks then reloads the list from the database.
     */
    public void fetchAppStickerPackages(final String appPackage) {

        try {

            final StringRequest packagesRequest = new StringRequest(com.android.volley.Request.Method.POST,
                    Global.packagesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            ResponseDecoder decoder = new ResponseDecoder();
                            decoder.setText(response);

                            try {

                                JSONObject jObject = new JSONObject(decoder.getText());

                                int success = jObject.getInt("success");

                                if (success == 1) {

                                    JSONArray vArray = jObject.getJSONArray("result");
                                    if (vArray != null && vArray.length() != 0) {

                                        for (int i = 0; i < vArray.length(); i++) {

                                            JSONObject packJson = vArray.getJSONObject(i);

                                            Global.database.saveStickerPack(packJson);
                                        }

                                        if (!isFinishing() && progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                        loadStickerPacks();
                                    } else if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                } else {

                                    if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    String msg = jObject.getString("msg");

                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException ex) {

                                if (!isFinishing()) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                                ex.printStackTrace();

                            } catch (Exception ex) {

                                if (!isFinishing()) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (!isFinishing()) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_package", appPackage);
                    return params;
                }
            };

            if (connectionHelper.isConnected()) {
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);
                requestQueue.add(packagesRequest);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Called from every failure listener. For example, with a maximum of 3: the first load fails
     * (count 1) and the other network is tried; that fails (count 2) and the first is tried again;
     * that fails (count 3), so the count resets and retries stop. Adaptive no-fill failures retry
     * without counting.
     */
    public void loadBannerWithFallback(LinearLayout layout) {

        try {

            if (connectionHelper.isConnected()) {

                // Stop retrying once the configured number of failures is reached
                if (adFailCount >= Global.adConfig.getMaxAdFailures()) {

                    // The reset means a later failure starts a fresh run of retries.
                    adFailCount = 0;

                } else {

                    // 1 = AdMob, 2 = Facebook; switch to the other network for the next attempt
                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {

                        admobBannerUnitId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);

                        if (admobBannerUnitId != "")
                            loadAdMobBanner(layout);

                        // Moves to Facebook only when the Facebook banner and Facebook are both
                        // enabled; otherwise AdMob stays selected for the next call.
                        Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled() ?
                                2 : Global.getAdHelper().bannerNetwork;
                    } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {

                        fbBannerUnitId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);

                        if (fbBannerUnitId != "")
                            loadFacebookBanner(layout);

                        Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled() ?
                                1 : Global.getAdHelper().bannerNetwork;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First load from onCreate. It has the same network choice as loadBannerWithFallback, with no
     * failure limit, and uses the adaptive AdMob size.
     */
    public void loadBanner(LinearLayout layout) {

        try {

            if (connectionHelper.isConnected()) {

                if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {

                    admobBannerUnitId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);

                    if (admobBannerUnitId != "")
                        loadAdMobAdaptiveBanner(layout);

                    Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled() ?
                            2 : Global.getAdHelper().bannerNetwork;
                } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {

                    fbBannerUnitId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);

                    if (fbBannerUnitId != "")
                        loadFacebookBanner(layout);

                    Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled() ?
                            1 : Global.getAdHelper().bannerNetwork;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Returns RESULT_OK with an empty intent, the same as the llBack button.
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_sticker_store);

            // context must be set before the dialog, the request queue and setupRecyclerView use
            // it.
            context = this;

            analytics = FirebaseAnalytics.getInstance(this);

            connectionHelper = new NetworkChecker(this);

            noPhotoText = findViewById(R.id.txtNoPhoto);
            subtitleText = findViewById(R.id.txtSubtitle);

            Intent intent = getIntent();

            if (intent.getExtras() != null) {

                openType = intent.getExtras().getInt("open_type");

                if (openType == 1) {
                    subtitleText.setText(getString(R.string.title_sticker_store_wp_subtitle));
                }
            }

            if (connectionHelper.isConnected()) {

                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                // The dialog is closed only by the callbacks in fetchAppStickerPackages.
                progressDialog.show();

                fetchAppStickerPackages(getPackageName());
            } else {
                Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

            // Notification channels exist only from API 26, so older devices skip this step.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("FFSNotifications",
                        "FFSNotifications",
                        NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }

            // Subscribes to the "ffs_sticker_pack" messaging topic each time the screen is
            // created.
            FirebaseMessaging.getInstance()
                    .subscribeToTopic("ffs_sticker_pack")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            task.isSuccessful();
                        }
                    });

            // This reads packs already in the database, before the network reply arrives. The
            // banner check below therefore depends on packs stored on earlier visits.
            setupRecyclerView();

            final LinearLayout llBanner = findViewById(R.id.llAds);

            if (stickerPacks != null && stickerPacks.size() > 0) {

                if (connectionHelper.isConnected()) {

                    // The splash fills Global.adConfig only when it was online. When it is null,
                    // no banner loads.
                    if (Global.adConfig != null)
                        loadBanner(llBanner);
                } else {
                    // The banner row is hidden only when offline with packs present. With no
                    // packs, it keeps its layout default.
                    LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                    llShowBanner.setVisibility(View.GONE);
                }
            }

            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onDestroy() {

        // Both ad views are released when the screen is destroyed. Only the Facebook reference is
        // cleared.
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (fbBanner != null) {

            fbBanner.destroy();
            fbBanner = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Only the AdMob view is paused and resumed with the activity; the Facebook view gets no
        // such calls here.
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
