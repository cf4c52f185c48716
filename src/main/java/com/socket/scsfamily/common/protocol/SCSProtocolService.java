/*
 * Sends request packets built by SCSProtocol to a remote host over one shared SocketConn and turns
 * the replies into results. A method that needs a reply adds its ReqPacket to a shared cache,
 * sends it, then polls in 50 ms steps through waitingForResponse. Meanwhile receivedDataComeIn
 * gets each incoming RespPacket and attaches it to the matching cached request. A daemon Timer
 * removes cached requests older than 15 seconds, and commands sent without waiting are never put
 * in the cache. One instance is held in a static field; closeService and pauseService clear it, so
 * the next getInstance builds a new connection, cache and timer.
 */
package com.socket.scsfamily.common.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.socket.scsfamily.ApplicationEx;
import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.common.exception.HostNotOnlineException;
import com.socket.scsfamily.common.exception.WaitDataTimeoutException;
import com.socket.scsfamily.common.utils.NumberUtil;
import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.lock.OpenLockInformation;
import com.socket.scsfamily.lock.WiredDeviceConfig;
import com.socket.scsfamily.scene.entity.SceneDevice;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * SCS协议服务类，用于向外暴露可用的业务方法，此类应以单例方式进行实例化
 * 
 */
public class SCSProtocolService implements ISCSProtocolService {
	private static final String LOG_TAG = "SCSProtocolService"; 

	/**
	 * 命令包缓存过期时间毫秒间隔
	 */ 
	private static final int REQUEST_CACHE_TIMEOUT = 15 * 1000;
	
	/**
	 * Instance returned by getInstance; closeService and pauseService set it to null so the next
	 * getInstance call builds a fresh service.
	 */
	private static SCSProtocolService mProtolService;
	
	/**
	 * Obtained from SocketConn.getSocketConnImpl with this service as its argument; closeService
	 * sets it to null, while pauseService only closes it.
	 */
	private SocketConn mSocketConn;
	
	/**
	 * 发送出去的命令包缓存
	 */
	private Vector<ReqPacket> mReqsCache;
	
	/**
	 * 定时器（用于周期性处理已发送的命令包缓存）
	 */
	private Timer mReqsCacheFlushTimer;
	
	/**
	 * Opens or reuses the socket through getOrOpenSocket, then returns true only if the connection
	 * info reports connected. A null connection, or a HostNotOnlineException (which also shows the
	 * app's host-offline message), gives false; any other IOException propagates to the caller.
	 */
	public synchronized boolean connectToHost(boolean forceConnUid) throws IOException {
		boolean rnt = true;
		try {
			if (mSocketConn != null) {
				mSocketConn.getOrOpenSocket(true, true, forceConnUid);
                if(mSocketConn.getConnectionInfo().isConnected()) {
                    Log.d("SocketConn", "connect true " );
                }else {
                    rnt = false;
                }
			}else {
                rnt = false;
            }
		} catch(HostNotOnlineException e) {
            ApplicationEx.getInstance().showHostNotOnlineMsg();
            e.printStackTrace();
            rnt = false;
            Log.d("SocketConn", "connect exception "+e.toString() );
        }
		return rnt;
	}
	
	/**
	 * Starts receiving on the connection; mSocketConn must still be non-null, so this cannot be
	 * called after closeService.
	 */
	public synchronized void openReceiveTask() {
		 mSocketConn.openReceive();
	}
	
	/**
	 * Returns the held instance, or builds a new one with its own connection, cache and timer when
	 * none is held, including after closeService or pauseService.
	 */
	public static ISCSProtocolService getInstance() {
		if (mProtolService == null) {
			mProtolService = new SCSProtocolService();
		}
		return mProtolService;
	}
	
	private SCSProtocolService() {
		if(mSocketConn == null) {
			mSocketConn = SocketConn.getSocketConnImpl(this);
		}
		if (mReqsCache == null) {
			mReqsCache = new Vector<ReqPacket>();
		}
		if (mReqsCacheFlushTimer == null) {
			mReqsCacheFlushTimer = new Timer(true);
			// The flusher first runs 15 s after construction and then every 15 s; Timer(true) runs
			// it on a daemon thread, so it does not keep the process alive.
			mReqsCacheFlushTimer.schedule(new ReqsCacheFlusher(), REQUEST_CACHE_TIMEOUT, REQUEST_CACHE_TIMEOUT);
		}
	}
	
	/**
	 * Full teardown: stops the timer, closes the connection, empties and drops the cache, then
	 * clears the singleton so getInstance starts over.
	 */
	public void closeService() {
		cancelFlushTimer();
		if (mSocketConn != null) {
			mSocketConn.closeConn();
			mSocketConn = null;
		}
		if (mReqsCache != null) {
			mReqsCache.clear();
			mReqsCache = null;
		}
		mProtolService = null;
	}
	
