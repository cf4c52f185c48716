/*
 * Base class for a controllable device. It holds an id and a key value, both INT_NULL until set,
 * along with type codes and the key range constants. getImgResIdByDevType maps a type code to its
 * drawable. Type code 0x5 has no constant and falls through to the default.
 */
package com.socket.scsfamily.common.entity;

import com.socket.scsfamily.R;
import com.socket.scsfamily.common.base.BaseModel;

/** 普通的设备 **/
public abstract class NormalDevice extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 灯光设备 **/
	public static final int DEVICETYPE_LAMP = 0x1;
	/** 窗帘设备 **/
	public static final int DEVICETYPE_CURTAIN = 0x2;
	/** 机顶盒设备 **/
	public static final int DEVICETYPE_SETTOP_BOX = 0x3;
	/** 空调设备 **/
	public static final int DEVICETYPE_AIR_CONDITIONER = 0x4;
	/** 智能锁设备 **/
	public static final int DEVICETYPE_SMARTLOCK = 0x6;

	/** 最小键值 **/
	public static final int MIN_KEYVALUE = 0x1;
	/** 最大键值 **/
	public static final int MAX_KEYVALUE = 0xFF;

	/** 设备id **/
	private int id;

	/** 按键键值 **/
	protected int keyValue;

	/**
	 * -1 (INT_NULL) marks both fields as unset. setKeyValue does not check them against
	 * MIN_KEYVALUE..MAX_KEYVALUE.
	 */
	public NormalDevice() {

		super();

		// 初始化id
		this.id = INT_NULL;
		// 初始化键值
		this.keyValue = INT_NULL;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(int keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * 得到设备对应的图片
	 * 
	 * @param devType
	 * @return
	 */
	public static int getImgResIdByDevType(int devType) {

		// 0 is returned for any code without a case, for example 0x5 or 0, so callers must treat 0
		// as "no image".
		int imgResId = 0;

		switch (devType) {

		case DEVICETYPE_LAMP: // 灯光设备

			imgResId = R.drawable.dengguang;

			break;

		case DEVICETYPE_CURTAIN: // 窗帘设备

			imgResId = R.drawable.chuanglian;

			break;

		case DEVICETYPE_SETTOP_BOX: // 机顶盒设备

			imgResId = R.drawable.dianshiji;

			break;

		case DEVICETYPE_AIR_CONDITIONER: // 空调设备

			imgResId = R.drawable.kongtiao;

			break;
		case DEVICETYPE_SMARTLOCK: // 智能锁设备

			imgResId = R.drawable.zhinengsuo;

			break;

		default:

			break;
		}

		return imgResId;
	}

}
