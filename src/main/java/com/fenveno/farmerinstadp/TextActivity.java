/*
 * Lets the user type a caption, choose a font from a gallery and a color from a picker, then
 * returns the text, font index and color to the calling activity as a result intent. Choosing a
 * font starts an asynchronous fetch from the Google Play services downloadable-fonts provider on a
 * lazily started background handler thread. The retrieved typeface is applied to the edit text.
 * The chosen font index and color are kept in static AppConfig fields, so they survive this
 * activity and seed the next one. A banner slot loads AdMob or Facebook banners, alternating
 * networks through the shared Global.getAdHelper().bannerNetwork value. Each load failure goes
 * back through rotateBannerAd, which counts failures against a configured maximum.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import com.facebook.ads.Ad;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdIdResolver;
import app.db.NetworkChecker;

public class TextActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	EditText editText;
	String text;

	/**
	 * Family names from R.array.family_names. Gallery positions, AppConfig.fontIndex and the
	 * indexes into this array all refer to the same entries.
	 */
	String[] fontFamilies;

	Context context;

	String admobBannerId, facebookBannerId;

	public Typeface typeface;
	/**
	 * Null until the first font request; onDestroy quits its looper only if it was created.
	 */
	private Handler mHandler = null;
	NetworkChecker networkChecker = null;
	/**
	 * Appended to the ad-unit resource strings to form the key passed to AdIdResolver.lookupName.
	 */
	String tag = "TextActivity";
	TextView colorButton;

	private com.google.android.gms.ads.AdView admobView = null;
	private com.facebook.ads.AdView facebookView = null;

	/**
	 * Shared by AdMob and Facebook failures. rotateBannerAd compares it with
	 * Global.adConfig.getMaxAdFailures() and resets it to 0 once the limit is reached.
	 */
	int failureCount = 0 ;

	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to dp, truncating. For example, 1080 px at density 2.75 gives 392.7,
		// which becomes 392 dp.
		int adWidth = (int) (widthPixels / density);

		// Return the anchored adaptive ad size based on the current orientation.
		return  AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{

			setContentView(R.layout.activity_add_text);
			context = TextActivity.this;

			// Banner
			networkChecker = new NetworkChecker(this);
			LinearLayout llAds = findViewById(R.id.llAds);
			// Banners load only when online and Global.adConfig is set. Online with no config
			// leaves the slot visible but empty. Offline hides the whole banner row.
			if (networkChecker.isConnected()) {
				if (Global.adConfig != null) {
					loadBannerAds(llAds);
				}
			} else
				findViewById(R.id.llShowBanner).setVisibility(View.GONE);

			editText = findViewById(R.id.tvw);
			colorButton = findViewById(R.id.btnColor);
			text = editText.getText().toString();
			editText.setTextColor(AppConfig.accentColor);
			editText.setHintTextColor(AppConfig.accentColor);
			colorButton.setBackgroundColor(AppConfig.accentColor);
			fontFamilies = getResources().getStringArray(R.array.family_names);

			Gallery fontGalley = findViewById(R.id.fontGalley);
			fontGalley.setAdapter(new FontAdapter(this, fontFamilies));
			fontGalley.setOnItemSelectedListener(this);
			// Opens the gallery on the last font chosen in any instance, because
			// AppConfig.fontIndex is static.
			fontGalley.setSelection(AppConfig.fontIndex);

			findViewById(R.id.btnColor).setOnClickListener(this);
			findViewById(R.id.btnApply).setOnClickListener(this);
			findViewById(R.id.btnClear).setOnClickListener(this);

		}catch (Exception error){
			error.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(error);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0)
			return;
		// Stored before the fetch starts, so Apply returns this index even if the font download
		// fails.
		AppConfig.fontIndex = position;
		String fontName = fontFamilies[position];
		loadFont(fontName);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnApply:

			try{

				if (editText.getText().toString().equals("")){
					text = getResources().getString(R.string.enter_text);
				}else {
					text = editText.getText().toString();
				}

				Intent mIntent = new Intent();

				// Whitespace-only input is replaced too. For example, "   " passes the empty check
				// above, but trims to "", so the extra becomes the enter_text string.
				if (text.trim().equalsIgnoreCase(""))
					mIntent.putExtra("text", getResources().getString(R.string.enter_text));
				else {
					mIntent.putExtra("text", text);
				}
				// "textTypeface" carries the gallery index, not a Typeface. The caller must map it
				// back through the same family_names array.
				mIntent.putExtra("textTypeface", AppConfig.fontIndex);
				mIntent.putExtra("textColor", AppConfig.accentColor);

				// The result must be set before finish() so that the caller's onActivityResult
				// receives it.
				setResult(RESULT_OK, mIntent);
				finish();

				try {
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}catch (Exception error){
				error.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(error);
			}
			break;
		// Finishes without setResult, so the caller gets the default RESULT_CANCELED and keeps its
		// previous text.
		case R.id.btnClear:
			finish();
			break;
		case R.id.btnColor:
			showColorPicker();
		}
	}

	/**
	 * Load a font.
	 */
	private void loadFont(String name) {
		// FontQuery turns the family name into the provider's query string. The certificate array
		// lets the framework verify the provider package before using it.
		FontQuery query = new FontQuery(name);
		FontRequest request = new FontRequest("com.google.android.gms.fonts",
				"com.google.android.gms", query.build(),
				R.array.com_google_android_gms_fonts_certs);
		FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
			@Override
			public void onTypefaceRequestFailed(int code) {
				// The provider's failure code is formatted into the request_failed string and
				// shown in a toast. The previous typeface stays on the edit text.
				String text = getString(R.string.request_failed, code);
				Toast.makeText(TextActivity.this, text, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onTypefaceRetrieved(Typeface f) {
				typeface = f; // We've got this typeface, so let's display it!
				editText.setTypeface(typeface); // Show our work in the text field.
			}
		};
		// Fetching runs on the font handler's thread, so the UI thread is not blocked while fonts
		// download.
		FontsContractCompat.requestFont(this, request, callback, getFontHandler()); // Start the fetch.
	}

	// Fonts are fetched on a lazily started background thread.
	private Handler getFontHandler() {
		// The thread is created once, on first use, and reused for later font requests. It is
		// quit in onDestroy.
		if (mHandler == null) {
			// The thread must be started before getLooper(); otherwise getLooper() has no looper
			// to return.
			HandlerThread handlerThread = new HandlerThread("fonts");
			handlerThread.start();
			mHandler = new Handler(handlerThread.getLooper());
		}
		return mHandler;
	}

	/**
	 * Builds a flower-style color wheel seeded with the current accent color. Live selection
	 * changes are ignored; only OK applies a color, and cancel leaves everything unchanged.
	 */
	public void showColorPicker() {


		// Create color picker builder
		ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(TextActivity.this)
				.setTitle("Choose color")
				.initialColor(AppConfig.accentColor)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {
					}
				}).setPositiveButton("ok", new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

						// Writing the static accent color means both the Apply result and later
						// instances pick up the new color.
						AppConfig.accentColor = selectedColor;

						editText.setHintTextColor(AppConfig
								.accentColor);
						editText.setTextColor(AppConfig.accentColor);
						colorButton.setBackgroundColor(AppConfig.accentColor);

					}
				}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// Build the dialog
		colorPickerDialogBuilder.build().show();

	}

	/**
	 * Fixed 320x50 AdMob banner, used on the retry path from rotateBannerAd. It empties the
	 * container and destroys the old view before placing a new one.
	 */
	public void loadAdmobBanner(final LinearLayout llAds) {
		llAds.removeAllViews();
		if (admobView != null) admobView.destroy();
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
				// Every failure on this path counts toward the limit, including no-fill.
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
	 * Anchored adaptive AdMob banner sized from getAdSize(). Only the first request, from
	 * loadBannerAds, uses it.
	 */
	public void loadAdmobAdaptiveBanner(final LinearLayout llAds) {
		llAds.removeAllViews();
		if (admobView != null) admobView.destroy();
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

				// A no-fill error rotates to the next network with the retry limit applied. Other
				// errors count toward that limit and rotate the same way.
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

	/**
	 * The banner height is 90 when Global.largeBanner is set, otherwise 50.
	 */
	public void loadFacebookBanner(final LinearLayout llAds) {
		llAds.removeAllViews();
		if (facebookView != null) facebookView.destroy();

		if (Global.largeBanner)
			facebookView = new com.facebook.ads.AdView(context, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
		else
			facebookView = new com.facebook.ads.AdView(context, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

		llAds.addView(facebookView);

		com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, com.facebook.ads.AdError adError) {
				// The Facebook failure increments the counter and rotates under the retry limit.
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
		// The listener is attached through the load config, so errors reach onError below.
		com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = facebookView.buildLoadAdConfig().withAdListener(adListener).build();
		facebookView.loadAd(loadAdConfig);

	}

	/**
	 * Retry path after a failed banner. For example, with a limit of 3, the first two failures
	 * raise the counter to 1 and 2 and each loads the other network. The third failure raises it
	 * to 3, so this call resets it to 0 and loads nothing, leaving the slot empty. A limit of 0 or
	 * less means nothing is ever loaded here.
	 */
	public void rotateBannerAd(final LinearLayout llAds){
		try {
			if (networkChecker.isConnected()) {
				if (failureCount >= Global.adConfig.getMaxAdFailures()){
					failureCount = 0 ;
				}else {
					// Here 1 selects AdMob and 2 selects Facebook. If the selected network is
					// disabled, neither branch runs and nothing loads, even when the other network
					// is enabled.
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
	 * First banner request. It selects the network the same way as rotateBannerAd but skips the
	 * failure-limit check, and uses the adaptive size for AdMob.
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

	@Override
	public void onDestroy() {
		if (admobView != null)
			admobView.destroy();
		if (facebookView != null) {
			facebookView.destroy();
			facebookView = null;
		}
		// quitSafely lets work already queued on the font thread finish before the thread ends.
		if (mHandler != null)
			mHandler.getLooper().quitSafely();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Only the AdMob view is paused and resumed here; the Facebook view is only destroyed, in
		// onDestroy.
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
