/*
 * Stores and reads UTF-8 text files by name in the app's private internal storage, and copies
 * streams into files. Failures are logged through Timber, not thrown: saving gives up quietly,
 * reading returns null and copying returns false. A caller therefore gets the same null for a
 * missing file as for an unreadable one.
 */
package us.ixbebex.selmenex.shared.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Files in the app's internal storage, and copies of streams.
 */
public class FileUtils {

    public static void saveInternalString(Context context, String content, String name) {
        try {
            // MODE_PRIVATE replaces any file of that name, so each save overwrites instead of
            // appending.
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Timber.e(e, "saving %s", name);
        }
    }

    /** The file's text, or null when there is no such file. */
    public static String openInternalString(Context context, String name) {
        File file = context.getFileStreamPath(name);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            // The buffer is sized to the file. The loop keeps reading because one read may return
            // fewer bytes than asked; it stops at the buffer's end or at end of stream, and read
            // counts the bytes actually filled.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) != -1; ) {
                read += n;
            }
            in.close();
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            Timber.e(e, "reading %s", name);
            return null;
        }
    }

    /** Copies the stream into the file and closes the stream; returns false when that fails. */
    public static boolean copyFileForTransfer(InputStream in, File target) {
        try {
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only
            // the n bytes each read filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            Timber.e(e, "copying to %s", target);
            return false;
        }
    }
}
