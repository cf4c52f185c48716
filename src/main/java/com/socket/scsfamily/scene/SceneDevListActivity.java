/*
 * Edits the list of device actions stored for one scene on a host. onCreate downloads the entries
 * for the scene number in the intent on a worker thread. mTaskHandler then receives the result on
 * the UI thread, stores it in mAllSceneDevs and binds SceneItemListAdapter to the drag-sort list.
 * Add, update, delete and drag-reorder all change that one shared list through the adapter and set
 * isChange. A dialog, rebuilt for each action, turns spinner rows into a SceneDevice in
 * SceneSaveInit, and getView turns the stored keys back into labels. Saving uploads the whole list
 * and closes the screen only when the handler gets RESULT_SUCCESS.
 */
package com.socket.scsfamily.scene;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.entity.NormalDevice;
import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.ISCSProtocolService;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.utils.Tools;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;
import com.socket.scsfamily.scene.entity.SceneDevice;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.io.IOException;
import java.util.List;

/**
 * Implements View.OnClickListener for the four bottom action text views. Every other listener here
 * is an inner or anonymous class.
 */
public class SceneDevListActivity extends AppCompatActivity
        implements View.OnClickListener {

    private static final String TAG = "SceneDevListActivity";

    /**
     * Dialog modes, passed to showActionDialog and kept by DialogBtnClickListener. ADD attaches
     * the type listener through initSpinner and appends the new entry. UPDATE preloads the
     * spinners from the chosen entry and replaces it at the selected row.
     */
    static final int ACTION_TYPE_ADD = 1;
    static final int ACTION_TYPE_UPDATE = 3;

    /**
     * 执行结果：连接失败
     */
    static final int RESULT_CONNECT_FAILED = 0;

    /**
     * 执行结果：无关联主机
     */
    static final int RESULT_NO_HOST = -1;

    /**
     * 执行结果：执行成功
     */
    static final int RESULT_SUCCESS = 1;

    /**
     * 执行结果：执行失败
     */
    static final int RESULT_FAILED = 2;

    /**
     * 执行结果：场景数量非法
     */
    static final int RESULT_COUNT_ILLEGAL = 3;

    /**
     * Handler code whose message carries the downloaded List<SceneDevice> in obj. The other codes
     * are sent as empty messages.
     */
    static final int RESULT_DATA_SUCCESS = 4;

    /**
     * Makes the handler hide the device list and show the no-data layout in its place.
     */
    static final int RESULT_DATA_FAILED = 5;

    /**
     * 执行结果：什么也不做
     */
    static final int RESULT_DO_NOTHING = -2;


    /**
     * Shown before the download and before each upload. Each listed case in mTaskHandler dismisses
     * it.
     */
    private ProgressDynDialog mProgressDynDialog;

    /**
     * 当前场景编号
     */
    private int mSceneNum;
    /**
     * 所有场景 Device
     */
    private List<SceneDevice> mAllSceneDevs;
    /**
     * 是否正在加载设备列表
     */
    private boolean mIsLoadingDevice = false;

    private boolean isAdd = true;

    /**
     * Container in the dialog for the five air spinners below. It is made visible only for the air
     * conditioner row when the stored air connect type is 3.
     */
    private View maironly;

    /**
     * Air settings that SceneSaveInit reads for connect type 3. Power row 0 means status 1. The
     * temperature is the row plus 16, and speed, direction and model are each the row plus 1.
     */
    private Spinner airpower;
    private Spinner airtemperature;
    private Spinner airwindspeed;
    private Spinner airwinddirection;
    private Spinner airmodel;
    /**
     * 添加窗口
     */
    private Dialog mActionDialog;
    /**
     * 设备类型
     */
    private Spinner mSpnDevType;
    /**
     * 设备名称
     */
    private Spinner mSpnDevice;
    /**
     * 设备按键
     */
    private Spinner mSpnDevKey;

    /**
     * 延时
     */
    private EditText mEdtDelay;
    /**
     * 无数据显示
     */
    private RelativeLayout mNoDataLayout;
    /**
     * 内容
     */
    private DragSortListView mDeviceList;

    /**
     * 服务
     */
    private ISCSProtocolService mService;

    private TextView mTextViewAdd;
    private TextView mTextViewDelete;
    private TextView mTextViewUpdate;
    private TextView mTextViewSaveAndExit;


    private Toolbar mToolbar;

    /**
     * SceneItem适配器
     */
    private SceneItemListAdapter mSceneItemListAdapter;

    /**
     * Local store that supplies the lamp list and the curtain record in onCreate.
     */
    private SCSLocalServiceImpl scsLocalService;

    /**
     * 线程处理器
     */
    private Handler mTaskHandler = new Handler() {
        // Runs on the UI thread, because this Handler is built on the main looper while the
        // activity is constructed. The worker threads only post result codes, so every view and
        // list change happens on one thread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Connection failures from either the download or the upload arrive here. The
                // activity stays open.
                case RESULT_CONNECT_FAILED:
                    mProgressDynDialog.dismiss();
                    Toast.makeText(SceneDevListActivity.this, R.string.tcp_not_connected_tips, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_NO_HOST:
                    mProgressDynDialog.dismiss();
                    Toast.makeText(SceneDevListActivity.this, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                    break;
                // Only a confirmed upload closes the screen. Every failure code leaves the edited
                // list in memory.
                case RESULT_SUCCESS:
                    mProgressDynDialog.dismiss();
                    Toast.makeText(SceneDevListActivity.this, R.string.execute_upload_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case RESULT_FAILED:
                    mProgressDynDialog.dismiss();
                    Toast.makeText(SceneDevListActivity.this, "保存失败...", Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_COUNT_ILLEGAL:
                    mProgressDynDialog.dismiss();
                    Toast.makeText(SceneDevListActivity.this, R.string.sceneitem_count_illegal, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_DATA_SUCCESS:
                    mProgressDynDialog.dismiss();
                    // The cast is unchecked because Message.obj is an Object. In the code here,
                    // only the download paths send this code, and they put a List<SceneDevice> in
                    // obj.
                    @SuppressWarnings("unchecked")
                    List<SceneDevice> mAllSceneDevs = (List<SceneDevice>) msg.obj;

                    // The local variable shadows the field. This qualified assignment is what
                    // makes the downloaded list the one that the adapter, the drag listeners and
                    // the upload all read and change.
                    SceneDevListActivity.this.mAllSceneDevs=mAllSceneDevs;

                    // Fills in names from the local lamp records. Any entry whose device ID and
                    // key both equal those of a lamp-type record takes that record's name, so with
                    // two matching records the later one wins. Entries with no match keep the name
                    // they arrived with.
                    for (int i = 0; i < mAllSceneDevs.size(); i++) {
                        SceneDevice sceneDevice = mAllSceneDevs.get(i);
                        for (int j = 0; j < mWirelessDevices.size(); j++) {
                            if (mWirelessDevices.get(j).getDeviceType() == NormalDevice.DEVICETYPE_LAMP) {
                                if (sceneDevice.getDeviceID() == mWirelessDevices.get(j).getDeviceID()&&sceneDevice.getKey()==mWirelessDevices.get(j).getKeyValue()) {
                                    sceneDevice.setDeviceName(mWirelessDevices.get(j).getDeviceName());
                                }
                            }
                        }
                    }

                    /**
                     * SceneItem适配器
                     */
                    mSceneItemListAdapter = new SceneItemListAdapter(SceneDevListActivity.this);

                    // The adapter is created only once the list exists, because getCount reads
                    // mAllSceneDevs. Until then onClick sees a null adapter and ignores the
                    // buttons.
                    mDeviceList.setAdapter(mSceneItemListAdapter);
                    // Clicking a row only moves the highlight. notifyDataSetInvalidated redraws
                    // the rows so getView repaints both the old and the new background. Clicking
                    // the row that is already selected does nothing.
                    mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // 单击项时将其索引保存起来，同时更新列表
                            if (mSceneItemListAdapter.getSelectedPosition() != position) {
                                mSceneItemListAdapter.setSelectedPosition(position);
                                mSceneItemListAdapter.notifyDataSetInvalidated();
                            }
                        }
                    });

                    break;

                case RESULT_DATA_FAILED:

                    mProgressDynDialog.dismiss();

                    mNoDataLayout.setVisibility(View.VISIBLE);
                    mDeviceList.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下载设备
     */
    private Thread getDevices = new Thread() {
        // This Thread is used only as a Runnable. onCreate wraps it in a new Thread, so this body
        // runs on that new thread and the object itself is not started. An IOException becomes
        // RESULT_CONNECT_FAILED, and null entries are skipped only for logging.
        @Override
        public void run() {
            try {
                List<SceneDevice> devices = mService.execSceneDownLoadCommand(mSceneNum);
                for (SceneDevice device : devices) {
                    if (device != null) {
                        Log.d(TAG, "run: 场景下载" + device.toString());
                    }
                }

                // The Message is built by hand so that the list can travel in obj to the UI-thread
                // handler.
                Message message = new Message();
                message.what = RESULT_DATA_SUCCESS;
                message.obj = devices;
                mTaskHandler.sendMessage(message);

            } catch (IOException e) {
                e.printStackTrace();
                mTaskHandler.sendEmptyMessage(RESULT_CONNECT_FAILED);
            }
        }
    };


    /**
     * 上传设备
     */
    private Runnable upLoadDevice = new Runnable() {

        // Holds the code sent to the handler. The upload outcome overwrites it before it is sent.
        int result = RESULT_DO_NOTHING;

        @Override
        public void run() {

            if (mAllSceneDevs == null || mAllSceneDevs.size() <= 0) {
                mTaskHandler.sendEmptyMessage(result);
            }

            // The checks run in a fixed order, and each one ends the run with its own code: no
            // host UID, then no network, then more than 20 entries. For example, 21 entries with a
            // host and a network send RESULT_COUNT_ILLEGAL without contacting the host.
            if (ApplicationEx.host.getUid() == null) {
                mTaskHandler.sendEmptyMessage(RESULT_NO_HOST);
                return;
            }

            if (!Tools.checkNetWorkStatus(SceneDevListActivity.this)) {
                mTaskHandler.sendEmptyMessage(RESULT_CONNECT_FAILED);
                return;
            }

            if (mAllSceneDevs.size() > 20) {
                mTaskHandler.sendEmptyMessage(RESULT_COUNT_ILLEGAL);
                return;
            }

            try {
                for (SceneDevice device : mAllSceneDevs) {
                    if (device != null) {
                        Log.d(TAG, "run: 场景上传" + device.toString());
                    }
                }

                // Sends the whole list, in its current display order, for this scene number with
                // 5000 as the timeout argument. A false return maps to RESULT_FAILED, and so does
                // an IOException.
                Boolean isSuccess = mService.execSceneUpLoadCommand(mAllSceneDevs, mSceneNum, 5000, new CommandOutputParam());
                if (isSuccess) {
                    result = RESULT_SUCCESS;
                    Log.d(TAG, "添加成功");
                } else {
                    result = RESULT_FAILED;
                    Log.d(TAG, "添加失败");
                }
                mTaskHandler.sendEmptyMessage(result);

            } catch (IOException e) {
                e.printStackTrace();
                result = RESULT_FAILED;
                mTaskHandler.sendEmptyMessage(result);
            }
        }
    };

    /**
     * Lamp records from the local store, loaded once in onCreate. They name the downloaded entries
     * and back the device spinner, and their order sets the spinner rows that getLampPosition
     * searches.
     */
    private List<WirelessDevice> mWirelessDevices;
    /**
     * The single curtain record from the local store. If it is null, or its device ID is -1,
     * SceneSaveInit refuses a curtain entry.
     */
    private WirelessDevice mCurtainDev;


    /**
     * The lamp list must be loaded before the download thread starts, because the handler's
     * success case iterates mWirelessDevices. The scene number defaults to 1 when the intent has
     * no sceneNum extra.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_dev);

        mSceneNum = getIntent().getIntExtra("sceneNum", 1);

        mService = SCSProtocolService.getInstance();

        mProgressDynDialog = new ProgressDynDialog(this, "正在查询");

        mToolbar = (Toolbar) findViewById(R.id.scene_dev_list_toolbar);
        mToolbar.setTitle("场景设备");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icon_return_ohter);
        // The toolbar arrow goes through onBackPressed, so it gets the same unsaved-changes prompt
        // as the back key.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        mNoDataLayout = (RelativeLayout) findViewById(R.id.scene_no_dev_info);
        mDeviceList = (DragSortListView) findViewById(R.id.scene_dev_list);

        scsLocalService = (SCSLocalServiceImpl) SCSLocalServiceImpl.getInstance(this);
        mWirelessDevices = scsLocalService.selectLampDevices();
        mCurtainDev = scsLocalService.selectCurtainDevice();

        // One DragSortController serves as both the float-view manager and the touch listener.
        // Drags therefore start only from the handle view that buildController names.
        mController = buildController(mDeviceList);
        mDeviceList.setFloatViewManager(mController);
        mDeviceList.setOnTouchListener(mController);
        mDeviceList.setDragEnabled(dragEnabled);
        // Drops and removals are applied to the shared list through the adapter, and both mark the
        // scene as changed.
        mDeviceList.setDropListener(onDrop);
        mDeviceList.setRemoveListener(onRemove);

        mTextViewAdd = (TextView) findViewById(R.id.tv_add);
        mTextViewDelete = (TextView) findViewById(R.id.tv_delete);
        mTextViewUpdate = (TextView) findViewById(R.id.tv_update);
        mTextViewSaveAndExit = (TextView) findViewById(R.id.tv_exit);

        mTextViewAdd.setOnClickListener(this);
        mTextViewDelete.setOnClickListener(this);
        mTextViewUpdate.setOnClickListener(this);
        mTextViewSaveAndExit.setOnClickListener(this);

        // The progress dialog stays up until the handler reports the download result. The buttons
        // stay inert until then because the adapter is still null.
        mProgressDynDialog.show();
        new Thread(getDevices).start();

    }


    /**
     * 点击保存并退出 功能
     */
    private void onClickExitButton() {

        // Uploads without checking isChange, so saving an unchanged list still contacts the host.
        // The handler's result case dismisses the progress dialog.
        mProgressDynDialog.show();
        new Thread(upLoadDevice).start();
    }

    private void onClickAddButton() {
        // Add passes no entry. The dialog starts empty, and the type listener from initSpinner
        // fills the key spinners.
        showActionDialog(ACTION_TYPE_ADD, null);

    }

    /**
     * 操作设备窗口
     *
     * @param actionType 操作类型，添加或修改
     */
    @SuppressWarnings("unchecked")
    private void showActionDialog(final int actionType,
                                   SceneDevice device) {

        // Builds a new dialog only when none is showing, so a second tap while it is open does
        // nothing. Each build points the spinner and view fields at the new dialog's views, and
        // SceneSaveInit later reads those same fields.
        if (mActionDialog == null || !mActionDialog.isShowing()) {

            if (actionType == ACTION_TYPE_UPDATE) {
                mIsLoadingDevice = true;
            } else {
                mIsLoadingDevice = false;
            }
            mActionDialog = new Dialog(this, R.style.ActionDialogTheme);
            mActionDialog.setContentView(R.layout.action_dialog_sceneitem);

            TextView tvTitle = (TextView) mActionDialog.findViewById(R.id.scenedev_act_title);
            Button btnOk = (Button) mActionDialog.findViewById(R.id.button_ok);
            Button btnCancel = (Button) mActionDialog.findViewById(R.id.button_cancel);
            DialogBtnClickListener btnClickListener = new DialogBtnClickListener(
                    mActionDialog, actionType, device);
            btnCancel.setOnClickListener(btnClickListener);
            btnOk.setOnClickListener(btnClickListener);

            mSpnDevType = (Spinner) mActionDialog.findViewById(R.id.spinner_dev_type);
            mTvDevKey = (TextView) mActionDialog.findViewById(R.id.tv_dev_key);
            mSpnDevice = (Spinner) mActionDialog.findViewById(R.id.spinner_dev_name);
            mSpnDevKey = (Spinner) mActionDialog.findViewById(R.id.spinner_dev_key);
            mEdtDelay = (EditText) mActionDialog.findViewById(R.id.edt_delay);

            maironly = mActionDialog.findViewById(R.id.air_only);
            airpower = (Spinner) mActionDialog.findViewById(R.id.spinner_airpower);
            airtemperature = (Spinner) mActionDialog.findViewById(R.id.spinner_temperature);
            airwindspeed = (Spinner) mActionDialog.findViewById(R.id.spinner_windspeed);
            airwinddirection = (Spinner) mActionDialog.findViewById(R.id.spinner_winddirection);
            airmodel = (Spinner) mActionDialog.findViewById(R.id.spinner_airmodel);

            ArrayAdapter<CharSequence> adapterDev = ArrayAdapter
                    .createFromResource(this, R.array.all_device_types, android.R.layout.simple_spinner_item);

            adapterDev.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnDevType.setAdapter(adapterDev);


            // The dialog width is 90 percent of the screen width in pixels, truncated, so a 1080
            // pixel wide screen gives 972. An alpha of 0.9 makes the whole window slightly
            // transparent.
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            WindowManager.LayoutParams lp = mActionDialog.getWindow().getAttributes();
            //获取屏幕宽度
            lp.width = (int) (outMetrics.widthPixels * 0.9);
            //设置透明度
            lp.alpha = 0.9f;
            mActionDialog.getWindow().setAttributes(lp);

            // The dialog is shown before the spinners are filled. The adapters and selections set
            // below apply to the visible dialog.
            mActionDialog.show();

            switch (actionType) {
                // Add attaches the listener that fills the key spinners each time a type row is
                // selected.
                case ACTION_TYPE_ADD:
                    isAdd = true;
                    initSpinner();
                    tvTitle.setText(R.string.scenedev_act_add);
                    break;
                case ACTION_TYPE_UPDATE:
                    tvTitle.setText(R.string.scenedev_act_update);
                    isAdd = false;
                    // Update first selects the type row for the stored type. It then fills the key
                    // spinner for that type directly and selects the stored value. The type
                    // listener is attached only after these selections.
                    int devType = device.getDeviceType();
                    mSpnDevType.setSelection(getDevTypeItemPositionByDeviceType(devType), true);
                    ((ArrayAdapter) mSpnDevType.getAdapter()).notifyDataSetChanged();
                    String delay = device.getDelay() + "";
                    mEdtDelay.setText(delay);
                    switch (devType) {
                        case 1: // 灯光
                            // When lamp records exist, the device spinner lists them and the key
                            // spinner lists the lamp statuses. Otherwise the key spinner gets an
                            // empty adapter and the device spinner gets none, so SceneSaveInit
                            // refuses to save.
                            if (mWirelessDevices.size() > 0) {

                                ArrayAdapter<WirelessDevice> adapterLamp = new ArrayAdapter<WirelessDevice>
                                        (this, android.R.layout.simple_spinner_item, mWirelessDevices);
                                adapterLamp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevice.setAdapter(adapterLamp);
                                mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.VISIBLE);
                                mSpnDevice.setVisibility(View.VISIBLE);
                                int arrayLampId = R.array.wirelessdev_switch_status_without_pause;
                                ArrayAdapter<CharSequence> adapterKey;
                                adapterKey = ArrayAdapter.createFromResource(this, arrayLampId, android.R.layout.simple_spinner_item);
                                adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapterKey);

                                mSpnDevKey.setVisibility(View.VISIBLE);
                            } else {
                                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                        (this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapter);
                                mSpnDevKey.setVisibility(View.VISIBLE);
                            }

                            // The lamp is found by name, so the first record with a matching name
                            // is selected. With no match, the device spinner stays on its first
                            // row.
                            int index = getLampPosition(device.getDeviceName());
                            if (index != -1) {
                                mSpnDevice.setSelection(index, true);
                            }
                            // The stored switch status is itself the row index, because
                            // SceneSaveInit saves the selected row position as the status.
                            int switchStatus = device.getSwitchStatus();
                            mSpnDevKey.setSelection(switchStatus, true);
                            break;
                        // Curtain entries take their status rows from wirelessdev_switch_status, a
                        // different array from the one used for lamps, and select the stored
                        // status as the row index.
                        case 2: // 窗帘
                            if (mCurtainDev != null) {

                                int arrayCurtainId = R.array.wirelessdev_switch_status;
                                ArrayAdapter<CharSequence> adapterCurtain;
                                adapterCurtain = ArrayAdapter.createFromResource(this, arrayCurtainId, android.R.layout.simple_spinner_item);
                                adapterCurtain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapterCurtain);
                                mSpnDevKey.setVisibility(View.VISIBLE);
                            } else {
                                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                        (this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapter);
                                mSpnDevKey.setVisibility(View.VISIBLE);
                            }
                            int switchStatusc = device.getSwitchStatus();
                            mSpnDevKey.setSelection(switchStatusc, true);
                            break;
                        case 3: // 电视
                            // TV key rows are offered only when an infrared device ID is stored.
                            // The table depends on the stored TV connect type: 3 chooses the new
                            // set-top table, and any other value chooses the default one.
                            if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() != 0) {
                                Log.d("电视机场景", ":前 ");
                                int arrayTvId;
                                if (ApplicationEx.mSCSSharedPreferences.getTvConnectType() == 3) {
                                    arrayTvId = R.array.new_zhineng_set_top_box_content;
                                } else {
                                    arrayTvId = R.array.default_settop_box_keys_content;
                                    Log.d("电视机场景", ":传统按钮 ");
                                }
                                ArrayAdapter<CharSequence> adapterTv;
                                adapterTv = ArrayAdapter.createFromResource(this, arrayTvId, android.R.layout.simple_spinner_item);
                                adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapterTv);
                                mSpnDevKey.setVisibility(View.VISIBLE);
                            } else {
                                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                        (this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapter);
                                mSpnDevKey.setVisibility(View.VISIBLE);
                            }
                            Log.d("电视", "deviceKey值：" + device.getKey());
                            Log.d("电视", "连接方式: " + device.getConnectType());

                            // For entries tagged with connect type 3, keys above 24 move down by 6
                            // and all others by 1. So key 31 selects row 25 and key 24 selects row
                            // 23.
                            if (device.getConnectType() == 3) {
                                int position;
                                if (device.getKey() > 24) {
                                    position = device.getKey() - 6;
                                } else {
                                    position = device.getKey() - 1;
                                }
                                mSpnDevKey.setSelection(position, true);
                            } else {
                                Log.d("电视", "后");
                                int key;
                                // For other TV entries, keys above 29 are moved down by 6 and all
                                // other keys by 1. For example, key 30 selects row 24 and key 24
                                // selects row 23.
                                if (device.getKey() > 29) {
                                    key = device.getKey() - 6;
                                } else {
                                    key = device.getKey() - 1;
                                }
                                Log.d("电视", "Key值：" + key);
                                mSpnDevKey.setSelection(key, true);
                            }
                            break;
                        case 4: // 空调
                            // For an air conditioner with stored air connect type 3, the five air
                            // spinners replace the key spinner and the device row. For any other
                            // connect type, the key spinner lists the default air keys.
                            if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() != 0) {

                                if (ApplicationEx.mSCSSharedPreferences.getAirConnectType() == 3) {

                                    mSpnDevKey.setVisibility(View.GONE);
                                    mTvDevKey.setVisibility(View.GONE);
                                    maironly.setVisibility(View.VISIBLE);
                                    airpower.setVisibility(View.VISIBLE);
                                    airtemperature.setVisibility(View.VISIBLE);
                                    airwindspeed.setVisibility(View.VISIBLE);
                                    airwinddirection.setVisibility(View.VISIBLE);
                                    airmodel.setVisibility(View.VISIBLE);
                                    mSpnDevice.setVisibility(View.GONE);

                                    ArrayAdapter<CharSequence> adapterPower = ArrayAdapter.createFromResource(this, R.array.air_onlyairpower,
                                            android.R.layout.simple_spinner_item);
                                    adapterPower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    airpower.setAdapter(adapterPower);
                                    ArrayAdapter<CharSequence> adapterTemperature = ArrayAdapter.createFromResource(this, R.array.air_onlytemperature,
                                            android.R.layout.simple_spinner_item);
                                    adapterTemperature.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    airtemperature.setAdapter(adapterTemperature);
                                    ArrayAdapter<CharSequence> adapterWindSpeed = ArrayAdapter.createFromResource(this, R.array.air_onlywindspeed,
                                            android.R.layout.simple_spinner_item);
                                    adapterWindSpeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    airwindspeed.setAdapter(adapterWindSpeed);
                                    ArrayAdapter<CharSequence> adapterDirection = ArrayAdapter.createFromResource(this, R.array.air_onlywinddirection,
                                            android.R.layout.simple_spinner_item);
                                    adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    airwinddirection.setAdapter(adapterDirection);
                                    ArrayAdapter<CharSequence> adapterModel = ArrayAdapter.createFromResource(this, R.array.air_onlyairmodel,
                                            android.R.layout.simple_spinner_item);
                                    adapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    airmodel.setAdapter(adapterModel);

                                } else {
                                    mTvDevKey.setVisibility(View.VISIBLE);
                                    mSpnDevKey.setVisibility(View.VISIBLE);
                                    int arrayAirId = R.array.default_air_conditioners_keys;
                                    ArrayAdapter<CharSequence> adapterAir = ArrayAdapter.createFromResource(this, arrayAirId, android.R.layout.simple_spinner_item);
                                    adapterAir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    mSpnDevKey.setAdapter(adapterAir);
                                }
                            } else {
                                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                        (this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapter);
                            }

                            // The entry's own connect type decides which controls receive its
                            // values. A type 3 entry sets the air spinners by reversing
                            // SceneSaveInit's offsets, so a stored temperature of 26 selects row
                            // 10 and status 1 selects power row 0. Other entries select the key
                            // minus 1, so key 1 selects row 0.
                            if (device.getConnectType() == 3) {
                                airtemperature.setSelection(device.getAirTemp() - 16);
                                if (device.getSwitchStatus() == 1) {
                                    airpower.setSelection(0);
                                } else {
                                    airpower.setSelection(1);
                                }
                                airwindspeed.setSelection(device.getAirSpeed() - 1);
                                airwinddirection.setSelection(device.getAirDirection() - 1);
                                airmodel.setSelection(device.getAirModel() - 1);
                            } else {
                                int key = device.getKey() - 1;
                                mSpnDevKey.setSelection(key, true);
                            }
                            break;
                        default:
                            break;
                    }
                    // 监听设备类型
                    mSpnDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        // Has the same branches as the listener in initSpinner. Changing the type
                        // row while editing rebuilds the key lists and resets the device spinner
                        // to row 0, which replaces the values preloaded above.
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                                   long arg3) {


                            switch (arg2) {
                                case 0:

                                    mTvDevKey.setVisibility(View.VISIBLE);
                                    maironly.setVisibility(View.GONE);
                                    airpower.setVisibility(View.GONE);
                                    airtemperature.setVisibility(View.GONE);
                                    airwindspeed.setVisibility(View.GONE);
                                    airwinddirection.setVisibility(View.GONE);
                                    airmodel.setVisibility(View.GONE);
                                    mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.VISIBLE);

                                    ArrayAdapter<WirelessDevice> adapterLamp1 = new ArrayAdapter<WirelessDevice>
                                            (SceneDevListActivity.this, android.R.layout.simple_spinner_item, mWirelessDevices);
                                    adapterLamp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    mSpnDevice.setAdapter(adapterLamp1);
                                    mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.VISIBLE);
                                    mSpnDevice.setVisibility(View.VISIBLE);
                                    mSpnDevice.setSelection(0);
                                    if (mWirelessDevices.size() > 0) {
                                        int arrayLampId = R.array.wirelessdev_switch_status_without_pause;
                                        ArrayAdapter<CharSequence> adapterKey;
                                        adapterKey = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayLampId, android.R.layout.simple_spinner_item);
                                        adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapterKey);
                                        mSpnDevKey.setVisibility(View.VISIBLE);
                                    } else {
                                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                                (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapter);
                                        mSpnDevKey.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1:
                                    mTvDevKey.setVisibility(View.VISIBLE);
                                    maironly.setVisibility(View.GONE);
                                    airpower.setVisibility(View.GONE);
                                    airtemperature.setVisibility(View.GONE);
                                    airwindspeed.setVisibility(View.GONE);
                                    airwinddirection.setVisibility(View.GONE);
                                    airmodel.setVisibility(View.GONE);

                                    mSpnDevice.setVisibility(View.GONE);
                                    mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.GONE);
                                    mSpnDevice.setSelection(0);
                                    if (mCurtainDev != null) {

                                        int arrayCurtainId = R.array.wirelessdev_switch_status;
                                        ArrayAdapter<CharSequence> adapterCurtain;
                                        adapterCurtain = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayCurtainId, android.R.layout.simple_spinner_item);
                                        adapterCurtain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapterCurtain);
                                        mSpnDevKey.setVisibility(View.VISIBLE);
                                    } else {
                                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                                (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapter);
                                        mSpnDevKey.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    mTvDevKey.setVisibility(View.VISIBLE);
                                    maironly.setVisibility(View.GONE);
                                    airpower.setVisibility(View.GONE);
                                    airtemperature.setVisibility(View.GONE);
                                    airwindspeed.setVisibility(View.GONE);
                                    airwinddirection.setVisibility(View.GONE);
                                    airmodel.setVisibility(View.GONE);

                                    mSpnDevice.setVisibility(View.GONE);
                                    mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.GONE);
                                    mSpnDevice.setSelection(0);
                                    if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() != 0L) {
                                        int arrayTvId;
                                        if (ApplicationEx.mSCSSharedPreferences.getTvConnectType() == 3) {
                                            arrayTvId = R.array.new_zhineng_set_top_box_content;
                                        } else {
                                            arrayTvId = R.array.default_settop_box_keys_content;
                                        }
                                        ArrayAdapter<CharSequence> adapterTv;
                                        adapterTv = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayTvId, android.R.layout.simple_spinner_item);
                                        adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapterTv);
                                        mSpnDevKey.setVisibility(View.VISIBLE);
                                    } else {
                                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                                (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapter);
                                        mSpnDevKey.setVisibility(View.VISIBLE);
                                    }

                                    break;
                                case 3:
                                    mSpnDevice.setVisibility(View.GONE);
                                    mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.GONE);
                                    mSpnDevice.setSelection(0);

                                    if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() != 0L) {

                                        if (ApplicationEx.mSCSSharedPreferences.getAirConnectType() == 3) {

                                            mSpnDevKey.setVisibility(View.GONE);
                                            mTvDevKey.setVisibility(View.GONE);
                                            maironly.setVisibility(View.VISIBLE);
                                            airpower.setVisibility(View.VISIBLE);
                                            airtemperature.setVisibility(View.VISIBLE);
                                            airwindspeed.setVisibility(View.VISIBLE);
                                            airwinddirection.setVisibility(View.VISIBLE);
                                            airmodel.setVisibility(View.VISIBLE);
                                            mSpnDevice.setVisibility(View.GONE);

                                            ArrayAdapter<CharSequence> adapterPower = ArrayAdapter.createFromResource(SceneDevListActivity.this, R.array.air_onlyairpower,
                                                    android.R.layout.simple_spinner_item);
                                            adapterPower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            airpower.setAdapter(adapterPower);
                                            ArrayAdapter<CharSequence> adapterTemperature = ArrayAdapter.createFromResource(SceneDevListActivity.this,
                                                    R.array.air_onlytemperature,
                                                    android.R.layout.simple_spinner_item);
                                            adapterTemperature.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            airtemperature.setAdapter(adapterTemperature);
                                            ArrayAdapter<CharSequence> adapterWindSpeed = ArrayAdapter.createFromResource(SceneDevListActivity.this, R.array.air_onlywindspeed,
                                                    android.R.layout.simple_spinner_item);
                                            adapterWindSpeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            airwindspeed.setAdapter(adapterWindSpeed);
                                            ArrayAdapter<CharSequence> adapterDirection = ArrayAdapter.createFromResource(SceneDevListActivity.this,
                                                    R.array.air_onlywinddirection,
                                                    android.R.layout.simple_spinner_item);
                                            adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            airwinddirection.setAdapter(adapterDirection);
                                            ArrayAdapter<CharSequence> adapterModel = ArrayAdapter.createFromResource(SceneDevListActivity.this, R.array.air_onlyairmodel,
                                                    android.R.layout.simple_spinner_item);
                                            adapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            airmodel.setAdapter(adapterModel);

                                        } else {
                                            mTvDevKey.setVisibility(View.VISIBLE);
                                            mSpnDevKey.setVisibility(View.VISIBLE);
                                            int arrayAirId = R.array.default_air_conditioners_keys;
                                            ArrayAdapter<CharSequence> adapterAir = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayAirId, android.R.layout.simple_spinner_item);
                                            adapterAir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            mSpnDevKey.setAdapter(adapterAir);
                                        }
                                    } else {
                                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                                (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        mSpnDevKey.setAdapter(adapter);
                                    }

                                    break;
                                default:
                                    break;
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }

                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the index of the first lamp record whose name equals the given name. It returns -1
     * for a null or empty name or when nothing matches. The index lines up with the device spinner
     * rows because that adapter is built from the same list in the same order.
     */
    private int getLampPosition(String name) {
        if (name == null || "".equals(name)) {
            return -1;
        }
        for (int i = 0; i < mWirelessDevices.size(); i++) {
            if ("".equals(mWirelessDevices.get(i).getDeviceName()) &&
                    mWirelessDevices.get(i).getDeviceName() == null) {
                return i;
            }
            if (name.equals(mWirelessDevices.get(i).getDeviceName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Attaches the type listener for add mode. Each row shows only the controls its type needs and
     * fills the key spinner. When the needed device is missing, an empty key adapter leaves no
     * selected item, and SceneSaveInit turns that into a refusal toast.
     */
    private void initSpinner() {
        mSpnDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

                switch (arg2) {
                    // Row 0 is lamps. The device spinner lists the local lamp records and resets
                    // to the first one, and the key spinner lists statuses whose row index is
                    // saved as the status.
                    case 0:

                        mTvDevKey.setVisibility(View.VISIBLE);
                        maironly.setVisibility(View.GONE);
                        airpower.setVisibility(View.GONE);
                        airtemperature.setVisibility(View.GONE);
                        airwindspeed.setVisibility(View.GONE);
                        airwinddirection.setVisibility(View.GONE);
                        airmodel.setVisibility(View.GONE);
                        mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.VISIBLE);

                        ArrayAdapter<WirelessDevice> adapterLamp1 = new ArrayAdapter<WirelessDevice>
                                (SceneDevListActivity.this, android.R.layout.simple_spinner_item, mWirelessDevices);
                        adapterLamp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpnDevice.setAdapter(adapterLamp1);
                        mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.VISIBLE);
                        mSpnDevice.setVisibility(View.VISIBLE);
                        mSpnDevice.setSelection(0);
                        if (mWirelessDevices.size() > 0) {
                            int arrayLampId = R.array.wirelessdev_switch_status_without_pause;
                            ArrayAdapter<CharSequence> adapterKey;
                            adapterKey = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayLampId, android.R.layout.simple_spinner_item);
                            adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapterKey);
                            mSpnDevKey.setVisibility(View.VISIBLE);
                        } else {
                            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                    (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapter);
                            mSpnDevKey.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Row 1 is the curtain. There is a single curtain record, so the device
                    // spinner and its label are hidden and only the status list is offered.
                    case 1:
                        mTvDevKey.setVisibility(View.VISIBLE);
                        maironly.setVisibility(View.GONE);
                        airpower.setVisibility(View.GONE);
                        airtemperature.setVisibility(View.GONE);
                        airwindspeed.setVisibility(View.GONE);
                        airwinddirection.setVisibility(View.GONE);
                        airmodel.setVisibility(View.GONE);
                        mSpnDevice.setVisibility(View.GONE);
                        mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.GONE);
                        mSpnDevice.setSelection(0);
                        if (mCurtainDev != null) {

                            int arrayCurtainId = R.array.wirelessdev_switch_status;
                            ArrayAdapter<CharSequence> adapterCurtain;
                            adapterCurtain = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayCurtainId, android.R.layout.simple_spinner_item);
                            adapterCurtain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapterCurtain);
                            mSpnDevKey.setVisibility(View.VISIBLE);
                        } else {
                            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                    (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapter);
                            mSpnDevKey.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Row 2 is TV. The key table follows the stored TV connect type, with 3
                    // choosing the new set-top table. Without an infrared device ID the list is
                    // empty.
                    case 2:
                        mTvDevKey.setVisibility(View.VISIBLE);
                        maironly.setVisibility(View.GONE);
                        airpower.setVisibility(View.GONE);
                        airtemperature.setVisibility(View.GONE);
                        airwindspeed.setVisibility(View.GONE);
                        airwinddirection.setVisibility(View.GONE);
                        airmodel.setVisibility(View.GONE);
                        mSpnDevice.setVisibility(View.GONE);
                        mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.GONE);
                        mSpnDevice.setSelection(0);
                        if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() != 0L) {
                            int arrayTvId;
                            if (ApplicationEx.mSCSSharedPreferences.getTvConnectType() == 3) {
                                arrayTvId = R.array.new_zhineng_set_top_box_content;
                            } else {
                                arrayTvId = R.array.default_settop_box_keys_content;
                            }
                            ArrayAdapter<CharSequence> adapterTv;
                            adapterTv = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayTvId, android.R.layout.simple_spinner_item);
                            adapterTv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapterTv);
                            mSpnDevKey.setVisibility(View.VISIBLE);
                        } else {
                            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                    (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapter);
                            mSpnDevKey.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Row 3 is the air conditioner. The key label stays visible unless the air
                    // connect type is 3, in which case the five air spinners are filled from their
                    // arrays and shown instead.
                    case 3:
                        mSpnDevice.setVisibility(View.GONE);
                        mActionDialog.findViewById(R.id.tv_dev_name).setVisibility(View.GONE);
                        mSpnDevice.setSelection(0);

                        if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() != 0L) {

                            if (ApplicationEx.mSCSSharedPreferences.getAirConnectType() == 3) {

                                mSpnDevKey.setVisibility(View.GONE);
                                mTvDevKey.setVisibility(View.GONE);
                                maironly.setVisibility(View.VISIBLE);
                                airpower.setVisibility(View.VISIBLE);
                                airtemperature.setVisibility(View.VISIBLE);
                                airwindspeed.setVisibility(View.VISIBLE);
                                airwinddirection.setVisibility(View.VISIBLE);
                                airmodel.setVisibility(View.VISIBLE);
                                mSpnDevice.setVisibility(View.GONE);

                                ArrayAdapter<CharSequence> adapterPower = ArrayAdapter.createFromResource(SceneDevListActivity.this, R.array.air_onlyairpower,
                                        android.R.layout.simple_spinner_item);
                                adapterPower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                airpower.setAdapter(adapterPower);
                                ArrayAdapter<CharSequence> adapterTemperature = ArrayAdapter.createFromResource(SceneDevListActivity.this,
                                        R.array.air_onlytemperature,
                                        android.R.layout.simple_spinner_item);
                                adapterTemperature.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                airtemperature.setAdapter(adapterTemperature);
                                ArrayAdapter<CharSequence> adapterWindSpeed = ArrayAdapter.createFromResource(SceneDevListActivity.this, R.array.air_onlywindspeed,
                                        android.R.layout.simple_spinner_item);
                                adapterWindSpeed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                airwindspeed.setAdapter(adapterWindSpeed);
                                ArrayAdapter<CharSequence> adapterDirection = ArrayAdapter.createFromResource(SceneDevListActivity.this,
                                        R.array.air_onlywinddirection,
                                        android.R.layout.simple_spinner_item);
                                adapterDirection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                airwinddirection.setAdapter(adapterDirection);
                                ArrayAdapter<CharSequence> adapterModel = ArrayAdapter.createFromResource(SceneDevListActivity.this, R.array.air_onlyairmodel,
                                        android.R.layout.simple_spinner_item);
                                adapterModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                airmodel.setAdapter(adapterModel);

                            } else {
                                mTvDevKey.setVisibility(View.VISIBLE);
                                mSpnDevKey.setVisibility(View.VISIBLE);
                                int arrayAirId = R.array.default_air_conditioners_keys;
                                ArrayAdapter<CharSequence> adapterAir = ArrayAdapter.createFromResource(SceneDevListActivity.this, arrayAirId, android.R.layout.simple_spinner_item);
                                adapterAir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mSpnDevKey.setAdapter(adapterAir);
                            }
                        } else {
                            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>
                                    (SceneDevListActivity.this, android.R.layout.simple_spinner_item, new CharSequence[]{});
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpnDevKey.setAdapter(adapter);
                        }

                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }

    /**
     * Builds a SceneDevice from the dialog's current controls. It shows a toast and returns null
     * when the delay is invalid or the needed device or key is missing. Callers treat null, and
     * also a device ID of 0, as nothing to save.
     */
    private SceneDevice SceneSaveInit() {
        int delay;
        String strDelay = mEdtDelay.getText().toString().trim();

        SceneDevice actSceneDevice;

        if (!Tools.validateDelayTime(strDelay)) {
            Toast.makeText(this, R.string.invalidate_delay, Toast.LENGTH_SHORT).show();
            return null;
        }

        // An empty field means no delay. A parsed value of 0 or below is stored as 0, and so is a
        // value that passes validateDelayTime but fails to parse. For example, " 15 " trims to 15.
        if ("".equals(strDelay)) {
            delay = 0;
        } else {
            try {
                delay = Integer.parseInt(strDelay);
                if (delay <= 0) {
                    delay = 0;
                }
            } catch (NumberFormatException e) {
                delay = 0; // 防止NumberFormatException异常而中止程序执行
            }
        }

        actSceneDevice = new SceneDevice();
        actSceneDevice.setSceneID(mSceneNum);
        actSceneDevice.setDelay(delay);

        // The type is the spinner row plus 1, so row 3 gives type 4. With no row selected the
        // result is -1, which falls to the default branch and the air conditioner handling.
        int devType = getDeviceTypeByItemPosition(mSpnDevType
                .getSelectedItemPosition());
        actSceneDevice.setDeviceType(devType);
        int switchPos;
        WirelessDevice wirelessDevice;
        switch (devType) {
            case 1: // 灯光
                if (mSpnDevice.getSelectedItem() == null) {
                    Toast.makeText(this, R.string.scenedev_act_no_dev_alert, Toast.LENGTH_SHORT).show();
                    return null;
                }
                // The key value, ID and name all come from the chosen lamp record, and the status
                // is the index of the status row.
                wirelessDevice = (WirelessDevice) mSpnDevice.getSelectedItem();
                actSceneDevice.setKey(wirelessDevice.getKeyValue());
                actSceneDevice.setDeviceID(wirelessDevice.getDeviceID());
                actSceneDevice.setDeviceName(wirelessDevice.getDeviceName());
                switchPos = mSpnDevKey.getSelectedItemPosition();
                actSceneDevice.setSwitchStatus(switchPos);
                break;
            case 2: // 窗帘
                // The curtain entry reuses the single local curtain record's key and ID. Its
                // status is the selected row index.
                if (mCurtainDev == null || -1 == mCurtainDev.getDeviceID()) {
                    Toast.makeText(this, "无绑定窗帘设备", Toast.LENGTH_SHORT).show();
                    return null;
                }
                actSceneDevice.setKey(mCurtainDev.getKeyValue());
                actSceneDevice.setDeviceID(mCurtainDev.getDeviceID());
                switchPos = mSpnDevKey.getSelectedItemPosition();
                actSceneDevice.setSwitchStatus(switchPos);
                break;
            case 3: // 电视
                if (mSpnDevKey.getSelectedItem() == null) {
                    Toast.makeText(this, R.string.scenedev_act_no_dev_alert, Toast.LENGTH_SHORT).show();
                    return null;
                }
                // A TV entry targets the stored infrared device, so an ID of 0 or below means none
                // is bound.
                if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() <= 0) {
                    Toast.makeText(SceneDevListActivity.this, "无绑定电视机顶盒设备", Toast.LENGTH_SHORT).show();
                    return null;
                }

                // TV keys are stored one-based, so row 0 saves key 1 and row 20 saves key 21. The
                // entry is always tagged connect type 1, whatever the TV connect type preference
                // says, so getView reads it back through the default set-top table. Rows 24 to 28
                // save keys 30 to 34.
                actSceneDevice.setKey(mSpnDevKey.getSelectedItemPosition() + (mSpnDevKey.getSelectedItemPosition() > 23 ? 6 : 1));
                actSceneDevice.setDeviceID(ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID());
                actSceneDevice.setConnectType(1);


                break;
            default:

                if (ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID() <= 0) {
                    Toast.makeText(SceneDevListActivity.this, "无绑定空调设备", Toast.LENGTH_SHORT).show();
                    return null;
                }

                // As in the dialog, every air connect type but 3 uses the key list here. Type 3
                // reads the five air spinners, which the dialog fills only then.
                if (ApplicationEx.mSCSSharedPreferences.getAirConnectType() != 3) {
                    if (mSpnDevKey.getSelectedItem() == null) {
                        Toast.makeText(this, R.string.scenedev_act_no_dev_alert, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    // Row 0 saves key 1. This matches the one-based read in
                    // getAirDeviceKeyItemByDevicePosition and the key minus 1 that the update
                    // dialog selects.
                    actSceneDevice.setKey(mSpnDevKey.getSelectedItemPosition() + 1);
                    actSceneDevice.setDeviceID(ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID());
                    actSceneDevice.setConnectType(1);

                } else {
                    // Power row 0 saves status 1 and any other row saves 2. With temperature row
                    // 10 and speed row 0, this saves 26 and 1, which getView shows as 26℃ and 自动.
                    // The key is fixed at 1 for these entries.
                    if (airpower.getSelectedItemPosition() == 0) {
                        actSceneDevice.setSwitchStatus(1);
                    } else {
                        actSceneDevice.setSwitchStatus(2);
                    }
                    actSceneDevice.setAirTemp(airtemperature.getSelectedItemPosition() + 16);
                    actSceneDevice.setAirSpeed(airwindspeed.getSelectedItemPosition() + 1);
                    actSceneDevice.setAirDirection(airwinddirection.getSelectedItemPosition() + 1);
                    actSceneDevice.setAirModel(airmodel.getSelectedItemPosition() + 1);
                    actSceneDevice.setKey(1);
                    actSceneDevice.setDeviceID(ApplicationEx.mSCSSharedPreferences.getInfraredDeviceID());
                    actSceneDevice.setConnectType(3);
                }

                break;

        }
        return actSceneDevice;

    }

    /**
     * 修改设备
     */
    private void onClickUpdateButton() {
        // Uses the adapter's selected row. getView selects the first row it draws whenever no row
        // is selected, so the value stays -1 only while no row has been drawn, for example when
        // the list is empty.
        int selectedPos = mSceneItemListAdapter.getSelectedPosition();
        if (selectedPos >= 0) {
            SceneDevice device = (SceneDevice) mSceneItemListAdapter.getItem(selectedPos);
            showActionDialog(ACTION_TYPE_UPDATE, device);
        } else { // 未选中
            String tips = String.format(getResources().getString(
                    R.string.nothing_selected), getResources().getString(
                    R.string.scene_device));
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按钮
     */
    private class DialogBtnClickListener implements View.OnClickListener {

        /**
         * The dialog to close and the mode that decides between appending and replacing. unionData
         * is the entry passed in when editing and null when adding.
         */
        private Dialog parent;
        private int actionType;
        private SceneDevice unionData;

        public DialogBtnClickListener(Dialog parent, int actionType,
                                      SceneDevice unionData) {
            this.parent = parent;
            this.actionType = actionType;
            this.unionData = unionData;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_cancel:
                    // Cancel closes the dialog and drops the reference to it. The progress dialog
                    // is dismissed too, in case it is showing.
                    parent.cancel();
                    parent = null;
                    if (mProgressDynDialog != null) {
                        mProgressDynDialog.dismiss();
                    }
                    break;
                case R.id.button_ok:

                    // isChange is set on every OK press, whatever SceneSaveInit returns.
                    SceneDevice data = SceneSaveInit();
                    isChange = true;
                    switch (actionType) {
                        case ACTION_TYPE_ADD:
                            // A null result, or a device ID of 0, closes the dialog without
                            // touching the list. Adding always appends: with an empty list the
                            // size is 0, so both branches insert at the list's size.
                            if (data != null && data.getDeviceID() != 0) {
                                if (mAllSceneDevs.size() <= 0) {
                                    mSceneItemListAdapter.insert(data, 0);
                                } else {
                                    mSceneItemListAdapter.insert(data, mAllSceneDevs.size());
                                }
                                parent.dismiss();
                            } else {
                                Log.d(TAG, "增加数据失败");
                                parent.dismiss();
                            }
                            break;
                        case ACTION_TYPE_UPDATE:
                            if (data != null && data.getDeviceID() != 0) {

                                // Replaces the entry at the adapter's current selected row, so the
                                // entry keeps its place in the order.
                                mSceneItemListAdapter.update(data, mSceneItemListAdapter.getSelectedPosition());
                                parent.dismiss();
                            } else {
                                parent.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.scene_dev_list_toolbar:

                    if (isChange) {
                        AlertDialog confirmDialog = new AlertDialog.Builder(SceneDevListActivity.this)
                                .setTitle(R.string.action_confirm)
                                .setMessage("内容已变更，是否保存？")
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                SceneDevListActivity.this.onClickExitButton();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                dialog.cancel();

                                                finish();
                                            }
                                        }).create();
                        confirmDialog
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                    @Override
                                    public boolean onKey(DialogInterface dialog,
                                                         int arg1, KeyEvent arg2) {
                                        boolean result = false;
                                        switch (arg1) {
                                            case KeyEvent.KEYCODE_BACK:
                                                dialog.cancel();
                                                result = true;
                                                break;

                                            default:
                                                break;
                                        }
                                        return result;
                                    }
                                });

                        confirmDialog.show();

                    } else {

                        finish();
                    }

                    break;
                default:
                    break;
            }
        }

    }


    /**
     * 删除设备
     */
    private void onClickDeleteButton() {
        // The row is captured when the prompt opens, so confirming removes that index.
        final int selectedPos = mSceneItemListAdapter.getSelectedPosition();

        if (selectedPos >= 0) { // 有选中可删除 显示对话框
            String tips = String.format(
                    getResources().getString(
                            R.string.delete_confirm_tips), "");
            AlertDialog confirmDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.action_confirm)
                    .setMessage(tips)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Removing through the adapter also moves the selection back
                                    // when it falls past the new end of the list.
                                    mSceneItemListAdapter.remove(selectedPos);
                                    isChange = true;
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();
                                }
                            }).create();
            confirmDialog
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                        // The back key cancels the prompt without deleting. Returning true keeps
                        // the key from reaching the activity.
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int arg1, KeyEvent arg2) {
                            boolean result = false;
                            switch (arg1) {
                                case KeyEvent.KEYCODE_BACK:
                                    dialog.cancel();
                                    result = true;
                                    break;

                                default:
                                    break;
                            }
                            return result;
                        }
                    });

            confirmDialog.show();
        } else { // 未选中
            String tips = String.format(getResources().getString(
                    R.string.nothing_selected), getResources().getString(
                    R.string.scene_device));
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps a spinner row to a device type: rows 0 to 3 give types 1 to 4, and anything else gives
     * -1. getDevTypeItemPositionByDeviceType is the inverse.
     */
    private int getDeviceTypeByItemPosition(int position) {

        int devType = -1;
        switch (position) {
            case 0:
                devType = 1;
                break;
            case 1:
                devType = 2;
                break;
            case 2:
                devType = 3;
                break;
            case 3:
                devType = 4;
                break;

            default:
                break;
        }
        return devType;
    }

    /**
     * 根据电视机设备坐标获取电视机设备选项内容
     *
     * @param pos 设备坐标
     * @return 设备选项内容
     */
    private String getTvDeviceKeyItemByDevicePosition(int pos) {
        // 去除间隔项
        int p = (pos > 29) ? pos - 5 : pos;
        // Keys 30 to 34 are moved down by 5, then the array is read one-based. Key 30 reads
        // tv[24] and key 5 reads tv[4]. A key of 0, or one past the table, throws; getView catches
        // that.
        String[] tv = (getResources().getStringArray(R.array.default_settop_box_keys_content));
        return tv[p - 1];
    }

    /**
     * 根据电视机设备坐标获取电视机设备选项内容
     *
     * @param pos 设备坐标
     * @return 设备选项内容
     */
    private String getNewTvDeviceKeyItemByDevicePosition(int pos) {
        // 去除间隔项
        int p = (pos > 30) ? pos - 14 : pos;
        // Keys above 30 move down by 14, and the new set-top table is read zero-based. So key 31
        // reads tv[17] and key 5 reads tv[5]. An index past the table throws, and getView catches
        // that.
        String[] tv = (getResources().getStringArray(R.array.new_zhineng_set_top_box_content));
        return tv[p];
    }

    /**
     * 根据空调设备坐标获取空调设备选项内容
     *
     * @param pos 设备坐标
     * @return 设备选项内容
     */
    private String getAirDeviceKeyItemByDevicePosition(int pos) {
        // Reads default_air_conditioners_keys_content one-based, so key 1 reads air[0]. Key 0
        // throws inside getView's try.
        String[] air = (getResources().getStringArray(R.array.default_air_conditioners_keys_content));
        return air[pos - 1];
    }

    /**
     * 根据设备类型返回设备类型选项项的坐标
     *
     * @param devType 设备类型
     * @return 设备类型选项项的坐标
     */
    private int getDevTypeItemPositionByDeviceType(int devType) {

        // Types outside 1 to 4 give -1, including type 6, which getDevTypeName does name.
        int position = -1;
        switch (devType) {
            case 1:
                position = 0;
                break;
            case 2:
                position = 1;
                break;
            case 3:
                position = 2;
                break;
            case 4:
                position = 3;
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Built in onCreate from the public flags below. Those flags are read only at that point, so
     * changing them later does not affect the list.
     */
    private DragSortController mController;
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    /**
     * Sets the row's img_dev view, which getView fills with the type icon, as the drag handle. It
     * also turns sorting on, starts a drag on touch down, and turns removal off while setting
     * fling as its mode.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.img_dev);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    /**
     * Set by add, update, delete and drop, and read by onBackPressed to decide whether to ask
     * before leaving. It is never set back to false.
     */
    private boolean isChange = false;


    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop moves one entry. On [A, B, C, D], a drag from 0 to 2 removes A to
                    // give [B, C, D], then inserts at 2 to give [B, C, A, D], which is the order
                    // the upload sends. Dropping a row onto itself changes nothing and does not
                    // mark a change.
                    if (from != to) {
                        SceneDevice item = (SceneDevice) mSceneItemListAdapter.getItem(from);
                        mSceneItemListAdapter.remove(from);
                        mSceneItemListAdapter.insert(item, to);
                        isChange = true;
                        for (int i = 0; i < mAllSceneDevs.size(); i++) {
                            SceneDevice userRect = mAllSceneDevs.get(i);
                        }
                    }
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {

                    // Removes the entry at the given row and marks the scene as changed. The
                    // controller is built with removal turned off.
                    mSceneItemListAdapter.remove(which);
                    isChange = true;

                }
            };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * AsyncTask form of the download. It posts the same handler messages rather than using
     * onPostExecute, and it always returns null. It takes the scene number in its constructor
     * instead of reading mSceneNum.
     */
    private class GetDevicesTask extends AsyncTask<Integer, Integer, Integer> {
        private int sceneNum;

        public GetDevicesTask(int sceneNum) {
            this.sceneNum = sceneNum;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            try {
                List<SceneDevice> devices = mService.execSceneDownLoadCommand(sceneNum);
                for (SceneDevice device : devices) {
                    if (device != null) {
                        Log.d(TAG, "run: 场景下载" + device.toString());
                    }
                }

                Message message = new Message();
                message.what = RESULT_DATA_SUCCESS;
                message.obj = devices;
                mTaskHandler.sendMessage(message);

            } catch (IOException e) {
                e.printStackTrace();
                mTaskHandler.sendEmptyMessage(RESULT_CONNECT_FAILED);
            }

            return null;
        }
    }

    /**
     * AsyncTask form of the upload, with the same checks, order and result codes as upLoadDevice,
     * except that an empty host UID string also counts as no host.
     */
    private class UploadDeviceTask extends AsyncTask<Integer, Integer, Integer> {

        int result = RESULT_DO_NOTHING;

        public UploadDeviceTask() {
        }


        @Override
        protected Integer doInBackground(Integer... integers) {

            if (mAllSceneDevs == null || mAllSceneDevs.size() <= 0) {
                mTaskHandler.sendEmptyMessage(result);
            }

            if (ApplicationEx.host.getUid() == null || "".equals(ApplicationEx.host.getUid())) {
                mTaskHandler.sendEmptyMessage(RESULT_NO_HOST);
                return null;
            }

            if (!Tools.checkNetWorkStatus(SceneDevListActivity.this)) {
                mTaskHandler.sendEmptyMessage(RESULT_CONNECT_FAILED);
                return null;
            }

            if (mAllSceneDevs.size() > 20) {
                mTaskHandler.sendEmptyMessage(RESULT_COUNT_ILLEGAL);
                return null;
            }

            try {
                for (SceneDevice device : mAllSceneDevs) {
                    if (device != null) {
                        Log.d(TAG, "run: 场景上传" + device.toString());
                    }
                }
                Boolean isSuccess = mService.execSceneUpLoadCommand(mAllSceneDevs, mSceneNum, 5000, new CommandOutputParam());
                if (isSuccess) {
                    result = RESULT_SUCCESS;
                    Log.d(TAG, "添加成功");
                } else {
                    result = RESULT_FAILED;
                    Log.d(TAG, "添加失败");
                }
                mTaskHandler.sendEmptyMessage(result);

            } catch (IOException e) {
                e.printStackTrace();
                result = RESULT_FAILED;
                mTaskHandler.sendEmptyMessage(result);
            }
            return null;
        }
    }

    /**
     * Maps a stored air speed from 1 to 4 to its label, so 3 gives 中. Any other value, including
     * 0, shows as 自动, so this never throws inside getView.
     */
    public String getAirSpeed(int OldSpeed) {
        String NewSpeed;
        switch (OldSpeed) {
            case 1:
                NewSpeed = "自动";
                break;
            case 2:
                NewSpeed = "低";
                break;
            case 3:
                NewSpeed = "中";
                break;
            case 4:
                NewSpeed = "高";
                break;
            default:
                NewSpeed = "自动";
        }
        return NewSpeed;
    }

    /**
     * Maps a stored air direction from 1 to 4 to its label, so 2 gives 上. Any other value falls
     * back to 自动.
     */
    public String getAirDirection(int OldDirection) {
        String NewDirection;
        switch (OldDirection) {
            case 1:
                NewDirection = "自动";
                break;
            case 2:
                NewDirection = "上";
                break;
            case 3:
                NewDirection = "中";
                break;
            case 4:
                NewDirection = "下";
                break;
            default:
                NewDirection = "自动";
        }
        return NewDirection;
    }

    /**
     * Maps a stored air mode from 1 to 5 to its label, so 5 gives 制热. Values outside that range
     * fall back to 自动.
     */
    public String getAirModel(int model) {
        String Newmodel;
        switch (model) {
            case 1:
                Newmodel = "自动";
                break;
            case 2:
                Newmodel = "制冷";
                break;
            case 3:
                Newmodel = "抽湿";
                break;
            case 4:
                Newmodel = "送风";
                break;
            case 5:
                Newmodel = "制热";
                break;
            default:
                Newmodel = "自动";
        }
        return Newmodel;
    }

    /**
     * 获取设备名称
     *
     * @param type 设备类型
     * @return 设备名
     */
    public String getDevTypeName(int type) {
        // Stays null for types other than 1 to 4 and 6. getView calls this only for types 1 to 4.
        String strName = null;
        switch (type) {
            case 1:
                strName = "灯光";
                break;
            case 2:
                strName = "窗帘";
                break;
            case 3:
                strName = "电视";
                break;
            case 4:
                strName = "空调";
                break;
            case 6:
                strName = "智能锁";
                break;
            default:
                break;
        }
        return strName;
    }

    /**
     * With unsaved changes, OK starts the upload, which closes the screen only on RESULT_SUCCESS,
     * and Cancel discards the edits and finishes. Without changes the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (isChange) {
            AlertDialog confirmDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.action_confirm)
                    .setMessage("内容已变更，是否保存？")
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    onClickExitButton();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();

                                    finish();
                                }
                            }).create();
            confirmDialog
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {

                        // The back key inside the prompt only closes the prompt, so the activity
                        // and its edits stay.
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int arg1, KeyEvent arg2) {
                            boolean result = false;
                            switch (arg1) {
                                case KeyEvent.KEYCODE_BACK:
                                    dialog.cancel();
                                    result = true;
                                    break;

                                default:
                                    break;
                            }
                            return result;
                        }
                    });

            confirmDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Dispatches the four bottom actions. Save-and-exit uploads at once, without the confirm
     * prompt that back shows.
     */
    @Override
    public void onClick(View view) {
        // After a failed download there is no list to edit or save.
        if (mSceneItemListAdapter == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_add:
                onClickAddButton();
                break;
            case R.id.tv_delete:
                onClickDeleteButton();
                break;
            case R.id.tv_update:
                onClickUpdateButton();
                break;
            case R.id.tv_exit:
                onClickExitButton();
                break;
        }
    }


    /**
     * 场景项目列表适配器
     */
    private class SceneItemListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * 选中的对象的显示位置
         */
        private int mSelectedPosition = -1;

        private Context context;

        /**
         * The adapter holds no list of its own: every method reads or changes the activity's
         * mAllSceneDevs. The list the upload sends is therefore exactly what the rows show.
         */
        public SceneItemListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        /*
         * 根据数据源集合属性，获取数据源的大小
         *
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mAllSceneDevs.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Keeps the selection inside the list after it shrinks by stepping it back one row.
            // With 3 rows and row 2 selected, removing one leaves 2 rows and selects row 1.
            // Removing the last row while row 0 is selected sets the selection to -1.
            if (getCount() < mSelectedPosition + 1) {
                mSelectedPosition--;
            }
            super.notifyDataSetChanged();
        }

        /**
         * 在集合属性指定的下标处删除数据
         *
         * @param arg0 指定下标
         */
        public void remove(int arg0) {
            // The index must lie within the list, or List.remove throws. notifyDataSetChanged then
            // clamps the selection and redraws.
            mAllSceneDevs.remove(arg0);
            notifyDataSetChanged();
        }

        /**
         * 在集合属性指定的下标处新增数据
         *
         * @param arg0 指定下标
         */
        public void insert(SceneDevice item, int arg0) {
            // The index may equal the size, which appends. The selection does not shift when
            // inserting above it.
            mAllSceneDevs.add(arg0, item);
            notifyDataSetChanged();
        }

        public void update(SceneDevice item, int pos) {
            // Replaces the entry in place, so the list size and the selection stay the same.
            mAllSceneDevs.set(pos, item);
            notifyDataSetChanged();
        }

        /**
         * 根据数据源的Index返回数据源指定对象
         *
         * @param position Index
         */
        @Override
        public Object getItem(int position) {
            return mAllSceneDevs.get(position);
        }

        /**
         * 获取数据源对象在集合属性的下标值
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as the ID, so IDs change when rows move or are removed.
            return position;
        }

        /**
         * 获取选中的对象的显示位置
         *
         * @return 选中的对象的下标
         */
        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        /**
         * 设置选中对象的显示位置
         *
         * @param mSelectedPosition ListView上Item的Index
         */
        public void setSelectedPosition(int mSelectedPosition) {
            this.mSelectedPosition = mSelectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row. The text, icon and background below are set on every call, so
            // nothing from the row's previous entry remains.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sceneitem, null);
            }
            // When no row is selected, the first row drawn becomes selected. This is how a
            // selection exists before any click.
            if (mSelectedPosition < 0) {
                mSelectedPosition = position;
            }
            TextView tvSceneDevTypeName = (TextView) convertView
                    .findViewById(R.id.tv_scenedev_type_name);
            TextView tvSceneDevName = (TextView) convertView
                    .findViewById(R.id.tv_scenedev_name);
            TextView tvSceneDevId = (TextView) convertView
                    .findViewById(R.id.tv_scenedev_id);
            ImageView imgSceneDev = (ImageView) convertView
                    .findViewById(R.id.img_dev);
            String typeName = "", devName = "";

            SceneDevice device = mAllSceneDevs.get(position);
            // Label building is wrapped so that a stored key outside the lookup tables only logs
            // and leaves the name blank. The icon, row number and background are still set below.
            try {
                switch (device.getDeviceType()) {
                    case 1: // 灯光
                        typeName = getDevTypeName(device.getDeviceType());
                        devName = device.getDeviceName() + "  " +
                                WirelessDevice.getSwitchStatusName(SceneDevListActivity.this,
                                        device.getSwitchStatus());
                        break;
                    case 2: // 窗帘
                        typeName = getDevTypeName(device.getDeviceType());
                        devName = "窗帘  " + WirelessDevice.getSwitchStatusName(SceneDevListActivity.this,
                                device.getSwitchStatus());

                        break;
                    case 3: // 电视
                    case 4: // 空调
                        typeName = getDevTypeName(device.getDeviceType());
                        // Connect type 3 entries show either the air settings or an entry from the
                        // new set-top table. Other entries decode their key through the default TV
                        // or air tables.
                        if (3 == device.getConnectType()) {
                            if (NormalDevice.DEVICETYPE_AIR_CONDITIONER == device.getDeviceType()) {
                                String power;
                                if (1 == device.getSwitchStatus()) {
                                    power = "开启";
                                } else {
                                    power = "关闭";
                                }
                                // For example, status 1, temperature 26, speed 2, direction 1 and
                                // mode 2 show as 开启 26℃ 低 自动 制冷.
                                String temp = device.getAirTemp() + "℃";
                                String airspeed = getAirSpeed(device.getAirSpeed());
                                String airDirection = getAirDirection(device.getAirDirection());
                                String airModel = getAirModel(device.getAirModel());
                                devName = power + " " + temp + " " + airspeed + " " + airDirection + " " + airModel;
                            } else {
                                devName = "电视  " + getNewTvDeviceKeyItemByDevicePosition(device.getKey());
                            }
                        } else {
                            if (device.getDeviceType() == NormalDevice.DEVICETYPE_AIR_CONDITIONER) {
                                devName = "空调  " +
                                        getAirDeviceKeyItemByDevicePosition(device.getKey());
                            } else {
                                devName = "电视  " +
                                        getTvDeviceKeyItemByDevicePosition(device.getKey());
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The row view carries its entry as a tag, set only when the labels were built
                // without an exception.
                convertView.setTag(device);
            } catch (Exception e) {
                Log.e("SceneDeviceSetting", "SceneDevice data error!!! data=" + device);
                e.printStackTrace();
            }


            imgSceneDev.setImageResource(NormalDevice
                    .getImgResIdByDevType(device.getDeviceType()));

            tvSceneDevTypeName.setText(typeName);

            tvSceneDevName.setText(devName);
            // Rows are numbered from 1 in display order, so the numbers follow any drag
            // reordering.
            String sceneId = getResources().getString(R.string.scene_act_scene_id) + (position + 1);
            tvSceneDevId.setText(sceneId);
            if (mSelectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.item_on_selected);
            } else {
                convertView.setBackgroundResource(R.drawable.setting_item_selector);
            }
            return convertView;
        }

    }

    /**
     * Key label in the action dialog. It is reassigned each time the dialog is built and hidden
     * when the air spinners replace the key spinner.
     */
    TextView mTvDevKey;
}
