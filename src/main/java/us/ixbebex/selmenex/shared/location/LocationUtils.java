package us.ixbebex.selmenex.shared.location;

/**
 * Static variables shared by different location-based classes.
 */
public class LocationUtils {

    public static final double EARTH_RADIUS = 6371.01;  // in Kilometers.

}
