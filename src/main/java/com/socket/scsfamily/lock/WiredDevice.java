/*
 * Holds a wired device's identity, name, type and on/off state, and carries it between Android
 * components as a Parcelable. The fields are set through plain setters, and writeToParcel and the
 * Parcel constructor copy the same four fields in the same order. An attached WiredDeviceConfig
 * can sit alongside them but is not parceled.
 */
package com.socket.scsfamily.lock;

import android.os.Parcel;
import android.os.Parcelable;

import com.socket.scsfamily.common.entity.NormalDevice;

/*
 * 智能门锁类
 */
public class WiredDevice extends NormalDevice implements Parcelable {

    //智能门锁类型
    public static final int DEVICETYPE_SMARTLOCK = 0X06;

    //智能门锁ID取值区间
    public static final long MIN_SMARTLOCK_DEV_ID = 1;
    /**
     * The ID range spans an unsigned 32-bit value, so it is held in a long; 0xFFFFFFFF would be
     * negative as an int.
     */
    public static final long MAX_SMARTLOCK_DEV_ID = 0XFFFFFFFFL;

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<WiredDevice> CREATOR = new Creator<WiredDevice>() {
        @Override
        public WiredDevice createFromParcel(Parcel source) {
            return new WiredDevice(source);
        }

        @Override
        public WiredDevice[] newArray(int size) {
            return new WiredDevice[size];
        }
    };

    /**
     * Only in memory: writeToParcel does not write it, so a device read back from a Parcel has a
     * null config.
     */
    private WiredDeviceConfig wiredDeviceConfig;

    /**
     * -1 marks an ID or type that has not been set yet.
     */
    private long deviceID = -1;
    private int deviceType = -1;
    private boolean switchStatus;
    private String deviceName;

    public WiredDevice() {
    }

    /**
     * Must read long, string, int, byte in exactly the order writeToParcel writes them, or every
     * later field is misread.
     */
    protected WiredDevice(Parcel in) {
        this.deviceID = in.readLong();
        this.deviceName = in.readString();
        this.deviceType = in.readInt();
        // Any nonzero byte reads back as true, matching the 1/0 written for the boolean.
        this.switchStatus = in.readByte() != 0;
    }

    public WiredDeviceConfig getWiredDeviceConfig() {
        return wiredDeviceConfig;
    }

    public void setWiredDeviceConfig(WiredDeviceConfig wiredDeviceConfig) {
        this.wiredDeviceConfig = wiredDeviceConfig;
    }

    public boolean getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(boolean switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.deviceID);
        dest.writeString(this.deviceName);
        dest.writeInt(this.deviceType);
        dest.writeByte((byte) (this.switchStatus ? 1 : 0));
    }
}
