/*
 * Wraps a Context so that databases opened through it live in the directory SqlHelp.DB_DIR_PATH
 * instead of the app's private database folder. Both openOrCreateDatabase overloads resolve the
 * name through getDatabasePath.
 */
package com.socket.scsfamily.common.local;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 把数据库放在SqlHelp.DB_DIR_PATH下
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The directory is created on first use, including any missing parent directories.
        File dir = new File(SqlHelp.DB_DIR_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is ignored in both overloads; the file is opened directly at the
        // resolved path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
