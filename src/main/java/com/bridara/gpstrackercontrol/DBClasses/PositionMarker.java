/*
 * Holds a latitude and longitude pair tied to the message log it came from.
 */
package com.bridara.gpstrackercontrol.DBClasses;

public class PositionMarker {
    private float lat;
    private float lon;
    private long MessageLogID;

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public long getMessageLogID() {
        return MessageLogID;
    }

    public void setMessageLogID(long messageLogID) {
        MessageLogID = messageLogID;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    /**
     * The log id comes first, then latitude, then longitude. Both coordinates are single-precision
     * floats.
     */
    public PositionMarker(long MessageLogID, float lat, float lon){
        this.lat = lat;
        this.lon = lon;
        this.MessageLogID = MessageLogID;
    }
}
