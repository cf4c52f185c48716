/*
 * Describes one device's part in a scene: the scene it belongs to, the device's connection type,
 * type, ID and name, and the state to apply. That state covers the switch state, a key, a delay
 * and four air-conditioner settings. Most numeric fields start at -1 to mean "not set". Delay and
 * orderID start at 0, and connectType starts at 1. toString prints all thirteen fields for logging
 * and debugging.
 */
package com.socket.scsfamily.scene.entity;

import java.io.Serializable;

public class SceneDevice implements Serializable, Cloneable {

    //中继主机对应子设备的三种类型：无线、红外和有线
    public static final int SCENETYPE_WIRELESS_DEVICE = 1;
    public static final int SCENETYPE_INFRARED_DEVICE = 2;
    public static final int SCENETYPE_WIRED_DEVICE = 3;

    private int sceneID = -1;
    /**
     * Defaults to 1, the same value as SCENETYPE_WIRELESS_DEVICE.
     */
    private int connectType = 1;
    private int deviceType = -1;
    /**
     * Kept as a long so that a device ID can go past the int range.
     */
    private long deviceID = -1;
    private String deviceName;
    /**
     * -1 means no switch state has been chosen for this device in the scene.
     */
    private int switchStatus = -1;
    private int key = -1;
    //延迟时间，默认为0
    private int delay = 0;

    //空调参数
    private int airTemp = -1;
    private int airModel = -1;
    private int airSpeed = -1;
    private int airDirection = -1;
    /**
     * Starts at 0, not -1, so an unset order cannot be told apart from an explicit 0.
     */
    private int orderID;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getSceneID() {
        return sceneID;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }


    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }


    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }


    public int getAirTemp() {
        return airTemp;
    }

    public void setAirTemp(int airTemp) {
        this.airTemp = airTemp;
    }

    public int getAirModel() {
        return airModel;
    }

    public void setAirModel(int airModel) {
        this.airModel = airModel;
    }

    public int getAirSpeed() {
        return airSpeed;
    }

    public void setAirSpeed(int airSpeed) {
        this.airSpeed = airSpeed;
    }

    public int getAirDirection() {
        return airDirection;
    }

    public void setAirDirection(int airDirection) {
        this.airDirection = airDirection;
    }

    /**
     * Quotes deviceName, so a null name prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "SceneDevice{" +
                "sceneID=" + sceneID +
                ", connectType=" + connectType +
                ", deviceType=" + deviceType +
                ", deviceID=" + deviceID +
                ", deviceName='" + deviceName + '\'' +
                ", switchStatus=" + switchStatus +
                ", key=" + key +
                ", delay=" + delay +
                ", airTemp=" + airTemp +
                ", airModel=" + airModel +
                ", airSpeed=" + airSpeed +
                ", airDirection=" + airDirection +
                ", orderID=" + orderID +
                '}';
    }
}
