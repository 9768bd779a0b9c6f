// Stand-in for the Google Maps / fused location API (which needs Google Play services), used so the app runs under Robolectric.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
