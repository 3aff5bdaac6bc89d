package us.ixbebex.selmenex.shared.aws.enums;

/**
 * Mobile Justice Domain enumeration.
 * <p/>
 * Each enum represents a domain within the Amazon SimpleDB we use to store information.
 */
public enum MobileJusticeDomain {
    /**
     * Holds the information from push notifications.
     */
    US_QUADRANT2_MOBILEJUSTICE_NOTIFICATIONS,
    /**
     * Holds the information coming in from a Listening device.
     */
    US_QUADRANT2_MOBILEJUSTICE_LISTEN,
    /**
     * Holds the information coming in from a Login attempt.
     */
    US_QUADRANT2_MOBILEJUSTICE_LOGIN,
    /**
     * Holds the information coming in from a reported Incident.
     */
    US_QUADRANT2_MOBILEJUSTICE_INCIDENTS;

    public String toString() {
        return formatPropertyName(super.toString());
    }

    public static String formatPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();
        propertyName = propertyName.replace("_", ".");
        return propertyName;
    }
}
