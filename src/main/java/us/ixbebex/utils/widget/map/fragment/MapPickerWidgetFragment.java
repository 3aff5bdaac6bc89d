/*
 * Map fragment for picking a location. A single marker shows the chosen value, which starts at the
 * default position. The set-location button takes the camera's current center as the new value.
 * When location permission is granted the camera moves to the last known location, but the value
 * stays the same. The button is enabled or disabled together with map scrolling.
 */
package us.ixbebex.utils.widget.map.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import us.ixbebex.utils.widget.map.R;

public class MapPickerWidgetFragment extends MapFragment {
    protected LatLng mLatLng;
    private View vSetLocationButton;

    public static MapPickerWidgetFragment newInstance(@LayoutRes int layoutResId, Double defaultLat, Double defaultLong, Float defaultZoom) {
        MapPickerWidgetFragment fragment = new MapPickerWidgetFragment();
        fragment.setArguments(MapFragment.newArguments(layoutResId, defaultLat, defaultLong, defaultZoom));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A value set before the view exists is kept; otherwise the default position from the
        // arguments is used.
        if (mLatLng == null) {
            mLatLng = mDefaultLatLng;
        }
        vSetLocationButton = view.findViewById(R.id.button_set_location);
        vSetLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap != null) { // the map loads after the view
                    setValue(mMap.getCameraPosition().target);
                }
            }
        });
    }

    @Override
    protected void onInitialize(GoogleMap map) {
        // Draws the marker for a value that was stored while the map was not yet ready.
        setValue(mLatLng);
    }

    @Override
    protected void onLocationPermissionGranted() {
        // getLastLocation can return null, for example when no fix is available yet, and then the
        // camera stays where it is.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), ZOOM_IF_LOCATION_IS_SOLID));
        }
    }

    /**
     * With no map yet the value is only stored, and onInitialize draws its marker later. Otherwise
     * clear() removes every marker before the single new one is added.
     */
    public void setValue(LatLng latLng) {
        mLatLng = latLng;

        if (mMap != null) {
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(latLng));
        }
    }

    public LatLng getValue() {
        return mLatLng;
    }

    /**
     * The button is found in onViewCreated, which runs before onActivityCreated, the first place
     * updateVisibility is called.
     */
    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        vSetLocationButton.setEnabled(mEnabled);
    }
}
