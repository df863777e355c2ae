/*
 * Sets up, when the application is created, the shared static state the rest of the app reads: a
 * connectivity checker, an ad helper, the ad database, a hex AES decryptor, storage paths under
 * external storage and server URLs decrypted from string resources. refreshIfDue compares the
 * stored ad config's last update time and interval with the current time and, when due, calls
 * fetchPlacements, which posts the package name and writes the decoded reply into the database.
 * Both static methods use appContext, cipher, connectivity and database, so onCreate must have
 * finished before either is called. currentTime is set by refreshIfDue and saved by
 * fetchPlacements as the config's update time.
 */
package com.fenveno.farmerinstadp;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdConfig;
import app.db.AdsDatabaseHelper;
import app.db.AppInfo;
import app.db.AesHexDecryptor;
import app.db.NetworkChecker;
import app.db.ResponseDecoder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends MultiDexApplication{

    private static AdHelper adHelper;
    private static RequestQueue requestQueue ;
    private static NetworkChecker connectivity ;
    private static Context appContext ;
    public static AdsDatabaseHelper database ;
    public static AesHexDecryptor cipher;
    /**
     * Of these, only currentTime and lastUpdateTime start as ""; the paths and URLs stay null
     * until onCreate fills them.
     */
    public static String folderName,baseUrl,framesUrl,wallpapersPath,framesPath,packagesUrl,
            stickersPath,packageFramesUrl,accountPath,currentTime= "", lastUpdateTime = "";
    public static boolean useNonPersonalizedAds,largeBanner;
    String folderPath;

    /**
     * Minimum minutes between two fetches, copied from the stored config by refreshIfDue.
     */
    public static int intervalMinutes;
    public static AdConfig adConfig = new AdConfig();
    /**
     * cipherIv and cipherKey build the decryptor in onCreate; secretKey is decrypted there into
     * baseUrl.
     */
    private String secretKey = "65b90b439bc34a67e59e11075ff11e22461ae662b80055ea9c18f8b7c0890e63", cipherIv = "YOUR_CIPHER_IV", cipherKey = "YOUR_CIPHER_KEY";

    public static ArrayList<AppInfo> cachedApps = new ArrayList<>();

    /**
     * Posts the package name to the ads endpoint and stores the decoded config, placements, apps
     * and multi-select packages in the database; adConfig then takes the stored config. The request
     * is queued only when connected; otherwise nothing is sent and adConfig stays a fresh empty
     * AdConfig.
     */
    public static void fetchPlacements(final String packageName){
        try {

            // The ads path is held encrypted in a string resource and decrypted with the cipher
            // built in onCreate; if that has not run, the exception is caught and reported below.
            String base = new String(cipher.decrypt(appContext.getResources().getString(R.string.ads)));

            // The URL is the trimmed base URL, the trimmed ads path, a slash and the package name.
            String url = baseUrl + base.trim()+"/"+packageName;
            adConfig = new AdConfig();

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The body goes through ResponseDecoder before it is parsed as JSON.
                            ResponseDecoder decoder = new ResponseDecoder();
                            decoder.setText(response);
                            try {
                                JSONObject jsonObj = new JSONObject(decoder.getText());
                                // Any success value other than 1 leaves the database and adConfig
                                // as they are.
                                if(jsonObj.getInt("success") == 1)
                                {
                                    JSONObject result = jsonObj.getJSONObject("result");
                                    // The config is stored with currentTime as its update time, so
                                    // a direct call without refreshIfDue stores whatever
                                    // currentTime last held, "" at first. Reading it back gives
                                    // adConfig the stored form.
                                    database.saveAdConfig(result,currentTime);
                                    adConfig = database.getAdConfig();

                                    // placement_list is read from inside "result", while app_list
                                    // and choose_package come from the top-level object.
                                    // getJSONArray throws when a key is absent, so a missing
                                    // placement_list also skips the app and package lists.
                                    JSONArray placementList = result.getJSONArray("placement_list");
                                    if(placementList != null && placementList.length()!=0)
                                    {
                                        for(int i=0;i<placementList.length();i++)
                                        {
                                            JSONObject placement = placementList.getJSONObject(i);
                                            database.savePlacement(placement);
                                        }
                                    }

                                    JSONArray appList = jsonObj.getJSONArray("app_list");
                                    if(appList != null && appList.length()!=0)
                                    {
                                        for(int i=0;i<appList.length();i++)
                                        {
                                            JSONObject app = appList.getJSONObject(i);
                                            // The loop index is passed along with each app,
                                            // recording its position in the reply.
                                            database.saveApp(app, i);
                                        }
                                    }


                                    JSONArray chooseApps = jsonObj.getJSONArray("choose_package");
                                    if(chooseApps != null && chooseApps.length()!=0)
                                    {
                                        for(int i=0;i<chooseApps.length();i++)
                                        {
                                            JSONObject chooseApp = chooseApps.getJSONObject(i);
                                            database.saveMultiApp(chooseApp);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                // Records saved before the parse error stay in the database.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Network errors are ignored; adConfig keeps the empty object set before the
                // request.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    // on below line we are creating a
                    // map for storing our values in key and value pair.
                    Map<String, String> params = new HashMap<String, String>();

                    // on below line we are passing our key
                    // and value pair to our parameters.
                    params.put("app_package", packageName);
                    // These form fields go in the POST body; the app count and the multi-select
                    // flag are fixed values.
                    params.put("no_apps", "12");
                    params.put("is_multiple_select", "true");

                    // at last we are
                    // returning our params.
                    return params;
                }
            };

            // The request is built either way but only queued when connected. The queue is created
            // lazily because onCreate creates it only if the device was online at startup.
            if (connectivity.isConnected()) {

                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(appContext);
                }
                requestQueue.add(jsonObjReq);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches when no update time is stored or when at least intervalMinutes whole minutes have
     * passed since it; otherwise it does nothing. Any parse or other error is only logged, and no
     * fetch happens.
     */
    public static void refreshIfDue(final String packageName) {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Local time to the second; fetchPlacements stores this same value as the new last
            // update time.
            currentTime = sf.format(c.getTime());

            adConfig = database.getAdConfig();
            // When the database has no config, lastUpdateTime and intervalMinutes keep their
            // previous static values.
            if(adConfig != null)
            {
                lastUpdateTime = adConfig.getLastUpdateTime();
                intervalMinutes = adConfig.getIntervalMinutes();
            }

            if (lastUpdateTime.equalsIgnoreCase("") || lastUpdateTime == "") {
                fetchPlacements(packageName);
                return;
            } else {
                // Both times use the same format, so a stored value in another format throws and
                // nothing is fetched.
                Date cDate = sf.parse(currentTime);
                Date lDate = sf.parse(lastUpdateTime);

                long difference = cDate.getTime() - lDate.getTime();
                // Only a positive difference is turned into whole minutes, by integer division:
                // 125,000 ms becomes 2. A negative difference stays negative and never reaches the
                // interval.
                if (difference > 0) {
                    // milliseconds to minutes
                    difference = difference / (60 * 1000);
                }
                // A negative interval is clamped to 0, so any non-negative elapsed time triggers a
                // fetch.
                if (intervalMinutes < 0)
                    intervalMinutes = 0;
                // With interval 30 and last update 10:00:00, 10:29:59 gives 29 and no fetch, and
                // 10:30:00 gives 30 and a fetch.
                if (difference >= intervalMinutes) {
                    fetchPlacements(packageName);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static AdHelper getAdHelper() {
        return adHelper;
    }

    public static Bundle createNonPersonalizedExtras() {
        // Restrict processing personal data for ads across Admob.
        Bundle extras = new Bundle();
        // AdMob reads "npa" = "1" in the network extras as a request for non-personalized ads; the
        // banner loaders add it when useNonPersonalizedAds is set.
        extras.putString("npa", "1");

        return extras;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

                // These are created first because the static methods and the activities read them.
                // appContext lets fetchPlacements reach resources and build a queue.
                connectivity = new NetworkChecker(getApplicationContext());
                adHelper = new AdHelper(getApplicationContext());
                appContext = getApplicationContext();
                database = new AdsDatabaseHelper(getApplicationContext());

                // Paths are built under external storage. The account folder is created with its
                // missing parents.
                folderPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();

                // Each folder is folderPath plus "/." and a resource name, so every one of them is
                // dot-prefixed.
                framesPath = folderPath + "/." + getResources().getString(R.string.f_path);
                wallpapersPath = folderPath + "/." + getResources().getString(R.string.w_path);
                stickersPath = folderPath + "/." + getResources().getString(R.string.s_path);
                accountPath =  folderPath + "/." + getResources().getString(R.string.account_name);

                File folder = new File(accountPath);

                // Only the account folder is created here; startSelection creates the per-package
                // folders under the frames and wallpapers paths.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // The cipher must exist before the decrypt calls below and before fetchPlacements
                // runs.
                cipher = new AesHexDecryptor(cipherIv,cipherKey);
                String frameUrlFile = new String(cipher.decrypt(getResources().getString(R.string.lsr_frm)));
                String packageUrlFile = new String(cipher.decrypt(getResources().getString(R.string.stkr_pkg)));
                String packageFramesFile = new String(cipher.decrypt(getResources().getString(R.string.stkr_pkg_frm)));

                baseUrl = new String(cipher.decrypt(secretKey));
                baseUrl = baseUrl.trim();
                // Each endpoint is the trimmed base URL followed by a trimmed, decrypted file
                // name.
                framesUrl = baseUrl + frameUrlFile.trim();
                packagesUrl = baseUrl + packageUrlFile.trim();
                packageFramesUrl = baseUrl + packageFramesFile.trim();

                folderName = getResources().getString(R.string.folder);
                if (connectivity.isConnected()) {
                    requestQueue = Volley.newRequestQueue(getApplicationContext());
                }


        } catch (Exception e) {
            // Any failure stops the setup there, so statics assigned after that point stay null.
            e.printStackTrace();
        }
    }
}
