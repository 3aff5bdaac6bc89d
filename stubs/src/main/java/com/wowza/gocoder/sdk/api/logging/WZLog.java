/*
 * Stand-in for the streaming SDK's logger, which can't be had: writes to the Android log.
 */
package com.wowza.gocoder.sdk.api.logging;

import android.util.Log;

public class WZLog {

    private static final String TAG = "WZLog";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
