package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;

import javax.inject.Inject;

/**
 * Access to the unit table.
 */
public class UnitDao {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public UnitDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }
}
