/*
 * Five constants; reordering them changes every ordinal, which starts at 0 for ENABLE_LOCK.
 */
package us.ixbebex.selmenex.rule.enums;

public enum RequestEnum {
    ENABLE_LOCK,
    ENABLE_LOCATION,
    RETURNED_FROM_SURVEY,
    RETURNED_FROM_VIDEO,
    SELECT_VIDEO
}
