package com.socket.scsfamily.common.local;

import com.socket.scsfamily.scene.entity.SceneDevice;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.util.List;

/**
 * Local persistence for wireless devices and scene devices. Update and delete methods that return
 * a count report the rows affected, and RESULT_UPDATE_DELETE_FAILED (0) means nothing was changed.
 * closeService() must be called once the service is no longer used; after that, getInstance has to
 * be called again with a context before any other method.
 */
public interface ISCSLocalService {
	
	/**
	 * 更新或删除方法执行失败行数
	 */
	public static final int RESULT_UPDATE_DELETE_FAILED = 0;
	
	
	/**
	 * <p>关闭服务，必须在不使用的时候释放</p>
	 */
	public void closeService();
	
	 /**
	  * <p>查询所有的灯</p>
	  * @return WirelessDevice
	  */
	 public List<WirelessDevice> selectLampDevices();
	 
	 /**
	  * <p>查询窗帘</p>
	  * @return WirelessDevice
	  */
	 public WirelessDevice selectCurtainDevice();
	
	 /**
	  * <p>查询所有设备</p>
	  * @return WirelessDevice
	  */
	public List<WirelessDevice> allWirelessDevices();

	

	/**
	 * <p>添加无线设备</p>
	 * 
	 * @param deviceList 无线设备列表
	 * 
	 */
	public void addWirelessDevices(List<WirelessDevice> deviceList);
	
	/**
	 * <p>添加一条无线设备</p>
	 * 
	 * @param device 无线设备
	 * 
	 */
	public void addWirelessDevice(WirelessDevice device);

	/**
	 * <p>更新无线设备</p>
	 * 
	 * @param device 无线设备
	 * 
	 * @return 记录条数
	 * 
	 */
	public int updateWirelessDevice(WirelessDevice device);

	/**
	 * <p>删除无线设备</p>
	 * 
	 * @param device 无线设备
	 * 
	 */
	public void deleteWirelessDevice(WirelessDevice device);
	
	/**
	 * <p>删除所有的无线设备</p>
	 */
	public void deleteWirelessDevices();
	
	/**
	 * <p>获取以name命名的无线设备是否存在</p>
	 * 
	 * @param name
	 * 
	 * @return true：存在 | false：不存在
	 */
	public boolean isExistWirelessDevName(String name);

	/**
	 * <p>获取主机联动设备</p>
	 * 
	 * @param sceneID 
	 * 
	 * @return List<SceneDevice>
	 */
	public List<SceneDevice> selectSceneDevices(int sceneID);

	/**
	 * <p>添加场景联动设备</p>
	 * 
	 * @param sceneDevices 联动设备列表
	 * 
	 * @param sceneID 联动场景ID
	 * @param addOrderId
	 * 
	 * @return List<SceneDevice>
	 */
	public List<SceneDevice> addSceneDevices(List<SceneDevice> sceneDevices,
			int sceneID, int addOrderId);

	/**
	 * <p>删除联动设备</p>
	 */
	public void deleteSceneDevices();

	/**
	 * <p>添加联动设备</p>
	 * 
	 * @param sceneDevice 联动设备
	 * 
	 * @return SceneDevice
	 */
	public SceneDevice addSceneDevice(SceneDevice sceneDevice);

	/**
	 * <p>更新联动设备</p>
	 * 
	 * @param sceneDevice 联动设备
	 * 
	 * @return 记录条数
	 */
	public int updateSceneDevice(SceneDevice sceneDevice);
	
	/**
	 * <p>删除联动设备</p>
	 * 
	 * @param sceneDeviceID 联动设备ID
	 * 
	 * @return 记录条数
	 */
	public int deleteSceneDevice(int sceneDeviceID);

	/**
	 * <p>更新无线设备</p>
	 * 
	 */
	public void myUpdateWirelessDevice(WirelessDevice wirelessDevice);

}
