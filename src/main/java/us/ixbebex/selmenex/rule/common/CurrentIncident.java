/*
 * Holds the one in-progress incident for the app as a lazily created singleton: its id, time,
 * location, video flags, video length and the report answers collected from a journey screen. Most
 * setters write the value to default shared preferences as well as to the field, so init can
 * restore the incident after the process restarts. reset and videoReset start a new incident id,
 * and getGuid and getIncidentTime create their values on demand. toIncidentItem packs everything
 * into an IncidentItemV2, with contact details filled in from saved user settings, and static
 * helpers post notifications and ask the media scanner to index a file.
 */
package us.ixbebex.selmenex.rule.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import us.ixbebex.selmenex.rule.Config;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.IncidentItemV2;
import us.ixbebex.selmenex.rule.enums.PostIncidentApiKey;
import us.ixbebex.selmenex.shared.enums.PushNotificationType;
import us.ixbebex.selmenex.shared.location.GeoLocation;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.selmenex.shared.util.StringUtils;
import us.ixbebex.util.journey.fragment.JourneyFragment;

public class CurrentIncident {

    /**
     * The single shared instance, built on the first getInstance call.
     */
    private static CurrentIncident _currentIncident;
    private String mCurrentIncidentId = null;
    /**
     * Zero means no time has been set yet, and getIncidentTime replaces a zero with the current
     * time.
     */
    private long mCurrentIncidentTime = 0;
    private boolean mCurrentIncidentHasVideo = false;
    private boolean mSentVideo = false;
    private boolean mDeleteVideoAfterSend = false;
    /**
     * Static, and true once a location has been stored with fromRecord set. While it is true,
     * setCurrentLocationIfNeeded cannot overwrite that location, until reset clears the flag.
     */
    static private boolean mCurrentIncidentLocationWasFromRecord = false;
    /**
     * Zero in a coordinate is read as "no location" by addVideo and by the fallback getters.
     */
    private double mCurrentLatitude = 0;
    private double mCurrentLongitude = 0;
    /**
     * Boxed and static, and filled only by init from string resources; the fallback getters unbox
     * them.
     */
    private static Double mFallbackLatitude;
    private static Double mFallbackLongitude;
    /**
     * Answers from the journey screen, keyed by answer key, and replaced as a whole by
     * parseJourneyIntent.
     */
    private Map<String, String> mReportData;
    private long mVideoLength = 0;

    private CurrentIncident() {
    }

    public static CurrentIncident getInstance() {
        if (_currentIncident == null) {
            _currentIncident = new CurrentIncident();
        }
        return _currentIncident;
    }

    // Init the current incident by pulling in values from shared prefs if available
    public void init(Context context) {
        // Stored values restore the last incident, and each default matches the value reset would
        // give the field.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        mCurrentIncidentId = prefs.getString(PreferenceKeys.CURRENT_INCIDENT_ID.name(), null);
        mCurrentIncidentTime = prefs.getLong(PreferenceKeys.CURRENT_INCIDENT_TIME.name(), 0);
        mCurrentIncidentLocationWasFromRecord = prefs.getBoolean(PreferenceKeys.CURRENT_INCIDENT_LOCATION_WAS_FROM_RECORD.name(), false);
        mCurrentIncidentHasVideo = prefs.getBoolean(PreferenceKeys.CURRENT_INCIDENT_HAS_VIDEO.name(), false);
        mSentVideo = prefs.getBoolean(PreferenceKeys.SENT_VIDEO.name(), false);
        mDeleteVideoAfterSend = prefs.getBoolean(PreferenceKeys.DELETE_VIDEO_AFTER_SEND.name(), false);
        // Coordinates are saved as strings, so they are parsed back to doubles here; a missing key
        // yields "0" and so 0.0.
        mCurrentLatitude = Double.parseDouble(prefs.getString(PreferenceKeys.CURRENT_INCIDENT_LATITUDE.name(), "0"));
        mCurrentLongitude = Double.parseDouble(prefs.getString(PreferenceKeys.CURRENT_INCIDENT_LONGITUDE.name(), "0"));
        // Report answers are not persisted, so after init they always start empty.
        mReportData = new HashMap<>();
        mVideoLength = prefs.getLong(PreferenceKeys.CURRENT_VIDEO_LENGTH.name(), 0);
        // The fallbacks are reloaded from resources on every init and must parse as decimal
        // numbers, or Double.parseDouble throws.
        mFallbackLatitude = Double.parseDouble(context.getString(R.string.app_latitude));
        mFallbackLongitude = Double.parseDouble(context.getString(R.string.app_longitude));
    }

