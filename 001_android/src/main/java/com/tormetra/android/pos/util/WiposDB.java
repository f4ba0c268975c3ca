/*
 * Stateless, non-instantiable shortcut that returns whatever SQLite helper SyncApp gives for the
 * context.
 */
package com.tormetra.android.pos.util;

import android.content.Context;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;

/**
 * The POS side's name for the app's one database.
 */
public final class WiposDB {

    private WiposDB() {
    }

    public static WiSQLiteOpenHelper getSqlHelper(Context context) {
        return SyncApp.getSqlHelper(context);
    }
}
