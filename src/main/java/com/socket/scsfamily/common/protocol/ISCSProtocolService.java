/*
 * Declares the operations an app uses to talk to a host: infrared codes and learning, lamp and
 * curtain switching, scene upload, download and control, smart-lock passwords and records, device
 * data, Wi-Fi setup, and connection lifecycle. Every exec call throws IOException. Many of them
 * take a CommandOutputParam through which the implementation reports which connection type carried
 * the command. For example, UDPConn.send sets it to UDP on success and to NONE on failure. Because
 * the interface extends ISocketCallback, an implementation is also the receiver for incoming
 * RespPackets.
 */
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
 * Extending ISocketCallback makes every implementation provide receivedDataComeIn, so the same
 * object that sends commands also gets the response packets.
 */
public interface ISCSProtocolService extends ISocketCallback
{
  /**
   * Public string constants shared by implementations and their callers; nothing in this interface
   * reads them.
   */
  public static final String ACTION_CONNECTED_NAME = "com.socket.scsfamily.HOST_CONNECTED";
  public static final String ACTION_CONNECTED_KEY_CONN_INFO = "conn_info";
  /**
   * The two values named for the waitingTime argument of execLearnCommand and execSceneUpLoadCommand.
   */
  public static final int DEFAULT_WAITING_TIME = 5000;
  public static final int NONE_WAITING_TIME = -1;
  
  /**
   * The two infrared calls differ in how the key is given, by productId with keyValue or by
   * keyCode string, and also in argument order: outputParam and deviceID swap places.
   */
  public void execInfraredCommand(Host host, int productId, int keyValue, int devType, CommandOutputParam outputParam, int deviceID)
    throws IOException;
  
  public void execNewInfraredCommand(Host host, int keyValue, String keyCode, int devType, int deviceID, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execLearnCommand(Host host, int forwardID, int learnStatus, int waitingTime, CommandOutputParam outputParam)
    throws IOException;
  
  public void openReceiveTask();
  
  public boolean connectToHost(boolean isMessageDisplayed)
    throws IOException;
  
  /**
   * These calls take no Host argument, unlike the infrared and lock calls, so the caller does not
   * pick the target for each call.
   */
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
  
  public boolean execSceneUpLoadCommand(List<SceneDevice> listSceneDevice, int sceneId, int waitingTime, CommandOutputParam outputParam)
    throws IOException;
  
  public int execControlSceneCommand(int sceneId, CommandOutputParam outputParam)
    throws IOException;
  
  /**
   * Of the three air-conditioning calls, the Save and plain variants take the extra int
   * booleanseacher, while the NewNew variant does not.
   */
  public void execNewAirSaveConditioningCommand(Host host, int keyValue, String keyCode, InfraredDevice device, AirConditionerConfig airConditionerConfig, CommandOutputParam outputParam, int booleanseacher)
    throws IOException;
  
  public void execNewNewAirConditioningCommand(Host host, int keyValue, String keyCode, InfraredDevice device, AirConditionerConfig airConditionerConfig, CommandOutputParam outputParam)
    throws IOException;
  
  public void execNewAirConditioningCommand(Host host, int keyValue, String keyCode, InfraredDevice device, AirConditionerConfig airConditionerConfig, CommandOutputParam outputParam, int booleanseacher)
    throws IOException;
  
  public boolean execValidateHostUIDCommand(Host host, int waitingTime, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execValidateHostPwdCommand(Host host, int waitingTime, CommandOutputParam outputParam)
    throws IOException;
  
  /**
   * This overload takes the valid time and the use count of the temporary password as strings. The
   * next one takes them as ints.
   */
  public boolean execSetSmartLockTempPwdCommand(Host host, long deviceID, String mainPwd, String minorPwd, String time, String times, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execSetSmartLockTempPwdCommand(Host host, long deviceID, String mainPwd, String minorPwd, int time, int times, CommandOutputParam outputParam)
    throws IOException;
  
  public WiredDeviceConfig execSmartLockCommand(Host host, long deviceID, String pwd, boolean reqState, int rType, CommandOutputParam outputParam)
    throws IOException;
  
  public boolean execSetOpenLockCommand(long id, int type, int userId, int sceneId, boolean isPush, String userName, CommandOutputParam outputParam)
    throws IOException;
  
  public List<OpenLockInformation> execOpenLockListData(long id)
    throws IOException;
  
  /**
   * Returns the raw response packet and leaves decoding of its data bytes to the caller.
   */
  public RespPacket execDevicesDataCommand(CommandOutputParam outputParam)
    throws IOException;
  
  public String execWiFiDataCommand(String hostWiFiRealName, String hostWiFiPassword, CommandOutputParam outputParam)
    throws IOException;
  
  public void closeConn();
  
  public void closeService();
  
  /**
   * The return type is a nested type of the SCSProtocolService class, which ties the interface to
   * that implementation.
   */
  public SCSProtocolService.ConnectionInfo getConnectionInfo();
  
  public void pauseService();
}
