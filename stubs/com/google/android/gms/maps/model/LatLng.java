// Stand-in for the Google Maps client library, which needs the Play services app and cannot run
// here (see README). Only what MainActivity calls; nothing is drawn.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given; the real LatLng clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
