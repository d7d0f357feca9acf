// Stand-in for Google Play services Maps: a line of points on the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth, mZIndex;

    /** Stand-in internals: made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mPoints = new ArrayList<>(options.mPoints);
        mColor = options.mColor;
        mWidth = options.mWidth;
        mZIndex = options.mZIndex;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public void remove() {
        mMap.removeOverlay(this);
    }
}
