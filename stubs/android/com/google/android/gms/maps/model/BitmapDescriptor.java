// Stand-in for Google Play services Maps: a marker image, a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /** Stand-in state: the bitmap given, or null. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Stand-in state: the resource id given, or 0. */
    public int getResourceId() {
        return mResourceId;
    }
}
