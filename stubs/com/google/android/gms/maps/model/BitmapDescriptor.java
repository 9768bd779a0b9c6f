// Stand-in for the Google Maps / fused location API (which needs Google Play services), used so the app runs under Robolectric.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    // The bitmap, or null for a default marker.
    public Bitmap getBitmap() {
        return bitmap;
    }

    // The default marker's hue, or -1 for a bitmap.
    public float getHue() {
        return hue;
    }
}
