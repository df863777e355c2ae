/*
 * Lets the user pick a sticker from the packs already downloaded and returns that sticker's file
 * path to the caller. On create it builds a horizontal pack list and a three-column sticker grid
 * from Global.database, and selects the first pack. Tapping a pack rewrites AppConfig's pack
 * fields and stickerDir, then reloads the grid. The floating button posts to
 * Global.packageFramesUrl through Volley, saves each returned sticker to the database, and
 * rebuilds the grid with a toast giving the count. A banner row moves between AdMob and Facebook
 * through Global.getAdHelper().bannerNetwork and is retried after failures until the configured
 * failure limit is reached.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdIdResolver;
import app.db.NetworkChecker;
import app.db.ResponseDecoder;
import app.db.Sticker;
import app.db.StickerPack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the sticker and the pack click listener; the adapters receive method references
 * to onStickerSelected and onStickerPackClick.
 */
public class ChooseStickerPackActivity extends Activity implements  StickerAdapter.StickerClickListener, StickerPackAdapter.OnStickerPackClickListener {

    /**
     * Created anew by each startDownload call and still null before the first one, so every fetch
     * path checks for null before dismissing it.
     */
    ProgressDialog progressDialog;

    TextView noPhotoText;
    FloatingActionButton getNewButton;

    Context context;
    /**
     * Cell size in pixels, the screen width divided by 3.5 and truncated; for a 1080-wide screen,
     * 1080 / 3.5 = 308.57 gives 308.
     */
    int itemSize;
    /**
     * Static and public, so the list outlives this activity; loadStickerPacks replaces it, and
     * onStickerPackClick indexes into it by adapter position.
     */
    public static ArrayList<StickerPack> stickerPacks;
    private RecyclerView packsRecycler;
    private RecyclerView stickersRecycler;
    StickerPackAdapter packAdapter;
    StickerAdapter stickerAdapter;
    /**
     * Folder of the selected pack, Global.stickersPath + "/." + pack id; for pack id 7 it ends in
     * "/.7". It is read by startDownload and onStickerSelected.
     */
    public static String stickerDir;

    NetworkChecker networkChecker = null;
    private FirebaseAnalytics analytics;
    /**
     * Request code for the sticker store; onActivityResult reloads the packs only for this code.
     */
    private static final int STICKER_DOWNLOADED_CODE = 9;

    /**
     * Created on the first fetch that finds a connection and reused by every later fetch.
     */
    RequestQueue requestQueue;
    /**
     * Appended to the banner resource strings to build the key passed to AdIdResolver.lookupName.
     */
    String adSuffix = "ChooseBackgroundsActivity";

    /**
     * Size of the shown list just before a fetch's results are saved, so showStickers can work out
     * how many stickers were added.
     */
    int previousStickerCount;
    ArrayList<Sticker> stickers = null;


    private AdView admobAdView = null;
    private com.facebook.ads.AdView facebookAdView = null;
    /**
     * Raised by the banner failure listeners; showBannerAd stops retrying and resets it to 0 once
     * it reaches Global.adConfig.getMaxAdFailures().
     */
    int adFailureCount = 0;

    /**
     * Set by showBannerAd or showFallbackBanner just before the matching load method reads them.
     */
    String fbBannerId, admobBannerId;