	/**
	 * Unlike closeService, this keeps the connection and cache objects referenced. It stops
	 * receiving before closing the connection and clears the singleton, so getInstance then builds
	 * a new service rather than reusing this one.
	 */
	public void pauseService() {
		cancelFlushTimer();
		if (mSocketConn != null) {
			mSocketConn.closeReceive();
			mSocketConn.closeConn();
		}
		mProtolService = null;
	}
	
	/** Stops the request cache's flush timer; getInstance makes a new one for the next service. */
	private void cancelFlushTimer() {
		if (mReqsCacheFlushTimer != null) {
			mReqsCacheFlushTimer.cancel();
			mReqsCacheFlushTimer = null;
		}
	}
	
	/**
	 * Closes only the socket; the service, cache and timer stay alive, so a later connectToHost
	 * can call getOrOpenSocket again on the same SocketConn.
	 */
	public void closeConn() {
		if (mSocketConn != null) {
			mSocketConn.closeConn();
		}
	}
	
	/**
	 * 获取当前连接信息
	 */
	public ConnectionInfo getConnectionInfo() {
		return mSocketConn.getConnectionInfo();
	}
	
	/**
	 * Sends the host-connect packet built from the WiFi name and password, waits up to
	 * DEFAULT_WAITING_TIME and parses the reply with parseValidateHostUIDData; returns null if no
	 * reply arrived. A null or empty name is rejected with UnknownHostException before anything is
	 * sent.
	 */
	public String execWiFiDataCommand(String hostWiFiRealName, String hostWiFiPassword, CommandOutputParam commandOutputParam)  throws IOException {
		if (TextUtils.isEmpty(hostWiFiRealName)) {
			throw new UnknownHostException();
		}
		
		ReqPacket reqComm = SCSProtocol.getHostConnect(hostWiFiRealName, hostWiFiPassword);
		reqComm.setIgnoreResponse(false);
		// The request is cached before sending, so even a reply that arrives at once can still be
		// matched by receivedDataComeIn.
		mReqsCache.add(reqComm);
		try {
			mSocketConn.send(reqComm,commandOutputParam,false);
			Log.d("SocketConn", "data send" );
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		String ret = null;
		RespPacket respPakte = reqComm.getResponseData();
		if (reqComm.getResponseData() != null) {
			Log.d("SocketConn", "data is:" + Arrays.toString(respPakte.getData()));
			ret = SCSProtocol.parseValidateHostUIDData(reqComm.getResponseData());
		}
		return ret;

	}
	
	/**
	 * Sends a UID validation packet tagged with a clone of host and waits up to waitingTime. A
	 * timeout leaves res at 0, so it reads as offline rather than throwing; only a parsed result
	 * of exactly 1 returns true.
	 */
	public boolean execValidateHostUIDCommand(Host host, int waitingTime, CommandOutputParam commandOutputParam)  throws IOException {
		boolean hostIsOnline = false;
		ReqPacket reqComm = SCSProtocol.getValidateHostUIDCommand(host.getUid());
		reqComm.setIgnoreResponse(false);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,commandOutputParam,false);
		waitingForResponse(reqComm, waitingTime);
		int res = 0;
		if (reqComm.getResponseData() != null) {
			Log.d("2 SocketConn", "uid response not is null" );
			res = SCSProtocol.parseValidateHostOnlineData(reqComm.getResponseData());
		}else {
			Log.d("SocketConn", "3 uid response is null" );
		}
		hostIsOnline = res == 1;
		Log.d("SocketConn", res ==1 ? "Host is online" : "4 Host is not online" );
		return hostIsOnline;
	}
	
	/**
	 * Unlike most request methods, a send failure here is logged and null is returned instead of
	 * rethrown; the packet stays cached until the flusher expires it. Otherwise returns the raw
	 * reply, or null on timeout.
	 */
	public RespPacket execDevicesDataCommand(CommandOutputParam commandOutputParam) throws IOException {
		RespPacket ret = null;
		ReqPacket reqComm = SCSProtocol.getDeviceCommand();
		reqComm.setIgnoreResponse(false);
		mReqsCache.add(reqComm);
		try {
			mSocketConn.send(reqComm,commandOutputParam);
		} catch (IOException e) {
			Log.d("SocketConn", "devices data command send exception : " + e.toString() );
			e.printStackTrace();
			return ret;
		}
		waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		if (reqComm.getResponseData() != null) {
			Log.d("SocketConn", "devices response not is null" );
			ret = reqComm.getResponseData();
		} else {
			Log.d("SocketConn", "devices response is null" );
		}
		return ret;
	}
	
