/*
 * Drives the host's network setup with RxJava, doing the blocking work on the io scheduler and
 * delivering results on the Android main thread. connectHost retries a socket connection to the
 * host and sends the WiFi name and password. On a non-empty uid it stores the uid and calls the
 * view's toConnectHostByOnline. connectHostByOnline switches the saved port to Host.DOMAIN_PORT,
 * retries the connection, then fetches and parses the host's device data and hands the list to the
 * view. The flags isNext and isOnNext are written on io threads and read in the main-thread
 * callbacks, to tell a real result from the stream ending afterwards.
 */
package com.socket.scsfamily.wifi;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.HostDevices;
import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.RespPacket;
import com.socket.scsfamily.common.protocol.SCSProtocol;
import com.socket.scsfamily.common.protocol.SCSProtocolService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *
 * 使用Rxjava2来简化异步操作代码。
 */
public class  SetUpWiFiPresenter {

    /**
     * Receives all results; it is the same object as mContext, cast in the constructor.
     */
    private ISetUpWiFiView iSetUpWiFiView ;
    private ISCSProtocolService mProtocolService;
    private Context mContext;
    /**
     * Set when connectHost delivers a non-empty uid and cleared again by onComplete or onError, so
     * the first of those after a success only resets it.
     */
    private boolean isNext = false;
    /**
     * Once true, the failure branches of connectHostByOnline's onError and onComplete are skipped.
     */
    private boolean isOnNext = false;

    /**
     * The context must implement ISetUpWiFiView, otherwise the cast throws ClassCastException.
     */
    public SetUpWiFiPresenter(Context context) {
        this.mContext = context;
        iSetUpWiFiView = (ISetUpWiFiView) context;
        mProtocolService = SCSProtocolService.getInstance();
    }

