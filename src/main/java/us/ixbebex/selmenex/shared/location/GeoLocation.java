package us.ixbebex.selmenex.shared.location;

import android.content.Context;

import org.aclu.mobile.justice.ne.R;

import us.ixbebex.selmenex.rule.location.GeoFence;

/**
 * A point on the earth, kept in radians, and the box of points within a distance of it.
 */
public class GeoLocation {

    private static final double MIN_LATITUDE = Math.toRadians(-90);
    private static final double MAX_LATITUDE = Math.toRadians(90);
    private static final double MIN_LONGITUDE = Math.toRadians(-180);
    private static final double MAX_LONGITUDE = Math.toRadians(180);

    /** Half the side, in degrees, of the app's region around its home coordinates. */
    private static final double REGION_SPAN_DEGREES = 5.0;

    private final double radLatitude;
    private final double radLongitude;

    private GeoLocation(double radLatitude, double radLongitude) {
        this.radLatitude = radLatitude;
        this.radLongitude = radLongitude;
    }

    public static GeoLocation fromDegrees(double latitude, double longitude) {
        return new GeoLocation(Math.toRadians(latitude), Math.toRadians(longitude));
    }

    public double getLatitudeInDegrees() {
        return Math.toDegrees(radLatitude);
    }

    public double getLongitudeInDegrees() {
        return Math.toDegrees(radLongitude);
    }

    /**
     * The corners of the smallest latitude/longitude box holding every point within the distance:
     * [0] the minimum corner, [1] the maximum. Near a pole the box takes every longitude; across
     * the 180th meridian the minimum longitude is the greater one.
     *
     * @param distance the distance, in the radius's unit
     * @param radius   the sphere's radius, e.g. LocationUtils.EARTH_RADIUS km
     */
    public GeoLocation[] boundingCoordinates(double distance, double radius) {
        double angle = distance / radius;
        double minLatitude = radLatitude - angle;
        double maxLatitude = radLatitude + angle;
        double minLongitude;
        double maxLongitude;
        if (minLatitude > MIN_LATITUDE && maxLatitude < MAX_LATITUDE) {
            double deltaLongitude = Math.asin(Math.sin(angle) / Math.cos(radLatitude));
            minLongitude = radLongitude - deltaLongitude;
            if (minLongitude < MIN_LONGITUDE) {
                minLongitude += 2 * Math.PI;
            }
            maxLongitude = radLongitude + deltaLongitude;
            if (maxLongitude > MAX_LONGITUDE) {
                maxLongitude -= 2 * Math.PI;
            }
        } else {
            minLatitude = Math.max(minLatitude, MIN_LATITUDE);
            maxLatitude = Math.min(maxLatitude, MAX_LATITUDE);
            minLongitude = MIN_LONGITUDE;
            maxLongitude = MAX_LONGITUDE;
        }
        return new GeoLocation[]{new GeoLocation(minLatitude, minLongitude), new GeoLocation(maxLatitude, maxLongitude)};
    }

    /** Whether the place lies in the app's region: the GeoFence around the app's home coordinates. */
    public static boolean isWithinBounds(Context context, double latitude, double longitude) {
        GeoFence region = new GeoFence(Double.parseDouble(context.getString(R.string.app_latitude)),
                Double.parseDouble(context.getString(R.string.app_longitude)), REGION_SPAN_DEGREES, REGION_SPAN_DEGREES);
        return region.isWithinGeoFence(latitude, longitude);
    }
}
