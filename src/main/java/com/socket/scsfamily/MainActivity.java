/*
 * Runs the main tabbed screen of a home-control client. It holds five fragments and feeds each of
 * them the device data it keeps in its fields. That data first comes from the launch intent in
 * onCreate. After that, RefreshTask queries the host through SCSProtocolService off the main
 * thread and posts the parsed list to MyHandler, which calls initData and then refreshData on the
 * main thread. A broadcast receiver, registered in onResume and removed in onPause, updates the
 * toolbar's online icon and shows notification dialogs. Voice input picks a scene by keyword and
 * runs it on a SceneControlThread, whose result also returns through MyHandler.
 */
package com.socket.scsfamily;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.socket.scsfamily.common.entity.VoiceBean;
import com.socket.scsfamily.common.local.ISCSLocalService;
import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.RespPacket;
import com.socket.scsfamily.common.protocol.SCSProtocol;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.utils.Tools;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;
import com.socket.scsfamily.infrared.AirConditionerFragment;
import com.socket.scsfamily.infrared.TvFragment;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.lock.LockDevFragment;
import com.socket.scsfamily.lock.WiredDevice;
import com.socket.scsfamily.scene.SceneFragment;
import com.socket.scsfamily.wifi.SetUpWiFiActivity;
import com.socket.scsfamily.wireless.WirelessDevFragment;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Pages in tab order: wireless, TV, air conditioner, lock, scene. The title and icon arrays
     * are read at the same index, so reordering this list means reordering both arrays.
     */
    private List<Fragment> mFragments;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private MenuItem onlineLamp;
    private String title[] = {"灯光窗帘", "机顶盒", "空调", "智能锁", "场景", "帮助"};
    /**
     * Has five entries, one for each fragment. The tab loop in initView reads icon[i] for every
     * tab, so adding a sixth fragment without a sixth icon throws ArrayIndexOutOfBoundsException.
     */
    private int icon[] = {R.mipmap.dengguang, R.mipmap.dianshiji, R.mipmap.kongtiao, R.mipmap.zhinengsuo, R.mipmap.changjing};

    /**
     * Broadcast action handled by mBroadcastReceiver. Its intent must carry a Bundle under
     * NOTIFICATION, holding TITLE and STRINGCONTENT strings.
     */
    public static final String ACTION_NOTIFICATION = "com.socket.scsfamily.notification";
    /**
     * Key inside the STRINGDATA bundle for the parcelable list of HostDevices that initData(null)
     * reads.
     */
    public static final String DEVICEDATA = "deviceData";
    public static final String TITLE = "title";
    public static final String STRINGCONTENT = "content";
    public static final String STRINGDATA = "data";
    /**
     * Boolean launch extra. When it is true, initData ignores any STRINGDATA bundle and installs
     * placeholder devices instead.
     */
    public static final String STRINGNODATA = "nodata";
    public static final String NOTIFICATION = "notification";

    private WirelessDevFragment mWirelessDevFragment;
    private TvFragment mTvFragment;
    private AirConditionerFragment mAirConditionerFragment;
    private LockDevFragment mLockDevFragment;
    private SceneFragment mSceneFragment;
    /**
     * Local database of wireless devices. The first successful refresh reconciles it with the
     * host, and updateLocalDataBase rewrites it.
     */
    private ISCSLocalService scsLocalService;

    /**
     * Current device state, filled by initData. initView passes it to the fragments at startup,
     * and refreshData passes it again after each refresh.
     */
    private List<WirelessDevice> mWirelessDevices;
    private InfraredDevice mTvDevice;
    private InfraredDevice mAirDevice;
    private WiredDevice mWiredDevice;

    /**
     * Shown before each RefreshTask starts and dismissed by MyHandler on REFRESH_DATA_SUCCESS or
     * REFRESH_DATA_ERROR.
     */
    private ProgressDynDialog mProgressDynDialog;

    /**
     * Static, so it counts successful refreshes across every instance of this activity in the
     * process. Only the refresh that brings it to 1 syncs the local database.
     */
    private static int refreshCount = 0;

    /**
     * These codes share one "what" space with RESULT_FAILED/SUCCESS/BUSY (0 to 2) and with 102
     * sent from onResume, so new codes must not reuse any of them.
     */
    static final int REFRESH_LAMP = 99;
    static final int REFRESH_DATA_ERROR = 100;
    static final int REFRESH_DATA_SUCCESS = 101;
    /**
     * 场景执行结果
     */
    static final int RESULT_FAILED = 0;
    static final int RESULT_SUCCESS = 1;
    static final int RESULT_BUSY = 2;//返回忙

    /**
     * Created in onCreate on the main thread, so every message posted from a worker thread is
     * handled there.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. initData must fill the device fields before initView hands them
        // to the fragments. initView creates mProgressDynDialog, which is shown below. mHandler
        // must exist before RefreshTask or onResume can post to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scsLocalService = SCSLocalServiceImpl.getInstance(this);
        initData(null);
        mWirelessDevFragment = new WirelessDevFragment();
        mTvFragment = new TvFragment();
        mAirConditionerFragment = new AirConditionerFragment();
        mLockDevFragment = new LockDevFragment();
        mSceneFragment = new SceneFragment();
        // An activity opened from a push notification carries the title and content in this bundle
        // and shows them right away.
        if (getIntent().getBundleExtra(NOTIFICATION) != null) {
            showNotification(getIntent().getBundleExtra(NOTIFICATION).getString(TITLE), getIntent().getBundleExtra(NOTIFICATION).getString(STRINGCONTENT));
        }
        mHandler = new MyHandler(this);
        initView();
        mProgressDynDialog.show();
        new RefreshTask(this).execute();
    }

    /**
     * Works in two modes. With null, it loads devices from the launch intent. With a list, it
     * takes devices from a host refresh and, on the first refresh only, reconciles the local
     * wireless table with that list.
     */
    private void initData(List<HostDevices> hostDevices) {
        // The list is created once and cleared on each refresh, not replaced, so the same instance
        // stays in use across refreshes.
        if (mWirelessDevices == null) {
            mWirelessDevices = new ArrayList<>();
        }
        if (hostDevices == null) {
            // Launch data is used only when STRINGNODATA is false and a STRINGDATA bundle is
            // present. Any other case falls through to the placeholder branch.
            if (!getIntent().getBooleanExtra(STRINGNODATA, false) && getIntent().getBundleExtra(STRINGDATA) != null) {//显示用户数据
                Bundle bundle = getIntent()
                        .getBundleExtra(STRINGDATA);
                if (bundle != null) {
                    List<HostDevices> devices = bundle.getParcelableArrayList(DEVICEDATA);
                    if (devices != null && !devices.isEmpty()) {
                        // One HostDevices entry may carry any mix of device kinds. An infrared
                        // device of TV type becomes mTvDevice, and any other infrared type becomes
                        // mAirDevice. For the single-valued fields, a later entry overwrites an
                        // earlier one, while wireless devices accumulate.
                        for (HostDevices tempDevice : devices) {
                            if (tempDevice.infraredDevice != null) {
                                if (InfraredDevice.DEVICETYPE_TV == tempDevice.infraredDevice.getDeviceType()) {
                                    mTvDevice = tempDevice.infraredDevice;
                                } else {
                                    mAirDevice = tempDevice.infraredDevice;
                                }
                            }
                            if (tempDevice.wiredDevice != null) {
                                mWiredDevice = tempDevice.wiredDevice;
                            }
                            if (tempDevice.wirelessDevice != null) {
                                mWirelessDevices.add(tempDevice.wirelessDevice);
                            }
                        }
                    }
                }
            } else {
                // Placeholders with ID 0 give the fragments non-null devices. The refresh dialog
                // then offers to load real data from the host.
                mTvDevice = new InfraredDevice();
                mTvDevice.setDeviceID(0);
                mAirDevice = new InfraredDevice();
                mAirDevice.setDeviceID(0);
                mWiredDevice = new WiredDevice();
                mWiredDevice.setDeviceID(0);
                showRefreshDialog();
            }
        } else {
            // Incremented only by successful refreshes, because only the handler's
            // REFRESH_DATA_SUCCESS path passes a non-null list.
            refreshCount++;
            if (refreshCount == 1) {
                // 更新数据库
                try {
                    // Runs in two passes against a database snapshot taken before any change.
                    // Local rows with no remote match are deleted, then remote devices with no
                    // local match are added. Type 1 matches on both ID and key value, type 2 on ID
                    // only, and other types are skipped in both passes. Example: a local type-1
                    // row (ID 5, key 3) with a remote (ID 5, key 4) gets deleted, and the remote
                    // one is added.
                    List<WirelessDevice> localWirelessDevices = scsLocalService
                            .allWirelessDevices();
                    List<WirelessDevice> WirelessDevices = new ArrayList<>();
                    for (HostDevices host : hostDevices) {
                        if (host.wirelessDevice != null) {
                            WirelessDevices.add(host.wirelessDevice);
                        }
                    }
                    boolean matched = false;
                    // matched is reset for each device, so one device's match never carries over
                    // to the next.
                    for (WirelessDevice localDevice : localWirelessDevices) {
                        matched = false;
                        if (1 == localDevice.getDeviceType()) {

                            for (WirelessDevice remoteDevice : WirelessDevices) {
                                if (localDevice.getDeviceID() == remoteDevice.getDeviceID() && localDevice.getKeyValue() == remoteDevice.getKeyValue()) {
                                    matched = true;
                                }
                            }
                            if (!matched) {
                                scsLocalService.deleteWirelessDevice(localDevice);
                            }
                        } else if (2 == localDevice.getDeviceType()) {
                            for (WirelessDevice remoteDevice : WirelessDevices) {
                                if (localDevice.getDeviceID() == remoteDevice.getDeviceID()) {
                                    matched = true;
                                }
                            }
                            if (!matched) {
                                scsLocalService.deleteWirelessDevice(localDevice);
                            }
                        }
                    }
                    // Every unmatched remote entry is added, so a device listed twice by the host
                    // is added twice.
                    for (WirelessDevice device2 : WirelessDevices) {
                        matched = false;
                        if (device2.getDeviceType() == 1) {
                            for (WirelessDevice device1 : localWirelessDevices) {
                                if (device1.getDeviceID() == device2.getDeviceID() && device1.getKeyValue() == device2.getKeyValue()) {
                                    matched = true;
                                }
                            }
                            if (!matched) {
                                scsLocalService.addWirelessDevice(device2);
                            }
                        } else if (device2.getDeviceType() == 2) {
                            for (WirelessDevice device1 : localWirelessDevices) {
                                if (device1.getDeviceID() == device2.getDeviceID()) {
                                    matched = true;
                                }
                            }
                            if (!matched) {
                                scsLocalService.addWirelessDevice(device2);
                            }
                        }
                    }

                } catch (Exception e) {

                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            // The displayed wireless list is rebuilt from the host's list, not from the database,
            // so the fragments show exactly what the host returned.
            mWirelessDevices.clear();
            for (int i = 0; i < hostDevices.size(); i++) {
                if (hostDevices.get(i).infraredDevice != null) {
                    if (InfraredDevice.DEVICETYPE_TV == hostDevices.get(i).infraredDevice.getDeviceType()) {
                        mTvDevice = hostDevices.get(i).infraredDevice;
                    } else {
                        mAirDevice = hostDevices.get(i).infraredDevice;
                    }
                }
                if (hostDevices.get(i).wiredDevice != null) {
                    mWiredDevice = hostDevices.get(i).wiredDevice;
                }
                if (hostDevices.get(i).wirelessDevice != null) {
                    mWirelessDevices.add(hostDevices.get(i).wirelessDevice);
                }
            }
        }
    }

    /**
     * Pairs remote and local devices by list position. When both entries have the same type, the
     * ID is copied, plus the key value for type 1, and every visited local row is written back.
     * The local list must be at least as long as the remote list, otherwise get throws
     * IndexOutOfBoundsException. The field ends up as a new list read from the database, so the
     * fragments see it only after refreshData.
     */
    public void updateLocalDataBase(List<WirelessDevice> remoteDevices) {
        // 更新数据库
        List<WirelessDevice> localDevices = scsLocalService
                .allWirelessDevices();
        if (remoteDevices.size() > 0) {
            for (int i = 0; i < remoteDevices.size(); i++) {
                WirelessDevice device = remoteDevices.get(i);
                WirelessDevice localDevice = localDevices.get(i);
                if (1 == device.getDeviceType()
                        && 1 == localDevice.getDeviceType()) {
                    localDevice.setDeviceID(device.getDeviceID());
                    localDevice.setKeyValue(device.getKeyValue());
                } else if (2 == device.getDeviceType()
                        && 2 == localDevice.getDeviceType()) {
                    localDevice.setDeviceID(device.getDeviceID());
                }
                scsLocalService.myUpdateWirelessDevice(localDevice);
            }
        }
        mWirelessDevices = scsLocalService
                .allWirelessDevices();
    }

    /**
     * Builds the toolbar, the fragment list and its arguments, the pager and the tabs. It depends
     * on onCreate having already created the fragments and filled the device fields.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.main_tab);
        mViewPager = (ViewPager) findViewById(R.id.main_fragment_pager);
        setSupportActionBar(mToolbar);
        mFragments = new ArrayList<>();
        mFragments.add(mWirelessDevFragment);
        Bundle bundle = new Bundle();
        // The wireless fragment gets its list through its argument bundle. The other fragments get
        // their data through setData calls. The cast works because initData always creates
        // mWirelessDevices as an ArrayList.
        bundle.putSerializable("wirelessDev", (Serializable) mWirelessDevices);
        mFragments.get(0).setArguments(bundle);
        mFragments.add(mTvFragment);
        mTvFragment.setData(mTvDevice);
        mFragments.add(mAirConditionerFragment);
        mAirConditionerFragment.setData(mAirDevice);
        mFragments.add(mLockDevFragment);
        mLockDevFragment.setData(mWiredDevice);
        mFragments.add(mSceneFragment);
        mProgressDynDialog = new ProgressDynDialog(this, this.getResources().getString(R.string.executing), 0F);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Every click returns true, whether or not the switch handles the item.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_connect_about:
                        showAboutDialog();
                        break;
                    case R.id.action_connect_resetting:
                        // Reset wipes the stored host settings, then replaces this screen with
                        // Wi-Fi setup. finish stops the user from returning here with Back.
                        clearAll();
                        Intent resetIntent = new Intent(MainActivity.this, SetUpWiFiActivity.class);
                        startActivity(resetIntent);
                        finish();
                        break;
                    case R.id.action_help:
                        Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
                        startActivity(helpIntent);
                        break;
                    case R.id.action_refresh:
                        // A manual refresh follows the same path as startup: show the dialog, then
                        // run RefreshTask, whose result comes back through MyHandler.
                        mProgressDynDialog.show();
                        new RefreshTask(MainActivity.this).execute();
                        break;
                    case R.id.action_voice:
                        // Voice recognition runs only when Tools.checkNetWorkStatus reports a
                        // connection. Otherwise a toast is shown.
                        if (!Tools.checkNetWorkStatus(MainActivity.this)) {
                            Toast.makeText(MainActivity.this, "网络连接错误，请检查网络!", Toast.LENGTH_SHORT).show();
                        } else {
                            receiveVoice();
                        }
                        break;
                }
                return true;
            }
        });
        // The adapter always returns the same fragment instances from mFragments. That is why
        // later setData calls reach the fragments being shown.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit of 5 covers the other four pages, so the pager keeps every page once it has been
        // created.
        mViewPager.setOffscreenPageLimit(5);
        // setupWithViewPager creates one tab per adapter page, here five. Each tab gets the icon
        // and title at its own index. The loop moves the pager through every position, and the two
        // calls below return to the first tab.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setIcon(icon[i]);
            mTabLayout.getTabAt(i).setText(title[i]);
            mViewPager.setCurrentItem(i);
        }
        mTabLayout.getTabAt(0).select();
        mViewPager.setCurrentItem(0);
    }

    /**
     * Resets the stored UID, password, alias and port to empty or zero and stops push delivery. It
     * then clears the in-memory host and pauses the protocol service. A failure in the pause is
     * only printed.
     */
    private void clearAll() {
        ApplicationEx.mSCSSharedPreferences.setIsSetupWifi(false);
        ApplicationEx.mSCSSharedPreferences.setHostUid("");
        ApplicationEx.mSCSSharedPreferences.setDoMainPort(0);
        ApplicationEx.mSCSSharedPreferences.setHostPassword("");
        ApplicationEx.mSCSSharedPreferences.setAlias("");
        JPushInterface.stopPush(ApplicationEx.getInstance());
        ApplicationEx.host.setDomainPort(0);
        ApplicationEx.host.setUid("");
        ApplicationEx.host.setPassword("");
        try {
            if (SCSProtocolService.getInstance() != null)
                SCSProtocolService.getInstance().pauseService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLamp() {
        Observable.create(new ObservableOnSubscribe<SCSProtocolService.ConnectionInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SCSProtocolService.ConnectionInfo> e) throws Exception {

            }
        });
    }

    /**
     * Pushes the current device fields into the four device fragments. MyHandler calls it right
     * after initData(list) so the fragments see the refreshed values.
     */
    private void refreshData() {
        mWirelessDevFragment.setData(mWirelessDevices);
        mTvFragment.setData(mTvDevice);
        mAirConditionerFragment.setData(mAirDevice);
        mLockDevFragment.setData(mWiredDevice);
    }

    public final static String FTP_NETWORK_ERROR = "网络连接错误，请检查网络";

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ISCSProtocolService.ACTION_CONNECTED_NAME);
        filter.addAction(MainActivity.ACTION_NOTIFICATION);
        // Both actions come from this app alone (the connection and PushReceiver), so other apps
        // may not send them in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
        // connectToHost does network I/O, so it runs on a separate thread. A failure posts what =
        // 102, which no case in MyHandler handles, so the default toast is shown.
        if (!SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        SCSProtocolService.getInstance().connectToHost(false);
                    } catch (IOException e) {
                        mHandler.sendEmptyMessage(102);
                    }
                }
            }.start();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ISCSProtocolService.ACTION_CONNECTED_NAME.equals(action)) {
                if (intent.getSerializableExtra(ISCSProtocolService.ACTION_CONNECTED_KEY_CONN_INFO) != null) {
                    SCSProtocolService.ConnectionInfo info = (SCSProtocolService.ConnectionInfo) intent
                            .getSerializableExtra(ISCSProtocolService.ACTION_CONNECTED_KEY_CONN_INFO);
                    initHostLamps(info);
                }
            }
            if (ACTION_NOTIFICATION.equals(action)) {
                Bundle bundle = intent.getBundleExtra(NOTIFICATION);
                // The notification bundle is read without a null check, so ACTION_NOTIFICATION
                // broadcasts must include it.
                showNotification(bundle.getString(TITLE), bundle.getString(STRINGCONTENT));
            }
        }

    };

    /**
     * Shows a one-button dialog sized to 90 percent of the screen width at 0.9 opacity. For
     * example, a 1080-pixel-wide display gives (int)(1080 * 0.9) = 972 pixels.
     */
    private void showNotification(String title, String content) {
        final Dialog dialog = new Dialog(this, R.style.ActionDialogTheme);
        dialog.setContentView(R.layout.action_dialog_notification);
        TextView titleTv = (TextView) dialog.findViewById(R.id.notification_act_title);
        TextView contentTv = (TextView) dialog.findViewById(R.id.notification_act_content);
        Button okBt = (Button) dialog.findViewById(R.id.button_notification_ok);
        titleTv.setText(title);
        contentTv.setText(content);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (outMetrics.widthPixels * 0.9);
            lp.alpha = 0.9f; //设置透明度
            dialog.getWindow().setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Wraps the connection info in a REFRESH_LAMP message. MyHandler then sets the toolbar icon on
     * the main thread.
     */
    private void initHostLamps(final SCSProtocolService.ConnectionInfo info) {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = info;
                message.what = REFRESH_LAMP;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Set by the first Back press and cleared by a timer 2000 ms later. A second press while it is
     * still true exits the app.
     */
    private Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, getResources().getString(R.string.exit_tips), Toast.LENGTH_SHORT).show();
            // The Timer runs its task on a background thread, so isExit is written off the main
            // thread.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // Releases both services before finish, then kills the process, so nothing runs after
            // this branch.
            releaseAll();
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Each service is closed in its own try block, so a failure in the first close does not skip
     * the second. Both exceptions are ignored.
     */
    private void releaseAll() {
        try {
            if (SCSLocalServiceImpl.getInstance(null) != null) {
                SCSLocalServiceImpl.getInstance(null).closeService();
            }
        } catch (Exception e1) {
        }
        try {
            if (SCSProtocolService.getInstance() != null) {
                SCSProtocolService.getInstance().closeService();
            }
        } catch (Exception e1) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onlineLamp is stored here because the REFRESH_LAMP case in MyHandler changes its icon
        // later.
        getMenuInflater().inflate(R.menu.mian_toolbar_menu, menu);
        onlineLamp = menu.findItem(R.id.action_online);
        // This icon reflects only whether the launch intent carried data. A later REFRESH_LAMP
        // message sets it from the live connection.
        if (getIntent().getBundleExtra(STRINGDATA) == null) {
            onlineLamp.setIcon(R.drawable.pagedot);
        } else {
            onlineLamp.setIcon(R.drawable.pagedot_p);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the host's device list off the main thread. It holds the activity only weakly so a
     * running task does not keep it alive. The Message is created in onPreExecute, filled in
     * doInBackground and posted in onPostExecute, unless the activity is gone by then. Only
     * IOException is caught and turned into REFRESH_DATA_ERROR.
     */
    private static class RefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task does not hold a strong reference to the activity. mHandler is read from it only
         * in onPostExecute.
         */
        private WeakReference<MainActivity> weakReference;
        private ISCSProtocolService mProtocolService;
        private Message message;


        RefreshTask(MainActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The service and the Message are obtained on the main thread before doInBackground
            // runs.
            mProtocolService = SCSProtocolService.getInstance();
            message = new Message();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // connectToHost(false) returning false is treated like a failed connection: no
                // data command is sent, and REFRESH_DATA_ERROR is reported.
                if (mProtocolService.connectToHost(false)) {
                    RespPacket respPacket = mProtocolService.execDevicesDataCommand(new CommandOutputParam());
                    // The parsed result becomes the message object. MyHandler casts it to
                    // List<HostDevices> for initData.
                    message.obj = SCSProtocol.parseValidateHostDevices(respPacket);
                    message.what = REFRESH_DATA_SUCCESS;
                } else {
                    message.what = REFRESH_DATA_ERROR;
                }
            } catch (IOException e) {
                e.printStackTrace();
                message.what = REFRESH_DATA_ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity activity = weakReference.get();
            if (activity != null) {
                activity.mHandler.sendMessage(message);
            }

        }
    }

    /**
     * Dispatches by what. Refresh results come from RefreshTask, lamp updates from initHostLamps,
     * and scene results from SceneControlThread. The activity is held through a weak reference.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MainActivity> weakReference;

        MyHandler(MainActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = weakReference.get();
            switch (msg.what) {
                case REFRESH_DATA_SUCCESS:
                    // Runs initData first so the fields and the database are updated, then
                    // refreshData pushes them to the fragments, then the progress dialog is
                    // closed.
                    List<HostDevices> devices = (List<HostDevices>) msg.obj;
                    activity.initData(devices);
                    activity.refreshData();
                    activity.mProgressDynDialog.dismiss();
                    break;
                case REFRESH_DATA_ERROR:
                    Toast.makeText(activity, "刷新失败，未连接到主机...", Toast.LENGTH_SHORT).show();
                    activity.mProgressDynDialog.dismiss();
                    // After a failure the user gets the same retry dialog that the no-data startup
                    // path shows.
                    activity.showRefreshDialog();
                    break;
                case REFRESH_LAMP:
                    SCSProtocolService.ConnectionInfo info = (SCSProtocolService.ConnectionInfo) msg.obj;
                    // The lit icon appears only when the connection is up and its type equals 1.
                    // Any other type, or no connection, shows the unlit icon.
                    if (info.isConnected()) {
                        if (info.getConnectionType() == 1) {
                            activity.onlineLamp.setIcon(R.drawable.pagedot_p);
                        } else {
                            activity.onlineLamp.setIcon(R.drawable.pagedot);
                        }
                    } else {
                        activity.onlineLamp.setIcon(R.drawable.pagedot);
                    }
                    break;
                case RESULT_BUSY:
                    Toast.makeText(activity, "系统正在执行上一操作,请稍候...", Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_FAILED:
                    Toast.makeText(activity, "场景命令失败", Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_SUCCESS:
                    Toast.makeText(activity, "场景命令成功", Toast.LENGTH_SHORT).show();
                    break;
                // Covers 102 from onResume and any other code not listed above.
                default:
                    Toast.makeText(activity, "刷新失败，未连接到主机...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Runs one scene command off the main thread and reports the outcome to mHandler as the
     * message's what.
     */
    private class SceneControlThread extends Thread {

        private int sceneNum;
        private CommandOutputParam outputParam;

        /**
         * Starts at 0, which equals RESULT_FAILED. A return value outside 0 to 2 leaves it
         * unchanged. For example, res = 5 leaves result at 0, so the "failed" toast is shown.
         */
        private int result;

        public SceneControlThread(int sceneNum) {
            this.sceneNum = sceneNum;
            outputParam = new CommandOutputParam();
        }

        @Override
        public void run() {
            try {
                ISCSProtocolService mService = SCSProtocolService.getInstance();
                int res = mService.execControlSceneCommand(sceneNum, outputParam);
                switch (res) {
                    case 0:
                        result = RESULT_FAILED;
                        break;
                    case 1:
                        result = RESULT_SUCCESS;
                        break;
                    case 2:
                        result = RESULT_BUSY;
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = RESULT_FAILED;
            }
            // The message carries only the code, so MyHandler picks the toast by what alone.
            mHandler.sendEmptyMessage(result);
        }
    }

    /**
     * Returns the shared progress dialog. It is null until initView runs in onCreate.
     */
    public ProgressDynDialog getProgressDynDialog() {
        return mProgressDynDialog;
    }

    /**
     * 语音输入
     */
    private RecognizerDialog iatDialog;

    /**
     * A new recognizer dialog is built on each call and set to Chinese in Mandarin before it is
     * shown.
     */
    private void receiveVoice() {
        // 初始化识别对话框
        iatDialog = new RecognizerDialog(this, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != ErrorCode.SUCCESS) {
                    Toast.makeText(MainActivity.this, "初始化失败，错误码：" + code, Toast.LENGTH_SHORT).show();
                }
            }
        });

        iatDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        iatDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
        iatDialog.setParameter(SpeechConstant.ASR_PTT, "0");
        iatDialog.setListener(new RecognizerDialogListener() {

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                // The listener is detached at the first callback, whatever isLast says.
                iatDialog.setListener(null);
                if (TextUtils.isEmpty(recognizerResult.getResultString())) {
                    Toast.makeText(MainActivity.this, "未识别内容", Toast.LENGTH_SHORT).show();
                } else {
                    StringBuffer sb = new StringBuffer();
                    Gson g = new Gson();
                    // The result JSON is parsed into VoiceBean, and the text of every candidate
                    // word in every segment is joined into one string.
                    VoiceBean data = g.fromJson(recognizerResult.getResultString(), VoiceBean.class);
                    List<VoiceBean.Words> words = data.getWs();
                    for (VoiceBean.Words ws : words) {
                        for (VoiceBean.Words.CWord word : ws.getCw()) {
                            sb.append(word.getW());
                        }
                    }
                    // Keywords are tested in order and the first match wins. Text that contains
                    // both the first and the third keyword runs scene 1. Scene numbers 1 to 4 are
                    // passed to SceneControlThread.
                    if (sb.indexOf("回家") != -1) {
                        new SceneControlThread(1).start();
                    } else if (sb.indexOf("迎客") != -1) {
                        new SceneControlThread(2).start();
                    } else if (sb.indexOf("离家") != -1) {
                        new SceneControlThread(3).start();
                    } else if (sb.indexOf("就餐") != -1) {
                        new SceneControlThread(4).start();
                    } else {
                        Toast.makeText(MainActivity.this, "未找到该场景", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {

            }
        });
        iatDialog.show();
    }

    /**
     * 显示软件相关信息
     */
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionDialogTheme);
        dialog.setContentView(R.layout.action_dialog_about);
        TextView version = (TextView) dialog.findViewById(R.id.help_version);
        TextView uid = (TextView) dialog.findViewById(R.id.help_uid);
        TextView password = (TextView) dialog.findViewById(R.id.help_password);
        version.setText("版本号:" + getString(R.string.app_version_name));
        uid.setText("主机UID:" + ApplicationEx.mSCSSharedPreferences.getHostUid());
        password.setText("主机密码:" + ApplicationEx.mSCSSharedPreferences.getHostPassword());
        Button close = (Button) dialog.findViewById(R.id.help_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //以下为设置对话框宽度
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (outMetrics.widthPixels * 0.9);
        lp.alpha = 0.9f; //设置透明度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast reaches this activity while it
        // is paused.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWirelessDevFragment = null;
        mTvFragment = null;
        mAirConditionerFragment = null;
        mLockDevFragment = null;
        mSceneFragment = null;

    }

    /**
     * Cancel only closes the dialog. Confirm shows the progress dialog and starts RefreshTask,
     * whose result then arrives through MyHandler as a normal refresh.
     */
    private void showRefreshDialog() {
        final Dialog dialog = new Dialog(this, R.style.ActionDialogTheme);
        dialog.setContentView(R.layout.action_dialog_refresh_data);
        Button cancel = (Button) dialog.findViewById(R.id.bt_refresh_data_cancel);
        Button confirm = (Button) dialog.findViewById(R.id.bt_refresh_data_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDynDialog.show();
                dialog.dismiss();
                new RefreshTask(MainActivity.this).execute();
            }
        });
        //以下为设置对话框宽度
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (outMetrics.widthPixels * 0.9);
        lp.alpha = 0.9f; //设置透明度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
