/*
 * Stand-in for Google Maps' Marker: a marker a GoogleMap keeps.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;
    private Object mTag;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /**
     * Google Maps has no such setter (it uses showInfoWindow and hideInfoWindow); here the flag is
     * only what was last set.
     */
    public void setInfoWindowShown(boolean shown) {
        mInfoWindowShown = shown;
    }
}
