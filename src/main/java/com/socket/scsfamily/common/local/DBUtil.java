/*
 * Builds SQLite schema statements for the local store. Only the wireless device table is actually
 * created, and its column names come from the TableWirelessDevice constants, which other code in
 * the package can use for the same names.
 */
package com.socket.scsfamily.common.local;

import android.database.sqlite.SQLiteDatabase;

public final class DBUtil {

	/* 设备表 */
	static void createTableWirelessDevice(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// Produces "create table if not exists WirelessDevice(ID INTEGER PRIMARY KEY
		// AUTOINCREMENT, deviceID INTEGER, deviceName VARCHAR(20), deviceType INTEGER, keyValue
		// INTEGER, status INTEGER) "; the if-not-exists clause makes a repeat call on an existing
		// table do nothing.
		sb.append("create table if not exists ")
				.append(TableWirelessDevice.TABLE_NAME).append("(")
				.append(TableWirelessDevice.ID_INT)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(TableWirelessDevice.DEVICEID_INT).append(" INTEGER,")
				.append(TableWirelessDevice.DEVICENAME_STR)
				.append(" VARCHAR(20),")
				.append(TableWirelessDevice.DEVICETYPE_INT).append(" INTEGER,")
				.append(TableWirelessDevice.KEYVALUE_INT).append(" INTEGER,")
				.append(TableWirelessDevice.STATUS_INT).append(" INTEGER")
				.append(") ");

		db.execSQL(sb.toString());
	}
	
	/* 场景表 */
	static void createTableScene(SQLiteDatabase db) {
	}
	
	/* 场景设备表 */
	static void createTableSceneDevice(SQLiteDatabase db) {
	}
	
	
	/**
	 * The _INT and _STR suffixes match the SQL type each column is declared with above.
	 */
	static class TableWirelessDevice {
		
		public static final String TABLE_NAME = "WirelessDevice";

		public static final String ID_INT = "ID";
		public static final String DEVICEID_INT = "deviceID";
		public static final String DEVICENAME_STR = "deviceName";
		public static final String DEVICETYPE_INT = "deviceType";
		public static final String KEYVALUE_INT = "keyValue";
		public static final String STATUS_INT = "status";
	}
}
