/*
 * Singleton wrapper over two private Android SharedPreferences files. scs_sp holds setup flags,
 * host credentials, device IDs and fixed key codes; scs_status_sp holds device state such as the
 * TV and air conditioner names, air conditioner settings and lock status. Every setter writes with
 * commit and returns its success flag, and every getter returns a fixed default when its key is
 * absent. getInstance must first be called with a non-null Context before either file is opened.
 * The air conditioner status keys are read together into an AirConditionerConfig and written
 * together from one.
 */
package com.socket.scsfamily.common.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevKey;
import com.socket.scsfamily.infrared.entity.NewInfraredKey;

import java.util.ArrayList;
import java.util.List;

public class SCSSharedPreferencesManager {
	
	private SharedPreferences mLocalSP;
	
	private SharedPreferences mLocalStatusSP;
	
	/**
	 * Static and shared by all callers; a later non-null context replaces it, but a file already
	 * opened stays bound to the context it was opened with.
	 */
	private static Context mContext;
	
	private static SCSSharedPreferencesManager mSCSSharedPreferences;
	
	public static SCSSharedPreferencesManager getInstance(Context appContext) {
		if (null == mSCSSharedPreferences) {
			mSCSSharedPreferences = new SCSSharedPreferencesManager();
		}
		
		// A null argument keeps the previous context, so once it is set, later callers may pass
		// null.
		if(null != appContext) {
			mContext = appContext;
		}
		
		return mSCSSharedPreferences;
	}
	
	public SharedPreferences getSP() {
		// Opened lazily on first use and then cached; mContext must already be non-null at that
		// moment.
		if (null == mLocalSP) {
			mLocalSP = mContext.getSharedPreferences("scs_sp", Context.MODE_PRIVATE);
		}
		
		return mLocalSP;
	}
	
	public SharedPreferences getStatusSP() {
		if (null == mLocalStatusSP) {
			// The same lazy caching as getSP, applied to the separate status file.
			mLocalStatusSP = mContext.getSharedPreferences("scs_status_sp", Context.MODE_PRIVATE);
		}
		
		return mLocalStatusSP;
	}
	
	private SCSSharedPreferencesManager() {
	}
	
	public boolean setIsFirst(boolean first) {
		// commit writes synchronously and returns false if the write fails.
		return getSP().edit().putBoolean("first", first).commit();
	}
	
	public boolean getIsFirst() {
		// Defaults to true, so this reads true until setIsFirst(false) has been committed.
		return getSP().getBoolean("first", true);
	}
	
	public boolean setIsSetupWifi(boolean wifi) {
		return getSP().edit().putBoolean("wifi", wifi).commit();
	}
	
	public boolean getIsSetupWifi() {
		return getSP().getBoolean("wifi", false);
	}
	
	public boolean setHostUid(String uid) {
		return getSP().edit().putString("uid", uid).commit();
	}
	
	public String getHostUid() {
		return getSP().getString("uid", "");
	}
	
	public boolean setHostPassword(String password) {
		return getSP().edit().putString("password_host", password).commit();
	}
	
	public String getHostPassword() {
		return getSP().getString("password_host", "");
	}
	
	public boolean setDoMainPort(int port) {
		return getSP().edit().putInt("domian_port", port).commit();
	}
	
	public int getDoMainPort() {
		// The key string domian_port must match exactly between this getter and setDoMainPort; 0
		// is returned when no port is saved.
		return getSP().getInt("domian_port", 0);
	}
	
	public boolean setAlias(String alias) {
		return getSP().edit().putString("alias", alias).commit();
	}
	
	public String getAlias() {
		return getSP().getString("alias", "");
	}
	
	public boolean setTvConnectType(int type) {
		return getStatusSP().edit().putInt("tv_connectType", type).commit();
	}
	
	public int getTvConnectType() {
		return getStatusSP().getInt("tv_connectType", 1);
	}
	
	public boolean setAirConnectType(int type) {
		return getStatusSP().edit().putInt("air_connectType", type).commit();
	}
	
	public int getAirConnectType() {
		return getStatusSP().getInt("air_connectType", 4);
	}
	
	public boolean setTvDeviceName(String tvName) {
		return getStatusSP().edit().putString("tv_device_name", tvName).commit();
	}
	
	public String getTvDeviceName() {
		return getStatusSP().getString("tv_device_name", "");
	}
	
	public boolean setAirDeviceName(String airName) {
		return getStatusSP().edit().putString("air_device_name", airName).commit();
	}
	
	public String getAirDeviceName() {
		return getStatusSP().getString("air_device_name", "");
	}
	
	public boolean setAirNewInfraredModePos(int pos) {
		return getStatusSP().edit().putInt("air_modePos", pos).commit();
	}
	
	public int getAirNewInfraredModePos() {
		return getStatusSP().getInt("air_modePos", 0);
	}
	
	public boolean setLockPassword(String pwd) {
		return getStatusSP().edit().putString("lock_password", pwd).commit();
	}
	
	public String getLockPassword() {
		return getStatusSP().getString("lock_password", "");
	}
	
