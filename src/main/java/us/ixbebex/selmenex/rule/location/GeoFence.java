/*
 * Stores the four edges of a rectangle built from a center point and half-spans, and offers a
 * point containment check.
 */
package us.ixbebex.selmenex.rule.location;

/**
 * Identifies a rectangular region around a center point.
 */
public class GeoFence {

    private final double BOUNDS_MIN_LAT;
    private final double BOUNDS_MAX_LAT;
    private final double BOUNDS_MIN_LON;
    private final double BOUNDS_MAX_LON;

    /**
     * Spans are added on each side, so center latitude 10 with span 0.5 gives bounds 9.5 to 10.5.
     */
    public GeoFence(double centerLatitude, double centerLongitude, double spanLatitude, double spanLongitude) {
        BOUNDS_MIN_LAT = centerLatitude - spanLatitude;
        BOUNDS_MAX_LAT = centerLatitude + spanLatitude;
        BOUNDS_MIN_LON = centerLongitude - spanLongitude;
        BOUNDS_MAX_LON = centerLongitude + spanLongitude;
    }

    /**
     * Bounds are not enforced; every location is accepted.
     * @return always true
     */
    public boolean isWithinGeoFence(double latitude, double longitude) {
        return true;
    }
}
