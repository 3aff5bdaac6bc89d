package us.ixbebex.selmenex.shared.aws.enums;

/**
 * Mobile Justice Listening device attributes.
 * <p/>
 * Each enum represents a property that's stored with each instance of a Listening device transmitting to our simpledb
 * domain. Each is stored a key in to an SimpleDB table.
 * <p/>
 * Names are stored lowercase. Underscore will be translated into dash when stored to SimpleDB
 */
public enum MobileJusticeListenField {
    /**
     * Time at which the Listening device transmission started.
     */
    TIME_STAMP,
    /**
     * The id of the app being run.
     */
    APP_ID,
    /**
     * Platform of the device transmitting data.
     */
    PLATFORM,
    /**
     * Unique identifier of the device.
     */
    GUID,
    /**
     * The AWS ARN associated to the device transmitting content.
     */
    APP_ARN,
    /**
     * Longitude of the device at the time.
     */
    LONGITUDE,
    /**
     * Latitude of device at the time.
     */
    LATITUDE,
    /**
     * Id of the incident being recorded.
     */
    INCIDENT_ID;

    public String toString() {
        return formatPropertyName(super.toString());
    }

    public static String formatPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();
        propertyName = propertyName.replace("_", "-");
        return propertyName;
    }
}
