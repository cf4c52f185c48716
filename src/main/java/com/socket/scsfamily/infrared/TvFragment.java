/*
 * Shows an infrared remote keypad for a set-top box and chooses between a smart keypad and a
 * default keypad based on the selected device's connect type. onCreate registers a learn-mode
 * receiver, makes sure a device object exists, and loads both saved key lists from shared
 * preferences onto it. onCreateView (and later setData) builds both keypads, attaches one saved
 * key to each button as its tag, and then shows only the keypad that matches the connect type.
 * mCurrentSelectedDevice and the layout fields are shared by all of these steps. Because of that,
 * onCreate must run before any keypad is built, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.socket.scsfamily.infrared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.R;
import com.socket.scsfamily.infrared.entity.InfraredDevKey;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.infrared.entity.NewInfraredKey;

/**
 * 电视机顶盒控制遥控界面
 */
public class TvFragment extends InfraredDevBaseFragment implements IInfraredView {
    /**
     * 未绑定电视机顶盒设备
     */
    private final static String NODEVICE = "未绑定电视机顶盒设备...";
    /**
     * Name of the string extra read from each learn broadcast; OPEN, CLOSE and OPENTV are the only
     * values of that extra that change the screen.
     */
    private static final String LEARN = "learn";
    private static final String OPEN = "open";
    private static final String CLOSE = "close";
    /**
     * Unlike OPEN, this value shows the learn strip and the diaphragm overlay but leaves mTvArea
     * as it is.
     */
    private static final String OPENTV = "tv_open";
    /**
     * Set once in onCreateView. newTvLinearLayout also serves as the container that initSetTopBox
     * inflates the smart keypad into. learnLinearLayout is shown and hidden only by mReceiver.
     */
    private LinearLayout newTvLinearLayout, defaultTvLinearLayout, learnLinearLayout;//智能机顶盒和默认机顶盒
    private View rootView;
    /**
     * Made visible only by the tv_open broadcast and hidden again by close.
     */
    private RelativeLayout mDiaphragmLayout;
    /**
     * Hidden by the open broadcast and restored by close.
     */
    private RelativeLayout mTvArea;
    /**
     * Runs before onCreateView, so the key lists set here are already on the device when the
     * keypads are tagged. Any device id saved here is also what later code reads back from
     * preferences.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The matching unregisterReceiver call is in onDestroy, so the registration lasts for the
        // fragment's whole life, not just while its view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LEARN_BROADCAST");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
        // With no device selected, the user is told through a toast, and a fresh InfraredDevice
        // takes its place so the calls below and the keypad setup have an object to work on.
        if (mCurrentSelectedDevice == null) {
            Toast.makeText(getActivity(), NODEVICE, Toast.LENGTH_SHORT).show();
            mCurrentSelectedDevice = new InfraredDevice();
        }
        // Saves the id of the current device, which may be the placeholder's id, before the key
        // lists are loaded.
        ApplicationEx.mSCSSharedPreferences.setInfraredDeviceID(mCurrentSelectedDevice.getDeviceID());
        // Both lists come from preferences, not from the device passed in. initDefault reads the
        // plain list and initSetTopBox reads the new list.
        mCurrentSelectedDevice.setKeys(ApplicationEx.mSCSSharedPreferences
                .getTvInfraredDevKeys());
        mCurrentSelectedDevice.setNewKeys(ApplicationEx.mSCSSharedPreferences.getNewTvInfraredDevKeys()
        );
    }

    /**
     * Builds both keypads every time, so switching the connect type later only needs a visibility
     * change. All view fields must be set here before initNewView, setData or mReceiver touch
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);
        newTvLinearLayout = (LinearLayout) rootView.findViewById(R.id.new_tv_ly);
        defaultTvLinearLayout = (LinearLayout) rootView.findViewById(R.id.tv_ly);
        learnLinearLayout = (LinearLayout)rootView.findViewById(R.id.tv_learn_te);
        mDiaphragmLayout = (RelativeLayout) rootView.findViewById(R.id.new_tv_diaphragm);
        mTvArea = (RelativeLayout) rootView.findViewById(R.id.tv_area);
        // Runs before initDefault. It inflates the smart keypad into newTvLinearLayout, which is
        // already part of rootView at this point.
        initSetTopBox(newTvLinearLayout);
        initDefault(rootView);
        // Exactly one keypad is visible: TYPE_CODE_TO_CONNECT selects the smart keypad, and every
        // other connect type falls back to the default one.
        switch (mCurrentSelectedDevice.getConnectType()) {
            case InfraredDevice.TYPE_CODE_TO_CONNECT:
                newTvLinearLayout.setVisibility(View.VISIBLE);
                defaultTvLinearLayout.setVisibility(View.GONE);
                break;

            default:
                newTvLinearLayout.setVisibility(View.GONE);
                defaultTvLinearLayout.setVisibility(View.VISIBLE);
                break;
        }
        return rootView;
    }



    /**
     * Tags each default-keypad button with the saved InfraredDevKey whose value matches that
     * button's slot in default_settop_box_keys. It then gives all 29 buttons the shared click and
     * long-click listeners from the base class.
     */
    private void initDefault(View parentView) {
        Button btnTvAv = parentView.findViewById(R.id.btn_standby);// 待机键
        Button btnTvZero = parentView.findViewById(R.id.btn_zero);// 零
        Button btnTvOpen = parentView.findViewById(R.id.btn_open);//开启键
        Button btnTvOne = parentView.findViewById(R.id.btn_one);// 一
        Button btnTvTwo = parentView.findViewById(R.id.btn_two);// 二
        Button btnTvThree = parentView.findViewById(R.id.btn_three);// 三
        Button btnTvFour = parentView.findViewById(R.id.btn_four);// 四
        Button btnTvFive = parentView.findViewById(R.id.btn_five);// 五
        Button btnTvSix = parentView.findViewById(R.id.btn_six);// 六
        Button btnTvSeven = parentView.findViewById(R.id.btn_seven);// 七
        Button btnTvEight = parentView.findViewById(R.id.btn_eight);// 八
        Button btnTvNine = parentView.findViewById(R.id.btn_nine);// 九
        Button btnTVPower = parentView.findViewById(R.id.key_tv_power_btn);// 待机
        Button btnPageUp = parentView.findViewById(R.id.key_pageup_btn);// 上一页
        Button btnPageDown = parentView.findViewById(R.id.key_pagedown_btn);// 下一页
        Button btnVolumeplus = parentView.findViewById(R.id.key_volume_plus1_btn);// 音量加
        Button btnVolumeMinus = parentView.findViewById(R.id.key_volume_minus1_btn);// 音量减
        Button btnHomepage = parentView.findViewById(R.id.key_homepage_btn);// 首页
        Button btnSearch = parentView.findViewById(R.id.key_search_btn);// 搜索
        Button btnMute = parentView.findViewById(R.id.key_mute1_btn);// 静音
        Button btnMenu = parentView.findViewById(R.id.key_menu1_btn);// 菜单
        Button btnBack = parentView.findViewById(R.id.key_back1_btn);// 返回
        Button btnChannelPlus = parentView.findViewById(R.id.key_channel_plus_btn);// 频道+
        Button btnChannelMinus = parentView.findViewById(R.id.key_channel_minus_btn);// 频道-
        Button btnOK = parentView.findViewById(R.id.key_ok);//确定
        Button btnUp = parentView.findViewById(R.id.key_up);//上
        Button btnDown = parentView.findViewById(R.id.key_down);//下
        Button btnLeft = parentView.findViewById(R.id.key_left);//左
        Button btnRight = parentView.findViewById(R.id.key_right);//右

        // Slot order in this array is fixed by the if-chain below: index 0 is standby, 1 open, 2
        // zero, and so on through 28 search.
        int[] keyNum = getActivity().getResources().getIntArray(
                R.array.default_settop_box_keys);

        // Uses element i of the plain key list for each array slot, so that list must hold at
        // least keyNum.length keys or get(i) throws. Any extra keys beyond that length are never
        // looked at.
        for (int i = 0; i < keyNum.length; i++) {
            InfraredDevKey key = mCurrentSelectedDevice
                    .getKeys().get(i);
            int keyValue = key.getKeyValue();
            // Each key is compared against the slots in array order and tagged onto only the first
            // button whose slot matches. A key that matches no slot leaves every button untouched,
            // and a button that no key matches keeps a null tag.
            if (keyNum[0] == keyValue) {
                btnTvAv.setTag(key);
            } else if (keyNum[1] == keyValue) {
                btnTvOpen.setTag(key);
            } else if (keyNum[2] == keyValue) {
                btnTvZero.setTag(key);
            } else if (keyNum[3] == keyValue) {
                btnTvOne.setTag(key);
            } else if (keyNum[4] == keyValue) {
                btnTvTwo.setTag(key);
            } else if (keyNum[5] == keyValue) {
                btnTvThree.setTag(key);
            } else if (keyNum[6] == keyValue) {
                btnTvFour.setTag(key);
            } else if (keyNum[7] == keyValue) {
                btnTvFive.setTag(key);
            } else if (keyNum[8] == keyValue) {
                btnTvSix.setTag(key);
            } else if (keyNum[9] == keyValue) {
                btnTvSeven.setTag(key);
            } else if (keyNum[10] == keyValue) {
                btnTvEight.setTag(key);
            } else if (keyNum[11] == keyValue) {
                btnTvNine.setTag(key);
            } else if (keyNum[12] == keyValue) {
                btnTVPower.setTag(key);
            } else if (keyNum[13] == keyValue) {
                btnPageUp.setTag(key);
            } else if (keyNum[14] == keyValue) {
                btnPageDown.setTag(key);
            } else if (keyNum[15] == keyValue) {
                btnVolumeplus.setTag(key);
            } else if (keyNum[16] == keyValue) {
                btnVolumeMinus.setTag(key);
            } else if (keyNum[17] == keyValue + 5) {
                btnOK.setTag(key);
            } else if (keyNum[18] == keyValue + 5) {
                btnUp.setTag(key);
            } else if (keyNum[19] == keyValue + 5) {
                btnDown.setTag(key);
            } else if (keyNum[20] == keyValue + 5) {
                btnLeft.setTag(key);
            } else if (keyNum[21] == keyValue + 5) {
                btnRight.setTag(key);
            } else if (keyNum[22] == keyValue) {
                btnMute.setTag(key);
            } else if (keyNum[23] == keyValue) {
                btnMenu.setTag(key);
            } else if (keyNum[24] == keyValue) {
                btnBack.setTag(key);
            } else if (keyNum[25] == keyValue) {
                btnChannelPlus.setTag(key);
            } else if (keyNum[26] == keyValue) {
                btnChannelMinus.setTag(key);
            } else if (keyNum[27] == keyValue) {
                btnHomepage.setTag(key);
            } else if (keyNum[28] == keyValue) {
                btnSearch.setTag(key);
            }

        }

        // Every button gets its listener from the same base-class factory. The tag set above is
        // the only per-button data attached here.
        btnTvAv.setOnClickListener(getButtonClickListener());// 待机键
        btnTvZero.setOnClickListener(getButtonClickListener());// 零
        btnTvOpen.setOnClickListener(getButtonClickListener());//开启键
        btnTvOne.setOnClickListener(getButtonClickListener());// 一
        btnTvTwo.setOnClickListener(getButtonClickListener());// 二
        btnTvThree.setOnClickListener(getButtonClickListener());// 三
        btnTvFour.setOnClickListener(getButtonClickListener());// 四
        btnTvFive.setOnClickListener(getButtonClickListener());// 五
        btnTvSix.setOnClickListener(getButtonClickListener());// 六
        btnTvSeven.setOnClickListener(getButtonClickListener());// 七
        btnTvEight.setOnClickListener(getButtonClickListener());// 八
        btnTvNine.setOnClickListener(getButtonClickListener());// 九
        btnTVPower.setOnClickListener(getButtonClickListener());// 待机
        btnPageUp.setOnClickListener(getButtonClickListener());// 上一页
        btnPageDown.setOnClickListener(getButtonClickListener());// 下一页
        btnVolumeplus.setOnClickListener(getButtonClickListener());// 音量加
        btnVolumeMinus.setOnClickListener(getButtonClickListener());// 音量减
        btnHomepage.setOnClickListener(getButtonClickListener());//首页
        btnSearch.setOnClickListener(getButtonClickListener());//搜索
        btnMute.setOnClickListener(getButtonClickListener());// 静音
        btnMenu.setOnClickListener(getButtonClickListener());// 菜单
        btnBack.setOnClickListener(getButtonClickListener());// 返回
        btnChannelPlus.setOnClickListener(getButtonClickListener());// 频道+
        btnChannelMinus.setOnClickListener(getButtonClickListener());// 频道-
        btnUp.setOnClickListener(getButtonClickListener());//上
        btnDown.setOnClickListener(getButtonClickListener());//下
        btnLeft.setOnClickListener(getButtonClickListener());//左
        btnRight.setOnClickListener(getButtonClickListener());//右
        btnOK.setOnClickListener(getButtonClickListener());//确定

        // All default buttons pass false to the long-click factory, the same argument used for the
        // smart keypad.
        btnTvAv.setOnLongClickListener(getButtonLongClickListener(false));// 待机键
        btnTvZero.setOnLongClickListener(getButtonLongClickListener(false));// 零
        btnTvOpen.setOnLongClickListener(getButtonLongClickListener(false));//开启键
        btnTvOne.setOnLongClickListener(getButtonLongClickListener(false));// 一
        btnTvTwo.setOnLongClickListener(getButtonLongClickListener(false));// 二
        btnTvThree.setOnLongClickListener(getButtonLongClickListener(false));// 三
        btnTvFour.setOnLongClickListener(getButtonLongClickListener(false));// 四
        btnTvFive.setOnLongClickListener(getButtonLongClickListener(false));// 五
        btnTvSix.setOnLongClickListener(getButtonLongClickListener(false));// 六
        btnTvSeven.setOnLongClickListener(getButtonLongClickListener(false));// 七
        btnTvEight.setOnLongClickListener(getButtonLongClickListener(false));// 八
        btnTvNine.setOnLongClickListener(getButtonLongClickListener(false));// 九
        btnTVPower.setOnLongClickListener(getButtonLongClickListener(false));// 待机
        btnPageUp.setOnLongClickListener(getButtonLongClickListener(false));// 上一页
        btnPageDown.setOnLongClickListener(getButtonLongClickListener(false));// 下一页
        btnVolumeplus.setOnLongClickListener(getButtonLongClickListener(false));// 音量加
        btnVolumeMinus.setOnLongClickListener(getButtonLongClickListener(false));// 音量减
        btnHomepage.setOnLongClickListener(getButtonLongClickListener(false));//首页
        btnSearch.setOnLongClickListener(getButtonLongClickListener(false));//搜索
        btnMute.setOnLongClickListener(getButtonLongClickListener(false));// 静音
        btnMenu.setOnLongClickListener(getButtonLongClickListener(false));// 菜单
        btnBack.setOnLongClickListener(getButtonLongClickListener(false));// 返回
        btnChannelPlus.setOnLongClickListener(getButtonLongClickListener(false));// 频道+
        btnChannelMinus.setOnLongClickListener(getButtonLongClickListener(false));// 频道-
        btnOK.setOnLongClickListener(getButtonLongClickListener(false));//确定
        btnUp.setOnLongClickListener(getButtonLongClickListener(false));//上
        btnDown.setOnLongClickListener(getButtonLongClickListener(false));//下
        btnLeft.setOnLongClickListener(getButtonLongClickListener(false));//左
        btnRight.setOnLongClickListener(getButtonLongClickListener(false));//右

    }

