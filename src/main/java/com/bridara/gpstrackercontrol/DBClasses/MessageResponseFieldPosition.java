/*
 * Holds one row that links a message format id and a response field type id to a position number.
 * The fields can be filled by the four-argument constructor or by the setters after the
 * no-argument one.
 */
package com.bridara.gpstrackercontrol.DBClasses;

/**
 * For a given message format, the position of one response field type within a response message.
 */
public class MessageResponseFieldPosition {

    /*
    {id,MessageFormatID,MessageResponseFieldTypeID,Position}
     */
    private long id;
    /**
     * Id of the message format this position belongs to.
     */
    private long MessageFormatID;
    /**
     * Id of the response field type that is found at this position.
     */
    private long MessageResponseFieldTypeID;
    private long Position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageFormatID() {
        return MessageFormatID;
    }

    public void setMessageFormatID(long messageFormatID) {
        MessageFormatID = messageFormatID;
    }

    public long getMessageResponseFieldTypeID() {
        return MessageResponseFieldTypeID;
    }

    public void setMessageResponseFieldTypeID(long messageResponseFieldTypeID) {
        MessageResponseFieldTypeID = messageResponseFieldTypeID;
    }

    public long getPosition() {
        return Position;
    }

    public void setPosition(long position) {
        Position = position;
    }

    /**
     * Leaves every id and the position at zero until the setters are called.
     */
    public MessageResponseFieldPosition()
    {

    }

    /**
     * Goes through the setters. They only assign, so the result is the same as setting the fields
     * directly.
     */
    public MessageResponseFieldPosition(long id, long MessageFormatID, long MessageResponseFieldTypeID, long Position)
    {
        setId(id);
        setMessageFormatID(MessageFormatID);
        setMessageResponseFieldTypeID(MessageResponseFieldTypeID);
        setPosition(Position);

    }
}
