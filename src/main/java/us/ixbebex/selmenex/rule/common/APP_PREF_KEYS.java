package us.ixbebex.selmenex.rule.common;

public enum APP_PREF_KEYS {
    GCM_REGISTRATION_ID,
    GCM_FIRST_TIME_REGISTRATION_TRIGGERED,
    GCM_LINES_OF_MESSAGE_COUNT,
    GCM_NUMBER_OF_MISSED_MESSAGES,
    LISTENING_ON //whether or not we subscribe for listening/notifications

}