    /**
     * 智能机顶盒遥控器
     */
    private void initSetTopBox(View view) {
        //初始化智能机顶盒
        View parentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_new_tv, (ViewGroup) view);

        // inflate with a non-null root attaches the new layout to that root and returns the root.
        // So parentView is the container itself, and these lookups search only the smart keypad
        // just added.
        Button btnQulite = parentView.findViewById(R.id.btn_tv_qulite);
        Button btnAv = parentView.findViewById(R.id.btn_tv_av);
        Button btnOpen = parentView.findViewById(R.id.btn_tv_open);
        Button btnStandby = parentView.findViewById(R.id.btn_settopbox_standby);//待机
        Button btnGuide = parentView.findViewById(R.id.btn_settopbox_guide);
        Button btnOne = parentView.findViewById(R.id.btn_settopbox_one);//一
        Button btnTwo = parentView.findViewById(R.id.btn_settopbox_two);//二
        Button btnThree = parentView.findViewById(R.id.btn_settopbox_three);//三
        Button btnFour = parentView.findViewById(R.id.btn_settopbox_four);//四
        Button btnFive = parentView.findViewById(R.id.btn_settopbox_five);//五
        Button btnSix = parentView.findViewById(R.id.btn_settopbox_six);//六
        Button btnSeven = parentView.findViewById(R.id.btn_settopbox_seven);//七
        Button btnEight = parentView.findViewById(R.id.btn_settopbox_eight);//八
        Button btnNine = parentView.findViewById(R.id.btn_settopbox_nine);//九
        Button btnMenu = parentView.findViewById(R.id.btn_settopbox_menu);//菜单
        Button btnZero = parentView.findViewById(R.id.btn_settopbox_zero);//零
        Button btnBack = parentView.findViewById(R.id.btn_settopbox_back);//返回
        Button btnVolPlus = parentView.findViewById(R.id.key_volume_plus_btn);//音量+
        Button btnVolMinus = parentView.findViewById(R.id.key_volume_minus_btn);//音量-
        Button btnChannelPlus = parentView.findViewById(R.id.key_channel_plus_btn);//频道+
        Button btnChannelMinus = parentView.findViewById(R.id.key_channel_minus_btn);//频道-
        Button btnOk = parentView.findViewById(R.id.key_ok);//确定
        Button btnUp = parentView.findViewById(R.id.key_up);//上
        Button btnDown = parentView.findViewById(R.id.key_down);//下
        Button btnLeft = parentView.findViewById(R.id.key_left);//左
        Button btnRight = parentView.findViewById(R.id.key_right);//右

