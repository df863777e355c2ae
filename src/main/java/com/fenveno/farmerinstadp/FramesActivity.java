/*
 * Runs the photo editor. onCreate reads the "pic" extra, decodes the photo at a sample size chosen
 * from the file's length, shows it in a preview under a frame overlay, and adds a sticker layer
 * for emoji and downloaded-font text. A strip of 59 filter variants, the first unfiltered, is
 * built from a small thumbnail, and picking one re-filters the full photo. Text comes back from
 * TextActivity, stickers from ChooseStickerPackActivity and the leave prompt from
 * ConfirmLeaveBeforeSave, all through onActivityResult, while fonts arrive asynchronously on a
 * dedicated HandlerThread. Saving captures the square layout's drawing cache on the UI thread,
 * writes it as a JPEG in a background task and then opens ShareActivity, behind an interstitial
 * when ads are configured. Banner and interstitial loads alternate between AdMob and Facebook
 * through flags held in Global, and navigation passed to launchWithAd waits in pendingIntent until
 * proceedAfterAd runs.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is also the font gallery's selection listener, and onItemSelected turns a gallery
 * position into a font request for the selected text sticker.
 */
public class FramesActivity extends Activity implements AdapterView.OnItemSelectedListener {
	/**
	 * The square layout whose drawing cache becomes the saved image. SaveImageTask looks it up
	 * again if this field is still null.
	 */
	ViewGroup galleryImageLayout;
	/**
	 * Holds previewView. After the preview bitmap changes, callers remove previewView and add it
	 * back so the container lays it out and draws it again.
	 */
	FrameLayout cameraPreview;
	View previewView;
	/**
	 * The chosen frame is set as this view's background, so it shows over the photo.
	 */
	ImageView frameImage;
	/**
	 * myGallery lists frames, filterGallery lists filter thumbnails and fontGallery lists font
	 * families. filterGallery is only assigned when the "pic" extra is present.
	 */
	Gallery myGallery, filterGallery, fontGallery;
    /**
     * Loaded from R.array.family_names. Positions in this array are the indices stored in
     * AppConfig.fontIndex and returned by TextActivity as "textTypeface".
     */
    String[] fontFamilies;
    /**
     * The last typeface delivered by either font callback.
     */
    public Typeface typeface;
	String picPath;
	/**
	 * originalBitmap is the full decoded photo and is replaced by the flip button. Every filter
	 * starts from it, and currentBitmap holds the last filtered result shown.
	 */
	Bitmap originalBitmap, currentBitmap;
	File tempFile;
	String framesDir;
	public String[] frameFileNames;
	LinearLayout bottomBar;
	String fontFamilyName;
	String textInput;
	LinearLayout textOptionsLayout, fontStyleLayout;
	private StickerView stickerView;
	/**
	 * Static, so it is shared by every instance of this activity. It is set from the sticker
	 * view's current sticker just before that sticker's colour or font is changed.
	 */
	private static TextSticker currentTextSticker = null;
	/**
	 * The sticker most recently created by requestFontForText.
	 */
	private TextSticker textSticker;
    NetworkChecker networkChecker;
    /**
     * Captured from the layout's drawing cache in SaveImageTask.onPreExecute, then compressed to
     * disk in doInBackground.
     */
    Bitmap savedBitmap;
    AdIdResolver adIdResolver=null;
    /**
     * Created on first use by getFontHandler. onDestroy quits its looper.
     */
    private Handler handler = null;
    Context context;
    String logTag="FramesActivity";

    /**
     * Cleared by editing actions and set only after a successful save. While it is false, the back
     * key opens the leave-confirmation screen instead of closing.
     */
    private boolean saved = false;

    /**
     * Each ad unit id is filled by AdIdResolver.lookupName just before its load, from a resource
     * string with logTag appended.
     */
    String admobBannerId;
    String admobInterstitialId;
    String fbBannerId;
    String fbInterstitialId;

    private com.google.android.gms.ads.AdView admobAdView = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;

    private com.facebook.ads.AdView fbAdView = null;
    private com.facebook.ads.InterstitialAd fbInterstitial =null;

    /**
     * Navigation waiting behind an interstitial. proceedAfterAd consumes it and clears it. A
     * request code of 0 means the intent is started without expecting a result.
     */
    Intent pendingIntent=null;
    int pendingRequestCode=0;
    Boolean finishAfterAd=false;
    /**
     * Set by prepareInterstitial. True means an id was found and a load was started, not that the
     * ad has finished loading. False makes launchWithAd skip the ad delay.
     */
    Boolean adReady=true;
    /**
     * Counts failed banner loads. retryBannerAd stops retrying and resets it to zero once it
     * reaches the configured maximum.
     */
    int adRetryCount=0;

    /**
     * Releases the ad views, the Facebook interstitial and the font thread when the activity is
     * torn down.
     */
    @Override
    public void onDestroy() {

        if(admobAdView!=null) {
            admobAdView.destroy();
        }

        if(fbAdView!=null)
        {
            fbAdView.destroy();
            fbAdView=null;
        }

        if(fbInterstitial!=null)
        {
            fbInterstitial.destroy();
            fbInterstitial=null;
        }
        // A handler exists only after a font was requested. quitSafely lets messages that are
        // already due run before the thread's loop ends.
        if(handler!=null)
            handler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the input bitmap keeps its colours. Saturation 0 turns
     * each pixel into one luminance-weighted grey in all three channels and keeps alpha. The copy
     * is then drawn onto itself through the filtering paint.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

        Bitmap bmpGrayscale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(f);

        Canvas c = new Canvas(bmpGrayscale);
        c.drawBitmap(bmpGrayscale, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Finds the power-of-two decode divisor for a bounds-only decode. Example with a 4000x3000
     * image and a 30x30 request: the halves are 2000 and 1500, and the loop doubles 1, 2, 4 and so
     * on up to 64, where 1500/64 = 23 is no longer above 30. The result is 64, which decodes to
     * about 62x46.
     */
    public  static int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight ) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both bounds keeps a divisor of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halved dimensions must still exceed the request before the divisor doubles
            // again, so the decoded size stays above the request in both directions.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. Example: 1080 px at
     * density 2.75 gives 392.7, and the int cast truncates it to 392 dp.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width in dp to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Uses the context field, which onCreate sets to this activity before any banner is
        // loaded.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth);
    }

