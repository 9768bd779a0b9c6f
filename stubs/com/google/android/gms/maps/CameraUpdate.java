// Stand-in for the Google Maps / fused location API (which needs Google Play services), used so the app runs under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

// Opaque camera change made by CameraUpdateFactory and applied by GoogleMap.
public final class CameraUpdate {
    final LatLng target;       // null: keep the target
    final Float zoom;          // null: keep the zoom
    final float zoomBy;
    final LatLngBounds bounds; // non-null: fit these bounds

    CameraUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }
}
