// Stand-in for Google Play services Maps: the map's UI settings, kept as given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControls, mCompass = true, mTiltGestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControls;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompass;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return mTiltGestures;
    }
}
