// Stand-in for the machine the app runs on: the one helper that points the running app at this
// host instead of its hidden server. It starts the stand-in Backend, then sets Global's cipher to
// the stand-in key and Global's URLs and folder as Global.onCreate computes them (decrypting the
// hidden endpoint strings), and registers the other host stand-ins. Used by tests and the start alike.
package standin;

import android.app.Application;
import android.content.res.Resources;

import androidx.core.content.FileProvider;

import com.fenveno.farmerinstadp.Global;
import com.fenveno.farmerinstadp.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.db.AesHexDecryptor;

public final class Host {
    private static Backend backend;

    private Host() { }

    /** Call after the Application is created (its onCreate has run). Stops a backend left running. */
    public static Backend start(Application app) throws Exception {
        stop();
        freshProcess();
        Resources res = app.getResources();
        backend = new Backend(new File("stubs/backend").getAbsoluteFile(), res.getString(R.string.folder));

        Global.cipher = new AesHexDecryptor(Backend.IV, Backend.KEY);
        Global.baseUrl = backend.baseUrl().trim();
        Global.framesUrl = Global.baseUrl + path(res, R.string.lsr_frm);
        Global.packagesUrl = Global.baseUrl + path(res, R.string.stkr_pkg);
        Global.packageFramesUrl = Global.baseUrl + path(res, R.string.stkr_pkg_frm);
        Global.folderName = res.getString(R.string.folder);

        // Other host stand-ins (font provider, camera, media store) are registered here.
        FontProvider.register(app);
        MediaStoreStandIn.register();

        return backend;
    }

    /**
     * Robolectric runs every test in one JVM, where a device starts each run in a new process: the
     * app's own statics that outlive its onCreate, and FileProvider's cache of roots under the last
     * test's external storage, are cleared as a new process would have them.
     */
    private static void freshProcess() throws Exception {
        Global.lastUpdateTime = "";
        Global.cachedApps = new ArrayList<>();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The backend started last, or null. */
    public static Backend backend() {
        return backend;
    }

    public static void stop() {
        if (backend != null) backend.stop();
        backend = null;
    }

    private static String path(Resources res, int id) throws Exception {
        return new String(Global.cipher.decrypt(res.getString(id))).trim();
    }
}
