/*
 * Builds the byte payloads for requests sent to a smart-home host and turns the host's replies
 * into device, scene and lock objects. Every request builder creates a ReqPacket, stamps it with
 * the next value of the class-wide counter from generateType2Count, and sets a one-byte command
 * code. It puts the low and high bytes of the payload size in length1 and length2, though several
 * builders fix length2 at 0, and then fills a byte array field by field. The parse methods take a
 * RespPacket, check its command code and walk fixed-width records in its data.
 * parseSceneDeviceData reads scene records at the same offsets getSceneUpLoadCommand writes them,
 * and the counter is the only mutable state.
 */
package com.socket.scsfamily.common.protocol;

import android.util.Log;

import com.socket.scsfamily.HostDevices;
import com.socket.scsfamily.common.utils.NumberUtil;
import com.socket.scsfamily.infrared.entity.AirConditionerConfig;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.lock.WiredDevice;
import com.socket.scsfamily.lock.WiredDeviceConfig;
import com.socket.scsfamily.scene.entity.SceneDevice;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import et.song.tool.ETTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members; the one mutable value is commandCount, so the class is never
 * instantiated to be used.
 */
public class SCSProtocol {
    private static final String TAG = "SCSProtocol";
    /**
     * Charset getSetOpenLockCommand uses to turn the user name into bytes; big-endian UTF-16 gives
     * two bytes per character in the Basic Multilingual Plane, so "Tom" becomes 6 bytes. Every
     * Java platform is required to support this charset.
     */
    public static final String CHARSET_ENCODING="UTF-16BE";
    /**
     * Tag for most Log calls in this class; a few calls pass literal tags instead.
     */
    private static final String LOG_TAG = "SCSProtocol";
    // 命令计数，每生成一条命令递增
    private static int commandCount = 0;
    /**
     * Hands out the current count and then increments it. The cast to byte keeps only the low 8
     * bits, so the stamped value wraps: counts 255, 256 and 300 go out as -1, 0 and 44. The method
     * is synchronized on the class, so two threads building packets at the same time each read a
     * different count before the cast.
     */
    private static synchronized byte generateType2Count() {
        return (byte)commandCount++;
    }
    /**
     * Returns how many counts have been handed out, which rises by one for every packet a builder
     * creates, whether or not that packet is later sent. Unlike the stamped byte, this int does
     * not wrap at 256.
     */
    public static synchronized int getAllSentCommandCount() {
        return commandCount;
    }


    /**
     * Two-byte markers for request frames, response frames and the frame terminator; the builders
     * in this class only fill ReqPacket fields and do not write these bytes themselves.
     */
    final static byte[] REQUEST_DATA_HEAD = new byte[]{(byte) 0xAA, (byte) 0xAA};
    final static byte[] RESPONSE_DATA_HEAD = new byte[]{(byte) 0x55, (byte) 0x55};
    final static byte[] ENDING_CODE = new byte[]{(byte) 0x0D, (byte) 0x0A};
    /**
     * The single payload byte of a heartbeat request, which is why getPingCommand sets the length
     * to 1.
     */
    final static byte[] PING_DATA = new byte[]{(byte) 0x11};
    final static byte CODE =   (byte) 0x01;

    // 发送心跳
    final static byte COMMAND_PING = (byte)0x00;
    // 发送无线设备控制命令
    final static byte COMMAND_WIRELESS_CONTROL =  (byte) 0x01;
    // 发送路由连接命令
    final static byte COMMAND_WIFI_CONNECT =  (byte) 0x18;
    //主机登录验证
    final static byte COMMAND_VALIDATE_HOST_UID = (byte) 0x77;
    //主机是否在线验证
    final static byte COMMAND_VALTDATE_HOST_PASSWORD = (byte) 0x76;
    //获取主机注册设备
    final static byte COMMAND_DEVICES = (byte) 0x1a;
    // 发送场景控制命令
    final static byte COMMAND_SCENCE_CONTROL =  (byte) 0x1b;
    // 获取场景参数命令
    final static byte COMMAND_SCENCE_SEARCH =  (byte) 0x53;
    // 场景上传命令
    final static byte COMMAND_SCENCE_UPLOAD =  (byte) 0x0e;
    // 场景删除命令
    final static byte COMMAND_SCENCE_DELETE =   (byte) 0x0d;
    // 场景下载命令
    final static byte COMMAND_SCENCE_DOWNLOAD =   (byte) 0x1c;
    //保存智能锁端列表命令
    final static byte COMMAND_OPENLOCK_LIST = (byte) 0x33;
    //智能锁保存设备名称命令
    final static byte COMMAN_OPENLOCK_SET = (byte) 0x49;
    //智能锁控制命令
    final static byte COMMAND_LOCK = (byte) 0x74;

    /**
     * Command code shared by getNewInfraredCommand and the three air-conditioner builders; they
     * differ in the type byte (0x66 or 0x70) and in what follows their common 11-byte header.
     */
    final static byte COMMAND_NEW_INFRARED_DEVICE = (byte)0x02;
    //智能设置临时密码
    final static byte COMMAND_SMARTLOCK_TEMP_PWD = (byte) 0x7e;
    //获取设备名称
    final static byte COMMAND_GET_ALIAS = (byte) 0x34;
    //上传设备名称
    final static byte COMMAND_UPLOAD_ALIAS = (byte) 0x36;

    final static byte TYPE_1ST_BYTE = 0x11;
    // 普通开关类设备的产品类型
    final static int PRODUCT_TYPE_SWITCH = 0x01;
    // 普通窗帘类设备的产品类型
    final static int PRODUCT_TYPE_CURTAIN = 0x11;
    // 场景面板的产品类型
    public final static int PRODUCT_TYPE_SCENE_PRO = 0xfe;
    //红外学习板设备的产品类型
    final static int PRODUCT_TYPE_INFRARED_LEARN = 0x5f;


    // 发送无线门锁开关控制命令
    public final static int ACT_WIRED_DEV_OPEN = 0x01;
    public final static int ACT_WIRED_DEV_CLOSE = 0x02;

    // 转发设备学习命令
    final static int ACT_INFRARED_LEARN_OPEN = 0x81; //进入模式
    /**
     * Action bytes that getLearnCommand writes to data[6]: learnStatus 0 sends 0x81, 1 sends 0x82
     * and 2 sends 0x83.
     */
    final static int ACT_INFRARED_LEARN_CLOSE = 0x82; //发送按键码 // 模式关闭
    final static int ACT_INFRARED_LEARN_DELETE = 0x83; //模式清空


    //智能锁认证状态
    public final static int ACT_SMARTLOCK_DEV_OPEN = 0x01;
    public final static int ACT_SMARTLOCK_DEV_CLOSE = 0x02;
    public final static int ACT_SMARTLOCK_DEV_LOAD = 0x03;

    // 单击模式
    final static int ACT_LIGHT_CLOSE = 0x01;
    // 双击模式
    final static int ACT_LIGHT_OPEN = 0x02;
    // 窗帘打开
    final static int ACT_CURTAIN_OPEN = 0x01;
    // 窗帘关闭
    final static int ACT_CURTAIN_CLOSE = 0x02;
    // 窗帘暂停命令
    final static int ACT_CURTAIN_PAUSE = 0x03;
    // 支持的场景数目
    public final static int MAX_SCENES_COUNT = 20;
    // 查询防区ID命令节点的超时时间
    public final static int QUERY_DEFENCE_DEV_ID_TIMEOUT = 10 * 1000;

    /**
     * 发送心跳包命令
     * @return 返回生成的心跳包命令
     */
    static ReqPacket getPingCommand() {
        // The payload is just PING_DATA, so length1 is 1 and length2 is 0; each heartbeat still
        // uses up a counter value like any other request.
        ReqPacket pingReq = new ReqPacket();
        pingReq.setCom(COMMAND_PING);
        pingReq.setType2_count(generateType2Count());
        pingReq.setLength1((byte) 1);
        pingReq.setLength2((byte) 0);
        pingReq.setData(PING_DATA);
        return pingReq;
    }


    /**
     * 连接主机
     */
    static ReqPacket getHostConnect(String localWifiName, String password) {
        // The payload is the 14 characters of the fixed name, one length byte, the Wi-Fi name, one
        // length byte and the password, which is why the size is the two string lengths plus 16.
        // Example: Wi-Fi "home" and password "12345678" give 28 bytes: 0..13 the fixed name, 14
        // holds 4, 15..18 "home", 19 holds 8 and 20..27 the password. Both strings must be
        // non-null.
        String wifiName = "skt_micro_host";
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_WIFI_CONNECT);
        int wifiLength = localWifiName.length();
        int passwordLength = password.length();

        // Splits the size into low and high bytes: 28 gives 28 and 0, while 300 gives 44 and 1.
        comm.setLength1((byte) (wifiLength + 16 + passwordLength));
        comm.setLength2((byte) ((wifiLength + 16 + passwordLength) >> 8));

        byte[] data = new byte[wifiLength + 16 + passwordLength];
        // Copies exactly 14 characters, the full length of the fixed name. Each char is cast to
        // byte, so only its low 8 bits are kept, and ASCII text survives unchanged.
        for (int i = 0; i < 14; i++) {
            data[i] = (byte) (wifiName.charAt(i));
        }
        // The length bytes hold character counts cast to byte, so a string longer than 255
        // characters keeps only the low 8 bits of its length.
        data[14] = (byte) wifiLength;

