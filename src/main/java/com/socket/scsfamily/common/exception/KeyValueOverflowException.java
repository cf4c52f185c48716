/*
 * Checked exception for a key value above its maximum. It carries a cause code taken from the
 * CAUSEBY constants and a device type, so the catcher can tell an infrared key from a wireless
 * device; the message constructor leaves both at their defaults.
 */
package com.socket.scsfamily.common.exception;

/**
 * 键值大于最大值
 *
 */
public class KeyValueOverflowException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public static final int CAUSEBY_UNKNOWN = 0;
	
	public static final int CAUSEBY_INFRARED_DEVICE_KEY = 1;
	
	public static final int CAUSEBY_WIRELESS_DEVICE = 2;
	
	/**
	 * Read and written through getCauseType and setCauseType, whose names differ from this field's
	 * name.
	 */
	private int causeBy = CAUSEBY_UNKNOWN;
	
	/**
	 * Stays -1 unless the two-int constructor or setDeviceType supplies a type.
	 */
	private int deviceType = -1;

	public KeyValueOverflowException() {
		super();
	}

	public KeyValueOverflowException(int causeBy, int deviceType) {
		this.causeBy = causeBy;
		this.deviceType = deviceType;
	}
	
	/**
	 * @param detailMessage
	 */
	public KeyValueOverflowException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * @return the deviceType
	 */
	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return the causeBy
	 */
	public int getCauseType() {
		return causeBy;
	}

	/**
	 * @param causeType the causeBy to set
	 */
	public void setCauseType(int causeType) {
		this.causeBy = causeType;
	}
	
}
