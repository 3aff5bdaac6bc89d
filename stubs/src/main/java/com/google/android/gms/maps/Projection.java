/*
 * Stand-in for Google Maps' Projection: turns screen points of the map view into positions,
 * in Web Mercator with 256 pixels for the world at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;
    private final View mView;

    Projection(CameraPosition camera, View view) {
        mCamera = camera;
        mView = view;
    }

    public LatLng fromScreenLocation(Point point) {
        int width = mView == null ? 0 : mView.getWidth();
        int height = mView == null ? 0 : mView.getHeight();
        // Bearing and tilt are not applied, unlike Maps; points map from the camera's target and
        // zoom alone.
        double worldSize = 256 * Math.pow(2, mCamera.zoom);
        double x = (mCamera.target.longitude + 180) / 360 * worldSize + point.x - width / 2.0;
        double y = mercatorY(mCamera.target.latitude) * worldSize + point.y - height / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        int width = mView == null ? 0 : mView.getWidth();
        int height = mView == null ? 0 : mView.getHeight();
        return new VisibleRegion(new LatLngBounds(
                fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
