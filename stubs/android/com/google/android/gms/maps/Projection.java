// Stand-in for Google Play services Maps: the projection of the camera at the time it was asked for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;

    Projection(CameraPosition camera) {
        mCamera = camera;
    }

    /** A box around the camera target, 360/2^zoom degrees wide and high (zoom is at least 2). */
    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, mCamera.zoom);
        LatLng t = mCamera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - half, t.longitude - half),
                new LatLng(t.latitude + half, t.longitude + half)));
    }
}
