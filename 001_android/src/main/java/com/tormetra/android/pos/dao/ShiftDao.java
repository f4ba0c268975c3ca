/*
 * Lists all shifts through the shared SQLite helper, with no filter.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Shift;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads the shift table.
 */
public class ShiftDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public ShiftDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    public List<Shift> getShifts() {
        // Every shift row, sorted by id, with no filter.
        return sqlHelper.select(Shift.class, null, "id ASC");
    }
}
