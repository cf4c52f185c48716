/*
 * Keeps one process-wide SQLite handle for the app's local database and offers insert, update,
 * query and delete helpers for the WirelessDevice table. getInstance builds the singleton on first
 * use. The constructor opens the database through a DatabaseContext and the nested DBHelper, whose
 * onCreate creates the scene, scene-device and wireless-device tables when the database is first
 * created. Every helper works on the shared db field, so closeDB must be the last call: it closes
 * the handle and clears the singleton, and the next getInstance opens a fresh one. Lamp and
 * curtain rows are told apart by the deviceType column, queried as the strings "1" and "2".
 */
package com.socket.scsfamily.common.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.socket.scsfamily.wireless.entity.WirelessDevice;

import java.util.ArrayList;
import java.util.List;

public class SqlHelp {
    /**
     * Opened once in the constructor and shared by every helper; it is null after closeDB, so
     * calls through a reference kept from before closeDB fail.
     */
    private SQLiteDatabase db;
    private static SqlHelp sqlHelp = null;
    private static Context mContext = null;
    public static final String DB_NAME = "scsfamily.db";
    public static final int DB_VERSION = 1;
    public static final String DB_SD_DIR = "SCSFamily";
    public static final String DB_DIR_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + DB_SD_DIR + "/";
    /**
     * These match the platform return conventions: SQLiteDatabase.insert returns -1 on failure,
     * and update or delete return the number of rows affected, so 0 means nothing changed.
     */
    public static final int RESULT_ADD_FAILED = -1;
    public static final int RESULT_UPDATE_DELETE_FAILED = 0;

    /**
     * Only the first call opens the database; later calls return the same instance and only
     * overwrite mContext with the new context.
     */
    public static SqlHelp getInstance(Context context){
        mContext = context;
        if(sqlHelp == null){
            sqlHelp = new SqlHelp(context);
        }
        return sqlHelp;
    }

    /**
     * Clearing sqlHelp as well as db makes the next getInstance build a new instance and reopen
     * the database.
     */
    public void closeDB(){
        if(db != null) {
            db.close();
            db = null;
        }
        sqlHelp = null;
    }

    private SqlHelp(Context context){
        if(db == null){
            DatabaseContext dbContext = new DatabaseContext(context);
            DBHelper sqlHelper = new DBHelper(dbContext, DB_NAME, null, DB_VERSION);
            // getWritableDatabase creates the file and runs DBHelper.onCreate when the database
            // does not exist yet.
            db = sqlHelper.getWritableDatabase();
        }
    }

