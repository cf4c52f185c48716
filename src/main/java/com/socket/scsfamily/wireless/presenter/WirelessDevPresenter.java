/*
 * Passes wireless-device actions from a view to a model and delivers model results back to that
 * view on the Android main thread. Callers share one instance from getInstance. attachView must
 * run before any action method because it creates the model, and detachView clears both
 * references. Each action subscribes to a model Observable and reports the emitted value through
 * sendResult or updateResult only if a view is still attached when it arrives.
 */
package com.socket.scsfamily.wireless.presenter;

import android.util.Log;

import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.wireless.WirelessDevFragment;
import com.socket.scsfamily.wireless.entity.WirelessDevice;
import com.socket.scsfamily.wireless.model.WirelessModel;
import com.socket.scsfamily.wireless.model.imp.IWirelessModel;
import com.socket.scsfamily.wireless.view.IWirelessView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WirelessDevPresenter {

    /**
     * Created on the first getInstance call and reused afterwards, so the attached view and model
     * are shared by every caller.
     */
    private static WirelessDevPresenter presenter;

    private IWirelessView wirelessView;
    private IWirelessModel model;

    private WirelessDevPresenter() {

    }

    public static WirelessDevPresenter getInstance() {
        if (presenter == null) {
            presenter = new WirelessDevPresenter();
        }
        return presenter;
    }

    /**
     * A new WirelessModel is created on every attach, so reattaching replaces the earlier model.
     */
    public void attachView(IWirelessView wirelessView) {
        this.wirelessView = wirelessView;
        this.model = new WirelessModel();
    }

    /**
     * After this, the action methods need attachView again before use. Callbacks already
     * subscribed still run, but the null checks make them skip the view.
     */
    public void detachView() {
        wirelessView = null;
        model = null;
    }

    public void sendWirelessDevAction(final WirelessDevice wifiDev, int action, CommandOutputParam outputParam) {
        switch (wifiDev.getDeviceType()) {
            //电灯
            case WirelessDevice.DEVICETYPE_LAMP:
                // An action of -1 means the lamp's current stored switch status is used as the
                // action.
                if (action == -1)
                    action = wifiDev.getSwitchStatus();

                // The action is reduced to 1 or 0 by checkSwitchStatus. For example, -1 with a
                // stored status that checkSwitchStatus accepts for the lamp type becomes 1, and
                // any rejected value becomes 0.
                if (!WirelessDevice.checkSwitchStatus(action, wifiDev.getDeviceType())) {
                    action = 0;
                } else action = 1;
                // The action is copied into a final local so that the anonymous Consumer can
                // capture it.
                final int finalAction1 = action;
                model.execLampCommand(wifiDev.getDeviceID(), wifiDev.getKeyValue(), finalAction1, outputParam).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer aInteger) throws Exception {
                        // The device's switch status changes only when the model emits a value, so
                        // the local state follows the command result rather than the request.
                        wifiDev.setSwitchStatus(finalAction1);
                        if (wirelessView != null) {
                            wirelessView.sendResult(aInteger);
                        }
                    }
                });
                break;
            //窗帘
            case WirelessDevice.DEVICETYPE_CURTAIN:
                // The curtain action goes to the model unchanged, with no -1 substitution and no
                // local status update.
                model.execCurtainCommand(wifiDev.getDeviceID(), wifiDev.getKeyValue(), action, outputParam).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer aInteger) throws Exception {
                        if (wirelessView != null) {
                            wirelessView.sendResult(aInteger);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public void updateLampDevName(WirelessDevice actDevice, String newName) {
        Log.d("数据库更新操作", "2dept: WDP");
        // The result code goes to updateResult rather than sendResult, so the view can tell a
        // rename outcome apart from a command result.
        model.updateLampDevice(actDevice, newName).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer integer) throws Exception {
                if (wirelessView != null) {
                    wirelessView.updateResult(integer);
                }
            }
        });
    }

    /**
     * The list is handed straight to the model, and the view hears only that initialization
     * finished.
     */
    public void initWirelessDev(List<WirelessDevice> mCurrentTypeOfDevices) {
        model.initWirelessDev(mCurrentTypeOfDevices).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer ignored) throws Exception {
                // The emitted value is ignored; INITDEV_FINISH tells the view that setup finished.
                if (wirelessView != null) {
                    wirelessView.sendResult(WirelessDevFragment.INITDEV_FINISH);
                }
            }
        });

    }
}
