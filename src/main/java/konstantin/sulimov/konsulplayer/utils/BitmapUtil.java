/*
 * Saves bitmaps as PNG files in the app's private internal storage and reads them back, or reads
 * from a file path when the name contains a slash. Errors are logged and become false or null
 * instead of being thrown.
 */
package konstantin.sulimov.konsulplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class BitmapUtil {

    public static boolean saveImageToInternalStorage(Bitmap image, String fileName, Context context) {
        boolean result = false;
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            boolean compressed = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The result is set only after close succeeds, so a failed close also returns false.
            result = compressed;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
        }
        return result;
    }

    public static Bitmap getImageFromInternalStorage(String fileName, Context context) {
        Bitmap b = null;
        try {
            File f = context.getFileStreamPath(fileName);
            FileInputStream fi = new FileInputStream(f);
            // decodeStream gives null when the file holds no decodable image.
            b = BitmapFactory.decodeStream(fi);
            fi.close();
        } catch (Exception e) {
            Log.e("getThumbnail() on internal storage", e.getMessage());
        }
        return b;
    }

    // Names containing a path separator are read from the file system, plain names from internal storage
    public static Bitmap getImageFromStorage(String posterPath, Context context) {
        Bitmap image;
        // For example, "covers/a.png" goes to decodeFile, while "a.png" is looked up in internal
        // storage.
        if (posterPath.contains("/")) {
            image = BitmapFactory.decodeFile(posterPath);
        } else {
            image = BitmapUtil.getImageFromInternalStorage(posterPath, context);
        }
        return image;
    }
}