	public boolean setCurtain1() {
		// Stores a fixed 1 rather than a caller value, and getCurtain1 also defaults to 1, so it
		// returns 1 whether or not this ran; the other curtain and lock-open pairs work the same
		// way.
		return getSP().edit().putInt("curtainKey_open", 1).commit();
	}
	
	public int getCurtain1() {
		return getSP().getInt("curtainKey_open", 1);
	}
	
	public boolean setCurtain2() {
		return getSP().edit().putInt("curtainKey_close", 1).commit();
	}
	
	public int getCurtain2() {
		return getSP().getInt("curtainKey_close", 1);
	}
	
	public boolean setCurtain3() {
		return getSP().edit().putInt("curtainKey_pause", 1).commit();
	}
	
	public int getCurtain3() {
		return getSP().getInt("curtainKey_pause", 1);
	}
	
	public boolean setAirConditionerMode() {
		// Each airKey setter stores the same constant its getter uses as default, so the mode
		// through manual getters return 1 to 7 regardless of whether their setters have run.
		return getSP().edit().putInt("airKey_mode", 1).commit();
	}
	
	public int getAirConditionerMode() {
		return getSP().getInt("airKey_mode", 1);
	}
	
	public boolean setAirConditionerClose() {
		return getSP().edit().putInt("airKey_close", 2).commit();
	}
	
	public int getAirConditionerClose() {
		return getSP().getInt("airKey_close", 2);
	}
	
	public boolean setAirConditionerWind() {
		return getSP().edit().putInt("airKey_wind", 3).commit();
	}
	
	public int getAirConditionerWind() {
		return getSP().getInt("airKey_wind", 3);
	}
	
	public boolean setAirConditionerTemperaturePlus() {
		return getSP().edit().putInt("airKey_plus_temperature", 4).commit();
	}
	
	public int getAirConditionerTemperaturePlus() {
		return getSP().getInt("airKey_plus_temperature", 4);
	}
	
	public boolean setAirConditionerTemperatureLess() {
		return getSP().edit().putInt("airKey_less_temperature", 5).commit();
	}
	
	public int getAirConditionerTemperatureLess() {
		return getSP().getInt("airKey_less_temperature", 5);
	}
	
	public boolean setAirConditionerAutomatic() {
		return getSP().edit().putInt("airKey_automatic", 6).commit();
	}
	
	public int getAirConditionerAutomatic() {
		return getSP().getInt("airKey_automatic", 6);
	}
	
	public boolean setAirConditionerManual() {
		return getSP().edit().putInt("airKey_manual", 7).commit();
	}
	
	public int getAirConditionerManual() {
		return getSP().getInt("airKey_manual", 7);
	}
	
	public boolean setLockOpen() {
		return getSP().edit().putInt("lockKey_open", 1).commit();
	}
	
	public int getLockOpen() {
		return getSP().getInt("lockKey_open", 1);
	}
	
	public boolean setLockStatus(int status) {
		return getStatusSP().edit().putInt("lock_status", status).commit();
	}
	
	public int getLockStatus() {
		return getStatusSP().getInt("lock_status", 0);
	}
	
	public boolean setAirConditionerModeStatus(int status) {
		return getStatusSP().edit().putInt("air_mode_status", status).commit();
	}
	
	public int getAirConditionerModeStatus() {
		return getStatusSP().getInt("air_mode_status", 1);
	}
	
	public boolean setAirConditionerCloseStatus(int status) {
		return getStatusSP().edit().putInt("air_close_status", status).commit();
	}
	
	public int getAirConditionerCloseStatus() {
		return getStatusSP().getInt("air_close_status", 0);
	}
	
	public boolean setAirConditionerWindStatus(int status) {
		return getStatusSP().edit().putInt("air_wind_status", status).commit();
	}
	
	public int getAirConditionerWindStatus() {
		return getStatusSP().getInt("air_wind_status", 1);
	}
	
	public boolean setAirConditionerTemperatureNum(int num) {
		return getStatusSP().edit().putInt("air_temperature_status", num).commit();
	}
	
	public int getAirConditionerTemperatureNum() {
		return getStatusSP().getInt("air_temperature_status", 25);
	}
	
	public boolean setAirConditionerDirectionStatus(int status) {
		return getStatusSP().edit().putInt("air_direction_status", status).commit();
	}
	
	public int getAirConditionerDirectionStatus() {
		return getStatusSP().getInt("air_direction_status", 0);
	}
	
	public boolean setAirConditionerAutomaticDirectionStatus(int status) {
		// Writes the same air_direction_status key as setAirConditionerDirectionStatus, so the two
		// setters overwrite each other and both direction getters return whichever value was
		// written last.
		return getStatusSP().edit().putInt("air_direction_status", status).commit();
	}
	
	public int getAirConditionerAutomaticDirectionStatus() {
		return getStatusSP().getInt("air_direction_status", 0);
	}
	
