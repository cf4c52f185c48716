/*
 * Shows the devices passed in the fragment's "wirelessDev" argument, with lamps in a grid and
 * every other type in a list, and forwards taps and renames to the WirelessDevPresenter instance.
 * The presenter is attached in onCreate and detached in onDestroy. onCreateView asks it to load
 * device state behind the activity's progress dialog. It answers through setData, sendResult and
 * updateResult, which rebuild or refresh the adapters, with sendResult dismissing the dialog. Each
 * tap or long press first checks that the host uid is not empty, the device ID is non-zero and the
 * protocol service reports a connection.
 */
package com.socket.scsfamily.wireless;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.R;
import com.socket.scsfamily.common.base.BaseFragment;
import com.socket.scsfamily.common.protocol.CommandOutputParam;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.utils.Tools;
import com.socket.scsfamily.common.widgets.ProgressDynDialog;
import com.socket.scsfamily.wireless.adapter.CurtainListAdapter;
import com.socket.scsfamily.wireless.adapter.WirelessDevListAdapter;
import com.socket.scsfamily.wireless.entity.WirelessDevice;
import com.socket.scsfamily.wireless.presenter.WirelessDevPresenter;
import com.socket.scsfamily.wireless.view.IWirelessView;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理设备列表的设备页面，显示设备的开关状态。
 */
public class WirelessDevFragment extends BaseFragment implements IWirelessView {

    /**
     * Result code that sendResult treats as the end of the initial state load: both adapters are
     * refreshed instead of showing the success toast.
     */
    public static final int INITDEV_FINISH = 101;
    /**
     * The full device list from the arguments or from setData; lampDevices and curtainDevices are
     * split out of it.
     */
    private List<WirelessDevice> mCurrentTypeOfDevices;
    private GridView mLampList;
    private ListView mCurtainList;

    private WirelessDevListAdapter mWirelessDevListAdapter;
    private CurtainListAdapter mCurtainListAdapter;
    private WirelessDevPresenter mPresenter;
    /**
     * Value -1 that mCurrentGlobalSwitchStatus starts at, and that each lamp tap resets it to.
     */
    public static final int INVALIDATE_GLOBAL_SWITCH_STATUS = -1;
    private int mCurrentGlobalSwitchStatus = INVALIDATE_GLOBAL_SWITCH_STATUS;
    LinearLayout mWirelessLayout ;
    /**
     * Lamp devices passed to the grid adapter; refilled in place by initView and setData.
     */
    List<WirelessDevice> lampDevices = new ArrayList<WirelessDevice>();
    /**
     * All non-lamp devices, passed to the curtain list adapter and refilled the same way.
     */
    List<WirelessDevice> curtainDevices = new ArrayList<WirelessDevice>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches this fragment to the presenter returned by getInstance; onDestroy undoes this
        // with detachView and resets the field.
        if (mPresenter == null) {
            mPresenter = WirelessDevPresenter.getInstance();
            mPresenter.attachView(this);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         mWirelessLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wireless, container, false);
         // initData must run first: it fills mCurrentTypeOfDevices, which initView splits into
         // lamps and curtains.
         initData();
         initView(mWirelessLayout);
        return mWirelessLayout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        mPresenter = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initData() {
        // Precondition: the arguments carry the device list under "wirelessDev"; without it the
        // list is null and initView fails on size().
        mCurrentTypeOfDevices = (List<WirelessDevice>) getArguments().getSerializable("wirelessDev");
        // The progress dialog shown here stays up until sendResult dismisses it.
        getProgressDialog().show();
        mPresenter.initWirelessDev(mCurrentTypeOfDevices);
    }

    private void initView(LinearLayout wirelessLayout) {

            mLampList=(GridView) wirelessLayout.findViewById(R.id.lamp_list);

            mCurtainList=wirelessLayout.findViewById(R.id.curtain_list) ;

        // deviceType 1 goes to the lamp grid. Every other type goes to the curtain list. Both are
        // cleared first, so a view created again does not list every device twice.
        lampDevices.clear();
        curtainDevices.clear();
        for (int i = 0; i < mCurrentTypeOfDevices.size(); i++) {
            if (mCurrentTypeOfDevices.get(i).getDeviceType() == WirelessDevice.DEVICETYPE_LAMP) {
                lampDevices.add(mCurrentTypeOfDevices.get(i));
            } else {
                curtainDevices.add(mCurrentTypeOfDevices.get(i));
            }
        }
        // Adapters are created only for non-empty lists, so an adapter field stays null while its
        // list is empty; sendResult checks the list sizes before touching them.
        if (lampDevices != null && lampDevices.size()>0) {

            mWirelessDevListAdapter = new WirelessDevListAdapter(mActivity, new OnClickDevBtnListener(), lampDevices, new LongClickDevBtnListener());
            mLampList.setAdapter(mWirelessDevListAdapter);

        }
        if (curtainDevices != null && curtainDevices.size() > 0) {
            mCurtainListAdapter = new CurtainListAdapter(curtainDevices, mActivity, new OnClickCurtainBtnListener());
            mCurtainList.setAdapter(mCurtainListAdapter);
        }
    }