    /***
     * 注册时判断该设备名是否已经存在
     * @return
     */
    public boolean isExistWirelessDevName(String deviceName){

        Cursor cursor = null;
        int count = 0;
        // count(*) always yields exactly one row, so the loop reads it once; a result above 0
        // means at least one row has exactly this name.
        cursor = db.rawQuery("select count(*) xcount from WirelessDevice where deviceName = ? " , new String[]{deviceName});

        while(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        if(count>0){
            return true;
        }else{
            return  false;
        }
    }

    /**
     * 添加无线设备信息
     * @param list
     */
    public void addWirelessDevices(List<WirelessDevice> list) {
        // Each insert is a separate statement with no transaction, so if execSQL throws partway,
        // the rows before it stay inserted.
        for(WirelessDevice wirelessDevice : list){
            db.execSQL("INSERT INTO WirelessDevice(deviceID,deviceName,deviceType,keyValue,status) VALUES(? ,?, ?, ?, ?)",
                    new Object[] { wirelessDevice.getDeviceID(), wirelessDevice.getDeviceName(), wirelessDevice.getDeviceType(),wirelessDevice.getKeyValue(),wirelessDevice.getSwitchStatus() });
        }
    }

    /**
     * 添加单个无线设备信息
     * @param wirelessDevice
     */
    public void addWirelessDevice(WirelessDevice wirelessDevice){
        // ID is not supplied; its value is left to the table definition that DBUtil creates.
        db.execSQL("INSERT INTO WirelessDevice(deviceID,deviceName,deviceType,keyValue,status) VALUES(? ,?, ?, ?, ?)",
                new Object[] { wirelessDevice.getDeviceID(), wirelessDevice.getDeviceName(), wirelessDevice.getDeviceType(),wirelessDevice.getKeyValue(),wirelessDevice.getSwitchStatus() });
    }


    /**
     * 更改单个无线设备
     * @param wirelessDevice
     */
    public int updateWirelessDevice(WirelessDevice wirelessDevice){
        // With a null device nothing runs and 0 is returned, the same value as
        // RESULT_UPDATE_DELETE_FAILED.
        int result = 0;
        if(wirelessDevice !=null){
            ContentValues values = new ContentValues();
            values.put("deviceName", wirelessDevice.getDeviceName());
            values.put("keyValue",wirelessDevice.getKeyValue());
            // The row is matched on both deviceID and keyValue, and keyValue is written back with
            // the value it was matched on, so only deviceName can actually change. Returns the
            // number of rows updated.
            result = db.update("WirelessDevice", values,"deviceID= ? and keyValue= ? ", new String[] {  wirelessDevice.getDeviceID()+"", wirelessDevice.getKeyValue() + ""});
        }
        return result;
    }
    /**
     * 查询无线灯设备信息
     */
    public List<WirelessDevice> selectLampDevice(){
        List<WirelessDevice> wirelessDevices = new ArrayList<WirelessDevice>();
        // deviceType is not read from the row; every result is stamped DEVICETYPE_LAMP. ID is not
        // read either, so these objects cannot be used with myUpdateWirelessDevice, which matches
        // on ID.
        Cursor cursor = db.rawQuery("select * from WirelessDevice where deviceType = ?", new String[]{"1"});
        while (cursor.moveToNext()) {
            WirelessDevice wirelessDevice = new WirelessDevice();
            wirelessDevice.setDeviceID(cursor.getLong(cursor.getColumnIndex("deviceID")));
            wirelessDevice.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
            wirelessDevice.setDeviceType(WirelessDevice.DEVICETYPE_LAMP);
            wirelessDevice.setKeyValue(cursor.getInt(cursor.getColumnIndex("keyValue")));
            wirelessDevice.setSwitchStatus(cursor.getInt(cursor.getColumnIndex("status")));
            wirelessDevices.add(wirelessDevice);
        }
        cursor.close();
        return wirelessDevices;
    }

    /**
     *查询所有设备信息
     * @return
     */
    public List<WirelessDevice> selectAllWirelessDevices(){

        List<WirelessDevice> wirelessDevices = new ArrayList<WirelessDevice>();

        // This is the only query that fills in the ID column, which myUpdateWirelessDevice needs.
        Cursor cursor = db.rawQuery("select * from WirelessDevice", null);

        while (cursor.moveToNext()) {

            WirelessDevice wirelessDevice = new WirelessDevice();
            wirelessDevice.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            wirelessDevice.setDeviceID(cursor.getLong(cursor.getColumnIndex("deviceID")));
            wirelessDevice.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
            wirelessDevice.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
            wirelessDevice.setKeyValue(cursor.getInt(cursor.getColumnIndex("keyValue")));
            wirelessDevice.setSwitchStatus(cursor.getInt(cursor.getColumnIndex("status")));
            wirelessDevices.add(wirelessDevice);
        }
        cursor.close();
        return wirelessDevices;
    }

    /**
     *查询窗帘设备信息
     * @return
     */
    public WirelessDevice selectCurtainDevice(){

        WirelessDevice curtainDevice = null;
        String selectSql = "select * from WirelessDevice where deviceType= ?";
        // Only the first matching row is returned; any further curtain rows are ignored, and null
        // is returned when there is none.
        Cursor cursor = db.rawQuery(selectSql, new String[]{"2"});
        if(cursor.moveToFirst()){
            curtainDevice = new WirelessDevice();
            curtainDevice.setDeviceID(cursor.getLong(cursor.getColumnIndex("deviceID")));
            curtainDevice.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
            curtainDevice.setDeviceType(WirelessDevice.DEVICETYPE_CURTAIN);
            curtainDevice.setKeyValue(cursor.getInt(cursor.getColumnIndex("keyValue")));
            curtainDevice.setSwitchStatus(cursor.getInt(cursor.getColumnIndex("status")));
        }
        cursor.close();
        return curtainDevice;
    }


    /**
     * 清空无线设备信息
     */
    public void deleteWirelessDevice(){
        // Removes every row but keeps the table.
        db.delete("WirelessDevice",null,null);
    }

    /**
     *删除无线设备
     */
    public void deleteWirelessDevice(WirelessDevice wirelessDevice){
           String sql = "";
           // A lamp row is removed by deviceID together with keyValue, while a curtain removes
           // every row with that deviceID.
           if(wirelessDevice.getDeviceType() == WirelessDevice.DEVICETYPE_LAMP) {
               sql = " delete from WirelessDevice where deviceID = " + wirelessDevice.getDeviceID() + " and keyValue =" + wirelessDevice.getKeyValue();
           }else if(wirelessDevice.getDeviceType() == WirelessDevice.DEVICETYPE_CURTAIN){
               sql = " delete from WirelessDevice where deviceID = " + wirelessDevice.getDeviceID();
           }
            db.execSQL(sql);
    }

    /**
     *更新无线设备信息
     * @param wirelessDevice
     */
    void myUpdateWirelessDevice(WirelessDevice wirelessDevice){

        // Overwrites all five columns of the row whose ID equals getId, so the object should come
        // from selectAllWirelessDevices.
        ContentValues values = new ContentValues();
        values.put("deviceID",wirelessDevice.getDeviceID());
        values.put("deviceName",wirelessDevice.getDeviceName());
        values.put("deviceType",wirelessDevice.getDeviceType());
        values.put("keyValue",wirelessDevice.getKeyValue());
        values.put("status",wirelessDevice.getSwitchStatus());

        db.update("WirelessDevice", values,"ID=?", new String[] {String.valueOf(wirelessDevice.getId())});

    }

    /**
     * Opens the database through DatabaseContext, which decides where the database file is placed.
     */
    private static class DBHelper extends SQLiteOpenHelper{
        public DBHelper(DatabaseContext context, String dbName,
                        SQLiteDatabase.CursorFactory factory, int version){
            super(context, dbName, factory, version);
        }

        /**
         * Runs only when the database file is first created, not on every open.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            DBUtil.createTableScene(db);//创建场景表
            DBUtil.createTableSceneDevice(db);//创建场景关联设备表
            DBUtil.createTableWirelessDevice(db);//创建无线设备表
        }

        /**
         * Empty, so raising DB_VERSION would change nothing in an existing database; schema
         * changes need code here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
