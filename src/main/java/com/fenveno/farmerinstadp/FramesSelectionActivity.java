/*
 * Shows a two-column grid of photo frames for the current package, read from the app database, and
 * lets the user pick one and then supply a photo from the camera or the gallery, which is passed
 * on to FramesActivity. When the database gives no frames, or the user taps the fetch button, a
 * Volley POST fetches frame records from the server, saves each one and rebuilds the grid. A
 * banner strip is filled through loadBanner and, after failures, loadNextBanner. These alternate
 * between AdMob and Facebook Audience Network through the shared bannerNetwork value and count
 * failures in adFailCount. Request code 1 ties the camera capture to onActivityResult, while
 * request code 2 serves both the gallery pick and the camera permission request, which arrive in
 * different callbacks.
 */
package com.fenveno.farmerinstadp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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

import static android.widget.Toast.LENGTH_SHORT;

public class FramesSelectionActivity extends Activity implements FramesGridAdapter.FrameClickListener {

    /**
     * Content URI for tempPhotoFile, given to the camera app as its output target; set in
     * camera().
     */
    public Uri photoUri;
    /**
     * URI of the last gallery pick, set in onActivityResult before its file path is looked up.
     */
    public Uri galleryUri;
    /**
     * Folder for downloaded frames, built in onCreate as framesPath plus a dot-prefixed folder
     * named after the package id. It is static, so it holds the value from the most recently
     * created instance.
     */
    public static String hiddenCacheDir;
    /**
     * File the camera writes into, always accountPath/temp.jpg.
     */
    public File tempPhotoFile = null;
    /**
     * App folder on external storage, created in onCreate when absent.
     */
    public static File appDirectory;
    /**
     * Path handed to FramesActivity as "pic" after a successful camera capture.
     */
    public static String tempPicPath;
    /**
     * Frame count reported by the package's category; once the stored list reaches this size, the
     * fetch button is hidden.
     */
    public static int frameCount;
    private RecyclerView framesRecyclerView;
    String logTag = "FramesSelectionActivity";
    /**
     * Thumbnail size in pixels passed to the grid adapter, computed in onCreate as screen width
     * divided by 1.8.
     */
    int thumbnailSize;
    ProgressDialog progressDialog;
    Context context;
    NetworkChecker internetHelper = null;
    ArrayList<Frame> frames = null;
    /**
     * Size of the stored frame list just before the latest fetch, used by refreshFrames to report
     * how many were added.
     */
    int previousFrameCount;
    TextView titleView, subtitleView, noPhotoView;
    String admobBannerId, fbBannerId;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView admobBanner = null;
    private com.facebook.ads.AdView fbBanner = null;
    FloatingActionButton getNewFrames;
    RequestQueue requestQueue;
    private RecyclerView.Adapter framesAdapter;
    /**
     * Banner load failures counted against Global.adConfig's maximum; loadNextBanner resets it to
     * zero when the limit is reached.
     */
    int adFailCount = 0;

    /**
     * Re-reads the frames from the database after a fetch, reports how many are new since
     * previousFrameCount, and replaces the grid adapter. For example, 12 frames before and 20
     * after gives a toast of "8" followed by the frames_added text; an unchanged count gives "0"
     * with the frames_remain text.
     */
    private void refreshFrames() {
        frames = Global.database.getFrames(0, AppConfig.packageId);
        if (frames != null) {
            int addedCount = frames.size() - previousFrameCount;
            if (addedCount == 0) {
                Toast.makeText(this, addedCount + getResources().getString(R.string.frames_remain), LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, addedCount + getResources().getString(R.string.frames_added), LENGTH_SHORT).show();
            }
        }

        // The adapter is rebuilt rather than notified, so the grid shows the newly loaded list
        // object.
        framesAdapter = new FramesGridAdapter(frames, FramesSelectionActivity.this, thumbnailSize, FramesSelectionActivity.this);
        framesRecyclerView.setAdapter(framesAdapter);

        // Once every frame the category advertises is stored, no further fetch is offered.
        if (frames != null && frameCount == frames.size()) {
            getNewFrames.hide();
        }
    }

