// Stand-in for the Google Maps client library, which needs the Play services app and cannot run
// here (see README). Only what MainActivity calls; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21.0f;

    /** The zoom at which the larger side of the bounds spans the world's 360 degrees once; padding is not drawn here. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        // Zoom comes from the span alone, whereas the real library fits the bounds to the map's
        // size in pixels.
        float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(360 / span) / Math.log(2));
        return new CameraUpdate(bounds, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
