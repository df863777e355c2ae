package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import androidx.recyclerview.widget.RecyclerView;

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

import standin.CameraStandIn;
import standin.FontProvider;
import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
    @After
    public void stop() {
        Host.stop();
    }

    /** The next activity from started, skipping those started for a result. */
    private static Intent next(Activity from) {
        Intent[] n = new Intent[1];
        assertTrue(Looping.until(() -> (n[0] = shadowOf(from).getNextStartedActivity()) != null
                && n[0].getComponent() != null && !n[0].getComponent().getClassName().equals(TextActivity.class.getName()), 10000));
        return n[0];
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Pixels of b near colour c. */
    private static int count(Bitmap b, int c) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                        + Math.abs(Color.blue(p) - Color.blue(c)) < 80) n++;
            }
        return n;
    }

    /** In the colour dialog just shown, taps the swatch (row, column) and presses OK; returns its colour. */
    private static int pickColour(int row, int column) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        View swatch = ((ViewGroup) picker.getChildAt(1 + row)).getChildAt(column);
        swatch.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColorDrawable) swatch.getBackground()).getColor();
    }

    /** In TextActivity: types s, picks family n (if not picked yet) in the gallery and waits for its typeface. */
    private static TextActivity write(Intent start, String s, int family) {
        TextActivity text = Robolectric.buildActivity(TextActivity.class, start).setup().get();
        EditText field = text.findViewById(R.id.tvw);
        Gallery gallery = text.findViewById(R.id.fontGalley);
        assertTrue(Looping.until(() -> field.getTypeface() == text.typeface && text.typeface != null, 5000));
        Typeface before = field.getTypeface();
        if (gallery.getSelectedItemPosition() != family) {
            gallery.setSelection(family);
            assertTrue(Looping.until(() -> field.getTypeface() != before, 5000));
        }
        field.setText(s);
        return text;
    }

    private static Intent apply(TextActivity text) {
        text.findViewById(R.id.btnApply).performClick();
        assertTrue(text.isFinishing());
        return shadowOf(text).getResultIntent();
    }

    /** From the README's start: the home entry, then the first category. */
    private static <T extends Activity> T categoryFromHome(int entry, Class<T> screen) throws Exception {
        AgreementActivity home = StartApp.startToHome();
        home.findViewById(entry).performClick();
        PackageSelectionActivity packages = Robolectric.buildActivity(PackageSelectionActivity.class, next(home)).setup().get();
        RecyclerView categories = packages.findViewById(R.id.recycler_view_special_package);
        Looping.until(() -> categories.getChildCount() > 0, 3000);
        categories.getChildAt(0).performClick();
        return Robolectric.buildActivity(screen, next(packages)).setup().get();
    }

    @Test
    public void applyReturnsTheTextFontAndColourAndClearReturnsNothing() throws Exception {
        Host.start(RuntimeEnvironment.getApplication());
        TextActivity text = write(null, "Hello", 3);
        text.findViewById(R.id.btnColor).performClick();
        int colour = pickColour(4, 4);
        Intent result = apply(text);
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertEquals("Hello", result.getStringExtra("text"));
        assertEquals(3, result.getIntExtra("textTypeface", -1));
        assertEquals(colour, result.getIntExtra("textColor", 0));
        for (String blank : new String[]{"", "  \n "})
            assertEquals(text.getString(R.string.enter_text), apply(write(null, blank, 1)).getStringExtra("text"));
        text = write(null, "Hello", 1);
        text.findViewById(R.id.btnClear).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertNull(shadowOf(text).getResultIntent());
    }

    @Test
    public void thePhotoEditorsTextAppearsInTheSavedImageInTheChosenColour() throws Exception {
        FramesSelectionActivity selection = categoryFromHome(R.id.llPhotoEditor, FramesSelectionActivity.class);
        RecyclerView frames = selection.findViewById(R.id.recycler_view_frames);
        File folder = new File(Global.framesPath + "/." + AppConfig.packageId);
        assertTrue(Looping.until(() -> { draw(selection.getWindow().getDecorView());
            return folder.list() != null && folder.list().length >= frames.getAdapter().getItemCount(); }, 10000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        frames.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap grey = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CameraStandIn.capture(selection, photo);
        FramesActivity editor = Robolectric.buildActivity(FramesActivity.class, next(selection)).setup().get();

        ConnectivityManager cm = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        editor.findViewById(R.id.text).performClick();
        assertEquals(editor.getString(R.string.no_internet_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.llTextOptions).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        editor.findViewById(R.id.text).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llTextOptions).getVisibility());

        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        for (int button : new int[]{R.id.btnTextColor, R.id.btnFontStyle}) {
            ShadowToast.reset();
            editor.findViewById(button).performClick();
            assertEquals("Select Text", ShadowToast.getTextOfLatestToast());
        }
        editor.findViewById(R.id.btnTextAdd).performClick();
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        TextActivity text = write(started, "Hello", 1);
        text.findViewById(R.id.btnColor).performClick();
        int colour = pickColour(4, 4);
        AppConfig.gradientShader = null;
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, apply(text));
        assertTrue(Looping.until(() -> stickers.getStickerCount() == 1, 5000));

        editor.findViewById(R.id.save).performClick();
        Intent share = next(editor);
        File saved = new File(Environment.getExternalStorageDirectory() + "/" + editor.getString(R.string.app_name),
                share.getStringExtra("ImagePath"));
        assertTrue(count(BitmapFactory.decodeFile(saved.getAbsolutePath()), colour) > 200);
    }

    @Test
    public void theWallpaperEditorRecoloursAndRefontsTheSelectedTextAndAddsNothingForAnUnservedFamily() throws Exception {
        WallpaperSelectionActivity selection = categoryFromHome(R.id.llWallpapers, WallpaperSelectionActivity.class);
        RecyclerView frames = selection.findViewById(R.id.recycler_view_frames);
        assertTrue(Looping.until(() -> { draw(selection.getWindow().getDecorView()); return frames.getChildCount() > 0; }, 10000));
        frames.getChildAt(0).performClick();
        WallpapersActivity editor = Robolectric.buildActivity(WallpapersActivity.class, next(selection)).setup().get();
        StickerView stickers = editor.findViewById(R.id.sticker_view_new);
        View area = editor.findViewById(R.id.galleryImageLayout);

        AppConfig.gradientShader = new LinearGradient(0, 0, 1, 0, Color.MAGENTA, Color.MAGENTA, Shader.TileMode.CLAMP);
        editor.findViewById(R.id.btnTextAdd).performClick();
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, apply(write(started, "Hello", 0)));
        assertTrue(Looping.until(() -> stickers.getStickerCount() == 1, 5000));
        assertTrue(count(draw(area), Color.MAGENTA) > 200);

        editor.findViewById(R.id.btnTextColor).performClick();
        int colour = pickColour(4, 4);
        Bitmap recoloured = draw(area);
        assertNull(AppConfig.gradientShader);
        assertEquals(0, count(recoloured, Color.MAGENTA));
        assertTrue(count(recoloured, colour) > 200);

        editor.findViewById(R.id.btnFontStyle).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llFontStyle).getVisibility());
        Looping.until(() -> false, 500);
        Typeface before = editor.typeface;
        ((Gallery) editor.findViewById(R.id.fontGalley)).setSelection(3);
        assertTrue(Looping.until(() -> editor.typeface != before, 5000));
        assertTrue(count(draw(area), colour) != count(recoloured, colour));

        FontProvider.withdraw("Pacifico");
        ShadowToast.reset();
        editor.findViewById(R.id.btnTextAdd).performClick();
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("text", "Hi").putExtra("textTypeface", 2).putExtra("textColor", colour);
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
        assertTrue(Looping.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(editor.getString(R.string.request_failed, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stickers.getStickerCount());
    }
}
