package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.db.AdsDatabaseHelper;
import standin.Backend;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    @After
    public void stop() {
        Host.stop();
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue(Looping.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Saves the editor and returns the saved JPEG, after checking ShareActivity gets its name. */
    private static Bitmap save(WallpapersActivity editor) {
        editor.findViewById(R.id.save).performClick();
        Intent share = next(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String name = share.getStringExtra("ImagePath");
        assertTrue(name, name.matches("Photo_\\d{8}_\\d{6}\\.jpg"));
        File file = new File(Environment.getExternalStorageDirectory() + "/" + editor.getString(R.string.app_name), name);
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void aWallpaperIsListedDownloadedEditedAndSaved() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        home.findViewById(R.id.llWallpapers).performClick();
        PackageSelectionActivity packages = Robolectric.buildActivity(PackageSelectionActivity.class, next(home)).setup().get();
        RecyclerView categories = packages.findViewById(R.id.recycler_view_special_package);
        assertTrue(Looping.until(() -> categories.getChildCount() == 3, 5000));
        categories.getChildAt(2).performClick(); // Village: three wallpapers, no frames
        WallpaperSelectionActivity grid = Robolectric.buildActivity(WallpaperSelectionActivity.class, next(packages)).setup().get();
        assertEquals("frames.village", Host.backend().requests(Backend.FRAMES).get(0).params.get("package_name"));
        assertEquals("1", Host.backend().requests(Backend.FRAMES).get(0).params.get("frame_type"));

        RecyclerView wallpapers = grid.findViewById(R.id.recycler_view_frames);
        File dir = new File(Global.wallpapersPath, ".3");
        String[] names = {"village_bg_1.webp", "village_bg_2.webp", "village_bg_3.webp"};
        assertTrue(Looping.until(() -> {
            draw(grid);
            for (String n : names) if (new File(dir, n).length() == 0) return false;
            return true;
        }, 10000));
        assertEquals(3, wallpapers.getAdapter().getItemCount());
        assertEquals(3, Host.backend().requests("uploads/wallpapers/").size());
        Looping.until(() -> false, 2000);
        assertEquals(View.GONE, grid.findViewById(R.id.txtNoPhoto).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.getNew_frame).getVisibility());

        wallpapers.getChildAt(0).performClick();
        WallpapersActivity editor = Robolectric.buildActivity(WallpapersActivity.class, next(grid)).setup().get();
        Gallery backgrounds = editor.findViewById(R.id.myGallery);
        assertEquals(3, backgrounds.getAdapter().getCount());
        Bitmap first = save(editor);

        // listWebpFiles sorts in reverse, so position 0 is village_bg_3, another wallpaper
        backgrounds.performItemClick(null, 0, 0);
        Bitmap second = save(editor);
        Bitmap chosen = BitmapFactory.decodeFile(new File(dir, names[0]).getPath());
        int c = chosen.getPixel(chosen.getWidth() / 2, chosen.getHeight() / 2); // under the 0.1 black overlay:
        int dimmed = 0xff000000 | (int) ((c >> 16 & 0xff) * 0.9) << 16 | (int) ((c >> 8 & 0xff) * 0.9) << 8 | (int) ((c & 0xff) * 0.9);
        assertTrue(diff(center(first), dimmed) < 20);
        assertTrue(diff(center(second), center(first)) > 60);
    }

    private static int center(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int diff(int a, int b) {
        return Math.abs((a & 0xff) - (b & 0xff)) + Math.abs((a >> 8 & 0xff) - (b >> 8 & 0xff)) + Math.abs((a >> 16 & 0xff) - (b >> 16 & 0xff));
    }

    @Test
    public void anEmptyOrUnknownAnswerEndsTheWaitAndWithoutADatabaseTheGridStillOpens() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        AppConfig.packageId = 3;  // Village
        AppConfig.packageName = "frames.village";
        for (String answer : new String[]{"{\"success\":1,\"frames\":[]}", "{\"success\":2}"}) {
            Host.backend().answer(Backend.FRAMES, answer);
            WallpaperSelectionActivity grid = Robolectric.buildActivity(WallpaperSelectionActivity.class).setup().get();
            assertTrue(answer, Looping.until(() -> !grid.progressDialog.isShowing(), 10000));
        }
        assertEquals(2, Host.backend().requests(Backend.FRAMES).size());

        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AdsDatabaseHelper database = Global.database;
        Global.database = null;
        try {
            WallpaperSelectionActivity grid = Robolectric.buildActivity(WallpaperSelectionActivity.class).setup().get();
            assertEquals(View.VISIBLE, grid.findViewById(R.id.txtNoPhoto).getVisibility());
        } finally {
            Global.database = database;
        }
    }

    @Test
    public void bgTogglesGalleryAndSliderWhichSetsTheOverlayAlphaAndBackAsksBeforeLeaving() throws Exception {
        WallpapersActivity editor = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
        View gallery = editor.findViewById(R.id.myGallery), bg = editor.findViewById(R.id.actionBG);
        SeekBar slider = editor.findViewById(R.id.seekOverlay);
        bg.performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.GONE, gallery.getVisibility());
        View overlay = editor.findViewById(R.id.imgOverlay);
        float[] expected = {0.5f, 1.0f, 0.1f};
        int[] progress = {5, 10, 0};
        for (int i = 0; i < progress.length; i++) {
            slider.setProgress(progress[i]);
            assertEquals(expected[i], overlay.getAlpha(), 1e-6);
        }
        bg.performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.GONE, slider.getVisibility());

        File folder = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        folder.delete();
        assertTrue(folder.createNewFile());  // nothing can be saved: it says so, opens nothing and back still asks
        editor.findViewById(R.id.save).performClick();
        assertTrue(Looping.until(() -> editor.getString(R.string.msg_failed_operation).equals(ShadowToast.getTextOfLatestToast()), 10000));
        Looping.until(() -> false, 2000);
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.onBackPressed();
        Intent ask = shadowOf(editor).getNextStartedActivity();
        assertEquals(ConfirmLeaveBeforeSave.class.getName(), ask.getComponent().getClassName());
        shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("code", "12"));
        assertTrue(editor.isFinishing());
    }
}