        // Slot order for the smart keypad comes from this separate array: index 0 is the first
        // button below, then av, open, standby, the digits, guide, zero, back, OK, the arrows,
        // volume, channel and menu at 25.
        int[] keyNum = getActivity().getResources().getIntArray(
                R.array.new_zhineng_set_top_box);

        // Walks the new key list in step with the array, so that list needs at least as many
        // entries as new_zhineng_set_top_box or get(i) throws.
        for (int i = 0; i < keyNum.length; i++) {
            NewInfraredKey key = mCurrentSelectedDevice
                    .getNewKeys().get(i);
            int keyValue = key.getKeyValue();
            // Unlike initDefault, every slot here, arrows and OK included, is compared with the
            // key value directly, with no offset. Again only the first matching button gets the
            // key.
            if (keyNum[0] == keyValue) {
                btnQulite.setTag(key);
            } else if (keyNum[1] == keyValue) {
                btnAv.setTag(key);
            } else if (keyNum[2] == keyValue) {
                btnOpen.setTag(key);
            } else if (keyNum[3] == keyValue) {
                btnStandby.setTag(key);
            } else if (keyNum[4] == keyValue) {
                btnOne.setTag(key);
            } else if (keyNum[5] == keyValue) {
                btnTwo.setTag(key);
            } else if (keyNum[6] == keyValue) {
                btnThree.setTag(key);
            } else if (keyNum[7] == keyValue) {
                btnFour.setTag(key);
            } else if (keyNum[8] == keyValue) {
                btnFive.setTag(key);
            } else if (keyNum[9] == keyValue) {
                btnSix.setTag(key);
            } else if (keyNum[10] == keyValue) {
                btnSeven.setTag(key);
            } else if (keyNum[11] == keyValue) {
                btnEight.setTag(key);
            } else if (keyNum[12] == keyValue) {
                btnNine.setTag(key);
            } else if (keyNum[13] == keyValue) {
                btnGuide.setTag(key);
            } else if (keyNum[14] == keyValue) {
                btnZero.setTag(key);
            } else if (keyNum[15] == keyValue) {
                btnBack.setTag(key);
            } else if (keyNum[16] == keyValue) {
                btnOk.setTag(key);
            } else if (    keyNum[17] == keyValue) {
                btnUp.setTag(key);
            } else if (keyNum[18] == keyValue) {
                btnLeft.setTag(key);
            }else if (keyNum[19] == keyValue) {
                btnRight.setTag(key);
            } else if (keyNum[20] == keyValue) {
                btnDown.setTag(key);
            }else if (keyNum[21] == keyValue) {
                btnVolPlus.setTag(key);
            } else if (keyNum[22] == keyValue) {
                btnVolMinus.setTag(key);
            } else if (keyNum[23] == keyValue) {
                btnChannelPlus.setTag(key);
            }else if (keyNum[24] == keyValue) {
                btnChannelMinus.setTag(key);
            }else if (keyNum[25] == keyValue) {
                btnMenu.setTag(key);
            }
        }

