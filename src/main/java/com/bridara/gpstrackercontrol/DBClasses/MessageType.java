/*
 * Immutable description of one message kind, built once from its id, name, description and
 * location flag; only the id, the description and the flag can be read back.
 */
package com.bridara.gpstrackercontrol.DBClasses;

/**
 * A kind of message sent to or received from a tracker. LocationUpdate is true for replies that
 * carry a position.
 */
public class MessageType {

    /**
     * Looked up through getMessageTypeByID from a message format's MessageTypeID.
     */
    private long id;
    private String Name;
    private String Description;
    private boolean LocationUpdate;

    public long getId() {
        return id;
    }

    public String getDescription() {
        return Description;
    }

    public boolean isLocationUpdate() {
        return LocationUpdate;
    }

    public MessageType(long id, String name, String description, boolean locationUpdate) {
        this.id = id;
        this.Name = name;
        this.Description = description;
        this.LocationUpdate = locationUpdate;
    }
}
