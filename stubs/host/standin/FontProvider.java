// Stand-in for the host's downloadable-font provider (authority com.google.android.gms.fonts in the
// package com.google.android.gms): the package is installed signed with the certificate the app
// trusts (com_google_android_gms_fonts_certs), and each family of family_names is served as a copy,
// under the family's name, of a DejaVu font this machine has. It answers FontsContract's query
// ("query = ?" with "name=<family>") with one row per served family, none for others, and opens the files.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.fenveno.farmerinstadp.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FontProvider extends ContentProvider {
    public static final String AUTHORITY = "com.google.android.gms.fonts", PACKAGE = "com.google.android.gms";
    private static final String[] SOURCES = {"DejaVuSans.ttf", "DejaVuSerif-Bold.ttf", "DejaVuSerif.ttf",
            "DejaVuSansMono.ttf", "DejaVuSans-Bold.ttf", "DejaVuSansMono-Bold.ttf"};
    private static final List<String> families = new ArrayList<>();
    private static final List<File> files = new ArrayList<>();

    /** Installs the provider's package and the provider, serving every family of family_names. */
    static void register(Application app) throws IOException {
        Resources res = app.getResources();
        File dir = new File(app.getCacheDir(), "host-fonts");
        dir.mkdirs();
        families.clear();
        files.clear();
        for (String family : res.getStringArray(R.array.family_names)) {
            File copy = new File(dir, family + ".ttf");
            // The file is a DejaVu font chosen by its position in family_names, not the family it
            // is named after.
            Files.copy(new File("/usr/share/fonts/truetype/dejavu", SOURCES[files.size() % SOURCES.length]).toPath(),
                    copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            families.add(family);
            files.add(copy);
        }
        TypedArray certs = res.obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        String cert = res.getStringArray(certs.getResourceId(0, 0))[0];
        certs.recycle();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(FontProvider.class, AUTHORITY);
    }

    /** Stops serving the family: its queries get no rows from now on. */
    public static void withdraw(String family) {
        families.set(families.indexOf(family), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String name = null;
        for (String part : args[0].split("&"))
            if (part.startsWith("name=")) name = part.substring(5);
        int n = name == null ? -1 : families.indexOf(name);
        if (n < 0) return cursor;
        MatrixCursor.RowBuilder row = cursor.newRow();
        // Every family reports weight 400 and upright, whatever the query asked; only the name=
        // part of it is read.
        row.add("_id", n + 1).add("file_id", n + 1).add("font_ttc_index", 0).add("font_variation_settings", null)
                .add("font_weight", 400).add("font_italic", 0).add("result_code", 0);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int n = (int) ContentUris.parseId(uri) - 1;
        if (n < 0 || n >= files.size() || families.get(n) == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(files.get(n), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only");
    }
}
