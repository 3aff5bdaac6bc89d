/*
 * Keeps the GCM registration id in default shared preferences with an in-memory copy. It also
 * records whether a registration has ever been saved, and saves a new id only when it differs from
 * the current one. A static helper reads the stored token without needing an instance.
 */
package us.ixbebex.selmenex.rule.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class GoogleCloudMessagingManager {

    /**
     * Static and reassigned by each constructor; every instance reads and writes the same default
     * preferences.
     */
    public static SharedPreferences prefs;
    private String registrationId;

    public GoogleCloudMessagingManager(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        registrationId = prefs.getString(APP_PREF_KEYS.GCM_REGISTRATION_ID + "", "");
    }

    public boolean isFirstTimeRegistration() {

        // Defaults to true until setRegistrationId stores false.
        return prefs.getBoolean(APP_PREF_KEYS.GCM_FIRST_TIME_REGISTRATION_TRIGGERED + "", true);
    }

    public String getRegistrationId() {

        return registrationId;
    }

    public void setRegistrationId(String registrationId) {

        this.registrationId = registrationId;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(APP_PREF_KEYS.GCM_REGISTRATION_ID + "", registrationId);
        editor.putBoolean(APP_PREF_KEYS.GCM_FIRST_TIME_REGISTRATION_TRIGGERED + "", false);
        editor.commit();
    }

    /**
     * stores a new registration that differs from the current registrationId
     */
    public void updateRegistrationIfNecessary(String registrationId) {
        Log.i("m00", "GoogleCloudMessagingManager - setRegistrationId " + registrationId);
        Log.i("m00", "GoogleCloudMessagingManager - this? " + this.registrationId);
        // Null or unchanged ids are ignored, which avoids an unneeded synchronous commit.
        if (registrationId != null && !registrationId.equals(this.registrationId)) {
            setRegistrationId(registrationId);
        }
    }

    public static String getGcmToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null rather than "" when nothing is stored, unlike the constructor's read of the
        // same key.
        return prefs.getString(APP_PREF_KEYS.GCM_REGISTRATION_ID + "", null);
    }
}