    /**
     * Makes sure the frames folder exists, then, only when online, shows a progress dialog and
     * starts the server fetch. The fetch callbacks dismiss the dialog. When offline, only a toast
     * is shown.
     */
    private void downloadFrames() {
        try {
            File framesDirectory = new File(hiddenCacheDir);
            if (!framesDirectory.isDirectory()) {
                framesDirectory.mkdirs();
            }

            if (internetHelper.isConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog cannot be cancelled, so the user waits until a response or error
                // callback dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                fetchFramesFromServer();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels, which the adaptive banner API expects.
        // For example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depends on the orientation (landscape or portrait).
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Prepares accountPath/temp.jpg as the output file and launches the camera app with request
     * code 1, so that onActivityResult can open FramesActivity with tempPicPath.
     */
    private void camera() {
        tempPicPath = Global.accountPath + "/temp.jpg";
        tempPhotoFile = new File(new File(Global.accountPath), "temp.jpg");
        // An earlier capture is removed so the camera writes a new file. When no file exists, the
        // parent folders are created instead.
        if (tempPhotoFile.exists()) {
            tempPhotoFile.delete();
        } else {
            tempPhotoFile.getParentFile().mkdirs();
        }
        if (tempPhotoFile != null) {
            // The FileProvider authority is the app package name plus ".fileprovider". It has to
            // match the provider the app declares, or getUriForFile throws.
            photoUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", tempPhotoFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // These grants let the camera app write the photo into, and read, the content URI.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, 1);
        }
    }

    private void requestCameraPermission() {
        // Request code 2 routes the answer to onRequestPermissionsResult, which starts the camera
        // if permission is granted.
        ActivityCompat.requestPermissions(FramesSelectionActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
    }

    /**
     * Offers camera or gallery for the frame already stored in AppConfig.selectedFrame; each
     * button dismisses the dialog before acting.
     */
    private void showPickerDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.choose_photo, null);
        dialogBuilder.setView(layout);
        final AlertDialog dialog = dialogBuilder.create();

        layout.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();

                // Without camera permission, only the request is made here. The camera then starts
                // from onRequestPermissionsResult if the user grants it.
                if (hasCameraPermission()) {
                    camera();
                } else {
                    requestCameraPermission();
                }
            }
        });
        layout.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery pick uses request code 2, and onActivityResult reads its result as a
                // MediaStore row.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    if (dialog != null)
                        dialog.dismiss();
                    startActivityForResult(galleryIntent, 2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onFrameClick(int position) {
        // position indexes the same frames list the adapter was built from.
        Frame frame = frames.get(position);
        if (frame != null) {
            // The chosen frame's name is kept in AppConfig for the screen that opens once a photo
            // has been supplied.
            AppConfig.selectedFrame = frame.getName();
            showPickerDialog();

            Bundle bundle = new Bundle();
            bundle.putString("pkg_name", "PN " + AppConfig.packageName);
            bundle.putString("pkg_id", "Id " + AppConfig.packageId);
            bundle.putString("pkg_title", "PT " + AppConfig.packageTitle);
            bundle.putString("type", "Frame");
            // Logs a "selected_data" event carrying the package name, id and title, each with a
            // short prefix, and the type "Frame".
            mFirebaseAnalytics.logEvent("selected_data", bundle);
        }
    }

    /**
     * Retry path: loads a fixed 320x50 AdMob banner into adBar. Any load failure is counted and
     * handed to loadNextBanner, which may try the other network.
     */
    public void loadAdMobBanner(final LinearLayout adBar) {

        // Remove any old ads.
        adBar.removeAllViews();

        // Create the ad
        admobBanner = new AdView(FramesSelectionActivity.this);

        // Unlike the first load, this retry uses a fixed banner size instead of the adaptive one
        // from getAdSize.
        AdSize adSize = new AdSize(320, 50);
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);
        adBar.addView(admobBanner);
        AdRequest adRequest;

        // When Global.useNonPersonalizedAds is set, the request carries the non-personalized
        // extras bundle for the AdMob adapter.
        if (Global.useNonPersonalizedAds) {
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
            public void onAdFailedToLoad(LoadAdError error) {
                // Every failure is counted here, so the retries stop once loadNextBanner sees the
                // count reach the configured maximum.
                adFailCount++;
                loadNextBanner(adBar);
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

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * First-load AdMob banner, called from loadBanner, sized to the screen width through
     * getAdSize. Any old view in adBar is removed first.
     */
    public void loadAdMobBannerWithFallback(final LinearLayout adBar) {

        // Remove any old ads.
        adBar.removeAllViews();

        // Create the ad
        admobBanner = new AdView(context);

        // getAdSize reads the display metrics, so this call needs a created activity window.
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        admobBanner.setAdSize(adSize);
        admobBanner.setAdUnitId(admobBannerId);
        adBar.addView(admobBanner);
        AdRequest adRequest;

        if (Global.useNonPersonalizedAds) {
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
            public void onAdFailedToLoad(LoadAdError error) {
                // No fill goes through loadNextBanner, which applies the failure limit. Every other
                // error raises the failure count and goes through loadNextBanner too.
                if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    loadNextBanner(adBar);
                } else {
                    adFailCount++;
                    loadNextBanner(adBar);
                }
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

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * True only when the CAMERA runtime permission is currently granted to the app.
     */
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads an Audience Network banner into adBar, 90 dp tall when Global.largeBanner is set and
     * 50 dp otherwise. An error is counted and handed to loadNextBanner.
     */
    public void loadFacebookBanner(final LinearLayout adBar) {

        // Remove any old ads.
        adBar.removeAllViews();

        // Instantiate an AdView object
        if (Global.largeBanner) {
            fbBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            fbBanner = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        // Add the ad view to your activity layout
        adBar.addView(fbBanner);

        // Set an ad listener
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                adFailCount++;
                // A retry after an error goes through the same limit check and network toggle as
                // the AdMob failures.
                loadNextBanner(adBar);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Build the AdView.load config.
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbBanner.buildLoadAdConfig().withAdListener(adListener).build();

        // Load a new ad
        fbBanner.loadAd(loadAdConfig);
    }

    /**
     * Posts the account name, package name, frame type 0 and total frame count to
     * Global.framesUrl. The body is passed through ResponseDecoder before it is parsed as JSON.
     * With success 1, each entry of "frames" is saved under type 0 and the current package id, and
     * the grid is refreshed. Every path closes the progress dialog unless the activity is
     * finishing.
     */
    public void fetchFramesFromServer() {
        try {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, Global.framesUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ResponseDecoder decoder = new ResponseDecoder();
                            decoder.setText(response);

                            try {
                                JSONObject jsonObj = new JSONObject(decoder.getText());
                                int success = jsonObj.getInt("success");
                                if (success == 1) {
                                    int inserted = 0;

                                    // The count is taken before any save so that refreshFrames can
                                    // work out how many frames the fetch added.
                                    if (frames != null) {
                                        previousFrameCount = frames.size();
                                    }

                                    // This local array shadows the frames field, which keeps the
                                    // old list until refreshFrames reloads it.
                                    JSONArray frames = jsonObj.getJSONArray("frames");
                                    if (frames != null && frames.length() != 0) {
                                        for (int i = 0; i < frames.length(); i++) {
                                            JSONObject frame = frames.getJSONObject(i);

                                            Global.database.saveFrame(frame, 0, AppConfig.packageId);
                                            // inserted counts saveFrame calls rather than database
                                            // changes, so any non-empty array leads to a refresh.
                                            inserted++;
                                        }
                                        // The dialog is only touched while the activity is not
                                        // finishing.
                                        if (!isFinishing() && progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        if (inserted > 0) {
                                            refreshFrames();
                                        }
                                    } else if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    if (!isFinishing() && progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // Otherwise (success 0), the server's msg text is shown to the
                                    // user unchanged.
                                    String msg = jsonObj.getString("msg");
                                    Toast.makeText(FramesSelectionActivity.this, msg, LENGTH_SHORT).show();
                                }
                            } catch (final JSONException e) {
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors also only close the dialog.
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {
                @NonNull
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("package_name", AppConfig.packageName);
                    params.put("frame_type", "0");
                    params.put("total_frame", AppConfig.totalFrames);
                    return params;
                }
            };

            // The request is queued only when online. The queue is created once and reused for
            // later fetches.
            if (internetHelper.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                requestQueue.add(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera capture. On RESULT_OK, FramesActivity receives tempPicPath
        // with index 0; any other result shows the failure toast.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(FramesSelectionActivity.this, FramesActivity.class);
                intent.putExtra("pic", tempPicPath);
                intent.putExtra("index", 0);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                FramesSelectionActivity.this.startActivity(intent);
            } else {
                Toast.makeText(context, getResources().getString(R.string.msg_failed_operation), LENGTH_SHORT).show();
            }
        }

        // Request code 2 is the gallery pick. A cancelled pick shows nothing, unlike a cancelled
        // capture.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    galleryUri = data.getData();
                    // The picked content URI is queried for the MediaStore DATA column to turn it
                    // into a file path.
                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(galleryUri, filePathColumn, null, null, null);
                    // Only the first row is read. A null intent, a null cursor or a missing column
                    // throws and lands in the catch, which shows the failure toast.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Intent intent = new Intent(FramesSelectionActivity.this, FramesActivity.class);
                    intent.putExtra("pic", picturePath);
                    // index 1 tells FramesActivity that the picture came from the gallery; the
                    // camera path sends 0.
                    intent.putExtra("index", 1);
                    FramesSelectionActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.msg_failed_operation), LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order: category count and paths first, then stored frames (fetching when none), fetch
        // button, grid, titles, folders and finally the banner.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_frames);

        // A default FrameCategory is used when the database is absent or returns null, so
        // frameCount always comes from getFrameCount.
        FrameCategory category = new FrameCategory();
        if (Global.database != null) {
            category = Global.database.getMultiApp(AppConfig.packageId);
        }

        if (category == null) {
            category = new FrameCategory();
        }
        frameCount = category.getFrameCount();
        noPhotoView = findViewById(R.id.txtNoPhoto);

        context = FramesSelectionActivity.this;

        if (frameCount > 0) {
            noPhotoView.setVisibility(View.GONE);
        } else {
            noPhotoView.setVisibility(View.VISIBLE);
        }

        // Hidden per-package folder for downloaded frames
        hiddenCacheDir = Global.framesPath + "/" + ".";
        hiddenCacheDir = hiddenCacheDir + AppConfig.packageId;

        internetHelper = new NetworkChecker(context);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        frames = Global.database.getFrames(0, AppConfig.packageId);
        // With nothing stored yet, a fetch starts at once. The grid is filled later by
        // refreshFrames when the response arrives.
        if (frames == null) {
            downloadFrames();
        }

        getNewFrames = findViewById(R.id.getNew_frame);
        // The fetch button is shown only while the stored count differs from the category's count,
        // and it is also shown when no list is stored yet.
        if (frames != null && frameCount == frames.size()) {
            getNewFrames.hide();
        } else {
            getNewFrames.show();
            getNewFrames.setOnClickListener(new View.OnClickListener() {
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

        // For example, a screen width of 1080 gives 600-pixel thumbnails.
        thumbnailSize = (int) (AppConfig.screenWidth / 1.8);

        framesRecyclerView = findViewById(R.id.recycler_view_frames);
        framesRecyclerView.setHasFixedSize(true);
        framesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns, each holding one thumbnail.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        framesRecyclerView.setLayoutManager(manager);

        // An adapter is set only when frames exist; otherwise the grid stays empty until a fetch
        // refreshes it.
        if (frames != null) {
            framesAdapter = new FramesGridAdapter(frames, context, thumbnailSize, FramesSelectionActivity.this);
            framesRecyclerView.setAdapter(framesAdapter);
        }

        titleView = findViewById(R.id.txtTitle);
        subtitleView = findViewById(R.id.txtSubtitle);

        titleView.setText(AppConfig.packageTitle);
        subtitleView.setText(getResources().getString(R.string.title_frame_subtitle));

        appDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!appDirectory.exists()) {
            // mkdirs is tried when mkdir fails, for example when parent folders are missing.
            if (!appDirectory.mkdir()) {
                appDirectory.mkdirs();
            }
        }

        // The account folder receives the camera's temp.jpg.
        File file = new File(Global.accountPath);
        if (!file.exists()) {
            file.mkdir();
        }

        final LinearLayout llAds = findViewById(R.id.llAds);
        // The banner is loaded only when online and ad configuration exists. When offline, the
        // whole banner container is hidden.
        if (internetHelper.isConnected()) {
            if (Global.adConfig != null) {
                loadBanner(llAds);
            }
        } else {
            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
            llShowBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Both banner views are destroyed with the activity so they stop loading. fbBanner is also
        // cleared.
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (fbBanner != null) {
            fbBanner.destroy();
        }
        fbBanner = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only the AdMob banner is paused and resumed with the activity; the Facebook banner has
        // no such calls here.
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 is handled. The camera starts once permission is granted, and a
        // denial does nothing.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    camera();
                }
        }
    }

    @Override
    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
        super.onResume();
    }

    // Retries with the next banner network after a failed load, up to the configured failure limit.
    public void loadNextBanner(LinearLayout adBar) {
        try {
            if (internetHelper.isConnected()) {
                // Reaching the limit resets the count and loads nothing more. For example, with a
                // maximum of 3, failures 1 and 2 each trigger a retry, and failure 3 stops the
                // chain.
                if (adFailCount >= (Global.adConfig.getMaxAdFailures())) {
                    adFailCount = 0;
                } else {
                    // When bannerNetwork names a network whose settings are off, neither branch
                    // runs and no banner is loaded.
                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                        // The ad unit key joins the admob_banner resource text with this
                        // activity's log tag before AdIdResolver looks it up.
                        admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + logTag);
                        if (admobBannerId != "") {
                            loadAdMobBanner(adBar);
                        }
                        // The next attempt switches to type 2 only if both Facebook settings are
                        // on. Otherwise bannerNetwork stays 1.
                        Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAdHelper().bannerNetwork;
                    } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                        // The Facebook key is built the same way, from the fb_banner resource text
                        // plus the log tag.
                        fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + logTag);
                        if (fbBannerId != "") {
                            loadFacebookBanner(adBar);
                        }
                        // The next attempt switches back to type 1 only if both AdMob settings are
                        // on. Otherwise bannerNetwork stays 2.
                        Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAdHelper().bannerNetwork;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the first banner load. It does not check the failure limit, and it toggles
     * bannerNetwork the same way loadNextBanner does.
     */
    public void loadBanner(LinearLayout adBar) {
        try {
            if (internetHelper.isConnected()) {
                // bannerNetwork lives on Global.getAdHelper(), so this first load starts with
                // whichever network the last toggle left there.
                if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + logTag);
                    if (admobBannerId != "") {
                        // The first AdMob attempt uses the adaptive size. Its failures feed
                        // loadNextBanner, where no-fill errors are not counted.
                        loadAdMobBannerWithFallback(adBar);
                    }
                    Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAdHelper().bannerNetwork;
                } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + logTag);
                    if (fbBannerId != "") {
                        // On a Facebook error, loadFacebookBanner counts the failure and passes to
                        // loadNextBanner.
                        loadFacebookBanner(adBar);
                    }
                    Global.getAdHelper().bannerNetwork = Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAdHelper().bannerNetwork;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
