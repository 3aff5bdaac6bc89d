/*
 * Reads and writes whole text files, reads assets, and builds file Uris in the cache. readFile and
 * readAsset both go through readAll, which returns everything a Scanner can read as one token.
 */
package us.ixbebex.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Scanner;

public class IoUtil {

    /** A file Uri in the app's (external, else internal) cache, for a camera or a saved image to write. */
    public static Uri generateTemporaryFileUri(String fileName, Context context) {
        // getExternalCacheDir returns null when external storage is not available, so the internal
        // cache is the fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return Uri.fromFile(new File(dir, fileName));
    }

    public static String readFile(String path) throws FileNotFoundException {
        return readAll(new Scanner(new File(path), "UTF-8"));
    }

    public static String readAsset(String path, Context context) throws IOException {
        InputStream inputStream = context.getAssets().open(path);
        try {
            return readAll(new Scanner(inputStream, "UTF-8"));
        } finally {
            inputStream.close();
        }
    }

    public static void writeFile(String path, String content) throws FileNotFoundException {
        // PrintWriter(String) creates the file, or replaces an existing one, and writes with the
        // platform's default charset.
        PrintWriter writer = new PrintWriter(path);
        writer.write(content);
        writer.close();
    }

    private static String readAll(Scanner scanner) {
        try {
            // The \A delimiter matches only at the start of input, so the next token is the whole
            // input. An empty input has no token and gives "".
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            scanner.close();
        }
    }
}