	/**
	 * Each of the five fields falls back to its getter's default when nothing is saved; for
	 * example, the temperature comes back as 25.
	 */
	public AirConditionerConfig getAirConditionerConfig(){
		AirConditionerConfig airConCfg = new AirConditionerConfig();
		airConCfg.setAirDirect(this.getAirConditionerDirectionStatus());
		airConCfg.setAirModel(this.getAirConditionerModeStatus());
		airConCfg.setAirSpeed(this.getAirConditionerWindStatus());
		airConCfg.setSwitchStatus(this.getAirConditionerCloseStatus());
		airConCfg.setTemperature(this.getAirConditionerTemperatureNum());
		return airConCfg;
	}
	
	public List<InfraredDevKey> getTvInfraredDevKeys(){
		List<InfraredDevKey> keys = new ArrayList<InfraredDevKey>();
		InfraredDevKey key;
		// Yields 29 keys: i from 1 to 24 keeps its value, and i from 25 to 29 gets 5 added, so
		// i=25 gives 30 and i=29 gives 34; no key has a value from 25 to 29.
		for(int i = 1;i < 30;i++){
			key = new InfraredDevKey();
			// Every key gets the same stored infrared device ID, which is 0 when none has been
			// saved.
			key.setDeviceID(this.getInfraredDeviceID());
			
			if (i > 24) {
				key.setKeyValue(i + 5);
			} else {
				key.setKeyValue(i);
			}
			Log.d("按键值", "SCSSharedPreferencesManager::::i: " + i + ",key: " + key.getKeyValue());
			keys.add(key);
		}
		return keys;
	}
	
	public List<NewInfraredKey> getNewTvInfraredDevKeys(){
		List<NewInfraredKey> keys = new ArrayList<NewInfraredKey>();
		NewInfraredKey key;
		// Yields 26 keys: 1 to 21 as is, then i from 22 to 26 plus 8 gives 30 to 34, so this list
		// ends on the same five values as the older TV list.
		for(int i = 1;i < 27;i++){
			key = new NewInfraredKey();
			key.setDeviceID(this.getInfraredDeviceID());
			if (i > 21) {
				key.setKeyValue(i + 8);
			} else {
				key.setKeyValue(i);
			}
			// The TV name is read from the status file once for each key.
			key.setDeviceName(this.getTvDeviceName());
			keys.add(key);
		}
		return keys;
	}
	
	public List<InfraredDevKey> getAirInfraredDevKeys(){
		List<InfraredDevKey> keys = new ArrayList<InfraredDevKey>();
		InfraredDevKey key;
		// 17 keys with values 1 to 17 under the stored infrared device ID; no name is set on them.
		for(int i = 1;i < 18;i++){
			key = new InfraredDevKey();
			key.setDeviceID(this.getInfraredDeviceID());
			key.setKeyValue(i);
			keys.add(key);
		}
		return keys;
	}
	
	public List<NewInfraredKey> getNewAirInfraredDevKeys(){
		List<NewInfraredKey> keys = new ArrayList<NewInfraredKey>();
		NewInfraredKey key;
		// Seven keys, values 1 to 7, each tagged with the stored air device name and infrared
		// device ID.
		for(int i = 1;i < 8;i++){
			key = new NewInfraredKey();
			key.setKeyValue(i);
			key.setDeviceName(this.getAirDeviceName());
			key.setDeviceID(this.getInfraredDeviceID());
			keys.add(key);
		}
		return keys;
	}
	
	public boolean setLockDeviceID(long deviceID) {
		return getSP().edit().putLong("lock_deviceID", deviceID).commit();
	}
	
	public long getLockDeviceID() {
		// Returns 0 when no lock device ID has been stored.
		return getSP().getLong("lock_deviceID", 0);
	}
	
	public boolean setInfraredDeviceID(long deviceID) {
		return getSP().edit().putLong("infrared_deviceID", deviceID).commit();
	}
	
	public long getInfraredDeviceID() {
		return getSP().getLong("infrared_deviceID", 0);
	}

	/**   保存空调状态
	 * @param mCurrentConfig
	 */
	public void updateAirConditionerConfigByDevID(AirConditionerConfig mCurrentConfig) {
		// Each field is written through its own commit, so a failure partway through leaves
		// earlier fields saved and later ones unchanged.
		setAirConditionerCloseStatus(mCurrentConfig.getSwitchStatus());
		
        // Values 0 and 1 go through the automatic-direction setter and all others through the
        // plain one. Both store under air_direction_status, so a direction of 3, for example, is
        // saved as 3 and read back by getAirConditionerConfig.
        if (mCurrentConfig.getAirDirect() == (byte)0x00 || mCurrentConfig.getAirDirect() == (byte)0x01) {
        	setAirConditionerAutomaticDirectionStatus(mCurrentConfig.getAirDirect());
		} else {
			setAirConditionerDirectionStatus(mCurrentConfig.getAirDirect());
		}
        
        setAirConditionerModeStatus(mCurrentConfig.getAirModel());
        setAirConditionerWindStatus(mCurrentConfig.getAirSpeed());
        setAirConditionerTemperatureNum(mCurrentConfig.getTemperature());
	}
}
