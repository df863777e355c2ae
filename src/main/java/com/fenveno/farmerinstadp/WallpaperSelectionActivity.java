package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdIdResolver;
import app.db.Frame;
import app.db.FrameCategory;
import app.db.NetworkChecker;
import app.db.ResponseDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the frames saved for the current package in a two-column grid, fetches new frames from the
 * server on demand, and rotates a banner between AdMob and Facebook.
 */
public class WallpaperSelectionActivity extends Activity implements FramesGridAdapter.FrameClickListener {

    /**
     * Appended to the resource key before AdIdResolver looks up a banner id, so a different value
     * resolves different ad ids.
     */
    String tag = "FramesSelectionActivity";

    /* Image/Category related variables */
    TextView noPhotoView;
    ArrayList<Frame> frames = null;
    public static File externalAppDir;
    FloatingActionButton getNewFab;

    int imageSize;
    int previousFrameCount;

    /* Network related variables */
    NetworkChecker networkChecker = null;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;

    /* Ads related Declarations */
    private AdView admobView = null;
    private com.facebook.ads.AdView facebookView = null;

    String admobBannerId, fbBannerId;
    private FirebaseAnalytics analytics;

    /**
     * Static, so the count read from the category row in onCreate is shared by every instance of
     * this screen.
     */
    public static int savedFrameCount;
    private RecyclerView framesRecycler;
    private RecyclerView.Adapter frameAdapter;

    TextView titleView, subtitleView;
    public static String frameFolderPath;
    Context context;
    int failedAdCount = 0;

