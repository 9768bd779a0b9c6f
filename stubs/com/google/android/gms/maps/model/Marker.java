// Stand-in for the Google Maps / fused location API (which needs Google Play services), used so the app runs under Robolectric.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onRemove;
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;

    // Made by GoogleMap.addMarker; onRemove takes the marker off its map.
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public String getTitle() { return title; }
    public BitmapDescriptor getIcon() { return icon; }
    public void showInfoWindow() {}

    public void remove() {
        onRemove.run();
    }
}
