/*
 * Fourteen snake-case constants; name() returns each exactly as written, such as geo_lat.
 */
package us.ixbebex.selmenex.rule.enums;

public enum PostIncidentApiKey {
    guid, app, geo_lat, geo_long, report,
    has_video,has_report, contact_name, contact_email, contact_phone,
    postal_code, incident_time, post_type,
    delete_video_after_send
}
