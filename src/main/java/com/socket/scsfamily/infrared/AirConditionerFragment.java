/*
 * Controls an air conditioner through infrared keys using two panels in one layout, and shows only
 * one of them based on the device's connect type. The default panel has open, close and
 * temperature controls, and sends legacy InfraredDevKey entries picked by index from the device's
 * key list. The code-to-connect panel has power, mode, speed, direction and temperature buttons,
 * and sends NewInfraredKey entries matched by key value. onCreate loads the device keys and the
 * shared AirConditionerConfig from preferences, and onCreateView then builds both panels from
 * them, so it must come after onCreate. Each click edits mCurrentConfig, persists it with
 * saveConfig, and then sends the key stored as the pressed button's tag. A local broadcast shows
 * or hides the learn panel.
 */
package com.socket.scsfamily.infrared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.R;
import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevKey;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.infrared.entity.NewInfraredKey;

public class AirConditionerFragment extends InfraredDevBaseFragment implements IInfraredView {

    /**
     * Shown as a toast in onCreate when no device has been selected before the fragment is
     * created.
     */
    private static final String NODEVICE = "未绑定空调设备...";

    /**
     * Temperatures run from 16 to 30 inclusive, which is 15 values, one per temperature key at
     * indexes 2 through 16.
     */
    private static final int MAX_TEMPERATURE = 30;
    private static final int MIN_TEMPERATURE = 16;
    private static final int DEFAULT_TEMPERATURE = 22;
    /**
     * Written as the switch status by the close button of the default panel.
     */
    private static final int DEFAULT_SWITCH_STATUS = 0;

    // 温度key索引范围（索引0和1为开和关）
    private static final int TEMPERATURE_KEY_START_INDEX = 2;
    /**
     * Maps temperature T to key index T-16+2, so 16℃ is index 2 and 30℃ is index 16.
     */
    private static final int TEMPERATURE_KEY_END_INDEX = 16;

    /**
     * Default-panel status line, set to mStrOpen or mStrClose.
     */
    private TextView mTvSwitchStatus;
    /**
     * Temperature label and bar of the code-to-connect panel; the label is hidden while the stored
     * switch status is closed.
     */
    private TextView mTvTemperature;
    private SeekBar mTemperatureSeekBar;
    private Button mBtnOpen;
    private Button mBtnClose;
    private Button mBtnTemperatureMinus;
    private Button mBtnTemperaturePlus;
    /**
     * Styled status texts built once in initDefault and swapped into mTvSwitchStatus by the open
     * and close buttons.
     */
    private Spanned mStrOpen;
    private Spanned mStrClose;
    /**
     * Working copy of the persisted air-conditioner state. Both panels read and write it,
     * saveConfig stores it, and initConfig replaces it with the stored copy, dropping any unsaved
     * edits.
     */
    private AirConditionerConfig mCurrentConfig;

    /**
     * Temperature controls of the default panel, kept apart from the similarly named
     * code-to-connect controls.
     */
    private SeekBar mOldTemperatureSeekBar;
    private TextView mOldTvTemperature;
    private Button mOldBtnTemperatureMinus;
    private Button mOldBtnTemperaturePlus;

    //new air
    private TextView mTVDirect;//风向
    private TextView mTVSpeed;//风速
    private TextView mTVModelAuto;//自动
    private TextView mTVModelCool;//制冷
    private TextView mTVModelDrying;//除湿
    private TextView mTVModelWind;//送风
    private TextView mTVModelWarm;//制热

    /**
     * These counters are static, so every instance of this fragment shares them, and they outlive
     * a recreated fragment in the same process. Each one holds the step the next press will apply,
     * not the state now shown. For example, a countpower of 1 means the next power press switches
     * on.
     */
    private static int handDirectCount = 0;
    private static int autoDirectCount = 0;
    private static int modeCount = 0;
    private static int speedCount = 0;
    private static int countpower = 1;

    private Button mBtnAuto;
    private Button mBtnHand;
    private Button mBtnModel;
    private Button mBtnPower;
    private Button mBtnSpeed;
    /**
     * Kept so setData can rebuild the default panel after the view exists.
     */
    private View rootView;
    // 接收
    private static final String OPEN = "open";
    private static final String CLOSE = "close";
    private static final String LEARN = "air_learn";
    private LinearLayout learnLinearLayout,defaultAirLayout,newAirLayout;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter intentFilter;

