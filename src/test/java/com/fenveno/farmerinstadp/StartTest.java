/*
 * Robolectric tests of SplashActivity's start-up. With the three permissions granted, the splash
 * opens AgreementActivity, finishes itself and leaves the app and account folders in place.
 * Without them, it requests all three with code 1 and is fed results through
 * onRequestPermissionsResult. The shadow package manager's rationale flag for
 * WRITE_EXTERNAL_STORAGE decides whether a refusal leads to a new request or to the splash
 * finishing.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: the request is compared element by element with assertArrayEquals.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    @Test
    public void grantedPermissionsOpenTheHomeScreenAndMakeTheFolders() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new File(Global.accountPath).isDirectory());  // the application makes it, parents and all
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The loop stops at the first started intent, which must be the agreement screen.
        assertTrue(Looping.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        assertEquals(AgreementActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, app.getString(R.string.app_name)).isDirectory());
        // The account folder is the account name with a leading dot, placed under the splash's
        // folderPath.
        assertTrue(new File(splash.folderPath, "." + app.getString(R.string.account_name)).isDirectory());
    }

    @Test
    public void withoutPermissionsItAsksAndAsksAgainOnARefusalButNotOnceTheSystemNoLongerAsks() {
        // A true rationale flag makes the refused permission one the system will still ask about.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Request code 1 is the one the later onRequestPermissionsResult calls use.
        assertEquals(1, request.requestCode);

        // Only WRITE_EXTERNAL_STORAGE is refused here.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // A new request object means the splash asked again.
        assertNotSame(request, shadowOf(splash).getLastRequestedPermission());
        // The condition never holds, so the full 300 ms passes before the started intents are
        // read.
        Looping.until(() -> false, 300);
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; )
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        // Each intent started meanwhile must be a permission request, and the splash stays open.
        assertFalse(splash.isFinishing());

        request = shadowOf(splash).getLastRequestedPermission();  // "don't ask again"
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The same request object means no new request was made, and the splash finishes instead.
        assertSame(request, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }
}
