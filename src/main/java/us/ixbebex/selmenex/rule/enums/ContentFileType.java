/*
 * Five lowercase constants; each constant's string form equals its declared name.
 */
package us.ixbebex.selmenex.rule.enums;

public enum ContentFileType {
    rights,eula,privacy,about,help
}
