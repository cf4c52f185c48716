package com.socket.scsfamily.infrared;

import com.socket.scsfamily.infrared.entity.InfraredDevice;

/**
 * 回调设备
 */
public interface IInfraredView {
	/**
	 * 回调设备
	 * 
	 * @param device
	 */
	public void setData(InfraredDevice device);
}