    // 用于在线连接主机
                                                            //是否允许跳过连接设备这个操作
    public void connectHostByOnline(final boolean isSkip) {

        // isSkip only changes what the subscriber reports. With it, a device list leads to
        // connect(4) and a failure to connectFailure(). Without it, a list leads to connect(1),
        // and completing without data leads to getDevices(null) plus connect(0).
        Observable.create(new ObservableOnSubscribe<Boolean>() {//创建一个被观察者
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                boolean connectStatus = false;
                // This 10,000 ms sleep counts against the 60 s timeout below, leaving about 50 s
                // for connection attempts before a TimeoutException ends the chain.
                Thread.sleep(1000 * 10);
                Log.d("SocketConn", "change connect domain port ");
                // Changed before the retry loop, so every attempt in it happens after the port
                // switch.
                ApplicationEx.mSCSSharedPreferences.setDoMainPort(Host.DOMAIN_PORT);
                Log.d("SocketConn", "online connect to Host");
                // Retries with no pause until connectToHost returns true, or until the timeout
                // disposes the emitter for a host that never answers.
                while (!e.isDisposed()) {
                    connectStatus = mProtocolService.connectToHost(true);
                    if (connectStatus) {
                        break;
                    }
                }
                Log.d("SocketConn", connectStatus ? "online connect to host success" : "online connect to host error");
                // After a timeout the emitter is already disposed and this onNext is dropped, so
                // in practice a value only reaches flatMap when the loop broke on success.
                e.onNext(connectStatus);
            }
        }).timeout(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) //被观察者中的subscribe在那个线程中执行
                .observeOn(Schedulers.io())//被观察者的onComplete()或onNext()方法和onError方法发生在那个线程中。
                .flatMap(new Function<Boolean, ObservableSource<List<HostDevices>>>() {//用于转换被观察者的变量类型（此函数下Boolean到List<HostDevices>）

                    @Override
                    public ObservableSource<List<HostDevices>> apply(@NonNull Boolean aBoolean) throws Exception {
                        // Neither this inner Observable nor the emitter above calls onComplete
                        // after a value, so the stream stays open. The timeout then fires 60 s
                        // after the Boolean and reaches the subscriber's onError, where isOnNext
                        // turns it into a no-op.
                        return new Observable<List<HostDevices>>() {
                            @Override
                            protected void subscribeActual(Observer<? super List<HostDevices>> observer) {//真正调用该方法时，进入
                                if (aBoolean) {//如果连接成功了
                                    RespPacket respPacket = null;    //获取主机中的数据
                                    try {
                                        // Blocking request for the host's device data. An
                                        // IOException is only printed, leaving respPacket null so
                                        // the chain completes as a failure.
                                        respPacket = mProtocolService.execDevicesDataCommand( new CommandOutputParam());
                                        if (respPacket == null) {
                                            Log.d("SocketConn", "device data is null");
                                        } else {
                                            Log.d("SocketConn", "device data not null");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                    if (respPacket != null) {
                                        // Set before the list is handed downstream, so the main
                                        // thread sees it when onNext calls onComplete.
                                        isOnNext = true;
                                        observer.onNext(SCSProtocol.parseValidateHostDevices(respPacket));//返回根据主机信息转换成的设备信息
                                    } else {
                                        // No data: completing without a value makes the
                                        // subscriber's onComplete report failure while isOnNext is
                                        // false.
                                        observer.onComplete();
                                    }

                                } else {
                                    // Reached only if a false value got through; handled the same
                                    // way as missing data.
                                    observer.onComplete();
                                }
                            }
                        };
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<HostDevices>>() {//被观察者调用onNext()则进此函数
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<HostDevices> hostDeviceses) {
                        // The list is whatever SCSProtocol.parseValidateHostDevices returned, now
                        // delivered on the main thread.
                        iSetUpWiFiView.getDevices(hostDeviceses);
                        if (isSkip) iSetUpWiFiView.connect(4);
                        else iSetUpWiFiView.connect(1);

                        // The stream itself never completes after a value, so onComplete is called
                        // here by hand; with isOnNext already true it does nothing.
                        onComplete();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        // Also reached by the late TimeoutException after a successful list;
                        // isOnNext keeps that from being reported as a failure.
                        if (!isOnNext)
                            if (isSkip) iSetUpWiFiView.connectFailure();
                            else {
                                // Without isSkip the view gets a null device list instead of
                                // connectFailure(); unlike onComplete, no connect(0) follows.
                                iSetUpWiFiView.getDevices(null);
                                Log.d("连接失败", "onError: 密码错误");
                            }
                    }

                    @Override
                    public void onComplete() {
                        // Reached both when no data was obtained and when onNext calls it by hand;
                        // only the first case, with isOnNext false, reports anything.
                        if (!isOnNext)
                            if (isSkip) iSetUpWiFiView.connectFailure();
                            else {
                                iSetUpWiFiView.getDevices(null);
                                Log.d("连接失败2", ": ");
                                iSetUpWiFiView.connect(0);
                            }
                    }
                });
    }



    // 主机连接WiFi
    public void connectHost(final String wifiName, final String password) {

       // Same retry pattern as connectHostByOnline, but the port is left unchanged and about 59 s
       // remain for attempts under the 60 s timeout.
       Observable.create(new ObservableOnSubscribe<Boolean>() {//创建一个被观察者
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {

                boolean connectStatus = false;
                // Waits 1 s, then retries until connected. The 60 s timeout bounds the whole wait and
                // disposes the emitter, which ends the retries.
                SystemClock.sleep(1000);
                while (!e.isDisposed()) {
                    connectStatus = mProtocolService.connectToHost(true);
                    if (connectStatus) {
                        break;
                    }
                }
                // As in connectHostByOnline, a value emitted after the timeout has disposed the
                // emitter is dropped.
                e.onNext(connectStatus);
            }
        }).timeout(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) //被观察者中的subscribe在那个线程中执行
                .observeOn(Schedulers.io())   //被观察者的onComplete()或onNext()方法和onError方法发生在那个线程中。
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    //用于转换被观察者的变量类型（此函数下Boolean到String）
                    @Override
                    public ObservableSource<String> apply(@NonNull Boolean aBoolean) throws Exception {
                        // Like the device chain, this inner Observable never completes after a
                        // value, so the timeout later arrives as a TimeoutException in onError.
                        return new Observable<String>() {
                            @Override
                            protected void subscribeActual(Observer<? super String> observer) {//真正调用该方法时，进入
                                if (aBoolean) {//如果连接成功了
                                    try {
                                        // 开启数据监听线程
                                        mProtocolService.openReceiveTask();
                                        // The WiFi name and password go to the host and the reply
                                        // yields a uid. A null or empty uid is passed on as "" and
                                        // treated as failure downstream.
                                        String uid = mProtocolService.execWiFiDataCommand( wifiName, password,new CommandOutputParam());
                                        if (TextUtils.isEmpty(uid)) {
                                            observer.onNext("");
                                        } else {
                                            Log.d("SocketConn", "connect true uid:" + uid);
                                            observer.onNext(uid);
                                            // Set after onNext, on the io thread; the subscriber's
                                            // onNext sets the same flag on the main thread.
                                            isNext = true;
                                        }
                                    } catch (IOException e) {
                                        // An IOException ends the chain through onError, which
                                        // logs it.
                                        observer.onError(e);
                                    }
                                } else {
                                    // No connection: the chain completes without a uid.
                                    observer.onComplete();
                                }

                            }
                        };
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {//被观察者调用onNext()则进此函数
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String uid) {
                        // An empty uid clears isNext and leaves the stored host uid untouched.
                        if (TextUtils.isEmpty(uid)) isNext = false;
                        else {

                            // The uid is kept in memory on ApplicationEx.host and persisted in the
                            // shared preferences before the view is told to continue online.
                            ApplicationEx.host.setUid(uid);
                            ApplicationEx.mSCSSharedPreferences.setHostUid(uid);
                            iSetUpWiFiView.toConnectHostByOnline();

                            isNext = true;
                            // Completing by hand runs onComplete with isNext true, which only
                            // clears the flag again.
                            onComplete();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        Log.d("WiFI", "onError:" + e.toString());
                        // When an error follows a successful uid, it only clears isNext.
                        if (isNext) isNext = false;
                        else {
                            if (TextUtils.isEmpty(ApplicationEx.host.getUid())) {

                            } else {

                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (isNext) isNext = false;
                        else {
                            if (TextUtils.isEmpty(ApplicationEx.host.getUid())) {

                            } else {

                            }
                        }
                    }
                });
    }

}
