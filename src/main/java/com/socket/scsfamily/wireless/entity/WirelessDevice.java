/*
 * Holds one wireless device's type, name, switch status and id on top of the key value inherited
 * from NormalDevice, and lets it travel between Android components as a Parcelable. Static helpers
 * map switch-status and device-type codes to display strings from resource arrays and check
 * whether a status code is allowed for a device type. The adapters clone it to give each button
 * its own copy with a preset status.
 */
package com.socket.scsfamily.wireless.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.socket.scsfamily.R;
import com.socket.scsfamily.common.entity.NormalDevice;

public class WirelessDevice extends NormalDevice implements Parcelable {

    /**
     * These codes are also positions in the wirelessdev_switch_status array, with close at index 1
     * and pause at index 2.
     */
    public static final int SWITCH_STATUS_OPEN = 0;
    public static final int SWITCH_STATUS_CLOSE = 1;
    public static final int SWITCH_STATUS_PAUSE = 2;

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;
    public static final Parcelable.Creator<WirelessDevice> CREATOR = new Parcelable.Creator<WirelessDevice>() {
        public WirelessDevice createFromParcel(Parcel in ) {
            return new WirelessDevice(in);
        }

        public WirelessDevice[] newArray(int size) {
            return new WirelessDevice[size];
        }
    };
    /**
     * -1 marks a device whose type has not been set; it matches neither the lamp nor the curtain
     * case in the helpers below.
     */
    private int deviceType = -1;
    private String deviceName;
    private int switchStatus;
    private long deviceID;

    public WirelessDevice() {
        super();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, switch status, type,
     * name, id, then key value, or every later field is misread.
     */
    protected WirelessDevice(Parcel in ) {
        this.switchStatus = in.readInt();
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.deviceID = in.readLong();
        this.keyValue = in.readInt();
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

    @Override
    public WirelessDevice clone() {
        return (WirelessDevice) super.clone();
    }

    /**
     * Returns null for any code other than the three status constants.
     */
    public static String getSwitchStatusName(Context context, int switchStatus) {
        String name = null;
        String[] nameArray = context.getResources().getStringArray(R.array.wirelessdev_switch_status);
        switch (switchStatus) {
            case SWITCH_STATUS_OPEN:
                name = nameArray[0];
                break;
            case SWITCH_STATUS_CLOSE:
                name = nameArray[1];
                break;
            case SWITCH_STATUS_PAUSE:
                name = nameArray[2];
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Lamp maps to the first entry and curtain to the third; the second entry is not chosen here,
     * and any other type yields null.
     */
    public static String getWirelessDevTypeName(Context context, int devType) {
        String[] names = context.getResources().getStringArray(R.array.wireless_device_types);
        String strName;
        switch (devType) {
            case DEVICETYPE_LAMP:
                strName = names[0];
                break;
            case DEVICETYPE_CURTAIN:
                strName = names[2];
                break;
            default:
                strName = null;
                break;
        }
        return strName;
    }

    /**
     * For a lamp every code except close passes, even an unknown one such as 5; a curtain accepts
     * only 0, 1 or 2; any other device type gets false.
     */
    public static boolean checkSwitchStatus(int switchStatus, int deviceType) {
        boolean result = false;
        switch (deviceType) {
            case DEVICETYPE_LAMP:
                if (switchStatus == WirelessDevice.SWITCH_STATUS_CLOSE) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case DEVICETYPE_CURTAIN:
                switch (switchStatus) {
                    case SWITCH_STATUS_OPEN:
                    case SWITCH_STATUS_CLOSE:
                    case SWITCH_STATUS_PAUSE:
                        result = true;
                        break;
                    default:
                        break;
                }
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(switchStatus);
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeLong(deviceID);
        dest.writeInt(keyValue);
    }
}
