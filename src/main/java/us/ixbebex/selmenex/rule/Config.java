/*
 * Builds absolute paths for an incident's recorded video (.mp4) and audio (.m4a) inside the public
 * DCIM/Camera directory, named by the incident guid, and creates that directory on every lookup.
 */
package us.ixbebex.selmenex.rule;

import android.os.Environment;

import java.io.File;

public class Config {

    public static class Video {

        /**
         * The camera roll, where downloaded streams are saved under the same name.
         */
        private static File getDirectory() {
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // The result of mkdirs is ignored, so an existing directory and one that could not be
            // made look the same here.
            directory.mkdirs();
            return directory;
        }

        public static String getFilename(String guid) {
            // For guid "abc" this gives the absolute path ending in DCIM/Camera/abc.mp4.
            return new File(getDirectory(), guid + ".mp4").getAbsolutePath();
        }

        public static String getAudioFilename(String guid) {
            return new File(getDirectory(), guid + ".m4a").getAbsolutePath();
        }
    }
}
