/*
 * Five lowercase constants; declaration order fixes their ordinal values, starting at 0.
 */
package us.ixbebex.selmenex.rule.enums;

public enum ReportType {
    location,
    video,
    report,
    contact,
    incident_time
}
