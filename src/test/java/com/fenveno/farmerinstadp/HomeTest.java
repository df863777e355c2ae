/*
 * Robolectric tests of the home screen. They cover the entries and the intents they start, hiding
 * entries when no categories are stored, the share text, the consent form, and the round trip
 * through the exit screen. Most tests start at home through StartApp.startToHome. They then read
 * the intents, dialogs and toasts that Robolectric's shadows record. The click helper pumps the
 * looper briefly so posted work runs before it reads the next started intent.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.AdConfig;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void freshProcess() {
        // Statics outlive a test; a started app has them fresh.
        AppConfig.frameType = "";
    }

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Clicks, then pumps the main looper for about 50 ms with a condition that never holds, so
     * posted work runs. It returns the next started intent, or null when nothing started, and
     * removes that intent from the queue.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        Looping.until(() -> false, 50);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirScreensWhenCategoriesAreStored() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llWallpapers).getVisibility());
        // The entry's type is passed as the choose_frm_type extra and is also stored as text in
        // AppConfig.frameType, for example 1 becomes "1".
        int[] types = {0, 1};
        int[] ids = {R.id.llPhotoEditor, R.id.llWallpapers};
        for (int i = 0; i < 2; i++) {
            Intent next = click(home, ids[i]);
            assertEquals(PackageSelectionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra("choose_frm_type", -1));
            assertEquals(String.valueOf(types[i]), AppConfig.frameType);
        }
        assertEquals(ViewFilesActivity.class.getName(), click(home, R.id.btn_my_work).getComponent().getClassName());
        assertEquals(StickerStoreActivity.class.getName(), click(home, R.id.btn_sticker_store).getComponent().getClassName());

        click(home, R.id.imgPrivacyPolicy);
        View policy = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtHTML);
        assertTrue(((TextView) policy).getText().toString().startsWith("Privacy Policy"));
    }

    @Test
    public void withoutCategoriesWallpapersIsHiddenAndPhotoEditorAsksToWait() throws Exception {
        StartApp.startToHome();
        // Empties multi_apps_master and then builds a new home screen, so its setup runs against
        // an empty table.
        Global.database.getWritableDatabase().delete("multi_apps_master", null, null);
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.llWallpapers).getVisibility());
        assertNull(click(home, R.id.llPhotoEditor));
        assertEquals(home.getString(R.string.please_wait_while_downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheStoredLinkOrElseTheStoreLink() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        String msg = home.getString(R.string.msg_share_app);
        String store = msg + " https://play.google.com/store/apps/details?id=" + home.getPackageName();
        // Once the backend's answer is stored the shared config is the one it sent, with its link.
        assertTrue(Looping.until(() -> Global.adConfig.getTinyUrl() != null, 10000));
        // The stored link is added to the message with no space between them. The store link below
        // comes after a space.
        assertEquals(msg + "https://example.com/photo-frames", shareText(home));
        home = StartApp.startToHome();
        assertEquals(msg + "https://example.com/photo-frames", shareText(home));
        // A config without a link, and then no config at all, both fall back to the Play Store
        // link for this package.
        Global.adConfig = new AdConfig();  // a config without a link
        assertEquals(store, shareText(home));
        Global.adConfig = null;
        assertEquals(store, shareText(home));
    }

    private static String shareText(Activity home) {
        Intent chooser = click(home, R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void consentFormShowsOnlyInTheEeaAndItsAnswerSetsNonPersonalizedAds() throws Exception {
        // Set to true first, so the assertFalse below proves that starting outside the EEA clears
        // it.
        Global.useNonPersonalizedAds = true;
        AgreementActivity home = StartApp.startToHome();
        assertEquals(View.GONE, home.findViewById(R.id.imgGDPRPolicy).getVisibility());
        assertFalse(Global.useNonPersonalizedAds);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConsentInformation consent = ConsentInformation.getInstance(home);
        // Marks the location as in the EEA and the status as unknown, then builds a new home
        // screen so its setup shows the form.
        consent.setRequestLocationInEeaOrUnknown(true);
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgGDPRPolicy).getVisibility());
        Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        // Choosing item 1 turns non-personalized ads on. Choosing item 0 from the GDPR button
        // later turns them off again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Global.useNonPersonalizedAds);
        click(home, R.id.imgGDPRPolicy);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(Global.useNonPersonalizedAds);
    }

    @Test
    public void exitListsPromotedAppsAndItsCodeDecidesWhetherHomeFinishes() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        // Back starts the exit screen instead of finishing home.
        home.onBackPressed();
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        RecyclerView list = exit.findViewById(R.id.recycler_view_our_apps);
        assertTrue(Looping.until(() -> list.getChildCount() == 3, 2000));
        assertEquals("Name Art", ((TextView) list.getChildAt(2).findViewById(R.id.txt_app_name)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals("https://example.com/apps/name-art", shadowOf(exit).getNextStartedActivity().getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=" + exit.getString(R.string.account_name),
                click(exit, R.id.moreapp).getDataString());

        exit.findViewById(R.id.txtCancel).performClick();
        // Cancel returns code "12", and on that result home keeps running.
        assertEquals("12", shadowOf(exit).getResultIntent().getStringExtra("code"));
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_OK, shadowOf(exit).getResultIntent());
        assertFalse(home.isFinishing());

        // Cancel loaded an interstitial: the next back shows it, and its close opens the exit screen.
        Looping.until(() -> false, 100);
        home.onBackPressed();
        // Back starts nothing at once. The exit screen opens only after the ad closes, within 5
        // seconds.
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent[] next = new Intent[1];
        assertTrue(Looping.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 5000));
        assertEquals(ExitActivity.class.getName(), next[0].getComponent().getClassName());
        exit = Robolectric.buildActivity(ExitActivity.class, next[0]).setup().get();
        // Back on the exit screen returns the same "12" as Cancel. OK returns a code that makes
        // home finish.
        exit.onBackPressed();
        assertEquals("12", shadowOf(exit).getResultIntent().getStringExtra("code"));
        exit = Robolectric.buildActivity(ExitActivity.class, next[0]).setup().get();
        exit.findViewById(R.id.txtOk).performClick();
        shadowOf(home).receiveResult(next[0], Activity.RESULT_OK, shadowOf(exit).getResultIntent());
        assertTrue(home.isFinishing());
    }
}
