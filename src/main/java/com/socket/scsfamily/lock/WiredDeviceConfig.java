/*
 * Serializable model of a lock's state: switch status, device ID, power level and password, with
 * plain getters and setters. mytoString gives a one-line text form of all four fields.
 */
package com.socket.scsfamily.lock;

import com.socket.scsfamily.common.base.BaseModel;

public class WiredDeviceConfig extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Starts at 0x02 rather than zero until a caller sets it.
     */
    private int switchStatus = 0x02;
    /**
     * -1 marks an ID that has not been assigned.
     */
    private long deviceID = -1;
    private int LockPower;
    private String password;

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public int getLockPower() {

        return LockPower;
    }

    /**
     * Separate from toString, so printing the object directly does not use this text.
     */
    public String mytoString() {
        return "WiredDeviceConfig{" +
                "deviceID=" + deviceID +
                ", switchStatus=" + switchStatus +
                ", password='" + password + '\'' +
                ", LockPower=" + LockPower +
                '}';
    }

    public void setLockPower(int lockPower) {
        LockPower = lockPower;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
