/*
 * Lets the user build a picture from a background image, an optional frame, an adjustable overlay
 * and movable text and picture stickers, then save it as a JPEG and open a share screen, with
 * banner and interstitial ads around it. onCreate wires the views and handlers. The text, sticker
 * pack and leave-confirmation screens return through onActivityResult under request codes 1, 8 and
 * 5. Fonts come from the Google Fonts provider on one reused handler thread and are applied to the
 * selected text sticker. Banner and interstitial loads alternate between AdMob and Facebook
 * through network flags in Global.getAdHelper(). A launch passed to startWithAd waits in the
 * pending fields until proceedAfterAd runs, after the ad closes or fails.
 */
package com.fenveno.farmerinstadp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;

import app.db.AdIdResolver;
import app.db.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Also acts as the font gallery's selection listener, so picking a font in that gallery applies it
 * to the selected text sticker.
 */
public class WallpapersActivity extends Activity implements AdapterView.OnItemSelectedListener  {

    /**
     * Ad unit ids, filled by AdIdResolver.lookupName just before each load; the load methods read
     * these fields instead of taking an id argument.
     */
    String admobInterstitialId, admobBannerId;
    String fbInterstitialId, fbBannerId;

    AdIdResolver adIdResolver = null;
    private Handler mFontHandler = null;
    /**
     * Appended to each ad resource string before the id lookup, so the ids are resolved per
     * screen.
     */
    String tag = "WallpapersActivity";
    /**
     * Starts false and goes back to false on edits; only a successful SaveImageTask sets it true.
     * onBackPressed asks for confirmation while it is false.
     */
    private boolean saved= false;

    private AdView adView;
    private InterstitialAd interstitialAd;

    private com.facebook.ads.AdView fbAdView;
    private com.facebook.ads.InterstitialAd interstitialAdFb;

    /**
     * A launch waiting behind an interstitial, consumed by proceedAfterAd: a positive request code
     * selects startActivityForResult, and finishAfterLaunch closes this screen after the launch.
     */
    Intent pendingIntent=null;
    int pendingRequestCode=0;
    Boolean finishAfterLaunch=false;

    NetworkChecker networkChecker;
    Context context;

    /**
     * Set by prepareInterstitial, false when no ad id was found for the chosen network;
     * startWithAd then skips the delay dialog and launches at once.
     */
    Boolean adReady= true;
    /**
     * Counts banner load failures; showBannerAd resets it to 0 and stops retrying once it reaches
     * the configured maximum.
     */
    int adFailureCount=0;

    Gallery backgroundGallery, fontGallery;
    String imageDir;
    public String[] imageFiles;
    File selectedFile;
    ImageView framesView, overlayView;
    SeekBar overlaySeekBar;
    private StickerView stickerView;
    /**
     * Last text sticker acted on by the color, font or style controls; it is static, so all
     * instances of this class share it.
     */
    private static TextSticker currentTextSticker;

    private TextSticker textSticker;
    /**
     * The drawing cache of imageLayout, captured on the UI thread in SaveImageTask.onPreExecute
     * and written out in its background step.
     */
    Bitmap savedBitmap;
    String text, fontName;
    LinearLayout fontStyleLayout;
    public Typeface typeface;
    String[] fontFamilies;
    FrameLayout cameraPreview;
    ViewGroup imageLayout;

