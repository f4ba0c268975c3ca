/*
 * Hands out one shared controller tied to a WiSQLiteOpenHelper; the controller keeps the helper
 * and has no operations of its own.
 */
package com.tormetra.android.session;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

/**
 * The single-session controller on the app's database.
 */
public class WibaseSingleSessionController implements SingleSessionController {

    private static WibaseSingleSessionController instance;

    private final WiSQLiteOpenHelper sqlHelper;

    private WibaseSingleSessionController(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    public static synchronized SingleSessionController getInstance(WiSQLiteOpenHelper sqlHelper) {
        // Compares by identity under the class lock: a different helper object replaces the shared
        // instance.
        if (instance == null || instance.sqlHelper != sqlHelper) {
            instance = new WibaseSingleSessionController(sqlHelper);
        }
        return instance;
    }
}
