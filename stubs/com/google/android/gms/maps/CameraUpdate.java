// Stand-in for the Google Maps client library, which needs the Play services app and cannot run
// here (see README). Only what MainActivity calls; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to the centre of bounds at the zoom that fits them, or to a zoom level. */
public class CameraUpdate {

    private final LatLngBounds bounds;
    private final float zoom;

    CameraUpdate(LatLngBounds bounds, float zoom) {
        this.bounds = bounds;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        // Only target and zoom are kept; real camera updates also keep bearing and tilt.
        return new CameraPosition(bounds == null ? from.target : bounds.getCenter(), zoom);
    }
}