        // All 26 smart-keypad buttons share the base-class click handler, and their tags carry the
        // matched NewInfraredKey.
        btnQulite.setOnClickListener(getButtonClickListener());
        btnAv.setOnClickListener(getButtonClickListener());
        btnOpen.setOnClickListener(getButtonClickListener());
        btnStandby.setOnClickListener(getButtonClickListener());
        btnGuide.setOnClickListener(getButtonClickListener());
        btnOne.setOnClickListener(getButtonClickListener());//一
        btnTwo.setOnClickListener(getButtonClickListener());//二
        btnThree.setOnClickListener(getButtonClickListener());//三
        btnFour.setOnClickListener(getButtonClickListener());//四
        btnFive.setOnClickListener(getButtonClickListener());//五
        btnSix.setOnClickListener(getButtonClickListener());//六
        btnSeven.setOnClickListener(getButtonClickListener());//七
        btnEight.setOnClickListener(getButtonClickListener());//八
        btnNine.setOnClickListener(getButtonClickListener());//九
        btnMenu.setOnClickListener(getButtonClickListener());//菜单
        btnZero.setOnClickListener(getButtonClickListener());//零
        btnBack.setOnClickListener(getButtonClickListener());//返回
        btnVolPlus.setOnClickListener(getButtonClickListener());//音量+
        btnVolMinus.setOnClickListener(getButtonClickListener());//音量-
        btnChannelPlus.setOnClickListener(getButtonClickListener());//频道+
        btnChannelMinus.setOnClickListener(getButtonClickListener());//频道-
        btnOk.setOnClickListener(getButtonClickListener());//确定
        btnUp.setOnClickListener(getButtonClickListener());//上
        btnDown.setOnClickListener(getButtonClickListener());//下
        btnLeft.setOnClickListener(getButtonClickListener());//左
        btnRight.setOnClickListener(getButtonClickListener());//右

