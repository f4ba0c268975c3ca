/*
 * Reads the single update status row through the SQLite helper, taking the one ordered first by
 * id. Request uses it to judge and install a downloaded update.
 */
package com.tormetra.android.update;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.update.pojo.UpdateLifecyleStatus;

/**
 * Reads the update's stored state.
 */
public final class DatabaseController {

    private DatabaseController() {
    }

    /**
     * The update status row (the first one), or null when none was stored.
     */
    public static UpdateLifecyleStatus getUpdatelifecycleStatus(WiSQLiteOpenHelper sqlHelper) {
        // A null filter selects every row, and ordering by id makes the lowest id win if several
        // exist.
        return sqlHelper.selectFirst(UpdateLifecyleStatus.class, null, "id");
    }
}
