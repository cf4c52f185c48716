/*
 * Wraps local database and device protocol calls in RxJava Observables for the wireless screens.
 * Each Observable is cold: the work in subscribe runs only when something subscribes, and runs
 * again for each new subscriber. Most run on the IO scheduler, while updateLampDevice and
 * deleteAllWirelessDevice are subscribed on the Android main thread. Each emits one result through
 * onNext, except deleteAllWirelessDevice, which emits no item.
 */
package com.socket.scsfamily.wireless.model;

import android.util.Log;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.common.base.BaseModel;
import com.socket.scsfamily.common.local.ISCSLocalService;
import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.wireless.entity.WirelessDevice;
import com.socket.scsfamily.wireless.model.imp.IWirelessModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WirelessModel extends BaseModel implements IWirelessModel {

    /**
     * Both services are fetched as singletons when the model is built; the local one is bound to
     * the application instance rather than to an activity.
     */
    private ISCSLocalService mLocalService = SCSLocalServiceImpl.getInstance(ApplicationEx.getInstance());
    private ISCSProtocolService mProtocolService = SCSProtocolService.getInstance();

    public WirelessModel() {
        super();
    }

    @Override
    public Observable<String> addWirelessDevices(List<WirelessDevice> devices) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                mLocalService.addWirelessDevices(devices);
                // Emitted only after the insert returns; if the insert throws, Observable.create
                // routes the exception to the subscriber's onError instead.
                e.onNext("设备已存入数据库...");
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<String> addWirelessDevice(WirelessDevice device) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                mLocalService.addWirelessDevice(device);
                e.onNext("设备已存入数据库...");
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Integer> updateLampDevice(WirelessDevice device, String name) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                Log.d("数据库更新操作", "3dept: WModel");
                boolean isExist = mLocalService.isExistWirelessDevName(name);
                if (isExist == false) {
                    device.setDeviceName(name);
                    int result = mLocalService.updateWirelessDevice(device);
                    e.onNext(result);
                } else {
                    e.onNext(0);
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> execLampCommand(long deviceId, int keyValue, int switchStatus, CommandOutputParam outputParam) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                // Passes the arguments straight to the protocol service and emits its integer
                // result; the curtain variant below does the same through execCurtainCommand.
                int result = mProtocolService.execLampCommand(deviceId, keyValue, switchStatus, outputParam);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Integer> execCurtainCommand(long deviceId, int keyValue, int switchStatus, CommandOutputParam outputParam) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                int result = mProtocolService.execCurtainCommand(deviceId, keyValue, switchStatus, outputParam);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Void> deleteAllWirelessDevice() {
        return Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Void> e) throws Exception {
                // RxJava 2 rejects null items, so an Observable<Void> has no value to emit; this
                // one only runs the delete.
                mLocalService.deleteWirelessDevices();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> initWirelessDev(List<WirelessDevice> devices) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                // E.g. stored lamps (id 7, key 1, "Hall") and (id 7, key 2, "") with passed
                // devices (9, 1) and (7, 2): the second lamp is stored as "2", the passed (7, 2)
                // gets "2", and the unmatched (9, 1) gets "1" from its own position.
                List<WirelessDevice> lamps = mLocalService.selectLampDevices();
                if (lamps != null && lamps.size() > 0) {
                    for (int i = 0; i < lamps.size(); i++) {
                        // A stored lamp with no name is given its 1-based index and written back
                        // before its name is copied; e.g. the third stored lamp becomes "3".
                        if ("".equals(lamps.get(i).getDeviceName()) || lamps.get(i).getDeviceName() == null) {
                            lamps.get(i).setDeviceName(i + 1 + "");
                            mLocalService.updateWirelessDevice(lamps.get(i));
                        }
                        // One lamp can name several passed devices, and a passed device matched by
                        // more than one lamp keeps the last match's name.
                        for (int j = 0; j < devices.size(); j++) {
                            if (lamps.get(i).getDeviceID() == (devices.get(j).getDeviceID())
                                    && lamps.get(i).getKeyValue() == (devices.get(j).getKeyValue())) {
                                devices.get(j).setDeviceName(lamps.get(i).getDeviceName());
                            }
                        }
                    }

                    // Any device still unnamed (no stored lamp matched it) gets its own 1-based
                    // position in the passed list.
                    for (int i = 0; i < devices.size(); i++) {
                        if ("".equals(devices.get(i).getDeviceName()) || devices.get(i).getDeviceName() == null) {
                            devices.get(i).setDeviceName(i + 1 + "");
                        }
                    }
                } else {
                    mLocalService.addWirelessDevices(devices);
                }
                e.onNext(0);
            }
        }).subscribeOn(Schedulers.io());
    }

}
