package com.tormetra.base;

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
}