    /**
     * The handler thread is created lazily, once per activity, and quit in onDestroy.
     */
    private Handler getFontHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Builds a query for the family with FontQuery and asks the Google Play services font provider
     * for it. The certificate array lets the provider's signature be checked. The result is
     * applied to whatever text sticker is selected when the font arrives, which may not be the one
     * selected when it was asked for.
     */
    private void requestFont(String familyName) {
        FontQuery fontQuery = new FontQuery(familyName);
        String queryString = fontQuery.build();

        final FontRequest request = new FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms",
                queryString,
                R.array.com_google_android_gms_fonts_certs);

        // Request the font and apply it to the selected text sticker.
        FontsContractCompat.requestFont(
                this, request, new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        // The failure reason code is shown inside the request_failed message.
                        Toast.makeText(FramesActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        // The font is fetched on the "fonts" HandlerThread, but this callback is
                        // delivered on the thread that asked (the main thread).
                        FramesActivity.this.typeface = typeface;
                        // This check runs when the font arrives. If no text sticker is selected by
                        // then, only the typeface field changes.
                        if (stickerView.getCurrentSticker() instanceof TextSticker) {
                            currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                            currentTextSticker.setTypeface(typeface);
                            // The sticker is put back through replace and the view is invalidated
                            // so it redraws with the new typeface.
                            stickerView.replace(currentTextSticker);
                            stickerView.invalidate();
                        }
                    }

                }, getFontHandler());
    }

    /**
     * Needs fontFamilyName and textInput to be set first, which onActivityResult does before
     * calling it. Nothing appears on screen until the font has downloaded, and then a new centred
     * text sticker is created with it.
     */
    private void requestFontForText() {
        FontQuery fontQuery = new FontQuery(fontFamilyName);
        String queryString = fontQuery.build();

        final FontRequest request = new FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms",
                queryString,
                R.array.com_google_android_gms_fonts_certs);

        // Request the font and add a new text sticker using it.
        FontsContractCompat.requestFont(
                this, request, new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Toast.makeText(FramesActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        FramesActivity.this.typeface = typeface;
                        textSticker = new TextSticker(FramesActivity.this);
                        textSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                R.drawable.sticker_transparent_background));
                        textSticker.setText(textInput);
                        textSticker.setTypeface(typeface);
                        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                        // A gradient shader takes priority over the flat accent colour.
                        // showColorPicker sets the shader back to null, so the next new text uses
                        // the picked colour.
                        if(AppConfig.gradientShader!=null){
                            textSticker.setTextShader(AppConfig.gradientShader);
                        }
                        else{
                            textSticker.setTextColor(AppConfig.accentColor);
                        }

                        // resizeText is called after the text, typeface and alignment are set,
                        // since all three affect how the text is measured.
                        textSticker.resizeText();
                        stickerView.addSticker(textSticker);
                    }

                }, getFontHandler());
    }

    /**
     * Runs after each banner load failure. Example with a maximum of 3: the first load fails and
     * the count becomes 1, so a retry runs; that fails (2) and another retry runs; that fails (3),
     * so this returns and resets the count to 0. Retries use the fixed 320x50 AdMob banner, not
     * the adaptive size.
     */
    public void retryBannerAd(final LinearLayout adParentLayout)
    {
        try{
            // When offline, retries stop without changing the count.
            if (networkChecker.isConnected()) {
                if(adRetryCount>=Global.adConfig.getMaxAdFailures()) {
                    adRetryCount=0;
                    return;
                }
                if(Global.getAdHelper().bannerNetwork==1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner)+logTag);
                    // This compares references, not contents. An empty result from lookupName only
                    // skips the load if it is the same interned "" literal.
                    if(admobBannerId!="")
                        loadAdmobBanner(adParentLayout);
                    // After an AdMob attempt, the next banner request goes to Facebook if Facebook
                    // banners are enabled; otherwise it stays on AdMob. The load is asynchronous
                    // and the flag changes before its result arrives, so a failure's retry goes to
                    // the other network.
                    Global.getAdHelper().bannerNetwork=(Global.getAdHelper().bannerNetwork==1 && Global.adConfig.isFacebookBannerEnabled()==true && Global.adConfig.isFacebookEnabled()==true?2:Global.getAdHelper().bannerNetwork);
                }
                else if(Global.getAdHelper().bannerNetwork==2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner)+logTag);
                    if(fbBannerId!="")
                        loadFbBanner(adParentLayout);
                    // Mirror of the AdMob case: after a Facebook attempt, the next request returns
                    // to AdMob when AdMob banners are enabled.
                    Global.getAdHelper().bannerNetwork=(Global.getAdHelper().bannerNetwork==2 && Global.adConfig.isAdmobBannerEnabled()==true && Global.adConfig.isAdmobEnabled()==true?1:Global.getAdHelper().bannerNetwork);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores the navigation first, so every path ends in proceedAfterAd with it. Example:
     * SaveImageTask passes the share intent with code 0 and finish false, so after any ad the
     * intent is started with startActivity and this activity stays open.
     */
    public void launchWithAd(Intent intent,int reqCode,boolean finish)
    {
        try {
            pendingIntent=intent;
            pendingRequestCode=reqCode;
            finishAfterAd=finish;

            // When offline, or with no interstitial network enabled, navigation goes ahead at
            // once.
            if (networkChecker.isConnected()) {
                if((Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookInterstitialEnabled()) || (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobInterstitialEnabled())) {
                    // adReady is false when prepareInterstitial found no ad unit id, so there is
                    // no ad to wait for.
                    if(adReady==false) {
                        proceedAfterAd();
                    }
                    else {
                        // AdDelayTask shows a non-cancelable dialog for one second and then calls
                        // showInterstitialAd.
                        new AdDelayTask().execute();
                    }
                }
                else {
                    proceedAfterAd();
                }
            }
            else {
                proceedAfterAd();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * First banner load of the activity. It uses the adaptive AdMob size or a Facebook banner
     * depending on the network flag held in Global, then switches the flag the same way
     * retryBannerAd does. Failures continue through retryBannerAd.
     */
    public void loadBannerAd(final LinearLayout adParentLayout)
    {
        try{
            if (networkChecker.isConnected()) {
                if(Global.getAdHelper().bannerNetwork==1 && Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) {
                    admobBannerId = AdIdResolver.lookupName(getResources().getString(R.string.admob_banner)+logTag);
                    if(admobBannerId!="")
                        loadAdmobAdaptiveBanner(adParentLayout);
                    Global.getAdHelper().bannerNetwork=(Global.getAdHelper().bannerNetwork==1 && Global.adConfig.isFacebookBannerEnabled()==true && Global.adConfig.isFacebookEnabled()==true?2:Global.getAdHelper().bannerNetwork);
                }
                else if(Global.getAdHelper().bannerNetwork==2 && Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) {
                    fbBannerId = AdIdResolver.lookupName(getResources().getString(R.string.fb_banner)+logTag);
                    if(fbBannerId!="")
                        loadFbBanner(adParentLayout);
                    Global.getAdHelper().bannerNetwork=(Global.getAdHelper().bannerNetwork==2 && Global.adConfig.isAdmobBannerEnabled()==true && Global.adConfig.isAdmobEnabled()==true?1:Global.getAdHelper().bannerNetwork);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the wheel colour picker starting from AppConfig.accentColor. The live selection
     * callback does nothing; only the OK button applies a colour.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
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
                            // The accent colour is updated even when no text sticker is selected,
                            // so text added later uses it.
                            AppConfig.accentColor = selectedColor;
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                                currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                                currentTextSticker.setTextColor(selectedColor);
                                // Clearing the shared gradient removes it from this sticker so the
                                // flat colour shows, and new text stickers use the flat colour
                                // from then on.
                                AppConfig.gradientShader = null;
                                currentTextSticker.setTextShader(AppConfig.gradientShader);
                                stickerView.replace(currentTextSticker);
                                stickerView.invalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Called from AdDelayTask after its one-second wait. The ad from the current network is shown
     * if it has loaded, and that ad's close listener later calls proceedAfterAd. If it has not
     * loaded, navigation goes ahead now.
     */
    public void showInterstitialAd()
    {
        if(Global.getAdHelper().interstitialNetwork==1 && Global.adConfig.isAdmobInterstitialEnabled() && Global.adConfig.isAdmobEnabled()) {
            if(admobInterstitial!=null && admobInterstitial.isLoaded())
                admobInterstitial.show();
            else
                proceedAfterAd();

            // The flag switches right after show() returns, without waiting for the ad to close.
            // Example: with the flag at 1 and Facebook interstitials enabled, the next attempt
            // uses Facebook.
            Global.getAdHelper().interstitialNetwork=(Global.getAdHelper().interstitialNetwork==1 && Global.adConfig.isFacebookInterstitialEnabled()==true && Global.adConfig.isFacebookEnabled()==true?2:Global.getAdHelper().interstitialNetwork);
        }
        else if(Global.getAdHelper().interstitialNetwork==2 && Global.adConfig.isFacebookInterstitialEnabled() && Global.adConfig.isFacebookEnabled()) {
            if(fbInterstitial!=null && fbInterstitial.isAdLoaded())
                fbInterstitial.show();
            else
                proceedAfterAd();

            Global.getAdHelper().interstitialNetwork=(Global.getAdHelper().interstitialNetwork==2 && Global.adConfig.isAdmobInterstitialEnabled()==true && Global.adConfig.isAdmobEnabled()==true?1:Global.getAdHelper().interstitialNetwork);

        }
        else
            proceedAfterAd();
    }

    /**
     * Fixed 320x50 AdMob banner used by retries. Any earlier banner view is removed from the
     * layout first, so only one is shown.
     */
    public void loadAdmobBanner(final LinearLayout adParentLayout)
    {
        adParentLayout.removeAllViews();

        admobAdView = new AdView(this);
        AdSize adSize = new AdSize(320, 50);
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        adParentLayout.addView(admobAdView);
        AdRequest adRequest = null;
        if (Global.useNonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        admobAdView.loadAd(adRequest);
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Each failure is counted before the retry, which keeps retryBannerAd's limit in
                // effect.
                adRetryCount++;
                retryBannerAd(adParentLayout);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdOpened() {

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
     * Same flow as loadAdmobBanner, but with the width-based adaptive size from getBannerAdSize.
     */
    public void loadAdmobAdaptiveBanner(final LinearLayout adParentLayout)
    {
        adParentLayout.removeAllViews();

        admobAdView = new AdView(context);
        AdSize adSize = getBannerAdSize();
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(admobBannerId);
        adParentLayout.addView(admobAdView);
        AdRequest adRequest = null;
        if (Global.useNonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        admobAdView.loadAd(adRequest);

        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {

                switch (error.getCode()) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        // A no-fill result goes through retryBannerAd, which is bounded by
                        // adRetryCount. Every other error counts the failure and goes there too.
                        retryBannerAd(adParentLayout);
                        break;
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    default:
                        adRetryCount++;
                        retryBannerAd(adParentLayout);
                        break;
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdOpened() {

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
     * Tints a mutable ARGB_8888 copy, leaving the input unchanged. Example with Color.LTGRAY (204
     * in each channel): a white pixel's channels become 204 and blue then gains 1.
     */
    public Bitmap applyLightingFilter(Bitmap bmpOriginal, int color)
    {
        // The filter is drawn onto a mutable ARGB_8888 copy of the whole source, as in toGrayscale.
        Bitmap bmpFiltered = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // LightingColorFilter multiplies each channel by the colour's value divided by 255 and
        // then adds the colour 1 (0x000001): 1 on blue only. Red 217 scales a red 200 to about 170.
        paint.setColorFilter(new LightingColorFilter(color, 1));
        Canvas canvas = new Canvas(bmpFiltered);
        canvas.drawBitmap(bmpFiltered, 0, 0, paint);
        canvas.save();
        canvas.restore();
        return bmpFiltered;
    }

    /**
     * Produces the small bitmap the filter thumbnails are built from. The first decode reads only
     * the bounds (outWidth and outHeight) and returns no pixels; the second decodes with the
     * divisor chosen for 30x30.
     */
    public Bitmap loadScaledBitmap(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds= true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        options.inSampleSize =calculateInSampleSize(options,30,30);
        options.inDither=false;
        options.inPurgeable=true;
        options.inInputShareable=true;
        options.inJustDecodeBounds=false;
        bitmap = BitmapFactory.decodeFile(path,options);
        try
        {
            ExifInterface exif = new ExifInterface(path);
            // An undefined orientation leaves the matrix as identity, so the bitmap keeps its
            // decoded orientation.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                matrix.postRotate(90);
            }
            else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                matrix.postRotate(180);
            }
            else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                matrix.postRotate(270);
            }

            // If the decode returned null, this throws a NullPointerException, which the
            // IOException catch does not handle, so it reaches onCreate's outer catch.
            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            bitmap.getWidth();
            bitmap.getHeight();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // When EXIF cannot be read, the error goes to Crashlytics and the bitmap is returned
            // without rotation.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bitmap;
    }

    /**
     * Facebook banner, 90 dp high when Global.largeBanner is set and 50 dp otherwise. Only errors
     * are handled: each one is counted and passed to retryBannerAd.
     */
    public void loadFbBanner(final LinearLayout adParentLayout)
    {
        adParentLayout.removeAllViews();

        if(Global.largeBanner==true)
            fbAdView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        else
            fbAdView = new com.facebook.ads.AdView(context, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        adParentLayout.addView(fbAdView);

        com.facebook.ads.AdListener listener=new com.facebook.ads.AdListener(){

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                adRetryCount++;
                retryBannerAd(adParentLayout);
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


        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = fbAdView.buildLoadAdConfig()
                .withAdListener(listener)
                .build();

        fbAdView.loadAd(loadAdConfig);
    }

    /**
     * Handles three request codes: 1 for TextActivity, 5 for the leave-confirmation screen and 8
     * for the sticker chooser. The first and last are wrapped in try blocks, so a bad extra only
     * drops that result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is TextActivity, which returns the text, an index into fontFamilies, and a
        // colour.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                textInput = data.getStringExtra("text");

                AppConfig.fontIndex = data.getExtras().getInt("textTypeface");

                // An index outside fontFamilies throws here, and the catch then drops the new
                // text.
                fontFamilyName = fontFamilies[AppConfig.fontIndex];
                AppConfig.accentColor = data.getExtras().getInt("textColor");

                // The text sticker is added only in the font callback, after the download
                // finishes.
                requestFontForText();


            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Code "11" saves and then goes to the share screen. Code "12" recycles the photo and
        // closes the editor. Any other code does nothing.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");
            if (code.equals("11")) {
                try {
                    new SaveImageTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code.equals("12")) {
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                }
                finish();
            }
        }
        if (requestCode == 8 && resultCode == RESULT_OK) {
            try {

                String imgPath=data.getStringExtra("imgPath");

                if(imgPath!=null) {

                    // createFromPath returns null when the file cannot be decoded as an image.
                    Drawable stickerDraw=Drawable.createFromPath(imgPath);
                    stickerView.addSticker(new DrawableSticker(stickerDraw));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // super receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While unsaved, asks for confirmation under request code 5, and onActivityResult acts on the
     * answer. After a save, back closes the activity normally with a fade.
     */
    public void onBackPressed() {
        if (!saved) {
            startActivityForResult(new Intent(this, ConfirmLeaveBeforeSave.class), 5);
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Sets up the editor in order: square layout, frame list, ads, sticker view, font strip,
     * photo, preview, frames, filters and button handlers. The outer catch logs any failure to
     * Crashlytics, and any setup after the failing step is skipped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_photo_edit);
            saved = false;
            context=this;
            adIdResolver=new AdIdResolver();

            networkChecker=new NetworkChecker(this);

            RelativeLayout imgLayout = findViewById(R.id.galleryImageLayout);
            // Sizing the layout to AppConfig.screenWidth in both directions makes the preview, and
            // so the saved image, square.
            imgLayout.getLayoutParams().height = AppConfig.screenWidth;
            imgLayout.getLayoutParams().width = AppConfig.screenWidth;
            imgLayout.requestLayout();

            // Frames are read from a dot-prefixed folder under Global.framesPath, named after
            // AppConfig.packageId. The names returned by listWebpFiles are later joined to this
            // folder path.
            framesDir = Global.framesPath + "/." + AppConfig.packageId;

            frameFileNames=adIdResolver.listWebpFiles(framesDir);

            LinearLayout adsLayout=findViewById(R.id.llAds);

            // Ads load only when online and after the ad config exists. When offline, the banner
            // container is hidden.
            if (networkChecker.isConnected()) {
                if(Global.adConfig!=null){
                    loadBannerAd(adsLayout);
                    prepareInterstitial();
                }
            }
            else
            {
                findViewById(R.id.llShowBanner).setVisibility(View.GONE);
            }

            stickerView = findViewById(R.id.sticker_view_new);

            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_close_white_18dp), 0);
            deleteIcon.setIconEvent(new DeleteIconEvent());

            BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_scale_white_18dp), 3);
            zoomIcon.setIconEvent(new ZoomIconEvent());

            BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                    R.drawable.sticker_ic_flip_white_18dp), 1);
            flipIcon.setIconEvent(new FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList( deleteIcon, zoomIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);
            // Any touch unlocks the sticker view, since a save locks it. Returning false lets the
            // sticker view still handle the touch itself.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });

            findViewById(R.id.emoji_smily).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        saved = false;
                        Intent emojiIntent = new Intent(getApplicationContext(),ChooseStickerPackActivity.class);
                        startActivityForResult(emojiIntent,8);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Must be loaded here because onActivityResult and onItemSelected both index into it.
            fontFamilies = getResources().getStringArray(R.array.family_names);
            fontGallery = findViewById(R.id.fontGalley);
            fontGallery.setAdapter(new FontAdapter(this, fontFamilies));
            fontGallery.setOnItemSelectedListener(this);


            galleryImageLayout = findViewById(R.id.galleryImageLayout);
            cameraPreview = findViewById(R.id.camera_preview1);
            frameImage = findViewById(R.id.imgFrames);

            bottomBar = findViewById(R.id.bottombar_Main);
            textOptionsLayout = findViewById(R.id.llTextOptions);
            fontStyleLayout=findViewById(R.id.llFontStyle);

            fontStyleLayout.setVisibility(View.GONE);
            textOptionsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);


            findViewById(R.id.flip).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        saved = false;
                        // The flipped bitmap replaces originalBitmap and the preview shows it
                        // without a filter, so any filter has to be picked again. Later filters
                        // start from the flipped image.
                        originalBitmap = adIdResolver.flipHorizontally(originalBitmap);
                        PreviewView.setBitmap(originalBitmap);
                        cameraPreview.removeView(previewView);
                        cameraPreview.addView(previewView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A missing extras bundle throws here, and the outer catch ends setup.
            picPath = getIntent().getExtras().getString("pic");
            if (picPath != null) {

                if(new File(picPath).exists()) {
                    // The decode divisor is chosen from the file's length by
                    // loadBitmapForFileSize.
                    originalBitmap=loadBitmapForFileSize(picPath);
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.msg_failed_operation), Toast.LENGTH_LONG).show();
                    // finish() does not end onCreate, so the remaining setup still runs with a
                    // null photo.
                    finish();
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.msg_failed_operation), Toast.LENGTH_LONG).show();
                finish();

            }
            // Nothing is filtered yet, so the shown bitmap is the original.
            currentBitmap=originalBitmap;

            // PreviewView takes its first bitmap here. Later changes go through its static
            // setBitmap.
            previewView = new PreviewView(this, originalBitmap);
            cameraPreview.addView(previewView);

            // Restores the frame last stored in AppConfig.selectedFrame, but only if its file
            // still exists in the frames folder.
            if (AppConfig.selectedFrame != null) {
                if(new File(framesDir + "/", AppConfig.selectedFrame).exists()){
                    Bitmap frameBitmap = BitmapFactory.decodeFile(framesDir + "/" + AppConfig.selectedFrame);
                    Drawable frameDrawable = new BitmapDrawable(getResources(), frameBitmap);
                    frameImage.setBackground(frameDrawable);
                }
            }

            myGallery = findViewById(R.id.myGallery);
            // The frame strip is filled only when the folder listing returned names.
            if (frameFileNames != null) {
                myGallery.setAdapter(new FrameAdapter(this));
                myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        saved = false;
                      // The clicked frame is decoded at full size for the overlay; the strip's
                      // thumbnails use a divisor of 8.
                      Drawable frameDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(framesDir + "/" + frameFileNames[position]));
                        frameImage.setBackground(frameDrawable);
                        tempFile = null;
                    }
                });
            }

            if (picPath != null) {
                saved = false;
                // Filter thumbnails come from a roughly 30-pixel decode, so building all 59
                // variants is cheap.
                Bitmap userBitmap = loadScaledBitmap(picPath);
                filterGallery = findViewById(R.id.myGallery1);
                if (userBitmap != null) {
                    filterGallery.setAdapter(new FilterAdapter(this, userBitmap));
                    filterGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The filter is always applied to originalBitmap, so picking a new
                            // filter replaces the old one instead of stacking. Example: choosing 6
                            // and then 2 shows only greyscale.
                            currentBitmap = applyFilter(originalBitmap, position);
                            PreviewView.setBitmap(currentBitmap);
                            cameraPreview.removeView(previewView);
                            cameraPreview.addView(previewView);
                            tempFile = null;
                        }
                    });
                 }
            }

            findViewById(R.id.effect).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saved = false;
                    try {
                        // Toggles between filters and frames. When there are no frames, it keeps
                        // the filter strip shown. If filterGallery was never assigned, the
                        // exception is caught and nothing changes.
                        if (filterGallery.getVisibility() == View.VISIBLE && frameFileNames != null) {
                            filterGallery.setVisibility(View.GONE);
                            myGallery.setVisibility(View.VISIBLE);
                        } else {
                            filterGallery.setVisibility(View.VISIBLE);
                            myGallery.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // Text tools need a connection because the fonts are downloaded from the
                        // font provider.
                        if(networkChecker.isConnected()) {
                            if (bottomBar != null) {
                                bottomBar.setVisibility(View.GONE);
                            }
                            if (filterGallery != null) {
                                filterGallery.setVisibility(View.GONE);
                            }
                            if (myGallery != null) {
                                myGallery.setVisibility(View.GONE);
                            }
                            if (textOptionsLayout != null) {
                                textOptionsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            Toast.makeText(FramesActivity.this,getResources().getString(R.string.no_internet_text),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Leaves text mode by restoring the bottom bar and the frame strip and hiding the text
            // panels.
            findViewById(R.id.textBack).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (textOptionsLayout != null) {
                        textOptionsLayout.setVisibility(View.GONE);
                    }
                    if (fontStyleLayout != null) {
                        fontStyleLayout.setVisibility(View.GONE);
                    }
                    if (filterGallery != null) {
                        filterGallery.setVisibility(View.GONE);
                    }
                    if (bottomBar != null) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (myGallery != null) {
                        myGallery.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The result comes back under request code 1 and is handled in onActivityResult.
            findViewById(R.id.btnTextAdd).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saved = false;
                    Intent intent = new Intent(FramesActivity.this, TextActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // The selected sticker is stored before the picker opens; showColorPicker checks the
            // selection again when OK is pressed.
            findViewById(R.id.btnTextColor).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        currentTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        showColorPicker();
                    } else
                        Toast.makeText(FramesActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                }
            });

            // Hides the font strip if it is showing. Otherwise it opens the strip only while a
            // text sticker is selected.
            findViewById(R.id.btnFontStyle).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (fontStyleLayout != null && fontStyleLayout.getVisibility() == View.VISIBLE){
                        fontStyleLayout.setVisibility(View.GONE);
                    } else {
                        if (stickerView.getCurrentSticker() instanceof TextSticker) {
                            currentTextSticker = (TextSticker) stickerView.getCurrentSticker();

                            if (fontStyleLayout != null) {
                                fontStyleLayout.setVisibility(View.VISIBLE);
                            }
                        } else
                            Toast.makeText(FramesActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        new SaveImageTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Font changes apply only while a text sticker is selected. The index is also stored
            // in AppConfig.fontIndex.
            if (position >= 0 && stickerView.getCurrentSticker() instanceof TextSticker) {

                AppConfig.fontIndex = position;
                requestFont(fontFamilies[position]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The AdMob banner is paused and resumed together with the activity.
     */
    public void onPause() {
        if(admobAdView!=null) {
            admobAdView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        if(admobAdView!=null) {
            admobAdView.resume();
        }
        super.onResume();
    }

    /**
     * Returns a plain file's own length. For a directory it walks breadth-first and sums length()
     * for every entry at every depth. A null or missing path gives 0.
     */
    public long folderSize(File directory) {
        long length = 0;
        if (directory != null && directory.exists()) {
            if (!directory.isDirectory()) {
                return directory.length();
            }
            // Used as a FIFO queue: remove(0) takes the oldest directory and subdirectories are
            // added at the end.
            List<File> pending = new LinkedList();
            pending.add(directory);
            while (!pending.isEmpty()) {
                File dir = pending.remove(0);
                if (dir.exists()) {
                    File[] children = dir.listFiles();
                    if (!(children == null || children.length == 0)) {
                        for (File file : children) {
                            // Subdirectory entries add their own length() as well as being queued
                            // for their children.
                            length += file.length();
                            if (file.isDirectory()) {
                                pending.add(file);
                            }
                        }
                    }
                }
            }
        }
        return length;
    }

    /**
     * Chooses the decode divisor from the file's length divided by 10000. Example: 3,000,000 bytes
     * gives 300, so the divisor is 4; 400,000 gives 40, so the divisor stays 1.
     */
    public Bitmap loadBitmapForFileSize(String filePath)
    {
        int sampleSize=1;
        File f=new File(filePath);
        long folderSize=folderSize(f);
        // Integer division happens before the float conversion, so the value is always whole.
        float mb=(folderSize/10000);

        // Values of 50 and below keep 1. Up to 250 gives 2, below 1500 gives 4, below 3000 gives
        // 8, below 4500 gives 12, and 4500 or more gives 16.
        if(mb>50)
        {
            if(mb>50 && mb<=250)
            {
                sampleSize=2;
            }
            else if(mb>250 && mb<1500)
            {
                sampleSize=4;
            }
            else if(mb>=1500 && mb<3000)
            {
                sampleSize=8;
            }
            else if(mb>=3000 && mb<4500)
            {
                sampleSize=12;
            }
            else if(mb>=4500)
            {
                sampleSize=16;
            }
            else
            {
                sampleSize=1;
            }
        }

        return decodeRotated(filePath,sampleSize);
    }

    /**
     * Decodes at the given divisor and turns the result upright by EXIF. Example: a 4000x3000 file
     * marked ROTATE_90 with divisor 2 decodes to 2000x1500 and is returned as 1500x2000. Mirrored
     * orientations are not among the three matched values, so they get no rotation.
     */
    public Bitmap decodeRotated(String path, int sampleSize) {
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            String orientString = null;
            ExifInterface exif = null;
            try {
                // If EXIF cannot be read, exif stays null and the orientation counts as normal.
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null)
                orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            // A non-numeric orientation attribute makes parseInt throw, and the exception goes to
            // the caller.
            int orientation = (orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            // A null decode throws here, and onCreate's outer catch handles it.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        }
    }

    /**
     * Maps a strip position to an effect. Case 0 returns the input object itself, case 2 is
     * greyscale, and every other case up to 58 is a LightingColorFilter tint. Example for case 6:
     * a pixel (200,200,200) becomes about (170,106,101), since each channel is scaled by 217, 136
     * and 128 over 255 and blue then gains 1. Positions outside 0 to 58 also return the input
     * unchanged.
     */
    public Bitmap applyFilter(Bitmap bitmap, int position) {
        Bitmap filterImg=bitmap;
        switch (position) {
            case 0:

                break;
            case 1:
                filterImg=applyLightingFilter(bitmap, Color.rgb(213, 216, 220));
                break;
            case 2:
                //bw
                filterImg = toGrayscale(bitmap);
                break;
            case 3:
                filterImg=applyLightingFilter(bitmap,Color.LTGRAY);
                break;
            case 4:

                filterImg=applyLightingFilter(bitmap, Color.rgb(242, 215, 213));
                break;
            case 5:

                filterImg=applyLightingFilter(bitmap, Color.rgb(230, 176, 170));
                break;
            case 6:

                filterImg=applyLightingFilter(bitmap, Color.rgb(217, 136, 128));
                break;
            case 7:

                filterImg=applyLightingFilter(bitmap, Color.rgb(250, 219, 216));
                break;
            case 8:

                filterImg=applyLightingFilter(bitmap, Color.rgb(245, 183, 177));
                break;
            case 9:

                filterImg=applyLightingFilter(bitmap, Color.rgb(241, 148, 138));
                break;
            case 10:
                filterImg=applyLightingFilter(bitmap, Color.rgb(235, 222, 240));
                break;
            case 11:

                filterImg=applyLightingFilter(bitmap, Color.rgb(215, 189, 226));
                break;
            case 12:

                filterImg=applyLightingFilter(bitmap, Color.rgb(232, 218, 239));
                break;
            case 13:

                filterImg=applyLightingFilter(bitmap, Color.rgb(210, 180, 222));
                break;
            case 14:
                filterImg=applyLightingFilter(bitmap, Color.rgb(187, 143, 206));
                break;
            case 15:
                filterImg=applyLightingFilter(bitmap, Color.rgb(212, 230, 241));
                break;
            case 16:

                filterImg=applyLightingFilter(bitmap, Color.rgb(169, 204, 227));
                break;
            case 17:

                filterImg=applyLightingFilter(bitmap, Color.rgb(127, 179, 213));
                break;
            case 18:
                filterImg=applyLightingFilter(bitmap, Color.rgb(214, 234, 248));
                break;
            case 19:

                filterImg=applyLightingFilter(bitmap, Color.rgb(174, 214, 241));
                break;
            case 20:

                filterImg=applyLightingFilter(bitmap, Color.rgb(133, 193, 233));
                break;
            case 21:
                filterImg=applyLightingFilter(bitmap, Color.rgb(209, 242, 235));
                break;
            case 22:

                filterImg=applyLightingFilter(bitmap, Color.rgb(163, 228, 215));
                break;
            case 23:

                filterImg=applyLightingFilter(bitmap, Color.rgb(118, 215, 196));
                break;
            case 24:
                filterImg=applyLightingFilter(bitmap, Color.rgb(208, 236, 231));
                break;
            case 25:

                filterImg=applyLightingFilter(bitmap, Color.rgb(162, 217, 206));
                break;
            case 26:

                filterImg=applyLightingFilter(bitmap, Color.rgb(115, 198, 182));
                break;
            case 27:
                filterImg=applyLightingFilter(bitmap, Color.rgb(212, 239, 223));
                break;
            case 28:

                filterImg=applyLightingFilter(bitmap, Color.rgb(169, 223, 191));
                break;
            case 29:

                filterImg=applyLightingFilter(bitmap, Color.rgb(125, 206, 160));
                break;
            case 30:
                filterImg=applyLightingFilter(bitmap, Color.rgb(213, 245, 227));
                break;
            case 31:

                filterImg=applyLightingFilter(bitmap, Color.rgb(171, 235, 198));
                break;
            case 32:

                filterImg=applyLightingFilter(bitmap, Color.rgb(130, 224, 170));
                break;
            case 33:

                filterImg=applyLightingFilter(bitmap, Color.rgb(252, 243, 207));
                break;
            case 34:

                filterImg=applyLightingFilter(bitmap, Color.rgb(249, 231, 159));
                break;
            case 35:

                filterImg=applyLightingFilter(bitmap, Color.rgb(247, 220, 111));
                break;
            case 36:

                filterImg=applyLightingFilter(bitmap, Color.rgb(253, 235, 208));
                break;
            case 37:

                filterImg=applyLightingFilter(bitmap, Color.rgb(250, 215, 160));
                break;
            case 38:

                filterImg=applyLightingFilter(bitmap, Color.rgb(248, 196, 113));
                break;
            case 39:

                filterImg=applyLightingFilter(bitmap, Color.rgb(250, 229, 211));
                break;
            case 40:

                filterImg=applyLightingFilter(bitmap, Color.rgb(245, 203, 167));
                break;
            case 41:

                filterImg=applyLightingFilter(bitmap, Color.rgb(240, 178, 122));
                break;
            case 42:

                filterImg=applyLightingFilter(bitmap, Color.rgb(246, 221, 204));
                break;
            case 43:

                filterImg=applyLightingFilter(bitmap, Color.rgb(237, 187, 153));
                break;
            case 44:

                filterImg=applyLightingFilter(bitmap, Color.rgb(229, 152, 102));
                break;
            case 45:

                filterImg=applyLightingFilter(bitmap, Color.rgb(242, 243, 244));
                break;
            case 46:

                filterImg=applyLightingFilter(bitmap, Color.rgb(229, 231, 233));
                break;
            case 47:

                filterImg=applyLightingFilter(bitmap, Color.rgb(215, 219, 221));
                break;
            case 48:

                filterImg=applyLightingFilter(bitmap, Color.rgb(234, 237, 237));
                break;
            case 49:

                filterImg=applyLightingFilter(bitmap, Color.rgb(213, 219, 219));
                break;
            case 50:

                filterImg=applyLightingFilter(bitmap, Color.rgb(191, 201, 202));
                break;
            case 51:

                filterImg=applyLightingFilter(bitmap, Color.rgb(229, 232, 232));
                break;
            case 52:

                filterImg=applyLightingFilter(bitmap, Color.rgb(204, 209, 209));
                break;
            case 53:

                filterImg=applyLightingFilter(bitmap, Color.rgb(178, 186, 187));
                break;
            case 54:

                filterImg=applyLightingFilter(bitmap, Color.rgb(214, 219, 223));
                break;
            case 55:

                filterImg=applyLightingFilter(bitmap, Color.rgb(174, 182, 191));
                break;
            case 56:

                filterImg=applyLightingFilter(bitmap, Color.rgb(133, 146, 158));
                break;
            case 57:

                filterImg=applyLightingFilter(bitmap, Color.rgb(171, 178, 185));
                break;

            case 58:

                filterImg=applyLightingFilter(bitmap, Color.rgb(128, 139, 150));
                break;
        }
        return filterImg;
    }

    /**
     * Carries out the stored navigation. A positive request code starts it for a result and keeps
     * this activity open. finishAfterAd starts the intent if there is one and closes this activity
     * either way. Otherwise the intent is started and the next interstitial is prepared. With
     * nothing stored and finishAfterAd false, as after a failed preload, it does nothing.
     */
    public void proceedAfterAd() {

        if (pendingIntent != null && pendingRequestCode>0) {
            startActivityForResult(pendingIntent, pendingRequestCode);
            pendingIntent=null;
            pendingRequestCode=0;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(finishAfterAd)
        {
            if (pendingIntent != null) {
                 startActivity(pendingIntent);
                pendingRequestCode=0;
                pendingIntent = null;
                finishAfterAd=false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
            else
            {
                finish();
            }

        }
        else
        {
            if (pendingIntent != null) {
                startActivity(pendingIntent);
                pendingRequestCode=0;
                pendingIntent = null;
                finishAfterAd=false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Loads a fresh interstitial for the next navigation, on whichever network the
                    // flag now selects.
                    prepareInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both a load failure and a closed ad call proceedAfterAd, so stored navigation goes ahead in
     * either case.
     */
    public void loadAdmobInterstitial() {
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(admobInterstitialId);

        AdRequest adRequest = null;
        if (Global.useNonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.createNonPersonalizedExtras()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                proceedAfterAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                proceedAfterAd();
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    /**
     * Starts loading an interstitial on the network chosen by the flag in Global. Called from
     * onCreate and after each plain navigation. When neither branch applies, adReady keeps its
     * previous value.
     */
    public void prepareInterstitial()
    {
        if (Global.adConfig.isAdmobInterstitialEnabled() && Global.getAdHelper().interstitialNetwork==1 && Global.adConfig.isAdmobEnabled()) {
            admobInterstitialId = AdIdResolver.lookupName(getResources().getString(R.string.admob_inter)+logTag);
            if(admobInterstitialId!="") {
                loadAdmobInterstitial();
                adReady=true;
            }
            else {
                adReady = false;
            }
        }
        else if (Global.adConfig.isFacebookInterstitialEnabled() && Global.getAdHelper().interstitialNetwork==2 && Global.adConfig.isFacebookEnabled()) {
            fbInterstitialId = AdIdResolver.lookupName(getResources().getString(R.string.fb_inter)+logTag);

            if(fbInterstitialId!="") {
                loadFbInterstitial();
                adReady=true;
            }
            else {
                adReady = false;
            }
        }
    }

    /**
     * Facebook counterpart of loadAdmobInterstitial: an error or a dismissed ad calls
     * proceedAfterAd.
     */
    public void loadFbInterstitial() {

        fbInterstitial=new com.facebook.ads.InterstitialAd(this, fbInterstitialId);

        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                proceedAfterAd();
            }
        };

        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbInterstitial.buildLoadAdConfig()
                .withAdListener(adListener)
                .build();
        fbInterstitial.loadAd(loadAdConfig);
    }

    /**
     * Builds every filtered thumbnail once, in the constructor, and keeps them all in memory.
     * getView makes a new 180x150 ImageView on each call instead of reusing convertView.
     */
    public class FilterAdapter extends BaseAdapter {
        private Context context;
        ArrayList<Bitmap> filteredBitmaps;
        int boxBackground;
        Bitmap sourceBitmap = null;

        public FilterAdapter(Context c, Bitmap bitmap) {
            context = c;
            sourceBitmap = bitmap;
            boxBackground = R.drawable.box;
            buildFilters(bitmap);
        }

        public void buildFilters(Bitmap bitmap) {
            filteredBitmaps = new ArrayList();
            // The range 0 to 58 inclusive gives 59 entries, one for each case in applyFilter, so a
            // strip position is also the filter index the click handler passes.
            for (int i = 0; i <= 58; i++) {
                filteredBitmaps.add(FramesActivity.this.applyFilter(bitmap, i));
            }
        }

        public int getCount() {
            return filteredBitmaps.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            i.setImageBitmap(filteredBitmaps.get(position));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setBackgroundResource(boxBackground);
            i.setLayoutParams(new Gallery.LayoutParams(180, 150));
            i.setPadding(5, 5, 5, 5);
            return i;
        }
    }

    /**
     * Lists one thumbnail per frame file name, and shows no items when the listing was null.
     */
    public class FrameAdapter extends BaseAdapter {
        private Context context;
        int boxBackground;

        public FrameAdapter(Context c) {
            context = c;
            TypedArray attr = FramesActivity.this.obtainStyledAttributes(R.styleable.Gallery1);
            boxBackground = R.drawable.box;
            attr.recycle();
        }

        public int getCount() {
            if (frameFileNames != null) {
                return frameFileNames.length;
            }
            return 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A divisor of 8 decodes an eighth of each dimension, so a 1080x1080 frame decodes to
            // 135x135 for its cell.
            options.inSampleSize =8;
            i.setImageBitmap(BitmapFactory.decodeFile(framesDir + "/" + frameFileNames[position], options));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setLayoutParams(new Gallery.LayoutParams(180, 150));
            i.setPadding(5, 5, 5, 5);
            i.setBackgroundResource(boxBackground);
            return i;
        }
    }

    /**
     * Gives the interstitial a one-second head start behind a progress dialog. The dialog is
     * created with the task, from the UI thread in launchWithAd.
     */
    private class AdDelayTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd = new ProgressDialog(context);

        protected Void doInBackground(Void... params) {
            try {
                // The wait runs on the background thread, so the UI stays responsive while the
                // dialog is showing.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Runs on the UI thread after the wait, so the ad can be shown from here.
                showInterstitialAd();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (pd != null) {

                    pd.setMessage(getResources().getString(R.string.msg_ads));
                    pd.setCancelable(false);
                    pd.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saving happens in three phases. onPreExecute captures the layout on the UI thread,
     * doInBackground writes the JPEG, and onPostExecute reports the result and goes to the share
     * screen.
     */
    private class SaveImageTask extends

            AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... params) {
            String savePath="";
            try {
                if(savedBitmap!=null) {

                    // The folder is named after the app and sits at the root of external storage.
                    // If it cannot be created, opening the file throws, and the catch returns an
                    // empty name.
                    File imgFileOrig = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
                    if (!imgFileOrig.exists()) {
                        imgFileOrig.mkdirs();
                    }

                    // The name has a one-second resolution, so two saves within the same second
                    // write to the same file and the second one overwrites it.
                    SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss");
                    String date = df.format(new Date());

                    savePath = "Photo_" + date + ".jpg";
                    File file = new File(imgFileOrig.getAbsolutePath() + "/" + savePath);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting, and any transparency is lost in the
                    // JPEG.
                    savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    // The media scan makes the new file visible to gallery apps; its completion
                    // callback does nothing.
                    MediaScannerConnection.scanFile(FramesActivity.this,new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                savePath="";
            }

            // This is the bare file name, such as "Photo_05032024_142233.jpg", not the full path.
            // It is empty when nothing was written, and onPostExecute then reports the failure.
            return savePath;
        }

        protected void onPostExecute(String savePath) {
            super.onPostExecute(savePath);
            try {
                if (galleryImageLayout != null) {
                    // The drawing cache is turned off only here, after doInBackground has finished
                    // with the captured bitmap.
                    galleryImageLayout.setDrawingCacheEnabled(false);
                }
                if (savePath.isEmpty()) {
                    Toast.makeText(FramesActivity.this, FramesActivity.this.getResources().getString(R.string.msg_failed_operation), Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(FramesActivity.this, FramesActivity.this.getResources().getString(R.string.msg_photo_saved), Toast.LENGTH_SHORT).show();
                // Once saved is true, the back key closes the editor without asking.
                saved = true;
                Intent intent = new Intent(FramesActivity.this, ShareActivity.class);
                intent.putExtra("ImagePath", savePath);
                intent.putExtra("choice", 1);
                if(Global.adConfig!=null){
                    // Code 0 with finish false sends proceedAfterAd down its last branch: it
                    // starts ShareActivity, keeps this activity open and loads the next
                    // interstitial.
                    launchWithAd(intent,0,false);
                }
                else {
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The font, frame and filter strips are hidden before the layout is captured.
                if (fontStyleLayout != null) {
                    fontStyleLayout.setVisibility(View.GONE);
                }
                if (myGallery != null) {
                    myGallery.setVisibility(View.GONE);
                }
                if (filterGallery != null) {
                    filterGallery.setVisibility(View.GONE);
                }

                if(stickerView!=null) {
                    // setLocked(true) is passed on this line before the layout is captured, while
                    // the touch listener and onCreate pass false. The saved image is therefore
                    // drawn in the locked state.
                    stickerView.setLocked(true);
                }

                if(galleryImageLayout==null) {
                    galleryImageLayout = FramesActivity.this.findViewById(R.id.galleryImageLayout);
                }
                // Turning the cache on lets getDrawingCache return a bitmap of what the layout
                // currently shows.
                galleryImageLayout.setDrawingCacheEnabled(true);

                // savedBitmap may be null if the cache could not be built. In that case
                // doInBackground skips the write and returns an empty file name, and onPostExecute
                // reports the failure.
                savedBitmap = galleryImageLayout.getDrawingCache();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
