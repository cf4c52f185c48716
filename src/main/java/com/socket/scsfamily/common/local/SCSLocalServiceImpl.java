/*
 * Singleton implementation of the local service that forwards wireless device reads and writes to
 * a shared SqlHelp instance. getInstance must receive a non-null Context before any data method
 * runs, because only that call sets mSqlHelp. closeService closes the database and clears the
 * singleton, so the next getInstance builds a fresh instance that again needs a Context.
 */
package com.socket.scsfamily.common.local;

import android.content.Context;
import android.util.Log;

import com.socket.scsfamily.scene.entity.SceneDevice;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.util.List;

public class SCSLocalServiceImpl implements ISCSLocalService {
	private static SCSLocalServiceImpl mService;
	private static boolean mIsFirstInit = false;
	private Context mContext;
	private SqlHelp mSqlHelp;
	
	
	
	

	

	/**
	 * A null context returns the current instance unchanged, with whatever context and SqlHelp it
	 * already holds. A non-null one replaces both on every call.
	 */
	public static ISCSLocalService getInstance(Context context) {
		if (null == mService) {
			mService = new SCSLocalServiceImpl();
		}

		if (null == context) {
			return mService;
		} 
		mService.mContext = context;
		mService.mSqlHelp = SqlHelp.getInstance(context);
		
		return mService;
	}


	
	
	
	private SCSLocalServiceImpl() {
	}

	@Override
	public void closeService() {
		mContext = null;
		mSqlHelp.closeDB();
		mSqlHelp = null;
		mService = null;
	}
	
	////////////////WirelessDevice Start////////////////
	
	
	
/////////////////////////////灯/////////////////////////////////

	@Override
	public List<WirelessDevice> selectLampDevices() {
		
		return mSqlHelp.selectLampDevice();
	}

/////////////////////////////窗帘/////////////////////////////
	
	@Override
	public WirelessDevice selectCurtainDevice() {
		return mSqlHelp.selectCurtainDevice();
	}
	
/////////////////////////////所有设备/////////////////////////////	
	
	@Override
	public List<WirelessDevice> allWirelessDevices() {
		
		return mSqlHelp.selectAllWirelessDevices();
	}
	
	
	@Override
	public void deleteWirelessDevice(WirelessDevice device) {
		
		mSqlHelp.deleteWirelessDevice(device);
	}
	
	@Override
	public boolean isExistWirelessDevName(String name) {
		
		return mSqlHelp.isExistWirelessDevName(name);
	}

	@Override
	public void addWirelessDevices(List<WirelessDevice> deviceList) {
		mSqlHelp.addWirelessDevices(deviceList);
	}
	
	
	@Override
	public void addWirelessDevice(WirelessDevice device) {
		mSqlHelp.addWirelessDevice(device);
	}
	
	@Override
	public int updateWirelessDevice(WirelessDevice device) {
		// A null device or one whose deviceID is -1 is rejected without touching the database, and
		// 0 is returned as the count of changed rows.
		if (null == device || device.getDeviceID() == -1) {
			return RESULT_UPDATE_DELETE_FAILED;
		}
		
		Log.d("SCSLocalServiceImpl", "updateWirelessDevice: ");
		return mSqlHelp.updateWirelessDevice(device);
		
	}
	
	@Override
	public void deleteWirelessDevices() {
		// Uses the no-argument SqlHelp.deleteWirelessDevice, which differs from the single-device
		// overload used by deleteWirelessDevice(device).
		mSqlHelp.deleteWirelessDevice();
	}
	
	////////////////WirelessDevice End//////////////////////////
	

	////////////////SceneDevice Start//////////////////////////

	@Override
	public List<SceneDevice> selectSceneDevices(int sceneID) {
		return null;
	}

	@Override
	public SceneDevice addSceneDevice(SceneDevice sceneDevice) {
		return null;
		
	}
	
	@Override
	public List<SceneDevice> addSceneDevices(List<SceneDevice> sceneDevices, int sceneID, int addOrderId) {
		return null;
	}
	
	@Override
	public int updateSceneDevice(SceneDevice sceneDevice) {
		return RESULT_UPDATE_DELETE_FAILED;
	}

	@Override
	public int deleteSceneDevice(int sceneDeviceID) {
		return RESULT_UPDATE_DELETE_FAILED;
	}
	
	@Override
	public void deleteSceneDevices() {
	}

	////////////////SceneDevice End//////////////////////////

	/**
	 * 更新无线设备
	 */
	@Override
	public void myUpdateWirelessDevice(WirelessDevice wirelessDevice) {
		
		// Unlike updateWirelessDevice, this performs no null or -1 check first and returns no row
		// count.
		this.mSqlHelp.myUpdateWirelessDevice(wirelessDevice);
	}
}
