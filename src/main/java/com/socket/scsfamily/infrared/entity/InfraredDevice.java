/*
 * Parcelable entity for one infrared device, holding its id, type, name, forward id, connection
 * type and two key lists. Constants define type codes, learn states and connection or import
 * methods; several share the value 1, so the meaning of a 1 depends on which field holds it.
 * Parcelling writes and reads five scalar fields in one fixed order; the key lists are not
 * parcelled, so a device rebuilt from a parcel has the empty lists created by the field
 * initializers.
 */
package com.socket.scsfamily.infrared.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.socket.scsfamily.common.entity.NormalDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外设备实体类
 *
 */
public class InfraredDevice extends NormalDevice implements Parcelable {

    //空调
    public static final int DEVICETYPE_AIR_CONDITIONER = 0x04;
    /**
     * Type codes compared against deviceType; InfraredDevKey.getDefaultInfraredDevKeys switches on
     * these two values to pick a default key array.
     */
    public static final int DEVICETYPE_TV = 0x03;

    public static final int LEARN_STATUS_OPEN = 0x00;
    public static final int LEARN_STATUS_CLOSE = 0x01;
    public static final int LEARN_STATUS_DELETE = 0x02;
    public static final int TYPE_STB = 1;

    /**
     * Reads fields in the order writeToParcel writes them: deviceID, deviceType, deviceName,
     * forwardID, connectType; changing one side without the other misaligns every later field.
     */
    protected InfraredDevice(Parcel in) {
        deviceID = in.readInt();
        deviceType = in.readInt();
        deviceName = in.readString();
        forwardID = in.readInt();
        connectType = in.readInt();
    }

    /**
     * 无线连接
     */
    public static final int TYPE_WIRELESS_TO_CONNECT = 1;
    /**
     * 导入品牌
     */
    public static final int TYPE_BRAND = 1;
    /**
     * 导入型号
     */
    public static final int TYPE_MODEL = 2;
    /**
     * 输入代码
     */
    public static final int TYPE_CODE_TO_CONNECT = 3;

    /**
     * -1 marks an id or type that has not been assigned yet.
     */
    private int deviceID = -1;
    private int deviceType = -1;
    /**
     * Public and also exposed through getters and setters; setKeys and setNewKeys replace the list
     * reference without copying, so later changes to the caller's list show up here.
     */
    public List<InfraredDevKey> keys = new ArrayList<>();
    public List<NewInfraredKey> newKeys = new ArrayList<>();
    private int forwardID = -1;
    private int connectType = TYPE_WIRELESS_TO_CONNECT;
    private String deviceName;

    public List<InfraredDevKey> getKeys() {
        return keys;
    }

    public void setKeys(List<InfraredDevKey> keys) {
        this.keys = keys;
    }

    public List<NewInfraredKey> getNewKeys() {
        return newKeys;
    }

    public void setNewKeys(List<NewInfraredKey> newKeys) {
        this.newKeys = newKeys;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getForwardID() {
        return forwardID;
    }

    public void setForwardID(int forwardID) {
        this.forwardID = forwardID;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public InfraredDevice() {

    }

    public static final Creator<InfraredDevice> CREATOR = new Creator<InfraredDevice>() {
        @Override
        public InfraredDevice createFromParcel(Parcel in) {
            return new InfraredDevice(in);
        }

        @Override
        public InfraredDevice[] newArray(int size) {
            return new InfraredDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceID);
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeInt(forwardID);
        dest.writeInt(connectType);
    }

    @Override
    public String toString() {
        // Includes both key lists, which print each element's toString; NewInfraredKey elements
        // print only their keyName.
        return "InfraredDevice{" +
                "deviceID=" + deviceID +
                ", deviceType=" + deviceType +
                ", deviceName='" + deviceName + '\'' +
                ", keys=" + keys +
                ", newKeys=" + newKeys +
                ", forwardID=" + forwardID +
                ", connectType=" + connectType +
                '}';
    }
}
