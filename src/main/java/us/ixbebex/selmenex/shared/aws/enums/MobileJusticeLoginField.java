package us.ixbebex.selmenex.shared.aws.enums;

/**
 * Mobile Justice Login related attributes.
 * <p/>
 * Each enum represents a property related to an attempt to login a user into the
 * application. Each is stored as a key in an SimpleDB domain.
 * <p/>
 * Names are stored lowercase. Underscore will be translated into dash when stored to SimpleDB
 */
public enum MobileJusticeLoginField {
    /**
     * Email address of the user logging in.
     */
    EMAIL_ADDRESS,
    /**
     * Password being used in the login attempt.
     */
    PASSWORD,
    /**
     * Email address to send to.
     */
    EMAIL_ADDRESS_TO,
    /**
     * Whether the "kill-switch" is activated.
     */
    KILL_SWITCH_ON,
    /**
     * Version of the app that is logging in.
     */
    APP_VERSION,
    /**
     * App ID that is logging in.
     */
    APP_ID;

    public String toString() {
        return formatPropertyName(super.toString());
    }

    public static String formatPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();
        propertyName = propertyName.replace("_", "-");
        return propertyName;
    }
}