    /**
     * Rebuilds the grid from the database for the pack in AppConfig.stickerPackId. With
     * showNotification set, it toasts how many stickers the last download added, counted against
     * previousStickerCount.
     */
    private void showStickers(boolean showNotification) {
        // The pack id is held in AppConfig as a String, so it is parsed here, and a non-numeric id
        // throws NumberFormatException.
        stickers = Global.database.getStickers(Integer.valueOf(AppConfig.stickerPackId));

        if (showNotification)
            if (stickers != null) {
                // previousStickerCount is set in fetchStickers before the list is replaced, so
                // this difference only means something after a fetch.
                int newStickerCount = stickers.size() - previousStickerCount;
                // With 12 stickers before a fetch and 20 after, newStickerCount is 8 and the toast
                // reads "8 " followed by the sticker_added text; 0 shows the sticker_remain text
                // instead.
                if (newStickerCount == 0)
                    Toast.makeText(context, getResources().getString(R.string.sticker_remain), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, newStickerCount + " " + getResources().getString(R.string.sticker_added), Toast.LENGTH_SHORT).show();
            }


        // Same size as in onCreate, recomputed so the new adapter gets the current value.
        double size = AppConfig.screenWidth / 3.5;
        itemSize = (int) size;
        stickerAdapter = new StickerAdapter(stickers, context, itemSize, this::onStickerSelected);
        stickersRecycler.setAdapter(stickerAdapter);
        // The button hides only when the database holds exactly as many stickers as the pack
        // reports; a null list keeps it visible so the user can still fetch.
        if (stickers != null && AppConfig.stickerCount == stickers.size())
            getNewButton.hide();
        else
            getNewButton.show();
    }

