/*
 * Plain settings holder for one air conditioner: power switch, temperature in degrees, the device
 * it targets, and integer codes for airflow direction, speed and mode. Setters store values as
 * given with no range checks, so a new instance starts switched off at 22 with every other field
 * at -1.
 */
package com.socket.scsfamily.infrared.entity;

import com.socket.scsfamily.common.base.BaseModel;

public class AirConditionerConfig extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final int SWITCH_STATUS_OPEN = 1;
    public static final int SWITCH_STATUS_CLOSE = 0;

    /**
     * A fresh config starts at 22, inside the 16 to 30 bounds below; setTemperature does not check
     * these bounds, so callers have to clamp a value before setting it.
     */
    public static final int DEFAULT_TEMPERATURE = 22;
    public static final int MAX_TEMPERATURE = 30;
    public static final int MIN_TEMPERATURE = 16;

    private int switchStatus = SWITCH_STATUS_CLOSE;
    private int temperature = DEFAULT_TEMPERATURE;
    private int deviceID = -1;
    private int airDirect = -1;
    private int airSpeed = -1;
    private int airModel = -1;

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public void setAirSpeed(int airSpeed) {
        this.airSpeed = airSpeed;
    }

    public int getAirSpeed() {
        return airSpeed;
    }

    public void setAirDirect(int airDirect) {
        this.airDirect = airDirect;
    }

    public int getAirDirect() {
        return airDirect;
    }

    public void setAirModel(int airModel) {
        this.airModel = airModel;
    }

    public int getAirModel() {
        return airModel;
    }
}
