// Stand-in for Google Play services Maps: a marker on the map, with its info window.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle, mSnippet;
    private float mRotation, mZIndex, mAnchorU, mAnchorV;
    private float mInfoWindowAnchorU = 0.5f, mInfoWindowAnchorV = 0f;
    private Object mTag;
    private boolean mInfoWindowShown;
    private View mInfoWindowView;

    /** Stand-in internals: made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mRotation = options.mRotation;
        mZIndex = options.mZIndex;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Stand-in state for tests: the icon given. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setInfoWindowAnchor(float u, float v) {
        mInfoWindowAnchorU = u;
        mInfoWindowAnchorV = v;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    /** Closes any other window, then asks the map's InfoWindowAdapter for this one's view (getInfoWindow, else getInfoContents). */
    public void showInfoWindow() {
        for (Marker other : mMap.getMarkers()) {
            if (other != this) {
                other.hideInfoWindow();
            }
        }
        GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
        mInfoWindowView = adapter == null ? null : adapter.getInfoWindow(this);
        if (mInfoWindowView == null && adapter != null) {
            mInfoWindowView = adapter.getInfoContents(this);
        }
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mInfoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /** Stand-in state for tests: the view the adapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    public void remove() {
        hideInfoWindow();
        mMap.removeOverlay(this);
    }
}
