/*
 * Holds the app's map-receive permission name as a string constant for code to reference.
 */
package com.bridara.gpstrackercontrol;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String MAPS_RECEIVE = "com.bridara.gpstrackercontrol.permission.MAPS_RECEIVE";
    }
}
