package us.ixbebex.selmenex.shared.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** Debug helpers. */
public class Ezpz {

    /** Logs each extra of the intent under the given tag. */
    public static void showBundle(Intent intent, String tag) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(tag, "no extras");
            return;
        }
        for (String key : extras.keySet()) {
            Log.d(tag, key + " = " + extras.get(key));
        }
    }
}
