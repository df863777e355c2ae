// Stand-in for the device's camera app: it answers the MediaStore.ACTION_IMAGE_CAPTURE intent an
// activity started for a result, writing the photo it is handed to the intent's EXTRA_OUTPUT uri
// through the ContentResolver (as the app's FileProvider grants it) and delivering RESULT_OK.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public final class CameraStandIn {
    private CameraStandIn() { }

    /** Takes the capture intent activity started (null if none), writes photo to its output, delivers RESULT_OK. */
    public static Intent capture(Activity activity, File photo) throws Exception {
        Intent request = started(activity);
        if (request == null) return null;
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = activity.getContentResolver().openOutputStream(out)) {
            stream.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        return request;
    }

    /** The capture intent activity started for a result and not yet answered, or null; it is taken off the list. */
    public static Intent started(Activity activity) {
        // Other intents started for a result are also taken off the list and never answered.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) return next.intent;
        return null;
    }
}
