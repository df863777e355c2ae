/*
 * Robolectric tests of the saved-work gallery and the share screen. save writes single-colour
 * JPEGs into the external-storage folder named after the app. The tests open the gallery from home
 * and check the order of images, when the banner shows, opening and sharing an image, deleting it,
 * and showing an image just saved from an editor. The gallery's static imagePaths list is polled
 * to tell when loading has finished.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkTest {

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Writes a 40x30 JPEG of one colour into the external folder named after the app. The shares
     * later check that width of 40.
     */
    private static File save(Activity a, String name, int colour) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name));
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Shares; returns the width of the image read through the shared uri. */
    private static int shareWidth(ShareActivity share) throws Exception {
        share.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, and the SEND intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Opening the stream through the content resolver shows the shared uri is readable by
        // another app.
        try (InputStream in = share.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    /**
     * Polls the static path list for up to 5 seconds until it holds exactly count entries.
     */
    private static boolean loaded(ViewFilesActivity work, int count) {
        return Looping.until(() -> ViewFilesActivity.imagePaths.size() == count, 5000);
    }

    @Test
    public void myWorkListsTheSavedImagesOpensOneSharesAndDeletesIt() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        File first = save(home, "Photo_01.jpg", Color.RED), second = save(home, "Photo_02.jpg", Color.BLUE);
        home.findViewById(R.id.btn_my_work).performClick();
        ViewFilesActivity work = Robolectric.buildActivity(ViewFilesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(loaded(work, 2));
        // The later-saved Photo_02 is listed before Photo_01.
        assertEquals(second.getAbsolutePath(), ViewFilesActivity.imagePaths.get(0));
        assertEquals(first.getAbsolutePath(), ViewFilesActivity.imagePaths.get(1));
        assertEquals(View.GONE, work.findViewById(R.id.txtNoPhoto).getVisibility());
        assertEquals(View.VISIBLE, work.findViewById(R.id.llShowBanner).getVisibility());

        GridView grid = work.findViewById(R.id.gridview);
        // Opening item 0 starts the share screen for a result, with request code 5, the image
        // path, its position and choice 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(work).getNextStartedActivityForResult();
        assertEquals(5, open.requestCode);
        assertEquals(second.getAbsolutePath(), open.intent.getStringExtra("IMG_PATH"));
        assertEquals(0, open.intent.getIntExtra("pos", -1));
        assertEquals(2, open.intent.getIntExtra("choice", 0));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open.intent).setup().get();
        assertEquals(40, shareWidth(share));
        share.findViewById(R.id.btnDelete).performClick();
        assertFalse(second.exists());
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Delivering the OK result makes the gallery reload, and one image is left.
        shadowOf(work).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(loaded(work, 1));
        assertEquals(first.getAbsolutePath(), ViewFilesActivity.imagePaths.get(0));
    }

    @Test
    public void anEmptyFolderShowsNoPhotoAndOneImageNoBanner() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        home.findViewById(R.id.btn_my_work).performClick();
        ViewFilesActivity work = Robolectric.buildActivity(ViewFilesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(loaded(work, 0));
        assertEquals(View.VISIBLE, work.findViewById(R.id.txtNoPhoto).getVisibility());
        // The banner stays hidden with no image and with one image. The first test shows it with
        // two.
        assertEquals(View.GONE, work.findViewById(R.id.llShowBanner).getVisibility());

        save(home, "Photo_01.jpg", Color.RED);
        home.findViewById(R.id.btn_my_work).performClick();
        work = Robolectric.buildActivity(ViewFilesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(loaded(work, 1));
        assertEquals(View.GONE, work.findViewById(R.id.txtNoPhoto).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.llShowBanner).getVisibility());
    }

    @Test
    public void fromAnEditorItShowsAndSharesTheImageJustSaved() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        save(home, "Photo_05032024_142233.jpg", Color.BLUE);
        // From an editor the extra is a bare file name with choice 1. The blue pixel check shows
        // the share screen finds that file in the app folder.
        Intent intent = new Intent(home, ShareActivity.class).putExtra("ImagePath", "Photo_05032024_142233.jpg")
                .putExtra("choice", 1);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View root = share.getWindow().getDecorView(), image = share.findViewById(R.id.imgShare);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the window three times, with real and looper time passing between draws, so the
        // image can load in the background before the last draw is sampled.
        for (int i = 0; i < 3; i++) {
            root.draw(new Canvas(shot));
            Looping.until(() -> false, 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        int[] at = new int[2];
        image.getLocationInWindow(at);
        int shown = shot.getPixel(at[0] + image.getWidth() / 2, at[1] + image.getHeight() / 2);
        assertTrue(Color.blue(shown) > 200 && Color.red(shown) < 60);
        assertEquals(40, shareWidth(share));
        // With choice 1 the delete button is hidden.
        assertEquals(View.GONE, share.findViewById(R.id.btnDelete).getVisibility());
    }
}