    /**
     * Registers the learn receiver, makes sure a device object exists, and attaches both key lists
     * and the config from preferences. It must run before onCreateView, because initDefault reads
     * keys 0 and 1 from this device.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
        // 动态注册接收广播变量
        intentFilter = new IntentFilter();
        // 添加接收广播类型
        intentFilter.addAction("android.intent.action.AIR_LEARN_BROADCAST");
        // Registration is tied to onCreate and onDestroy, not to the view, so its lifetime matches
        // the fragment.
        broadcastManager.registerReceiver(mReceiver, intentFilter);

        if (mCurrentSelectedDevice == null){
            Toast.makeText(getActivity(), NODEVICE, Toast.LENGTH_SHORT).show();
            // The placeholder gives the key setters below, and later view setup, a device object
            // to work on.
            mCurrentSelectedDevice = new InfraredDevice();
        }
        mCurrentSelectedDevice.setKeys(ApplicationEx.mSCSSharedPreferences.getAirInfraredDevKeys());
        mCurrentSelectedDevice.setNewKeys(ApplicationEx.mSCSSharedPreferences.getNewAirInfraredDevKeys());
        // initConfig reloads this same value during view setup.
        mCurrentConfig = ApplicationEx.mSCSSharedPreferences.getAirConditionerConfig();

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    // 接收
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This writes to learnLinearLayout, which exists only after onCreateView. "open" shows
            // the learn panel, "close" hides it, and anything else is ignored.
            String name= intent.getStringExtra(LEARN);
            if (name != null && !"".equals(name)) {
                if (OPEN.equals(name)){
                    learnLinearLayout.setVisibility(View.VISIBLE);
                }
                if (CLOSE.equals(name)){
                    learnLinearLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Inflates a single layout that holds both panels. The whole root goes to initDefault because
     * the learn panel sits outside the default panel; initNew gets only its own panel. Both panels
     * are always initialised, even the hidden one, so both key lists must be loaded first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_airconditioner,container,false);
        defaultAirLayout = (LinearLayout) rootView.findViewById(R.id.bottom_air_layout);
        newAirLayout = (LinearLayout) rootView.findViewById(R.id.top_new_air_layout);
        initDefault(rootView);
        initNew(newAirLayout);
        // TYPE_CODE_TO_CONNECT shows the new panel; every other connect type shows the default
        // one. initNewView and setData repeat this same switch.
        if (mCurrentSelectedDevice.getConnectType() == InfraredDevice.TYPE_CODE_TO_CONNECT){
            newAirLayout.setVisibility(View.VISIBLE);
            defaultAirLayout.setVisibility(View.GONE);
        }else{
            newAirLayout.setVisibility(View.GONE);
            defaultAirLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Binds the code-to-connect views, reloads the config, ties each NewInfraredKey to its button
     * as a tag, attaches the shared click listener, and last restores the bar and indicators from
     * the config.
     */
    private void initNew(View view) {
        mTVDirect = (TextView) view.findViewById(R.id.tv_wind_direction_img);
        mTVSpeed = (TextView) view.findViewById(R.id.tv_wind_speed_img);
        mTVModelAuto = (TextView) view.findViewById(R.id.air_mode_auto);
        mTVModelCool = (TextView) view.findViewById(R.id.air_mode_cool);
        mTVModelDrying = (TextView) view.findViewById(R.id.air_mode_drying);
        mTVModelWind = (TextView) view.findViewById(R.id.air_mode_wind);
        mTVModelWarm = (TextView) view.findViewById(R.id.air_mode_warm);
        mBtnTemperatureMinus = (Button)view.findViewById(R.id.btn_temperature_minus);
        mBtnTemperaturePlus = (Button)view.findViewById(R.id.btn_temperature_plus);
        mBtnAuto = (Button) view.findViewById(R.id.btn_auto);
        mBtnHand = (Button) view.findViewById(R.id.btn_handle);
        mBtnModel = (Button) view.findViewById(R.id.btn_model);
        mBtnPower = (Button) view.findViewById(R.id.btn_power);
        mBtnSpeed = (Button) view.findViewById(R.id.btn_wind_speed);
        mTvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
        mTemperatureSeekBar = (SeekBar)view.findViewById(R.id.temperature_seekbar);
        initConfig();
        // The position in this resource array decides the button: 0 power, 1 mode, 2 speed, 3
        // manual direction, 4 auto direction, 5 plus, 6 minus. The array needs at least seven
        // entries.
        int[] newAir = getActivity().getResources().getIntArray(R.array.new_air_conditioners_keys);
        // A key whose value matches none of the seven entries is skipped. If two keys share a
        // value, the later one overwrites the tag. A button with no matching key keeps its
        // previous tag, which is null on a freshly inflated view.
        for (int i = 0; i < mCurrentSelectedDevice.getNewKeys().size(); i++) {
            NewInfraredKey key = mCurrentSelectedDevice.getNewKeys().get(i);
            int keyValue = key.getKeyValue();
            if (newAir[0] == keyValue) {
                mBtnPower.setTag(key);
            } else if (newAir[1] == keyValue) {
                mBtnModel.setTag(key);
            } else if (newAir[2] == keyValue) {
                mBtnSpeed.setTag(key);
            } else if (newAir[3] == keyValue) {
                mBtnHand.setTag(key);
            } else if (newAir[4] == keyValue) {
                mBtnAuto.setTag(key);
            } else if (newAir[5] == keyValue) {
                mBtnTemperaturePlus.setTag(key);
            } else if (newAir[6] == keyValue) {
                mBtnTemperatureMinus.setTag(key);
            }
        }

        // One listener serves all seven buttons and dispatches on view id. Each button also gets
        // the base class's long-click handler, built with the argument false.
        NewAirConditionerBtnListener newbtnListener = new NewAirConditionerBtnListener();
        mBtnModel.setOnClickListener(newbtnListener);
        mBtnAuto.setOnClickListener(newbtnListener);
        mBtnHand.setOnClickListener(newbtnListener);
        mBtnPower.setOnClickListener(newbtnListener);
        mBtnSpeed.setOnClickListener(newbtnListener);
        mBtnTemperatureMinus.setOnClickListener(newbtnListener);
        mBtnTemperaturePlus.setOnClickListener(newbtnListener);
        mBtnPower.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnModel.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnAuto.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnHand.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnSpeed.setOnLongClickListener(getButtonLongClickListener(false));

        mBtnTemperatureMinus.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnTemperaturePlus.setOnLongClickListener(getButtonLongClickListener(false));
        // Comes after initConfig (called at the start of this method), because it reads
        // mCurrentConfig to restore the bar, icons and the static counters.
        initnewTemperatureSeekBar();
    }

