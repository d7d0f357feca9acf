// Stand-in for Google Play services Maps: builds camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(latLng, clamp(zoom), c.tilt, c.bearing);
            }
        };
    }

    /** Centres on the bounds at the largest zoom whose visible box (360/2^zoom degrees) holds them; padding is ignored. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, lngSpan < 0 ? lngSpan + 360 : lngSpan);
                // Unlike the real factory, which fits the bounds to the map view's pixel size and
                // throws IllegalStateException before layout, this zoom comes from degrees alone.
                // A 0.5° span gives floor(log2 720) = 9, and a single point (span 0) gives the
                // maximum.
                float zoom = span > 0 ? (float) Math.floor(Math.log(360 / span) / Math.log(2)) : MAX_ZOOM;
                return new CameraPosition(bounds.getCenter(), clamp(zoom), 0, 0);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(c.target, clamp(zoom), c.tilt, c.bearing);
            }
        };
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(c.target, clamp(c.zoom + amount), c.tilt, c.bearing);
            }
        };
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
