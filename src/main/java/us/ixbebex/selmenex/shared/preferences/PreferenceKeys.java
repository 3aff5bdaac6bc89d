package us.ixbebex.selmenex.shared.preferences;

/**
 * Keys of the app's shared preferences. A key's text is its name, so "" + KEY and KEY.name() give the same key.
 */
public enum PreferenceKeys {
    APPLICATION_ARN,
    BROADCAST_LOCATION,
    CURRENT_INCIDENT_HAS_VIDEO,
    CURRENT_INCIDENT_ID,
    CURRENT_INCIDENT_LATITUDE,
    CURRENT_INCIDENT_LOCATION_WAS_FROM_RECORD,
    CURRENT_INCIDENT_LONGITUDE,
    CURRENT_INCIDENT_TIME,
    CURRENT_VIDEO_LENGTH,
    DELETE_VIDEO_AFTER_SEND,
    EMAIL_ADDRESS,
    LAST_VERSION,
    PHONE_NUMBER,
    REVIEWER_TOKEN,
    SENT_VIDEO,
    SHOW_EVALUATE_VIDEOS,
    SUBSCRIPTION_ARN,
    USER_HOME_REGION,
    USER_NAME,
    USER_ZIP
}
