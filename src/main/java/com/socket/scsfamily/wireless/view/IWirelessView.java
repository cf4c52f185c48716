/*
 * Callbacks through which results, rename outcomes and device lists reach the screen.
 */
package com.socket.scsfamily.wireless.view;

import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.util.List;

public interface IWirelessView {
    void sendResult(int flag);

    void setData(List<WirelessDevice> list);

    void updateResult(int integer);
}
