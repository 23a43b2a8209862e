/*
 * Holds one logged message for a device: its type, whether it was received, its text and when it
 * happened. The time is kept as a single long. It can be set as a number or parsed from text in
 * day/month/two-digit-year and 24-hour form.
 */
package com.bridara.gpstrackercontrol.DBClasses;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageLog {

    private long id;
    private long MessageTypeID;
    private boolean Received;
    private String MessageText;
    private long DateStamp;
    private long DeviceID;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMessageTypeID() {
        return MessageTypeID;
    }

    public void setMessageTypeID(long messageTypeID) {
        MessageTypeID = messageTypeID;
    }

    public boolean isReceived() {
        return Received;
    }

    public void setReceived(boolean received) {
        Received = received;
    }

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

    /**
     * Returns the time stamp in epoch milliseconds when it was set by the text parser, since
     * Date.getTime gives that unit.
     */
    public long getDate() {
        return DateStamp;
    }

    public void setDate(long date) {
        DateStamp = date;
    }

    @SuppressLint("SimpleDateFormat")
    public void setDateFromTextFormat(String date){
        // Parsing uses the default time zone and locale, and a two-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm");
        Date dateobject;
        try {
            // The whole string must not have to match: parse reads from the start and ignores any
            // text after a valid date and time.
            dateobject = formatter.parse(date);
            DateStamp = dateobject.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public long getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(long deviceID) {
        DeviceID = deviceID;
    }

}
