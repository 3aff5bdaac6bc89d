package us.ixbebex.utils.widget.map.widget;

/**
 * A stored position that the map picker starts at.
 */
public class MapPickerLatLong {
    private Double mLatitude;
    private Double mLongitude;

    public MapPickerLatLong(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }
}
