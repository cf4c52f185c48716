/*
 * Callbacks a setup screen receives about host connection results, found devices and online
 * connection.
 */
package com.socket.scsfamily.wifi;

import com.socket.scsfamily.HostDevices;

import java.util.List;

public interface ISetUpWiFiView {
    void connectFailure();
    void getDevices(List<HostDevices> devices);
    void connect(int connectStatus);
    void toConnectHostByOnline();
}
