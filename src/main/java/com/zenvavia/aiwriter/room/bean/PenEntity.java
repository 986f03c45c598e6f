/*
 * Plain serializable holder for three Strings with getters and setters only. Nothing is validated
 * or defaulted, so every field is null until its setter runs, and penId and macAddress are set
 * independently.
 */
package com.zenvavia.aiwriter.room.bean;

import java.io.Serializable;

/**
 * A pen's saved name, one row of table PenEntity (penId is the primary key, the pen's MAC address).
 */
public class PenEntity implements Serializable {
    private String penId;
    private String name;
    private String macAddress;

    public String getPenId() {
        return penId;
    }

    public void setPenId(String penId) {
        this.penId = penId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
