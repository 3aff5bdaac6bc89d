/*
 * Shows incident pins on a map and reloads them for the area in view. Camera-idle and map-click
 * events call refreshMap, which debounces through a Handler: each call cancels any pending refresh
 * and reposts it 2 seconds later, unless the open info window's marker is still on screen. The
 * refresh runnable requests the past year of incidents around the camera target, with a radius
 * taken from the visible region. Only the newest request's callback redraws the pins, and it tags
 * each pin with its RestIncident. The info window adapter and click listener read that tag.
 */
package us.ixbebex.selmenex.rule.ui.incident_map;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.api.model.rest.GetLocationsResponse;
import us.ixbebex.selmenex.rule.api.model.rest.RestIncident;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.utils.widget.map.fragment.MapFragment;

public class IncidentMapFragment extends MapFragment {
    /**
     * Debounce queue for the refresh runnable; onPause empties it, so no reload is posted while
     * the fragment is paused.
     */
    private Handler mCameraIdler = new Handler();

    /**
     * Callback of the latest request. Replies whose callback no longer matches are dropped, so a
     * slow older reply cannot overwrite newer pins.
     */
    Callback<GetLocationsResponse> mCallback;

    /**
     * Last marker whose info window was built; refreshMap skips reloading while that window is
     * open and in view.
     */
    private Marker currentMarker = null;

    Runnable refresh = new Runnable() {
        @Override
        public void run() {
            LatLng latLng = mMap.getCameraPosition().target;

            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            Calendar cal = Calendar.getInstance();
            // Moves the calendar back one year to give the start of the date range.
            cal.add(Calendar.YEAR,-1);

            VisibleRegion vr = mMap.getProjection().getVisibleRegion();
            double right = vr.latLngBounds.northeast.longitude;
            double bottom = vr.latLngBounds.southwest.latitude;
            // This location holds the south-east corner (north-east longitude, south-west
            // latitude). The radius is its distance from the visible center, half the diagonal;
            // for example 2,500 m times 0.000621371 is 1.55 miles, sent as 2.
            Location bottomRightCoordinate = new Location("bottomLeft");
            bottomRightCoordinate.setLongitude(right);
            bottomRightCoordinate.setLatitude(bottom);
            Location center = new Location("center");
            center.setLatitude(vr.latLngBounds.getCenter().latitude);
            center.setLongitude(vr.latLngBounds.getCenter().longitude);

            // meters to miles, rounded up so a view under a mile across still asks for one mile
            int disInMilesPlusALittle = (int)Math.ceil(center.distanceTo(bottomRightCoordinate) * 0.000621371);
            Toast.makeText(getActivity(),"refreshing incidents",Toast.LENGTH_SHORT).show();
            // Each run replaces mCallback, which makes every callback still in flight stale.
            mCallback = new Callback<GetLocationsResponse>() {

                @Override
                public void success(GetLocationsResponse getLocationsResponse, Response response) {
                    if (this != mCallback)
                        return;
                    // All old pins are removed first, so incidents outside the new area disappear.
                    mMap.clear();
                    for (RestIncident incident: getLocationsResponse.getIncidents()) {
                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .title(incident.getDescription())
                                .position(new LatLng(incident.getLatitude(), incident.getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
                        // The tag carries the incident to the info window adapter and the info
                        // window click listener.
                        marker.setTag(incident);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (this != mCallback)
                        return;
                    // isAdded guards getActivity, which returns null once the fragment is
                    // detached.
                    if (isAdded())
                        Toast.makeText(getActivity(),"could not refresh incidents",Toast.LENGTH_SHORT).show();
                }
            };
            // Both dates use yyyy-MM-dd, from one year ago to today.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String fromDate = formatter.format(cal.getTime());
            String presentDate = formatter.format(new Date());

            RetrofitHelper retrofitHelper = new RetrofitHelper();
            BystanderApiV2 api = retrofitHelper.getRestAdapter().create(BystanderApiV2.class);
            // Sends the key hash, the app id, the camera target, the date range, the radius in
            // whole miles and the callback that filters stale replies.
            api.getLocations(AppUtils.getApiKeyHash(), AppUtils.getAppId(getContext()), latitude, longitude, fromDate, presentDate, disInMilesPlusALittle, mCallback);
        }
    };


    @Override
    protected void onInitialize(GoogleMap map) {
        // The camera idles after every pan or zoom, so each movement schedules a debounced reload.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                refreshMap();
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the default behaviour: the camera centers on the marker
                // and its info window opens. The camera move that follows reaches refreshMap,
                // which then skips because the window is shown.
                return false;
            }
        });



        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Records the marker and cancels any pending refresh, since a refresh would clear
                // the map and remove the window just opened.
                currentMarker = marker;
                mCameraIdler.removeCallbacks(refresh);
                // A new view is inflated for each window. Because getInfoWindow returns it, the
                // whole default frame is replaced and getInfoContents is never asked.
                View v = getActivity().getLayoutInflater().inflate(R.layout.map_note, null);
                RestIncident incident = (RestIncident) marker.getTag();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd h:mm a", Locale.getDefault());
                Holder holder = new Holder();
                holder.incidentNote = (TextView) v.findViewById(R.id.incident_note);
                holder.incidentTime = (TextView) v.findViewById(R.id.incident_date);
                holder.incidentInfoButton = (ImageView) v.findViewById(R.id.incident_note_link);
                // A null or empty note falls back to the default caption.
                if (null == incident.getMapNote() || incident.getMapNote().length() == 0) {
                    holder.incidentNote.setText(R.string.map_default_caption);
                } else {
                    holder.incidentNote.setText(incident.getMapNote());
                }
                holder.incidentTime.setText(sdf.format(incident.getIncidentTime()));
                // The link icon shows only when a URL exists, the same test the info window click
                // uses.
                if (incident.getMapUrl() == null || incident.getMapUrl().length() == 0) {
                    holder.incidentInfoButton.setVisibility(View.GONE);
                } else {
                    holder.incidentInfoButton.setVisibility(View.VISIBLE);
                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Opens the URL with whatever app handles ACTION_VIEW; without a URL the click
                // does nothing.
                RestIncident incident = (RestIncident) marker.getTag();
                incident.getMapNote();
                String url = incident.getMapUrl();
                if (url != null && url.length() > 0) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        // A tap on empty map, which also closes an open info window, schedules a refresh too.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                refreshMap();
            }
        });
    }

    protected void refreshMap() {

        // If any check fails, the pending refresh is replaced with one 2000 ms out. For example,
        // three pans within 2 seconds send a single request 2 seconds after the last pan.
        if (currentMarker != null) {
            VisibleRegion vr = mMap.getProjection().getVisibleRegion();

            if (currentMarker.isInfoWindowShown() && vr.latLngBounds.contains(currentMarker.getPosition())) {
                return;
            }

        }
        mCameraIdler.removeCallbacks(refresh);
        mCameraIdler.postDelayed(refresh, 2000);
    }


    @Override
    protected void onLocationPermissionGranted() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a refresh that has not run yet; a request already sent is unaffected.
        mCameraIdler.removeCallbacks(refresh);
    }

    /**
     * Views of one info window, filled once; a new Holder is built for each window.
     */
    public static class Holder {
        TextView incidentNote;
        TextView incidentTime;
        ImageView incidentInfoButton;
    }
}
