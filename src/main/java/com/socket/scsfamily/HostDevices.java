/*
 * Bundles the wireless, infrared and wired device data read from one hub so that they can travel
 * together through an Intent or Bundle. writeToParcel and the Parcel constructor must handle the
 * three fields in the same order (wireless, infrared, wired), because a Parcel is read back
 * strictly in the order it was written.
 */
package com.socket.scsfamily;

import android.os.Parcel;
import android.os.Parcelable;

import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.lock.WiredDevice;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

/**
 * 获取主机中各类设备数据
 * 
 */
public class HostDevices implements Parcelable {

	/**
	 * Any of the three may be null, because writeParcelable and readParcelable both carry null
	 * through the parcel.
	 */
	public final WirelessDevice wirelessDevice;
	public final InfraredDevice infraredDevice;
	public final WiredDevice wiredDevice;

	public HostDevices(WirelessDevice wirelessDevice,
			InfraredDevice infraredDevice, WiredDevice wiredDevice) {

		this.wirelessDevice = wirelessDevice;
		this.infraredDevice = infraredDevice;
		this.wiredDevice = wiredDevice;
	}

	protected HostDevices(Parcel in) {
		// Each class loader is passed so that the parcel can rebuild the concrete device type.
		wirelessDevice = in
				.readParcelable(WirelessDevice.class.getClassLoader());
		infraredDevice = in
				.readParcelable(InfraredDevice.class.getClassLoader());
		wiredDevice = in.readParcelable(WiredDevice.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(wirelessDevice, flags);
		dest.writeParcelable(infraredDevice, flags);
		dest.writeParcelable(wiredDevice, flags);
	}

	/**
	 * Android finds this static CREATOR field by reflection when it rebuilds the object, so it
	 * must keep this name and stay public static.
	 */
	public static final Creator<HostDevices> CREATOR = new Creator<HostDevices>() {
		@Override
		public HostDevices createFromParcel(Parcel in) {
			return new HostDevices(in);
		}

		@Override
		public HostDevices[] newArray(int size) {
			return new HostDevices[size];
		}
	};
}
