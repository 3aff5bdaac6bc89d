/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker's image, which the plain map does not draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
