/*
 * Base fragment for infrared remote screens: taps on key views become infrared commands sent
 * through the protocol service, and long presses either leave learn mode or open a settings dialog
 * for the pressed key. In that dialog the user picks wireless learning or code-library setup,
 * starts learning or clears learned codes for the entered forward ID, and opens brand or model
 * pickers; picker results come back through a local broadcast that fills in the device name and
 * key codes. AsyncTasks send the learn, key and air-conditioner code commands off the main thread
 * and report through toasts. The learn status field is 1 at start, becomes 0 only after a
 * successful start command and returns to 1 in closeLearnStatus, while other screens hear of learn
 * changes through the TV or air learn broadcasts.
 */
package com.socket.scsfamily.infrared;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.MainActivity;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.utils.Tools;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;
import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevKey;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.infrared.entity.NewInfraredKey;

import java.io.IOException;

public abstract class InfraredDevBaseFragment extends Fragment {
    public static final String TAG = "InfraredDevBaseFragment";

    /**
     * The only action registered in onCreate; intents on it may carry a "name" string and
     * "tvCodes" or "airCodes" string arrays, all consumed by mItemViewListClickReceiver.
     */
    static final String CART_BROADCAST = "android.intent.action.CART_BROADCAST";
    /**
     * Sent locally for non-air devices with extra "learn" set to "open", "tv_open" or "close" as
     * learning starts or stops.
     */
    public static final String TV_LEARN_BROADCAST = "android.intent.action.LEARN_BROADCAST";
    /**
     * Sent locally for air-conditioner devices with extra "air_learn" set to "open" or "close".
     */
    public static final String AIR_LEARN_BROADCAST = "android.intent.action.AIR_LEARN_BROADCAST";

    protected LocalBroadcastManager mBroadcastManager;
    /**
     * Singleton protocol service; the tasks call it from their background threads, and each call
     * can throw IOException, which the tasks turn into a false result.
     */
    private SCSProtocolService mService;
    /**
     * Device that the dialog, the click listeners and the tasks act on. Only the long-click
     * listener and the broadcast receiver test it for null, so the other paths need it set before
     * a key is clicked or the dialog opens.
     */
    protected InfraredDevice mCurrentSelectedDevice;

    /**
     * Used only by the air-conditioner save sequence in the dialog's OK handler; the tasks show
     * and dismiss the activity's dialog through getProgressDialog instead.
     */
    protected ProgressDynDialog mProgressDynDialog;

    /**
     * 0 while the device is in learn mode, 1 otherwise; LearnTask sets 0 after a successful start,
     * and closeLearnStatus sets 1 before its close command is sent.
     */
    private int mCurrentLearnStatus = 1;

    private OnClickDevKeyListener onClickDevKeyListener;
    private View.OnLongClickListener mOnLongClickDevKeyListener;
    /**
     * These dialog views are rebound on every showLearnDialog call, so they always refer to the
     * most recently built dialog, including after that dialog is dismissed.
     */
    private Button btnOk;
    private Button btnDelete;
    private Button btnCancel;
    private RadioGroup mRadioGroupType;
    private EditText et_deviceID;
    private TextView mForwardTV;
    private TextView mTypeTV;
    private TextView mTitleTV;
    private EditText devicename;
    /**
     * 设备ID
     */
    private String strDeviceID;
    /**
     * 红外手机转发列表框
     */
    private View codeList;
    /**
     * Spinner whose positions 1 and 2 open the brand and model pickers; position 0 is the idle
     * entry.
     */
    private Spinner spnCodelist;