    /**
     * Prepares the pack folder, logs the selection to analytics, and starts a fetch behind a modal
     * progress dialog if a connection exists; any exception is recorded in Crashlytics rather than
     * thrown.
     */
    private void startDownload() {

        try {
            if (stickerDir != null) {
                File dir = new File(stickerDir);
                // mkdirs also creates any missing parent folders of the pack folder.
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
            }

            Bundle params = new Bundle();

            params.putString("sticker_pkg_name", AppConfig.stickerPackName);
            params.putString("sticker_pkg_id", AppConfig.stickerPackId);
            params.putString("sticker_pkg", AppConfig.stickerPackage);
            // Records which pack the user is fetching stickers for, under the "selected_type"
            // event.
            analytics.logEvent("selected_type", params);

            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                // The dialog is dismissed in the fetch callbacks, or by the fetch itself when the
                // connection dropped before the request could be added.
                progressDialog.show();
                fetchStickers();
            } else {
                // Offline, no dialog is shown and fetchStickers is not called.
                Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Width in dp is pixels divided by density; 1080 px at density 2.625 gives 411 dp, and the
     * returned banner size is the anchored adaptive one for that width in the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * position indexes the current stickers list, which is replaced on every pack switch or
     * successful fetch.
     */
    @Override
    public void onStickerSelected(int position) {
        Sticker sticker = stickers.get(position);
        if (sticker != null) {
            // The path is also stored in AppConfig.stickerPath before being returned, so other code
            // reading AppConfig sees the same selection.
            AppConfig.stickerPath = stickerDir + "/" + sticker.getFileName();

            // The caller reads the path from the "imgPath" extra with RESULT_OK; a null sticker
            // leaves the activity open and sets no result.
            Intent ret = new Intent();
            ret.putExtra("imgPath", AppConfig.stickerPath);
            setResult(Activity.RESULT_OK, ret);
            finish();
        }
    }

    /**
     * Repeats the selection steps of loadStickerPacks for the tapped pack but builds the grid
     * directly, so no count toast appears.
     */
    @Override
    public void onStickerPackClick(int pos) {
        StickerPack pack = stickerPacks.get(pos);
        if (pack != null) {
            AppConfig.stickerPackage = pack.getPackageName();
            AppConfig.stickerPackId = String.valueOf(pack.getId());
            AppConfig.stickerCount = pack.getStickerCount();

            // The folder is built the same way as in loadStickerPacks, so a sticker's path depends
            // only on the pack id and its file name.
            stickerDir = Global.stickersPath + "/." + AppConfig.stickerPackId;

            stickers = Global.database.getStickers(Integer.valueOf(AppConfig.stickerPackId));
            stickerAdapter = new StickerAdapter(stickers, context, itemSize, this::onStickerSelected);
            stickersRecycler.setAdapter(stickerAdapter);
            if (stickers != null && AppConfig.stickerCount == stickers.size())
                getNewButton.hide();
            else
                getNewButton.show();
        }
    }

    /**
     * Loads a fixed 320x50 AdMob banner into layout; showBannerAd uses it for retries, and any
     * load failure is counted before showBannerAd runs again.
     */
    public void loadAdmobBanner(LinearLayout layout) {

        // Clears the previous banner, from either network, so only one ad view sits in the row.
        layout.removeAllViews();
        admobAdView = new AdView(this);
        AdSize adSize = new AdSize(320, 50);
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        layout.addView(admobAdView);

        AdRequest request;

        // With Global.useNonPersonalizedAds set, the request carries the AdMobAdapter extras from
        // Global.createNonPersonalizedExtras.
        if (Global.useNonPersonalizedAds) {
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            request = new AdRequest.Builder()
                    .build();
        }

        admobAdView.loadAd(request);


        // The listener is attached after loadAd has been called.
        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                // Every failure counts, so repeated failures end at the limit check in
                // showBannerAd.
                adFailureCount = adFailureCount + 1;
                showBannerAd(layout);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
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
     * Adaptive AdMob banner. A no-fill error moves on to the counted retry path in showBannerAd;
     * any other error is counted and moves on there too.
     */
    public void loadAdmobAdaptiveBanner(LinearLayout layout) {

        // Clears the row before adding the adaptive banner.
        layout.removeAllViews();
        admobAdView = new AdView(context);
        // The size comes from getAdSize, so the banner matches the screen width in dp.
        AdSize adSize = getAdSize();
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        layout.addView(admobAdView);

        AdRequest request;

        if (Global.useNonPersonalizedAds) {
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            request = new AdRequest.Builder()
                    .build();
        }

        admobAdView.loadAd(request);


        admobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                // Errors other than ERROR_CODE_NO_FILL are counted before the retry.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    // A no-fill leaves adFailureCount unchanged before the retry.
                    showBannerAd(layout);
                } else {
                    adFailureCount = adFailureCount + 1;
                    showBannerAd(layout);
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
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
     * Facebook banner, 90 dp high when Global.largeBanner is set and 50 dp otherwise. An error
     * increases the count and goes to the counted retry path.
     */
    public void loadFacebookBanner(LinearLayout layout) {

        // Removes the previous banner view before the Facebook view is added.
        layout.removeAllViews();

        if (Global.largeBanner)
            facebookAdView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        else
            facebookAdView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        layout.addView(facebookAdView);

        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {

                // Counted like the AdMob failures, so both networks share one failure limit.
                adFailureCount = adFailureCount + 1;

                showBannerAd(layout);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        };

        // The listener is passed through the load config rather than set on the view.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookAdView.buildLoadAdConfig()
                .withAdListener(listener)
                .build();
        facebookAdView.loadAd(loadAdConfig);
    }

    /**
     * POSTs tot_sticker, sticker_package and app_package to Global.packageFramesUrl; the reply
     * goes through ResponseDecoder and is read as JSON with "success", "result" and "msg" keys.
     * Each path dismisses the progress dialog.
     */
    public void fetchStickers() {
        try {
            //our custom volley string request
            StringRequest request = new StringRequest(Request.Method.POST, Global.packageFramesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The raw reply is passed through ResponseDecoder, and the JSON is
                            // parsed from its getText result.
                            ResponseDecoder decoder = new ResponseDecoder();
                            decoder.setText(s);

                            try {
                                // The shown list is kept until showStickers reloads it, so a
                                // failed fetch leaves the grid and the list in step.
                                if (stickers != null)
                                    previousStickerCount = stickers.size();

                                // If no list existed, previousStickerCount keeps its earlier value
                                // (0 before any fetch).
                                if (stickers == null) stickers = new ArrayList<Sticker>();
                                JSONObject obj = new JSONObject(decoder.getText());
                                int success = obj.getInt("success");

                                // Only success == 1 is treated as a result; any other value shows
                                // the server's "msg" text.
                                if (success == 1) {
                                    JSONArray feedArray = obj.getJSONArray("result");

                                    //now looping through all the elements of the json array
                                    if (feedArray != null && feedArray.length() != 0) {
                                        for (int i = 0; i < feedArray.length(); i++) {
                                            //getting the json object of the particular index inside the array
                                            JSONObject feedObj = feedArray.getJSONObject(i);

                                            // The pack id is read when the reply arrives, so if
                                            // the user switched packs during the request the rows
                                            // are saved under the newly selected pack.
                                            Global.database.saveSticker(feedObj, Integer.valueOf(AppConfig.stickerPackId));
                                        }

                                        // Skipped while the activity is finishing, so the dialog
                                        // is not dismissed on a window that is being torn down.
                                        if (!isFinishing()) {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();
                                        }
                                        // Reloads from the database and toasts the number of added
                                        // stickers.
                                        showStickers(true);
                                    } else if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                } else {
                                    if (!isFinishing()) {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                    // getString throws JSONException if "msg" is absent; the catch
                                    // below handles it after the dialog has already been
                                    // dismissed.
                                    String message = obj.getString("msg");
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                if (!isFinishing()) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (!isFinishing()) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                            // Network or server errors show the generic msg_error toast.
                            Toast.makeText(context, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The values are read when Volley builds the body, so they reflect AppConfig
                    // at send time.
                    params.put("tot_sticker", AppConfig.stickerLimit);
                    params.put("sticker_package", AppConfig.stickerPackage);
                    params.put("app_package", getPackageName());
                    return params;
                }
            };

            // Checked again here because the connection can drop after startDownload's check; in
            // that case the dialog is closed and nothing is sent.
            if (networkChecker.isConnected()) {

                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(request);
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds the pack list and selects the first pack, or shows the empty-state text when there
     * are none; called from onCreate and after a store visit.
     */
    void loadStickerPacks() {
        stickerPacks = new ArrayList<>();

        if (Global.database != null) {
            // Without a database the list stays empty, and the database call itself may return
            // null.
            stickerPacks = Global.database.getDownloadedStickerPacks();
        }

        if (stickerPacks == null) {
            stickerPacks = new ArrayList<>();
            if (noPhotoText != null) {
                noPhotoText.setVisibility(View.VISIBLE);
                getNewButton.hide();
            }
        }

        // The adapter receives the cell size and this activity's pack click callback.
        packAdapter = new StickerPackAdapter(
                context,
                itemSize,
                0,
                this::onStickerPackClick);

        // Packs scroll horizontally in a single row.
        LinearLayoutManager packLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        packsRecycler.setLayoutManager(packLayoutManager);
        packsRecycler.setAdapter(packAdapter);

        // The first pack becomes the current selection, which overwrites any earlier pack choice
        // in AppConfig.
        if (stickerPacks != null && stickerPacks.size() > 0) {
            AppConfig.stickerPackage = stickerPacks.get(0).getPackageName();
            AppConfig.stickerPackId = String.valueOf(stickerPacks.get(0).getId());
            AppConfig.stickerCount = stickerPacks.get(0).getStickerCount();

            stickerDir = Global.stickersPath + "/." + AppConfig.stickerPackId;

            noPhotoText.setVisibility(View.GONE);
            showStickers(false);
        } else {
            // With no packs the fetch button is hidden, since there is no pack to fetch for.
            noPhotoText.setVisibility(View.VISIBLE);
            getNewButton.hide();
        }
    }

    // Ad type 1 is AdMob, 2 is Facebook; the type switches after each banner request.
    public void showBannerAd(LinearLayout layout) {
        try {
            if (networkChecker.isConnected()) {
                // The count is reset when the limit is reached, so a later call begins a new
                // series of attempts.
                if (adFailureCount >= Global.adConfig.getMaxAdFailures()) {
                    adFailureCount = 0;
                } else {

                    // Both the network flag and the banner flag must be on for AdMob to be tried.
                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        String key = getResources().getString(R.string.admob_banner) + adSuffix;
                        admobBannerId = AdIdResolver.lookupName(key);

                        // An empty id returned by the lookup skips the load, but the network still
                        // switches.
                        if (admobBannerId != "")
                            loadAdmobBanner(layout);


                        // The switch only happens when Facebook banners are enabled; otherwise
                        // AdMob is tried again on the next call.
                        if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                            Global.getAdHelper().bannerNetwork = 2;
                        } else
                            Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork;
                    } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        String key = getResources().getString(R.string.fb_banner) + adSuffix;
                        fbBannerId = AdIdResolver.lookupName(key);

                        if (fbBannerId != "")
                            loadFacebookBanner(layout);

                        // Back to AdMob only when AdMob banners are enabled; otherwise Facebook
                        // stays selected.
                        if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                            Global.getAdHelper().bannerNetwork = 1;
                        } else
                            Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First banner attempt, called from onCreate: it uses the same network alternation as
     * showBannerAd but loads the adaptive AdMob banner and does not check the failure count.
     * Failures then continue through showBannerAd.
     */
    public void showFallbackBanner(LinearLayout layout) {
        try {
            if (networkChecker.isConnected()) {

                if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    String key = getResources().getString(R.string.admob_banner) + adSuffix;
                    admobBannerId = AdIdResolver.lookupName(key);

                    if (admobBannerId != "")
                        loadAdmobAdaptiveBanner(layout);


                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        Global.getAdHelper().bannerNetwork = 2;
                    } else
                        Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork;
                } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    String key = getResources().getString(R.string.fb_banner) + adSuffix;
                    fbBannerId = AdIdResolver.lookupName(key);

                    if (fbBannerId != "")
                        loadFacebookBanner(layout);

                    if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        Global.getAdHelper().bannerNetwork = 1;
                    } else
                        Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the sticker store reloads the packs, which reselects the
        // first pack.
        if (requestCode == STICKER_DOWNLOADED_CODE && resultCode == RESULT_OK) {
            try {
                loadStickerPacks();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_emoji);

        // Kept for the adapters, toasts and dialogs, which are built outside this method.
        context = this;

        networkChecker = new NetworkChecker(this);

        analytics = FirebaseAnalytics.getInstance(context);

        // itemSize is set before loadStickerPacks, which passes it to the pack adapter.
        double size = AppConfig.screenWidth / 3.5;
        itemSize = (int) size;

        packsRecycler = findViewById(R.id.rvStickerPacks);
        stickersRecycler = findViewById(R.id.rvStickers);

        noPhotoText = findViewById(R.id.txtNoPhoto);

        getNewButton = findViewById(R.id.getNew_Stickers);
        // Shown by default; showStickers or loadStickerPacks hide it as needed.
        getNewButton.show();

        getNewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    startDownload();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        View btnStickerStore = findViewById(R.id.btn_sticker_store);
        btnStickerStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent gotoStickerStore = new Intent(ChooseStickerPackActivity.this, StickerStoreActivity.class);
                // Started for a result so that onActivityResult can reload the packs after
                // stickers are downloaded.
                startActivityForResult(gotoStickerStore, STICKER_DOWNLOADED_CODE);
            }
        });

        LinearLayout admob = findViewById(R.id.llAds);

        // Offline, the banner container is hidden; online but with no ad config, it stays visible
        // and empty.
        if (networkChecker.isConnected()) {
            if (Global.adConfig != null) {
                showFallbackBanner(admob);
            }
        } else {
            LinearLayout showBanner = findViewById(R.id.llShowBanner);
            showBanner.setVisibility(View.GONE);
        }

        // The grid's layout manager is set before loadStickerPacks gives it an adapter.
        stickersRecycler.setHasFixedSize(true);
        stickersRecycler.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        stickersRecycler.setLayoutManager(mLayoutManager);

        loadStickerPacks();
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed with the activity; only the Facebook field is set back to null.
        if (admobAdView != null)
            admobAdView.destroy();

        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob view is paused and resumed with the activity.
        if (admobAdView != null)
            admobAdView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobAdView != null)
            admobAdView.resume();

        super.onResume();
    }

}
