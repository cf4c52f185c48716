/*
 * Checked exception for a refused device operation. It records what kind of device or key was
 * involved (CAUSEBY codes), the device type, and whether the refused action was an add, delete or
 * update (ACTION_TYPE codes). The thrower picks the constructor that matches what it knows, and
 * every field it does not set keeps its default, so the catcher must allow for unknown values in
 * each one.
 */
package com.socket.scsfamily.common.exception;

public class PermissionException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public static final int CAUSEBY_UNKNOWN = 0;
	
	public static final int CAUSEBY_INFRARED_DEVICE_KEY = 1;
	
	public static final int CAUSEBY_WIRELESS_DEVICE = 2;
	
	public static final int CAUSEBY_INFRARED_DEVICE = 3;
	
	public static final int CAUSEBY_WIRED_DEVICE = 4;
	
	public static final int CAUSEBY_WIRED_DEVICE_KEY = 5;
	
	
	/**
	 * Default for actionType when the no-argument, message or setter-free paths are used.
	 */
	public static final int ACTION_TYPE_UNKNOWN = 0;
	
	public static final int ACTION_TYPE_ADD = 1;
	public static final int ACTION_TYPE_DELETE = 2;
	public static final int ACTION_TYPE_UPDATE = 3;
	
	
	
	private int causeBy = CAUSEBY_UNKNOWN;
	
	/**
	 * Stays -1 unless the three-int constructor or setDeviceType gives a type.
	 */
	private int deviceType = -1;
	
	private int actionType = ACTION_TYPE_UNKNOWN;

	public PermissionException() {
		super();
	}

	/**
	 * Sets only the action; causeBy stays CAUSEBY_UNKNOWN and deviceType stays -1.
	 */
	public PermissionException(int actionType) {
		this.actionType = actionType;
	}
	
	public PermissionException(int causeBy, int deviceType, int actionType) {
		this.causeBy = causeBy;
		this.deviceType = deviceType;
		this.actionType = actionType;
	}
	
	/**
	 * @param detailMessage
	 */
	public PermissionException(String detailMessage) {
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
		// Returns causeBy; the accessor pair uses the name CauseType rather than the field's name.
		return causeBy;
	}

	/**
	 * @param causeType the causeBy to set
	 */
	public void setCauseType(int causeType) {
		this.causeBy = causeType;
	}

	/**
	 * @return the actionType
	 */
	public int getActionType() {
		return actionType;
	}

	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
}