    /**
     * Set true when the OK handler starts learning on the TV-area wireless path or the non-air
     * code path, and false when learning is closed; NewInfraredCommand reads it to choose between
     * sending the bare key value and the key's learned code.
     */
    private boolean isLearn = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mService = (SCSProtocolService) SCSProtocolService.getInstance();
        mProgressDynDialog = new ProgressDynDialog(getActivity(), getResources().getString(R.string.executing));
        // Without cancel, back presses cannot close this dialog, so it stays up until the delayed
        // save runnable dismisses it.
        mProgressDynDialog.setCancelable(false);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CART_BROADCAST);
        // Registered here and unregistered in onDestroy, so picker results are received for the
        // whole fragment lifetime, even while no dialog is open.
        this.mBroadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     *
     * @param isBgMusic true:背景音乐,false:其他
     */
    protected View.OnLongClickListener getButtonLongClickListener(boolean isBgMusic) {
        if(mOnLongClickDevKeyListener == null) {
            mOnLongClickDevKeyListener = new OnLongClickDevKeyListener(isBgMusic);
        }
        return mOnLongClickDevKeyListener;
    }

    /**
     * Lazily created once; every key view shares this one listener, which reads the key from the
     * view's tag.
     */
    protected View.OnClickListener getButtonClickListener() {
        if(onClickDevKeyListener == null) {
            onClickDevKeyListener = new OnClickDevKeyListener();
        }
        return onClickDevKeyListener;
    }

    /**
     * 获取当前子fragment对应的学习标志位
     * @return  0:学习模式,1:非学习模式
     */
    protected int getCurrentLearnStatus() {
        return mCurrentLearnStatus;
    }



    /**
     * 执行子Fragment初始化方法
     * @param device
     */
    protected abstract void initNewView(InfraredDevice device);

    /**
     * Goes through getParentActivity, so the host activity must be a MainActivity or the cast
     * throws ClassCastException.
     */
    protected ProgressDynDialog getProgressDialog() {
        return getParentActivity().getProgressDynDialog();
    }

    protected MainActivity getParentActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * 获取当前显示的红外设备
     */
    protected InfraredDevice getCurrentInfraredDevice() {
        return mCurrentSelectedDevice;
    }

    /**
     * 显示学习 Dialog
     * @param key 当前点击的按键对象
     */
    private void showLearnDialog(Object key) {
        // Builds a new dialog on each call and binds the view fields to it. The radio listener is
        // attached before the initial check() at the end, so that preselection also runs
        // setDisplay, which needs btnDelete and codeList already bound.
        final Dialog dialog;
        dialog = new Dialog(getActivity(), R.style.ActionDialogTheme);
        dialog.setContentView(R.layout.action_dialog_learn);
        mForwardTV = (TextView) dialog.findViewById(R.id.tv_forward_id);
        /* 设置转发类型 */
        mTypeTV = (TextView) dialog.findViewById(R.id.tv_itemtype);
        mTitleTV = (TextView) dialog.findViewById(R.id.learn_act_title);
        devicename = (EditText) dialog.findViewById(R.id.devicename_et);
        mRadioGroupType = (RadioGroup) dialog.findViewById(R.id.itemtype_group);

        mRadioGroupType
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        setDisplay(checkedId);
                    }
                });
        // For a NewInfraredKey with key value 1, 2 or 3 on a non-air device the code option is
        // hidden; DialogBtnClickListener later reads this visibility to treat the dialog as the TV
        // learning area.
        RadioButton codeRadioButton =(RadioButton) dialog.findViewById(R.id.rdb_itemtype_code);
        if(key instanceof  NewInfraredKey) {
            NewInfraredKey newKey = (NewInfraredKey) key;
            if ((newKey.getKeyValue() == 1 || newKey.getKeyValue() == 2
                    || newKey.getKeyValue() == 3) && (mCurrentSelectedDevice.getDeviceType() != InfraredDevice.DEVICETYPE_AIR_CONDITIONER)) {
                codeRadioButton.setVisibility(View.GONE);
            }
        }

        et_deviceID = (EditText) dialog.findViewById(R.id.text_forward_id);
        Log.d(TAG, "showLearnDialog: " + mCurrentSelectedDevice.toString());
        Log.d(TAG, "showLearnDialog: " + mCurrentSelectedDevice.getDeviceID());
        Log.d(TAG, "showLearnDialog: " +mCurrentSelectedDevice.getForwardID());

        // -1 means no ID and leaves the field empty; any other value, including 0, is shown as
        // text, so ID 12 becomes "12".
        int showID = mCurrentSelectedDevice.getDeviceID();
        if(-1 == showID) {
            et_deviceID.setText("");
        } else {
            et_deviceID.setText(showID + "");
        }


        mRadioGroupType.setVisibility(View.VISIBLE);
        mTypeTV.setVisibility(View.VISIBLE);

        mTitleTV.setText(getResources().getString(R.string.infrared_dev_setting));

        // The code list starts hidden and is shown by setDisplay only when the code type is
        // checked.
        codeList = dialog.findViewById(R.id.code_list_rl);
        codeList.setVisibility(View.GONE);
        spnCodelist = (Spinner) dialog.findViewById(R.id.spinner_code_list);
        initCodeHostSpinner(spnCodelist, mCurrentSelectedDevice);
        // An empty stored name leaves the field as the layout defines it; any other name is copied
        // in.
        if (!"".equals(mCurrentSelectedDevice.getDeviceName())) {
            devicename.setText(mCurrentSelectedDevice.getDeviceName());
        }


        // The spinner reports position 0 when its adapter is first attached and whenever it is
        // reset to 0; that position skips validation and starts nothing. Positions 1 and 2 need a
        // valid ID and an associated host before opening a picker.
        spnCodelist
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Bundle bundle = new Bundle();
                        String deviceId = et_deviceID.getText().toString().trim();
                        // An empty or invalid ID resets the spinner to 0 so the entry does not
                        // stay selected; a missing host returns without resetting.
                        if(position != 0 ) {
                            if("".equals(deviceId) || !Tools.validateMusicID(deviceId)) {
                                Toast.makeText(getActivity(), "设备为空", Toast.LENGTH_SHORT).show();
                                spnCodelist.setSelection(0);
                                return;
                            }
                            else if(ApplicationEx.host == null) {
                                Toast.makeText(InfraredDevBaseFragment.this.getActivity(), R.string.no_host_associated,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Air conditioners get index 5 and TVs index 4, each with its own type
                        // value and the entered ID; any other device type sends only the device
                        // parcel.
                        switch (mCurrentSelectedDevice.getDeviceType()) {
                            case InfraredDevice.DEVICETYPE_AIR_CONDITIONER:
                                bundle.putInt("index", 5);
                                bundle.putString("devID", deviceId);
                                bundle.putInt("type", 49152);
                                break;
                            case InfraredDevice.DEVICETYPE_TV:
                                bundle.putInt("index", 4);
                                bundle.putInt("type", 16384);
                                bundle.putString("devID", deviceId);
                                break;
                            default:break;
                        }

                        bundle.putParcelable("device", mCurrentSelectedDevice);
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:
                                break;
                            case 1:
                                bundle.putParcelable("device", mCurrentSelectedDevice);
                                intent.putExtras(bundle);
                                // The selection is reset to 0 after launching, so picking the same
                                // entry again fires onItemSelected again.
                                intent.setClass(getActivity(), BrandDeviceActivity.class);
                                getActivity().startActivity(intent);
                                spnCodelist.setSelection(0);
                                break;
                            case 2:
                                bundle.putParcelable("device", mCurrentSelectedDevice);
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), ModelMoreActivity.class);
                                getActivity().startActivity(intent);
                                spnCodelist.setSelection(0);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        btnOk = (Button) dialog.findViewById(R.id.button_ok);
        btnDelete = (Button) dialog.findViewById(R.id.button_delete);
        btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
        // 为按钮绑定事件监听器
        DialogBtnClickListener btnClickListener = new DialogBtnClickListener(dialog, codeRadioButton);
        btnCancel.setOnClickListener(btnClickListener);
        btnDelete.setOnClickListener(btnClickListener);
        btnOk.setOnClickListener(btnClickListener);
        // Code type is preselected only for a device already connected by code whose code option
        // is visible; otherwise wireless is checked.
        if (mCurrentSelectedDevice.getConnectType() == InfraredDevice.TYPE_CODE_TO_CONNECT && codeRadioButton.getVisibility()== View.VISIBLE) {
            mRadioGroupType.check(R.id.rdb_itemtype_code);
        } else {
            mRadioGroupType.check(R.id.rdb_itemtype_wireless);
            btnDelete.setClickable(true);
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 90% of the screen width, e.g. 1080 px gives 972 px, and is drawn at 0.9
        // alpha.
        lp.width = (int) ((outMetrics.widthPixels) * 0.9);
        lp.alpha = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Runs on every radio change; the delete button stays visible and clickable for both types,
     * and only the code list follows the selection.
     */
    private void setDisplay(int checkedId) {
        mForwardTV
                .setText(R.string.infrared_dev_act_forward_id);
        btnDelete.setClickable(true);
        btnDelete.setVisibility(View.VISIBLE);
        if (checkedId == R.id.rdb_itemtype_wireless) {
            codeList.setVisibility(View.GONE);
        } else {
            codeList.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 为手机转发码库列表框绑定数据
     *
     */
    private void initCodeHostSpinner(Spinner spnCodelist, InfraredDevice device) {
        ArrayAdapter<CharSequence> adapter;
        // TV devices get the music_code_typesnew entries and all other types music_code_types; the
        // spinner listener handles positions 1 and 2 of whichever array is bound.
        if (device.getDeviceType() == InfraredDevice.DEVICETYPE_TV) {
            adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.music_code_typesnew,
                    android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.music_code_types,
                    android.R.layout.simple_spinner_item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCodelist.setAdapter(adapter);
    }

    /**
     * 广播过滤器
     */
    private IntentFilter intentFilter;
    /**
     * Writes picker results into the last-bound dialog's name field and into the current device. A
     * non-empty name replaces the field text. TV codes overwrite key codes from index 3 upward, so
     * tvCodes[0] goes to key 3 and tvCodes[1] to key 4, and only when the TV device has more than
     * 7 keys. Air codes overwrite keys from index 0 and only when the air device has exactly 7
     * keys.
     */
    BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            if(devicename != null && name != null && !"".equals(name)) {
                devicename.setText(name);
            }

            String[] tvCode = intent.getStringArrayExtra("tvCodes");
            if(mCurrentSelectedDevice != null &&  tvCode != null && tvCode.length > 0 && mCurrentSelectedDevice.getNewKeys().size() > 7 && mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_TV) {
                for(int i = 0; i< tvCode.length; i++) {
                    mCurrentSelectedDevice.getNewKeys().get(i+3).setKeyCode(tvCode[i]);
                }
            }

            String[] airCode = intent.getStringArrayExtra("airCodes");
            if(mCurrentSelectedDevice != null && airCode != null && airCode.length > 0 && mCurrentSelectedDevice.getNewKeys().size() == 7 && mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                for(int i = 0; i< airCode.length; i++) {
                    mCurrentSelectedDevice.getNewKeys().get(i).setKeyCode(airCode[i]);
                }
            }
        }
    };

    /**
     * 关闭学习模式
     */
    private void closeLearnStatus(boolean isSilent) {
        // The status is reset to 1 before the command goes out, so it reads as non-learn even if
        // the close command later fails. The close command is sent only when the host uid is
        // non-empty, and uses the current device's ID.
        mCurrentLearnStatus = 1;
        if(!"".equals(ApplicationEx.host.getUid())) {
            new LearnTask(ApplicationEx.host, LEARN_CLOSE, isSilent).execute(getCurrentInfraredDevice().getDeviceID());
        }
    }

    @Override
    public void onDestroyView() {
        // Leaving while still in learn mode closes learning without progress dialog or toasts,
        // clears isLearn and broadcasts close on the air or TV action, so listeners see learning
        // end along with the view.
        if (mCurrentLearnStatus == 0) {
            closeLearnStatus(true);
            isLearn = false;
            if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                Intent intent = new Intent(AIR_LEARN_BROADCAST);
                intent.putExtra("air_learn", "close");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } else {
                Intent intent = new Intent(TV_LEARN_BROADCAST);
                intent.putExtra("learn", "close");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mBroadcastManager.unregisterReceiver(mItemViewListClickReceiver);
    }

    /**
     * 红外按键 {@link InfraredDevKey} 点击事件监听
     */
    protected class OnClickDevKeyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // InfraredDevKey keys need a non-empty host uid, a non-zero device ID and a live
            // connection; NewInfraredKey keys need only the first two. Failing the check shows the
            // no-host toast and sends nothing.
            if(v.getTag() instanceof InfraredDevKey) {
                InfraredDevKey key = (InfraredDevKey) v.getTag();
                if(!"".equals(ApplicationEx.host.getUid()) && mCurrentSelectedDevice.getDeviceID() != 0 && SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
                    new InfraredKeyTask(ApplicationEx.host, false).execute(key);
                } else {
                    Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                }
            } else if(v.getTag() instanceof NewInfraredKey) {
                NewInfraredKey key = (NewInfraredKey) v.getTag();
                if(!"".equals(ApplicationEx.host.getUid()) && mCurrentSelectedDevice.getDeviceID() != 0) {

                    // Key values 1, 2 and 3 on non-air devices are rewrapped as InfraredDevKey and
                    // go through InfraredKeyTask; air devices and every other key value go through
                    // NewInfraredCommand.
                    if(key.getKeyValue() == 1 || key.getKeyValue() == 2 || key.getKeyValue() == 3) {
                        if (mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                            new NewInfraredCommand(ApplicationEx.host, false).execute(key);
                        } else {
                            // The rewrapped key carries only the key value and device ID; the
                            // learned key code is not passed on.
                            InfraredDevKey devKey = new InfraredDevKey();
                            devKey.setKeyValue(key.getKeyValue());
                            devKey.setDeviceID(key.getDeviceID());
                            new InfraredKeyTask(ApplicationEx.host, false).execute(devKey);
                        }
                    }else {
                        new NewInfraredCommand(ApplicationEx.host, false).execute(key);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 长按监听
     */
    protected class OnLongClickDevKeyListener implements View.OnLongClickListener {
        /**
         * 是否为背景音乐
         */
        boolean isBgMusic;

        public OnLongClickDevKeyListener(boolean isBgMusic) {
            this.isBgMusic = isBgMusic;

        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false only when no device is set, leaving the long press to the view;
            // otherwise the press is consumed even when the host check fails. In learn mode a long
            // press closes learning and broadcasts close; outside learn mode it opens the dialog
            // for the pressed key's tag.
            if(getCurrentInfraredDevice() != null) {
                if(!"".equals(ApplicationEx.host.getUid()) && mCurrentSelectedDevice.getDeviceID() != 0 && SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
                    if(getCurrentLearnStatus() == 0) {
                        closeLearnStatus(false);
                        isLearn = false;
                        if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER)
                        {
                            Intent intent = new Intent(AIR_LEARN_BROADCAST);
                            intent.putExtra("air_learn", "close");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }else
                        {
                            Intent intent = new Intent(TV_LEARN_BROADCAST);
                            intent.putExtra("learn", "close");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    } else {
                        showLearnDialog(v.getTag());
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 学习 Dialog 按钮监听器
     */
    private class DialogBtnClickListener implements View.OnClickListener {
        /**
         * One instance per dialog handles OK, delete and cancel, so its delete flag and dialog
         * reference live only as long as that dialog.
         */
        private Dialog parent;
        /**
         * Two-step delete: the first press with a non-empty ID only sets this flag and shows a
         * confirm toast; the second press clears the flag and sends the clear command.
         */
        private boolean isEnableToDel = false;

        private boolean isTvArea = false;// 记录是否按的是电视学习键


        public DialogBtnClickListener(Dialog parent, View codeRadioButton) {
            this.parent = parent;
            // 编码按钮是否可见可判断出是电视学习还是设备学习
            switch (codeRadioButton.getVisibility()) {
                case View.GONE:
                    isTvArea = true;		// 电视学习区
                    break;
                case View.VISIBLE:
                    isTvArea = false;		// 普通非电视学习区
                    break;
                default:
                    isTvArea = false;		// 普通非电视学习区
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_ok: {
                    // A missing host uid keeps the dialog open with a toast.
                    if("".equals(ApplicationEx.host.getUid())) {
                        Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The OK button acts only for a positive device ID; 0 or negative shows a
                    // toast and keeps the dialog open.
                    if (mCurrentSelectedDevice.getDeviceID() > 0 && mCurrentSelectedDevice != null) {
                        if (mRadioGroupType.getCheckedRadioButtonId() == R.id.rdb_itemtype_wireless) {// 无线学习
                            // Learning needs an ID: an empty field shows the same message as
                            // delete does, and the dialog stays open.
                            if ("".equals(et_deviceID.getText().toString().trim())) {
                                Toast.makeText(getActivity(), "无设备连接", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The TV area starts learning on the entered forward ID without
                            // touching connect type or name, sets isLearn and broadcasts
                            // "tv_open".
                            if (isTvArea) {
                                strDeviceID = et_deviceID.getText().toString().trim();
                                int forwardID = Integer.parseInt(strDeviceID);
                                new LearnTask(ApplicationEx.host, LEARN_START).execute(forwardID);
                                isLearn = true;
                                Intent intent = new Intent(TV_LEARN_BROADCAST);
                                intent.putExtra("learn", "tv_open");

                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                parent.dismiss();
                            } else {
                                // Other wireless learning records the wireless connect type on the
                                // device and in the air or TV preference, saves the name and asks
                                // the subclass to rebuild its views before the start command is
                                // sent; the broadcast then goes to the air or TV action with
                                // "open".
                                strDeviceID = et_deviceID.getText().toString().trim();
                                mCurrentSelectedDevice.setConnectType(InfraredDevice.TYPE_WIRELESS_TO_CONNECT);
                                if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER)
                                {
                                    ApplicationEx.mSCSSharedPreferences.setAirConnectType(InfraredDevice.TYPE_WIRELESS_TO_CONNECT);
                                }
                                if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_TV)
                                {
                                    ApplicationEx.mSCSSharedPreferences.setTvConnectType(InfraredDevice.TYPE_WIRELESS_TO_CONNECT);
                                }
                                mCurrentSelectedDevice.setDeviceName(devicename.getText().toString());
                                initNewView(mCurrentSelectedDevice);

                                int forwardID = Integer.parseInt(strDeviceID);
                                new LearnTask(ApplicationEx.host, LEARN_START).execute(forwardID);

                                if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                                    Intent intent = new Intent(AIR_LEARN_BROADCAST);
                                    intent.putExtra("air_learn", "open");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                } else {
                                    Intent intent = new Intent(TV_LEARN_BROADCAST);
                                    intent.putExtra("learn", "open");

                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                                parent.dismiss();
                            }
                        } else if (mRadioGroupType.getCheckedRadioButtonId() == R.id.rdb_itemtype_code) {
                            strDeviceID = et_deviceID.getText().toString().trim();
                            // Non-air devices start learning with the entered ID, so an empty one
                            // is refused as on the wireless path.
                            if ("".equals(strDeviceID) && mCurrentSelectedDevice.getDeviceType() != InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                                Toast.makeText(getActivity(), "无设备连接", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The code path needs a non-empty name; an empty one shows
                            // invalidate_air_alias and leaves the dialog open without changing the
                            // device.
                            if(!"".equals(devicename.getText()) && devicename.getText().length() != 0) {
                                mCurrentSelectedDevice.setConnectType(InfraredDevice.TYPE_CODE_TO_CONNECT);

                                if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER)
                                {
                                    ApplicationEx.mSCSSharedPreferences.setAirConnectType(InfraredDevice.TYPE_CODE_TO_CONNECT);
                                }
                                if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_TV)
                                {
                                    ApplicationEx.mSCSSharedPreferences.setTvConnectType(InfraredDevice.TYPE_CODE_TO_CONNECT);
                                }


                                // The name is saved to the TV device name preference unless it is
                                // empty or equals the literal placeholder string compared here.
                                if (!"".equals(devicename.getText().toString()) && !"请在右侧选择".equals(devicename.getText().toString())) {
                                    ApplicationEx.mSCSSharedPreferences.setTvDeviceName(devicename.getText().toString());
                                }
                                mCurrentSelectedDevice.setDeviceName(devicename.getText().toString());
                                initNewView(mCurrentSelectedDevice);
                                // The dialog is dismissed before any command is sent, so the air
                                // save sequence and learn start run with it already closed.
                                parent.dismiss();

                                // For air devices the first key's model position decides: 0 sends
                                // nothing, any other value shows the progress dialog and sends the
                                // first key's code with booleansave 0, the search variant.
                                if(mCurrentSelectedDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                                    int modelPosition = mCurrentSelectedDevice.getNewKeys().get(0).getModelPosition();
                                    if(modelPosition != 0) {
                                        if (mProgressDynDialog != null) {
                                            mProgressDynDialog.show();
                                        }

                                        final String keycode = mCurrentSelectedDevice.getNewKeys().get(0).getKeyCode();
                                        new NewAirCodeCommand(ApplicationEx.host, mCurrentSelectedDevice, false, keycode, 0, 2).execute();

                                        // The Handler is created on the main thread, so the
                                        // runnable runs there 1000 ms later, sends the same code
                                        // with booleansave 1, the save variant, and hides the
                                        // progress dialog that covered the wait.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new NewAirCodeCommand(ApplicationEx.host, mCurrentSelectedDevice, false, keycode, 1, 1).execute();
                                                if (mProgressDynDialog != null) {
                                                    mProgressDynDialog.dismiss();
                                                }
                                            }
                                        }, 1000);
                                    }
                                } else {
                                    // Non-air code setup starts learning on the entered ID and
                                    // sets isLearn; the broadcast goes to the TV action with
                                    // "tv_open" in the TV area and "open" otherwise.
                                    int forwardID = Integer.parseInt(strDeviceID);
                                    new LearnTask(ApplicationEx.host, LEARN_START).execute(forwardID);
                                    isLearn = true;

                                    Intent intent = new Intent(TV_LEARN_BROADCAST);
                                    if (!isTvArea) {
                                        intent.putExtra("learn", "open");
                                    } else {
                                        intent.putExtra("learn", "tv_open");
                                    }

                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                }
                            }else
                            {
                                Toast.makeText(getActivity(), R.string.invalidate_air_alias, Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), "未绑定此此设备...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.button_delete: {
                    // Delete needs a non-empty host uid and a non-zero device ID, and never
                    // dismisses the dialog, so the user stays in it after clearing.
                    String strForwardID = et_deviceID.getText().toString().trim();
                    if ("".equals(ApplicationEx.host.getUid()) || mCurrentSelectedDevice.getDeviceID() == 0) {
                        Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ("".equals(strForwardID)) {
                        Toast.makeText(getActivity(), "无设备连接", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isEnableToDel) {
                            isEnableToDel = true;
                            Toast.makeText(getActivity(), R.string.confirm_delete_learn_code, Toast.LENGTH_SHORT).show();
                        } else {
                            isEnableToDel = false;
                            int forwardID = Integer.parseInt(strForwardID);
                            new LearnTask(ApplicationEx.host, LEARN_DEL).execute(forwardID);
                        }
                    }
                }
                break;
                case R.id.button_cancel:
                    parent.cancel();
                    // The dialog reference is dropped after cancel; this listener is not used
                    // again once its dialog is gone.
                    parent = null;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Values passed as learnStatus to execLearnCommand. LEARN_START equals 0, the learn-mode value
     * of mCurrentLearnStatus, and LearnTask relies on that when it copies learnStatus into that
     * field.
     */
    private static final int LEARN_START = 0;
    private static final int LEARN_CLOSE = 1;
    private static final int LEARN_DEL = 2;

    /**
     * 红外控制、学习后台任务
     */
    private class LearnTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Sends one learn command for the first forward ID passed to execute; any further
         * parameters are ignored.
         */
        private Host host;
        /**
         * 学习状态  0:开、1:关、2:清除学习码
         */
        private int learnStatus;

        /**
         * 是否不显示进度对话框
         */
        private boolean isSilent = false;

        /**
         * 指令结果Res
         */
        private CommandOutputParam outputParam;

        public LearnTask(Host host, int learnStatus) {
            this.outputParam = new CommandOutputParam();
            this.learnStatus = learnStatus;
            this.host = host;
        }

        /**
         * The silent form is used by closeLearnStatus: no progress dialog is shown and no toast
         * appears afterwards.
         */
        public LearnTask(Host host, int learnStatus, boolean isSilent) {
            this.outputParam = new CommandOutputParam();
            this.learnStatus = learnStatus;
            this.host = host;
            this.isSilent = isSilent;
        }

        @Override
        protected void onPreExecute() {
            // -1 marks the connection type as unset; onPostExecute adds the remote-success prefix
            // only when the service has set it to 1.
            outputParam.setConnectionType(-1);
            if (!isSilent) {
                getProgressDialog().show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The result starts true, so calling execute with no parameters counts as success
            // without sending anything.
            Boolean result = true;
            if (params != null && params.length > 0) {
                int forwardID = params[0];
                try {
                    mService.execLearnCommand(host, forwardID, learnStatus, -1, outputParam);
                    result = true;
                } catch (IOException e) {
                    result = false;
                }
            }

            // Only a successful start changes the learn status here; closing already set it to 1
            // in closeLearnStatus.
            if (result && learnStatus == LEARN_START) {
                mCurrentLearnStatus = learnStatus;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Silent tasks skip both the toasts and the dismiss, matching onPreExecute, which did
            // not show the dialog.
            if (!isSilent) {
                if (!result) {
                    Toast.makeText(InfraredDevBaseFragment.this.getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    // With connection type 1 the toast joins execute_remote_success and the step
                    // text with a comma, e.g. for LEARN_DEL it reads execute_remote_success, then
                    // delete_learn_code_success.
                    if (outputParam.getConnectionType() == 1) {
                        String tips = "";
                        switch (learnStatus) {
                            case LEARN_CLOSE:
                                tips += InfraredDevBaseFragment.this.getResources().getString(R.string.execute_remote_success) + ",";
                                tips += getResources().getString(R.string.exit_learn_mode);
                                break;
                            case LEARN_DEL:
                                tips += InfraredDevBaseFragment.this.getResources().getString(R.string.execute_remote_success) + ",";
                                tips += getResources().getString(R.string.delete_learn_code_success);
                                break;
                            case LEARN_START:
                                tips += InfraredDevBaseFragment.this.getResources().getString(R.string.execute_remote_success) + ",";
                                tips += getResources().getString(R.string.enter_learn_mode);
                                break;
                            default:
                                break;
                        }

                        Toast.makeText(getActivity(), tips,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        switch (learnStatus) {
                            case LEARN_CLOSE:
                                Toast.makeText(getActivity(), R.string.exit_learn_mode,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case LEARN_DEL:
                                Toast.makeText(getActivity(), R.string.delete_learn_code_success,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case LEARN_START:
                                Toast.makeText(getActivity(), R.string.enter_learn_mode,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }

                    }
                }
                getProgressDialog().dismiss();
            }
        }
    }

    /**
     * 要执行的红外指令封装对象
     */
    protected class InfraredKeyTask extends AsyncTask<InfraredDevKey, Integer, Boolean> {
        /**
         * Sends a key value through execInfraredCommand with the constant 1 and the current
         * device's type and ID. The device is read at send time, so it is whichever device is
         * current then.
         */
        private Host host;
        private boolean isSilent;
        private CommandOutputParam outputParam;

        public InfraredKeyTask(Host host) {
            this(host, false);
        }

        InfraredKeyTask(Host host, boolean isSilent) {
            this.host = host;
            this.isSilent = isSilent;
            outputParam = new CommandOutputParam();
        }

        @Override
        protected void onPreExecute() {
            outputParam.setConnectionType(-1);
            if (!isSilent) {
                getProgressDialog().show();
            }
        }

        @Override
        protected Boolean doInBackground(InfraredDevKey... params) {
            // Unlike LearnTask, the result starts false, so empty parameters and an IOException
            // both report a connection error.
            boolean result = false;
            if(params != null && params.length > 0) {
                InfraredDevKey key = params[0];
                try {
                    mService.execInfraredCommand(host, 1, key.getKeyValue(), mCurrentSelectedDevice.getDeviceType(), outputParam, mCurrentSelectedDevice.getDeviceID());
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only failures are toasted; a successful send just dismisses the progress dialog.
            if (!isSilent) {
                if (result == false) {
                    Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
                getProgressDialog().dismiss();
            }
        }

    }

    /**
     * 发送新红外按键指令
     */
    protected class NewInfraredCommand extends AsyncTask<NewInfraredKey, Integer, Boolean> {
        /**
         * Picks one of three service calls: air devices send the key value and code with the
         * stored air config; other devices send only the key value with the constant 2 while
         * isLearn is false, and the learned key code once isLearn is true.
         */
        private Host host;
        private boolean isSilent;
        private CommandOutputParam outputParam;

        public NewInfraredCommand(Host host) {
            this(host, false);
        }

        public NewInfraredCommand(Host host, boolean isSilent) {
            this.host = host;
            this.isSilent = isSilent;
            outputParam = new CommandOutputParam();
        }

        @Override
        protected void onPreExecute() {
            outputParam.setConnectionType(-1);
            if (!isSilent) {
                getProgressDialog().show();
            }
        }

        @Override
        protected Boolean doInBackground(NewInfraredKey... param) {
            boolean result = false;

            if(param != null && param.length > 0) {
                NewInfraredKey key = param[0];
                InfraredDevice infraredDevice = getCurrentInfraredDevice();
                String keycode = key.getKeyCode();
                try {
                    if(infraredDevice.getDeviceType() == InfraredDevice.DEVICETYPE_AIR_CONDITIONER) {
                        // The air config is read from preferences on the background thread for
                        // every command, so the latest stored settings go out with each key.
                        AirConditionerConfig config = ApplicationEx.mSCSSharedPreferences.getAirConditionerConfig();

                        mService.execNewNewAirConditioningCommand(host, key.getKeyValue(),keycode, infraredDevice, config, outputParam);
                    } else if(!isLearn) {
                        Log.e("--------------","发送假参数");
                        mService.execInfraredCommand(host, 2, key.getKeyValue(), mCurrentSelectedDevice.getDeviceType(), outputParam, mCurrentSelectedDevice.getDeviceID());
                    } else {
                        Log.e("--------------","发送真参数");
                        mService.execNewInfraredCommand(host, key.getKeyValue(), keycode, mCurrentSelectedDevice.getDeviceType(), mCurrentSelectedDevice.getDeviceID(), outputParam);
                    }
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isSilent) {
                if (result == false) {
                    Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    // A success toast appears only when the service set connection type 1; other
                    // successful sends just dismiss the dialog.
                    if (outputParam.getConnectionType() == 1) {
                        Toast.makeText(getActivity(), R.string.execute_remote_success, Toast.LENGTH_SHORT).show();
                    }
                }
                getProgressDialog().dismiss();
            }
        }
    }

    /**
     * 空调码库搜索/保存指令
     */
    protected class NewAirCodeCommand extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Sends one air code command chosen by booleansave: 0 the search variant, 1 the save
         * variant, both with a null config, the constructor's device and code and booleanseacher.
         * With any other booleansave no call is made and the result is still true.
         */
        private Host host;
        private boolean isSilent;
        private CommandOutputParam outputParam;
        private String newkeyCode;
        private int booleansave;
        private InfraredDevice device;
        private int booleanseacher;

        public NewAirCodeCommand(Host host, InfraredDevice device, boolean isSilent, String newkeyCode, int booleansave, int booleanseacher) {
            this.host = host;
            this.isSilent = isSilent;
            this.newkeyCode = newkeyCode;
            this.booleansave = booleansave;
            this.device = device;
            this.booleanseacher = booleanseacher;
            outputParam = new CommandOutputParam();
        }

        @Override
        protected void onPreExecute() {
            outputParam.setConnectionType(-1);
            if (!isSilent) {
            }
        }

        @Override
        protected Boolean doInBackground(Integer... param) {
            boolean result = false;
            AirConditionerConfig config = null;
            try {
                // The call runs on the background thread with the device given to the constructor,
                // not the field read at send time, so the delayed save in the OK handler uses the
                // device it captured.
                if (booleansave == 0) {
                    mService.execNewAirConditioningCommand(host, 1, newkeyCode, device, config, outputParam, booleanseacher);
                } else if (booleansave == 1) {
                    mService.execNewAirSaveConditioningCommand(host, 1, newkeyCode, device, config, outputParam, booleanseacher);
                }
                result = true;
            } catch (IOException e) {
            }
            return result;
        }


        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
}
