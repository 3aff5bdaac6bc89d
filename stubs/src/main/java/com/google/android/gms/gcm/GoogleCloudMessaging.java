/*
 * Stand-in for Google Cloud Messaging's client (a push service that is not served and needs the
 * Play services app of a device). register gives this app install its registration token: made
 * once and kept in the app's own preferences, as the service keeps one token per install.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String STORE = "gcm-stand-in";
    private static final String TOKEN = "token";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The registration token of this install for the given sender ids. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String token = store.getString(TOKEN, null);
        if (token == null) {
            token = "gcm-" + UUID.randomUUID();
            store.edit().putString(TOKEN, token).commit();
        }
        return token;
    }
}