    public void reset(Context context) {
        // A fresh UUID marks a new incident. Every field returns to its unset value, and the whole
        // set is written back so a later init sees the same blank incident.
        mCurrentIncidentId = StringUtils.generateUuid();
        mCurrentIncidentTime = 0;
        mCurrentIncidentLocationWasFromRecord = false;
        mCurrentIncidentHasVideo = false;
        mSentVideo = false;
        mDeleteVideoAfterSend = false;
        mCurrentLatitude = 0;
        mCurrentLongitude = 0;
        mReportData = new HashMap<>();
        mVideoLength = 0;
        // apply saves in the background, so right after this call the in-memory fields are the
        // values to rely on.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PreferenceKeys.CURRENT_INCIDENT_ID.name(), mCurrentIncidentId)
                .putLong(PreferenceKeys.CURRENT_INCIDENT_TIME.name(), mCurrentIncidentTime)
                .putBoolean(PreferenceKeys.CURRENT_INCIDENT_LOCATION_WAS_FROM_RECORD.name(), mCurrentIncidentLocationWasFromRecord)
                .putBoolean(PreferenceKeys.CURRENT_INCIDENT_HAS_VIDEO.name(), mCurrentIncidentHasVideo)
                .putBoolean(PreferenceKeys.SENT_VIDEO.name(), mSentVideo)
                .putBoolean(PreferenceKeys.DELETE_VIDEO_AFTER_SEND.name(), mDeleteVideoAfterSend)
                .putString(PreferenceKeys.CURRENT_INCIDENT_LATITUDE.name(), mCurrentLatitude + "")
                .putString(PreferenceKeys.CURRENT_INCIDENT_LONGITUDE.name(), mCurrentLongitude + "")
                .putLong(PreferenceKeys.CURRENT_VIDEO_LENGTH.name(), mVideoLength)
                .apply();
    }

    public void videoReset(Context context) {
        // Starts a new incident id for a new video but keeps the report answers and the
        // record-location flag, and sets the time to now rather than zero.
        mCurrentLatitude = 0;
        mCurrentLongitude = 0;
        mCurrentIncidentId = StringUtils.generateUuid();
        mCurrentIncidentHasVideo = false;
        mSentVideo = false;
        mDeleteVideoAfterSend = false;
        mVideoLength = 0;
        // Passing true forces the time to the current clock and persists it.
        getIncidentTime(true, context);
        // Only the id, time, video flags and video length are written here.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PreferenceKeys.CURRENT_INCIDENT_ID + "", mCurrentIncidentId)
                .putLong(PreferenceKeys.CURRENT_INCIDENT_TIME + "", mCurrentIncidentTime)
                .putBoolean(PreferenceKeys.CURRENT_INCIDENT_HAS_VIDEO.name(), mCurrentIncidentHasVideo)
                .putBoolean(PreferenceKeys.SENT_VIDEO.name(), mSentVideo)
                .putBoolean(PreferenceKeys.DELETE_VIDEO_AFTER_SEND.name(), mDeleteVideoAfterSend)
                .putLong(PreferenceKeys.CURRENT_VIDEO_LENGTH.name(), mVideoLength)
                .apply();
    }

    public String getGuid(Context context) {
        // A null or empty id is reloaded from preferences, and the stored time is reloaded with it
        // so the id and time stay paired.
        if (mCurrentIncidentId == null || mCurrentIncidentId.length() == 0) {
            mCurrentIncidentId = PreferenceManager.getDefaultSharedPreferences(context).getString(PreferenceKeys.CURRENT_INCIDENT_ID.name(), "");
            mCurrentIncidentTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PreferenceKeys.CURRENT_INCIDENT_TIME.name(), 0);

            // If still empty, reset - otherwise return what we have now
            if (mCurrentIncidentId.length() == 0) {
                reset(context);
            }
        }

