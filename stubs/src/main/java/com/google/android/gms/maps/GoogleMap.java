/*
 * Stand-in for Google Maps' GoogleMap (Google Play services is a host program that is not here).
 * It keeps the camera, the markers and the listeners; a camera move takes effect at once and reports
 * its end (callback, camera idle) on the main thread once its duration has passed. The view
 * that SupportMapFragment shows is plain, and dragging or tapping it moves or clicks this map.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
    private View mView;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    void setView(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * onCancel is never called here; Maps calls it when a later camera move or stopAnimation
     * interrupts this animation.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        mCamera = update.mPosition;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                settle();
            }
        }, durationMs);
    }

    void settle() {
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void clear() {
        mMarkers.clear();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** A drag on the map view by (dx, dy) pixels moves the camera the other way, when allowed. */
    void onDrag(float dx, float dy, boolean finished) {
        if (mUiSettings.isScrollGesturesEnabled()) {
            int width = mView == null ? 0 : mView.getWidth();
            int height = mView == null ? 0 : mView.getHeight();
            LatLng target = getProjection().fromScreenLocation(new Point(Math.round(width / 2f - dx), Math.round(height / 2f - dy)));
            mCamera = new CameraPosition(target, mCamera.zoom);
        }
        if (finished && mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /** A tap on the map view: the marker at the tap if any (with its info window), else a map click. */
    void onTap(float x, float y) {
        LatLng position = getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        for (Marker marker : mMarkers) {
            if (marker.getPosition() != null && isNear(marker.getPosition(), position)) {
                // When the listener returns false, Maps also centers the camera on the marker;
                // this stub only marks its info window shown.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    marker.setInfoWindowShown(true);
                    // The adapter's views are asked for but never drawn.
                    if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null) {
                        mInfoWindowAdapter.getInfoContents(marker);
                    }
                }
                return;
            }
        }
        // A tap off any marker while a window shows counts as an info-window click here; Maps
        // reports that only for taps on the window itself.
        for (Marker marker : mMarkers) {
            if (marker.isInfoWindowShown() && mOnInfoWindowClickListener != null) {
                marker.setInfoWindowShown(false);
                mOnInfoWindowClickListener.onInfoWindowClick(marker);
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(position);
        }
    }

    private boolean isNear(LatLng a, LatLng b) {
        double degreesPer24Pixels = 360 / (256 * Math.pow(2, mCamera.zoom)) * 24;
        return Math.abs(a.latitude - b.latitude) < degreesPer24Pixels && Math.abs(a.longitude - b.longitude) < degreesPer24Pixels;
    }
}
