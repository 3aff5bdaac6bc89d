package us.ixbebex.selmenex.shared.enums;

/**
 * Defines the possible types of content that can be in a notification item.
 */
public enum NotificationItemType {
    /**
     * Url of a public web page.
     */
    link,
    /**
     * Plain text message.
     */
    text,
    /**
     * Video file of some kind. (MP4, GP3, MOV, etc.)
     */
    video,
    /**
     * Audio file of some kind. (MP3, AAC, etc.)
     */
    audio
}
