/*
 * Declares the wireless-device operations that WirelessDevPresenter uses for storing,
 * initializing, renaming and controlling devices. Each call returns an RxJava Observable that the
 * presenter subscribes to; commands, renames and initialization emit an Integer result, and the
 * add calls emit a String.
 */
package com.socket.scsfamily.wireless.model.imp;

import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import io.reactivex.Observable;

import java.util.List;

public interface IWirelessModel {

    Observable<Void> deleteAllWirelessDevice();

    Observable<String> addWirelessDevice(WirelessDevice wirelessDevice);

    Observable<String> addWirelessDevices(List<WirelessDevice> list);

    Observable<Integer> execCurtainCommand(long deviceID, int keyValue, int action, CommandOutputParam outputParam);

    Observable<Integer> execLampCommand(long deviceID, int keyValue, int action, CommandOutputParam outputParam);

    Observable<Integer> updateLampDevice(WirelessDevice wirelessDevice, String newName);

    Observable<Integer> initWirelessDev(List<WirelessDevice> list);
}
