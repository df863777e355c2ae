/*
 * Exit confirmation screen that reports the user's choice to the caller through a "code" extra,
 * with RESULT_OK on every exit: "11" for OK, and "12" for cancel or back. When online it fills a
 * three-column grid from the static Global.cachedApps, loading that list from Global.database when
 * it is empty. A separate button opens the developer's page on the Play Store.
 */
package com.fenveno.farmerinstadp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.AppInfo;
import app.db.NetworkChecker;

import java.util.ArrayList;

public class ExitActivity extends Activity {

    NetworkChecker networkChecker;
    private RecyclerView moreAppsRecycler;
    private RecyclerView.Adapter moreAppsAdapter;

    /**
     * Cell size passed to MoreAppsAdapter, the screen width divided by 3.5 and truncated.
     */
    int itemSize;

    /**
     * Builds the app grid from Global.cachedApps; any exception is printed and the screen stays
     * without a grid.
     */
    public void setupMoreApps() {
        try {
            double size = AppConfig.screenWidth / 3.5;
            itemSize = (int) size;
            moreAppsRecycler = findViewById(R.id.recycler_view_our_apps);
            moreAppsRecycler.setHasFixedSize(true);
            moreAppsRecycler.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            moreAppsRecycler.setLayoutManager(mLayoutManager);
            // The adapter is given the shared static list.
            moreAppsAdapter = new MoreAppsAdapter(Global.cachedApps, this, itemSize);
            moreAppsRecycler.setAdapter(moreAppsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        networkChecker = new NetworkChecker(this);

        // Offline the grid is never set up, even if apps are already cached.
        if (networkChecker.isConnected()) {
            if (Global.cachedApps == null) {
                Global.cachedApps = new ArrayList<>();
            }

            // The database is queried only when the cache is empty, so a filled list is reused on
            // later visits.
            if (Global.cachedApps != null && Global.cachedApps.size() <= 0) {
                Global.cachedApps = Global.database.getApps();
            }

            // The database may return null or an empty list, and in either case no grid is built.
            if (Global.cachedApps != null && Global.cachedApps.size() > 0) {
                setupMoreApps();
            }
        }

        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBack = new Intent();
                // Code "11" means the user confirmed the exit.
                intentBack.putExtra("code", "11");
                setResult(RESULT_OK, intentBack);
                finish();
                try {
                    // Applied right after finish so the screen fades out.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCancel = new Intent();
                // Code "12" means the user stayed in the app.
                intentCancel.putExtra("code", "12");
                setResult(RESULT_OK, intentCancel);
                finish();
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        findViewById(R.id.moreapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The developer page is built from the account_name string; if no app can open
                    // it, the exception is recorded in Crashlytics.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.account_name)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Back is treated like Cancel and returns code "12".
     */
    @Override
    public void onBackPressed() {
        Intent intentBack = new Intent();
        intentBack.putExtra("code", "12");
        setResult(RESULT_OK, intentBack);
        finish();
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
