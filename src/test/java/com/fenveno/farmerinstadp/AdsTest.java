/*
 * Robolectric tests of the ad flow. They check which network each banner and interstitial comes
 * from, the unit ids taken from the stored config, the non-personalised request extra, the limit
 * on banner retries, and when home opens the screen it has waiting. Each test starts the app
 * through StartApp so the backend's config gets stored, then drives screens and the main looper by
 * hand. AdRequest.failLoads and failCode make loads fail. The After method resets these, the
 * non-personalised flag and Host.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Global and AdRequest are static, so their values would otherwise carry over into the next
     * test.
     */
    @After
    public void stop() {
        AdRequest.failLoads = false;
        AdRequest.failCode = AdRequest.ERROR_CODE_NO_FILL;
        Global.useNonPersonalizedAds = false;
        Host.stop();
    }

    /** The README's start twice: the first stores the backend's ad config (both networks, 3 failures), the second splash reads it. */
    private static AgreementActivity started() throws Exception {
        StartApp.startToHome();
        return StartApp.startToHome();
    }

    private static PackageSelectionActivity open(Intent intent) {
        PackageSelectionActivity screen = Robolectric.buildActivity(PackageSelectionActivity.class, intent).setup().get();
        // The condition never holds, so this only lets work run for the whole allowance of 50
        // before the screen is checked.
        Looping.until(() -> false, 50);
        return screen;
    }

    private static View banner(Activity screen) {
        // The first child of llAds is the banner view the screen added, or null when it added
        // none.
        return ((LinearLayout) screen.findViewById(R.id.llAds)).getChildAt(0);
    }

    @Test
    public void bannersAlternateNetworksWithTheStoredUnitIdsAndNpaExtrasWhenNonPersonalised() throws Exception {
        AgreementActivity home = started();
        home.findViewById(R.id.llPhotoEditor).performClick();
        Intent packages = shadowOf(home).getNextStartedActivity();

        // AdMob has the first turn, so this screen gets an AdMob banner with no npa extras and
        // passes the banner turn to Facebook (2).
        PackageSelectionActivity first = open(packages);
        assertEquals("ca-app-pub-0000000000000000/1004", first.admobBannerId);
        assertNull(((AdView) banner(first)).getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(2, Global.getAdHelper().bannerNetwork);

        // The second open takes Facebook's turn and passes it back to AdMob (1).
        PackageSelectionActivity second = open(packages);
        assertTrue(banner(second) instanceof com.facebook.ads.AdView);
        assertEquals("000000000000000_3004", second.fbBannerId);
        assertEquals(1, Global.getAdHelper().bannerNetwork);

        // When non-personalised ads are on, the AdMob request carries npa set to "1" in its
        // AdMobAdapter extras.
        Global.useNonPersonalizedAds = true;
        AdRequest request = ((AdView) banner(open(packages))).getAdRequest();
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void withAdMobTurnedOffOnTheServerBannersAndInterstitialsComeFromFacebook() throws Exception {
        StartApp.startToHome();
        // Builds the backend's ads answer from ads.json with active_admob set to false, keeping
        // the placements, so the refreshed config turns AdMob off.
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/ads.json")), "UTF-8"));
        JSONObject config = ads.getJSONObject("config").put("active_admob", false).put("placement_list", ads.getJSONArray("placement_list"));
        Host.backend().answer(Backend.ADS, new JSONObject().put("success", 1).put("result", config)
                .put("app_list", new JSONArray()).put("choose_package", new JSONArray()).toString());
        Global.fetchPlacements(RuntimeEnvironment.getApplication().getPackageName());  // a refresh stores it
        // The stored config changes asynchronously, so the test waits up to 10000 for it to show
        // AdMob off.
        assertTrue(Looping.until(() -> !Global.database.getAdConfig().isAdmobEnabled(), 10000));
        AgreementActivity home = StartApp.startToHome();  // the start after the refresh reads it

        home.findViewById(R.id.llPhotoEditor).performClick();
        PackageSelectionActivity packages = open(shadowOf(home).getNextStartedActivity());
        assertTrue(banner(packages) instanceof com.facebook.ads.AdView);
        assertEquals("000000000000000_3004", packages.fbBannerId);
        // Back shows no screen at once. After the ad delay only the exit screen opens, and the
        // interstitial id used is Facebook's.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        opensOnce(home);
        assertEquals("000000000000000_4001", home.fbInterstitialId);
    }

    @Test
    public void oneNetworkKeepsItsTurnAMissingPlacementLoadsNothingAndOfflineHidesTheArea() throws Exception {
        AgreementActivity home = started();
        Intent packages = new Intent(home, PackageSelectionActivity.class);
        // With Facebook off, AdMob keeps the banner turn across opens instead of passing it on.
        Global.adConfig.setFacebookEnabled(false);
        for (int i = 0; i < 2; i++) {
            assertTrue(banner(open(packages)) instanceof AdView);
            assertEquals(1, Global.getAdHelper().bannerNetwork);
        }
        Global.adConfig.setFacebookEnabled(true);
        Global.adConfig.setAdmobEnabled(false);
        // The turn is set to Facebook by hand, because AdMob had it last.
        Global.getAdHelper().bannerNetwork = 2;
        for (int i = 0; i < 2; i++) {
            assertTrue(banner(open(packages)) instanceof com.facebook.ads.AdView);
            assertEquals(2, Global.getAdHelper().bannerNetwork);
        }

        // Without the Facebook banner placement row the screen has no unit id, so no banner view
        // is added.
        Global.database.getWritableDatabase().delete("placement_master", "placement_name = ?",
                new String[]{"fb_bannerPackageSelectionActivity"});
        assertNull(banner(open(packages)));

        // With a null active network NetworkChecker reports offline, and the screen hides the
        // whole banner area.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open(packages).findViewById(R.id.llShowBanner).getVisibility());
    }

    @Test
    public void failedBannersRetryUntilTheConfiguredFailureCount() throws Exception {
        AgreementActivity home = started();
        PackageSelectionActivity screen = open(new Intent(home, PackageSelectionActivity.class));
        LinearLayout ads = screen.findViewById(R.id.llAds);
        // A one-element array lets the anonymous listener raise a count that the test reads
        // afterwards. Each banner view added to llAds counts as one load attempt.
        int[] loads = {0};
        ads.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { loads[0]++; }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        AdRequest.failLoads = true;
        screen.loadBanner(ads);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, at most 200. If retries never ended, tasks would
        // still be queued and the next assertion would fail.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue("the retries never end", looper.isIdle());
        // Facebook first (AdMob had the last turn), then AdMob, then Facebook: each failure counts and
        // asks the capped path, which stops at failed_request (3) counts.
        assertEquals(Global.adConfig.getMaxAdFailures(), loads[0]);
        // Once the cap is reached, the screen's failCount is back to 0.
        assertEquals(0, screen.failCount);
    }

    /**
     * Each screen names its first banner method differently. This interface lets the table below
     * call each one the same way.
     */
    private interface FirstBanner { void load(Activity screen, LinearLayout ads); }

    @Test
    public void everyScreensBannerStopsRetryingOnAnyErrorAndWithOneNetworkOn() throws Exception {
        AgreementActivity home = started();
        // Two saved photos in the app's folder give My Work images to list, so it shows its
        // banner.
        File saved = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name));
        String photo = PhotoEditorTest.photo(new File(saved, "Photo_1.jpg"));
        PhotoEditorTest.photo(new File(saved, "Photo_2.jpg"));  // My Work shows a banner from two images on
        Robolectric.buildActivity(StickerStoreActivity.class).setup();  // stores the packs: the store shows a banner with packs
        // Building the store saves the packs in the background. The wait makes sure the database
        // holds them before the sticker screens open.
        assertTrue(Looping.until(() -> Global.database.getStickerPacks(false) != null, 10000));
        // LinkedHashMap keeps the screens in insertion order, so they run and report in a stable
        // order.
        Map<Class<? extends Activity>, FirstBanner> screens = new LinkedHashMap<>();
        screens.put(PackageSelectionActivity.class, (a, ads) -> ((PackageSelectionActivity) a).loadBanner(ads));
        screens.put(FramesSelectionActivity.class, (a, ads) -> ((FramesSelectionActivity) a).loadBanner(ads));
        screens.put(FramesActivity.class, (a, ads) -> ((FramesActivity) a).loadBannerAd(ads));
        screens.put(TextActivity.class, (a, ads) -> ((TextActivity) a).loadBannerAds(ads));
        screens.put(StickerStoreActivity.class, (a, ads) -> ((StickerStoreActivity) a).loadBanner(ads));
        screens.put(ChooseStickerPackActivity.class, (a, ads) -> ((ChooseStickerPackActivity) a).showFallbackBanner(ads));
        screens.put(WallpaperSelectionActivity.class, (a, ads) -> ((WallpaperSelectionActivity) a).showBannerAds(ads));
        screens.put(WallpapersActivity.class, (a, ads) -> ((WallpapersActivity) a).loadBannerAds(ads));
        screens.put(ViewFilesActivity.class, (a, ads) -> ((ViewFilesActivity) a).loadBannerAds(ads));
        // A network error is used rather than no-fill, to check that an error other than no-fill
        // also stops the retries.
        AdRequest.failCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int network = 1; network <= 2; network++) {  // AdMob alone, then Facebook alone
            Global.adConfig.setAdmobEnabled(network == 1);
            Global.adConfig.setFacebookEnabled(network == 2);
            for (Map.Entry<Class<? extends Activity>, FirstBanner> screen : screens.entrySet()) {
                String name = screen.getKey().getSimpleName();
                Activity shown = Robolectric.buildActivity(screen.getKey(), new Intent(home, screen.getKey()).putExtra("pic", photo)).setup().get();
                LinearLayout ads = shown.findViewById(R.id.llAds);
                // Clears any banner added during setup, so the count below sees only the load
                // under test.
                ads.removeAllViews();
                // Sets the turn to the only enabled network, so the load starts on it.
                Global.getAdHelper().bannerNetwork = network;
                AdRequest.failLoads = true;
                screen.getValue().load(shown, ads);
                for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
                assertTrue(name + " retries without end", looper.isIdle());
                // The failed load adds one view and then stops, because with one network on there
                // is no other to try.
                assertEquals(name, 1, ads.getChildCount());
                AdRequest.failLoads = false;
            }
        }
    }

    /** Lets the ad delay pass; the only screen started must be the exit screen. */
    private static Intent opensOnce(Activity home) {
        // Waits past the ad delay. The condition never holds, so the full 1800 passes.
        Looping.until(() -> false, 1800);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Exactly one screen started, and it is the exit screen.
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        return next;
    }

    @Test
    public void homeOpensThePendingScreenOnceWhetherTheAdClosesFailsOrWasNeverLoaded() throws Exception {
        AgreementActivity home = started();
        home.findViewById(R.id.llPhotoEditor).performClick();
        // Discards the photo editor's start, so the later checks see only what back starts.
        shadowOf(home).getNextStartedActivity();
        // Gives the interstitial that was loaded on that click time to finish loading.
        Looping.until(() -> false, 100);
        // The AdMob interstitial loaded when the photo editor opened is shown; its close opens the exit screen.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent exit = opensOnce(home);
        // Showing the AdMob ad passed the interstitial turn to Facebook.
        assertEquals(2, Global.getAdHelper().interstitialNetwork);

        // Back from the exit screen loads a Facebook one, which fails while back waits on it.
        AdRequest.failLoads = true;
        // Hands home the exit screen's cancelled result, as if the user had come back from it.
        shadowOf(home).receiveResult(exit, Activity.RESULT_CANCELED, null);
        home.onBackPressed();
        exit = opensOnce(home);
        // The failed Facebook load also passes the turn back to AdMob.
        assertEquals(1, Global.getAdHelper().interstitialNetwork);

        // The next AdMob load fails before back: with no ad loaded back opens the exit screen itself.
        shadowOf(home).receiveResult(exit, Activity.RESULT_CANCELED, null);
        // Lets the failing AdMob load finish before back is pressed, so no ad is ready.
        Looping.until(() -> false, 100);
        home.onBackPressed();
        opensOnce(home);
    }
}