    /**
     * Reloads frames from the database, reports the change against previousFrameCount, and
     * rebuilds the adapter.
     */
    private void populateFrames() {

        // Reading the saved frames from the Database
        frames = Global.database.getFrames(1, AppConfig.packageId);

        // showing the notification for number of new frames added
        if (frames != null) {
            noPhotoView.setVisibility(View.GONE);
            // previousFrameCount is only set in the success branch of requestFrames when frames
            // was non-null; otherwise it stays 0, so 5 frames loaded on a first download report 5
            // added.
            int netFrameCount = (frames.size()) - (previousFrameCount);
            if (netFrameCount == 0) {
                Toast.makeText(WallpaperSelectionActivity.this, netFrameCount + getResources().getString(R.string.frames_remain), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(WallpaperSelectionActivity.this, netFrameCount + getResources().getString(R.string.frames_added), Toast.LENGTH_SHORT).show();
            }
        }

        /* frameAdapter is the FramesGridAdapter instance that binds the frame data to every card */
        frameAdapter = new FramesGridAdapter(frames, WallpaperSelectionActivity.this,imageSize,this);

        /* Setting the adapter to the recycler view */
        framesRecycler.setAdapter(frameAdapter);

        // Once the database holds as many frames as the category records, there is nothing left to
        // fetch, so the fab call is made here as in onCreate.
        if (frames != null && savedFrameCount == frames.size()) {
            getNewFab.hide();
        }
    }

    //downloading frames
    private void downloadFrames() {
        // Every failure here, including folder creation, is logged to Crashlytics instead of
        // reaching the user.
        try {
            /* Creating a folder for one which doesn't exists if so ignore that */
            File newFolder = new File(frameFolderPath);
            if (newFolder.isDirectory() == false) newFolder.mkdirs();

            /* Checking if the user Network is connected with the Internet */
            if (networkChecker.isConnected()) {
                // A non-cancelable dialog blocks the screen until a response or error listener
                // dismisses it.
                progressDialog = new ProgressDialog(WallpaperSelectionActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                /* Requesting the frames from the server */
                requestFrames();
            }
            else {
                /* Showing that user has no Internet data is on */
                Toast.makeText(WallpaperSelectionActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /* Used to get the Banner ads size according to the display and set it */
    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, the unit the adaptive banner expects: 1080 px at density 3.0
        // gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,adWidth);
    }

    @Override
    public void onFrameClick(int position) {
        // position comes from the adapter built on this same list, so it indexes frames directly.
        Frame frame = frames.get(position);
        if (frame != null) {
            // The chosen frame is passed to WallpapersActivity through static AppConfig, not
            // through the intent.
            AppConfig.selectedFrame = frame.getName();
            Intent frameIntent = new Intent(WallpaperSelectionActivity.this, WallpapersActivity.class);
            startActivity(frameIntent);
            Bundle eventBundle = new Bundle();
            eventBundle.putString("pkg_name", "PN " + AppConfig.packageName);
            eventBundle.putString("pkg_id", "Id " + AppConfig.packageId);
            eventBundle.putString("pkg_title", "PT " + AppConfig.packageTitle);
            eventBundle.putString("type", "BG");
            analytics.logEvent("selected_data", eventBundle);

        }
    }

    /**
     * Fixed 320x50 banner used on the retry path; a failure counts toward the retry limit and
     * moves to the next network.
     */
    public void showAdmobBanner(LinearLayout adlayout) {
        adlayout.removeAllViews();
        admobView = new AdView(this);
        AdSize adMobAdSize = new AdSize(320, 50);

        /* Setting the above choosen size and adUnit id to the banner view */
        admobView.setAdSize(adMobAdSize);
        admobView.setAdUnitId(admobBannerId);

        /* Adding the above created view into banner layout */
        adlayout.addView(admobView);
        AdRequest adRequest;
        if (Global.useNonPersonalizedAds) {
            Bundle extras = Global.createNonPersonalizedExtras();
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }

        // The listener is attached after loadAd, the same order used in
        // showAdmobBannerWithFallback.
        admobView.loadAd(adRequest);

        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                failedAdCount++;
                showNextBanner(adlayout);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /* Created method for showing the Admob banner then code is called here */
    public void showAdmobBannerWithFallback(LinearLayout adlayout) {
        /* Clearing the banner layout container once before creating a banner view */
        adlayout.removeAllViews();
        /* Creating a new Admob view to show the banner */
        admobView = new AdView(context);
        /* getBannerAdSize method will return the Banner according to device display */
        AdSize adMobAdSize = getBannerAdSize();

        /* Setting the above choosen size and adUnit id to the banner view */
        admobView.setAdSize(adMobAdSize);
        admobView.setAdUnitId(admobBannerId);

        /* Adding the above created view into banner layout */
        adlayout.addView(admobView);
        AdRequest adRequest;
        if (Global.useNonPersonalizedAds) {
            Bundle extras = Global.createNonPersonalizedExtras();
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
        }
        else {
            adRequest = new AdRequest.Builder().build();
        }

        admobView.loadAd(adRequest);

        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A no-fill result goes to the counted retry path; any other error is counted and
                // goes there too.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    showNextBanner(adlayout);
                } else {
                    failedAdCount++;
                    showNextBanner(adlayout);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /* Created method for showing the Facebook banner then code is called here */
    public void showFacebookBanner(LinearLayout adlayout) {

        /* Clearing the banner layout container once before creating a banner view */
        adlayout.removeAllViews();

        /* Choosing the Facebook banner height by the large banner flag */
        if (Global.largeBanner) {
            /* Creating a new Facebook view to show the banner */
            facebookView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }
        else {
            facebookView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        /* Adding the created view into the banner layout */
        adlayout.addView(facebookView);

        // On error the count is raised and showNextBanner picks the next network, which may be
        // AdMob if bannerNetwork was switched back.
        com.facebook.ads.AdListener FbAdsListener = new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                failedAdCount++;
                showNextBanner(adlayout);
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

        /* Created a ad config builder to load the ad for the above FbAdsListener class */
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookView.buildLoadAdConfig().withAdListener(FbAdsListener).build();

        /* Loading the ad using the above configure and it will return the response by the callback method */
        facebookView.loadAd(loadAdConfig);

    }

    /*
    *  Retrieving the Frames from server using package name
    *  frame type is 1, which is used to pick the frames data using the Database Server retrieve method
    *  After successful completion of the retrieve request storing it in SQLite database.
    * */
    public void requestFrames() {
        try {

            // POSTs the package details; the body is passed through ResponseDecoder before it is
            // parsed as JSON with a "success" flag.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.framesUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ResponseDecoder decoder = new ResponseDecoder();
                    decoder.setText(response);

                    try {
                        JSONObject jObj = new JSONObject(decoder.getText());
                        int frameRequestStatus = jObj.getInt("success");
                        // success 1 carries a "frames" array, success 0 carries a "msg" shown to
                        // the user; any other value is treated like 0.
                        if (frameRequestStatus == 1) {

                            /* Storing the number of frames present previously to the variable */
                            if (frames != null)
                                previousFrameCount = frames.size();

                            // Looping through all nodes and adding
                            JSONArray framesArray = jObj.getJSONArray("frames");

                            // An empty array only dismisses the dialog.
                            if (framesArray != null && framesArray.length() != 0) {

                                /* Counting the new frames added for the notification */
                                int frameAddedCount = 0;
                                // Every entry is saved and counted, so frameAddedCount equals the
                                // array length, not the number of frames that are actually new.
                                for (int i = 0; i < framesArray.length(); i++) {
                                    JSONObject frameObject = framesArray.getJSONObject(i);
                                    Global.database.saveFrame(frameObject, 1, AppConfig.packageId);
                                    frameAddedCount++;
                                }

                                /* Dismissing the progress dialog before showing the notification */
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                /* Showing the saved frames when any were added */
                                if (frameAddedCount > 0) {
                                    populateFrames();
                                }

                            } else if (!isFinishing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else {

                            /* Dismissing the progress dialog before showing the notification */
                            if (!isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            String msg = jObj.getString("msg");

                            /* Showing the failure message to the user using the Toast notification */
                            Toast.makeText(WallpaperSelectionActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {

                        /* Dismissing the progress dialog */
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        e.printStackTrace();
                        Toast.makeText(WallpaperSelectionActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    /* Dismissing the progress dialog */
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("pub_name", getResources().getString(R.string.account_name));
                    parameters.put("package_name", AppConfig.packageName);
                    parameters.put("frame_type", "1");
                    parameters.put("total_frame", AppConfig.totalFrames);
                    return parameters;
                }
            };

            // The request is only queued when online; the queue is created lazily and reused for
            // later requests.
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                requestQueue.add(stringRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Retry path after a failed banner: gives up and resets the counter once failedAdCount reaches
     * getMaxAdFailures(), otherwise loads the current network and flips bannerNetwork.
     */
    public void showNextBanner(LinearLayout adlayout) {
        try {
            if (networkChecker.isConnected()) {
                if (failedAdCount >= Global.adConfig.getMaxAdFailures()) {
                    failedAdCount = 0;
                } else {
                    /* Checking the current loading banner type with Admob if it's true then the Admob ads will load and show */
                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {

                        admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);

                        /* Checking if the admob banner id is empty or not, if not showing banner according to the id */
                        if (!admobBannerId.isEmpty()) {
                            /* Calling the Admob banner function with passing the lienar layout where banner will be added */
                            showAdmobBanner(adlayout);
                        }

                        /* Checking again to change the banner Type to Facebook, if both facebook and admob both are available */
                        Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) ? 2 : Global.getAdHelper().bannerNetwork;
                    } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        /* Checking the current loading banner type with Facebook if it's true then the Facebook ads will load and show */
                        fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);

                        /* Checking if the facebook banner id is empty or not, if not showing banner according to the id */
                        if (!fbBannerId.isEmpty()) {
                            /* Calling the Facebook banner function with passing the lienar layout where banner will be added */
                            showFacebookBanner(adlayout);
                        }

                        /* Checking again to change the banner Type to Admob, if both facebook and admob both are available */
                        Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) ? 1 : Global.getAdHelper().bannerNetwork;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First attempt at a banner, with no retry limit; AdMob here uses the adaptive size and routes
     * failures by error code.
     */
    public void showBannerAds(LinearLayout adlayout) {
        try {
            if (networkChecker.isConnected()) {
                /* Checking the current loading banner type with Admob if it's true then the Admob ads will load and show */
                if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {

                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);

                    /* Checking if the admob banner id is empty or not, if not showing banner according to the id */
                    if (!admobBannerId.isEmpty()) {
                        /* Calling the Admob banner function with passing the lienar layout where banner will be added */
                        showAdmobBannerWithFallback(adlayout);
                    }

                    /* Checking again to change the banner Type to Facebook, if both facebook and admob both are available */
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) ? 2 : Global.getAdHelper().bannerNetwork;
                } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    /* Checking the current loading banner type with Facebook if it's true then the Facebook ads will load and show */
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);

                    /* Checking if the facebook banner id is empty or not, if not showing banner according to the id */
                    if (!fbBannerId.isEmpty()) {
                        /* Calling the Facebook banner function with passing the lienar layout where banner will be added */
                        showFacebookBanner(adlayout);
                    }

                    /* Checking again to change the banner Type to Admob, if both facebook and admob both are available */
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) ? 1 : Global.getAdHelper().bannerNetwork;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_choose_frames);

        // Falls back to an empty category when the database is absent or has no row for this
        // package.
        FrameCategory catDetail = new FrameCategory();
        if (Global.database != null) {
            catDetail = Global.database.getMultiApp(AppConfig.packageId);
        }

        if (catDetail == null)
            catDetail = new FrameCategory();

        /* Getting number of saved frames from db */
        savedFrameCount = catDetail.getBgCount();

        noPhotoView = findViewById(R.id.txtNoPhoto);

        context = WallpaperSelectionActivity.this;

        /* Hiding the no photo message when saved frames were found, else showing it */
        if (savedFrameCount > 0) {
            noPhotoView.setVisibility(View.GONE);
        } else {
            noPhotoView.setVisibility(View.VISIBLE);
        }

        /* Initializing the card storing directory path */
        frameFolderPath = Global.wallpapersPath + "/." + AppConfig.packageId;

        /* Creating a folder for one which doesn't exists if so ignore that */
        File accountDirectory = new File(frameFolderPath);
        if (accountDirectory.isDirectory() == false) accountDirectory.mkdirs();

        /* Creating the instance for Network checker class */
        networkChecker = new NetworkChecker(context);

        /* Firebase analytics instance for logging events */
        analytics = FirebaseAnalytics.getInstance(context);

        // Reading the saved frames from the Database
        if (Global.database != null) {
            frames = Global.database.getFrames(1, AppConfig.packageId);
        }

        // Downloading the frames only when none are saved in the database yet.
        if (frames == null) {
            downloadFrames();
        }

        getNewFab = findViewById(R.id.getNew_frame);

        // The fab is given a listener only when the saved count differs from the loaded frames,
        // including when none are loaded.
        if (frames != null && savedFrameCount == frames.size()) {
            getNewFab.hide();
        } else {
            getNewFab.show();
            getNewFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        downloadFrames();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Each card is sized to screenWidth/1.8: a 1080 px width gives 600 px.
        imageSize = (int) (AppConfig.screenWidth/1.8);

        /* Adding the recycler view to the xml id recyclerview */
        framesRecycler = findViewById(R.id.recycler_view_frames);

        /* Added this set Fixed size to set fixed size to recycler view and wont change as the scrolling listener */
        framesRecycler.setHasFixedSize(true);

        /* Default animations for item changes */
        framesRecycler.setItemAnimator(new DefaultItemAnimator());

        final GridLayoutManager manager = new GridLayoutManager(context, 2);
        framesRecycler.setLayoutManager(manager);

        /* Setting the adapter only when frames were found */
        if (frames != null) {

            /* frameAdapter is the FramesGridAdapter instance that binds the frame data to every card */
            frameAdapter = new FramesGridAdapter(frames, context, imageSize, this);

            /* Setting the adapter to the recycler view */
            framesRecycler.setAdapter(frameAdapter);
        }

        /* Creating an instance for views */
        titleView = findViewById(R.id.txtTitle);
        subtitleView = findViewById(R.id.txtSubtitle);

        /* Settng up the Title and Subtitle for the Toolbar box layout */
        titleView.setText(AppConfig.packageTitle);
        subtitleView.setText(getResources().getString(R.string.title_frame_subtitle));

        /* Creating an variable to application start directory */
        externalAppDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));

        /* Checking if it exists with external directory for the application if not it creates new for that. */
        if (!externalAppDir.exists() && !externalAppDir.mkdir()) {
            externalAppDir.mkdirs();
        }
        /* Creating the account directory if it doesn't exist. */
        accountDirectory = new File(Global.accountPath);
        if (!accountDirectory.exists()) accountDirectory.mkdir();

        /* Creating a linearlayout for the Banner ad showing */
        LinearLayout adLayout = findViewById(R.id.llAds);

        /* Showing the banner when the device is online */
        if (networkChecker.isConnected()) {
            // adConfig is read by every banner method, so no banner is attempted before it is
            // loaded.
            if (Global.adConfig != null) {
                this.showBannerAds(adLayout);
            }

        } else {

            /* Hiding the banner layout if the device has no Internet */
            LinearLayout bannerLayout = findViewById(R.id.llShowBanner);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method to destroy the admob and facebook ad views if created
     */
    @Override
    public void onDestroy() {
        // Ad views are destroyed before super.onDestroy so they release resources while the
        // Activity is still valid.
        if (admobView != null)
            admobView.destroy();
        if (facebookView != null) {
            facebookView.destroy();
            facebookView = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The AdMob view is paused and resumed with the Activity; the Facebook view has no such
        // calls here.
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobView != null) {
            admobView.resume();
        }
        super.onResume();
    }
}
