package us.ixbebex.selmenex.shared.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.aclu.mobile.justice.ne.R;

import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

/**
 * Centralized location for custom settings, things that would need to be changed that determine features,
 * variable values, etc.
 */
public class CustomSettings {

    public static final double INCIDENT_ALERT_DISTANCE_KM = 1.0;

    public static final long INCIDENT_NOTIFICATION_EXPIRATION = 3600000L;

    /**
     * The platform the app is running on.
     */
    public static final String PLATFORM = "android-1001";

    public static final int PUSH_LIMIT = 100;

    private static String app_id = null;

    public int waitBeforeSendNextEmail() {
        return 10 * 60 * 1000;
    }              // 10 minutes


    /**
     * Determines if a confirmation notification is shown after a video is sent.
     */
    public static final boolean SHOW_CONFIRMATION_NOTIFICATION_AFTER_VIDEO_SEND = true;

    /**
     * Determines if app should save it's JSON file
     */
    public static boolean saveJson() {
        return isAppId(CustomSettings.Y_STOP);
    }

    /**
     * Gets the bucket name which holds the JSON data
     */
    public static String getJsonS3Domain() {
        return "us.ixbebex.ystop.json";
    }

    /**
     * The app id for Y-Stop
     */
    public static final String Y_STOP = "y-stop";

    /**
     * Determines if app should upload it's location
     */
    public static boolean broadcastLocation(Context c) {
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(c);
        return app_preferences.getBoolean("" + PreferenceKeys.BROADCAST_LOCATION, false);
    }

    /**
     * Returns true if the given id matches the app_id held in this class.
     *
     * @param compare_id The app id to compare to the one in this class
     */
    public static boolean isAppId(String compare_id) {
        return app_id.equals(compare_id);
    }

    public static void setupAppId(Context context) {
        if (app_id == null) {
            app_id = context.getString(R.string.app_id);
        }
    }

    /**
     * Must be set up with setupAppId first.
     *
     * @return The app_id for the current application we are in
     */
    public static String getAppId() {
        return app_id;
    }

    public static String getGcmApplicationName(Context context) {
        return context.getString(R.string.app_gcm_app_name);
    }

    public static String getServerAPIKey(Context context) {
        return context.getString(R.string.app_server_api_key);
    }

    public static String getProjectId(Context context) {
        return context.getString(R.string.app_project_id);
    }

    /**
     * Returns 1 if "HIGH" is present. Otherwise returns 0.
     */
    public static int getVideoQuality(Context context) {
        String video_quality_as_string = context.getString(R.string.app_video_quality);
        int video_quality = 0;
        if (video_quality_as_string != null) {
            if (video_quality_as_string.equals("HIGH")) {
                video_quality = 1;
            }
        }
        return video_quality;
    }

    /**
     * Return ARN for SNS Topic based on app id.
     */
    public static String getTopicArn(Context c) {
        String retval = c.getString(R.string.app_topic_arn);
        String app_id = c.getString(R.string.app_id);

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(c);
        String home_region = app_preferences.getString("" + PreferenceKeys.USER_HOME_REGION, "unknown");

        if (app_id.equals("aclu-ca")) {
            if (c != null) {
                if (home_region.startsWith("Nor")) {
                    retval += "_nocal";
                } else if (home_region.contains("San Diego")) {
                    retval += "_sandi";
                } else {
                    retval += "_socal";
                }
            } else {
                retval += "_socal";
            }
        } else if (app_id.equals("latino-justice-voto")) {
            if (c != null) {
                if (home_region.startsWith("New")) {
                    retval += "_ny";
                } else if (home_region.contains("Georgia")) {
                    retval += "_ga";
                } else {
                    retval += "_fl";
                }
            }
        }
        return retval;
    }


}
