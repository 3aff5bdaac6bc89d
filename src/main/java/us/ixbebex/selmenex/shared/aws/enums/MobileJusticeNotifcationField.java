package us.ixbebex.selmenex.shared.aws.enums;

/**
 * Mobile Justice Push-notification related attributes.
 * <p/>
 * Each enum represents a property that's passed with a push notification to the app.
 * <p/>
 * Names are stored lowercase. Underscore will be translated into dash when stored to SimpleDB
 */

public enum MobileJusticeNotifcationField {
    /**
     * Id of app that sent push notification.
     */
    APP_ID,
    /**
     * Message of the push notification.
     */
    MESSAGE,
    /**
     * "Meta" information about the content being sent.
     */
    EXTRA,
    /**
     * Type of notification
     */
    TYPE,
    /**
     * Identifier for the item.
     */
    ITEM_ID,
    /**
     * The timestamp for when the push notification was sent out.
     */
    TIME_STAMP;

    public String toString() {
        return formatPropertyName(super.toString());
    }


    public static String formatPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();
        propertyName = propertyName.replace("_", "-");
        return propertyName;
    }
}
