/*
 * Stand-in for Google Play services' ConnectionResult (the Play services app is a host program
 * that is not here): the outcome of a failed GoogleApiClient connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
