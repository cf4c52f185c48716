/*
 * Parcelable entity for one infrared key, holding its index, display name, value, code string,
 * owning device id and name, and the brand and model list positions chosen for it. All eight
 * fields travel through a parcel in one fixed order shared by the Parcel constructor and
 * writeToParcel. toString yields only the key name, so any code that prints or lists these objects
 * shows just that name.
 */
package com.socket.scsfamily.infrared.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.socket.scsfamily.common.base.BaseModel;

/**
 * 红外的新按键实体类
 *
 */
public class NewInfraredKey extends BaseModel implements Parcelable {
    private static final long serialVersionUID = 1L;

    private int keyIndex;
    private String keyName;
    private int keyValue;
    private String keyCode;
    private long deviceID;
    private String deviceName;
    /**
     * Stored and parcelled as plain ints; they are zero unless set, since Java initializes int
     * fields to 0.
     */
    private int brandPosition;
    private int modelPosition;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getBrandPosition() {
        return brandPosition;
    }

    public void setBrandPosition(int brandPosition) {
        this.brandPosition = brandPosition;
    }

    public int getModelPosition() {
        return modelPosition;
    }

    public void setModelPosition(int modelPosition) {
        this.modelPosition = modelPosition;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyValue(int keyValue) {
        this.keyValue = keyValue;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getKeyValue() {
        return keyValue;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public long getDeviceID() {
        return deviceID;
    }

    public NewInfraredKey() {

    }

    /**
     * Field order here must match writeToParcel exactly: keyIndex, keyName, keyValue, keyCode,
     * deviceID, deviceName, brandPosition, modelPosition.
     */
    protected NewInfraredKey(Parcel in) {
        keyIndex = in.readInt();
        keyName = in.readString();
        keyValue = in.readInt();
        keyCode = in.readString();
        deviceID = in.readLong();
        deviceName = in.readString();
        brandPosition = in.readInt();
        modelPosition = in.readInt();
    }

    public static final Creator<NewInfraredKey> CREATOR = new Creator<NewInfraredKey>() {
        @Override
        public NewInfraredKey createFromParcel(Parcel in) {
            return new NewInfraredKey(in);
        }

        @Override
        public NewInfraredKey[] newArray(int size) {
            return new NewInfraredKey[size];
        }
    };

    @Override
    public String toString() {
        // Returns null when keyName was never set, because the field has no initializer.
        return keyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // deviceID is written as a long and must be read back with readLong to keep the later
        // fields aligned.
        dest.writeInt(keyIndex);
        dest.writeString(keyName);
        dest.writeInt(keyValue);
        dest.writeString(keyCode);
        dest.writeLong(deviceID);
        dest.writeString(deviceName);
        dest.writeInt(brandPosition);
        dest.writeInt(modelPosition);
    }
}
