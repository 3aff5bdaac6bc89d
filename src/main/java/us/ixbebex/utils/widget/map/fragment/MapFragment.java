/*
 * Fragment that hosts a Google map in a child SupportMapFragment and connects a location API
 * client while resumed. Arguments built by newArguments supply the layout and the default camera
 * position. The map is requested in onResume. Once it is ready the client connects, and the first
 * time only the camera moves to the default position and onInitialize runs. When the client
 * connects, fine location permission is requested, and subclasses react in
 * onLocationPermissionGranted. setEnabled controls whether the map can be scrolled.
 */
package us.ixbebex.utils.widget.map.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import us.ixbebex.util.PermissionUtil;
import us.ixbebex.utils.widget.map.R;

public abstract class MapFragment extends Fragment
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Constant names are used as the Bundle keys, so renaming one breaks reading arguments from
     * existing bundles.
     */
    private enum Arguments {layoutResId, defaultLat, defaultLong, defaultZoom}
    private static final int REQUEST_PERMISSION_LOCATION = 1;

    protected static final float ZOOM_IF_LOCATION_IS_SOLID = 18.0f;

    protected GoogleApiClient mGoogleApiClient;

    private SupportMapFragment mMapFragment;

    protected boolean mEnabled = true;
    protected GoogleMap mMap;
    protected LatLng mDefaultLatLng;
    private float mDefaultZoom;

    private boolean mIsInitialized;

    /**
     * A null coordinate or zoom is stored as 0. With every value null the default camera is
     * latitude 0, longitude 0, zoom 0.
     */
    public static Bundle newArguments(@LayoutRes int layoutResId, Double defaultLat, Double defaultLong, Float defaultZoom) {
        Bundle args = new Bundle();
        args.putInt(Arguments.layoutResId.name(), layoutResId);
        args.putDouble(Arguments.defaultLat.name(), defaultLat == null ? 0 : defaultLat);
        args.putDouble(Arguments.defaultLong.name(), defaultLong == null ? 0 : defaultLong);
        args.putFloat(Arguments.defaultZoom.name(), defaultZoom == null ? 0 : defaultZoom);
        return args;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mDefaultLatLng is cleared after the first camera move, so a recreated view reads the
        // defaults from the arguments again. The zoom of 18 only remains when a default position
        // is still pending from an earlier view.
        int layoutResId = getArguments().getInt(Arguments.layoutResId.name());
        mDefaultZoom = ZOOM_IF_LOCATION_IS_SOLID;
        if (mDefaultLatLng == null) {
            mDefaultLatLng = new LatLng(getArguments().getDouble(Arguments.defaultLat.name()), getArguments().getDouble(Arguments.defaultLong.name()));
            mDefaultZoom = getArguments().getFloat(Arguments.defaultZoom.name());
        }
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new client is built each time the activity is created. onPause and onResume disconnect
        // and connect it, relying on this step having run first.
        buildGoogleApiClient();

        FragmentManager fm = getChildFragmentManager();
        // Reuses a map fragment that the child manager kept across recreation, so a second map is
        // not added.
        mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            //noinspection ConstantConditions
            fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();
        }
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the client connects only after the map is ready, so onConnected and
        // the permission callback find mMap set. Later resumes connect at once.
        if (mMap == null) {
            MapsInitializer.initialize(getActivity());
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mGoogleApiClient.connect();
                    // onInitialize runs once per fragment instance, after the camera starts a 2000
                    // ms move to the default position.
                    if (!mIsInitialized) {
                        if (mDefaultLatLng != null) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLatLng, mDefaultZoom), 2000, null);
                            mDefaultLatLng = null;
                        }
                        onInitialize(mMap);
                        mIsInitialized = true;
                    }
                }
            });
        } else {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Request code 1 is the one onRequestPermissionsResult matches when the permission dialog
        // returns.
        PermissionUtil.doWithPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_PERMISSION_LOCATION, null, getActivity(), this, onLocationPermissionGranted);
    }

    private Runnable onLocationPermissionGranted = new Runnable() {
        @Override
        public void run() {
            onLocationPermissionGranted();
        }
    };

    protected abstract void onInitialize(GoogleMap googleMap);
    protected abstract void onLocationPermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // Checks each returned permission; the callback runs once for every fine-location
            // entry that was granted.
            for (int i = 0; i < permissions.length; ++i) {
                if (TextUtils.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION) && (grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                    onLocationPermissionGranted.run();
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Before onActivityCreated there is no map fragment, so the flag is only stored and is applied
     * when onActivityCreated calls updateVisibility.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (mMapFragment != null) {
            updateVisibility();
        }
    }

    /**
     * Applied asynchronously, once the map is ready; subclasses extend this to enable or disable
     * their own controls.
     */
    protected void updateVisibility() {
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                //disable scroll gestures but allow zoom.
                googleMap.getUiSettings().setScrollGesturesEnabled(mEnabled);
            }
        });
    }
}
