// Stand-in for the Google Maps client library, which needs the Play services app and cannot run
// here (see README). Only what MainActivity calls; nothing is drawn.
package com.google.android.gms.maps;

public class UiSettings {

    /** No button is drawn here, so there is nothing to switch. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