    /**
     * Binds the default panel and the learn panel. Each status text is a white label and a green
     * value, separated by two non-breaking spaces.
     */
    private void initDefault(View view) {
        learnLinearLayout = (LinearLayout) view.findViewById(R.id.air_learn_te);
        mBtnOpen = (Button)view.findViewById(R.id.btn_air_open);
        mBtnClose = (Button)view.findViewById(R.id.btn_air_close);
        mTvSwitchStatus = (TextView)view.findViewById(R.id.tv_switch_status);
        mStrClose = Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.airconditioner_status) + "</font>&nbsp;&nbsp;<font color='#00ff00'>"
                + getResources().getString(R.string.airconditioner_status_closed) + "</font>");
        mStrOpen = Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.airconditioner_status) + "</font>&nbsp;&nbsp;<font color='#00ff00'>"
                + getResources().getString(R.string.airconditioner_status_running) + "</font>");

        mOldTvTemperature = (TextView)view.findViewById(R.id.tv_old_temperature);
        mOldTemperatureSeekBar = (SeekBar)view.findViewById(R.id.temperature_old_seekbar);
        mOldBtnTemperatureMinus = (Button)view.findViewById(R.id.btn_old_temperature_minus);
        mOldBtnTemperaturePlus = (Button)view.findViewById(R.id.btn_old_temperature_plus);

        AirConditionerBtnListener btnListener = new AirConditionerBtnListener();
        mOldBtnTemperatureMinus.setOnClickListener(btnListener);
        mOldBtnTemperaturePlus.setOnClickListener(btnListener);
        mBtnOpen.setOnClickListener(btnListener);
        mBtnClose.setOnClickListener(btnListener);

        mOldBtnTemperaturePlus.setOnLongClickListener(getButtonLongClickListener(false));
        mOldBtnTemperatureMinus.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnOpen.setOnLongClickListener(getButtonLongClickListener(false));
        mBtnClose.setOnLongClickListener(getButtonLongClickListener(false));

        // initConfig must come before initTemperatureSeekBar. Setting the bar's progress can fire
        // onProgressChanged, which writes into mCurrentConfig.
        initConfig();
        initTemperatureSeekBar();
        // Key 0 is the open key and key 1 is the close key. The temperature tags set next reach
        // index 16, so the legacy list needs 17 keys, or get() throws IndexOutOfBoundsException.
        mBtnOpen.setTag(mCurrentSelectedDevice.getKeys().get(0));
        mBtnClose.setTag(mCurrentSelectedDevice.getKeys().get(1));
        setCurrentTemperatureBtnTag();
    }

    /**
     * A null device gives a null config. Otherwise the config is re-read from preferences. After
     * onCreate the device is never null, so view setup always takes the else branch.
     */
    private void initConfig() {
        if (mCurrentSelectedDevice == null){
            mCurrentConfig = null;
        }else {
            mCurrentConfig = ApplicationEx.mSCSSharedPreferences.getAirConditionerConfig();
        }
    }

    /**
     * Only switches which panel is visible for the given device. Unlike setData, it leaves keys,
     * tags and listeners untouched.
     */
    @Override
    protected void initNewView(InfraredDevice device){
        if (device.getConnectType() == InfraredDevice.TYPE_CODE_TO_CONNECT){
            newAirLayout.setVisibility(View.VISIBLE);
            defaultAirLayout.setVisibility(View.GONE);
        }else{
            newAirLayout.setVisibility(View.GONE);
            defaultAirLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null input is ignored. Replacing an existing device reloads both key lists into the new
     * object, rebuilds both panels on the current rootView (so onCreateView must already have
     * run), and shows the matching panel. If no device exists yet, the device is only stored, and
     * onCreate later loads its keys. Both paths persist the connect type.
     */
    @Override
    public void setData(InfraredDevice device) {
        if (device != null){
            if (mCurrentSelectedDevice != null) {
                mCurrentSelectedDevice = device;
                mCurrentSelectedDevice.setKeys(ApplicationEx.mSCSSharedPreferences.getAirInfraredDevKeys());
                mCurrentSelectedDevice.setNewKeys(ApplicationEx.mSCSSharedPreferences.getNewAirInfraredDevKeys());
                // Re-running the init methods looks up the views again, attaches new listener
                // objects, and reloads the config from preferences.
                initDefault(rootView);
                initNew(newAirLayout);
                if (mCurrentSelectedDevice.getConnectType() == InfraredDevice.TYPE_CODE_TO_CONNECT){
                    newAirLayout.setVisibility(View.VISIBLE);
                    defaultAirLayout.setVisibility(View.GONE);
                }else{
                    newAirLayout.setVisibility(View.GONE);
                    defaultAirLayout.setVisibility(View.VISIBLE);
                }
                ApplicationEx.mSCSSharedPreferences.setAirConnectType(mCurrentSelectedDevice.getConnectType());
            } else {
                mCurrentSelectedDevice = device;
                ApplicationEx.mSCSSharedPreferences.setAirConnectType(device.getConnectType());
            }
        }
    }

    /**
     * Stores the whole current config. Each handler calls it right after a change, so a later
     * initConfig reads the latest state.
     */
    private void saveConfig(){
        ApplicationEx.mSCSSharedPreferences.updateAirConditionerConfigByDevID(mCurrentConfig);
    }

    /**
     * Cycles each function through fixed steps held in the static counters. Every click repaints
     * the matching indicator, saves, and then sends the button's NewInfraredKey. The same key goes
     * out whichever step is reached, so the on/off, mode or speed state is tracked only here.
     */
    private class NewAirConditionerBtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Returns without changing or sending anything when the legacy key list is null or
            // empty. The new-key list is not checked at this point.
            if (mCurrentSelectedDevice.getKeys() == null || mCurrentSelectedDevice.getKeys().size() == 0) return;
            // Read before the switch, so the temperature steps start from the bar's value at click
            // time.
            int progress = mTemperatureSeekBar.getProgress();
            switch (v.getId()) {
                case R.id.btn_power:
                    // Alternates between two steps. countpower 1 switches on and shows the
                    // temperature, then stores 0; countpower 0 switches off and hides it, then
                    // stores 1.
                    switch (countpower){
                        case 0:
                            mCurrentConfig.setSwitchStatus(AirConditionerConfig.SWITCH_STATUS_CLOSE);
                            mTvTemperature.setVisibility(View.GONE);
                            countpower = 1;
                            break;
                        case 1:
                            mCurrentConfig.setSwitchStatus(AirConditionerConfig.SWITCH_STATUS_OPEN);
                            mTvTemperature.setVisibility(View.VISIBLE);
                            countpower = 0;
                            break;
                        default:
                            break;
                    }
                    saveConfig();
                    break;
                case R.id.btn_model:
                    // modeCount 0 to 4 sets air model 1 to 5 and highlights auto, cool, drying,
                    // wind or warm with the _2 icon; the others get _1. After model 5 the counter
                    // wraps to 0. For example, a saved model 3 restores modeCount 3, so the next
                    // press sets model 4.
                    switch (modeCount) {
                        case 0:
                            mCurrentConfig.setAirModel(1);
                            mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_2);
                            mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                            mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                            mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                            mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);


                            modeCount ++;
                            break;
                        case 1:
                            mCurrentConfig.setAirModel(2);
                            mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                            mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_2);
                            mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                            mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                            mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);

                            modeCount ++;
                            break;
                        case 2:
                            mCurrentConfig.setAirModel(3);
                            mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                            mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                            mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_2);
                            mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                            mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);

                            modeCount ++;
                            break;
                        case 3:
                            mCurrentConfig.setAirModel(4);
                            mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                            mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                            mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                            mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_2);
                            mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);

                            modeCount ++;
                            break;
                        case 4:
                            mCurrentConfig.setAirModel(5);
                            mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                            mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                            mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                            mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                            mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_2);

                            modeCount = 0;
                            break;
                        default:
                            break;
                    }
                    saveConfig();
                    break;
                case R.id.btn_auto:
                    // Toggles the direction value between 1 and 0; both use the dir_1 icon.
                    switch (autoDirectCount) {
                        case 0:
                            mCurrentConfig.setAirDirect(1);
                            mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_1);

                            autoDirectCount ++;
                            break;
                        case 1:
                            mCurrentConfig.setAirDirect(0);
                            mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_1);

                            autoDirectCount = 0;
                            break;
                        default:
                            break;
                    }
                    saveConfig();
                    break;
                case R.id.btn_handle:
                    // The manual cycle is 2, 3, 4, shown as dir_3, dir_2 and dir_4. autoDirectCount
                    // and handDirectCount are not reseeded from the config, so the first press after
                    // a reload starts each cycle at its first step.
                    switch (handDirectCount) {
                        case 0:
                            mCurrentConfig.setAirDirect(2);
                            mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_3);
                            handDirectCount++;
                            break;
                        case 1:
                            mCurrentConfig.setAirDirect(3);
                            mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_2);
                            handDirectCount++;
                            break;
                        case 2:
                            mCurrentConfig.setAirDirect(4);
                            mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_4);
                            handDirectCount = 0;
                            break;
                        default:
                            break;
                    }
                    saveConfig();
                    break;
                case R.id.btn_wind_speed:
                    // speedCount 0 to 3 sets speed 1 to 4, each with its own rate icon, and wraps
                    // back to 0 after speed 4.
                    switch (speedCount) {
                        case 0:
                            mCurrentConfig.setAirSpeed(1);
                            mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_1);

                            speedCount ++;
                            break;
                        case 1:
                            mCurrentConfig.setAirSpeed(2);
                            mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_2);

                            speedCount ++;
                            break;
                        case 2:
                            mCurrentConfig.setAirSpeed(3);
                            mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_3);

                            speedCount ++;
                            break;
                        case 3:
                            mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_4);
                            mCurrentConfig.setAirSpeed(4);
                            speedCount = 0;
                            break;
                        default:
                            break;
                    }
                    saveConfig();
                    break;
                case R.id.btn_temperature_minus:
                    // Stops at progress 1 (16℃). Setting the progress fires onProgressChanged,
                    // which updates the temperature before the save. For example, progress 7 (22℃)
                    // becomes 6 (21℃).
                    if (progress > REAL_SEEKBAR_MIN_PROGRESS) {
                        mTemperatureSeekBar.setProgress(progress - 1);
                        saveConfig();
                    }
                    break;
                case R.id.btn_temperature_plus:
                    // Stops at progress 15 (30℃). For example, progress 7 (22℃) becomes 8 (23℃).
                    if (progress < REAL_SEEKBAR_MAX_PROGRESS) {
                        mTemperatureSeekBar.setProgress(progress + 1);
                        saveConfig();
                    }
                    break;
                default:
                    break;
            }
            // Runs for every branch, so the button's key is sent even when a temperature step was
            // refused at a bound.
            NewInfraredKey newKey = (NewInfraredKey)v.getTag();
            doNewAction(newKey);
        }
    }

    /**
     * Handles the default panel, where each temperature step button holds the legacy key for the
     * neighbouring temperature. After each send, doAction recomputes those tags.
     */
    private class AirConditionerBtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Returns without any change or send when the legacy key list is null or empty.
            if (mCurrentSelectedDevice.getKeys() == null || mCurrentSelectedDevice.getKeys().size() == 0) return;
            int progress = mOldTemperatureSeekBar.getProgress();
            switch (v.getId()) {
                case R.id.btn_air_close:
                    // Closing stores DEFAULT_SWITCH_STATUS, while opening stores the config's own
                    // SWITCH_STATUS_OPEN constant.
                    mCurrentConfig.setSwitchStatus(DEFAULT_SWITCH_STATUS);
                    mTvSwitchStatus.setText(mStrClose);
                    saveConfig();
                    break;
                case R.id.btn_air_open:
                    mCurrentConfig.setSwitchStatus(AirConditionerConfig.SWITCH_STATUS_OPEN);
                    mTvSwitchStatus.setText(mStrOpen);
                    saveConfig();
                    break;
                case R.id.btn_old_temperature_minus:
                    if (progress > REAL_SEEKBAR_MIN_PROGRESS) {
                        mOldTemperatureSeekBar.setProgress(progress - 1);
                        saveConfig();
                    }
                    break;
                case R.id.btn_old_temperature_plus:
                    // Worked example at 22℃: the plus tag is key 9. The press moves progress from
                    // 7 to 8, sets 23℃, saves, and sends key 9 (the 23℃ key). doAction then sets
                    // the minus tag to 8 and the plus tag to 10.
                    if (progress < REAL_SEEKBAR_MAX_PROGRESS) {
                        mOldTemperatureSeekBar.setProgress(progress + 1);
                        saveConfig();
                    }
                    break;
                default:
                    break;
            }
            // The tag was set before this click, so the key sent matches the temperature just
            // reached; for open and close it is key 0 or key 1.
            InfraredDevKey key = (InfraredDevKey)v.getTag();
            doAction(key);
        }
    }

    /**
     * Refreshes the step-button tags from the current temperature before sending, so the next
     * press holds the new neighbours. An empty host uid gives a toast and sends nothing; otherwise
     * the key goes to InfraredKeyTask for ApplicationEx.host with the argument false.
     */
    private void doAction(InfraredDevKey key){
        setCurrentTemperatureBtnTag();
        if ("".equals(ApplicationEx.host.getUid())){
            Toast.makeText(this.getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
        }else{
            new InfraredDevBaseFragment.InfraredKeyTask(ApplicationEx.host, false).execute(key);
        }
    }

    /**
     * Same host check as doAction, but it hands the key to NewInfraredCommand. It leaves all tags
     * alone, because each new key is fixed to one function.
     */
    private void doNewAction(NewInfraredKey key){
        if ("".equals(ApplicationEx.host.getUid())){
            Toast.makeText(this.getActivity(), R.string.no_host_associated, Toast.LENGTH_SHORT).show();
        }else{
            new InfraredDevBaseFragment.NewInfraredCommand(ApplicationEx.host, false).execute(key);
        }
    }

    /**
     * For temperature T, the minus tag is index T-16+1 and the plus tag is index T-16+3, the keys
     * for T-1 and T+1. At 16℃ the minus index would be 1, so it is raised to 2 and the button
     * resends the 16℃ key. At 30℃ the plus index 17 is lowered to 16.
     */
    private void setCurrentTemperatureBtnTag() {
        int tagPosition = mCurrentConfig.getTemperature()-MIN_TEMPERATURE+TEMPERATURE_KEY_START_INDEX-1;
        if (tagPosition < TEMPERATURE_KEY_START_INDEX){
            tagPosition = TEMPERATURE_KEY_START_INDEX;
        }
        mOldBtnTemperatureMinus.setTag(mCurrentSelectedDevice.getKeys().get(tagPosition));
        // 温度PLUS的key为当前温度key的下一个，最大为TEMPERATURE_KEY_END_INDEX
        tagPosition = mCurrentConfig.getTemperature()-MIN_TEMPERATURE+TEMPERATURE_KEY_START_INDEX+1;
        if (tagPosition > TEMPERATURE_KEY_END_INDEX){
            tagPosition = TEMPERATURE_KEY_END_INDEX;
        }
        mOldBtnTemperaturePlus.setTag(mCurrentSelectedDevice.getKeys().get(tagPosition));
    }

    // 进度条范围为0-15
    private static final int REAL_SEEKBAR_MAX_PROGRESS = 15;
    private static final int REAL_SEEKBAR_MIN_PROGRESS = 1;
    private static final int SEEKBAR_MAX_PROGRESS = 15;
    private static final int SEEKBAR_PROGRESS_INCREMENT = 1;
    /**
     * Sets up the default-panel bar. Dragging changes the config and the label, and releasing the
     * bar saves and sends the key for the exact temperature. At the end it restores the progress
     * and the status text from the config.
     */
    private void initTemperatureSeekBar(){
        mOldTemperatureSeekBar.setMax(SEEKBAR_MAX_PROGRESS);
        mOldTemperatureSeekBar.setKeyProgressIncrement(SEEKBAR_PROGRESS_INCREMENT);
        mOldTemperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveConfig();
                // Uses index T-16+2, the key for the chosen temperature itself: 22℃ sends key 8.
                // The step buttons send neighbour tags instead. doAction then refreshes those
                // tags.
                doAction(mCurrentSelectedDevice.getKeys().get(mCurrentConfig.getTemperature() - MIN_TEMPERATURE + TEMPERATURE_KEY_START_INDEX));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            //范围在1-15之间，对应温度在16-30之间
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calling setProgress here runs this listener again with progress 1, which also
                // sets 16℃.
                if (progress < REAL_SEEKBAR_MIN_PROGRESS) {
                    mOldTemperatureSeekBar.setProgress(REAL_SEEKBAR_MIN_PROGRESS);
                    mCurrentConfig.setTemperature(MIN_TEMPERATURE);
                }else if (progress > REAL_SEEKBAR_MAX_PROGRESS){
                    mOldTemperatureSeekBar.setProgress(REAL_SEEKBAR_MAX_PROGRESS);
                    mCurrentConfig.setTemperature(MAX_TEMPERATURE);
                }else{
                    // Progress p stores p+16-1, so progress 7 stores 22℃.
                    mCurrentConfig.setTemperature(progress + MIN_TEMPERATURE - SEEKBAR_PROGRESS_INCREMENT);
                }
                mOldTvTemperature.setText(mCurrentConfig.getTemperature() + "℃ ");
            }
        });

        // The saved temperature is restored as T-16+1, so the bar shows the temperature whose keys
        // the step buttons hold.
        mOldTemperatureSeekBar.setProgress(mCurrentConfig.getTemperature() - MIN_TEMPERATURE + 1);

        // Only a closed status shows the closed text; any other stored value shows the running
        // text.
        if (mCurrentConfig.getSwitchStatus() == AirConditionerConfig.SWITCH_STATUS_CLOSE){
            mTvSwitchStatus.setText(mStrClose);
        } else {
            mTvSwitchStatus.setText(mStrOpen);
        }
    }

    /**
     * Sets up the code-to-connect bar with the same progress-to-temperature mapping. It then
     * restores the indicator icons from the config and reseeds the static speed, mode and power
     * counters, so the next press continues from the saved state.
     */
    private void initnewTemperatureSeekBar() {
        mTemperatureSeekBar.setMax(SEEKBAR_MAX_PROGRESS);
        mTemperatureSeekBar.setKeyProgressIncrement(SEEKBAR_PROGRESS_INCREMENT);
        mTemperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends whatever NewInfraredKey is tagged on the plus button, not a key chosen by
                // temperature.
                saveConfig();
                NewInfraredKey key = (NewInfraredKey) mBtnTemperaturePlus.getTag();
                doNewAction(key);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            //范围在1-15之间，对应温度在16-30之间
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Setting progress here runs this listener again with progress 1, which also sets
                // 16℃.
                if (progress < REAL_SEEKBAR_MIN_PROGRESS) {
                    mTemperatureSeekBar.setProgress(REAL_SEEKBAR_MIN_PROGRESS);
                    mCurrentConfig.setTemperature(MIN_TEMPERATURE);
                }else if (progress > REAL_SEEKBAR_MAX_PROGRESS){
                    mTemperatureSeekBar.setProgress(REAL_SEEKBAR_MAX_PROGRESS);
                    mCurrentConfig.setTemperature(MAX_TEMPERATURE);
                }else{
                    mCurrentConfig.setTemperature(progress + MIN_TEMPERATURE - SEEKBAR_PROGRESS_INCREMENT);
                }
                mTvTemperature.setText(mCurrentConfig.getTemperature() + "℃ ");
            }
        });

        // Stored temperature T gives progress T-15, the inverse of the mapping above: 22℃ gives 7.
        mTemperatureSeekBar.setProgress(mCurrentConfig.getTemperature() - MIN_TEMPERATURE + 1);

        // Saved speed k gives speedCount k, with 4 giving 0, so the next press applies speed k+1
        // or wraps to 1. For example, a saved speed of 2 sets speedCount 2, and the next press
        // sets speed 3. Any other value leaves the icon and the counter as they were.
        switch (mCurrentConfig.getAirSpeed()){
            case 1:
                mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_1);
                speedCount = 1;
                break;
            case 2:
                mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_2);
                speedCount = 2;
                break;
            case 3:
                mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_3);
                speedCount = 3;
                break;
            case 4:
                mTVSpeed.setBackgroundResource(R.drawable.ic_air_rate_4);
                speedCount = 0;
                break;
            default:
                break;
        }

        // Only the icon is restored here, using the same value-to-icon mapping as the click
        // handlers: 0 and 1 use dir_1, and 2, 3 and 4 use dir_3, dir_2 and dir_4.
        switch (mCurrentConfig.getAirDirect()){
            case 0:
                mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_1);
                break;
            case 1:
                mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_1);
                break;
            case 2:
                mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_3);
                break;
            case 3:
                mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_2);
                break;
            case 4:
                mTVDirect.setBackgroundResource(R.drawable.ic_air_dir_4);
                break;
            default:
                break;
        }

        // Saved model k gives modeCount k, with 5 giving 0, so the next press moves to the
        // following model. For example, a saved model of 4 sets modeCount 4, and the next press
        // sets model 5. Case 3 writes back the same value it read.
        switch (mCurrentConfig.getAirModel()){
            case 1:
                mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_2);
                mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);
                modeCount = 1;
                break;
            case 2:
                mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_2);
                mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);
                modeCount = 2;
                break;
            case 3:
                mCurrentConfig.setAirModel(3);
                mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_2);
                mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);
                modeCount = 3;
                break;
            case 4:
                mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_2);
                mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_1);
                modeCount = 4;
                break;
            case 5:
                mTVModelAuto.setBackgroundResource(R.drawable.ic_air_mode_auto_1);
                mTVModelCool.setBackgroundResource(R.drawable.ic_air_mode_cold_1);
                mTVModelDrying.setBackgroundResource(R.drawable.ic_air_mode_drying_1);
                mTVModelWind.setBackgroundResource(R.drawable.ic_air_mode_wind_1);
                mTVModelWarm.setBackgroundResource(R.drawable.ic_air_mode_warm_2);
                modeCount = 0;
                break;
            default:
                break;
        }
        // Closed hides the temperature and sets countpower 1, so the next press opens; open does
        // the reverse. Any other status leaves the visibility and the shared countpower unchanged.
        switch (mCurrentConfig.getSwitchStatus()){
            case AirConditionerConfig.SWITCH_STATUS_CLOSE:
                mTvTemperature.setVisibility(View.GONE);
                countpower = 1;
                break;
            case AirConditionerConfig.SWITCH_STATUS_OPEN:
                mTvTemperature.setVisibility(View.VISIBLE);
                countpower = 0;
                break;
            default:
                break;
        }


    }
}
