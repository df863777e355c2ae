/*
 * Runs the launch screen. It makes sure read storage, write storage and internet are granted,
 * asking for them when needed, then starts LoadTask on the thread pool. In the background,
 * LoadTask loads the ad configuration into Global when online, creates the app's folders and
 * stores the screen size in AppConfig. It then waits two seconds, records whether the device is a
 * tablet and opens AgreementActivity. appDirPath and folderPath must be set before LoadTask runs,
 * because createDirectories reads them. Both permission paths set them first.
 */
package com.fenveno.farmerinstadp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AdConfig;
import app.db.NetworkChecker;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    /**
     * External storage root plus "/" plus the app_name string. It is set only after permissions
     * are granted and is read by createDirectories.
     */
    public String appDirPath;
    /**
     * External storage root, then the folder_path string, then the package name, joined with no
     * separator. Any slashes must already be in the folder_path resource.
     */
    public String folderPath;


    /**
     * Built in onCreate. LoadTask asks it whether to refresh and load the ad configuration.
     */
    NetworkChecker connectionHelper = null;


    /**
     * Creates three folders if they are missing; mkdirs also creates missing parents, and its
     * result is ignored. The account folder is a hidden, dot-prefixed child of folderPath. For
     * example, folderPath ".../p" with account_name "acc" gives ".../p/.acc".
     */
    private void createDirectories() {
        File f = new File(folderPath);
        boolean dirExists = f.isDirectory();
        if (!dirExists)
            f.mkdirs();

        File accountDir = new File(folderPath + "/." + getResources().getString(R.string.account_name));
        boolean accDirExists = accountDir.isDirectory();
        if (!accDirExists)
            accountDir.mkdirs();

        File imageDirPath = new File(appDirPath);
        boolean imDirExists = imageDirPath.isDirectory();
        if (!imDirExists)
            imageDirPath.mkdirs();
    }


    /**
     * Request code 1 is the only code onRequestPermissionsResult acts on. The array order (read,
     * write, internet) sets the indexes 0, 1 and 2 it reads from grantResults.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{

                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
        }, 1);
    }

    /**
     * True only when all three permissions are granted. A single missing one sends onCreate to the
     * request path.
     */
    public boolean hasStoragePermissions() {
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionInternet = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);

        return (readPermission == PackageManager.PERMISSION_GRANTED)
                && (writePermission == PackageManager.PERMISSION_GRANTED) && (permissionInternet == PackageManager.PERMISSION_GRANTED);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectionHelper = new NetworkChecker(this);

        try {
            if (hasStoragePermissions()) {
                // The paths are built before the task starts because createDirectories, run from
                // the task, needs them.
                appDirPath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name);
                folderPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting on
                // AsyncTask's serial default executor.
                new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // On this branch nothing is loaded yet. The flow picks up again in
                // onRequestPermissionsResult.
                requestStoragePermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();

           FirebaseCrashlytics.getInstance().recordException(e);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1)
            return;

        // An empty result array, which is what an interrupted request returns, leaves the splash
        // as it is.
        if (grantResults.length > 0) {
            boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean internetAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

            // These are recomputed here because onCreate only set them on its already-granted
            // branch.
            appDirPath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name);
            folderPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
            // A refusal asks again, so the splash only moves on once all three are granted. Once
            // the system no longer asks ("don't ask again"), the splash closes instead.
            if (readAccepted && writeAccepted && internetAccepted) {
                new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermissions();
            } else {
                finish();
            }
        }
    }


    /**
     * Runs on the executor started from onCreate or onRequestPermissionsResult, and ends by
     * opening AgreementActivity.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // When offline the ad setup is skipped, but the folders and screen size are still
                // handled below.
                if (connectionHelper.isConnected()) {
                    Global.refreshIfDue(getPackageName());

                    // A configuration stored in the database replaces any existing one. With no
                    // database, whatever Global.adConfig already held is kept.
                    if(Global.database != null) {
                        Global.adConfig = Global.database.getAdConfig();
                    }

                    if (Global.adConfig != null) {
                        Global.getAdHelper().setAdConfig(Global.adConfig);
                    } else {

                        // Fallback when no configuration exists: AdMob is enabled with the app_id
                        // string, along with banner, interstitial and mrect. Any other setting
                        // keeps its AdConfig default.
                        AdConfig config = new AdConfig();

                        config.setAdmobEnabled(true);
                        config.setAdmobAppId(getString(R.string.app_id));
                        config.setAdmobBannerEnabled(true);
                        config.setAdmobInterstitialEnabled(true);
                        config.setAdmobMrectEnabled(true);

                        Global.adConfig = config;

                        Global.getAdHelper().setAdConfig(config);
                    }


                }

                // This shares the try with the ad setup, so an exception there skips the folders
                // and the screen size.
                createDirectories();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // StickerStoreActivity sizes its grid items from AppConfig.screenWidth.
                AppConfig.screenHeight = (displayMetrics.heightPixels);
                AppConfig.screenWidth = (displayMetrics.widthPixels);


            } catch (Exception ex) {
                ex.printStackTrace();

               FirebaseCrashlytics.getInstance().recordException(ex);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Keeps the splash on screen for 2000 ms after loading, before moving on.
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // loadFacebookBanner in StickerStoreActivity reads this to pick the 90-high banner
            // over the 50-high one.
            Global.largeBanner = getResources().getBoolean(R.bool.isTablet);

            Intent i = new Intent(SplashActivity.this, AgreementActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing removes the splash from the back stack, so going back from the agreement
            // screen does not return here.
            finish();

        }

    }


}
