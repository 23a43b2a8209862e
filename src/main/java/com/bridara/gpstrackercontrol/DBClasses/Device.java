/*
 * Holds one tracker's stored name, phone number, description, password and model as plain getters
 * and setters. The constructor's -1 id is what marks a device as not yet saved, and ModelID stays
 * 0 until it is set.
 */
package com.bridara.gpstrackercontrol.DBClasses;

/**
 * A stored tracker. A new Device has id -1 and empty strings until it is saved.
 */
public class Device {

    private long id;
    private String Name;
    private String PhoneNumber;
    private String Description;
    private String Password;
    private long ModelID;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public long getModelID() {
        return ModelID;
    }

    public void setModelID(long modelID) {
        ModelID = modelID;
    }

    /**
     * Empty strings rather than null let every text field be read before the device is filled in.
     */
    public Device() {
        this.id = -1;
        this.Name = "";
        this.PhoneNumber = "";
        this.Description = "";
        this.Password = "";
    }
}
