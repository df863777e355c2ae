/*
 * Robolectric tests that drive the photo-frame flow from the home screen, through the category
 * list and the frames grid, to the editor. They check which requests reach the backend and which
 * files land in the app's folders. Robolectric does not launch the intents an activity starts, so
 * next takes each intent the current screen starts and checks its target class. The test then
 * builds and sets up that activity, and the next screen gets exactly those extras. Downloads and
 * toasts finish in the background, so each assertion on them polls through Looping.until with a
 * 10-second limit.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.CameraStandIn;
import standin.Host;
import standin.MediaStoreStandIn;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesFlowTest {
    /**
     * Reference copies of the backend's images, under icons/ and frames/; downloaded files must
     * match them byte for byte.
     */
    private static final File IMAGES = new File("stubs/backend/images");

    /**
     * JUnit runs this after every test, including a failed one.
     */
    @After
    public void stop() {
        Host.stop();
    }

    /** From the README's start, the home screen's entry for the type opens the category list. */
    private static PackageSelectionActivity categories(int type) throws Exception {
        AgreementActivity home = StartApp.startToHome();
        // Type 0 clicks the photo-editor entry and any other value clicks the wallpapers entry.
        home.findViewById(type == 0 ? R.id.llPhotoEditor : R.id.llWallpapers).performClick();
        return Robolectric.buildActivity(PackageSelectionActivity.class, next(home, PackageSelectionActivity.class)).setup().get();
    }

    /**
     * Polls for up to 10 seconds for an intent the activity has started. getNextStartedActivity
     * removes the intent it returns, so each call uses up one intent. An earlier intent still
     * queued for another screen fails the class check. The one-element array carries the result
     * out of the lambda, which can only capture effectively final locals.
     */
    private static Intent next(Activity from, Class<?> to) {
        Intent[] next = new Intent[1];
        assertTrue(Looping.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        assertEquals(to.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The item must already be laid out: findViewHolderForAdapterPosition gives null for a
     * position with no bound view, and the click then throws NullPointerException.
     */
    private static void tap(Activity activity, int list, int position) {
        RecyclerView grid = activity.findViewById(list);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a Flowers photo-frame category and follows the app to its frames grid. */
    private static FramesSelectionActivity frames() throws Exception {
        PackageSelectionActivity list = categories(0);
        tap(list, R.id.recycler_view_special_package, 0);
        return Robolectric.buildActivity(FramesSelectionActivity.class, next(list, FramesSelectionActivity.class)).setup().get();
    }

    /**
     * Reads only the attached children, in on-screen order, so items that are not laid out are
     * left out of the list.
     */
    private static List<String> texts(Activity activity, int list) {
        RecyclerView grid = activity.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_category_name)).getText().toString());
        return out;
    }

    /**
     * Returns true only when a is a regular file and Files.mismatch finds no differing byte (it
     * returns -1). Any I/O error, such as b being absent, counts as a mismatch. This lets callers
     * poll while a download is still writing.
     */
    private static boolean same(File a, File b) {
        try {
            return a.isFile() && Files.mismatch(a.toPath(), b.toPath()) == -1;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void eachTypeListsItsCategoriesAndCachesTheirIcons() throws Exception {
        PackageSelectionActivity list = categories(0);
        assertEquals(List.of("Flowers", "Rain", "Sunset"), texts(list, R.id.recycler_view_special_package));
        for (String icon : new String[]{"cat_flowers.png", "cat_rain.png", "cat_sunset.png"})
            assertTrue(icon, Looping.until(() -> same(new File(Global.accountPath, icon), new File(IMAGES, "icons/" + icon)), 10000));

        // A cached icon of 1 KB or more is used as it is; one under 1 KB (the backend's are) is fetched again.
        File rain = new File(Global.accountPath, "cat_rain.png");
        // Pads the cached rain icon with zero bytes to 2048, which is above the 1 KB limit, so the
        // second category list must keep it. The final length check proves it was not rewritten.
        Files.write(rain.toPath(), Arrays.copyOf(Files.readAllBytes(rain.toPath()), 2048));
        list = categories(1);
        assertEquals(List.of("Flowers", "Rain", "Village"), texts(list, R.id.recycler_view_special_package));
        assertTrue(Looping.until(() -> same(new File(Global.accountPath, "cat_village.png"), new File(IMAGES, "icons/cat_village.png")), 10000));
        // Flowers is cached under 1 KB, so it is fetched again. Rain is now 2 KB and gets no
        // request.
        assertTrue(Looping.until(() -> Host.backend().requests("uploads/icons/cat_flowers.png").size() > 0, 10000));
        assertEquals(0, Host.backend().requests("uploads/icons/cat_rain.png").size());
        assertEquals(2048, rain.length());
    }

    @Test
    public void aTapDownloadsTheFrameListAndTheGridDownloadsTheFrames() throws Exception {
        FramesSelectionActivity grid = frames();
        // The tap sends exactly one FRAMES request, with the category's package name, frame type 0
        // for the photo editor and the configured total.
        List<Backend.Request> asked = Host.backend().requests(Backend.FRAMES);
        assertEquals(1, asked.size());
        assertEquals("frames.flowers", asked.get(0).params.get("package_name"));
        assertEquals("0", asked.get(0).params.get("frame_type"));
        assertEquals(AppConfig.totalFrames, asked.get(0).params.get("total_frame"));
        assertEquals("Flowers", ((TextView) grid.findViewById(R.id.txtTitle)).getText().toString());
        // Frames are stored in a folder named with a dot and the category's package id. Here that
        // is 1 for Flowers; the next test uses 4 for Rain and 2 for Sunset.
        File folder = new File(Global.framesPath, ".1");
        for (String frame : new String[]{"flowers_1.webp", "flowers_2.webp", "flowers_3.webp"})
            assertTrue(frame, Looping.until(() -> same(new File(folder, frame), new File(IMAGES, "frames/" + frame)), 10000));
    }

    @Test
    public void aTapAsksForFramesOnlyWhenFewerThanTenAreCachedAndOnline() throws Exception {
        PackageSelectionActivity list = categories(0);
        File rain = new File(Global.framesPath, ".4");
        rain.mkdirs();
        // Ten empty files reach the limit. Only the count matters, not the contents.
        for (int i = 0; i < 10; i++) new File(rain, i + ".webp").createNewFile();
        tap(list, R.id.recycler_view_special_package, 1);
        next(list, FramesSelectionActivity.class);
        assertEquals(4, AppConfig.packageId);
        assertEquals(0, Host.backend().requests(Backend.FRAMES).size());

        // With success 0 the app toasts the backend's msg and opens nothing. The Sunset folder .2
        // still exists after the failed answer.
        Host.backend().answer(Backend.FRAMES, "{\"success\":0,\"msg\":\"Nothing here\"}");
        tap(list, R.id.recycler_view_special_package, 2);
        assertTrue(Looping.until(() -> "Nothing here".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("frames.sunset", Host.backend().requests(Backend.FRAMES).get(0).params.get("package_name"));
        assertTrue(new File(Global.framesPath, ".2").isDirectory());
        // An empty frames list with success 1 also opens nothing. No toast is checked, so the test
        // waits for the progress dialog to close instead.
        Host.backend().answer(Backend.FRAMES, "{\"success\":1,\"frames\":[]}");
        tap(list, R.id.recycler_view_special_package, 2);
        assertTrue(Looping.until(() -> !list.progressDialog.isShowing(), 10000));
        assertNull(shadowOf(list).getNextStartedActivity());

        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline. Flowers has no cached frames
        // here, yet the tap opens the grid without a request, so the count stays at the two Sunset
        // requests.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(list, R.id.recycler_view_special_package, 0);
        next(list, FramesSelectionActivity.class);
        assertEquals(2, Host.backend().requests(Backend.FRAMES).size());
    }

    @Test
    public void getNewReportsHowManyFramesWereAdded() throws Exception {
        PackageSelectionActivity list = categories(0);
        // The first answer lists only flowers_1.webp, so the grid opens with that frame and the
        // first Get New finds nothing new.
        Host.backend().answer(Backend.FRAMES, "{\"success\":1,\"frames\":[{\"frame_id\":101,"
                + "\"frame_name\":\"flowers_1.webp\",\"frame_path\":\"frames/flowers_1.webp\"}]}");
        tap(list, R.id.recycler_view_special_package, 0);
        FramesSelectionActivity grid = Robolectric.buildActivity(FramesSelectionActivity.class, next(list, FramesSelectionActivity.class)).setup().get();
        FloatingActionButton getNew = grid.findViewById(R.id.getNew_frame);
        getNew.performClick();
        // Expected toasts are the count put in front of a string resource, for example "0" +
        // frames_remain and "2" + frames_added.
        String none = "0" + grid.getString(R.string.frames_remain), two = "2" + grid.getString(R.string.frames_added);
        assertTrue(Looping.until(() -> none.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.VISIBLE, getNew.getVisibility());
        Host.backend().answer(Backend.FRAMES, "{\"success\":1,\"frames\":[]}");
        getNew.performClick();
        assertTrue(Looping.until(() -> !grid.progressDialog.isShowing(), 10000));
        // After the answer is reset with null, Get New reports two frames added, and the grid then
        // holds 3.
        Host.backend().answer(Backend.FRAMES, null);
        getNew.performClick();
        assertTrue(Looping.until(() -> two.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Moves the main looper clock ahead 2 seconds so that delayed work runs. After that the
        // Get New button is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, getNew.getVisibility());
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.recycler_view_frames)).getAdapter().getItemCount());
    }

    @Test
    public void cameraAndGalleryOpenTheEditorWithThePhotosPath() throws Exception {
        FramesSelectionActivity grid = frames();
        // A 64x48 JPEG in DCIM serves as both the captured photo and the picked photo.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30, 140, 200));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String[] camera = {Manifest.permission.CAMERA};

        // The camera asks for its permission first; a refusal opens no camera, a grant opens it.
        tap(grid, R.id.recycler_view_frames, 1);
        assertEquals("flowers_2.webp", AppConfig.selectedFrame);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        assertArrayEquals(camera, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        // Robolectric shows no permission prompt, so the test feeds the denial and the grant
        // straight to the callback, with request code 2.
        grid.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(CameraStandIn.started(grid));
        // The permission is granted on the application as well as reported in the callback.
        shadowOf(grid.getApplication()).grantPermissions(camera);
        grid.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(CameraStandIn.capture(grid, photo));
        Intent editor = next(grid, FramesActivity.class);
        // A camera shot reaches the editor as temp.jpg in the account folder, holding the photo's
        // bytes.
        assertEquals(new File(Global.accountPath, "temp.jpg").getPath(), editor.getStringExtra("pic"));
        assertTrue(same(new File(editor.getStringExtra("pic")), photo));
        assertEquals(0, editor.getIntExtra("index", -1));

        // A failed capture opens nothing and says so.
        tap(grid, R.id.recycler_view_frames, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent capture = CameraStandIn.started(grid);
        // Clears the queued camera intent, so the null check below sees only what the cancelled
        // result starts.
        shadowOf(grid).clearNextStartedActivities();
        shadowOf(grid).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(grid.getString(R.string.msg_failed_operation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        tap(grid, R.id.recycler_view_frames, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        assertNotNull(MediaStoreStandIn.pick(grid, photo));
        editor = next(grid, FramesActivity.class);
        // A gallery pick passes the picked file's own path rather than a copy.
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));
        assertEquals("flowers_3.webp", AppConfig.selectedFrame);
    }
}
