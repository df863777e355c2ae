/*
 * Groups three stateless helpers: a static lookup of a placement id through Global.database, a
 * left-right mirror of a Bitmap, and a listing of .webp file names in one directory.
 */
package app.db;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.fenveno.farmerinstadp.Global;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class AdIdResolver {
    static public String lookupName(String value){
        // returns an empty string when no label is stored for the given key
        PlacementInfo adInfo = Global.database.getPlacement(value);
        String label = (adInfo != null && !adInfo.getPlacementId().equalsIgnoreCase("") ? adInfo.getPlacementId() : "");
        // The blank check runs before trimming, so an id made only of spaces passes it and still
        // comes back as an empty string.
        return label.trim();
    }

    public Bitmap flipHorizontally(Bitmap source) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors each row while keeping width and height. With width 100, column
        // 0 ends at column 99.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Names of the .webp files in the given directory, sorted in reverse order.
     * The directory is created if it does not exist.
     */
    public String[] listWebpFiles(String path) {
        Collection<String> results = new HashSet<String>();
        if (path != null) {
            File sdcardFile = new File(path);
            if(!sdcardFile.exists()) sdcardFile.mkdir();
            if(sdcardFile.exists()) {
                File[] filteredFiles = sdcardFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File sdcardFile, String filename) {
                        return filename.endsWith(".webp");
                    }
                });
                if (filteredFiles != null) {
                    for(File file : filteredFiles){
                        results.add(file.getName());
                    }
                    String[] output = results.toArray(new String[results.size()]);
                    // The result is the reverse of natural String order, for example b.webp,
                    // a.webp, 2.webp, 10.webp, because characters are compared one by one.
                    Arrays.sort(output, Collections.reverseOrder());
                    return output;
                }
            }
        }
        // This is reached for a null path, a directory mkdir could not create (it makes no missing
        // parents), or a null listFiles result. An empty directory gives an empty array instead.
        return null;
    }
}