    @Override
    public void setData(List<WirelessDevice> data) {
        if (data != null && data.size() > 0) {
            // A non-empty current list means the screen was already built. The data is split
            // again, fresh adapters replace the old ones and lamp state is requested again.
            // Otherwise the data is only stored for initView to use.
            if (mCurrentTypeOfDevices != null && mCurrentTypeOfDevices.size() > 0) {  //非真正开机初始化
                lampDevices.clear();
                curtainDevices.clear();

                mCurrentTypeOfDevices = data;
                for (int i = 0; i < mCurrentTypeOfDevices.size(); i++) {
                    if (mCurrentTypeOfDevices.get(i).getDeviceType() == WirelessDevice.DEVICETYPE_LAMP) {
                        lampDevices.add(mCurrentTypeOfDevices.get(i));
                    } else {
                        curtainDevices.add(mCurrentTypeOfDevices.get(i));
                    }
                }
                if (lampDevices != null && lampDevices.size() > 0) {
                    mWirelessDevListAdapter = null;
                    mWirelessDevListAdapter = new WirelessDevListAdapter(mActivity, new OnClickDevBtnListener(), lampDevices, new LongClickDevBtnListener());
                    mLampList.setAdapter(mWirelessDevListAdapter);
                }
                if (curtainDevices != null && curtainDevices.size() > 0) {
                    mCurtainListAdapter = null;
                    mCurtainListAdapter = new CurtainListAdapter(curtainDevices, mActivity, new OnClickCurtainBtnListener());
                    mCurtainList.setAdapter(mCurtainListAdapter);
                }
                // Only lamp devices are sent for a state refresh here, while initData sent the
                // whole list.
                getProgressDialog().show();
                mPresenter.initWirelessDev(lampDevices);                            //这里是将请求所有主机灯设备的信息状态
            } else {
                mCurrentTypeOfDevices = data;
            }
        }

    }

