/*
 * Holds one field value taken from a logged message. It links a message log id to a response field
 * type id.
 */
package com.bridara.gpstrackercontrol.DBClasses;

public class MessageLogFields {

    private long id;
    private long MessageLogID;
    private long MessageResponseFieldTypeID;
    /**
     * The value is kept as text whatever the field type is.
     */
    private String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageLogID() {
        return MessageLogID;
    }

    public void setMessageLogID(long messageLogID) {
        MessageLogID = messageLogID;
    }

    public long getMessageResponseFieldTypeID() {
        return MessageResponseFieldTypeID;
    }

    public void setMessageResponseFieldTypeID(long messageResponseFieldTypeID) {
        MessageResponseFieldTypeID = messageResponseFieldTypeID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
