/*
 * Runs a setup screen that either sends home Wi-Fi credentials to a host reached over the host's
 * own access point or connects to the host online by UID and password, then opens MainActivity.
 * Screens are switched by toggling visibility on six views, with one panel shown at a time. A
 * network-state receiver notices when the phone joins the host SSID and starts the presenter's
 * connectHost, while a DialogThread counts 60 one-second ticks, tries to reach the host from tick
 * 30 on, and posts each tick to the main-thread handler. The presenter answers through the
 * ISetUpWiFiView callbacks, and connect either resets the two first-attempt flags or saves
 * settings and leaves. Those flags keep each receiver branch to one run per attempt.
 */
package com.socket.scsfamily.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.HostDevices;
import com.socket.scsfamily.MainActivity;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.RespPacket;
import com.socket.scsfamily.common.protocol.SCSProtocol;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SetUpWiFiActivity extends Activity implements ISetUpWiFiView {
    /**
     * Message codes: UID_CONNECT drives the progress dialog's countdown, WIFI_CONNECT the timeout
     * text on the last panel, and SUCCESS_CONNECT the jump to MainActivity.
     */
    public static final int UID_CONNECT = 111;
    public static final int WIFI_CONNECT = 112;
    public static final int SUCCESS_CONNECT = 113;
    private WifiManager mWifiManager;
    //第一步 填写wifi服务信息
    private LinearLayout mWiFiLy;
    private EditText mWiFiIdEt;
    private EditText mWiFiPassEt;
    private Button mWifiConfirm;
    // 第二步连接 本地连接
    private LinearLayout mConnectLy;
    private Button mConnectBack;
    private Button mConnectConfirm;
    // 待机状态
    private LinearLayout mWaiteLy;
    private Button mWaiteBack;
    // 在线连接
    private LinearLayout mUidLy;
    private EditText mUidEt;
    private EditText mPassEt;
    private Button mUidConfirm;
    private Button mUidBack;
    //连接
    private LinearLayout mLastLy;
    private Button mLastBtn;
    private TextView mTimeOut;
    private Button mSkipBtn;

    /**
     * Set by the Wi-Fi confirm button with quotes stripped; the receiver rereads the text fields
     * instead of these two values.
     */
    String password;
    String wifiName ;
    /**
     * Stored by getDevices and handed to MainActivity when connect reports status 1 or 4.
     */
    private ArrayList<HostDevices> mDevices;
    private SetUpWiFiPresenter mPresenter;
    private DialogThread mDialogThread;
    /**
     * True for 2 seconds after the first back press; a second press in that window exits.
     */
    private Boolean isExit = false;
    /**
     * True until the receiver starts the local connect on the host SSID; connect(-1) and
     * connect(0) set it back to true. The receiver's online branch needs it false, so the online
     * step can only follow a local step or toConnectHostByOnline.
     */
    private boolean isConnectFirst = true;
    /**
     * Lets the receiver's online branch fire once per attempt; it is reset together with
     * isConnectFirst on failure.
     */
    private boolean isOnlineConnectFirst = true;
    // 连接成功后跳转前的最短等待时间
    private static final long STARTUP_MIN_TIME = 2000L;
    /**
     * Set in onCreate; DialogThread measures from it so success is not shown sooner than
     * STARTUP_MIN_TIME after the screen opened, e.g. a connection at 1500 ms waits another 500 ms.
     */
    private long mStartTimeOfStartup = 0L;
    private ProgressDynDialog mProgressDynDialog;

    /**
     * NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so this fires at registration with the
     * current state as well as on every later change. If the phone is already on the host SSID
     * when the screen opens, the local connect starts at once.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.d("连接网络成功", ": " + isConnected);
                if (isConnected) {
                    // getSSID returns the name wrapped in double quotes, which is why the literal
                    // compared here carries quotes. isConnectFirst keeps repeated CONNECTED
                    // broadcasts from starting a second connect.
                    if ("\"SKT_Micro_Host\"".equals(mWifiManager.getConnectionInfo().getSSID()) && isConnectFirst) {
                        isConnectFirst = false;
                        // The SSID field is prefilled from getSSID with its quotes, so they are
                        // removed before the credentials go to the host.
                        String ssid = mWiFiIdEt.getText().toString().replace("\"", "");
                        String password = mWiFiPassEt.getText().toString().replace("\"", "");
                        mSkipBtn.setVisibility(View.GONE);
                        mWiFiLy.setVisibility(View.GONE);
                        mConnectLy.setVisibility(View.GONE);
                        mLastLy.setVisibility(View.VISIBLE);
                        mUidLy.setVisibility(View.GONE);
                        mWaiteLy.setVisibility(View.GONE);
                        // An earlier countdown is stopped first so that two threads never post
                        // ticks to the same handler.
                        if (mDialogThread != null) {
                            mDialogThread.stopRun();
                        }
                        // false selects WIFI_CONNECT ticks, shown as the number in mTimeOut on the
                        // last panel.
                        mDialogThread = new DialogThread(false);
                        mDialogThread.start();
                        mPresenter.connectHost(ssid, password);
                    }else if (!isConnectFirst
                            && ApplicationEx.host.getUid()!=null
                            && !"".equals(ApplicationEx.host.getUid())
                            && isOnlineConnectFirst
                            && !"\"SKT_Micro_Host\"".equals(mWifiManager.getConnectionInfo().getSSID())) {
                        //用户当前连接的WiFi是Other
                        Log.d("SocketConn", "close SKT and go to connect Other WIFI");
                        // Runs once after the local step, when the phone has left the host SSID
                        // and a UID is known, and starts the online connect with false, unlike the
                        // UID button, which passes true.
                        isOnlineConnectFirst = false;
                        mPresenter.connectHostByOnline(false);

                        // The Wi-Fi password field is also saved as the host password for later
                        // sessions.
                        ApplicationEx.mSCSSharedPreferences.setHostPassword(mWiFiPassEt.getText().toString());
                    }
                }
            }
        }
    };

    /**
     * Created on the main thread, so DialogThread's messages are handled there and may touch
     * views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UID_CONNECT:
                    Log.d("倒计时", "handleMessage: ");
                    // arg1 is the tick after it has been incremented, so it runs from 2 to 61; the
                    // first message shows 60 - 2 = 58. The arg1 == 60 case comes from the
                    // second-to-last tick.
                    mProgressDynDialog.setMessage("正在连接(" + (60 - msg.arg1) +
                            ")");
                    if (msg.arg1 == 60) {
                        mProgressDynDialog.dismiss();
                    }
                    break;
                case WIFI_CONNECT:
                    // The last message carries 61, which this guard keeps from showing a negative
                    // count.
                    if (msg.arg1 <= 60) {
                        mTimeOut.setText("" + (60 - msg.arg1));
                    }
                    if (msg.arg1 == 60) {
                        mTimeOut.setText("0");
                        // When the countdown runs out, it is treated as status 0, which clears the
                        // stored host data and shows the failure dialog.
                        connect(0);
                    }
                    break;
                case SUCCESS_CONNECT:
                    Toast.makeText(SetUpWiFiActivity.this, "连接成功，请稍候", Toast
                            .LENGTH_LONG).show();
                    ApplicationEx.mSCSSharedPreferences.setIsSetupWifi(true);
                    // 连接设备成功后跳转到主界面
                    Intent intent = new Intent(SetUpWiFiActivity.this, MainActivity
                            .class);
                    // The list parsed by DialogThread from the host's reply; null sends
                    // MainActivity the nodata flag instead.
                    ArrayList<HostDevices> devices = (ArrayList<HostDevices>) msg.obj;
                    if (devices != null) {
                        intent.putExtra("nodata", false);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("deviceData", devices);
                        intent.putExtra("data", bundle);
                    } else {
                        intent.putExtra("nodata", true);
                    }
                    startActivity(intent);
                    // Finishing keeps the back button from returning to setup after the hand-off.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wifi);
        // Recorded before anything else so DialogThread's minimum-wait check measures from screen
        // creation.
        mStartTimeOfStartup = System.currentTimeMillis();
        initView();
        mPresenter = new SetUpWiFiPresenter(this);

        //启动一个广播监听
        IntentFilter filter = new IntentFilter(WifiManager
                .NETWORK_STATE_CHANGED_ACTION);
        // Registered after the presenter exists, because a sticky delivery can call onReceive,
        // which uses mPresenter, right away.
        registerReceiver(mReceiver, filter);
        setListener();
    }

    @Override
    protected void onDestroy() {
        if (null != mProgressDynDialog) {
            if (mProgressDynDialog.isShowing()) {
                mProgressDynDialog.dismiss();
            }
            mProgressDynDialog = null;
        }
        // A countdown still running would tick into the destroyed screen.
        if (mDialogThread != null) {
            mDialogThread.stopRun();
        }
        // Drops queued ticks or a queued SUCCESS_CONNECT so none reaches views or starts
        // MainActivity after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mPresenter = null;
        // Paired with the registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    private void initView() {
        //在线账号密码登入
        mUidLy = (LinearLayout) findViewById(R.id.setup_skip);
        mUidEt = (EditText) findViewById(R.id.setup_skip_uid);
        mPassEt = (EditText) findViewById(R.id.setup_skip_pass);
        mUidConfirm = (Button) findViewById(R.id.setup_skip_go_next);
        mUidBack = (Button) findViewById(R.id.setup_skip_go_back);

        // wifi 账号密码连接验证
        mConnectLy = (LinearLayout) findViewById(R.id.setup_wifi_two);
        mConnectBack = (Button) findViewById(R.id.setup_wifi_go_back);
        mConnectConfirm = (Button) findViewById(R.id.setup_wifi_go_next);

        //待机状态
        mWaiteLy = (LinearLayout) findViewById(R.id.setup_wifi_waite);
        mWaiteBack = (Button) findViewById(R.id.setup_wifi_go_back_to_next);

        //wifi连接状态
        mLastLy = (LinearLayout) findViewById(R.id.setup_wifi_last);
        mLastBtn = (Button) findViewById(R.id.setup_last_go_back);
        mTimeOut = (TextView) findViewById(R.id.time_out_view);

        //wifi账号密码登入
        mSkipBtn = (Button) findViewById(R.id.setup_wifi_skip);
        mWiFiLy = (LinearLayout) findViewById(R.id.setup_wifi_one);
        // The Wi-Fi credentials panel is the starting screen.
        mWiFiLy.setVisibility(View.VISIBLE);
        mWiFiPassEt = (EditText) findViewById(R.id.setup__wifi_pass);
        mWiFiIdEt = (EditText) findViewById(R.id.setup_wifi_id);
        mWifiConfirm = (Button) findViewById(R.id.setup_wifi_confirm);
        //获取wifi信息
        mWifiManager = (WifiManager) getApplicationContext().getSystemService
                (Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Prefills the SSID field with the currently joined network, quotes included.
                mWiFiIdEt.setText(wifiInfo.getSSID());
            }
        }

        // Used only by the online UID login and closed by connectFailure, by the 60th UID tick, or
        // in onDestroy.
        mProgressDynDialog = new ProgressDynDialog(this, "正在连接...", 0f);
    }

    private void setListener() {
        mWifiConfirm.setOnClickListener(v -> {

            // The length check runs before the empty check, so a password over 32 characters is
            // rejected even if the SSID is empty.
            if(mWiFiPassEt.getText().toString().length()>32){
                Toast.makeText(SetUpWiFiActivity.this, "密码过长...", Toast.LENGTH_SHORT).show();
                mTimeOut.setText("0");
            }else if ("".equals(mWiFiIdEt.getText().toString()) || "".equals(mWiFiPassEt
                    .getText().toString())) {
                Toast.makeText(SetUpWiFiActivity.this, "用户名和密码不能为空", Toast
                        .LENGTH_SHORT).show();
            } else {
                wifiName = mWiFiIdEt.getText().toString().replace("\"", "");
                password = mWiFiPassEt.getText().toString().replace("\"","");
                mSkipBtn.setVisibility(View.GONE);
                mWiFiLy.setVisibility(View.GONE);
                // Only moves to the second panel; the local connect itself starts when the
                // receiver sees the phone join the host SSID.
                mConnectLy.setVisibility(View.VISIBLE);
                mLastLy.setVisibility(View.GONE);
                mUidLy.setVisibility(View.GONE);
                mWaiteLy.setVisibility(View.GONE);
            }
        });
        // Skips the Wi-Fi step and opens the online UID panel.
        mSkipBtn.setOnClickListener(v -> {
            mSkipBtn.setVisibility(View.GONE);
            mWiFiLy.setVisibility(View.GONE);
            mConnectLy.setVisibility(View.GONE);
            mLastLy.setVisibility(View.GONE);
            mUidLy.setVisibility(View.VISIBLE);
            mWaiteLy.setVisibility(View.GONE);
        });
        mUidConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String muid = mUidEt.getText().toString();
                String mupsw = mPassEt.getText().toString();
                if (muid.isEmpty() || mupsw.isEmpty()) {
                    Toast.makeText(SetUpWiFiActivity.this, "账号或者密码不能为空", Toast
                            .LENGTH_SHORT).show();
                } else {
                    // UID and password go into the shared host object before the online connect is
                    // started.
                    ApplicationEx.host.setUid(mUidEt.getText().toString());
                    ApplicationEx.host.setPassword(mPassEt.getText().toString());
                    mProgressDynDialog.show();
                    // Any running countdown is stopped so only the new UID countdown posts
                    // messages.
                    if (mDialogThread != null) {
                        mDialogThread.stopRun();
                    }
                    // true selects UID_CONNECT ticks, which update the progress dialog text.
                    mDialogThread = new DialogThread(true);
                    mDialogThread.start();
                    mPresenter.connectHostByOnline(true);
                }
            }
        });
        // Returns to the first panel with the skip button shown again.
        mUidBack.setOnClickListener(v -> {
            mSkipBtn.setVisibility(View.VISIBLE);
            mWiFiLy.setVisibility(View.VISIBLE);
            mConnectLy.setVisibility(View.GONE);
            mLastLy.setVisibility(View.GONE);
            mUidLy.setVisibility(View.GONE);
            mWaiteLy.setVisibility(View.GONE);
        });
        mConnectBack.setOnClickListener(v -> {
            mSkipBtn.setVisibility(View.VISIBLE);
            mWiFiLy.setVisibility(View.VISIBLE);
            mConnectLy.setVisibility(View.GONE);
            mLastLy.setVisibility(View.GONE);
            mUidLy.setVisibility(View.GONE);
            mWaiteLy.setVisibility(View.GONE);
        });
        // Moves to the waiting panel; back from there returns to the connect panel.
        mConnectConfirm.setOnClickListener(v -> {

            mSkipBtn.setVisibility(View.GONE);
            mWiFiLy.setVisibility(View.GONE);
            mConnectLy.setVisibility(View.GONE);
            mWaiteLy.setVisibility(View.VISIBLE);
            mLastLy.setVisibility(View.GONE);
            mUidLy.setVisibility(View.GONE);
        });
        mWaiteBack.setOnClickListener(v -> {
            mSkipBtn.setVisibility(View.GONE);
            mWiFiLy.setVisibility(View.GONE);
            mConnectLy.setVisibility(View.VISIBLE);
            mWaiteLy.setVisibility(View.GONE);
            mLastLy.setVisibility(View.GONE);
            mUidLy.setVisibility(View.GONE);
        });
        mLastBtn.setOnClickListener(v -> {
                // Leaving the last panel is allowed only when no countdown thread is alive, so a
                // running attempt cannot be abandoned from here.
                if (mDialogThread == null || !mDialogThread.isAlive()) {
                    mSkipBtn.setVisibility(View.GONE);
                    mWiFiLy.setVisibility(View.GONE);
                    mConnectLy.setVisibility(View.VISIBLE);
                    mWaiteLy.setVisibility(View.GONE);
                    mLastLy.setVisibility(View.GONE);
                    mUidLy.setVisibility(View.GONE);
                }
        });
    }

    @Override
    public void connectFailure() {
        // Closes the UID progress dialog before showing the failure dialog.
        mProgressDynDialog.dismiss();
        final Dialog dialog = new Dialog(this, R.style.ActionDialogTheme);
        dialog.setContentView(R.layout.action_dialog_uid_connect_failure);
        Button cancel = (Button) dialog.findViewById(R.id.bt_uid_connect_failure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 90% of the screen width, e.g. 972 px on a 1080 px display, at 0.9
        // opacity.
        lp.width = (int) (outMetrics.widthPixels * 0.90);
        lp.alpha = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    public void getDevices(List<HostDevices> devices) {
        // A null list is ignored; a real list stops the countdown so it cannot later time out into
        // connect(0).
        if (devices != null) {
            // The cast requires the presenter to pass an ArrayList, since the list is later put in
            // a Bundle as a parcelable ArrayList.
            mDevices = (ArrayList<HostDevices>) devices;
            if (mDialogThread != null && mDialogThread.isAlive()) {
                mDialogThread.stopRun();
                mTimeOut.setText("0");
            }
        }
    }

    @Override
    public void connect(int connectStatus) {
        Log.d("连接状态", "connect: " + connectStatus);
        switch (connectStatus) {
            // Status -1 resets both first-attempt flags so the next join of the host SSID starts a
            // fresh attempt, and stops the countdown.
            case -1:
                /*"连接失败，请重试..."*/
                isConnectFirst = true;
                isOnlineConnectFirst = true;
                if (mDialogThread != null && mDialogThread.isAlive()) {
                    mDialogThread.stopRun();
                    mTimeOut.setText("0");
                }
                mTimeOut.setText("0");
                Toast.makeText(this, "连接失败,请重试...", Toast.LENGTH_SHORT).show();
                break;
            // Status 0 clears the stored and in-memory host UID, password and port so the next
            // start does not retry with them.
            case 0: //"连接失败"
                isConnectFirst = true;
                isOnlineConnectFirst = true;
                //把信息清空，防止重复连接
                ApplicationEx.mSCSSharedPreferences.setIsSetupWifi(false);
                ApplicationEx.mSCSSharedPreferences.setHostUid("");
                ApplicationEx.mSCSSharedPreferences.setDoMainPort(0);
                ApplicationEx.mSCSSharedPreferences.setHostPassword("");
                ApplicationEx.mSCSSharedPreferences.setAlias("");
                ApplicationEx.host.setDomainPort(0);
                ApplicationEx.host.setUid("");
                ApplicationEx.host.setPassword("");
                final Dialog dialog = new Dialog(this, R.style.ActionDialogTheme);
                dialog.setContentView(R.layout.action_dialog_online_connect_failure);
                final Button goBack = (Button) dialog.findViewById(R.id.bt_online_goback);
                final Button cancel = (Button) dialog.findViewById(R.id.bt_online_connect_failure);
                cancel.setOnClickListener(v -> dialog.dismiss());
                //隐藏返回按钮
                goBack.setVisibility(View.GONE);
                goBack.setOnClickListener(v -> {
                    dialog.dismiss();
                    mSkipBtn.setVisibility(View.VISIBLE);
                    mWiFiLy.setVisibility(View.VISIBLE);
                    mConnectLy.setVisibility(View.GONE);
                    mLastLy.setVisibility(View.GONE);
                    mUidLy.setVisibility(View.GONE);
                });

                DisplayMetrics outMetrics = new DisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();
                display.getMetrics(outMetrics);
                Window window = dialog.getWindow();
                if (window == null) {
                    return;
                }
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (outMetrics.widthPixels * 0.90);
                lp.alpha = 0.9f;
                dialog.getWindow().setAttributes(lp);
                // The countdown is stopped before the dialog shows so it cannot fire another
                // connect(0).
                if (mDialogThread != null && mDialogThread.isAlive()) {
                    mDialogThread.stopRun();
                    mTimeOut.setText(String.valueOf(0));
                }
                dialog.show();
                break;
            // Status 4 saves the UID panel's entries and then falls through to status 1 with no
            // break, so both end in MainActivity.
            case 4: //"主机Uid正确"
                //保存用户的Uid
                ApplicationEx.mSCSSharedPreferences.setHostUid(mUidEt.getText().toString());
                ApplicationEx.mSCSSharedPreferences.setHostPassword(mPassEt.getText()
                    .toString());
            case 1: //"连接成功"
                // Both flags are set false so further network broadcasts start no new attempt
                // while the screen finishes.
                isConnectFirst = false;
                isOnlineConnectFirst = false;
                ApplicationEx.mSCSSharedPreferences.setIsSetupWifi(true);
                Intent intent = new Intent(this, MainActivity.class);
                if("".equals(ApplicationEx.host.getUid())){
                    Log.d("setupWifi主机号","主机号为空");
                }else {
                    Log.d("setupWifi主机号",""+ApplicationEx.host.getUid());
                }
                // mDevices is filled only by getDevices; without it MainActivity gets the nodata
                // flag.
                if (mDevices != null) {
                    intent.putExtra("nodata", false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("deviceData", mDevices);
                    intent.putExtra("data", bundle);
                } else {
                    intent.putExtra("nodata", true);
                }
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over by the double-press exit and consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A 60-tick, one-second countdown that also polls the host; its messages go to the activity's
     * handler. It is stopped through stopRun.
     */
    private class DialogThread extends Thread {
        boolean isUidConnect;
        boolean isRunning = true;
        /**
         * Starts at 1, so the loop body runs for ticks 1 to 60, about 60 seconds.
         */
        int tick = 1;
        /**
         * Taken from the protocol singleton when the thread is created, not when it starts.
         */
        ISCSProtocolService mProtocolService;

        public DialogThread(boolean isUidConnect) {
            mProtocolService = SCSProtocolService.getInstance();
            this.isUidConnect = isUidConnect;
        }

        void stopRun() {
            isRunning = false;
            // Wakes the sleep, which ends the loop without its last message.
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            try {
                while (tick <= 60 && isRunning) {
                    // A fresh Message each tick, because a Message may not be reused once it has
                    // been sent.
                    Message message = new Message();
                    if (isUidConnect) {
                        message.what = UID_CONNECT;
                    } else {
                        message.what = WIFI_CONNECT;
                    }
                    // The first 29 ticks only count down; from tick 30 each tick tries one
                    // connection.
                    if (30 <= tick) { //到这时间才开始尝试去连接,
                        try {
                            // Each attempt that returns false leaves the message as a plain tick,
                            // so polling continues on the next tick.
                            if (mProtocolService.connectToHost(false /*IsFirst*/)) {
                                RespPacket respPacket = mProtocolService.execDevicesDataCommand
                                        (new CommandOutputParam());
                                ArrayList<HostDevices> hostDevices = SCSProtocol
                                        .parseValidateHostDevices(respPacket);
                                // Holds the success until STARTUP_MIN_TIME has passed since
                                // onCreate; no wait happens when more time has already passed.
                                long timeOfStartup = System.currentTimeMillis() - mStartTimeOfStartup;
                                if (timeOfStartup < STARTUP_MIN_TIME) {
                                    try {
                                        TimeUnit.MILLISECONDS.sleep(STARTUP_MIN_TIME - timeOfStartup);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Turns this tick into the success message carrying the devices,
                                // and isRunning false ends the loop after it is sent.
                                message.what = SUCCESS_CONNECT;
                                message.obj = hostDevices;
                                isRunning = false;
                            }
                        } catch (IOException e) {
                            // A failed attempt is reported as an ordinary tick of this countdown,
                            // and the next tick tries again.
                            message.what = isUidConnect ? UID_CONNECT : WIFI_CONNECT;
                        }
                    }
                    // The sleep comes before sending, so each message, success included, arrives
                    // about one second after its attempt.
                    sleep(1000);
                    tick++;
                    // arg1 holds the already incremented tick, which the handler subtracts from 60
                    // for display.
                    message.arg1 = tick;
                    handler.sendMessage(message);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void exitBy2Click() {
        // The first press shows a hint and arms a 2000 ms timer that clears the flag on the
        // timer's own thread.
        if (!isExit) {
            isExit = true;    // 准备退出
            Toast.makeText(SetUpWiFiActivity.this, getResources().getString(R.string
                    .exit_tips), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // A second press within the window finishes the activity and ends the whole process.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);// 完全退出应用程序
        }
    }

    /**
     * Closes the local service and then the protocol service, each in its own try so a failure in
     * the first still lets the second close.
     */
    private void releaseAll() {
        try {
            if (SCSLocalServiceImpl.getInstance(null) != null) {
                SCSLocalServiceImpl.getInstance(null).closeService();
            }
        } catch (Exception e) {
        }
        try {
            if (SCSProtocolService.getInstance() != null) {
                SCSProtocolService.getInstance().closeService();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void toConnectHostByOnline() {
        // Marks the local step as done, which makes the receiver's online branch possible on the
        // next non-host network.
        isConnectFirst = false;

        // The Wi-Fi password field is copied into the shared host object as the host password.
        ApplicationEx.host.setPassword(mWiFiPassEt.getText().toString());

    }
}
