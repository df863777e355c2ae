// The README's start: the app as this host runs it. Robolectric plays the device: it creates the
// app's Global, the stand-in backend is started and the app pointed at it (Host), the user grants
// the storage and internet permissions, SplashActivity runs and hands on to the home screen, whose
// picture is saved to target/start-home.png and whose texts are printed.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenveno.farmerinstadp.AgreementActivity;
import com.fenveno.farmerinstadp.Global;
import com.fenveno.farmerinstadp.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the app as a user does, with the backend, and returns the home screen it opens. */
    public static AgreementActivity startToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (home == null) home = shadowOf(splash).getNextStartedActivity();
            if (home != null && Global.database.getMultiApps(0) != null) break;
            Thread.sleep(20);
        }
        if (home == null) throw new AssertionError("SplashActivity did not open the home screen");
        return Robolectric.buildActivity(AgreementActivity.class, home).setup().get();
    }

    @After
    public void stopBackend() {
        Host.stop();
    }

    @Test
    public void start() throws Exception {
        AgreementActivity home = startToHome();
        View root = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start-home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + home.getClass().getSimpleName() + ", picture: " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
