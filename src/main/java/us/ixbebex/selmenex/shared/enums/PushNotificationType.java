/*
 * Kinds of push notification, each paired with the short type key carried in a push payload;
 * getValueOfByTypeKey maps a key back to its kind.
 */
package us.ixbebex.selmenex.shared.enums;

public enum PushNotificationType {
    VIDEO("v"),
    AUDIO("a"),
    WEB("w"),
    MESSAGE("m"),
    INCIDENT("i"),
    /**
     * Two constants share "xxx", so the lookup below resolves that key to OUT_OF_RANGE, the first
     * one declared.
     */
    OUT_OF_RANGE("xxx"),
    VIDEO_SENT("xxx")
    ;

    private final String typeId;

    PushNotificationType(final String typeId) {
        this.typeId = typeId;
    }

    public String getTypeKey() {
        return typeId;
    }

    public String toString() {
        return formatPropertyName(super.toString());
    }

    public static String formatPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();
        propertyName = propertyName.replace("_", "-");
        return propertyName;
    }

    /**
     * Scans in declaration order and falls back to MESSAGE for a null or unknown key, e.g. "w"
     * gives WEB while "z" gives MESSAGE.
     */
    public static PushNotificationType getValueOfByTypeKey(String typeKey) {
        PushNotificationType retval = PushNotificationType.MESSAGE;
        PushNotificationType allAlerts[] = PushNotificationType.values();
        for (PushNotificationType alert : allAlerts) {
            if (alert.getTypeKey().equals(typeKey)) {
                retval = alert;
                break;
            }
        }
        return retval;
    }
}
