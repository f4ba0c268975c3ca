package com.tormetra.base;

import android.app.Service;
import android.content.Context;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

/**
 * Entry point of the wibase sync library: owns the app's database.
 */
public class SyncApp {

    private static WiSQLiteOpenHelper sqlHelper;

    public static synchronized WiSQLiteOpenHelper getSqlHelper(Context context) {
        if (sqlHelper == null || sqlHelper.getContext() != context.getApplicationContext()) {
            sqlHelper = new WiSQLiteOpenHelper(context.getApplicationContext(), WiSQLiteOpenHelper.DATABASE_NAME);
        }
        return sqlHelper;
    }

    public static void init(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }

    public static boolean needsClean(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }

    public static void scheduleSyncService(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }

    public static Class<? extends Service> getSyncServiceClass(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }

    public static void clean(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }

    public static boolean isCleaned(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }
}
