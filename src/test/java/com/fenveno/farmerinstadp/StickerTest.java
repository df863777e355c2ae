/*
 * Robolectric tests of the sticker store, the sticker pack picker and the stickers shown in the
 * editors. Requests to the backend are counted and answers set through Host.backend() with the
 * Backend.PACKS and Backend.STICKERS keys. Activities are built by hand from intents taken off
 * Robolectric's started-activity list, and results are passed back with receiveResult. Packs in
 * lists are found by their shown names, and stickers are checked through the database, through the
 * files under Global.stickersPath, and through pixels of the saved image.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Backend;
import standin.CameraStandIn;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    /**
     * The pack list of StickerStoreActivity, used by every store check.
     */
    private static final int STORE = R.id.recycler_view_sticker_packages;

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Draws the whole window into a throwaway bitmap. The list helpers do this on every poll
     * before counting rows.
     */
    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The next start of an activity of class to (Robolectric keeps one list for all activities). */
    private static Intent next(Activity from, Class<?> to) {
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the list and succeeds only if it targets class to, so
        // starts of other classes are consumed and lost.
        assertTrue(Looping.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && new ComponentName(from, to).equals(next[0].getComponent()), 10000));
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, next(from, type));
    }

    private static String name(View item) {
        // Reads the name shown in a row's txt_category_name, the same view for store and picker
        // rows.
        return ((TextView) item.findViewById(R.id.txt_category_name)).getText().toString();
    }

    /** The names a pack list shows, sorted, once it shows count packs. */
    private static List<String> shown(Activity a, int list, int count) {
        RecyclerView grid = a.findViewById(list);
        // Succeeds only when exactly count rows are laid out. A longer list keeps polling until
        // the limit and then fails.
        assertTrue(Looping.until(() -> { draw(a); return grid.getChildCount() == count; }, 10000));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(name(grid.getChildAt(i)));
        // Sorting makes the result independent of the order the adapter uses.
        Collections.sort(names);
        return names;
    }

    /** Home's sticker store entry, followed until the store shows its three packs. */
    private static StickerStoreActivity store(AgreementActivity home) {
        home.findViewById(R.id.btn_sticker_store).performClick();
        StickerStoreActivity store = follow(home, StickerStoreActivity.class);
        shown(store, STORE, 3);
        return store;
    }

    /**
     * Clicks every laid-out row showing that name. Rows not laid out are not searched.
     */
    private static void tap(Activity a, int list, String name) {
        RecyclerView grid = a.findViewById(list);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (name.equals(name(grid.getChildAt(i)))) grid.getChildAt(i).performClick();
    }

    /**
     * Writes a solid 100x100 image of one colour in the given format.
     */
    private static void write(int colour, File file, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(format, 95, out);
        }
    }

    /** Home, a frame category, a frame and a grey camera photo to the frame editor. */
    private static FramesActivity frameEditor(AgreementActivity home) throws Exception {
        // The same route as the frame editor test, but with the first frame and a plain grey
        // photo, so a sticker stands out against it.
        home.findViewById(R.id.llPhotoEditor).performClick();
        PackageSelectionActivity packages = follow(home, PackageSelectionActivity.class);
        RecyclerView cats = packages.findViewById(R.id.recycler_view_special_package);
        assertTrue(Looping.until(() -> cats.getChildCount() > 0, 5000));
        cats.getChildAt(0).performClick();
        FramesSelectionActivity selection = follow(packages, FramesSelectionActivity.class);
        RecyclerView frames = selection.findViewById(R.id.recycler_view_frames);
        assertTrue(Looping.until(() -> { draw(selection); return frames.getChildCount() > 0; }, 10000));
        // The camera permission must be granted before the frame is tapped, so the dialog's camera
        // button goes on to the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        frames.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        File photo = new File(Global.accountPath, "photo.jpg");
        write(Color.GRAY, photo, Bitmap.CompressFormat.JPEG);
        CameraStandIn.capture(selection, photo);
        return follow(selection, FramesActivity.class);
    }

    private static Intent pickerRequest(Activity editor) {
        editor.findViewById(R.id.emoji_smily).performClick();
        // Takes the intent of the activity the editor started for a result. That consumes the
        // entry, so the next call sees the next one.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    @Test
    public void storeAddsAPackWhoseStickerTheEditorAddsAndSaves() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        home.findViewById(R.id.btn_sticker_store).performClick();
        StickerStoreActivity store = follow(home, StickerStoreActivity.class);
        // Crowns is not free and Old Badges is disabled.
        assertEquals(Arrays.asList("Balloons", "Hearts", "Stars"), shown(store, STORE, 3));
        // The icons of the three shown packs must each be written as a non-empty file under
        // Global.accountPath.
        for (String icon : new String[]{"pack_balloons.png", "pack_hearts.png", "pack_stars.png"})
            assertTrue(icon, Looping.until(() -> new File(Global.accountPath, icon).length() > 0, 5000));

        tap(store, STORE, "Hearts");
        assertTrue(Looping.until(() -> ShadowToast.showedToast("Sticker Pack Added"), 10000));
        // The first sticker request must carry exactly these parameters, in the order their map
        // prints them.
        assertEquals("{app_package=com.fenveno.farmerinstadp, tot_sticker=26, sticker_package=stickers.hearts}",
                Host.backend().requests(Backend.STICKERS).get(0).params.toString());
        // Adding Hearts stores 4 stickers under pack id 1 in the database.
        assertEquals(4, Global.database.getStickers(1).size());

        FramesActivity editor = frameEditor(home);
        Intent request = pickerRequest(editor);
        ChooseStickerPackActivity picker = open(ChooseStickerPackActivity.class, request);
        // The picker lists only added packs, so at this point it shows Hearts alone.
        assertEquals(Collections.singletonList("Hearts"), shown(picker, R.id.rvStickerPacks, 1));
        File sticker = new File(Global.stickersPath + "/.1", "hearts_2.png");
        RecyclerView grid = picker.findViewById(R.id.rvStickers);
        // Waits for four sticker cells and for hearts_2.png to be downloaded into the pack's ".1"
        // folder.
        assertTrue(Looping.until(() -> { draw(picker); return grid.getChildCount() == 4 && sticker.length() > 0; }, 10000));
        grid.getChildAt(1).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        // Picking the second cell returns that file's path as "imgPath".
        assertEquals(sticker.getPath(), picked.getStringExtra("imgPath"));

        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), picked);
        // Receiving the picker's result adds one sticker to the editor's StickerView.
        assertEquals(1, ((StickerView) editor.findViewById(R.id.sticker_view_new)).getStickerCount());
        editor.findViewById(R.id.save).performClick();
        Intent share = next(editor, ShareActivity.class);
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/"
                + editor.getString(R.string.app_name) + "/" + share.getStringExtra("ImagePath"));
        // The sticker sits in the middle, over the grey photo.
        int want = BitmapFactory.decodeFile(sticker.getPath()).getPixel(64, 64), got = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Compares blue, green and red to within 16 between the sticker's pixel (64, 64) and the
        // centre of the saved image, ignoring alpha.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(got), (want >> shift) & 255, (got >> shift) & 255, 16);
    }

    @Test
    public void wallpaperStoreListsOnlyItsPacksAndOfflineTheStoredOnes() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        // open_type 1 opens the store in wallpaper mode, which must list only Balloons and Hearts
        // and show the wallpaper subtitle.
        StickerStoreActivity wp = open(StickerStoreActivity.class, new Intent(home, StickerStoreActivity.class).putExtra("open_type", 1));
        assertEquals(Arrays.asList("Balloons", "Hearts"), shown(wp, STORE, 2));
        assertEquals(wp.getString(R.string.title_sticker_store_wp_subtitle), ((TextView) wp.findViewById(R.id.txtSubtitle)).getText().toString());

        // A null active network makes the device look offline.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StickerStoreActivity offline = open(StickerStoreActivity.class, new Intent(home, StickerStoreActivity.class));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.no_internet)));
        // Offline, the store still lists the three packs and shows the no-internet toast.
        assertEquals(Arrays.asList("Balloons", "Hearts", "Stars"), shown(offline, STORE, 3));
        // Only one PACKS request is recorded across both stores.
        assertEquals(1, Host.backend().requests(Backend.PACKS).size());
    }

    @Test
    public void cachedPackSendsNoRequestAndThePickerSwitchesPacksGetsNewOnesAndReloads() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        StickerStoreActivity store = store(home);
        File stars = new File(Global.stickersPath, ".2");
        stars.mkdirs();
        // Ten empty files in ".2", Stars' folder, are enough for Stars to be taken as already
        // downloaded.
        for (int i = 0; i < 10; i++) assertTrue(new File(stars, i + ".png").createNewFile());
        tap(store, STORE, "Stars");
        tap(store, STORE, "Hearts");
        assertTrue(Looping.until(() -> Global.database.getStickers(1) != null, 10000));
        // Only one STICKERS request is recorded, so tapping Stars sent none.
        assertEquals(1, Host.backend().requests(Backend.STICKERS).size());

        // The picker opens with a null intent.
        ChooseStickerPackActivity picker = open(ChooseStickerPackActivity.class, null);
        RecyclerView grid = picker.findViewById(R.id.rvStickers);
        View getNew = picker.findViewById(R.id.getNew_Stickers);
        // Hearts and Stars are listed, and the grid shows Hearts' four stickers with the get-new
        // button hidden.
        assertEquals(Arrays.asList("Hearts", "Stars"), shown(picker, R.id.rvStickerPacks, 2));
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(Looping.until(() -> getNew.getVisibility() == View.GONE, 3000));

        tap(picker, R.id.rvStickerPacks, "Stars");
        // Stars has no stickers in the grid, so the get-new button appears.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(Looping.until(() -> getNew.getVisibility() == View.VISIBLE, 3000));
        getNew.performClick();
        // Fetching new stickers must report "3 " plus the sticker_added text and fill the grid
        // with 3 items.
        assertTrue(Looping.until(() -> ShadowToast.showedToast("3 " + picker.getString(R.string.sticker_added)), 10000));
        assertEquals(3, grid.getAdapter().getItemCount());

        picker.findViewById(R.id.btn_sticker_store).performClick();
        Intent toStore = shadowOf(picker).getNextStartedActivityForResult().intent;
        StickerStoreActivity again = open(StickerStoreActivity.class, toStore);
        shown(again, STORE, 3);
        tap(again, STORE, "Balloons");
        // Balloons is added from a store opened by the picker, and the wait lasts until the
        // database holds three downloaded packs.
        assertTrue(Looping.until(() -> Global.database.getDownloadedStickerPacks().size() == 3, 10000));
        again.findViewById(R.id.llBack).performClick();
        // Passing the store's result back makes the picker reload its list, which then shows all
        // three packs.
        shadowOf(picker).receiveResult(toStore, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(Arrays.asList("Balloons", "Hearts", "Stars"), shown(picker, R.id.rvStickerPacks, 3));
    }

    @Test
    public void anEmptyOrFailedAnswerEndsTheWaitAndTheShownStickersStayPickable() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        StickerStoreActivity store = store(home);
        tap(store, STORE, "Hearts");
        assertTrue(Looping.until(() -> Global.database.getStickers(1) != null, 10000));
        String empty = "{\"success\":1,\"result\":[]}";
        // From here on, the sticker answer is a success with an empty result.
        Host.backend().answer(Backend.STICKERS, empty);
        tap(store, STORE, "Stars");
        // An empty answer must still close the progress dialog, and it makes a second STICKERS
        // request.
        assertTrue(Looping.until(() -> !store.progressDialog.isShowing(), 10000));
        assertEquals(2, Host.backend().requests(Backend.STICKERS).size());
        Host.backend().answer(Backend.PACKS, empty);
        StickerStoreActivity emptyStore = open(StickerStoreActivity.class, new Intent(home, StickerStoreActivity.class));
        // An empty pack list must also close the store's dialog. The counts are 2 PACKS requests
        // and 2 STICKERS requests so far.
        assertTrue(Looping.until(() -> !emptyStore.progressDialog.isShowing(), 10000));
        assertEquals(2, Host.backend().requests(Backend.PACKS).size());

        ChooseStickerPackActivity picker = open(ChooseStickerPackActivity.class, null);
        RecyclerView grid = picker.findViewById(R.id.rvStickers);
        assertTrue(Looping.until(() -> { draw(picker); return grid.getChildCount() == 4; }, 10000));
        // Tries a failure answer, text that is not JSON and an empty result. Each "get new" click
        // must end with the dialog hidden.
        for (String answer : new String[]{"{\"success\":0,\"msg\":\"No stickers\"}", "<html>", empty}) {
            Host.backend().answer(Backend.STICKERS, answer);
            picker.findViewById(R.id.getNew_Stickers).performClick();
            assertTrue(answer, Looping.until(() -> !picker.progressDialog.isShowing(), 10000));
        }
        // 2 earlier requests plus 3 here gives 5.
        assertEquals(5, Host.backend().requests(Backend.STICKERS).size());
        grid.getChildAt(1).performClick();
        // After the failed fetches, Hearts' second sticker can still be picked.
        assertEquals(new File(Global.stickersPath + "/.1", "hearts_2.png").getPath(), shadowOf(picker).getResultIntent().getStringExtra("imgPath"));
    }

    /**
     * Sends a down, a move by dx along x, and an up, at 0, 10 and 20 ms. With dx of 0 it is a
     * plain tap.
     */
    private static void touch(View v, float x, float y, float dx) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static void tapIcon(StickerView view, int index) {
        // The view is drawn first, and the icon's x and y are read only after that.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        BitmapStickerIcon icon = view.getIcons().get(index);
        touch(view, icon.getX(), icon.getY(), 0);
    }

    @Test
    public void deleteAndFlipIconsActOnTheSelectedSticker() throws Exception {
        StartApp.startToHome();
        File png = new File(Global.accountPath, "sticker.png");
        // A solid red PNG is used as the sticker.
        write(Color.RED, png, Bitmap.CompressFormat.PNG);
        WallpapersActivity editor = open(WallpapersActivity.class, null);
        StickerView view = editor.findViewById(R.id.sticker_view_new);
        Looping.until(() -> view.getWidth() > 0, 2000);
        // mid is the horizontal centre and size is half of the smaller side. For a 1080x1500 view,
        // mid is 540 and size is 540, so the drag moves by -216 and the later tap lands at x 108.
        float mid = view.getWidth() / 2f, size = Math.min(view.getWidth(), view.getHeight()) / 2f;
        Sticker[] added = new Sticker[2];
        for (int i = 0; i < 2; i++) {
            // Each pass opens the picker from the wallpaper editor and answers it with the red
            // PNG, adding one sticker that becomes the current one.
            shadowOf(editor).receiveResult(pickerRequest(editor), Activity.RESULT_OK, new Intent().putExtra("imgPath", png.getPath()));
            added[i] = view.getCurrentSticker();
            // The first one is dragged left, out from under the second.
            if (i == 0) touch(view, mid, view.getHeight() / 2f, -size * 0.4f);
        }
        assertSame(added[1], view.getCurrentSticker());
        // Icon 2 flips only the selected, second sticker.
        tapIcon(view, 2);
        assertTrue(added[1].isFlipped());
        assertFalse(added[0].isFlipped());

        // The tap at mid - 0.8 * size is left of the centre, where only the dragged first sticker
        // lies, and it selects that one.
        touch(view, mid - size * 0.8f, view.getHeight() / 2f, 0);
        assertSame(added[0], view.getCurrentSticker());
        // Icon 0 removes the selected sticker, leaving one.
        tapIcon(view, 0);
        assertEquals(1, view.getStickerCount());
        // A tap at the centre then selects the remaining second sticker.
        touch(view, mid, view.getHeight() / 2f, 0);
        assertSame(added[1], view.getCurrentSticker());
    }
}
