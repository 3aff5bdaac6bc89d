/*
 * Manages a C2DM push registration id. register sends a REGISTER intent to the platform service
 * only when no id is cached in memory or stored in default shared preferences. storeRegistrationId
 * records an id in both of those places, and unregister sends an UNREGISTER intent. The cached id
 * is a static field, so every instance of this class sees the same value.
 */
package us.ixbebex.selmenex.rule.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

public class C2dmRegistrationUtils {
    public static final int NOTIFICATION_ID_LISTEN_IS_ON = 1000;
    public static final String DEVICE_REGISTRATION_KEY = "device_registration_id";
    /**
     * An empty string means no id is known, and register tests the length rather than null.
     */
    private static String DEVICE_REGISTRATION_ID = "";

    public void register(Context context) {
        Timber.d("register called: %s", DEVICE_REGISTRATION_ID);
        // The lookup goes to memory first and then to preferences, and a network registration
        // starts only when both are empty.
        if (DEVICE_REGISTRATION_ID.length() <= 0) {
            DEVICE_REGISTRATION_ID = getStoredRegistrationId(context);
            Timber.d("register prefs? %s", DEVICE_REGISTRATION_ID);

            if (DEVICE_REGISTRATION_ID.length() <= 0) {
                Timber.d("register with server");
                Intent c2dmIntent = new Intent("com.google.android.c2dm.intent.REGISTER");

                //put an empty PendingIntent that identifies this app
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 0, new Intent(), 0);

                c2dmIntent.putExtra("app", pendingIntent);
                c2dmIntent.putExtra(("sender"), "push-sender@example.com");

                // startService returns no id, so the id that comes back has to be passed to
                // storeRegistrationId by whatever receives the response.
                context.startService(c2dmIntent);
            }
        }
    }

    public void unregister(Context context) {
        Timber.d("unregister called");
        Intent c2dmIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");

        //put an empty PendingIntent that identifies this app
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, new Intent(), 0);

        c2dmIntent.putExtra("app", pendingIntent);
        context.startService(c2dmIntent);
    }

    public void storeRegistrationId(Context context, String registrationId) {
        DEVICE_REGISTRATION_ID = registrationId;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(DEVICE_REGISTRATION_KEY, registrationId);
        // commit writes synchronously, so the id is saved to preferences before the method
        // returns.
        prefsEditor.commit();
        Timber.d("registration id is %s", DEVICE_REGISTRATION_ID);
    }

    public String getDeviceRegistrationId() {
        return DEVICE_REGISTRATION_ID;
    }

    private String getStoredRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_REGISTRATION_KEY, "");
    }
}
