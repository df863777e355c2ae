package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.AdConfig;
import app.db.AdIdResolver;
import app.db.AppInfo;
import app.db.FrameCategory;
import standin.Backend;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private JSONObject ads;
    private String pkg;

    @Before
    public void setUp() throws Exception {
        ads = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/ads.json")), "UTF-8"));
        pkg = RuntimeEnvironment.getApplication().getPackageName();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void firstStartStoresWhatTheBackendSentAndTheNextStartHandsItToAdHelper() throws Exception {
        StartApp.startToHome();
        assertTrue(Looping.until(() -> categories(1).size() == 3 && Global.database.getApps() != null, 10000));
        List<Backend.Request> sent = Host.backend().requests(Backend.ADS);
        assertEquals(1, sent.size());
        assertEquals("/" + Backend.ADS + "/" + pkg, sent.get(0).path);
        assertEquals("true", sent.get(0).params.get("is_multiple_select"));

        JSONObject config = ads.getJSONObject("config");
        AdConfig stored = Global.database.getAdConfig();
        assertEquals(config.getString("tiny_url"), stored.getTinyUrl());
        assertEquals(config.getString("tiny_url"), Global.adConfig.getTinyUrl());  // the shared config is the one fetched
        assertEquals(config.getInt("auto_time"), stored.getIntervalMinutes());
        assertEquals(config.getInt("failed_request"), stored.getMaxAdFailures());
        assertTrue(stored.isAdmobEnabled() && stored.isFacebookEnabled() && stored.isAdmobBannerEnabled() && stored.isAdmobInterstitialEnabled()
                && stored.isFacebookBannerEnabled() && stored.isFacebookInterstitialEnabled() && stored.isOnlineFramesAvailable());
        assertFalse(stored.isAdmobMrectEnabled());
        assertTrue(Math.abs(TIME.parse(stored.getLastUpdateTime()).getTime() - System.currentTimeMillis()) < 120000);

        JSONArray placements = ads.getJSONArray("placement_list");
        for (int i = 0; i < placements.length(); i++)
            assertEquals(placements.getJSONObject(i).getString("placement_id"),
                    AdIdResolver.lookupName(placements.getJSONObject(i).getString("placement_name")));
        JSONArray apps = ads.getJSONArray("app_list");
        ArrayList<AppInfo> storedApps = Global.database.getApps();
        assertEquals(apps.length(), storedApps.size());
        for (int i = 0; i < apps.length(); i++) {
            assertEquals(apps.getJSONObject(i).getString("app_name"), storedApps.get(i).getAppName());
            assertEquals(apps.getJSONObject(i).getString("app_url"), storedApps.get(i).getAppUrl());
            assertTrue(storedApps.get(i).getAppImage().endsWith("/" + apps.getJSONObject(i).getString("app_image")));
        }
        // categories.json: trending first, then by name; the disabled one and the empty types left out
        assertEquals(List.of("Flowers frames.flowers 3 2", "Rain frames.rain 2 2", "Sunset frames.sunset 3 0"), categories(0));
        assertEquals(List.of("Flowers frames.flowers 3 2", "Rain frames.rain 2 2", "Village frames.village 0 3"), categories(1));
        assertEquals("icons/cat_flowers.png", new String(Global.cipher.decrypt(Global.database.getMultiApps(0).get(0).getImageUrl())).trim());

        StartApp.startToHome();  // inside auto_time: nothing is sent, the stored config goes to AdHelper
        assertEquals(0, Host.backend().requests(Backend.ADS).size());
        assertEquals(config.getString("tiny_url"), Global.getAdHelper().getAdConfig().getTinyUrl());
        assertEquals(stored.getLastUpdateTime(), Global.getAdHelper().getAdConfig().getLastUpdateTime());
    }

    @Test
    public void refreshFetchesOnceAutoTimeMinutesHavePassed() throws Exception {
        Backend backend = Host.start(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        Global.database.saveAdConfig(ads.getJSONObject("config"), TIME.format(new Date(now - 29 * 60000)));
        Global.refreshIfDue(pkg);
        Looping.until(() -> false, 1000);
        assertEquals(0, backend.requests(Backend.ADS).size());

        Global.database.saveAdConfig(ads.getJSONObject("config"), TIME.format(new Date(now - 30 * 60000)));
        Global.refreshIfDue(pkg);
        assertTrue(Looping.until(() -> Global.database.getApps() != null, 10000));
        assertEquals(1, backend.requests(Backend.ADS).size());
        assertEquals(Global.currentTime, Global.database.getAdConfig().getLastUpdateTime());
    }

    @Test
    public void aFailedOrMalformedAnswerChangesNothing() throws Exception {
        Backend backend = Host.start(RuntimeEnvironment.getApplication());
        String old = "2000-01-01 00:00:00";
        Global.database.saveAdConfig(ads.getJSONObject("config"), old);
        String[] answers = {"{\"success\":0,\"msg\":\"No configuration\"}", "<html>Bad gateway</html>",
                "{\"success\":1,\"result\":{\"active_admob\":true,", "{\"success\":1}"};
        for (int i = 0; i < answers.length; i++) {
            backend.answer(Backend.ADS, answers[i]);
            Global.refreshIfDue(pkg);
            int n = i + 1;
            assertTrue(Looping.until(() -> backend.requests(Backend.ADS).size() == n, 10000));
            Looping.until(() -> false, 500);
            assertEquals(old, Global.database.getAdConfig().getLastUpdateTime());
            assertNull(Global.database.getApps());
            assertNull(Global.database.getMultiApps(0));
            assertEquals("", AdIdResolver.lookupName("admob_bannerFramesActivity"));
        }
    }

    private static List<String> categories(int type) {
        List<String> out = new ArrayList<>();
        ArrayList<FrameCategory> stored = Global.database.getMultiApps(type);
        if (stored != null) for (FrameCategory c : stored)
            out.add(c.getTitle() + " " + c.getPackageName() + " " + c.getFrameCount() + " " + c.getBgCount());
        return out;
    }
}
