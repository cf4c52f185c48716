/*
 * Shows one smart lock's open/closed state and battery level, and sends it commands: query, close,
 * open with a password, and set a temporary password with a lifetime and a use count. A fifth
 * button opens the lock's history screen. Each command shows the shared progress dialog
 * mDynDialog, runs the blocking SCSProtocolService call on a worker thread, and posts a Message to
 * SmartLockHandler on the main thread. The message contract is arg1 = 1 with the returned
 * WiredDeviceConfig in obj and the action in arg2, arg1 = 2 for a stored temporary password, and
 * arg1 = 0 for failure. Button listeners are attached by whichever of setData and initView runs
 * second, and the status query runs the first time the fragment is both visible and has a view.
 */
package com.socket.scsfamily.lock;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.MainActivity;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.SCSProtocol;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.utils.Tools;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LockDevFragment extends Fragment implements ILockView {

    private static final String TAG = "LockDevFragment";
    private static final String UNKONW = "未知";
    private static final String MYPOWER = "锁电量";

    /**
     * Durations sent with a temporary password are counted in seconds here: ONEHOUR is 3600 and
     * ONEDAY is 86400.
     */
    private final static int ONEHOUR = 60 * 60;
    private final static int ONEDAY = 24 * 60 * 60;
    /**
     * Sent as the use count when the user picks the not-limited radio, and as the lifetime when
     * the lifetime spinner is at position 30.
     */
    public final static int TIMES_NOT_LIMITED = 999999999;
    /**
     * Marks a lifetime or use count whose spinner was left at position 0; the OK handler refuses
     * to send while either value equals it.
     */
    public final static int UNSELECTED = -1;

    private static final String DEVICEID = "deviceId";
    /**
     * Holds the percentage digits of the last reported battery level, or UNKONW when the device
     * reports a value outside 1..100.
     */
    private String lockPower;  // 锁电量
    /**
     * Set by a true visibility hint and read together with isFirst, so the status query can wait
     * until a view exists.
     */
    private boolean isFragmentVisible;
    /**
     * Cleared by onFragmentVisibleChange(true), so the automatic status query runs only once per
     * fragment instance.
     */
    private boolean isFirst = true;
    /**
     * Inflated once and reused across onCreateView calls; setUserVisibleHint does nothing beyond
     * recording visibility while it is null.
     */
    private View rootView;
    private SCSProtocolService mService;
    /**
     * Null until setData; a nonzero device ID is required before any button listener is attached.
     */
    private WiredDevice mDevice;
    /**
     * Prebuilt coloured labels: the three status texts are built in initView, the power text in
     * the handler or, with no device, in initView.
     */
    private Spanned mStrOpen;
    private Spanned mStrClose;
    private Spanned mStrStatusFailed;
    private Spanned mStrPower;

    /**
     * Borrowed from MainActivity and shared by every command: each command start shows it and the
     * handler dismisses it.
     */
    private ProgressDynDialog mDynDialog;

    private TextView mTvSwitchStatusPower;
    private TextView mTvSwitchStatusLock;

    private Button mBtnOpen;
    private Button mBtnClose;
    private Button mBtnPwd;
    private Button mBtnList; // 查看历史记录


    /**
     * Bounds passed to Tools.validateNumPwd for both the administrator password and the temporary
     * password.
     */
    public static final int MINPASSWORDLENGTH = 1;
    public static final int MAXLENGTHPASSWORD = 12;

    /**
     * Receives every worker result; it is created in onCreate, so no command may run before that.
     */
    private SmartLockHandler mHandler;


    /**
     * Main-thread receiver for worker results; it holds the fragment only through a WeakReference,
     * so a pending message does not keep a finished fragment reachable.
     */
    static class SmartLockHandler extends Handler {
        private WeakReference<LockDevFragment> weakReference;

        SmartLockHandler(LockDevFragment pFragment) {
            weakReference = new WeakReference<LockDevFragment>(pFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LockDevFragment pFragment = weakReference.get();
            // A result that comes back after the fragment was collected or detached is dropped.
            if (pFragment == null || pFragment.getActivity() == null) {
                return;
            }
            WiredDeviceConfig config;
            // arg1 == 1 means a query, open or close call returned a config, and obj then holds it
            // because the workers set obj exactly when they set result to 1.
            if (msg.arg1 == 1) {
                config = (WiredDeviceConfig) msg.obj;
                // The reply config is stamped with this fragment's device ID before it replaces
                // the device's stored config.
                config.setDeviceID(pFragment.mDevice.getDeviceID());
                pFragment.mDevice.setWiredDeviceConfig(config);
                // Status 1 shows the unlocked label, 2 the locked label, and any value outside
                // 1..3 the failed label; status 3 leaves the previously shown label unchanged.
                if (1 == pFragment.mDevice.getWiredDeviceConfig().getSwitchStatus()) {
                    pFragment.mTvSwitchStatusLock.setVisibility(View.VISIBLE);
                    pFragment.mTvSwitchStatusLock.setText(pFragment.mStrOpen);
                } else if (2 == pFragment.mDevice.getWiredDeviceConfig().getSwitchStatus()) {
                    pFragment.mTvSwitchStatusLock.setVisibility(View.VISIBLE);
                    pFragment.mTvSwitchStatusLock.setText(pFragment.mStrClose);
                } else if (!(1 == pFragment.mDevice.getWiredDeviceConfig().getSwitchStatus()
                        || 2 == pFragment.mDevice.getWiredDeviceConfig().getSwitchStatus()
                        || 3 == pFragment.mDevice.getWiredDeviceConfig().getSwitchStatus())) {
                    pFragment.mTvSwitchStatusLock.setVisibility(View.VISIBLE);
                    pFragment.mTvSwitchStatusLock.setText(pFragment.mStrStatusFailed);
                }
                // Power 1..100 is shown as a percentage, green above 10 and red at 10 or below, so
                // 45 gives a green 45% and 8 gives a red 8%; 0, negatives or values above 100 show
                // the unknown text in red.
                if (pFragment.mDevice.getWiredDeviceConfig().getLockPower() > 0 && pFragment.mDevice.getWiredDeviceConfig().getLockPower() <= 100) {
                    pFragment.lockPower = pFragment.mDevice.getWiredDeviceConfig().getLockPower() + "";
                    if (pFragment.mDevice.getWiredDeviceConfig().getLockPower() > 10) {
                        pFragment.mStrPower = Html.fromHtml("<font color='#FFFFFF'>" +
                                "电量:</font>&nbsp;&nbsp;<font color='#00ff00'>" + pFragment.lockPower + "%</font>");
                    } else {
                        pFragment.mStrPower = Html.fromHtml("<font color='#FFFFFF'>电量:</font>&nbsp;&nbsp;<font color='#ff0000'>" + pFragment.lockPower + "%</font>");
                    }
                } else {
                    pFragment.lockPower = UNKONW;
                    pFragment.mStrPower = Html.fromHtml("<font color='#FFFFFF'>电量:</font>&nbsp;&nbsp;<font color='#ff0000'>" + pFragment.lockPower + "</font>");
                }
                pFragment.mTvSwitchStatusPower.setVisibility(View.VISIBLE);
                pFragment.mTvSwitchStatusPower.setText(pFragment.mStrPower);
                // arg2 carries the action that produced the config, and it picks the query toast
                // over the generic success toast used for open and close.
                if (msg.arg2 == SCSProtocol.ACT_SMARTLOCK_DEV_LOAD) {
                    Toast.makeText(pFragment.getActivity(), "查询锁状态成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(pFragment.getActivity(), "执行成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                // arg1 == 2 comes only from SetSmartLockTempPwdThread and leaves the status and
                // power labels untouched; 0 covers a null config, a false reply or an IOException.
                if (msg.arg1 == 2) {
                    Toast.makeText(pFragment.getActivity(), "执行成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(pFragment.getActivity(), "执行失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Reached on every branch while the fragment is attached, so each command started with
            // mDynDialog.show() gets its progress dialog closed, whether it succeeded or failed.
            pFragment.mDynDialog.dismiss();
        }
    }

    /**
     * The host activity must be MainActivity because the progress dialog is taken from it; the
     * handler is built here on the main thread, so worker messages are delivered there.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = (SCSProtocolService) SCSProtocolService.getInstance();
        mDynDialog = getParentActivity().getProgressDynDialog();

        lockPower = UNKONW;
        mHandler = new SmartLockHandler(this);
    }

    protected MainActivity getParentActivity() {
        return (MainActivity) this.getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives a destroyed view, so a later onCreateView reuses the same tree instead
        // of inflating again, while initView still runs each time to rebind fields and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_smartlock, container, false);
        }
        initView();
        return rootView;
    }

    private void initView() {
        mBtnOpen = rootView.findViewById(R.id.btn_lock_open);
        mBtnClose = rootView.findViewById(R.id.btn_lock_close);
        mBtnPwd = rootView.findViewById(R.id.btn_pwd);
        mBtnList = rootView.findViewById(R.id.btn_lock_list);
        mTvSwitchStatusPower = rootView.findViewById(R.id.tv_switch_status1);
        mTvSwitchStatusLock = rootView.findViewById(R.id.tv_switch_status2);
        mStrOpen = Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.smartlock_status) + "</font>&nbsp;&nbsp;<font color='#00ff00'>" + getResources().getString(R.string.smartlock_status_unlocked) + "</font>");
        mStrClose = Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.smartlock_status) + "</font>&nbsp;&nbsp;<font color='#00ff00'>" + getResources().getString(R.string.smartlock_status_locked) + "</font>");
        mStrStatusFailed = Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.smartlock_status) + "</font>&nbsp;&nbsp;<font color='#00ff00'>" + getResources().getString(R.string.smartlock_status_failed) + "</font>");


        SmartLockBtnListener btnListener = new SmartLockBtnListener();
        // Listeners need a device with a nonzero ID; a device whose ID is 0 gets neither listeners
        // nor placeholder text, so the labels keep their layout state.
        if (mDevice != null) {
            if (mDevice.getDeviceID() != 0) {
                mBtnOpen.setOnClickListener(btnListener);
                mBtnClose.setOnClickListener(btnListener);
                mBtnPwd.setOnClickListener(btnListener);
                mBtnList.setOnClickListener(btnListener);
            }
        } else {
            // With no device yet, both labels show the failed status and unknown power; a later
            // setData attaches listeners but does not redraw these labels.
            mTvSwitchStatusLock.setVisibility(View.VISIBLE);
            mTvSwitchStatusPower.setVisibility(View.VISIBLE);
            mStrStatusFailed = Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.smartlock_status) + "</font>&nbsp;&nbsp;<font color='#00ff00'>" + getResources().getString(R.string.smartlock_status_failed) + "</font>");
            lockPower = UNKONW;
            mStrPower = Html.fromHtml("<font color='#FFFFFF'>锁电量</font>&nbsp;&nbsp;<font color='#00ff00'>" + lockPower + "</font>");
            mTvSwitchStatusLock.setText(mStrStatusFailed);
            mTvSwitchStatusPower.setText(mStrPower);
        }

        // Covers the case where setUserVisibleHint(true) arrived before the view existed and
        // returned early: the first status query starts here instead.
        if (isFragmentVisible && isFirst) {
            onFragmentVisibleChange(true);
        }
    }


    /**
     * May be called before or after the view exists; a null device is ignored and any earlier
     * device is kept.
     */
    public void setData(WiredDevice pDevice) {
        if (pDevice == null) {
            return;
        }
        mDevice = pDevice;
        // mBtnOpen is null until initView runs, and in that case initView attaches the listeners
        // itself from the stored device.
        if (mDevice.getDeviceID() != 0 && mBtnOpen != null) {
            SmartLockBtnListener btnListener = new SmartLockBtnListener();
            mBtnOpen.setOnClickListener(btnListener);
            mBtnClose.setOnClickListener(btnListener);
            mBtnPwd.setOnClickListener(btnListener);
            mBtnList.setOnClickListener(btnListener);
        }
    }


    /**
     * 显示设置临时密码对话框
     */
    private void showSmartLockTempPwdDialog() {
        // Reuses the unlock-password layout and reveals the temporary-password field plus the
        // lifetime and use-count sections; DialogBtnClickListener reads these views back through
        // the dialog on OK, so nothing is kept in fields.
        final Dialog actionDialog = new Dialog(getActivity(), R.style.ActionDialogTheme);
        actionDialog.setContentView(R.layout.action_dialog_pwd);
        TextView title = (TextView) actionDialog.findViewById(R.id.setting_pwd_title);
        title.setText("设置临时密码");
        TextView mainPwdText = (TextView) actionDialog.findViewById(R.id.tv_setting_pwd);
        mainPwdText.setText("输入管理员密码");
        EditText text = (EditText) actionDialog.findViewById(R.id.edt_setting_pwd);

        TextView minorPwdText = (TextView) actionDialog.findViewById(R.id.tv_setting_minor_pwd);
        minorPwdText.setVisibility(View.VISIBLE);
        minorPwdText.setText("输入临时密码");
        EditText minorPwdEdt = (EditText) actionDialog.findViewById(R.id.edt_setting_minor_pwd);

        final LinearLayout pwdTimeLy = (LinearLayout) actionDialog.findViewById(R.id.password_type_time);
        minorPwdEdt.setVisibility(View.VISIBLE);
        pwdTimeLy.setVisibility(View.VISIBLE);
        final RadioButton pwdHours = (RadioButton) actionDialog.findViewById(R.id.password_time_hours);
        final RadioButton pwdDay = (RadioButton) actionDialog.findViewById(R.id.password_time_day);
        final RadioButton pwdCustomize = (RadioButton) actionDialog.findViewById(R.id.password_time_customize);

        final RadioButton pwdOneTimes = (RadioButton) actionDialog.findViewById(R.id.password_times_one);
        final RadioButton pwdNoTimes = (RadioButton) actionDialog.findViewById(R.id.password_times_not_limited);
        final RadioButton pwdCustomizeTimes = (RadioButton) actionDialog.findViewById(R.id.password_times_customize);

        // 有效时间选择
        final Spinner timeList = (Spinner) actionDialog.findViewById(R.id.password_time_list);
        ArrayAdapter<CharSequence> adapterTime = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.password_time_types, android.R.layout.simple_spinner_item);
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeList.setAdapter(adapterTime);

        // The selected state only changes how the views look; the values sent come from the radio
        // group's checked button and the spinner position.
        timeList.setSelected(false);
        RadioGroup timeGroup = (RadioGroup) actionDialog.findViewById(R.id.password_time_group);
        // Picking the hour or day radio marks it and clears the spinner's selected look; the
        // customize radio has no case because it is checked through the spinner.
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.password_time_hours:
                        if (pwdHours.isChecked()) {
                            timeList.setSelected(false);
                            pwdHours.setSelected(true);
                            pwdDay.setSelected(false);
                        }
                        break;
                    case R.id.password_time_day:
                        if (pwdDay.isChecked()) {
                            timeList.setSelected(false);
                            pwdHours.setSelected(false);
                            pwdDay.setSelected(true);
                        }
                        break;
                }

            }
        });
        // Any spinner choice switches the group to the customize radio, so the OK handler falls
        // through to reading the spinner position.
        timeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pwdDay.setChecked(false);
                pwdHours.setChecked(false);
                pwdCustomize.setChecked(true);
                timeList.setSelected(true);
                pwdDay.setSelected(false);
                pwdHours.setSelected(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 使用次数选择
        LinearLayout pwdTimesLy = (LinearLayout) actionDialog.findViewById(R.id.password_type_times);
        pwdTimesLy.setVisibility(View.VISIBLE);
        final Spinner timesList = (Spinner) actionDialog.findViewById(R.id.password_times_list);
        ArrayAdapter<CharSequence> adapterTimes = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.password_times_types, android.R.layout.simple_spinner_item);
        adapterTimes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timesList.setAdapter(adapterTimes);

        timesList.setSelected(false);
        RadioGroup timesGroup = (RadioGroup) actionDialog.findViewById(R.id.password_times_group);
        // Same pairing as the lifetime section: the one-time and unlimited radios against the
        // use-count spinner that sits behind the customize radio.
        timesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.password_times_one:
                        if (pwdOneTimes.isChecked()) {
                            timesList.setSelected(false);
                            pwdOneTimes.setSelected(true);
                            pwdNoTimes.setSelected(false);
                        }
                        break;
                    case R.id.password_times_not_limited:
                        if (pwdNoTimes.isChecked()) {
                            timesList.setSelected(false);
                            pwdOneTimes.setSelected(false);
                            pwdNoTimes.setSelected(true);
                        }
                        break;
                }
            }
        });
        timesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pwdOneTimes.setChecked(false);
                pwdNoTimes.setChecked(false);
                pwdCustomizeTimes.setChecked(true);
                timesList.setSelected(true);
                pwdOneTimes.setSelected(false);
                pwdNoTimes.setSelected(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button btnOk = (Button) actionDialog.findViewById(R.id.button_ok);
        Button btnCancel = (Button) actionDialog.findViewById(R.id.button_cancel);
        // true selects the temporary-password branch of the listener.
        DialogBtnClickListener btnClickListener = new DialogBtnClickListener(actionDialog, true);
        btnCancel.setOnClickListener(btnClickListener);
        btnOk.setOnClickListener(btnClickListener);

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = actionDialog.getWindow().getAttributes();
        // The dialog is sized to 90% of the screen width, for example 972 pixels on a
        // 1080-pixel-wide display, and drawn at 90% opacity.
        lp.width = (int) (outMetrics.widthPixels * 0.9);
        lp.alpha = 0.9f;
        actionDialog.getWindow().setAttributes(lp);
        actionDialog.show();
    }

    /**
     * 显示智能锁开锁密码对话框
     */
    private void showSmartLockPwdDialog() {
        // Same layout as the temporary-password dialog with only the first field shown and limited
        // to digits; on OK its text is sent as typed with the open action.
        final Dialog actionDialog = new Dialog(getActivity(), R.style.ActionDialogTheme);
        actionDialog.setContentView(R.layout.action_dialog_pwd);
        TextView title = (TextView) actionDialog.findViewById(R.id.setting_pwd_title);
        title.setText("输入密码开锁");
        EditText edt = (EditText) actionDialog.findViewById(R.id.edt_setting_pwd);
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);

        Button btnOk = (Button) actionDialog.findViewById(R.id.button_ok);
        Button btnCancel = (Button) actionDialog.findViewById(R.id.button_cancel);
        // false selects the open-lock branch of the listener.
        DialogBtnClickListener btnClickListener = new DialogBtnClickListener(actionDialog, false);
        btnCancel.setOnClickListener(btnClickListener);
        btnOk.setOnClickListener(btnClickListener);

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        WindowManager.LayoutParams lp = actionDialog.getWindow().getAttributes();
        lp.width = (int) (outMetrics.widthPixels * 0.9);
        lp.alpha = 0.9f;
        actionDialog.getWindow().setAttributes(lp);
        actionDialog.show();
    }

    /**
     * Only a true hint sets the flag, and a false hint never clears it directly. Once the view
     * exists, the first visible hint starts the status query. After that, any call that finds the
     * flag set dismisses the progress dialog and clears the flag, and this includes a later
     * visible hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isFragmentVisible = true;
        }
        if (rootView == null) {
            return;
        }
        if (isFirst && isFragmentVisible) {
            onFragmentVisibleChange(true);
            return;
        }
        if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }

    /**
     * true shows the progress dialog and marks the first load as done before it checks for a
     * device; with no device it only toasts and dismisses, otherwise the worker's handler message
     * dismisses the dialog. false only dismisses.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            if (mDynDialog != null)
                mDynDialog.show();
            isFirst = false;
            if (mDevice == null) {
                Toast.makeText(getActivity(), "无绑定锁设备...", Toast.LENGTH_SHORT).show();
                if (mDynDialog != null)
                    mDynDialog.dismiss();
            } else {
                // 3: query lock status
                new SmartLockCommandThread("", SCSProtocol.ACT_SMARTLOCK_DEV_LOAD).start();
            }
        } else {
            if (mDynDialog != null)
                mDynDialog.dismiss();
        }
    }

    /**
     * AsyncTask form of SmartLockCommandThread with the same message contract. onPostExecute posts
     * to mHandler from the main thread.
     */
    class SmartLockCommandTask extends AsyncTask<Integer, Integer, WiredDeviceConfig> {

        private String pwd;
        private int action;
        private CommandOutputParam outputParam;
        /**
         * Written in doInBackground and read in onPostExecute; it stays at its default 0 when the
         * call throws, which the handler reports as failure.
         */
        private int result;

        public SmartLockCommandTask(String pwd, int action) {
            this.pwd = pwd;
            this.action = action;
            this.outputParam = new CommandOutputParam();
        }

        @Override
        protected WiredDeviceConfig doInBackground(Integer... integers) {
            WiredDeviceConfig config = null;
            try {
                config = mService.execSmartLockCommand(ApplicationEx.host, mDevice.getDeviceID(), pwd, true,
                        action, outputParam);

                if (config != null) {
                    Log.d("开锁密码", "run: " + config.mytoString());
                    result = 1;
                } else {
                    result = 0;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return config;
        }

        @Override
        protected void onPostExecute(WiredDeviceConfig pWiredDeviceConfig) {
            super.onPostExecute(pWiredDeviceConfig);
            Message msg = new Message();

            // arg2 and obj are set only for a non-null config, which matches what the handler
            // reads when arg1 is 1.
            msg.arg1 = result;
            if (pWiredDeviceConfig != null) {
                msg.arg2 = action;
                msg.obj = pWiredDeviceConfig;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Worker used for query, open and close; query and close pass an empty password, and open
     * passes the typed one.
     */
    private class SmartLockCommandThread extends Thread {

        private String pwd;
        private int action;
        private CommandOutputParam outputParam;
        /**
         * Stays 0 when execSmartLockCommand throws, so the handler shows the failure toast and
         * still dismisses the progress dialog.
         */
        private int result;

        private SmartLockCommandThread(String pwd, int action) {
            this.pwd = pwd;
            this.action = action;
            this.outputParam = new CommandOutputParam();
        }

        @Override
        public void run() {
            WiredDeviceConfig config = null;
            try {
                // Blocking call made on this worker thread; the device ID is read from the
                // fragment's mDevice when the thread runs.
                config = mService.execSmartLockCommand(ApplicationEx.host, mDevice.getDeviceID(), pwd, true,
                        action, outputParam);

                if (config != null) {
                    result = 1;
                } else {
                    result = 0;
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

            // Sent after success, a null config and an exception alike, and arg2 and obj are added
            // only when there is a config.
            Message msg = new Message();
            msg.arg1 = result;
            if (config != null) {
                msg.arg2 = action;
                msg.obj = config;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Worker that stores a temporary password with its lifetime and use count; it replies with
     * arg1 = 2 on a true result and 0 on false or IOException, and never sends a config.
     */
    private class SetSmartLockTempPwdThread extends Thread {

        private String mainPwd;
        private String minorPwd;

        private int time;
        private int times;
        private CommandOutputParam outputParam;
        private int result;

        SetSmartLockTempPwdThread(String mainPwd, String minorPwd, int time, int times) {
            this.mainPwd = mainPwd;
            this.minorPwd = minorPwd;

            this.time = time;
            this.times = times;

            this.outputParam = new CommandOutputParam();
        }

        @Override
        public void run() {
            try {
                // time and times arrive already checked by DialogBtnClickListener, so neither
                // equals UNSELECTED.
                boolean res = mService.execSetSmartLockTempPwdCommand(ApplicationEx.host, mDevice.getDeviceID(), mainPwd, minorPwd, this.time, this.times, outputParam);
                if (res) {
                    result = 2;
                } else {
                    result = 0;
                }

                Message msg = new Message();
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                // The catch sends its own failure message, so the handler still dismisses the
                // progress dialog.
                e.printStackTrace();
                Message msg = new Message();
                result = 0;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Serves OK and Cancel in both password dialogs: isSet picks the temporary-password branch,
     * and the dialog's views are looked up through parent at click time.
     */
    private class DialogBtnClickListener implements View.OnClickListener {

        private boolean isSet;
        private Dialog parent;
        public DialogBtnClickListener(Dialog parent, boolean isSetPwd) {
            this.parent = parent;
            isSet = isSetPwd;
        }

        @Override
        public void onClick(View v) {
            if(isSet) {
                switch (v.getId()) {
                    case R.id.button_cancel:
                        // Cancel closes the dialog and drops the reference without sending any
                        // command.
                        parent.cancel();
                        parent = null;
                        break;
                    case R.id.button_ok:
                        int time;
                        int times;
                        RadioGroup timeGroup = (RadioGroup) parent.findViewById(R.id.password_time_group);
                        int radioButtonId = timeGroup.getCheckedRadioButtonId();
                        // No checked radio (-1) and the customize radio both take the default
                        // branch and read the spinner.
                        switch (radioButtonId) {
                            case R.id.password_time_hours:
                                time = ONEHOUR;
                                break;
                            case R.id.password_time_day:
                                time = ONEDAY;
                                break;
                            default:
                                Spinner spinner = (Spinner) parent.findViewById(R.id.password_time_list);
                                int selected = spinner.getSelectedItemPosition();
                                // Spinner position 0 counts as no choice, position 30 as
                                // unlimited, and any other position p as p + 1 days; for example
                                // position 2 gives 3 * 86400 = 259200.
                                if (0 == selected) {
                                    time = UNSELECTED;
                                } else if (30 == selected) {
                                    time = TIMES_NOT_LIMITED;
                                } else {
                                    time = (selected + 1) * ONEDAY;
                                }
                                break;
                        }

                        RadioGroup timesGroup = (RadioGroup) parent.findViewById(R.id.password_times_group);
                        int timesId = timesGroup.getCheckedRadioButtonId();
                        switch (timesId) {
                            case R.id.password_times_one:
                                times = 1;
                                break;
                            case R.id.password_times_not_limited:
                                times = TIMES_NOT_LIMITED;
                                break;
                            default:
                                Spinner spinnerTimes = (Spinner) parent.findViewById(R.id.password_times_list);
                                int selected = spinnerTimes.getSelectedItemPosition();
                                // Position 0 counts as no choice and any other position p as p + 1
                                // uses, so position 4 gives 5 uses.
                                if (0 == selected) {
                                    times = UNSELECTED;
                                } else {
                                    times = selected + 1;
                                }
                                break;
                        }

                        EditText mainPwdEdt = (EditText) parent.findViewById(R.id.edt_setting_pwd);
                        EditText minorPwdEdt = (EditText) parent.findViewById(R.id.edt_setting_minor_pwd);
                        String mainPwd = mainPwdEdt.getText().toString();
                        String minorPwd = minorPwdEdt.getText().toString();

                        // Checks run in order and each failure returns with the dialog still open
                        // so the input can be corrected: empty fields first, then digit format and
                        // length, then the lifetime and use-count choices.
                        if ("".equals(mainPwd)) {
                            Toast.makeText(LockDevFragment.this.getActivity(), "管理员密码不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if ("".equals(minorPwd)) {
                            Toast.makeText(LockDevFragment.this.getActivity(), "请输入临时密码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (mainPwd.length() > MAXLENGTHPASSWORD || !Tools.validateNumPwd(mainPwd, MINPASSWORDLENGTH, MAXLENGTHPASSWORD)) {
                            Toast.makeText(LockDevFragment.this.getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (minorPwd.length() > MAXLENGTHPASSWORD || !Tools.validateNumPwd(minorPwd, MINPASSWORDLENGTH, MAXLENGTHPASSWORD)) {
                            Toast.makeText(LockDevFragment.this.getActivity(), "设置密码长度需要小于12并且都为数字", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (UNSELECTED == time || UNSELECTED == times) {
                            Toast.makeText(LockDevFragment.this.getActivity(), "设置开锁信息", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The progress dialog is shown before the worker starts so the handler's
                        // dismiss has something to close, and the input dialog is dismissed right
                        // after starting.
                        mDynDialog.show();
                        new SetSmartLockTempPwdThread(mainPwd, minorPwd, time, times).start();
                        parent.dismiss();
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.button_cancel:
                        parent.cancel();
                        parent = null;
                        break;
                    case R.id.button_ok:
                        EditText editText = (EditText) parent.findViewById(R.id.edt_setting_pwd);
                        String mainPwd = editText.getText().toString();
                        // The typed password is sent as is, including an empty one, with the open
                        // action.
                        mDynDialog.show();
                        new SmartLockCommandThread(mainPwd, SCSProtocol.ACT_SMARTLOCK_DEV_OPEN).start();
                        parent.dismiss();
                        break;
                }
            }
        }
    }

    private class SmartLockBtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Every click first requires a non-empty host UID, a nonzero device ID and a connected
            // protocol service; otherwise only the no-host message is shown.
            if ("".equals(ApplicationEx.host.getUid()) || mDevice.getDeviceID() == 0 || !SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
                Toast.makeText(getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                return;
            }

            switch (v.getId()) {
                case R.id.btn_lock_open:
                    showSmartLockPwdDialog();
                    break;
                case R.id.btn_lock_close:
                    // Close needs no password, so it goes straight to the worker with an empty
                    // string after showing the progress dialog.
                    mDynDialog.show();
                    new SmartLockCommandThread("", SCSProtocol.ACT_SMARTLOCK_DEV_CLOSE).start();
                    break;
                case R.id.btn_pwd:
                    showSmartLockTempPwdDialog();
                    break;
                case R.id.btn_lock_list:
                    // The history screen receives the device ID under the deviceId extra key.
                    Intent intent = new Intent(getActivity(), LockOpenListActivity.class);
                    intent.putExtra(DEVICEID, mDevice.getDeviceID());
                    getActivity().startActivity(intent);
                    break;
            }
        }
    }
}