    @Override
    public void sendResult(int res) {

        // 0 signals a failed exchange with the host; every branch dismisses the progress dialog.
        if (res == 0) {
            Toast.makeText(mActivity, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            getProgressDialog().dismiss();
        } else if (res == INITDEV_FINISH) {                        //如果是初始化状态请求
            // Each adapter exists only when its list is non-empty, which these size checks mirror.
            if (curtainDevices.size()>0){
                mCurtainListAdapter.notifyDataSetChanged();
            }
            if (lampDevices.size()>0){
                mWirelessDevListAdapter.notifyDataSetChanged();
            }

            getProgressDialog().dismiss();
        } else {                                                      //如果是操作回复

            // Any other code, such as an operation reply, shows the success toast and refreshes
            // only the lamp grid.
            Toast.makeText(mActivity, getString(R.string.execute_remote_success), Toast.LENGTH_SHORT).show();
            if (lampDevices.size()>0){
                mWirelessDevListAdapter.notifyDataSetChanged();
            }
            getProgressDialog().dismiss();
        }
    }

    @Override
    public void updateResult(int success) {
        // A positive value counts as success; isAdded keeps the refresh and toasts from running
        // when the fragment is no longer attached.
        if (success > 0) {
            if(isAdded()){
                mWirelessDevListAdapter.notifyDataSetChanged();
                Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            if(isAdded()){
                Toast.makeText(mActivity, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected ProgressDynDialog getProgressDialog() {
        // Taken from mActivity on each call, so show and dismiss here act on the activity's
        // dialog.
        return mActivity.getProgressDynDialog();
    }

    /**
     * Builds the rename dialog: the name is editable, while the disabled type spinner only
     * displays the type.
     */
    private void showDevUpdateDialog(@NonNull WirelessDevice wd) {
        Dialog wdActionDialog = new Dialog(mActivity, R.style.ActionDialogTheme);
        wdActionDialog.setContentView(R.layout.action_dialog_wirelessdev);

        TextView tvTitle = (TextView) wdActionDialog.findViewById(R.id.wirelessdev_act_title);
        EditText edtDevName = (EditText) wdActionDialog.findViewById(R.id.edt_wirelessdev_name);
        Spinner spnDevType = (Spinner) wdActionDialog.findViewById(R.id.spinner_dev_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mActivity, R.array.wireless_device_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //必须要加这一行，否则spinner下拉列表不能显示
        spnDevType.setAdapter(adapter);
        spnDevType.setEnabled(false);
        // Lamp selects entry 0 and curtain entry 1 of R.array.wireless_device_types; any other
        // type leaves the spinner's default selection.
        switch (wd.getDeviceType()) {
            case WirelessDevice.DEVICETYPE_LAMP:
                //lamp
                spnDevType.setSelection(0);
                break;
            case WirelessDevice.DEVICETYPE_CURTAIN:
                //curtain
                spnDevType.setSelection(1);
                break;
        }

        Button btnOk = (Button) wdActionDialog.findViewById(R.id.button_ok);
        Button btnCancel = (Button) wdActionDialog.findViewById(R.id.button_cancel);
        // One listener serves both buttons and tells them apart by view ID; it keeps the dialog
        // and the device being edited.
        DevDialogBtnClickListener btnClickListener = new DevDialogBtnClickListener(wdActionDialog, wd);
        btnCancel.setOnClickListener(btnClickListener);
        btnOk.setOnClickListener(btnClickListener);

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        WindowManager.LayoutParams lp = wdActionDialog.getWindow().getAttributes();
        // The dialog width is 90% of the screen width: for example, 1080 px gives 972 px. Alpha
        // 0.9 makes the window slightly transparent.
        lp.width = (int) (outMetrics.widthPixels * 0.9);
        lp.alpha = 0.9f;

        wdActionDialog.getWindow().setAttributes(lp);

        tvTitle.setText("修改设备");
        edtDevName.setText(wd.getDeviceName());

        wdActionDialog.show();
    }

    private class DevDialogBtnClickListener implements View.OnClickListener {
        private Dialog parent;
        private WirelessDevice device;

        DevDialogBtnClickListener(Dialog parent, WirelessDevice wd) {
            this.parent = parent;
            this.device = wd;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:
                    // cancel() also fires any cancel listener before dismissing; the dialog
                    // reference is then dropped.
                    parent.cancel();
                    parent = null;
                    break;
                case R.id.button_ok:
                    EditText edtDevName = (EditText) parent.findViewById(R.id.edt_wirelessdev_name);
                    // Trimmed before comparing, so a name that differs only by surrounding spaces
                    // counts as unchanged and closes the dialog without a request.
                    String devName = edtDevName.getText().toString().trim();
                    if (devName.equals(device.getDeviceName())) {
                        parent.dismiss();
                        break;
                    }
                    // When Tools.validateStringLen_GBK rejects the name with argument 8, a
                    // formatted tip is shown and the dialog stays open for another try.
                    if (!Tools.validateStringLen_GBK(devName, 8)) {
                        String tips = String.format(WirelessDevFragment.this.getResources().getString(R.string.invalidate_4gbk_name_tips)
                                , WirelessDevFragment.this.getResources().getString(R.string.wirelessdev_act_name));
                        Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The rename goes through the presenter and the dialog closes at once, without
                    // waiting for a result.
                    mPresenter.updateLampDevName(device, devName);
                    parent.dismiss();
                    break;
            }
        }
    }

    class LongClickDevBtnListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            // The adapter must tag each button with its WirelessDevice; the tag is cast without a
            // check.
            WirelessDevice wd = (WirelessDevice) v.getTag();
            // An empty host uid or a device ID of 0 stops the action with the no-host toast, the
            // same one shown when the protocol service is not connected.
            if ("".equals(ApplicationEx.host.getUid()) || wd.getDeviceID() == 0) {
                Toast.makeText(mActivity, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
            } else {
                if (SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
                    showDevUpdateDialog(wd);
                } else {
                    Toast.makeText(mActivity, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                }
            }
            // Returning true consumes the long press, so the button's click listener does not also
            // fire.
            return true;
        }
    }


                                                                    // 点击某设备的打开/关闭时进入
    class OnClickDevBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            WirelessDevice wd = (WirelessDevice) v.getTag();
            if ("".equals(ApplicationEx.host.getUid()) || wd.getDeviceID() == 0) {
                Toast.makeText(mActivity, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
            } else {
                if (SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
                    CommandOutputParam param= new CommandOutputParam();
                    param.setConnectionType(CommandOutputParam.CONNECTION_TYPE_NONE);
                    // The stored status is read once and reset to the -1 sentinel, so a later tap
                    // never reuses it.
                    int action = mCurrentGlobalSwitchStatus;
                    mCurrentGlobalSwitchStatus = INVALIDATE_GLOBAL_SWITCH_STATUS;
                    // Shown before sending; sendResult is the callback that dismisses it.
                    getProgressDialog().show();
                    // isAdded skips the request when the fragment is not attached to its activity.
                    if(isAdded()){
                        mPresenter.sendWirelessDevAction(wd, action, param); // 去Presenter那处理
                    }
                } else {
                    Toast.makeText(mActivity, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class OnClickCurtainBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            WirelessDevice wd = (WirelessDevice) v.getTag();
            if ("".equals(ApplicationEx.host.getUid()) || wd.getDeviceID() == 0) {
                Toast.makeText(mActivity, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
            } else {
                if (SCSProtocolService.getInstance().getConnectionInfo().isConnected()) {
                    if(isAdded()){
                        CommandOutputParam param= new CommandOutputParam();
                        param.setConnectionType(CommandOutputParam.CONNECTION_TYPE_NONE);
                        // Unlike a lamp tap, this passes the device's own switch status as the
                        // action and shows no progress dialog.
                        mPresenter.sendWirelessDevAction(wd, wd.getSwitchStatus(),param);
                    }
                } else {
                    Toast.makeText(mActivity, R.string.no_host_associated, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
