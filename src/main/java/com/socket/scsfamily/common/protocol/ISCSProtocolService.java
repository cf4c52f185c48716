package com.socket.scsfamily.common.protocol;

import com.socket.scsfamily.common.entity.Host;
import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.lock.OpenLockInformation;
import com.socket.scsfamily.lock.WiredDeviceConfig;
import com.socket.scsfamily.scene.entity.SceneDevice;

import java.io.IOException;
import java.util.List;

/**
 * Commands sent to the host. Extending ISocketCallback means an implementation also receives the
 * response packets.
 */
public interface ISCSProtocolService extends ISocketCallback
{
  /**
   * The action string and the key under which the connection info is passed when a host connects.
   */
  public static final String ACTION_CONNECTED_NAME = "com.socket.scsfamily.HOST_CONNECTED";
  public static final String ACTION_CONNECTED_KEY_CONN_INFO = "conn_info";
  /**
   * The two values named for the waitingTime argument of execInfraredCommand.
   */
  public static final int DEFAULT_WAITING_TIME = 5000;
  public static final int NONE_WAITING_TIME = -1;
  
  /**
   * When outputParam is given, it receives the connection type actually used for the command.
   */
  public void execInfraredCommand(Host host, int deviceType, int id, int key, CommandOutputParam outputParam, int waitingTime)
    throws IOException;
  
  public void execNewInfraredCommand(Host host, int deviceType, String mac, int id, int key, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execLearnCommand(Host host, int deviceType, int id, int key, CommandOutputParam outputParam)
    throws IOException;
  
  public void openReceiveTask();
  
  public boolean connectToHost(boolean isMessageDisplayed)
    throws IOException;
  
  public String execGetAliasCommand(long id, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execUpLoadAliasCommand(long id, String aliasName, CommandOutputParam outputParam)
    throws IOException;
  
  public int execLampCommand(long id, int ch, int flag, CommandOutputParam outputParam)
    throws IOException;
  
  public int execCurtainCommand(long id, int ch, int flag, CommandOutputParam outputParam)
    throws IOException;
  
  public List<SceneDevice> execSceneDownLoadCommand(int sceneId)
    throws IOException;
  
  public boolean execSceneUpLoadCommand(List<SceneDevice> listSceneDevice, int sceneId, int opType, CommandOutputParam outputParam)
    throws IOException;
  
  public int execControlSceneCommand(int sceneId, CommandOutputParam outputParam)
    throws IOException;
  
  public void execNewAirSaveConditioningCommand(Host host, int deviceType, String serialNumber, InfraredDevice device, AirConditionerConfig airConditionerConfig, CommandOutputParam outputParam, int resId)
    throws IOException;
  
  public void execNewNewAirConditioningCommand(Host host, int deviceType, String serialNumber, InfraredDevice device, AirConditionerConfig airConditionerConfig, CommandOutputParam outputParam)
    throws IOException;
  
  public void execNewAirConditioningCommand(Host host, int type, String serialNumber, InfraredDevice device, AirConditionerConfig airConditionerConfig, CommandOutputParam outputParam, int resId)
    throws IOException;
  
  public boolean execValidateHostUIDCommand(Host host, int port, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execValidateHostPwdCommand(Host host, int port, CommandOutputParam outputParam)
    throws IOException;
  
  /**
   * This overload limits the temporary password by start and end time strings. The next one uses a
   * state and nTime.
   */
  public boolean execSetSmartLockTempPwdCommand(Host host, long deviceID, String pwdname, String pwd, String sTime, String eTime, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execSetSmartLockTempPwdCommand(Host host, long deviceID, String pwdname, String pwd, int state, int nTime, CommandOutputParam outputParam)
    throws IOException;
  
  public WiredDeviceConfig execSmartLockCommand(Host host, long deviceID, String pwd, boolean reqState, int rType, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execSetOpenLockCommand(long id, int deviceType, int open, int addAndDel, boolean reqState, String uid, CommandOutputParam outputParam)
    throws IOException;
  
  public List<OpenLockInformation> execOpenLockListData(long id)
    throws IOException;
  
  /**
   * Returns the raw response packet, so the caller decodes the data bytes.
   */
  public RespPacket execDevicesDataCommand(CommandOutputParam outputParam)
    throws IOException;
  
  public String execWiFiDataCommand(String sParam, String itemID, CommandOutputParam outputParam)
    throws IOException;
  
  public void closeConn();
  
  public void closeService();
  
  public SCSProtocolService.ConnectionInfo getConnectionInfo();
  
  public void pauseService();
}
