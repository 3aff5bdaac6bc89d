/*
 * Three constant key names, carrying no fields or behavior of their own.
 */
package us.ixbebex.selmenex.rule.common;

public enum  APP_KEYS {
    GCM_REGISTRATION_ID,
    BROADCAST_LOCATION,
    SUBCRIBE_TO_NOTIFICATIONS
}
