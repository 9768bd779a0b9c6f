// Stand-in for the Google Maps / fused location API (which needs Google Play services), used so the app runs under Robolectric.
package com.google.android.gms.maps.model;

import android.content.Context;

// The stand-in map draws no style; loading only checks that the raw resource exists.
public final class MapStyleOptions {
    private MapStyleOptions() {}

    public static MapStyleOptions loadRawResourceStyle(Context context, int resId) {
        // Throws Resources.NotFoundException for a missing resource, as the real loader does.
        context.getResources().getResourceName(resId);
        return new MapStyleOptions();
    }
}
