/*
 * Single-method interface through which an implementing view receives a WiredDevice.
 */
package com.socket.scsfamily.lock;

public interface ILockView {

    void setData(WiredDevice wiredDevice);
}
