/*
 * Keys read from a push payload; toString lowercases each name and turns underscores into dashes,
 * so TITLE becomes "title".
 */
package us.ixbebex.selmenex.shared.aws.enums;

public enum PushNotificationType {
    TITLE,
    DEFAULT,
    MESSAGE,
    TYPE,
    IMAGE,
    EXTRA;

    public String toString() {
        return formatPropertyName(super.toString());
    }

    public static String formatPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();
        propertyName = propertyName.replace("_", "-");
        return propertyName;
    }
}