        btnQulite.setOnLongClickListener(getButtonLongClickListener(false));
        btnAv.setOnLongClickListener(getButtonLongClickListener(false));
        btnOpen.setOnLongClickListener(getButtonLongClickListener(false));
        btnStandby.setOnLongClickListener(getButtonLongClickListener(false));
        btnGuide.setOnLongClickListener(getButtonLongClickListener(false));
        btnOne.setOnLongClickListener(getButtonLongClickListener(false));//一
        btnTwo.setOnLongClickListener(getButtonLongClickListener(false));//二
        btnThree.setOnLongClickListener(getButtonLongClickListener(false));//三
        btnFour.setOnLongClickListener(getButtonLongClickListener(false));//四
        btnFive.setOnLongClickListener(getButtonLongClickListener(false));//五
        btnSix.setOnLongClickListener(getButtonLongClickListener(false));//六
        btnSeven.setOnLongClickListener(getButtonLongClickListener(false));//七
        btnEight.setOnLongClickListener(getButtonLongClickListener(false));//八
        btnNine.setOnLongClickListener(getButtonLongClickListener(false));//九
        btnMenu.setOnLongClickListener(getButtonLongClickListener(false));//菜单
        btnZero.setOnLongClickListener(getButtonLongClickListener(false));//零
        btnBack.setOnLongClickListener(getButtonLongClickListener(false));//返回
        btnVolPlus.setOnLongClickListener(getButtonLongClickListener(false));//音量+
        btnVolMinus.setOnLongClickListener(getButtonLongClickListener(false));//音量-
        btnChannelPlus.setOnLongClickListener(getButtonLongClickListener(false));//频道+
        btnChannelMinus.setOnLongClickListener(getButtonLongClickListener(false));//频道-
        btnOk.setOnLongClickListener(getButtonLongClickListener(false));//确定
        btnUp.setOnLongClickListener(getButtonLongClickListener(false));//上
        btnDown.setOnLongClickListener(getButtonLongClickListener(false));//下
        btnLeft.setOnLongClickListener(getButtonLongClickListener(false));//左
        btnRight.setOnLongClickListener(getButtonLongClickListener(false));//右
    }

    /**
     * Unregisters the receiver registered in onCreate. This pairs with onCreate rather than with
     * onDestroyView, so broadcasts can still reach mReceiver while the view is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Switches the visible keypad for the given device. It uses fields set in onCreateView, so it
     * must only be called after the view exists.
     */
    @Override
    protected void initNewView(InfraredDevice device) {
        if (device.getConnectType() == InfraredDevice.TYPE_CODE_TO_CONNECT) {
            newTvLinearLayout.setVisibility(View.VISIBLE);
            defaultTvLinearLayout.setVisibility(View.GONE);
            // The device name is saved only for the smart connect type.
            ApplicationEx.mSCSSharedPreferences.setTvDeviceName(device.getDeviceName());
        } else {
            newTvLinearLayout.setVisibility(View.GONE);
            defaultTvLinearLayout.setVisibility(View.VISIBLE);
            // Any other connect type clears the saved name to an empty string.
            ApplicationEx.mSCSSharedPreferences.setTvDeviceName("");
        }

    }

    /**
     * Replaces the current device. If a device was already set, it also rebuilds both keypads and
     * saves the new connect type; if not, it only stores the device and its connect type.
     */
    @Override
    public void setData(InfraredDevice device) {
        // A null device is ignored, so the previous device and views stay as they were.
        if (device != null) {
            // This branch uses the view fields, so when a current device exists the fragment's
            // view must already have been created.
            if (mCurrentSelectedDevice != null) {
                mCurrentSelectedDevice = device;
                // The device passed in gets both key lists from preferences, replacing whatever
                // lists it arrived with. The device id is not written back here as it is in
                // onCreate.
                mCurrentSelectedDevice.setKeys(ApplicationEx.mSCSSharedPreferences
                        .getTvInfraredDevKeys());
                mCurrentSelectedDevice.setNewKeys(ApplicationEx.mSCSSharedPreferences.getNewTvInfraredDevKeys()
                );
                // Both layouts are re-tagged against the newly loaded key lists before the
                // visibility switch below. The smart keypad is emptied first, as initSetTopBox
                // inflates a new one into it.
                newTvLinearLayout.removeAllViews();
                initSetTopBox(newTvLinearLayout);
                initDefault(rootView);
                switch (mCurrentSelectedDevice.getConnectType()) {
                    case InfraredDevice.TYPE_CODE_TO_CONNECT:
                        newTvLinearLayout.setVisibility(View.VISIBLE);
                        defaultTvLinearLayout.setVisibility(View.GONE);
                        break;

                    default:
                        newTvLinearLayout.setVisibility(View.GONE);
                        defaultTvLinearLayout.setVisibility(View.VISIBLE);
                        break;
                }
                // Saved after the views are switched, using the replaced device's connect type.
                ApplicationEx.mSCSSharedPreferences.setTvConnectType(mCurrentSelectedDevice.getConnectType());
            } else {
                // With no device set yet, no views are touched here. The keypads are built later
                // from this device in onCreateView.
                mCurrentSelectedDevice = device;
                ApplicationEx.mSCSSharedPreferences.setTvConnectType(device.getConnectType());
            }
        }

    }
    /**
     * Switches between normal keypad display and learn mode according to the learn extra. The
     * three values are distinct, so at most one of the checks below acts on a given broadcast.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra(LEARN);
            // Broadcasts with no learn extra, or an empty one, change nothing.
            if (name == null || "".equals(name)) {
                return;
            }
            // Hides the whole remote area and shows the learn strip in its place.
            if (OPEN.equals(name)) {
                mTvArea.setVisibility(View.GONE);
                learnLinearLayout.setVisibility(View.VISIBLE);
            }
            // Ends learn mode from either entry path: it hides the learn strip, brings back
            // mTvArea if open hid it, and removes the diaphragm if tv_open showed it.
            if (CLOSE.equals(name)) {
                learnLinearLayout.setVisibility(View.GONE);
                if (mTvArea.getVisibility() == View.GONE) {
                    mTvArea.setVisibility(View.VISIBLE);
                }
                if(mDiaphragmLayout.getVisibility() == View.VISIBLE){
                    mDiaphragmLayout.setVisibility(View.GONE);
                }
            }
            // Shows the learn strip and the diaphragm on top of the keypad without hiding mTvArea.
            // A later close undoes both.
            if (OPENTV.equals(name)) {
                learnLinearLayout.setVisibility(View.VISIBLE);
                mDiaphragmLayout.setVisibility(View.VISIBLE);
            }
        }
    };
}