        return mCurrentIncidentId;
    }

    public long getIncidentTime(boolean resetTime, Context context) {
        // Example: with the time at 0 and resetTime false, the first call stores now. Later calls
        // return that same value until resetTime is true or reset sets the time back to 0.
        if (resetTime || mCurrentIncidentTime == 0) {
            mCurrentIncidentTime = System.currentTimeMillis();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putLong(PreferenceKeys.CURRENT_INCIDENT_TIME.name(), mCurrentIncidentTime)
                    .apply();
        }
        return mCurrentIncidentTime;
    }
    
    public double getLatitude() {
        return mCurrentLatitude;
    }

    public double getLatitudeWithFallback() {
        // A coordinate of exactly 0 counts as unknown, so the configured app location loaded by
        // init is returned instead; init must have run first, because the static starts out null.
        return mCurrentLatitude != 0 ? mCurrentLatitude : mFallbackLatitude;
    }

    public double getLongitude() {
        return mCurrentLongitude;
    }

    public double getLongitudeWithFallback() {
        return mCurrentLongitude != 0 ? mCurrentLongitude : mFallbackLongitude;
    }

    public void setLatLong(double lat, double lng) {
        // Sets memory only; setIncidentLocation is the path that also persists the location.
        mCurrentLatitude = lat;
        mCurrentLongitude = lng;
    }

    public void setCurrentLocationIfNeeded(Context context, Location location) {
        Log.d("m00","setCurrentLocationIfNeeded");
        // Live location updates are ignored once a location has been fixed from a record.
        if (!mCurrentIncidentLocationWasFromRecord) {
            setIncidentLocation(context, location, false);
        }
    }

    public void setIncidentLocation(Context context, Location location, boolean fromRecord) {
        // A null location leaves both the stored and the in-memory coordinates unchanged.
        if (location != null) {

            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(PreferenceKeys.CURRENT_INCIDENT_LATITUDE.name(), location.getLatitude() + "")
                    .putString(PreferenceKeys.CURRENT_INCIDENT_LONGITUDE.name(), location.getLongitude() + "")
                    .putBoolean(PreferenceKeys.CURRENT_INCIDENT_LOCATION_WAS_FROM_RECORD.name(), fromRecord)
                    .apply();

            setLatLong(location.getLatitude(), location.getLongitude());
        }
    }

    public void setVideoLength(Context context, long length) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PreferenceKeys.CURRENT_VIDEO_LENGTH.name(), length)
                .apply();
        mVideoLength = length;
    }

    public String getFilename(Context context) {
        // Both file names derive from getGuid, so they change whenever the incident id changes,
        // and calling them may create an id.
        return Config.Video.getFilename(getGuid(context));
    }

    public String getAudioFilename(Context context) {
        return Config.Video.getAudioFilename(getGuid(context));
    }

    public void parseJourneyIntent(Intent data, Context context) {
        // Reads the journey result: each path item's answers bundle feeds either the incident date
        // and time or the report map.
        Bundle bundle = data.getExtras();

        // These defaults mean "no answer": an empty time array and the string "0" for the date.
        String[] incidentAnswerTimeArray = new String[0];
        String incidentAnswerDate = "0";
        Map<String, String> reportData = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.equals(JourneyFragment.Result.pathItems.name())) {
                ArrayList<Bundle> bundlePathItems = (ArrayList<Bundle>) bundle.getSerializable(key);
                for (Bundle pathItem : bundlePathItems) {
                    pathItem.getLong(JourneyFragment.Result.PathItem.date.name());
                    Bundle answers = pathItem.getBundle(JourneyFragment.Result.PathItem.answers.name());
                    // When several path items share a key, the later item overwrites the earlier
                    // one.
                    for (String answerKey : answers.keySet()) {
                        if (answerKey.equals("incident_time")) {
                            // The time answer is split on the colon into hour and minute; for
                            // example "14:05" becomes ["14", "05"].
                            incidentAnswerTimeArray = answers.getString(answerKey).split(":");
                        } else if (answerKey.equals("incident_date")) {
                            // Both date keys hold epoch milliseconds as text and set the same
                            // variable, so whichever is read last wins.
                            incidentAnswerDate = answers.getString(answerKey);
                        } else if (answerKey.equals("incident_date_time")) {
                            incidentAnswerDate = answers.getString(answerKey);
                        } else {
                            String answerValue = answers.getString(answerKey);
                            reportData.put(answerKey, answerValue);
                        }
                    }
                }
            }
        }

        // Only a date answer changes the incident time; a time answer with no date is collected
        // but not applied.
        if (!TextUtils.equals(incidentAnswerDate, "0")) {
            Calendar in = Calendar.getInstance();
            in.setTimeInMillis(Long.parseLong(incidentAnswerDate));

            if (incidentAnswerTimeArray != null && incidentAnswerTimeArray.length > 0) {
                // Example: the date's millis plus "14:05" gives that day at 14:05, keeping the
                // seconds and milliseconds from the date value.
                in.set(Calendar.HOUR_OF_DAY, Integer.parseInt(incidentAnswerTimeArray[0]));
                in.set(Calendar.MINUTE, Integer.parseInt(incidentAnswerTimeArray[1]));
            }

            mCurrentIncidentTime = in.getTimeInMillis();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PreferenceKeys.CURRENT_INCIDENT_TIME.name(), mCurrentIncidentTime).apply();
        }

        // Replaced even when the journey had no report answers, which clears any earlier answers.
        mReportData = reportData;
    }

    public void addVideo(Context context, boolean deleteAfterSend) {
        double latitude = getLatitude();
        double longitude = getLongitude();
        // The bounds check runs only when at least one coordinate is non-zero; at 0,0 the video is
        // accepted without a check.
        if ((latitude != 0 || longitude != 0) && !GeoLocation.isWithinBounds(context, latitude, longitude)) {
            // When out of range, the user is notified and the video flags stay unchanged.
            showOutOfRangeNotification(context);
        } else {
            mCurrentIncidentHasVideo = true;
            mDeleteVideoAfterSend = deleteAfterSend;
            PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(PreferenceKeys.CURRENT_INCIDENT_HAS_VIDEO.name(), mCurrentIncidentHasVideo)
                    .putBoolean(PreferenceKeys.DELETE_VIDEO_AFTER_SEND.name(), mDeleteVideoAfterSend)
                    .apply();
        }
    }

    public boolean getSentVideo() {
        return mSentVideo;
    }

    public void setSentVideo(boolean sentVideo, Context context) {
        // Persisted at once so the sent state survives a restart through init.
        mSentVideo = sentVideo;
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PreferenceKeys.SENT_VIDEO.name(), mSentVideo)
                .apply();
    }

    public IncidentItemV2 toIncidentItem(Context context) {
        IncidentItemV2 incidentItem = new IncidentItemV2();

        // The API model takes has-video as 1 or 0 rather than a boolean.
        incidentItem.setHasVideo(mCurrentIncidentHasVideo ? 1 : 0);
        incidentItem.setSentVideo(mSentVideo);
        incidentItem.setDeleteVideoAfterSend(mDeleteVideoAfterSend);
        incidentItem.setGuid(getGuid(context));
        // Passing false keeps any existing time, but sets it to now if none has been set yet.
        incidentItem.setIncidentTime(getIncidentTime(false, context));
        // The report is a copy of mReportData, so the contact fields added below are not written
        // into mReportData itself.
        incidentItem.setReport(new HashMap<>(mReportData));
        incidentItem.setVideoLength(mVideoLength);
        insertContactInfoIfAvail(context, incidentItem.getReport());

        return incidentItem;
    }

    private void insertContactInfoIfAvail(Context context, Map<String, String> reportData) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A journey answer wins. A missing or empty entry is filled from the saved profile, or
        // with "" if nothing is saved.
        if (TextUtils.isEmpty(reportData.get(PostIncidentApiKey.contact_name.name()))) {
            reportData.put(PostIncidentApiKey.contact_name.name(), preferences.getString(PreferenceKeys.USER_NAME.name(), ""));
        }

        if (TextUtils.isEmpty(reportData.get(PostIncidentApiKey.contact_email.name()))) {
            reportData.put(PostIncidentApiKey.contact_email.name(), preferences.getString(PreferenceKeys.EMAIL_ADDRESS.name(), ""));
        }

        if (TextUtils.isEmpty(reportData.get(PostIncidentApiKey.contact_phone.name()))) {
            reportData.put(PostIncidentApiKey.contact_phone.name(), preferences.getString(PreferenceKeys.PHONE_NUMBER.name(), ""));
        }
    }

    public static void showTestVideoComplete(Context context) {
        showNotification(PushNotificationType.VIDEO_SENT, context.getString(R.string.notification_video_test_ticker), context);
        // Sends the current incident's video file to the media scanner so it is added to the
        // device media store.
        addToCameraRoll(context, CurrentIncident.getInstance().getFilename(context));
    }

    private static void showOutOfRangeNotification(Context context) {
        showNotification(PushNotificationType.OUT_OF_RANGE, context.getString(R.string.out_of_range_message), context);
    }

    public static void showSentVideoNotification(Context context) {
        showNotification(PushNotificationType.VIDEO_SENT, context.getString(R.string.notification_video_sent_ticker), context);
    }

    public static void showNotification(PushNotificationType pushNotificationType, String text, Context context) {
        // Secret visibility keeps the notification off the lock screen, and auto-cancel removes it
        // when tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.app_notification_icon)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the type's ordinal, so a new notification of one type replaces
        // the previous one of that type.
        notificationManager.notify(pushNotificationType.ordinal(), notification);
    }

    public static void addToCameraRoll(Context context, String filename) {
        String pathToSearch = "file://" + filename;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(pathToSearch)));
    }
}
