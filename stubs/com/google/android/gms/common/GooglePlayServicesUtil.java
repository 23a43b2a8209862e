// Stand-in for Google Play services' utility class, which needs the Play services app and cannot
// run here (see README). Only what MainActivity calls.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** The licence text of this stand-in, in place of Play services' open source notices. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        // A fixed string here; the real method returns Play services' own licence text.
        return "Map stand-in for Google Play services (stubs/): written for this project, no third-party code.";
    }
}