    @SuppressLint("NewApi")
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units, which the adaptive size expects; for
        // example, 1080 pixels at density 2.75 gives 392.7, which is truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth);
    }

    /**
     * Creates one background thread on first use and reuses it for every font request, so repeated
     * font changes do not start new threads. onDestroy quits it.
     */
    private Handler getFontHandler() {
        if (mFontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mFontHandler = new Handler(handlerThread.getLooper());
        }
        return mFontHandler;
    }

    /**
     * Applies fontFamily to whichever text sticker is selected when the provider delivers the
     * typeface; if none is selected by then, only the typeface field changes.
     */
    private void loadFont(String fontFamily) {
        FontQuery fontQuery = new FontQuery(fontFamily);
        // FontQuery builds the provider query string from the family name, and that string is
        // passed to the FontRequest below.
        final String query = fontQuery.build();
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                // reason is the provider's failure code, inserted as an argument of the
                // request_failed string.
                Toast.makeText(WallpapersActivity.this, getString(R.string.request_failed, reason),
                 Toast.LENGTH_LONG).show();
            }
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                WallpapersActivity.this.typeface = typeface;
                if (stickerView.getCurrentSticker()  instanceof TextSticker) {
                    currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    currentTextSticker.setTypeface(typeface);
                    // Replacing the sticker and invalidating the view makes it redraw the sticker
                    // with the new typeface.
                    stickerView.replace(currentTextSticker);
                    stickerView.invalidate();
                }
            }
        };
        // Asks the Google Fonts provider package; the certificate array lets the platform check
        // the provider's signing certificate before using its fonts.
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
        // The request work runs on the shared font thread from getFontHandler, not on the UI
        // thread.
        FontsContractCompat.requestFont(this, request, callback, getFontHandler());
    }

    /**
     * Builds a new text sticker from the text and fontName fields, which onActivityResult sets
     * just before calling. The sticker is added only once the font arrives, so a failed font
     * request adds nothing and only shows a toast.
     */
    private void createTextSticker() {
        FontQuery fontQuery = new FontQuery(fontName);
        final String query = fontQuery.build();
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                Toast.makeText(WallpapersActivity.this, getString(R.string.request_failed, reason),
                 Toast.LENGTH_LONG).show();
            }
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                WallpapersActivity.this.typeface = typeface;
                textSticker = new TextSticker(WallpapersActivity.this);
                // A transparent background drawable, so only the text itself is visible on the
                // picture.
                textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                textSticker.setText(text);
                textSticker.setTypeface(typeface);
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // A gradient left in AppConfig takes precedence over the accent color;
                // showColorPicker clears it when a flat color is picked.
                if (AppConfig.gradientShader != null) {
                    textSticker.setTextShader(AppConfig.gradientShader);
                } else{
                    textSticker.setTextColor(AppConfig.accentColor);
                }
                // Sizes the text to the sticker before the sticker is placed on the view.
                textSticker.resizeText();
                stickerView.addSticker(textSticker);
            }
        };
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.requestFont(this, request, callback, getFontHandler());
    }

    /**
     * Shows the loaded interstitial of the network named by the shared flag, then flips the flag
     * when the other network is enabled. If that ad isn't loaded, or neither branch applies,
     * proceedAfterAd runs at once; when an ad is shown, its close or error callback calls
     * proceedAfterAd instead. Example: with the flag at 1 and both networks enabled, the AdMob ad
     * is used and the flag becomes 2, so the next call tries Facebook.
     */
    public void showInterstitialAd()
    {
        if (Global.getAdHelper().interstitialNetwork == 1 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled()) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                proceedAfterAd();
            }
            // alternate to the other network for the next interstitial when it is enabled
            if (Global.getAdHelper().interstitialNetwork == 1 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled())
                Global.getAdHelper().interstitialNetwork = 2;
        } else if (Global.getAdHelper().interstitialNetwork == 2 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled()) {
            if (interstitialAdFb != null && interstitialAdFb.isAdLoaded()) {
                interstitialAdFb.show();
            } else {
                proceedAfterAd();
            }
            if (Global.getAdHelper().interstitialNetwork == 2 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled())
                Global.getAdHelper().interstitialNetwork = 1;
        } else {
            proceedAfterAd();
        }
    }

    /**
     * Loads a fixed 320x50 AdMob banner into layout and removes whatever was there. showBannerAd
     * uses it for retries: each failure adds to adFailureCount and starts another showBannerAd
     * round.
     */
    public void loadAdmobBanner(final LinearLayout layout)
    {
        layout.removeAllViews();
        adView = new AdView(this);
        AdSize adSize = new AdSize(320,50);
        adView.setAdSize(adSize);
        adView.setAdUnitId(admobBannerId);
        layout.addView(adView);

        // With Global.useNonPersonalizedAds set, the AdMob adapter extras ask for non-personalized
        // ads; otherwise a plain request is built.
        AdRequest adRequest = Global.useNonPersonalizedAds
                ? new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                .build()
                : new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        // The listener is attached after loadAd has been called; only its failure callback does
        // any work.
        adView.setAdListener(new AdListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                adFailureCount++;
                showBannerAd(layout);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * Same as loadAdmobBanner, but sized by getAdSize to the screen width. loadBannerAds uses this
     * adaptive banner for the first AdMob attempt.
     */
    public void loadAdmobAdaptiveBanner(final LinearLayout layout)
    {
        layout.removeAllViews();
        adView = new AdView(this.context);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(admobBannerId);
        layout.addView(adView);

        AdRequest adRequest = Global.useNonPersonalizedAds
                ? new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                .build()
                : new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                // On a no-fill result the fixed 320x50 banner is tried through the counted retry
                // path. Any other error is counted and goes there too.
                if(error.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                {
                    showBannerAd(layout);
                }
                else
                {
                    adFailureCount++;
                    showBannerAd(layout);
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * Replaces layout's content with a Facebook banner 90 or 50 high, chosen by
     * Global.largeBanner. The listener travels in the load config, so it is in place before
     * loading starts.
     */
    public void loadFacebookBanner(final LinearLayout layout)
    {
        layout.removeAllViews();
        if (Global.largeBanner)
            fbAdView = new com.facebook.ads.AdView(this.context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        else
            fbAdView = new com.facebook.ads.AdView(this.context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        layout.addView(fbAdView);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The count is increased here, and showBannerAd compares it with the limit.
                adFailureCount++;
                showBannerAd(layout);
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
        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig().withAdListener(adListener).build();
        fbAdView.loadAd(loadAdConfig);
    }

    /**
     * Runs the launch stored by startWithAd once the interstitial closes or fails, or when no ad
     * is shown. Each launch branch clears pendingIntent, so a second callback for the same ad
     * finds nothing to start. With no intent but finishAfterLaunch set, it only finishes.
     */
    public void proceedAfterAd()
    {
        // A positive request code means the caller wants a result. SaveImageTask passes 0, so its
        // share launch takes the plain startActivity branch further down.
        if(pendingIntent!=null && pendingRequestCode>0)
        {
            startActivityForResult(pendingIntent, pendingRequestCode);
            pendingIntent=null;
            pendingRequestCode=0;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(pendingIntent!=null && finishAfterLaunch)
        {
            startActivity(pendingIntent);
            pendingRequestCode=0;
            pendingIntent=null;
            finishAfterLaunch=false;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }catch (Exception e){
                e.printStackTrace();
            }
            finish();
        }
        else if(pendingIntent!=null)
        {
            startActivity(pendingIntent);
            pendingRequestCode=0;
            pendingIntent=null;
            finishAfterLaunch=false;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                prepareInterstitial();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(finishAfterLaunch)
        {
            finish();
        }
    }

    /**
     * Creates a new AdMob interstitial for admobInterstitialId and starts loading it.
     * showInterstitialAd shows it later only if isLoaded is true by then.
     */
    public void loadAdmobInterstitial()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(admobInterstitialId);

        AdRequest adRequest = Global.useNonPersonalizedAds
                ? new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras())
                .build()
                : new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // If a launch is already waiting, a load failure releases it; with nothing
                // pending, proceedAfterAd does nothing.
                proceedAfterAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // After an AdMob interstitial has been shown, closing it is what runs the pending
                // launch.
                proceedAfterAd();
            }
        });
    }

    /**
     * Resolves the ad id for the network the shared flag points to and starts loading that
     * interstitial. When the flag points to a disabled network, neither branch runs and adReady
     * keeps its previous value.
     */
    public void prepareInterstitial()
    {
        if (Global.adConfig.isAdmobInterstitialEnabled() && Global.getAdHelper().interstitialNetwork == 1 && Global.adConfig.isAdmobEnabled()) {
            admobInterstitialId = AdIdResolver.lookupName(getResources().getString(R.string.admob_inter) + tag);
            if (admobInterstitialId != "") {
                loadAdmobInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        } else if (Global.adConfig.isFacebookInterstitialEnabled() && Global.getAdHelper().interstitialNetwork == 2 && Global.adConfig.isFacebookEnabled()) {
            fbInterstitialId = AdIdResolver.lookupName(getResources().getString(R.string.fb_inter) + tag);
            if (fbInterstitialId != "") {
                loadFacebookInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        }
    }

    /**
     * Handles the three screens started for a result: 1 from the add-text button, 5 from the leave
     * confirmation opened by onBackPressed, and 8 from the sticker pack chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                try{
                    // The text screen returns the text, an index into fontFamilies and a color.
                    // The color becomes the global accent color, which createTextSticker uses when
                    // no gradient is set.
                    text = data.getStringExtra("text");
                   // The font index is also stored in AppConfig.fontIndex. It must be a valid
                   // index into fontFamilies, otherwise the catch drops the sticker.
                   int fontIndex = AppConfig.fontIndex =  data.getExtras().getInt("textTypeface");
                    fontName = fontFamilies[fontIndex];
                    AppConfig.accentColor=data.getExtras().getInt("textColor");
                    createTextSticker();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // Code "11" starts a save, which leads to the share screen; "12" finishes this
                // activity; any other code keeps the user here.
                String code = data.getStringExtra("code");
                if (code.equals("11"))
                    try {
                        new SaveImageTask().execute();
                    }catch (Exception saveEx){
                        saveEx.printStackTrace();
                    }
                else if (code.equals("12"))
                    finish();
            }
        }

        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The chooser returns a file path, and the picture loaded from it is added as
                    // a movable sticker. Failures are recorded in Crashlytics as well as logged.
                    String imgPath = data.getStringExtra("imgPath");
                    if (imgPath != null) {
                        stickerView.addSticker(new DrawableSticker(Drawable.createFromPath(imgPath)));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(!saved){
            Intent intent = new Intent(WallpapersActivity.this, ConfirmLeaveBeforeSave.class);
            startActivityForResult(intent,5);
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            super.onBackPressed();
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_bg_edit);
        saved=false;
            this.context = WallpapersActivity.this;
            adIdResolver = new AdIdResolver();
            networkChecker = new NetworkChecker(WallpapersActivity.this);

            RelativeLayout galleryImageLayout = findViewById(R.id.galleryImageLayout);
            // Makes the editing area a square as wide as the screen; this same area is what
            // SaveImageTask captures.
            galleryImageLayout.getLayoutParams().height = AppConfig.screenWidth;
            galleryImageLayout.getLayoutParams().width = AppConfig.screenWidth;
            galleryImageLayout.requestLayout();

            // Background files live in a dot-prefixed folder named by the package id under the
            // wallpapers path. imageFiles holds names relative to that folder, and when it is null
            // no gallery adapter is set.
            imageDir = Global.wallpapersPath + "/." + AppConfig.packageId;
            imageFiles = adIdResolver.listWebpFiles(imageDir);

        LinearLayout llAds = findViewById(R.id.llAds);

        // Ads are requested only when the device is online and an ad configuration exists; when
        // offline, the banner container is hidden.
        if (networkChecker.isConnected())
        {
            if (Global.adConfig != null) {
                loadBannerAds(llAds);
                prepareInterstitial();
            }
        }
        else
        {
            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
            llShowBanner.setVisibility(View.GONE);
        }

            stickerView = findViewById(R.id.sticker_view_new);

            // Icons for delete, zoom and horizontal flip; the second constructor argument is the
            // library's icon position.
            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
            deleteIcon.setIconEvent(new DeleteIconEvent());

            BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
            scaleIcon.setIconEvent(new ZoomIconEvent());

            BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
            flipIcon.setIconEvent(new FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);

            // Any touch unlocks the view again after a save has locked it; returning false leaves
            // the touch to the sticker view's own handling.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    stickerView.setLocked(false);
                    return false;
                }
            });

            // Opens the sticker pack chooser; the chosen picture's path comes back as request code
            // 8.
            findViewById(R.id.emoji_smily).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        saved=false;
                        Intent intent = new Intent(getApplicationContext(), ChooseStickerPackActivity.class);
                        startActivityForResult(intent,8);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // The same family array feeds the font gallery and resolves the index returned by the
            // text screen, so both refer to the same list.
            fontFamilies = getResources().getStringArray(R.array.family_names);
            fontGallery = findViewById(R.id.fontGalley);
            FontAdapter fontAdapter = new FontAdapter(WallpapersActivity.this, fontFamilies);
            fontGallery.setAdapter(fontAdapter);
            fontGallery.setOnItemSelectedListener(this);

            imageLayout = findViewById(R.id.galleryImageLayout);
            cameraPreview = findViewById(R.id.camera_preview1);

            framesView = findViewById(R.id.imgFrames);

            overlayView = findViewById(R.id.imgOverlay);

            fontStyleLayout = findViewById(R.id.llFontStyle);

            overlaySeekBar = findViewById(R.id.seekOverlay);
            // The font panel and the overlay slider start hidden with the slider at 0, which
            // leaves the background gallery showing.
            fontStyleLayout.setVisibility(View.GONE);
            overlaySeekBar.setVisibility(View.GONE);
            overlaySeekBar.setProgress(0);

            overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 and 1 both give alpha 0.1; above that, alpha is progress divided
                    // by 10, so progress 7 gives 0.7.
                    float alpha = 0.1f;
                    if (progress > 1) {
                        alpha = (float) (progress / 10.0);
                    }
                    try {
                        overlayView.setAlpha(alpha);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // A frame stored in AppConfig.selectedFrame is shown at start if its file exists in
            // the same folder as the backgrounds.
            if (AppConfig.selectedFrame != null)
            {
                if (new File(Global.wallpapersPath + "/." + AppConfig.packageId + "/", AppConfig.selectedFrame).exists()) {
                    BitmapDrawable frameDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Global.wallpapersPath + "/." + AppConfig.packageId + "/" + AppConfig.selectedFrame));
                    framesView.setBackground(frameDrawable);
                }
            }

            backgroundGallery = findViewById(R.id.myGallery);
            if (imageFiles != null){
                backgroundGallery.setAdapter(new BackgroundAdapter(WallpapersActivity.this));

                // Picking a background decodes the full-size file, unlike the gallery thumbnails,
                // and replaces the frame view's background, so it also replaces a frame set at
                // start.
                backgroundGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        saved=false;

                        BitmapDrawable backDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(imageDir + "/" + imageFiles[position]));
                        framesView.setBackground(backDrawable);
                        selectedFile = null;
                    }
                });
            }

            // Opens the text screen; its result arrives as request code 1 and becomes a new text
            // sticker.
            findViewById(R.id.btnTextAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saved=false;
                    Intent intent = new Intent(WallpapersActivity.this, TextActivity.class);
                    startActivityForResult(intent,1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // The color picker opens only when a text sticker is selected, and that sticker is
            // stored in currentTextSticker first.
            findViewById(R.id.btnTextColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (stickerView.getCurrentSticker()  instanceof TextSticker) {
                        currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        showColorPicker();
                    }
                    else
                    {
                        Toast.makeText(WallpapersActivity.this,"Select Text",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Switches between the overlay slider and the background gallery, which share the same
            // space; after each tap one of the two is visible.
            findViewById(R.id.actionBG).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (overlaySeekBar.getVisibility()==View.VISIBLE) {
                           backgroundGallery.setVisibility(View.VISIBLE);
                            overlaySeekBar.setVisibility(View.GONE);
                        } else {
                            overlaySeekBar.setVisibility(View.VISIBLE);
                            backgroundGallery.setVisibility(View.GONE);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });


            // Hides the gallery and the slider first, then toggles the font panel. Closing the
            // panel brings the gallery back. Opening it needs a selected text sticker; without
            // one, a toast asks for text and the gallery and slider stay hidden.
            findViewById(R.id.btnFontStyle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backgroundGallery.setVisibility(View.GONE);
                    overlaySeekBar.setVisibility(View.GONE);

                    if (fontStyleLayout != null && fontStyleLayout.getVisibility() == View.VISIBLE) {
                        fontStyleLayout.setVisibility(View.GONE);
                        if (backgroundGallery != null)
                            backgroundGallery.setVisibility(View.VISIBLE);
                    }
                    else{
                        if (stickerView.getCurrentSticker()  instanceof TextSticker) {
                            currentTextSticker = (TextSticker) stickerView.getCurrentSticker();

                            if (fontStyleLayout != null)
                                fontStyleLayout.setVisibility(View.VISIBLE);
                            if (backgroundGallery != null)
                                backgroundGallery.setVisibility(View.GONE);
                        }
                        else
                        {
                            Toast.makeText(WallpapersActivity.this,"Select Text",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Saving runs SaveImageTask, which captures the editing area, writes it to a file and
            // then opens the share screen.
            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        new SaveImageTask().execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Releases the banners and the Facebook interstitial and stops the font thread; quitSafely
     * lets messages that are already due run before the looper ends.
     */
    @Override
    public void onDestroy()
    {
        if(adView!=null)
            adView.destroy();
        if (fbAdView != null) {
            fbAdView.destroy();
            fbAdView = null;
        }
        if (interstitialAdFb != null) {
            interstitialAdFb.destroy();
            interstitialAdFb = null;
        }
        if (mFontHandler != null)
            mFontHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            // A font is only loaded when a text sticker is selected. The index is remembered in
            // AppConfig.fontIndex.
            if (position >= 0 && stickerView.getCurrentSticker()  instanceof TextSticker) {
                AppConfig.fontIndex = position;
                loadFont(fontFamilies[position]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

 @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Only the AdMob banner is paused and resumed with the activity; the Facebook views get no
     * such calls here.
     */
    @Override
    public void onPause() {
        if(adView!=null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if(adView!=null)
            adView.resume();
        super.onResume();
    }

    /**
     * Creates and loads a Facebook interstitial for fbInterstitialId. Dismissing it or any error
     * runs the pending launch, just as the AdMob listener does.
     */
    public void loadFacebookInterstitial() {
        interstitialAdFb = new com.facebook.ads.InterstitialAd(this, fbInterstitialId);
        com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                proceedAfterAd();
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                proceedAfterAd();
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
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAdFb.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
        interstitialAdFb.loadAd(loadAdConfig);
    }

    /**
     * Retry step for banners. While online and below the failure limit, it loads the fixed AdMob
     * banner or the Facebook banner according to the shared flag, then flips the flag when the
     * other network is enabled. Example with a limit of 3: the first two failures each load
     * another banner; the third raises the count to 3, so this call resets it to 0 and loads
     * nothing, which ends the chain.
     */
    public void showBannerAd(final LinearLayout layout)
    {
        try {
            if (networkChecker.isConnected()) {
                if(adFailureCount >= Global.adConfig.getMaxAdFailures()){
                    adFailureCount=0;
                }else {
                    if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
                        admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);
                        if (admobBannerId != "") {
                            loadAdmobBanner(layout);
                        }
                        // Switches to Facebook for the next load only when Facebook banners are
                        // enabled; otherwise the flag stays at 1 and retries keep using AdMob.
                        Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) ? 2 : Global.getAdHelper().bannerNetwork;
                    } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
                        fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);
                        if (fbBannerId != "") {
                            loadFacebookBanner(layout);
                        }
                        Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) ? 1 : Global.getAdHelper().bannerNetwork;
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the launch first, because every path ends in proceedAfterAd, either directly or after
     * the ad. The one-second AdDelayTask runs only when online, an interstitial network is enabled
     * and prepareInterstitial found an id.
     */
    public void startWithAd(Intent launch, int requestCode, boolean finishAfter)
    {
        try {

            pendingIntent = launch;
            pendingRequestCode = requestCode;
            finishAfterLaunch = finishAfter;

            if (networkChecker.isConnected()) {
                if ((Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) || (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled())) {
                    if (adReady) {
                        new AdDelayTask().execute();
                    } else {
                        proceedAfterAd();
                    }
                } else {
                    proceedAfterAd();
                }
            }
            else
            {
                proceedAfterAd();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the banner network from the shared flag and loads the adaptive AdMob banner or the
     * Facebook banner. A failure in either one leads to showBannerAd, so the two networks
     * alternate until the retry limit stops them.
     */
    public void loadBannerAds(final LinearLayout layout)
    {
        try {
            if (networkChecker.isConnected()) {
                if (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner) + tag);
                    if (admobBannerId != "") {
                        // The first AdMob attempt uses the adaptive size; retries from
                        // showBannerAd use the fixed 320x50 banner.
                        loadAdmobAdaptiveBanner(layout);
                    }
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 1 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) ? 2 : Global.getAdHelper().bannerNetwork;
                } else if (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner) + tag);
                    if (fbBannerId != "") {
                        loadFacebookBanner(layout);
                    }
                    Global.getAdHelper().bannerNetwork = (Global.getAdHelper().bannerNetwork == 2 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) ? 1 : Global.getAdHelper().bannerNetwork;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog that can't be cancelled, waits one second off the UI thread, then
     * dismisses the dialog and calls showInterstitialAd on the UI thread. The dialog is built from
     * the context field when the task is created, so onCreate must have set that field.
     */
    private class AdDelayTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(context);

        protected Void doInBackground(Void... arg0)
        {
            try {
                Thread.sleep(1000);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                showInterstitialAd();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if(progressDialog!=null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a color wheel that starts at the accent color. Only OK changes anything: it sets the
     * accent color and, if a text sticker is still selected, gives that sticker the flat color.
     * The live-selection listener and Cancel do nothing.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder.with(this)
                .setTitle(getResources().getString(R.string.title_font_color))
                .initialColor(AppConfig.accentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })

                .setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        try {
                            AppConfig.accentColor = selectedColor;

                            if (stickerView.getCurrentSticker()  instanceof TextSticker) {
                                currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                                currentTextSticker.setTextColor(selectedColor);
                                // The gradient is cleared globally, so later stickers from
                                // createTextSticker also use the accent color.
                                AppConfig.gradientShader = null;
                                currentTextSticker.setTextShader(AppConfig.gradientShader);
                                stickerView.replace(currentTextSticker);
                                stickerView.invalidate();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Saves the editing area in three steps. onPreExecute hides the panels, locks the stickers and
     * grabs the drawing cache on the UI thread. doInBackground writes it as a JPEG and asks the
     * media scanner to index the file. onPostExecute reports the result and opens the share
     * screen.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when there is no bitmap or the write fails; onPostExecute then reports
            // the failure.
            String fileName="";
            try {
                if (savedBitmap != null) {

                    // The output folder is named after the app and sits at the root of external
                    // storage; mkdirs also creates any missing parent folders.
                    File sdCard = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
                    if (!sdCard.exists()) {
                        sdCard.mkdirs();
                    }
                    // Names are Photo_ followed by day, month and year, an underscore, then hours,
                    // minutes and seconds.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
                    Date date = new Date();
                    String strDate = sdFormat.format(date);
                    fileName = "Photo_" + (strDate) + ".jpg";

                    File newfile = new File(sdCard.getAbsolutePath() + "/" + fileName);
                    FileOutputStream outStream;
                    outStream = new FileOutputStream(newfile);

                    // Quality 100 is the highest JPEG setting; the stream is closed before the
                    // scan is requested, so the scanner sees the whole file.
                    savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                    MediaScannerConnection.scanFile(WallpapersActivity.this, new String[]{newfile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                }
            }catch (Exception e){
                e.printStackTrace();
                fileName="";
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            try {
                // The cache is turned off only here, after the write, because savedBitmap is the
                // view's own cache bitmap.
                if (imageLayout != null)
                    imageLayout.setDrawingCacheEnabled(false);
                if (fileName.isEmpty()) {
                    Toast.makeText(WallpapersActivity.this, getResources().getString(R.string.msg_failed_operation), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(WallpapersActivity.this, "Photo Saved Successfully", Toast.LENGTH_SHORT).show();
                saved=true;
                Intent intent = new Intent(WallpapersActivity.this, ShareActivity.class);
                // Only the file name is passed, not the folder path.
                intent.putExtra("ImagePath", fileName);
                intent.putExtra("choice", 1);

                // With an ad configuration, the share screen opens through startWithAd with
                // request code 0 and no finish, so proceedAfterAd takes its plain launch branch.
                if (Global.adConfig != null) {
                    startWithAd(intent, 0, false);
                } else {
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The capture is the last step, after the controls are hidden and the stickers are
            // locked.
            super.onPreExecute();
            try {
                if (fontStyleLayout != null)
                    fontStyleLayout.setVisibility(View.GONE);
                if (backgroundGallery != null)
                    backgroundGallery.setVisibility(View.GONE);
                if (stickerView != null)
                    stickerView.setLocked(true);
                if (overlaySeekBar != null)
                    overlaySeekBar.setVisibility(View.GONE);
                if (imageLayout == null)
                    imageLayout = findViewById(R.id.galleryImageLayout);
                imageLayout.setDrawingCacheEnabled(true);
                savedBitmap = imageLayout.getDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies gallery thumbnails for imageFiles; every call to getView builds a fresh view, so
     * convertView is not reused.
     */
    public class BackgroundAdapter extends BaseAdapter {

        private Context ctx;
        int imageBackground;

        public BackgroundAdapter(Context context) {
            ctx = context;
            TypedArray typArray = obtainStyledAttributes(R.styleable.Gallery1);
            imageBackground = R.drawable.box;
            typArray.recycle();
        }

        /**
         * Returns 0 when no files were listed, which gives an empty gallery.
         */
        public int getCount() {
            if (imageFiles != null)
                return imageFiles.length;
            return 0;
        }

        /**
         * Positions serve as both items and ids; the click handler reads imageFiles by position
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(ctx);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Sample size 8 decodes at one eighth of the width and height, so a 1080x1920 file
            // becomes a 135x240 thumbnail.
            o.inSampleSize = 8;
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageDir + "/"
                    + imageFiles[position], o));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each cell is 180x150 pixels, and FIT_XY stretches the thumbnail to fill it; the
            // 5-pixel padding leaves the box drawable showing as a border.
            imageView.setLayoutParams(new Gallery.LayoutParams(180, 150));
            imageView.setPadding(5, 5, 5, 5);
            imageView.setBackgroundResource(imageBackground);
            return imageView;
        }
    }
}
