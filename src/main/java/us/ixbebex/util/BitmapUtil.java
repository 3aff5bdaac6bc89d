/*
 * Saves bitmaps as PNG files; an I/O failure is logged and reported as false.
 */
package us.ixbebex.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Writes the bitmap as a PNG file; returns whether it was written. */
    public static boolean saveBitmapToPng(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // PNG is lossless, so the quality of 100 is ignored. The inner finally closes the
                // stream even when compress throws, and the result returned is compress's own.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(BitmapUtil.class.getSimpleName(), "saving " + path, e);
            return false;
        }
    }
}
