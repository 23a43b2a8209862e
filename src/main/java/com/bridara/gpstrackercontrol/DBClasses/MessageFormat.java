/*
 * Holds one message format row: the text used to send a command of one message type to one model
 * of device, and the text expected back. Fields are set through the constructor or the setters and
 * read back unchanged.
 */
package com.bridara.gpstrackercontrol.DBClasses;

public class MessageFormat {

    private long id;
    private String MessageSendFormat;
    private String MessageResponseFormat;
    private long MessageTypeID;
    private long ModelID;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageSendFormat() {
        return MessageSendFormat;
    }

    public void setMessageSendFormat(String messageSendFormat) {
        MessageSendFormat = messageSendFormat;
    }

    public String getMessageResponseFormat() {
        return MessageResponseFormat;
    }

    public void setMessageResponseFormat(String messageResponseFormat) {
        MessageResponseFormat = messageResponseFormat;
    }

    public long getMessageTypeID() {
        return MessageTypeID;
    }

    public void setMessageTypeID(long messageTypeID) {
        MessageTypeID = messageTypeID;
    }

    /**
     * The arguments come in a different order from the fields: id, then type id, then model id,
     * then the send text, then the response text. Callers must pass them in that order.
     */
    public MessageFormat(long id, long MessageTypeID, long ModelID, String MessageSendFormat, String MessageResponseFormat)
    {
        this.id = id;
        this.MessageResponseFormat = MessageResponseFormat;
        this.MessageSendFormat = MessageSendFormat;
        this.MessageTypeID = MessageTypeID;
        // Only the model id goes through its setter. The setter just assigns the value, so this
        // has the same effect as setting the field directly.
        setModelID(ModelID);
    }

    public long getModelID() {
        return ModelID;
    }

    public void setModelID(long modelID) {
        ModelID = modelID;
    }
}
