// Stand-in for Google Play services Maps: a camera change made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this change is applied to {@code current}. */
    abstract CameraPosition apply(CameraPosition current);
}
