/*
 * Robolectric tests of the photo frame editor, drawn with native graphics so pixels can be read
 * back. Each test builds a rotated JPEG with photo(), reaches FramesActivity either through the
 * home, category and frame screens or directly through open(), and then inspects it. The editing
 * area is drawn into a bitmap by area(), and the colour at a point given in 320-px coordinates is
 * read with at() and compared with near(). Saved output is looked up in the external-storage
 * folder named after the app, through savedFiles().
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.CameraStandIn;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    // Points of the 320-px editing area: inside the frame's border on the photo, and on the border.
    static final int[] TOP_LEFT = {80, 60}, TOP_RIGHT = {240, 60}, BOTTOM = {160, 240}, BORDER = {4, 100};

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * A 200x100 JPEG, red left half with a green square at its top right and blue right half,
     * tagged "turn 90 degrees clockwise": upright (100x200) it is red on top with green at the
     * right just above the middle, blue below. Its centred square fills the editing area, so green
     * shows at TOP_RIGHT, where a stretched photo would show red.
     */
    static String photo(File file) throws Exception {
        // The bitmap is drawn in its stored, unrotated 200x100 layout, so only the orientation tag
        // makes it appear upright.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        c.drawColor(Color.RED);
        paint.setColor(Color.BLUE);
        // Blue covers x 100 to 200 over the full height, which becomes the bottom half once
        // turned.
        c.drawRect(100, 0, 200, 100, paint);
        paint.setColor(Color.GREEN);
        // Green covers x 50 to 100 and y 0 to 50, inside the red half. Turned clockwise, a stored
        // point (x, y) lands at (99 - y, x), so green ends up at x 50 to 99 and y 50 to 99.
        c.drawRect(50, 0, 100, 50, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so colours come back slightly off, and every colour
            // check goes through near() rather than exact equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is written into the finished file, so the pixel data keeps its
        // stored layout.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file.getAbsolutePath();
    }

    /**
     * Returns the latest intent started for class c. Polling can run for up to ms, and the
     * assertion fails if no such start appears.
     */
    static Intent next(Class<?> c, long ms) {
        Intent[] n = new Intent[1];
        Looping.until(() -> {
            // Each poll drains the application-wide list of started activities. Starts of other
            // classes are thrown away, and a later match overwrites an earlier one.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) n[0] = i;
            return n[0] != null;
        }, ms);
        assertNotNull(c.getSimpleName() + " not started", n[0]);
        return n[0];
    }

    static Bitmap area(Activity editor) {
        // Advances the main looper by 50 ms so that posted work, such as an image load or a
        // filter, runs before the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only galleryImageLayout is drawn, so points are taken relative to the editing area and
        // not the whole screen.
        View v = editor.findViewById(R.id.galleryImageLayout);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Scales a 320-based point to the bitmap's size. For example, TOP_RIGHT {240, 60} on a 640x640
     * bitmap reads pixel (480, 120). Integer division truncates.
     */
    static int at(Bitmap b, int[] p) {
        return b.getPixel(p[0] * b.getWidth() / 320, p[1] * b.getHeight() / 320);
    }

    /**
     * Checks the blue, green and red bytes (shifts 0, 8 and 16) to be within 39 of each other,
     * ignoring alpha. For example, 0xFFD90000 and 0xFFFF0000 differ by 38 in red and pass.
     */
    static void near(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8)
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
    }

    static File[] savedFiles() {
        // The app-named folder at the root of external storage is where the saved photos are
        // expected to be.
        File dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or is not a directory. That case becomes
        // an empty array, so a count of zero means nothing was saved.
        return files == null ? new File[0] : files;
    }

    @Test
    public void fromHomeACategoryFrameAndCameraPhotoAreEditedSavedAndShared() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        home.findViewById(R.id.llPhotoEditor).performClick();
        // Activities are built by hand from the started intent, because Robolectric records a
        // start but does not launch the activity.
        PackageSelectionActivity packages = Robolectric.buildActivity(PackageSelectionActivity.class, next(PackageSelectionActivity.class, 1000)).setup().get();
        RecyclerView categories = packages.findViewById(R.id.recycler_view_special_package);
        assertTrue(Looping.until(() -> categories.getChildCount() > 0, 3000));
        categories.getChildAt(0).performClick();
        FramesSelectionActivity selection = Robolectric.buildActivity(FramesSelectionActivity.class, next(FramesSelectionActivity.class, 10000)).setup().get();
        RecyclerView grid = selection.findViewById(R.id.recycler_view_frames);
        File folder = new File(Global.framesPath + "/." + AppConfig.packageId);
        // Waits for at least two frame files on disk and two grid cells, because the test picks
        // the second frame and later switches to a different one.
        assertTrue(Looping.until(() -> folder.list().length >= 2 && grid.getChildCount() >= 2, 10000));

        // The camera permission is granted before the frame is tapped, so the camera choice in the
        // dialog proceeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        grid.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The rotated test JPEG is handed back as the camera shot. The capture result must be
        // non-null for the editor to be started.
        assertNotNull(CameraStandIn.capture(selection, new File(photo(new File(selection.getCacheDir(), "shot.jpg")))));
        FramesActivity editor = Robolectric.buildActivity(FramesActivity.class, next(FramesActivity.class, 1000)).setup().get();

        // The photo shows upright under the chosen frame.
        Bitmap frame = BitmapFactory.decodeFile(folder + "/" + AppConfig.selectedFrame);
        // area(editor) must come out 320x320, because at() assumes a 320-px square.
        Bitmap shown = area(editor);
        assertEquals(320, shown.getWidth());
        assertEquals(320, shown.getHeight());
        near(Color.RED, at(shown, TOP_LEFT));
        near(Color.GREEN, at(shown, TOP_RIGHT));
        near(Color.BLUE, at(shown, BOTTOM));
        // The border point sits in the frame's edge, so the editor must show the frame's own pixel
        // there, scaled through at() from the decoded frame file.
        near(at(frame, BORDER), at(shown, BORDER));

        // A tap in the frames gallery puts that frame over the photo.
        Gallery frames = editor.findViewById(R.id.myGallery);
        // Chooses whichever of the first two gallery entries is not the frame currently in use, so
        // the check below can see a change.
        int other = editor.frameFileNames[0].equals(AppConfig.selectedFrame) ? 1 : 0;
        // performItemClick with a null view drives the gallery's item-click listener with only the
        // position and id.
        frames.performItemClick(null, other, other);
        frame = BitmapFactory.decodeFile(folder + "/" + editor.frameFileNames[other]);
        near(at(frame, BORDER), at(area(editor), BORDER));

        editor.findViewById(R.id.save).performClick();
        Intent share = next(ShareActivity.class, 10000);
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.msg_photo_saved)));
        // A "choice" extra of 1 is expected on the share intent, and the default 0 would fail the
        // check.
        assertEquals(1, share.getIntExtra("choice", 0));
        String name = share.getStringExtra("ImagePath");
        // The name must be exactly "Photo_", eight digits, an underscore, six digits and ".jpg".
        assertTrue(name, name.matches("Photo_\\d{8}_\\d{6}\\.jpg"));
        // The saved file is looked up beside the first entry that savedFiles() lists, which is
        // inside the app-named folder.
        Bitmap saved = BitmapFactory.decodeFile(savedFiles()[0].getParent() + "/" + name);
        // The saved image keeps the newly chosen frame's border and the upright photo, with green
        // at TOP_RIGHT, so the rotation survives the save.
        near(at(frame, BORDER), at(saved, BORDER));
        near(Color.BLUE, at(saved, BOTTOM));
        near(Color.GREEN, at(saved, TOP_RIGHT));
    }

    /**
     * Opens the editor straight from an intent, first setting the static AppConfig values it
     * reads: a 320-px screen, package 9 and the frame flowers_1.webp.
     */
    FramesActivity open(String pic) throws Exception {
        AppConfig.screenWidth = 320;
        AppConfig.packageId = 9;
        AppConfig.selectedFrame = "flowers_1.webp";
        File frame = new File(Global.framesPath + "/.9/flowers_1.webp");
        frame.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so the frame is copied only when absent.
        // The source path is relative to the test's working directory.
        if (!frame.exists()) Files.copy(new File("stubs/backend/images/frames/flowers_1.webp").toPath(), frame.toPath());
        // "pic" carries the photo path and "index" is 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesActivity.class).putExtra("pic", pic).putExtra("index", 0);
        return Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
    }

    @Test
    public void filtersReplaceEachOtherOnTheOriginalAndFlipMirrors() throws Exception {
        FramesActivity editor = open(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg")));
        editor.findViewById(R.id.effect).performClick();
        Gallery filters = editor.findViewById(R.id.myGallery1);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // Expects 59 filter entries in the adapter.
        assertEquals(59, filters.getAdapter().getCount());

        // Filter 6 is expected to give a red near (217, 0, 0) at TOP_LEFT.
        filters.performItemClick(null, 6, 6);
        near(Color.rgb(217, 0, 0), at(area(editor), TOP_LEFT));
        filters.performItemClick(null, 2, 2);
        int gray = at(area(editor), TOP_LEFT);
        // Filter 2 must turn red into a non-black grey with equal red, green and blue. That holds
        // only if it is applied to the original photo and not on top of filter 6.
        assertTrue(Integer.toHexString(gray), Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray) && Color.red(gray) > 0);
        filters.performItemClick(null, 0, 0);
        // Filter 0 brings back plain red, so a filter replaces the previous one instead of
        // stacking on it.
        near(Color.RED, at(area(editor), TOP_LEFT));

        // Flip mirrors left and right, moving green from TOP_RIGHT to TOP_LEFT and red from
        // TOP_LEFT to TOP_RIGHT.
        editor.findViewById(R.id.flip).performClick();
        Bitmap flipped = area(editor);
        near(Color.GREEN, at(flipped, TOP_LEFT));
        near(Color.RED, at(flipped, TOP_RIGHT));
    }

    @Test
    public void backUnsavedAsksAndTheAnswerSavesOrLeavesWhileBackKeepsTheEdit() throws Exception {
        String pic = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"));
        // The three answers run in this order, each on a fresh editor over the same photo. Only
        // "11" saves, and it comes last, so the earlier checks of zero saved files are not
        // affected by it.
        for (String answer : new String[]{"back", "12", "11"}) {
            FramesActivity editor = open(pic);
            editor.onBackPressed();
            Intent ask = next(ConfirmLeaveBeforeSave.class, 1000);
            ConfirmLeaveBeforeSave confirm = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, ask).setup().get();
            // Backing out of the dialog gives no answer code. "11" is the save button and "12" is
            // the leave button.
            if (answer.equals("back")) confirm.onBackPressed();
            else confirm.findViewById(answer.equals("11") ? R.id.btnSave : R.id.btnLeave).performClick();
            assertTrue(confirm.isFinishing());
            Intent result = shadowOf(confirm).getResultIntent();
            // A null result intent counts as a null code, which the "back" case requires.
            assertEquals(answer.equals("back") ? null : answer, result == null ? null : result.getStringExtra("code"));
            // The dialog's result is delivered to the editor by hand, because Robolectric does not
            // route it back.
            shadowOf(editor).receiveResult(ask, shadowOf(confirm).getResultCode(), result);
            if (answer.equals("back")) {
                // The condition never holds, so the whole 500 ms passes, giving the editor time to
                // act before it is checked to still be open.
                Looping.until(() -> false, 500);
                assertFalse(editor.isFinishing());
                assertEquals(0, savedFiles().length);
            } else if (answer.equals("12")) {
                // Leaving finishes the editor without writing anything.
                assertTrue(editor.isFinishing());
                assertEquals(0, savedFiles().length);
            } else {
                // Saving starts ShareActivity and writes exactly one file, and the editor stays
                // open.
                next(ShareActivity.class, 10000);
                assertEquals(1, savedFiles().length);
                assertFalse(editor.isFinishing());
                // After a save, back finishes the editor without asking again.
                editor.onBackPressed();
                assertTrue(editor.isFinishing());
            }
        }
    }

    @Test
    public void aSaveThatCannotWriteSaysSoOpensNoShareScreenAndBackStillAsks() throws Exception {
        FramesActivity editor = open(photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg")));
        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // delete removes the folder only if it is empty or absent. Then createNewFile must
        // succeed, putting a plain file at the folder's path.
        folder.delete();
        assertTrue(folder.createNewFile());  // a file where the folder should be: nothing can be written
        editor.findViewById(R.id.save).performClick();
        // Waits for the failure toast.
        assertTrue(Looping.until(() -> editor.getString(R.string.msg_failed_operation).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Waits the full 2 s so a late share start would be recorded before the check below.
        Looping.until(() -> false, 2000);
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onBackPressed();
        // The failed save leaves the edit unsaved, so back still opens the confirm screen.
        next(ConfirmLeaveBeforeSave.class, 1000);
    }

    @Test
    public void aMissingPhotoFails() throws Exception {
        // The path names a file that was never written.
        FramesActivity editor = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg").getPath());
        // Both checks are made right after setup, so the editor gives up already while starting.
        assertEquals(editor.getString(R.string.msg_failed_operation), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
