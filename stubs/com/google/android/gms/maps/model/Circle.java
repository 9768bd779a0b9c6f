// Stand-in for the Google Maps / fused location API (which needs Google Play services), used so the app runs under Robolectric.
package com.google.android.gms.maps.model;

public final class Circle {
    private final Runnable onRemove;
    private final LatLng center;
    private final double radius;

    // Made by GoogleMap.addCircle; onRemove takes the circle off its map.
    public Circle(CircleOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }

    public void remove() {
        onRemove.run();
    }
}
