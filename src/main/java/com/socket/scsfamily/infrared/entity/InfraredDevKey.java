/*
 * Parcelable key entity for infrared TVs and set-top boxes that carries only the owning device id,
 * plus a lookup of default key names per device type from string-array resources. The Parcel
 * constructor and writeToParcel form a pair that must read and write the same fields in the same
 * order.
 */
package com.socket.scsfamily.infrared.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.socket.scsfamily.R;
import com.socket.scsfamily.common.entity.NormalDevice;

/**
 * 针对TV和STB等公共的红外按键
 *
 */
public class InfraredDevKey extends NormalDevice implements Parcelable {

    /**
     * -1 means no owning device has been assigned yet.
     */
    private long deviceID = -1;

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public InfraredDevKey() {

    }

    protected InfraredDevKey(Parcel in) {
        deviceID = in.readLong();
    }

    public static final Creator<InfraredDevKey> CREATOR = new Creator<InfraredDevKey>() {
        @Override
        public InfraredDevKey createFromParcel(Parcel in) {
            return new InfraredDevKey(in);
        }

        @Override
        public InfraredDevKey[] newArray(int size) {
            return new InfraredDevKey[size];
        }
    };

    //按设备类型获取默认的红外控制键
    public static String[] getDefaultInfraredDevKeys(Context context, int devType) {
        // Stays null for any device type other than the two handled cases, so callers must check
        // for null before iterating the result.
        String[] keys = null;
        switch (devType) {
            case InfraredDevice.DEVICETYPE_AIR_CONDITIONER:
                //空调
                keys = context.getResources().getStringArray(R.array.default_air_conditioners_keys);
                break;
            case InfraredDevice.DEVICETYPE_TV:
                //机顶盒
                keys = context.getResources().getStringArray(R.array.default_settop_box_keys);
                break;
            default:
                break;
        }
        return keys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inherited NormalDevice fields are not written here, so only deviceID survives a parcel
        // round trip.
        dest.writeLong(deviceID);
    }
}
