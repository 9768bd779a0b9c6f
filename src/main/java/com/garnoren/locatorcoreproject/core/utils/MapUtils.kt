package com.garnoren.locatorcoreproject.core.utils

import android.location.Location
import com.google.android.gms.maps.model.LatLng

// Returns the distance between 2 lat long points in meters
fun resolveDistanceBetweenPoints(p1: LatLng, p2: LatLng): Float {
    // distanceBetween needs at least one slot. Index 0 gets the distance, and later slots get
    // bearings.
    val result = FloatArray(5)

    Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, result)

    return result[0]
}
