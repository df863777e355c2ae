// Stand-in for the device's media store and gallery app: a ContentProvider for the authority
// "media" whose image uris answer a query for MediaStore.Images.Media.DATA ("_data") with the
// image's absolute path, and a gallery that answers an ACTION_PICK with such a uri. Registered by
// Host.start under Robolectric.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private static MediaStoreStandIn current;
    private final List<String> paths = new ArrayList<>();

    /** Installs a fresh, empty media store for the authority "media". */
    public static void register() {
        current = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Adds an image file; returns its uri, content://media/external/images/media/ID. */
    public static Uri add(File image) {
        current.paths.add(image.getAbsolutePath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, current.paths.size());
    }

    /** The gallery: takes the ACTION_PICK intent activity started (null if none) and delivers RESULT_OK with image's uri. */
    public static Intent pick(Activity activity, File image) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (Intent.ACTION_PICK.equals(next.intent.getAction())) {
                shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(add(image)));
                return next.intent;
            }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // With no projection, only _id and _data come back; the device's media store returns all
        // its columns.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > paths.size()) return cursor;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
            row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? paths.get((int) id - 1)
                    : MediaStore.Images.Media._ID.equals(columns[i]) ? id : null;
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /**
     * Inserts throw, and the deletes and updates below change nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