        for (int j = 0; j < wifiLength; j++) {
            data[j + 15] = (byte) (localWifiName.charAt(j));
        }

        data[wifiLength + 15] = (byte) passwordLength;

        for (int t = 0; t < passwordLength; t++) {
            data[wifiLength + 16 + t] = (byte) (password.charAt(t));
        }

        comm.setData(data);
        return comm;
    }

    /**
     * 验证主机匹配码,获取用户id
     */
    static ReqPacket getValidateHostUIDCommand(String uid) {

        // A null UID becomes empty, which gives a zero-length payload with both length bytes 0
        // instead of a NullPointerException.
        if (uid == null) {
            uid = "";
        }

        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_VALIDATE_HOST_UID);
        int dataLen = uid.length();
        comm.setLength1((byte) dataLen);
        comm.setLength2((byte) (dataLen >> 8));
        byte[] data = new byte[dataLen];
        // Each character is narrowed to its low byte, so the UID is expected to be ASCII; the
        // payload length equals the character count.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (uid.charAt(i));
        }
        comm.setData(data);
        return comm;
    }

    /**
     * 确认主机是否在线
     */
    static ReqPacket getOnlineHostPasswordCheckCommand(String password) {
        // Sends the password characters as their low bytes with no other framing. There is no null
        // guard here, so a null password throws NullPointerException at length(); length2 is
        // always 0.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_VALTDATE_HOST_PASSWORD);
        int dataLen = password.length();
        comm.setLength1((byte) dataLen);
        comm.setLength2((byte) 0);
        byte[] data = new byte[dataLen];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (password.charAt(i));
        }
        comm.setData(data);
        return comm;
    }


    /**
     * 获取主机注册的设备列表
     */
    static ReqPacket getDeviceCommand() {
        // The payload is always the two bytes 0x01 0x0a. getSceneControlCommand and
        // getSceneDownLoadCommand use the same leading 0x01, followed by their own second byte and
        // a scene number.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_DEVICES);
        comm.setLength1((byte) 2);
        comm.setLength2((byte) 0);
        byte[] data = new byte[2];
        data[0] = 0x01;
        data[1] = 0x0a;
        comm.setData(data);
        return comm;
    }

    /**
     * 解析主机注册设备列表
     */
    public static ArrayList<HostDevices> parseValidateHostDevices(RespPacket respPacket) {
        // Returns null for a null packet, an empty list when the command code is not
        // COMMAND_DEVICES or the data is empty, and otherwise one HostDevices per record. data[0]
        // is the stated record count. Each record is 7 bytes starting at index 1: a type byte,
        // four ID bytes decoded by NumberUtil.byteReverseArrayToInt, a key or mode byte, and a
        // status byte. Each entry fills exactly one of the three HostDevices slots, chosen by the
        // type byte.
        ArrayList<HostDevices> devices = new ArrayList<HostDevices>();
        if (respPacket == null) {
            devices = null;
        } else {
            byte[] data = respPacket.getData();
            if (COMMAND_DEVICES == respPacket.getCom() && data != null && data.length != 0) {
                Log.d(LOG_TAG, "获取主机注册设备: " + Arrays.toString(data));

                // Caps the count at the number of whole records present, so a short packet cannot
                // push reads past the end. With 16 data bytes and data[0] = 5, (16 - 1) / 7 = 2
                // records are parsed. A count byte above 127 is read unsigned thanks to the &
                // 0xff.
                int deviceNum = Math.min(data[0] & 0xff, (data.length - 1) / 7);

                for (int i = 0; i < deviceNum; i++) {
                    // 每个设备占7个字节，未知类型按无线设备处理
                    switch (data[i * 7 + 1] & 0xff) {
                        //窗帘类设备
                        case 2:
                            // Type 2 maps its raw status byte: 2 becomes 0, 1 becomes 1, and any
                            // other value becomes 2. These are the same 0, 1 and 2 values that
                            // getCurtainCommand turns into close, open and pause.
                            WirelessDevice curtainDevice = new WirelessDevice();
                            curtainDevice.setDeviceType(data[i * 7 + 1] & 0xff);
                            curtainDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 7 + 2, 4));
                            curtainDevice.setKeyValue(data[i * 7 + 6] & 0xff);
                            if ((data[i * 7 + 7] & 0xff) == 2) {
                                curtainDevice.setSwitchStatus(0);

                            } else if ((data[i * 7 + 7] & 0xff) == 1) {
                                curtainDevice.setSwitchStatus(1);
                            } else {
                                curtainDevice.setSwitchStatus(2);
                            }
                            devices.add(new HostDevices(curtainDevice, null, null));
                            break;
                        //红外学习板设备
                        case 3:
                            // The raw type 3 set first is replaced below: a mode byte of 1 keeps
                            // type 3, and any other value gives type 4. A status byte of 1 gives
                            // connect type 3, and anything else gives 1. Types 3 and 4 and connect
                            // type 3 are the values getInfraredCommand and getSceneUpLoadCommand
                            // branch on.
                            InfraredDevice infraredDevice = new InfraredDevice();
                            infraredDevice.setDeviceType(data[i * 7 + 1] & 0xff);
                            infraredDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 7 + 2, 4));
                            //判断是红外还是空调
                            if (1 == (data[i * 7 + 6] & 0xff)) {
                                infraredDevice.setDeviceType(3);
                            } else {
                                infraredDevice.setDeviceType(4);
                            }
                            //判断连接方式
                            if (1 == (data[i * 7 + 7] & 0xff)) {
                                infraredDevice.setConnectType(3);
                            } else {
                                infraredDevice.setConnectType(1);
                            }

                            devices.add(new HostDevices(null, infraredDevice, null));
                            break;
                        //门锁设备
                        case 5:
                            // Type 5 goes into the third HostDevices slot; its status becomes true
                            // only when the status byte equals 1.
                            WiredDevice wiredDevice = new WiredDevice();
                            wiredDevice.setDeviceType(data[i * 7 + 1] & 0xff);
                            wiredDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 7 + 2, 4));
                            //判断门锁当前状态
                            wiredDevice.setSwitchStatus((data[i * 7 + 7] & 0xff) == 1 ? true : false);
                            devices.add(new HostDevices(null, null, wiredDevice));
                            break;

                        default:
                            //无线设备
                            WirelessDevice wirelessDevice = new WirelessDevice();
                            wirelessDevice.setDeviceType(data[i * 7 + 1] & 0xff);
                            wirelessDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 7 + 2, 4));
                            wirelessDevice.setKeyValue(data[i * 7 + 6] & 0xff);
                            wirelessDevice.setSwitchStatus(1);
                            devices.add(new HostDevices(wirelessDevice, null, null));
                    }
                }
            }
        }
        return devices;
    }


    /**
     * 解析主机验证用户标识
     */
    static String parseValidateHostUIDData(RespPacket respData) {
        // Returns null for a null packet. For an accepted packet with data, it returns the data
        // decoded as UTF-8. A different command code, empty data or an exception while decoding
        // leaves the empty string. The accepted code is COMMAND_WIFI_CONNECT, the same code
        // getHostConnect sends.
        String uid = "";
        if (respData == null) {
            uid = null;
        } else {
            try {
                byte[] data = respData.getData();
                if (COMMAND_WIFI_CONNECT == respData.getCom()) {
                    //data如果为空，认为获取失败
                    if (data != null && data.length > 0) {
                        Log.d(LOG_TAG, "parseUidResult:" + Arrays.toString(data));
                        uid = NumberUtil.byteToString(data,0,data.length,"utf-8");
                        Log.d("SocketConn", "parseUid:" + uid);
                    }
                } else {
                    Log.w(LOG_TAG, "parseValidateHostUIDData(): data is invalid-" + respData);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "parseValidateHostUIDData(): error occurred!-" + respData + "error :" + e.toString());
                e.printStackTrace();
            }
        }

        return uid;
    }

    /**
     * 解析主机是否在线信息
     */
    static int parseValidateHostOnlineData(RespPacket respData) {
        // 2 is the fallback result. It is returned for a null packet, a command code other than
        // COMMAND_VALIDATE_HOST_UID, empty data, or an exception. Otherwise the first data byte is
        // returned read unsigned, in the range 0..255.
        int result = 2;
        if (respData != null) {
            try {
                //如果解析成功，说明登录成功
                byte[] data=respData.getData();
                if (COMMAND_VALIDATE_HOST_UID == respData.getCom()) {
                    if(data==null||data.length==0){
                        result=2;
                    }else {
                        result = data[0]&0xff;
                    }
                } else {
                    Log.d("SocketConn", "parseValidateHostUIDData(): data is invalid-" + respData);
                }
            } catch (Exception e) {
                result = 2;
                Log.d("SocketConn", "parseValidateHostUIDData(): error occurred!-" + respData + " e: " + e.toString());
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * 开关类设备控制命令
     *
     * @param controlID    设备号
     * @param keyValue     第几路
     * @param switchStatus 开和关
     */
    static ReqPacket getSwitchCommand(long controlID, int keyValue, int switchStatus) {
        // Builds the 7-byte control payload that getCurtainCommand and getLearnCommand share: four
        // ID bytes most significant first, the key number, the product type and an action byte.
        // Only the low 32 bits of controlID are sent, so 0x12345678 goes out as 12 34 56 78.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_WIRELESS_CONTROL);
        comm.setLength1((byte) 7);
        comm.setLength2((byte) 0);
        byte[] data = new byte[7];
        data[0] = (byte) (controlID >> 24);
        data[1] = (byte) (controlID >> 16);
        data[2] = (byte) (controlID >> 8);
        data[3] = (byte) (controlID >> 0);
        data[4] = (byte) keyValue;
        // For data[6] below, switchStatus 0 sends ACT_LIGHT_OPEN (0x02) and 1 sends
        // ACT_LIGHT_CLOSE (0x01). Any other value leaves data[6] at the new array's default of 0.
        data[5] = (byte) PRODUCT_TYPE_SWITCH;
        //双击
        if (switchStatus == 0) {
            data[6] = (byte) ACT_LIGHT_OPEN;
            //单击
        } else if (switchStatus == 1) {
            data[6] = (byte) ACT_LIGHT_CLOSE;
        }
        comm.setData(data);
        return comm;
    }

    /**
     * 窗帘类设备控制命令
     *
     * @param controlID    设备号
     * @param keyValue     第几路
     * @param switchStatus 开和关
     */
    static ReqPacket getCurtainCommand(long controlID, int keyValue, int switchStatus) {
        // Uses the same layout as getSwitchCommand with PRODUCT_TYPE_CURTAIN. switchStatus 0 sends
        // close (0x02), 1 sends open (0x01) and 2 sends pause (0x03); any other value leaves the
        // action byte at 0.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_WIRELESS_CONTROL);
        comm.setLength1((byte) 7);
        comm.setLength2((byte) 0);
        byte[] data = new byte[7];
        data[0] = (byte) (controlID >> 24);
        data[1] = (byte) (controlID >> 16);
        data[2] = (byte) (controlID >> 8);
        data[3] = (byte) (controlID >> 0);
        data[4] = (byte) keyValue;
        data[5] = (byte) PRODUCT_TYPE_CURTAIN;
        //双击。区分窗帘类型
        if (switchStatus == 0) {
            data[6] = (byte) ACT_CURTAIN_CLOSE;
            //单击
        } else if (switchStatus == 1) {
            data[6] = (byte) ACT_CURTAIN_OPEN;
        } else if (switchStatus == 2) {
            data[6] = (byte) ACT_CURTAIN_PAUSE;
        }
        comm.setData(data);
        return comm;
    }

    /**
     * 学习板设备控制命令
     *
     * @param forwardID   设备号
     * @param learnStatus 开和关
     */

    // 发送无线中继设备学习命令
    static ReqPacket getLearnCommand(int forwardID, int learnStatus) {
        // Uses the same 7-byte control layout, with the key byte fixed at 1 and
        // PRODUCT_TYPE_INFRARED_LEARN as the product. learnStatus 0, 1 and 2 pick the three learn
        // actions; any other value leaves the action byte at 0.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_WIRELESS_CONTROL);
        comm.setLength1((byte) 7);
        comm.setLength2((byte) 0);
        byte[] data = new byte[7];
        data[0] = (byte) (forwardID >> 24);
        data[1] = (byte) (forwardID >> 16);
        data[2] = (byte) (forwardID >> 8);
        data[3] = (byte) (forwardID >> 0);
        data[4] = 0x01;
        data[5] = (byte) PRODUCT_TYPE_INFRARED_LEARN;
        //模式开启
        if (learnStatus == 0) {
            data[6] = (byte) ACT_INFRARED_LEARN_OPEN;
            //发送按键码 // 模式关闭
        } else if (learnStatus == 1) {
            data[6] = (byte) ACT_INFRARED_LEARN_CLOSE;
            //模式清空
        } else if (learnStatus == 2) {
            data[6] = (byte) ACT_INFRARED_LEARN_DELETE;
        }
        comm.setData(data);
        return comm;
    }

    /**
     * 红外设备设备控制命令
     *
     * @param deviceID 设备号
     * @param keyValue 按键值
     */
    static ReqPacket getInfraredCommand(int controlID, int productId, int keyValue, int devType, int deviceID) {
        // The four ID bytes come from deviceID, most significant first. productId 1 puts 0x00 in
        // data[4}, and any other value puts 0x01. devType 3 writes 0x66 and devType 4 writes 0x60
        // as the type byte, the same values the scene records use for these two types; any other
        // devType leaves it at 0. keyValue is sent as its low byte.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_WIRELESS_CONTROL);
        comm.setLength1((byte) 7);
        comm.setLength2((byte) 0);
        byte[] data = new byte[7];
        data[0] = (byte) (deviceID >> 24);
        data[1] = (byte) (deviceID >> 16);
        data[2] = (byte) (deviceID >> 8);
        data[3] = (byte) (deviceID >> 0);

        if (productId == 1) {
            data[4] = 0x00;
        } else {
            data[4] = 0x01;
        }
        //判断控制类
        switch (devType) {
            case 3:
                data[5] = (byte) 0x66;
                break;
            case 4:
                data[5] = (byte) 0x60;
                break;
        }


        data[6] = (byte) keyValue;
        Log.d(LOG_TAG, "getInfraredCommand: " + deviceID);
        Log.d(LOG_TAG, "getInfraredCommand: " + Arrays.toString(data));
        comm.setData(data);
        return comm;
    }


    /**
     * 智能锁控制命令
     * <p/>
     * data:
     * dev id	4
     * mode	1
     * pwd len	1
     * pwd	输入密码长度为奇数时，后面会有0x0，
     * 需要在组包时在末尾添加一位0
     * sum	一个字节的单字节unsigned和
     * mode定义：
     * 01 open
     * 02 close
     * 03 read
     */
    static ReqPacket getLockCommand(long deviceID, String pwd, int action) {

        // Builds a 14-byte payload: 0x05, four ID bytes most significant first, the action, a
        // length byte, six bytes of packed password, and a checksum in data[13]. An empty or null
        // password is sent as length 1, with all six password bytes zero.
        if (pwd == null) {
            pwd = "";
        }
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_LOCK);
        comm.setLength1((byte) 14);
        comm.setLength2((byte) 0);
        //对齐处理
        byte[] data = new byte[14];
        data[0] = 0x05;
        data[1] = (byte) (deviceID >> 24);
        data[2] = (byte) (deviceID >> 16);
        data[3] = (byte) (deviceID >> 8);
        data[4] = (byte) (deviceID >> 0);
        data[5] = (byte) action;
        if (pwd.length() == 0) {
            data[6] = 0x01;
        } else {
            data[6] = (byte) pwd.length();
        }
        if (pwd.length() == 0) {
            data[7] = 0x00;
            data[8] = 0x00;
            data[9] = 0x00;
            data[10] = 0x00;
            data[11] = 0x00;
            data[12] = 0x00;
        } else {
            // Packs two password characters per byte as hex nibbles, so the packed size is the
            // length halved and rounded up. "123456" becomes 12 34 56, and "12345" becomes 12 34
            // 50, with a 0 added after the last digit. Passwords of up to 12 characters keep the
            // packed bytes inside data[7..12].
            int pwdLength = (pwd.length() / 2 + pwd.length() % 2);
            boolean isOdd = false;
            if ((pwd.length() % 2) != 0) {
                isOdd = true;
            }
            //长度为奇
            if (isOdd) {
                for (int i = 0; i < pwdLength - 1; i++) {
                    String sum = pwd.substring(i * 2, (i + 1) * 2);
                    // Each pair must be decimal digits, because Integer.valueOf reads it as
                    // decimal and throws NumberFormatException on a letter. Pairs "80" to "99" are
                    // hex 0x80 to 0x99, which is beyond Byte.valueOf's limit of 0x7F, so they are
                    // parsed as int and shifted by 256: "80" gives 128 - 256 = -128, the byte
                    // 0x80. Pairs up to "79" fit and go through Byte.valueOf directly.
                    if (Integer.valueOf(sum) > 79) {
                        int sumLast = Integer.parseInt(sum, 16);
                        data[i + 7] = (byte) (sumLast - 256);
                    } else {
                        data[i + 7] = Byte.valueOf(sum, 16);
                    }
                }
                // The lone last digit gets "0" appended, so "5" becomes "50". It is stored as 0x50
                // under the same range rule.
                String oddSum = pwd.substring(pwd.length() - 1) + "0";
                if (Integer.valueOf(oddSum) > 79) {
                    int sumLast = Integer.parseInt(oddSum, 16);
                    data[pwdLength + 7 - 1] = (byte) (sumLast - 256);
                } else {
                    data[pwdLength + 7 - 1] = Byte.valueOf(oddSum, 16);
                }
            }
            //长度为偶
            else {
                for (int i = 0; i < pwdLength; i++) {
                    String sum = pwd.substring(i * 2, (i + 1) * 2);
                    if (Integer.valueOf(sum) > 79) {
                        int sumLast = Integer.parseInt(sum, 16);
                        data[i + 7] = (byte) (sumLast - 256);
                    } else {
                        data[i + 7] = Byte.valueOf(sum, 16);
                    }
                }
            }
            //密码长度不足6，压0
            int theRest = 13 - (pwdLength + 7);
            if (theRest > 0) {
                for (int i = 0; i < theRest; i++) {
                    data[pwdLength + 7 + i] = 0x00;
                }
            }
        }
        // data[13] starts at 0 in the new array and collects the byte sum of data[0..11], wrapping
        // around, so a total of 300 is stored as 44.
        for (int i = 0; i < 12; i++) {
            data[13] = (byte) (data[13] + data[i]);
        }
        comm.setData(data);
        return comm;
    }

    /**
     * 获取智能锁状态接口
     */
    static WiredDeviceConfig parseSmartLockStatusData(RespPacket respData) {
        // Fills the config from data[5] (switch status, passed as a signed byte) and data[6]
        // (power, read unsigned). Empty data returns null, and a different command code returns
        // the fresh config untouched. A null packet, or data shorter than 7 bytes, throws inside
        // the try; the exception is logged, and the config is returned as filled so far.
        WiredDeviceConfig config = new WiredDeviceConfig();
        try {
            byte[] data = respData.getData();
            if (COMMAND_LOCK == respData.getCom()) {
                //data如果为空，认为获取失败
                if (data != null && data.length != 0) {
                    Log.d(LOG_TAG, "锁状态----: " + Arrays.toString(data));
                    config.setSwitchStatus(data[5]);
                    config.setLockPower(data[6] & 0xff);
                } else {
                    config = null;
                }
            } else {
                Log.w(LOG_TAG, "parseSmartLockStatusData(): data is invalid-" + respData);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "parseSmartLockStatusData(): error occurred!-" + respData);
            e.printStackTrace();
        }

        return config;
    }

    /**
     * data:
     * dev id	4
     * len	1
     * 主密码	6
     * len	1
     * 从密码	6
     * times	1 次数
     * seconds	4 时间
     */
    static ReqPacket getSetSmartLockTempPwdCommand(long deviceID, String mainPwd, String minorPwd, String time, String times) {

        // Builds a 23-byte payload. The ID goes in data[0..3], most significant first. The main
        // password's length and up to six packed bytes go in data[4..10], and the minor password's
        // length and packed bytes in data[11..17]. The use count goes in data[18] and the time in
        // data[19..22]. The length bytes hold character counts, and passwords are packed two
        // digits per byte as in getLockCommand, so "123456" gives data[4] = 6 and data[5..7] = 12
        // 34 56. Both passwords must be non-null digit strings.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_SMARTLOCK_TEMP_PWD);
        comm.setLength1((byte) 23);
        comm.setLength2((byte) 0);
        byte[] data = new byte[23];
        data[0] = (byte) (deviceID >> 24);
        data[1] = (byte) (deviceID >> 16);
        data[2] = (byte) (deviceID >> 8);
        data[3] = (byte) (deviceID >> 0);
        //主密码部分
        //密码位数
        int mainLength = (mainPwd.length() / 2 + mainPwd.length() % 2);
        boolean isOdd = false;
        if ((mainPwd.length() % 2) != 0) {
            isOdd = true;
        }
        data[4] = (byte) mainPwd.length();
        //长度为奇
        if (isOdd) {
            for (int i = 0; i < mainLength - 1; i++) {
                String sum = mainPwd.substring(i * 2, (i + 1) * 2);
                if (Integer.valueOf(sum) > 0x4f) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[i + 5] = (byte) (sumLast - 256);
                } else {
                    data[i + 5] = Byte.valueOf(sum, 16);
                }
            }
            String oddSum = mainPwd.substring(mainPwd.length() - 1) + "0";
            if (Integer.valueOf(oddSum) > 79) {
                int sumLast = Integer.parseInt(oddSum, 16);
                data[mainLength + 5 - 1] = (byte) (sumLast - 256);
            } else {
                data[mainLength + 5 - 1] = Byte.valueOf(oddSum, 16);
            }
        }
        //长度为偶
        else {
            for (int i = 0; i < mainLength; i++) {
                String sum = mainPwd.substring(i * 2, (i + 1) * 2);
                if (Integer.valueOf(sum) > 79) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[i + 5] = (byte) (sumLast - 256);
                } else {
                    data[i + 5] = Byte.valueOf(sum, 16);
                }
            }
        }
        //密码长度不足6，压0
        int theRest = 11 - (mainLength + 5);
        if (theRest > 0) {
            for (int i = 0; i < theRest; i++) {
                data[mainLength + 5 + i] = 0x00;
            }
        }

        //从密码部分
        //密码位数
        int minorLength = (minorPwd.length() / 2 + minorPwd.length() % 2);
        boolean isODD = false;
        if ((minorPwd.length() % 2) != 0) {
            isODD = true;
        }
        // The minor password always starts at index 11, so it follows the six-byte main slot
        // whatever the main password's length.
        data[11] = (byte) minorPwd.length();
        if (isODD) {
            for (int j = 0; j < minorLength - 1; j++) {
                String sum = minorPwd.substring(j * 2, (j + 1) * 2);
                if (Integer.valueOf(sum) > 0x4f) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[j + 12] = (byte) (sumLast - 256);
                } else {
                    data[j + 12] = Byte.valueOf(sum, 16);
                }

            }
            String OddSum = minorPwd.substring(minorPwd.length() - 1) + "0";
            if (Integer.valueOf(OddSum) > 79) {
                int sumLast = Integer.parseInt(OddSum, 16);
                data[minorLength + 12 - 1] = (byte) (sumLast - 256);
            } else {
                Byte.valueOf(OddSum, 16);
                data[minorLength + 12 - 1] = Byte.valueOf(OddSum, 16);
            }
        } else {
            for (int j = 0; j < minorLength; j++) {
                String sum = minorPwd.substring(j * 2, (j + 1) * 2);
                if (Integer.valueOf(sum) > 79) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[j + 12] = (byte) (sumLast - 256);
                } else {
                    data[j + 12] = Byte.valueOf(sum, 16);
                }
            }

        }
        int rest = 18 - (minorLength + 12);
        if (rest > 0) {
            for (int j = 0; j < theRest; j++) {
                data[minorLength + 12 + j] = 0x00;
            }
        }
        // "999999999" sends 0. Any other value is parsed as a decimal int and, as in the int
        // overload, only its low byte is kept.
        if (times.equals("999999999")) {
            data[18] = 0;
        } else {
            data[18] = (byte) Integer.parseInt(times);
        }
        // The value "999999999" sends four zero bytes. Any other value must be a decimal int and
        // goes out most significant byte first, so "3600" becomes 00 00 0E 10.
        if (time.equals("999999999")) {
            data[19] = 0;
            data[20] = 0;
            data[21] = 0;
            data[22] = 0;
        } else {
            int timeSum = Integer.valueOf(time);
            data[19] = (byte) (timeSum >> 24);
            data[20] = (byte) (timeSum >> 16);
            data[21] = (byte) (timeSum >> 8);
            data[22] = (byte) (timeSum >> 0);
        }
        Log.d(LOG_TAG, "设置临时密码");
        comm.setData(data);
        return comm;
    }

    /**
     * Builds the same payload as the String overload, but takes times and time as ints. 999999999
     * in either one again sends zeros. Otherwise times keeps its low byte, and time is sent as
     * four bytes most significant first (3600 gives 00 00 0E 10). A change to the layout has to be
     * made in both overloads.
     */
    static ReqPacket getSetSmartLockTempPwdCommand(long deviceID, String mainPwd, String minorPwd, int time, int times) {

        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_SMARTLOCK_TEMP_PWD);
        comm.setLength1((byte) 23);
        comm.setLength2((byte) 0);
        byte[] data = new byte[23];
        data[0] = (byte) (deviceID >> 24);
        data[1] = (byte) (deviceID >> 16);
        data[2] = (byte) (deviceID >> 8);
        data[3] = (byte) (deviceID >> 0);
        //主密码部分
        //密码位数
        int mainLength = (mainPwd.length() / 2 + mainPwd.length() % 2);
        boolean isOdd = false;
        if ((mainPwd.length() % 2) != 0) {
            isOdd = true;
        }
        data[4] = (byte) mainPwd.length();
        //长度为奇
        if (isOdd) {
            for (int i = 0; i < mainLength - 1; i++) {
                String sum = mainPwd.substring(i * 2, (i + 1) * 2);
                if (Integer.valueOf(sum) > 0x4f) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[i + 5] = (byte) (sumLast - 256);
                } else {
                    data[i + 5] = Byte.valueOf(sum, 16);
                }
            }
            String oddSum = mainPwd.substring(mainPwd.length() - 1) + "0";
            if (Integer.valueOf(oddSum) > 79) {
                int sumLast = Integer.parseInt(oddSum, 16);
                data[mainLength + 5 - 1] = (byte) (sumLast - 256);
            } else {
                data[mainLength + 5 - 1] = Byte.valueOf(oddSum, 16);
            }
        }
        //长度为偶
        else {
            for (int i = 0; i < mainLength; i++) {
                String sum = mainPwd.substring(i * 2, (i + 1) * 2);
                if (Integer.valueOf(sum) > 79) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[i + 5] = (byte) (sumLast - 256);
                } else {
                    data[i + 5] = Byte.valueOf(sum, 16);
                }
            }
        }
        //密码长度不足6，压0
        int theRest = 11 - (mainLength + 5);
        if (theRest > 0) {
            for (int i = 0; i < theRest; i++) {
                data[mainLength + 5 + i] = 0x00;
            }
        }

        //从密码部分
        //密码位数
        int minorLength = (minorPwd.length() / 2 + minorPwd.length() % 2);
        boolean isODD = false;
        if ((minorPwd.length() % 2) != 0) {
            isODD = true;
        }
        data[11] = (byte) minorPwd.length();
        if (isODD) {
            for (int j = 0; j < minorLength - 1; j++) {
                String sum = minorPwd.substring(j * 2, (j + 1) * 2);
                if (Integer.valueOf(sum) > 0x4f) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[j + 12] = (byte) (sumLast - 256);
                } else {
                    data[j + 12] = Byte.valueOf(sum, 16);
                }

            }
            String OddSum = minorPwd.substring(minorPwd.length() - 1) + "0";
            if (Integer.valueOf(OddSum) > 79) {
                int sumLast = Integer.parseInt(OddSum, 16);
                data[minorLength + 12 - 1] = (byte) (sumLast - 256);
            } else {
                Byte.valueOf(OddSum, 16);
                data[minorLength + 12 - 1] = Byte.valueOf(OddSum, 16);
            }
        } else {
            for (int j = 0; j < minorLength; j++) {
                String sum = minorPwd.substring(j * 2, (j + 1) * 2);
                if (Integer.valueOf(sum) > 79) {
                    int sumLast = Integer.parseInt(sum, 16);
                    data[j + 12] = (byte) (sumLast - 256);
                } else {
                    data[j + 12] = Byte.valueOf(sum, 16);
                }
            }

        }
        int rest = 18 - (minorLength + 12);
        if (rest > 0) {
            for (int j = 0; j < theRest; j++) {
                data[minorLength + 12 + j] = 0x00;
            }
        }
        if (999999999 == times) {
            data[18] = 0;
        } else {
            data[18] = (byte) times;
        }
        if (999999999 == time) {
            data[19] = 0;
            data[20] = 0;
            data[21] = 0;
            data[22] = 0;
        } else {
            data[19] = (byte) (time >> 24);
            data[20] = (byte) (time >> 16);
            data[21] = (byte) (time >> 8);
            data[22] = (byte) (time >> 0);
        }
        Log.d(LOG_TAG, "设置临时密码");
        comm.setData(data);
        return comm;
    }

    /**
     * 获取智能锁列表
     */
    public static ReqPacket getSmartLockListCommand(long deviceId) {
        // Unlike the other builders, this one writes the 4-byte ID least significant byte first:
        // 0x12345678 goes out as 78 56 34 12.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_OPENLOCK_LIST);
        comm.setLength1((byte) 4);
        comm.setLength2((byte) 0);
        byte[] data = new byte[4];
        //id号
        data[0] = (byte) (deviceId >> 0);
        data[1] = (byte) (deviceId >> 8);
        data[2] = (byte) (deviceId >> 16);
        data[3] = (byte) (deviceId >> 24);
        comm.setData(data);
        return comm;
    }

    /**
     * 副情景上传命令 0x0e
     * length1	2+len*15
     * data： 0x0e
     * 场景数量    1
     * Power setting    1
     * <p/>
     * 0000000000: 01 6b 04 21 47 01 1e 01 01 00 00 00 00 00 00
     * <p/>
     * id         4
     * key		   1
     * 面板类型    1
     * cmd location	1(Switch value & cmd id)
     * <p/>
     * 0000000000: 00 00 00 00 00 00 00 00 ff 00 00 00 00 00
     * <p/>
     * PWM value	1
     * SSID	1
     * auth passwd	4
     * delay	2
     * <p/>
     * delay len：所有设备*15
     */

    //上传场景指令
    static ReqPacket getSceneUpLoadCommand(int sceneId, List<SceneDevice> devices) {
        // The payload is a device count in data[0] and the scene number in data[1], then one
        // 15-byte record per device at i * 15 + 2: a category byte followed by 14 field bytes.
        // More than MAX_SCENES_COUNT devices throws IllegalArgumentException before any byte is
        // written, after the counter has already advanced. Example: 3 devices give 3 * 15 + 2 = 47
        // bytes, and the maximum of 20 gives 302, sent as length1 46 and length2 1.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_SCENCE_UPLOAD);
        int sceneSize = devices.size();
        if (sceneSize > MAX_SCENES_COUNT) {
            throw new IllegalArgumentException("the count of scenes are more than "
                    + MAX_SCENES_COUNT);
        }
        int dataLen = sceneSize * 15 + 2;
        comm.setLength1((byte) dataLen);
        comm.setLength2((byte) (dataLen >> 8));
        byte[] data = new byte[dataLen];

        // 第一个字节代表场景设备的数量
        data[0] = (byte) sceneSize;
        // 第二个字节代表场景序号
        data[1] = (byte) sceneId;
        // 剩余的字节代表场景设备具体设置
        for (int i = 0; i < sceneSize; i++) {

            SceneDevice device = devices.get(i);


            // Logs the fields of type 3 devices only; this has no effect on the bytes.
            if (device.getDeviceType() == 3) {
                Log.d(LOG_TAG, "设备类型: " + device.getDeviceType());
                Log.d(LOG_TAG, "设备id: " + device.getDeviceID());
                Log.d(LOG_TAG, "设备名称: " + device.getDeviceName());
                Log.d(LOG_TAG, "设备key: " + device.getKey());
                Log.d(LOG_TAG, "设备getSwitchStatus: " + device.getSwitchStatus());
                Log.d(LOG_TAG, "设备连接方式: " + device.getConnectType());
            }

            // Picks the category byte, and the order of the tests matters. Type 4 is checked first
            // (connect type 3 gives 0x04, otherwise 0x03), then type 3 (0x03). Connect type 6
            // (0x05) is tested before type 2, so a type 2 device with connect type 6 gets 0x05.
            // Everything else gets 0x01. parseSceneDeviceData switches on this byte.
            if (device.getDeviceType() == 4) {
                //对于742和空调，根据设备连接类型发送不同的控制命令
                if (device.getConnectType() == 3) {
                    //对742
                    data[i * 15 + 2] = 0x04;
                } else {
                    //非742
                    data[i * 15 + 2] = 0x03;
                }
            } else if (device.getDeviceType() == 3) {
                //电视机类型为传统700红外信号
                data[i * 15 + 2] = 0x03;
            } else if (device.getConnectType() == 6) {
                // The 0x05 category changes only this byte; the field bytes below still follow the
                // device type switch.
                data[i * 15 + 2] = 0x05;
            } else if (device.getDeviceType() == 2) {
                data[i * 15 + 2] = 0x02;
            } else {
                //其它为大类
                data[i * 15 + 2] = 0x01;
            }

            // Fills the 14 field bytes by device type, and a type outside 1..4 leaves them all
            // zero. For a switch (type 1), fields 1..4 hold the ID most significant first, field 5
            // the key and field 6 PRODUCT_TYPE_SWITCH. In field 7, a status of 0 gives 0x02 and
            // any other status gives 0x01, and fields 8..12 stay 0.
            switch (device.getDeviceType()) {
                //大类
                case 1:
                    //id号
                    data[i * 15 + 2 + 1] = (byte) (device.getDeviceID() >> 24);
                    data[i * 15 + 2 + 2] = (byte) (device.getDeviceID() >> 16);
                    data[i * 15 + 2 + 3] = (byte) (device.getDeviceID() >> 8);
                    data[i * 15 + 2 + 4] = (byte) (device.getDeviceID() >> 0);
                    //第几路
                    data[i * 15 + 2 + 5] = (byte) device.getKey();
                    //面板类型
                    data[i * 15 + 2 + 6] = (byte) PRODUCT_TYPE_SWITCH;
                    //命令地址
                    if (device.getSwitchStatus() == 0) {
                        //双击为关
                        data[i * 15 + 2 + 7] = (byte) 0x02;
                    } else {
                        //单机为开
                        data[i * 15 + 2 + 7] = (byte) 0x01;
                    }
                    //校验码
                    data[i * 15 + 2 + 8] = 0x00;
                    //pwm
                    data[i * 15 + 2 + 9] = 0x00;
                    //ssidx
                    data[i * 15 + 2 + 10] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 11] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 12] = 0x00;
                    // The delay fills fields 13 and 14 with the two bytes
                    // NumberUtil.intToByteArray returns for width 2. parseSceneDeviceData reads
                    // the same two bytes back with byteArrayToInt.
                    data[i * 15 + 2 + 13] = NumberUtil.intToByteArray(device.getDelay(), 2)[0];
                    data[i * 15 + 2 + 14] = NumberUtil.intToByteArray(device.getDelay(), 2)[1];
                    break;
                //窗帘
                case 2:
                    //id号
                    data[i * 15 + 2 + 1] = (byte) (device.getDeviceID() >> 24);
                    // Curtain records use the switch layout with PRODUCT_TYPE_CURTAIN. Field 7
                    // maps status 0 to 0x02, 1 to 0x01 and anything else to 0x03, which
                    // parseSceneDeviceData turns back into 0, 1 and 2.
                    data[i * 15 + 2 + 2] = (byte) (device.getDeviceID() >> 16);
                    data[i * 15 + 2 + 3] = (byte) (device.getDeviceID() >> 8);
                    data[i * 15 + 2 + 4] = (byte) (device.getDeviceID() >> 0);
                    //第几路
                    data[i * 15 + 2 + 5] = (byte) device.getKey();
                    //面板类型
                    data[i * 15 + 2 + 6] = (byte) PRODUCT_TYPE_CURTAIN;
                    //命令地址
                    if (device.getSwitchStatus() == 0) {
                        //双击为关
                        data[i * 15 + 2 + 7] = (byte) 0x02;
                    } else if (device.getSwitchStatus() == 1) {
                        //单机为开
                        data[i * 15 + 2 + 7] = (byte) 0x01;
                    } else {
                        //停止
                        data[i * 15 + 2 + 7] = (byte) 0x03;
                    }
                    //校验码
                    data[i * 15 + 2 + 8] = 0x00;
                    //pwm
                    data[i * 15 + 2 + 9] = 0x00;
                    //ssidx
                    data[i * 15 + 2 + 10] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 11] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 12] = 0x00;
                    data[i * 15 + 2 + 13] = NumberUtil.intToByteArray(device.getDelay(), 2)[0];
                    data[i * 15 + 2 + 14] = NumberUtil.intToByteArray(device.getDelay(), 2)[1];

                    String s = "";
                    // Only builds a log string from the category byte and the first 13 fields; it
                    // changes no data.
                    for (int j = i * 15 + 2; j < i * 15 + 2 + 14; j++) {
                        s += " " + data[j];
                    }
                    Log.d("窗帘上传代码", "getSceneUpLoadCommand: " + s);
                    break;
                //电视机代码
                case 3:
                    //id号
                    data[i * 15 + 2 + 1] = (byte) (device.getDeviceID() >> 24);
                    // TV records put 0x01 in field 5 for connect type 3 and 0x00 otherwise, the
                    // type 0x66 in field 6 and the key in field 7. parseSceneDeviceData maps field
                    // 5 back to connect type 3 or 1.
                    data[i * 15 + 2 + 2] = (byte) (device.getDeviceID() >> 16);
                    data[i * 15 + 2 + 3] = (byte) (device.getDeviceID() >> 8);
                    data[i * 15 + 2 + 4] = (byte) (device.getDeviceID() >> 0);
                    //连接方式
                    if (device.getConnectType() == 3) {
                        data[i * 15 + 2 + 5] = (byte) 0x01;
                    } else {
                        data[i * 15 + 2 + 5] = (byte) 0x00;
                    }
                    //电视机为0x66
                    data[i * 15 + 2 + 6] = (byte) 0x66;
                    //按键值
                    data[i * 15 + 2 + 7] = (byte) device.getKey();
                    //校验码
                    data[i * 15 + 2 + 8] = 0x00;
                    //pwm
                    data[i * 15 + 2 + 9] = 0x00;
                    //ssidx
                    data[i * 15 + 2 + 10] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 11] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 12] = 0x00;
                    data[i * 15 + 2 + 13] = NumberUtil.intToByteArray(device.getDelay(), 2)[0];
                    data[i * 15 + 2 + 14] = NumberUtil.intToByteArray(device.getDelay(), 2)[1];
                    String tvRecord = "";
                    for (int j = i * 15 + 2; j < i * 15 + 2 + 14; j++) {
                        tvRecord += " " + data[j];
                    }
                    Log.d("电视机上传", "getSceneUpLoadCommand: " + tvRecord);
                    break;
                //红外空调控制
                case 4:

                    //其它空调非742的控制
                    if (device.getConnectType() != 3) {
                        //id号
                        data[i * 15 + 2 + 1] = (byte) (device.getDeviceID() >> 24);
                        // Air conditioners whose connect type is not 3 reuse the TV layout with
                        // type 0x60 and field 5 always 0.
                        data[i * 15 + 2 + 2] = (byte) (device.getDeviceID() >> 16);
                        data[i * 15 + 2 + 3] = (byte) (device.getDeviceID() >> 8);
                        data[i * 15 + 2 + 4] = (byte) (device.getDeviceID() >> 0);
                        data[i * 15 + 2 + 5] = (byte) 0x00;
                        //红外空调为0x60
                        data[i * 15 + 2 + 6] = (byte) 0x60;
                        //按键值
                        data[i * 15 + 2 + 7] = (byte) device.getKey();
                        //校验码
                        data[i * 15 + 2 + 8] = 0x00;
                        //pwm
                        data[i * 15 + 2 + 9] = 0x00;
                        //ssidx
                        data[i * 15 + 2 + 10] = 0x00;
                        //不需要填
                        data[i * 15 + 2 + 11] = 0x00;
                        //不需要填
                        data[i * 15 + 2 + 12] = 0x00;
                        data[i * 15 + 2 + 13] = NumberUtil.intToByteArray(device.getDelay(), 2)[0];
                        data[i * 15 + 2 + 14] = NumberUtil.intToByteArray(device.getDelay(), 2)[1];
                        String airRecord = "";
                        for (int j = i * 15 + 2; j < i * 15 + 2 + 15; j++) {
                            airRecord += " " + data[j];
                        }
                        Log.d("红外空调上传", "getSceneUpLoadCommand: " + airRecord);
                        // Leaving here skips the block below, whose writes would otherwise
                        // overwrite the fields just set.
                        break;
                    }

                    //对于742的控制
                    //id号--对于742只有两个字节
                    data[i * 15 + 2 + 1] = (byte) (device.getDeviceID() >> 8);
                    // Only the low 16 bits of the ID fit in fields 1 and 2; parseSceneDeviceData
                    // reads the same two bytes back for category 4.
                    data[i * 15 + 2 + 2] = (byte) (device.getDeviceID() >> 0);
                    //温度填写
                    int temp = device.getAirTemp();
                    data[i * 15 + 2 + 3] = (byte) (temp);

                    int speed = device.getAirSpeed();
                    int auto = 0;
                    int handl = 0;
                    int model = 0;
                    // Turns the direction into an auto flag and a position. Direction 1 gives auto
                    // 1 with position 2, and directions 2, 3 and 4 give auto 0 with positions 1, 2
                    // and 3. Any other value is treated like 3. parseSceneDeviceData reverses
                    // this: auto 1 becomes direction 1, and otherwise the position plus one.
                    switch (device.getAirDirection()) {
                        //自动
                        case 1:
                            auto = 1;
                            handl = 2;
                            break;
                        //左侧
                        case 2:
                            auto = 0;
                            handl = 1;
                            break;
                        //居中
                        case 3:
                            auto = 0;
                            handl = 2;
                            break;
                        //右侧
                        case 4:
                            auto = 0;
                            handl = 3;
                            break;
                        //默认居中
                        default:
                            auto = 0;
                            handl = 2;
                            break;
                    }
                    // The power byte is 1 only for switch status 1; status 0 and any other value
                    // send 0.
                    int power = 0;
                    if ((device.getSwitchStatus() == 1)) {
                        power = 1;
                    }
                    // Fields 4 to 10 hold the speed, position, auto flag, power, a fixed 0x01, the
                    // model and the key, at the offsets the parser reads them from.
                    data[i * 15 + 2 + 4] = (byte) (speed);
                    data[i * 15 + 2 + 5] = (byte) (handl);
                    data[i * 15 + 2 + 6] = (byte) (auto);
                    data[i * 15 + 2 + 7] = (byte) power;
                    //空调红外类型默认占用
                    data[i * 15 + 2 + 8] = (byte) (0x01);
                    model = device.getAirModel();
                    data[i * 15 + 2 + 9] = (byte) (model);
                    //按键值
                    data[i * 15 + 2 + 10] = (byte) device.getKey();
                    //不需要填
                    data[i * 15 + 2 + 11] = 0x00;
                    //不需要填
                    data[i * 15 + 2 + 12] = 0x00;
                    //延时
                    data[i * 15 + 2 + 13] = NumberUtil.intToByteArray(device.getDelay(), 2)[0];
                    data[i * 15 + 2 + 14] = NumberUtil.intToByteArray(device.getDelay(), 2)[1];
                    //过程代码
                    String airRecord = "";
                    for (int j = i * 15 + 2; j < i * 15 + 2 + 15; j++) {
                        airRecord += " " + data[j];
                    }
                    Log.d("码库空调上传", "getSceneUpLoadCommand: " + airRecord);
                    break;

            }
        }
        comm.setData(data);
        return comm;
    }

    //副情景下载命令 0x1c
    static ReqPacket getSceneDownLoadCommand(int sceneID) {
        // Three-byte payload of 0x01, 0x0c and the scene number, of which only the low 8 bits are
        // sent. parseSceneDeviceData accepts only replies that carry this same command code.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_SCENCE_DOWNLOAD);
        comm.setLength1((byte) 3);
        comm.setLength2((byte) 0);
        byte[] data = new byte[3];
        data[0] = 0x01;
        data[1] = 0x0c;
        data[2] = (byte) sceneID;
        comm.setData(data);
        return comm;
    }

    /**
     * 解析场景设备数据 0x1C
     */
    static List<SceneDevice> parseSceneDeviceData(RespPacket respData) {
        // respData must be non-null, because getData is called before any check. A wrong command
        // code or empty data logs a warning and returns an empty list. Otherwise records are read
        // at the offsets getSceneUpLoadCommand writes: offset i * 15 + 1 + k matches field k - 1
        // of record i. Categories other than 1 to 4, and category 3 records whose type byte is
        // neither 0x60 nor 0x66, add nothing to the list.
        List<SceneDevice> devices = new ArrayList<SceneDevice>();
        byte[] data = respData.getData();
        if (COMMAND_SCENCE_DOWNLOAD == respData.getCom() && data != null && data.length != 0) {
            // 首先获取场景中设备的数量
            int sceneDevNum = Math.min(NumberUtil.byteToInt(data[0]), (data.length - 2) / 15);
            // The count is capped at the whole records after the first two bytes: 32 data bytes
            // with data[0] = 3 give (32 - 2) / 15 = 2 records.
            for (int i = 0; i < sceneDevNum; i++) {
                SceneDevice sceneDevice = new SceneDevice();
                switch (NumberUtil.byteToInt(data[i * 15 + 1 + 1])) {
                    //大类默认策略产品
                    case 1:
                        sceneDevice.setDeviceType(1);
                        sceneDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 15 + 1 + 2, 4));
                        sceneDevice.setKey(NumberUtil.byteToInt(data[i * 15 + 1 + 6]));
                        // Action 0x01 becomes status 1 and 0x02 becomes status 0, undoing the
                        // upload mapping. Any other byte leaves the status as the new SceneDevice
                        // holds it.
                        switch (NumberUtil.byteToInt(data[i * 15 + 1 + 8])) {
                            case 0x01:
                                sceneDevice.setSwitchStatus(1);
                                break;
                            case 0x02:
                                sceneDevice.setSwitchStatus(0);
                                break;
                        }
                        sceneDevice.setDelay(NumberUtil.byteArrayToInt(data, i * 15 + 1 + 14, 2));
                        devices.add(sceneDevice);
                        break;
                    //窗帘控制，窗帘使用的类型为0X02
                    case 2:
                        sceneDevice.setDeviceType(2);
                        sceneDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 15 + 1 + 2, 4));
                        sceneDevice.setKey(NumberUtil.byteToInt(data[i * 15 + 1 + 6]));
                        // Same as the switch case, plus 0x03 for status 2; together these match
                        // the three curtain actions the upload writes.
                        switch (NumberUtil.byteToInt(data[i * 15 + 1 + 8])) {
                            case 0x01:
                                sceneDevice.setSwitchStatus(1);
                                break;
                            case 0x02:
                                sceneDevice.setSwitchStatus(0);
                                break;
                            case 0x03:
                                sceneDevice.setSwitchStatus(2);
                                break;

                        }
                        sceneDevice.setDelay(NumberUtil.byteArrayToInt(data, i * 15 + 1 + 14, 2));
                        devices.add(sceneDevice);
                        break;
                    // Category 3 records carry the type byte 0x60 or 0x66 in field 6; that byte
                    // decides between a type 4 and a type 3 SceneDevice.
                    case 3:
                        //传统700红外
                        switch (NumberUtil.byteToInt(data[i * 15 + 1 + 7])) {
                            //空调
                            case 0x60:
                                // Type byte 0x60 becomes a type 4 device with connect type 1.
                                // Field 5, which the upload writes as 0 for these devices, is
                                // stored as its switch status.
                                sceneDevice.setDeviceType(4);
                                sceneDevice.setConnectType(1);
                                sceneDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 15 + 1 + 2, 4));
                                sceneDevice.setSwitchStatus(NumberUtil.byteToInt(data[i * 15 + 1 + 6]));
                                //空调按键码
                                sceneDevice.setKey(NumberUtil.byteToInt(data[i * 15 + 1 + 8]));
                                sceneDevice.setDelay(NumberUtil.byteArrayToInt(data, i * 15 + 1 + 14, 2));
                                Log.d("旧版空调", "parseSceneDeviceData:1 ");
                                String st = "";

                                for (int j = i * 15 + 2; j < i * 15 + 2 + 15; j++) {
                                    st += " " + data[j];
                                }
                                Log.d("空调下载byte", "parseSceneDeviceData: " + st);

                                devices.add(sceneDevice);
                                break;
                            //电视属于旧版红外类型
                            case 0x66:
                                // For a TV, field 5 of 0x00 gives connect type 1 and 0x01 gives
                                // connect type 3, reversing the upload. The same byte is also
                                // stored as the switch status.
                                sceneDevice.setDeviceType(3);
                                //连接方式
                                switch (NumberUtil.byteToInt(data[i * 15 + 1 + 6])) {
                                    case 0x00:
                                        sceneDevice.setConnectType(1);
                                        break;
                                    case 0x01:
                                        sceneDevice.setConnectType(3);
                                        break;

                                }
                                sceneDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 15 + 1 + 2, 4));
                                sceneDevice.setDelay(NumberUtil.byteArrayToInt(data, i * 15 + 1 + 14, 2));
                                sceneDevice.setKey(NumberUtil.byteToInt(data[i * 15 + 1 + 8]));
                                sceneDevice.setSwitchStatus(NumberUtil.byteToInt(data[i * 15 + 1 + 6]));
                                devices.add(sceneDevice);
                                Log.d("获取电视机", "类型: " + sceneDevice.getDeviceType());
                                break;
                        }
                        break;
                    // Category 4 is written only for type 4 devices with connect type 3. It
                    // carries a two-byte ID, the temperature, and the speed and model passed as
                    // raw signed bytes.
                    case 4:
                        //码库空调
                        sceneDevice.setDeviceType(4);
                        sceneDevice.setConnectType(3);
                        sceneDevice.setDeviceID(NumberUtil.byteReverseArrayToInt(data, i * 15 + 1 + 2, 2));
                        //空调温度
                        sceneDevice.setAirTemp(NumberUtil.byteToInt(data[i * 15 + 1 + 4]));
                        //空调风速
                        sceneDevice.setAirSpeed(data[i * 15 + 1 + 5]);
                        //风向确定
                        if (data[i * 15 + 1 + 7] == 1) {
                            //左右摆状态,暂取自动
                            sceneDevice.setAirDirection(1);
                        } else {
                            // Reached when the auto flag, written as 1 or 0 on upload, is not 1.
                            // Position 1..3 becomes direction 2..4.
                            sceneDevice.setAirDirection(data[i * 15 + 1 + 6] + 1);
                        }
                        // Field 7 holds the power byte written on upload, so 1 means on.
                        sceneDevice.setSwitchStatus(NumberUtil.byteToInt(data[i * 15 + 1 + 8]));
                        //空调模式
                        sceneDevice.setAirModel(data[i * 15 + 1 + 10]);
                        //按键值
                        sceneDevice.setKey(NumberUtil.byteToInt(data[i * 15 + 1 + 11]));
                        //延时
                        sceneDevice.setDelay(NumberUtil.byteArrayToInt(data, i * 15 + 1 + 14, 2));
                        devices.add(sceneDevice);
                        Log.d("新版空调", "parseSceneDeviceData: ");
                        Log.d("码库空调下载", "getSceneUpLoadCommand: " + Arrays.toString(data));
                        break;


                }

            }
        } else {
            // Reached for a wrong command code or empty data; the method then returns the empty
            // list.
            Log.w(LOG_TAG, "parseDefenceAreasData(): data is invalid-" + respData);
        }

        return devices;
    }

    /**
     * The payload is an 11-byte header followed by the bytes ETTool.HexStringToBytes returns for
     * keyCode. The header holds the ID most significant first, 0x01, type 0x66, the key number and
     * controlId most significant first. The size counts two key-code characters per byte, so a
     * 40-character key code gives 20 + 11 = 31 bytes.
     */
    public static ReqPacket getNewInfraredCommand(int devId, int devType, int keyvalue, String keyCode, int controlId) {
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_NEW_INFRARED_DEVICE);

        //总长度：11个字节加上按键码
        int num = keyCode.length();
        num = num / 2 + 11;
        comm.setLength1((byte) num);
        comm.setLength2((byte) (num >> 8));
        byte[] data = new byte[num];
        //devId高位
        data[0] = (byte) (devId >> 24);
        data[1] = (byte) (devId >> 16);
        data[2] = (byte) (devId >> 8);
        data[3] = (byte) (devId >> 0);
        //红外学习设备标志
        data[4] = (byte) 0x01;
        //红外类型
        data[5] = (byte) 0x66;
        //按键编号
        data[6] = (byte) keyvalue;
        //controlId--->sn
        //设备收集id号
        data[7] = (byte) (controlId >> 24);
        data[8] = (byte) (controlId >> 16);
        data[9] = (byte) (controlId >> 8);
        data[10] = (byte) (controlId >> 0);
        // A decode failure is only printed, and the code area then stays zero. A decoded array
        // longer than the space reserved stops the copy with an exception that is caught the same
        // way.
        try {

            byte[] codeData = ETTool.HexStringToBytes(keyCode);
            for (int i = 0; i < codeData.length; i++) {
                data[i + 11] = codeData[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        comm.setData(data);
        return comm;
    }

    /**
     * Sends the 0x70 type, with data[6] finally set to 1 when booleanseacher is 1 and to 2
     * otherwise. The decoded key code supplies data[11] and data[12] from its bytes 2 and 3. It
     * then supplies a run of codeData[11] bytes, starting with codeData[11] itself, from data[13]
     * on.
     */
    public static ReqPacket getNewAirConditioningCommand(int keyValue, String keyCode, int controlID, InfraredDevice device, AirConditionerConfig config, int booleanseacher) {

        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_NEW_INFRARED_DEVICE);

        //计算长度
        byte[] codeData = new byte[0];
        try {

            codeData = ETTool.HexStringToBytes(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // keyCode must decode to at least 12 bytes. The length is decoded byte 11 as a signed
        // value plus 13: 13 bytes before the code's bytes from byte 11 on.
        int num = codeData[11] + 13;
        comm.setLength1((byte) num);
        comm.setLength2((byte) (num >> 8));
        byte[] data = new byte[num];

        //devId高位
        int devID = device.getDeviceID();
        data[0] = (byte) (devID >> 24);
        data[1] = (byte) (devID >> 16);
        data[2] = (byte) (devID >> 8);
        data[3] = (byte) (devID >> 0);
        //红外学习设备标志
        data[4] = (byte) 0x01;
        //红外类型
        data[5] = (byte) 0x70;
        //按键编号
        data[6] = (byte) keyValue;
        //按键编号
        if (booleanseacher == 1) {
            data[6] = (byte) 0x01;
        } else {
            data[6] = (byte) 0x02;
        }
        //controlId--->sn
        //设备收集id号
        data[7] = (byte) (controlID >> 24);
        data[8] = (byte) (controlID >> 16);
        data[9] = (byte) (controlID >> 8);
        data[10] = (byte) (controlID >> 0);
        try {
            //空调的绑定规则和红外不太一样
            data[11] = codeData[2];
            data[12] = codeData[3];
            // number is one less than the run length, so the loop copies all but the last byte and
            // the next statement writes the last. With codeData[11] = 5, num is 18, the loop fills
            // data[13..16], and data[17] gets codeData[15]. An index past codeData's end throws
            // inside the try and leaves the rest at zero.
            int number = codeData[11] - 1;
            for (int i = 0; i < number; i++) {
                data[i + 13] = codeData[i + 11];
            }
            //第二部分
            data[number + 13] = codeData[number + 11];
        } catch (Exception e) {
            e.printStackTrace();
        }
        comm.setData(data);
        return comm;
    }

    /**
     * Fixed 12-byte payload with the same header as getNewAirConditioningCommand but no key code.
     * The header holds the ID, 0x01, type 0x70, 1 or 2 from booleanseacher and controlID. data[11]
     * stays 0 from array creation.
     */
    public static ReqPacket getNewAirSaveConditioningCommand(int keyValue, String keyCode, int controlID, InfraredDevice device, AirConditionerConfig config, int booleanseacher) {

        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_NEW_INFRARED_DEVICE);

        int num = 12;
        comm.setLength1((byte) num);
        comm.setLength2((byte) (num >> 8));
        byte[] data = new byte[num];

        //devId高位
        int devID = device.getDeviceID();
        data[0] = (byte) (devID >> 24);
        data[1] = (byte) (devID >> 16);
        data[2] = (byte) (devID >> 8);
        data[3] = (byte) (devID >> 0);
        //红外学习设备标志
        data[4] = (byte) 0x01;
        //红外类型
        data[5] = (byte) 0x70;
        //按键编号
        if (booleanseacher == 1) {
            data[6] = (byte) 0x01;
        } else {
            data[6] = (byte) 0x02;
        }
        //controlId--->sn
        //设备收集id号
        data[7] = (byte) (controlID >> 24);
        data[8] = (byte) (controlID >> 16);
        data[9] = (byte) (controlID >> 8);
        data[10] = (byte) (controlID >> 0);
        comm.setData(data);
        return comm;
    }


    /**
     * Builds an 18-byte 0x70 payload that carries the settings themselves instead of a key code.
     * It holds the usual 11-byte header with key number 0, then the temperature, the speed, two
     * direction bytes, power, keyValue plus one and the mode. Example: keyValue 4 puts 5 in
     * data[16].
     */
    public static ReqPacket getNewNewAirConditioningCommand(int keyValue, String keyCode, int controlID, InfraredDevice device, AirConditionerConfig config) {

        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_NEW_INFRARED_DEVICE);

        int num = 18;
        comm.setLength1((byte) num);
        comm.setLength2((byte) (num >> 8));
        byte[] data = new byte[num];

        //devId高位
        int devID = device.getDeviceID();
        data[0] = (byte) (devID >> 24);
        data[1] = (byte) (devID >> 16);
        data[2] = (byte) (devID >> 8);
        data[3] = (byte) (devID >> 0);
        //红外学习设备标志
        data[4] = (byte) 0x01;

        //红外类型0x70
        data[5] = (byte) 0x70;
        //按键编号
        data[6] = (byte) 0x00;

        //controlId--->sn
        //设备收集id号
        data[7] = (byte) (controlID >> 24);
        data[8] = (byte) (controlID >> 16);
        data[9] = (byte) (controlID >> 8);
        data[10] = (byte) (controlID >> 0);

        //以下为约定位

        //温度
        data[11] = (byte) config.getTemperature();

        //风速
        data[12] = (byte) config.getAirSpeed();

        //风向
        switch (config.getAirDirect()) {
            //auto
            case 0:
                //右侧
                data[13] = (byte) 0x02;
                // Direction 0, direction 2 and any value outside 0..4 send 02 01; 1 sends 02 00, 3
                // sends 01 01 and 4 sends 03 01.
                data[14] = (byte) 0x01;
                break;

            case 1:
                //左侧
                data[13] = (byte) 0x02;
                data[14] = (byte) 0x00;
                break;

            case 2:

                //中间
                data[13] = (byte) 0x02;
                data[14] = (byte) 0x01;
                break;
            case 3:
                //集中
                data[13] = (byte) 0x01;
                data[14] = (byte) 0x01;
                break;
            case 4:
                //能量
                data[13] = (byte) 0x03;
                data[14] = (byte) 0x01;
                break;

            default:
                //中间
                data[13] = (byte) 0x02;
                data[14] = (byte) 0x01;
                break;

        }

        //开关
        if (config.getSwitchStatus() == 1) {
            // Only switch status 1 turns power on; any other status sends 0.
            data[15] = (byte) 0x01;
        } else {
            data[15] = (byte) 0x00;
        }

        //按键编号
        data[16] = (byte) (keyValue + 1);
        //模式
        data[17] = (byte) config.getAirModel();
        comm.setData(data);

        return comm;
    }


    /**
     * Three-byte payload of 0x01, 0x0b and the scene number, shaped like the
     * getSceneDownLoadCommand request; only the low 8 bits of sceneNum are sent.
     */
    static ReqPacket getSceneControlCommand(int sceneNum) {
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_SCENCE_CONTROL);
        comm.setLength1((byte) 3);
        comm.setLength2((byte) 0);
        byte[] data = new byte[3];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x0b;
        // 场景的序号
        data[2] = (byte) sceneNum;
        comm.setData(data);
        return comm;
    }

    /**
     * 发送门锁状态上报
     *
     * @param id       设备id
     * @param type     设备类型
     * @param userId   字段预留
     * @param sceneId  字段预留
     * @param isPush   字段预留
     * @param userName 用户名
     */
    public static ReqPacket getSetOpenLockCommand(long id, int type,
                                                  int userId, int sceneId, boolean isPush, String userName) {
        // The payload is 10 fixed bytes, then the user name in UTF-16BE. The fixed bytes are the
        // ID most significant first in 0..3, type, userId's high and low bytes, sceneId, the push
        // flag and the name's byte length. Example: "Tom" encodes to 6 bytes, so the size is 16
        // and data[9] is 6. userName must be non-null.
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAN_OPENLOCK_SET);
        //默认预留10位，其余用于添加用户名
        int dataLength = 0;
        // The name is encoded twice, once here for the size and again below to copy it; both calls
        // give the same bytes, so the copy fills the array exactly.
        try {
            dataLength = 10
                    + userName.getBytes(CHARSET_ENCODING).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        comm.setLength1((byte) (dataLength));
        comm.setLength2((byte) (dataLength >> 8));
        byte[] data = new byte[dataLength];
        data[0] = (byte) (id >> 24);
        data[1] = (byte) (id >> 16);
        data[2] = (byte) (id >> 8);
        data[3] = (byte) (id >> 0);
        //默认为1，用户业务需要填0
        data[4] = (byte) type;
        data[5] = (byte) (userId >> 8);
        data[6] = (byte) userId;
        data[7] = (byte) sceneId;
        if (isPush) {
            data[8] = (byte) 0x01;
        } else {
            data[8] = (byte) 0x00;
        }
        try {
            byte[] nameByte = userName.getBytes(CHARSET_ENCODING);
            int nameLen = nameByte.length;
            // data[9] stores the byte count, not the character count, which is two bytes per
            // character for most names.
            data[9] = (byte) nameLen;
            for (int i = 0; i < nameLen; i++) {
                data[10 + i] = nameByte[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        comm.setData(data);
        return comm;
    }

    /**
     * Four-byte payload of the ID most significant first, the opposite order to
     * getSmartLockListCommand.
     */
    public static ReqPacket getAliasCommand(long deviceId) {
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_GET_ALIAS);
        comm.setLength1((byte) 4);
        comm.setLength2((byte) 0);
        byte[] data = new byte[4];
        //id
        data[0] = (byte) (deviceId >> 24);
        data[1] = (byte) (deviceId >> 16);
        data[2] = (byte) (deviceId >> 8);
        data[3] = (byte) (deviceId >> 0);
        comm.setData(data);
        return comm;
    }

    /**
     * Sends the ID most significant first, followed by the first 12 characters of time, each
     * narrowed to its low byte. time must hold at least 12 characters, or charAt throws
     * StringIndexOutOfBoundsException; characters after the twelfth are ignored.
     */
    public static ReqPacket getUpLoadAliasCommand(long deviceID, String time) {
        ReqPacket comm = new ReqPacket();
        comm.setType2_count(generateType2Count());
        comm.setCom(COMMAND_UPLOAD_ALIAS);
        comm.setLength1((byte) 16);
        comm.setLength2((byte) 0);
        byte[] data = new byte[16];
        //id
        data[0] = (byte) (deviceID >> 24);
        data[1] = (byte) (deviceID >> 16);
        data[2] = (byte) (deviceID >> 8);
        data[3] = (byte) (deviceID >> 0);
        //follow时间的12byte
        for (int i = 4; i < 16; i++) {
            data[i] = (byte) time.charAt(i - 4);
        }
        comm.setData(data);
        return comm;
    }


}