	/**
	 * 验证远程主机密码
	 * @throws IOException 
	 */
	public boolean execValidateHostPwdCommand(Host host, int waitingTime, CommandOutputParam commandOutputParam) throws IOException  {
		// Only an exactly empty UID is rejected here; a null UID passes this check.
		if("".equals(host.getUid())) {
			throw new UnknownHostException();
		}
		
		String hostPassword = host.getPassword();
		ReqPacket reqComm = SCSProtocol.getOnlineHostPasswordCheckCommand(hostPassword);
		reqComm.setIgnoreResponse(false);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,commandOutputParam,false);
		waitingForResponse(reqComm, waitingTime);
		boolean retVal = false;
		if (reqComm.getResponseData() != null) {
			byte[] rntData = reqComm.getResponseData().getData();
			// Success needs a non-empty reply whose first byte is 0x11; an empty array or any
			// other first byte returns false.
			retVal = (rntData != null && rntData.length > 0 && rntData[0] == 0x11);
		}
		Log.d("SocketConn", retVal? "is pass" : "not pass" );
		return retVal;
	}
	
	/**
	 * 执行开关灯光指令，并返回接收到的应答数据
	 * @throws IOException 
	 */
	@Override
	public int execLampCommand(long deviceId,int keyValue,int switchStatus,  CommandOutputParam commandOutputParam) throws IOException  {
		// Targets the application's current host, ApplicationEx.host. Returns 1 when the first
		// reply byte is 0x11, and 0 on any other reply or on timeout, so the result does not tell
		// a timeout apart from another reply.
		ReqPacket reqComm = SCSProtocol.getSwitchCommand(deviceId,keyValue,switchStatus);
		reqComm.setIgnoreResponse(false);
		Host host2 = ApplicationEx.host.clone();
		reqComm.setHost(host2);
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,commandOutputParam,false);
		waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		int  retVal = 0;
		if (reqComm.getResponseData() != null && reqComm.getResponseData().getData() != null
				&& reqComm.getResponseData().getData().length > 0
				&& (reqComm.getResponseData().getData()[0] == 0x11)) {
			retVal = 1;
		}
		return retVal;
	}
	
	/**
	 * 执行窗帘的开关
	 * @throws IOException 
	 */
	@Override
	public int execCurtainCommand(long deviceId,int keyValue,int switchStatus,CommandOutputParam commandOutputParam) throws IOException   {
		// Same flow and result as execLampCommand, with a curtain packet built from the device id,
		// key value and switch status.
		ReqPacket reqComm = SCSProtocol.getCurtainCommand(deviceId,keyValue,switchStatus);
		reqComm.setIgnoreResponse(false);
		Host host2 = ApplicationEx.host.clone();
		reqComm.setHost(host2);
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,commandOutputParam,false);
		waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		int  retVal = 0;
		if (reqComm.getResponseData() != null && reqComm.getResponseData().getData() != null
				&& reqComm.getResponseData().getData().length > 0
				&& (reqComm.getResponseData().getData()[0] == 0x11)) {
			retVal = 1;
		}
		return retVal;
	}
	
	/**
	 * 执行学码操作
	 * @throws IOException 
	 */
	public boolean execLearnCommand(Host host,int forwardID ,int learnStatus, int waitingTime, CommandOutputParam commandOutputParams) throws IOException  {
		if("".equals(host.getUid())) {
			throw new UnknownHostException();
		}
		boolean retVal = false;
		ReqPacket reqComm = SCSProtocol.getLearnCommand(forwardID,learnStatus);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		// A non-positive waitingTime means send without waiting: the packet is not cached, a
		// socket send failure falls back to UDPConn.send, and true is returned without any reply.
		if (waitingTime <= 0) {
			reqComm.setIgnoreResponse(true);
			try {
				mSocketConn.send(reqComm,commandOutputParams);
			} catch(IOException e) {
				UDPConn.send(reqComm,commandOutputParams);
			}
			retVal = true;
		} else {
			reqComm.setIgnoreResponse(false);
			try {
				mReqsCache.add(reqComm);
				mSocketConn.send(reqComm,commandOutputParams);
				// The time actually waited is kept so the timeout exception can report it.
				int realWaitingTime = waitingForResponse(reqComm, waitingTime);
				if (reqComm.getResponseData() == null) {
					Log.w(LOG_TAG, "execLearnCommand() data was not received!");
					throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
				} else {
					byte[] rntData = reqComm.getResponseData().getData();
					if (rntData != null && 
								rntData.length > 0 && 
								rntData[0] == 0x11) {
						retVal = true;
					}
				}
			} catch(WaitDataTimeoutException e) {
				throw e;
			} catch(IOException e) {
				mReqsCache.remove(reqComm);
				throw e;
			}
		}
		return retVal;
	}
	
	/**
	 * 执行红外命令(如AC、TV、及其它种类的电器)
	 * @throws IOException 
	 */
	public void execInfraredCommand(Host host, int productId, int keyValue,  int devType, CommandOutputParam commandOutputParams, int deviceID) throws IOException  {
		// Send failures are only printed, so apart from the UnknownHostException for an empty UID
		// the caller sees no error. The reply is ignored and the packet never enters the cache.
		if("".equals(host.getUid())) {
			throw new UnknownHostException();
		}
		ReqPacket reqComm = SCSProtocol.getInfraredCommand(host.getControlID(), productId, keyValue, devType, deviceID);
		reqComm.setIgnoreResponse(true);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		try {
			mSocketConn.send(reqComm,commandOutputParams);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 执行红外命令(空调)
	 * @param selectDevice 红外体感设备
	 * @throws IOException 
	 */
	public void execNewAirConditioningCommand(Host host, int keyValue, String keyCode, InfraredDevice selectDevice, AirConditionerConfig airConfig, CommandOutputParam commandOutputParam, int booleanseacher) throws IOException  {
		// Same send-without-reply pattern as execInfraredCommand, but with no UID check; the
		// packet is built from the key, the host's control ID, the selected device, its
		// air-conditioner config and the booleanseacher value.
		ReqPacket reqCommand = SCSProtocol.getNewAirConditioningCommand(keyValue, keyCode, host.getControlID(), selectDevice, airConfig, booleanseacher);
		reqCommand.setIgnoreResponse(true);
		Host host2 = host.clone();
		reqCommand.setHost(host2);
		try {
			mSocketConn.send(reqCommand,commandOutputParam);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	/***
	 *执行红外命令（静音开启、imode、健康、干燥、灯光设置）
	 * @throws IOException
	 */
	public void execNewAirSaveConditioningCommand(Host host, int keyValue, String keyCode, InfraredDevice selectDevice, AirConditionerConfig airConfig, CommandOutputParam commandOutputParam, int booleanseacher) throws IOException  {
		// Same flow as execNewAirConditioningCommand, with the packet built by
		// getNewAirSaveConditioningCommand from the same inputs.
		ReqPacket reqCommand = SCSProtocol.getNewAirSaveConditioningCommand(keyValue, keyCode, host.getControlID(), selectDevice, airConfig, booleanseacher);
		reqCommand.setIgnoreResponse(true);
		Host host2 = host.clone();
		reqCommand.setHost(host2);
		try {
			mSocketConn.send(reqCommand,commandOutputParam);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	/***
	 *执行红外命令（音量加减）
	 * @throws IOException
	 */
	public void execNewNewAirConditioningCommand(Host host, int keyValue, String keyCode, InfraredDevice selectDevice, AirConditionerConfig airConfig, CommandOutputParam commandOutputParam) throws IOException  {
		// Same flow again, without the booleanseacher argument; send errors are printed and not
		// thrown.
		ReqPacket reqCommand = SCSProtocol.getNewNewAirConditioningCommand(keyValue, keyCode, host.getControlID(), selectDevice, airConfig);
		reqCommand.setIgnoreResponse(true);
		Host host2 = host.clone();
		reqCommand.setHost(host2);
		try {
			mSocketConn.send(reqCommand,commandOutputParam);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}


		/**
		 * 执行新红外命令(如常用电器(除空调外)、变频空调、复合红外空调)
		 * @throws IOException 
		 */
	public void execNewInfraredCommand(Host host, int keyValue, String keyCode, int devType, int deviceID, CommandOutputParam commandOutputParam) throws IOException  {
		// Send-without-reply packet built from the device id, device type, key value, key code and
		// the host's control ID; this one has no UID check either.
		ReqPacket reqComm = SCSProtocol.getNewInfraredCommand(deviceID, devType, keyValue, keyCode, host.getControlID());
		reqComm.setIgnoreResponse(true);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		try {
			mSocketConn.send(reqComm,commandOutputParam);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 执行智能门锁操作
	 * @param host 远程主机HOST信息
	 * @param id 设备ID
	 * @param password 门锁密码
	 * @param isWaitingForResult 是否等待接收返回值
	 * @param action 操作类型（1：开门，2：关门，3：外部反锁，4：内部反锁，5：外部解锁，6：内部解锁）
	 * @param commandOutputParam
	 * @return 
	 * @throws IOException 
	 * 					如果isWaitingForResult为假，则始终返回null；
	 * 					否则，如果对方正常应答数据包，此对应应该返回对应的门锁状态信息，否则，必然抛出异常
	 */
	public WiredDeviceConfig execSmartLockCommand(Host host, long id, String password,
			   boolean isWaitingForResult, int action, CommandOutputParam commandOutputParam) throws IOException {
		ReqPacket reqComm = SCSProtocol.getLockCommand(id, password, action);
		reqComm.setIgnoreResponse(false);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		WiredDeviceConfig retVal = null;
		// Only the waiting branch caches the packet and can throw on timeout. The other branch
		// sends with ignoreResponse still false, prints any send error, and returns null.
		if (isWaitingForResult) {
			mReqsCache.add(reqComm);
			mSocketConn.send(reqComm,commandOutputParam);
			int realWaitingTime = waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
			if (reqComm.getResponseData() == null) {
				Log.w(LOG_TAG, "execSmartLockCommand() data was not received!");
				throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
			} else {
				// The lock status is decoded from the reply by parseSmartLockStatusData.
				retVal = SCSProtocol.parseSmartLockStatusData(reqComm.getResponseData());
			}
		} else {
			try {
				mSocketConn.send(reqComm,commandOutputParam);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	

	/**
	 * This overload takes the time and the use count as strings. The flow is the same as the int
	 * overload below.
	 */
	public boolean execSetSmartLockTempPwdCommand(Host host, long id, String oldPwd, String newPwd, String time, String times,
												  CommandOutputParam commandOutputParam) throws IOException {
		if (host.getUid() == null || "".equals(host.getUid())) {
			throw new UnknownHostException();
		}
		// time and times go to the String overload of getSetSmartLockTempPwdCommand unchanged.
		ReqPacket reqComm = SCSProtocol.getSetSmartLockTempPwdCommand(id, oldPwd, newPwd, time, times);
		reqComm.setIgnoreResponse(false);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		boolean retVal = false;
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,commandOutputParam,false);
		int realWaitingTime = waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		if (reqComm.getResponseData() == null) {
			Log.w(LOG_TAG, "execSetSmartLockTempPwdCommand() data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			byte[] rntData = reqComm.getResponseData().getData();
			Log.d("开锁密码","execSetSmartLockTempPwdCommand: " + Arrays.toString(rntData));
			if (rntData != null &&
					rntData.length > 0 &&
					rntData[0] == 0x11) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * 设置临时密码
	 * @param host 主机信息
	 * @param id 门锁的设置ID
	 * @param oldPwd 旧密码（管理员密码）
	 * @param newPwd 为新临时密码
	 * @param time	有效时长（秒）
	 * @param times	有效次数
	 * @param commandOutputParam 命令输出参数
	 * @return 对方设置临时密码是否成功，true：成功，false：失败
	 * @throws IOException 如果在向对方发送数据是出现异常
	 */
	public boolean execSetSmartLockTempPwdCommand(Host host, long id, String oldPwd, String newPwd, int time, int times, 
				CommandOutputParam commandOutputParam) throws IOException {
		// A null or empty UID is rejected. A reply whose first byte is 0x11 returns true, any
		// other reply returns false, and a timeout throws WaitDataTimeoutException instead of
		// returning false.
		if (host.getUid() == null || "".equals(host.getUid())) {
			throw new UnknownHostException();
		}
		ReqPacket reqComm = SCSProtocol.getSetSmartLockTempPwdCommand(id, oldPwd, newPwd, time, times);
		reqComm.setIgnoreResponse(false);
		Host host2 = host.clone();
		reqComm.setHost(host2);
		boolean retVal = false;
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,commandOutputParam,false);
		int realWaitingTime = waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		if (reqComm.getResponseData() == null) {
			Log.w(LOG_TAG, "execSetSmartLockTempPwdCommand() data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			byte[] rntData = reqComm.getResponseData().getData();
			Log.d("开锁密码","execSetSmartLockTempPwdCommand: " + Arrays.toString(rntData));
			if (rntData != null && 
						rntData.length > 0 && 
						rntData[0] == 0x11) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Asks for the open-lock records of one device on the application's current host, using a
	 * fresh CommandOutputParam. Returns null when the reply has 4 bytes or fewer or its command
	 * code is not 0x33. When records are cut short it returns an empty or partial list, and a
	 * timeout throws.
	 */
	@Override
	public List<OpenLockInformation> execOpenLockListData(long deviceId) throws IOException {
		if (ApplicationEx.host.getUid() == null || "".equals(ApplicationEx.host.getUid())) {
			throw new UnknownHostException();
		}
		ReqPacket reqComm = SCSProtocol.getSmartLockListCommand(deviceId);
		reqComm.setIgnoreResponse(false);
		Host host2 = ApplicationEx.host.clone();
		reqComm.setHost(host2);
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,new CommandOutputParam(),false);
		int realWaitingTime = waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		List<OpenLockInformation> list = null;
		if (reqComm.getResponseData() == null) {
			Log.w(LOG_TAG, "execSetSmartLockTempPwdCommand() data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			byte[] rntData = reqComm.getResponseData().getData();
			if (rntData != null &&
					rntData.length > 4 &&
					reqComm.getResponseData().getCom() == 0x33) {
				list = new ArrayList<>();
				// Byte 4 holds the record count and records start at byte 5; bytes 0 to 3 are not
				// read here.
				int number = rntData[4] & 0xff;
				int index = 5;
				for (int i = 0; i < number; i++) {
					// Each record needs at least 12 bytes before its name: six time bytes, the
					// type, two id bytes, the scene, the push flag and the name length. A shorter
					// remainder ends decoding and keeps the records already parsed.
					if (rntData.length - index < 12) {
						break;
					}
					OpenLockInformation information = new OpenLockInformation();
					// Time bytes with values 24, 3, 5, 9, 7, 30 build 2024年3月5日, then a backspace
					// character, then 9时7分30秒; only the year is padded to two digits.
					StringBuilder timestring = new StringBuilder();
					timestring.append("20");
					timestring.append(String.format("%02d",NumberUtil.byteToInt(rntData[index++])));
					timestring.append("年");
					timestring.append(NumberUtil.byteToInt(rntData[index++]));
					timestring.append("月");
					timestring.append(NumberUtil.byteToInt(rntData[index++]));
					timestring.append("日\b");
					timestring.append(NumberUtil.byteToInt(rntData[index++]));
					timestring.append("时");
					timestring.append(NumberUtil.byteToInt(rntData[index++]));
					timestring.append("分");
					timestring.append(NumberUtil.byteToInt(rntData[index++]));
					timestring.append("秒");
					information.setOpenTime(timestring.toString());
					information.setOpenType(rntData[index++] & 0xff);
					// byteReverseArrayToInt reads the two id bytes without moving index, so index
					// is advanced by 2 on the next line.
					information.setId(NumberUtil.byteReverseArrayToInt(rntData,index,2));
					index = index + 2;
					information.setSceneId(rntData[index++] & 0xff);
					// Only a value of 1 sets push; any other byte value clears it.
					switch (rntData[index++] & 0xff){
						case 1:
							information.setPush(true);
							break;
						default:
							information.setPush(false);
							break;
					}
					// The name length counts bytes. A length longer than the remaining data stops
					// decoding, and this record is not added.
					int nameLength = rntData[index++] & 0xff;
					if (nameLength > rntData.length - index) {
						break;
					}
					if (nameLength > 0) {
						byte[] nameBuff = new byte[nameLength];
						for (int j = 0; j < nameLength; j++) {
							nameBuff[j] = rntData[index++];
						}
						// UTF-16BE uses two bytes per basic character, so a name length of 6
						// decodes to three characters.
						information.setUserName(new String(nameBuff, "UTF-16BE"));
					} else {
						information.setUserName("");
					}
					list.add(information);
				}
			}
		}
		return list;
	}
	/**
	 * Only a null UID is rejected here, while the download method also rejects an empty one. A
	 * null packet from getSceneUpLoadCommand returns false without sending.
	 */
	@Override
	public boolean execSceneUpLoadCommand(List<SceneDevice> devices, int mSceneId ,int waitingTime, CommandOutputParam params) throws IOException{
		if (ApplicationEx.host.getUid() == null ) {
			throw new UnknownHostException();
		}
		boolean retVal = false;
		ReqPacket reqPacket = SCSProtocol.getSceneUpLoadCommand(mSceneId, devices);
		if (reqPacket == null) {
			return retVal;
		}
		Host host2 = ApplicationEx.host.clone();
		reqPacket.setHost(host2);
		// A non-positive waitingTime sends without caching or waiting and returns true; otherwise
		// a first reply byte of 0x11 is required, and a timeout throws.
		if (waitingTime <= 0) {
			reqPacket.setIgnoreResponse(true);
			mSocketConn.send(reqPacket,params);
			retVal = true;
		} else {
			reqPacket.setIgnoreResponse(false);
			mReqsCache.add(reqPacket);
			mSocketConn.send(reqPacket,params);
			int realWaitingTime = waitingForResponse(reqPacket, waitingTime);
			if (reqPacket.getResponseData() == null) {
				Log.w(LOG_TAG, "execSceneUpLoadCommand data was not received!");
				throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
			} else {
				byte[] rntData = reqPacket.getResponseData().getData();
				if (rntData != null &&
						rntData.length > 0 &&
						rntData[0] == 0x11) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * Parsing of the reply is left to parseSceneDeviceData; a timeout throws instead of returning
	 * null or an empty list.
	 */
	@Override
	public List<SceneDevice> execSceneDownLoadCommand(int mSceneNum) throws IOException {
		if (ApplicationEx.host.getUid() == null || "".equals(ApplicationEx.host.getUid())) {
			throw new UnknownHostException();
		}
		ReqPacket reqComm = SCSProtocol.getSceneDownLoadCommand(mSceneNum);
		reqComm.setIgnoreResponse(false);
		Host host2 = ApplicationEx.host.clone();
		reqComm.setHost(host2);
		mReqsCache.add(reqComm);
		mSocketConn.send(reqComm,new CommandOutputParam(),false);
		int realWaitingTime = waitingForResponse(reqComm, DEFAULT_WAITING_TIME);
		if (reqComm.getResponseData() == null) {
			Log.w(LOG_TAG, "execSetSmartLockTempPwdCommand() data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			return SCSProtocol.parseSceneDeviceData(reqComm.getResponseData());
		}
	}

	/**
	 * Waits a fixed 10000 ms instead of DEFAULT_WAITING_TIME. The first reply byte 0x11 maps to 1,
	 * 0x22 to 2, and anything else, including an empty reply, to 0. A null packet from
	 * getSceneControlCommand also yields 0 without sending.
	 */
	@Override
	public int execControlSceneCommand(int sceneNum, CommandOutputParam commandOutputParam) throws IOException {
		if (ApplicationEx.host.getUid() == null) {
			throw new UnknownHostException();
		}
		int retVal = 0;
		ReqPacket reqComm = SCSProtocol.getSceneControlCommand(sceneNum);
		if (reqComm != null) {
			Host host2 = ApplicationEx.host.clone();
			reqComm.setHost(host2);
			reqComm.setIgnoreResponse(false);
			mReqsCache.add(reqComm);
			mSocketConn.send(reqComm, commandOutputParam);
			int realWaitingTime = waitingForResponse(reqComm, 10000);
			if (reqComm.getResponseData() == null) {
				Log.w(LOG_TAG, "execSceneUpLoadCommand data was not received!");
				throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
			} else {
				byte[] rntData = reqComm.getResponseData().getData();
				if (rntData != null &&
						rntData.length > 0 &&
						rntData[0] == 0x11) {
					retVal = 1;
				} else if (rntData != null &&
						rntData.length > 0 &&
						rntData[0] == 0x22) {
					retVal = 2;
				}else {
					retVal = 0;
				}
			}
		}
		return retVal;
	}

	/**
	 * Sends the lock user settings (type, user id, scene, push flag and name) and returns true on
	 * a first reply byte of 0x11. A null packet returns false without sending, and a timeout
	 * throws.
	 */
	@Override
	public boolean execSetOpenLockCommand(long deviceId, int type, int userId, int sceneId, boolean isPush, String userName, CommandOutputParam param) throws IOException {
		if (ApplicationEx.host.getUid() == null ) {
			throw new UnknownHostException();
		}
		boolean retVal = false;
		ReqPacket reqPacket = SCSProtocol.getSetOpenLockCommand(deviceId,type,userId,sceneId,isPush,userName);
		if (reqPacket == null) {
			return retVal;
		}
		Host host2 = ApplicationEx.host.clone();
		reqPacket.setHost(host2);
		reqPacket.setIgnoreResponse(false);
		mReqsCache.add(reqPacket);
		mSocketConn.send(reqPacket,param);
		int realWaitingTime = waitingForResponse(reqPacket, DEFAULT_WAITING_TIME);
		if (reqPacket.getResponseData() == null) {
			Log.w(LOG_TAG, "execSceneUpLoadCommand data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			byte[] rntData = reqPacket.getResponseData().getData();
			if (rntData != null &&
					rntData.length > 0 &&
					rntData[0] == 0x11) {
				retVal = true;
			}
		}
		return retVal;
	}

	@Override
	public String execGetAliasCommand(long deviceId, CommandOutputParam param) throws IOException {
		if (ApplicationEx.host.getUid() == null ) {
			throw new UnknownHostException();
		}
		String retVal = null;
		ReqPacket reqPacket = SCSProtocol.getAliasCommand(deviceId);
		if (reqPacket == null) {
			return retVal;
		}
		Host host2 = ApplicationEx.host.clone();
		reqPacket.setHost(host2);
		reqPacket.setIgnoreResponse(false);
		mReqsCache.add(reqPacket);
		mSocketConn.send(reqPacket,param);
		int realWaitingTime = waitingForResponse(reqPacket, DEFAULT_WAITING_TIME);
		if (reqPacket.getResponseData() == null) {
			Log.w(LOG_TAG, "execSceneUpLoadCommand data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			byte[] rntData = reqPacket.getResponseData().getData();
			if (rntData != null &&
					rntData.length > 0) {
				// Only a reply of exactly 16 bytes yields a name, decoded by byteToString as UTF-8
				// with arguments 4 and 12. Any other non-empty length, or an empty reply, returns
				// null.
				if (rntData.length == 16) {
					retVal = NumberUtil.byteToString(rntData, 4,12, "utf-8");
				}else {
					retVal = null;
				}
			}
		}
		return retVal;
	}

	@Override
	public boolean execUpLoadAliasCommand(long deviceID, String name, CommandOutputParam param) throws IOException {
		if (ApplicationEx.host.getUid() == null) {
			throw new UnknownHostException();
		}
		boolean retVal = false;
		ReqPacket reqPacket = SCSProtocol.getUpLoadAliasCommand(deviceID,name);
		if (reqPacket == null) {
			return retVal;
		}
		Host host2 = ApplicationEx.host.clone();
		reqPacket.setHost(host2);
		reqPacket.setIgnoreResponse(false);
		mReqsCache.add(reqPacket);
		mSocketConn.send(reqPacket,param);
		int realWaitingTime = waitingForResponse(reqPacket, DEFAULT_WAITING_TIME);
		if (reqPacket.getResponseData() == null) {
			Log.w(LOG_TAG, "execSceneUpLoadCommand data was not received!");
			throw new WaitDataTimeoutException(host2, realWaitingTime, "waiting for response timeout!");
		} else {
			byte[] rntData = reqPacket.getResponseData().getData();
			if (rntData != null &&
					rntData.length > 0 &&
					rntData[0] == 0x11) {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * 等待接收响应数据（以指定时长为限制）
	 * @param reqPacket
	 * @param recievedDataTimeout 接收响应数据超时时长（毫秒）
	 * @return 实际等待的时长（毫秒）
	 */
	private static int waitingForResponse(ReqPacket reqPacket, int recievedDataTimeout) {
		// Returns 0 at once for a null packet or one marked to ignore its response, without
		// waiting.
		if (reqPacket != null && !reqPacket.isIgnoreResponse()) {
			int realWaitingTime = 0;
			final int sleepStep = 50;// 毫秒
			// A non-positive timeout falls back to DEFAULT_WAITING_TIME.
			if (recievedDataTimeout <= 0) {
				recievedDataTimeout = DEFAULT_WAITING_TIME;
			}
			RespPacket respPakte;
			while (realWaitingTime < recievedDataTimeout) {
				respPakte = reqPacket.getResponseData();
				// The loop stops once a reply is present, or when one more step would reach the
				// limit. With a 120 ms timeout it sleeps at 0 and at 50, then exits at 100, since
				// 100 + 50 is not below 120. The value returned counts the sleeps, not clock time.
				if ((respPakte == null) && ((realWaitingTime + sleepStep) < recievedDataTimeout)) {
					
					realWaitingTime += sleepStep;
					try {
						TimeUnit.MILLISECONDS.sleep(sleepStep);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			return realWaitingTime;
		}
		return 0;
	}
	
	/**
	 * 当接收到应答对方的响应数据时将调用此方法
	 * @param data
	 */
	public void receivedDataComeIn(RespPacket data) {
		// Replies with command code 0 are dropped without being matched.
		if (data.getCom() == 0) {
			return;
		}
		// Locks the cache on the same monitor the flusher uses, so no entry is removed during this
		// scan.
		synchronized (mReqsCache) {
			ReqPacket req;
			for (int x = 0; x < mReqsCache.size(); x++) {
				req = mReqsCache.get(x);
				// Only the first cached request that isMatched accepts is handled. Requests marked
				// to ignore their response are removed instead of being given the data. Requests
				// waiting for a reply keep their entry and are left for the flusher to expire.
				if (req.isMatched(data)) {
					if (req.isIgnoreResponse()) {
						mReqsCache.remove(x);
					} else {
						req.setResponseData(data);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Drops requests whose getRequestTime is at least 15 s in the past. Since it runs only every
	 * 15 s, an entry added just after a run can stay nearly 30 s.
	 */
	private class ReqsCacheFlusher extends TimerTask {

		@Override
		public void run() {
			ReqPacket req;
			synchronized (mReqsCache) {
				// x is advanced only when nothing was removed, because a removal shifts the next
				// element into slot x.
				for (int x = 0; x < mReqsCache.size();) {
					req = mReqsCache.get(x);
					if ((System.currentTimeMillis() - req.getRequestTime()) >= REQUEST_CACHE_TIMEOUT) {
						mReqsCache.remove(x);
						continue;
					}
					x++;
				}
			}
		}
		
	}
	
	/**
	 * Connection state that connectToHost reads through isConnected; connectionType starts at -1
	 * and both flags start at false until they are set.
	 */
	public static class ConnectionInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int connectionType = -1;
		
		private boolean isHostPwdPost = false;

        private boolean isConnected = false;
		
		public ConnectionInfo() {
			
		}
		
		/**
		 * 远程主机密码是否提交给远程主机
		 */
		public boolean isHostPwdPost() {
			return isHostPwdPost;
		}
		/***
		 * 设置密码是否已经提交给远程主机
		 * @param isPost	true：密码已提交；false:密码未提交
		 */
		public void setHostPwdPost(boolean isPost) {
			isHostPwdPost = isPost;
		}

		/**
		 * 设置连接类型（参照SocketConn中的常量参数）
		 */
		public void setConnectionType(int value) {
			connectionType = value;
		}
		
		/**
		 * 获取连接类型（参照SocketConn中的常量参数）
		 */
		public int getConnectionType() {
			return connectionType;
		}

        /**
         * connectToHost reads this right after getOrOpenSocket to decide its result.
         */
        public boolean isConnected() {
            return isConnected;
        }

        public void setConnected(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }
}
